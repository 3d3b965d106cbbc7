package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.graphics.Point;
import android.location.Address;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.BaseActivity;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.fragments.CustomizableDialogFragment;
import com.dordavio.quicksimplegallery.fragments.FeaturedFeaturesFragmentDialog;
import com.dordavio.quicksimplegallery.fragments.PinPatternDialogFragment;
import com.dordavio.quicksimplegallery.fragments.WhatsInPremiumDialogFragment;
import com.dordavio.quicksimplegallery.iap.InAppPurchase;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import org.apache.commons.io.FilenameUtils;

public class CommonFunctions {

    /**
     * Returns true only when the dialog was shown. A non-AppCompat host, a purchased full version
     * or the gallery variant gives false.
     */
    public static boolean showBuyPremiumMessage(Activity aActivity, int aMessageId) {
        if (!(aActivity instanceof AppCompatActivity))
            return false;

        if (FullVersionManager.isPurchased() || AppVersionsManager.isGallery())
            return false;

        WhatsInPremiumDialogFragment dialog = (WhatsInPremiumDialogFragment) WhatsInPremiumDialogFragment.newInstance(getString(aMessageId));
        dialog.show(((AppCompatActivity) aActivity).getSupportFragmentManager(), "whatsInPremium");
        return true;
    }

    public static void showThankYouDialog(BaseActivity aBaseActivity) {
        CustomizableDialogFragment dialogFragment = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(getString(R.string.general_thankYou), getString(R.string.general_thankYouForPurchase));
        dialogFragment.addPositiveButton(R.string.general_ok, () ->
        {
            dialogFragment.dismiss();
        });

        dialogFragment.show(aBaseActivity.getSupportFragmentManager(), "customizable_dialog");
    }

    /**
     * Returns (0,0) whenever the metadata cannot be read. This includes a missing width or height,
     * because Integer.parseInt(null) throws and the exception is caught here.
     */
    public static Point getVideoResolution(String aFilePath) {
        Point resolution = new Point(0, 0);

        try {

            //use one of overloaded setDataSource() functions to set your data source
            MediaMetadataRetriever retriever = new MediaMetadataRetriever();

            if (CommonFunctions.isFromCustomUri(aFilePath))
                retriever.setDataSource(Globals.mApplicationContext, Uri.parse(aFilePath));
            else
                retriever.setDataSource(aFilePath);

            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            // The x value is the width and the y value is the height.
            resolution.set(Integer.parseInt(width), Integer.parseInt(time));

        } catch (Exception e) {
            e.printStackTrace();
        }

        return resolution;
    }

    /**
     * An empty or null addition leaves the current string as is; an empty or null current string
     * is replaced. ("a","b") gives "a, b", ("","b") gives "b", and ("a",null) gives "a".
     */
    public static String addCommaAndString(String aCurrentString, String aStringToAdd) {
        if (aStringToAdd == null || aStringToAdd.equals(""))
            return aCurrentString;
        else if (aCurrentString == null || aCurrentString.equals(""))
            return aStringToAdd;
        else
            return aCurrentString + ", " + aStringToAdd;
    }

    /**
     * The parts always appear in the order ISO, focal length, exposure bias, f-number, exposure
     * time. Missing values are skipped without leaving stray commas, as in "ISO-100, f/1.8,
     * 1/60s".
     */
    public static String getPhotoInfoLine(MetadataInformation aMetadataInformation) {
        String line = CommonFunctions.addCommaAndString("", aMetadataInformation.isoEquivalent == null ? "" : "ISO-" + Integer.toString(aMetadataInformation.isoEquivalent));

        if (aMetadataInformation.focalLength != null) {
            String focalLengthStr;
            float rounded = ((int) (10 * aMetadataInformation.focalLength)) / 10f;
            if (rounded == aMetadataInformation.focalLength.doubleValue())
                focalLengthStr = String.format("%d", aMetadataInformation.focalLength.longValue());
            else
                focalLengthStr = String.format("%s", aMetadataInformation.focalLength);

            line = CommonFunctions.addCommaAndString(line, aMetadataInformation.focalLength == null ? "" : focalLengthStr + "mm");
        }

        line = CommonFunctions.addCommaAndString(line, aMetadataInformation.exposureBiasStr == null ? "" : aMetadataInformation.exposureBiasStr + "eV");

        line = CommonFunctions.addCommaAndString(line, aMetadataInformation.fNumber == null ? "" : "f/" + aMetadataInformation.fNumber);

        line = CommonFunctions.addCommaAndString(line, aMetadataInformation.exposureTimeStr == null ? "" : aMetadataInformation.exposureTimeStr + "s");

        return line;
    }


