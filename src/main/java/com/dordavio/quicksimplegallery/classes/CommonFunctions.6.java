package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import com.evsario.photo.exiv2.fstopJNI;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.fragments.RenameImageDialogFragment;
import com.dordavio.quicksimplegallery.heifwriter.HeifWriter;
import com.dordavio.quicksimplegallery.interfaces.LoadingExplorerDataProgressListener;
import com.dordavio.quicksimplegallery.services.LongTaskService;
import com.dordavio.quicksimplegallery.services.RecycleBinCleanerService;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;

public class CommonFunctions {

    public static void openLocalVideo(Activity activity, ImageAdapterItem imageAdapterItem) {
        if (imageAdapterItem == null)
            return;

        try {
            String imagePath = imageAdapterItem.imagePath;
            // Custom-URI paths go through the permission helper; plain paths get a file URI. Any
            // failure here, including no matching player, ends in the toast.
            Uri uri = !isFromCustomUri(imagePath) ? getFileUri(imagePath, imageAdapterItem, activity)
                    : FolderPermissionsHelper.getUriWithPermissionForUri(Uri.parse(imagePath));
            String mimeType = getMimeType(imagePath);

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, mimeType);
            addIntentFlags(intent);
            activity.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(activity,
                    Globals.mApplicationContext.getResources().getString(R.string.general_noAppToPlayVideo),
                    Toast.LENGTH_LONG).show();
            e.printStackTrace();
        }
    }

    /**
     * Prefers the DATA column and falls back to DISPLAY_NAME when DATA is absent or null. Returns
     * null when the query gives no cursor or no row.
     */
    public static String getRealPathOrNameFromURI(Uri contentUri, Activity activity) {
        Cursor cursor = activity.getContentResolver().query(contentUri, null, null, null, null);
        if (cursor == null) {
            return null;
        }
        cursor.moveToFirst();
        String ret = null;
        if (!cursor.isAfterLast()) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.ImageColumns.DATA);
            if (column_index != -1)
                ret = cursor.getString(column_index);

            // MediaStore (and general) odd behavior
            if (ret == null) {
                int displayNameColumnIndex = cursor.getColumnIndex(OpenableColumns.DISPLAY_NAME);
                if (displayNameColumnIndex != -1)
                    ret = cursor.getString(displayNameColumnIndex);
            }
        }

        cursor.close();
        return ret;
    }

    /**
     * Returns null when there is no row, the DATA column is missing (getColumnIndexOrThrow throws
     * IllegalArgumentException), or access is denied.
     */
    public static String getRealPathFromMediaStoreURI(Context context, Uri contentUri) {
        Cursor cursor = null;
        try {
            String[] proj = {MediaStore.Images.Media.DATA};
            cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
            if (cursor == null) {
                return null;
            }
            int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
            cursor.moveToFirst();
            if (cursor.isAfterLast()) {
                return null;
            }
            return cursor.getString(column_index);
        } catch (IllegalArgumentException e) {
            return null;
        } catch (SecurityException e) {
            return null;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * Decides by file name suffix only, ignoring case. The file's contents are never checked.
     */
    static public boolean isSupportedExtension(String path) {
        if (path == null)
            return false;

        path = path.toLowerCase();

        //image types
        if (path.endsWith(".jpeg")
                || path.endsWith(".jpg")
                || path.endsWith(".png")
                || path.endsWith(".gif")
                || path.endsWith(".bmp")
                || path.endsWith(".webp")
                || path.endsWith(".rw2")
                || path.endsWith(".dng")
                || path.endsWith(".heic")
                || path.endsWith(".heif"))
            return true;

        //video types
        if (path.endsWith(".webm")
                || path.endsWith(".mp4")
                || path.endsWith(".3gp")
                || path.endsWith(".avi")
                || path.endsWith(".mkv")
                || path.endsWith(".mts")
                || path.endsWith(".wmv")
                || path.endsWith(".flv")
                || path.endsWith(".mpg")
                || path.endsWith(".mpeg")
                || path.endsWith(".ts")
                || path.endsWith(".mov")
                || path.endsWith(".m4v")
                || path.endsWith(".m2ts")
                || path.endsWith(".3gpp")
                || path.endsWith(".mpo")
                || path.endsWith(".rmvb")

        )
            return true;

        return false;
    }

    /**
     * path must not be null; toLowerCase is called on it directly.
     */
    static public boolean isJPGFileType(String path) {
        path = path.toLowerCase();

        if (path.endsWith(".jpeg") || path.endsWith(".jpg"))
            return true;

        return false;
    }

    public static boolean useSpaceNavigationView() {
        return AppVersionsManager.isEZGallery();
    }


    /**
     * Screens other than the main activity always show the toolbar. In EZ Gallery the main screen
     * never does; otherwise the user setting decides.
     */
    public static boolean showTopToolbar(AppCompatActivity appCompatActivity) {
        if (!(appCompatActivity instanceof MainFragmentActivity)) {
            return true;
        }

        if (AppVersionsManager.isEZGallery()) {
            return false;
        }

        return !Globals.hideTopToolbar;
    }

    public static void setAs(String filePath, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        String mimeType;
        // The MIME type is looked up from the lower-cased text after the last dot. Names without a
        // dot, or unknown extensions, fall back to "image/jpg".
        if (filePath.lastIndexOf('.') != -1)
            mimeType = mimeTypeMap.getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase());
        else
            mimeType = null;

        if (mimeType == null)
            mimeType = "image/jpg";

        Uri uri = FolderPermissionsHelper.getUriFromPathOrUri(filePath, activity);
        // Returns silently when no URI can be built, so the user sees nothing.
        if (uri == null)
            return;

        intent.setDataAndType(uri, mimeType);
        intent.putExtra("mimeType", mimeType);
        // The receiving app needs read access to the URI it is handed.
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

        try {
            activity.startActivity(Intent.createChooser(intent, getString(R.string.listOfImages_setAsMenuItem)));
        } catch (Exception e) {
            Toast.makeText(activity, getString(R.string.general_errorNoAppToHandleActionAttachDataIntent), Toast.LENGTH_LONG).show();
        }
    }

    public static void setNavigationBarColor(Activity activity, int color) {
        activity.getWindow().setNavigationBarColor(color);
    }

    public static void setNavigationBarColor(Activity activity) {
        if (!Globals.mThemeItems.getIsDarkTheme(activity))
            setLightStatusBar(activity);

        try {
            activity.getWindow().setNavigationBarColor(ThemeManager.getPrimaryColor(activity));
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    public static void setLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        // OR keeps the existing flags and turns on dark icons for both the status and navigation
        // bars.
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    public static void openRenameImageDialog(ImageAdapterItem imageAdapterItem, Activity activity) {
        if (imageAdapterItem == null)
            return;

        RenameImageDialogFragment renameDialog = (RenameImageDialogFragment) RenameImageDialogFragment.newInstance(imageAdapterItem.imagePath);
        renameDialog.setOnDialogClosedListener(new RenameImageDialogFragment.RenameDialogListener() {
            @Override
            public void onFileRenamed(String oldPath, String newPath) {
                // The dialog updates the item in place, so views holding this item see the new
                // path and name.
                imageAdapterItem.imagePath = newPath;
                imageAdapterItem.imageName = new File(newPath).getName();
            }

            @Override
            public void onDialogClosed(String path) {
            }
        });
        renameDialog.show(activity.getFragmentManager(), "renameDialog");
    }

    /**
     * Combines the stored EXIF orientation with one rotation step. Any pair not listed lands on
     * NORMAL: the opposite turns such as 90 plus LEFT or 180 plus 180, and every mirrored or
     * transposed orientation.
     */
    public static int getNewOrientation(int currentOrientation, Globals.RotateType rotateType) {
        if (currentOrientation == ExifInterface.ORIENTATION_NORMAL || currentOrientation == ExifInterface.ORIENTATION_UNDEFINED) {
            switch (rotateType) {
                case ROTATE_LEFT:
                    return ExifInterface.ORIENTATION_ROTATE_270;
                case ROTATE_RIGHT:
                    return ExifInterface.ORIENTATION_ROTATE_90;
                case ROTATE_180:
                    return ExifInterface.ORIENTATION_ROTATE_180;
                default:
                    break;
            }
        } else if (currentOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            switch (rotateType) {
                case ROTATE_LEFT:
                    return ExifInterface.ORIENTATION_ROTATE_90;
                case ROTATE_RIGHT:
                    return ExifInterface.ORIENTATION_ROTATE_270;
                default:
                    break;
            }
        } else if (currentOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            switch (rotateType) {
                case ROTATE_RIGHT:
                    return ExifInterface.ORIENTATION_ROTATE_180;
                case ROTATE_180:
                    return ExifInterface.ORIENTATION_ROTATE_270;
                default:
                    break;
            }
        } else if (currentOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            switch (rotateType) {
                case ROTATE_LEFT:
                    return ExifInterface.ORIENTATION_ROTATE_180;
                case ROTATE_180:
                    return ExifInterface.ORIENTATION_ROTATE_90;
                default:
                    break;
            }
        }

        return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Returns the turn itself, not the combined result. Bitmap-re-encoded formats rotate pixels by
     * this amount only.
     */
    public static int getRotationByRotateType(Globals.RotateType rotateType) {
        int newOrientation = ExifInterface.ORIENTATION_NORMAL;

        switch (rotateType) {
            case ROTATE_LEFT:
                newOrientation = ExifInterface.ORIENTATION_ROTATE_270;
                break;
            case ROTATE_RIGHT:
                newOrientation = ExifInterface.ORIENTATION_ROTATE_90;
                break;
            case ROTATE_180:
                newOrientation = ExifInterface.ORIENTATION_ROTATE_180;
                break;
        }

        return newOrientation;
    }

    public static int rotateImageWithExiv2(String sourcePath, String destinationPath, int newOrientation) {
        System.loadLibrary("exiv2-jni");
        return fstopJNI.rotateImage(sourcePath, destinationPath, newOrientation);
    }

    /**
     * A null list returns true with no work done. Only entries for which getFileType returns 1 are
     * rotated, but every entry still advances the progress count.
     */
    public static boolean rotateImages(ArrayList<String> imagePaths, Globals.RotateType rotateType) {
        Globals.createTempFolder();

        if (imagePaths == null)
            return true;

        boolean allSucceeded = true;
        int processed = 0;

        for (String imagePath : imagePaths) {
            if (getFileType(imagePath) == 1) {
                ImageReaderHelperInfo imageReaderHelperInfo = new ImageReaderHelperInfo();
                UniversalFile backupFile = null;
                fillImageReaderHelperInfoFromFile(imagePath, null, imageReaderHelperInfo);
                int newOrientation = getNewOrientation(imageReaderHelperInfo.orientation, rotateType);

                String extension = getExtension(imagePath);
                if (extension != null)
                    extension = "." + extension;

                boolean success;
                // PNG, WebP and HEIC/HEIF files are re-encoded from a rotated bitmap. Every other
                // extension, including none, goes through exiv2 with a new orientation value.
                if (extension != null && (extension.toLowerCase().equals(".png")
                        || extension.toLowerCase().equals(".webp") || extension.toLowerCase().equals(".heic")
                        || extension.toLowerCase().equals(".heif"))) {
                    // formats without exif orientation support: re-encode the rotated bitmap
                    Bitmap bitmap = rotateBitmap(imagePath, getRotationByRotateType(rotateType), null, Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        try {
                            // Every call writes to this same temp name, so two rotations running
                            // at once would overwrite each other's output.
                            String tempFilePath = Globals.getTempFolder() + "rotate.tmp";
                            if (!extension.toLowerCase().equals(".heic") && !extension.toLowerCase().equals(".heif")) {
                                OutputStream outputStream = new FileOutputStream(tempFilePath);
                                if (extension.toLowerCase().equals(".png"))
                                    success = bitmap.compress(Bitmap.CompressFormat.PNG, 0, outputStream);
                                else
                                    success = bitmap.compress(Bitmap.CompressFormat.WEBP, 0, outputStream);
                                outputStream.flush();
                                outputStream.close();
                            } else {
                                HeifWriter heifWriter = new HeifWriter.Builder(tempFilePath, bitmap.getWidth(), bitmap.getHeight(), 2)
                                        .setQuality(100).build();
                                heifWriter.start();
                                heifWriter.addBitmap(bitmap);
                                heifWriter.stop(0L);
                                heifWriter.close();
                                // The HEIF path has no result flag; reaching here without an
                                // exception counts as success.
                                success = true;
                            }

                            // The original is only removed after a full rotated copy exists next
                            // to it as "<path>.tmp", stamped with the original's modification
                            // time. If the original cannot be deleted, it is moved aside to
                            // ".tmp2" before the copy takes its name.
                            if (success) {
                                UniversalFile tempFile = new UniversalLocalFile(tempFilePath);
                                UniversalFile originalFile = UniversalFile.getInstance(imagePath);
                                UniversalFile copiedFile = UniversalFile.getInstance(imagePath + ".tmp");
                                try {
                                    success = FileUtilsNew.copyFile(tempFile, copiedFile, originalFile.getLastModified(), false);
                                    if (success) {
                                        success = originalFile.delete();
                                        // If delete reported failure, success stays false. The
                                        // copy is then not renamed, and the ".tmp" file stays on
                                        // disk.
                                        if (!success || originalFile.exists()) {
                                            backupFile = UniversalFile.getInstance(originalFile.getAbsolutePath() + ".tmp2");
                                            originalFile.renameTo(backupFile);
                                        }
                                        if (success) {
                                            success = copiedFile.renameTo(originalFile);
                                            if (success)
                                                tempFile.delete();
                                            if (backupFile != null)
                                                backupFile.delete();
                                        }
                                    }
                                } catch (IOException e) {
                                    e.printStackTrace();
                                    success = false;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            success = false;
                        }
                    } else {
                        success = false;
                    }

                    if (!success)
                        allSucceeded = false;
                } else {
                    int exifInterfaceOrientation = getExifInterfaceOrientation(newOrientation);
                    Log.i("BI", "newExifOrientation= " + exifInterfaceOrientation);
                    Globals.createTempFolder();
                    String tempFilePath = Globals.getTempFolder() + "rotate.JPG";

                    // exiv2 signals success with 0. It writes into the temp folder, and the result
                    // is swapped in by the same copy-then-replace steps as above.
                    success = rotateImageWithExiv2(imagePath, tempFilePath, (short) exifInterfaceOrientation) == 0;

                    if (success) {
                        UniversalFile tempFile = new UniversalLocalFile(tempFilePath);
                        UniversalFile originalFile = UniversalFile.getInstance(imagePath, false);
                        UniversalFile copiedFile = UniversalFile.getInstance(imagePath + ".tmp", false);
                        try {
                            success = FileUtilsNew.copyFile(tempFile, copiedFile, originalFile.getLastModified(), false);
                            if (success) {
                                success = originalFile.delete();
                                boolean movedAway;
                                // Unlike the bitmap branch, this one goes ahead if either the
                                // delete or the move-aside worked.
                                if (success && !originalFile.exists()) {
                                    movedAway = true;
                                } else {
                                    backupFile = UniversalFile.getInstance(originalFile.getAbsolutePath() + ".tmp2");
                                    movedAway = originalFile.renameTo(backupFile);
                                }
                                if (success || movedAway) {
                                    success = copiedFile.renameTo(originalFile);
                                    if (success)
                                        tempFile.delete();
                                    if (backupFile != null)
                                        backupFile.delete();
                                }
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                            success = false;
                        } catch (GalleryAppException e) {
                            e.printStackTrace();
                            success = false;
                        }
                    }

                    if (!success)
                        allSucceeded = false;
                }

                // The media scanner is told only about files that were actually replaced.
                if (success)
                    notifyMediaScannerToRescanFile(imagePath);
            }

            processed++;
            sendUpdateLongTaskServiceProgressBroadcast(processed, imagePaths.size());
        }

        // Cached thumbnails are dropped for every path passed in, whether or not its rotation
        // succeeded.
        deleteThumbnails(imagePaths);
        return allSucceeded;
    }

    public static void deleteThumbnails(ArrayList<String> imagePaths) {
        Globals.mDatabaseWrapper.deleteThumbnails(imagePaths);
        Globals.mThumbnailsManager.removeFromCache(imagePaths);
    }


    public static String getFileWithoutExtension(String filePath) {
        // Strips only the last extension: "a.b.jpg" becomes "a.b", and "file" stays "file".
        return filePath.replaceFirst("[.][^.]+$", "");
    }

    public static String getRecycleBinFilePath(String uuidString, String filePath) {
        final String ext = getExtension(filePath);

        // The recycle bin file keeps the original extension after the UUID, for example
        // "<uuid>.jpg".
        String recycleFilePath = Globals.getRecycleBinFolder() + uuidString + "." + ext;
        return recycleFilePath;
    }

    public static ArrayList<String> getListOfRecycleBinUuids(ArrayList<ImageAdapterItem> imageAdapterItems) {
        ArrayList<String> recycleBinUuids = new ArrayList<>();

        for (ImageAdapterItem imageAdapterItem : imageAdapterItems) {
            if (imageAdapterItem.recycleBinUuid != null) {
                recycleBinUuids.add(imageAdapterItem.recycleBinUuid);
            }
        }

        return recycleBinUuids;
    }

    public static void emptyRecycleBin(Activity activity) {
        Intent serviceIntent = new Intent(Globals.mApplicationContext, RecycleBinCleanerService.class);
        // clearAll asks the cleaner to empty the whole bin rather than just selected entries.
        serviceIntent.putExtra("clearAll", true);
        Globals.mApplicationContext.startService(serviceIntent);

        Toast.makeText(activity, R.string.recycleBin_startedDeletingRecycleBin, Toast.LENGTH_SHORT).show();
    }

    /**
     * Only 1 and 2 have their own strings; zero, negative and larger counts all use the "multiple"
     * form.
     */
    public static String getPhotosString(int numPhotos) {
        if (numPhotos == 1)
            return getString(R.string.topHero_photos_one);
        else if (numPhotos == 2)
            return getString(R.string.topHero_photos_two);
        else
            return getString(R.string.topHero_photos_multiple);
    }

    public static String getVideosString(int numVideos) {
        if (numVideos == 1)
            return getString(R.string.topHero_videos_one);
        else if (numVideos == 2)
            return getString(R.string.topHero_videos_two);
        else
            return getString(R.string.topHero_videos_multiple);
    }

    public static String getFoldersString(int numFolders) {
        if (numFolders == 1)
            return getString(R.string.topHero_folders_one);
        else if (numFolders == 2)
            return getString(R.string.topHero_folders_two);
        else
            return getString(R.string.topHero_folders_multiple);
    }

    /**
     * Returns null when all three counts are zero or less. Parts are joined with ", " in the order
     * photos, videos, folders, for example "3 photos, 1 folder".
     */
    public static String getNumPhotosVideosFolderText(int numPhotos, int numVideos, int numFolders) {
        String text = null;

        if (numPhotos > 0) {
            text = numPhotos + " " + getPhotosString(numPhotos);
        }

        if (numVideos > 0) {
            text = text != null ? text + ", " : "";
            text += numVideos + " " + getVideosString(numVideos);
        }

        if (numFolders > 0) {
            text = text != null ? text + ", " : "";
            text += numFolders + " " + getFoldersString(numFolders);
        }

        return text;
    }

    public static void removeImagesFromRecycleBin(ArrayList<ImageAdapterItem> imageAdapterItems) {
        final ArrayList<String> recycleBinUuids = getListOfRecycleBinUuids(imageAdapterItems);

        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", 8);
        bundle.putStringArrayList("selectedUuids", recycleBinUuids);
        serviceIntent.putExtras(bundle);

        Globals.mApplicationContext.startService(serviceIntent);
    }

    public static void deleteImages(ArrayList<String> selectedImagePaths) {
        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", 3);
        bundle.putStringArrayList("selectedImages", selectedImagePaths);
        serviceIntent.putExtras(bundle);

        Globals.mApplicationContext.startService(serviceIntent);
    }

    public static void moveImagesToRecycleBinUsingSAF(ArrayList<String> imagePaths) {
        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", 7);
        bundle.putStringArrayList("selectedImages", imagePaths);
        serviceIntent.putExtras(bundle);

        Globals.mApplicationContext.startService(serviceIntent);
    }

    public static void moveImagesToRecycleBinUsingMediaStore(ArrayList<String> imagePaths) {
        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", 13);
        bundle.putStringArrayList("selectedImages", imagePaths);
        serviceIntent.putExtras(bundle);

        Globals.mApplicationContext.startService(serviceIntent);
    }

    public static String getMediaSizeString(long numBytes, int width, int height, StringBuilder ret, DecimalFormat decimalFormat, boolean showMpAndBytesSize) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat();
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setDecimalFormatSymbols(decimalFormat.getDecimalFormatSymbols());
            decimalFormat.setMaximumFractionDigits(2);
        }

        if (ret == null)
            ret = new StringBuilder();

        // A caller-supplied builder is cleared first, so one builder can be reused across calls
        // without old text leaking in.
        ret.setLength(0);
        // sizes above 0.1 MB are shown in MB
        float threshold = 1024 * 1024 * 0.1f;
        if (numBytes > threshold)
            ret.append(decimalFormat.format((float) numBytes / (1024 * 1024)) + " MB");
        else
            ret.append(decimalFormat.format((float) numBytes / 1024) + " KB");

        if (showMpAndBytesSize) {
            ret.append(" (");
            ret.append(decimalFormat.format(numBytes));
            ret.append(" bytes");
            ret.append(")");
        }

        // The inserts at index 0 run in reverse, so the text reads "width x height, size". For
        // example "4000 x 3000, 2.5 MB, 12 MP".
        if (width > 0 && height > 0) {
            if (ret.length() != 0)
                ret.insert(0, ", ");
            ret.insert(0, Integer.toString(height));
            ret.insert(0, " x ");
            ret.insert(0, Integer.toString(width));


            // Integer division drops everything below a tenth of a megapixel before the float
            // division restores one decimal. 4032 x 3024 = 12,192,768 gives 121 and then 12.1,
            // shown as "12.1 MP"; 4000 x 3000 gives 12.0, shown as "12 MP".
            float MegaPixels = (width * height) / 100000;
            MegaPixels = MegaPixels / 10;

            ret.append(", ");

            if (MegaPixels == (long) MegaPixels)
                ret.append(String.format("%d", (long) MegaPixels) + " MP");
            else
                ret.append(String.format("%s", MegaPixels) + " MP");

        }

        return ret.toString();
    }

    public static void openPlayStore(Activity activity) {
        openPlayStore(activity, activity.getApplicationContext().getPackageName());
    }

    public static void openPlayStore(Context context, String appId) {
        try {
            // The Play Store app is tried first. The web page is only opened when no app handles
            // the market scheme.
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }


    /**
     * Returns null on success, or the message to show. Renaming to the current name is a no-op
     * that counts as success. The target always stays in the same parent folder.
     */
    public static String renameImage(File file, String newName) {
        String errorMessage = null;

        try {
            File dest = new File(file.getParent() + "/" + newName);
            if (!dest.exists()) {
                boolean success = FileUtilsNew.rename(file, dest);
                if (success) {
                    notifyMediaScannerToRescanFile(dest.getAbsolutePath());
                    errorMessage = null;
                } else {
                    errorMessage = getString(R.string.renaming_errorRenamingFailed);
                }
            } else {
                if (!newName.equals(file.getName()))
                    errorMessage = getString(R.string.renaming_errorFileAlreadyExists);
                else
                    errorMessage = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
            errorMessage = e.getMessage();
        }

        return errorMessage;
    }


    /**
     * Adds subfolders found on disk, but takes the images for this folder from the scanner data
     * rather than from this listing. folderAdapterItems may be null; imageAdapterItems may not.
     */
    public static void loadFolderData(String parentFolderPath, ArrayList<FolderAdapterItem> folderAdapterItems, ArrayList<ImageAdapterItem> imageAdapterItems, LoadingExplorerDataProgressListener loadingExplorerDataProgressListener) {
        int cnt = 0;
        File file = new File(parentFolderPath);
        File[] files = file.listFiles();
        if (files != null) {
            int numFiles = files.length;

            for (File child : files) {
                cnt++;
                // The count includes plain files, and progress fires on every 50th entry. A folder
                // with fewer than 50 entries reports nothing.
                if (loadingExplorerDataProgressListener != null && cnt % 50 == 0)
                    loadingExplorerDataProgressListener.onProgressChanges(cnt, numFiles);

                if (!child.isDirectory())
                    continue;

                //check .nomedia file
                if (Globals.followNomediaFile) {
                    // When the setting is on, any subfolder holding a ".nomedia" file is left out
                    // entirely.
                    final File nomediaFile = new File(child, ".nomedia");
                    if (nomediaFile.exists())
                        continue;
                }

                if (folderAdapterItems != null) {
                    //convert to folder adapter item
                    FolderAdapterItem t = new FolderAdapterItem(child);
                    folderAdapterItems.add(t);
                }
            }
        }

        //all images for this folder
        final ArrayList<ImageAdapterItem> allImageAdapterItems = Globals.mFolderScannerData.getImagesForFolder(parentFolderPath);
        imageAdapterItems.addAll(allImageAdapterItems);
    }


    public static Bitmap getVideoFrame(String imagePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isFromCustomUri(imagePath)) {
                Uri treeUri = FolderPermissionsHelper.getUriWithPermissionForUri(Uri.parse(imagePath));
                retriever.setDataSource(Globals.mApplicationContext, treeUri);
            } else {
                retriever.setDataSource(imagePath);
            }

            // Duration comes back in milliseconds and getFrameAtTime takes microseconds. The cap
            // picks the frame at 2 s, or at the very end of shorter clips. A 90 s video yields the
            // 2 s frame; a 1.5 s clip asks for 1,500,000 us.
            long timeBetweenFrames = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            timeBetweenFrames *= 1000;
            timeBetweenFrames = Math.min(timeBetweenFrames, 2000000);
            // A missing duration makes parseLong throw NumberFormatException. That is a
            // RuntimeException, so the method returns null.
            Bitmap b = retriever.getFrameAtTime(timeBetweenFrames);
            return b;
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            } catch (IOException ex) {
                // release can throw the checked IOException, which is rethrown unchecked. Runtime
                // failures during release are swallowed.
                throw new RuntimeException(ex);
            }
        }
    }

}
