package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Pair;
import android.view.Display;
import android.widget.Toast;
import com.bugsnag.android.Bugsnag;
import com.drew.metadata.Metadata;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.pool.BitmapPool;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.regex.Pattern;

public class CommonFunctions {
    private static Pattern mPattern = Pattern.compile("-?\\d+");
    static boolean mAlreadyAskedForWritePermission = false;
    static float[] matrixValues = new float[9];

    /**
     * For example, a density of 2.0 turns 16 dp into 32 px.
     */
    public static float getPixelsFromDip(float dip)
    {
        return getPixelsFromDip(dip, Globals.mApplicationContext);
    }

    private static float getPixelsFromDip(float dip, Context context) {
        Resources r = context.getResources();
        return (dip * r.getDisplayMetrics().density);
    }

    public static float getDipFromPixels(float pixels)
    {
        Resources r = Globals.mApplicationContext.getResources();
        return pixels / r.getDisplayMetrics().density;
    }

    /**
     * Only content-scheme strings are treated as URIs. Everything else is opened as a file path.
     */
    public static boolean isFromCustomUri(String path)
    {
        if (path == null) return false;
        return (path.startsWith("content://"));
    }

    public static boolean isAnyFromCustomUri(ArrayList<String> paths)
    {
        if (paths == null) return false;
        for (String path : paths)
        {
            if (isFromCustomUri(path)) return true;
        }
        return false;
    }

    /**
     * Returns null when no permission-bearing URI exists for a content URI. Any failure records
     * the path and URI for debugging before it is rethrown.
     */
    public static InputStream getInputStream(String path) throws FileNotFoundException
    {
        Uri uri = null;

        try
        {
            if (isFromCustomUri(path))
            {
                uri = Uri.parse(path);
                uri = FolderPermissionsHelper.getUriWithPermissionForUri(uri);
                if (uri == null) return null;
                return Globals.mApplicationContext.getContentResolver().openInputStream(uri);
            }
            else
            {
                return new FileInputStream(path);
            }
        }
        catch (Exception ex)
        {
            Globals.mExtendedDebugData = "path= " + path + ", uri = " +
                    (uri != null ? uri.toString() : "uri = null") + ex.getMessage();
            throw ex;
        }
    }

