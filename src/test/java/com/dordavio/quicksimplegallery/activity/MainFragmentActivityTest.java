/*
 * Robolectric tests that drive MainFragmentActivity through a real start over the "samples" media
 * and check what the user would see. setUp points StartApp at the samples, and start() builds,
 * creates and resumes the activity for an intent, then runs the services it started before handing
 * it back. Each test then calls activity methods (taps, menu commands, permission results) and
 * checks Globals, fragments, dialogs or the intents the activity started. Globals is static and
 * outlives a test, so tests that change it restore it in finally blocks, and tearDown closes the
 * last screen and resets the last used tab. Helpers read the bottom bar, open its overflow, switch
 * tabs and set or clear a test purchase.
 */
package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dordavio.quicksimplegallery.StartApp.folder;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManagerGlobal;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.database.Cursor;

import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.StartApp;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.database.DatabaseWrapper;
import com.dordavio.quicksimplegallery.fragments.BaseFragment;
import com.dordavio.quicksimplegallery.fragments.FeaturedFeaturesFragmentDialog;
import com.dordavio.quicksimplegallery.fragments.PinPatternDialogFragment;
import com.dordavio.quicksimplegallery.fragments.CustomizableDialogFragment;
import com.dordavio.quicksimplegallery.iap.InAppPurchase;
import com.dordavio.quicksimplegallery.services.FolderScannerService;
import com.dordavio.quicksimplegallery.setPermissions.SetFolderPermissionsActivity;
import com.google.android.material.tabs.TabLayout;

import androidx.appcompat.app.AlertDialog;

import org.apache.commons.io.FileUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import messageserver.MessageServer;

@RunWith(RobolectricTestRunner.class)
public class MainFragmentActivityTest {
    /**
     * Replaced on each start(), so it always holds the newest screen. tearDown closes only that
     * one and dereferences it, so every test must call start at least once.
     */
    ActivityController<MainFragmentActivity> mController;

    @Before
    public void setUp() {
        // A relative path, resolved against the test run's working directory. The folder counts
        // asserted below (Camera 3, Holidays 2, 5 in all) come from its contents.
        StartApp.setUpMedia(new File("samples"));
    }

    MainFragmentActivity start(Intent intent) throws Exception {
        // setup() takes the activity through create, start and resume. The activity is not shown
        // until then, so no test looks at it before this returns.
        mController = Robolectric.buildActivity(MainFragmentActivity.class, intent).setup();
        // Runs the services the start asked for, so the folder lists read by the tests are built
        // before the activity is returned.
        StartApp.runStartedServices();
        return mController.get();
    }

    @After
    public void tearDown() {
        // A screen left resumed would take the next test's broadcasts too.
        mController.pause().stop().destroy();
        // The app opens on the last used tab; the next test starts on the first.
        Globals.lastUsedTab = Globals.VIEW_PROPERTIES_TYPE_DEFAULT_MEDIA;
    }

    @Test
    public void startScansTheMediaAndListsItsFolders() throws Exception {
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // These counts come from the sample folders, not from anything the activity computes. They
        // add up to the 5 that the All media test expects.
        assertEquals(3, folder(activity, "Camera").mImages.size());
        assertEquals(2, folder(activity, "Holidays").mImages.size());
    }

    @Test
    public void tapOnAFolderShowsItsImages() throws Exception {
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The tap swaps the folder list for that folder's images in the current fragment. The
        // title becomes the folder name with its count, here "Holidays (2)".
        activity.processSingleTapUpOnFolder(folder(activity, "Holidays"));
        BaseFragment fragment = activity.getCurrentFragment();
        assertTrue(fragment.mIsListOfImages);
        assertEquals(2, fragment.getListOfImages().size());
        assertEquals("Holidays (2)", activity.getTitle().toString());
    }

