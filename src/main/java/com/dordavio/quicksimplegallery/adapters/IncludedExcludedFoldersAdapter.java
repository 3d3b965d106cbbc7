/*
 * Shows folder entries taken from database rows, as either the included or the excluded folder
 * list depending on the constructor flag. Each entry is a plain path or a custom URI, and each row
 * shows a decoded name and path. In the included list, a green or red bar shows whether access was
 * granted, as computed by setPermissions through FolderPermissionsHelper.fillPermissions. Each row
 * has a popup menu that either removes the entry from mItems or opens the system folder picker
 * through the activity's result launcher. getItems exposes the live list so the owner can read
 * back the current entries.
 */
package com.dordavio.quicksimplegallery.adapters;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.IncludedExcludedFoldersActivity;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.viewHolders.IncludedExcludedFolderViewHolder;

import java.io.File;
import java.util.ArrayList;

public class IncludedExcludedFoldersAdapter extends RecyclerView.Adapter<IncludedExcludedFolderViewHolder>
{
    private ArrayList<IncludedExcludedFolderItem> mItems = new ArrayList<>();
    private IncludedExcludedFoldersActivity mContext;
    /**
     * True for the included list; it enables the permission bar and the set-permission menu entry.
     */
    boolean mIsIncludedFolders;
    /**
     * Registered by the activity; openPermissionsActivity launches the document tree picker
     * through it, so the result goes back to the activity.
     */
    ActivityResultLauncher<Intent> mFolderPermissionsChangedActivityLauncher;

    public IncludedExcludedFoldersAdapter(IncludedExcludedFoldersActivity context, ActivityResultLauncher<Intent> startActivityForResultLauncher, boolean isIncludedFolders)
    {
        mContext = context;
        mIsIncludedFolders = isIncludedFolders;
        mFolderPermissionsChangedActivityLauncher = startActivityForResultLauncher;
    }

    private Drawable mFolderDrawable;

