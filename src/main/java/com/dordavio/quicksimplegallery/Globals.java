/*
 * Holds the app's process-wide shared state as static members: fixed codes and key strings that
 * other classes pass to each other (intent extras, preference keys, action strings, request codes,
 * file-suffix ids), settings fields that start at built-in defaults, and helper objects. Every
 * class reads and writes these statics directly, so all of them see one copy for the life of the
 * process. The folder-path helpers build paths from mApplicationContext, which must be assigned
 * before getCacheFolder, getTempFolder, getRecycleBinFolder or the create methods run, and some of
 * them cache their result on the first call. Preview sizing takes two steps:
 * calculateCachePreviewImageSize scales the screen's larger side by mImageQuality and stores the
 * result, and getCachePreviewImageSize returns that stored value, or 512 until it has been set.
 * The class takes no locks itself; it only supplies the two shared lock objects and the volatile
 * scanner diagnostics.
 */
package com.dordavio.quicksimplegallery;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.view.Display;

import com.dordavio.quicksimplegallery.classes.AppVersionsManager;
import com.dordavio.quicksimplegallery.classes.CoverImageManager;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.FolderScannerData;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MediaFilter;
import com.dordavio.quicksimplegallery.classes.Parallax;
import com.dordavio.quicksimplegallery.classes.ServerMessage;
import com.dordavio.quicksimplegallery.classes.StorageUtils;
import com.dordavio.quicksimplegallery.classes.ThemeItems;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.ThumbnailsManager;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.database.DatabaseWrapper;
import com.dordavio.quicksimplegallery.pool.BitmapPool;

import java.io.File;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;

public class Globals {
    /**
     * These four enums carry no fields or methods, so their constant order is their only data; any
     * code that saves an ordinal would read old values wrongly if the constants were reordered.
     */
    public static enum ReloadFolderDataType { rfdReloadAlways, rfdReloadIfEmpty, rfdReloadIfHiddenFilesNotLoaded }
    public static enum StorageLocationType {UNKNOWN, INTERNAL_STORAGE, SD_CARD, CUSTOM_LOCATION} ;
    public static enum AnimationType{NONE, BACK_FROM_MOVE, BACK_FROM_ROTATE_ZOOM, BACK_FROM_FLING, BACK_FROM_ONE_FINGER_ZOOM, BACK_FROM_CLOSING_ACTIVITY} ;
    public static enum RotateType{NO_ROTATE, ROTATE_LEFT, ROTATE_RIGHT, ROTATE_180}
    /**
     * Scan types are plain ints rather than an enum, so the type system does not stop an int from
     * another group, such as a sort code, from being passed where a scan type is expected.
     */
    public final static int SCAN_TYPE_MEDIA_STORE = 1;
    public final static int SCAN_TYPE_CUSTOM_SCANNING = 2;

    /**
     * Sort codes run from 1 to 7 with no gaps. imagesSortType and the three folder sort-type
     * fields further down all start at SORT_BY_DATE_MODIFIED (4), and each is paired with an
     * ascending flag that starts false.
     */
    public final static int SORT_BY_NAME = 1;
    public final static int SORT_BY_FULL_PATH = 2;
    public final static int SORT_BY_SIZE = 3;
    public final static int SORT_BY_DATE_MODIFIED = 4;
    public final static int SORT_BY_NUM_ITEMS = 5;
    public final static int SORT_BY_PHOTO_TAKEN = 6;
    public final static int SORT_BY_CUSTOM = 7;

    /**
     * Image and folder view styles share one range of numbers without overlap: images use 4, 5 and
     * 7, folders use 1, 2, 3 and 6. A value alone therefore shows which group it belongs to, and a
     * new style should take a number not yet used by either group.
     */
    public final static int IMAGES_VIEW_STYLE_GRID = 4;
    public final static int IMAGES_VIEW_STYLE_LIST = 5;
    public final static int IMAGES_VIEW_STYLE_MOSAIC = 7;
    public final static int FOLDERS_VIEW_STYLE_BASIC = 1;
    public final static int FOLDERS_VIEW_STYLE_VERTICALLY_CENTERED = 2;
    public final static int FOLDERS_VIEW_STYLE_CLEAN_THUMBNAIL = 3;
    public final static int FOLDERS_VIEW_STYLE_LIST = 6;

    /**
     * Group header codes run from 1 to 5; imagesGroupType starts at
     * DATE_GROUP_HEADER_TYPE_BY_MONTH (3) and imagesShowGroups starts true.
     */
    public static final int DATE_GROUP_HEADER_TYPE_BY_DAY = 1;
    public static final int DATE_GROUP_HEADER_TYPE_BY_WEEK = 2;
    public static final int DATE_GROUP_HEADER_TYPE_BY_MONTH = 3;
    public static final int DATE_GROUP_HEADER_TYPE_BY_YEAR = 4;
    public static final int DATE_GROUP_HEADER_TYPE_MIXED = 5;

    /**
     * A sender and its reader must use the same constant for each extra. The key text, not the
     * constant name, is what goes into the Bundle, so changing a string here changes both sides
     * only where both refer to the constant.
     */
    public static final String EXTRA_TITLE = "title";
    public static final String EXTRA_PATH = "path";
    public static final String EXTRA_FOLDER_PATH = "folderPath";
    public static final String EXTRA_VIEW_TYPE = "viewType";
    public static final String EXTRA_TARGET_PATH = "targetPath";
    public static final String EXTRA_INITIAL_PATH = "initialPath";
    public static final String EXTRA_SHOW_FOLDERS_WHICH_NEED_PERMISIONS = "showNeedPermissionFolders";
    public static final String EXTRA_PATHS_FROM_DOWNLOADS_FOLDER = "pathsFromDownloadsFolder";
    public static final String EXTRA_AFFECTED_FOLDERS = "affectedFolders";
    public static final String EXTRA_UNIQUE_PATHS = "uniquePaths";
    public static final String EXTRA_IS_COPY = "isCopy";
    public static final String EXTRA_INCLUDE_ALWAYS_WRITABLE_FOLDERS = "includeAlwaysWritableFolders";
    public static final String EXTRA_SELECTED_UUIDS = "selectedUuids";
    public static final String EXTRA_SELECTED_FOLDERS = "selectedFolders";
    public static final String EXTRA_SELECTED_IMAGES = "selectedImages";
    public static final String EXTRA_ROTATION = "rotation";
    public static final String EXTRA_FIRST_TIME_PURCHASE = "firstTimePurchase";
    public static final String EXTRA_IS_RECYCLE_BIN = "isRecycleBin";
    public static final String EXTRA_IS_CUSTOM_URI = "isCustomUri";
    public static final String EXTRA_IS_INCLUDED_FOLDERS = "isIncludedFolders";
    public static final String EXTRA_SELECTED_IMAGE_POSITION = "selectedImagePosition" ;
    public static final String EXTRA_BATCH_RENAME_PATTERN = "batchRenamePattern";
    public static final String EXTRA_BATCH_RENAME_COUNTER_START = "counterStart";
    public static final String EXTRA_BATCH_RENAME_COUNTER_INTERVAL = "counterInterval";
    public static final String EXTRA_BATCH_RENAME_RESULTS = "renameResults";
    public static final String EXTRA_LOCAL_PICK_FILE = "localPickFile";
    public static final String EXTRA_LOCAL_PICK_FILE_RESULT = "localPickFileResult";

    public final static String PREFS_NAME = "preferences";

