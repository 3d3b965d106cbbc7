/*
 * Defines the app's SQLite database: the table and column name constants used elsewhere, the full
 * schema built by onCreate for a fresh database, and the step-by-step migrations in onUpgrade up
 * to DATABASE_VERSION. SQLiteOpenHelper calls onCreate when the file has no schema yet, and calls
 * onUpgrade when the stored version is lower than DATABASE_VERSION. A schema change therefore
 * needs the same change in onCreate, a new guarded block in onUpgrade and a higher version number.
 * createFoldersCustomOrderTable and createFavoriteFolderTable are shared by both paths, so new and
 * migrated databases get identical tables. The nested classes hold one row of some of these tables
 * as public fields.
 */
package com.dordavio.quicksimplegallery.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dordavio.quicksimplegallery.Globals;

public class DatabaseCreator extends SQLiteOpenHelper {

	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade on existing databases with their
	 * stored version as oldVersion.
	 */
	public static final int DATABASE_VERSION = 11;

	public static String DB_NAME = "QuickSimpleGallery.db";

	// Image Table columns names
    public static final String TABLE_NAME_IMAGE = "Image";
	/**
	 * These strings are the column names stored in existing databases, so changing one without a
	 * migration makes later queries on existing databases fail.
	 */
	public static final String TABLE_IMAGE_COLUMN_ID = "_ID";
	public static final String TABLE_IMAGE_COLUMN_FULL_PATH = "FullPath";
	public static final String TABLE_IMAGE_COLUMN_LAST_MODIFICATION_DATE = "LastModificationDate";
	public static final String TABLE_IMAGE_COLUMN_IS_FAVORITE = "IsFavorite";
    public static final String TABLE_IMAGE_COLUMN_THUMBNAIL = "Thumbnail";

	// Included Folder Table Columns names
    public static final String TABLE_NAME_INCLUDED_FOLDER = "IncludedFolder";
	public static final String TABLE_INCLUDED_FOLDER_COLUMN_ID = "_ID";
	/**
	 * Several tables reuse the column names "_ID" and "FullPath"; the constants differ only in
	 * which table they belong to.
	 */
	public static final String TABLE_INCLUDED_FOLDER_COLUMN_FOLDER_PATH = "FullPath";
	public static final String TABLE_INCLUDED_FOLDER_COLUMN_IS_CUSTOM_URI = "IsCustomUri";


	// Excluded Folder Table Columns names
    public static final String TABLE_NAME_EXCLUDED_FOLDER = "ExcludedFolder";
	public static final String TABLE_EXCLUDED_FOLDER_COLUMN_ID = "_ID";
	public static final String TABLE_EXCLUDED_FOLDER_COLUMN_FOLDER_PATH = "FullPath";

	// Pinned Folder Table Columns names
    public static final String TABLE_NAME_PINNED_FOLDER = "PinnedFolder";
	public static final String TABLE_PINNED_FOLDER_COLUMN_ID = "_ID";
	public static final String TABLE_PINNED_FOLDER_COLUMN_FOLDER_PATH = "FullPath";

	// Locked Folder Table Columns names
    public static final String TABLE_NAME_LOCKED_FOLDER = "LockedFolder";
	public static final String TABLE_LOCKED_FOLDER_COLUMN_ID = "_ID";
	public static final String TABLE_LOCKED_FOLDER_COLUMN_FOLDER_PATH = "FullPath";

	// Cover Image Table Column Names
     public static final String TABLE_NAME_COVER_IMAGE = "CoverImage";
    public static final String TABLE_COVER_IMAGE_ID = "_ID";
    public static final String TABLE_COVER_IMAGE_FOLDER_PATH = "FolderPath";
    public static final String TABLE_COVER_IMAGE_IMAGE_PATH = "ImagePath";

