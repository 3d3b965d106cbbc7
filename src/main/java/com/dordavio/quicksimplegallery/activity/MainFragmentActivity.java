package com.dordavio.quicksimplegallery.activity;

import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.MainScreenViewPagerAdapter;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;
import com.dordavio.quicksimplegallery.classes.ExtensionsManager;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MediaFilter;
import com.dordavio.quicksimplegallery.classes.PreferencesManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.ToolbarIconsManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.fragments.BaseFragment;
import com.dordavio.quicksimplegallery.fragments.FavoritesFragment;
import com.dordavio.quicksimplegallery.fragments.FoldersFragment;
import com.dordavio.quicksimplegallery.fragments.NestedFoldersFragment;
import com.dordavio.quicksimplegallery.interfaces.ListOfImagesProcessor;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenu;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.taggroup.TagGroupItem;
import com.dordavio.quicksimplegallery.taggroup.TagGroupView;
import com.dordavio.quicksimplegallery.views.MyAppToolbar;
import com.google.android.material.tabs.TabLayout;

import java.util.ArrayList;

/**
 * The main screen: one tab for each tab of Globals.mTabsNavigationManager, the menu of the shown
 * list in the bottom toolbar, and the contextual action mode while items are selected. Started
 * with ACTION_PICK or ACTION_GET_CONTENT it returns the tapped image (or the selected ones, when
 * the caller allows several) to the caller instead of opening the viewer.
 */
public class MainFragmentActivity extends NavigationDrawerBaseActivity implements ListOfImagesProcessor {
    public int mIsFromPickingIntent = PICK_INTENT_NO;
    public ActionMode mActionMode;
    boolean mIsCustomReordering = false;

