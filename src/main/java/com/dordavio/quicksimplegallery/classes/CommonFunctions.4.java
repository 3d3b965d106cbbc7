package com.dordavio.quicksimplegallery.classes;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.contentProvider.MyFileProvider;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.fragments.CustomizableDialogFragment;
import com.dordavio.quicksimplegallery.interfaces.DialogButtonClickedProcessor;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

public class CommonFunctions {

	public static void loadPreferences()
	{
		// Preferences are read only once per process. Every fallback is the current Globals value,
		// so a missing key leaves the field at whatever it already holds.
		if(Globals.preferencesLoaded == false)
		{
			SharedPreferences preferences = Globals.mApplicationContext.getSharedPreferences("preferences", 0);
			Globals.scanDefaultStorageLocations = preferences.getBoolean("scanDefaultStorageLocations", Globals.scanDefaultStorageLocations);
			Globals.ignoreCommonNotWantedFolders = preferences.getBoolean("ignoreCommonNotWantedFolders", Globals.ignoreCommonNotWantedFolders);
			Globals.ignoreFilesStartingWithDot = preferences.getBoolean("ignoreFilesStartingWithDot", Globals.ignoreFilesStartingWithDot);
			Globals.isUsingPin = preferences.getBoolean("isUsingPin", Globals.isUsingPin);
			Globals.currentProtectionString = preferences.getString("currentProtectionString", Globals.currentProtectionString);
			Globals.mNumberOfImagesGridColumnsPortrait = preferences.getInt("numberOfImagesGridColumnsPortrait", Globals.mNumberOfImagesGridColumnsPortrait);
			Globals.mNumberOfImagesGridColumnsLandscape = preferences.getInt("numberOfImagesGridColumnsLandscape", Globals.mNumberOfImagesGridColumnsLandscape);
			Globals.mNumberOfImagesListColumnsPortrait = preferences.getInt("numberOfImagesListColumnsPortrait", Globals.mNumberOfImagesListColumnsPortrait);
			Globals.mNumberOfImagesListColumnsLandscape = preferences.getInt("numberOfImagesListColumnsLandscape", Globals.mNumberOfImagesListColumnsLandscape);
			// These keys say "List" but fill the folder grid fields. Whatever writes these
			// settings must use the same key strings.
			Globals.mNumberOfFolderGridColumnsPortrait = preferences.getInt("numberOfFolderListColumnsPortrait", Globals.mNumberOfFolderGridColumnsPortrait);
			Globals.mNumberOfFolderGridColumnsLandscape = preferences.getInt("numberOfFolderListColumnsLandscape", Globals.mNumberOfFolderGridColumnsLandscape);
			Globals.mNumberOfNestedFolderGridColumnsPortrait = preferences.getInt("numberOfNestedFolderListColumnsPortrait", Globals.mNumberOfNestedFolderGridColumnsPortrait);
			Globals.mNumberOfNestedFolderGridColumnsLandscape = preferences.getInt("numberOfNestedFolderListColumnsLandscape", Globals.mNumberOfNestedFolderGridColumnsLandscape);
			Globals.imagesSortType = preferences.getInt("imagesDefaultSortType", Globals.imagesSortType);
			Globals.imagesSortIsAscending = preferences.getBoolean("imagesDefaultSortIsAscending", Globals.imagesSortIsAscending);
			Globals.imagesViewStyle = preferences.getInt("imagesDefaultViewStyle", Globals.imagesViewStyle);
			Globals.imagesShowGroups = preferences.getBoolean("imagesShowGroups", Globals.imagesShowGroups);
			Globals.imagesGroupType = preferences.getInt("imagesGroupType", Globals.imagesGroupType);
			Globals.foldersViewStyle = preferences.getInt("foldersViewStyle", Globals.foldersViewStyle);
			Globals.foldersSortType = preferences.getInt("foldersSortType", Globals.foldersSortType);
			Globals.foldersSortIsAscending = preferences.getBoolean("foldersSortIsAscending", Globals.foldersSortIsAscending);
			Globals.nestedFoldersViewStyle = preferences.getInt("nestedFoldersViewStyle", Globals.nestedFoldersViewStyle);
			Globals.nestedFoldersSortType = preferences.getInt("nestedFoldersSortType", Globals.nestedFoldersSortType);
			Globals.nestedFoldersSortIsAscending = preferences.getBoolean("nestedFoldersSortIsAscending", Globals.nestedFoldersSortIsAscending);
			Globals.favoriteFoldersViewStyle = preferences.getInt("favoriteFoldersViewStyle", Globals.favoriteFoldersViewStyle);
			Globals.favoriteFoldersSortType = preferences.getInt("favoriteFoldersSortType", Globals.favoriteFoldersSortType);
			Globals.favoriteFoldersSortIsAscending = preferences.getBoolean("favoriteFoldersSortIsAscending", Globals.favoriteFoldersSortIsAscending);
			Globals.customPrimaryColor = preferences.getInt("customPrimaryColor", Globals.customPrimaryColor);
			Globals.customAccentColor = preferences.getInt("customAccentColor", Globals.customAccentColor);
			Globals.customImageViewerBackgroundColor = preferences.getInt("customImageViewerBackgroundColor", Globals.customImageViewerBackgroundColor);
			// Unlike most entries here, these fall back to fixed values (0, true, null) rather
			// than the current Globals value.
			Globals.lastRecycleBinClearDate = preferences.getLong("lastClearRecycleBinDate", 0);
			Globals.firstRunDate = preferences.getLong("firstRunDate", Globals.firstRunDate);
			Globals.lastUsedTab = preferences.getInt("lastUsedTab", Globals.lastUsedTab);
			Globals.showInfoPanel = preferences.getBoolean("showInfoPanel", Globals.showInfoPanel);
			Globals.lastShowedWhatsNewDialogBuildNumber = preferences.getInt("lastShowedWhatsNewDialogBuildNumber", Globals.lastShowedWhatsNewDialogBuildNumber);
			Globals.customBrightnessValue = preferences.getFloat("customBrightnessValue", Globals.customBrightnessValue);
			Globals.lastBatchRenamePattern = preferences.getString("lastBatchRenamePattern", Globals.lastBatchRenamePattern);
			Globals.lastTimeCheckedServerMessage = preferences.getLong("lastTimeCheckedServerMessage", 0);
			Globals.removeDuplicatedFolders = preferences.getBoolean("removeDuplicatedFolders", true);
			Globals.lastTimeOnAppOpenAdShowed = preferences.getLong("lastTimeOnAppOpenedAdShowed", Globals.lastTimeOnAppOpenAdShowed);
			Globals.lastTimeAppWillBeFreeMessageShowed = preferences.getLong("lastTimeAppWillBeFreeMessageShowed", Globals.lastTimeAppWillBeFreeMessageShowed);
			Globals.mMediaFilter.mJSONString = preferences.getString("mediaFilterJSON", null);
			Globals.previousRunWasWithVersion = preferences.getLong("previousRunWasWithVersion", 0);
			Globals.receivedPermissionAtLeastOnce = preferences.getBoolean("receivedPermissionAtLeastOnce", Globals.receivedPermissionAtLeastOnce);

			// Parses after mJSONString is assigned, and this also runs when the stored value is
			// absent and therefore null.
			Globals.mMediaFilter.parseJSONString();
		}

		// Set outside the if block, so a later call never reloads, even after preferences change
		// on disk.
		Globals.preferencesLoaded = true;
	}

