/*
 * Hosts the main screen's tabs in a ViewPager and sends every menu command to the page on show.
 * The pick mode is read from the intent before the base class builds the layout. Page changes,
 * onResume and local broadcasts rebuild the bottom toolbar, whose menu depends on the action mode,
 * space navigation and the recycle bin. Menu commands act directly, start the long-task service,
 * or open a screen whose answer comes back in onActivityResult. The service's finish broadcast
 * ends with a rescan.
 */
package com.dordavio.quicksimplegallery.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.view.ActionMode;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager.widget.ViewPager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.MainScreenViewPagerAdapter;
import com.dordavio.quicksimplegallery.adapters.ViewPropertiesItemAdapter;
import com.dordavio.quicksimplegallery.classes.BatchRenameResult;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;
import com.dordavio.quicksimplegallery.classes.CustomOrderManager;
import com.dordavio.quicksimplegallery.classes.ExtensionsManager;
import com.dordavio.quicksimplegallery.classes.FileUtils;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MediaFilter;
import com.dordavio.quicksimplegallery.classes.PreferencesManager;
import com.dordavio.quicksimplegallery.classes.ServerMessage;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.ToolbarIconsManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.fragments.BaseFragment;
import com.dordavio.quicksimplegallery.fragments.BatchRenameResultsDialogFragment;
import com.dordavio.quicksimplegallery.fragments.FavoritesFragment;
import com.dordavio.quicksimplegallery.fragments.FolderDetailsDialogFragment;
import com.dordavio.quicksimplegallery.fragments.FoldersFragment;
import com.dordavio.quicksimplegallery.fragments.ImageDetailsDialogFragment;
import com.dordavio.quicksimplegallery.fragments.InputTextDialogFragment;
import com.dordavio.quicksimplegallery.fragments.NestedFoldersFragment;
import com.dordavio.quicksimplegallery.fragments.PinPatternDialogFragment;
import com.dordavio.quicksimplegallery.iap.InAppPurchase;
import com.dordavio.quicksimplegallery.interfaces.ListOfImagesProcessor;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenu;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenuItem;
import com.dordavio.quicksimplegallery.metadata.MetadataManager;
import com.dordavio.quicksimplegallery.services.LongTaskService;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.taggroup.TagGroupItem;
import com.dordavio.quicksimplegallery.taggroup.TagGroupView;
import com.dordavio.quicksimplegallery.views.MyAppToolbar;
import com.google.android.material.tabs.TabLayout;

import java.io.File;
import java.util.ArrayList;

/**
 * The main screen: one tab for each tab of Globals.mTabsNavigationManager, the menu of the shown
 * list in the bottom toolbar, and the contextual action mode while items are selected. Started
 * with ACTION_PICK or ACTION_GET_CONTENT it returns the tapped image (or the selected ones, when
 * the caller allows several) to the caller instead of opening the viewer.
 */
public class MainFragmentActivity extends NavigationDrawerBaseActivity implements ListOfImagesProcessor {
    /**
     * Set once in onCreate from the intent: no picking, one image, or several images may be
     * returned.
     */
    public int mIsFromPickingIntent = PICK_INTENT_NO;
    public ActionMode mActionMode;
    /**
     * True while folders are dragged into a custom order. It blocks multi-select and keeps the
     * action mode open after commands.
     */
    boolean mIsCustomReordering = false;
    /**
     * The custom folder order saved when reordering began, put back on cancel.
     */
    ArrayList<String> mCustomOrderBefore;
    /**
     * Paths chosen for copy or move, kept until the folder picker answers.
     */
    ArrayList<String> mImagesToCopyOrMove;
    /**
     * The folder waiting for its cover image while the picker runs.
     */
    String mFolderForCoverImage;

    ViewPager mViewPager;
    TabLayout mTabLayout;
    MyAppToolbar mBottomToolbar;
    MainScreenViewPagerAdapter mViewPagerAdapter;
    /**
     * Registered in onResume and unregistered in onPause, so broadcasts are handled only while the
     * screen is in front.
     */
    BroadcastReceiver mBroadcastReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Read before the tabs exist, since their painters take the pick mode from here.
        String action = getIntent().getAction();
        // ACTION_GET_CONTENT is handled like ACTION_PICK. Without EXTRA_ALLOW_MULTIPLE set to true
        // only one image can be returned.
        if (Intent.ACTION_PICK.equals(action) || Intent.ACTION_GET_CONTENT.equals(action))
            mIsFromPickingIntent = getIntent().getBooleanExtra(Intent.EXTRA_ALLOW_MULTIPLE, false) ? PICK_INTENT_MULTIPLE : PICK_INTENT_SINGLE;

        super.onCreate(savedInstanceState);

        mTabLayout = findViewById(R.id.tabLayout);
        mTabLayout.setBackgroundColor(ThemeManager.getPrimaryColor(this));
        mViewPager = findViewById(R.id.viewPager);
        mBottomToolbar = findViewById(R.id.myAppToolbar);
        mBottomToolbar.setBackgroundColor(ThemeManager.getPrimaryColor(this));
        mBottomToolbar.setIconColor(ThemeManager.getToolbarIconColor(this));
        // A toolbar item with a submenu opens a popup whose choice is handled as the command; any
        // other item is the command itself.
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

