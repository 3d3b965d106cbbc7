/*
 * Shows details of one file in a dialog with two tabs: a basic summary and a full EXIF field list.
 * onCreateDialog builds the tab strip and a ViewPager whose DetailsPagerAdapter receives this
 * fragment. onActivityCreated starts a background thread that reads the metadata, file size and
 * modified time into a fresh MetadataInformation. It then fills both pages on the UI thread
 * through prepareBasicInfoData and prepareExifData. Both prepare methods return early until
 * mMetadataRead is true and a view has been supplied through the public view fields. When the GPS
 * coordinates have no address yet, an AsyncTask reverse-geocodes them and rebuilds the basic page.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.location.Address;
import android.location.Geocoder;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.DetailsAdapter;
import com.dordavio.quicksimplegallery.adapters.DetailsPagerAdapter;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ExifField;
import com.dordavio.quicksimplegallery.classes.MetadataInformation;
import com.dordavio.quicksimplegallery.classes.UniversalFile;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailsDialogFragment extends DialogFragment {
    /**
     * mListOfBasicInfo is rebuilt on every prepareBasicInfoData call, while mListOfExifFields is
     * replaced by the list that each metadata read produces.
     */
    public ArrayList<ExifField> mListOfBasicInfo = new ArrayList<>();
    public ArrayList<ExifField> mListOfExifFields = new ArrayList<>();
    /**
     * Nothing in this class assigns these fields. While one is null, the matching prepare method
     * does nothing.
     */
    public View mBasicView = null, mExifView = null;

    String mPath;
    View mLayout;
    /**
     * Reset to false at the start of every read, and set to true on the UI thread once the results
     * are stored in the fields.
     */
    boolean mMetadataRead = false;
    MetadataInformation mMetadataInformation;

    public static DetailsDialogFragment newInstance(String path) {
        DetailsDialogFragment frag = new DetailsDialogFragment();
        Bundle args = new Bundle();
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
        if(getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);

        super.onDestroyView();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mPath = getArguments().getString("path");
        // Only the name is used here, for the dialog title; size and date are read later on the
        // worker thread.
        UniversalFile file = UniversalFile.getInstance(mPath);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());

        mLayout = getActivity().getLayoutInflater().inflate(R.layout.details_layout, null);
        builder.setView(mLayout)
                .setTitle(file.getName());
        final Dialog dialog = builder.create();

        final TabLayout tabLayout = mLayout.findViewById(R.id.tabLayout);
        final TabLayout.Tab basicTab = tabLayout.newTab();
        basicTab.setText(CommonFunctions.getString(R.string.detailsDialog_basic));
        tabLayout.addTab(basicTab);
        final TabLayout.Tab advancedTab = tabLayout.newTab();
        advancedTab.setText(CommonFunctions.getString(R.string.detailsDialog_advanced));
        tabLayout.addTab(advancedTab);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        
        final ViewPager viewPager = mLayout.findViewById(R.id.pager);
        DetailsPagerAdapter adapter = new DetailsPagerAdapter(getActivity(), this);
        viewPager.setAdapter(adapter);
        // The page listener moves the tab selection on a swipe, and the tab listener below moves
        // the pager when a tab is tapped, which keeps the two in step.
        viewPager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
        tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                viewPager.setCurrentItem(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        return dialog;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Runs each time the activity is created, including after a configuration change of this
        // retained fragment, so the metadata is read again from scratch.
        readData();
    }

    public void readData() {
        asyncReadData();
    }

    void getNonMetadataData() {
        UniversalFile file = UniversalFile.getInstance(mPath);
        mMetadataInformation.fileSize = file.getSize();
        mMetadataInformation.lastModifiedDate = file.getLastModified();
    }

    public void asyncReadData() {
        // Each read gets its own MetadataInformation. The worker keeps this instance in a local so
        // that its results can be told apart from those of a later read.
        mMetadataRead = false;
        mMetadataInformation = new MetadataInformation();
        final MetadataInformation metadataInformation = mMetadataInformation;
        Runnable runnable = () -> {
            CommonFunctions.readMetadata(mPath, metadataInformation, true);
            getNonMetadataData();
            // If the fragment has lost its activity by the time the read finishes, the results are
            // dropped and the UI is not touched.
            if(getActivity() != null) {
                getActivity().runOnUiThread(() -> {
                    // A newer asyncReadData call has replaced mMetadataInformation, so the results
                    // of this older read are discarded rather than overwriting newer data.
                    if(mMetadataInformation != metadataInformation)
                        return;
                    mListOfExifFields = metadataInformation.listOfExifFields;
                    mMetadataRead=true;
                    prepareBasicInfoData(mBasicView);
                    prepareExifData(mExifView);
                });
            }

        };

        Thread thread = new Thread(runnable);
        thread.start();
    }

    public void prepareBasicInfoData(View view) {
        // If data reading was not done yet, then skip
        if(!mMetadataRead)
            return;

        if(view == null)
            return;

        // -1 marks an unknown dimension. It is kept when the video resolution is null or when
        // image decoding throws.
        int mediaWidth = -1, mediaHeight = -1;
        int fileType = CommonFunctions.getFileType(mPath);
        // File type 2 is a video
        if(fileType == Globals.FILE_TYPE_VIDEO) {
            // Get the video resolution
            Point resolution = CommonFunctions.getVideoResolution(mPath);
            if(resolution != null) {
                mediaWidth = resolution.x;
                mediaHeight = resolution.y;
            }
        } else {
            // Get the dimensions of an image
            BitmapFactory.Options options = new BitmapFactory.Options();
            // With inJustDecodeBounds set, only the header is read and no pixels are allocated.
            // decodeFile then fills outWidth and outHeight, or sets them to -1 if the file cannot
            // be decoded.
            options.inJustDecodeBounds = true;
            try {
                BitmapFactory.decodeFile(mPath, options);
                mediaWidth = options.outWidth;
                mediaHeight = options.outHeight;
            } catch(Exception ex) {
                // ignore
            }
        }

        // Show the decoded path for files from a custom URI
        String decodedLatestPath = null;
        // For custom URI paths, the full-path row shows the decoded form instead of the raw value.
        if(CommonFunctions.isFromCustomUri(mPath))
            decodedLatestPath = FolderPermissionsHelper.decodePath(mPath);

        String dimensions = CommonFunctions.getMediaSizeString(mMetadataInformation.fileSize, mediaWidth, mediaHeight, null,
                null,true);
        CommonFunctions.isJPGFileType(mPath);

        // Cleared first because this method runs again after the address lookup finishes, and the
        // list must not collect duplicate rows.
        mListOfBasicInfo.clear();
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_fullPath), decodedLatestPath == null ? mPath : decodedLatestPath, false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_dimensions), dimensions, false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_dateLastModified), CommonFunctions.getFormattedDate(mMetadataInformation.lastModifiedDate), false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_dateOriginal),
                mMetadataInformation.dateOriginal == null ? "" : CommonFunctions.getFormattedDate(mMetadataInformation.dateOriginal.getTime()), false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_dateDigitized),
                mMetadataInformation.dateDigitized == null ? "" : CommonFunctions.getFormattedDate(mMetadataInformation.dateDigitized.getTime()), false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_cameraMaker), mMetadataInformation.cameraMake, false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_cameraModel), mMetadataInformation.cameraModel, false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_lens), mMetadataInformation.lens, false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_tags), CommonFunctions.getSeparatedString(mMetadataInformation.tags, ", "), false));
        // A rating of zero or below shows the "not rated" string; a rating of 3 shows "3".
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_rating), mMetadataInformation.rating <= 0 ? CommonFunctions.getString(R.string.detailsDialog_notRated) : Integer.toString(mMetadataInformation.rating), false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_title), CommonFunctions.getSeparatedString(mMetadataInformation.title, ", "), false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_description), CommonFunctions.getSeparatedString(mMetadataInformation.description, ", "), false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_caption), mMetadataInformation.caption, false));
        mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_photoInfo), CommonFunctions.getPhotoInfoLine(mMetadataInformation), false));
        // The GPS row appears only when both coordinates are present.
        if(mMetadataInformation.longitude != null && mMetadataInformation.latitude != null) {
            // Without an address, the row is just "latitude, longitude", for example "12.5,
            // 40.25". With an address, it has three lines: the address, the decimal coordinates,
            // and both coordinates converted by decimalToDMS.
            if(mMetadataInformation.gpsAddress == null) {
                mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_gps),
                        mMetadataInformation.latitude + ", " + mMetadataInformation.longitude, false));
                // gpsAddressLocated stops a second lookup when the task rebuilds this page and the
                // address is still null.
                if(!mMetadataInformation.gpsAddressLocated)
                    new GetGpsAddressTask().execute(mMetadataInformation);
            } else {
                mListOfBasicInfo.add(new ExifField(CommonFunctions.getString(R.string.detailsDescription_gps),
                        mMetadataInformation.gpsAddress + "\n"
                        + mMetadataInformation.latitude + ", " + mMetadataInformation.longitude + "\n"
                        + CommonFunctions.decimalToDMS(mMetadataInformation.latitude.floatValue(), true) + ", " + CommonFunctions.decimalToDMS(mMetadataInformation.longitude.floatValue(), false), false));
            }
        }

        // Each call attaches a new adapter and layout manager, replacing whatever the list showed
        // before.
        DetailsAdapter adapter = new DetailsAdapter(getActivity());
        adapter.setItems(mListOfBasicInfo);

        RecyclerView recyclerView = view.findViewById(R.id.basicRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Shows the field list from the latest read on the advanced page, with the same two early
     * returns as the basic page.
     */
    public void prepareExifData(View view) {
        // If data reading was not done yet, then skip
        if(!mMetadataRead)
            return;

        if(view == null)
            return;

        DetailsAdapter adapter = new DetailsAdapter(getActivity());
        adapter.setItems(mListOfExifFields);

        RecyclerView recyclerView = view.findViewById(R.id.exifRecyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.VERTICAL, false));
        recyclerView.setHasFixedSize(true);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Reverse-geocodes the coordinates of the given MetadataInformation in the background and
     * stores the result in gpsAddress, which is null when nothing is found or the lookup fails. It
     * then rebuilds the basic page on the UI thread.
     */
    private class GetGpsAddressTask extends AsyncTask<MetadataInformation, Void, Void> {
        @Override
        protected Void doInBackground(MetadataInformation ... params) {
            Thread.currentThread().setName("GetGpsAddressTask");

            MetadataInformation metadataInformation = params[0];
            // Marked as located before the lookup, so even a failed lookup is not retried by the
            // next prepareBasicInfoData call.
            metadataInformation.gpsAddressLocated = true;
            if(metadataInformation == null || metadataInformation.longitude == null || metadataInformation.latitude == null)
                return null;

            if(getActivity() == null)
                return null;
            
            Geocoder gcd = new Geocoder(getActivity(), Locale.getDefault());
            List<Address> addresses;
            String address = null;
            // NaN coordinates skip the lookup and leave the address null.
            if(!metadataInformation.latitude.isNaN() && !metadataInformation.longitude.isNaN()) {
                try {
                    // Asks for at most one result, with the coordinates narrowed to float before
                    // the call.
                    addresses = gcd.getFromLocation(metadataInformation.latitude.floatValue(), metadataInformation.longitude.floatValue(), 1);
                    if(addresses != null && addresses.size() > 0)
                        address = CommonFunctions.getAddress(addresses);
                } catch(IOException e) {
                    e.printStackTrace();
                } catch(IllegalArgumentException e) {
                    // non-existing coordinates provided => inform a user
                    final Activity activity = getActivity();
                    if(activity != null)
                        activity.runOnUiThread(() -> Toast.makeText(activity, R.string.detailsDialog_errorReadingGPSData, Toast.LENGTH_LONG).show());
                }
            }

            // Written even when null, so a failed lookup leaves the GPS row showing only the
            // coordinates.
            metadataInformation.gpsAddress = address;

            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Runs on the UI thread. A failure while rebuilding is logged and reported with a
                // toast instead of crashing the app.
                prepareBasicInfoData(mBasicView);
            } catch(Exception ex) {
                ex.printStackTrace();

                if(getActivity() != null)
                    Toast.makeText(getActivity(), "Internal error (onPostExecute), please contact support!", Toast.LENGTH_LONG).show();
            }
        }

        protected void onProgressUpdate(Void value) {
            // not used
        }
    }
}
