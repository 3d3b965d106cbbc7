/*
 * Shows a dialog of details for one media path: name, parent folder, pixel resolution with
 * megapixels, size, and last modified date. newInstance stores the path in the arguments.
 * onCreateDialog reads it back, builds the view, attaches an adapter and calls readData, which
 * fills mListOfInfo before the dialog is created. The adapter reads mListOfInfo straight from the
 * enclosing fragment, so the rows always reflect the last readData call. The fragment is retained
 * across configuration changes.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.classes.UniversalFile;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class ImageDetailsDialogFragment extends DialogFragment {

    /**
     * One label/value row of the details list.
     */
    public static class BasicInfo {
        public BasicInfo(String description, String value) {
            this.description = description;
            this.value = value;
        }

        String description;
        String value;

    }

    /**
     * An inner class, so it can reach the fragment's mListOfInfo; getCount and getView use that
     * list, not ArrayAdapter's own storage.
     */
    public class BasicInfoAdapter extends ArrayAdapter {

        BitmapDrawable mEditDrawable;

        public BasicInfoAdapter(Context context) {
            super(context, R.layout.data_adapter_item);
            // The cast requires an Activity as context; any other Context throws
            // ClassCastException. The activity is needed for getLayoutInflater in getView.
            this.mContext = (Activity) context;
        }

        public BitmapDrawable getEditDrawable() {
            // Loads the SVG icon on the first call and returns the cached drawable after that.
            if (mEditDrawable == null) {
                mEditDrawable = SvgIconManager.getSvgIcon(Globals.mApplicationContext, R.raw.svg_edit);
            }

            return mEditDrawable;
        }

        @Override
        public int getCount() {
            return mListOfInfo.size();
        }


        private Activity mContext;

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            View entry = convertView;

            // Reuses a recycled row view when the ListView supplies one and inflates only when
            // there is none.
            if (entry == null) {
                LayoutInflater inflater = mContext.getLayoutInflater();
                entry = inflater.inflate(R.layout.data_adapter_item, null, true);
            }

            final BasicInfo data = mListOfInfo.get(position);

            ImageButton editButton = entry.findViewById(R.id.editImageButton);
            // Rows here are read-only, so the edit button from the shared row layout is hidden.
            editButton.setVisibility(View.GONE);

            TextView description = entry.findViewById(R.id.fieldDescriptionTextView);
            description.setText(data.description);

            TextView field = entry.findViewById(R.id.fieldValueTextView);
            field.setText(data.value);

            return entry;
        }
    }

    ArrayList<BasicInfo> mListOfInfo = new ArrayList<>();

    public static ImageDetailsDialogFragment newInstance(String path) {

        ImageDetailsDialogFragment frag = new ImageDetailsDialogFragment();

        Bundle args = new Bundle();

        // Kept in the arguments bundle so the path is still there when the fragment is recreated.
        args.putString("path", path);
        frag.setArguments(args);

        return frag;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // With a retained instance, destroying the view during a configuration change would
        // otherwise dismiss the dialog through its dismiss message.
        if (getDialog() != null && getRetainInstance()) {
            getDialog().setDismissMessage(null);
        }
        super.onDestroyView();
    }

    View mLayout;

    String mPath;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mPath = getArguments().getString("path");

        String title = getTitle(mPath);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mLayout = getActivity().getLayoutInflater().inflate(R.layout.folder_details_layout, null);

        builder.setView(mLayout)
                .setTitle(title);

        ListView listView = mLayout.findViewById(R.id.listView);
        listView.setAdapter(new BasicInfoAdapter(getActivity()));

        builder.setPositiveButton(R.string.general_close, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                ImageDetailsDialogFragment.this.dismiss();
            }
        });

        // Runs synchronously before create(), so the list is filled when the ListView first asks
        // the adapter for rows.
        readData();

        return builder.create();
    }

    String getTitle(String path) {
        String title;

        // Custom URIs take their last path segment as the title, and plain paths take the file
        // name. For example, a path ending in "/DCIM/a.jpg" gives "a.jpg".
        if (CommonFunctions.isFromCustomUri(path)) {
            title = Uri.parse(path).getLastPathSegment();
        } else {
            title = new File(path).getName();
        }

        return title;
    }

    public void readData() {
        // With no path the list is left as it was and the dialog shows no rows.
        if (mPath == null) {
            return;
        }

        final UniversalFile universalFile = UniversalFile.getInstance(mPath);

        int width = 0;
        int height = 0;

        // 2 is the video file type
        if (CommonFunctions.getFileType(mPath) == Globals.FILE_TYPE_VIDEO) {
            final Point resolution = CommonFunctions.getVideoResolution(mPath);

            width = resolution.x;
            height = resolution.y;
        } else {
            // Decode image size
            final BitmapFactory.Options options = new BitmapFactory.Options();
            // Only the header is parsed to fill outWidth and outHeight; no pixel memory is
            // allocated.
            options.inJustDecodeBounds = true;

            try {
                final InputStream inputStream = UniversalFile.getInstance(mPath).getInputStream();

                BitmapFactory.decodeStream(inputStream, null, options);

                width = options.outWidth;
                height = options.outHeight;

                if (inputStream != null) {
                    inputStream.close();
                }

            } catch (final FileNotFoundException e) {
                e.printStackTrace();
            } catch (final IOException e) {
                e.printStackTrace();
            }
        }

        // For example, 4000 x 3000 gives 12,000,000 / 1E6 = 12.0, shown as "4000 x 3000 (12.00
        // MP)". String.format uses the default locale, so the decimal separator can vary.
        final float megapixels = width * height / 1E6F;

        final DecimalFormat integerSizeFormatter = new DecimalFormat();
        // Grouping makes the exact byte count readable, for example 2345678 becomes "2,345,678" in
        // an English locale.
        integerSizeFormatter.setGroupingUsed(true);
        integerSizeFormatter.setDecimalFormatSymbols(integerSizeFormatter.getDecimalFormatSymbols());
        integerSizeFormatter.setMaximumFractionDigits(2);

        // Clearing first keeps repeated calls from adding duplicate rows.
        mListOfInfo.clear();
        mListOfInfo.add(new BasicInfo(CommonFunctions.getString(R.string.imageDetails_imageName), universalFile.getName()));

        // The folder row is left out when the file reports no parent path.
        if (universalFile.getParentPath() != null) {
            mListOfInfo.add(new BasicInfo(CommonFunctions.getString(R.string.imageDetails_imagePath), universalFile.getParentPath()));
        }

        mListOfInfo.add(new BasicInfo(CommonFunctions.getString(R.string.imageDetails_resolution), width + " x " + height + " (" + String.format("%.2f", megapixels) + " MP)"));
        // The size appears twice: once in a human-readable unit with two decimals, and once as the
        // exact byte count.
        mListOfInfo.add(new BasicInfo(CommonFunctions.getString(R.string.imageDetails_size), CommonFunctions.getSizeNotInBytes(universalFile.getSize(), CommonFunctions.getDecimalFormatWithTwoDecimals()) + " (" + integerSizeFormatter.format(universalFile.getSize()) + " bytes)"));
        mListOfInfo.add(new BasicInfo(CommonFunctions.getString(R.string.imageDetails_lastModifiedDate), CommonFunctions.getFormattedDate(universalFile.getLastModified())));
    }

}