    public static Object[] decodeFile(String path, int requiredSize, Bitmap bitmapUsingSampleSize)
    {
        // Slot 0 holds the decoded bitmap or null, slot 1 the raw width and slot 2 the raw height
        // from the bounds pass. Callers get this array even after an exception, so any slot may
        // still be null.
        Object[] objs = new Object[3];
        objs[0] = null;
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            opts.inJustDecodeBounds = true;
            InputStream is = CommonFunctions.getInputStream(path);

            BitmapFactory.decodeStream(is, null, opts);
            if (is != null) {
                is.close();
            }

            int width = opts.outWidth, height = opts.outHeight;

            objs[1] = opts.outWidth;
            objs[2] = opts.outHeight;
            int scale = 1;
            // Halves the sample size only while both halved sides stay at or above requiredSize.
            // For example, 4000x3000 with requiredSize 500 gives 2000x1500 and then 1000x750, then
            // stops because 750/2 is below 500, so scale is 4.
            while (true) {
                if (width / 2 < requiredSize || height / 2 < requiredSize)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale;

            // A caller-supplied bitmap short-circuits decoding. Only the bounds pass runs, so
            // slots 1 and 2 are still filled.
            if (bitmapUsingSampleSize != null)
            {
                objs[0] = bitmapUsingSampleSize;
                return objs;
            }

            Bitmap bitmap = Globals.getThumbnailsDecodingBitmapPool().getBitmap();
            opts.inBitmap = bitmap;
            opts.inPreferredConfig = Globals.THUMBS_BITMAP_CONFIG;
            opts.inMutable = true;

            try
            {
                is = CommonFunctions.getInputStream(path);

                try
                {
                    objs[0] = BitmapFactory.decodeStream(is, null, opts);
                }
                finally
                {
                    if (is != null) {
                        is.close();
                    }
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

            Bitmap bitmapToRecycle = null;
            // If decoding into the pooled bitmap failed, the pooled bitmap is recycled and the
            // stream is decoded again into a fresh allocation, since inBitmap is now cleared.
            if (objs[0] == null && bitmap != null)
            {
                opts.inBitmap = null;
                bitmap.recycle();
                is = CommonFunctions.getInputStream(path);
                objs[0] = BitmapFactory.decodeStream(is, null, opts);
                if (is != null) {
                    is.close();
                }
            }
            else
            {
                // The pooled bitmap is kept here and recycled below only when the decoder returned
                // a different bitmap than the one it was given.
                bitmapToRecycle = bitmap;
            }

            //si no se pudo reciclar
            if (bitmapToRecycle != null && objs[0] != bitmapToRecycle)
                bitmapToRecycle.recycle();
        } catch (Exception e) {
            e.printStackTrace();
            return objs;
        }
        return objs;
    }

    public static int getSavedThumbsSize()
    {
        // For example, a database size of 2 gives 200-pixel thumbnails.
        return Globals.mThumbnailDatabaseSize * 100;
    }

    /**
     * Colour 0 in ARGB_8888 is fully transparent.
     */
    public static Bitmap getTransparentPixel()
    {
        Bitmap value = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        value.setPixel(0, 0, 0);
        return value;
    }

    /**
     * Returns 1 when the path is not in MediaStore, 0 when the query returns no cursor, -1 unless
     * exactly one row matches, and otherwise the stored orientation column.
     */
    public static int getOrientationFromMediaStore(String path)
    {
        Uri uri = GetMediaStoreURIFromPath(path, Globals.mApplicationContext);
        if (uri == null) return 1;
        String[] projection = {MediaStore.Images.ImageColumns.ORIENTATION};

        Cursor cursor = Globals.mApplicationContext.getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null)
        {
            return 0;
        }
        else if (cursor.getCount() != 1) {
            cursor.close();
            return -1;
        }

        cursor.moveToFirst();

        int result = cursor.getInt(0);

        cursor.close();
        return result;
    }

    /**
     * Maps EXIF rotation tags to degrees. Flip tags, a missing tag and any read failure all give
     * 0.
     */
    public static int getCameraPhotoOrientation(final String imagePath) {

        int result = 0;

        try {
            File file = new File(imagePath);

            ExifInterface exif = new ExifInterface(file.getAbsolutePath());
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_270:
                    result = 270;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    result = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_90:
                    result = 90;
                    break;
                default:
                    result = 0;
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    public static Bitmap scaleCropAndRotateBitmap(Bitmap bitmap, int orientation, Paint paint) {
        Bitmap bitmapFromPoolForRotating = getBitmapFromPoolForScalingAndRotatingOrNewBitmap();
        Bitmap bitmapToReturn = scaleAndRotateBitmap(bitmap, getSavedThumbsSize(), getSavedThumbsSize(), paint, bitmapFromPoolForRotating, orientation);
        // The pooled bitmap goes back to the pool only when scaling produced a different bitmap.
        // Pool access is synchronized on the pool object itself, and every caller must lock that
        // same object.
        if (bitmapToReturn != bitmapFromPoolForRotating && bitmapFromPoolForRotating != null) {
            synchronized (Globals.getThumbnailsScalingAndRotatingBitmapPool()) {
                Globals.getThumbnailsScalingAndRotatingBitmapPool().recycle(bitmapFromPoolForRotating);
            }
        }
        return bitmapToReturn;
    }

    private static Bitmap getBitmapFromPoolForScalingAndRotatingOrNewBitmap()
    {
        synchronized(Globals.getThumbnailsScalingAndRotatingBitmapPool()) {
            Bitmap bitmapFromPool = Globals.getThumbnailsScalingAndRotatingBitmapPool().getBitmap(getSavedThumbsSize(), getSavedThumbsSize());
            if (bitmapFromPool == null) {
                bitmapFromPool = Bitmap.createBitmap(getSavedThumbsSize(), getSavedThumbsSize(), Globals.THUMBS_BITMAP_CONFIG);
            }
            return bitmapFromPool;
        }
    }

    private static Bitmap scaleCenterAndRotateBitmap(Bitmap imageToScale, int neededSize, Paint paint, Bitmap reuseBitmap, int orientation) {
        if(imageToScale == null){
            return null;
        }

        int degrees = 0;
        switch (orientation){
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                degrees = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = -90;
                break;
        }

        int width;
        int height;
        if(degrees == 90 || degrees == -90){
            width = imageToScale.getWidth();
            height = imageToScale.getHeight();
        }
        else{
            width = imageToScale.getWidth();
            height = imageToScale.getHeight();
        }

        // Scales the shorter side to neededSize and crops the longer one around its centre. For
        // example, 400x300 with neededSize 150 gives scale 0.5, 200x150, xDiff 25 and yDiff 0.
        float scale = ((float) neededSize) / Math.min(width, height);

        width  = Math.max(1, Math.round(width * scale));
        height  = Math.max(1, Math.round(height * scale));

        // The reuse bitmap must be exactly neededSize square. Otherwise a new bitmap of the
        // scaled, uncropped size is made.
        if(reuseBitmap == null || reuseBitmap.getWidth() != neededSize || reuseBitmap.getHeight() != neededSize){
            reuseBitmap = Bitmap.createBitmap(width, height, Globals.THUMBS_BITMAP_CONFIG);
        }

        Canvas canvas = new Canvas(reuseBitmap);

        Rect source = new Rect(0, 0, width, height);
        Rect destination = new Rect(0, 0, neededSize, neededSize);

        int xDiff  = (source.width() - destination.width()) / 2;
        int yDiff  = (source.height() - destination.height()) / 2;

        source.inset(Math.max(0, xDiff), Math.max(0, yDiff));
        destination.inset(Math.max(0, -xDiff), Math.max(0, -yDiff));

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // The negative translate moves the centred crop to the origin, matching the source and
        // destination insets above.
        matrix.postTranslate(-xDiff, -yDiff);

        if (degrees != 0) {
            // Rotate around the center if necessary.
            float center = neededSize / 2f;
            matrix.postRotate(degrees, center, center);
        }

        if (paint != null) {
            paint.setFilterBitmap(true);
        }

        canvas.drawBitmap(imageToScale, matrix, paint);

        return reuseBitmap;
    }

    /**
     * Decodes the full-resolution image before rotating it. Any exception yields null.
     */
    public static Bitmap rotateBitmap(String path, int orientation, BitmapPool pool, Bitmap.Config config)
    {
        Bitmap bitmap = null;
        UniversalFile file = UniversalFile.getInstance(path);

        try {
            bitmap = BitmapFactory.decodeStream(file.getInputStream());
            return rotateBitmap(bitmap, orientation, pool, config);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            return null;
        }
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation, BitmapPool pool, Bitmap.Config config)
    {
        return rotateBitmap(bitmap, orientation, pool, null, config);
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation, BitmapPool pool, Bitmap bitmapToReuse, Bitmap.Config config)
    {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Both 0 and ORIENTATION_NORMAL mean no change, and the input bitmap itself is returned,
        // not a copy.
        if (orientation == 0 || orientation == ExifInterface.ORIENTATION_NORMAL) return bitmap;

        // other orientation values are copied without any transformation
        Matrix matrix = new Matrix();
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
                // Each rotation about the origin is followed by a translate that moves the result
                // back into positive coordinates. Quarter turns swap the output sides, so a
                // 400x300 source becomes 300x400.
                matrix.postTranslate(bitmap.getWidth(), bitmap.getHeight());
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                matrix.postRotate(90);
                matrix.postTranslate(bitmap.getHeight(), 0);
                w = bitmap.getHeight();
                h = bitmap.getWidth();
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                matrix.postRotate(-90);
                matrix.postTranslate(0, bitmap.getWidth());
                w = bitmap.getHeight();
                h = bitmap.getWidth();
                break;
        }

        // With a pool, the reuse bitmap is taken at the rotated size. Without a pool, a supplied
        // bitmap is kept only if it matches the source's unrotated size.
        if (pool != null) {
            bitmapToReuse = pool.getBitmap(w, h);
        }
        else if (bitmapToReuse == null || bitmapToReuse.getWidth() != bitmap.getWidth() || bitmapToReuse.getHeight() != bitmap.getHeight()) {
            bitmapToReuse = null;
        }

        if (bitmapToReuse == null) {
            // The source config wins, and the passed config is used only when the source reports
            // none.
            Bitmap.Config cfg = bitmap.getConfig();
            bitmapToReuse = Bitmap.createBitmap(w, h, (cfg != null) ? cfg : config);
        }

        if (bitmapToReuse != null) {
            // A reused bitmap may still hold old pixels, so it is cleared before drawing.
            bitmapToReuse.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmapToReuse);
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap = bitmapToReuse;
        }

        return bitmap;
    }

    private static Bitmap scaleAndRotateBitmap(Bitmap imageToScale, int width, int height, Paint paint, Bitmap reuseBitmap, int orientation) {
        if(imageToScale == null){
            return null;
        }

        int degrees = 0;
        switch (orientation){
            case ExifInterface.ORIENTATION_NORMAL:
            case ExifInterface.ORIENTATION_UNDEFINED:
                degrees = 0;
                break;
            case ExifInterface.ORIENTATION_ROTATE_90:
                degrees = 90;
                break;
            case ExifInterface.ORIENTATION_ROTATE_180:
                degrees = 180;
                break;
            case ExifInterface.ORIENTATION_ROTATE_270:
                degrees = -90;
                break;
        }

        int imageWidth = imageToScale.getWidth();
        int imageHeight = imageToScale.getHeight();

        float scale = 0;

        // Scales the longer side to the box so the whole image fits. For example, 800x600 into
        // 200x200 gives scale 0.25 and 200x150.
        if(imageWidth > imageHeight){
            scale = ((float) width) / imageWidth;
        }
        else{
            scale = ((float) height) / imageHeight;
        }

        imageWidth  = Math.max(1, Math.round(imageWidth * scale));
        imageHeight  = Math.max(1, Math.round(imageHeight * scale));

        int bitmapWidth = imageWidth;
        int bitmapHeight  = imageHeight;
        // For quarter turns the output swaps sides. The 200x150 example becomes 150x200.
        if(degrees == 90 || degrees == -90){
            bitmapWidth = imageHeight;
            bitmapHeight  = imageWidth;
        }

        // Reuses the bitmap when its area covers the requested box. The scaled image fits that box
        // because its longer side is scaled to the box size, so setWidth and setHeight can shrink
        // it without reallocating.
        if(reuseBitmap == null || (reuseBitmap.getWidth() * reuseBitmap.getHeight()) < (width * height))
        {
            reuseBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Globals.THUMBS_BITMAP_CONFIG);
        }
        else
        {
            //puedo reutilizarlo
            reuseBitmap.setWidth(bitmapWidth);
            reuseBitmap.setHeight(bitmapHeight);
        }

        Canvas canvas = new Canvas(reuseBitmap);

        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // After rotating about the origin, the image lies at negative coordinates. Each translate
        // shifts it back into the bitmap: by the scaled height for 90, by the scaled width in y
        // for -90, and by both sides for 180.
        if (degrees != 0) {
            matrix.postRotate(degrees);
            if(degrees == 90){
                matrix.postTranslate(imageHeight, 0);
            }
            if(degrees == -90){
                matrix.postTranslate(0, imageWidth);
            }
            if(degrees == 180){
                matrix.postTranslate(imageWidth, imageHeight);
            }
        }

        if (paint != null) {
            paint.setFilterBitmap(true);
        }

        canvas.drawBitmap(imageToScale, matrix, paint);

        return reuseBitmap;
    }