    /**
     * The string value is the key, and it does not always match the constant name:
     * PREFERENCES_THUMBNAIL_SIZE is thumbnailDatabaseSize, PREFERENCES_DISABLE_PANNING is
     * disablePanningWithFillScreen and PREFERENCES_HIDE_HIDDEN_FILES_ON_START is
     * hideHiddenFoldersOnStart. Renaming a constant is harmless, but editing its text addresses a
     * different entry, and any value kept under the old text is left behind.
     */
    public final static String PREFERENCES_THEME = "theme";
    public final static String PREFERENCES_BASE_CUSTOM_THEME = "baseCustomTheme";
    public final static String PREFERENCES_CUSTOM_PRIMARY_COLOR = "customPrimaryColor";
    public final static String PREFERENCES_CUSTOM_ACCENT_COLOR = "customAccentColor";
    public final static String PREFERENCES_MOVE_TO_NEXT_PREV_IMAGE_ANIMATION_SPEED = "moveToNextPrevImageAnimationSpeed";
    public final static String PREFERENCES_MEDIA_VIEWER_TAP_ON_LEFT_RIGHT_SIDE_ADVANCES_IMAGE = "mediaViewerTapOnLeftRightSideAdvancesImage";
    public final static String PREFERENCES_IMAGE_VIEWER_SWIPE_LENGTH = "imageViewerSwipeLength";
    public final static String PREFERENCES_ENABLE_SWIPE_DOWN_CLOSE_IMAGE_VIEWER = "enableSwipeDownToCloseImageViewer";
    public final static String PREFERENCES_MEDIA_VIEWER_AUTOMATICALLY_HIDE_TOOLBAR = "mediaViewerAutoHideToolbar";
    public final static String PREFERENCES_ROTATION_IN_IMAGE_VIEWER = "rotationInImageViewer";
    public final static String PREFERENCES_IS_IMAGE_VIEWER_ENDLESS = "isImageViewerEndless";
    public final static String PREFERENCES_KEEP_SCREEN_ON_IN_MEDIA_VIEWER = "keepScreenOnInMediaViewer";
    public final static String PREFERENCES_USE_NOTCH_AREA_IN_IMAGE_VIEWER = "useNotchAreaInImageViewer";
    public final static String PREFERENCES_KEEP_ROTATION_IN_IMAGE_VIEWER = "keepRotationInImageViewer";
    public final static String PREFERENCES_IS_SLIDESHOW_REVERSED = "isSlideshowReversed";
    public final static String PREFERENCES_DELETE_CONFIRMATION_IN_IMAGE_VIEWER = "deleteConfirmationInImageViewer";
    public final static String PREFERENCES_USE_ROUND_CORNERS_FOR_FOLDERS = "useRoundCornersForFolders";
    public final static String PREFERENCES_DISPLAY_NUMBERS_ON_FOLDER_THUMBNAILS = "displayNumbersOnFolderThumbnails";
    public final static String PREFERENCES_USE_SQUARE_THUMBS_FOR_FOLDERS = "useSquareThumbsForFolders";
    public final static String PREFERENCES_USE_SQUARE_THUMBS_FOR_IMAGES = "useSquareThumbsForImages";
    public final static String PREFERENCES_DISPLAY_FILENAMES_IN_GRID = "displayFilenamesInGrid";
    public final static String PREFERENCES_DISPLAY_FILENAMES_ONLY_FOR_VIDEOS = "displayFilenamesOnlyForVideos";
    public final static String PREFERENCES_HIDE_EXTENSION_WHEN_DISPLAYING_FILENAMES = "hideExtensionWhenDisplayingFilenames";
    public final static String PREFERENCES_SEPARATE_PHOTOS_AND_VIDEOS = "separatePhotosAndVideos";
    public final static String PREFERENCES_LOOP_VIDEO_IN_IMAGE_VIEWER = "loopVideosInImageViewer";
    public final static String PREFERENCES_LOOP_VIDEOS_IN_VIDEO_PLAYER = "loopVideos";
    public final static String PREFERENCES_STARTUP_SCREEN = "startupScreen";
    public final static String PREFERENCES_SHOW_BREADCRUMBS_IN_EXPLORER_MODE = "showBreadcrumbsInExplorerMode";
    public final static String PREFERENCES_SHOW_CHECKERED_BACKGROUND = "showCheckeredBackground";
    public final static String PREFERENCES_BACKGROUND_IN_IMAGE_VIEWER = "backgroundInImageViewer";
    public final static String PREFERENCES_CUSTOM_IMAGE_VIEWER_BACKGROUND_COLOR = "customImageViewerBackgroundColor";
    public final static String PREFERENCES_RECYCLE_BIN_RETENTION_PERIOD = "recycleBinRetentionPeriod";
    public final static String PREFERENCES_RECYCLE_BIN_POSITION = "recycleBinPosition";
    public final static String PREFERENCES_RECYCLE_BIN_VISIBILITY = "recycleBinVisibility";
    public final static String PREFERENCES_USE_BEST_FIT = "useBestFit";
    public final static String PREFERENCES_USE_GESTURES_FOR_CUSTOM_BRIGHTNESS = "useGesturesForCustomBrightness";
    public final static String PREFERENCES_REMEMBER_CUSTOM_BRIGHTNESS = "rememberCustomBrightness";
    public final static String PREFERENCES_DISABLE_PANNING = "disablePanningWithFillScreen";
    public final static String PREFERENCES_ENLARGE_TO_FILL_SCREEN = "enlargeToFillScreen";
    public final static String PREFERENCES_PLAY_FULL_VIDEO_IN_SLIDESHOW = "playFullVideoInSlideshow";
    public final static String PREFERENCES_SHUFFLE_SLIDESHOW = "shuffleSlideshow";
    public final static String PREFERENCES_LOOP_SLIDESHOW = "loopSlideshow";
    public final static String PREFERENCES_SLIDESHOW_INTERVAL = "slideshowInterval";
    public final static String PREFERENCES_SLIDESHOW_TRANSITION = "slideshowTransition";
    public final static String PREFERENCES_MEDIA_VIEWER_TRANSITION = "mediaViewerTransition";
    public final static String PREFERENCES_THUMBNAIL_SIZE = "thumbnailDatabaseSize";
    public final static String PREFERENCES_SHOW_TOP_HERO_IMAGE = "showTopHeroImage";
    public final static String PREFERENCES_AUTO_START_VIDEOS_IN_IMAGE_VIEWER = "autoStartVideosInImageViewer";
    public final static String PREFERENCES_USE_INTERNAL_VIDEO_PLAYER = "useInternalVideoPlayer";
    public final static String PREFERENCES_HIDE_TOP_TOOLBAR = "hideTopToolbar";
    public final static String PREFERENCES_TAB_TITLE_TYPE = "tabsTitleType";
    public final static String PREFERENCES_TABS_VISIBILITY = "tabsVisibility";
    public final static String PREFERENCES_TAB_ITEMS = "tabItems";
    public final static String PREFERENCES_IMAGE_QUALITY = "imageQuality";
    public final static String PREFERENCES_HIDE_HIDDEN_FILES_ON_START = "hideHiddenFoldersOnStart";
    public final static String PREFERENCES_FOLLOW_NO_MEDIA_FILE = "followNoMediaFile";
    public final static String PREFERENCES_MAXIMUM_BRIGHTNESS = "maximumBrightness";
    public final static String PREFERENCES_USE_PIN_PATTERN_PROTECTION = "usePinPatternProtection";
    public final static String PREFERENCES_PROTECT_DELETING_FILES = "protectDeletingFiles";
    public final static String PREFERENCES_PROTECT_HIDDEN_FILES = "protectHiddenFiles";
    public final static String PREFERENCES_PROTECT_WHOLE_APP = "protectWholeApp";
    public final static String PREFERENCES_SORT_AS_NUMBERS = "sortAsNumbers";
    public final static String PREFERENCES_TRANSPARENT_TOOLBAR = "transparentToolbarInMediaViewer";
    public final static String PREFERENCES_SHOW_VIDEO_DURATION = "showVideoDuration";
    public final static String PREFERENCES_SHOW_EXTENSION_BADGE = "showExtensionBadge";
    public final static String PREFERENCES_SHOW_RAW_BADGE = "showRawBadge";
    public final static String PREFERENCES_SHOW_FILE_SIZE_BADGE = "showFileSizeBadge";
    public final static String PREFERENCES_SHOW_IMAGE_ORDER_NUMBER = "showImageOrderNumber";
    public final static String PREFERENCES_USE_MEDIA_STORE_FOR_FILE_OPERATION = "useMediaStoreApiForFileOperation";
    public final static String PREFERENCES_SHOW_CENTERED_ICONS_IN_BOTTOM_TOOLBAR = "showCenteredIconsInBottomToolbar";