    ViewPager mViewPager;
    TabLayout mTabLayout;
    MyAppToolbar mBottomToolbar;
    MainScreenViewPagerAdapter mViewPagerAdapter;
    BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the tabs exist, since their painters take the pick mode from here.
        String action = getIntent().getAction();
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action))
            mIsFromPickingIntent = getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false) ? PICK_INTENT_MULTIPLE : PICK_INTENT_SINGLE;

        super.onCreate(savedInstanceState);

        mTabLayout = findViewById(R.id.tabLayout);
        mTabLayout.setBackgroundColor(ThemeManager.getPrimaryColor(this));
        mViewPager = findViewById(R.id.viewPager);
        mBottomToolbar = findViewById(R.id.myAppToolbar);
        mBottomToolbar.setBackgroundColor(ThemeManager.getPrimaryColor(this));
        mBottomToolbar.setIconColor(ThemeManager.getToolbarIconColor(this));
        mBottomToolbar.setMyAppToolbarOnClickListener((itemId, view) -> {
            PopupMenu popupMenu = CustomMenuManager.processItemWithSubmenu(itemId, view, this);
            if (popupMenu != null)
                popupMenu.setOnMenuItemClickListener(item -> onOptionsItemSelectedInternal(item.getItemId()));
            else
                onOptionsItemSelectedInternal(itemId);
        });

        setTabs();
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                cancelActionMode();
                Globals.mCurrentlySelectedTabPosition = position;
                Globals.lastUsedTab = Globals.mTabsNavigationManager.getItem(position).id;
                PreferencesManager.saveLastUsedTabToPreferences(MainFragmentActivity.this, Globals.lastUsedTab);
                getCurrentFragment().onFragmentActivated();
                setBottomToolbar();
            }
        });

        int startTab = Globals.startupScreen == TabsNavigationManager.TAB_LAST_USED ? Globals.lastUsedTab : Globals.startupScreen;
        mViewPager.setCurrentItem(Math.max(Globals.mTabsNavigationManager.getIndexById(startTab), 0), false);
        Globals.mCurrentlySelectedTabPosition = mViewPager.getCurrentItem();
    }

    @Override
    public int getResourceLayoutId() {
        return R.layout.main_fragment_activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter intentFilter = new IntentFilter("com.dordavio.quicksimplegallery.foldersScanned");
        intentFilter.addAction("com.dordavio.quicksimplegallery.fixBottomToolbarVisibility");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if ("com.dordavio.quicksimplegallery.foldersScanned".equals(intent.getAction())) {
                    SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                } else {
                    setBottomToolbar();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        setBottomToolbar();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Builds the pages again from the tab settings, e.g. after the premium tab was removed.
     */
    public void setTabs() {
        Globals.mTabsNavigationManager.init(true);
        mViewPagerAdapter = new MainScreenViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        mTabLayout.setVisibility(Globals.mTabsNavigationManager.getNumTabs() > 1 ? View.VISIBLE : View.GONE);
        if (Globals.isTabLayoutUsingIcons()) {
            for (int i = 0; i < mTabLayout.getTabCount(); i++)
                mTabLayout.getTabAt(i).setIcon(ToolbarIconsManager.getIcon(TabsNavigationManager.getIconForIndex(Globals.mTabsNavigationManager.getTabs(), i), this, ThemeManager.getToolbarIconColor(this)));
        }
    }

    /**
     * The fragment of the shown tab. The pager adapter hands back the page it already holds.
     */
    public BaseFragment getCurrentFragment() {
        if (mViewPagerAdapter == null || mViewPagerAdapter.getCount() == 0)
            return null;
        return (BaseFragment) mViewPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
    }

    boolean isShowingRecycleBin() {
        BaseFragment fragment = getCurrentFragment();
        return fragment != null && fragment.mIsListOfImages && fragment.getListOfImagesView() != null
                && fragment.getListOfImagesView().mFolderShowingImagesAdapterItem != null
                && fragment.getListOfImagesView().mFolderShowingImagesAdapterItem.mIsRecycleBin;
    }

    void setBottomToolbar() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null)
            return;
        CustomOrderMenu menu = fragment.getBottomOptionsMenu(isShowingRecycleBin());
        mBottomToolbar.setVisibility(menu.mIsVisible && mIsFromPickingIntent == PICK_INTENT_NO ? View.VISIBLE : View.GONE);
        mBottomToolbar.setMenu(menu);
        mBottomToolbar.reLayout();
    }

    /**
     * Pull-to-refresh scans the media again; the refresh mark goes away when the scan ends.
     */
    public void onSwipeRefresh() {
        Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
    }

    /**
     * Pull-to-refresh is possible only while the list is scrolled to its top.
     */
    public void enableDisableSwipeLayout(int scrollY) {
        SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setEnabled(scrollY == 0);
    }

    /**
     * The media filter: one tag for each favourite and orientation choice and for each extension
     * of the scanned media, and the text the file names must contain.
     */
    public void showFilter() {
        MediaFilter filter = Globals.mMediaFilter;
        ArrayList<TagGroupItem> tags = new ArrayList<>();
        tags.add(filterTag(1, getString(R.string.general_favorites), filter.isShowFavorites()));
        tags.add(filterTag(2, getString(R.string.main_filterNotFavorites), filter.isShowNotFavorites()));
        tags.add(filterTag(3, getString(R.string.main_filterLandscape), filter.isShowLandscape()));
        tags.add(filterTag(4, getString(R.string.main_filterPortrait), filter.isShowPortrait()));
        tags.add(filterTag(5, getString(R.string.main_filterSquare), filter.isShowSquare()));
        ArrayList<String> extensions = new ArrayList<>();
        for (ImageAdapterItem image : Globals.mFolderScannerData.getAllImages(false)) {
            String extension = CommonFunctions.getExtension(image.imageName).toLowerCase();
            Integer extensionId = ExtensionsManager.getExtensionId("." + extension);
            if (extensionId != null && !extensions.contains(extension)) {
                extensions.add(extension);
                tags.add(filterTag(100 + extensionId, extension, filter.showExtensionId(extensionId)));
            }
        }

        TagGroupView tagGroupView = new TagGroupView(this, null);
        tagGroupView.setTags(tags);
        tagGroupView.setOnTagClickListener(tag -> {
            tag.setTagState(tag.tagState == TagGroupItem.TagState.tsChecked ? TagGroupItem.TagState.tsNormal : TagGroupItem.TagState.tsChecked);
            tagGroupView.invalidate();
        });
        EditText fileNameEditText = new EditText(this);
        fileNameEditText.setHint(R.string.main_filterFileName);
        fileNameEditText.setText(filter.getFileName());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        int padding = (int) CommonFunctions.getPixelsFromDip(16);
        layout.setPadding(padding, padding, padding, 0);
        layout.addView(tagGroupView);
        layout.addView(fileNameEditText);

        new AlertDialog.Builder(this)
                .setTitle(R.string.listOfImages_filterImages)
                .setView(layout)
                .setPositiveButton(R.string.general_ok, (dialog, which) -> {
                    filter.setShowFavorites(tagGroupView.getTagById(1).tagState == TagGroupItem.TagState.tsChecked);
                    filter.setShowNotFavorites(tagGroupView.getTagById(2).tagState == TagGroupItem.TagState.tsChecked);
                    filter.setShowLandscape(tagGroupView.getTagById(3).tagState == TagGroupItem.TagState.tsChecked);
                    filter.setShowPortrait(tagGroupView.getTagById(4).tagState == TagGroupItem.TagState.tsChecked);
                    filter.setShowSquare(tagGroupView.getTagById(5).tagState == TagGroupItem.TagState.tsChecked);
                    filter.resetExtensions();
                    for (TagGroupItem tag : tags)
                        if (tag.id > 100 && tag.tagState == TagGroupItem.TagState.tsChecked)
                            filter.addExtension(tag.id - 100);
                    filter.setFileName(fileNameEditText.getText().toString());
                    PreferencesManager.saveMediaFilter();
                    Globals.mFolderScannerData.resetAllIsFilteredOutStates();
                    // Hands the scanned media to the tabs again, which filter it anew.
                    Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadIfEmpty);
                })
                .setNegativeButton(R.string.general_cancel, null)
                .show();
    }

    TagGroupItem filterTag(int id, String text, boolean isChecked) {
        TagGroupItem tag = new TagGroupItem(id, text);
        tag.setTagState(isChecked ? TagGroupItem.TagState.tsChecked : TagGroupItem.TagState.tsNormal);
        return tag;
    }

    @Override
    public SwipeRefreshLayout getSwipeRefreshLayout() {
        BaseFragment fragment = getCurrentFragment();
        return fragment == null ? null : fragment.mSwipeLayout;
    }

    @Override
    public boolean processSingleTapUpOnImage(ImageAdapterItem imageAdapterItem) {
        BaseFragment fragment = getCurrentFragment();
        if (mActionMode != null) {
            imageAdapterItem.isSelected = !imageAdapterItem.isSelected;
            onSelectionChanged(fragment);
            return true;
        }

        if (mIsFromPickingIntent != PICK_INTENT_NO) {
            ArrayList<ImageAdapterItem> picked = new ArrayList<>();
            picked.add(imageAdapterItem);
            returnPickedImages(picked);
            return true;
        }

        Globals.mTempListOfImages = fragment.getListOfImages();
        Intent intent = new Intent(this, ViewImageActivity.class);
        intent.putExtra("ImagePath", imageAdapterItem.imagePath);
        intent.putExtra("isRecycleBin", isShowingRecycleBin());
        intent.putExtra("folderPath", fragment.getCurrentFolder());
        startActivityForResult(intent, Globals.ACTIVITY_REQUEST_OPEN_IMAGE_VIEWER);
        return true;
    }

    @Override
    public void processSingleTapUpOnFolder(FolderAdapterItem folderAdapterItem) {
        BaseFragment fragment = getCurrentFragment();
        if (mActionMode != null) {
            folderAdapterItem.isSelected = !folderAdapterItem.isSelected;
            onSelectionChanged(fragment);
            return;
        }
        fragment.processSingleTapUpOnFolder(folderAdapterItem);
    }

    void onSelectionChanged(BaseFragment fragment) {
        fragment.invalidateUI();
        updateActionModeTitle();
        checkIfNeedToDisableActionMode();
    }

    /**
     * Gives the caller of a pick intent the picked images: one as the intent's data, several as
     * its clip data.
     */
    void returnPickedImages(ArrayList<ImageAdapterItem> images) {
        Intent result = new Intent();
        CommonFunctions.addIntentFlags(result);
        for (ImageAdapterItem image : images) {
            Uri uri = FolderPermissionsHelper.getUriFromPathOrUri(image.imagePath, this);
            if (result.getData() == null)
                result.setData(uri);
            else if (result.getClipData() == null)
                result.setClipData(ClipData.newRawUri(null, result.getData()));
            if (result.getClipData() != null)
                result.getClipData().addItem(new ClipData.Item(uri));
        }
        setResult(RESULT_OK, result);
        finish();
    }

    @Override
    public void switchToFolderMultiSelect() {
        startActionMode();
    }

    @Override
    public void switchToImageMultiSelect() {
        startActionMode();
    }

    void startActionMode() {
        if (mActionMode == null)
            mActionMode = startSupportActionMode(mActionModeCallback);
    }

    @Override
    public boolean mayMultiSelectFolders() {
        BaseFragment fragment = getCurrentFragment();
        return mIsFromPickingIntent == PICK_INTENT_NO && !mIsCustomReordering && fragment != null && fragment.maySelectFolders();
    }

    @Override
    public boolean mayMultiSelectImages() {
        BaseFragment fragment = getCurrentFragment();
        return mIsFromPickingIntent != PICK_INTENT_SINGLE && !mIsCustomReordering && fragment != null && fragment.maySelectImages();
    }

    @Override
    public boolean isCustomReordering() {
        return mIsCustomReordering;
    }

    @Override
    public void updateActionModeTitle() {
        BaseFragment fragment = getCurrentFragment();
        if (mActionMode != null && fragment != null)
            mActionMode.setTitle(fragment.getNumSelectedItems() + " / " + fragment.getTotalNumItemsWithoutRecycleBin());
    }

    /**
     * Ends the action mode once nothing is selected any more.
     */
    public void checkIfNeedToDisableActionMode() {
        BaseFragment fragment = getCurrentFragment();
        if (mActionMode != null && fragment != null && fragment.shouldCancelActionMode())
            cancelActionMode();
    }

    public void cancelActionMode() {
        if (mActionMode != null)
            mActionMode.finish();
    }

    CustomOrderMenu getContextMenu(BaseFragment fragment) {
        if (mIsFromPickingIntent != PICK_INTENT_NO)
            return CustomMenuManager.getPickMultipleImagesContextMenu();
        if (!fragment.mIsListOfImages)
            return Globals.mLongPressedFolderItem != null && Globals.mLongPressedFolderItem.mIsRecycleBin ?
                    CustomMenuManager.createRecycleFoldersTopContextMenu() : CustomMenuManager.getFoldersTopContextMenu();
        return isShowingRecycleBin() ? CustomMenuManager.createRecycleBinImagesTopContextMenu() : CustomMenuManager.getImagesTopContextMenu();
    }

    final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            CustomMenuManager.addMenuItemsToTopToolbar(getContextMenu(getCurrentFragment()), menu, 3, ThemeManager.getToolbarIconColor(MainFragmentActivity.this), MainFragmentActivity.this);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            return onOptionsItemSelectedInternal(item.getItemId());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            mActionMode = null;
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.selectOrDeselectAllItems(false);
                fragment.invalidateUI();
            }
        }
    };

    /**
     * Does the command of a menu item of the bottom toolbar or of the action mode.
     */
    boolean onOptionsItemSelectedInternal(int itemId) {
        BaseFragment fragment = getCurrentFragment();
        if (itemId == R.id.pickMultipleImagesMenuItem) {
            ArrayList<ImageAdapterItem> selectedImages = fragment.getSelectedImages();
            if (selectedImages.size() != 0)
                returnPickedImages(selectedImages);
            return true;
        }
        return false;
    }

    @Override
    public void onBackPressed() {
        Fragment fragment = getCurrentFragment();
        if (fragment instanceof FoldersFragment && ((FoldersFragment) fragment).onBackPressed())
            return;
        if (fragment instanceof NestedFoldersFragment && ((NestedFoldersFragment) fragment).onBackPressed())
            return;
        if (fragment instanceof FavoritesFragment && ((FavoritesFragment) fragment).onBackPressed())
            return;
        super.onBackPressed();
    }
}