    /**
     * Looks up the image table by file path first, then the video table. Returns null if neither
     * has a matching row.
     */
    public static Uri GetMediaStoreURIFromPath(String path, Context context)
    {
        Cursor cursor = context.getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, MediaStore.MediaColumns.DATA + "=?", new String[]{path}, null);
        Uri uri = null;
        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst())
        {
            uri = Uri.withAppendedPath(android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID)));
        }

        if (cursor != null) cursor.close();

        if (uri == null) {
            Cursor cursorVideos = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null,
                    MediaStore.Video.Media.DATA + "=?",
                    new String[]{path}, null);

            if (cursorVideos != null && cursorVideos.getCount() > 0 && cursorVideos.moveToFirst()) {
                uri = Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "" + cursorVideos.getInt(cursorVideos.getColumnIndex(MediaStore.Video.Media._ID)));
            }
            if (cursorVideos != null) cursorVideos.close();
        }

        return uri;
    }

    public static String getString(int id)
    {
        return Globals.mApplicationContext.getResources().getString(id);
    }

    public static Pair<Bitmap, Boolean> getBitmapNew(Activity activity, String path, Point imageSize, boolean isVideo, ImageAdapterItem imageAdapterItem) throws GalleryAppException {
        // A null path returns null instead of a pair.
        if (path == null) return null;

        boolean isPreviewUsed = false;
        ImageReaderHelperInfo imageReaderHelperInfo = new ImageReaderHelperInfo();

        Display display = activity.getWindowManager().getDefaultDisplay();
        imageReaderHelperInfo.screenWidth = display.getWidth();
        imageReaderHelperInfo.screenHeight = display.getHeight();

        CommonFunctions.fillImageReaderHelperInfoFromFile(path, imageAdapterItem, imageReaderHelperInfo);

        UniversalFile file = UniversalFile.getInstance(path);
        Bitmap bitmap = null;

        float savedThumbsSize = Globals.getCachePreviewImageSize();
        float savedThumbsHeight = Globals.getCachePreviewImageSize();

        if (file.exists())
        {
            if (imageSize != null)
            {
                // imageSize gets the raw stored dimensions before the swap below.
                imageSize.set(imageReaderHelperInfo.bitmapWidth, imageReaderHelperInfo.bitmapHeight);
            }

            // Swaps sides for quarter-turn orientations so that the aspect ratio passed to the
            // decoder matches the image as displayed.
            if (imageReaderHelperInfo.orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    imageReaderHelperInfo.orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                int temp = imageReaderHelperInfo.bitmapWidth;
                imageReaderHelperInfo.bitmapWidth = imageReaderHelperInfo.bitmapHeight;
                imageReaderHelperInfo.bitmapHeight = temp;
            }
        }

        // Up to five attempts. Only an OutOfMemoryError leads to another pass, which recycles any
        // partial result, clears the thumbnail cache and halves the target size, for example 1024,
        // 512, 256, 128, then 64.
        for (int i = 0; i < 5; i++) {
            try {
                // Quality level 4 skips cached previews for still images. Videos always try the
                // preview first.
                if (Globals.mImageQuality != 4 || isVideo) {
                    File preview = getPreviewFile(path);
                    if (preview.exists()) {
                        bitmap = BitmapFactory.decodeFile(preview.getAbsolutePath());
                    }
                }
                if (bitmap == null) {
                    if (isVideo) {
                        bitmap = getVideoFrame(path);
                        if (bitmap != null) {
                            imageSize.set(bitmap.getWidth(), bitmap.getHeight());
                        }
                    } else {
                        try {
                            bitmap = decodeFileForImageReader(
                                    path,
                                    imageSize,
                                    (int) savedThumbsSize,
                                    (int) savedThumbsHeight,
                                    (float) imageReaderHelperInfo.screenWidth / imageReaderHelperInfo.screenHeight,
                                    (float) imageReaderHelperInfo.bitmapWidth / imageReaderHelperInfo.bitmapHeight);
                        }
                        catch (IllegalArgumentException ex)
                        {
                            // The toast is shown at most once per process, while every occurrence
                            // is reported.
                            if (!Globals.mAlreadyShowedDecodeFileForImageReader)
                            {
                                android.widget.Toast.makeText(activity, "Exception calling CommonFunctions.decodeFileForImageReader: Contact our support" + ex.getMessage(), android.widget.Toast.LENGTH_LONG).show();
                                Globals.mAlreadyShowedDecodeFileForImageReader = true;
                            }
                            Bugsnag.notify(ex);
                        }
                    }
                }

                if (bitmap != null) {
                    if (Globals.mImageQuality != 4 || isVideo) {
                        // A preview is saved only when the original is larger than the decoded
                        // bitmap in both sides, or always for videos.
                        if ((imageReaderHelperInfo.bitmapWidth > bitmap.getWidth() && imageReaderHelperInfo.bitmapHeight > bitmap.getHeight()) || isVideo)
                        {
                            savePreviewImage(path, bitmap);
                        }
                    }
                }

                // Leaves the loop after any pass that did not run out of memory, even when the
                // bitmap is still null.
                break;

            } catch (OutOfMemoryError er) {
                // retry below with half the size
            }

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            Globals.mThumbnailsManager.clearCache();

            savedThumbsSize /= 2;
            savedThumbsHeight /= 2;
        }
        return new Pair<Bitmap, Boolean>(bitmap, isPreviewUsed);
    }

    private static DecimalFormat mDecimalFormat = null;

    /**
     * Returns null for anything other than type 1 files, or when reading fails.
     */
    public static MetadataInformation getMetadata(String path)
    {
        MetadataInformation result = new MetadataInformation();

        try {
            int type =  getFileType(path);

            if (type == 1) {
                readMetadata(path, result);
                return result;
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return null;
    }

    public static void fillImageReaderHelperInfoFromFile(String path, ImageAdapterItem imageAdapterItem, ImageReaderHelperInfo imageReaderHelperInfo)
    {
        MetadataInformation info = new MetadataInformation();

        try {
            int type =  getFileType(path);

            if (type == 1) {
                readMetadata(path, info);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // If the file is not type 1 or reading metadata fails, the orientation stays at the
        // default of MetadataInformation.
        imageReaderHelperInfo.orientation = info.orientation;

        {
            // Decode the image File.
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This is a bounds-only decode, so no pixels are allocated. If decoding fails, the
            // sizes can end up 0 or -1, which is why the checks below require positive values.
            o.inJustDecodeBounds = true;
            InputStream is = null;
            try {
                try {
                    is = UniversalFile.getInstance(path).getInputStream();
                    BitmapFactory.decodeStream(is, null, o);
                } finally {
                    if (is != null) is.close();
                }
            } catch (IOException e) {
                Globals.mExtendedDebugData = "Path = " + path;
                CommonFunctions.showToastFromService("Internal error. Please contact our support so that we can fix this error.", Globals.mApplicationContext);
            }
            catch (IllegalArgumentException ex)
            {
                CommonFunctions.showToastFromService("Internal error. Please contact our support so that we can fix this error.", Globals.mApplicationContext);
            }

            imageReaderHelperInfo.bitmapWidth = o.outWidth;
            imageReaderHelperInfo.bitmapHeight = o.outHeight;
        }

        if (imageAdapterItem != null) {
            imageAdapterItem.originalOrientation = imageReaderHelperInfo.orientation;
            // The fixed orientation is reset to the original orientation on every call.
            imageAdapterItem.fixedOrientation = imageAdapterItem.originalOrientation;

            // The width and height of the adapter item are filled only when not already known.
            if (imageReaderHelperInfo.bitmapWidth > 0 && imageAdapterItem.width <= 0) {
                imageAdapterItem.width = imageReaderHelperInfo.bitmapWidth;
            }

            if (imageReaderHelperInfo.bitmapHeight > 0 && imageAdapterItem.height <= 0) {
                imageAdapterItem.height = imageReaderHelperInfo.bitmapHeight;
            }
        }
    }

    public static Metadata readMetadata(String path, MetadataInformation information)
    {
        return readMetadata(path, information, false);
    }

}