    /**
     * The last two keys here, isUsingPin and currentProtectionString, pair with the isUsingPin and
     * currentProtectionString fields, whose defaults are true and the empty string.
     */
    public final static String PREFERENCES_SCAN_DEFAULT_STORAGE_LOCATIONS = "scanDefaultStorageLocations";
    public final static String PREFERENCES_IGNORE_COMMON_NOT_WANTED_FOLDERS = "ignoreCommonNotWantedFolders";
    public final static String PREFERENCES_IGNORE_FILES_STARTING_WITH_DOT = "ignoreFilesStartingWithDot";
    public final static String PREFERENCES_IS_USING_PIN = "isUsingPin";
    public final static String PREFERENCES_CURRENT_PROTECTION_STRING = "currentProtectionString";
    public final static String PREFERENCES_MEDIA_FILTER_JSON = "mediaFilterJSON";

    /**
     * The four folder keys say Grid in the constant name but List in the key text, for example
     * numberOfFolderListColumnsPortrait. Search by constant name, not by key text, when tracing
     * where they are used. The matching mNumberOf... fields all start at -1.
     */
    public final static String PREFERENCES_NUM_COLUMNS_IMAGES_GRID_PORTRAIT = "numberOfImagesGridColumnsPortrait";
    public final static String PREFERENCES_NUM_COLUMNS_IMAGES_GRID_LANDSCAPE = "numberOfImagesGridColumnsLandscape";
    public final static String PREFERENCES_NUM_COLUMNS_IMAGES_LIST_PORTRAIT = "numberOfImagesListColumnsPortrait";
    public final static String PREFERENCES_NUM_COLUMNS_IMAGES_LIST_LANDSCAPE = "numberOfImagesListColumnsLandscape";
    public final static String PREFERENCES_NUM_COLUMNS_FOLDERS_GRID_PORTRAIT = "numberOfFolderListColumnsPortrait";
    public final static String PREFERENCES_NUM_COLUMNS_FOLDERS_GRID_LANDSCAPE = "numberOfFolderListColumnsLandscape";
    public final static String PREFERENCES_NUM_COLUMNS_NESTED_FOLDERS_GRID_PORTRAIT = "numberOfNestedFolderListColumnsPortrait";
    public final static String PREFERENCES_NUM_COLUMNS_NESTED_FOLDERS_GRID_LANDSCAPE = "numberOfNestedFolderListColumnsLandscape";

    /**
     * Keys come in four scopes (images, folders, nested folders, favorite folders), each with a
     * sort type, an ascending flag and a view style; only the images scope adds group display and
     * group type.
     */
    public final static String PREFERENCES_IMAGES_DEFAULT_SORT_TYPE = "imagesDefaultSortType";
    public final static String PREFERENCES_IMAGES_DEFAULT_SORT_IS_ASCENDING = "imagesDefaultSortIsAscending";
    public final static String PREFERENCES_IMAGES_DEFAULT_VIEW_STYLE = "imagesDefaultViewStyle";
    public final static String PREFERENCES_IMAGES_DEFAULT_SHOW_GROUPS = "imagesShowGroups";
    public final static String PREFERENCES_IMAGES_DEFAULT_GROUP_TYPE = "imagesGroupType";
    public final static String PREFERENCES_FOLDERS_VIEW_STYLE = "foldersViewStyle";
    public final static String PREFERENCES_NESTED_FOLDERS_VIEW_STYLE = "nestedFoldersViewStyle";
    public final static String PREFERENCES_FAVORITE_FOLDERS_VIEW_STYLE = "favoriteFoldersViewStyle";
    public final static String PREFERENCES_FOLDERS_SORT_TYPE = "foldersSortType";
    public final static String PREFERENCES_FOLDERS_SORT_IS_ASCENDING = "foldersSortIsAscending";
    public final static String PREFERENCES_NESTED_FOLDERS_SORT_TYPE = "nestedFoldersSortType";
    public final static String PREFERENCES_NESTED_FOLDERS_SORT_IS_ASCENDING = "nestedFoldersSortIsAscending";
    public final static String PREFERENCES_FAVORITE_FOLDERS_SORT_TYPE = "favoriteFoldersSortType";
    public final static String PREFERENCES_FAVORITE_FOLDERS_SORT_IS_ASCENDING = "favoriteFoldersSortIsAscending";

    /**
     * Several keys in this block pair with long fields that start at 0, such as
     * lastRecycleBinClearDate, firstRunDate and lastTimeCheckedServerMessage.
     */
    public final static String PREFERENCES_LAST_RECYCLE_BIN_CLEAR_DATE = "lastClearRecycleBinDate";
    public final static String PREFERENCES_FONT_SIZE_FOR_FOLDERS = "fontSizeForFolders";
    public final static String PREFERENCES_FIRST_RUN_DATE = "firstRunDate";
    public final static String PREFERENCES_LAST_USED_TAB = "lastUsedTab";
    public final static String PREFERENCES_RECEIVED_PERMISSION_AT_LEAST_ONCE = "receivedPermissionAtLeastOnce";
    public final static String PREFERENCES_INFO_PANEL = "infoPanel";
    public final static String PREFERENCES_LAST_WHATS_NEW_DIALOG_SHOWED_BUILD = "lastShowedWhatsNewDialogBuildNumber" ;
    public final static String PREFERENCES_SHOW_INFO_PANEL = "showInfoPanel";
    public final static String PREFERENCES_CUSTOM_BRIGHTNESS_VALUE = "customBrightnessValue";
    public final static String PREFERENCES_LAST_BATCH_RENAME_PATTERN = "lastBatchRenamePattern";
    public final static String PREFERENCES_IS_PURCHASED = "isPurchased";
    public final static String PREFERENCES_PURCHASED_INAAPPS_AND_SUBS = "purchasedInAppPurchasesAndSubscriptions";
    public final static String PREFERENCES_PREMIUM_TAB_REMOVED = "premiumTabRemoved";
    public final static String PREFERENCES_LAST_TIME_CHECKED_SERVER_MESSAGE = "lastTimeCheckedServerMessage";
    public final static String PREFERENCES_REMOVE_DUPLICATED_FOLDERS = "removeDuplicatedFolders";
    public final static String PREFERENCES_LAST_TIME_ON_APP_OPEN_AD_SHOWED = "lastTimeOnAppOpenedAdShowed";
    public final static String PREFERENCES_LAST_TIME_APP_WILL_BE_FREE_MESSAGE_SHOWED = "lastTimeAppWillBeFreeMessageShowed";
    public final static String PREFERENCES_USE_RECYCLE_BIN = "useRecycleBin";
    public static final String PREFERENCES_PREVIOUS_RUN_WAS_WITH_VERSION = "previousRunWasWithVersion";
    public static final String PREFERENCES_REMOVE_INCLUDED_FOLDERS_DIALOG_DISPLAYED = "removedIncludedFoldersDialogDisplayed";
    public static final String PREFERENCES_USE_FINGERPRINT_SENSOR = "useFingerprintSensor";

    /**
     * The don't-ask-again name differs from PREFS_NAME, so its entries stay apart from the main
     * settings even if a key text were repeated.
     */
    public static final String DONT_ASK_AGAIN_PREFS_NAME = "dontAskAgainPreferences";
    public static final String DONT_ASK_PREFERENCES_PREFIX = "DONT_ASK_";
    /**
     * A new don't-ask-again case needs a fresh number so its flag stays separate from these two.
     */
    public static final int DONT_ASK_AGAIN_SHOW_HIDDEN_FOLDERS_WARNING = 1;
    public static final int DONT_ASK_AGAIN_MOVING_FILES_FROM_DOWNLOADS_FOLDER = 2;

