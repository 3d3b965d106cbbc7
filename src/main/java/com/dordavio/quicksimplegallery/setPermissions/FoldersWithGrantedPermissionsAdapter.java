/*
 * Lists every persisted URI grant the app holds and lets the user release one from a per-row popup
 * menu. init runs from the constructor, and again from the fragment on a permissionGranted
 * broadcast. It rebuilds mItems from getPersistedUriPermissions and keeps each UriPermission on
 * its item so that grant can be released later. Releasing a grant removes the row here and sends
 * permissionRevoked, so the list of folders needing permission re-checks its own rows.
 */
package com.dordavio.quicksimplegallery.setPermissions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;

import java.util.ArrayList;
import java.util.List;

public class FoldersWithGrantedPermissionsAdapter extends RecyclerView.Adapter<SetFolderPermissionsItemViewHolder> {
    ArrayList<FolderPermissionsHelper.FolderItem> mItems = new ArrayList<>();
    Activity mContext;
    ActivityResultLauncher<Intent> mActivityLauncher;

    public FoldersWithGrantedPermissionsAdapter(Activity context,
                                                ActivityResultLauncher<Intent> activityLauncher) {
        mContext = context;
        mActivityLauncher = activityLauncher;
        init();
    }

    @NonNull
    @Override
    public SetFolderPermissionsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.set_folder_permission_needed_adapter_item, parent, false);
        return new SetFolderPermissionsItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final SetFolderPermissionsItemViewHolder holder, final int adapterPosition) {
        // The menu listener below captures this position. That is why a removal also notifies a
        // range change: the rows after it rebind and pick up their new positions.
        final FolderPermissionsHelper.FolderItem item = mItems.get(adapterPosition);
        holder.mFolderPathTextView.setText(item.path);
        holder.mStatusView.setBackgroundColor(item.hasPermission ? Color.GREEN : Color.RED);
        holder.mMenuTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopupMenu popup = new PopupMenu(mContext, holder.mMenuTextView);
                popup.inflate(R.menu.folders_with_granted_permission_menu_item);
                popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (menuItem.getItemId() == R.id.deleteMenuItem) {
                            try {
                                // Both flags are released, matching the two flags the fragments
                                // persist when a folder is picked.
                                Globals.mApplicationContext.getContentResolver().releasePersistableUriPermission
                                        (item.uriPermission.getUri(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }

                            // The row is removed whether or not the release succeeded. Example:
                            // with items A, B, C, deleting position 0 moves B and C to 0 and 1.
                            // getItemCount() then returns 2, and notifyItemRangeChanged(0, 2)
                            // rebinds both rows.
                            mItems.remove(adapterPosition);
                            notifyItemRemoved(adapterPosition);
                            notifyItemRangeChanged(adapterPosition, getItemCount());
                            Intent intent = new Intent();
                            intent.setAction("com.dordavio.quicksimplegallery.permissionRevoked");
                            LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
                        }

                        // Returning true marks the click as handled for every menu item, not only
                        // for delete.
                        return true;
                    }
                });

                popup.show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    public void init() {
        ContentResolver contentResolver = mContext.getContentResolver();
        List<UriPermission> uriPermissions = contentResolver.getPersistedUriPermissions();
        // The list is cleared first, so repeated calls replace it instead of appending to it.
        mItems.clear();
        for (UriPermission p : uriPermissions) {
            // When the helper returns null for a URI, the raw URI path is shown instead. Every
            // item here is built with true as the second constructor argument.
            FolderPermissionsHelper.IdAndPath idAndPath = FolderPermissionsHelper.getIdAndPathFromUri(p.getUri());
            FolderPermissionsHelper.FolderItem item = new FolderPermissionsHelper.FolderItem
                    (idAndPath != null ? idAndPath.path : p.getUri().getPath(), true);
            item.uriPermission = p;
            mItems.add(item);
        }
    }

    /**
     * Uses the single-argument fillPermissions. The needs-permission adapter calls the overload
     * that also passes the always-writable flag.
     */
    public void refreshPermissions() {
        FolderPermissionsHelper.fillPermissions(mItems);
        notifyDataSetChanged();
    }
}
