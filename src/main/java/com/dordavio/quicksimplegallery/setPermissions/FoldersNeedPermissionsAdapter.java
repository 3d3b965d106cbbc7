/*
 * Lists folder paths that need a storage grant and colours each row green or red by its
 * hasPermission flag. The owning fragment passes in its activity-result launcher and calls setData
 * once with the paths. setData appends the paths and lets FolderPermissionsHelper fill their
 * permission state, with mUseAlwaysWritableFolders passed through unchanged. Tapping a row opens
 * the system folder picker at that path. The picked tree comes back through the fragment's
 * launcher, which then calls refreshPermissions here.
 */
package com.dordavio.quicksimplegallery.setPermissions;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.UriPermission;
import android.graphics.Color;
import android.net.Uri;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.StorageUtils;

import java.util.ArrayList;
import java.util.List;

public class FoldersNeedPermissionsAdapter extends RecyclerView.Adapter<SetFolderPermissionsItemViewHolder> {
    ArrayList<FolderPermissionsHelper.FolderItem> mItems = new ArrayList<>();
    Activity mContext;
    ActivityResultLauncher<Intent> mActivityLauncher;
    boolean mUseAlwaysWritableFolders;

    public FoldersNeedPermissionsAdapter(Activity context,
                                         ActivityResultLauncher<Intent> activityLauncher,
                                         boolean useAlwaysWritableFolders) {
        mContext = context;
        mActivityLauncher = activityLauncher;
        mUseAlwaysWritableFolders = useAlwaysWritableFolders;
    }

    @NonNull
    @Override
    public SetFolderPermissionsItemViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        View view = LayoutInflater.from(context).inflate(R.layout.set_folder_permission_needed_adapter_item, parent, false);
        return new SetFolderPermissionsItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull SetFolderPermissionsItemViewHolder holder, int position) {
        int adapterPosition = holder.getAdapterPosition();
        FolderPermissionsHelper.FolderItem item = mItems.get(adapterPosition);
        holder.mFolderPathTextView.setText(item.path);
        holder.mStatusView.setBackgroundColor(item.hasPermission ? Color.GREEN : Color.RED);
        // The overflow menu view is hidden on this list, because the whole row is the tap target.
        holder.mMenuTextView.setVisibility(View.GONE);
        holder.mTopLayout.setOnClickListener(v -> {
            try {
                // EXTRA_INITIAL_URI asks the system picker to open at the folder's own document
                // URI, so the user only has to confirm it. The result goes to the launcher
                // supplied by the fragment, not to this adapter.
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                Uri uri = FolderPermissionsHelper.getExactUriForFolderPath(item.path);
                intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, uri);
                mActivityLauncher.launch(intent);
            } catch (Exception ex) {
                String internalStorage = StorageUtils.getInternalStorageRoot();
                String msg = "Internal ERROR occurred! Internal storage = " + internalStorage +
                        ". Please contact our support, so we can fix this";
                Toast.makeText(mContext, msg, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }

    private void init() {
        ContentResolver contentResolver = mContext.getContentResolver();
        List<UriPermission> uriPermissions = contentResolver.getPersistedUriPermissions();
        for (UriPermission p : uriPermissions) {
            FolderPermissionsHelper.FolderItem item = new FolderPermissionsHelper.FolderItem(p.getUri().getPath());
            mItems.add(item);
        }
    }

    /**
     * mItems is not cleared here, so calling this twice would list each path twice. The fragment
     * calls it once, right after constructing the adapter.
     */
    public void setData(ArrayList<String> folderPaths) {
        for (String path : folderPaths) {
            FolderPermissionsHelper.FolderItem item = new FolderPermissionsHelper.FolderItem(path);
            mItems.add(item);
        }

        FolderPermissionsHelper.fillPermissions(mItems, mUseAlwaysWritableFolders);
    }

    /**
     * Re-runs the helper over the existing items and redraws every row. The set of paths stays the
     * same; only the status colours can change.
     */
    public void refreshPermissions() {
        FolderPermissionsHelper.fillPermissions(mItems, mUseAlwaysWritableFolders);
        notifyDataSetChanged();
    }
}