    /**
     * All action strings share the package prefix. Anything that matches them by text cannot tell
     * two equal strings apart, so each must stay unique, and the text is what counts, not the
     * constant name.
     */
    public static final String INTENT_FILTER_APP_PURCHASED = "com.dordavio.quicksimplegallery.appPurchased";
    public static final String INTENT_FILTER_GALLERY_PRO_IN_APP_NOT_PURCHASED = "com.dordavio.quicksimplegallery.galleryProInAppNotPurchased";
    public static final String INTENT_FILTER_IN_APP_NOT_PURCHASED = "com.dordavio.quicksimplegallery.InAppNotPurchased";
    public static final String INTENT_FILTER_APP_PURCHASE_PENDING = "com.dordavio.quicksimplegallery.appPurchasePending";
    public static final String INTENT_FILTER_FINISHED_INITIALIZING_BITMAP_TILES_MANAGER = "com.dordavio.quicksimplegallery.finishedInitializingBitmapTilesManager";
    public static final String INTENT_FILTER_THUMBNAIL_LOADED = "com.dordavio.quicksimplegallery.bitmapLoaded";
    public static final String INTENT_FILTER_FIX_BOTTOM_TOOLBAR_VISIBILITY = "com.dordavio.quicksimplegallery.fixBottomToolbarVisibility";
    public static final String INTENT_FILTER_VIDEO_PLAY_FINISHED = "com.dordavio.quicksimplegallery.videoPlayFinished";
    public static final String INTENT_FILTER_LOCKED_FOLDERS_CHANGED = "com.dordavio.quicksimplegallery.lockedFoldersChanged";
    public static final String INTENT_FILTER_THREE_FINGERS_SWIPE_DOWN = "com.dordavio.quicksimplegallery.threeFingersSwipeDown";
    public static final String INTENT_FILTER_FOLDERS_SCANNED = "com.dordavio.quicksimplegallery.foldersScanned";
    public static final String INTENT_FILTER_PARALLAX_CHANGED = "com.dordavio.quicksimplegallery.paralaxchanged";
    public static final String INTENT_FILTER_PERMISSION_GRANTED = "com.dordavio.quicksimplegallery.permissionGranted";
    public static final String INTENT_FILTER_PERMISSION_REVOKED = "com.dordavio.quicksimplegallery.permissionRevoked";
    public static final String INTENT_FILTER_REFILL_INFO_PANEL = "com.dordavio.quicksimplegallery.refillInfoPanel";
    public static final String INTENT_FILTER_SERVER_MESSAGE_RECEIVED = "com.dordavio.quicksimplegallery.messageServerReceived";
    public static final String INTENT_FILTER_RECYCLE_BIN_IMAGES_DELETED = "com.dordavio.quicksimplegallery.recycleBinImagesDeleted";
    public static final String INTENT_FILTER_FAVORITE_CHANGED = "com.dordavio.quicksimplegallery.favoriteFoldersChanged";
    public static final String INTENT_FILTER_SPACE_NAVIGATION_LAYOUT_FINISHED = "com.dordavio.quicksimplegallery.spaceNavigationLayoutFinished";
    public static final String INTENT_FILTER_LONG_TASK_SERVICE_FINISHED = "com.dordavio.quicksimplegallery.longtaskservice.finished";
    public static final String INTENT_FILTER_LONG_TASK_SERVICE_UPDATE_PROGRESS = "com.dordavio.quicksimplegallery.longtaskservice.updateprogress";

    public enum FileOperationsType { MEDIA_STORE_API, SAF_FOR_ALL_FILES }

    /**
     * Request codes 1 to 13 are all distinct, so a result handler can tell which launch a result
     * answers. ACTIVITY_SET_FOLDER_PERMISSION lacks the REQUEST word but belongs to the same
     * sequence as 12, so a new code should start at 14.
     */
    public final static int ACTIVITY_REQUEST_OPEN_SETTINGS = 1;
    public final static int ACTIVITY_REQUEST_PICK_FOLDER_FOR_NEW_FOLDER = 2;
    public final static int ACTIVITY_REQUEST_OPEN_DOCUMENT_TREE = 3;
    public final static int ACTIVITY_REQUEST_EDIT_IMAGE = 4;
    public final static int ACTIVITY_REQUEST_EDIT_TOOLBAR = 5;
    public final static int ACTIVITY_REQUEST_PICK_FOLDER = 6;
    public final static int ACTIVITY_REQUEST_PICK_FOR_WALLPAPER = 7;
    public final static int ACTIVITY_REQUEST_PICK_IMAGE = 8;
    public final static int ACTIVITY_REQUEST_OPEN_IMAGE_VIEWER = 9;
    public final static int ACTIVITY_REQUEST_OPEN_BATCH_RENAME = 10;
    public final static int ACTIVITY_REQUEST_OPEN_CUSTOMIZE_TABS = 11;
    public final static int ACTIVITY_SET_FOLDER_PERMISSION = 12;
    public final static int ACTIVITY_REQUEST_ASK_FOR_PERMISSION = 13;

    /**
     * Rotation modes run from 1 to 5; rotationInImageViewer starts at
     * ROTATION_BY_SYSTEM_ORIENTATION (1).
     */
    public final static int ROTATION_BY_SYSTEM_ORIENTATION = 1;
    public final static int ROTATION_FOLLOW_SENSOR = 2;
    public final static int ROTATION_DO_NOT_ROTATE = 3;
    public final static int ROTATION_PORTRAIT = 4;
    public final static int ROTATION_LANDSCAPE = 5;

    /**
     * Font sizes run from 1 to 4 in growing order; fontSizeForFolders starts at
     * FONT_SIZE_FOR_FOLDERS_MEDIUM (2).
     */
    public final static int FONT_SIZE_FOR_FOLDERS_SMALL = 1;
    public final static int FONT_SIZE_FOR_FOLDERS_MEDIUM = 2;
    public final static int FONT_SIZE_FOR_FOLDERS_BIG = 3;
    public final static int FONT_SIZE_FOR_FOLDERS_BIGGER = 4;

    /**
     * Zero stands for no type, so an int field left at its Java default reads as FILE_TYPE_NONE.
     */
    public static final int FILE_TYPE_NONE = 0;
    public static final int FILE_TYPE_IMAGE = 1;
    public static final int FILE_TYPE_VIDEO = 2;

    /**
     * Suffix strings are lower case and include the dot, so a file name must be lower-cased before
     * its ending is compared: photo.JPG matches JPG_SUFFIX only after lower-casing. The ids in
     * this first group run from 1 to 10.
     */
    public static final int JPEG_SUFFIX_ID = 1;
    public static final String JPEG_SUFFIX = ".jpeg";
    public static final int JPG_SUFFIX_ID = 2;
    public static final String JPG_SUFFIX = ".jpg";
    public static final int PNG_SUFFIX_ID = 3;
    public static final String PNG_SUFFIX = ".png";
    public static final int GIF_SUFFIX_ID = 4;
    public static final String GIF_SUFFIX = ".gif";
    public static final int BMP_SUFFIX_ID = 5;
    public static final String BMP_SUFFIX = ".bmp";
    public static final int WEBP_SUFFIX_ID = 6;
    public static final String WEBP_SUFFIX = ".webp";
    public static final int RW2_SUFFIX_ID = 7;
    public static final String RW2_SUFFIX = ".rw2";
    public static final int DNG_SUFFIX_ID = 8;
    public static final String DNG_SUFFIX = ".dng";
    public static final int HEIC_SUFFIX_ID = 9;
    public static final String HEIC_SUFFIX = ".heic";
    public static final int HEIF_SUFFIX_ID = 10;
    public static final String HEIF_SUFFIX = ".heif";

    /**
     * The second group numbers from 1000 up: WEBM_SUFFIX_ID is 1000 itself and the rest run from
     * 1001 to 1016, with MPO and RMVB at 1015 and 1016. Keeping each new id inside its group's
     * range keeps the two groups apart by value.
     */
    public static final int MP4_SUFFIX_ID = 1001;
    public static final String MP4_SUFFIX = ".mp4";
    public static final int GP3_SUFFIX_ID = 1002;
    public static final String GP3_SUFFIX = ".3gp";
    public static final int AVI_SUFFIX_ID = 1003;
    public static final String AVI_SUFFIX = ".avi";
    public static final int MKV_SUFFIX_ID = 1004;
    public static final String MKV_SUFFIX = ".mkv";
    public static final int MTS_SUFFIX_ID = 1005;
    public static final String MTS_SUFFIX = ".mts";
    public static final int WMV_SUFFIX_ID = 1006;
    public static final String WMV_SUFFIX = ".wmv";
    public static final int FLV_SUFFIX_ID = 1007;
    public static final String FLV_SUFFIX = ".flv";
    public static final int MPG_SUFFIX_ID = 1008;
    public static final String MPG_SUFFIX = ".mpg";
    public static final int MPEG_SUFFIX_ID = 1009;
    public static final String MPEG_SUFFIX = ".mpeg";
    public static final String TS_SUFFIX = ".ts";
    public static final int TS_SUFFIX_ID = 1010;
    public static final String MOV_SUFFIX = ".mov";
    public static final int MOV_SUFFIX_ID = 1011;
    public static final String M4V_SUFFIX = ".m4v";
    public static final int M4V_SUFFIX_ID = 1012;
    public static final String M2TS_SUFFIX = ".m2ts";
    public static final int M2TS_SUFFIX_ID = 1013;
    public static final String GPP3_SUFFIX = ".3gpp";
    public static final int GPP3_SUFFIX_ID = 1014;

