/*
 * Lists the entries of one filesystem directory in a RecyclerView, with folders first and then
 * files, and lets the user walk the tree. init(path) records the path, reloads mItems from
 * File.listFiles, sorts the list and refreshes the whole view. A tap on a folder row calls init
 * for that folder and then reports the new folder through OnFileFolderPickerListener, while goUp
 * reloads the parent of mCurrentPath without notifying anyone. Folders and files get icons from
 * the two drawable setters, and an icon that was never set is simply left empty.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.viewHolders.FileFolderPickerViewHolder;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class FileFolderPickerAdapter extends RecyclerView.Adapter<FileFolderPickerViewHolder>
{
    private ArrayList<FileFolderItem> mItems = new ArrayList<>();
    private String mCurrentPath;
    private Context mContext;
    private Drawable mFolderDrawable;
    private Drawable mFileDrawable;
    /**
     * While false, plain files are listed but get neither a click listener nor the ripple
     * background.
     */
    private boolean mMayPickFile = false;
    /**
     * Cached theme resource id, where 0 means "not resolved yet"; see
     * getSelectableItemBackgroundId.
     */
    int mSelectableItemBackgroundId = 0;
    OnFileFolderPickerListener mOnFileFolderPickerListener = null;

    public FileFolderPickerAdapter(Context context)
    {
        mContext = context;
    }

    @NonNull
    @Override
    public FileFolderPickerViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.file_folder_picker_adapter_item, parent, false);

        return new FileFolderPickerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull FileFolderPickerViewHolder holder, int position)
    {
        final FileFolderItem item = mItems.get(holder.getAdapterPosition());

        if (item.mFile.isDirectory() == true)
        {
            holder.mFileFolderImageView.setImageDrawable(mFolderDrawable);
        }
        else
        {
            holder.mFileFolderImageView.setImageDrawable(mFileDrawable);
        }

        holder.mTitleTextView.setTextColor(Globals.mThemeItems.getToolbarIconColor(Globals.mApplicationContext));
        holder.mTitleTextView.setText(item.mFile.getName());




        // Recycled holders may still carry the listener and background from an earlier folder row,
        // so both are cleared explicitly here.
        if (item.mFile.isDirectory() == false && mMayPickFile == false)
        {
            holder.mRelativeLayout.setOnClickListener(null);
            holder.mRelativeLayout.setBackground(null);
        }
        else
        {
            holder.mRelativeLayout.setBackgroundResource(getSelectableItemBackgroundId());
            holder.mRelativeLayout.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    // Only folders navigate; a file row that is clickable because files may be
                    // picked has no action in this listener.
                    if (item.mFile.isDirectory() == true)
                    {
                        // The list is reloaded before the listener is told, so getCurrentPath
                        // already returns the new folder inside onFolderChanged.
                        init(item.mFile.getAbsolutePath());

                        if (mOnFileFolderPickerListener != null)
                        {
                            mOnFileFolderPickerListener.onFolderChanged(item.mFile);
                        }
                    }
                }
            });
        }
    }

    @Override
    public int getItemCount()
    {
        return mItems.size();
    }

    public void setFolderDrawable(Drawable drawable)
    {
        mFolderDrawable = drawable;
    }

    public void setFileDrawable(Drawable drawable)
    {
        mFileDrawable = drawable;
    }

    /**
     * mCurrentPath is set even if listing fails. listFiles returns null for a path that is not a
     * readable directory; the loop then throws, the catch swallows it, and since mItems was
     * already cleared the picker shows an empty list.
     */
    public void init(String path)
    {
        mCurrentPath = path;

        try
        {
            mItems.clear();

            File[] files = new File(path).listFiles();
            for (File file : files)
            {
                FileFolderItem item = new FileFolderItem(file);
                mItems.add(item);
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }

        sortItems();

        notifyDataSetChanged();
    }

    private void sortItems()
    {
        // Folders sort before files. Within the same kind, names are ordered by case-sensitive
        // String.compareTo, so "Zeta" comes before "alpha".
        Collections.sort(mItems, new Comparator<FileFolderItem>()
        {
            @Override
            public int compare(FileFolderItem a, FileFolderItem b)
            {
                // if a is directory, and b not,
                if (a.isDirectory() == true)
                {
                    if (b.isDirectory() == false)
                    {
                        return -1;
                    }
                }
                else
                {
                    // a is not directory

                    if (b.isDirectory() == true)
                    {
                        return 1;
                    }
                }

                return a.mFile.getName().compareTo(b.mFile.getName());
            }
        });
    }

    /**
     * At the filesystem root, for example "/", getParent returns null and nothing changes. Unlike
     * a folder tap, this path does not call the listener.
     */
    public void goUp()
    {
        String parent = new File(mCurrentPath).getParent();
        if (parent == null)
        {
            return;
        }

        init(parent);
    }

    /**
     * The theme attribute is resolved once against mContext and cached; if it resolves to 0, the
     * lookup is repeated on each call.
     */
    int getSelectableItemBackgroundId()
    {
        if (mSelectableItemBackgroundId == 0)
        {
            TypedValue typedValue = new TypedValue();
            mContext.getTheme().resolveAttribute(android.R.attr.selectableItemBackground, typedValue, true);

            mSelectableItemBackgroundId = typedValue.resourceId;
        }

        return mSelectableItemBackgroundId;
    }

    /**
     * Wraps a File and caches its directory flag in a nullable Boolean, so the comparator hits the
     * disk at most once per item; onBindViewHolder still asks the File directly.
     */
    class FileFolderItem
    {
        public FileFolderItem(File file)
        {
            mFile = file;
        }

        File mFile;

        Boolean mIsDirectory = null;

        boolean isDirectory()
        {
            if (mIsDirectory == null)
            {
                mIsDirectory = mFile.isDirectory();
            }

            return mIsDirectory;
        }
    }

    /**
     * Called after a tap has already moved the picker into the given folder.
     */
    public interface OnFileFolderPickerListener
    {
        public void onFolderChanged(File folder);
    }

    public void setOnFileFolderPickerListener(OnFileFolderPickerListener onFileFolderPickerListener)
    {
        mOnFileFolderPickerListener = onFileFolderPickerListener;
    }

    public String getCurrentPath()
    {
        return mCurrentPath;
    }
}