    /**
     * Each unit is truncated, not rounded. For example, -33.8688 gives 33 degrees; 0.8688*60 =
     * 52.128 gives 52 minutes; 0.128*60 = 7.68 gives 7 seconds; the result is 33°52'7"S. The sign
     * only selects the hemisphere letter.
     */
    public static String decimalToDMS(double decimal, boolean isLatitude) {
        boolean negative = (decimal < 0) ? true : false;
        decimal = Math.abs(decimal);
        String degrees = String.valueOf((int) decimal);
        decimal = (decimal - (Double.valueOf(degrees))) * 60;
        String minutes = String.valueOf((int) decimal);
        decimal = (decimal - (Double.valueOf(minutes))) * 60;
        String seconds = String.valueOf((int) decimal);

        String dms = degrees + "°" + minutes + "'" + seconds + "\"";

        if (isLatitude)
            dms = dms + ((!negative) ? "N" : "S");
        else
            dms = dms + ((!negative) ? "E" : "W");

        return dms;
    }

    /**
     * The list must hold at least one entry, because get(0) throws on an empty list. A max line
     * index of -1 yields "".
     */
    public static String getAddress(List<Address> aAddressList) {
        String readableAddress = "";
        Address address = null;

        address = aAddressList.get(0);
        final ArrayList<String> addressFragments = new ArrayList<String>();
        if (address.getMaxAddressLineIndex() > 0) {
            for (int ii = 0; ii < address.getMaxAddressLineIndex(); ii++) {
                addressFragments.add(address.getAddressLine(ii));
                if (ii != 0)
                    readableAddress += ", ";
                readableAddress += address.getAddressLine(ii);
            }
            readableAddress += ", " + address.getCountryName();
        } else if (address.getMaxAddressLineIndex() != -1) {
            readableAddress = address.getAddressLine(0);
            String countryName = address.getCountryName();
            // The country is appended only when it is non-empty and not already part of the single
            // address line.
            if (countryName != null && !countryName.equals(""))
                if (!readableAddress.contains(countryName))
                    readableAddress += ", " + address.getCountryName();
        }
        return readableAddress;
    }

    /**
     * Lines are joined with no separator, so line breaks are dropped. Returns null if reading
     * fails.
     */
    public static String readRawTextFile(int id) {
        InputStream inputStream = Globals.mApplicationContext.getResources().openRawResource(id);

        InputStreamReader in = new InputStreamReader(inputStream);
        BufferedReader buf = new BufferedReader(in);
        String line;
        StringBuilder text = new StringBuilder();
        try {
            while ((line = buf.readLine()) != null)
                text.append(line);
        } catch (IOException e) {
            return null;
        }
        return text.toString();
    }

    public static void openPurchaseApp(Activity aActivity) {
        InAppPurchase purchaseFlow = new InAppPurchase(aActivity);
        purchaseFlow.performPurchaseFlow();
    }

