/*
 * Holds the four views of one folder row, looked up once from the item layout that both folder
 * adapters inflate. The needs-permission adapter uses mTopLayout as the tap target and hides
 * mMenuTextView. The granted adapter attaches its popup menu to mMenuTextView.
 */
package com.dordavio.quicksimplegallery.setPermissions;

import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;

public class SetFolderPermissionsItemViewHolder extends RecyclerView.ViewHolder {
    public TextView mFolderPathTextView;
    public RelativeLayout mTopLayout;
    public View mStatusView;
    public TextView mMenuTextView;

    public SetFolderPermissionsItemViewHolder(@NonNull View itemView) {
        super(itemView);
        mFolderPathTextView = itemView.findViewById(R.id.folderPathTextView);
        mTopLayout = itemView.findViewById(R.id.topLayout);
        mStatusView = itemView.findViewById(R.id.statusView);
        mMenuTextView = itemView.findViewById(R.id.menuTextView);
    }
}
