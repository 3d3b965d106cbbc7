/*
 * Base activity for screens with a toolbar and an optional left navigation drawer. Subclasses
 * supply the layout through getResourceLayoutId and can turn the drawer off through
 * mayCreateNavigationDrawer. When it is off, the drawer is locked closed and mDrawerToggle stays
 * null, which the lifecycle methods check for. The drawer toggle forwards its events to empty hook
 * methods for subclasses and widens the edge-swipe area by reflection while the drawer is closed.
 * onCreate also records the running app version and shows a features dialog after an upgrade.
 */
package com.dordavio.quicksimplegallery.activity;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.widget.Toolbar;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.AppVersionsManager;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.PreferencesManager;

import java.lang.reflect.Field;

public class NavigationDrawerBaseActivity extends FileOperationActivity {
    /**
     * A raw pixel width, not dp, because setDragArea writes it directly into the drag helper's
     * edge size.
     */
    final int EXTENDED_DRAG_AREA = 90;
    public ActionBarDrawerToggle mDrawerToggle;
    DrawerLayout mDrawerLayout;
    protected Toolbar mToolbar;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Subclasses must override getResourceLayoutId, because the base value of 0 is not a
        // layout resource.
        setContentView(getResourceLayoutId());

        mToolbar = findViewById(R.id.toolbarAB);
        // Runs before setSupportActionBar so the toolbar starts with the visibility the saved
        // settings ask for.
        setTopToolbarVisibility();
        setSupportActionBar(mToolbar);

        CommonFunctions.setToolbarBackground(mToolbar, this);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(false);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        mDrawerLayout = findViewById(R.id.drawer_layout);

        if (mayCreateNavigationDrawer()) {
            dealWithDrawer();
            mDrawerLayout.addDrawerListener(mDrawerToggle);
        } else {
            // Also guards against layouts that have no drawer_layout at all.
            if (mDrawerLayout != null)
                mDrawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }

        dealWithUpgrades();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applied on resume so that a toolbar setting changed on another screen takes effect
        // when returning here.
        setTopToolbarVisibility();
    }

    public boolean mayCreateNavigationDrawer() {
        return true;
    }

    public int getResourceLayoutId() {
        return 0;
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        if (mDrawerToggle != null) {
            // Syncing after restore makes the toolbar indicator match the drawer's restored open
            // or closed state.
            mDrawerToggle.syncState();
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (mDrawerToggle != null) {
            mDrawerToggle.onConfigurationChanged(newConfig);
        }
    }

    void dealWithDrawer() {
        if (mayCreateNavigationDrawer())
            mDrawerToggle = new ActionBarDrawerToggle(
                    this, mDrawerLayout, mToolbar, R.string.general_empty, R.string.general_empty) {

                @Override
                public void onDrawerClosed(View view) {
                    super.onDrawerClosed(view);
                    NavigationDrawerBaseActivity.this.onDrawerClosed();
                    // While closed, a wider edge lets the drawer open from a swipe further in from
                    // the screen edge. While open, the edge is set to 0 so that swipes inside the
                    // drawer are not captured as edge drags.
                    setDragArea(EXTENDED_DRAG_AREA);
                }

                @Override
                public void onDrawerOpened(View drawerView) {
                    super.onDrawerOpened(drawerView);
                    NavigationDrawerBaseActivity.this.onDrawerOpened();
                    setDragArea(0);
                }

                @Override
                public void onDrawerStateChanged(int newState) {
                    super.onDrawerStateChanged(newState);
                    NavigationDrawerBaseActivity.this.onDrawerStateChanged();
                }

                @Override
                public void onDrawerSlide(View drawerView, float slideOffset) {
                    super.onDrawerSlide(drawerView, slideOffset);
                    NavigationDrawerBaseActivity.this.onDrawerSlide();
                }

            };
    }

    public void onDrawerClosed() {
    }

    public void onDrawerOpened() {
    }

    public void onDrawerStateChanged() {
    }

    public void onDrawerSlide() {
    }

    /**
     * DrawerLayout does not expose its left edge size, so this reaches its private ViewDragHelper
     * and overwrites the helper's private edge size field. If those field names are not present,
     * the exceptions are only logged and the default edge stays in place.
     */
    public void setDragArea(int sizePx) {
        if (!mayCreateNavigationDrawer())
            return;

        DrawerLayout drawerLayout = findViewById(R.id.drawer_layout);

        Field dragger;
        try {
            dragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            dragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) dragger.get(drawerLayout);

            Field edgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            edgeSize.setAccessible(true);
            edgeSize.setInt(draggerObj, sizePx);
        } catch (NoSuchFieldException e) {
            // thrown on incompatible Drawer implementations
            e.printStackTrace();
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Globals.ACTIVITY_REQUEST_OPEN_DOCUMENT_TREE && resultCode == RESULT_OK) {
            Uri uri = data.getData();
            getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
    }

    public int getStatusBarHeight() {
        int result = 0;
        int resourceId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when no such resource exists, so the method then returns 0.
        if (resourceId > 0) {
            result = getResources().getDimensionPixelSize(resourceId);
        }
        return result;
    }

    public void toggleToolbar() {

        // Only the Gallery Elite Pro build may hide the toolbar, and in other builds the call does
        // nothing.
        if (!AppVersionsManager.isGalleryElitePro())
            return;

        Globals.hideTopToolbar = !Globals.hideTopToolbar;
        mToolbar.setVisibility(Globals.hideTopToolbar ? View.GONE : View.VISIBLE);
        PreferencesManager.saveHideTopToolbarToPreferences();
    }

    void setTopToolbarVisibility() {
        mToolbar.setVisibility(CommonFunctions.showTopToolbar(this) ? View.VISIBLE : View.GONE);
    }

    void dealWithUpgrades() {
        try {
            Globals.currentVersion = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        // A stored value of 0 means no earlier run was recorded, so a fresh install skips the
        // dialog. For example, a stored 41 with a current 42 opens it, while a stored 0 or 42 does
        // not. If the package lookup fails, currentVersion keeps its previous value.
        if (Globals.previousRunWasWithVersion != 0 && (Globals.previousRunWasWithVersion != Globals.currentVersion))
            CommonFunctions.openFeaturedFeaturesDialog(getSupportFragmentManager());
        // Stored on every launch so the dialog appears only once per upgrade.
        Globals.previousRunWasWithVersion = Globals.currentVersion;
        PreferencesManager.savePreviousRunWasWithVersion();
    }
}
