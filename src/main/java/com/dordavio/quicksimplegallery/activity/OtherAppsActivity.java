/*
 * Shows a vertical list of entries from OtherAppsAdapter on a screen that uses the base toolbar
 * but has the navigation drawer turned off.
 */
package com.dordavio.quicksimplegallery.activity;

import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.OtherAppsAdapter;

public class OtherAppsActivity extends NavigationDrawerBaseActivity {
    RecyclerView mRecyclerView;
    OtherAppsAdapter mAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mRecyclerView = findViewById(R.id.mainRecyclerView);
        mAdapter = new OtherAppsAdapter(this);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);
    }

    @Override
    public boolean mayCreateNavigationDrawer() {
        // Returning false makes the base class lock the drawer closed and skip creating the drawer
        // toggle.
        return false;
    }

    @Override
    public int getResourceLayoutId() {
        // This supplies the layout that the base onCreate inflates before this class looks up
        // mainRecyclerView.
        return R.layout.other_apps_activity;
    }
}