	// View Properties Table Column Names
    public static final String TABLE_NAME_VIEW_PROPERTIES = "ViewProperties";
	public static final String TABLE_VIEW_PROPERTIES_ID = "_ID";
	public static final String TABLE_VIEW_PROPERTIES_VIEW_MODE = "ViewMode";
	public static final String TABLE_VIEW_PROPERTIES_FOLDER_FULL_PATH = "FolderFullPath";
	public static final String TABLE_VIEW_PROPERTIES_SORT_STYLE = "SortStyle";
	public static final String TABLE_VIEW_PROPERTIES_IS_ASCENDING = "IsAscending";
	public static final String TABLE_VIEW_PROPERTIES_SHOW_GROUPS = "ShowGroups";
	public static final String TABLE_VIEW_PROPERTIES_GROUP_TYPE = "GroupType";
	public static final String TABLE_VIEW_PROPERTIES_VIEW_STYLE = "ViewStyle";

	// Recycle Bin Table column Names
    public static final String TABLE_NAME_RECYCLE_BIN = "RecycleBin";
	public static final String TABLE_RECYCLE_BIN_ID = "_ID";
	public static final String TABLE_RECYCLE_DATE_DELETED = "DateDeleted";
	public static final String TABLE_RECYCLE_ORIGINAL_PATH = "OriginalPath";
	public static final String TABLE_RECYCLE_RECYCLED_PATH = "RecacledPath";
	public static final String TABLE_RECYCLE_UUID = "Uuid";

	// Server Message Table column Names
    public static final String TABLE_NAME_SERVER_MESSAGE = "ServerMessage";
	public static final String TABLE_SERVER_MESSAGE_COLUMN_ID = "_ID";
	public static final String TABLE_SERVER_MESSAGE_COLUMN_NUM_TIMES_DISPLAYED = "NumTimesDisplayed";
	public static final String TABLE_SERVER_MESSAGE_COLUMN_LAST_DISPLAY_TIME = "LastDisplayTime";
	public static final String TABLE_SERVER_MESSAGE_COLUMN_PERCENTAGE = "Percentage";
	public static final String TABLE_SERVER_MESSAGE_COLUMN_DO_NOT_SHOW_AGAIN = "DoNotShowAgain";
	public static final String TABLE_SERVER_MESSAGE_COLUMN_SHOW_MESSAGE_FOR_PERCENTAGE = "ShowMessageForPercentage";

    // Folder custom order Table column Names
    public static final String TABLE_NAME_FOLDERS_CUSTOM_ORDER = "FoldersCustomOrder";
    public static final String TABLE_FOLDERS_CUSTOM_ORDER_ID = "_ID";
    public static final String TABLE_FOLDERS_CUSTOM_ORDER_PATH = "Path";

    public static final String TABLE_NAME_FAVORITE_FOLDER = "FavoriteFolder";
    public static final String TABLE_FAVORITE_FOLDER_COLUMN_ID = "_ID";
    public static final String TABLE_FAVORITE_FOLDER_COLUMN_FOLDER_PATH = "FullPath";




