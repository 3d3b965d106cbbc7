/*
 * Wraps one SQLite connection for the gallery and keeps all of its persistent state in one place.
 * Thumbnails are stored as compressed blobs keyed by image full path and decoded back into mutable
 * bitmaps, reusing bitmaps offered by ThumbnailsManager and pooled decode options. The same class
 * keeps included, excluded, pinned, locked and favorite folder lists, per-view display properties,
 * folder cover images, recycle-bin records, server message display state, image favorite flags and
 * a custom folder order. Many methods first call isDatabaseConnectionOK, which opens the
 * connection lazily, and return null, an empty result or nothing when it cannot. Some loaders fill
 * shared collections in Globals rather than returning a value.
 */
package com.dordavio.quicksimplegallery.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.adapters.IncludedExcludedFoldersAdapter.IncludedExcludedFolderItem;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ServerMessage;
import com.dordavio.quicksimplegallery.classes.StorageUtils;
import com.dordavio.quicksimplegallery.classes.StorageUtils.StorageInfo;
import com.dordavio.quicksimplegallery.classes.ThumbnailsManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator.TableCoverImage;
import com.dordavio.quicksimplegallery.database.DatabaseCreator.TableIncludedExcludedFolder;
import com.dordavio.quicksimplegallery.database.DatabaseCreator.TableServerMessage;
import com.dordavio.quicksimplegallery.database.DatabaseCreator.TableViewProperties;
import com.dordavio.quicksimplegallery.pool.BitmapOptionsPoolObject;
import com.dordavio.quicksimplegallery.pool.BitmapOptionsPoolObjectFactory;
import com.dordavio.quicksimplegallery.pool.ObjectPool;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;

public class DatabaseWrapper {
	
	/**
	 * Passed to Bitmap.compress. For JPEG it is the 0 to 100 quality. PNG output ignores it.
	 */
	static public int THUMB_QUALITY = 70; 
	/**
	 * Decode scratch buffer shared by every fallback decode in loadBitmapFromArray, so those
	 * decodes do not allocate their own temporary storage.
	 */
	static public byte[] mInTempStorage = new byte[16 *1024];
	/**
	 * Pool of BitmapOptionsPoolObject instances. loadBitmapFromArray takes one with newObject and
	 * hands it back with freeObject after each decode attempt.
	 */
	static public ObjectPool mBitmapOptionsPool = new ObjectPool(new BitmapOptionsPoolObjectFactory(), 50);
	
	/**
	 * Public and stays null until reconnect succeeds. Other code reaches it directly through
	 * Globals.mDatabaseWrapper.
	 */
	public SQLiteDatabase mDatabase = null;
	public String mDatabasePath;
	
	/**
	 * Tries to open the connection at once. A failure leaves mDatabase null, and later calls retry
	 * through isDatabaseConnectionOK.
	 */
	public DatabaseWrapper(String databasePath) {
		mDatabasePath = databasePath;
		isDatabaseConnectionOK();
	}
	
	/**
	 * Opens the connection lazily with the application context, so any guarded method can recover
	 * after an earlier failed open. Returns whether a connection now exists.
	 */
	public boolean isDatabaseConnectionOK() {
		if (mDatabase == null) {
			reconnect(Globals.mApplicationContext);
		}
		return mDatabase != null;
	}

	/**
	 * Does nothing when a connection already exists, so repeated calls never open a second handle.
	 */
	public void reconnect(Context context) {	
		if (mDatabase != null) // already connected
			return;

		try {
			DatabaseCreator dbHelper = new DatabaseCreator(context, mDatabasePath);
			mDatabase = dbHelper.getWritableDatabase();
			// Write-ahead logging lets readers run while a write is in progress. getBitmap reads
			// and thumbnail writes can therefore overlap.
			mDatabase.enableWriteAheadLogging();	
		}
		catch (Exception ex) {
			// Any failure in creating or opening the database is swallowed here. The wrapper stays
			// disconnected and the next guarded call tries again.
			ex.printStackTrace();
			mDatabase = null;
		}	
	}	

	/**
	 * Upserts the Image row for imagePath. It stores the compressed thumbnail, or a null blob when
	 * thumb is null, plus the file's current modification time, so a reader can compare the stored
	 * time against the file to detect a stale thumbnail.
	 */
	public void insertOrReplaceThumbnail(String imagePath, Bitmap thumb) {	
		if (!isDatabaseConnectionOK())
			return;		
									
		byte[] thumbBytes = null;

		if (thumb != null) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			// Example: a 1x1 bitmap is written as PNG, while a 96x96 bitmap becomes a JPEG at
			// quality 70.
			if (thumb.getWidth() <= 1) // bitmaps at most 1 pixel wide are stored as PNG
				thumb.compress(Bitmap.CompressFormat.PNG, THUMB_QUALITY, out);
			else
				thumb.compress(Bitmap.CompressFormat.JPEG, THUMB_QUALITY, out);
			thumbBytes = out.toByteArray();
		}	
		
