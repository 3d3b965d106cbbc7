/*
 * Builds the gallery's list of folders and media in a background IntentService and publishes it as
 * a new FolderScannerData. A start intent with a non-empty "foldersToProcess" list reloads only
 * those folders from MediaStore. Any other intent reloads all MediaStore media and then adds
 * folders read through Storage Access Framework trees. Results collect in mFolderItems;
 * onFolderScanningFinished merges them with the current global data under its mutex, carries over
 * per-folder flags and selections, sorts, and swaps the new object in under the draw mutex. A
 * start that arrives while another is still queued is dropped, and a local broadcast announces
 * each finished scan.
 */
package com.dordavio.quicksimplegallery.services;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.DocumentsContract;
import android.provider.MediaStore;
import android.util.Log;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.evsario.Native.FolderScannedProcessor;
import com.evsario.Native.NativeFolderHolder;
import com.evsario.Native.NativeFolderScannerParams;
import com.evsario.Native.NativeMethods;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.FolderScannerData;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItemSorts;
import com.dordavio.quicksimplegallery.classes.MemoryDiagnostics;
import com.dordavio.quicksimplegallery.classes.StorageAccessFrameworkManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator.TableIncludedExcludedFolder;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;

/**
 * Handles one intent at a time on the IntentService worker thread; performCustomScanning passes
 * this object to NativeMethods as its FolderScannedProcessor.
 */
public class FolderScannerService extends IntentService implements FolderScannedProcessor
{
	/**
	 * Folders found by the current scan: replaced by the MediaStore loads, appended to by
	 * onFolderScanned and scanWithSAF, and cleared once onFolderScanningFinished has published
	 * them.
	 */
	ArrayList<FolderAdapterItem> mFolderItems = new ArrayList<>();
	/**
	 * Folder paths whose hasNoMedia flag the native scanner set; setFolderIsHiddenFlags uses them
	 * to decide hidden status.
	 */
	ArrayList<String> mFoldersWithNoMediaFile = new ArrayList<>();
	boolean mWillLoadHiddenFiles = false;
	/**
	 * Both lists are reloaded from the database before each kind of scan, and
	 * setFolderIsHiddenFlags reads them afterwards.
	 */
	private ArrayList<TableIncludedExcludedFolder> mIncludedFolders;
	private ArrayList<TableIncludedExcludedFolder> mExcludedFolders;
	/**
	 * Paths of selected folders and images, taken from the old data before the swap and applied to
	 * the new data after it.
	 */
	HashSet<String> mSelectedFolders = new HashSet<>();
	HashSet<String> mSelectedImages = new HashSet<>();
	/**
	 * Static and volatile so isRunning can be read from other threads without a service instance.
	 */
	static volatile boolean mIsRunning;
	/**
	 * Null means a full scan; otherwise it holds the targeted folder paths, and setItems and
	 * onFolderScanningFinished branch on it.
	 */
	ArrayList<String> mScannedFolders = new ArrayList<>();
	/**
	 * Set on the main thread in onStartCommand and cleared on the worker thread once handling
	 * begins; while it is true, new start requests are dropped.
	 */
	static volatile boolean mPendingScanning;
	// Id of the latest dropped request: stopSelf stops the service only with the newest start id.
	volatile int mDroppedStartId = 0;
	/**
	 * Only performCustomScanning changes this flag.
	 */
	public boolean mIsFullScan;

	public FolderScannerService()
	{
		super("FolderScannerService");
		mIsFullScan = true;
	}


	/**
	 * Allows at most one waiting request. A start that arrives before the queued one begins is
	 * never passed to IntentService, so its intent is not handled; only its start id is kept for
	 * stopSelf in onHandleIntent.
	 */
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		if (mPendingScanning)
		{
			mDroppedStartId = startId;
			return START_NOT_STICKY;
		}