    @NonNull
    @Override
    public IncludedExcludedFolderViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType)
    {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.included_folders_adapter_item, parent, false);

        return new IncludedExcludedFolderViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull IncludedExcludedFolderViewHolder holder, int position)
    {
        position = holder.getAdapterPosition();

        final IncludedExcludedFolderItem folderItem = mItems.get(position);

        holder.mFolderImageView.setImageDrawable(mFolderDrawable);

        holder.mTitleTextView.setTextColor(Globals.mThemeItems.getToolbarIconColor(Globals.mApplicationContext));
        holder.mDescriptionTextView.setTextColor(Globals.mThemeItems.getToolbarIconColor(Globals.mApplicationContext));

        if (mIsIncludedFolders == false)
        {
            // INVISIBLE rather than GONE keeps the bar's space, so rows keep the same layout in
            // both lists.
            holder.mPermissionStatusView.setVisibility(View.INVISIBLE);
        }
        else
        {
            holder.mPermissionStatusView.setVisibility(View.VISIBLE);
            // The flag is only as current as the last setPermissions call; items added through
            // addItem start at false.
            holder.mPermissionStatusView.setBackgroundColor(folderItem.permissionGranted == true ? Color.GREEN : Color.RED);


        }

        Uri uri = Uri.parse(folderItem.mPath);

        FolderPermissionsHelper.DisplayNameAndPath displayNameAndPath;
        // Entries the helper recognises as custom URIs take their name and path from the URI.
        // Plain paths use the path itself and its last segment, so "/storage/emulated/0/DCIM" is
        // shown with the name "DCIM".
        if (CommonFunctions.isFromCustomUri(folderItem.mPath))
        {
            displayNameAndPath = FolderPermissionsHelper.getDisplayNameAndPathFromUri(uri);
        }
        else
        {
            displayNameAndPath = new FolderPermissionsHelper.DisplayNameAndPath();
            displayNameAndPath.path = folderItem.mPath;
            displayNameAndPath.name = new File(folderItem.mPath).getName();
        }

        holder.mTitleTextView.setText(FolderPermissionsHelper.decodePath(displayNameAndPath.name));

        holder.mDescriptionTextView.setText(FolderPermissionsHelper.decodePath(displayNameAndPath.path));


        holder.mMenuTextView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                //creating a popup menu
                PopupMenu popup = new PopupMenu(mContext, holder.mMenuTextView);
                //inflating menu from xml resource
                popup.inflate(R.menu.included_folders_adapter_item_menu);

                // The set-permission entry is hidden for excluded folders, so only included
                // folders can request access.
                if (mIsIncludedFolders == false)
                {
                    MenuItem item = popup.getMenu().findItem(R.id.setPermissionMenuItem);
                    if (item != null)
                    {
                        item.setVisible(false);
                    }

                }

                //adding click listener
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener()
                {
                    @Override
                    public boolean onMenuItemClick(MenuItem item)
                    {
                        int itemId = item.getItemId();
                        if (itemId == R.id.setPermissionMenuItem)
                        {
                            openPermissionsActivity(folderItem.mPath);
                        }
                        else if (itemId == R.id.deleteMenuItem)
                        {
                            // The item is removed by object, not by index, so the bound entry is
                            // the one taken out. The holder still reports its old position because
                            // the adapter has not been notified yet. Only mItems changes here.
                            mItems.remove(folderItem);
                            notifyItemRemoved(holder.getAdapterPosition());
                        }

                        return true;
                    }
                });
                //displaying the popup
                popup.show();
            }
        });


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

    /**
     * Replaces every entry with the rows' fullPath values, recomputes the permission flags, then
     * refreshes the whole list.
     */
    public void setIncludedExcludedFolderItems(ArrayList<DatabaseCreator.TableIncludedExcludedFolder> folders)
    {
        mItems.clear();

        for (DatabaseCreator.TableIncludedExcludedFolder folder : folders)
        {
            mItems.add(new IncludedExcludedFolderItem(folder.fullPath));
        }

        setPermissions();

        notifyDataSetChanged();
    }

    /**
     * A null path is ignored. The new item is appended without a permission check and without any
     * notify call, so it appears only after a later refresh.
     */
    public void addItem(String fullPath)
    {
        if (fullPath == null)
        {
            return;
        }

        mItems.add(new IncludedExcludedFolderItem(fullPath));
    }

    public class IncludedExcludedFolderItem
    {
        IncludedExcludedFolderItem(String fullPath)
        {
            mPath = fullPath;
            mFile = new File(mPath);
        }

        public String mPath;
        File mFile;
        boolean permissionGranted = false;
    }

    public ArrayList<IncludedExcludedFolderItem> getItems()
    {
        return mItems;
    }

    /**
     * Builds one helper item per path and lets fillPermissions set hasPermission on each. The
     * flags are then copied back by matching path strings. The adapter is not notified here.
     */
    public void setPermissions()
    {
        ArrayList<FolderPermissionsHelper.FolderItem> folderItems = new ArrayList<>();
        for (IncludedExcludedFolderItem item : mItems)
        {
            folderItems.add(new FolderPermissionsHelper.FolderItem(item.mPath));
        }

        FolderPermissionsHelper.fillPermissions(folderItems);

        for (IncludedExcludedFolderItem item : mItems)
        {
            item.permissionGranted = isPermissionGranted(folderItems, item.mPath);
        }
    }

    /**
     * Returns the flag of the first helper item whose path is exactly equal, so duplicate paths
     * share that first match. A path with no match counts as not granted.
     */
    boolean isPermissionGranted(ArrayList<FolderPermissionsHelper.FolderItem> folders, String path)
    {
        for (FolderPermissionsHelper.FolderItem item : folders)
        {
            if (item.path.equals(path))
            {
                return item.hasPermission;
            }
        }

        return false;
    }

    /**
     * Custom-URI entries get a permission-like URI derived from the stored URI, and plain paths
     * get one built from the path. EXTRA_INITIAL_URI only sets where the picker starts.
     */
    void openPermissionsActivity(String path)
    {
        Intent openDocumentTreeIntent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        Uri uri = CommonFunctions.isFromCustomUri(path) ? FolderPermissionsHelper.getPermissionLikeUriForUri(Uri.parse(path)) :
                FolderPermissionsHelper.getPermissionUriForPath(path);

        openDocumentTreeIntent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);

        mFolderPermissionsChangedActivityLauncher.launch(openDocumentTreeIntent);
    }


}
