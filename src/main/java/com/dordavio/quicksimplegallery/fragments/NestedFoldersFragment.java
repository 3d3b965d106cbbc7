/*
 * Shows a folder explorer tab. At the root it lists the configured scan folders minus the excluded
 * ones. Inside a folder it lists subfolders and images, loading Storage Access Framework URIs on
 * the calling thread and file-system paths on a background thread with a progress text. The
 * breadcrumb bar records the path walked, and folder taps, breadcrumb clicks and the back button
 * move along it. Each move stores the scroll offset of the folder being left in
 * ScrollPositionManager and queues the stored offset of the destination. The list view's
 * mExplorerFoldersState path is the shared notion of the current folder, where null means the
 * root, and mIsLoadingFolderData blocks navigation while a background load runs.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.DocumentsContract;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.activity.PurchasePremiumActivity;
import com.dordavio.quicksimplegallery.classes.AdapterItem;
import com.dordavio.quicksimplegallery.classes.BreadcrumbItem;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.FullVersionManager;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ScrollPositionManager;
import com.dordavio.quicksimplegallery.classes.StorageAccessFrameworkManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.interfaces.LoadingExplorerDataProgressListener;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenu;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenuItem;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.views.BreadcrumbLayout;
import com.dordavio.quicksimplegallery.views.ListOfFoldersAndImagesView;
import com.dordavio.quicksimplegallery.views.MyViewForGrid;

import java.io.File;
import java.util.ArrayList;

public class NestedFoldersFragment extends BaseFragment {
    /**
     * Holds the folder and image lists, and its mExplorerFoldersState path is the folder currently
     * shown (null at the root). Most methods below read or write that path.
     */
    private ListOfFoldersAndImagesView mListOfFoldersAndImagesView;

    /**
     * Each breadcrumb carries either a FolderAdapterItem or null, and null stands for the root
     * entry.
     */
    public BreadcrumbLayout mBreadcrumbLayout;

    /**
     * Shown in place of the list when explorer mode is not enabled, together with the upgrade
     * button.
     */
    private RelativeLayout mExplorerModeDisabledRelativeLayout;
    private Button mUpgradeButton;
    /**
     * Made visible only when a file-system load runs longer than a second, and hidden again when
     * the load finishes.
     */
    private TextView mProgressTextView;
    private FrameLayout mBreadcrumbsFrameLayout;


    /**
     * Time of the first back press at the root, or 0 when no press is pending. A delayed task
     * resets it to 0 after 2000 ms.
     */
    private long mLastTapOnBack = 0;

    /**
     * A new receiver is created on every resume and unregistered on pause.
     */
    private BroadcastReceiver mBroadcastReceiver;


    public NestedFoldersFragment() {

    }

    /**
     * Passes the tab position to BaseFragment, where it becomes mTabPosition, which the colorful
     * theme uses to pick this tab's accent color.
     */
    public NestedFoldersFragment(int aPosition) {
        super(aPosition);
    }


    /**
     * True from the moment loadFolderData starts its thread until the UI thread has applied the
     * results. Folder taps, breadcrumb clicks and back presses are ignored while it is set.
     */
    private boolean mIsLoadingFolderData = false;


    /**
     * Only binds and configures views and sets the breadcrumbs to a single root entry. The first
     * data load happens in onResume through onFoldersScanned.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Inflate the layout for this fragment
        View rootView = inflater.inflate(R.layout.nested_folders_fragment, container, false);
        setupPullToRefresh(rootView);


        mBreadcrumbsFrameLayout = rootView.findViewById(R.id.breadcrumbFrameLayout);
        mListOfFoldersAndImagesView = rootView.findViewById(R.id.listOfImagesAndFoldersView);
        mBreadcrumbLayout = rootView.findViewById(R.id.breadcrumbLayout);
        mExplorerModeDisabledRelativeLayout = rootView.findViewById(R.id.explorerModeDisabledRelativeLayout);
        mUpgradeButton = rootView.findViewById(R.id.upgradeButton);
        mProgressTextView = rootView.findViewById(R.id.progressTextView);

        // The title of the view's top hero image comes from a string resource.
        mListOfFoldersAndImagesView.setTopHeroImageTitle(CommonFunctions.getString(R.string.topHero_explorer));


        // The same global setting is applied again in updateAfterSettingsChanged, so the bar can
        // also be shown later.
        if (!Globals.showBreadcrumbsInExplorerMode)
            mBreadcrumbsFrameLayout.setVisibility(View.GONE);

        mBreadcrumbsFrameLayout.setBackgroundColor(ThemeManager.getBreadcrumbColor(getActivity(), TabsNavigationManager.TAB_NESTED_FOLDERS));

        MyViewForGrid gridView = new MyViewForGrid(getActivity(),0);
        mListOfFoldersAndImagesView.addView(gridView);

        // The view type must be set before the images painter is built, because getImagesPainter
        // reads it back through getImagesViewType.
        mListOfFoldersAndImagesView.setImagesViewType(Globals.VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER);
        mListOfFoldersAndImagesView.setTabType(TabsNavigationManager.TAB_NESTED_FOLDERS);

        mListOfFoldersAndImagesView.setFoldersPainter(CommonFunctions.getFoldersPainter(mListOfFoldersAndImagesView, getActivity()));
        // The painter is built with a null folder path here. notifyChanges rebuilds it with the
        // current path once a folder is loaded.
        mListOfFoldersAndImagesView.setImagesPainter(CommonFunctions.getImagesPainter(mListOfFoldersAndImagesView, mListOfFoldersAndImagesView.getImagesViewType(), null, getActivity()));

        int accentColor = ThemeManager.getAccentColor(getActivity());
        // With the colorful black theme the fast-scroller color is chosen per tab from
        // mTabPosition instead of the shared accent color.
        if (Globals.theme == ThemeManager.THEME_BLACK_COLORFUL)
            accentColor = ThemeManager.getColorForColorfulTheme(getActivity(), mTabPosition);

        mListOfFoldersAndImagesView.setFastScrollerColor(accentColor);

        // remember the scroll position of the current folder while scrolling
        mListOfFoldersAndImagesView.setOnScrollChangedListener(new com.dordavio.quicksimplegallery.interfaces.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(int newX, int newY, int oldX, int oldY) {

                // Saves the offset on every scroll change, but only while hosted by
                // MainFragmentActivity. At the root nothing is stored, because
                // rememberCurrentFolderScroll requires a non-null path.
                if (getActivity() instanceof MainFragmentActivity) {
                    rememberCurrentFolderScroll();
                }
            }
        });

        mUpgradeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intentGetPremium = new Intent(getActivity(), PurchasePremiumActivity.class);
                getActivity().startActivity(intentGetPremium);
            }
        });

        // After the reset the bar holds one root entry with a null object, selected, and the
        // view's path is null.
        setupBreadcrumbListener();
        resetBreadcrumbsLayout();

        // Applied here and again on every resume, so an upgrade made in another activity shows up
        // when the user returns.
        enableDisableNestedFoldersFragment();

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause means broadcasts are handled only while
        // the fragment is resumed.
        registerBroadcastReceivers();
        // Reloads the current folder, or the root, on every resume, so changes made while paused
        // appear.
        onFoldersScanned();
        enableDisableNestedFoldersFragment();
    }

    @Override
    public void onPause() {
        super.onPause();


        // Any exception from unregistering is printed and swallowed, so pausing always completes.
        try {
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }


    private void registerBroadcastReceivers() {
        // Four actions are filtered, but the switch below handles only three, so
        // spaceNavigationLayoutFinished is received and does nothing.
        IntentFilter filter = new IntentFilter("com.dordavio.quicksimplegallery.bitmapLoaded");
        filter.addAction("com.dordavio.quicksimplegallery.foldersScanned");
        filter.addAction("com.dordavio.quicksimplegallery.spaceNavigationLayoutFinished");
        filter.addAction("com.dordavio.quicksimplegallery.lockedFoldersChanged");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {

                // Broadcasts without an intent or an action are ignored before the switch, which
                // would otherwise be given a null string.
                if (intent == null) return;
                if (intent.getAction() == null) return;

                String action = intent.getAction();
                switch (action) {
                    case "com.dordavio.quicksimplegallery.bitmapLoaded":
                        // A loaded bitmap only needs a redraw, not a reload of the lists.
                        invalidateUI();
                        break;
                    case "com.dordavio.quicksimplegallery.foldersScanned":
                        onFoldersScanned();
                        break;
                    case "com.dordavio.quicksimplegallery.lockedFoldersChanged":
                        // Calls the fragment's notifyChanges, which rebuilds both painters and
                        // notifies the view without reloading any folder data.
                        notifyChanges();
                        break;
                }

            }
        };

        LocalBroadcastManager.getInstance(Globals.mApplicationContext).registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    public void invalidateUI() {
        // Only schedules a redraw of the list view. The data and painters are left as they are.
        mListOfFoldersAndImagesView.invalidate();
    }

    /**
     * When the selected breadcrumb is the root (null object), the root list is rebuilt. Otherwise
     * the view's current path is reloaded if it is set. When a folder breadcrumb is selected but
     * the path is still null, for example while a background load is pending, nothing is reloaded.
     */
    private void onFoldersScanned() {
        String mCurrentPath = mListOfFoldersAndImagesView.mExplorerFoldersState.getPath();

        if (mBreadcrumbLayout.getCurrentBreadcrumbObject() == null) {
            loadExplorerData(null);
        }
        else if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() != null) {
            loadExplorerData(mListOfFoldersAndImagesView.mExplorerFoldersState.getPath());
        }
    }


    /**
     * -1 is passed when the caller has no explicit scroll position.
     */
    private void loadExplorerData(String aCurrentFolderPath) {
        loadExplorerData(aCurrentFolderPath, -1);
    }

    private void loadExplorerData(String aCurrentFolderPath, int aScrollPositionToGoTo) {

        // A null path means the root. It is built synchronously from the database, while any other
        // path goes through loadExplorerDataInternal.
        if (aCurrentFolderPath == null) {

            ArrayList<FolderAdapterItem> listOfFolders = new ArrayList<>();
            ArrayList<ImageAdapterItem> listOfImages = new ArrayList<>();

            // The boolean flags are passed to the database wrapper as they stand, one call for all
            // folders and one for the excluded ones.
            ArrayList<DatabaseCreator.TableIncludedExcludedFolder> allFoldersList = Globals.mDatabaseWrapper.getAllFoldersToScan(true, true, true);
            ArrayList<DatabaseCreator.TableIncludedExcludedFolder> excludedFolders = Globals.mDatabaseWrapper.getIncludedExcludedFoldersFromDB(false, true, false);

            for (DatabaseCreator.TableIncludedExcludedFolder oneItem : allFoldersList) {

                boolean shouldIgnore = false;

                // Exclusion is an exact string match on fullPath. For example, folders [A, B, C]
                // with excluded [B] give the list [A, C].
                for (DatabaseCreator.TableIncludedExcludedFolder oneFolder : excludedFolders)
                    if (oneFolder.fullPath.equals(oneItem.fullPath)) {
                        shouldIgnore = true;
                        break;
                    }

                if (shouldIgnore) continue;


               FolderAdapterItem item = FolderAdapterItem.getInstance(oneItem.fullPath);
                listOfFolders.add(item);

            }



            // The root shows folders only, so the image list stays empty.
            mListOfFoldersAndImagesView.mFolders = listOfFolders;
            mListOfFoldersAndImagesView.mImages = listOfImages;
            mListOfFoldersAndImagesView.addImagesToFolders();

            // A null path marks the root. The view's own notifyChanges is called rather than the
            // fragment's, so the painters keep the path they were last built with.
            mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(null);

            mListOfFoldersAndImagesView.notifyChanges();
            mListOfFoldersAndImagesView.invalidate();

        }
        else {
            loadExplorerDataInternal(aCurrentFolderPath, aScrollPositionToGoTo);
        }
    }


    /**
     * Custom URIs are read through the Storage Access Framework on the calling thread. Plain paths
     * go to loadFolderData, which works in the background.
     */
    private void loadExplorerDataInternal(String aCurrentFolderPath, int aScrollPositionToGoTo) {

        ArrayList<FolderAdapterItem> listOfFolders = new ArrayList<>();
        ArrayList<ImageAdapterItem> listOfImages = new ArrayList<>();

        if (CommonFunctions.isFromCustomUri(aCurrentFolderPath)) {

            StorageAccessFrameworkManager sharedManager = new StorageAccessFrameworkManager();
            Uri rootUri = FolderPermissionsHelper.getUriWithPermissionForUri(Uri.parse(aCurrentFolderPath));
            // Without a permitted root URI the method returns early, leaving the current lists and
            // path untouched.
            if (rootUri == null) return;

            FolderPermissionsHelper.DisplayNameAndPath displayNameAndPath = FolderPermissionsHelper.getDisplayNameAndPathFromUri(rootUri);

            // Fills both lists for one folder, using the document id and display name of the
            // permitted root URI and the global setting for files starting with a dot.
            sharedManager.loadOneFolderData(getActivity(), aCurrentFolderPath, rootUri, DocumentsContract.getDocumentId(rootUri), displayNameAndPath.name, listOfFolders, listOfImages, Globals.ignoreFilesStartingWithDot);

            mListOfFoldersAndImagesView.mFolders = listOfFolders;
            mListOfFoldersAndImagesView.mImages = listOfImages;
            mListOfFoldersAndImagesView.addImagesToFolders();
            // The path must be set before notifyChanges below, because that call rebuilds the
            // images painter with the current path.
            mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(aCurrentFolderPath);

            // The scroll target is the offset stored for this folder, not aScrollPositionToGoTo.
            mListOfFoldersAndImagesView.mScrollToOnNextUpdate = ScrollPositionManager.getScrollPosition(aCurrentFolderPath);

            notifyChanges();
            mListOfFoldersAndImagesView.invalidate();
        }
        else {

            loadFolderData(aCurrentFolderPath, aScrollPositionToGoTo);
        }
    }

    /**
     * Applies the results of a background load on the UI thread, in the same order as the Storage
     * Access Framework branch. The scroll target again comes from ScrollPositionManager, and
     * aScrollPositionToGoTo is not read.
     */
    void updateUI(ArrayList<FolderAdapterItem> listOfFolders, ArrayList<ImageAdapterItem> listOfImages, String aCurrentFolderPath, int aScrollPositionToGoTo) {
        mListOfFoldersAndImagesView.mFolders = listOfFolders;
        mListOfFoldersAndImagesView.mImages = listOfImages;
        mListOfFoldersAndImagesView.addImagesToFolders();
        mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(aCurrentFolderPath);

        mListOfFoldersAndImagesView.mScrollToOnNextUpdate = ScrollPositionManager.getScrollPosition(aCurrentFolderPath);

        notifyChanges();
        mListOfFoldersAndImagesView.invalidate();
    }

    void loadFolderData(String aCurrentFolderPath, int aScrollPositionToGoTo) {

        // Set before the thread starts, so a tap that arrives before the thread runs is already
        // rejected.
        mIsLoadingFolderData = true;

        final String currentFolderPath = aCurrentFolderPath;
        final int scrollPositionToGoTo = aScrollPositionToGoTo;

        // Each call starts its own thread. The thread fills fresh lists, and those lists reach the
        // view only through updateUI on the UI thread.
        new Thread(() -> {
            final ArrayList<FolderAdapterItem> listOfFolders = new ArrayList<>();
            final ArrayList<ImageAdapterItem> listOfImages = new ArrayList<>();

            // Reference time for the one-second threshold before progress is shown.
            long startTime = System.currentTimeMillis();
            CommonFunctions.loadFolderData(currentFolderPath, listOfFolders, listOfImages, new LoadingExplorerDataProgressListener() {
                @Override
                public void onProgressChanges(final int current, final int total) {
                    // Progress updates are dropped once the fragment no longer has an activity.
                    final Activity activity = getActivity();
                    if (activity == null) return;
                    activity.runOnUiThread(() -> {

                    	// only show progress when loading takes longer than a second
                    	int methodShortThreshold = 1000;
                        // Example: a report at 800 ms shows nothing, while a report at 1200 ms
                        // with current 40 and total 100 shows "Loading 40/100 ...".
                        boolean showProgress = System.currentTimeMillis() - startTime > methodShortThreshold;

                        if (showProgress) {
                            mProgressTextView.setVisibility(View.VISIBLE);
                            mProgressTextView.setText("Loading " + current + "/" + total + " ...");
                        }
                    });
                }

            });


            final Activity finishActivity = getActivity();
            // When the fragment has lost its activity by the time loading ends, the results are
            // dropped and the view is not updated.
            if (finishActivity == null) return;
            finishActivity.runOnUiThread(() -> {
                // INVISIBLE rather than GONE, so the text keeps its layout space.
                mProgressTextView.setVisibility(View.INVISIBLE);
                updateUI(listOfFolders, listOfImages, currentFolderPath, scrollPositionToGoTo);
                mIsLoadingFolderData = false;
                // The title is set only when the fragment is resumed, so a tab loading in the
                // background does not overwrite the activity title.
                if (isResumed()) setTitle();
            });
        }).start();
    }


    @Override
    public void processSingleTapUpOnFolder(final FolderAdapterItem aItem) {

        // Taps are ignored while a background load is running.
        if (aItem == null) return;
        if (mIsLoadingFolderData) return;

        // A locked folder, matched by its exact path, must be unlocked with the PIN or pattern
        // before navigation.
        if (Globals.mLockedFolders.contains(aItem.mFolderPath)) {

            PinPatternDialogFragment dialogFragment = PinPatternDialogFragment.newInstance(
                    PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD,
                    Globals.currentProtectionString,
                    Globals.isUsingPin);

            dialogFragment.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
                @Override
                public void onPinPatternCorrect() {

                    // The navigation is posted with a 50 ms delay on the current thread's looper,
                    // so it runs after the dialog callback has returned rather than inside it.
                    final Handler handler = new Handler();
                    handler.postDelayed(() -> processSingleTapUpOnFolderInternal(aItem), 50);
                }

                @Override
                public void onDialogCanceled() {}
            });

            dialogFragment.show(getActivity().getSupportFragmentManager(), "pinPatternDialog");

            return;
        }


        processSingleTapUpOnFolderInternal(aItem);
    }

    /**
     * The order matters. The scroll offset is saved while the path still names the folder being
     * left, the destination's saved offset is queued, and only then is the load started, which
     * sets the new path. For a background load the title set at the end still reflects the old
     * folder, and it is refreshed again when the load completes.
     */
    public void processSingleTapUpOnFolderInternal(FolderAdapterItem aItem) {

        if (aItem == null) return;

        rememberCurrentFolderScroll();
        setPendingScrollPositionChange(ScrollPositionManager.getScrollPosition(aItem.mFolderPath));

        loadExplorerData(aItem.mFolderPath);

        // Updates the breadcrumbs after the load has been started.
        folderChanged(aItem);

        setTitle();
    }


    /**
     * Leaves one selected root breadcrumb with a null object and sets the view's path to null.
     */
    private void resetBreadcrumbsLayout() {
        mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(null);
        mBreadcrumbLayout.clearAll();
        mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(CommonFunctions.getString(R.string.general_root), null));
        mBreadcrumbLayout.setLastItemAsSelected();
    }

    /**
     * Builds one breadcrumb per ancestor of the path, outermost first, and then appends a root
     * entry and selects it. Example: /storage/emulated gives entries /, /storage,
     * /storage/emulated, then the root entry. A null path leaves the bar empty.
     */
    private void setBreadcrumbsLayout(String aFolderPath) {

        mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(null);
        mBreadcrumbLayout.clearAll();

        if (aFolderPath == null) {
            return;
        }

        File folder = new File(aFolderPath);
        ArrayList<String> foldersList = new ArrayList<>();

        // Walks up through getParent until it returns null, which happens above the top directory,
        // collecting the absolute paths from innermost to outermost.
        while (true) {

            if (folder == null)
                break;

            foldersList.add(folder.getAbsolutePath());

            String parent = folder.getParent();
            if (parent != null)
                folder = new File(parent);
            else
                folder = null;
        }


        // Iterates in reverse, so the breadcrumbs run from the top directory down to the given
        // folder.
        for (int i = foldersList.size() - 1; i >= 0; --i) {
            String folderPath = foldersList.get(i);

            File file = new File(folderPath);
            FolderAdapterItem item = new FolderAdapterItem(file);
            mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(file.getAbsolutePath(), item));
        }

        mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(CommonFunctions.getString(R.string.general_root), null));
        mBreadcrumbLayout.setLastItemAsSelected();
    }


    /**
     * Handles three cases. If the target is already selected, nothing happens. If the target
     * equals the next breadcrumb, the selection moves forward and the later entries are kept.
     * Otherwise the entries after the selection are dropped and the target is appended and
     * selected. Example: Root>A>B with A selected, tapping B selects B, while tapping C gives
     * Root>A>C.
     */
    private void folderChanged(FolderAdapterItem aItem) {

        FolderAdapterItem currItem = (FolderAdapterItem) mBreadcrumbLayout.getCurrentBreadcrumbObject();
        if (currItem != null)
            if (aItem.mFolderPath.equals(currItem.mFolderPath)) return;

        FolderAdapterItem nextItem = (FolderAdapterItem) mBreadcrumbLayout.getNextBreadcrumbObject();
        if (nextItem != null)
            if (aItem.mFolderPath.equals(nextItem.mFolderPath)) {
                mBreadcrumbLayout.setNextItemAsSelected();
                return ;
            }

        mBreadcrumbLayout.removeAllAfterSelected();
        mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(aItem.mFolderName, aItem));
        mBreadcrumbLayout.setLastItemAsSelected();

        // Posted so the scroll runs after the new breadcrumb has been laid out, which brings it
        // into view.
        mBreadcrumbLayout.post(new Runnable() {
            @Override
            public void run() {
                mBreadcrumbLayout.arrowScroll(View.FOCUS_RIGHT);
            }
        });
    }

    private void setupBreadcrumbListener() {
        mBreadcrumbLayout.setOnBreadcrumbItemClickListener(new BreadcrumbLayout.OnBreadcrumbItemClickListener() {
            @Override
            public void onBreadcrumbItemClicked(Object aObject) {

                // Breadcrumb clicks are ignored while a background load is running.
                if (mIsLoadingFolderData) return;

                FolderAdapterItem item = (FolderAdapterItem) aObject;

                // Saves the offset of the folder being left before the path changes.
                rememberCurrentFolderScroll();

                // The root breadcrumb carries a null object.
                if (item == null) {
                    loadExplorerData(null);
                    mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(null);
                }
                else {

                    int newScrollPosition = ScrollPositionManager.getScrollPosition(item.mFolderPath);
                    setPendingScrollPositionChange(newScrollPosition);

                    loadExplorerData(item.mFolderPath);
                    // The path is set right away. For file-system folders the background load sets
                    // it again when it finishes.
                    mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(item.mFolderPath);
                }

                setTitle();
            }

            // Clicking the first breadcrumb again does nothing.
            @Override
            public void onFirstBreadcrumbReClicked(Object aObject) {}
        });
    }

    /**
     * Returns true when the press was handled here and false when the caller should handle it.
     */
    public boolean onBackPressed() {
        // During a background load the press is consumed with no effect.
        if (mIsLoadingFolderData) return true;

        rememberCurrentFolderScroll();

        FragmentActivity activity = getActivity();
        if (activity instanceof MainFragmentActivity) {
            MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) activity;
            // While an action mode is active the press is left to the activity.
            if (mainFragmentActivity.mActionMode != null) {
                return false;
            }
        }


        // At the root, exiting needs two presses within 2000 ms. The first shows a toast, records
        // the time and is consumed. A second press before the reset returns false.
        if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() == null) {
            if (mLastTapOnBack == 0) {
                Toast.makeText(getActivity(), R.string.general_pressBackAgainToExit, Toast.LENGTH_LONG).show();
                mLastTapOnBack = System.currentTimeMillis();

                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mLastTapOnBack = 0;
                    }
                }, 2000);

                return true;
            }
            else
                return false;
        }
        else {
            // Away from the root, back moves one breadcrumb backwards. A null previous object
            // means that entry is the root.
            if (mBreadcrumbLayout.getPreviousBreadcrumbObject() == null) {
                loadExplorerData(null);
                mBreadcrumbLayout.setPreviousItemAsSelected();
            }
            else {
                FolderAdapterItem item = (FolderAdapterItem) mBreadcrumbLayout.getPreviousBreadcrumbObject();
                int newScrollPosition = ScrollPositionManager.getScrollPosition(item.mFolderPath);
                setPendingScrollPositionChange(newScrollPosition);

                // Unlike other callers, this one passes the stored offset explicitly as well as
                // queuing it.
                loadExplorerData(item.mFolderPath, newScrollPosition);
                mBreadcrumbLayout.setPreviousItemAsSelected();
            }

            setTitle();
            return true;
        }
    }


    /**
     * If aFile is not the selected breadcrumb's folder, the selection steps back one entry and
     * that folder is loaded. When the new selection is the root (null object), nothing is loaded.
     */
    private void goToPreviousBreadcrumbIfNeeded(File aFile) {
        FolderAdapterItem currItem = (FolderAdapterItem) mBreadcrumbLayout.getCurrentBreadcrumbObject();
        if (currItem != null)
            if (aFile.getAbsolutePath().equals(currItem.mFolderPath)) return;

        mBreadcrumbLayout.setPreviousItemAsSelected();
        FolderAdapterItem previousItem = (FolderAdapterItem) mBreadcrumbLayout.getCurrentBreadcrumbObject();
        if (previousItem != null) {
            loadExplorerData(previousItem.mFolderPath);
        }
    }


    /**
     * Rebuilds both painters with the current folder path, or null at the root, then notifies the
     * view. The images painter depends on that path.
     */
    @Override
    public void notifyChanges() {

        String currentPath = null;
        if (mListOfFoldersAndImagesView != null)
            if (mListOfFoldersAndImagesView.mExplorerFoldersState != null)
                if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() != null)
                    currentPath = mListOfFoldersAndImagesView.mExplorerFoldersState.getPath();

        mListOfFoldersAndImagesView.setFoldersPainter(CommonFunctions.getFoldersPainter(mListOfFoldersAndImagesView, getActivity()));
        mListOfFoldersAndImagesView.setImagesPainter(CommonFunctions.getImagesPainter(mListOfFoldersAndImagesView, mListOfFoldersAndImagesView.getImagesViewType(), currentPath, getActivity()));
        mListOfFoldersAndImagesView.notifyChanges();
    }

    @Override
    public boolean shouldCancelActionMode() {
        // True only when neither images nor folders are selected.
        return mListOfFoldersAndImagesView.getSelectedImages().size() == 0 &&
                mListOfFoldersAndImagesView.getSelectedFolders().size() == 0;
    }

    @Override
    public int getNumSelectedItems() {
        return mListOfFoldersAndImagesView.getNumSelectedItems();
    }

    @Override
    public int getTotalNumItems() {
        return mListOfFoldersAndImagesView.getTotalNumItems();
    }

    @Override
    public ArrayList<ImageAdapterItem> getListOfImages() {
        return mListOfFoldersAndImagesView.mImages;
    }

    /**
     * Works on the images when any image is selected and on the folders otherwise. So with nothing
     * selected, selecting all marks every folder, and none of the images.
     */
    @Override
    public void selectOrDeselectAllItems(boolean aIsSelect) {
        ArrayList itemsList;
        if (mListOfFoldersAndImagesView.areImagesSelected())
            itemsList = mListOfFoldersAndImagesView.mImages;
        else
            itemsList = mListOfFoldersAndImagesView.mFolders;

        int numItems = itemsList.size();
        for (int i = 0; i < numItems; ++i) {
            AdapterItem item = (AdapterItem) itemsList.get(i);
            item.isSelected = aIsSelect;
        }
    }

    @Override
    public CustomOrderMenu getTopOptionsMenu(boolean aForSpaceNavigation) {
        // The aForSpaceNavigation argument is ignored by all the menu getters, which always return
        // the nested-folders menus.
        return CustomMenuManager.getNestedFoldersTopMenu();
    }


    @Override
    public CustomOrderMenu getBottomOptionsMenu(boolean aForSpaceNavigation) {
        return CustomMenuManager.getNestedFoldersBottomMenu();
    }


    @Override
    public CustomOrderMenu getIconsForOptionsMenuSpaceNavigation(boolean aForSpaceNavigation) {
        return CustomMenuManager.getNestedFoldersIconsForSpaceNavigation();
    }

    @Override
    public CustomOrderMenu getMenuItemsForOptionsMenuSpaceNavigation(boolean aForSpaceNavigation) {
        return CustomMenuManager.getNestedFoldersMenuItemsForSpaceNavigation();
    }

    @Override
    public CustomOrderMenuItem getFABMenuItem() {
        return CustomMenuManager.getNestedFoldersFABForSpaceNavigation();
    }

    @Override
    public boolean maySelectImages() {
        // Images and folders are never selectable together. Selecting one kind blocks the other.
        return !mListOfFoldersAndImagesView.areFoldersSelected();
    }

    @Override
    public boolean maySelectFolders() {
        return !mListOfFoldersAndImagesView.areImagesSelected();
    }

    @Override
    public ArrayList<String> getSelectedImagesPaths() {
        return mListOfFoldersAndImagesView.getSelectedImagesPaths();
    }

    @Override
    public ArrayList<String> getSelectedFoldersPaths() {
        return mListOfFoldersAndImagesView.getSelectedFoldersPaths();
    }

    @Override
    public ArrayList<?> getSelectedItems() {
        return mListOfFoldersAndImagesView.getSelectedItems();
    }

    @Override
    public ArrayList<ImageAdapterItem> getSelectedImages() {
        return (ArrayList<ImageAdapterItem>) mListOfFoldersAndImagesView.getSelectedImages();
    }

    /**
     * Returns an empty string when the view does not exist, null at the root or when the state is
     * missing, and the path otherwise.
     */
    @Override
    public String getCurrentFolder() {

        if (mListOfFoldersAndImagesView == null) return "";

        if (mListOfFoldersAndImagesView.mExplorerFoldersState != null) {
            if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() == null) return null;
            else return mListOfFoldersAndImagesView.mExplorerFoldersState.getPath();
        }

        return null;
    }


    /**
     * Replaces the breadcrumbs with the given list, selects the given index, then loads the
     * selected breadcrumb's folder, or the root when its object is null.
     */
    public void setBreadcrumbItems(ArrayList<BreadcrumbItem> aBreadcrumbItemsList,
                                   int aBreadcrumbSelectedItemIndex) {

        if (mListOfFoldersAndImagesView == null) return;
        if (mListOfFoldersAndImagesView.mExplorerFoldersState == null) return;

        // The path is cleared first. A Storage Access Framework load sets it again at once, while
        // a file-system load leaves it null until the background work completes.
        mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(null);
        mBreadcrumbLayout.clearAll();

        for (BreadcrumbItem item : aBreadcrumbItemsList)
            mBreadcrumbLayout.addBreadcrumbItem(item);

        mBreadcrumbLayout.setIndexAsSelected(aBreadcrumbSelectedItemIndex);

        FolderAdapterItem selectedItem = (FolderAdapterItem) mBreadcrumbLayout.getCurrentBreadcrumbObject();
        if (selectedItem != null) {
            loadExplorerData(selectedItem.mFolderPath);
        }
        else {
            loadExplorerData(null);
        }
    }


    /**
     * Stores the view's vertical scroll offset keyed by the current path. At the root nothing is
     * stored.
     */
    private void rememberCurrentFolderScroll() {
        if (mListOfFoldersAndImagesView.mExplorerFoldersState != null)
            if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() != null)
                ScrollPositionManager.setScrollPosition(getCurrentFolder(), mListOfFoldersAndImagesView.getScrollY());
    }


    @Override
    public void updateAfterSettingsChanged() {
        super.updateAfterSettingsChanged();

        // Settings can change before the view exists, in which case there is nothing to update.
        if (mBreadcrumbsFrameLayout == null) return;


        mBreadcrumbsFrameLayout.setVisibility(Globals.showBreadcrumbsInExplorerMode ? View.VISIBLE : View.GONE);
    }

    /**
     * View properties are saved per folder only, so nothing is saved at the root. The ascending
     * flag is stored as 1 or 0.
     */
    @Override
    public void saveViewProperties(int aSortType, boolean aIsSortIsAscending, int aViewStyle, boolean aShowGroups, int aGroupType) {

        if (mListOfFoldersAndImagesView == null) return;
        if (mListOfFoldersAndImagesView.mExplorerFoldersState == null) return;
        if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() == null) return;

        final String folderPath =  mListOfFoldersAndImagesView.mExplorerFoldersState.getPath();

        Globals.mDatabaseWrapper.saveOrUpdateViewPropertiesForImageFolder(getViewPropertiesMode(), folderPath, aSortType,
                aIsSortIsAscending ? 1 : 0, aViewStyle, aShowGroups, aGroupType);
    }

    @Override
    public DatabaseCreator.TableViewProperties getViewProperties() {

        // At the root folderPath stays null, and loadViewProperties is asked for the null-path
        // entry.
        String folderPath = null;
        if (mListOfFoldersAndImagesView != null)
            if (mListOfFoldersAndImagesView.mExplorerFoldersState != null)
                if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() != null)
                    folderPath = mListOfFoldersAndImagesView.mExplorerFoldersState.getPath();

        return Globals.mDatabaseWrapper.loadViewProperties(getViewPropertiesMode(), folderPath);
    }

    void enableDisableNestedFoldersFragment() {

        // Exactly one of the two views is visible: the list when explorer mode is enabled, the
        // disabled panel otherwise.
        boolean isExplorerEnabled = FullVersionManager.isExplorerModeEnabled();

        mExplorerModeDisabledRelativeLayout.setVisibility(isExplorerEnabled ? View.GONE : View.VISIBLE);
        mListOfFoldersAndImagesView.setVisibility(isExplorerEnabled ? View.VISIBLE : View.GONE);
    }

    void setTitle() {
        if (mListOfFoldersAndImagesView == null) return;
        if (mListOfFoldersAndImagesView.mExplorerFoldersState == null) return;

        // The title comes from the state's name for the current folder.
        getActivity().setTitle(mListOfFoldersAndImagesView.mExplorerFoldersState.getName());
    }

    @Override
    public void onFragmentActivated() {
        // Refreshes the title whenever this tab becomes active.
        setTitle();
    }


    /**
     * The folder view style, sort type and sort direction come from global nested-folder settings,
     * not from per-folder properties.
     */
    @Override
    public int getFolderViewStyle() {
        return Globals.nestedFoldersViewStyle;
    }

    @Override
    public int getFolderSortType() {
        return Globals.nestedFoldersSortType;
    }

    @Override
    public boolean getIsSortingAscending() {
        return Globals.nestedFoldersSortIsAscending;
    }

    /**
     * The float is truncated to an int, so 123.9 becomes 123. The value is kept in the view's
     * mScrollToOnNextUpdate.
     */
    public void setPendingScrollPositionChange(float aPendingScrollPositionChange) {
        mListOfFoldersAndImagesView.mScrollToOnNextUpdate = (int) aPendingScrollPositionChange;
    }
}