		mPendingScanning = true;
		MemoryDiagnostics.recordFolderScanPending(true);
		return super.onStartCommand(intent, flags, startId);
	}


	@Override
	protected void onHandleIntent(Intent workIntent)
	{
		// A null intent or a missing extra gives a null list, which is handled as a full scan.
		ArrayList<String> foldersToProcess = workIntent != null ? workIntent.getStringArrayListExtra("foldersToProcess") : null;
		mScannedFolders = foldersToProcess;
		mIsRunning = true;
		// Cleared as soon as handling starts, so a request that arrives during this scan is queued
		// and runs after it, not dropped.
		mPendingScanning = false;
		// Requests dropped until now end with this scan; their folders are not merged.
		int droppedStartId = mDroppedStartId;
		Globals.mOomFolderScannerPending = false;
		// An empty list counts as untargeted, matching the branch in processStuff.
		final boolean hasTargetedFolders = foldersToProcess != null && !foldersToProcess.isEmpty();
		MemoryDiagnostics.startFolderScan(hasTargetedFolders, false);
		try
		{
			try
			{
				processStuff(foldersToProcess);

				// A targeted scan publishes right away. A full scan goes on to the SAF folders,
				// and scanWithSAF publishes at its end.
				if (hasTargetedFolders)
				{
					MemoryDiagnostics.recordFolderScanStage("finalizingTargetedScan");
					onFolderScanningFinished();
				} else
				{
					MemoryDiagnostics.recordFolderScanStage("scanningSaf");
					scanWithSAF();
				}
			} catch (OutOfMemoryError e)
			{
				// Records the stage before rethrowing, so the outer handler also records a failed
				// scan.
				MemoryDiagnostics.recordFolderScanStage("outOfMemory");
				throw e;
			}
		} catch (Throwable e)
		{
			mIsRunning = false;
			MemoryDiagnostics.finishFolderScan(false);
			throw e;
		}
		mIsRunning = false;
		MemoryDiagnostics.finishFolderScan(true);

		//
		// Notify that scanning has finished
		//
		final String MY_ACTION = "com.dordavio.quicksimplegallery.foldersScanned";
		Intent intent = new Intent(MY_ACTION);
		LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
		// IntentService stops itself only with the ids of requests it queued. A dropped id is
		// newer than those, so this call is needed for the service to stop. With nothing dropped
		// the id stays 0, which matches no start id, and the call does nothing.
		stopSelf(droppedStartId);
	}


	/**
	 * Null or empty input loads every folder from MediaStore; otherwise only the listed folders
	 * are loaded. Either way mFolderItems is replaced.
	 */
	public void processStuff(ArrayList<String> foldersToProcess)
	{
		if ((foldersToProcess != null) && (foldersToProcess.isEmpty() == false))
		{
			MemoryDiagnostics.recordFolderScanStage("loadingTargetFolders");
			loadTargetFolders(this, foldersToProcess);
		} else
		{
			MemoryDiagnostics.recordFolderScanStage("loadingAllMediaStoreItems");
			loadAllImages(this);
		}
	}


	/**
	 * Fills mFolderItems through the native scanner instead of MediaStore, with results delivered
	 * to onFolderScanned. Non-null tempFolders makes the scan targeted.
	 */
	public void performCustomScanning(ArrayList<String> tempFolders, boolean recursiveScan, boolean doNotLoadHiddenFolders)
	{
		NativeMethods nativeMethods = new NativeMethods(this);

		mFolderItems.clear();
		mFoldersWithNoMediaFile.clear();

		// The hidden-folder option is passed here only; loadMediaStoreWithRetry and scanWithSAF
		// always pass false.
		mIncludedFolders = Globals.mDatabaseWrapper.getAllFoldersToScan(doNotLoadHiddenFolders);

		mExcludedFolders = Globals.mDatabaseWrapper.getIncludedExcludedFoldersFromDB(false, true, false);

		// A targeted scan passes no excluded folders and uses the caller's recursive-scan setting. A
		// full scan always passes true and the excluded list.
		if (tempFolders != null)
		{
			mIsFullScan = false;
			//targeted scanning
			String[] includedFolders = new String[tempFolders.size()];

			int i = 0;
			for (String folder : tempFolders)
			{
				includedFolders[i++] = folder;
			}

			nativeMethods.loopFolders("", !Globals.followNomediaFile, Globals.ignoreCommonNotWantedFolders, Globals.ignoreFilesStartingWithDot, recursiveScan, NativeFolderScannerParams.RETRUN_ALL, includedFolders, null, null);
		} else
		{
			mIsFullScan = true;
			//scan all
			String[] includedFolders = new String[mIncludedFolders.size()];
			for (int i = 0; i < mIncludedFolders.size(); i++)
				includedFolders[i] = mIncludedFolders.get(i).fullPath;

			String[] excludedFolders = new String[mExcludedFolders.size()];
			for (int i = 0; i < mExcludedFolders.size(); i++)
				excludedFolders[i] = mExcludedFolders.get(i).fullPath;

			// Recorded only for a full scan.
			mWillLoadHiddenFiles = !Globals.followNomediaFile;

			nativeMethods.loopFolders("", !Globals.followNomediaFile, Globals.ignoreCommonNotWantedFolders, Globals.ignoreFilesStartingWithDot, true, NativeFolderScannerParams.RETRUN_ALL, includedFolders, excludedFolders, null);
		}
	}


	public static boolean isRunning()
	{
		return mIsRunning;
	}


	/**
	 * The lock is the mutex of the data object that is current on entry. The draw mutex is taken
	 * inside it, so the lock order is scanner mutex first, then draw mutex.
	 */
	@Override
	public void onFolderScanningFinished()
	{
		Log.i("BI", "onFolderScanningFinished");
		synchronized (Globals.mFolderScannerData.mutex)
		{
			final FolderScannerData newScannerData = new FolderScannerData();
			// setItems builds the new data from the old global data and mFolderItems, so it must
			// run before the swap.
			setItems(newScannerData);
			newScannerData.cacheLastModificationDates();

			// Sorting
			if (mScannedFolders == null)
			{
				// Sort images for each folder
				newScannerData.sortImagesInsideFolders();
			} else
			{
				// Sort images for each folder that was re-scanned
				for (FolderAdapterItem folder : mFolderItems)
					ImageAdapterItemSorts.sortItems(folder.mImages, folder.mFolderPath, Globals.VIEW_PROPERTIES_TYPE_MEDIA_ONE_FOLDER);
			}

			newScannerData.setLatestImage();

			// Must read the selections before the swap, because it reads
			// Globals.mFolderScannerData.
			fillSelectedImagesAndFolders();

			synchronized (Globals.drawMutex)
			{
				// Drawing code holding drawMutex sees either the complete old object or the
				// complete new one.
				Globals.mFolderScannerData = newScannerData;
			}

			// Runs after the swap, so it marks items in the newly published data.
			reselectImagesAndFolders();
		}

		// The published data still holds these folder objects; clearing only empties the service's
		// list for the next scan.
		mFolderItems.clear();


	}


	/**
	 * Turns one native batch into folder and image items. The MediaStore metadata map is queried
	 * again for every batch.
	 */
	@Override
	public void onFolderScanned(NativeFolderHolder folderHolder)
	{
		// MediaStore values are preferred when positive; otherwise the file system supplies date
		// and size. For example, a DATE_MODIFIED of 5 seconds is stored as 5000 ms by
		// getAdditionalData and used directly.
		HashMap<String, ImageData> imageDataHashMap = getAdditionalData();
		HashMap<String, FolderAdapterItem> localFolderLookup = new HashMap<>();
		HashSet<String> localImagePaths = new HashSet<>();
		ArrayList<FolderAdapterItem> scannedFolders = new ArrayList<>();

		for (int a = 0; a < folderHolder.numImages; a++)
		{
			ImageAdapterItem ai = new ImageAdapterItem();
			// Set image name
			ai.imageName = folderHolder.imageNamesStr[a];

			// Set image path
			ai.folderPath = folderHolder.imagePathsStr[a];
			// Path is folder plus "/" plus name, the same form as the MediaStore DATA keys it is
			// looked up by.
			ai.imagePath = ai.folderPath + "/" + ai.imageName;
			ai.isVideo = CommonFunctions.getFileType(ai.imagePath) == Globals.FILE_TYPE_VIDEO ? 1 : 0;

			File file = new File(ai.imagePath);
			ImageData imageData = imageDataHashMap.get(ai.imagePath);

			// Last modification date
			if (imageData != null && imageData.lastModificationDate > 0)
				ai.lastModificationDate = imageData.lastModificationDate;
			else
				ai.lastModificationDate = file.lastModified();

			// Date taken
			if (imageData != null && imageData.dateTaken > 0)
				ai.dateTaken = imageData.dateTaken;

			// Image size
			if (imageData != null && imageData.size > 0)
				ai.size = imageData.size;
			else
				ai.size = file.length();

			// Folders are grouped only within this call; the lookup does not consult mFolderItems.
			FolderAdapterItem folder = localFolderLookup.get(ai.folderPath);
			if (folder == null)
			{
				// Set folder item
				File folderFile = new File(ai.folderPath);
				folder = new FolderAdapterItem(folderFile);
				// The folder date is reset to 0.
				folder.setLastModificationDate(0L);
				folder.mStorageLocationType = FolderPermissionsHelper.getStorageLocationType(folder.mFolderPath);


				// Add the new folder to folders
				scannedFolders.add(folder);
				localFolderLookup.put(ai.folderPath, folder);
			}

			// A path repeated within the batch is added only once.
			if (!localImagePaths.contains(ai.imagePath))
			{
				localImagePaths.add(ai.imagePath);
				folder.mImages.add(ai);
			}
		}

		mFolderItems.addAll(scannedFolders);

		// Add no media folders to mFoldersWithNoMediaFile
		int foldersCount = folderHolder.hasNoMedia != null ? folderHolder.hasNoMedia.length : 0;
		for (int a = 0; a < foldersCount; a++)
			if (folderHolder.hasNoMedia[a])
				mFoldersWithNoMediaFile.add(folderHolder.folderPathsStr[a]);
	}


	/**
	 * Computes each distinct path once and reuses the result for duplicates. It depends on
	 * mIncludedFolders, mExcludedFolders and mFoldersWithNoMediaFile already being filled by a
	 * scan.
	 */
	public void setFolderIsHiddenFlags(ArrayList<FolderAdapterItem> folders)
	{
		HashMap<String, Boolean> alreadyRetrievedFolders = new HashMap<>();

		for (FolderAdapterItem folder : folders)
		{
			Boolean isHidden = alreadyRetrievedFolders.get(folder.mFolderPath);
			if (isHidden == null)
			{
				isHidden = CommonFunctions.isImageInHiddenFolder(folder.mFolderPath, mIncludedFolders, mExcludedFolders, mFoldersWithNoMediaFile);
				alreadyRetrievedFolders.put(folder.mFolderPath, isHidden);
			}
			folder.mIsHidden = isHidden;
		}
	}

	/**
	 * MediaStore metadata keyed by path. lastModificationDate is already converted to
	 * milliseconds, and a value of 0 or less is treated by onFolderScanned as unknown.
	 */
	public static class ImageData
	{
		long lastModificationDate;
		long dateTaken;
		long size;

		public ImageData(long size, long lastModificationDate, long dateTaken)
		{
			this.lastModificationDate = lastModificationDate;
			this.dateTaken = dateTaken;
			this.size = size;
		}
	}


	/**
	 * Both sets are cleared first, so only selections from the current global data are kept.
	 */
	void fillSelectedImagesAndFolders()
	{
		mSelectedFolders.clear();
		mSelectedImages.clear();
		for (FolderAdapterItem folderAdapterItem : Globals.mFolderScannerData.mAllFolders)
		{
			if (folderAdapterItem.isSelected)
				mSelectedFolders.add(folderAdapterItem.mFolderPath);
			for (ImageAdapterItem imageAdapterItem : folderAdapterItem.mImages)
			{
				if (imageAdapterItem.isSelected)
					mSelectedImages.add(imageAdapterItem.imagePath);
			}
		}
	}


	/**
	 * Matches by path, so new item objects regain their selection. It only sets flags and never
	 * clears them.
	 */
	void reselectImagesAndFolders()
	{
		for (FolderAdapterItem folderAdapterItem : Globals.mFolderScannerData.mAllFolders)
		{
			if (mSelectedFolders.contains(folderAdapterItem.mFolderPath))
				folderAdapterItem.isSelected = true;
			for (ImageAdapterItem imageAdapterItem : folderAdapterItem.mImages)
			{
				if (mSelectedImages.contains(imageAdapterItem.imagePath))
					imageAdapterItem.isSelected = true;
			}
		}
	}


	/**
	 * In a targeted scan, old folders outside the target set are copied as they are, and rescanned
	 * folders replace their old versions. In a full scan only mFolderItems is used.
	 */
	void setItems(FolderScannerData newScannerData)
	{
		FolderScannerData oldScannerData = Globals.mFolderScannerData;
		final boolean isTargetedScan = mScannedFolders != null;

		if (isTargetedScan)
		{
			HashSet<String> targetFolderPaths = new HashSet<>();
			for (String path : mScannedFolders)
			{
				if (path != null)
				{
					// Normalised with getAbsolutePath so "/a/" and "/a" compare equal to
					// mFolderPath.
					targetFolderPaths.add(new File(path).getAbsolutePath());
				}
			}

			// Folders outside the targeted scan keep their existing adapter items.
			for (FolderAdapterItem oldFolder : oldScannerData.getFoldersSnapshot())
			{
				if (!targetFolderPaths.contains(oldFolder.mFolderPath))
					newScannerData.mAllFolders.add(oldFolder);
			}
		}

		for (FolderAdapterItem folder : mFolderItems)
		{
			// Looks up the folder by path in the old global data, not in mFolderItems.
			FolderAdapterItem oldFolder = oldScannerData.getFolderByPath(folder.mFolderPath);
			if (oldFolder != null)
			{
				folder.isSelected = oldFolder.isSelected;
				folder.mIsFavorite = oldFolder.mIsFavorite;
				folder.mIsHidden = oldFolder.mIsHidden;
				folder.mIsNewFolder = oldFolder.mIsNewFolder;

				// The MediaStore load reuses old ImageAdapterItem objects, so the same first
				// object means the items were reused and need no copying. A different object, as
				// after native or SAF loading, triggers the per-path copy.
				if (!folder.mImages.isEmpty() && !oldFolder.mImages.isEmpty())
				{
					if (folder.mImages.get(0) != oldFolder.mImages.get(0))
					{
						fixValuesForFolders(oldFolder.mImages, folder.mImages);
					}
				}
			}
			newScannerData.mAllFolders.add(folder);
		}
		// Every recycle-bin folder, including carried-over ones, is removed and exactly one is
		// added back. The loop runs backwards so a removal does not shift entries still to be
		// visited.
		if (Globals.useRecycleBin)
		{
			for (int a = newScannerData.mAllFolders.size() - 1; a >= 0; a--)
			{
				FolderAdapterItem folder = newScannerData.mAllFolders.get(a);

				if (folder.mIsRecycleBin)
				{
					newScannerData.mAllFolders.remove(a);
				}

			}

			CommonFunctions.addRecycleBinFolder(newScannerData.mAllFolders);
		}

		newScannerData.mDataIsLoaded = true;
	}


	/**
	 * Copies earlier values onto rescanned images that have the same path. New images with no old
	 * counterpart are left untouched, and if old paths repeat, the last one wins.
	 */
	void fixValuesForFolders(ArrayList<ImageAdapterItem> oldImages, ArrayList<ImageAdapterItem> newImages)
	{
		HashMap<String, ImageAdapterItem> oldMap = new HashMap<>();
		for (ImageAdapterItem oldImage : oldImages)
		{
			oldMap.put(oldImage.imagePath, oldImage);
		}

		for (int a = 0, newImagesCount = newImages.size(); a < newImagesCount; a++)
		{
			ImageAdapterItem newImage = newImages.get(a);
			ImageAdapterItem oldImage = oldMap.get(newImage.imagePath);

			if (oldImage != null)
				newImage.copyDataFromAfterRescan(oldImage);
		}
	}


	/**
	 * Linear search over this scan's mFolderItems; returns null if no path matches exactly.
	 */
	FolderAdapterItem getFolderByPath(String folderPath)
	{
		for (FolderAdapterItem folder : mFolderItems)
		{
			if (folder.mFolderPath.equals(folderPath))
				return folder;
		}
		return null;
	}

	/**
	 * Reads only the external images table. Any exception returns whatever was read so far,
	 * possibly nothing, and callers then fall back to File values.
	 */
	private HashMap<String, ImageData> getAdditionalData()
	{
		HashMap<String, ImageData> resultMap = new HashMap<>();

		try
		{
			final Uri uri = android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI;

			final String[] columns = {MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
			try (Cursor cursor = getContentResolver().query(uri, columns, null, null, null))
			{
			if (cursor != null && cursor.moveToFirst())
			{
				int lastModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
				int pathColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
				int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
				int dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);

				do
				{
					String path = cursor.getString(pathColumn);
					long lastModified = cursor.getLong(lastModifiedColumn);
					long size = cursor.getLong(sizeColumn);
					long dateTaken = cursor.getLong(dateTakenColumn);

					// DATE_MODIFIED is in seconds and is scaled to milliseconds; DATE_TAKEN is
					// already in milliseconds. A repeated path overwrites the earlier entry.
					resultMap.put(path, new ImageData(size, lastModified * 1000, dateTaken));

				} while (cursor.moveToNext());
			}
			}

		} catch (Exception e)
		{
			e.printStackTrace();
		}

		return resultMap;
	}

	private void loadAllImages(Context context)
	{
		loadMediaStoreWithRetry(context, null);
	}

	private void loadTargetFolders(Context context, ArrayList<String> targetFolders)
	{
		HashSet<String> targetFolderPaths = new HashSet<>();
		for (String path : targetFolders)
		{
			if (path != null)
			{
				// Resolve via File so a trailing slash ("/path/") is normalized and
				// matches the parent paths derived from MediaStore "_data".
				targetFolderPaths.add(new File(path).getAbsolutePath());
			}
		}
		// No usable target folders -> nothing to scan.
		if (targetFolderPaths.isEmpty())
		{
			// Leaves an empty result, so publishing removes the targeted folders and publishes no
			// replacements.
			mFolderItems = new ArrayList<>();
			return;
		}

		loadMediaStoreWithRetry(context, targetFolderPaths);
	}

	/**
	 * Makes up to 3 attempts, retrying only IllegalStateException after a 300 ms pause; a third
	 * failure reaches onHandleIntent. The database lists are reloaded on each attempt, and a null
	 * target set means all folders.
	 */
	private void loadMediaStoreWithRetry(Context context, HashSet<String> targetFolderPaths)
	{
		final int maxAttempts = 3;
		for (int attempt = 1; attempt <= maxAttempts; attempt++)
		{
			MemoryDiagnostics.setFolderScanAttempt(attempt);
			try
			{
				mIncludedFolders = Globals.mDatabaseWrapper.getAllFoldersToScan(false);
				mExcludedFolders = Globals.mDatabaseWrapper.getIncludedExcludedFoldersFromDB(false, true, false);
				mFolderItems = queryMediaStoreFolders(context, targetFolderPaths, mExcludedFolders, true, true);
				return;
			} catch (IllegalStateException e)
			{
				if (attempt == maxAttempts)
				{
					throw e;
				}
				try
				{
					Thread.sleep(300L);
				} catch (InterruptedException interruptedException)
				{
					Thread.currentThread().interrupt();
					// Thrown from the catch block, so an interruption ends the retries at once.
					throw new IllegalStateException(interruptedException);
				}
			}
		}
	}

	/**
	 * Groups MediaStore image rows and then video rows into one FolderAdapterItem per parent
	 * directory. When asked, it reuses the ImageAdapterItem objects of the same paths from the
	 * global data.
	 */
	private static ArrayList<FolderAdapterItem> queryMediaStoreFolders(Context context, HashSet<String> targetFolderPaths, ArrayList<TableIncludedExcludedFolder> excludedFolders, boolean reuseExistingImageItems, boolean recordDiagnostics)
	{
		HashMap<String, FolderAdapterItem> folderLookup = new HashMap<>();
		HashMap<String, FolderAdapterItem> existingFolderLookup = new HashMap<>();
		ArrayList<FolderAdapterItem> resultFolders = new ArrayList<>();

		// Existing folders are indexed so their ImageAdapterItem instances can be reused.
		if (reuseExistingImageItems)
		{
			for (FolderAdapterItem existingFolder : Globals.mFolderScannerData.getFoldersSnapshot())
			{
				existingFolderLookup.put(existingFolder.mFolderPath, existingFolder);
			}
		}

		int rowCount = 0;
		int processedUriCount = 0;
		// The first pass reads the image URIs, the second pass the video URIs.
		ArrayList<Uri> uris = new ArrayList<>();
		ArrayList<Uri> videoUris = new ArrayList<>();
		CommonFunctions.getContentUris(uris, videoUris);
		final int totalUriCount = uris.size() + videoUris.size();
		for (int pass = 0; pass < 2; pass++)
		{
			final boolean videosPass = pass == 1;
			for (Uri uri : videosPass ? videoUris : uris)
			{
				processedUriCount++;
				if (recordDiagnostics)
				{
					MemoryDiagnostics.setFolderScanUris(processedUriCount, totalUriCount);
				}
				String selection = null;
				String[] selectionArgs = null;
				// Up to 50 target folders are filtered in the query; larger sets are only
				// filtered per row below.
				if (targetFolderPaths != null && !targetFolderPaths.isEmpty() && targetFolderPaths.size() <= 50)
				{
					StringBuilder selectionBuilder = new StringBuilder();
					selectionArgs = new String[targetFolderPaths.size()];
					int index = 0;
					for (String path : targetFolderPaths)
					{
						if (index > 0)
						{
							selectionBuilder.append(" OR ");
						}
						selectionBuilder.append("_data LIKE ?");
						selectionArgs[index] = path + "/%";
						index++;
					}
					selection = selectionBuilder.toString();
				}
				// A failing content URI is skipped; the remaining URIs are still read.
				try (Cursor cursor = context.getContentResolver().query(uri, getMediaStoreProjection(), selection, selectionArgs, MediaStore.Images.Media.DATA))
				{
					if (cursor == null)
					{
						continue;
					}
					if (recordDiagnostics)
					{
						MemoryDiagnostics.startCursor(cursor.getCount());
					}
					int dataColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
					int lastModifiedColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_MODIFIED);
					int dateTakenColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATE_TAKEN);
					int widthColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.WIDTH);
					int heightColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.HEIGHT);
					int sizeColumn = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.SIZE);
					// ORIENTATION and DURATION are read only from Android Q on; on older versions
					// both default to 0.
					int orientationColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? cursor.getColumnIndexOrThrow(MediaStore.Images.Media.ORIENTATION) : -1;
					int durationColumn = Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q ? cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DURATION) : -1;
					String folderPath = null;
					HashMap<String, ImageAdapterItem> existingImages = null;
					while (cursor.moveToNext())
					{
						rowCount++;
						String sourcePath;
						long lastModifiedMs;
						long dateTakenMs;
						int width;
						int height;
						long size;
						int orientation;
						long duration;
						try
						{
							sourcePath = cursor.getString(dataColumn);
							// Seconds scaled to milliseconds, as in getAdditionalData.
							lastModifiedMs = cursor.getLong(lastModifiedColumn) * 1000L;
							dateTakenMs = cursor.getLong(dateTakenColumn);
							width = cursor.getInt(widthColumn);
							height = cursor.getInt(heightColumn);
							size = cursor.getLong(sizeColumn);
							orientation = orientationColumn >= 0 ? cursor.getInt(orientationColumn) : 0;
							duration = durationColumn >= 0 ? cursor.getLong(durationColumn) : 0L;
						} catch (IllegalStateException rowException)
						{
							Globals.mExtendedDebugData = "Could not read MediaStore row " + cursor.getPosition() + " from " + uri;
							rowException.printStackTrace();
							continue;
						}
						if (sourcePath == null)
						{
							continue;
						}
						File imageFile = new File(sourcePath);
						String currentFolderPath = imageFile.getParent();
						// A path with no parent is skipped. For targeted scans, "/a/sub/x.jpg" has
						// parent "/a/sub", which is not in {"/a"}, so it is dropped even though
						// the LIKE matched it.
						if (currentFolderPath == null || targetFolderPaths != null && !targetFolderPaths.contains(currentFolderPath))
						{
							continue;
						}
						if (isExcludedFolder(currentFolderPath, excludedFolders))
						{
							continue;
						}
						FolderAdapterItem folderAdapterItem = folderLookup.get(currentFolderPath);
						if (folderAdapterItem == null)
						{
							folderAdapterItem = new FolderAdapterItem(currentFolderPath);
							folderAdapterItem.mStorageLocationType = FolderPermissionsHelper.getStorageLocationType(currentFolderPath);
							folderLookup.put(currentFolderPath, folderAdapterItem);
							resultFolders.add(folderAdapterItem);
						}
						// The old-item lookup is rebuilt whenever the folder changes, and it is
						// limited to the current pass's kind.
						if (!currentFolderPath.equals(folderPath))
						{
							folderPath = currentFolderPath;
							existingImages = createOldImageLookup(existingFolderLookup.get(currentFolderPath), videosPass);
						}

						// Removing the entry lets each old object be reused at most once per
						// lookup.
						ImageAdapterItem imageAdapterItem = existingImages == null ? null : existingImages.remove(sourcePath);
						if (imageAdapterItem == null)
						{
							imageAdapterItem = new ImageAdapterItem();
							imageAdapterItem.imagePath = sourcePath;
							imageAdapterItem.imageName = imageFile.getName();
						}

						imageAdapterItem.folderPath = folderAdapterItem.mFolderPath;
						imageAdapterItem.isVideo = videosPass ? 1 : 0;
						imageAdapterItem.lastModificationDate = lastModifiedMs;
						imageAdapterItem.dateTaken = dateTakenMs;
						imageAdapterItem.size = size;
						// Rotated images swap width and height
						imageAdapterItem.width = orientation == 90 || orientation == 270 ? height : width;
						imageAdapterItem.height = orientation == 90 || orientation == 270 ? width : height;
						imageAdapterItem.duration = duration;
						folderAdapterItem.mImages.add(imageAdapterItem);
						if (recordDiagnostics)
						{
							MemoryDiagnostics.recordFolderScanProgress(rowCount, resultFolders.size(), cursor.getPosition() + 1);
						}
					}
				} catch (SecurityException securityException)
				{
					securityException.printStackTrace();
				} catch (IllegalArgumentException volumeException)
				{
					Globals.mExtendedDebugData = "MediaStore query failed for volume " + uri;
				}
			}
		}

		return resultFolders;
	}

	/**
	 * The column list tracks the version check on the cursor indexes; DURATION and ORIENTATION are
	 * requested only from Android Q on.
	 */
	private static String[] getMediaStoreProjection()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
		{
			return new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN, MediaStore.Images.Media.DURATION};
		}

		return new String[]{MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_MODIFIED, MediaStore.Images.Media.WIDTH, MediaStore.Images.Media.HEIGHT, MediaStore.Images.Media.SIZE, MediaStore.Images.Media.DATE_TAKEN};
	}

	/**
	 * Excluded paths match themselves and their subfolders: with "/a/b" excluded, "/a/b" and
	 * "/a/b/c" match but "/a/bc" does not, because a separator is appended first.
	 */
	private static boolean isExcludedFolder(String folderPath, ArrayList<TableIncludedExcludedFolder> excludedFolders)
	{
		if (excludedFolders == null)
		{
			return false;
		}

		for (TableIncludedExcludedFolder excludedFolder : excludedFolders)
		{
			if (excludedFolder.fullPath == null)
			{
				continue;
			}

			String excludedPath = new File(excludedFolder.fullPath).getAbsolutePath();
			if (folderPath.equals(excludedPath) || folderPath.startsWith(excludedPath + File.separator))
			{
				return true;
			}
		}

		return false;
	}
	/**
	 * Keeps only items whose video flag matches the pass, so an image entry is never reused for a
	 * video row with the same path.
	 */
	private static HashMap<String, ImageAdapterItem> createOldImageLookup(FolderAdapterItem oldFolder, boolean targetVideos)
	{
		if (oldFolder == null)
		{
			return null;
		}

		HashMap<String, ImageAdapterItem> result = new HashMap<>();
		for (ImageAdapterItem imageAdapterItem : oldFolder.mImages)
		{
			if ((imageAdapterItem.isVideo == 1) == targetVideos)
			{
				result.put(imageAdapterItem.imagePath, imageAdapterItem);
			}
		}

		return result;
	}

	/**
	 * Single-folder query with no exclusions and no diagnostics. The returned items may be the
	 * same objects as those in the global data, and the list holds at most one folder.
	 */
	public static ArrayList<FolderAdapterItem> getImagesFromFolder(Context context, String folderPath)
	{
		if (folderPath == null)
		{
			return new ArrayList<FolderAdapterItem>();
		}

		HashSet<String> targetFolderPaths = new HashSet<>();
		targetFolderPaths.add(new File(folderPath).getAbsolutePath());
		return queryMediaStoreFolders(context, targetFolderPaths, null, true, false);
	}

	void scanWithSAF()
	{
		// Find included folders that uses SAF
		ArrayList<TableIncludedExcludedFolder> includedFolders = Globals.mDatabaseWrapper.getIncludedExcludedFoldersFromDB(true, false, true);

		// Replaced with null before publishing, so onFolderScanningFinished treats the result as a
		// full scan.
		mScannedFolders = new ArrayList<>();

		for (TableIncludedExcludedFolder folder : includedFolders)
		{
			FolderPermissionsHelper.IdAndPath idAndPath = FolderPermissionsHelper.getIdAndPathFromUri(Uri.parse(folder.fullPath));

			// A folder is skipped when its URI gives no path or no permitted tree URI.
			if (idAndPath == null || idAndPath.path == null)
				continue;

			Uri uri = Uri.parse(folder.fullPath);

			Uri treeUri = FolderPermissionsHelper.getUriWithPermissionForUri(Uri.parse(folder.fullPath));

			if (treeUri == null)
				continue;

			FolderPermissionsHelper.DisplayNameAndPath displayNameAndPath = FolderPermissionsHelper.getDisplayNameAndPathFromUri(treeUri);

			ArrayList<FolderAdapterItem> folderAdapterItems = new ArrayList<>();

			StorageAccessFrameworkManager storageAccessFrameworkManager = new StorageAccessFrameworkManager();
			// The manager is given the folders gathered so far, including MediaStore results and
			// earlier SAF folders.
			storageAccessFrameworkManager.init(mFolderItems);
			storageAccessFrameworkManager.loadDataRecursively(this, uri, treeUri, DocumentsContract.getDocumentId(treeUri), displayNameAndPath.name, folderAdapterItems, false, Globals.ignoreCommonNotWantedFolders, Globals.ignoreFilesStartingWithDot);

			mFolderItems.addAll(folderAdapterItems);
		}

		// The lists are reloaded so later hidden-flag checks use current settings.
		mIncludedFolders = Globals.mDatabaseWrapper.getAllFoldersToScan(false);
		mExcludedFolders = Globals.mDatabaseWrapper.getIncludedExcludedFoldersFromDB(false, true, false);
		mScannedFolders = null;

		onFolderScanningFinished();
	}
}