	public static void saveDontAskAgainPreferences(Context context)
	{
		if(context == null)
			return;

		SharedPreferences preferences = context.getSharedPreferences("dontAskAgainPreferences", 0);
		SharedPreferences.Editor editor = preferences.edit();

		// Keys are stored as "DONT_ASK_" plus the dialog type, which is the same form the loader
		// reads back.
		for(int dialogType : Globals.mDontAskAgainHashMap.keySet())
		{
			Boolean value = Globals.mDontAskAgainHashMap.get(dialogType);
			if(value != null)
				editor.putBoolean("DONT_ASK_" + dialogType, value);
		}

		editor.apply();
	}

	public static void loadDontAskAgainPreferences()
	{
		// Cleared first so entries left from an earlier load don't survive. Only types 1 and 2 are
		// read back, and a missing key loads as false.
		Globals.mDontAskAgainHashMap.clear();

		SharedPreferences preferences = Globals.mApplicationContext.getSharedPreferences("dontAskAgainPreferences", 0);
		boolean askAgain = preferences.getBoolean("DONT_ASK_1", false);
		Globals.mDontAskAgainHashMap.put(1, askAgain);
		askAgain = preferences.getBoolean("DONT_ASK_2", false);
		Globals.mDontAskAgainHashMap.put(2, askAgain);
	}

