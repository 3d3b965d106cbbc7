/*
 * Shows each folder the app holds a persisted URI grant for, as a vertical list backed by
 * FoldersWithGrantedPermissionsAdapter. onCreateView inflates the view, builds the adapter and
 * registers a local broadcast receiver, and onDestroy unregisters that receiver. When another
 * screen sends the permissionGranted action, the receiver makes the adapter re-read the persisted
 * grants and redraw. A folder granted elsewhere therefore appears here without reopening the
 * screen. Grants that come back through this fragment's own activity launcher are persisted and
 * then re-checked in place.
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

public class FoldersGrantedPermissionsFragment extends Fragment {
    View mLayout;
    RecyclerView mRecyclerView;
    FoldersWithGrantedPermissionsAdapter mAdapter;
    private BroadcastReceiver mBroadcastReceiver;

    /**
     * Registered in a field initializer because registerForActivityResult must be called before
     * the fragment reaches the started state. setupViews hands this launcher to the adapter.
     */
    ActivityResultLauncher<Intent> mActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            new ActivityResultCallback<ActivityResult>() {
                @Override
                public void onActivityResult(ActivityResult result) {
                    if (result.getResultCode() == Activity.RESULT_OK) {
                        Uri treeUri = result.getData().getData();

                        // Persisting both read and write keeps the tree grant valid after the
                        // process ends or the device restarts. The folder is then reported by
                        // getPersistedUriPermissions, which is where the adapter's init reads it
                        // from.
                        int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        getActivity().getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
                        mAdapter.refreshPermissions();

                    }
                }
            });

    public FoldersGrantedPermissionsFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout = inflater.inflate(R.layout.fragment_permissions_needed, container, false);
        // mLayout must be assigned first, because setupViews looks up the RecyclerView inside the
        // inflated layout.
        setupViews();
        registerBroadcastReceivers();
        return mLayout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // Uses the same application-context LocalBroadcastManager that registration used.
            // Exceptions are printed rather than thrown, so teardown of the fragment carries on.
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).unregisterReceiver(mBroadcastReceiver);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    void setupViews() {
        mRecyclerView = mLayout.findViewById(R.id.mainRecyclerView);
        mAdapter = new FoldersWithGrantedPermissionsAdapter(getActivity(), mActivityLauncher);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    private void registerBroadcastReceivers() {
        IntentFilter filter = new IntentFilter("com.dordavio.quicksimplegallery.permissionGranted");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null && intent.getAction() != null) {
                    String action = intent.getAction();
                    switch (action) {
                        // A new grant can add an entry that is not yet in the list, so the list is
                        // rebuilt from the persisted grants rather than only re-checked.
                        case "com.dordavio.quicksimplegallery.permissionGranted":
                            mAdapter.init();
                            mAdapter.notifyDataSetChanged();
                            break;
                    }
                }
            }
        };

        LocalBroadcastManager.getInstance(Globals.mApplicationContext).registerReceiver(mBroadcastReceiver, filter);
    }

}