    public static final String MPO_SUFFIX = ".mpo";
    public static final int MPO_SUFFIX_ID = 1015;
    public static final String RMVB_SUFFIX = ".rmvb";
    public static final int RMVB_SUFFIX_ID = 1016;

    public static final String WEBM_SUFFIX = ".webm";
    public static final int WEBM_SUFFIX_ID = 1000;
    /**
     * Zero lies outside both id ranges, so it can never equal a real suffix id.
     */
    public final static int UNDEFINED_SUFFIX_ID = 0;


    /**
     * These values choose the factor that getCachePreviewImageSize(int) applies: OK gives 1.0,
     * BETTER 1.4 and EXCELLENT 20 times the screen's larger side, while NO_PREVIEWS, like any
     * other value, falls through to getMaxTextureSize.
     */
    public static final int IMAGE_QUALITY_OK = 1;
    public static final int IMAGE_QUALITY_BETTER = 2;
    public static final int IMAGE_QUALITY_EXCELLENT = 3;
    public static final int IMAGE_QUALITY_NO_PREVIEWS = 4;

    public static final float LOW_RES_IMAGE_COEFICIENT = 2.5f;
    public static final float MEDIUM_RES_IMAGE_COEFICIENT = 1.0f;

    /**
     * View-property types run from 1 to 9; lastUsedTab starts at
     * VIEW_PROPERTIES_TYPE_DEFAULT_MEDIA (2).
     */
    public static final int VIEW_PROPERTIES_TYPE_DEFAULT_FOLDERS = 1;
    public static final int VIEW_PROPERTIES_TYPE_DEFAULT_MEDIA = 2;
    public static final int VIEW_PROPERTIES_TYPE_FOLDERS_ALL = 3;
    public static final int VIEW_PROPERTIES_TYPE_FOLDERS_NESTED = 4;
    public static final int VIEW_PROPERTIES_TYPE_MEDIA_ALL = 5;
    public static final int VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER = 6;
    public static final int VIEW_PROPERTIES_TYPE_PHOTOS = 7;
    public static final int VIEW_PROPERTIES_TYPE_VIDEOS = 8;
    public static final int VIEW_PROPERTIES_TYPE_FAVORITES = 9;

    public static final int NO_RATING = 0;
    /**
     * ARGB_8888 uses 4 bytes per pixel, so a 256 by 256 thumbnail holds 262,144 bytes of pixel
     * data.
     */
    public static final Bitmap.Config THUMBS_BITMAP_CONFIG = Bitmap.Config.ARGB_8888;
    /**
     * These copy the ExifInterface orientation values, so comparing one of them with an
     * orientation read through ExifInterface works without any conversion.
     */
    public static final int ORIENTATION_UNDEFINED = ExifInterface.ORIENTATION_UNDEFINED;
    public static final int ORIENTATION_NORMAL = ExifInterface.ORIENTATION_NORMAL;
    public static final int ORIENTATION_ROTATE_90_CW = ExifInterface.ORIENTATION_ROTATE_90;
    public static final int ORIENTATION_ROTATE_180 = ExifInterface.ORIENTATION_ROTATE_180;
    public static final int ORIENTATION_ROTATE_270_CW = ExifInterface.ORIENTATION_ROTATE_270;

    /**
     * Tab visibility modes run from 1 to 3; mTabsVisibility starts at
     * TABS_VISIBILITY_MORE_THAN_ONE (2).
     */
    public static final int TABS_VISIBILITY_ALWAYS = 1;
    public static final int TABS_VISIBILITY_MORE_THAN_ONE = 2;
    public static final int TABS_VISIBILITY_NEVER = 3;

    /**
     * Position and visibility are separate 1-to-3 groups; the defaults are
     * RECYCLE_BIN_POSITION_FIRST and RECYCLE_BIN_VISIBILITY_IF_NOT_EMPTY.
     */
    public final static int RECYCLE_BIN_POSITION_FIRST = 1;
    public final static int RECYCLE_BIN_POSITION_LAST = 2;
    public final static int RECYCLE_BIN_POSITION_MIX_WITH_IMAGES = 3;

    public final static int RECYCLE_BIN_VISIBILITY_ALWAYS = 1;
    public final static int RECYCLE_BIN_VIDIBILITY_HIDE = 2;
    public final static int RECYCLE_BIN_VISIBILITY_IF_NOT_EMPTY = 3;

    /**
     * isTabLayoutUsingIcons reads these: the two explicit values decide the result directly, and
     * AUTO leaves it to the tab count.
     */
    public final static int TAB_LAYOUT_TITLE_AUTO = 1;
    public final static int TAB_LAYOUT_TITLE_ONLY_ICON = 2;
    public final static int TAB_LAYOUT_TITLE_ONLY_TEXT = 3;

    public final static int MAX_IMAGE_LOAD_SIZE_IN_MB = 75000000;

    /**
     * The speed numbers grow with the speed, while the swipe-length numbers below grow as the
     * swipe gets shorter. Both defaults are 3: TRANSITION_SPEED_FAST and SWIPE_LENGTH_SHORT.
     */
    public final static int TRANSITION_SPEED_SLOW = 1;
    public final static int TRANSITION_SPEED_MEDIUM = 2;
    public final static int TRANSITION_SPEED_FAST = 3;
    public final static int TRANSITION_SPEED_VERY_FAST = 4;

    public final static int SWIPE_LENGTH_LONG = 1;
    public final static int SWIPE_LENGTH_MEDIUM = 2;
    public final static int SWIPE_LENGTH_SHORT = 3;
    public final static int SWIPE_LENGTH_VERY_SHORT = 4;

    /**
     * A compile-time constant equal to TRANSITION_SPEED_FAST (3), so it is copied as 3 into each
     * class that uses it.
     */
    public final static int DEFAULT_MOVE_NEXT_PREV_IMAGE_ANIMATION_SPEED = TRANSITION_SPEED_FAST;

    public final static String FINGERPRINT_KEY_NAME = "SimpleQuickGalleryFingerprintKey";
    /**
     * The tag string is not final, so any code can reassign it while the app runs.
     */
    public static String XMP_TAG_FAVORITE = "fstop:favorite";

    /**
     * Column limits are 6 in portrait and 10 in landscape.
     */
    public final static int MAX_NUMBER_COLUMNS_PORTRAIT = 6;
    public final static int MAX_NUMBER_COLUMNS_LANDSCAPE = 10;

    /**
     * Transitions run from 1 to 19, and NONE is 19 rather than 0, so an int left at zero matches
     * no transition. slideshowTransition starts at FADE (6) and mediaViewerTransition at
     * DEFAULT_SLIDE (1).
     */
    public final static int SLIDESHOW_TRANSITION_DEFAULT_SLIDE = 1;
    public final static int SLIDESHOW_TRANSITION_ACCORDION = 2;
    public final static int SLIDESHOW_TRANSITION_ALPHA_AND_SCALE = 3;
    public final static int SLIDESHOW_TRANSITION_CUBE = 4;
    public final static int SLIDESHOW_TRANSITION_DEPTH = 5;
    public final static int SLIDESHOW_TRANSITION_FADE = 6;
    public final static int SLIDESHOW_TRANSITION_FAN = 7;
    public final static int SLIDESHOW_TRANSITION_HORIZONTAL_FLIP = 8;
    public final static int SLIDESHOW_TRANSITION_FOREGROUND_TO_BACKGROUND = 9;
    public final static int SLIDESHOW_TRANSITION_GATE = 10;
    public final static int SLIDESHOW_TRANSITION_PARALLAX = 11;
    public final static int SLIDESHOW_TRANSITION_ROTATE_DOWN = 12;
    public final static int SLIDESHOW_TRANSITION_ROTATE_UP = 13;
    public final static int SLIDESHOW_TRANSITION_SCALE_IN_OUT = 14;
    public final static int SLIDESHOW_TRANSITION_TABLET = 15;
    public final static int SLIDESHOW_TRANSITION_STACK = 16;
    public final static int SLIDESHOW_TRANSITION_ZOOM_OUT = 17;
    public final static int SLIDESHOW_TRANSITION_ZOOM_OUT_SLIDE = 18;
    public final static int SLIDESHOW_TRANSITION_NONE = 19;

