/*
 * Builds, caches, saves and renders the user-reorderable menus for the folder list, image list,
 * nested folder list and image viewer screens, plus fixed menus for the recycle bin and space
 * navigation layouts. Each saved menu has a create method holding its default items. It also has a
 * getter that, on the first call, merges those defaults with JSON stored in SharedPreferences
 * through setupMenu and keeps the result in a static field. A branch in
 * saveMenusToSharedPreferences writes that cached instance back. addMenuItemsToTopToolbar and
 * fillOverflowMenu turn a CustomOrderMenu into Android Menu entries, handing items with child
 * entries to addSubmenu, addSubmenuItems and processItemWithSubmenu. Globals.mApplicationContext
 * must be set before the first getter runs, because loading reads preferences through it.
 */
package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SubMenu;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenu;
import com.dordavio.quicksimplegallery.menu.CustomOrderMenuItem;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state here is static, so each cached menu is one object shared by every screen in the
 * process. A change made to a returned menu is seen by all callers at once, but it reaches disk
 * only when saveMenusToSharedPreferences is called with that menu's id.
 */
public class CustomMenuManager {
	/**
	 * These ids select a menu in getMenu, getDefaultMenu, saveMenusToSharedPreferences and
	 * isTopToolbar, and become mId of the built CustomOrderMenu. Those switches cover the values 1
	 * to 12.
	 */
	public static final int MENU_FOLDERS_TOP = 1;
	public static final int MENU_FOLDERS_BOTTOM = 2;
	public static final int MENU_CONTEXT_FOLDERS_TOP = 3;
	public static final int MENU_CONTEXT_FOLDERS_BOTTOM = 4;
	public static final int MENU_IMAGES_TOP = 5;
	public static final int MENU_IMAGES_BOTTOM = 6;
	public static final int MENU_CONTEXT_IMAGES_TOP = 7;
	public static final int MENU_CONTEXT_IMAGES_BOTTOM = 8;
	public static final int MENU_IMAGE_VIEWER_TOP = 9;
	public static final int MENU_IMAGE_VIEWER_BOTTOM = 10;
	public static final int MENU_NESTED_FOLDERS_TOP = 11;
	public static final int MENU_NESTED_FOLDERS_BOTTOM = 12;
	/**
	 * Value 13 has no case in getMenu, getDefaultMenu, saveMenusToSharedPreferences or
	 * isTopToolbar. For it, getMenu and getDefaultMenu return null, saving writes nothing, and
	 * isTopToolbar returns false.
	 */
	public static final int MENU_CONTEXT_FOLDERS_CUSTOM_ORDER_TOP = 13;

	/**
	 * Item ids are what getJSONStringForMenu writes as "id" and what setupMenu matches saved
	 * entries against. Changing a value makes saved entries for that item stop matching: the saved
	 * entry is dropped, and the item is appended after the matched ones with its default
	 * placement.
	 */
	public static final int ID_ZOOM_IN = 1;
	public static final int ID_ZOOM_OUT = 2;
	public static final int ID_NEXT_IMAGE = 3;
	public static final int ID_PREVIOUS_IMAGE = 4;
	public static final int ID_ROTATE_CLOCKWISE_IMAGE_VIEWER = 5;
	public static final int ID_ROTATE_COUNTER_CLOCKWISE_IMAGE_VIEWER = 6;
	public static final int ID_EDIT = 7;
	public static final int ID_RENAME = 8;
	public static final int ID_SHARE = 9;
	public static final int ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION = 10;
	public static final int ID_SLIDESHOW = 11;
	public static final int ID_DETAILS = 12;
	public static final int ID_SORT_FOLDERS = 13;
	public static final int ID_NEW_FOLDER = 14;
	public static final int ID_SHOW_HIDDEN_FOLDERS = 15;
	public static final int ID_HIDE_HIDDEN_FOLDERS = 16;
	public static final int ID_SETTINGS = 17;
	public static final int ID_CAMERA = 18;
	public static final int ID_SORT_IMAGES = 19;
	public static final int ID_CREATE_NOMEDIA_FILE = 20;
	public static final int ID_DELETE_NOMEDIA_FILE = 21;
	public static final int ID_EXCLUDE_FOLDER = 22;
	public static final int ID_COPY_IMAGES = 23;
	public static final int ID_MOVE_IMAGES = 24;
	public static final int ID_FOLDERS_INCREASE_COLUMN_COUNT = 25;
	public static final int ID_FOLDERS_DECREASE_COLUMN_COUNT = 26;
	public static final int ID_PICK_MULTIPLE_OK = 27;
	public static final int ID_REFRESH_THUMBNAILS = 28;
	public static final int ID_IMAGES_INCREASE_COLUMN_COUNT = 29;
	public static final int ID_IMAGES_DECREASE_COLUMN_COUNT = 30;
	public static final int ID_PIN_FOLDER = 31;
	public static final int ID_DELETE_FOLDER = 32;
	public static final int ID_UNPIN_FOLDER = 33;
	public static final int ID_SET_IMAGE_AS = 34;
	public static final int ID_SORT_FOLDERS_IMAGES = 35;
	public static final int ID_ROTATE_SUBMENU = 36;
	public static final int ID_ROTATE_90_CLOCKWISE = 37;
	public static final int ID_ROTATE_90_COUNTER_CLOCKWISE = 38;
	public static final int ID_ROTATE_180 = 39;
	public static final int ID_COPY_MOVE_IMAGES = 40;
	public static final int ID_TOGGLE_FILENAME_VISIBILITY = 41;
	public static final int ID_SET_COVER_IMAGE_SUBMENU = 42;
	/**
	 * Several ids here, this one included, are used both with the short constructor and with the
	 * longer form that carries child entries, depending on which menu builds them; the id alone
	 * does not decide whether a submenu appears.
	 */
	public static final int ID_RESTORE_FROM_RECYCLE_BIN = 45;
	public static final int ID_INFO_PANEL = 46;
	public static final int ID_DELETE_ALL = 47;
	public static final int ID_LOCK_FOLDER = 48;
	public static final int ID_UNLOCK_FOLDER = 49;
	public static final int ID_SWITCH_TO_ALL_IMAGES_VIEW = 50;
	public static final int ID_SWITCH_TO_FOLDERS_VIEW = 51;
	public static final int ID_TOGGLE_FAVORITE = 52;
	public static final int ID_SWITCH_TO_FOLDER_CUSTOM_SORT = 53;
	public static final int ID_SAVE_CUSTOM_ORDER = 54;
	public static final int ID_RESET_CUSTOM_ORDER = 55;
	public static final int ID_CANCEL_CUSTOM_ORDER = 56;
	public static final int ID_CHANGE_MEDIA_VIEWER_BACKGROUND = 57;
	public static final int ID_FILTER_IMAGES = 58;
	public static final int ID_SET_FOLDER_FAVORITE = 59;
	public static final int ID_UNSET_FOLDER_FAVORITE = 60;
	public static final int ID_FOLDER_FAVORITE = 61;
	public static final int ID_SET_IMAGE_FAVORITE = 62;
	public static final int ID_UNSET_IMAGE_FAVORITE = 63;
	public static final int ID_IMAGE_FAVORITE = 64;
	public static final int ID_TOGGLE_IMAGE_FAVORITE = 65;
	public static final int ID_TOGGLE_FOLDER_FAVORITE = 66;

	/**
	 * Name of the SharedPreferences file that holds every saved menu, one JSON string per key
	 * below. These key values are what sits on disk, so changing one leaves the old stored layout
	 * unread and that menu starts again from its defaults.
	 */
	public static String PREFERENCES_NAME = "menuPreferences";
	public static String PREFERENCES_FOLDERS_TOP_MENU = "foldersTopMenu";
	public static String PREFERENCES_FOLDERS_BOTTOM_MENU = "foldersBottomMenu";
	public static String PREFERENCES_FOLDERS_TOP_CONTEXT_MENU = "foldersTopContextMenu";
	public static String PREFERENCES_FOLDERS_BOTTOM_CONTEXT_MENU = "foldersBottomContextMenu";
	public static String PREFERENCES_IMAGES_TOP_MENU = "imagesTopMenu";
	public static String PREFERENCES_IMAGES_BOTTOM_MENU = "imagesBottomMenu";
	public static String PREFERENCES_IMAGES_TOP_CONTEXT_MENU = "imagesTopContextMenu";
	public static String PREFERENCES_IMAGES_BOTTOM_CONTEXT_MENU = "imagesBottomContexMenu";
	public static String PREFERENCES_IMAGE_VIEWER_TOP_MENU = "imageViewerTopMenu";
	public static String PREFERENCES_IMAGE_VIEWER_BOTTOM_MENU = "imageViewerBottomMenu";
	public static String PREFERENCES_NESTED_FOLDERS_TOP = "nestedFoldersTopMenu";
	public static String PREFERENCES_NESTED_FOLDERS_BOTTOM = "nestedFoldersBottomMenu";

	/**
	 * Lazily filled caches, null until the matching getter first runs. Nothing in this class sets
	 * them back to null, so preferences written later by other means are not reloaded into a menu
	 * that is already cached.
	 */
	private static CustomOrderMenu mFoldersBottomMenu;
	private static CustomOrderMenu mFoldersTopMenu;
	private static CustomOrderMenu mFoldersCustomOrderTopContextMenu;
	
	private static CustomOrderMenu mFoldersTopContextMenu;
	private static CustomOrderMenu mFoldersBottomContextMenu;
	private static CustomOrderMenu mImagesTopMenu;
	private static CustomOrderMenu mImagesBottomMenu;
	private static CustomOrderMenu mImagesTopContextMenu;
	private static CustomOrderMenu mImagesBottomContextMenu;
	private static CustomOrderMenu mImageViewerTopMenu;
	private static CustomOrderMenu mImageViewerBottomMenu;
	private static CustomOrderMenu mNestedFoldersTopMenu;
	private static CustomOrderMenu mNestedFoldersBottomMenu;
	
	/**
	 * Filled once by getMediaViewerBackgrounds and reused afterwards. Its order is the order in
	 * which addSubmenuItems lists the background choices.
	 */
	static ArrayList<MediaViewerBackground> mMediaViewerBackgrounds = new ArrayList<>();

