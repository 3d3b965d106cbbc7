/*
 * Runs the Favorites tab: a root level listing favorite folders and, after a folder tap, a level
 * listing that folder's contents, both drawn by one ListOfFoldersAndImagesView. loadExplorerData
 * starts an ImageFinder whose callback moves to the UI thread, applies the global media filter to
 * the images, hands folders and images to the view, restores the remembered scroll position and
 * refreshes the title. mIsFirstLevel and the view's mExplorerFoldersState path together record
 * where the user is, and mIsLoadingFolderData blocks folder taps and back navigation while a load
 * runs. Local broadcasts handled between onResume and onPause trigger redraws or reloads. Folders
 * in Globals.mLockedFolders open only after the PIN/pattern dialog reports a correct entry.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.classes.AdapterItem;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageFinder;
import com.dordavio.quicksimplegallery.classes.ScrollPositionManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenu;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenuItem;
import com.dordavio.quicksimplegallery.views.ListOfFoldersAndImagesView;
import com.dordavio.quicksimplegallery.views.MyViewForGrid;

import java.util.ArrayList;

public class FavoritesFragment extends BaseFragment {

	private BroadcastReceiver mBroadcastReceiver;

	private ListOfFoldersAndImagesView mListOfFoldersAndImagesView;

	private long mLastTapOnBack = 0L;

	/**
	 * True from the start of loadExplorerData until its UI-thread callback runs, or until the
	 * callback fails to reach the activity.
	 */
	private boolean mIsLoadingFolderData = false;

	/**
	 * True at the root list; becomes false only when a load with a non-null path completes, and
	 * onBackPressed sets it back to true before reloading the root.
	 */
	private boolean mIsFirstLevel = true;

	/**
	 * Scroll-position key for the root level, which has no folder path of its own.
	 */
	static String ROOT_DUMMY_NAME = "root_dummy";

	public FavoritesFragment() {
		super();
	}

	public FavoritesFragment(int aTabPosition) {
		super(aTabPosition);
	}

	@Override
	public View onCreateView(LayoutInflater aInflater,
							 ViewGroup aContainer,
							 Bundle savedInstanceState) {
		View view = aInflater.inflate(R.layout.favorites_fragment, aContainer, false);

		setupPullToRefresh(view);

		mListOfFoldersAndImagesView = view.findViewById(R.id.listOfImagesAndFoldersView);
		mListOfFoldersAndImagesView.setTopHeroImageTitle(CommonFunctions.getString(R.string.topHero_favorites));

		MyViewForGrid gridView = new MyViewForGrid(getActivity(), 0);
		mListOfFoldersAndImagesView.addView(gridView);

		mListOfFoldersAndImagesView.setImagesViewType(Globals.VIEW_PROPERTIES_TYPE_FAVORITES);
		mListOfFoldersAndImagesView.setTabType(TabsNavigationManager.TAB_FAVORITES);
		mListOfFoldersAndImagesView.setFoldersPainter(CommonFunctions.getFoldersPainter(mListOfFoldersAndImagesView, getActivity()));
		mListOfFoldersAndImagesView.setImagesPainter(CommonFunctions.getImagesPainter(mListOfFoldersAndImagesView, mListOfFoldersAndImagesView.getImagesViewType(), null, getActivity()));

		// The colorful black theme colours the fast scroller by this tab's position; every other
		// theme uses the accent colour.
		mListOfFoldersAndImagesView.setFastScrollerColor(Globals.theme == ThemeManager.THEME_BLACK_COLORFUL ? ThemeManager.getColorForColorfulTheme(getActivity(), mTabPosition) : ThemeManager.getAccentColor(getActivity()));

		// Saving on each scroll change keeps the stored position current for when the user returns
		// to this level.
		mListOfFoldersAndImagesView.setOnScrollChangedListener((scrollX, scrollY, oldScrollX, oldScrollY) -> {
			if (getActivity() instanceof MainFragmentActivity) {
				rememberCurrentFolderScroll();
			}
		});

		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		// The receiver is active only while resumed, so onFoldersScanned runs here to catch up on
		// any scan finished while paused.
		registerBroadcastReceivers();

		onFoldersScanned();
	}

	@Override
	public void onPause() {
		super.onPause();

		// Failures while unregistering are only logged, so pausing continues.
		try {
			LocalBroadcastManager.getInstance(Globals.mApplicationContext).unregisterReceiver(mBroadcastReceiver);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void registerBroadcastReceivers() {
		// The spaceNavigationLayoutFinished action is part of the filter but has no case in the
		// switch below, so it arrives and is ignored.
		final IntentFilter intentFilter = new IntentFilter("com.dordavio.quicksimplegallery.bitmapLoaded");
		intentFilter.addAction("com.dordavio.quicksimplegallery.foldersScanned");
		intentFilter.addAction("com.dordavio.quicksimplegallery.spaceNavigationLayoutFinished");
		intentFilter.addAction("com.dordavio.quicksimplegallery.favoriteFoldersChanged");

		mBroadcastReceiver = new BroadcastReceiver() {

			@Override
			public void onReceive(Context aContext, Intent aIntent) {
				if (aIntent == null || aIntent.getAction() == null) return;

				switch (aIntent.getAction()) {
					// A loaded bitmap only needs a redraw; a folder scan or a change to the
					// favorites reloads the current level.
					case "com.dordavio.quicksimplegallery.bitmapLoaded":
						invalidateUI();
						break;
					case "com.dordavio.quicksimplegallery.foldersScanned":
						onFoldersScanned();
						break;
					case "com.dordavio.quicksimplegallery.favoriteFoldersChanged":
						onFoldersScanned();
						break;
				}
			}
		};

		LocalBroadcastManager.getInstance(Globals.mApplicationContext).registerReceiver(mBroadcastReceiver, intentFilter);
	}

	@Override
	public void invalidateUI() {
		mListOfFoldersAndImagesView.invalidate();
	}

	private void onFoldersScanned() {
		// At the root a null path loads the favorites list; inside a folder that folder is
		// reloaded; with no stored path and not at the root, nothing is loaded.
		if (mIsFirstLevel) loadExplorerData(null);
		else if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() != null) loadExplorerData(mListOfFoldersAndImagesView.mExplorerFoldersState.getPath());
	}

	private void loadExplorerData(final String folderPath) {
		mIsLoadingFolderData = true;
		ImageFinder imageFinder = new ImageFinder(1,
				folderPath,
				(aFolders, aImages) -> {
					// getActivity() returns null once the fragment is detached; the resulting
					// exception is caught below, where the flag is reset so taps and back work
					// again.
					try {
						getActivity().runOnUiThread(() -> {
							mIsLoadingFolderData = false;
							final ArrayList<ImageAdapterItem> filteredImages = new ArrayList<>();

							// Only images are filtered; for example, with a filter enabled, each
							// image for which filterOutItem returns true is dropped, while the
							// folder list passes unchanged.
							if (Globals.mMediaFilter.isAnyFilterEnabled()) {
								for (final ImageAdapterItem item : aImages) {
									if (Globals.mMediaFilter.filterOutItem(item)) continue;

									filteredImages.add(item);
								}
							} else {
								filteredImages.addAll(aImages);
							}

							// A completed null-path load never sets the flag back to true;
							// onBackPressed does that before requesting the root.
							if (folderPath != null) mIsFirstLevel = false;

							mListOfFoldersAndImagesView.mFolders = aFolders;
							mListOfFoldersAndImagesView.mImages = filteredImages;
							// Both lists must be assigned before addImagesToFolders runs, since it
							// works on them.
							mListOfFoldersAndImagesView.addImagesToFolders();

							// The key matches rememberCurrentFolderScroll: ROOT_DUMMY_NAME at the
							// root, otherwise the folder path.
							mListOfFoldersAndImagesView.mScrollToOnNextUpdate = ScrollPositionManager.getScrollPosition(mIsFirstLevel ? ROOT_DUMMY_NAME : folderPath);

							// The path is set before setTitle and notifyChanges because both read
							// mExplorerFoldersState.
							mListOfFoldersAndImagesView.mExplorerFoldersState.setPath(folderPath);
							// The title is changed only while this fragment is resumed, so a
							// background reload does not retitle the activity.
							if (isResumed()) setTitle();
							notifyChanges();

							mListOfFoldersAndImagesView.invalidate();

							// When the reload leaves nothing selected, the action mode is
							// cancelled, but only when Favorites is the activity's current
							// fragment.
							if (shouldCancelActionMode()) {
								final FragmentActivity activity = getActivity();

								if (activity instanceof MainFragmentActivity) {
									final MainFragmentActivity mainFragmentActivity = (MainFragmentActivity) activity;

									if (mainFragmentActivity.getCurrentFragment() instanceof FavoritesFragment) {
										mainFragmentActivity.cancelActionMode();
									}
								}
							}
						});
					} catch (Exception e) {
						// The fragment may no longer be attached to an activity
						mIsLoadingFolderData = false;
					}
				});

		imageFinder.start();
	}

	@Override
	public void processSingleTapUpOnFolder(final FolderAdapterItem aItem) {
		if (aItem == null) return;
		// Taps during a load are ignored so a second load cannot start over the first.
		if (mIsLoadingFolderData) return;

		// A locked folder opens only through onPinPatternCorrect, which posts the real open with a
		// 50 ms delay; cancelling the dialog leaves the current level as it is.
		if (Globals.mLockedFolders.contains(aItem.mFolderPath)) {
			final PinPatternDialogFragment pinPatternDialogFragment =
					PinPatternDialogFragment.newInstance(PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD,
							Globals.currentProtectionString,
							Globals.isUsingPin);

			pinPatternDialogFragment.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
				@Override
				public void onPinPatternCorrect() {
					final Handler handler = new Handler();
					handler.postDelayed(() -> {
						processSingleTapUpOnFolderInternal(aItem);
					}, 50);
				}

				@Override
				public void onDialogCanceled() {
				}
			});

			pinPatternDialogFragment.show(getActivity().getSupportFragmentManager(), "pinPatternDialog");
		} else {
			processSingleTapUpOnFolderInternal(aItem);
		}
	}

	/**
	 * The current level's scroll is saved before leaving it. setTitle here runs before the load
	 * completes, so it shows the name still stored in mExplorerFoldersState; the load callback
	 * sets the title again.
	 */
	public void processSingleTapUpOnFolderInternal(final FolderAdapterItem aItem) {
		if (aItem == null) return;

		rememberCurrentFolderScroll();
		loadExplorerData(aItem.mFolderPath);

		setTitle();
	}

	/**
	 * Returning false lets the activity handle back (at the root or with an action mode open);
	 * true means it was consumed. During a load, true is returned without navigating, so back
	 * neither exits nor starts a second load.
	 */
	public boolean onBackPressed() {
		if (mIsFirstLevel) return false;
		if (mIsLoadingFolderData) return true;

		rememberCurrentFolderScroll();

		final FragmentActivity activity = getActivity();

		if (activity instanceof MainFragmentActivity) {
			if (((MainFragmentActivity) activity).mActionMode != null) return false;
		}

		if (!mIsFirstLevel) {
			// The flag is set before the load so the callback restores the root scroll under
			// ROOT_DUMMY_NAME.
			mIsFirstLevel = true;
			loadExplorerData(null);
		}

		setTitle();

		return true;
	}

	@Override
	public void notifyChanges() {
		final String currentFolderPath = mListOfFoldersAndImagesView != null && mListOfFoldersAndImagesView.mExplorerFoldersState != null && mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() != null ? mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() : null;

		// Both painters are rebuilt on every change, the image painter receiving the current
		// folder path, which is null at the root.
		mListOfFoldersAndImagesView.setFoldersPainter(CommonFunctions.getFoldersPainter(mListOfFoldersAndImagesView, getActivity()));
		mListOfFoldersAndImagesView.setImagesPainter(CommonFunctions.getImagesPainter(mListOfFoldersAndImagesView, mListOfFoldersAndImagesView.getImagesViewType(), currentFolderPath, getActivity()));

		mListOfFoldersAndImagesView.notifyChanges();
	}

	@Override
	public boolean shouldCancelActionMode() {
		// True only when neither images nor folders are selected.
		return mListOfFoldersAndImagesView.getSelectedImages().size() == 0 && mListOfFoldersAndImagesView.getSelectedFolders().size() == 0;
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

	@Override
	public void selectOrDeselectAllItems(boolean aSelect) {
		// Only one kind is affected: images when any image is selected, otherwise folders. For
		// example, with one image selected, select-all marks every image and no folder. The view
		// is not told to redraw here.
		final ArrayList<? extends AdapterItem> items = mListOfFoldersAndImagesView.areImagesSelected() ? mListOfFoldersAndImagesView.mImages : mListOfFoldersAndImagesView.mFolders;

		for (int i = 0, length = items.size(); i < length; i++) {
			items.get(i).isSelected = aSelect;
		}
	}

	@Override
	public CustomOrderMenu getTopOptionsMenu(boolean aSpaceNavigation) {
		return CustomMenuManager.getNestedFoldersTopMenu();
	}

	@Override
	public CustomOrderMenu getBottomOptionsMenu(boolean aSpaceNavigation) {
		return CustomMenuManager.getNestedFoldersBottomMenu();
	}

	@Override
	public CustomOrderMenu getIconsForOptionsMenuSpaceNavigation(boolean aFab) {
		return CustomMenuManager.getNestedFoldersIconsForSpaceNavigation();
	}

	@Override
	public CustomOrderMenu getMenuItemsForOptionsMenuSpaceNavigation(boolean aFab) {
		return CustomMenuManager.getNestedFoldersMenuItemsForSpaceNavigation();
	}

	@Override
	public CustomOrderMenuItem getFABMenuItem() {
		return CustomMenuManager.getNestedFoldersFABForSpaceNavigation();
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

	@Override
	public String getCurrentFolder() {
		// Returns "" before the view exists, null at the root or when no state is set, otherwise
		// the folder path.
		if (mListOfFoldersAndImagesView == null) return "";
		if (mListOfFoldersAndImagesView.mExplorerFoldersState == null) return null;
		if (mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() == null) return null;

		return mListOfFoldersAndImagesView.mExplorerFoldersState.getPath();
	}

	private void rememberCurrentFolderScroll() {
		if (mIsFirstLevel) {
			ScrollPositionManager.setScrollPosition(ROOT_DUMMY_NAME, mListOfFoldersAndImagesView.getScrollY());
		} else if (mListOfFoldersAndImagesView.mExplorerFoldersState != null && mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() != null) {
			ScrollPositionManager.setScrollPosition(mListOfFoldersAndImagesView.mExplorerFoldersState.getPath(), mListOfFoldersAndImagesView.getScrollY());
		}
	}

	@Override
	public void saveViewProperties(int aSortType, boolean aIsSortingAscending, int aViewStyle, boolean aShowGroups, int aGroupType) {
		// At the root the path is null, so root settings and each folder's settings are saved
		// under separate keys; getViewProperties reads with the same key.
		final String folderPath = mListOfFoldersAndImagesView != null && mListOfFoldersAndImagesView.mExplorerFoldersState != null ? mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() : null;

		Globals.mDatabaseWrapper.saveOrUpdateViewPropertiesForImageFolder(getViewPropertiesMode(),
				folderPath,
				aSortType,
				aIsSortingAscending ? 1 : 0,
				aViewStyle,
				aShowGroups,
				aGroupType);
	}

	@Override
	public DatabaseCreator.TableViewProperties getViewProperties() {
		final String folderPath = mListOfFoldersAndImagesView != null && mListOfFoldersAndImagesView.mExplorerFoldersState != null && mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() != null ? mListOfFoldersAndImagesView.mExplorerFoldersState.getPath() : null;
		return Globals.mDatabaseWrapper.loadViewProperties(getViewPropertiesMode(), folderPath);
	}

	void setTitle() {
		if (mListOfFoldersAndImagesView != null && mListOfFoldersAndImagesView.mExplorerFoldersState != null) {
			// Requires an attached activity; the name comes from the view's folder state.
			getActivity().setTitle(mListOfFoldersAndImagesView.mExplorerFoldersState.getName());
		}
	}

	@Override
	public void onFragmentActivated() {
		setTitle();
	}

	@Override
	public boolean maySelectImages() {
		// Images and folders are never selected together: images are selectable only while no
		// folder is selected, and folders only while no image is.
		return !mListOfFoldersAndImagesView.areFoldersSelected();
	}

	@Override
	public boolean maySelectFolders() {
		return !mListOfFoldersAndImagesView.areImagesSelected();
	}

	@Override
	public int getFolderViewStyle() {
		// Folder display settings come from global favorites values, not from per-folder view
		// properties.
		return Globals.favoriteFoldersViewStyle;
	}

	@Override
	public int getFolderSortType() {
		return Globals.favoriteFoldersSortType;
	}

	@Override
	public boolean getIsSortingAscending() {
		return Globals.favoriteFoldersSortIsAscending;
	}

	@Override
	public int getViewPropertiesMode() {
		return Globals.VIEW_PROPERTIES_TYPE_FAVORITES;
	}
}