    public static String mExtendedDebugData;
    public static DatabaseWrapper mDatabaseWrapper;
    /**
     * getCacheFolder, getTempFolder and getRecycleBinFolder call methods on this context without
     * checking it, so it must be set before the first of those calls or they throw
     * NullPointerException.
     */
    public static Context mApplicationContext = null;

    /**
     * Built when the class is first loaded, before any method here runs.
     */
    public static ThumbnailsManager mThumbnailsManager = new ThumbnailsManager();

    /**
     * Both pools start null and are created on demand by their getters; clearThumbnailBitmapPools
     * skips any pool that is still null.
     */
    private static BitmapPool mThumbnailsDecodingBitmapPool = null;
    private static BitmapPool mThumbnailsScalingAndRotatingBitmapPool = null;


    /**
     * CACHE_PREVIEW_IMAGE_SIZE starts at -1, and getCachePreviewImageSize treats any value of zero
     * or less as not yet calculated, returning the 512 default instead.
     */
    private static float DEFAULT_CACHE_PREVIEW_IMAGE_SIZE = 512;
    private static float CACHE_PREVIEW_IMAGE_SIZE = -1;

    /**
     * Both lock objects are final, so every thread that synchronizes on one of them uses the same
     * instance for the life of the process.
     */
    public static final Object drawMutex = new  Object();
    public final static Object mItemsMutex = new Object();
    public static ArrayList<ImageAdapterItem> mTempListOfImages;
    public static ServerMessage mServerMessage;

    public static DateFormat mDateFormatter;

    public static boolean tempShowTopHereImage;

    /**
     * mCacheFolder stays null until getCacheFolder fills it. maxTextureSize starts at -1, the
     * value getMaxTextureSize checks before it asks a Canvas for the limits, and
     * DEFAULT_MAX_TEXTURE_SIZE is that method's fallback.
     */
    static String mCacheFolder = null;
    static final int DEFAULT_MAX_TEXTURE_SIZE = 2048;
    static int maxTextureSize = -1;

    public static Parallax mParallax;
    public static Uri mOutputUri = null;
    public static boolean mAppIsUnlocked = false;

    public static Thread.UncaughtExceptionHandler mOriginalExceptionHandler = null;
    public static Thread.UncaughtExceptionHandler mBugSenseExceptionHandler = null;

    // diagnostic state of the folder scanner and memory usage
    public static volatile boolean mOomFolderScannerActive = false;
    /**
     * Volatile makes each single write visible to other threads, including writes to the long
     * fields, which are read whole. The group is still not updated as a unit, so a reader may see
     * counts from two different moments, for example a cursor position from one stage with the
     * total from the next.
     */
    public static volatile boolean mOomFolderScannerTargeted = false;
    public static volatile boolean mOomFolderScannerPending = false;
    public static volatile String mOomFolderScannerStage = "idle";
    public static volatile int mOomFolderScannerAttempt = 0;
    public static volatile int mOomFolderScannerProcessedItems = 0;
    public static volatile int mOomFolderScannerFolderCount = 0;
    public static volatile int mOomFolderScannerCursorPosition = 0;
    public static volatile int mOomFolderScannerCursorTotal = 0;
    public static volatile int mOomFolderScannerUriIndex = 0;
    public static volatile int mOomFolderScannerUriCount = 0;
    public static volatile int mOomFolderScannerOldImageCount = 0;
    public static volatile int mOomFolderScannerOldFolderCount = 0;
    public static volatile long mOomFolderScannerStartedAtMillis = 0;
    public static volatile long mOomHeapUsedBytes = 0;
    public static volatile long mOomHeapHeadroomBytes = 0;
    public static volatile int mOomLastTrimMemoryLevel = 0;
    public static volatile boolean mOomDrawItemsRebuilding = false;
    public static volatile int mOomVisibleImageItemCount = 0;
    public static volatile int mOomDrawItemCount = 0;
    public static volatile int mOomLibraryImageCount = 0;
    public static volatile int mOomLibraryFolderCount = 0;

    /**
     * These objects are created when the class is first loaded, so their constructors run before
     * any code here can use them.
     */
    public static FolderScannerData mFolderScannerData = new FolderScannerData();
    public static ThemeItems mThemeItems = new ThemeItems();
    public static boolean mIsExplorerMode = true;

    /**
     * The final modifier fixes only the map reference; its contents can change. HashMap takes no
     * locks of its own, so writers on different threads must synchronize outside it.
     */
    public static final HashMap<Integer, Boolean> mDontAskAgainHashMap = new HashMap<>();
    public static ArrayList<String> mListOfNewFolders = new ArrayList<>();

    public static TabsNavigationManager mTabsNavigationManager = TabsNavigationManager.getInstance();
    /**
     * Folder paths are matched as exact strings, so "/a/b" and "/a/b/" are two separate entries,
     * while adding a path that is already present leaves the set unchanged.
     */
    public static Set<String> mPinnedFolders = new HashSet<>();
    public static Set<String> mLockedFolders = new HashSet<>();

    public static int mCurrentlySelectedTabPosition = 0;
    public static String mGoogleDriveToken = null;

    public static CoverImageManager mCoverImageManager = new CoverImageManager();
    public static String mRecycleBinFolder = null;

    public static FolderAdapterItem mLongPressedFolderItem = null;
    public static boolean mIsShowingTrialEndedDialog = false;
    public static boolean mAnimateGifOnlyInCenteredImage = true;
    public static boolean mAlreadyInputPinInPreferences = false;
    public static boolean mIsSwitchedToFoldersView = true;
    public static int mListItemHeight = 80;
    public static MediaFilter mMediaFilter = new MediaFilter();
    public static int currentVersion = 0;
    public static boolean mAlreadyShowedDecodeFileForImageReader = false;
    public static int mSpaceNavigationTopPartHeight = 0;

    /**
     * From here through the column counts, each field holds a live setting that starts at the
     * default the app uses until something assigns it; preferencesLoaded starts false.
     */
    public static boolean maximumBrightness = false;
    public static boolean followNomediaFile = false;
    public static boolean hideHiddenFoldersOnStart = true;
    public static boolean usePinPatternProtection = false;
    public static boolean protectHiddenFiles = false;
    public static boolean protectDeletingFiles = false;
    public static boolean protectWholeApp = false;
    public static boolean displayNumbersOnFolderThumbnails = true;
    public static boolean useSquareThumbnailsForFolders = true;
    public static boolean useSquareThumbnailsForImages = true;
    public static boolean useFingerprintSensor = true;