    @Test
    public void aFolderExcludedInTheSettingsLeavesTheList() throws Exception {
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The settings command starts SettingsActivity for a result. Robolectric only records
        // started activities, so the test builds each screen itself from the recorded intent.
        activity.onOptionsItemSelectedInternal(R.id.settingsMenuItem);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup().get();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).findPreference("generalSettings").performClick();
        // Commits the fragment change that the click on "generalSettings" started, so the next
        // findFragmentById finds the fragment holding "excludedFolders".
        shadowOf(Looper.getMainLooper()).idle();
        ((PreferenceFragmentCompat) settings.getSupportFragmentManager().findFragmentById(R.id.fragmentContainer)).findPreference("excludedFolders").performClick();

        // Built from the intent that the "excludedFolders" click started.
        ActivityController<IncludedExcludedFoldersActivity> excluded = Robolectric.buildActivity(IncludedExcludedFoldersActivity.class, shadowOf(settings).getNextStartedActivity()).setup();
        // The folder picker's answer; the list is saved when the screen closes.
        excluded.get().onActivityResult(6, Activity.RESULT_OK, new Intent().putExtra("path", folder(activity, "Holidays").mFolderPath));
        // Closing the screen stores the picked folder, following the comment above, so it must
        // come before the result reaches the main screen.
        excluded.pause().stop().destroy();
        // The main screen reacts to the settings result. runStartedServices then lets the rescan
        // it asks for finish, so Holidays is gone from the list.
        shadowOf(activity).receiveResult(settingsIntent, shadowOf(settings).getResultCode(), null);
        StartApp.runStartedServices();
        assertNull(folder(activity, "Holidays"));
    }

    @Test
    public void theTabSettingsTakeEffectOnReturnFromTheSettings() throws Exception {
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.onOptionsItemSelectedInternal(R.id.settingsMenuItem);
        Intent settingsIntent = shadowOf(activity).getNextStartedActivityForResult().intent;
        ActivityController<SettingsActivity> settings = Robolectric.buildActivity(SettingsActivity.class, settingsIntent).setup();
        // Written straight to the default preferences while the settings screen is open, in place
        // of clicking through the list preferences.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putString("tabsTitleType", "2").putString("tabsVisibility", "3").commit();
        // Pausing the settings screen takes it to the point where it has handed off its values
        // before the main screen gets its result.
        settings.pause();
        try {
            // A cancelled result is enough for the main screen to re-read the tab settings. With
            // "2" and "3", the asserts show a hidden tab bar with icon-only tabs.
            shadowOf(activity).receiveResult(settingsIntent, Activity.RESULT_CANCELED, null);
            TabLayout tabs = activity.findViewById(R.id.tabLayout);
            assertEquals(View.GONE, tabs.getVisibility());
            assertEquals("", tabs.getTabAt(0).getText().toString());
            assertNotNull(tabs.getTabAt(0).getIcon());
        } finally {
            // Re-reading the preferences changed these static values. Without this reset, later
            // tests would start with a hidden tab bar and icon-only tabs.
            Globals.mTabsVisibility = Globals.TABS_VISIBILITY_MORE_THAN_ONE;
            Globals.mTabLayoutTitleType = Globals.TAB_LAYOUT_TITLE_AUTO;
        }
    }

    /**
     * Opens the bottom bar's overflow with its button; the popup's list.
     */
    ListView openBottomOverflow(MainFragmentActivity activity) {
        // The toolbar's first child is the row of icon buttons, and the overflow button is that
        // row's last child.
        LinearLayout icons = (LinearLayout) activity.mBottomToolbar.getChildAt(0);
        icons.getChildAt(icons.getChildCount() - 1).performClick();
        // Lets the popup be added as a window before the window list is read.
        shadowOf(Looper.getMainLooper()).idle();
        // The popup is the newest window. The loop walks down through first children until it
        // reaches the ListView, which assumes each level's first child leads there.
        ArrayList<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
        View view = windows.get(windows.size() - 1);
        while (!(view instanceof ListView))
            view = ((ViewGroup) view).getChildAt(0);
        return (ListView) view;
    }

    /**
     * The titles of the bottom bar's icons (the overflow button's none) and then of its overflow.
     */
    ArrayList<String> bottomBar(MainFragmentActivity activity) {
        // The same icon row that openBottomOverflow clicks. The titles are read first, because
        // opening the overflow could change what the row shows.
        LinearLayout icons = (LinearLayout) activity.mBottomToolbar.getChildAt(0);
        ArrayList<String> titles = new ArrayList<>();
        for (int i = 0; i < icons.getChildCount(); i++)
            titles.add(String.valueOf(icons.getChildAt(i).getTooltipText()));
        ListView overflow = openBottomOverflow(activity);
        for (int i = 0; i < overflow.getCount(); i++)
            titles.add(((MenuItem) overflow.getItemAtPosition(i)).getTitle().toString());
        return titles;
    }

    @Test
    public void theBottomBarShowsTheTabsSpaceNavigationMenusWhoseColumnCommandsChangeTheGrid() throws Exception {
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // Clicking the column commands changes these statics, and switching pages changes the last
        // used tab, so all three are saved for the finally block.
        int folderColumns = Globals.mNumberOfFolderGridColumnsPortrait, imageColumns = Globals.mNumberOfImagesGridColumnsPortrait, tab = Globals.lastUsedTab;
        try {
            // In the Folders tab the overflow holds Settings, Filter, More columns, Fewer columns
            // and Custom order at positions 0 to 4. Position 2 is therefore "More columns" and
            // position 3 is "Fewer columns".
            assertEquals(Arrays.asList("Camera", "Sort", "New folder", "null", "Settings", "Filter", "More columns", "Fewer columns", "Custom order"), bottomBar(activity));
            openBottomOverflow(activity).performItemClick(null, 2, 0);
            assertEquals(folderColumns + 1, Globals.mNumberOfFolderGridColumnsPortrait);
            // The new column count is also stored in the "preferences" file, so it outlives the
            // run. A default of 0 makes a missing key fail the assert.
            assertEquals(folderColumns + 1, activity.getSharedPreferences("preferences", Context.MODE_PRIVATE).getInt("numberOfFolderListColumnsPortrait", 0));
            openBottomOverflow(activity).performItemClick(null, 3, 0);
            assertEquals(folderColumns, Globals.mNumberOfFolderGridColumnsPortrait);

            activity.processSingleTapUpOnFolder(folder(activity, "Holidays"));
            shadowOf(Looper.getMainLooper()).idle();
            // In a folder's image list the overflow is Filter, More columns, Fewer columns and
            // Settings, so position 1 below is "More columns".
            assertEquals(Arrays.asList("Camera", "Sort", "Slideshow", "Show file names", "null", "Filter", "More columns", "Fewer columns", "Settings"), bottomBar(activity));
            // Drawn with the columns the width allows.
            int shownImageColumns = Globals.mNumberOfImagesGridColumnsPortrait;
            openBottomOverflow(activity).performItemClick(null, 1, 0);
            assertEquals(shownImageColumns + 1, Globals.mNumberOfImagesGridColumnsPortrait);

            // Pages 2 and 3 are Explorer and Favorites, and both must show the same bar.
            for (int explorerAndFavorites = 2; explorerAndFavorites <= 3; explorerAndFavorites++) {
                activity.mViewPager.setCurrentItem(explorerAndFavorites);
                assertEquals(Arrays.asList("Camera", "Sort", "New folder", "Show file names", "null", "Slideshow", "Settings"), bottomBar(activity));
            }
        } finally {
            // The counts are restored only in memory. The folder count written to the preferences
            // above was already set back by "Fewer columns".
            Globals.mNumberOfFolderGridColumnsPortrait = folderColumns;
            Globals.mNumberOfImagesGridColumnsPortrait = imageColumns;
            // The next start shows the last used tab.
            Globals.lastUsedTab = tab;
        }
    }

    @Test
    public void pickModeReturnsTheTappedImage() throws Exception {
        // GET_CONTENT with an image type opens the gallery as a picker. A tap on an image then
        // ends the screen with that image as its result instead of opening it.
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_GET_CONTENT).setType("image/*"));
        activity.processSingleTapUpOnFolder(folder(activity, "Camera"));
        ArrayList<ImageAdapterItem> images = activity.getCurrentFragment().getListOfImages();
        activity.processSingleTapUpOnImage(images.get(1));

        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        // The result is a content URI. Its "_data" column must give back the path of the tapped
        // image, here the second one in Camera.
        try (Cursor cursor = activity.getContentResolver().query(shadowOf(activity).getResultIntent().getData(), new String[]{"_data"}, null, null, null)) {
            cursor.moveToFirst();
            assertEquals(images.get(1).imagePath, cursor.getString(0));
        }
    }

    /**
     * Shows the tab at the position (the default tabs: Folders, All media, Explorer, Favorites) as a tap on it does.
     */
    BaseFragment showTab(MainFragmentActivity activity, int position) {
        ((TabLayout) activity.findViewById(R.id.tabLayout)).getTabAt(position).view.performClick();
        // Lets the tab click's page change and fragment switch run before the current fragment is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        return activity.getCurrentFragment();
    }

    static void setTestPurchase() throws Exception {
        // Makes the billing client report one in-app purchase of the default product id, with an
        // empty signature. It must be called before start(), because the activity asks the store
        // while it starts.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, Collections.singletonList(
                new Purchase("{\"productId\":\"" + InAppPurchase.getDefaultSkuId() + "\",\"purchaseState\":0}", "")));
    }

    static void resetPurchases() {
        // Also clears FullVersionManager's kept state. Without it, a test run after a purchase
        // test would start as a paid app.
        BillingClient.setTestPurchases(BillingClient.ProductType.INAPP, null);
        FullVersionManager.reset();
    }

    @Test
    public void aPurchaseTheStoreReportsIsThankedFor() throws Exception {
        setTestPurchase();
        try {
            MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
            // A purchase the store reports at start brings up the dialog tagged
            // "customizable_dialog".
            assertNotNull(activity.getSupportFragmentManager().findFragmentByTag("customizable_dialog"));
        } finally {
            resetPurchases();
        }
    }

    @Test
    public void theExplorerTabIsLockedWhileUnpaidAndOpensAfterAPurchase() throws Exception {
        // Tab 2 is Explorer. While unpaid, it shows the layout that covers it.
        View locked = showTab(start(new Intent(Intent.ACTION_MAIN)), 2).getView().findViewById(R.id.explorerModeDisabledRelativeLayout);
        assertEquals(View.VISIBLE, locked.getVisibility());
        setTestPurchase();
        try {
            // The app asks the store at its next start.
            mController.pause().stop().destroy();
            // A fresh start, so this time the store is asked with the test purchase in place.
            BaseFragment explorer = showTab(start(new Intent(Intent.ACTION_MAIN)), 2);
            assertEquals(View.GONE, explorer.getView().findViewById(R.id.explorerModeDisabledRelativeLayout).getVisibility());
            // A folder opened there names the screen once its content is loaded.
            String camera = new File("samples/Camera").getAbsolutePath();
            explorer.processSingleTapUpOnFolder(FolderAdapterItem.getInstance(camera));
            // Polls up to 50 times, 20 ms apart (about one second), idling the main looper so the
            // background load can post its result. It stops as soon as the fragment's current
            // folder is Camera.
            for (int i = 0; i < 50 && !camera.equals(explorer.getCurrentFolder()); i++) {
                Thread.sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            // Read through mController, because the activity from the first start was destroyed
            // above.
            assertEquals("Camera", mController.get().getTitle().toString());
        } finally {
            resetPurchases();
        }
    }

    @Test
    public void theAllMediaTabListsTheMediaOfEveryFolder() throws Exception {
        // Tab 1 is All media: 3 Camera images plus 2 Holidays images make 5.
        assertEquals(5, showTab(start(new Intent(Intent.ACTION_MAIN)), 1).getListOfImages().size());
    }

    @Test
    public void anImageMarkedFavouriteIsListedInTheFavoritesTab() throws Exception {
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        activity.processSingleTapUpOnFolder(folder(activity, "Holidays"));
        ImageAdapterItem image = activity.getCurrentFragment().getListOfImages().get(1);
        // The favourite command acts on the selection, so multi-select is entered first and the
        // tap below selects the image instead of opening it.
        activity.switchToImageMultiSelect();
        activity.processSingleTapUpOnImage(image);
        activity.onOptionsItemSelectedInternal(R.id.toggleImageFavoriteMenuItem);
        BaseFragment favorites = showTab(activity, 3);
        // The tab gathers its items on a thread of its own.
        for (int i = 0; i < 50 && favorites.getListOfImages().isEmpty(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The favourite marked is the second Holidays image, and it must be the only item, or at
        // least the first, in the Favorites tab.
        assertEquals(image.imagePath, favorites.getListOfImages().get(0).imagePath);
    }

    @Test
    public void theWholeAppLockAsksAtStartAndCancellingLeavesTheApp() throws Exception {
        // The chained assignment sets all three flags to true. "1234" is the PIN the lock would
        // accept.
        Globals.usePinPatternProtection = Globals.protectWholeApp = Globals.isUsingPin = true;
        Globals.currentProtectionString = "1234";
        try {
            MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
            PinPatternDialogFragment dialog = (PinPatternDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("pinPatternDialog");
            // Cancelling the PIN dialog finishes the activity and leaves the app locked.
            dialog.getView().findViewById(R.id.cancelButtonView).performClick();
            assertTrue(activity.isFinishing());
            assertFalse(Globals.mAppIsUnlocked);
        } finally {
            // The finally block clears only the two flags that make the lock ask at start.
            Globals.usePinPatternProtection = Globals.protectWholeApp = false;
        }
    }

    @Test
    public void theStartCleansRecycleBinItemsOlderThanTheRetentionPeriod() throws Exception {
        // The database opens through the application; unset again, the start below is the app's first.
        Globals.mApplicationContext = RuntimeEnvironment.getApplication();
        // Opens the database file at the app's path, so the rows added here are there when the
        // activity opens it.
        DatabaseWrapper database = new DatabaseWrapper(Globals.getFullDBPath(Globals.mApplicationContext));
        database.addImageToRecycleBin("old", "/sdcard/DCIM/old.jpg", "/sdcard/.recycleBin/old");
        database.addImageToRecycleBin("recent", "/sdcard/DCIM/recent.jpg", "/sdcard/.recycleBin/recent");
        // Setting DateDeleted to 0 puts "old" before any retention window. "recent" keeps the date
        // it was added with.
        database.mDatabase.execSQL("update RecycleBin set DateDeleted = ? where Uuid = ?", new Object[]{0, "old"});
        Globals.mApplicationContext = null;
        // As at a new run of the app: the preferences (last clean) are read again.
        Globals.preferencesLoaded = false;
        start(new Intent(Intent.ACTION_MAIN));
        // After the start's clean-up, only the row with the recent date is left.
        ArrayList<ImageAdapterItem> items = Globals.mDatabaseWrapper.loadRecycleBinItems();
        assertEquals(1, items.size());
        assertEquals("recent", items.get(0).recycleBinUuid);
    }

    @Test
    public void aNewVersionShowsWhatIsNewAtStart() throws Exception {
        // Recording a previous version lower than the running one is what makes the start count as
        // a new version, as the assert shows.
        RuntimeEnvironment.getApplication().getSharedPreferences("preferences", Context.MODE_PRIVATE).edit().putLong("previousRunWasWithVersion", 1000).commit();
        Globals.preferencesLoaded = false;
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        assertTrue(activity.getSupportFragmentManager().findFragmentByTag("customizable_dialog") instanceof FeaturedFeaturesFragmentDialog);
    }

    @Test
    public void aMessageFromTheMessageServerIsShownOnTheMainScreenAsOftenAsItSays() throws Exception {
        // The message server's stand-in serves the message file written here.
        File folder = new File(RuntimeEnvironment.getApplication().getCacheDir(), "messageserver");
        // The message sets numTimesToShow to 1, so the second start below must not show it again.
        FileUtils.writeStringToFile(new File(folder, "servernotification/message_ez.xml"),
                "<message><title>News</title><body>Hello</body><id>7</id><numTimesToShow>1</numTimesToShow><showToUnregisteredUsers>1</showToUnregisteredUsers></message>", "UTF-8");
        MessageServer server = new MessageServer(folder);
        // setProperty returns the old value, which the finally block puts back.
        String host = System.setProperty("serverMessage.host", server.getAddress());
        // Setting this to 0 makes the message check due at this start.
        Globals.lastTimeCheckedServerMessage = 0;
        // The ask runs at once on the asking thread: the answer is there before the screen could show it.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        try {
            start(new Intent(Intent.ACTION_MAIN));
            assertEquals("Hello", ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(R.id.messageBodyTextView)).getText().toString());
            // Shown once: at the next check it is not shown again.
            ShadowAlertDialog.reset();
            // Made due again, so the second start asks the server once more and finds the message
            // already shown its one time.
            Globals.lastTimeCheckedServerMessage = 0;
            start(new Intent(Intent.ACTION_MAIN));
            assertNull(ShadowAlertDialog.getLatestAlertDialog());
        } finally {
            System.setProperty("serverMessage.host", host);
            server.stop();
        }
    }

    @Test
    public void aRefusedStoragePermissionIsExplainedAndAskedAgainAndAGrantScans() throws Exception {
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        // The start asks for the storage permission with request code 13, which the results below
        // must repeat.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(13, request.requestCode);
        // A denial is answered with an explanation dialog, not with a scan.
        activity.onRequestPermissionsResult(13, request.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        shadowOf(Looper.getMainLooper()).idle();
        CustomizableDialogFragment explanation = (CustomizableDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("customizable_dialog");
        ((AlertDialog) explanation.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The dialog's positive button asks again. The new request is a different object, so
        // comparing references is enough.
        assertTrue(shadowOf(activity).getLastRequestedPermission() != request);

        // Granting on the application makes later permission checks pass, to match the granted
        // result passed next.
        shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        activity.onRequestPermissionsResult(13, request.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        // Once granted, the activity starts FolderScannerService.
        assertEquals(FolderScannerService.class.getName(), shadowOf(activity.getApplication()).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void aFolderOperationFirstAsksForAccessToAFolderWithoutAGrant() throws Exception {
        // The samples lie outside Downloads, where no folder is writable without a grant.
        MainFragmentActivity activity = start(new Intent(Intent.ACTION_MAIN));
        String holidays = folder(activity, "Holidays").mFolderPath;
        // As a long press on the folder.
        Globals.mLongPressedFolderItem = folder(activity, "Holidays");
        activity.switchToFolderMultiSelect();
        activity.processSingleTapUpOnFolder(folder(activity, "Holidays"));
        // The command is handled (true), but instead of confirming it starts
        // SetFolderPermissionsActivity. The folder's path is the single entry in "uniquePaths".
        assertTrue(activity.onOptionsItemSelectedInternal(R.id.deleteFolderMenuItem));
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SetFolderPermissionsActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals(Collections.singletonList(holidays), intent.getStringArrayListExtra("uniquePaths"));
        // Stopped before its confirmation.
        assertEquals(null, ShadowAlertDialog.getLatestAlertDialog());
    }
}