	public static void saveDisplayFilenamesInGridToDefaultPreferences(Activity activity)
	{
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putBoolean("displayFilenamesInGrid", Globals.displayFilenamesInGrid);
		// commit() writes synchronously, while the other savers here use apply().
		editor.commit();
	}

	public static void saveFollowNoMediaToDefaultPreferences(Context context)
	{
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putBoolean("followNoMediaFile", Globals.followNomediaFile);
		editor.apply();
	}

	public static boolean hasPermissions(Context context, String[] permissions) {
		// A null context or null permission list, or an empty list, counts as all permissions
		// granted.
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	public static String[] getPermissionsToRequest()
	{
		// API 33 and later replaces the storage permission with per-media-type permissions for
		// images and video.
		if(Build.VERSION.SDK_INT >= 33)
			return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
		else if(Globals.mustUseScopedStorage())
			return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
		else
			return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	public static void askForWriteExternalStoragePermissions(final Activity activity)
	{
		String[] permissions = getPermissionsToRequest();

		if (!hasPermissions(activity, permissions)) {
			// Request code 13 must match the code checked in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(activity,
					permissions,
					13);
		}
	}

	/**
	 * Tests if a file inside an included folder should be hidden from the user.
	 * This returns true when a folder between the closest included folder and the file is
	 * listed in scanNoMediaPaths, or, when that list is null, contains a .nomedia file.
	 * Files outside any included folder, or inside an excluded folder at least as deep, return false.
	 * @param path The path to be verified
	 * @return Returns true when the file should be hidden
	 */
	public static boolean isImageInHiddenFolder(String path, ArrayList<DatabaseCreator.TableIncludedExcludedFolder> inclusionFolders, ArrayList<DatabaseCreator.TableIncludedExcludedFolder> exclusionFolders, ArrayList<String> scanNoMediaPaths)
	{
		if(path == null)
			return false;

		if(path.equals(""))
			return false;

		String lastFoundInclusion = null;
		String lastFoundExclusion = null;

		// Folder matching is a plain string prefix with no separator check, so "/sdcard/DCIM" also
		// matches "/sdcard/DCIM2/x.jpg". The longest match wins. Because the comparison is strict,
		// the first of two equal-length matches is kept.
		for(DatabaseCreator.TableIncludedExcludedFolder inclusionFolder : inclusionFolders)
		{
			if(path.startsWith(inclusionFolder.fullPath))
			{
				if(lastFoundInclusion == null || inclusionFolder.fullPath.length() > lastFoundInclusion.length())
					lastFoundInclusion = inclusionFolder.fullPath;
			}
		}

		for(DatabaseCreator.TableIncludedExcludedFolder exclusionFolder : exclusionFolders)
		{
			if(path.startsWith(exclusionFolder.fullPath))
			{
				if(lastFoundExclusion == null || exclusionFolder.fullPath.length() > lastFoundExclusion.length())
					lastFoundExclusion = exclusionFolder.fullPath;
			}
		}

		// Not in an included folder path
		if(lastFoundInclusion == null)
			return false;

		// In an excluded path at least as deep as the included one
		if(lastFoundExclusion != null && lastFoundExclusion.length() >= lastFoundInclusion.length())
			return false;

		File includedFolder 	= new File(lastFoundInclusion);
		File file 				= new File(path);

		// Walks from the file up through its parents and stops before reaching the included folder
		// itself. The file's own path is tested first. For example, with included "/sdcard/DCIM"
		// and path "/sdcard/DCIM/a/b.jpg", it tests "/sdcard/DCIM/a/b.jpg" and then
		// "/sdcard/DCIM/a", but never "/sdcard/DCIM".
		while(file.getAbsolutePath().length() > includedFolder.getAbsolutePath().length())
		{
			// A non-null list replaces the filesystem check completely, so a .nomedia file on disk
			// is ignored whenever the list is given, even if it is empty.
			if(scanNoMediaPaths != null) {
				if (scanNoMediaPaths.contains(file.getAbsolutePath()))
					return true;
			} else {
				if((new File(file, ".nomedia")).exists() == true)
					return true;
			}

			file = new File(file.getParent());
		}

		return false;
	}

	public static boolean showStorageAccessFrameworkPickerForSDCardIfNeeded(AppCompatActivity activity, String path)
	{
		if(FileUtils.needShowStorageAccessFrameworkForSDCardPicker(path) == false)
			return false;

		// With no activity the picker isn't shown, yet true is still returned, so the caller still
		// treats the SD card as needing access.
		if(activity == null)
			return true;

		CommonFunctions.showStorageAccessFrameworkSDCardPicker(activity);

		return true;
	}

	private static void showStorageAccessFrameworkSDCardPicker(AppCompatActivity activity)
	{
		final CustomizableDialogFragment dialogFragment;

		dialogFragment = (CustomizableDialogFragment)CustomizableDialogFragment.newInstance(R.string.general_accessToSdcard, R.string.general_accessToSdcardDescription);

		dialogFragment.addPositiveButton(R.string.general_ok, new DialogButtonClickedProcessor() {
			@Override
			public void onButtonClick() {

				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				// Asks the document-tree picker to list advanced storage roots such as the SD
				// card.
				intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

				try
				{
					// Request code 3 must match the code handled in onActivityResult.
					activity.startActivityForResult(intent, 3);
				}
				catch (ActivityNotFoundException ex)
				{
					CustomizableDialogFragment noSAFFragment = null;
					noSAFFragment = (CustomizableDialogFragment)CustomizableDialogFragment.newInstance(R.string.general_error, R.string.general_unableToOpenSAFActivity);
					noSAFFragment.addPositiveButton(R.string.general_ok, new DialogButtonClickedProcessor() {
						@Override
						public void onButtonClick() {
						}
					}, true);
					noSAFFragment.show(activity.getSupportFragmentManager(), "customizable_dialog");
				}

				// Runs whether or not the picker could be started.
				dialogFragment.dismiss();
			}
		});

		dialogFragment.show(activity.getSupportFragmentManager(), "customizable_dialog");
	}

	public static boolean showStorageAccessFrameworkPickerForSDCardIfNeededByStrings(AppCompatActivity activity, ArrayList<String> paths)
	{
		if(paths == null || paths.size() <= 0)
			return false; // don't show

		// Stops at the first path that needs the picker, so at most one dialog is shown.
		for(String p : paths)
		{
			if(showStorageAccessFrameworkPickerForSDCardIfNeeded(activity, p))
				return true;
		}

		return false; // don't show
	}

	public static void addNewFolders(ArrayList<FolderAdapterItem> folders)
	{
		for(String folderPath : Globals.mListOfNewFolders)
		{
			FolderAdapterItem item = CommonFunctions.getFolder(folderPath, folders);
			if(item == null)
			{
				item = new FolderAdapterItem(new File(folderPath));

				item.mIsNewFolder = true;
				// Each new folder is inserted at index 0, so later entries in mListOfNewFolders
				// end up ahead of earlier ones. Folders that already exist are only flagged, not
				// moved.
				folders.add(0, item);
			}
			else
				item.mIsNewFolder = true;
		}
	}

	public static void addRecycleBinFolder(ArrayList<FolderAdapterItem> folders)
	{
		FolderAdapterItem folder = new FolderAdapterItem(new File(Globals.getRecycleBinFolder()));

		folder.mIsRecycleBin = true;

		// Items are loaded even when the folder may not be added, because visibility 3 depends on
		// the item count. Any visibility other than 1 or 3 never adds it.
		folder.mImages = Globals.mDatabaseWrapper.loadRecycleBinItems();

		// 1: always visible, 3: visible only when it contains items
		if(Globals.recycleBinVisibility == 1
				|| (Globals.recycleBinVisibility == 3 && folder.mImages.size() > 0))
			folders.add(0, folder);
	}

	public static FolderAdapterItem getFolder(String path, ArrayList<FolderAdapterItem> folders)
	{
		int foldersSize = folders.size();
		for(int i = 0; i < foldersSize; ++i)
		{
			FolderAdapterItem item = folders.get(i);

			// Exact string comparison, so paths that differ only by a trailing separator don't
			// match.
			if(item.mFolderPath.equals(path))
				return item;
		}

		return null;
	}

	/**
	 * Checks if the LongTaskService is running.
	 * @return true when the service is running
	 */
	public static boolean isLongTaskServiceRunning(Activity activity)
	{
		ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			// This name must stay in step with the service class; renaming or moving the class
			// makes this always return false.
			if ("com.dordavio.quicksimplegallery.services.LongTaskService".equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	public static void sendUpdateLongTaskServiceProgressBroadcast(int progress, int max)
	{
		// The action and the "max" and "progress" extras must match what the progress receiver
		// reads.
		Intent intent = new Intent("com.dordavio.quicksimplegallery.longtaskservice.updateprogress");
		intent.putExtra("max", max);
		intent.putExtra("progress", progress);
		LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
	}

	public static String getMimeType(Uri uri)
	{
		if(uri == null)
			return null;

		return CommonFunctions.getMimeType(uri.getPath());
	}

	public static String getMimeType(String path)
	{
		// A null path returns "" but an empty path returns null, and getMimeType(Uri) returns null
		// for a null Uri. Callers test these results differently.
		if(path == null)
			return "";

		if(path.equals(""))
			return null;

		try
		{
			String extension    = CommonFunctions.getExtension(path);
			// Locale.US keeps lowercasing independent of the device locale. MimeTypeMap looks
			// extensions up in lower case.
			extension = extension != null ? extension.toLowerCase(Locale.US) : null;

			String type = null;
			if(extension != null) {
				type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
			}

			// MimeTypeMap doesn't know MTS files
			if(type == null && extension != null && extension.toUpperCase().equals("MTS") == true) {
				type = "video/vnd.dlna.mpeg-tts";
			}

			return type;
		}

		catch(Exception e)
		{
			return null;
		}
	}

	public static String getExtension(String filePath)
	{
		if (filePath == null)
			return null;

		// Uses the last dot anywhere in the path, including directory names: "/x/photo.JPG" gives
		// "JPG", "/a.b/c" gives "b/c", and "/x/name." gives "".
		int indexOfLastDot = filePath.lastIndexOf(".");
		if (indexOfLastDot != -1) {
			return filePath.substring(indexOfLastDot + 1, filePath.length());
		} else {
			return null;
		}
	}

	public static int GetMediaStoreImageIdFromPath2(String path, Context context)
	{
		// 0 is returned when no row matches the path.
		int id = 0;

		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media.DATA + "=?", new String[]{path}, null);

		if(c != null && c.getCount() > 0 && c.moveToFirst() == true)
		{
			int columnIndex = c.getColumnIndex("_id");
			id = c.getInt(columnIndex);
		}

		if(c != null)
			c.close();

		return id;
	}

	public static int GetMediaStoreImageIdFromPath(String path, Context context) {

		ArrayList<Uri> uris = new ArrayList<Uri>();
		ArrayList<Uri> uris2 = new ArrayList<Uri>();

		getContentUris(uris, uris2);

		int id = 0;

		// Searches every Uri in the first list before any in the second and returns the first
		// non-zero id. 0 means not found.
		for(int j = 1; j <= 2; ++j) {
			ArrayList<Uri> currentUris = uris;
			if(j == 2)
				currentUris = uris2;

			for (Uri uri : currentUris) {
				String[] projection = {MediaStore.Images.Media._ID};

				Cursor cursor = null;
				try {
					String whereClause = MediaStore.Images.Media.DATA + " = ? ";
					cursor = context.getContentResolver().query(uri, projection, whereClause, new String[]{path}, null);
					if (cursor == null)
						continue;

					if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst() == true) {
						id = cursor.getInt(0);
					}

					if (cursor != null)
						cursor.close();

					// If we found an item, return the id
					if (id != 0) {
						return id;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		return id;
	}

	public static String GetMediaStoreImagePathFromId(long id, Context context)
	{
		String path  = null;

		Cursor c = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.Images.Media._ID + "=?", new String[]{Long.toString(id)}, null);

		if(c != null && c.getCount() > 0 && c.moveToFirst() == true)
		{
			int columnIndex = c.getColumnIndex(MediaStore.Images.Media.DATA);
			path = c.getString(columnIndex);

		}

		if(c != null)
			c.close();

		return path;
	}

	public static Uri getFileUriFinal(String path, Activity activity)
	{
		if(path == null)
			return null;

		Uri uri = null;
		try
		{
			// The authority must match the FileProvider authority declared in the manifest. On
			// failure this returns null.
			uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			e.printStackTrace();
		}

		return uri;
	}

	public static void shareOneImage(String imagePath, Activity activity)
	{
		Intent shareIntent = getOneImageShareIntent(imagePath, activity);

		activity.startActivity(Intent.createChooser(shareIntent,  Globals.mApplicationContext.getResources().getString(R.string.general_shareUsing) ) );
	}

	public static Intent getOneImageShareIntent(String imagePath, Activity activity)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri possibleUri = FolderPermissionsHelper.getUriFromPathOrUri(imagePath, activity);
		String mimeType = getMimeType(imagePath);
		// Falls back to the content resolver's type when the extension gives no MIME type.
		shareIntent.setType(mimeType != null ? mimeType : activity.getContentResolver().getType(possibleUri));
		addIntentFlags(shareIntent);
		shareIntent.putExtra(Intent.EXTRA_STREAM, possibleUri);

		return shareIntent;
	}

	/** Determine the space between the first two fingers */
	public static double getTwoFingerSpacing(MotionEvent event)
	{
		if(event.getPointerCount() != 2)
		{
			// -1 signals that there were not exactly two pointers.
			return -1;
		}

		return getSpacing(event.getX(0), event.getY(0), event.getX(1), event.getY(1));
	}

	/** Calculate the mid point of the first two fingers */
	public static Point getMiddlePoint(MotionEvent event)
	{
		if(event.getPointerCount() != 2)
		{
			return null;
		}
		float x1 = event.getX(0);
		float y1 = event.getY(0);

		float x2 = event.getX(1);
		float y2 = event.getY(1);

		// Midpoint of the two pointers, truncated toward zero by the int cast. For example,
		// (10,20) and (31,40) give (20.5,30), which becomes (20,30).
		float x = (x1 + (x2 - x1) / 2);
		float y = (y1 + (y2 - y1) / 2);
		return new Point((int)x, (int)y);
	}

	public static void editOneImage(String imagePath, Activity activity)
	{
		try
		{
			// Request code 4 must match the code handled in onActivityResult. Any exception,
			// including no editor being installed, shows a toast instead.
			activity.startActivityForResult(CommonFunctions.getOneImageEditIntent(imagePath, activity), 4);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(activity, "Can not edit image, please contact support: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	public static Intent getOneImageEditIntent(String imagePath, Activity activity)
	{
		Intent editIntent = new Intent(Intent.ACTION_EDIT);
		Uri possibleUri = FolderPermissionsHelper.getUriFromPathOrUri(imagePath, activity);
		String mimeType = getMimeType(imagePath);
		editIntent.setDataAndType(possibleUri, mimeType != null ? mimeType : activity.getContentResolver().getType(possibleUri));

		editIntent.putExtra("scale", true);
		editIntent.putExtra("noFaceDetection", true);

		addIntentFlags(editIntent);

		editIntent.putExtra(Intent.EXTRA_STREAM, possibleUri);
		return editIntent;
	}

	public static Uri getFileUri(String path, ImageAdapterItem image, Activity activity)
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
		{
			return MyFileProvider.getUriFromPath(path, activity);
		}
		else
		{
			return Uri.fromFile(new File(path));
		}
	}
}