    public static boolean isImageViewerEndless = true;
    public static boolean keepScreenOnInMediaViewer = true;
    public static boolean enableSwipeDownToCloseImageViewer = true;
    public static boolean mediaViewerAutoHideToolbar = true;
    public static boolean useNotchAreaInImageViewer = false;
    public static boolean keepRotationInImageViewer = true;
    public static boolean mediaViewerTapOnLeftRightSideAdvancesImage = false;
    public static int moveToNextPrevImageAnimationSpeed = DEFAULT_MOVE_NEXT_PREV_IMAGE_ANIMATION_SPEED;
    public static int imageViewerSwipeLength = SWIPE_LENGTH_SHORT;
    public static int theme = ThemeManager.THEME_BLACK;
    public static int baseCustomTheme = ThemeManager.THEME_DARK_BLUE;
    public static int customPrimaryColor = Color.RED;
    public static int customAccentColor = Color.RED;
    public static int backgroundInImageViewer = ThemeManager.IMAGE_VIEWER_BACKGROUND_THEME_COLOR;
    public static boolean showCheckeredBackground = false;
    public static boolean displayFilenamesInGrid = false;
    public static boolean displayFilenamesOnlyForVideos = false;
    public static boolean hideExtensionWhenDisplayingFilenames = false;
    public static boolean mSeparateAllPhotosAndVideos = false;
    public static boolean loopVideosInVideoPlayer = false;
    public static boolean useRecycleBin = true;
    /**
     * 24 * 7 is 168 hours, so the default retention is one week.
     */
    public static int recycleBinRetentionPeriod = 24 * 7;   //periods are in hours
    public static int recycleBinPosition = RECYCLE_BIN_POSITION_FIRST;
    public static int recycleBinVisibility = RECYCLE_BIN_VISIBILITY_IF_NOT_EMPTY;
    /**
     * Evaluated once, when the class is first loaded, so the default depends on what
     * AppVersionsManager.isGallery returns at that moment.
     */
    public static boolean showTopHereImage = !AppVersionsManager.isGallery();
    public static boolean useRoundCornersForFolders = true;
    public static int rotationInImageViewer = ROTATION_BY_SYSTEM_ORIENTATION;
    public static boolean deleteConfirmationInImageViewer = true;
    public static boolean loopSlideshow = true;
    public static boolean autoStartVideosInImageViewer = true;
    public static boolean useInternalVideoPlayer = true;
    public static boolean loopVideosInImageViewer = true;
    public static int fontSizeForFolders = FONT_SIZE_FOR_FOLDERS_MEDIUM;
    /**
     * The default comes from TabsNavigationManager.TAB_LAST_USED, so it follows that constant if
     * its value changes.
     */
    public static int startupScreen = TabsNavigationManager.TAB_LAST_USED;
    public static int customImageViewerBackgroundColor = Color.BLACK;
    public static boolean showBreadcrumbsInExplorerMode = true;
    public static boolean useBestFit = false;
    public static boolean useGesturesForCustomBrightness = false;
    public static boolean rememberCustomBrightness = false;
    public static boolean enlargeToFillScreen = false;
    public static boolean disablePanningWithFillScreen = true;
    public static int slideshowInterval = 5;
    public static int slideshowTransition = SLIDESHOW_TRANSITION_FADE;
    public static int mediaViewerTransition = SLIDESHOW_TRANSITION_DEFAULT_SLIDE;
    public static boolean hideTopToolbar = false;
    public static int mThumbnailDatabaseSize = 4;
    public static int mTabsVisibility = TABS_VISIBILITY_MORE_THAN_ONE;
    public static int mTabLayoutTitleType = TAB_LAYOUT_TITLE_AUTO;
    /**
     * Starting at IMAGE_QUALITY_OK, calculateCachePreviewImageSize uses a factor of 1.0 unless
     * this field is changed before it runs.
     */
    public static int mImageQuality = IMAGE_QUALITY_OK;
    public static boolean mSortAsNumbers = true;
    public static boolean mShuffleSlideshow = false;
    public static boolean mTransparentToolbarInMediaViewer = true;
    public static boolean mIsSlideshowReversed = false;
    public static boolean mShowVideoDuration = true;
    public static boolean showImageOrderNumber = false;
    public static boolean showExtensionBadge = false;
    public static boolean showRawBadge = false;
    public static boolean showFileSizeBadge = false;
    public static boolean mUseMediaStoreApiFileOperations = true;
    public static boolean playFullVideoInSlideshow = true;
    public static boolean showCenteredIconsInBottomAppBar = true;
    public static boolean useCachePreviewImages = true;

    public static boolean mComparingNamesByNumberFails = false;

    /**
     * Both flags start false.
     */
    public static boolean restartApp = false;
    public static boolean recreateTabs = false;

    public static boolean showPurchaseNotification = false;
    public static boolean isFirstTimePurchase = false;

    public static ArrayList<ImageAdapterItem> mBatchRenameItems = null;
    public static boolean preferencesLoaded = false;

    public static boolean scanDefaultStorageLocations = true;
    public static boolean ignoreCommonNotWantedFolders = true;
    public static boolean ignoreFilesStartingWithDot = true;
    public static boolean isUsingPin = true;
    public static String currentProtectionString = "";
    public static boolean removedIncludedFoldersDialogDisplayed = false;

    /**
     * -1 is not a usable column count, so code that reads these fields must treat -1 as unset or
     * replace it before laying out columns.
     */
    public static int mNumberOfImagesGridColumnsPortrait = -1;
    public static int mNumberOfImagesGridColumnsLandscape = -1;
    public static int mNumberOfImagesListColumnsPortrait = -1;
    public static int mNumberOfImagesListColumnsLandscape = -1;
    public static int mNumberOfFolderGridColumnsPortrait = -1;
    public static int mNumberOfFolderGridColumnsLandscape = -1;
    public static int mNumberOfNestedFolderGridColumnsPortrait = -1;
    public static int mNumberOfNestedFolderGridColumnsLandscape = -1;

    public static int imagesSortType = SORT_BY_DATE_MODIFIED;
    public static boolean imagesSortIsAscending = false;

    public static int imagesViewStyle = IMAGES_VIEW_STYLE_GRID;
    public static boolean imagesShowGroups = true;
    public static int imagesGroupType = DATE_GROUP_HEADER_TYPE_BY_MONTH;
    public static int foldersViewStyle = FOLDERS_VIEW_STYLE_BASIC;
    public static int foldersSortType = SORT_BY_DATE_MODIFIED;
    public static boolean foldersSortIsAscending = false;
    public static int nestedFoldersViewStyle = FOLDERS_VIEW_STYLE_BASIC;
    public static int nestedFoldersSortType = SORT_BY_DATE_MODIFIED;
    public static boolean nestedFoldersSortIsAscending = false;
    public static int favoriteFoldersViewStyle = FOLDERS_VIEW_STYLE_BASIC;
    public static int favoriteFoldersSortType = SORT_BY_DATE_MODIFIED;
    public static boolean favoriteFoldersSortIsAscending = false;

    /**
     * The long timestamp fields start at 0, and the build and version markers start at 0 as well.
     */
    public static long lastRecycleBinClearDate = 0;
    public static long firstRunDate = 0;
    public static int lastUsedTab = VIEW_PROPERTIES_TYPE_DEFAULT_MEDIA;
    public static boolean receivedPermissionAtLeastOnce = false;
    public static boolean showInfoPanel = false;
    public static int lastShowedWhatsNewDialogBuildNumber = 0 ;
    public static float customBrightnessValue = 0.5f;
    public static String lastBatchRenamePattern = "";
    public static boolean premiumTabRemoved = false;
    public static long lastTimeCheckedServerMessage = 0;
    public static boolean removeDuplicatedFolders = true;
    public static long lastTimeOnAppOpenAdShowed = 0;
    public static long lastTimeAppWillBeFreeMessageShowed = 0;
    public static long previousRunWasWithVersion = 0;

    /**
     * The server URL fields are public and not final. getServerMessageUrl swaps only their fixed
     * host prefix for the configured host, so a value that does not start with that exact prefix
     * passes through unchanged.
     */
    public static int SERVER_MESSAGE_CHECK_SPAN = 2;
    public static String SERVER_MESSAGE_URL_EZ_GALLERY = "http://www.messages.example/servernotification/message_ez.xml";
    public static String SERVER_MESSAGE_URL_GALLERY_ELITE = "http://www.messages.example/servernotification/message_elite.xml";


    /**
     * The database path is built afresh on each call from the context passed in, not from
     * mApplicationContext, so it works before that field is set; it sits directly in the app's
     * files directory.
     */
    public static String getFullDBPath(Context context)
    {
        return context.getFilesDir().getAbsolutePath() + "/" + DatabaseCreator.DB_NAME;
    }

    /**
     * The first call creates the pool with the argument 10, and every later call returns that same
     * instance.
     */
    public static BitmapPool getThumbnailsDecodingBitmapPool()
    {
        if (mThumbnailsDecodingBitmapPool == null)
        {
            mThumbnailsDecodingBitmapPool = new BitmapPool(10);
        }

        return mThumbnailsDecodingBitmapPool;
    }

    /**
     * Works like getThumbnailsDecodingBitmapPool but returns a separate pool, so bitmaps in one
     * pool are never handed out by the other.
     */
    public static BitmapPool getThumbnailsScalingAndRotatingBitmapPool()
    {
        if (mThumbnailsScalingAndRotatingBitmapPool == null)
        {
            mThumbnailsScalingAndRotatingBitmapPool = new BitmapPool(10);
        }

        return mThumbnailsScalingAndRotatingBitmapPool;
    }