	/**
	 * Built fresh on each call and never cached or saved. Its mId is ID_PICK_MULTIPLE_OK rather
	 * than one of the MENU_ values, so getMenu and saveMenusToSharedPreferences never reach it.
	 */
	public static CustomOrderMenu getPickMultipleImagesContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(ID_PICK_MULTIPLE_OK);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_PICK_MULTIPLE_OK, R.id.pickMultipleImagesMenuItem, R.raw.svg_done, R.string.general_ok, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);

		return menu;
	}

	/**
	 * List order is the default display order, and each item's visibility constant is its default
	 * placement. setupMenu later reorders these same objects and overwrites their actionType from
	 * stored JSON, so items that start hidden here, such as zoom and next/previous, can be given
	 * another placement by a stored entry.
	 */
	private static CustomOrderMenu createImageViewerTopMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);

		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SLIDESHOW, R.id.slideshowMenuItem, R.raw.svg_slideshow, R.string.imageViewer_slideshow, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION, R.id.deleteImageMenuItem, R.raw.svg_delete, R.string.imageViewer_delete, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DETAILS, R.id.detailsMenuItem, R.raw.svg_information, R.string.imageViewer_details, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_SHARE, R.id.shareImagesMenuItem, R.raw.svg_share, R.string.imageViewer_share, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		// The longer constructor is used for entries that open child items. addSubmenu recognizes
		// this entry by its menuId and addSubmenuItems supplies copy and move children, while the
		// separate copy and move items further down start hidden.
		item = new CustomOrderMenuItem(ID_COPY_MOVE_IMAGES, R.id.copyMoveImagesToMenuItem, R.raw.svg_copy, R.string.listOfImages_copyMoveMenuItem, 1,
				R.raw.svg_copy, R.id.copyMoveImagesToMenuItemSubmenu, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_COPY_IMAGES, R.id.copyImagesToMenuItem, R.raw.svg_copy, R.string.imageViewer_copy, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_MOVE_IMAGES, R.id.moveImagesToMenuItem, R.raw.svg_move, R.string.imageViewer_move, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_ROTATE_SUBMENU, R.id.rotateSubmenu, R.raw.svg_rotate_clockwise, R.string.imageViewer_rotate, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_EDIT, R.id.editImageMenuItem, R.raw.svg_edit, R.string.imageViewer_edit, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_RENAME, R.id.renameImageMenuItem, R.raw.svg_rename, R.string.imageViewer_rename, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_SET_IMAGE_AS, R.id.setAsMenuItem, R.raw.svg_set_as, R.string.imageViewer_setAsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_ZOOM_IN, R.id.zoomInMenuItem, R.raw.svg_magnify_plus, R.string.imageViewer_zoomIn, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_ZOOM_OUT, R.id.zoomOutMenuItem, R.raw.svg_magnify_minus, R.string.imageViewer_zoomOut, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_NEXT_IMAGE, R.id.nextImageMenuItem, R.raw.svg_left, R.string.imageViewer_nextImage, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_PREVIOUS_IMAGE, R.id.previousImageMenuItem, R.raw.svg_right, R.string.imageViewer_previousImage, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_INFO_PANEL, R.id.infoPanelMenuItem, R.raw.svg_info_panel, R.string.imageViewer_infoPanelMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);

		return menu;
	}

	/**
	 * Holds the same items as the top viewer menu, plus a favorite toggle icon after copy/move,
	 * and may append the background choice entry at the end.
	 */
	private static CustomOrderMenu createImageViewerBottomMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);

		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SLIDESHOW, R.id.slideshowMenuItem, R.raw.svg_slideshow, R.string.imageViewer_slideshow, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION, R.id.deleteImageMenuItem, R.raw.svg_delete, R.string.imageViewer_delete, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DETAILS, R.id.detailsMenuItem, R.raw.svg_information, R.string.imageViewer_details, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SHARE, R.id.shareImagesMenuItem, R.raw.svg_share, R.string.imageViewer_share, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_COPY_MOVE_IMAGES, R.id.copyMoveImagesToMenuItem, R.raw.svg_copy, R.string.listOfImages_copyMoveMenuItem, 1,
                R.raw.svg_copy, R.id.copyMoveImagesToMenuItemSubmenu, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_TOGGLE_FAVORITE, R.id.toggleImageFavoriteMenuItem, R.raw.svg_heart, R.string.imageViewer_toggleFavoriteMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);

		item = new CustomOrderMenuItem(ID_COPY_IMAGES, R.id.copyImagesToMenuItem, R.raw.svg_copy, R.string.imageViewer_copy, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_MOVE_IMAGES, R.id.moveImagesToMenuItem, R.raw.svg_move, R.string.imageViewer_move, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_ROTATE_SUBMENU, R.id.rotateSubmenu, R.raw.svg_rotate_clockwise, R.string.imageViewer_rotate, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_EDIT, R.id.editImageMenuItem, R.raw.svg_edit, R.string.imageViewer_edit, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_RENAME, R.id.renameImageMenuItem, R.raw.svg_rename, R.string.imageViewer_rename, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SET_IMAGE_AS, R.id.setAsMenuItem, R.raw.svg_set_as, R.string.imageViewer_setAsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_ZOOM_IN, R.id.zoomInMenuItem, R.raw.svg_magnify_plus, R.string.imageViewer_zoomIn, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_ZOOM_OUT, R.id.zoomOutMenuItem, R.raw.svg_magnify_minus, R.string.imageViewer_zoomOut, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_NEXT_IMAGE, R.id.nextImageMenuItem, R.raw.svg_left, R.string.imageViewer_nextImage, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_PREVIOUS_IMAGE, R.id.previousImageMenuItem, R.raw.svg_right, R.string.imageViewer_previousImage, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_INFO_PANEL, R.id.infoPanelMenuItem, R.raw.svg_info_panel, R.string.imageViewer_infoPanelMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);

		// The background entry exists only when this check is true. When it is false, setupMenu
		// finds no default for a stored ID_CHANGE_MEDIA_VIEWER_BACKGROUND entry and drops it, so
		// the cached menu holds only the items built here.
		if (AppVersionsManager.isGalleryElitePro()){
			item = new CustomOrderMenuItem(ID_CHANGE_MEDIA_VIEWER_BACKGROUND, R.id.changeMediaViewerBackgroundMenuItem, R.raw.svg_change_background,
					R.string.imageViewer_changeMediaViewerBackground, 3,
					R.raw.svg_change_background, R.id.changeMediaViewerBackgroundSubmenu, CustomOrderMenuItem.VISIBILITY_HIDDEN);
			menu.mItems.add(item);
		}

		return menu;
	}

	/**
	 * The first call builds the defaults, merges stored JSON into them and caches the result.
	 * Every later call returns that same object without reading preferences. The other getters for
	 * saved menus follow this pattern with their own key and create method.
	 */
	public static CustomOrderMenu getImageViewerTopMenu(){
		if(mImageViewerTopMenu == null){
			mImageViewerTopMenu = loadMenusFromSharedPreferences(PREFERENCES_IMAGE_VIEWER_TOP_MENU, createImageViewerTopMenu(MENU_IMAGE_VIEWER_TOP));
		}

		return mImageViewerTopMenu;
	}

	/**
	 * Same lazy pattern, keyed by PREFERENCES_IMAGE_VIEWER_BOTTOM_MENU. Any edition check inside
	 * createImageViewerBottomMenu is applied only at this first load.
	 */
	public static CustomOrderMenu getImageViewerBottomMenu(){
		if(mImageViewerBottomMenu == null){
			mImageViewerBottomMenu = loadMenusFromSharedPreferences(PREFERENCES_IMAGE_VIEWER_BOTTOM_MENU, createImageViewerBottomMenu(MENU_IMAGE_VIEWER_BOTTOM));
		}

		return mImageViewerBottomMenu;
	}

	/**
	 * Default layout for the folder list top toolbar. Sort, new folder and camera are icons;
	 * filter and column count start hidden; custom sort and settings go to overflow.
	 */
	private static CustomOrderMenu createFoldersTopMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
        CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SORT_FOLDERS, R.id.sortFoldersMenuItem, R.raw.svg_sort, R.string.listOfFolders_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_NEW_FOLDER, R.id.newFolderMenuItem, R.raw.svg_new_folder2, R.string.listOfFolders_newFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera, R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_FILTER_IMAGES, R.id.filterImages, R.raw.svg_filter_outline, R.string.listOfImages_filterImages, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SWITCH_TO_FOLDER_CUSTOM_SORT, R.id.switchToFoldersCustomSort, R.raw.svg_custom_sort, R.string.listOfFolders_customSort, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_FOLDERS_INCREASE_COLUMN_COUNT, R.id.foldersIncreaseColumnCount, R.raw.svg_increase_column_count, R.string.listOfFolders_increaseColumnCount, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_FOLDERS_DECREASE_COLUMN_COUNT, R.id.foldersDecreaseColumnCount, R.raw.svg_decrease_column_count, R.string.listOfFolders_decreaseColumnCount, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
       	item = new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);

		// The cache is filled only once, so the result of this check at first load decides for the
		// rest of the process whether the two switch-view items exist in the cached top menu.
		if (AppVersionsManager.isGallery()) {
			item = new CustomOrderMenuItem(ID_SWITCH_TO_ALL_IMAGES_VIEW, R.id.switchToAllImagesViewMenuItem, R.raw.svg_decrease_column_count, R.string.listOfFolders_switchToAllImagesView, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
			menu.mItems.add(item);
			item = new CustomOrderMenuItem(ID_SWITCH_TO_FOLDERS_VIEW, R.id.switchToFoldersViewMenuItem, R.raw.svg_decrease_column_count, R.string.listOfFolders_switchToFoldersView, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
			menu.mItems.add(item);
		}

		return menu;
	}

	/**
	 * Unlike the other create methods, this one sets mIsVisible to true explicitly; the others
	 * keep whatever the CustomOrderMenu constructor assigns. When stored JSON exists, setupMenu
	 * replaces the flag with the stored "isVisible" value.
	 */
	private static CustomOrderMenu createFoldersBottomMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		menu.mIsVisible = true;
        CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SORT_FOLDERS, R.id.sortFoldersMenuItem, R.raw.svg_sort, R.string.listOfFolders_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_NEW_FOLDER, R.id.newFolderMenuItem, R.raw.svg_new_folder2, R.string.listOfFolders_newFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera, R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_FILTER_IMAGES, R.id.filterImages, R.raw.svg_filter_outline, R.string.listOfImages_filterImages, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SWITCH_TO_FOLDER_CUSTOM_SORT, R.id.switchToFoldersCustomSort, R.raw.svg_custom_sort, R.string.listOfFolders_customSort, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_FOLDERS_INCREASE_COLUMN_COUNT, R.id.foldersIncreaseColumnCount, R.raw.svg_increase_column_count, R.string.listOfFolders_increaseColumnCount, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_FOLDERS_DECREASE_COLUMN_COUNT, R.id.foldersDecreaseColumnCount, R.raw.svg_decrease_column_count, R.string.listOfFolders_decreaseColumnCount, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);

        return menu;
	}

	/**
	 * Cached like getImageViewerTopMenu, keyed by PREFERENCES_FOLDERS_BOTTOM_MENU.
	 */
	public static CustomOrderMenu getFoldersBottomMenu(){
		if(mFoldersBottomMenu == null){
			mFoldersBottomMenu = loadMenusFromSharedPreferences(PREFERENCES_FOLDERS_BOTTOM_MENU, createFoldersBottomMenu(MENU_FOLDERS_BOTTOM));
		}

		return mFoldersBottomMenu;
	}

	/**
	 * Cached like the other getters, keyed by PREFERENCES_FOLDERS_TOP_MENU.
	 */
	public static CustomOrderMenu getFoldersTopMenu(){
		if(mFoldersTopMenu == null){
			mFoldersTopMenu = loadMenusFromSharedPreferences(PREFERENCES_FOLDERS_TOP_MENU, createFoldersTopMenu(MENU_FOLDERS_TOP));
		}

		return mFoldersTopMenu;
	}

	/**
	 * Default image list top toolbar. With no stored JSON and maxNumberOfItems 3,
	 * addMenuItemsToTopToolbar shows sort, slideshow and camera as icons. The filename toggle and
	 * settings go to overflow because the slots are used up, and the three hidden items are
	 * skipped.
	 */
	private static CustomOrderMenu createImagesTopMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SORT_IMAGES, R.id.sortImagesMenuItem, R.raw.svg_sort, R.string.listOfImages_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SLIDESHOW, R.id.slideshowMenuItem, R.raw.svg_slideshow, R.string.listOfImages_slideshow, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera, R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_FILTER_IMAGES, R.id.filterImages, R.raw.svg_filter_outline, R.string.listOfImages_filterImages, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_TOGGLE_FILENAME_VISIBILITY, R.id.toggleFilenameVisibility, R.raw.svg_card, R.string.listOfImages_toggleFilenameVisibility, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_IMAGES_INCREASE_COLUMN_COUNT, R.id.imagesIncreaseColumnCount, R.raw.svg_increase_column_count, R.string.listOfImages_increaseColumnCount, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_IMAGES_DECREASE_COLUMN_COUNT, R.id.imagesDecreaseColumnCount, R.raw.svg_decrease_column_count, R.string.listOfImages_decreaseColumnCount, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
       	item = new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);

		return menu;
	}

	/**
	 * Bottom image list variant. It holds the same items as the top one, but filter and settings
	 * are icons and the two column count items come last.
	 */
	private static CustomOrderMenu createImagesBottomMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SORT_IMAGES, R.id.sortImagesMenuItem, R.raw.svg_sort, R.string.listOfImages_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SLIDESHOW, R.id.slideshowMenuItem, R.raw.svg_slideshow, R.string.listOfImages_slideshow, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera, R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_TOGGLE_FILENAME_VISIBILITY, R.id.toggleFilenameVisibility, R.raw.svg_card, R.string.listOfImages_toggleFilenameVisibility, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_FILTER_IMAGES, R.id.filterImages, R.raw.svg_filter_outline, R.string.listOfImages_filterImages, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
       	item = new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_IMAGES_INCREASE_COLUMN_COUNT, R.id.imagesIncreaseColumnCount, R.raw.svg_increase_column_count, R.string.listOfImages_increaseColumnCount, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_IMAGES_DECREASE_COLUMN_COUNT, R.id.imagesDecreaseColumnCount, R.raw.svg_decrease_column_count, R.string.listOfImages_decreaseColumnCount, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);

		return menu;
	}

	/**
	 * Public and takes a menuId, but it is not cached, not saved and not listed in getMenu or
	 * getDefaultMenu. Each call returns a new menu carrying whatever id is passed in.
	 */
	public static CustomOrderMenu createRecycleBinImagesTopMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_DELETE_ALL, R.id.deleteAllMenuItem, R.raw.svg_delete, R.string.listOfImages_deleteAll, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SORT_IMAGES, R.id.sortImagesMenuItem, R.raw.svg_sort, R.string.listOfImages_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_TOGGLE_FILENAME_VISIBILITY, R.id.toggleFilenameVisibility, R.raw.svg_card, R.string.listOfImages_toggleFilenameVisibility, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);

		return menu;
	}

	public static CustomOrderMenu createRecycleBinImagesBottomMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_DELETE_ALL, R.id.deleteAllMenuItem, R.raw.svg_delete, R.string.listOfImages_deleteAll, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SORT_IMAGES, R.id.sortImagesMenuItem, R.raw.svg_sort, R.string.listOfImages_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_TOGGLE_FILENAME_VISIBILITY, R.id.toggleFilenameVisibility, R.raw.svg_card, R.string.listOfImages_toggleFilenameVisibility, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);

		return menu;
	}

	/**
	 * Cached, keyed by PREFERENCES_IMAGES_TOP_MENU.
	 */
	public static CustomOrderMenu getImagesTopMenu(){
		if(mImagesTopMenu == null){
			mImagesTopMenu = loadMenusFromSharedPreferences(PREFERENCES_IMAGES_TOP_MENU, createImagesTopMenu(MENU_IMAGES_TOP));
		}

		return mImagesTopMenu;
	}

	/**
	 * Cached, keyed by PREFERENCES_IMAGES_BOTTOM_MENU.
	 */
	public static CustomOrderMenu getImagesBottomMenu(){
		if(mImagesBottomMenu == null){
			mImagesBottomMenu = loadMenusFromSharedPreferences(PREFERENCES_IMAGES_BOTTOM_MENU, createImagesBottomMenu(MENU_IMAGES_BOTTOM));
		}

		return mImagesBottomMenu;
	}

	/**
	 * Default top context menu for selected folders. Delete, details and exclude are icons, the
	 * rest go to overflow. The cover image entry uses the longer constructor so that addSubmenu
	 * can render it with pick and default-cover children.
	 */
	private static CustomOrderMenu createFoldersTopContextMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_DELETE_FOLDER, R.id.deleteFolderMenuItem, R.raw.svg_delete, R.string.listOfFolders_deleteFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DETAILS, R.id.folderDetailsMenuItem, R.raw.svg_information, R.string.listOfFolders_details, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_EXCLUDE_FOLDER, R.id.excludeFoldersMenuItem, R.raw.svg_folder_exclude, R.string.listOfFolders_exclude, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_RENAME, R.id.renameFolderMenuItem, R.raw.svg_rename, R.string.listOfFolders_rename, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_PIN_FOLDER, R.id.pinFolderMenuItem, R.raw.svg_pin, R.string.listOfFolders_pinFolder, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_UNPIN_FOLDER, R.id.unpinFolderMenuItem, R.raw.svg_unpin, R.string.listOfFolders_unpinFolder, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
 		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SET_COVER_IMAGE_SUBMENU, R.id.setCoverImageSubmenu, R.raw.svg_set_cover, R.string.listOfFolders_setCoverImage, R.id.setCoverImageSubmenu_dummy,
				R.raw.svg_set_cover, R.string.listOfFolders_setCoverImage, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);

		return menu;
	}

	/**
	 * Uses mId 0, which none of the MENU_ switches handle, so this menu is rebuilt on each call
	 * and its order is never stored.
	 */
	public static CustomOrderMenu createFoldersCustomOrderTop(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_CANCEL_CUSTOM_ORDER, R.id.cancelFoldersCustomOrderMenuItem, R.raw.svg_close, R.string.listOfFolders_cancelCustomOrder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SAVE_CUSTOM_ORDER, R.id.saveFoldersCustomOrderMenuItem, R.raw.svg_save, R.string.listOfFolders_saveCustomOrder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_RESET_CUSTOM_ORDER, R.id.resetFoldersCustomOrderMenuItem, R.raw.svg_reset, R.string.listOfFolders_resetCustomOrder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);

		return menu;
	}

	/**
	 * Bottom context variant for folders. Delete, details, rename, pin and unpin are icons. Among
	 * the saved menus, lock and unlock appear only in this layout, both in overflow.
	 */
	private static CustomOrderMenu createFoldersBottomContextMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_DELETE_FOLDER, R.id.deleteFolderMenuItem, R.raw.svg_delete, R.string.listOfFolders_deleteFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DETAILS, R.id.folderDetailsMenuItem, R.raw.svg_information, R.string.listOfFolders_details, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_RENAME, R.id.renameFolderMenuItem, R.raw.svg_rename, R.string.listOfFolders_rename, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_PIN_FOLDER, R.id.pinFolderMenuItem, R.raw.svg_pin, R.string.listOfFolders_pinFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_UNPIN_FOLDER, R.id.unpinFolderMenuItem, R.raw.svg_unpin, R.string.listOfFolders_unpinFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
 		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_EXCLUDE_FOLDER, R.id.excludeFoldersMenuItem, R.raw.svg_folder_exclude, R.string.listOfFolders_exclude, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SET_COVER_IMAGE_SUBMENU, R.id.setCoverImageSubmenu, R.raw.svg_set_cover, R.string.listOfFolders_setCoverImage, R.id.setCoverImageSubmenu_dummy,
				0, R.string.listOfFolders_setCoverImage, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_LOCK_FOLDER, R.id.lockFolderMenuItem, R.raw.svg_lock, R.string.listOfFolders_lockFolder, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_UNLOCK_FOLDER, R.id.unlockFolderMenuItem, R.raw.svg_unlock, R.string.listOfFolders_unlockFolder, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);

		return menu;
	}

	/**
	 * Recycle bin folder context layouts are fixed, use mId 0 and are rebuilt on every call. This
	 * top version shows only delete as an icon and puts pin, unpin and cover in overflow.
	 */
	public static CustomOrderMenu createRecycleFoldersTopContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_DELETE_FOLDER, R.id.deleteFolderMenuItem, R.raw.svg_delete, R.string.listOfFolders_deleteFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_PIN_FOLDER, R.id.pinFolderMenuItem, R.raw.svg_pin, R.string.listOfFolders_pinFolder, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_UNPIN_FOLDER, R.id.unpinFolderMenuItem, R.raw.svg_unpin, R.string.listOfFolders_unpinFolder, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SET_COVER_IMAGE_SUBMENU, R.id.setCoverImageSubmenu, R.raw.svg_set_cover, R.string.listOfFolders_setCoverImage, R.id.setCoverImageSubmenu_dummy,
				0, R.string.listOfFolders_setCoverImage, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);

		return menu;
	}

	/**
	 * Same four entries as the top recycle bin folder menu, all as icons.
	 */
	public static CustomOrderMenu createRecycleFoldersBottomContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_DELETE_FOLDER, R.id.deleteFolderMenuItem, R.raw.svg_delete, R.string.listOfFolders_deleteFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_PIN_FOLDER, R.id.pinFolderMenuItem, R.raw.svg_pin, R.string.listOfFolders_pinFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_UNPIN_FOLDER, R.id.unpinFolderMenuItem, R.raw.svg_unpin, R.string.listOfFolders_unpinFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SET_COVER_IMAGE_SUBMENU, R.id.setCoverImageSubmenu, R.raw.svg_set_cover, R.string.listOfFolders_setCoverImage, R.id.setCoverImageSubmenu_dummy,
				0, R.string.listOfFolders_setCoverImage, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);

		return menu;
	}

	/**
	 * Cached, keyed by PREFERENCES_FOLDERS_TOP_CONTEXT_MENU.
	 */
	public static CustomOrderMenu getFoldersTopContextMenu(){
		if(mFoldersTopContextMenu == null){
			mFoldersTopContextMenu = loadMenusFromSharedPreferences(PREFERENCES_FOLDERS_TOP_CONTEXT_MENU, createFoldersTopContextMenu(MENU_CONTEXT_FOLDERS_TOP));
		}

		return mFoldersTopContextMenu;
	}

	/**
	 * Cached, keyed by PREFERENCES_FOLDERS_BOTTOM_CONTEXT_MENU.
	 */
	public static CustomOrderMenu getFoldersBottomContextMenu(){
		if(mFoldersBottomContextMenu == null){
			mFoldersBottomContextMenu = loadMenusFromSharedPreferences(PREFERENCES_FOLDERS_BOTTOM_CONTEXT_MENU, createFoldersBottomContextMenu(MENU_CONTEXT_FOLDERS_BOTTOM));
		}

		return mFoldersBottomContextMenu;
	}

	/**
	 * Default top context menu for selected images. Delete and rotate use the longer constructor
	 * so they render with children. The combined copy/move entry starts hidden, while separate
	 * copy and move entries are placed in overflow.
	 */
	private static CustomOrderMenu createImagesTopContextMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SHARE, R.id.shareImagesMenuItem, R.raw.svg_share, R.string.listOfImages_shareMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION, R.id.deleteImagesWithSubmenuConfirmationMenuItem, R.raw.svg_delete, R.string.listOfImages_deleteMenuItem, R.id.deleteImagesSubMenuItem,
				R.raw.svg_delete, R.string.listOfImages_deleteMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_EDIT, R.id.editImageMenuItem, R.raw.svg_edit, R.string.listOfImages_editMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_COPY_MOVE_IMAGES, R.id.copyMoveImagesToMenuItem, R.raw.svg_copy, R.string.listOfImages_copyMoveMenuItem, R.id.copyMoveImagesToMenuItemSubmenu,
				R.raw.svg_copy, R.id.copyMoveImagesToMenuItemSubmenu, CustomOrderMenuItem.VISIBILITY_HIDDEN);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_COPY_IMAGES, R.id.copyImagesToMenuItem, R.raw.svg_copy, R.string.listOfImages_copyMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_MOVE_IMAGES, R.id.moveImagesToMenuItem, R.raw.svg_move, R.string.listOfImages_moveMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DETAILS, R.id.detailsMenuItem, R.raw.svg_information, R.string.listOfImages_detailsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_RENAME, R.id.renameImageMenuItem, R.raw.svg_rename, R.string.listOfImages_renameMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_REFRESH_THUMBNAILS, R.id.refreshThumbnailsMenuItem, R.raw.svg_refresh, R.string.listOfImages_refreshThumbnails, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SET_IMAGE_AS, R.id.setAsMenuItem, R.raw.svg_magic_wand, R.string.listOfImages_setAsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		// R.id.rotateSubmenu is one of the ids addSubmenu treats as a submenu parent, so this
		// entry expands into 90° clockwise, 90° counter-clockwise and 180° children.
		item = new CustomOrderMenuItem(ID_ROTATE_SUBMENU, R.id.rotateSubmenu, R.raw.svg_rotate, R.string.listOfImages_rotateMenuItem, R.id.rotateSubmenu_dummy,
				0, R.string.listOfImages_rotateMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);

		return menu;
	}

	/**
	 * The bottom variant reverses the copy/move choice of the top one: the combined copy/move
	 * entry is an icon, and the separate copy and move entries start hidden.
	 */
	private static CustomOrderMenu createImagesBottomContextMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SHARE, R.id.shareImagesMenuItem, R.raw.svg_share, R.string.listOfImages_shareMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION, R.id.deleteImagesWithSubmenuConfirmationMenuItem, R.raw.svg_delete, R.string.listOfImages_deleteMenuItem, R.id.deleteImagesSubMenuItem,
				R.raw.svg_delete, R.string.listOfImages_deleteMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_COPY_MOVE_IMAGES, R.id.copyMoveImagesToMenuItem, R.raw.svg_copy, R.string.listOfImages_copyMoveMenuItem, R.id.copyMoveImagesToMenuItemSubmenu,
				R.raw.svg_copy, R.id.copyMoveImagesToMenuItemSubmenu, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DETAILS, R.id.detailsMenuItem, R.raw.svg_information, R.string.listOfImages_detailsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_RENAME, R.id.renameImageMenuItem, R.raw.svg_rename, R.string.listOfImages_renameMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_ROTATE_SUBMENU, R.id.rotateSubmenu, R.raw.svg_rotate, R.string.listOfImages_rotateMenuItem, R.id.rotateSubmenu_dummy,
				0, R.string.listOfImages_rotateMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_REFRESH_THUMBNAILS, R.id.refreshThumbnailsMenuItem, R.raw.svg_refresh, R.string.listOfImages_refreshThumbnails, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_EDIT, R.id.editImageMenuItem, R.raw.svg_edit, R.string.listOfImages_editMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SET_IMAGE_AS, R.id.setAsMenuItem, R.raw.svg_magic_wand, R.string.listOfImages_setAsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_COPY_IMAGES, R.id.copyImagesToMenuItem, R.raw.svg_copy, R.string.listOfImages_copyMenuItem, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_MOVE_IMAGES, R.id.moveImagesToMenuItem, R.raw.svg_move, R.string.listOfImages_moveMenuItem, CustomOrderMenuItem.VISIBILITY_HIDDEN);
		menu.mItems.add(item);

        return menu;
	}

	/**
	 * Fixed recycle bin image context menu, built fresh with mId 0 and not saved. Delete still
	 * uses the longer constructor, so it renders with its single confirmation child.
	 */
	public static CustomOrderMenu createRecycleBinImagesBottomContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION, R.id.deleteImagesWithSubmenuConfirmationMenuItem, R.raw.svg_delete,
				R.string.listOfImages_deleteMenuItem, R.id.deleteImagesSubMenuItem, R.raw.svg_delete, R.string.listOfImages_deleteMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_RESTORE_FROM_RECYCLE_BIN, R.id.restoreFromRecycleBin, R.raw.svg_recycle_bin_restore, R.string.listOfImages_restoreFromRecycleBin, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DETAILS, R.id.detailsMenuItem, R.raw.svg_information, R.string.listOfImages_detailsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);

		return menu;
	}

	/**
	 * Holds the same three icon entries as the bottom recycle bin image context menu.
	 */
	public static CustomOrderMenu createRecycleBinImagesTopContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		CustomOrderMenuItem item = new CustomOrderMenuItem(ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION, R.id.deleteImagesWithSubmenuConfirmationMenuItem, R.raw.svg_delete,
				R.string.listOfImages_deleteMenuItem, R.id.deleteImagesSubMenuItem, R.raw.svg_delete, R.string.listOfImages_deleteMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_RESTORE_FROM_RECYCLE_BIN, R.id.restoreFromRecycleBin, R.raw.svg_recycle_bin_restore, R.string.listOfImages_restoreFromRecycleBin, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_DETAILS, R.id.detailsMenuItem, R.raw.svg_information, R.string.listOfImages_detailsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON);
		menu.mItems.add(item);

		return menu;
	}

	/**
	 * Cached, keyed by PREFERENCES_IMAGES_TOP_CONTEXT_MENU.
	 */
	public static CustomOrderMenu getImagesTopContextMenu(){
		if(mImagesTopContextMenu == null){
			mImagesTopContextMenu = loadMenusFromSharedPreferences(PREFERENCES_IMAGES_TOP_CONTEXT_MENU, createImagesTopContextMenu(MENU_CONTEXT_IMAGES_TOP));
		}

		return mImagesTopContextMenu;
	}

	/**
	 * Cached, keyed by PREFERENCES_IMAGES_BOTTOM_CONTEXT_MENU.
	 */
	public static CustomOrderMenu getImagesBottomContextMenu(){
		if(mImagesBottomContextMenu == null){
			mImagesBottomContextMenu = loadMenusFromSharedPreferences(PREFERENCES_IMAGES_BOTTOM_CONTEXT_MENU, createImagesBottomContextMenu(MENU_CONTEXT_IMAGES_BOTTOM));
		}

		return mImagesBottomContextMenu;
	}

	/**
	 * Nested folder menus use ID_SORT_FOLDERS_IMAGES. Its R.id.sortFoldersImagesMenuItem is one of
	 * the ids addSubmenu expands, into separate image sort and folder sort children.
	 */
	private static CustomOrderMenu createNestedFoldersBottomMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
        CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SORT_FOLDERS_IMAGES, R.id.sortFoldersImagesMenuItem, R.raw.svg_sort, R.string.listOfFolders_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_NEW_FOLDER, R.id.newFolderMenuItem, R.raw.svg_new_folder2, R.string.listOfFolders_newFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera, R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);

		return menu;
	}

	/**
	 * Cached, keyed by PREFERENCES_NESTED_FOLDERS_BOTTOM.
	 */
	public static CustomOrderMenu getNestedFoldersBottomMenu(){
		if(mNestedFoldersBottomMenu == null){
			mNestedFoldersBottomMenu = loadMenusFromSharedPreferences(PREFERENCES_NESTED_FOLDERS_BOTTOM, createNestedFoldersBottomMenu(MENU_NESTED_FOLDERS_BOTTOM));
		}

		return mNestedFoldersBottomMenu;
	}

	private static CustomOrderMenu createNestedFoldersTopMenu(int menuId){
		CustomOrderMenu menu = new CustomOrderMenu(menuId);
        // The top nested variant builds its sort entry with the longer constructor, while the
        // bottom one uses the short form. Both carry the same menuId, which is all addSubmenu
        // checks, so both render as a submenu.
        CustomOrderMenuItem item = new CustomOrderMenuItem(ID_SORT_FOLDERS_IMAGES, R.id.sortFoldersImagesMenuItem, R.raw.svg_sort, R.string.listOfFolders_sort, 1, R.raw.svg_sort,
                R.string.listOfFolders_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_NEW_FOLDER, R.id.newFolderMenuItem, R.raw.svg_new_folder2, R.string.listOfFolders_newFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
        item = new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera, R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);
		item = new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings, CustomOrderMenuItem.VISIBILITY_AS_ICON);
        menu.mItems.add(item);

		return menu;
	}

	/**
	 * Cached, keyed by PREFERENCES_NESTED_FOLDERS_TOP.
	 */
	public static CustomOrderMenu getNestedFoldersTopMenu(){
		if(mNestedFoldersTopMenu == null){
			mNestedFoldersTopMenu = loadMenusFromSharedPreferences(PREFERENCES_NESTED_FOLDERS_TOP, createNestedFoldersTopMenu(MENU_NESTED_FOLDERS_TOP));
		}

		return mNestedFoldersTopMenu;
	}

	/**
	 * Serializes the cached instance for menuId and stores it under that menu's key, loading the
	 * menu first if it is still null. Ids outside 1 to 12 match no case, so apply() then commits
	 * an editor with no changes.
	 */
	public static void saveMenusToSharedPreferences(Context context, int menuId ){
		// A null context skips saving entirely. The in-memory menu keeps any changes already made
		// to it, but they are not written.
		if(context == null)
			return;

		// Uses the same file and mode that loadMenusFromSharedPreferences reads, so the string
		// saved here is what the next process start merges into the defaults.
		SharedPreferences settings = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();

		switch(menuId){
			case MENU_FOLDERS_TOP:
				editor.putString(PREFERENCES_FOLDERS_TOP_MENU, getJSONStringForMenu(getFoldersTopMenu()));
				break;
			case MENU_FOLDERS_BOTTOM:
				editor.putString(PREFERENCES_FOLDERS_BOTTOM_MENU, getJSONStringForMenu(getFoldersBottomMenu()));
				break;
			case MENU_CONTEXT_FOLDERS_TOP:
				editor.putString(PREFERENCES_FOLDERS_TOP_CONTEXT_MENU, getJSONStringForMenu(getFoldersTopContextMenu()));
				break;
			case MENU_CONTEXT_FOLDERS_BOTTOM:
				editor.putString(PREFERENCES_FOLDERS_BOTTOM_CONTEXT_MENU, getJSONStringForMenu(getFoldersBottomContextMenu()));
				break;
			case MENU_IMAGES_TOP:
				editor.putString(PREFERENCES_IMAGES_TOP_MENU, getJSONStringForMenu(getImagesTopMenu()));
				break;
			case MENU_IMAGES_BOTTOM:
				editor.putString(PREFERENCES_IMAGES_BOTTOM_MENU, getJSONStringForMenu(getImagesBottomMenu()));
				break;
			case MENU_CONTEXT_IMAGES_TOP:
				editor.putString(PREFERENCES_IMAGES_TOP_CONTEXT_MENU, getJSONStringForMenu(getImagesTopContextMenu()));
				break;
			case MENU_CONTEXT_IMAGES_BOTTOM:
				editor.putString(PREFERENCES_IMAGES_BOTTOM_CONTEXT_MENU, getJSONStringForMenu(getImagesBottomContextMenu()));
				break;
			case MENU_IMAGE_VIEWER_TOP:
				editor.putString(PREFERENCES_IMAGE_VIEWER_TOP_MENU, getJSONStringForMenu(getImageViewerTopMenu()));
				break;
			case MENU_IMAGE_VIEWER_BOTTOM:
				editor.putString(PREFERENCES_IMAGE_VIEWER_BOTTOM_MENU, getJSONStringForMenu(getImageViewerBottomMenu()));
				break;
			case MENU_NESTED_FOLDERS_TOP:
				editor.putString(PREFERENCES_NESTED_FOLDERS_TOP, getJSONStringForMenu(getNestedFoldersTopMenu()));
				break;
			case MENU_NESTED_FOLDERS_BOTTOM:
				editor.putString(PREFERENCES_NESTED_FOLDERS_BOTTOM, getJSONStringForMenu(getNestedFoldersBottomMenu()));
				break;
		}

		// apply() updates the in-memory preferences at once and writes to disk in the background,
		// so this call returns without waiting for the write.
		editor.apply();
	}

	/**
	 * Produces {"isVisible": ..., "menuItems": [{"id": ..., "actionType": ...}, ...]} with items
	 * in the menu's current order, so list order is the saved display order. A null menu yields
	 * null, and putString with a null value removes the key.
	 */
	private static String getJSONStringForMenu(CustomOrderMenu menu){
		if(menu == null)
			return null;

	    JSONObject jsonMenu = new JSONObject();

	    try{
			jsonMenu.put("isVisible", menu.mIsVisible);
		
	        JSONArray jsonMenuItems = new JSONArray();
			
			// Only id and actionType are stored for each item. Icons, strings and resource ids
			// always come from the default item that setupMenu matches by id, so changes to those
			// in the create methods apply even to menus already saved.
			for(int i=0; i<menu.mItems.size(); i++){
				CustomOrderMenuItem item = menu.mItems.get(i);
		
				JSONObject jsonMenuItem = new JSONObject();
		
				jsonMenuItem.put("id", item.id);
				jsonMenuItem.put("actionType", item.actionType);
				jsonMenuItems.put(jsonMenuItem);
			}
	        
	        jsonMenu.put("menuItems", jsonMenuItems);
	    } catch(JSONException jsonException){
	    	// When an exception is caught, the object filled so far is still returned below, so
	    	// the saved string may lack "menuItems".
	    	jsonException.printStackTrace();
	    }

	    return jsonMenu.toString();
	}

	/**
	 * Reads the raw JSON for one key. A missing key yields null, which makes setupMenu return the
	 * defaults unchanged.
	 */
	private static CustomOrderMenu loadMenusFromSharedPreferences(String preferenceName, CustomOrderMenu defaultMenu){
		String jsonString = null;
		// Globals.mApplicationContext is dereferenced here, so calling any menu getter before it
		// is assigned throws NullPointerException.
		SharedPreferences settings = Globals.mApplicationContext.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
		jsonString = settings.getString(preferenceName, null);

		return setupMenu(jsonString, defaultMenu);
	}

	/**
	 * Merges stored JSON into a default menu. Stored entries come first, in stored order, each
	 * reusing the matching default item with its stored actionType. Defaults with no stored entry
	 * follow, in default order, and stored ids with no default are dropped. Example with folders
	 * bottom defaults [13, 14, 18, 17, 58, 53, 25, 26] and stored ids [18, 13, 99]: the result is
	 * [18, 13, 14, 17, 58, 53, 25, 26], with 99 skipped.
	 */
	private static CustomOrderMenu setupMenu(String menuString, CustomOrderMenu menu){
		// The result keeps the default menu's mId, so stored JSON cannot change which MENU_ id a
		// menu answers to.
		CustomOrderMenu madeMenu = new CustomOrderMenu(menu.mId);

		// With no stored JSON, the default object itself is returned, not madeMenu, and it becomes
		// the cached menu.
		if(menuString == null){
			return menu;
		}

		try{
			JSONObject jsonMenu = new JSONObject(menuString);
			// A missing "isVisible" key throws JSONException, and the catch below then falls back
			// to the defaults for the whole menu.
			madeMenu.mIsVisible = (Boolean)jsonMenu.get("isVisible");

			// A missing "menuItems" array likewise sends the whole menu back to its defaults.
			JSONArray jsonMenuItems = (JSONArray)jsonMenu.get("menuItems");

			for(int i=0; i<jsonMenuItems.length(); i++){
				JSONObject jsonMenuItem = jsonMenuItems.getJSONObject(i);

				Integer id = (Integer)jsonMenuItem.get("id");
				// Placement used for entries saved without an actionType. The catch below swallows
				// the missing-key error, so such an entry keeps its stored position and gets this
				// placement.
				int actionType = CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM;

				try{
					actionType = (Integer)jsonMenuItem.get("actionType");
				} catch(Exception exception){

				}

				// Matched against the default menu, not madeMenu, so each result is one of the
				// default objects. If stored JSON repeats an id, that same object is added to
				// madeMenu twice.
				CustomOrderMenuItem item = getMenuItemById(id, menu);

				if(item != null){
					// The default item is changed in place. The defaults were built only for this
					// load, so no other menu shares the object.
					item.actionType = actionType;
					madeMenu.mItems.add(item);
				}
			}

			//Add any missing menu items to the menu
			for(int i=0; i<menu.mItems.size(); i++){
				CustomOrderMenuItem item = menu.mItems.get(i);
				// Looked up in madeMenu, so an item already placed from stored JSON is not added a
				// second time.
				CustomOrderMenuItem existingItem = getMenuItemById(item.id, madeMenu);

				if(existingItem == null){
					madeMenu.mItems.add(item);
				}
			}
		} catch (JSONException jsonException){
			jsonException.printStackTrace();
			// After a parse failure the defaults come back in default order. Items handled before
			// the failure still carry their stored actionType, because the same objects were
			// changed above.
			return menu;
		}

		return madeMenu;
	}

	/**
	 * Linear search that returns the first item whose id matches, or null when none does.
	 */
	private static CustomOrderMenuItem getMenuItemById(int id, CustomOrderMenu menu){
		for(int i=0; i<menu.mItems.size(); i++){
			CustomOrderMenuItem item = menu.mItems.get(i);

			if(item.id == id)
				return item;
		}

		return null;
	}

	/**
	 * Returns the shared cached instance, loading it if needed, so edits to the result change the
	 * live menu. Unknown ids, MENU_CONTEXT_FOLDERS_CUSTOM_ORDER_TOP included, give null.
	 */
	public static CustomOrderMenu getMenu(int menuId){
		switch(menuId){
			case MENU_FOLDERS_TOP:
				return getFoldersTopMenu();
            case MENU_FOLDERS_BOTTOM:
                return getFoldersBottomMenu();
			case MENU_CONTEXT_FOLDERS_TOP:
				return getFoldersTopContextMenu();
			case MENU_CONTEXT_FOLDERS_BOTTOM:
				return getFoldersBottomContextMenu();
			case MENU_IMAGES_TOP:
				return getImagesTopMenu();
			case MENU_IMAGES_BOTTOM:
				return getImagesBottomMenu();
			case MENU_CONTEXT_IMAGES_TOP:
				return getImagesTopContextMenu();
			case MENU_CONTEXT_IMAGES_BOTTOM:
				return getImagesBottomContextMenu();
			case MENU_IMAGE_VIEWER_TOP:
				return getImageViewerTopMenu();
			case MENU_IMAGE_VIEWER_BOTTOM:
				return getImageViewerBottomMenu();
			case MENU_NESTED_FOLDERS_TOP:
				return getNestedFoldersTopMenu();
			case MENU_NESTED_FOLDERS_BOTTOM:
				return getNestedFoldersBottomMenu();
		}

		return null;
	}

	/**
	 * Builds a new default menu with the given id, ignoring stored JSON and leaving the cache
	 * untouched. The cache fields are private, so the cached menu changes only through the object
	 * that getMenu returns.
	 */
	public static CustomOrderMenu getDefaultMenu(int menuId){
		switch(menuId){
			case MENU_FOLDERS_TOP:
				return createFoldersTopMenu(menuId);
			case MENU_FOLDERS_BOTTOM:
				return createFoldersBottomMenu(menuId);
			case MENU_CONTEXT_FOLDERS_TOP:
				return createFoldersTopContextMenu(menuId);
			case MENU_CONTEXT_FOLDERS_BOTTOM:
				return createFoldersBottomContextMenu(menuId);
			case MENU_IMAGES_TOP:
				return createImagesTopMenu(menuId);
			case MENU_IMAGES_BOTTOM:
				return createImagesBottomMenu(menuId);
			case MENU_CONTEXT_IMAGES_TOP:
				return createImagesTopContextMenu(menuId);
			case MENU_CONTEXT_IMAGES_BOTTOM:
				return createImagesBottomContextMenu(menuId);
			case MENU_IMAGE_VIEWER_TOP:
				return createImageViewerTopMenu(menuId);
			case MENU_IMAGE_VIEWER_BOTTOM:
				return createImageViewerBottomMenu(menuId);
			case MENU_NESTED_FOLDERS_TOP:
				return createNestedFoldersTopMenu(menuId);
			case MENU_NESTED_FOLDERS_BOTTOM:
				return createNestedFoldersBottomMenu(menuId);
		}

		return null;
	}

	/**
	 * The space navigation builders from here on return fixed menus, or single items, built fresh
	 * on each call. None of them is cached or written to preferences, so their order never passes
	 * through setupMenu.
	 */
	public static CustomOrderMenu getFolderIconsForSpaceNavigation() {
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera,
				R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_NEW_FOLDER, R.id.newFolderMenuItem, R.raw.svg_new_folder2, R.string.listOfFolders_newFolder,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));

		return menu;
	}

	/**
	 * Folder selection icons for space navigation: delete, rename and pin, in that order.
	 */
	public static CustomOrderMenu getFolderIconsForSpaceNavigationContextMenu() {
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_DELETE_FOLDER, R.id.deleteFolderMenuItem, R.raw.svg_delete,
				R.string.listOfFolders_deleteFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_RENAME, R.id.renameFolderMenuItem, R.raw.svg_rename, R.string.listOfFolders_rename,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_PIN_FOLDER, R.id.pinFolderMenuItem, R.raw.svg_pin, R.string.listOfFolders_pinFolder,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));

		return menu;
	}

	/**
	 * The cover entry here uses the longer constructor, so addSubmenu can expand it when the menu
	 * is rendered.
	 */
	public static CustomOrderMenu getRecycleBinFolderIconsForSpaceNavigationContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_DELETE_FOLDER, R.id.deleteFolderMenuItem, R.raw.svg_delete, R.string.listOfFolders_deleteFolder,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_PIN_FOLDER, R.id.pinFolderMenuItem, R.raw.svg_pin, R.string.listOfFolders_pinFolder,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_UNPIN_FOLDER, R.id.unpinFolderMenuItem, R.raw.svg_unpin, R.string.listOfFolders_unpinFolder,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_SET_COVER_IMAGE_SUBMENU, R.id.setCoverImageSubmenu, R.raw.svg_set_cover, R.string.listOfFolders_setCoverImage,
				R.id.setCoverImageSubmenu_dummy, 0, R.string.listOfFolders_setCoverImage, CustomOrderMenuItem.VISIBILITY_AS_ICON));

		return menu;
	}

	/**
	 * Overflow entries for the folder list in space navigation; all five use
	 * VISIBILITY_AS_MENU_ITEM.
	 */
	public static CustomOrderMenu getFolderMenuItemsForSpaceNavigation() {
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_FILTER_IMAGES, R.id.filterImages, R.raw.svg_filter_outline, R.string.listOfImages_filterImages,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_FOLDERS_INCREASE_COLUMN_COUNT, R.id.foldersIncreaseColumnCount, R.raw.svg_increase_column_count,
				R.string.listOfFolders_increaseColumnCount, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_FOLDERS_DECREASE_COLUMN_COUNT, R.id.foldersDecreaseColumnCount, R.raw.svg_decrease_column_count,
				R.string.listOfFolders_decreaseColumnCount, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_SWITCH_TO_FOLDER_CUSTOM_SORT, R.id.switchToFoldersCustomSort, R.raw.svg_custom_sort,
				R.string.listOfFolders_customSort, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));

		return menu;
	}

	public static CustomOrderMenu getFoldersCustomOrderMenuItemsForSpaceNavigation() {
		CustomOrderMenu menu = new CustomOrderMenu(0);
		// Among the menus built here, only this one calls setHasThreeDots(false). The save action
		// is not in this list; it comes from getFoldersCustomSortFABForSpaceNavigationMenu.
		menu.setHasThreeDots(false);
		menu.mItems.add(new CustomOrderMenuItem(ID_CANCEL_CUSTOM_ORDER, R.id.cancelFoldersCustomOrderMenuItem, R.raw.svg_close, R.string.listOfFolders_cancelCustomOrder,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_RESET_CUSTOM_ORDER, R.id.resetFoldersCustomOrderMenuItem, R.raw.svg_reset, R.string.listOfFolders_resetCustomOrder,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));

		return menu;
	}

	/**
	 * Folder favorite actions appear three ways: separate set and unset entries, a combined
	 * favorite submenu, and a toggle. Only the unpin, exclude, cover and toggle entries are placed
	 * in overflow; the rest start hidden.
	 */
	public static CustomOrderMenu getFolderMenuItemsForSpaceNavigationContextMenu() {
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_UNPIN_FOLDER, R.id.unpinFolderMenuItem, R.raw.svg_unpin, R.string.listOfFolders_unpinFolder,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_EXCLUDE_FOLDER, R.id.excludeFoldersMenuItem, R.raw.svg_folder_exclude, R.string.listOfFolders_exclude,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_SET_COVER_IMAGE_SUBMENU, R.id.setCoverImageSubmenu, R.raw.svg_set_cover, R.string.listOfFolders_setCoverImage,
				R.id.setCoverImageSubmenu_dummy, 0, R.string.listOfFolders_setCoverImage, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_SET_FOLDER_FAVORITE, R.id.setFolderFavoriteMenuItem, R.raw.svg_heart, R.string.listOfFolders_setFavorite,
				CustomOrderMenuItem.VISIBILITY_HIDDEN));
		menu.mItems.add(new CustomOrderMenuItem(ID_UNSET_FOLDER_FAVORITE, R.id.unsetFolderFavoriteMenuItem, R.raw.svg_heart_off_outline,
				R.string.listOfFolders_unsetFavorite, CustomOrderMenuItem.VISIBILITY_HIDDEN));
		menu.mItems.add(new CustomOrderMenuItem(ID_TOGGLE_FOLDER_FAVORITE, R.id.toggleFavoriteFolderMenuItem, R.raw.svg_heart_half_full,
				R.string.listOfImages_toggleFavorite, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		// Its menuId R.id.favoriteFolderSubmenu is in addSubmenu's list, so when rendered it
		// expands into set and unset children even though it starts hidden.
		menu.mItems.add(new CustomOrderMenuItem(ID_FOLDER_FAVORITE, R.id.favoriteFolderSubmenu, R.raw.svg_heartoutline,
				R.string.listOfFolders_favorite, R.id.setCoverImageSubmenu_dummy, R.raw.svg_heart_off_outline, R.string.listOfFolders_favorite,
				CustomOrderMenuItem.VISIBILITY_HIDDEN));

		return menu;
	}

	/**
	 * Single item rather than a menu, with a new instance on each call.
	 */
	public static CustomOrderMenuItem getFoldersFABForSpaceNavigation(){
		return new CustomOrderMenuItem(ID_SORT_FOLDERS, R.id.sortFoldersMenuItem, R.raw.svg_sort,
				R.string.listOfFolders_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
	}

	/**
	 * Single details item for the folder selection state.
	 */
	public static CustomOrderMenuItem getFoldersFABForSpaceNavigationContextMenu(){
		return new CustomOrderMenuItem(ID_DETAILS, R.id.folderDetailsMenuItem, R.raw.svg_information,
				R.string.listOfFolders_details, CustomOrderMenuItem.VISIBILITY_AS_ICON);
	}

	/**
	 * Single save item paired with getFoldersCustomOrderMenuItemsForSpaceNavigation, which omits
	 * save.
	 */
	public static CustomOrderMenuItem getFoldersCustomSortFABForSpaceNavigationMenu(){
		return new CustomOrderMenuItem(ID_SAVE_CUSTOM_ORDER, R.id.saveFoldersCustomOrderMenuItem,
				R.raw.svg_save, R.string.listOfFolders_saveCustomOrder, CustomOrderMenuItem.VISIBILITY_AS_ICON);
	}

	/**
	 * Create an image icons menu for space navigation
	 *
	 * @param hasDeleteAllMenuItem true if the delete all menu item should be shown instead of the slideshow one.
	 */
	public static CustomOrderMenu getImageIconsForSpaceNavigation(boolean hasDeleteAllMenuItem) {
		// Camera always comes first and the filename toggle last; the flag chooses the middle
		// entry. Delete-all is built as an overflow entry while slideshow is an icon.
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera,
				R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON));

		if(hasDeleteAllMenuItem){
			menu.mItems.add(new CustomOrderMenuItem(ID_DELETE_ALL, R.id.deleteAllMenuItem, R.raw.svg_delete,
					R.string.listOfImages_deleteAll, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		} else{
			menu.mItems.add(new CustomOrderMenuItem(ID_SLIDESHOW, R.id.slideshowMenuItem, R.raw.svg_slideshow,
					R.string.listOfImages_slideshow, CustomOrderMenuItem.VISIBILITY_AS_ICON));
		}

		menu.mItems.add(new CustomOrderMenuItem(ID_TOGGLE_FILENAME_VISIBILITY, R.id.toggleFilenameVisibility, R.raw.svg_card,
				R.string.listOfImages_toggleFilenameVisibility, CustomOrderMenuItem.VISIBILITY_AS_ICON));

		return menu;
	}

	/**
	 * Convenience overload that leaves slideshow out, giving four entries.
	 */
	public static CustomOrderMenu getImageMenuItemsForSpaceNavigation(){
		return getImageMenuItemsForSpaceNavigation(false);
	}

	/**
	 * With hasSlideshowMenuItem true the list starts with slideshow and holds five entries;
	 * otherwise it holds four.
	 */
	public static CustomOrderMenu getImageMenuItemsForSpaceNavigation(boolean hasSlideshowMenuItem) {
		CustomOrderMenu menu = new CustomOrderMenu(0);
		if(hasSlideshowMenuItem){
			menu.mItems.add(new CustomOrderMenuItem(ID_SLIDESHOW, R.id.slideshowMenuItem, R.raw.svg_slideshow,
					R.string.listOfImages_slideshow, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		}
		menu.mItems.add(new CustomOrderMenuItem(ID_FILTER_IMAGES, R.id.filterImages, R.raw.svg_filter_outline,
				R.string.listOfImages_filterImages, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_IMAGES_INCREASE_COLUMN_COUNT, R.id.imagesIncreaseColumnCount, R.raw.svg_increase_column_count,
				R.string.listOfImages_increaseColumnCount, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_IMAGES_DECREASE_COLUMN_COUNT, R.id.imagesDecreaseColumnCount, R.raw.svg_decrease_column_count,
				R.string.listOfImages_decreaseColumnCount, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));

		return menu;
	}

	/**
	 * Recycle bin image icons for space navigation. Delete uses the longer constructor, so it
	 * keeps its confirmation child when rendered.
	 */
	public static CustomOrderMenu getRecycleBinImageIconsForSpaceNavigationContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION, R.id.deleteImagesWithSubmenuConfirmationMenuItem, R.raw.svg_delete,
				R.string.listOfImages_deleteMenuItem, R.id.deleteImagesSubMenuItem, R.raw.svg_delete, R.string.listOfImages_deleteMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_RESTORE_FROM_RECYCLE_BIN, R.id.restoreFromRecycleBin, R.raw.svg_recycle_bin_restore, R.string.listOfImages_restoreFromRecycleBin,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_DETAILS, R.id.detailsMenuItem, R.raw.svg_information, R.string.listOfImages_detailsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON));

		return menu;
	}

	public static CustomOrderMenu getRecycleBinMenuItemsForSpaceNavigationContextMenu(){
		// Returns null, so callers get no menu object for this slot.
		return null;
	}

	public static CustomOrderMenu getRecycleBinImageMenuItemsForSpaceNavigationContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		// Passes 0 as the icon resource for set-as. The regular image context builder below does
		// the same.
		menu.mItems.add(new CustomOrderMenuItem(ID_SET_IMAGE_AS, R.id.setAsMenuItem, 0,
				R.string.listOfImages_setAsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));

		return menu;
	}

	/**
	 * Image selection icons for space navigation. The combined copy/move entry uses the short
	 * constructor and the copy string, unlike the saved image context menus.
	 */
	public static CustomOrderMenu getImageIconsForSpaceNavigationContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_COPY_MOVE_IMAGES, R.id.copyMoveImagesToMenuItem, R.raw.svg_copy, R.string.listOfImages_copyMenuItem,
				CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_DELETE_IMAGES_WITH_SUBMENU_CONFIRMATION, R.id.deleteImagesWithSubmenuConfirmationMenuItem, R.raw.svg_delete,
				R.string.listOfImages_deleteMenuItem, R.id.deleteImagesSubMenuItem, R.raw.svg_delete, R.string.listOfImages_deleteMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_DETAILS, R.id.detailsMenuItem, R.raw.svg_information, R.string.listOfImages_detailsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_ICON));

		return menu;
	}

	/**
	 * Overflow entries for image selection. Favorite set, unset and submenu start hidden; the
	 * toggle is the visible favorite action.
	 */
	public static CustomOrderMenu getImageMenuItemsForSpaceNavigationContextMenu(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_EDIT, R.id.editImageMenuItem, R.raw.svg_edit, R.string.listOfImages_editMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_RENAME, R.id.renameImageMenuItem, R.raw.svg_rename, R.string.listOfImages_renameMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_SET_IMAGE_AS, R.id.setAsMenuItem, 0, R.string.listOfImages_setAsMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_REFRESH_THUMBNAILS, R.id.refreshThumbnailsMenuItem, R.raw.svg_refresh, R.string.listOfImages_refreshThumbnails,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_ROTATE_SUBMENU, R.id.rotateSubmenu, R.raw.svg_rotate, R.string.listOfImages_rotateMenuItem, R.id.rotateSubmenu_dummy,
				0, R.string.listOfImages_rotateMenuItem, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_SET_IMAGE_FAVORITE, R.id.setImageFavoriteMenuItem, R.raw.svg_heart, R.string.listOfFolders_setFavorite,
				CustomOrderMenuItem.VISIBILITY_HIDDEN));
		menu.mItems.add(new CustomOrderMenuItem(ID_UNSET_IMAGE_FAVORITE, R.id.unsetImageFavoriteMenuItem, R.raw.svg_heart_off_outline,
				R.string.listOfFolders_unsetFavorite, CustomOrderMenuItem.VISIBILITY_HIDDEN));
		// Its menuId R.id.favoriteImageSubmenu is in addSubmenu's list, so when rendered it
		// expands into set and unset children.
		menu.mItems.add(new CustomOrderMenuItem(ID_IMAGE_FAVORITE, R.id.favoriteImageSubmenu, R.raw.svg_heartoutline,
				R.string.listOfFolders_favorite, CustomOrderMenuItem.VISIBILITY_HIDDEN));
		menu.mItems.add(new CustomOrderMenuItem(ID_TOGGLE_IMAGE_FAVORITE, R.id.toggleImageFavoriteMenuItem, R.raw.svg_heartoutline,
				R.string.listOfImages_toggleFavorite, CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));

		return menu;
	}

	/**
	 * Single sort item for the image list.
	 */
	public static CustomOrderMenuItem getImagesFABForSpaceNavigation(){
		return new CustomOrderMenuItem(ID_SORT_IMAGES, R.id.sortImagesMenuItem, R.raw.svg_sort,
				R.string.listOfImages_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
	}

	/**
	 * Single share item for the image selection state.
	 */
	public static CustomOrderMenuItem getImagesFABForSpaceNavigationContextMenu(){
		return new CustomOrderMenuItem(ID_SHARE, R.id.shareImagesMenuItem, R.raw.svg_share,
				R.string.imageViewer_share, CustomOrderMenuItem.VISIBILITY_AS_ICON);
	}

	/**
	 * Nested folder icons for space navigation. The filename toggle here takes the place settings
	 * holds in the saved nested menus; settings moves to the overflow list below.
	 */
	public static CustomOrderMenu getNestedFoldersIconsForSpaceNavigation(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_CAMERA, R.id.cameraMenuItem, R.raw.svg_camera,
				R.string.listOfFolders_camera, CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_NEW_FOLDER, R.id.newFolderMenuItem, R.raw.svg_new_folder2,
				R.string.listOfFolders_newFolder, CustomOrderMenuItem.VISIBILITY_AS_ICON));
		menu.mItems.add(new CustomOrderMenuItem(ID_TOGGLE_FILENAME_VISIBILITY, R.id.toggleFilenameVisibility, R.raw.svg_card,
				R.string.listOfImages_toggleFilenameVisibility, CustomOrderMenuItem.VISIBILITY_AS_ICON));

		return menu;
	}

	/**
	 * Overflow entries for nested folders: slideshow, then settings.
	 */
	public static CustomOrderMenu getNestedFoldersMenuItemsForSpaceNavigation(){
		CustomOrderMenu menu = new CustomOrderMenu(0);
		menu.mItems.add(new CustomOrderMenuItem(ID_SLIDESHOW, R.id.slideshowMenuItem, R.raw.svg_slideshow, R.string.imageViewer_slideshow,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));
		menu.mItems.add(new CustomOrderMenuItem(ID_SETTINGS, R.id.settingsMenuItem, R.raw.svg_settings, R.string.listOfFolders_settings,
				CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM));

		return menu;
	}

	/**
	 * Its menuId is in addSubmenu's list, so a rendered sort item for nested folders opens image
	 * and folder sort children.
	 */
	public static CustomOrderMenuItem getNestedFoldersFABForSpaceNavigation(){
		return new CustomOrderMenuItem(ID_SORT_FOLDERS_IMAGES, R.id.sortFoldersImagesMenuItem, R.raw.svg_sort,
				R.string.listOfFolders_sort, CustomOrderMenuItem.VISIBILITY_AS_ICON);
	}

	/**
	 * Adds child entries for an item that opens a submenu, keyed by the parent's menuId. Each
	 * child gets group 0 and order 0, so children appear in the order they are added; an id with
	 * no case adds nothing. The ids here must stay in step with the checks in
	 * processItemWithSubmenu and addSubmenu: an id checked there but missing here opens an empty
	 * submenu, and a case here that is not checked there is never reached.
	 */
	private static void addSubmenuItems(Menu targetMenu, int subMenuId){
		switch(subMenuId){
			case R.id.copyMoveImagesToMenuItem: {
				targetMenu.add(0, R.id.copyImagesToMenuItem , 0, R.string.general_copy);
				targetMenu.add(0, R.id.moveImagesToMenuItem , 0, R.string.general_move);
				break;
			}

			// The three rotate children carry their own R.id values, which are not the ID_ROTATE_
			// constants, so click handling has to match these resource ids.
			case R.id.rotateSubmenu: {
				targetMenu.add(0, R.id.rotate90Clockwise, 0, R.string.listOfImages_rotate90ClockwiseMenuItem);
				targetMenu.add(0, R.id.rotate90CounterClockwise, 0, R.string.listOfImages_rotate90CounterClockwiseMenuItem);
				targetMenu.add(0, R.id.rotate180, 0, R.string.listOfImages_rotate180MenuItem);
				break;
			}

			// A single child, so the delete action needs a second tap on the direct-delete entry.
			case R.id.deleteImagesWithSubmenuConfirmationMenuItem:{
				targetMenu.add(0, R.id.deleteImagesDirectlyMenuItem, 0, R.string.general_delete);
				break;
			}

			// Both sort children reuse the menuIds of the plain sort items, so a tap on a child
			// reaches the same handler as the standalone image or folder sort entries.
			case R.id.sortFoldersImagesMenuItem: {
				targetMenu.add(0, R.id.sortImagesMenuItem, 0, R.string.general_images );
				targetMenu.add(0, R.id.sortFoldersMenuItem, 0, R.string.general_folders);
				break;
			}

			case R.id.setCoverImageSubmenu:{
				targetMenu.add(0, R.id.selectCoverImage, 0, R.string.listOfFolders_pickCoverImage);
				targetMenu.add(0, R.id.setDefaultCoverImage, 0, R.string.listOfFolders_setDefaultCoverImage);
				break;
			}

			// Children use each background's own id, so a tapped child can be mapped back to its
			// MediaViewerBackground through getMediaViewerBackgrounds.
			case R.id.changeMediaViewerBackgroundMenuItem :{
				// Calling this fills the shared background list on first use, so the children
				// appear in the order getMediaViewerBackgrounds builds.
				for(MediaViewerBackground background : getMediaViewerBackgrounds()){
					targetMenu.add(0, background.id , 0, background.arrayText);
				}

				break;
			}

			case R.id.favoriteFolderSubmenu :{
				targetMenu.add(0, R.id.setFolderFavoriteMenuItem, 0, R.string.listOfFolders_setFavorite);
				targetMenu.add(0, R.id.unsetFolderFavoriteMenuItem, 0, R.string.listOfFolders_unsetFavorite);
				break;
			}

			case R.id.favoriteImageSubmenu :{
				targetMenu.add(0, R.id.setImageFavoriteMenuItem, 0, R.string.listOfFolders_setFavorite);
				targetMenu.add(0, R.id.unsetImageFavoriteMenuItem, 0, R.string.listOfFolders_unsetFavorite);
				break;
			}
		}
	}

	/**
	 * Opens the children of a submenu item as a popup anchored to anchor. When menuId is not one
	 * of the eight submenu parents, it returns null without showing anything.
	 */
	public static PopupMenu processItemWithSubmenu(int menuId, View anchor, Activity activity){
        if(menuId == R.id.copyMoveImagesToMenuItem
				|| menuId == R.id.rotateSubmenu
				|| menuId == R.id.deleteImagesWithSubmenuConfirmationMenuItem
				|| menuId == R.id.sortFoldersImagesMenuItem
				|| menuId == R.id.setCoverImageSubmenu
				|| menuId == R.id.changeMediaViewerBackgroundMenuItem
				|| menuId == R.id.favoriteFolderSubmenu
                || menuId == R.id.favoriteImageSubmenu){
            // The PopupMenu serves as a source for its Menu; the popup that actually appears is
            // the one MenuPopupHelper shows below.
            PopupMenu popupMenu = new PopupMenu(activity, anchor);
            Menu targetMenu =  popupMenu.getMenu();
            addSubmenuItems(targetMenu, menuId);

            // The cast assumes PopupMenu.getMenu() returns an androidx MenuBuilder, which the
            // helper takes. setForceShowIcon asks for icons to be drawn, though the children added
            // by addSubmenuItems set none.
            MenuPopupHelper menuHelper = new MenuPopupHelper(activity, (MenuBuilder) targetMenu, anchor);
            menuHelper.setForceShowIcon(true);
            menuHelper.show();

			// Returned so the caller can keep hold of the menu that was filled.
			return popupMenu;
        }

		return null;
	}

	/**
	 * Renders an item with children as a SubMenu and returns true. For any other item it returns
	 * false, so the caller adds a plain entry instead.
	 */
	private static boolean addSubmenu(CustomOrderMenuItem menuItem, Menu menu, boolean showAsAction){
		if(menuItem.menuId == R.id.copyMoveImagesToMenuItem
				|| menuItem.menuId == R.id.rotateSubmenu
				|| menuItem.menuId == R.id.deleteImagesWithSubmenuConfirmationMenuItem
				|| menuItem.menuId == R.id.sortFoldersImagesMenuItem
				|| menuItem.menuId == R.id.setCoverImageSubmenu
				|| menuItem.menuId == R.id.changeMediaViewerBackgroundMenuItem
				|| menuItem.menuId == R.id.favoriteFolderSubmenu
                || menuItem.menuId == R.id.favoriteImageSubmenu){
			// The submenu takes subMenuId as its own id and the item's string as its title, while
			// the children below are keyed by menuId; the two ids can differ.
			SubMenu submenu = menu.addSubMenu(0, menuItem.subMenuId , 0, menuItem .stringResourceId);
			// The submenu's own item gets the action flag, so a submenu parent also competes for
			// toolbar slots in addMenuItemsToTopToolbar.
			submenu.getItem().setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);

			// An icon is set only when the submenu is shown as an action and has a non-zero icon
			// resource, so overflow submenus get none. It uses the two-argument getIcon with the
			// application context, not the color filter that plain items get.
			if(menuItem.subMenuIconResourceId != 0 && showAsAction)
				submenu.setIcon(ToolbarIconsManager.getIcon(menuItem.subMenuIconResourceId, Globals.mApplicationContext));

			addSubmenuItems(submenu, menuItem.menuId);

			// Hidden submenus are still added, with their children, but made invisible.
			if(menuItem.actionType == CustomOrderMenuItem.VISIBILITY_HIDDEN && submenu != null)
				submenu.getItem().setVisible(false);

			// Tells both callers that the item is fully handled and no plain entry is needed.
			return true;
		}

		return false;
	}

	//Visible items with action type 2, or forced into the overflow, are added to the overflow menu
	//All other items are skipped
	public static void fillOverflowMenu(CustomOrderMenu orderMenu, Menu menu){
		// A null menu adds nothing.
		if(orderMenu == null)
			return;

		for(int i=0; i<orderMenu.mItems.size(); i++){
			CustomOrderMenuItem menuItem = orderMenu.mItems.get(i);

			// Also requires menuItem.isVisible. A forced item whose actionType is hidden still
			// gets in here: if it is a submenu parent, addSubmenu then hides it, while a plain
			// entry stays visible.
			if((menuItem.actionType == CustomOrderMenuItem.VISIBILITY_AS_MENU_ITEM || menuItem.forceShowInOverflow) && menuItem.isVisible){
				// showAsAction is false here, so any submenu lands in overflow without an icon.
				boolean result = addSubmenu(menuItem, menu, false);

				if(!result){
					// Plain overflow entries get only an id and a title, with no icon.
					menu.add(0, menuItem.menuId, 0, menuItem.stringResourceId);
				}
			}
		}
	}

	/**
	 * Adds every non-hidden item of orderMenu to menu, in list order. Icon items take action slots
	 * until maxNumberOfItems are used; the rest of the icon items and all menu-item entries go to
	 * overflow. orderMenu must be non-null, and unlike fillOverflowMenu, menuItem.isVisible is not
	 * checked. Example with the default image list top menu and maxNumberOfItems 2: sort and
	 * slideshow show always; camera, filename toggle and settings get SHOW_AS_ACTION_NEVER; the
	 * three hidden items are skipped.
	 */
	public static void addMenuItemsToTopToolbar(CustomOrderMenu orderMenu, Menu menu, int maxNumberOfItems, int
			iconColorFilter, Context context) {
		// Counts the action slots left. It never drops below zero, because it is decremented only
		// when showAsAction is true, which needs it above zero.
		int remainingSpace = maxNumberOfItems;

		for (int i = 0; i < orderMenu.mItems.size(); i++) {
			CustomOrderMenuItem menuItem = orderMenu.mItems.get(i);

			// Hidden items are skipped entirely, so they get no menu entry at all here, unlike in
			// addSubmenu, which adds hidden parents as invisible entries.
			if(menuItem.actionType != CustomOrderMenuItem.VISIBILITY_HIDDEN) {
				// An icon item past the slot limit moves to overflow instead of being dropped.
				boolean showAsAction = menuItem.actionType == CustomOrderMenuItem.VISIBILITY_AS_ICON && remainingSpace > 0;
				boolean addedSubmenu = addSubmenu(menuItem, menu, showAsAction);

				if (!addedSubmenu) {
					MenuItem item = menu.add(0, menuItem.menuId, 0, menuItem.stringResourceId);
					item.setShowAsAction(showAsAction ? MenuItem.SHOW_AS_ACTION_ALWAYS : MenuItem.SHOW_AS_ACTION_NEVER);
					// Every plain entry gets an icon colored with iconColorFilter, even when it
					// lands in overflow.
					item.setIcon(ToolbarIconsManager.getIcon(menuItem.iconResourceId, context, iconColorFilter));

					if(menuItem.actionType == CustomOrderMenuItem.VISIBILITY_HIDDEN){
						item.setVisible(false);
					}
				}

				// hideHiddenFoldersMenuItem is shown as an action without using up a slot, so it
				// can appear on top of maxNumberOfItems icons. None of the menus built in this
				// class carry that menuId.
				if(showAsAction && menuItem.menuId != R.id.hideHiddenFoldersMenuItem){
					remainingSpace--;
				}
			}
		}
	}

	/**
	 * One choice of image viewer background.
	 */
	public static class MediaViewerBackground{
		/**
		 * Label shown for the choice in the submenu.
		 */
		public String arrayText;
		/**
		 * The ThemeManager background constant that the choice stands for.
		 */
		public int arrayValue;
		/**
		 * Menu item id used for this choice in the background submenu.
		 */
		public int id;

		public MediaViewerBackground(String arrayText, int arrayValue, int id){
			this.arrayText = arrayText;
			this.arrayValue = arrayValue;
			this.id = id;
		}
	}

	/**
	 * Fills the list with six entries on the first call only, while it is empty. The labels are
	 * read once through CommonFunctions.getString, so a later locale change does not update them
	 * in this process.
	 */
	public static ArrayList<MediaViewerBackground> getMediaViewerBackgrounds(){
		if(mMediaViewerBackgrounds.size() == 0){
			// The order of these calls is the order of the choices in the background submenu.
			mMediaViewerBackgrounds.add(new MediaViewerBackground(CommonFunctions.getString(R.string.array_backgroundThemeColor), ThemeManager.IMAGE_VIEWER_BACKGROUND_THEME_COLOR, R.id.imageViewerBackgroundTheme));
			mMediaViewerBackgrounds.add(new MediaViewerBackground(CommonFunctions.getString(R.string.array_backgroundBlack), ThemeManager.IMAGE_VIEWER_BACKGROUND_BLACK, R.id.imageViewerBackgroundBlack));
			mMediaViewerBackgrounds.add(new MediaViewerBackground(CommonFunctions.getString(R.string.array_background_50Grey), ThemeManager.IMAGE_VIEWER_BACKGROUND_50_GRAY, R.id.imageViewerBackground50Grey));
			mMediaViewerBackgrounds.add(new MediaViewerBackground(CommonFunctions.getString(R.string.array_background_white), ThemeManager.IMAGE_VIEWER_BACKGROUND_WHITE, R.id.imageViewerBackgroundWhite));
			mMediaViewerBackgrounds.add(new MediaViewerBackground(CommonFunctions.getString(R.string.array_background_blurredImage), ThemeManager.IMAGE_VIEWER_BACKGROUND_BLURRED_IMAGE, R.id.imageViewerBackgroundBlurredImage));
			mMediaViewerBackgrounds.add(new MediaViewerBackground(CommonFunctions.getString(R.string.array_background_custom), ThemeManager.IMAGE_VIEWER_BACKGROUND_CUSTOM, R.id.imageViewerBackgroundCustom));
		}
		
		return mMediaViewerBackgrounds;
	}
	
	/**
	 * True for the six TOP ids that getMenu handles. False for every bottom id, for unknown ids
	 * and for MENU_CONTEXT_FOLDERS_CUSTOM_ORDER_TOP.
	 */
	public static boolean isTopToolbar(int menuId){
		return (menuId == MENU_FOLDERS_TOP ||
				menuId == MENU_CONTEXT_FOLDERS_TOP ||
				menuId == MENU_IMAGES_TOP ||
				menuId == MENU_CONTEXT_IMAGES_TOP ||
				menuId == MENU_IMAGE_VIEWER_TOP ||
				menuId == MENU_NESTED_FOLDERS_TOP);
	}
}