        // The startup setting is either a tab id or TAB_LAST_USED. An index below zero falls back
        // to the first page.
        int startTab = Globals.startupScreen == TabsNavigationManager.TAB_LAST_USED ? Globals.lastUsedTab : Globals.startupScreen;
        mViewPager.setCurrentItem(Math.max(Globals.mTabsNavigationManager.getIndexById(startTab), 0), false);
        // Kept in step with the pager for the first page as well.
        Globals.mCurrentlySelectedTabPosition = mViewPager.getCurrentItem();
        // Asks the billing code about purchases already made.
        new InAppPurchase(this).queryPurchases();
    }

    /**
     * super.onCreate builds the screen from this layout, so the views looked up in onCreate exist
     * after it returns.
     */
    @Override
    public int getResourceLayoutId() {
        return R.layout.main_fragment_activity;
    }

    @Override
    public void onResume() {
        super.onResume();
        // All of these actions arrive as app-internal broadcasts through LocalBroadcastManager.
        IntentFilter intentFilter = new IntentFilter("com.dordavio.quicksimplegallery.foldersScanned");
        intentFilter.addAction("com.dordavio.quicksimplegallery.fixBottomToolbarVisibility");
        intentFilter.addAction("com.dordavio.quicksimplegallery.longtaskservice.finished");
        intentFilter.addAction("com.dordavio.quicksimplegallery.recycleBinImagesDeleted");
        intentFilter.addAction("com.dordavio.quicksimplegallery.appPurchased");
        intentFilter.addAction("com.dordavio.quicksimplegallery.threeFingersSwipeDown");
        intentFilter.addAction("com.dordavio.quicksimplegallery.messageServerReceived");
        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // A finished scan stops the pull-to-refresh spinner of the shown page, if it has
                // one.
                if ("com.dordavio.quicksimplegallery.foldersScanned".equals(intent.getAction())) {
                    SwipeRefreshLayout swipeRefreshLayout = getSwipeRefreshLayout();
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(false);
                } else if ("com.dordavio.quicksimplegallery.longtaskservice.finished".equals(intent.getAction())) {
                    onLongTaskFinished(intent);
                } else if ("com.dordavio.quicksimplegallery.recycleBinImagesDeleted".equals(intent.getAction())) {
                    Toast.makeText(MainFragmentActivity.this, R.string.listOfImages_finishedRemovingMediaFromRecycleBin, Toast.LENGTH_LONG).show();
                    Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
                } else if ("com.dordavio.quicksimplegallery.appPurchased".equals(intent.getAction())) {
                    showPurchaseNotification();
                } else if ("com.dordavio.quicksimplegallery.threeFingersSwipeDown".equals(intent.getAction())) {
                    onSwipeRefresh();
                } else if ("com.dordavio.quicksimplegallery.messageServerReceived".equals(intent.getAction())) {
                    // The display time is stored only when the message was actually shown.
                    if (ServerMessage.showServerMessage(MainFragmentActivity.this))
                        Globals.mDatabaseWrapper.updateServerMessageStatusDisplayTime(Globals.mServerMessage);
                } else {
                    // The one action left, fixBottomToolbarVisibility, rebuilds the bottom
                    // toolbar.
                    setBottomToolbar();
                }
            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, intentFilter);
        // The server message is asked for again on every resume.
        new ServerMessage().getServerMessage();
        // The page is told it is active again and the toolbar is rebuilt, since state may have
        // changed while another screen was in front.
        getCurrentFragment().onFragmentActivated();
        setBottomToolbar();
        showPurchaseNotification();
    }

    @Override
    public void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Thanks for a purchase the store reported, also one that came while the screen was away (the
     * billing code keeps it in Globals until shown), and builds the pages again for what premium opens.
     */
    void showPurchaseNotification() {
        if (Globals.showPurchaseNotification && Globals.isFirstTimePurchase) {
            CommonFunctions.showThankYouDialog(this);
            mViewPagerAdapter.notifyDataSetChanged();
        }
        // Cleared in every case, so the thanks shows at most once per flag and a flag without a
        // first-time purchase is dropped.
        Globals.showPurchaseNotification = false;
    }

    /**
     * Builds the pages again from the tab settings, e.g. after the premium tab was removed.
     */
    public void setTabs() {
        // init(true) reloads the tab list. A new adapter replaces the old pages, and the tab strip
        // is linked again before its titles and icons are set.
        Globals.mTabsNavigationManager.init(true);
        mViewPagerAdapter = new MainScreenViewPagerAdapter(getSupportFragmentManager());
        mViewPager.setAdapter(mViewPagerAdapter);
        mTabLayout.setupWithViewPager(mViewPager);
        setTabTitles();
    }

    /**
     * The tab strip as the settings ask: shown always, never or with more than one tab, with icons
     * or with the names the pager adapter gives.
     */
    void setTabTitles() {
        // && binds tighter than ||, so the tab count matters only for the more-than-one setting.
        // With the more-than-one setting and a single tab the strip is GONE; with the always
        // setting it shows even for one tab.
        mTabLayout.setVisibility(Globals.mTabsVisibility == Globals.TABS_VISIBILITY_ALWAYS || Globals.mTabsVisibility == Globals.TABS_VISIBILITY_MORE_THAN_ONE
                && Globals.mTabsNavigationManager.getNumTabs() > 1 ? View.VISIBLE : View.GONE);
        // Icons are looked up by the tab's index. With icons off, setIcon(null) clears any icon an
        // earlier call left.
        for (int i = 0; i < mTabLayout.getTabCount(); i++)
            mTabLayout.getTabAt(i).setText(mViewPagerAdapter.getPageTitle(i)).setIcon(!Globals.isTabLayoutUsingIcons() ? null
                    : ToolbarIconsManager.getIcon(TabsNavigationManager.getIconForIndex(Globals.mTabsNavigationManager.getTabs(), i), this, ThemeManager.getToolbarIconColor(this)));
    }

    /**
     * The fragment of the shown tab. The pager adapter hands back the page it already holds, or
     * adds it when the pager has not laid out its pages yet.
     */
    public BaseFragment getCurrentFragment() {
        // Null when there is no adapter or no page; callers such as setBottomToolbar and
        // getSwipeRefreshLayout check for it.
        if (mViewPagerAdapter == null || mViewPagerAdapter.getCount() == 0)
            return null;
        // PagerAdapter expects instantiateItem to sit between startUpdate and finishUpdate.
        mViewPagerAdapter.startUpdate(mViewPager);
        BaseFragment fragment = (BaseFragment) mViewPagerAdapter.instantiateItem(mViewPager, mViewPager.getCurrentItem());
        mViewPagerAdapter.finishUpdate(mViewPager);
        return fragment;
    }

    /**
     * True only on a list of images whose shown folder item is the recycle bin; folder lists and
     * missing views give false.
     */
    boolean isShowingRecycleBin() {
        BaseFragment fragment = getCurrentFragment();
        return fragment != null && fragment.mIsListOfImages && fragment.getListOfImagesView() != null
                && fragment.getListOfImagesView().mFolderShowingImagesAdapterItem != null
                && fragment.getListOfImagesView().mFolderShowingImagesAdapterItem.mIsRecycleBin;
    }

    /**
     * The folder the selection started on is the recycle bin's.
     */
    boolean isRecycleBinFolderPressed() {
        return Globals.mLongPressedFolderItem != null && Globals.mLongPressedFolderItem.mIsRecycleBin;
    }

    void setBottomToolbar() {
        BaseFragment fragment = getCurrentFragment();
        if (fragment == null)
            return;
        // Three menus: the selection menu during an action mode, the space navigation bar, or the
        // page's own options, which differ in the recycle bin.
        CustomOrderMenu menu = mActionMode != null ? getBottomContextMenu(fragment)
                : CommonFunctions.useSpaceNavigationView() ? getSpaceNavigationMenu(fragment) : fragment.getBottomOptionsMenu(isShowingRecycleBin());
        // While picking, the bottom toolbar stays hidden whatever the menu says.
        mBottomToolbar.setVisibility(menu.mIsVisible && mIsFromPickingIntent == PICK_INTENT_NO ? View.VISIBLE : View.GONE);
        mBottomToolbar.setMenu(menu);
        mBottomToolbar.reLayout();
    }

    /**
     * The space navigation's bar: the fragment's icons with its centre item amid them, and its
     * menu items in the overflow. In the recycle bin delete all joins and the slideshow moves to the overflow.
     */
    CustomOrderMenu getSpaceNavigationMenu(BaseFragment fragment) {
        CustomOrderMenu menu = fragment.getIconsForOptionsMenuSpaceNavigation(isShowingRecycleBin());
        // The centre item goes in at half the number of icon items: with 4 icons it lands at index
        // 2, between the second and the third.
        menu.mItems.add(menu.getNumVisibleItemsAsIcons() / 2, fragment.getFABMenuItem());
        // Items whose menu id is already in the bar are skipped, so no command shows twice.
        for (CustomOrderMenuItem item : fragment.getMenuItemsForOptionsMenuSpaceNavigation(isShowingRecycleBin()).mItems)
            if (menu.findItem(item.menuId) == null)
                menu.mItems.add(item);
        return menu;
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
        // Any scroll offset other than 0 turns the gesture off, so a downward drag scrolls the
        // list instead.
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
        // Ids 1 to 5 name the fixed choices, read back by getTagById in the OK handler. Extension
        // tags use 100 plus the extension id.
        tags.add(filterTag(1, getString(R.string.general_favorites), filter.isShowFavorites()));
        tags.add(filterTag(2, getString(R.string.main_filterNotFavorites), filter.isShowNotFavorites()));
        tags.add(filterTag(3, getString(R.string.main_filterLandscape), filter.isShowLandscape()));
        tags.add(filterTag(4, getString(R.string.main_filterPortrait), filter.isShowPortrait()));
        tags.add(filterTag(5, getString(R.string.main_filterSquare), filter.isShowSquare()));
        ArrayList<String> extensions = new ArrayList<>();
        // Each lower-case extension that ExtensionsManager knows gets one tag, in the order it is
        // first met among the scanned images.
        for (ImageAdapterItem image : Globals.mFolderScannerData.getAllImages(false)) {
            String extension = CommonFunctions.getExtension(image.imageName).toLowerCase();
            // The lookup takes the extension with its dot, such as ".jpg"; an unknown extension
            // gives null and no tag.
            Integer extensionId = ExtensionsManager.getExtensionId("." + extension);
            if (extensionId != null && !extensions.contains(extension)) {
                extensions.add(extension);
                tags.add(filterTag(100 + extensionId, extension, filter.showExtensionId(extensionId)));
            }
        }

        TagGroupView tagGroupView = new TagGroupView(this, null);
        tagGroupView.setTags(tags);
        // A tap flips the tag between checked and normal. The states are read only when OK is
        // pressed, so cancel leaves the filter as it was.
        tagGroupView.setOnTagClickListener(tag -> {
            tag.setTagState(tag.tagState == TagGroupItem.TagState.tsChecked ? TagGroupItem.TagState.tsNormal : TagGroupItem.TagState.tsChecked);
            tagGroupView.invalidate();
        });
        EditText fileNameEditText = new EditText(this);
        fileNameEditText.setHint(R.string.main_filterFileName);
        fileNameEditText.setText(filter.getFileName());
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        // 16 dp of padding on the left, top and right, none at the bottom.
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
                    // The extension set is rebuilt from the checked tags, so unchecked extensions
                    // drop out. Tag 103, for example, adds extension id 3.
                    filter.resetExtensions();
                    for (TagGroupItem tag : tags)
                        if (tag.id > 100 && tag.tagState == TagGroupItem.TagState.tsChecked)
                            filter.addExtension(tag.id - 100);
                    filter.setFileName(fileNameEditText.getText().toString());
                    PreferencesManager.saveMediaFilter();
                    // Clears the marks left by the old filter before the media is handed out
                    // again.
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
        // During a multi-select a tap only toggles the image and updates the title and the action
        // mode.
        if (mActionMode != null) {
            imageAdapterItem.isSelected = !imageAdapterItem.isSelected;
            onSelectionChanged(fragment);
            return true;
        }

        // In pick mode a tap returns just this image, even when several may be picked.
        if (mIsFromPickingIntent != PICK_INTENT_NO) {
            ArrayList<ImageAdapterItem> picked = new ArrayList<>();
            picked.add(imageAdapterItem);
            returnPickedImages(picked);
            return true;
        }

        // The viewer gets the page's image list through Globals, not through the intent.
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
        // Outside a selection the page opens the folder itself.
        fragment.processSingleTapUpOnFolder(folderAdapterItem);
    }

    void onSelectionChanged(BaseFragment fragment) {
        fragment.invalidateUI();
        updateActionModeTitle();
        // Runs last, so an empty selection ends the action mode after the title was updated.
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
            // The first URI goes to setData. At the second, a clip is made that holds the first,
            // and from then on each URI, the second included, is added to it. Three images give
            // data set to the first and a clip of all three; a single image gives data only.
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
        // A call while a mode is already running does nothing.
        if (mActionMode == null) {
            // onCreateActionMode of the callback fills the top bar; the bottom toolbar then
            // switches to the selection menu.
            mActionMode = startSupportActionMode(mActionModeCallback);
            setBottomToolbar();
        }
    }

    @Override
    public boolean mayMultiSelectFolders() {
        BaseFragment fragment = getCurrentFragment();
        // Folders cannot be selected in either pick mode or while reordering.
        return mIsFromPickingIntent == PICK_INTENT_NO && !mIsCustomReordering && fragment != null && fragment.maySelectFolders();
    }

    @Override
    public boolean mayMultiSelectImages() {
        BaseFragment fragment = getCurrentFragment();
        // Images can be selected in multiple pick mode but not in single pick mode, and not while
        // reordering.
        return mIsFromPickingIntent != PICK_INTENT_SINGLE && !mIsCustomReordering && fragment != null && fragment.maySelectImages();
    }

    @Override
    public boolean isCustomReordering() {
        return mIsCustomReordering;
    }

    @Override
    public void updateActionModeTitle() {
        BaseFragment fragment = getCurrentFragment();
        // A title such as "3 / 120": the selected items over the total without the recycle bin.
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
        // finish() leads to onDestroyActionMode, which clears the mode and the selection.
        if (mActionMode != null)
            mActionMode.finish();
    }

    /**
     * The first match wins: reordering, then picking, then folders (the recycle bin's folder has
     * its own menu), then images, in the recycle bin or not.
     */
    CustomOrderMenu getContextMenu(BaseFragment fragment) {
        if (mIsCustomReordering)
            return CustomMenuManager.createFoldersCustomOrderTop();
        if (mIsFromPickingIntent != PICK_INTENT_NO)
            return CustomMenuManager.getPickMultipleImagesContextMenu();
        if (!fragment.mIsListOfImages)
            return isRecycleBinFolderPressed() ?
                    CustomMenuManager.createRecycleFoldersTopContextMenu() : CustomMenuManager.getFoldersTopContextMenu();
        return isShowingRecycleBin() ? CustomMenuManager.createRecycleBinImagesTopContextMenu() : CustomMenuManager.getImagesTopContextMenu();
    }

    /**
     * The bottom toolbar's menu while items are selected, with the favourite commands of the
     * space navigation's selection menus that it lacks.
     */
    CustomOrderMenu getBottomContextMenu(BaseFragment fragment) {
        if (mIsCustomReordering)
            return CustomMenuManager.getFoldersCustomOrderMenuItemsForSpaceNavigation();
        if (!fragment.mIsListOfImages && isRecycleBinFolderPressed())
            return CustomMenuManager.createRecycleFoldersBottomContextMenu();
        if (isShowingRecycleBin())
            return CustomMenuManager.createRecycleBinImagesBottomContextMenu();
        // The items go into a new menu's list. Space navigation items are added after them only
        // when their menu id is not there yet.
        CustomOrderMenu menu = new CustomOrderMenu(0);
        menu.mItems.addAll((fragment.mIsListOfImages ? CustomMenuManager.getImagesBottomContextMenu() : CustomMenuManager.getFoldersBottomContextMenu()).mItems);
        CustomOrderMenu spaceNavigationMenu = fragment.mIsListOfImages ? CustomMenuManager.getImageMenuItemsForSpaceNavigationContextMenu() : CustomMenuManager.getFolderMenuItemsForSpaceNavigationContextMenu();
        for (CustomOrderMenuItem item : spaceNavigationMenu.mItems)
            if (menu.findItem(item.menuId) == null)
                menu.mItems.add(item);
        return menu;
    }

    final ActionMode.Callback mActionModeCallback = new ActionMode.Callback() {
        @Override
        public boolean onCreateActionMode(ActionMode mode, Menu menu) {
            // The top bar is filled once, when the mode starts.
            CustomMenuManager.addMenuItemsToTopToolbar(getContextMenu(getCurrentFragment()), menu, 3, ThemeManager.getToolbarIconColor(MainFragmentActivity.this), MainFragmentActivity.this);
            return true;
        }

        @Override
        public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
            // False: the menu is not rebuilt while the mode runs.
            return false;
        }

        @Override
        public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
            // Top bar items go through the same command handler as the bottom toolbar.
            return onOptionsItemSelectedInternal(item.getItemId());
        }

        @Override
        public void onDestroyActionMode(ActionMode mode) {
            // Read before it is cleared, since notifyChanges below is needed only after a
            // reordering.
            boolean wasCustomReordering = mIsCustomReordering;
            // Cleared before setBottomToolbar, so the normal menu is chosen instead of the
            // selection menu.
            mActionMode = null;
            mIsCustomReordering = false;
            setBottomToolbar();
            BaseFragment fragment = getCurrentFragment();
            if (fragment != null) {
                fragment.selectOrDeselectAllItems(false);
                fragment.invalidateUI();
                // Sorted by the kept (or restored) order, with the top image again.
                if (wasCustomReordering)
                    fragment.notifyChanges();
            }
        }
    };

    /**
     * Does the command of a menu item of the bottom toolbar or of the action mode.
     */
    boolean onOptionsItemSelectedInternal(int itemId) {
        BaseFragment fragment = getCurrentFragment();
        // Folders are picked out of the selection by type. Images are taken only when the page
        // lists images, otherwise the list is empty.
        ArrayList<?> selected = fragment.getSelectedItems();
        ArrayList<String> selectedFolders = new ArrayList<>();
        for (Object item : selected)
            if (item instanceof FolderAdapterItem)
                selectedFolders.add(((FolderAdapterItem) item).mFolderPath);
        ArrayList<ImageAdapterItem> selectedImages = fragment.mIsListOfImages ? fragment.getSelectedImages() : new ArrayList<>();
        // Commands for one item use the first of each list; null means none, and those branches
        // are then passed over.
        String firstFolder = selectedFolders.isEmpty() ? null : selectedFolders.get(0);
        String firstImage = selectedImages.isEmpty() ? null : selectedImages.get(0).imagePath;
        // As the viewer, file operations first ask for access to the folders of the images (not in the
        // recycle bin, the app's own) and to the selected folders (not the recycle bin's); when asked, the
        // operation stops and the selection stays for another go.
        boolean isFileOperation = itemId == R.id.deleteImagesDirectlyMenuItem || itemId == R.id.moveImagesToMenuItem || itemId == R.id.renameImageMenuItem
                || itemId == R.id.rotate90Clockwise || itemId == R.id.rotate90CounterClockwise || itemId == R.id.rotate180 || itemId == R.id.renameFolderMenuItem || itemId == R.id.deleteFolderMenuItem;
        // && binds before ||, so the image check runs only outside the recycle bin and the folder
        // check only when the pressed folder is not the bin's. A true result means access had to
        // be asked for.
        if (isFileOperation && (!isShowingRecycleBin() && CommonFunctions.checkPermissionsForImages(CommonFunctions.getPathsFromImageAdapterItems(selectedImages), this)
                || !isRecycleBinFolderPressed() && CommonFunctions.checkPermissionsForFolders(selectedFolders, this)))
            return true;

        if (itemId == R.id.pickMultipleImagesMenuItem) {
            // An empty selection returns nothing and picking goes on.
            if (selectedImages.size() != 0)
                returnPickedImages(selectedImages);
        } else if (itemId == R.id.sortFoldersMenuItem || itemId == R.id.sortImagesMenuItem) {
            showViewPropertiesDialog(itemId == R.id.sortFoldersMenuItem);
        } else if (itemId == R.id.foldersIncreaseColumnCount) {
            fragment.increaseFoldersColumnCount();
        } else if (itemId == R.id.foldersDecreaseColumnCount) {
            fragment.decreaseFoldersColumnCount();
        } else if (itemId == R.id.imagesIncreaseColumnCount) {
            fragment.increaseImagesColumnCount();
        } else if (itemId == R.id.imagesDecreaseColumnCount) {
            fragment.decreaseImagesColumnCount();
        } else if (itemId == R.id.toggleFilenameVisibility) {
            // Saved at once, then the page is redrawn with or without names.
            Globals.displayFilenamesInGrid = !Globals.displayFilenamesInGrid;
            CommonFunctions.saveDisplayFilenamesInGridToDefaultPreferences(this);
            fragment.notifyChanges();
        } else if (itemId == R.id.filterImages) {
            showFilter();
        } else if (itemId == R.id.refreshThumbnailsMenuItem) {
            CommonFunctions.deleteThumbnails(fragment.getSelectedImagesPaths());
            fragment.invalidateUI();
        } else if (itemId == R.id.switchToFoldersCustomSort) {
            // The old order is kept for cancel, the folder sort switches to custom and is saved,
            // and the action mode opens in reorder mode, which stays open until save or cancel.
            mCustomOrderBefore = Globals.mDatabaseWrapper.loadFolderCustomOrder();
            Globals.foldersSortType = Globals.SORT_BY_CUSTOM;
            CommonFunctions.savePreferences(this);
            mIsCustomReordering = true;
            fragment.notifyChanges();
            startActionMode();
        } else if (itemId == R.id.saveFoldersCustomOrderMenuItem) {
            // Save only ends the mode; the order now in force stays.
            cancelActionMode();
        } else if (itemId == R.id.resetFoldersCustomOrderMenuItem) {
            // Reset empties the custom order while reordering goes on.
            CustomOrderManager.setPaths(new ArrayList<>());
            fragment.notifyChanges();
        } else if (itemId == R.id.cancelFoldersCustomOrderMenuItem) {
            // Cancel puts back the order saved when reordering began, then ends the mode.
            CustomOrderManager.setPaths(mCustomOrderBefore);
            cancelActionMode();
        } else if (itemId == R.id.newFolderMenuItem) {
            // The parent folder comes back in onActivityResult, where the new name is asked for.
            startActivityForResult(new Intent(this, PickCopyFolderActivity.class), Globals.ACTIVITY_REQUEST_PICK_FOLDER_FOR_NEW_FOLDER);
        } else if (itemId == R.id.renameFolderMenuItem && firstFolder != null) {
            // The dialog starts with the folder's current name, and the new folder stays in the
            // same parent. A failed rename shows a message; the rescan runs either way.
            askForText(new File(firstFolder).getName(), R.string.listOfFolders_rename, R.string.main_folderName, name -> {
                File folder = new File(firstFolder);
                if (!FileUtils.renameFolder(folder, new File(folder.getParent(), name)))
                    Toast.makeText(this, R.string.renaming_errorRenamingFailed, Toast.LENGTH_LONG).show();
                Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
            });
        } else if (itemId == R.id.pinFolderMenuItem || itemId == R.id.unpinFolderMenuItem) {
            for (String folder : selectedFolders) {
                if (itemId == R.id.pinFolderMenuItem)
                    Globals.mDatabaseWrapper.insertPinnedFolder(folder);
                else
                    Globals.mDatabaseWrapper.removePinnedFolder(folder);
            }
            // Reloaded once, after all selected folders changed.
            Globals.mDatabaseWrapper.reloadPinnedFolders();
            fragment.notifyChanges();
        } else if (itemId == R.id.selectCoverImage && firstFolder != null) {
            mFolderForCoverImage = firstFolder;
            // Starts this same screen as a picker: ACTION_PICK turns on single-pick mode, and the
            // chosen image comes back as ACTIVITY_REQUEST_PICK_IMAGE.
            startActivityForResult(new Intent(Intent.ACTION_PICK).setType("image/*").setClass(this, MainFragmentActivity.class), Globals.ACTIVITY_REQUEST_PICK_IMAGE);
        } else if (itemId == R.id.setDefaultCoverImage) {
            for (String folder : selectedFolders)
                Globals.mCoverImageManager.resetCoverImageForPath(folder);
            fragment.invalidateUI();
        } else if (itemId == R.id.excludeFoldersMenuItem) {
            // The excluded folders are stored, then a rescan drops them from the lists.
            Globals.mDatabaseWrapper.excludeFolders(selectedFolders);
            Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
        } else if (itemId == R.id.deleteAllMenuItem || itemId == R.id.deleteFolderMenuItem && isRecycleBinFolderPressed()) {
            // Delete all, or delete on the recycle bin's folder: the bin's items are deleted for good.
            confirm(R.string.preferences_confirmClearRecycleBin, () -> CommonFunctions.emptyRecycleBin(this));
        } else if (itemId == R.id.deleteFolderMenuItem) {
            // After confirming, the long-task service does the work: folders go to the recycle bin
            // when it is in use, otherwise they are deleted.
            confirm(R.string.main_confirmDeleteFolders, () -> startLongTask(Globals.useRecycleBin ? LongTaskService.TASK_MOVE_FOLDERS_TO_RECYCLE_BIN : LongTaskService.TASK_DELETE_FOLDERS, "selectedFolders", selectedFolders));
        } else if (itemId == R.id.lockFolderMenuItem || itemId == R.id.unlockFolderMenuItem) {
            // The lock change needs a PIN or pattern: the existing one is asked for, or, when
            // protection is off, a new one must be created first.
            Runnable lock = () -> {
                for (String folder : selectedFolders) {
                    if (itemId == R.id.lockFolderMenuItem)
                        Globals.mDatabaseWrapper.insertLockedFolder(folder);
                    else
                        Globals.mDatabaseWrapper.removeLockedFolder(folder);
                }
                Globals.mDatabaseWrapper.reloadLockedFolders();
                // Announced as a local broadcast once the locked list is reloaded.
                LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dordavio.quicksimplegallery.lockedFoldersChanged"));
            };
            if (Globals.usePinPatternProtection)
                withPinPattern(lock);
            else
                CommonFunctions.askForNewPinPassword(getSupportFragmentManager(), new PinPatternDialogFragment.OnNewPinPatternListener() {
                    @Override
                    public void onPinCreated(String pin) {
                        lock.run();
                    }

                    @Override
                    public void onPatternCreated(String pattern) {
                        lock.run();
                    }
                });
        } else if (itemId == R.id.setFolderFavoriteMenuItem || itemId == R.id.unsetFolderFavoriteMenuItem || itemId == R.id.toggleFavoriteFolderMenuItem) {
            for (String folder : selectedFolders) {
                // Set, unset or toggle, chosen by the menu id, for every selected folder.
                if (itemId == R.id.setFolderFavoriteMenuItem)
                    MetadataManager.setFavoriteFolder(folder);
                else if (itemId == R.id.unsetFolderFavoriteMenuItem)
                    MetadataManager.unsetFavoriteFolder(folder);
                else
                    MetadataManager.toggleFavoriteFolder(folder);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dordavio.quicksimplegallery.favoriteFoldersChanged"));
            fragment.invalidateUI();
        } else if (itemId == R.id.setImageFavoriteMenuItem || itemId == R.id.unsetImageFavoriteMenuItem || itemId == R.id.toggleImageFavoriteMenuItem) {
            for (ImageAdapterItem image : selectedImages) {
                if (itemId == R.id.setImageFavoriteMenuItem)
                    MetadataManager.setFavoriteImage(image.imagePath);
                else if (itemId == R.id.unsetImageFavoriteMenuItem)
                    MetadataManager.unsetFavoriteImage(image.imagePath);
                else
                    MetadataManager.toggleFavoriteImage(image.imagePath);
            }
            LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dordavio.quicksimplegallery.favoriteFoldersChanged"));
            fragment.invalidateUI();
        } else if (itemId == R.id.folderDetailsMenuItem && firstFolder != null) {
            FolderDetailsDialogFragment.newInstance(firstFolder).show(getFragmentManager(), "folderDetails");
        } else if (itemId == R.id.detailsMenuItem && firstImage != null) {
            ImageDetailsDialogFragment.newInstance(firstImage).show(getFragmentManager(), "imageDetails");
        } else if (itemId == R.id.shareImagesMenuItem && firstImage != null) {
            shareImages(selectedImages);
        } else if (itemId == R.id.setAsMenuItem && firstImage != null) {
            CommonFunctions.setAs(firstImage, this);
        } else if (itemId == R.id.editImageMenuItem && firstImage != null) {
            CommonFunctions.editOneImage(firstImage, this);
        } else if (itemId == R.id.renameImageMenuItem && selectedImages.size() == 1) {
            CommonFunctions.openRenameImageDialog(selectedImages.get(0), this);
        } else if (itemId == R.id.renameImageMenuItem && selectedImages.size() > 1) {
            Globals.mBatchRenameItems = selectedImages;
            startActivityForResult(new Intent(this, BatchRenameActivity.class), Globals.ACTIVITY_REQUEST_OPEN_BATCH_RENAME);
        } else if (itemId == R.id.rotate90Clockwise || itemId == R.id.rotate90CounterClockwise || itemId == R.id.rotate180) {
            Intent intent = longTaskIntent(LongTaskService.TASK_ROTATE_IMAGES, "selectedImages", CommonFunctions.getPathsFromImageAdapterItems(selectedImages));
            // The rotation extra is chosen from the three menu ids; the service rotates the files.
            intent.putExtra("rotation", itemId == R.id.rotate90Clockwise ? Globals.RotateType.ROTATE_RIGHT : itemId == R.id.rotate90CounterClockwise ? Globals.RotateType.ROTATE_LEFT : Globals.RotateType.ROTATE_180);
            startService(intent);
        } else if (itemId == R.id.copyImagesToMenuItem || itemId == R.id.moveImagesToMenuItem) {
            // The paths are kept until the folder picker answers in onActivityResult.
            mImagesToCopyOrMove = CommonFunctions.getPathsFromImageAdapterItems(selectedImages);
            CommonFunctions.askForCopyFolder(this, itemId == R.id.copyImagesToMenuItem);
        } else if (itemId == R.id.deleteImagesDirectlyMenuItem) {
            ArrayList<String> paths = CommonFunctions.getPathsFromImageAdapterItems(selectedImages);
            // In the recycle bin the images are removed from it; elsewhere they are moved to the
            // bin when it is in use, otherwise deleted.
            Runnable delete = () -> {
                if (isShowingRecycleBin())
                    CommonFunctions.removeImagesFromRecycleBin(selectedImages);
                else if (Globals.useRecycleBin)
                    CommonFunctions.moveImagesToRecycleBinUsingSAF(paths);
                else
                    CommonFunctions.deleteImages(paths);
            };
            // The PIN or pattern is asked for only when protection also covers deleting.
            if (Globals.usePinPatternProtection && Globals.protectDeletingFiles)
                withPinPattern(delete);
            else
                delete.run();
        } else if (itemId == R.id.restoreFromRecycleBin) {
            // Restoring works by the bin's ids rather than by paths.
            startLongTask(LongTaskService.TASK_RESTORE_FROM_RECYCLE_BIN, "selectedUuids", CommonFunctions.getListOfRecycleBinUuids(selectedImages));
        } else if (itemId == R.id.slideshowMenuItem && fragment.getListOfImages() != null && fragment.getListOfImages().size() != 0) {
            Globals.mTempListOfImages = fragment.getListOfImages();
            startActivity(new Intent(this, ViewImageActivity.class).putExtra("IsSlideshow", true).putExtra("folderPath", fragment.getCurrentFolder()));
        } else if (itemId == R.id.settingsMenuItem) {
            startActivityForResult(new Intent(this, SettingsActivity.class), Globals.ACTIVITY_REQUEST_OPEN_SETTINGS);
        } else if (itemId == R.id.cameraMenuItem) {
            try {
                // With no camera app the exception's message is shown instead.
                startActivity(new Intent(MediaStore.INTENT_ACTION_STILL_IMAGE_CAMERA));
            } catch (ActivityNotFoundException e) {
                Toast.makeText(this, e.getMessage(), Toast.LENGTH_LONG).show();
            }
        } else {
            // Unknown ids, and commands whose guard failed (no first folder or image, an empty
            // slideshow list), end here with false and leave the selection as it is.
            return false;
        }
        // Commands on the selection end the multi-select.
        if (!mIsCustomReordering && mIsFromPickingIntent == PICK_INTENT_NO)
            cancelActionMode();
        return true;
    }

    /**
     * Each id array pairs by index with the name array below it, and the dialog lists them in this
     * order.
     */
    static final int[] FOLDER_VIEW_STYLES = {Globals.FOLDERS_VIEW_STYLE_BASIC, Globals.FOLDERS_VIEW_STYLE_VERTICALLY_CENTERED, Globals.FOLDERS_VIEW_STYLE_CLEAN_THUMBNAIL, Globals.FOLDERS_VIEW_STYLE_LIST};
    static final int[] FOLDER_VIEW_STYLE_NAMES = {R.string.main_viewBasic, R.string.main_viewCentered, R.string.main_viewCleanThumbnail, R.string.main_viewList};
    static final int[] IMAGE_VIEW_STYLES = {Globals.IMAGES_VIEW_STYLE_GRID, Globals.IMAGES_VIEW_STYLE_LIST, Globals.IMAGES_VIEW_STYLE_MOSAIC};
    static final int[] IMAGE_VIEW_STYLE_NAMES = {R.string.main_viewGrid, R.string.main_viewList, R.string.main_viewMosaic};
    /**
     * Custom order is offered for folders only, the date taken for media only.
     */
    static final int[] FOLDER_SORTS = {Globals.SORT_BY_NAME, Globals.SORT_BY_FULL_PATH, Globals.SORT_BY_SIZE, Globals.SORT_BY_DATE_MODIFIED, Globals.SORT_BY_NUM_ITEMS, Globals.SORT_BY_CUSTOM};
    static final int[] FOLDER_SORT_NAMES = {R.string.main_sortName, R.string.main_sortPath, R.string.main_sortSize, R.string.main_sortDateModified, R.string.main_sortNumItems, R.string.listOfFolders_customSort};
    static final int[] IMAGE_SORTS = {Globals.SORT_BY_NAME, Globals.SORT_BY_SIZE, Globals.SORT_BY_DATE_MODIFIED, Globals.SORT_BY_PHOTO_TAKEN};
    static final int[] IMAGE_SORT_NAMES = {R.string.main_sortName, R.string.main_sortSize, R.string.main_sortDateModified, R.string.main_sortDateTaken};

    /**
     * The sort and view dialog: how the folders (or the media) of the shown tab are drawn and in
     * which order. Folder settings are the tab's preferences; media settings are stored for the
     * shown folder through the tab.
     */
    void showViewPropertiesDialog(boolean isForFolders) {
        BaseFragment fragment = getCurrentFragment();
        // Media settings come from the shown folder's stored properties. When it has none, the
        // global media defaults are shown.
        DatabaseCreator.TableViewProperties properties = fragment.getViewProperties();
        int viewStyle = isForFolders ? fragment.getFolderViewStyle() : properties != null ? properties.viewStyle : Globals.imagesViewStyle;
        int sortType = isForFolders ? fragment.getFolderSortType() : properties != null ? properties.sortType : Globals.imagesSortType;
        // The stored direction is an int, where 1 means ascending.
        boolean isAscending = isForFolders ? fragment.getIsSortingAscending() : properties != null ? properties.isAscending == 1 : Globals.imagesSortIsAscending;

        // Both lists mark the current choice as selected, and the sort list also carries the
        // current direction.
        ViewPropertiesItemAdapter viewAdapter = new ViewPropertiesItemAdapter(viewPropertiesItems(isForFolders ? FOLDER_VIEW_STYLES : IMAGE_VIEW_STYLES,
                isForFolders ? FOLDER_VIEW_STYLE_NAMES : IMAGE_VIEW_STYLE_NAMES, viewStyle, false, ViewPropertiesItemAdapter.ViewPropertiesItem.ViewPropertiesType.vptViewMode), false, this);
        ViewPropertiesItemAdapter sortAdapter = new ViewPropertiesItemAdapter(viewPropertiesItems(isForFolders ? FOLDER_SORTS : IMAGE_SORTS,
                isForFolders ? FOLDER_SORT_NAMES : IMAGE_SORT_NAMES, sortType, isAscending, ViewPropertiesItemAdapter.ViewPropertiesItem.ViewPropertiesType.vptSortMode), true, this);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        for (ViewPropertiesItemAdapter adapter : new ViewPropertiesItemAdapter[]{viewAdapter, sortAdapter}) {
            RecyclerView recyclerView = new RecyclerView(this);
            recyclerView.setLayoutManager(new LinearLayoutManager(this));
            recyclerView.setAdapter(adapter);
            layout.addView(recyclerView);
        }

        new AlertDialog.Builder(this)
                .setTitle(isForFolders ? R.string.listOfFolders_sort : R.string.listOfImages_sort)
                .setView(layout)
                .setPositiveButton(R.string.general_ok, (dialog, which) -> {
                    // If no row is marked selected, the first row of that list is used.
                    ViewPropertiesItemAdapter.ViewPropertiesItem view = selectedItem(viewAdapter), sort = selectedItem(sortAdapter);
                    if (!isForFolders) {
                        // Media: the view and sort are saved for the folder through the page, and
                        // the grouping stays as it was.
                        fragment.saveViewProperties(sort.id, sort.isAscending, view.id, properties != null ? properties.showGroups : Globals.imagesShowGroups,
                                properties != null ? properties.groupType : Globals.imagesGroupType);
                    } else if (fragment instanceof NestedFoldersFragment) {
                        // Folders: each kind of folder tab has its own global settings.
                        Globals.nestedFoldersViewStyle = view.id;
                        Globals.nestedFoldersSortType = sort.id;
                        Globals.nestedFoldersSortIsAscending = sort.isAscending;
                    } else if (fragment instanceof FavoritesFragment) {
                        Globals.favoriteFoldersViewStyle = view.id;
                        Globals.favoriteFoldersSortType = sort.id;
                        Globals.favoriteFoldersSortIsAscending = sort.isAscending;
                    } else {
                        Globals.foldersViewStyle = view.id;
                        Globals.foldersSortType = sort.id;
                        Globals.foldersSortIsAscending = sort.isAscending;
                    }
                    // Saved, then the page takes the new settings and is redrawn.
                    CommonFunctions.savePreferences(this);
                    fragment.updateAfterSettingsChanged();
                    fragment.notifyChanges();
                })
                .setNegativeButton(R.string.general_cancel, null)
                .show();
    }

    ArrayList<ViewPropertiesItemAdapter.ViewPropertiesItem> viewPropertiesItems(int[] ids, int[] names, int selectedId, boolean isAscending, ViewPropertiesItemAdapter.ViewPropertiesItem.ViewPropertiesType type) {
        ArrayList<ViewPropertiesItemAdapter.ViewPropertiesItem> items = new ArrayList<>();
        // Each id is paired with its name and an icon by type, and is selected when it matches.
        // With selectedId SORT_BY_SIZE only the size row is marked.
        for (int i = 0; i < ids.length; i++)
            items.add(new ViewPropertiesItemAdapter.ViewPropertiesItem(ids[i], getString(names[i]),
                    type == ViewPropertiesItemAdapter.ViewPropertiesItem.ViewPropertiesType.vptSortMode ? R.raw.svg_sort : R.raw.svg_card, ids[i] == selectedId, isAscending, type));
        return items;
    }

    ViewPropertiesItemAdapter.ViewPropertiesItem selectedItem(ViewPropertiesItemAdapter adapter) {
        for (ViewPropertiesItemAdapter.ViewPropertiesItem item : adapter.mItems)
            if (item.isSelected)
                return item;
        return adapter.mItems.get(0);
    }

    interface TextListener {
        void onText(String text);
    }

    void askForText(String initialText, int titleId, int messageId, TextListener listener) {
        // The dialog's text is passed on to the listener, and its id is ignored.
        InputTextDialogFragment dialog = InputTextDialogFragment.newInstance(initialText, 0, titleId, messageId, false);
        dialog.setInputTextDialogClosedListener((text, id) -> listener.onText(text));
        dialog.show(getFragmentManager(), "inputText");
    }

    void confirm(int messageId, Runnable action) {
        // The action runs only on OK; cancel does nothing.
        new AlertDialog.Builder(this)
                .setTitle(R.string.general_confirm)
                .setMessage(messageId)
                .setPositiveButton(R.string.general_ok, (dialog, which) -> action.run())
                .setNegativeButton(R.string.general_cancel, null)
                .show();
    }

    void withPinPattern(Runnable action) {
        // Unlike the whole-app lock, this dialog may be cancelled, which drops the action.
        PinPatternDialogFragment dialog = PinPatternDialogFragment.newInstance(PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD, Globals.currentProtectionString, Globals.isUsingPin);
        dialog.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
            @Override
            public void onPinPatternCorrect() {
                action.run();
            }

            @Override
            public void onDialogCanceled() {
            }
        });
        dialog.show(getSupportFragmentManager(), "pinPatternDialog");
    }

    Intent longTaskIntent(int taskType, String listName, ArrayList<String> list) {
        Intent intent = new Intent(this, LongTaskService.class);
        intent.putExtra("taskType", taskType);
        // The extra's name depends on the task, such as selectedImages or selectedFolders. Callers
        // may add more extras before starting the service.
        intent.putStringArrayListExtra(listName, list);
        return intent;
    }

    void startLongTask(int taskType, String listName, ArrayList<String> list) {
        startService(longTaskIntent(taskType, listName, list));
    }

    void shareImages(ArrayList<ImageAdapterItem> images) {
        // One image uses the single share. Several are sent as ACTION_SEND_MULTIPLE with a
        // wildcard type.
        if (images.size() == 1) {
            CommonFunctions.shareOneImage(images.get(0).imagePath, this);
            return;
        }
        ArrayList<Uri> uris = new ArrayList<>();
        for (ImageAdapterItem image : images)
            uris.add(FolderPermissionsHelper.getUriFromPathOrUri(image.imagePath, this));
        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE).setType("*/*").putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
        CommonFunctions.addIntentFlags(intent);
        startActivity(Intent.createChooser(intent, getString(R.string.general_shareUsing)));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Globals.ACTIVITY_REQUEST_OPEN_SETTINGS) {
            // The settings screen gives no result: its values are in Globals, and its flags say
            // what has to be built again.
            if (Globals.restartApp) {
                // restartApp comes first: the theme items are reset and the screen recreated.
                // Otherwise the tabs are rebuilt, or only retitled with the page refreshed.
                Globals.restartApp = false;
                Globals.mThemeItems.reset();
                recreate();
            } else if (Globals.recreateTabs) {
                setTabs();
            } else {
                setTabTitles();
                getCurrentFragment().updateAfterSettingsChanged();
            }
            // Cleared in every case, so the next return from settings starts clean.
            Globals.recreateTabs = false;
            // An OK result: the included or excluded folders may have changed.
            if (resultCode == RESULT_OK)
                Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
        }
        // Every other result needs RESULT_OK; the settings branch above runs whatever the result.
        if (resultCode != RESULT_OK)
            return;
        if (requestCode == Globals.ACTIVITY_REQUEST_OPEN_DOCUMENT_TREE) {
            // The SD card picker's grant, kept for the next file operations.
            getContentResolver().takePersistableUriPermission(data.getData(), Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else if (requestCode == Globals.ACTIVITY_REQUEST_PICK_FOLDER) {
            // True means access to the target had to be asked for, and the copy or move does not
            // start.
            if (CommonFunctions.checkPermissionsForFolder(data.getStringExtra("path"), this))
                return;
            Intent intent = longTaskIntent(LongTaskService.TASK_COPY_MOVE_IMAGES, "selectedImages", mImagesToCopyOrMove);
            intent.putExtra("targetPath", data.getStringExtra("path"));
            // Without the extra the picker's choice counts as a copy.
            intent.putExtra("isCopy", data.getBooleanExtra("isCopy", true));
            startService(intent);
        } else if (requestCode == Globals.ACTIVITY_REQUEST_PICK_FOLDER_FOR_NEW_FOLDER) {
            String parent = data.getStringExtra("path");
            if (CommonFunctions.checkPermissionsForFolder(parent, this))
                return;
            askForText("", R.string.listOfFolders_newFolder, R.string.main_folderName, name -> {
                // mkdir returns the new folder's path, or null on failure. On success the path
                // joins mListOfNewFolders before the rescan.
                String newFolder = FileUtils.mkdir(parent, name);
                if (newFolder == null) {
                    Toast.makeText(this, R.string.main_errorCreatingFolder, Toast.LENGTH_LONG).show();
                    return;
                }
                Globals.mListOfNewFolders.add(newFolder);
                Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
            });
        } else if (requestCode == Globals.ACTIVITY_REQUEST_OPEN_BATCH_RENAME) {
            // The result holds the pattern and the counter's start and interval, as the task takes them.
            Globals.lastBatchRenamePattern = data.getStringExtra("batchRenamePattern");
            PreferencesManager.saveLastBatchRenamePattern();
            // The whole result goes into the task's extras. The images come from
            // mBatchRenameItems, set before the rename screen opened.
            startService(longTaskIntent(LongTaskService.TASK_BATCH_RENAME, "selectedImages", CommonFunctions.getPathsFromImageAdapterItems(Globals.mBatchRenameItems)).putExtras(data));
        } else if (requestCode == Globals.ACTIVITY_REQUEST_EDIT_IMAGE) {
            // The editor saved the image as a new file.
            Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
        } else if (requestCode == Globals.ACTIVITY_REQUEST_PICK_IMAGE) {
            // The picked URI is turned into a file path and stored as the cover of the folder kept
            // in mFolderForCoverImage.
            Globals.mCoverImageManager.setCoverImageForPath(mFolderForCoverImage, CommonFunctions.getRealPathFromMediaStoreURI(this, data.getData()));
            getCurrentFragment().invalidateUI();
        }
    }

    /**
     * Shows the message of a finished long task and scans again what it changed.
     */
    void onLongTaskFinished(Intent intent) {
        String errorMessage = intent.getStringExtra("errorMessage");
        int taskType = intent.getIntExtra("taskType", -1);
        // Moving to the bin, removing from it, and copy or move each have their own message. Every
        // other type, -1 when the extra is missing included, gets the deleting message.
        int messageId = taskType == LongTaskService.TASK_MOVE_TO_RECYCLE_BIN ? R.string.listOfImages_finishedMovingMediaToRecycleBin
                : taskType == LongTaskService.TASK_REMOVE_FROM_RECYCLE_BIN ? R.string.listOfImages_finishedRemovingMediaFromRecycleBin
                : taskType == LongTaskService.TASK_COPY_MOVE_IMAGES ? R.string.listOfImages_finishedCopyingMovingFiles
                : R.string.listOfImages_finishedDeletingFiles;
        // Batch rename shows its per-file results instead of a message. Rotation shows a message
        // only on error, and its page is redrawn.
        if (taskType == LongTaskService.TASK_BATCH_RENAME)
            BatchRenameResultsDialogFragment.newInstance((ArrayList<BatchRenameResult>) intent.getSerializableExtra("renameResults")).show(getSupportFragmentManager(), "batchRenameResults");
        else if (errorMessage != null || taskType != LongTaskService.TASK_ROTATE_IMAGES)
            Toast.makeText(this, errorMessage != null ? errorMessage : getString(messageId), Toast.LENGTH_LONG).show();
        if (taskType == LongTaskService.TASK_ROTATE_IMAGES)
            getCurrentFragment().invalidateUI();
        // Every finished task ends with a full rescan.
        Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
    }

    @Override
    public void onBackPressed() {
        // A folder page may use the back press itself; only when none does is it handled as usual.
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
