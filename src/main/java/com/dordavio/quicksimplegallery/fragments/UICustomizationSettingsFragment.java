/*
 * A settings screen for layout and toolbar options, inflated from XML and trimmed per app flavor
 * through AppVersionsManager. Some options only set Globals.recreateTabs; others open
 * CustomizeTabsActivity or EditToolbarAndMenuItemsActivity. Toolbar editing is gated on
 * FullVersionManager.isPurchased, and each of the ten toolbar entries passes its own menuId.
 * Changing the thumbnail database size clears stored and cached thumbnails on a worker thread.
 * Meanwhile a progress dialog held in mCommonProgressDialogFragment stays open for at least one
 * second and is dismissed on the UI thread.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.preference.CheckBoxPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceScreen;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.CustomizeTabsActivity;
import com.dordavio.quicksimplegallery.activity.EditToolbarAndMenuItemsActivity;
import com.dordavio.quicksimplegallery.classes.AppVersionsManager;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;

public class UICustomizationSettingsFragment extends PreferenceFragmentCompat {

    @Override
    public void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        setPreferencesFromResource(R.xml.ui_customization_preferences, rootKey);

        // Removals below go through this screen, so the preferences must be its direct children.
        PreferenceScreen preferenceScreen = findPreference("uiCustomizationScreen");

        PreferenceCategory toolbarsCategoryPreference = preferenceScreen.findPreference("uiScreen_toolbarsCategory");
        // Both these flavors drop the toolbars category; only the numbers option is null-checked
        // because it may be absent from the XML.
        if(AppVersionsManager.isEZGallery() || AppVersionsManager.isGallery()){
            //Removing Toolbars category
            preferenceScreen.removePreference(toolbarsCategoryPreference);

            //Removing Thumbnail Folder title numbers option
            Preference displayNumbersOnFolderThumbnailsPreference = findPreference("displayNumbersOnFolderThumbnails");
            if(displayNumbersOnFolderThumbnailsPreference != null) {
                preferenceScreen.removePreference(displayNumbersOnFolderThumbnailsPreference);
            }
        }

        CheckBoxPreference separatePhotosAndVideosPreference = preferenceScreen.findPreference("separatePhotosAndVideos");
        if(separatePhotosAndVideosPreference != null) {
            separatePhotosAndVideosPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    // Only marks the tabs for rebuilding; returning true lets the checkbox store
                    // its new state.
                    Globals.recreateTabs = true;
                    return true;
                }
            });
        }

        Preference createTabsPreference = findPreference("customizeTabsPreference");
        if(createTabsPreference != null) {
            createTabsPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    Intent intent = new Intent(getActivity(), CustomizeTabsActivity.class);
                    startActivityForResult(intent, Globals.ACTIVITY_REQUEST_OPEN_CUSTOMIZE_TABS);
                    // Set as soon as the editor opens, whatever the user does there.
                    Globals.recreateTabs = true;

                    return true;
                }
            });
        }

        // Ids 1 to 10 are passed unchanged as the "menuId" extra; a missing preference is skipped
        // by the null check.
        setToolbarMenuEditoOnClickLister(findPreference("foldersTopToolbar"), 1);
        setToolbarMenuEditoOnClickLister(findPreference("foldersBottomToolbar"), 2);
        setToolbarMenuEditoOnClickLister(findPreference("foldersContextTopToolbar"), 3);
        setToolbarMenuEditoOnClickLister(findPreference("foldersContextBottomToolbar"), 4);
        setToolbarMenuEditoOnClickLister(findPreference("imagesTopToolbar"), 5);
        setToolbarMenuEditoOnClickLister(findPreference("imagesBottomToolbar"), 6);
        setToolbarMenuEditoOnClickLister(findPreference("imagesTopContextToolbar"), 7);
        setToolbarMenuEditoOnClickLister(findPreference("imagesBottomContextToolbar"), 8);

        setToolbarMenuEditoOnClickLister(findPreference("imageViewerTopToolbar"), 9);
        setToolbarMenuEditoOnClickLister(findPreference("imageViewerBottomToolbar"), 10);

        // These two lookups are not null-checked, so both keys must exist in the XML for this
        // flavor.
        if(AppVersionsManager.isGallery()) {
            //Removing hero image option
            preferenceScreen.removePreference(findPreference("showTopHeroImage"));

            //Removing Breadcrumbs option
            preferenceScreen.removePreference(findPreference("showBreadcrumbsInExplorerMode"));
        }
    }

    void setToolbarMenuEditoOnClickLister(Preference toolbarPreference, final int aToolbarMenuId) {
        if(toolbarPreference != null) {
            toolbarPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
                public boolean onPreferenceClick(Preference preference) {
                    // Without a purchase only the upgrade message appears and no activity starts.
                    if(FullVersionManager.isPurchased()) {
                        Intent intent = new Intent(getActivity(), EditToolbarAndMenuItemsActivity.class);
                        intent.putExtra("menuId", aToolbarMenuId );
                        startActivityForResult(intent, 5);
                        // Marks the host activity's result as OK as soon as the editor is opened,
                        // before it returns.
                        setOKResult();
                    } else {
                        CommonFunctions.showBuyPremiumMessage(getActivity(),
                                R.string.general_toolbarEditingUpgradeMessage);
                    }

                    return true;
                }
            });
        }

        // Every call re-registers this listener, so the one set by the last of the ten calls is
        // the one in effect.
        Preference thumbnailDatabaseSize = findPreference("thumbnailDatabaseSize");
        thumbnailDatabaseSize.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            @Override
            public boolean onPreferenceChange(Preference arg0, Object arg1) {

                // Indeterminate dialog shown on the UI thread before the worker starts, so it is
                // in place before clearing begins.
                createCommonProgressDialogFragment(R.string.general_pleaseWaitClearingThumbnails , false, 0, 0);

                new Thread(() -> {
                    long startTime = System.currentTimeMillis();

                    Globals.mDatabaseWrapper.deleteAllThumbnail();
                    Globals.mThumbnailsManager.clearCache();

                    long totalTime = (System.currentTimeMillis() - startTime);

                    // Captured before the sleep; if the fragment is detached by then, the null
                    // check below ends the thread.
                    Activity activity = getActivity();
                    //Lets make sure our progress dialog is shown for at least 1 second
                    if(totalTime < 1000){
                        try {
                            Thread.sleep(1000-totalTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }

                    if (activity == null) {
                        // Returning here leaves the dialog open, since dismissal needs an
                        // activity.
                        return;
                    }

                    activity.runOnUiThread(() -> {
                        // The null check and reset make a second dismissal from an overlapping
                        // clear a no-op.
                        if (mCommonProgressDialogFragment != null) {
                            mCommonProgressDialogFragment.dismiss();
                            mCommonProgressDialogFragment = null;
                        }
                    });
                }).start();

                // Returning true keeps the new size value even though clearing is still running.
                return true;
            }
        });
    }

    /**
     * Written on the UI thread when shown and cleared on the UI thread when dismissed.
     */
    CommonProgressDialogFragment mCommonProgressDialogFragment ;
    public void createCommonProgressDialogFragment(int messageResId, boolean determinate , int max , int progress ){
        // Shows at progress 0 through the activity's framework fragment manager, so it needs an
        // attached activity.
        mCommonProgressDialogFragment = (CommonProgressDialogFragment) CommonProgressDialogFragment.newInstance(messageResId, determinate , max , progress );

        mCommonProgressDialogFragment.setProgress(0);
        mCommonProgressDialogFragment.show(getActivity().getFragmentManager(), "dialog");
    }

    private void setOKResult() {
        if(getActivity() != null) {
            // Skipped when detached, since there is no activity to receive the result.
            getActivity().setResult(Activity.RESULT_OK);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getActivity().setTitle(R.string.prefs_uiCustomization);
    }
}
