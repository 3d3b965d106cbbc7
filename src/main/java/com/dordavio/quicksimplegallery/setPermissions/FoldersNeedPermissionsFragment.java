/*
 * Shows the folder paths given to the constructor and lets the user grant access to each one
 * through the system folder picker. onCreateView builds FoldersNeedPermissionsAdapter from the
 * saved paths and mUseAlwaysWritableFolders, then registers a local receiver that onDestroy
 * removes. When a picked folder comes back, its grant is persisted, the rows are re-checked, and a
 * permissionGranted broadcast tells the granted-folders list to rebuild. In the other direction, a
 * permissionRevoked broadcast from that list makes this one re-check its rows, so a released
 * folder turns red again.
 */
package com.dordavio.quicksimplegallery.setPermissions;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;

import java.util.ArrayList;

public class FoldersNeedPermissionsFragment extends Fragment {
    View mLayout;
    RecyclerView mRecyclerView;
    ArrayList<String> mFolders = new ArrayList<String>();
    boolean mUseAlwaysWritableFolders;
    FoldersNeedPermissionsAdapter mAdapter;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Created as a field so that registration happens before the fragment starts, as
     * registerForActivityResult requires. The adapter uses this launcher to open the picker.
     */
    ActivityResultLauncher<Intent> mActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri treeUri = result.getData().getData();

                        // Read and write are both persisted, so the grant outlives the process and
                        // is listed by getPersistedUriPermissions.
                        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        mAdapter.refreshPermissions();

                        // The broadcast goes out after the local refresh. It is sent through the
                        // same application-context LocalBroadcastManager that the granted-folders
                        // fragment listens on.
                        Intent intent = new Intent();
                        intent.setAction("com.dordavio.quicksimplegallery.permissionGranted");
                        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
                    }
                }
            });

    public FoldersNeedPermissionsFragment() {
    }

    /**
     * The paths are copied into this fragment's own list, so later changes to the caller's list do
     * not reach it. A null list leaves the fragment with no rows.
     */
    public FoldersNeedPermissionsFragment(ArrayList<String> folders, boolean useAlwaysWritableFolders) {
        mUseAlwaysWritableFolders = useAlwaysWritableFolders;
        mFolders.clear();
        if (folders != null) {
            mFolders.addAll(folders);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_permissions_needed, container, false);
        setupViews(mFolders);
        registerBroadcastReceivers();
        return mLayout;
    }

    void setupViews(ArrayList<String> folders) {
        mRecyclerView = mLayout.findViewById(R.id.mainRecyclerView);
        mAdapter = new FoldersNeedPermissionsAdapter(getActivity(), mActivityLauncher, mUseAlwaysWritableFolders);
        // setData runs before the adapter is attached, so the first layout pass already has the
        // items and their permission state.
        mAdapter.setData(folders);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void registerBroadcastReceivers() {
        IntentFilter filter = new IntentFilter("com.dordavio.quicksimplegallery.permissionRevoked");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    String action = intent.getAction();
                    switch (action) {
                        // Revoking a grant changes only the permission states, not which paths are
                        // listed. The rows are kept, so refreshing permissions is enough here.
                        case "com.dordavio.quicksimplegallery.permissionRevoked":
                            mAdapter.refreshPermissions();
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(Globals.mApplicationContext).registerReceiver(mBroadcastReceiver, filter);
    }
}
