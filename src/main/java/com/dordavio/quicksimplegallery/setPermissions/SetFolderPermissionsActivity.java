/*
 * Hosts the folder-permission screen: a ViewPager driven by FolderPermissionsViewPagerAdapter,
 * with a TabLayout bound to it. The pager adapter receives the folder paths and two flags read
 * from the launching intent's uniquePaths, showNeedPermissionFolders and
 * includeAlwaysWritableFolders extras. When showNeedPermissionFolders is false, the tabs are
 * hidden and the title and description switch to the general permissions wording. A more-info
 * handler opens a bundled HTML explanation in SimpleWebViewActivity.
 */
package com.dordavio.quicksimplegallery.setPermissions;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.BaseActivity;
import com.dordavio.quicksimplegallery.activity.SimpleWebViewActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class SetFolderPermissionsActivity extends BaseActivity {
    ViewPager mViewPager;
    FolderPermissionsViewPagerAdapter mAdapter;
    boolean mUseAlwaysWritableFolders = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_folder_permissions);

        // Set before anything else, so the caller receives RESULT_OK when the user leaves this
        // screen.
        setResult(Activity.RESULT_OK);

        boolean showNeedPermissionFolders = true;
        ArrayList<String> folders = new ArrayList<>();
        Intent intent = getIntent();
        if (intent != null) {
            // A missing uniquePaths extra gives null, and that null is passed on to the pager
            // adapter as it is.
            folders = getIntent().getStringArrayListExtra("uniquePaths");
            showNeedPermissionFolders = getIntent().getBooleanExtra("showNeedPermissionFolders", true);
            mUseAlwaysWritableFolders = getIntent().getBooleanExtra("includeAlwaysWritableFolders", true);
        }

        mViewPager = findViewById(R.id.viewPagerView);
        mAdapter = new FolderPermissionsViewPagerAdapter(getSupportFragmentManager(), folders,
                showNeedPermissionFolders, mUseAlwaysWritableFolders);
        mViewPager.setAdapter(mAdapter);
        // Keeps pages within two positions of the current one alive. A tab that is off screen
        // therefore keeps its fragment view while the other tab changes grants.
        mViewPager.setOffscreenPageLimit(2);

        TabLayout tabLayout = findViewById(R.id.tabLayout);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setupWithViewPager(mViewPager);

        Toolbar toolbar = findViewById(R.id.toolbarAB);
        setSupportActionBar(toolbar);
        setTitle(R.string.permissionsActivity_writePermissionNeeded);

        if (!showNeedPermissionFolders) {
            tabLayout.setVisibility(View.GONE);
            setTitle(R.string.permissionsActivity_permissions);
            TextView descriptionTextView = findViewById(R.id.descriptionTextView);
            descriptionTextView.setText(R.string.permissionsActivity_description2);
        }
    }

    /**
     * Public, with a single View argument: the form that an android:onClick layout attribute
     * requires.
     */
    public void onMoreInfoButtonClick(View view) {
        String html = null;
        try {
            InputStream inputStream = getAssets().open("permissions_explanation.html");
            int size = inputStream.available();
            byte[] buffer = new byte[size];
            inputStream.read(buffer);
            inputStream.close();
            // If opening or reading the asset throws, html stays null and SimpleWebViewActivity is
            // still started.
            html = new String(buffer);
        } catch (IOException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent(this, SimpleWebViewActivity.class);
        intent.putExtra("html", html);
        startActivity(intent);
    }
}