		// java.io.File.lastModified returns 0 when the file does not exist, so a missing file is
		// stored with time 0.
		long lastModificationTime = new File(imagePath).lastModified();
		
									
		ContentValues values = new ContentValues();
		values.put("FullPath", imagePath);						
		values.put("Thumbnail", thumbBytes);
		values.put("LastModificationDate", lastModificationTime);
		Cursor cursor = mDatabase.rawQuery("select _ID from Image where FullPath=?", new String[] {imagePath});
		// No row yet means insert. An existing row has FullPath, Thumbnail and
		// LastModificationDate overwritten, and columns such as IsFavorite keep their values.
		if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
			mDatabase.insert("Image", null, values);
		}			
		else {
			mDatabase.updateWithOnConflict("Image", values, "FullPath=?", new String[] {imagePath}, SQLiteDatabase.CONFLICT_IGNORE);	
		}
		cursor.close();
	}	
	
	/**
	 * Only the path key changes, so the thumbnail, date and favorite flag follow the image to its
	 * new path.
	 */
	public void renameImage(String fullPath, String newFullPath) {
		mDatabase.execSQL("update Image set FullPath = ? where FullPath = ?", new String[] {newFullPath, fullPath});		
	}
	
	/**
	 * Clears only the blob and keeps the row, so the favorite flag and modification date survive.
	 * removeThumbnails, by contrast, deletes the whole row.
	 */
	public void deleteThumbnail(String fullPath) {
		mDatabase.execSQL("update Image set Thumbnail = null where FullPath = ?", new String[] {fullPath});				
	}
	
	/**
	 * Runs every per-path update in one transaction, so the blobs are cleared together or not at
	 * all, and the commit cost is paid once rather than per path.
	 */
	public void deleteThumbnails(ArrayList<String> imagePaths) {	
		mDatabase.beginTransaction();
		try {		
			for (String imagePath : imagePaths) {
				deleteThumbnail(imagePath);
			}
			mDatabase.setTransactionSuccessful();
		}
		finally {
			mDatabase.endTransaction();
		}
	}
	
	public void deleteAllThumbnail() {
		// Nulls every blob at once. VACUUM then rebuilds the file so the freed space is given
		// back. SQLite refuses VACUUM inside a transaction, so this must not be called from one.
		mDatabase.execSQL("update Image set Thumbnail = null");
		mDatabase.execSQL("vacuum");
	}	
	
	
	/**
	 * Returns a two-element array: index 0 holds the decoded Bitmap or null, and index 1 holds the
	 * stored modification time as a Long. An unknown path yields {null, 0L}. Null is returned only
	 * when there is no connection, the path is null or empty, or the query gives no cursor.
	 */
	public Object[] getBitmap(String fullPath, ThumbnailsManager manager, int sampleSize) {
		if (!isDatabaseConnectionOK())
			return null;
		
		if (fullPath == null || fullPath.equals(""))
			return null;	
		
		long lastModificationTime = 0;
		Bitmap bm = null; 
		try {
			Cursor cursor = mDatabase.rawQuery("select Thumbnail, LastModificationDate from Image where FullPath = ?", new String[] {fullPath});
			if (cursor == null)
				return null;
			
			cursor.moveToFirst();
			int colThumbIndex = cursor.getColumnIndex("Thumbnail");
			int colLastModificationDate = cursor.getColumnIndex("LastModificationDate");
			// Every matching row is visited. If more than one exists, the last row with a
			// decodable blob supplies the bitmap, and the last row of all supplies the time.
			while (!cursor.isAfterLast()) {
				byte[]  thumbBytes = cursor.getBlob(colThumbIndex);
				lastModificationTime = cursor.getLong(colLastModificationDate);
				if (thumbBytes != null) {
					try {
						bm = loadBitmapFromArray(thumbBytes, manager, sampleSize);
					}
					catch (OutOfMemoryError e) {
						Log.d("BI", "Our of memory in getBitmap(), clearing thumbnails cache.");	
						Globals.mThumbnailsManager.clearCache(); 	
					}
				}	
				cursor.moveToNext();
			}
			cursor.close();
		}
		catch (Exception ex) {	
		}
		
		Object [] retValues = new Object[2];
		retValues[0] = bm;
		retValues[1] = lastModificationTime;
		
		return retValues;
	}	
		
	/**
	 * Decodes in two stages. First it decodes into a recycled bitmap from the manager through
	 * inBitmap. If that yields nothing, it decodes into a fresh bitmap and forces it mutable, so
	 * the result can later be offered for reuse itself.
	 */
	private Bitmap loadBitmapFromArray(byte[] thumbBytes, ThumbnailsManager manager, int sampleSize) {
		if (!isDatabaseConnectionOK())
			return null;
		
		Bitmap bm = null;
		Bitmap availableBitmap;
		if ((availableBitmap = manager.getAvailableBitmap(sampleSize)) != null) {
			BitmapOptionsPoolObject bitmapOptions = (BitmapOptionsPoolObject)mBitmapOptionsPool.newObject();
			bitmapOptions.inBitmap = availableBitmap;
			bitmapOptions.inSampleSize = sampleSize;		
			try {
				bm = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length, bitmapOptions);
				// When the decoder returns a different object than the offered inBitmap, the
				// offered bitmap was not used and is recycled. Otherwise it would stay allocated
				// with no owner.
				if (bm != availableBitmap) { // couldn't use bitmap for reuse, so recycle it
					availableBitmap.recycle();
				}
			}
			catch (Exception e) {
			}	
			mBitmapOptionsPool.freeObject(bitmapOptions);
		}
		if (bm == null)	{					
			BitmapOptionsPoolObject bitmapOptions = (BitmapOptionsPoolObject)mBitmapOptionsPool.newObject();	
			// inBitmap is cleared explicitly because the pooled options object may still reference
			// a bitmap from an earlier reuse attempt.
			bitmapOptions.inMutable = true;
			bitmapOptions.inBitmap = null;	
			bitmapOptions.inSampleSize = sampleSize;
			bitmapOptions.inPreferredConfig = Globals.THUMBS_BITMAP_CONFIG;
			bitmapOptions.inTempStorage = mInTempStorage;
			bm = BitmapFactory.decodeByteArray(thumbBytes, 0, thumbBytes.length, bitmapOptions);
			// When the decoder ignores inMutable, the bitmap is copied into a mutable one and the
			// immutable original is recycled, so callers always receive a mutable bitmap or null.
			if (bm != null && !bm.isMutable()) {
				Bitmap mutableBm = bm.copy(Globals.THUMBS_BITMAP_CONFIG, true);
				bm.recycle();
				bm = mutableBm;
			}
			if (bitmapOptions != null)
				mBitmapOptionsPool.freeObject(bitmapOptions);			
		}
		
		return bm;
	}

	/**
	 * Reads the IncludedFolder or ExcludedFolder table into TableIncludedExcludedFolder records.
	 * The standard and custom flags filter only the included table. When both are true or both are
	 * false, no where clause is added and every row is returned. Returns an empty list when there
	 * is no connection.
	 */
	public ArrayList<TableIncludedExcludedFolder> getIncludedExcludedFoldersFromDB(boolean includedFolders, boolean includeStandard, boolean includeCustom) {
		ArrayList<TableIncludedExcludedFolder> foldersList = new ArrayList<TableIncludedExcludedFolder>();
		
		if (!isDatabaseConnectionOK())
			return foldersList;		
		
		String whereClause = "";
		if (includedFolders) {
			if (includeStandard && !includeCustom) {
				whereClause = " where IsCustomUri = 0";	
			}
			else if (!includeStandard && includeCustom) {
				whereClause = " where IsCustomUri = 1";
			}
		}
		
		String table = includedFolders ? "IncludedFolder" : "ExcludedFolder";  
		Cursor cursor = mDatabase.rawQuery("select * from " + table + whereClause, null);	
		
		cursor.moveToFirst();
		
		int colIdIndex = cursor.getColumnIndex("_ID");
		// The excluded table is never filtered on IsCustomUri, so the index is only looked up for
		// the included table. For excluded rows isCustomUri stays false.
		int colIsCustomUriIndex = 0;
		if (includedFolders)
			colIsCustomUriIndex = cursor.getColumnIndex("IsCustomUri");
		
		int colFullPathIndex = cursor.getColumnIndex("FullPath");		
		
		while (!cursor.isAfterLast()) {				
			int id = cursor.getInt(colIdIndex);
			String fullPath = cursor.getString(colFullPathIndex);			
			boolean isCustomUri = false;
			if (includedFolders) {
				// A NULL IsCustomUri counts as a standard folder. Any nonzero value counts as
				// custom.
				isCustomUri = !cursor.isNull(colIsCustomUriIndex) && cursor.getInt(colIsCustomUriIndex) != 0;
			}	
			
			foldersList.add(new TableIncludedExcludedFolder(id, fullPath, isCustomUri));
			
			cursor.moveToNext();
		}
		cursor.close();
	
		return foldersList;
	}	
	
	/**
	 * Makes the table match folderItems exactly, comparing paths case-sensitively. Example: the
	 * database holds {A, B} and the items are {B, C}, so C is inserted and A's row is deleted.
	 * Paths are read once before any change, so a path repeated in folderItems is inserted once
	 * for each occurrence.
	 */
	public void updateIncludedExcludedFolders(ArrayList<IncludedExcludedFolderItem> folderItems, boolean includedFolders) {
		// get all included/excluded folders from DB 
		ArrayList<TableIncludedExcludedFolder> dbFolders = getIncludedExcludedFoldersFromDB(includedFolders, true, true);		
		
		// put all db folders in a hash so we can easily search them
		HashMap<String,Long> dbFoldersHash = new HashMap<String,Long>();
		for (TableIncludedExcludedFolder dbFolder : dbFolders) {
			dbFoldersHash.put(dbFolder.fullPath, dbFolder.id);
		}		
		
		// Add to database any folder that is not there yet
		String dbTableName = includedFolders ? "IncludedFolder" : "ExcludedFolder";			
		for (IncludedExcludedFolderItem includedFolderItem : folderItems) {
			if (!dbFoldersHash.containsKey(includedFolderItem.mPath)) {
				ContentValues values = new ContentValues();
				values.put("FullPath", includedFolderItem.mPath);
				if (includedFolders) {
					// Folders added through this list are marked custom. Standard included folders
					// come from elsewhere.
					values.put("IsCustomUri", 1);
				}
				// Writes go through the connection held by Globals.mDatabaseWrapper rather than
				// this instance's mDatabase.
				Globals.mDatabaseWrapper.mDatabase.insert(dbTableName, null, values);
			}	
		}
		
		// put all folder items in a hash so we can easily search them
		HashSet<String> folderItemsHash = new HashSet<String>();
		for (IncludedExcludedFolderItem includedFolderItem : folderItems) {
			folderItemsHash.add(includedFolderItem.mPath);
		}
		
		// Delete from database any folder that is no longer in the list
		for (TableIncludedExcludedFolder dbFolder : dbFolders) {
			if (!folderItemsHash.contains(dbFolder.fullPath)) {
				// Deletion is by row id rather than path, so only the exact row read above is
				// removed.
				Globals.mDatabaseWrapper.mDatabase.delete(dbTableName, "_ID=" + dbFolder.id, null);
			}	
		}
	}
	
	
	public void removeAllIncludedFolders() {
		mDatabase.execSQL("delete from IncludedFolder");	
	}
	
	/**
	 * Defaults to standard included folders only, which means the where clause IsCustomUri = 0.
	 */
	public ArrayList<TableIncludedExcludedFolder> getAllFoldersToScan(boolean scanDelayedCustomFolders) {
		return getAllFoldersToScan(scanDelayedCustomFolders, true, false);
	}
	
	public ArrayList<TableIncludedExcludedFolder> getAllFoldersToScan(boolean scanDelayedCustomFolders, boolean includeStandard, boolean includeCustom) {
		//get custom directories from DB
		ArrayList<TableIncludedExcludedFolder> dataFolders = getIncludedExcludedFoldersFromDB(true, includeStandard, includeCustom);
		// Storage roots are appended when the global setting asks for default locations or when
		// the caller requests a delayed custom-folder scan.
		if (Globals.scanDefaultStorageLocations || scanDelayedCustomFolders)
			dataFolders = getDefaultIncludedFolders(dataFolders);
		
		return dataFolders;
	}
	
	/**
	 * Appends each storage root reported by StorageUtils as a standard folder with id 0, unless
	 * List.contains, which uses TableIncludedExcludedFolder's equals, finds it already present. A
	 * null list is replaced by a new one.
	 */
	private ArrayList<TableIncludedExcludedFolder> getDefaultIncludedFolders(ArrayList<TableIncludedExcludedFolder> dataFolders) {
		if (dataFolders == null)
			dataFolders = new ArrayList<TableIncludedExcludedFolder>();
		
		//add defaults directories
		for (StorageInfo storageInfo : StorageUtils.getStorageList()) {
			TableIncludedExcludedFolder dataFolder = new TableIncludedExcludedFolder(0, storageInfo.fixedPath, false);
			if(!dataFolders.contains(dataFolder))
				dataFolders.add(dataFolder);
		}
		
		return dataFolders;
	}
	
	/**
	 * Adds each path to ExcludedFolder unless a case-insensitive match already exists. The
	 * existing rows are read once, so a path repeated in the argument is inserted once for each
	 * occurrence. A null or empty list returns without querying.
	 */
	public void excludeFolders(ArrayList<String> foldersToExclude) {
		if (foldersToExclude == null || foldersToExclude.size() == 0)
			return;
		
		ArrayList<TableIncludedExcludedFolder> dbFolders = getIncludedExcludedFoldersFromDB(false, true, false);
		for (String folderToExclude : foldersToExclude) {
			if (!existsIncludedExcludedFolder(dbFolders, folderToExclude)) {
				ContentValues values = new ContentValues();
				values.put("FullPath", folderToExclude);
				Globals.mDatabaseWrapper.mDatabase.insert("ExcludedFolder", null, values);				
			}
		}
	}
	
	public boolean existsIncludedExcludedFolder(ArrayList<TableIncludedExcludedFolder> folders, String folderToExclude) {
		for (TableIncludedExcludedFolder dataFolder : folders) {
			// Comparison ignores case. Example: a stored /sdcard/DCIM matches /SDCARD/dcim.
			if (dataFolder.fullPath.toLowerCase().equals(folderToExclude.toLowerCase()))
				return true;
		}
		
		return false;
	}
	
	/**
	 * Deletes whole Image rows, favorite flag included, all inside one transaction.
	 */
	public void removeThumbnails(ArrayList<String> pathsToDelete) {
		if (!isDatabaseConnectionOK())
			return;	
		
		try {
			// A non-exclusive transaction lets other connections keep reading under write-ahead
			// logging while these deletes run.
			mDatabase.beginTransactionNonExclusive();			
			for (String pathToDelete : pathsToDelete) {
				String[] args = {pathToDelete};		
				mDatabase.execSQL("delete from Image where FullPath = ? ", args);					
			}
			mDatabase.setTransactionSuccessful();			
		}
		finally {
			mDatabase.endTransaction();
		}		
	}

	/**
	 * Returns the first ViewProperties row for the mode, or null when there is none. With a null
	 * folderPath, the folder column is not checked, so the first row of that mode for any folder
	 * is returned. This method checks only for a null connection and does not try to reconnect.
	 */
	public TableViewProperties loadViewProperties(int viewMode, String folderPath) {
		if (mDatabase == null)
			return null;
		
		Cursor cursor = null;
		if (folderPath == null) {
			cursor = mDatabase.rawQuery("select * from ViewProperties where ViewMode = ? ", new String[] {Integer.toString(viewMode)});
		}
		else
			cursor = mDatabase.rawQuery("select * from ViewProperties where ViewMode = ? and FolderFullPath = ?", new String[] {Integer.toString(viewMode),folderPath});
		
		cursor.moveToFirst();
		int colIdIndex = cursor.getColumnIndex("_ID");
		int colViewModeIndex = cursor.getColumnIndex("ViewMode");
		int colFolderFullPathIndex = cursor.getColumnIndex("FolderFullPath");
		int colImagesSortStyleIndex = cursor.getColumnIndex("SortStyle");
		int colIsAscendingIndex = cursor.getColumnIndex("IsAscending");
		int colViewStyleIndex = cursor.getColumnIndex("ViewStyle");	
		int colShowGroupsIndex = cursor.getColumnIndex("ShowGroups");	
		int colGroupTypeIndex = cursor.getColumnIndex("GroupType");
				

		// The loop body returns on its first pass, so at most one row is ever read.
		while (!cursor.isAfterLast()) {
			int id = cursor.getInt(colIdIndex);
			String folderFullPath = cursor.getString(colFolderFullPathIndex);			
			int rowViewMode = cursor.getInt(colViewModeIndex);	
			int sortStyle = cursor.getInt(colImagesSortStyleIndex);	
			int isAscending = cursor.getInt(colIsAscendingIndex);			
			int viewStyle = cursor.getInt(colViewStyleIndex);	
			// Only the stored value 1 means true. saveOrUpdateViewPropertiesForImageFolder writes
			// showGroups as 1 or 0.
			boolean showGroups = cursor.getInt(colShowGroupsIndex) == 1;			
			int groupType = cursor.getInt(colGroupTypeIndex);			
			
			TableViewProperties tableViewProperties = new TableViewProperties(id, rowViewMode, folderFullPath, sortStyle, isAscending, viewStyle, showGroups, groupType);
			cursor.close();
			
			return tableViewProperties;
		}
		cursor.close();
		
		return null;
	}	
	

	
	/**
	 * Upserts the view properties keyed by view mode and folder path. An existing row is located
	 * through loadViewProperties and updated by its _ID. With a null folder path, that lookup
	 * matches the first row of the mode whatever its folder.
	 */
	public void saveOrUpdateViewPropertiesForImageFolder(int viewMode, String folderFullPath, int sortStyle, int isAscending, int viewStyle, boolean showGroups, int groupType) {
		ContentValues values = new ContentValues();
		values.put("ViewMode", viewMode);
		values.put("FolderFullPath", folderFullPath);
		values.put("SortStyle", sortStyle);
		values.put("IsAscending", isAscending);
		values.put("ViewStyle", viewStyle);
		values.put("ShowGroups", showGroups?1:0);
		values.put("GroupType", groupType);		

		TableViewProperties dbImagesViewProperties = loadViewProperties(viewMode, folderFullPath);		
		if (dbImagesViewProperties == null)
			Globals.mDatabaseWrapper.mDatabase.insert("ViewProperties", null, values);
		else
			Globals.mDatabaseWrapper.mDatabase.update("ViewProperties", values, "_ID=" + dbImagesViewProperties.id, null);	
	}	

	/**
	 * A null path is ignored rather than turned into an SQL NULL comparison, which would match
	 * nothing anyway.
	 */
	public void deleteViewPropertiesForImagesFolder(String folderFullPath) {
		if (folderFullPath == null)
			return;
		
		mDatabase.execSQL("delete from ViewProperties where FolderFullPath = ?", new String[] {folderFullPath});	
	}	
	
	public void deleteViewPropertiesForPropertiesMode(int viewMode) {
		mDatabase.execSQL("delete from ViewProperties where ViewMode = ?", new String[] {Integer.toString(viewMode)});	
	}


	
	/**
	 * Pinned, locked and favorite folders each follow the same pattern: insert only if the exact
	 * path is absent, delete by path, and reload or load all paths from their own table.
	 */
	public void removePinnedFolder(String folderPath) {
		if (!isDatabaseConnectionOK())
			return;	

		mDatabase.execSQL("delete from PinnedFolder where FullPath=?", new String[] {folderPath});
	}	
	
	public void insertPinnedFolder(String folderPath) {
		if (!isDatabaseConnectionOK())
			return;			
		
		ContentValues values = new ContentValues();
		values.put("FullPath", folderPath);
		// The existence check keeps one row per path, with exact, case-sensitive matching.
		if (!isFolderPinned(folderPath))
			mDatabase.insert("PinnedFolder", null, values);		
	}		

	private boolean isFolderPinned(String folderPath) {
		if (!isDatabaseConnectionOK())
			return false;		
		
		Cursor cursor = mDatabase.rawQuery("select _ID from PinnedFolder where FullPath=?", new String[] {folderPath});
		boolean result = cursor != null && cursor.moveToFirst();
		cursor.close();
		
		return result;
	}	
	
	public void reloadPinnedFolders() {
		// The shared set is cleared before the connection check, so it ends up empty when the
		// database is unavailable.
		Globals.mPinnedFolders.clear();
		
		if (!isDatabaseConnectionOK())
			return;	
		
		Cursor cursor = mDatabase.rawQuery("select * from PinnedFolder", null);
		
		cursor.moveToFirst();
		
		int colFullPathIndex = cursor.getColumnIndex("FullPath");

		while (!cursor.isAfterLast()) {			
			String fullPath = cursor.getString(colFullPathIndex);			
			Globals.mPinnedFolders.add(fullPath);		
			cursor.moveToNext();
		}
		cursor.close();		
	}
		
	public void removeLockedFolder(String folderPath) {
		if (!isDatabaseConnectionOK())
			return;

		mDatabase.execSQL("delete from LockedFolder where FullPath=?", new String[] {folderPath});
	}

	public void insertLockedFolder(String folderPath) {
		if (!isDatabaseConnectionOK())
			return;

		ContentValues values = new ContentValues();
		values.put("FullPath", folderPath);
		if (!isFolderLocked(folderPath))
			mDatabase.insert("LockedFolder", null, values);
	}

	private boolean isFolderLocked(String folderPath) {
		if (!isDatabaseConnectionOK())
			return false;

		Cursor cursor = mDatabase.rawQuery("select _ID from LockedFolder where FullPath=?", new String[] {folderPath});
		boolean result = cursor != null && cursor.moveToFirst();
		cursor.close();

		return result;
	}

	public void reloadLockedFolders() {
		// The shared set is cleared first, so it ends up empty when the database is unavailable,
		// just as for pinned folders.
		Globals.mLockedFolders.clear();

		if (!isDatabaseConnectionOK())
			return;

		Cursor cursor = mDatabase.rawQuery("select * from LockedFolder", null);

		cursor.moveToFirst();

		int colFullPathIndex = cursor.getColumnIndex("FullPath");

		while (!cursor.isAfterLast()) {
			String fullPath = cursor.getString(colFullPathIndex);
			Globals.mLockedFolders.add(fullPath);
			cursor.moveToNext();
		}
		cursor.close();
	}


	/**
	 * Returns the first CoverImage row for the folder, or null. The loop breaks after one row.
	 */
	public TableCoverImage getCoverImageForPath(String folderPath) {
		if (!isDatabaseConnectionOK())
			return null;	
		
		TableCoverImage coverImage = null;
		
		Cursor cursor = mDatabase.rawQuery("select * from CoverImage where FolderPath=?", new String[] {folderPath});
		cursor.moveToFirst();		
		
		int colIdIndex = cursor.getColumnIndex("_ID");
		int colFolderPathIndex = cursor.getColumnIndex("FolderPath");
		int colImagePathIndex = cursor.getColumnIndex("ImagePath");

		while (!cursor.isAfterLast()) {			
			String fullPath = cursor.getString(colFolderPathIndex);			
			String imagePath = cursor.getString(colImagePathIndex);
			int id = cursor.getInt(colIdIndex);
			coverImage = new TableCoverImage(id, fullPath, imagePath);
			break;
		}
		cursor.close();
		
		return coverImage;
	}

	/**
	 * Returns every cover mapping. The result is null without a connection, but an empty list when
	 * the table has no rows.
	 */
	public ArrayList<TableCoverImage> getAllCoverImages() {
		if (!isDatabaseConnectionOK())
			return null;	
		
		ArrayList<TableCoverImage> coverImageItems = new ArrayList<TableCoverImage>();
		
		Cursor cursor = mDatabase.rawQuery("select * from CoverImage", null);
		cursor.moveToFirst();	
		
		int colIdIndex = cursor.getColumnIndex("_ID");
		int colFolderPathIndex = cursor.getColumnIndex("FolderPath");
		int colImagePathIndex = cursor.getColumnIndex("ImagePath");

		while (!cursor.isAfterLast()) {			
			String fullPath = cursor.getString(colFolderPathIndex);			
			String imagePath = cursor.getString(colImagePathIndex);
			int id = cursor.getInt(colIdIndex);
			coverImageItems.add(new TableCoverImage(id, fullPath, imagePath));		
			cursor.moveToNext();
		}
		cursor.close();
		
		
		return coverImageItems;
	}
	
	
	/**
	 * Upserts the single cover for a folder. It updates the row found by getCoverImageForPath,
	 * otherwise inserts a new one.
	 */
	public void setCoverImageForFolder(String folderPath, String imagePath) {
		if (!isDatabaseConnectionOK())
			return;		
		
		TableCoverImage coverImage = getCoverImageForPath(folderPath);
		
		ContentValues values = new ContentValues();
		values.put("FolderPath", folderPath);
		values.put("ImagePath", imagePath);
		if (coverImage == null)
			mDatabase.insert("CoverImage", null, values);	
		else
			mDatabase.update("CoverImage", values, " _ID=" + coverImage.id, null);			
	}		

	public void resetCoverImageForFolder(String folderPath) {
		if (!isDatabaseConnectionOK())
			return;	

		mDatabase.execSQL("delete from CoverImage where FolderPath=?", new String[] {folderPath});
	}		
	
	
	//recycle bin related stuff
	public void addImageToRecycleBin(String recycledUuid, String originalPath, String recacledPath) {
		if (!isDatabaseConnectionOK())
			return;	
		
		ContentValues values = new ContentValues();
		values.put("OriginalPath", originalPath);
		values.put("RecacledPath", recacledPath);
		values.put("Uuid", recycledUuid);
		values.put("DateDeleted", System.currentTimeMillis());
		mDatabase.insert("RecycleBin", null, values);
	}		
	
	/**
	 * Builds adapter items in which imagePath points at the recycled copy, so it can be displayed,
	 * while imageName and folderPath come from the original location that a restore would return
	 * to.
	 */
	public ArrayList<ImageAdapterItem> loadRecycleBinItems() {
		if (!isDatabaseConnectionOK())
			return null;		
		
		ArrayList<ImageAdapterItem> items = new ArrayList<ImageAdapterItem>();
		
		Cursor cursor = mDatabase.rawQuery("select * from RecycleBin", null);
		cursor.moveToFirst();	
		
		int colIdIndex = cursor.getColumnIndex("_ID");
		int colOriginalPathIndex = cursor.getColumnIndex("OriginalPath");
		int colRecycledPathIndex = cursor.getColumnIndex("RecacledPath");
		int colUuid = cursor.getColumnIndex("Uuid");
		int colDateDeleted = cursor.getColumnIndex("DateDeleted");
		
		while (!cursor.isAfterLast()) {			
			String originalPath = cursor.getString(colOriginalPathIndex);			
			String recycledPath = cursor.getString(colRecycledPathIndex);			
			String uuid = cursor.getString(colUuid);			
			int id = cursor.getInt(colIdIndex);
			long dateDeleted = cursor.getLong(colDateDeleted);
			
			ImageAdapterItem item = new ImageAdapterItem();
			item.isVideo = CommonFunctions.getFileType(originalPath) == Globals.FILE_TYPE_VIDEO ? 1 : 0; // file type 2 is video
			item.deleteDate = dateDeleted;
			item.recycleBinUuid = uuid;
			item.recycleBinPath = recycledPath;
			item.originalPath = originalPath;
			File file = new File(originalPath);
			item.imageName = file.getName();
			item.imagePath = recycledPath;			
			item.folderPath = file.getParentFile().getAbsolutePath();
			items.add(item);
			
			cursor.moveToNext();
		}
		cursor.close();		
		
		return items;		
	}
	
	/**
	 * Returns false when there is no connection or any recycled file still exists afterwards. An
	 * exception ends the loop early, and the returned value then reflects only the items handled
	 * before it.
	 */
	public boolean deleteImagesFromRecycleBin(ArrayList<ImageAdapterItem> items) {	
		boolean allDeleted = true;
		
		if (!isDatabaseConnectionOK())
			return false;	
		
		try {		
		//-for each path, delete the file and see if it was deleted or not, remove from DB if it was successfully deleted.
			for (ImageAdapterItem item : items) {		
				String pathToDelete = item.recycleBinPath;
				boolean wasDeletedSuccessfully = false;				
				wasDeletedSuccessfully = new File(pathToDelete).delete();
				// File.delete can report failure even though the file is gone. Checking existence
				// afterwards treats that case as a successful delete.
				if (!wasDeletedSuccessfully) { // if we got an error, check to see if the file is gone after all
					File file = new File(pathToDelete);
					wasDeletedSuccessfully = !file.exists();
					if (!wasDeletedSuccessfully)						
						allDeleted = false;
				}
				
				// The database row is removed only for files that are really gone, so entries
				// whose file remains still appear in the bin.
				if (wasDeletedSuccessfully) {			
					mDatabase.execSQL("delete from RecycleBin where Uuid = ?", new String[] {item.recycleBinUuid});						
				}	
			}
		}			
		catch (Exception ex) {
			ex.printStackTrace();
		}		
		
		return allDeleted;
	}	
	
	public void removeRecycleBinItemFromDatabase(String uuid) {
		if (!isDatabaseConnectionOK())
			return;	
		
		mDatabase.execSQL("delete from RecycleBin where Uuid = ?", new String[] {uuid});			
	}
	//end recycle bin related stuff

	public TableServerMessage getServerMessage(String serverMessageId) {
		if (!isDatabaseConnectionOK())
			return null;	
		
		TableServerMessage message = null;
		
		String selectServerMessageQuery = "select * from ServerMessage where _ID = ?";  // ids are bound as text
		
		Cursor cursor = null;
		try {
			cursor = mDatabase.rawQuery(selectServerMessageQuery, new String[] {String.valueOf(serverMessageId)});
			
			if (cursor == null)
				return null;
			
			int colIdIndex = cursor.getColumnIndex("_ID");
			int colDisplayTimesIndex = cursor.getColumnIndex("NumTimesDisplayed");
			int colLastDisplayTimeIndex = cursor.getColumnIndex("LastDisplayTime");
			int colPercentageIndex = cursor.getColumnIndex("Percentage");
			int colShowMessageForPercentageIndex = cursor.getColumnIndex("ShowMessageForPercentage");
			
			cursor.moveToFirst();
			
			while (!cursor.isAfterLast()) {				
				String id = cursor.getString(colIdIndex);
				int displayTimes = cursor.getInt(colDisplayTimesIndex);
				long lastDisplayTime = cursor.getLong(colLastDisplayTimeIndex);
				int percentage = cursor.isNull(colPercentageIndex) ? -1 : cursor.getInt(colPercentageIndex); 
				boolean showForPercentage = false; 
				if (!cursor.isNull(colShowMessageForPercentageIndex))
					showForPercentage = (cursor.getInt(colShowMessageForPercentageIndex) == 1);
				
				message = new TableServerMessage(id, displayTimes, lastDisplayTime, percentage, showForPercentage);
				
				break;
			}			
		}
		finally {
			if (cursor != null)
				cursor.close();
		}

		return message;
	}

	/**
	 * A new message starts with zero displays and a last display time of 0.
	 */
	public void insertServerMessage(ServerMessage serverMessage) {
		if (!isDatabaseConnectionOK())
			return;			
		
		ContentValues values = new ContentValues();
		values.put("_ID", serverMessage.mMessageId);
		values.put("NumTimesDisplayed", 0);
		values.put("LastDisplayTime", 0);
		values.put("Percentage", serverMessage.mPercentageOfUsersToShowMessageTo);
		values.put("ShowMessageForPercentage", serverMessage.mShowThisMessageForPercentage);
		mDatabase.insert("ServerMessage", null, values);

	}

	/**
	 * Ensures the row exists, then adds one to the display count and sets the last display time to
	 * the current milliseconds.
	 */
	public void updateServerMessageStatusDisplayTime(ServerMessage serverMessage) {
		if (!isDatabaseConnectionOK())
			return;		
		
		//check if it exists, if not, create it
		TableServerMessage dbServerMessage = getServerMessage(serverMessage.mMessageId);
		if (dbServerMessage == null)
			insertServerMessage(serverMessage);
		
		Date date = new Date();
		long time = date.getTime();
		
		// Only the id is bound as a parameter. The timestamp is a long formatted directly into the
		// SQL text.
		mDatabase.execSQL("update ServerMessage set NumTimesDisplayed = NumTimesDisplayed + 1, LastDisplayTime = " + time  + " " + "where _ID = ?", new Object[] {serverMessage.mMessageId});
	}
	
	/**
	 * Ensures the row exists, then overwrites its percentage fields with the message's current
	 * values.
	 */
	public void updateServerMessageStatusPerentage(ServerMessage serverMessage) {
		if (!isDatabaseConnectionOK())
			return;		
		
		//check if it exists, if not, create it
		TableServerMessage dbServerMessage = getServerMessage(serverMessage.mMessageId);
		if (dbServerMessage == null)
			insertServerMessage(serverMessage);
		
		Date date = new Date();
		long time = date.getTime();
		
		mDatabase.execSQL("update ServerMessage set Percentage = " + serverMessage.mPercentageOfUsersToShowMessageTo + ", ShowMessageForPercentage = " + serverMessage.mShowThisMessageForPercentage + " " + "where _ID = ?", new Object[] {serverMessage.mMessageId});
	}
	
	// favorites stuff
	// load favorite Images
	public HashSet<String> loadFavoriteImages() {
		if (!isDatabaseConnectionOK())
			return null;
		
		HashSet<String> favorites = new HashSet<String>();
		
		try {
			Cursor cursor = mDatabase.rawQuery("select FullPath from Image where IsFavorite = 1", null);
			if (cursor == null)
				return null;			

			int colDatabaseFullPathIndex = cursor.getColumnIndex("FullPath");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {				
				String fullPath = cursor.getString(colDatabaseFullPathIndex);

				favorites.add(fullPath);
				
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();		
		}
		
		return favorites;
	}	

	
	/**
	 * Upserts only FullPath and IsFavorite. A favorite for an image that has no row yet therefore
	 * creates a row without a thumbnail, and an existing row keeps its thumbnail and date.
	 */
	public void setFavorite(String fullPath) {
		if (!isDatabaseConnectionOK())
			return;			
								
		ContentValues values = new ContentValues();
		values.put("FullPath", fullPath);						
		values.put("IsFavorite", 1);
		
		Cursor cursor = mDatabase.rawQuery("select _ID from Image where FullPath=?", new String[] {fullPath});
		if (cursor.getCount() == 0 || !cursor.moveToFirst()) {
			mDatabase.insert("Image", null, values);
		}			
		else
			mDatabase.updateWithOnConflict("Image", values, "FullPath=?", new String[] {fullPath}, SQLiteDatabase.CONFLICT_IGNORE);				
		cursor.close();
	}
	
	/**
	 * Only updates an existing row. A path with no Image row is left unchanged.
	 */
	public void unsetFavorite(String fullPath) {
		if (!isDatabaseConnectionOK())
			return;				
		
		mDatabase.execSQL("update Image set IsFavorite = 0  where FullPath = ?", new String[] {fullPath});		
	}
	// ends favorites stuff

	// folder custom order stuff (for custom folder view mode)
	// save folder custom order
	public void saveFolderCustomOrder(ArrayList<String> folders) {
		if (!isDatabaseConnectionOK())
			return;		
									
		mDatabase.beginTransaction();
		mDatabase.execSQL("delete from FoldersCustomOrder"); // first clear the table
		ContentValues values = new ContentValues();
		for (String folder : folders) {
			values.clear();
			values.put("Path", folder);
			mDatabase.insert("FoldersCustomOrder", null, values);			
		}
		mDatabase.setTransactionSuccessful();
		mDatabase.endTransaction();
	}

	// load folder custom order
	public ArrayList<String> loadFolderCustomOrder() {
		if (!isDatabaseConnectionOK())
			return null;
		
		ArrayList<String> folderCustomOrder = new ArrayList<String>();
		
		try {
			Cursor cursor = mDatabase.rawQuery("select Path from FoldersCustomOrder", null);
			if (cursor == null)
				return null;			

			int colDatabasePathIndex = cursor.getColumnIndex("Path");

			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {				
				String path = cursor.getString(colDatabasePathIndex);

				folderCustomOrder.add(path);
				
				cursor.moveToNext();
			}
			
			cursor.close();
		}
		catch (Exception ex) {
			ex.printStackTrace();		
		}
		
		return folderCustomOrder;
	}

	// reset folder custom order
	public void resetFolderCustomOrder() {
		if (!isDatabaseConnectionOK())
			return;
		
		mDatabase.execSQL("delete from FoldersCustomOrder");		
	}	
	// ends folder custom order stuff
	
	// favorite folders stuff
	public void removeFavoriteFolder(String folderPath) {
		if (!isDatabaseConnectionOK())
			return;	

		mDatabase.execSQL("delete from FavoriteFolder where FullPath=?", new String[] {folderPath});
	}

	public void insertFavoriteFolder(String folderPath) {
		if (!isDatabaseConnectionOK())
			return;			
		
		ContentValues values = new ContentValues();
		values.put("FullPath", folderPath);
		if (!isFolderFavorite(folderPath))
			mDatabase.insert("FavoriteFolder", null, values);		
	}		

	private boolean isFolderFavorite(String folderPath) {
		if (!isDatabaseConnectionOK())
			return false;

		Cursor cursor = mDatabase.rawQuery("select _ID from FavoriteFolder where FullPath=?", new String[] {folderPath});
		boolean result = cursor != null && cursor.moveToFirst();
		cursor.close();
		
		return result;
	}	
	
	/**
	 * Unlike pinned and locked folders, this returns a new set instead of filling a global one.
	 * The set is empty, not null, when there is no connection.
	 */
	public HashSet<String> loadFavoriteFolders() {
		HashSet<String> favoriteFolders = new HashSet<String>();
		
		if (!isDatabaseConnectionOK())
			return favoriteFolders;	
		
		Cursor cursor = mDatabase.rawQuery("select * from FavoriteFolder", null);
		
		cursor.moveToFirst();
		
		int colFullPathIndex = cursor.getColumnIndex("FullPath");

		while (!cursor.isAfterLast()) {			
			String fullPath = cursor.getString(colFullPathIndex);				
			favoriteFolders.add(fullPath);		
			cursor.moveToNext();
		}
		cursor.close();		
		
		return favoriteFolders;
	}
	// ends favorite folders stuff
}