    public static void askForNewPinPassword(FragmentManager aSupportFragmentManager, PinPatternDialogFragment.OnNewPinPatternListener aNewPinPatternListener) {
        PinPatternDialogFragment pinPatternDialogFragment = PinPatternDialogFragment.newInstance(1, null, Globals.isUsingPin);

        // The settings are saved before the caller's listener runs, so the caller already sees the
        // new protection state. The caller's listener may be null.
        PinPatternDialogFragment.OnNewPinPatternListener newPinPatternListener = new PinPatternDialogFragment.OnNewPinPatternListener() {
            public void onPinCreated(String aNewPinCode) {
                Globals.currentProtectionString = aNewPinCode;
                Globals.isUsingPin = true;
                Globals.usePinPatternProtection = true;

                CommonFunctions.savePreferences(Globals.mApplicationContext);
                if (aNewPinPatternListener != null)
                    aNewPinPatternListener.onPinCreated(aNewPinCode);
            }

            public void onPatternCreated(String aNewPatternString) {
                Globals.currentProtectionString = aNewPatternString;
                Globals.isUsingPin = false;
                Globals.usePinPatternProtection = true;

                CommonFunctions.savePreferences(Globals.mApplicationContext);

                if (aNewPinPatternListener != null)
                    aNewPinPatternListener.onPatternCreated(aNewPatternString);
            }

        };

        pinPatternDialogFragment.setOnNewPinPatternListener(newPinPatternListener);
        pinPatternDialogFragment.show(aSupportFragmentManager, "pinPatternDialog");
    }