	public DatabaseCreator(Context context, String mDatabasePath) {
		// With a null path the database file comes from Globals.getFullDBPath using
		// Globals.mApplicationContext, so that context must be set before this runs.
		super(context, mDatabasePath == null ? Globals.getFullDBPath(Globals.mApplicationContext) : mDatabasePath, null, DATABASE_VERSION);

	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// created the Image table
		db.execSQL("CREATE TABLE " + TABLE_NAME_IMAGE + " (" + TABLE_IMAGE_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_IMAGE_COLUMN_FULL_PATH + " TEXT" + ", "
				+ TABLE_IMAGE_COLUMN_LAST_MODIFICATION_DATE + " INTEGER, " + TABLE_IMAGE_COLUMN_IS_FAVORITE + " INTEGER, " + TABLE_IMAGE_COLUMN_THUMBNAIL + " BLOB)");




        // FullPath is UNIQUE, so inserting the same folder twice violates the constraint. A plain
        // INTEGER PRIMARY KEY without AUTOINCREMENT may reuse the id of a deleted row.
        db.execSQL(
                "CREATE TABLE " + TABLE_NAME_INCLUDED_FOLDER + " (" +
                        TABLE_INCLUDED_FOLDER_COLUMN_ID +
                        " INTEGER PRIMARY KEY," +
                        TABLE_INCLUDED_FOLDER_COLUMN_FOLDER_PATH + " TEXT UNIQUE, " +
                        TABLE_INCLUDED_FOLDER_COLUMN_IS_CUSTOM_URI +
                        " INTEGER)"
        );




        db.execSQL(
                "CREATE TABLE " +
                        TABLE_NAME_EXCLUDED_FOLDER + " (" +
                        TABLE_EXCLUDED_FOLDER_COLUMN_ID + " INTEGER PRIMARY KEY," +
                        TABLE_EXCLUDED_FOLDER_COLUMN_FOLDER_PATH + " TEXT UNIQUE)"
        );






        db.execSQL(
                "CREATE TABLE " + TABLE_NAME_PINNED_FOLDER + " (" + TABLE_PINNED_FOLDER_COLUMN_ID + " INTEGER PRIMARY KEY," + TABLE_PINNED_FOLDER_COLUMN_FOLDER_PATH +
                        " TEXT UNIQUE)"
        );







        db.execSQL(
                "CREATE TABLE " + TABLE_NAME_LOCKED_FOLDER + " (" + TABLE_LOCKED_FOLDER_COLUMN_ID + " INTEGER PRIMARY KEY," + TABLE_LOCKED_FOLDER_COLUMN_FOLDER_PATH +
                        " TEXT UNIQUE)"
        );





		// FolderPath is UNIQUE, so each folder has at most one cover image row.
		db.execSQL("CREATE TABLE " + TABLE_NAME_COVER_IMAGE + " (" + TABLE_COVER_IMAGE_ID + " INTEGER PRIMARY KEY," + TABLE_COVER_IMAGE_FOLDER_PATH + " TEXT UNIQUE,"
				+ TABLE_COVER_IMAGE_IMAGE_PATH + " TEXT )");


        // FolderFullPath carries no UNIQUE constraint here, so the schema itself does not stop a
        // folder from having more than one properties row.
        db.execSQL("CREATE TABLE " + TABLE_NAME_VIEW_PROPERTIES + " (" +
                TABLE_VIEW_PROPERTIES_ID + " INTEGER PRIMARY KEY," +
                TABLE_VIEW_PROPERTIES_VIEW_MODE + " INTEGER, " +
                TABLE_VIEW_PROPERTIES_FOLDER_FULL_PATH + " TEXT, " +
                TABLE_VIEW_PROPERTIES_SORT_STYLE + " INTEGER, " +
                TABLE_VIEW_PROPERTIES_IS_ASCENDING + " INTEGER, " +
                TABLE_VIEW_PROPERTIES_SHOW_GROUPS + " INTEGER, " +
                TABLE_VIEW_PROPERTIES_GROUP_TYPE + " INTEGER, "+
                TABLE_VIEW_PROPERTIES_VIEW_STYLE + " INTEGER )");

        // AUTOINCREMENT makes SQLite never reuse an id, even after the newest recycled row is
        // deleted.
        db.execSQL("CREATE TABLE " + TABLE_NAME_RECYCLE_BIN + " (" + TABLE_RECYCLE_BIN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," + TABLE_RECYCLE_DATE_DELETED + " INTEGER, "
                + TABLE_RECYCLE_ORIGINAL_PATH + " TEXT," + TABLE_RECYCLE_RECYCLED_PATH + " TEXT," + TABLE_RECYCLE_UUID + " TEXT)");



        // The id is a TEXT primary key, so a message is identified by its string id rather than by
        // a generated number.
        db.execSQL("CREATE TABLE " + TABLE_NAME_SERVER_MESSAGE + " (" + TABLE_SERVER_MESSAGE_COLUMN_ID + " TEXT PRIMARY KEY," + TABLE_SERVER_MESSAGE_COLUMN_NUM_TIMES_DISPLAYED + " INTEGER, "
                + TABLE_SERVER_MESSAGE_COLUMN_LAST_DISPLAY_TIME + " INTEGER, " + TABLE_SERVER_MESSAGE_COLUMN_PERCENTAGE + " INTEGER, "
                + TABLE_SERVER_MESSAGE_COLUMN_DO_NOT_SHOW_AGAIN + " INTEGER, " + TABLE_SERVER_MESSAGE_COLUMN_SHOW_MESSAGE_FOR_PERCENTAGE + " INTEGER)");

        // The same helpers run in onUpgrade steps 9 and 11, so fresh and upgraded databases get
        // matching tables.
        createFoldersCustomOrderTable(db);
        createFavoriteFolderTable(db);




        // create the indexes
        db.execSQL("CREATE UNIQUE INDEX image_path_unique_idx ON " + TABLE_NAME_IMAGE + "(" + TABLE_IMAGE_COLUMN_FULL_PATH + ")");
        // The same statement runs in upgrade step 10; it indexes IsFavorite to speed up filtering
        // images by favorite status.
        db.execSQL("CREATE INDEX image_favoriteStatus ON " + TABLE_NAME_IMAGE + "(" + TABLE_IMAGE_COLUMN_IS_FAVORITE + ")");




	}

