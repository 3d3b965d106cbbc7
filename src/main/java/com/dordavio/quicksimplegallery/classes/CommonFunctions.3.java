package com.dordavio.quicksimplegallery.classes;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import com.dordavio.quicksimplegallery.Globals;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class CommonFunctions {
    /**
     * Shared scratch buffer that every matrix getter here overwrites, so those getters must not
     * run concurrently on different threads.
     */
    static float[] matrixValues = new float[9];
    /**
     * Picks a power-of-two inSampleSize, then decodes the file at path with it. Returns null in
     * three cases: the file is not found, decoding throws IllegalArgumentException, or
     * BitmapFactory cannot decode the stream. Any other exception propagates after the stream is
     * closed.
     */
    public static Bitmap decodeFileForImageReader(String path, Point size, int viewWidth, int viewHeight, float minScaleValue, float maxScaleValue) {
        InputStream is = null;
        Bitmap b = null;
        try {
            int w = size.x;
            int h = size.y;
            // Doubles with each halving of w and h, so it is always a power of two. Integer
            // halving rounds down, e.g. 4001 becomes 2000. Example: 8000x6000 with a 4096 texture
            // limit goes to 4000x3000 (sample 2) for the texture, then to 2000x1500 (sample 4) for
            // memory.
            int samplingPower = 1;
            while (true) {

                // Heap headroom is maxMemory minus the used part (totalMemory - freeMemory),
                // capped at 75,000,000 bytes and recomputed on every pass. The check below budgets
                // 8 bytes per pixel of the current size, so 4000x3000 (96,000,000) is rejected and
                // 2000x1500 (24,000,000) passes.
                long memoryAvailableForBitmapLoading = Math.min(Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory(), 75000000L);

                // Halve the size until it fits the texture limit, the memory budget and the view
                if (w <= Globals.getMaxTextureSize() && h <= Globals.getMaxTextureSize() &&
                        (w * h * 8 < memoryAvailableForBitmapLoading) &&
                        ((maxScaleValue >= minScaleValue && w / 2.0f <= viewWidth) ||
                                (maxScaleValue < minScaleValue && h / 2.0f <= viewHeight))) {
                    // When maxScaleValue >= minScaleValue only the width is held against the view,
                    // otherwise only the height. A dimension up to twice the view size passes:
                    // 2000 wide in a 1080 view checks 1000 <= 1080 and stops.
                    break;
                } else {
                    w /= 2;
                    h /= 2;
                    samplingPower *= 2;
                }
            }

            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inSampleSize = samplingPower;
            UniversalFile file = UniversalFile.getInstance(path);
            is = file.getInputStream();
            b = BitmapFactory.decodeStream(is, null, opts);

        } catch (FileNotFoundException e) {
        } catch (IllegalArgumentException e) {
        } finally {
            // Runs on success and failure alike. The helper ignores a null stream, which is what
            // it gets when the file could not be opened.
            CommonFunctions.closeInputStreamQuietly(is);
        }
        return b;
    }

    public static void closeInputStreamQuietly(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (IOException ie) {
            ie.printStackTrace();
        }

    }

    /**
     * Length of the first column, so rotation does not change the result. A matrix rotated 90
     * degrees at scale 2 has scaleX 0 and skewY 2, and still gives 2.
     */
    public static float getScale(Matrix m) {
        m.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * Scales the matrix by orientation / originalPowerOfTwo while keeping its translation, e.g. 1
     * and 4 give 0.25. An originalPowerOfTwo of 0 makes the factor infinite, and an orientation of
     * 0 makes it 0.
     */
    public static void fixMatrix(int orientation, int originalPowerOfTwo, Matrix m) {
        float oldScale = 1.0f / ((float) originalPowerOfTwo / orientation);
        // The translation must be read before postScale, because postScale scales it too. Example:
        // translation (100, 50) scaled by 0.25 becomes (25, 12.5), and the postTranslate then
        // shifts it by (75, 37.5) back to (100, 50).
        float x = getXTrans(m);
        float y = getYTrans(m);
        m.postScale(oldScale, oldScale);
        // Restore the translation the matrix had before scaling
        m.postTranslate(-(getXTrans(m) - x), -(getYTrans(m) - y));
    }

    public static float getXTrans(Matrix m) {
        m.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_X];
    }

    public static float getYTrans(Matrix m) {
        m.getValues(matrixValues);
        return matrixValues[Matrix.MTRANS_Y];
    }

    /**
     * Only pastRotationO 6 and 3 subtract width; every other value returns the raw x translation.
     */
    public static float getXTransFixedAfterRotation(int pastRotationO, Matrix m, float width) {
        float x = getXTrans(m);
        if (pastRotationO == 6)
            x -= width;
        if (pastRotationO == 3)
            x -= width;
        return x;
    }

    /**
     * Only 8 and 3 subtract height, so 3 is the one value that shifts both axes.
     */
    public static float getYTransFixedAfterRotation(int pastRotationO, Matrix m, float height) {
        float y = getYTrans(m);
        if (pastRotationO == 8)
            y -= height;
        if (pastRotationO == 3)
            y -= height;
        return y;
    }

    /**
     * Speeds 1, 2 and 4 map to 200, 400 and 1600. Anything else, including the stored default 3,
     * gives 800, so a higher level is stiffer.
     */
    public static int getTransitionSpeedStiffness() {
        switch (Globals.moveToNextPrevImageAnimationSpeed) {
            case 1:
                return 200;
            case 2:
                return 400;
            case 4:
                return 1600;
        }
        return 800;
    }

    /**
     * Speeds 1, 3 and 4 give 1000, 450 and 300. Any other value, including 2, gives 600, so a
     * higher level is shorter.
     */
    public static int getImageViewerSwipeDuration() {
        switch (Globals.moveToNextPrevImageAnimationSpeed) {
            case 1:
                return 1000;
            case 3:
                return 450;
            case 4:
                return 300;
        }
        return 600;
    }

    /**
     * Speeds 1, 3 and 4 give 600, 350 and 200. Any other value, including 2, gives 450.
     */
    public static int getFromMatrixToMatrixDuration() {
        switch (Globals.moveToNextPrevImageAnimationSpeed) {
            case 1:
                return 600;
            case 3:
                return 350;
            case 4:
                return 200;
        }
        return 450;
    }

    /**
     * Returns degrees between -180 and 180. For a 90 degree rotation skewX is negative and scaleX
     * is 0, so -atan2 gives 90.
     */
    public static float getRotation(Matrix m) {
        m.getValues(matrixValues);
        return (float) ((float) (0 - Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI)));
    }

    public static void setImageBounds(ImageAdapterItem image, EdgeHolder eh, ImageManager imageManager) {
        // The edges are reset before the early returns, so a null image, or one without a bitmap,
        // leaves both at 0.
        eh.leftEdge = 0.0f;
        eh.rightEdge = 0.0f;
        if (image == null) return;
        Bitmap bitmap = imageManager.getImageBitmap(image);
        if (imageManager.getImageBitmap(image) == null)
            return;
        float x = getXTrans(image.getMatrix());
        float y = getYTrans(image.getMatrix());
        float scale = getScale(image.getMatrix());
        float r = (float) (getRotation(image.getMatrix()) * Math.PI / 180.0);
        float realX = (float) ((double) (bitmap.getWidth() * scale) * Math.cos(r) + (double) (scale * 0) * Math.sin(r) + x);
        float realY = (float) ((double) (scale * 0) * Math.cos(-r) + (double) (bitmap.getHeight() * scale) * Math.sin(-r) + x);
        float realBottomRightX = (float) ((double) (bitmap.getWidth() * scale) * Math.cos(-r) + (double) (bitmap.getHeight() * scale) * Math.sin(-r) + x);
        float leftX = Math.min(Math.min(Math.min(x, realX), realY), realBottomRightX);
        float rightX = Math.max(Math.max(Math.max(x, realX), realY), realBottomRightX);
        eh.leftEdge = leftX;
        eh.rightEdge = rightX;
    }

    /**
     * Euclidean distance; (0,0) to (3,4) gives 5.
     */
    public static double getSpacing(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return Math.sqrt(x * x + y * y);
    }


    /**
     * Below API 17 this always returns true, as it does on the excluded model. Otherwise it
     * returns true only when the current user's serial number is 0, and a missing UserManager
     * gives false.
     */
    @TargetApi(17)
    public static boolean isCurrentUserDeviceOwner(Context context) {
        if (supports(17) && !"Nexus 10".equals(Build.MODEL)) {  // the Nexus 10 skips the user serial check
            UserHandle myUserHandle = android.os.Process.myUserHandle();
            UserManager um = (UserManager) context.getSystemService(Context.USER_SERVICE);
            if (um != null) {
                long userSerial = um.getSerialNumberForUser(myUserHandle);
                if (0L != userSerial)
                    return false;
            } else {
                return false;
            }
        }
        return true;
    }

    public static boolean supports(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Each value is wrapped on both sides when wrapWith is non-null: ["a","b"] with "," and "'"
     * gives "'a','b'". An empty list gives "" and null elements print as "null". The separator
     * must not be null for a non-empty list, since its length is read to drop the trailing copy.
     */
    public static String getSeparatedString(ArrayList<String> list, String separator, String wrapWith) {
        StringBuilder string = new StringBuilder();
        // Holds the list's monitor only while reading. It excludes only writers that synchronize
        // on the same list.
        synchronized (list) {
            for (int i = 0; i < list.size(); i++) {
                String value = list.get(i);
                if (wrapWith != null)
                    string.append(wrapWith);
                string.append(value);
                if (wrapWith != null)
                    string.append(wrapWith);
                string.append(separator);
            }
        }
        if (string.length() > 0)
            string = new StringBuilder(string.substring(0, string.length() - separator.length()));
        return string.toString();
    }

    public static String getSeparatedString(ArrayList<String> list, String separator) {
        return getSeparatedString(list, separator, null);
    }

    /**
     * [3, 7] gives "3,7", and an empty list gives "". Unlike getSeparatedString, the list is read
     * without locking.
     */
    public static String getSeparatedIdsString(ArrayList<Integer> list) {
        StringBuilder string = new StringBuilder();
        for (Integer value : list){
            string.append(value);
            string.append(",");
        }
        if (string.length() > 0)
            string = new StringBuilder(string.substring(0, string.length() - 1));
        return string.toString();
    }

    /**
     * Globals.mApplicationContext must be set first. Most keys fall back to the current Globals
     * value, so a missing key keeps the in-memory default. Several keys differ from their field
     * names and must stay as written, or stored values are no longer found.
     */
    public static void loadDefaultSharedPreferences(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Globals.mApplicationContext);
        Globals.maximumBrightness = preferences.getBoolean("maximumBrightness", Globals.maximumBrightness);
        // Falls back to true rather than to the current value.
        Globals.followNomediaFile = preferences.getBoolean("followNoMediaFile", true);

        Globals.hideHiddenFoldersOnStart = preferences.getBoolean("hideHiddenFoldersOnStart", Globals.hideHiddenFoldersOnStart);
        Globals.usePinPatternProtection = preferences.getBoolean("usePinPatternProtection", Globals.usePinPatternProtection);
        Globals.protectHiddenFiles = preferences.getBoolean("protectHiddenFiles", Globals.protectHiddenFiles);
        Globals.protectDeletingFiles = preferences.getBoolean("protectDeletingFiles", Globals.protectDeletingFiles);
        Globals.protectWholeApp = preferences.getBoolean("protectWholeApp", Globals.protectWholeApp);

        Globals.displayNumbersOnFolderThumbnails = preferences.getBoolean("displayNumbersOnFolderThumbnails", Globals.displayNumbersOnFolderThumbnails);
        Globals.useSquareThumbnailsForImages = preferences.getBoolean("useSquareThumbsForImages", Globals.useSquareThumbnailsForImages);
        Globals.useSquareThumbnailsForFolders = preferences.getBoolean("useSquareThumbsForFolders", Globals.useSquareThumbnailsForFolders);

        Globals.useFingerprintSensor = preferences.getBoolean("useFingerprintSensor", Globals.useFingerprintSensor);
        Globals.mediaViewerAutoHideToolbar = preferences.getBoolean("mediaViewerAutoHideToolbar", Globals.mediaViewerAutoHideToolbar);

        Globals.isImageViewerEndless = preferences.getBoolean("isImageViewerEndless", Globals.isImageViewerEndless);

        Globals.keepScreenOnInMediaViewer = preferences.getBoolean("keepScreenOnInMediaViewer", Globals.keepScreenOnInMediaViewer);
        Globals.enableSwipeDownToCloseImageViewer = preferences.getBoolean("enableSwipeDownToCloseImageViewer", Globals.enableSwipeDownToCloseImageViewer);

        Globals.useNotchAreaInImageViewer = preferences.getBoolean("useNotchAreaInImageViewer", Globals.useNotchAreaInImageViewer);
        Globals.keepRotationInImageViewer = preferences.getBoolean("keepRotationInImageViewer", Globals.keepRotationInImageViewer);
        Globals.mediaViewerTapOnLeftRightSideAdvancesImage = preferences.getBoolean("mediaViewerTapOnLeftRightSideAdvancesImage", Globals.mediaViewerTapOnLeftRightSideAdvancesImage);

        // These integer settings are stored as strings. A non-numeric value throws
        // NumberFormatException out of this method, and every setting after it stays unloaded. The
        // fallback here is a fixed 3, whatever the current value.
        Globals.moveToNextPrevImageAnimationSpeed = Integer.parseInt(preferences.getString("moveToNextPrevImageAnimationSpeed", Integer.toString(3)));

        Globals.showCenteredIconsInBottomAppBar = preferences.getBoolean("showCenteredIconsInBottomToolbar", Globals.showCenteredIconsInBottomAppBar);

        Globals.imageViewerSwipeLength = Integer.parseInt(preferences.getString("imageViewerSwipeLength", Integer.toString(3)));

        Globals.theme = Integer.parseInt(preferences.getString("theme", Integer.toString(Globals.theme)));
        Globals.baseCustomTheme = Integer.parseInt(preferences.getString("baseCustomTheme", Integer.toString(Globals.baseCustomTheme)));

        Globals.backgroundInImageViewer = Integer.parseInt(preferences.getString("backgroundInImageViewer", Integer.toString(Globals.backgroundInImageViewer)));
        Globals.showCheckeredBackground = preferences.getBoolean("showCheckeredBackground", Globals.showCheckeredBackground);

        Globals.displayFilenamesInGrid = preferences.getBoolean("displayFilenamesInGrid", Globals.displayFilenamesInGrid);
        Globals.displayFilenamesOnlyForVideos = preferences.getBoolean("displayFilenamesOnlyForVideos", Globals.displayFilenamesOnlyForVideos);
        Globals.hideExtensionWhenDisplayingFilenames = preferences.getBoolean("hideExtensionWhenDisplayingFilenames", Globals.hideExtensionWhenDisplayingFilenames);

        Globals.mSeparateAllPhotosAndVideos = preferences.getBoolean("separatePhotosAndVideos", Globals.mSeparateAllPhotosAndVideos);
        Globals.loopVideosInVideoPlayer = preferences.getBoolean("loopVideos", Globals.loopVideosInVideoPlayer);

        Globals.useRecycleBin = preferences.getBoolean("useRecycleBin", Globals.useRecycleBin);

        // Only the recycle bin and rotation reads are guarded. On a non-numeric or wrongly typed
        // value, the field keeps its previous value and loading continues.
        try {
            Globals.recycleBinPosition = Integer.parseInt(preferences.getString("recycleBinPosition", Integer.toString(Globals.recycleBinPosition)));
        } catch(Exception e){
            e.printStackTrace();
        }
        try {
            Globals.recycleBinVisibility = Integer.parseInt(preferences.getString("recycleBinVisibility", Integer.toString(Globals.recycleBinVisibility)));
        } catch(Exception e){
            e.printStackTrace();
        }
        try {
            Globals.recycleBinRetentionPeriod = Integer.parseInt(preferences.getString("recycleBinRetentionPeriod", Integer.toString(Globals.recycleBinRetentionPeriod)));
        } catch(Exception e){
            e.printStackTrace();
        }

        Globals.showTopHereImage = preferences.getBoolean("showTopHeroImage", Globals.showTopHereImage);
        Globals.useRoundCornersForFolders = preferences.getBoolean("useRoundCornersForFolders", Globals.useRoundCornersForFolders);


        try {
            Globals.rotationInImageViewer = Integer.parseInt(preferences.getString("rotationInImageViewer", Integer.toString(Globals.rotationInImageViewer)));
        } catch(Exception e){
            e.printStackTrace();
        }

        Globals.deleteConfirmationInImageViewer = preferences.getBoolean("deleteConfirmationInImageViewer", Globals.deleteConfirmationInImageViewer);
        Globals.autoStartVideosInImageViewer = preferences.getBoolean("autoStartVideosInImageViewer", Globals.autoStartVideosInImageViewer);
        Globals.loopSlideshow = preferences.getBoolean("loopSlideshow", Globals.loopSlideshow);
        Globals.useInternalVideoPlayer = preferences.getBoolean("useInternalVideoPlayer", Globals.useInternalVideoPlayer);
        Globals.loopVideosInImageViewer = preferences.getBoolean("loopVideosInImageViewer", Globals.loopVideosInImageViewer);
        // Fixed fallbacks: 2 here and 5 for startupScreen.
        Globals.fontSizeForFolders = Integer.parseInt(preferences.getString("fontSizeForFolders", Integer.toString(2)));

        Globals.startupScreen = Integer.parseInt(preferences.getString("startupScreen", Integer.toString(5)));

        Globals.showBreadcrumbsInExplorerMode = preferences.getBoolean("showBreadcrumbsInExplorerMode", Globals.showBreadcrumbsInExplorerMode);

        Globals.useBestFit = preferences.getBoolean("useBestFit", Globals.useBestFit);
        Globals.useGesturesForCustomBrightness = preferences.getBoolean("useGesturesForCustomBrightness", Globals.useGesturesForCustomBrightness);
        Globals.rememberCustomBrightness = preferences.getBoolean("rememberCustomBrightness", Globals.rememberCustomBrightness);

        Globals.disablePanningWithFillScreen = preferences.getBoolean("disablePanningWithFillScreen", Globals.disablePanningWithFillScreen);

        Globals.enlargeToFillScreen = preferences.getBoolean("enlargeToFillScreen", Globals.enlargeToFillScreen);

        Globals.slideshowInterval = Integer.parseInt(preferences.getString("slideshowInterval", Integer.toString(Globals.slideshowInterval)));
        Globals.slideshowTransition = Integer.parseInt(preferences.getString("slideshowTransition", Integer.toString(Globals.slideshowTransition)));
        Globals.mediaViewerTransition = Integer.parseInt(preferences.getString("mediaViewerTransition", Integer.toString(Globals.mediaViewerTransition)));

        Globals.hideTopToolbar = preferences.getBoolean("hideTopToolbar", Globals.hideTopToolbar);

        Globals.mThumbnailDatabaseSize = Integer.parseInt(preferences.getString("thumbnailDatabaseSize", Integer.toString(Globals.mThumbnailDatabaseSize)));

        Globals.mTabsVisibility = Integer.parseInt(preferences.getString("tabsVisibility", Integer.toString(Globals.mTabsVisibility)));
        Globals.mTabLayoutTitleType = Integer.parseInt(preferences.getString("tabsTitleType", Integer.toString(Globals.mTabLayoutTitleType)));

        Globals.mSortAsNumbers = preferences.getBoolean("sortAsNumbers", Globals.mSortAsNumbers);

        Globals.mShuffleSlideshow = preferences.getBoolean("shuffleSlideshow", Globals.mShuffleSlideshow);

        Globals.mTransparentToolbarInMediaViewer = preferences.getBoolean("transparentToolbarInMediaViewer", Globals.mTransparentToolbarInMediaViewer);

        Globals.mIsSlideshowReversed = preferences.getBoolean("isSlideshowReversed", Globals.mIsSlideshowReversed);

        Globals.mShowVideoDuration = preferences.getBoolean("showVideoDuration", Globals.mShowVideoDuration);

        Globals.showImageOrderNumber = preferences.getBoolean("showImageOrderNumber", Globals.showImageOrderNumber);
        Globals.showExtensionBadge = preferences.getBoolean("showExtensionBadge", Globals.showExtensionBadge);
        Globals.showRawBadge = preferences.getBoolean("showRawBadge", Globals.showRawBadge);
        Globals.showFileSizeBadge = preferences.getBoolean("showFileSizeBadge", Globals.showFileSizeBadge);

        Globals.playFullVideoInSlideshow = preferences.getBoolean("playFullVideoInSlideshow", Globals.playFullVideoInSlideshow);

        Globals.mUseMediaStoreApiFileOperations = preferences.getBoolean("useMediaStoreApiForFileOperation", Globals.mUseMediaStoreApiFileOperations);
    }

    /**
     * Writes to the separate "preferences" file, not to the default shared preferences read by
     * loadDefaultSharedPreferences. A null context writes nothing.
     */
    public static void savePreferences(Context context) {
        if (context == null) return;
        SharedPreferences.Editor preferences = context.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit();
        preferences.putBoolean("scanDefaultStorageLocations", Globals.scanDefaultStorageLocations);
        preferences.putBoolean("ignoreCommonNotWantedFolders", Globals.ignoreCommonNotWantedFolders);
        preferences.putBoolean("ignoreFilesStartingWithDot", Globals.ignoreFilesStartingWithDot);
        preferences.putBoolean("isUsingPin", Globals.isUsingPin);
        preferences.putString("currentProtectionString", Globals.currentProtectionString);
        preferences.putInt("numberOfImagesGridColumnsPortrait", Globals.mNumberOfImagesGridColumnsPortrait);
        preferences.putInt("numberOfImagesGridColumnsLandscape", Globals.mNumberOfImagesGridColumnsLandscape);
        preferences.putInt("numberOfImagesListColumnsPortrait", Globals.mNumberOfImagesListColumnsPortrait);
        preferences.putInt("numberOfImagesListColumnsLandscape", Globals.mNumberOfImagesListColumnsLandscape);
        // The "FolderList" keys hold the folder grid column fields. Renaming either side of the
        // pair loses the saved values.
        preferences.putInt("numberOfFolderListColumnsPortrait", Globals.mNumberOfFolderGridColumnsPortrait);
        preferences.putInt("numberOfFolderListColumnsLandscape", Globals.mNumberOfFolderGridColumnsLandscape);
        preferences.putInt("numberOfNestedFolderListColumnsPortrait", Globals.mNumberOfNestedFolderGridColumnsPortrait);
        preferences.putInt("numberOfNestedFolderListColumnsLandscape", Globals.mNumberOfNestedFolderGridColumnsLandscape);
        preferences.putInt("imagesDefaultSortType", Globals.imagesSortType);
        preferences.putBoolean("imagesDefaultSortIsAscending", Globals.imagesSortIsAscending);
        preferences.putInt("imagesDefaultViewStyle", Globals.imagesViewStyle);
        preferences.putBoolean("imagesShowGroups", Globals.imagesShowGroups);
        preferences.putInt("imagesGroupType", Globals.imagesGroupType);
        preferences.putInt("foldersViewStyle", Globals.foldersViewStyle);
        preferences.putInt("foldersSortType", Globals.foldersSortType);
        preferences.putBoolean("foldersSortIsAscending", Globals.foldersSortIsAscending);
        preferences.putInt("nestedFoldersViewStyle", Globals.nestedFoldersViewStyle);
        preferences.putInt("nestedFoldersSortType", Globals.nestedFoldersSortType);
        preferences.putBoolean("nestedFoldersSortIsAscending", Globals.nestedFoldersSortIsAscending);
        preferences.putInt("favoriteFoldersViewStyle", Globals.favoriteFoldersViewStyle);
        preferences.putInt("favoriteFoldersSortType", Globals.favoriteFoldersSortType);
        preferences.putBoolean("favoriteFoldersSortIsAscending", Globals.favoriteFoldersSortIsAscending);
        preferences.putInt("customPrimaryColor", Globals.customPrimaryColor);
        preferences.putInt("customAccentColor", Globals.customAccentColor);
        preferences.putLong("lastClearRecycleBinDate", Globals.lastRecycleBinClearDate);
        preferences.putInt("customImageViewerBackgroundColor", Globals.customImageViewerBackgroundColor);

        // apply() updates the in-memory values at once and writes to disk in the background, so no
        // write error is reported here.
        preferences.apply();
    }

}
