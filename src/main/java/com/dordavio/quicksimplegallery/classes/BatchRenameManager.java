/*
 * Builds a new file name for one file from a pattern by replacing token words such as "name",
 * "date", "counter" or "metadata:year" with values taken from that file. getNewFilename walks the
 * token list that init builds and calls replaceOneItem for each token present in the pattern.
 * replaceOneItem first calls loadPrerequisites, so the file's modification time, metadata and
 * pixel bounds are read only when a token needs them and are reused by later tokens for the same
 * file. These per-file values live in fields that getNewFilename clears at the start of each call.
 * The counter value instead persists and advances across calls, so one instance should handle one
 * batch, in file order.
 */
package com.dordavio.quicksimplegallery.classes;

import android.graphics.BitmapFactory;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class BatchRenameManager {

    /**
     * Token ids that the switches below match on. The values are distinct, but their numeric order
     * has nothing to do with the order in which init adds the tokens, and that list order is what
     * decides replacement order.
     */
    public static final int    BATCH_RENAME_LAST_MODIFIED_ORIGINAL_NAME     = 1;
    public static final int    BATCH_RENAME_LAST_MODIFIED_YYYYMMDD          = 2;
    public static final int    BATCH_RENAME_LAST_MODIFIED_TIME_HHMMSS       = 3;
    public static final int    BATCH_RENAME_COUNTER                         = 4;
    public static final int    BATCH_RENAME_LAST_MODIFIED_YEAR              = 5;
    public static final int    BATCH_RENAME_LAST_MODIFIED_MONTH             = 6;
    public static final int    BATCH_RENAME_LAST_MODIFIED_DAY               = 7;
    public static final int    BATCH_RENAME_LAST_MODIFIED_HOURS             = 8;
    public static final int    BATCH_RENAME_LAST_MODIFIED_MINUTES           = 9;
    public static final int    BATCH_RENAME_LAST_MODIFIED_SECONDS           = 10;
    public static final int    BATCH_RENAME_WIDTH                           = 11;
    public static final int    BATCH_RENAME_HEIGHT                          = 12;
    public static final int    BATCH_RENAME_METADATA_DATE_YYYYMMDD          = 13;
    public static final int    BATCH_RENAME_METADATA_YEAR                   = 14;
    public static final int    BATCH_RENAME_METADATA_MONTH                  = 15;
    public static final int    BATCH_RENAME_METADATA_DAY                    = 16;
    public static final int    BATCH_RENAME_METADATA_TIME_HHMMSS            = 17;
    public static final int    BATCH_RENAME_METADATA_HOURS                  = 18;
    public static final int    BATCH_RENAME_METADATA_MINUTES                = 19;
    public static final int    BATCH_RENAME_METADATA_SECONDS                = 20;
    public static final int    BATCH_RENAME_METADATA_CAMERA_MAKE            = 21;
    public static final int    BATCH_RENAME_METADATA_CAMERA_MODEL           = 22;

    /**
     * Token list in replacement order, filled once by the constructor and handed out live by
     * getItems.
     */
    ArrayList<BatchRenameItem> mItems = new ArrayList<BatchRenameItem>();
    /**
     * Next counter value to insert. replaceOneItem adds mCounterInterval each time a file's
     * pattern uses "counter", so the value carries over from one getNewFilename call to the next:
     * start 5 with interval 2 gives 5, 7 and 9 for three files.
     */
    int                        mCounterStart = 1;
    int                        mCounterInterval = 1;
    /**
     * Per-file caches, filled lazily by loadPrerequisites and reset by getNewFilename; zero or
     * null means not loaded yet for the current file.
     */
    long                       mLastModificationDate;
    MetadataInformation        mMetadataInfo;
    int                        mWidth;
    int                        mHeight;

    /**
     * The token list is built at construction, with its labels taken from string resources through
     * CommonFunctions.getString.
     */
    public BatchRenameManager() {
        init();
    }

    /**
     * Tokens are applied in this list order. Each later token searches the text left by earlier
     * replacements, except the inserted original name. The "metadata:" date and time tokens
     * come before "date", "time", "year" and the rest, whose words they contain.
     */
    void init(){
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_ORIGINAL_NAME, "name", CommonFunctions.getString(R.string.batchRenameItem_name)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_DATE_YYYYMMDD, "metadata:date", CommonFunctions.getString(R.string.batchRenameItem_metadataDate)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_YEAR, "metadata:year", CommonFunctions.getString(R.string.batchRenameItem_metadataYear)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_MONTH, "metadata:month", CommonFunctions.getString(R.string.batchRenameItem_metadataMonth)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_DAY, "metadata:day", CommonFunctions.getString(R.string.batchRenameItem_metadataDay)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_TIME_HHMMSS, "metadata:time", CommonFunctions.getString(R.string.batchRenameItem_metadataTime)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_HOURS, "metadata:hours", CommonFunctions.getString(R.string.batchRenameItem_metadataHours)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_MINUTES, "metadata:minutes", CommonFunctions.getString(R.string.batchRenameItem_metadataMinutes)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_SECONDS, "metadata:seconds", CommonFunctions.getString(R.string.batchRenameItem_metadataSeconds)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_YYYYMMDD, "date", CommonFunctions.getString(R.string.batchRenameItem_dateYYYYMMDD)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_TIME_HHMMSS, "time", CommonFunctions.getString(R.string.batchRenameItem_timeHHMMSS)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_YEAR, "year", CommonFunctions.getString(R.string.batchRenameItem_year)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_MONTH, "month", CommonFunctions.getString(R.string.batchRenameItem_month)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_DAY, "day", CommonFunctions.getString(R.string.batchRenameItem_day)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_HOURS, "hours", CommonFunctions.getString(R.string.batchRenameItem_hours)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_MINUTES, "minutes", CommonFunctions.getString(R.string.batchRenameItem_minutes)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_LAST_MODIFIED_SECONDS, "seconds", CommonFunctions.getString(R.string.batchRenameItem_seconds)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_WIDTH, "width", CommonFunctions.getString(R.string.batchRenameItem_width)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_HEIGHT, "height", CommonFunctions.getString(R.string.batchRenameItem_height)));
        // "counter" is searched after the date, time and size tokens, whose inserted values are
        // digits only, and before the camera tokens, so a camera make or model that contains the
        // word is not changed into a number.
        mItems.add(new BatchRenameItem(BATCH_RENAME_COUNTER, "counter", CommonFunctions.getString(R.string.batchRenameItem_counter)));
        // The camera tokens come last, so the text they insert is never searched for other tokens.
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_CAMERA_MAKE, "metadata:cameraMaker", CommonFunctions.getString(R.string.batchRenameItem_metadataCameraMaker)));
        mItems.add(new BatchRenameItem(BATCH_RENAME_METADATA_CAMERA_MODEL, "metadata:cameraModel", CommonFunctions.getString(R.string.batchRenameItem_metadataCameraModel)));
    }

    /**
     * Sets the value that the next counter token inserts; changing it in the middle of a batch
     * restarts the numbering from this value.
     */
    public void setCounterStart(int value){
        mCounterStart = value;
    }

    /**
     * Step added after each use of the counter; zero repeats one number for every file and a
     * negative step counts down.
     */
    public void setCounterInterval(int value){
        mCounterInterval = value;
    }

    /**
     * Returns the pattern with each token it contains replaced, then a dot and the extension from
     * CommonFunctions.getExtension. String.replace swaps every occurrence with one value, so
     * "counter_counter" gives "5_5" and advances the counter only once. For example,
     * "trip_name_counter" with counter 5 and a file named beach plus its extension gives
     * "trip_beach_5" followed by the dot and that extension.
     */
    public String getNewFilename(String pattern, String path){
        File file = new File(path);

        // A missing file gets the raw pattern back, with no extension added and no counter step
        // taken.
        if (!file.exists()) {
            return pattern;
        }

        // Clear the values left over from the previous file so that loadPrerequisites reads this
        // file afresh.
        mLastModificationDate = 0;
        mMetadataInfo = null;
        mWidth = 0;
        mHeight = 0;

        String extension = CommonFunctions.getExtension(path);
        String newValue;
        String filename = pattern;
        String originalName = null;

        for (BatchRenameItem item:mItems) {
            // Tokens not found in the current text are skipped without touching the file, so
            // metadata reads and bounds decoding happen only for tokens the pattern uses.
            if (!filename.contains(item.text)){
                continue;
            }

            newValue = replaceOneItem(item, file);

            if (newValue != null){
                // The original name is held back and a NUL placeholder put in its place, so words
                // such as "date" or "day" inside the name are not replaced by later tokens.
                if (item.id == BATCH_RENAME_LAST_MODIFIED_ORIGINAL_NAME){
                    originalName = newValue;
                    newValue = "\0";
                }
                filename = filename.replace(item.text, newValue);
            }
        }

        // Put the original name back only after every token has been applied.
        if (originalName != null){
            filename = filename.replace("\0", originalName);
        }

        return filename + "." + extension;
    }

    /**
     * Loads into the per-file fields only what this token's id needs, reusing anything an earlier
     * token already loaded for the same file. Ids with no case here, such as the name and the
     * counter, load nothing.
     */
    public void loadPrerequisites(BatchRenameItem item, File file){

        switch (item.id) {
            case BATCH_RENAME_LAST_MODIFIED_YYYYMMDD:
            case BATCH_RENAME_LAST_MODIFIED_TIME_HHMMSS:
            case BATCH_RENAME_LAST_MODIFIED_YEAR:
            case BATCH_RENAME_LAST_MODIFIED_MONTH:
            case BATCH_RENAME_LAST_MODIFIED_DAY:
            case BATCH_RENAME_LAST_MODIFIED_HOURS:
            case BATCH_RENAME_LAST_MODIFIED_MINUTES:
            case BATCH_RENAME_LAST_MODIFIED_SECONDS:
                // Zero marks the value as not loaded, so a file whose time reads back as zero is
                // queried again for each date token.
                if (mLastModificationDate == 0){
                    mLastModificationDate = file.lastModified();
                }
                break;

            case BATCH_RENAME_WIDTH:
            case BATCH_RENAME_HEIGHT:
                // Width and height use the metadata only for its orientation.
                if (mMetadataInfo == null){
                    mMetadataInfo = new MetadataInformation();
                    CommonFunctions.readMetadata(file.getAbsolutePath(), mMetadataInfo);
                }

                // Decoding with inJustDecodeBounds reads outWidth and outHeight without allocating
                // pixels. Because it has no cache check, it runs again for each width or height
                // token.
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                mWidth = options.outWidth;
                mHeight = options.outHeight;

                // For example, a stored 4000 by 3000 frame tagged as rotated 90 degrees gives a
                // width of 3000 and a height of 4000.
                if (mMetadataInfo != null && (mMetadataInfo.orientation == Globals.ORIENTATION_ROTATE_90_CW || mMetadataInfo.orientation == Globals.ORIENTATION_ROTATE_270_CW)){
                    // Due to exif orientation we have to flip height and width
                    int tmp = mWidth;
                    mWidth = mHeight;
                    mHeight = tmp;
                }
                break;

            case BATCH_RENAME_METADATA_DATE_YYYYMMDD:
            case BATCH_RENAME_METADATA_YEAR:
            case BATCH_RENAME_METADATA_MONTH:
            case BATCH_RENAME_METADATA_DAY:
            case BATCH_RENAME_METADATA_TIME_HHMMSS:
            case BATCH_RENAME_METADATA_HOURS:
            case BATCH_RENAME_METADATA_MINUTES:
            case BATCH_RENAME_METADATA_SECONDS:
            case BATCH_RENAME_METADATA_CAMERA_MAKE:
            case BATCH_RENAME_METADATA_CAMERA_MODEL:
                // All metadata date, time and camera tokens share one read of the file's metadata.
                if (mMetadataInfo == null){
                    mMetadataInfo = new MetadataInformation();
                    CommonFunctions.readMetadata(file.getAbsolutePath(), mMetadataInfo);
                }
                break;
        }
    }

    /**
     * Returns the text for one token of this file after loading what it needs. The counter case
     * also advances the counter as a side effect, and an id with no case here yields an empty
     * string.
     */
    public String replaceOneItem(BatchRenameItem item, File file) {
        try {
            loadPrerequisites(item, file);

            switch (item.id) {
                case BATCH_RENAME_LAST_MODIFIED_ORIGINAL_NAME:
                    return CommonFunctions.getFileWithoutExtension(file.getName());
                case BATCH_RENAME_LAST_MODIFIED_YYYYMMDD: {
                    // Locale.US keeps the digits ASCII whatever the device locale. The default
                    // time zone applies, and fields are zero-padded and 24-hour, so 9:05:07 in the
                    // morning formats as "090507".
                    Date date = new Date(mLastModificationDate);
                    return new SimpleDateFormat("yyyyMMdd", Locale.US).format(date);
                }
                case BATCH_RENAME_LAST_MODIFIED_TIME_HHMMSS: {
                    Date date = new Date(mLastModificationDate);
                    return new SimpleDateFormat("HHmmss", Locale.US).format(date);
                }
                case BATCH_RENAME_COUNTER: {
                    // The value is taken before the step is added, so start 1 with interval 1
                    // gives 1 for the first file that uses the token and 2 for the next.
                    String value = Integer.toString(mCounterStart);
                    mCounterStart = mCounterStart + mCounterInterval;
                    return value;
                }
                case BATCH_RENAME_LAST_MODIFIED_YEAR: {
                    Date date = new Date(mLastModificationDate);
                    return new SimpleDateFormat("yyyy", Locale.US).format(date);
                }
                case BATCH_RENAME_LAST_MODIFIED_MONTH: {
                    Date date = new Date(mLastModificationDate);
                    return new SimpleDateFormat("MM", Locale.US).format(date);
                }
                case BATCH_RENAME_LAST_MODIFIED_DAY: {
                    Date date = new Date(mLastModificationDate);
                    return new SimpleDateFormat("dd", Locale.US).format(date);
                }
                case BATCH_RENAME_LAST_MODIFIED_HOURS: {
                    Date date = new Date(mLastModificationDate);
                    return new SimpleDateFormat("HH", Locale.US).format(date);
                }
                case BATCH_RENAME_LAST_MODIFIED_MINUTES: {
                    Date date = new Date(mLastModificationDate);
                    return new SimpleDateFormat("mm", Locale.US).format(date);
                }
                case BATCH_RENAME_LAST_MODIFIED_SECONDS: {
                    Date date = new Date(mLastModificationDate);
                    return new SimpleDateFormat("ss", Locale.US).format(date);
                }
                // mWidth and mHeight were just set by loadPrerequisites and are already swapped
                // for rotated images.
                case BATCH_RENAME_WIDTH:
                    return Integer.toString(mWidth);
                case BATCH_RENAME_HEIGHT:
                    return Integer.toString(mHeight);
                case BATCH_RENAME_METADATA_DATE_YYYYMMDD:
                    // A file without a taken date gets an empty string, so the token simply
                    // disappears: "metadata:date_name" becomes "_beach".
                    if (mMetadataInfo.datePhotoTaken == null){
                        return "";
                    }else{
                        return new SimpleDateFormat("yyyyMMdd", Locale.US).format(mMetadataInfo.datePhotoTaken);
                    }
                case BATCH_RENAME_METADATA_YEAR:
                    if (mMetadataInfo.datePhotoTaken == null){
                        return "";
                    }else{
                        return new SimpleDateFormat("yyyy", Locale.US).format(mMetadataInfo.datePhotoTaken);
                    }
                case BATCH_RENAME_METADATA_MONTH:
                    if (mMetadataInfo.datePhotoTaken == null){
                        return "";
                    }else{
                        return new SimpleDateFormat("MM", Locale.US).format(mMetadataInfo.datePhotoTaken);
                    }
                case BATCH_RENAME_METADATA_DAY:
                    if (mMetadataInfo.datePhotoTaken == null){
                        return "";
                    }else{
                        return new SimpleDateFormat("dd", Locale.US).format(mMetadataInfo.datePhotoTaken);
                    }
                case BATCH_RENAME_METADATA_TIME_HHMMSS:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    } else {
                        return new SimpleDateFormat("HHmmss", Locale.US).format(mMetadataInfo.datePhotoTaken);
                    }
                case BATCH_RENAME_METADATA_HOURS:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }else{
                        return new SimpleDateFormat("HH", Locale.US).format(mMetadataInfo.datePhotoTaken);
                    }
                case BATCH_RENAME_METADATA_MINUTES:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }else{
                        return new SimpleDateFormat("mm", Locale.US).format(mMetadataInfo.datePhotoTaken);
                    }
                case BATCH_RENAME_METADATA_SECONDS:
                    if (mMetadataInfo.datePhotoTaken == null) {
                        return "";
                    }else{
                        return new SimpleDateFormat("ss", Locale.US).format(mMetadataInfo.datePhotoTaken);
                    }
                case BATCH_RENAME_METADATA_CAMERA_MAKE:
                    // Camera make and model are inserted as read; an absent value removes the
                    // token.
                    if (mMetadataInfo.cameraMake != null) {
                        return mMetadataInfo.cameraMake;
                    } else {
                        return "";
                    }
                case BATCH_RENAME_METADATA_CAMERA_MODEL:
                    if (mMetadataInfo.cameraModel != null) {
                        return mMetadataInfo.cameraModel;
                    } else {
                        return "";
                    }
            }
        }catch(Exception ex){
            // Any failure yields an empty replacement
        }
        return "";
    }

    /**
     * Returns the internal list itself, so a caller that changes it also changes the tokens and
     * the order that getNewFilename uses.
     */
    public ArrayList<BatchRenameItem> getItems(){
        return mItems;
    }
}