    void createFoldersCustomOrderTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE_NAME_FOLDERS_CUSTOM_ORDER + " (" + TABLE_FOLDERS_CUSTOM_ORDER_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                TABLE_FOLDERS_CUSTOM_ORDER_PATH + " TEXT" + ")");
    }

    void createFavoriteFolderTable(SQLiteDatabase db)
    {
        db.execSQL("CREATE TABLE " + TABLE_NAME_FAVORITE_FOLDER + " (" + TABLE_FAVORITE_FOLDER_COLUMN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT" + "," +
                TABLE_FAVORITE_FOLDER_COLUMN_FOLDER_PATH + " TEXT UNIQUE)");
    }

	/**
	 * The constructor takes viewStyle before showGroups, which is not the field order, so callers
	 * must match the parameter list. showGroups is a boolean here while the ShowGroups column is
	 * INTEGER.
	 */
	public static class TableViewProperties {
        public int id;
        public int viewMode;
        public String fullPath;
        public int sortType;
        public int isAscending;
        public boolean showGroups;
        public int groupType;
        public int viewStyle;

		public TableViewProperties(int mId, int mViewMode, String mFullPath, int mSortType, int mIsAscending, int mViewStyle, boolean mShowGroups, int mGroupType) {
			this.id = mId;
			this.viewMode = mViewMode;
			this.fullPath = mFullPath;
			this.sortType = mSortType;
			this.isAscending = mIsAscending;
			this.viewStyle = mViewStyle;
			this.showGroups = mShowGroups;
			this.groupType = mGroupType;
		}
	}

	/**
	 * Shared row type for included and excluded folders; only the IncludedFolder table has an
	 * IsCustomUri column.
	 */
	public static class TableIncludedExcludedFolder {
        public long id;
        public String fullPath;
        public boolean isCustomUri;

		public TableIncludedExcludedFolder(long mId, String mFullPath, boolean mIsCustomUri) {
			this.id = mId;
			this.fullPath = mFullPath;
			this.isCustomUri = mIsCustomUri;
		}
	}

	public static class TableCoverImage {
        public long id;
        public String folderPath;
        public String imagePath;

		public TableCoverImage(long mId, String mFolderFullPath, String mCoverImageFullPath) {
			this.id = mId;
			this.folderPath = mFolderFullPath;
			this.imagePath = mCoverImageFullPath;
		}
	}

	/**
	 * Holds no field for the DoNotShowAgain column; showMessageForPercentage matches the
	 * ShowMessageForPercentage column.
	 */
	public static class TableServerMessage {
        public String id;
        public int numTimesDisplayed;
        public long lastDisplayTime;
        public int percentage;
        public boolean showMessageForPercentage;

		public TableServerMessage(String mId, int mNumTimesDisplayed, long mLastDisplayTime, int mPercentage, boolean mShowMessageForPercentage) {
			this.id = mId;
			this.numTimesDisplayed = mNumTimesDisplayed;
			this.lastDisplayTime = mLastDisplayTime;
			this.percentage = mPercentage;
			this.showMessageForPercentage = mShowMessageForPercentage;
		}
	}

	/**
	 * Each block runs only when the upgrade crosses its version, and the blocks run in ascending
	 * order. For example, going from 7 to 11 adds IsFavorite (step 8), creates the custom order
	 * table (9), indexes IsFavorite (10) and creates the favorite folder table (11). Step 10
	 * relies on the column added in step 8, so the order matters.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

		if (newVersion >= 2 && oldVersion <= 1)
			db.execSQL(
			"CREATE TABLE " +
			TABLE_NAME_COVER_IMAGE + " (" +
			TABLE_COVER_IMAGE_ID + " INTEGER PRIMARY KEY," +
			TABLE_COVER_IMAGE_FOLDER_PATH + " TEXT UNIQUE,"+
			TABLE_COVER_IMAGE_IMAGE_PATH +  " TEXT )");

		if (newVersion >= 3 && oldVersion <= 2)
			db.execSQL(
			"CREATE TABLE " +
			TABLE_NAME_RECYCLE_BIN + " (" +
			TABLE_RECYCLE_BIN_ID + " INTEGER PRIMARY KEY AUTOINCREMENT," +
			TABLE_RECYCLE_DATE_DELETED + " INTEGER, "+
			TABLE_RECYCLE_ORIGINAL_PATH + " TEXT,"+
			TABLE_RECYCLE_RECYCLED_PATH + " TEXT,"+
			TABLE_RECYCLE_UUID + " TEXT)");

		// ALTER TABLE ADD COLUMN leaves existing rows with NULL in the new column.
		if (newVersion >= 4 && oldVersion <= 3)
			db.execSQL("ALTER TABLE " +
			TABLE_NAME_IMAGE + " ADD COLUMN " +
			TABLE_IMAGE_COLUMN_LAST_MODIFICATION_DATE + " INTEGER");

		// Included folders already stored get NULL for IsCustomUri.
		if (newVersion >= 5 && oldVersion <= 4)
			db.execSQL("ALTER TABLE " +
			TABLE_NAME_INCLUDED_FOLDER + " ADD COLUMN " +
			TABLE_INCLUDED_FOLDER_COLUMN_IS_CUSTOM_URI + " INTEGER");

		if (newVersion >= 6 && oldVersion <= 5)
			db.execSQL(
			"CREATE TABLE " +
			TABLE_NAME_LOCKED_FOLDER + " (" +
			TABLE_LOCKED_FOLDER_COLUMN_ID + " INTEGER PRIMARY KEY," +
			TABLE_LOCKED_FOLDER_COLUMN_FOLDER_PATH + " TEXT UNIQUE)");

		if (newVersion >= 7 && oldVersion <= 6)
			db.execSQL(
			"CREATE TABLE " +
			TABLE_NAME_SERVER_MESSAGE + " (" +
			TABLE_SERVER_MESSAGE_COLUMN_ID + " TEXT PRIMARY KEY," +
			TABLE_SERVER_MESSAGE_COLUMN_NUM_TIMES_DISPLAYED + " INTEGER, "+
			TABLE_SERVER_MESSAGE_COLUMN_LAST_DISPLAY_TIME + " INTEGER, "+
			TABLE_SERVER_MESSAGE_COLUMN_PERCENTAGE + " INTEGER, "+
			TABLE_SERVER_MESSAGE_COLUMN_DO_NOT_SHOW_AGAIN + " INTEGER, "+
			TABLE_SERVER_MESSAGE_COLUMN_SHOW_MESSAGE_FOR_PERCENTAGE + " INTEGER)");

		// Images already stored get NULL for IsFavorite, not 0.
		if (newVersion >= 8 && oldVersion <= 7)
			db.execSQL("ALTER TABLE " +
			TABLE_NAME_IMAGE + " ADD COLUMN " +
			TABLE_IMAGE_COLUMN_IS_FAVORITE + " INTEGER");

        if (newVersion >= 9 && oldVersion <= 8) {
          this.createFoldersCustomOrderTable(db);
        }

        if (newVersion >= 10 && oldVersion <= 9) {
            db.execSQL("CREATE INDEX image_favoriteStatus ON " + TABLE_NAME_IMAGE + "(" + TABLE_IMAGE_COLUMN_IS_FAVORITE + ")");

        }

        // Step 11 is the last one and matches DATABASE_VERSION; the next schema change needs a
        // block guarded by newVersion >= 12 and oldVersion <= 11.
        if (newVersion >= 11 && oldVersion <= 10) {
           this.createFavoriteFolderTable(db);
        }

	}
}