    /**
     * Appends to both lists in step, so index i of each refers to the same volume. On Android 10+
     * there is one collection per external volume; before that, only the primary external
     * collection is used.
     */
    public static void getContentUris(ArrayList<Uri> aImageUris, ArrayList<Uri> aVideoUris) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            for (String volumeName : MediaStore.getExternalVolumeNames(Globals.mApplicationContext)) {
                Uri imageCollection = MediaStore.Images.Media.getContentUri(volumeName);
                Uri videoCollection = MediaStore.Video.Media.getContentUri(volumeName);

                aImageUris.add(imageCollection);
                aVideoUris.add(videoCollection);
            }
        } else {
            aImageUris.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
            aVideoUris.add(MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        }
    }

    public static ArrayList<String> getUniqueTargetFoldersForSelectedRecycleBinItems(ArrayList<String> aRecycleBinUuids) {
        ArrayList<ImageAdapterItem> items = Globals.mDatabaseWrapper.loadRecycleBinItems();

        // If two items share a recycleBinUuid, the later one wins. Results follow the order of
        // aRecycleBinUuids.
        HashMap<String, ImageAdapterItem> itemsByUuid = new HashMap();
        for (ImageAdapterItem item : items) {
            itemsByUuid.put(item.recycleBinUuid, item);
        }

        ArrayList<String> originalImagePaths = new ArrayList<>();
        for (String uuid : aRecycleBinUuids) {
            ImageAdapterItem currentItem = itemsByUuid.get(uuid);

            originalImagePaths.add(itemsByUuid.get(uuid).originalPath);
        }

        return originalImagePaths;
    }

    public static boolean checkPermissionsForImages(ArrayList<String> aSelectedImagePaths, AppCompatActivity aActivity) {
        return showFolderPermissionsDialogForSelectedImages(aSelectedImagePaths, aActivity);
    }

    public static boolean checkPermissionsForFolders(ArrayList<String> aFolders, AppCompatActivity aActivity) {
        if (Globals.mustUseSAFForAllFiles())
            return FolderPermissionsHelper.checkFoldersPermissions(aFolders, aActivity);
        else
            return showStorageAccessFrameworkPickerForSDCardIfNeededByStrings(aActivity, aFolders);
    }

    public static boolean checkPermissionsForFolder(String aFolder, AppCompatActivity aActivity) {
        ArrayList<String> folders = new ArrayList<>();

        folders.add(aFolder);
        return checkPermissionsForFolders(folders, aActivity);
    }


    /**
     * Toast needs a thread with a Looper, so the toast is posted to the main looper. This makes it
     * callable from service or background threads.
     */
    public static void showToastFromService(String aMessage, Context aContext) {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(aContext, aMessage, Toast.LENGTH_LONG).show();
            }
        });
    }


    /**
     * setFlags replaces any flags already on the intent. Write permission is granted only below
     * Android 11.
     */
    public static void addIntentFlags(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }



    public static void showMainActivity(Activity aCurrentActivity) {
        if (aCurrentActivity == null)
            return;

        Intent intent = new Intent(aCurrentActivity, MainFragmentActivity.class);
        aCurrentActivity.startActivity(intent);
    }



    /**
     * True only when the first install time is earlier than the cutoff. A lookup failure counts as
     * false.
     */
    public static boolean isOriginalProVersion() {
        try {
            long installTimestamp = Globals.mApplicationContext.getPackageManager().getPackageInfo(Globals.mApplicationContext.getPackageName(), 0).firstInstallTime;

            Calendar calendar = Calendar.getInstance();
            // Calendar months are zero-based, hence the subtraction. Seconds and milliseconds keep
            // the current time's values.
            calendar.set(2022, 6 - 1, 7, 0, 0);


            if (installTimestamp < calendar.getTime().getTime())
                return true;
            else
                return false;

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Does nothing below Android 11, where MediaStore.createDeleteRequest is unavailable. The
     * user's confirmation result arrives through the launcher.
     */
    public static void deleteWithSystemDeleteRequest(ArrayList<Uri> aUris, ActivityResultLauncher<IntentSenderRequest> aDeleteRequestLauncher) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R)
            return;

        PendingIntent pendingIntent = MediaStore.createDeleteRequest(Globals.mApplicationContext.getContentResolver(), aUris);
        IntentSender intentSender = pendingIntent.getIntentSender();

        IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender)
                .setFillInIntent(null)
                .setFlags(2, 0).build();
        aDeleteRequestLauncher.launch(request, null);
    }

    public static ArrayList<Uri> getUrisFromDownloadsFolders(ArrayList<String> aPaths) {
        ArrayList<Uri> downloadsFolderUris = new ArrayList<>();
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFolder == null)
            return downloadsFolderUris;
        // The trailing "/" makes "Download2/..." fail to match "Download/". It also excludes the
        // Downloads folder path itself.
        String downloadsStr = downloadFolder.getAbsolutePath() + "/";

        for (String path : aPaths) {
            if (path.startsWith(downloadsStr)) {
                Uri uri = CommonFunctions.GetMediaStoreURIFromPath(path, Globals.mApplicationContext);
                // Paths with no MediaStore entry are left out, so the result can be shorter than
                // the matching paths.
                if (uri != null)
                    downloadsFolderUris.add(uri);
            }
        }

        return downloadsFolderUris;
    }

    public static ArrayList<String> getPathsFromDownloadsFolders(ArrayList<String> aPaths) {
        ArrayList<String> downloadsFolderPaths = new ArrayList<>();
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFolder == null)
            return downloadsFolderPaths;
        String downloadsStr = downloadFolder.getAbsolutePath() + "/";

        for (String path : aPaths) {
            if (path.startsWith(downloadsStr))
                downloadsFolderPaths.add(path);
        }

        return downloadsFolderPaths;
    }


    /**
     * The step is a fixed 10 whatever the gesture size, and a zero difference shrinks the item.
     * The height has a floor of 80 and no upper limit.
     */
    public static void updateListItemsHeight(double yDiff1, double yDiff2) {
        double diff = yDiff2 - yDiff1;
        if (diff > 0)
            Globals.mListItemHeight += 10;
        else
            Globals.mListItemHeight -= 10;

        if (Globals.mListItemHeight < 80)
            Globals.mListItemHeight = 80;

    }


    public static void openFeaturedFeaturesDialog(FragmentManager aSupportFragmentManager) {
        FeaturedFeaturesFragmentDialog dialogFragment = FeaturedFeaturesFragmentDialog.newInstance("Version 1.145", 1);
        dialogFragment.show(aSupportFragmentManager, "customizable_dialog");
    }

    /**
     * Hours appear only when non-zero. 3725000 ms gives "1:02:05" and 65000 ms gives "01:05". Zero
     * or negative input returns "". Positive input under one second returns "00:00".
     */
    public static String convertMillisecondsToDurationString(long aMilliSeconds) {
        String durationString = "";

        if (aMilliSeconds <= 0)
            return durationString;

        int totalSeconds = (int) (aMilliSeconds / 1000);
        int hours = totalSeconds / 3600;
        int minutes = (totalSeconds % 3600) / 60;
        int seconds = totalSeconds % 60;

        if (hours > 0)
            durationString += Integer.toString(hours) + ":";
        // Locale.ENGLISH keeps the digits ASCII regardless of the device locale.
        durationString += String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);

        return durationString;
    }

    /**
     * Picks how file operations run. The checks go in this order and the first match wins: any
     * custom URI means SAF; on Android 11+ with the MediaStore setting on, MediaStore; then any
     * path at a storage root, or any path inside Downloads, means MediaStore; anything else falls
     * back to SAF.
     */
    public static Globals.FileOperationsType getFileOperationsType(ArrayList<String> aIncomingPaths) {
        if (CommonFunctions.isAnyFromCustomUri(aIncomingPaths))
            return Globals.FileOperationsType.SAF_FOR_ALL_FILES;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R &&
                Globals.mUseMediaStoreApiFileOperations)
            return Globals.FileOperationsType.MEDIA_STORE_API;

        List<StorageUtils.StorageInfo> storages = StorageUtils.getStorageList();
        ArrayList<String> rootStorages = new ArrayList<>();

        for (StorageUtils.StorageInfo storage : storages)
            rootStorages.add(storage.fixedPath + "/");

        // Is a storage root folder?
        boolean isRootFolder = false;
        // Each path is reduced to a folder ending in "/" so it can be compared with the root
        // entries, which also end in "/". For example, "/storage/emulated/0/a.jpg" becomes
        // "/storage/emulated/0/". isFile() is true only for an existing regular file, so a missing
        // path is treated as a folder.
        for (String path : aIncomingPaths) {
            File file = new File(path);
            if (file.isFile()) {
                path = file.getParent();
            } else {
                path = file.getAbsolutePath();
            }

            if (path != null && path.length() > 0) {
                if (!path.substring(path.length() - 1).equals("/"))
                    path += "/";
            }

            if (path == null)
                continue;

            for (String rootStorage : rootStorages) {
                if (path.equals(rootStorage)) {
                    isRootFolder = true;
                    break;
                }
            }
        }

        if (isRootFolder)
            return Globals.FileOperationsType.MEDIA_STORE_API;


        // Is "Downloads" folder?
        File downloadsFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadsFolder != null) {
            String downloadPathStr = downloadsFolder.getAbsolutePath() + "/";
            boolean isDownloadsFolder = false;

            for (String path : aIncomingPaths) {
                if (path.startsWith(downloadPathStr)) {
                    isDownloadsFolder = true;
                    break;
                }
            }

            if (isDownloadsFolder)
                return Globals.FileOperationsType.MEDIA_STORE_API;
        }

        return Globals.FileOperationsType.SAF_FOR_ALL_FILES;

    }

    /**
     * Paths keep the item order; null paths are kept as they are.
     */
    public static ArrayList<String> getPathsFromImageAdapterItems(ArrayList<ImageAdapterItem> aItems) {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageAdapterItem item : aItems) {
            String path = item.imagePath;

            paths.add(path);
        }

        return paths;
    }

    public static void askForOneFolderPermissionAndPerformFileOperation(ActivityResultLauncher<Intent> aLauncher, ArrayList<String> aPath, AppCompatActivity aActivity) {
        askForOneFolderPermissionAndPerformFileOperation(aLauncher, aPath, aActivity, true);
    }

    /**
     * The folder picker opens only after the user confirms. It starts at the first selected folder
     * that still lacks permission. Any failure shows a toast instead of crashing.
     */
    public static void askForOneFolderPermissionAndPerformFileOperation(ActivityResultLauncher<Intent> aLauncher, ArrayList<String> aSelectedImagePaths, AppCompatActivity aActivity, boolean aIncludeAlwaysWriteableFolders) {
        Runnable actionRunnable = new Runnable() {
            @Override
            public void run() {
                Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                try {
                    String firstFolderWithoutPermissions = FolderPermissionsHelper.getFirstFolderWithoutPermissionsByPath(aSelectedImagePaths, aIncludeAlwaysWriteableFolders);

                    intent.putExtra(DocumentsContract.EXTRA_INITIAL_URI, FolderPermissionsHelper.getExactUriForFolderPath(firstFolderWithoutPermissions));
                    aLauncher.launch(intent);

                } catch (Exception e) {
                    Toast.makeText(aActivity, "Internal Error 2: Please report this error to our support, so we can fix it.", Toast.LENGTH_LONG).show();
                }
            }
        };

        CustomizableDialogFragment dialogFragment = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(getString(R.string.general_permissionNeeded), getString(R.string.general_oneFolderNeedsPermission));
        dialogFragment.addPositiveButton(R.string.general_ok, () ->
        {
            dialogFragment.dismiss();
            actionRunnable.run();
        });

        dialogFragment.show(aActivity.getSupportFragmentManager(), "customizable_dialog");
    }

    public static void deleteWithCreateDeleteRequest(ArrayList<String> aDeletePaths, ActivityResultLauncher<IntentSenderRequest> aDeleteRequestLauncher) {
        // Only Android 11+ supports createDeleteRequest. An empty list returns early, so no
        // request is made.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            return;

        if (aDeletePaths.size() == 0)
            return;

        ArrayList<Uri> restoreUris = new ArrayList<>();
        for (String path : aDeletePaths) {
            restoreUris.add(CommonFunctions.GetMediaStoreURIFromPath(path, Globals.mApplicationContext));
        }

        PendingIntent pendingIntent = MediaStore.createDeleteRequest(Globals.mApplicationContext.getContentResolver(), restoreUris);
        IntentSender intentSender = pendingIntent.getIntentSender();

        IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender)
                .setFillInIntent(null)
                .setFlags(2, 0).build();

        aDeleteRequestLauncher.launch(request, null);
    }

    /**
     * A random UUID name keeps temp files from colliding.
     */
    public static String getFilenameInTempLocationForSaveEditedImage(String aExtension) {

        return Globals.getTempFolder() + "/" + UUID.randomUUID().toString() + "." + aExtension;
    }

    /**
     * Builds a sibling output name for an edited image. For example, for ".../IMG_1.jpg" with
     * extension "png" it tries "IMG_1~(1).png", then "IMG_1~(2).png", and so on. Returns null when
     * the MediaStore URI has no resolvable path or the file has no parent folder.
     */
    public static String getOutputPathFromMediaStoreUriForSaveEditedImage(Uri aMediaStoreUri, String aExtension, Context aContext) {
        String currentPath = getRealPathFromMediaStoreURI(aContext, aMediaStoreUri);
        if (currentPath == null)
            return null;

        File imageFile = new File(currentPath);
        String parent = imageFile.getParent();
        if (parent != null) {
            String filename = FilenameUtils.removeExtension(imageFile.getName());

            int counter = 1;
            UniversalFile testFile = new UniversalLocalFile(new File(parent, filename + "~" + "(" + counter + ")" + "." + aExtension).getAbsolutePath());
            while (testFile.exists()) {
                // After about a hundred taken names, a random UUID name is used. The UUID name is
                // not checked for existence.
                if (counter > 100) {
                    testFile = new UniversalLocalFile(new File(parent, UUID.randomUUID().toString() + "." + aExtension).getAbsolutePath());
                    break;
                }
                counter++;

                testFile = new UniversalLocalFile(new File(parent, filename + "~" + "(" + counter + ")" + "." + aExtension).getAbsolutePath());
            }

            return testFile.getAbsolutePath();
        }

        return null;
    }

    public static void showErrorMessage(String aMessage, FragmentManager aSupportFragmentManager) {
        CustomizableDialogFragment messageDialogFragment = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(getString(R.string.general_error), aMessage);
        messageDialogFragment.addPositiveButton(R.string.general_ok, () ->
        {
            messageDialogFragment.dismiss();
        });

        messageDialogFragment.show(aSupportFragmentManager, "customizable_dialog");

    }

    /**
     * From Android 15 (VANILLA_ICE_CREAM) the window's status bar color setter has no effect under
     * enforced edge-to-edge. In that case a view as tall as the status bar inset is painted with
     * the color instead.
     */
    public static void setStatusBarColor(Activity aActivity, int aColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View decorView = aActivity.getWindow().getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    Insets statusInsets = insets.getInsets(WindowInsets.Type.statusBars());
                    // Create dummy view
                    View dummyView = new View(aActivity);

                    // Set layout params (height = status bar height, width = MATCH_PARENT)
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, statusInsets.top);

                    // Apply the height to the view
                    dummyView.setLayoutParams(params);

                    dummyView.setBackgroundColor(aColor);
                    if (decorView instanceof ViewGroup) {
                        ((ViewGroup) decorView).addView(dummyView);
                    }

                    // return the insets to let them propagate
                    return insets;
                }
            });
            // Forces an insets pass so the listener runs now, not only after the next layout
            // change.
            decorView.requestApplyInsets();

        } else {
            aActivity.getWindow().setStatusBarColor(aColor);
        }
    }

    /**
     * Mirrored or transposed EXIF orientations give 0 degrees.
     */
    public static int getDegreesFromOrientation(int aOrientation) {
        switch (aOrientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;

            default:
                return 0;
        }
    }

    /**
     * Only the three rotation values pass through. Mirrored orientations and unknown values become
     * NORMAL.
     */
    public static int getExifInterfaceOrientation(int aOrientation) {
        switch (aOrientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return ExifInterface.ORIENTATION_ROTATE_90;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return ExifInterface.ORIENTATION_ROTATE_180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return ExifInterface.ORIENTATION_ROTATE_270;

            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public static int getOrientationFromExifInterface(int aOrientation) {
        switch (aOrientation)
        {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return ExifInterface.ORIENTATION_ROTATE_90;

            case ExifInterface.ORIENTATION_ROTATE_180:
                return ExifInterface.ORIENTATION_ROTATE_180;

            case ExifInterface.ORIENTATION_ROTATE_270:
                return ExifInterface.ORIENTATION_ROTATE_270;

            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    /**
     * Takes degrees as stored in MediaStore. Any other value, including negatives, gives NORMAL.
     */
    public static int getOrientationFromMediaStoreOrientation(int aOrientation) {
        switch (aOrientation)
        {
            case 90:
                return ExifInterface.ORIENTATION_ROTATE_90;

            case 180:
                return ExifInterface.ORIENTATION_ROTATE_180;

            case 270:
                return ExifInterface.ORIENTATION_ROTATE_270;

            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    // Maps a rotation difference in degrees to an EXIF orientation
    public static int getRotationInDegrees(int aDiffInDegrees) {
        if (aDiffInDegrees > 89 && aDiffInDegrees < 91)
            return ExifInterface.ORIENTATION_ROTATE_90;
        else if (aDiffInDegrees > 179 && aDiffInDegrees < 181)
            return ExifInterface.ORIENTATION_ROTATE_180;
        else if (aDiffInDegrees < -89 && aDiffInDegrees > -91)
            return ExifInterface.ORIENTATION_ROTATE_270;
        else if (aDiffInDegrees < -179 && aDiffInDegrees > -181)
            return ExifInterface.ORIENTATION_ROTATE_180;
        else
            return ExifInterface.ORIENTATION_NORMAL;
    }

    /**
     * Squared distance between two points, which avoids a square root; compare it with squared
     * thresholds. (0,0) and (3,4) give 25.
     */
    public static float getSpacingSquare(float x, float y, float x2, float y2) {
        float x3 = x - x2;
        float y3 = y - y2;
        return x3 * x3 + y3 * y3;
    }


    /**
     * Input 1 maps to ROTATE_270 and 3 maps to ROTATE_90, so the HEIF quarter-turn count runs
     * opposite to the direction of the EXIF rotation constants. Any value other than 1 to 3 gives
     * NORMAL.
     */
    static int getExifOrientationFromHeifRotation(int aHeifRotation)
    {
        switch (aHeifRotation)
        {
            case 1:
                return ExifInterface.ORIENTATION_ROTATE_270;

            case 2:
                return ExifInterface.ORIENTATION_ROTATE_180;

            case 3:
                return ExifInterface.ORIENTATION_ROTATE_90;

            default:
                return ExifInterface.ORIENTATION_NORMAL;
        }
    }

    public static boolean mayShowAds() {
        return true;
    }

    public static boolean showFolderPermissionsDialogForSelectedImages(ArrayList<String> aSelectedImagePaths, Activity aActivity) {
        return true;
    }

}