    /**
     * Only pools that already exist are cleared. A pool that was never requested stays null and is
     * not created here, and each pool object is kept, so the getters return the same instances
     * afterwards.
     */
    public static void clearThumbnailBitmapPools()
    {
        if (mThumbnailsDecodingBitmapPool != null)
        {
            mThumbnailsDecodingBitmapPool.clearPool();
        }

        if (mThumbnailsScalingAndRotatingBitmapPool != null)
        {
            mThumbnailsScalingAndRotatingBitmapPool.clearPool();
        }


    }

    /**
     * The path is built once, under the external storage root at
     * Android/data/<package>/files/cache/ with a trailing slash, and then cached; it reads
     * mApplicationContext on that first call only.
     */
    public static String getCacheFolder()
    {
        if (mCacheFolder == null)
        {
            mCacheFolder =  Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
                + mApplicationContext.getPackageName() + "/files/cache/";
        }
        return mCacheFolder;
    }

    /**
     * Takes the larger screen side and stores its scaled size. On a 1080 by 2340 display with
     * IMAGE_QUALITY_OK, bigDimension is 2340 and the stored size is 2340.0. Because the quality
     * setting is read at this moment, the method must run again after mImageQuality changes.
     */
    public static void calculateCachePreviewImageSize(Activity activity)
    {
        Display display = activity.getWindowManager().getDefaultDisplay();
        int bigDimension = Math.max(display.getWidth(), display.getHeight());

        CACHE_PREVIEW_IMAGE_SIZE = getCachePreviewImageSize(bigDimension);
    }

    /**
     * Returns 512 until calculateCachePreviewImageSize has stored a positive size, and the stored
     * size after that.
     */
    public static float getCachePreviewImageSize()
    {
        if (CACHE_PREVIEW_IMAGE_SIZE <= 0)
        {
            return DEFAULT_CACHE_PREVIEW_IMAGE_SIZE;
        }

        return CACHE_PREVIEW_IMAGE_SIZE;
    }

    /**
     * For a 2340-pixel side, OK gives 2340.0, BETTER gives 2340 * 1.4 = 3276.0 and EXCELLENT gives
     * 2340 * 20 = 46800.0.
     */
    public static float getCachePreviewImageSize(int bigDimension)
    {
        if (mImageQuality == IMAGE_QUALITY_OK)
        {
            return (float)(bigDimension * 1.0);
        }else if (mImageQuality == IMAGE_QUALITY_BETTER)
        {
            return (float)(bigDimension * 1.4);
        }else if (mImageQuality == IMAGE_QUALITY_EXCELLENT)
        {
            return (float)(bigDimension * 20);
        }else
        {
            // IMAGE_QUALITY_NO_PREVIEWS and any value outside 1 to 4 end here, so the size is the
            // device's texture limit and not tied to the screen.
            return getMaxTextureSize();
        }
    }

    /**
     * While maxTextureSize is -1, the method asks a new Canvas for its maximum bitmap width and
     * height and returns the smaller of the two; any other value of maxTextureSize is returned as
     * it is.
     */
    public static int getMaxTextureSize() {
        if (maxTextureSize == -1) {
            Canvas mCanvas = new Canvas();
            // Get the maximum bitmap size that can be drawn on the device
            int maximumBitmapWidth = mCanvas.getMaximumBitmapWidth();
            int maximumBitmapHeight = mCanvas.getMaximumBitmapHeight();
            // If either limit reports zero, the 2048 default is used instead, so the result is
            // never zero.
            if (maximumBitmapWidth != 0 && maximumBitmapHeight != 0)
            {
                return Math.min(maximumBitmapWidth, maximumBitmapHeight);
            }
            return DEFAULT_MAX_TEXTURE_SIZE;
        }

        return maxTextureSize;
    }

    /**
     * Uses the internal storage root when StorageUtils returns one and the external storage
     * directory otherwise. It then picks one of three subfolder names under Pictures from the two
     * flavor checks, keeping the default name when neither matches, and the path ends with a
     * slash.
     */
    public static String getEditorBackupFolder()
    {
        String sdCardPath = StorageUtils.getInternalStorageRoot();
        if (sdCardPath == null)
        {
            sdCardPath = Environment.getExternalStorageDirectory().getAbsolutePath();
        }
        String subfolder = "Gallery";

        if (AppVersionsManager.isEZGallery())
        {
            subfolder = "EZGallery";
        }else if (AppVersionsManager.isGalleryElitePro()){
            subfolder = "GalleryElite";
        }

            return sdCardPath + "/Pictures/" + subfolder + "/";
    }

    /**
     * mkdirs also creates any missing parent folders, and its boolean result is not passed back to
     * the caller.
     */
    public static void createFolder(String pathToFolder)
    {
        new File(pathToFolder).mkdirs();
    }

    /**
     * The path is built afresh on each call from mApplicationContext, under the files directory,
     * and ends with a slash.
     */
    public static String getTempFolder()
    {
        return mApplicationContext.getFilesDir().getAbsolutePath() + "/temp/";
    }

    /**
     * The existence check means a folder that is already there is left as it is; only a missing
     * one is created along with its parents.
     */
    public static void createTempFolder()
    {
        String tempFolder = getTempFolder();
        if (!new File(tempFolder).exists())
        {
            createFolder(tempFolder);
        }
    }

    /**
     * Goes through getCacheFolder, so the first call here also fixes the cached cache path.
     */
    public static void createCacheFolder()
    {
        String cacheFolder = getCacheFolder();
        if (!new File(cacheFolder).exists())
        {
            createFolder(cacheFolder);
        }
    }

    /**
     * Goes through getRecycleBinFolder, whose default is the files directory root, which normally
     * already exists.
     */
    public static void createRecycleBinFolder()
    {
        String recycleBinFolder = getRecycleBinFolder();
        if (!new File(recycleBinFolder).exists())
        {
            createFolder(recycleBinFolder);
        }
    }

    /**
     * The first call with the field null sets it to the files directory root with a trailing
     * slash, the same directory that holds the database file from getFullDBPath. A value already
     * assigned to the public field is returned as it is.
     */
    public static String getRecycleBinFolder()
    {
        if (mRecycleBinFolder == null)
        {
            mRecycleBinFolder = mApplicationContext.getFilesDir().getAbsolutePath() + "/";
        }

        return mRecycleBinFolder;
    }

    /**
     * The two explicit title types decide the result directly. For AUTO, or any other value, the
     * tab count decides: 4 tabs give text titles and 5 or more give icons.
     */
    public static boolean isTabLayoutUsingIcons()
    {
        if (mTabLayoutTitleType == TAB_LAYOUT_TITLE_ONLY_ICON)
        {
            return true;
        }
        else if (mTabLayoutTitleType == TAB_LAYOUT_TITLE_ONLY_TEXT)
        {
            return false;
        }

        if (mTabsNavigationManager.getTabs().size() >= 5)
        {
            return true;
        }

        return false;
    }

    /**
     * Returns the URL for whichever flavor check matches, with its fixed host prefix replaced by
     * the configured host.
     */
    public static String getServerMessageUrl()
    {
        // The system property serverMessage.host, when set, replaces the server's address: the
        // tests and StartApp set it to this machine.
        String host = System.getProperty("serverMessage.host", "http://www.messages.example");
        if (AppVersionsManager.isEZGallery())
        {
            return SERVER_MESSAGE_URL_EZ_GALLERY.replace("http://www.messages.example", host);
        }else if (AppVersionsManager.isGalleryElitePro())
        {
            return SERVER_MESSAGE_URL_GALLERY_ELITE.replace("http://www.messages.example", host);
        }

        // When neither flavor check matches, the method returns the empty string, so callers must
        // handle an empty URL.
        return "";
    }

    /**
     * Build.VERSION_CODES.Q is API level 29, so devices on API 29 and above get true and older
     * ones get false.
     */
    public static boolean mustUseScopedStorage()
    {
        if (Build.VERSION.SDK_INT >= SCOPED_STORAGE_API_START) {
            return true;
        }

        return false;
    }

    /**
     * Returns true on every device, whatever the API level.
     */
    public static boolean mustUseSAFForAllFiles()
    {
        return true;
    }

    /**
     * Build.VERSION_CODES.Q is a compile-time constant, so this field is too, and using it in
     * mustUseScopedStorage before this declaration is valid.
     */
    private static final int SCOPED_STORAGE_API_START = Build.VERSION_CODES.Q;

}
