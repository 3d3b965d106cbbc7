/*
 * Collects static helpers that the gallery's screens and services call directly: bitmap decoding,
 * scaling and rotation for thumbnails and the viewer, metadata parsing into a MetadataInformation,
 * MediaStore lookups and deletions, preference loading and saving, natural name sorting,
 * permission and storage-access dialogs, and intents that hand files to other apps. Most helpers
 * read or write static fields of Globals instead of taking state as parameters, so their results
 * depend on what loadPreferences and loadDefaultSharedPreferences stored there first. Viewer image
 * loading runs from getBitmapNew through fillImageReaderHelperInfoFromFile and readMetadata to
 * decodeFileForImageReader, trying a cached preview file before decoding and writing one
 * afterwards. The matrixValues buffer and the lazily built mDecimalFormat are static state shared
 * by every caller.
 */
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
import com.adobe.internal.xmp.XMPException;
import com.adobe.internal.xmp.XMPIterator;
import com.adobe.internal.xmp.XMPMeta;
import com.adobe.internal.xmp.XMPMetaFactory;
import com.adobe.internal.xmp.properties.XMPPropertyInfo;
import com.drew.imaging.ImageMetadataReader;
import com.drew.imaging.ImageProcessingException;
import com.drew.metadata.Directory;
import com.drew.metadata.MetadataException;
import com.drew.metadata.Tag;
import com.drew.metadata.exif.ExifDirectoryBase;
import com.drew.metadata.exif.ExifIFD0Directory;
import com.drew.metadata.exif.ExifSubIFDDirectory;
import com.drew.metadata.exif.GpsDirectory;
import com.drew.metadata.exif.makernotes.NikonType2MakernoteDirectory;
import com.drew.metadata.heif.HeifDirectory;
import com.drew.metadata.iptc.IptcDirectory;
import com.drew.metadata.xmp.XmpDirectory;
import com.google.gson.internal.bind.util.ISO8601Utils;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.ParseException;
import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.TimeZone;
import org.w3c.dom.DOMException;
import android.annotation.TargetApi;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.UserHandle;
import android.os.UserManager;
import android.preference.PreferenceManager;
import android.Manifest;
import android.app.ActivityManager;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.MotionEvent;
import android.webkit.MimeTypeMap;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.contentProvider.MyFileProvider;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.fragments.CustomizableDialogFragment;
import com.dordavio.quicksimplegallery.interfaces.DialogButtonClickedProcessor;
import java.util.Locale;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.graphics.BitmapRegionDecoder;
import android.media.MediaScannerConnection;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentManager;
import com.dordavio.quicksimplegallery.activity.BaseActivity;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.activity.PickCopyFolderActivity;
import com.dordavio.quicksimplegallery.painters.BasePainter;
import com.dordavio.quicksimplegallery.painters.BasicFolderPainter;
import com.dordavio.quicksimplegallery.painters.CenteredTextFolderPainter;
import com.dordavio.quicksimplegallery.painters.CleanThumbnailFolderPainter;
import com.dordavio.quicksimplegallery.painters.GridImagePainter;
import com.dordavio.quicksimplegallery.painters.ListFolderPainter;
import com.dordavio.quicksimplegallery.painters.ListImagePainter;
import com.dordavio.quicksimplegallery.painters.MosaicImagePainter;
import com.dordavio.quicksimplegallery.views.ListOfFoldersAndImagesView;
import com.dordavio.quicksimplegallery.views.ListOfSomethingView;
import java.text.DecimalFormatSymbols;
import java.util.Calendar;
import java.util.regex.Matcher;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.provider.OpenableColumns;
import android.util.Log;
import com.evsario.photo.exiv2.fstopJNI;
import com.dordavio.quicksimplegallery.fragments.RenameImageDialogFragment;
import com.dordavio.quicksimplegallery.heifwriter.HeifWriter;
import com.dordavio.quicksimplegallery.interfaces.LoadingExplorerDataProgressListener;
import com.dordavio.quicksimplegallery.services.LongTaskService;
import com.dordavio.quicksimplegallery.services.RecycleBinCleanerService;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;
import android.app.PendingIntent;
import android.content.IntentSender;
import android.graphics.Insets;
import android.location.Address;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.DocumentsContract;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.IntentSenderRequest;
import com.dordavio.quicksimplegallery.fragments.FeaturedFeaturesFragmentDialog;
import com.dordavio.quicksimplegallery.fragments.PinPatternDialogFragment;
import com.dordavio.quicksimplegallery.fragments.WhatsInPremiumDialogFragment;
import com.dordavio.quicksimplegallery.iap.InAppPurchase;
import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.List;
import java.util.UUID;
import org.apache.commons.io.FilenameUtils;

public class CommonFunctions {
    /**
     * Matches runs of the digits 0 to 9 with an optional leading minus; sortByNumberInName2 parses
     * each match as a number.
     */
    private static Pattern mPattern = Pattern.compile("-?\\d+");
    /**
     * Set once the permission-denied explanation dialog has been shown in
     * onRequestPermissionsResult. Later denials then return without showing it again for the rest
     * of the process.
     */
    static boolean mAlreadyAskedForWritePermission = false;
    /**
     * Scratch buffer filled by Matrix.getValues in getScale, getXTrans, getYTrans and getRotation.
     * Each of those calls overwrites it, so its contents hold only until the next such call, from
     * any thread.
     */
    static float[] matrixValues = new float[9];

    /**
     * Converts density-independent pixels using the application context's display density. For
     * example, 16 dip at density 2.75 gives 44 px.
     */
    public static float getPixelsFromDip(float dip)
    {
        return getPixelsFromDip(dip, Globals.mApplicationContext);
    }

    private static float getPixelsFromDip(float dip, Context context) {
        Resources r = context.getResources();
        return (dip * r.getDisplayMetrics().density);
    }

    /**
     * Inverse of getPixelsFromDip: 44 px at density 2.75 gives 16 dip.
     */
    public static float getDipFromPixels(float pixels)
    {
        Resources r = Globals.mApplicationContext.getResources();
        return pixels / r.getDisplayMetrics().density;
    }

    /**
     * Paths in this code are either plain file paths or content URIs kept as strings, and only the
     * content scheme prefix tells them apart. A null path returns false, so it is treated like a
     * file path.
     */
    public static boolean isFromCustomUri(String path)
    {
        if (path == null) return false;
        return (path.startsWith("content://"));
    }

    /**
     * Returns true as soon as one element is a content URI. An empty or null list yields false.
     */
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
     * Content URIs are first mapped by FolderPermissionsHelper to a URI the app holds a grant for.
     * When no such URI exists, null is returned instead of a stream, so callers must handle a null
     * stream. Plain paths are opened as local files.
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
            // Records the path and URI for later error reports, then rethrows so the caller's own
            // handling is unchanged.
            Globals.mExtendedDebugData = "path= " + path + ", uri = " +
                    (uri != null ? uri.toString() : "uri = null") + ex.getMessage();
            throw ex;
        }
    }

    /**
     * Returns a three-slot array: slot 0 holds the decoded bitmap or null, and slots 1 and 2 hold
     * the original width and height from a bounds-only pass. When bitmapUsingSampleSize is given,
     * it is placed in slot 0 after the dimensions are read, with no second decode. Otherwise the
     * decode first tries to write into a bitmap from the thumbnails decoding pool and falls back
     * to a fresh allocation if that fails. Any exception returns whatever slots were filled so
     * far.
     */
    public static Object[] decodeFile(String path, int requiredSize, Bitmap bitmapUsingSampleSize)
    {
        Object[] objs = new Object[3];
        objs[0] = null;
        try
        {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // The first pass reads only the dimensions and allocates no pixels. The stream is
            // consumed by it, so it is closed and reopened for the real decode.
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
            // Picks the largest power-of-two sample that keeps both halved sides at or above
            // requiredSize, so the shorter side decides. For example, 4000x3000 with requiredSize
            // 400 halves to 2000x1500 and then 1000x750, then stops because 750/2 = 375 is below
            // 400, giving inSampleSize 4. If the bounds pass failed, the sides are -1, so the loop
            // stops at once with 1.
            while (true) {
                if (width / 2 < requiredSize || height / 2 < requiredSize)
                    break;
                width /= 2;
                height /= 2;
                scale *= 2;
            }

            opts.inJustDecodeBounds = false;
            opts.inSampleSize = scale;

            // The caller already holds a bitmap at the right sample size, so only the original
            // dimensions were needed.
            if (bitmapUsingSampleSize != null)
            {
                objs[0] = bitmapUsingSampleSize;
                return objs;
            }

            // The pooled bitmap is offered as inBitmap so the decoder can write into it instead of
            // allocating. The pooled bitmap can be null, in which case the decoder allocates.
            // inMutable is set because a bitmap used this way must be mutable.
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
                // A failed decode is only logged. The null left in slot 0 triggers the retry
                // below.
                e.printStackTrace();
            }

            Bitmap bitmapToRecycle = null;
            // Decoding into the pooled bitmap produced nothing, so that bitmap is recycled,
            // inBitmap is cleared, and the file is reopened and decoded into a fresh allocation.
            // The retry is not guarded by its own try, so its failures reach the outer catch.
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
                // Either the decode succeeded or there was no pooled bitmap. The pooled bitmap is
                // recycled below only if the decoder returned a different object, because
                // otherwise it is the result the caller now owns.
                bitmapToRecycle = bitmap;
            }

            //si no se pudo reciclar
            if (bitmapToRecycle != null && objs[0] != bitmapToRecycle)
                bitmapToRecycle.recycle();
        } catch (Exception e) {
            // Exceptions from the bounds pass or the retry land here. Dimensions already stored in
            // slots 1 and 2 are still returned.
            e.printStackTrace();
            return objs;
        }
        return objs;
    }

    /**
     * Thumbnail edge length in pixels: the thumbnail database size preference times 100. For
     * example, a stored setting of 3 gives 300.
     */
    public static int getSavedThumbsSize()
    {
        return Globals.mThumbnailDatabaseSize * 100;
    }

    /**
     * Creates a new 1x1 fully transparent ARGB_8888 bitmap on each call. The caller owns it.
     */
    public static Bitmap getTransparentPixel()
    {
        Bitmap value = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        value.setPixel(0, 0, Color.TRANSPARENT);
        return value;
    }

    /**
     * Returns the MediaStore orientation column, in degrees, for the image at path. The fallbacks
     * differ: 1 when MediaStore has no row for the path, 0 when the query returns no cursor, and
     * -1 when the query does not return exactly one row. Only the primary external collections are
     * searched, through GetMediaStoreURIFromPath.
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
     * Reads the EXIF orientation tag directly from the file and converts it to degrees of
     * clockwise turn: 90, 180 or 270. Every other tag value, mirrored ones included, and any read
     * failure give 0. The path is handed to ExifInterface as a local file path.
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

    /**
     * Produces a thumbnail with its longer side at getSavedThumbsSize(), turned according to the
     * EXIF orientation, and drawn into a bitmap borrowed from the scaling pool when possible. The
     * image is fitted, not cropped. If scaleAndRotateBitmap returned a different bitmap (a new
     * allocation or null), the borrowed one goes back to the pool; otherwise the caller now owns
     * the pooled bitmap.
     */
    public static Bitmap scaleCropAndRotateBitmap(Bitmap bitmap, int orientation, Paint paint) {
        Bitmap bitmapFromPoolForRotating = getBitmapFromPoolForScalingAndRotatingOrNewBitmap();
        Bitmap bitmapToReturn = scaleAndRotateBitmap(bitmap, getSavedThumbsSize(), getSavedThumbsSize(), paint, bitmapFromPoolForRotating, orientation);
        if (bitmapToReturn != bitmapFromPoolForRotating && bitmapFromPoolForRotating != null) {
            // Pool access locks the pool object, as
            // getBitmapFromPoolForScalingAndRotatingOrNewBitmap does, so borrowing and returning
            // never interleave across threads.
            synchronized (Globals.getThumbnailsScalingAndRotatingBitmapPool()) {
                Globals.getThumbnailsScalingAndRotatingBitmapPool().recycle(bitmapFromPoolForRotating);
            }
        }
        return bitmapToReturn;
    }

    /**
     * Borrows a square bitmap of getSavedThumbsSize() from the scaling pool while holding its
     * lock. When the pool has none, a new one is allocated in THUMBS_BITMAP_CONFIG, so the result
     * is never null.
     */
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

    /**
     * Center-crops to a neededSize square. The scale makes the shorter side equal neededSize, and
     * the translation splits the longer side's overhang evenly between both ends. For example, a
     * 400x300 image with neededSize 150 gets scale 0.5, a scaled size of 200x150 and xDiff 25, so
     * the matrix shifts left by 25 and the middle 150x150 lands at the origin. reuseBitmap is used
     * only when it is already a neededSize square; otherwise a bitmap of the scaled size is
     * created.
     */
    private static Bitmap scaleCenterAndRotateBitmap(Bitmap imageToScale, int neededSize, Paint paint, Bitmap reuseBitmap, int orientation) {
        if(imageToScale == null){
            return null;
        }

        // ROTATE_270 is expressed as -90, so postRotate turns counter-clockwise by a quarter. Any
        // other orientation, mirrored ones included, keeps 0 degrees.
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

        // Fits the shorter side to neededSize so that the square is fully covered.
        float scale = ((float) neededSize) / Math.min(width, height);

        width  = Math.max(1, Math.round(width * scale));
        height  = Math.max(1, Math.round(height * scale));

        if(reuseBitmap == null || reuseBitmap.getWidth() != neededSize || reuseBitmap.getHeight() != neededSize){
            reuseBitmap = Bitmap.createBitmap(width, height, Globals.THUMBS_BITMAP_CONFIG);
        }

        Canvas canvas = new Canvas(reuseBitmap);

        Rect source = new Rect(0, 0, width, height);
        Rect destination = new Rect(0, 0, neededSize, neededSize);

        // Half of how far the scaled image overhangs the square on each axis. The translation
        // below shifts by this amount to center the crop.
        int xDiff  = (source.width() - destination.width()) / 2;
        int yDiff  = (source.height() - destination.height()) / 2;

        source.inset(Math.max(0, xDiff), Math.max(0, yDiff));
        destination.inset(Math.max(0, -xDiff), Math.max(0, -yDiff));

        // The order matters. Post-operations apply after the existing transform, so the image is
        // scaled first, then centered by the translation, then rotated around the square's middle.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        matrix.postTranslate(-xDiff, -yDiff);

        if (degrees != 0) {
            // Rotate around the center if necessary.
            float center = neededSize / 2f;
            matrix.postRotate(degrees, center, center);
        }

        if (paint != null) {
            paint.setFilterBitmap(true);
        }

        // With a null paint the draw uses default settings, without bitmap filtering.
        canvas.drawBitmap(imageToScale, matrix, paint);

        return reuseBitmap;
    }

    /**
     * Decodes the whole file at full resolution and returns it turned for the given EXIF
     * orientation. When the orientation needs no turn, the decoded bitmap itself is returned. Any
     * failure, including a decode that yields null, returns null.
     */
    public static Bitmap rotateBitmap(String path, int orientation, BitmapPool pool, Bitmap.Config config)
    {
        Bitmap bitmap = null;
        UniversalFile file = UniversalFile.getInstance(path);

        try {
            InputStream is = file.getInputStream();
            try {
                bitmap = BitmapFactory.decodeStream(is);
            } finally {
                // The stream is closed before rotating, so the file is not held open during the
                // pixel copy.
                closeInputStreamQuietly(is);
            }
            return rotateBitmap(bitmap, orientation, pool, config);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
        catch (Exception e)
        {
            // Other exceptions also return null, without logging.
            return null;
        }
    }

    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation, BitmapPool pool, Bitmap.Config config)
    {
        return rotateBitmap(bitmap, orientation, pool, null, config);
    }

    /**
     * Draws bitmap into a target sized for the turn: 90 and 270 swap width and height, while 180
     * keeps them. Each case pairs the rotation with a translation that moves the rotated image
     * back into positive coordinates. For example, with ROTATE_90 a 400x300 source rotates to x in
     * [-300, 0], and translating by the height 300 places it at [0, 300] in a 300x400 target. The
     * input bitmap is never recycled here.
     */
    private static Bitmap rotateBitmap(Bitmap bitmap, int orientation, BitmapPool pool, Bitmap bitmapToReuse, Bitmap.Config config)
    {
        if (bitmap == null) return null;
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();

        // Returns the very same bitmap object, so callers that compare the result with the input
        // can tell that nothing was copied.
        if (orientation == 0 || orientation == ExifInterface.ORIENTATION_NORMAL) return bitmap;

        // other orientation values are copied without any transformation
        Matrix matrix = new Matrix();
        // Mirrored and other orientation values keep an identity matrix, so they are copied into a
        // same-sized target without any change.
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_180:
                matrix.postRotate(180);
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

        // With a pool, the target comes from it at the rotated size. Without a pool, a
        // caller-supplied bitmap is kept only if it matches the source's unrotated size.
        if (pool != null) {
            bitmapToReuse = pool.getBitmap(w, h);
        }
        else if (bitmapToReuse == null || bitmapToReuse.getWidth() != bitmap.getWidth() || bitmapToReuse.getHeight() != bitmap.getHeight()) {
            bitmapToReuse = null;
        }

        // Falls back to a new bitmap. It uses the source's config and uses the config argument
        // only when the source reports none.
        if (bitmapToReuse == null) {
            Bitmap.Config cfg = bitmap.getConfig();
            bitmapToReuse = Bitmap.createBitmap(w, h, (cfg != null) ? cfg : config);
        }

        if (bitmapToReuse != null) {
            // Cleared first because a reused bitmap may still hold earlier pixels, which would
            // show through any transparent areas.
            bitmapToReuse.eraseColor(Color.TRANSPARENT);
            Canvas canvas = new Canvas(bitmapToReuse);
            canvas.drawBitmap(bitmap, matrix, null);
            bitmap = bitmapToReuse;
        }

        return bitmap;
    }

    /**
     * Scales so that the image's longer side matches width (for landscape) or height (for portrait
     * or square), keeping the aspect ratio, then rotates. For example, a 4000x3000 image into
     * 300x300 gets scale 0.075 and becomes 300x225; with ROTATE_90 the target is 225x300. A
     * reusable bitmap is accepted if it has at least width*height pixels and is resized in place
     * with setWidth and setHeight; otherwise a bitmap of the exact rotated size is created.
     */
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
        // A quarter turn swaps the target's sides. The unswapped imageWidth and imageHeight are
        // still used for the translations below.
        if(degrees == 90 || degrees == -90){
            bitmapWidth = imageHeight;
            bitmapHeight  = imageWidth;
        }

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

        // After scaling, rotation about the origin pushes the image into negative coordinates, and
        // each translation brings it back. A turn of 90 needs +imageHeight on x, -90 needs
        // +imageWidth on y, and 180 needs both.
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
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
     * Finds the MediaStore content URI for a file path by matching the DATA column. It tries the
     * images collection first and then videos, and returns null when neither has a row. When
     * several rows match, the first one's _ID is used. Only the EXTERNAL_CONTENT_URI collections
     * are searched, not the per-volume ones that getContentUris lists.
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

    /**
     * Resolves a string resource through Globals.mApplicationContext, so it works where no
     * activity is available.
     */
    public static String getString(int id)
    {
        return Globals.mApplicationContext.getResources().getString(id);
    }

    /**
     * Loads the bitmap shown in the image viewer. It first reads orientation and raw dimensions,
     * reports the raw size in imageSize, and swaps the stored dimensions for quarter-turn
     * orientations so the aspect ratio matches the displayed image. Each attempt prefers a cached
     * preview file, then a video frame or a sampled decode. It saves a preview when the decoded
     * bitmap came out smaller than the original, or when it is a video frame. After an
     * OutOfMemoryError it clears the thumbnail cache and retries at half the size, for at most
     * five attempts.
     */
    public static Pair<Bitmap, Boolean> getBitmapNew(Activity activity, String path, Point imageSize, boolean isVideo, ImageAdapterItem imageAdapterItem) throws GalleryAppException {
        if (path == null) return null;

        boolean isPreviewUsed = false;
        ImageReaderHelperInfo imageReaderHelperInfo = new ImageReaderHelperInfo();

        Display display = activity.getWindowManager().getDefaultDisplay();
        // The screen dimensions feed the aspect-ratio test in decodeFileForImageReader.
        imageReaderHelperInfo.screenWidth = display.getWidth();
        imageReaderHelperInfo.screenHeight = display.getHeight();

        CommonFunctions.fillImageReaderHelperInfoFromFile(path, imageAdapterItem, imageReaderHelperInfo);

        UniversalFile file = UniversalFile.getInstance(path);
        Bitmap bitmap = null;

        // Both view limits start at the preview cache size and are halved together after each
        // out-of-memory attempt. With a size of 2048, the attempts use 2048, then 1024, then 512,
        // and so on.
        float savedThumbsSize = Globals.getCachePreviewImageSize();
        float savedThumbsHeight = Globals.getCachePreviewImageSize();

        if (file.exists())
        {
            if (imageSize != null)
            {
                imageSize.set(imageReaderHelperInfo.bitmapWidth, imageReaderHelperInfo.bitmapHeight);
            }

            // Only the helper's copy is swapped. imageSize keeps the file's stored, unrotated
            // width and height.
            if (imageReaderHelperInfo.orientation == ExifInterface.ORIENTATION_ROTATE_90 ||
                    imageReaderHelperInfo.orientation == ExifInterface.ORIENTATION_ROTATE_270)
            {
                int temp = imageReaderHelperInfo.bitmapWidth;
                imageReaderHelperInfo.bitmapWidth = imageReaderHelperInfo.bitmapHeight;
                imageReaderHelperInfo.bitmapHeight = temp;
            }
        }

        // Allows up to five attempts. A pass that throws no OutOfMemoryError breaks out, so the
        // loop repeats only after running out of memory.
        for (int i = 0; i < 5; i++) {
            try {
                // With previews disabled, images skip the cache file, but videos still use it.
                if (Globals.mImageQuality != Globals.IMAGE_QUALITY_NO_PREVIEWS || isVideo) {
                    File preview = getPreviewFile(path);
                    if (preview.exists()) {
                        bitmap = BitmapFactory.decodeFile(preview.getAbsolutePath());
                    }
                }
                if (bitmap == null) {
                    if (isVideo) {
                        bitmap = getVideoFrame(path);
                        if (bitmap != null) {
                            // For videos, imageSize is replaced by the frame's own size. This
                            // dereferences imageSize, so callers loading videos must pass a
                            // non-null Point.
                            imageSize.set(bitmap.getWidth(), bitmap.getHeight());
                        }
                    } else {
                        try {
                            // The last two arguments are aspect ratios: screen width over height
                            // as minScaleValue and image width over height as maxScaleValue.
                            // decodeFileForImageReader compares them to decide whether the width
                            // or the height must fit the view.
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
                            // The toast appears once per process, guarded by a Globals flag. Every
                            // occurrence is still reported through Bugsnag.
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
                    if (Globals.mImageQuality != Globals.IMAGE_QUALITY_NO_PREVIEWS || isVideo) {
                        // A preview is written only when the decode came back smaller than the
                        // original on both axes (so it was sampled down), or for videos.
                        // savePreviewImage itself skips sources that already have a preview file.
                        if ((imageReaderHelperInfo.bitmapWidth > bitmap.getWidth() && imageReaderHelperInfo.bitmapHeight > bitmap.getHeight()) || isVideo)
                        {
                            savePreviewImage(path, bitmap);
                        }
                    }
                }

                // Reached only when no OutOfMemoryError was thrown. The code after the catch runs
                // only before a retry.
                break;

            } catch (OutOfMemoryError er) {
                // retry below with half the size
            }

            if (bitmap != null) {
                bitmap.recycle();
                bitmap = null;
            }

            // Frees the memory held by cached thumbnails before the smaller retry.
            Globals.mThumbnailsManager.clearCache();

            savedThumbsSize /= 2;
            savedThumbsHeight /= 2;
        }
        return new Pair<Bitmap, Boolean>(bitmap, isPreviewUsed);
    }

    /**
     * Built lazily by getDecimalFormatWithTwoDecimals and then shared.
     */
    private static DecimalFormat mDecimalFormat = null;

    /**
     * Returns parsed metadata only for paths that getFileType classifies as images. Videos, other
     * files and any exception give null.
     */
    public static MetadataInformation getMetadata(String path)
    {
        MetadataInformation result = new MetadataInformation();

        try {
            int type =  getFileType(path);

            if (type == Globals.FILE_TYPE_IMAGE) {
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

    /**
     * Fills the orientation from file metadata and the width and height from a bounds-only decode.
     * For files that are not images, the orientation stays at whatever a new MetadataInformation
     * holds. When the bounds decode fails, a toast is posted on the main looper, and the
     * dimensions copied are whatever BitmapFactory left in the options. When imageAdapterItem is
     * given, it receives the orientation as both its original and fixed value, and the dimensions
     * only where it had none (<= 0).
     */
    public static void fillImageReaderHelperInfoFromFile(String path, ImageAdapterItem imageAdapterItem, ImageReaderHelperInfo imageReaderHelperInfo)
    {
        MetadataInformation info = new MetadataInformation();

        try {
            int type =  getFileType(path);

            if (type == Globals.FILE_TYPE_IMAGE) {
                readMetadata(path, info);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // Copied even when metadata reading failed or was skipped, so the caller always receives a
        // value.
        imageReaderHelperInfo.orientation = info.orientation;

        {
            // Decode the image File.
            BitmapFactory.Options o = new BitmapFactory.Options();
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
                // showToastFromService posts to the main looper, so this path is valid on
                // background threads.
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
            imageAdapterItem.fixedOrientation = imageAdapterItem.originalOrientation;

            // Positive dimensions already stored on the item are kept, so values set elsewhere are
            // not overwritten.
            if (imageReaderHelperInfo.bitmapWidth > 0 && imageAdapterItem.width <= 0) {
                imageAdapterItem.width = imageReaderHelperInfo.bitmapWidth;
            }

            if (imageReaderHelperInfo.bitmapHeight > 0 && imageAdapterItem.height <= 0) {
                imageAdapterItem.height = imageReaderHelperInfo.bitmapHeight;
            }
        }
    }

    /**
     * Skips building the full list of every directory's tags.
     */
    public static Metadata readMetadata(String path, MetadataInformation information)
    {
        return readMetadata(path, information, false);
    }


	/**
	 * Reads metadata with the metadata-extractor library and then parses it into
	 * metadataInformation. Whatever that parse left empty among the capture date, focal length and
	 * f-number is then filled from the platform ExifInterface. Every failure is logged and
	 * swallowed, so the method returns null metadata instead of throwing, and the ExifInterface
	 * fallback still runs.
	 */
	public static Metadata readMetadata(String srcFile, MetadataInformation metadataInformation, boolean importLookups) {
		Metadata base = null;
		InputStream stream = null;
		String filePath = srcFile; // just a convenience
		try {
			try {
				// The stream is closed in the finally block before parsing, so parsing works only
				// on the in-memory Metadata.
				stream = UniversalFile.getInstance(filePath).getInputStream();
				base = ImageMetadataReader.readMetadata(stream);
			} finally {
				if (stream != null)
					stream.close();
			}
			// metadata is only parsed when it could be read
			CommonFunctions.parseMetadata(metadataInformation, base, importLookups);
		} catch (ImageProcessingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (DOMException e) {
			e.printStackTrace();
		} catch (RuntimeException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The fallbacks read through ExifInterface on the raw path. Any exception, including
		// StackOverflowError, is logged and leaves the remaining fields unset.
		if (filePath != null) {
			try {
				ExifInterface ei = new ExifInterface(filePath);
				if (metadataInformation.datePhotoTaken == null) {
					String temp = ei.getAttribute(ExifInterface.TAG_DATETIME);
					if (temp != null) {
						// EXIF dates use the colon form 'yyyy:MM:dd HH:mm:ss' and are parsed in
						// the device's default time zone. The ParsePosition overload returns null
						// instead of throwing on a malformed string.
						metadataInformation.datePhotoTaken = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss", Locale.US).parse(temp, new ParsePosition(0));
					}
				}
				if (metadataInformation.focalLength == null) {
					// -1 marks a missing tag. focalLengthStr gets a plain 'mm' suffix, so 4.25
					// becomes '4.25mm'.
					double focalLengthTemp = ei.getAttributeDouble(ExifInterface.TAG_FOCAL_LENGTH, -1);
					if (focalLengthTemp != -1) {
						metadataInformation.focalLength = focalLengthTemp;
						metadataInformation.focalLengthStr = focalLengthTemp + "mm";
					}
				}
				if (metadataInformation.fNumber == null) {
					String fNumberTemp = ei.getAttribute(ExifInterface.TAG_F_NUMBER);
					if (fNumberTemp != null) {
						// parseDouble throws on a non-numeric string. The catch below then leaves
						// fNumber null.
						metadataInformation.fNumber = Double.parseDouble(fNumberTemp);
						metadataInformation.fNumberStr = fNumberTemp;
					}
				}
			} catch(StackOverflowError e){
				e.printStackTrace();
			} catch(IOException e){
				e.printStackTrace();
			} catch(Exception e){
				e.printStackTrace();
			}
		}
		return base;
	}

	/**
	 * Chooses, among the GPS directories, the one with the most tags, keeping the earlier one on
	 * ties. A single directory is returned directly, and none at all gives null.
	 */
	static GpsDirectory getGpsDirectoryWithMostTags(Metadata metadata) {

		Collection<GpsDirectory> preferredCollection = metadata.getDirectoriesOfType(GpsDirectory.class);

		if (preferredCollection != null && preferredCollection.size() == 1)
			return metadata.getFirstDirectoryOfType(GpsDirectory.class);

		GpsDirectory foundGPS = null;
		if (preferredCollection != null) {
			for (GpsDirectory directory : preferredCollection) {
				if (foundGPS == null)
					foundGPS = directory;
				if (directory.getTagCount() > foundGPS.getTagCount())
					foundGPS = directory;
			}
		}
		return foundGPS;
	}

	/**
	 * Copies values from metadata-extractor directories into metadataInformation. With
	 * importLookups, every tag of every directory is appended to listOfExifFields as a name and
	 * description; every XMP property path and value is appended in all cases. After that come the
	 * panorama flag, the HEIF rotation, XMP favorite, exposure, lens, rating, subject tags, title
	 * and description, the EXIF sub-IFD and IFD0 fields, and the GPS position, with later steps
	 * overwriting some earlier values. base must not be null here, because only the importLookups
	 * branch checks it.
	 */
	public static void parseMetadata(MetadataInformation metadataInformation, Metadata base,
									 boolean importLookups) {
		if(importLookups && base != null) {
			// A tag whose name or description throws is skipped silently, so one bad tag does not
			// stop the listing.
			Iterator directories = base.getDirectories().iterator();
			while (directories.hasNext()) {
				Directory directory = (Directory) directories.next();
				for(Tag tag : directory.getTags()){
					ExifField newRow = new ExifField();
					try {
						newRow.fieldDescription = tag.getTagName();
						newRow.fieldValue = tag.getDescription();
						metadataInformation.listOfExifFields.add(newRow);
					} catch (Exception e) {
					}
				}
			}
		}

		try {

			// XMP properties go into the same list whether or not importLookups is set, keyed by
			// their XMP path.
			Collection<XmpDirectory> xmpDirectories = base.getDirectoriesOfType(XmpDirectory.class);

			for (XmpDirectory xmpDirectory : xmpDirectories) {
				XMPMeta xmpMeta = xmpDirectory.getXMPMeta();
				XMPIterator iterator = xmpMeta.iterator();
				while (iterator.hasNext()) {
					XMPPropertyInfo propInfo = (XMPPropertyInfo) iterator.next();
					ExifField newRow = new ExifField();
					try {
						newRow.fieldDescription = propInfo.getPath();
						newRow.fieldValue = propInfo.getValue().toString();
						metadataInformation.listOfExifFields.add(newRow);
					} catch (Exception e) {
					}
				}
			}
		} catch (XMPException e) {
			e.printStackTrace();
		}

		// EXIF dates carry no time zone, so getDate reads them in the device's default zone.
		TimeZone tz = TimeZone.getDefault();

		ExifIFD0Directory exifIFD0Directory = base.getFirstDirectoryOfType(ExifIFD0Directory.class);
		GpsDirectory gpsDirectory = getGpsDirectoryWithMostTags(base);
		IptcDirectory iptcDirectory = base.getFirstDirectoryOfType(IptcDirectory.class);
		NikonType2MakernoteDirectory nikonMakernoteDirectory = base.getFirstDirectoryOfType(NikonType2MakernoteDirectory.class);
		XmpDirectory xmpDirectory = base.getFirstDirectoryOfType(XmpDirectory.class);

		// Asks the XMP registry which prefix the panorama namespace is registered under and uses
		// 'GPano:' when none is registered. A ProjectionType property under that prefix marks the
		// image as a panorama.
		String gPanoPrefix = XMPMetaFactory.getSchemaRegistry().getNamespacePrefix("http://ns.google.com/photos/1.0/panorama/");
		if (gPanoPrefix == null)
			gPanoPrefix = "GPano:";
		if (xmpDirectory != null && xmpDirectory.getXmpProperties().containsKey(gPanoPrefix + "ProjectionType")) {
			metadataInformation.isPanorama = true;
		}

		// Each HEIF directory with a rotation overwrites orientation, so the last one wins. A
		// directory without a rotation sets 1 only if nothing set the orientation yet. The EXIF
		// directories parsed later can still replace the value.
		Collection<HeifDirectory> heifDirectories = base.getDirectoriesOfType(HeifDirectory.class);
		if (heifDirectories != null) {
			for (HeifDirectory hd : heifDirectories) {
				if (hd.getInteger(HeifDirectory.TAG_IMAGE_ROTATION) != null) {
					int rotation = hd.getInteger(HeifDirectory.TAG_IMAGE_ROTATION);
					metadataInformation.orientation = CommonFunctions.getExifOrientationFromHeifRotation(rotation);
				} else {
					if (metadataInformation.orientation == 0)
						metadataInformation.orientation = 1;
				}
			}
		}

		// the last XMP directory is the one whose properties are used
		Collection<XmpDirectory> xmpDirectories = base.getDirectoriesOfType(XmpDirectory.class);
		// Replaces the first XMP directory picked earlier with the last one. Its property map then
		// drives the favorite, rating and exif: fallbacks below.
		if (xmpDirectories != null && xmpDirectories.size() > 0)
			xmpDirectory = xmpDirectories.toArray(new XmpDirectory[0])[xmpDirectories.size() - 1];

		Map<String, String> xmpProperties = null;
		if (xmpDirectory != null)
			xmpProperties = xmpDirectory.getXmpProperties();

		try {
			if (xmpProperties != null) {
				// Favorite becomes 1 only for the exact string '1'. Any other value, or absence of
				// the key, sets 0, but only when an XMP directory exists.
				String temp = xmpProperties.get(Globals.XMP_TAG_FAVORITE);
				if (temp != null && temp.equals("1")) {
					metadataInformation.isFavorite = 1;
				} else
					metadataInformation.isFavorite = 0;
			}

			// These XMP strings are set before the EXIF directories are parsed. When the EXIF tags
			// are present, their exposure time, shutter speed and lens values replace these.
			if (xmpProperties != null && xmpProperties.containsKey("exif:ExposureTime")) {
				metadataInformation.exposureTimeStr = xmpProperties.get("exif:ExposureTime");
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		try {
			if (xmpProperties != null && xmpProperties.containsKey("exif:ShutterSpeedValue")) {
				metadataInformation.shutterSpeedStr = xmpProperties.get("exif:ShutterSpeedValue");
			}
		} catch (Exception e) {

		}
		try {
			if (xmpProperties != null && xmpProperties.containsKey("aux:Lens")) {
				metadataInformation.lens = xmpProperties.get("aux:Lens");
			}
			// The Nikon makernote lens description is used only when XMP supplied no lens.
			if (metadataInformation.lens == null && nikonMakernoteDirectory != null && nikonMakernoteDirectory.containsTag(NikonType2MakernoteDirectory.TAG_LENS)) {
				metadataInformation.lens = nikonMakernoteDirectory.getDescription(NikonType2MakernoteDirectory.TAG_LENS);
			}
		} catch (Exception e) {

		}
		// The IPTC caption is taken as stored, without trimming or unescaping.
		if (iptcDirectory != null && iptcDirectory.containsTag(IptcDirectory.TAG_CAPTION)) {
			metadataInformation.caption = iptcDirectory.getString(IptcDirectory.TAG_CAPTION);
		}

		if (xmpDirectory != null) {
			try {
				// xmpDirectory is non-null here, so xmpProperties was filled above. A non-numeric
				// rating is logged and ignored.
				String ratingTemp = xmpProperties.get("xmp:Rating");
				if (ratingTemp != null && !ratingTemp.equals("")) {
					metadataInformation.rating = Integer.parseInt(ratingTemp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			if (xmpDirectories != null) {
				// Gathers subject keywords from every XMP directory, XML-unescaped, skipping empty
				// strings and duplicates. XMP arrays are 1-based, which is why i runs from 1 up to
				// the count.
				for (XmpDirectory xmpDirToSearchTags : xmpDirectories) {
					XMPMeta xmpMeta = xmpDirToSearchTags.getXMPMeta();
					if (xmpMeta != null) {
						try {
							final String XMP_DC_URI = "http://purl.org/dc/elements/1.1/";

							int propertyCount = xmpMeta.countArrayItems(XMP_DC_URI, "dc:subject");
							for (int i = 1; i <= propertyCount; i++) {
								String tag = xmpMeta.getArrayItem(XMP_DC_URI, "dc:subject", i).toString();
								tag = EscapeXml.unescapeXML(tag);
								if (!tag.equals("") && !metadataInformation.tags.contains(tag)) {
									metadataInformation.tags.add(tag);
								}
							}
						} catch (XMPException e) {
						}
					}
				}
			}

			// The title, description, f-number and focal length below come from the last XMP
			// directory only.
			XMPMeta xmpMeta = xmpDirectory.getXMPMeta();
			try {
				// The XMP f-number overrides any earlier value. The ExifInterface fallback in
				// readMetadata then skips the f-number because it is no longer null.
				if (xmpProperties != null && xmpProperties.containsKey("exif:FNumber")) {
					metadataInformation.fNumberStr = xmpProperties.get("exif:FNumber");
					metadataInformation.fNumber = Double.parseDouble(metadataInformation.fNumberStr);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				// Only the numeric focalLength is set here. The EXIF pass keeps this number
				// because focalLength is no longer null, but it still sets focalLengthStr from its
				// own tag.
				String focalLengthTemp = xmpProperties.get("exif:FocalLength");
				if (focalLengthTemp != null && !focalLengthTemp.equals("")) {
					metadataInformation.focalLength = Double.parseDouble(focalLengthTemp);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				final String XMP_DC_URI = "http://purl.org/dc/elements/1.1/";

				// Every item of the dc:title array is appended in order, so alternatives in
				// several languages all appear.
				int propertyCount = xmpMeta.countArrayItems(XMP_DC_URI, "dc:title");
				for (int i = 1; i <= propertyCount; i++) {
					String title = xmpMeta.getArrayItem(XMP_DC_URI, "dc:title", i).toString();
					metadataInformation.title.add(title);
				}
			} catch (Exception e) {

			}

			try {
				final String XMP_DC_URI = "http://purl.org/dc/elements/1.1/";

				// dc:description items are appended here. parseExifDirectory adds the EXIF image
				// description only if this list is still empty.
				int propertyCount = xmpMeta.countArrayItems(XMP_DC_URI, "dc:description");
				for (int i = 1; i <= propertyCount; i++) {
					String description = xmpMeta.getArrayItem(XMP_DC_URI, "dc:description", i).toString();
					metadataInformation.description.add(description);
				}
			} catch (Exception e) {
			}
		}

		// Sub-IFD directories are parsed before IFD0. parseExifDirectory overwrites most fields
		// whenever a tag is present, so IFD0 values win where both directories carry the same tag.
		Collection<ExifSubIFDDirectory> subIFDDirectories = base.getDirectoriesOfType(ExifSubIFDDirectory.class);

		if (subIFDDirectories != null && subIFDDirectories.size() > 0) {

			for (ExifSubIFDDirectory directory : subIFDDirectories) {
				parseExifDirectory(directory, metadataInformation, tz);
			}
		}

		// The original capture date takes priority, then the digitized date. If neither was found,
		// datePhotoTaken keeps any DATETIME value, which the IFD0 pass below can still supply.
		if (metadataInformation.dateOriginal != null) {
			metadataInformation.datePhotoTaken = metadataInformation.dateOriginal;
		} else if (metadataInformation.dateDigitized != null) {
			metadataInformation.datePhotoTaken = metadataInformation.dateDigitized;
		}

		Collection<ExifIFD0Directory> ifd0Directories = base.getDirectoriesOfType(ExifIFD0Directory.class);

		if (ifd0Directories != null && ifd0Directories.size() > 0) {
			for (ExifIFD0Directory directory : ifd0Directories) {
				parseExifDirectory(directory, metadataInformation, tz);
			}
		}

		if (gpsDirectory != null) {
			try {
				Float latitudeF = null;
				String latitudeRef = null;
				Float longitudeF = null;
				String longitudeRef = null;
				Float altitudeF = null;
				Integer altitudeRef = null;

				// Latitude and longitude are degree/minute/second rational triples that
				// convertToDegree converts. A reference other than 'N' or 'E' flips the sign, so
				// 'S' turns 33.5 into -33.5. An empty or missing reference leaves the value
				// positive.
				String latitudeStr = gpsDirectory.getString(GpsDirectory.TAG_LATITUDE);
				latitudeF = convertToDegree(latitudeStr);
				if (latitudeF != null) {
					latitudeRef = gpsDirectory.getString(GpsDirectory.TAG_LATITUDE_REF);
					if (latitudeRef != null && !latitudeRef.equals("") && !latitudeRef.equals("N"))
						latitudeF *= -1;
				}

				String longitudeStr = gpsDirectory.getString(GpsDirectory.TAG_LONGITUDE);
				longitudeF = convertToDegree(longitudeStr);
				if (longitudeF != null) {
					longitudeRef = gpsDirectory.getString(GpsDirectory.TAG_LONGITUDE_REF);
					if (longitudeRef != null && !longitudeRef.equals("") && !longitudeRef.equals("E"))
						longitudeF *= -1;
				}

				try {
					// Altitude reference 1 marks a position below sea level and negates the value.
					// An exception while reading sets the altitude to 0 so that the position can
					// still be stored.
					altitudeF = gpsDirectory.getFloat(GpsDirectory.TAG_ALTITUDE);
					if (altitudeF != null) {
						altitudeRef = gpsDirectory.getInteger(GpsDirectory.TAG_ALTITUDE_REF);
						if (altitudeRef != null && altitudeRef == 1) {
							altitudeF *= -1;
						}
					}

				} catch (Exception exc1) {
					altitudeF = 0.0f;
					altitudeRef = 0;
				}

				// The position is stored only when both coordinates parsed and both reference
				// strings were present.
				if (latitudeF != null && longitudeF != null && latitudeRef != null && longitudeRef != null && altitudeF != null) {
					metadataInformation.longitude = longitudeF;
					metadataInformation.latitude = latitudeF;
					metadataInformation.altitude = altitudeF;
				}

			} catch (Exception e) {
			}
		}

		return;
	}

	/**
	 * Merges one EXIF directory into metadataInformation. The description and DATETIME are taken
	 * only when still empty, and dateDigitized and the numeric focal length keep the first value
	 * found. Most other fields are overwritten whenever the tag exists, so the directory parsed
	 * last wins. Tag reads that throw are mostly swallowed.
	 */
	static void parseExifDirectory(ExifDirectoryBase directory,
								   MetadataInformation metadataInformation, TimeZone tz) {

		if (directory == null)
			return;

		if (metadataInformation.description.size() == 0 && directory.containsTag(ExifDirectoryBase.TAG_IMAGE_DESCRIPTION)) {
			metadataInformation.description.add(directory.getString(ExifDirectoryBase.TAG_IMAGE_DESCRIPTION));
		}

		if (metadataInformation.datePhotoTaken == null && directory.containsTag(ExifDirectoryBase.TAG_DATETIME)) {
			metadataInformation.datePhotoTaken = directory.getDate(ExifDirectoryBase.TAG_DATETIME, tz);
		}

		// A directory without an orientation tag sets 1 only when nothing set the orientation
		// before. As a result, an IFD0 without the tag does not undo a sub-IFD orientation.
		if (directory.containsTag(ExifDirectoryBase.TAG_ORIENTATION)) {
			metadataInformation.orientation = directory.getInteger(ExifDirectoryBase.TAG_ORIENTATION);
		} else {
			if (metadataInformation.orientation == 0)
				metadataInformation.orientation = 1;
		}

		if(directory.containsTag(ExifDirectoryBase.TAG_MODEL)) {
			metadataInformation.cameraModel = directory.getString(ExifDirectoryBase.TAG_MODEL);
			if(metadataInformation.cameraModel != null)
				metadataInformation.cameraModel = metadataInformation.cameraModel.trim();
		}
		if(directory.containsTag(ExifDirectoryBase.TAG_MAKE)) {
			metadataInformation.cameraMake = directory.getString(ExifDirectoryBase.TAG_MAKE);
			if(metadataInformation.cameraMake != null)
				metadataInformation.cameraMake = metadataInformation.cameraMake.trim();
		}

		// Exposures under one second are shown as a truncated reciprocal, so 0.125 gives '1/8'.
		// Whole seconds drop the fraction, as in '2', and other values keep it, as in '2.5'.
		if (directory.containsTag(ExifDirectoryBase.TAG_EXPOSURE_TIME)) {
			try {
				double exposureTime = directory.getDouble(ExifDirectoryBase.TAG_EXPOSURE_TIME);
				if (exposureTime < 1.0) {
					metadataInformation.exposureTimeStr = "1/" + (int) (1 / exposureTime);
				} else {
					long l = (long) exposureTime;
					if (exposureTime == (double) l) {
						metadataInformation.exposureTimeStr = String.format("%d", l);
					} else {
						metadataInformation.exposureTimeStr = String.format("%s", exposureTime);
					}
				}
			} catch (MetadataException e) {
				e.printStackTrace();
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_SHUTTER_SPEED)) {
			metadataInformation.shutterSpeedStr = directory.getString(ExifDirectoryBase.TAG_SHUTTER_SPEED);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_LENS_MODEL)) {
			metadataInformation.lens = directory.getString(ExifDirectoryBase.TAG_LENS_MODEL);
		}


		if (directory.containsTag(ExifDirectoryBase.TAG_FOCAL_LENGTH)) {
			metadataInformation.focalLengthStr = directory.getString(ExifDirectoryBase.TAG_FOCAL_LENGTH);
		}

		// When getDate cannot parse the tag, the raw string is retried as ISO 8601 after slashes
		// are turned into dashes. A value that still fails leaves dateOriginal null.
		if (directory.containsTag(ExifDirectoryBase.TAG_DATETIME_ORIGINAL)) {
			metadataInformation.dateOriginal = directory.getDate(ExifDirectoryBase.TAG_DATETIME_ORIGINAL, tz);
			if (metadataInformation.dateOriginal == null) {
				String tagValue = directory.getString(ExifDirectoryBase.TAG_DATETIME_ORIGINAL);
				if (tagValue != null && !tagValue.equals("")) {
					try {
						// replace slashes with dashes so that ISO8601Utils.parse() doesn't fail
						metadataInformation.dateOriginal = ISO8601Utils.parse(tagValue.replace("/", "-"), new ParsePosition(0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}

		// Unlike dateOriginal, dateDigitized is filled only while still null, so the first
		// directory with a usable value keeps it.
		if (directory.containsTag(ExifDirectoryBase.TAG_DATETIME_DIGITIZED)) {
			if (metadataInformation.dateDigitized == null) {
				metadataInformation.dateDigitized = directory.getDate(ExifDirectoryBase.TAG_DATETIME_DIGITIZED, tz);
			}
			if (metadataInformation.dateDigitized == null) {
				String tagValue = directory.getString(ExifDirectoryBase.TAG_DATETIME_DIGITIZED);
				if (tagValue != null && !tagValue.equals("")) {
					try {
						// replace slashes with dashes so that ISO8601Utils.parse() doesn't fail
						metadataInformation.dateDigitized = ISO8601Utils.parse(tagValue.replace("/", "-"), new ParsePosition(0));
					} catch (ParseException e) {
						e.printStackTrace();
					}
				}
			}
		}


		// A white-balance value of 0 leaves the field unset. Any other value stores the library's
		// text description.
		if (directory.containsTag(ExifDirectoryBase.TAG_WHITE_BALANCE)) {
			try {
				int wb = directory.getInt(ExifDirectoryBase.TAG_WHITE_BALANCE);
				if(wb != 0) {
					metadataInformation.whiteBalance = directory.getDescription(ExifDirectoryBase.TAG_WHITE_BALANCE);
				}
			} catch (Exception e) {

			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_WHITE_BALANCE_MODE)) {
			metadataInformation.whiteBalanceMode = directory.getDescription(ExifDirectoryBase.TAG_WHITE_BALANCE_MODE);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_EXPOSURE_BIAS)) {
			try {
				metadataInformation.exposureBiasStr = directory.getString(ExifDirectoryBase.TAG_EXPOSURE_BIAS);
			} catch (Exception e) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_EXPOSURE_MODE)) {
			try {
				if (directory.containsTag(ExifDirectoryBase.TAG_EXPOSURE_MODE)) {
					metadataInformation.exposureMode = directory.getDescription(ExifDirectoryBase.TAG_EXPOSURE_MODE);
				}
			} catch (Exception e1) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_METERING_MODE)) {
			try {
				if (directory.containsTag(ExifDirectoryBase.TAG_METERING_MODE)) {
					metadataInformation.meteringModeStr = directory.getDescription(ExifDirectoryBase.TAG_METERING_MODE);
				}
			} catch (Exception e2) {
			}
		}

		// flashInfo keeps the raw integer, while flash below gets the text description of the same
		// tag.
		if (directory.containsTag(ExifDirectoryBase.TAG_FLASH)) {
			try {
				metadataInformation.flashInfo = directory.getInt(ExifDirectoryBase.TAG_FLASH);
			} catch (Exception e) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_ISO_EQUIVALENT)) {
			try {
				metadataInformation.isoEquivalent = directory.getInt(ExifDirectoryBase.TAG_ISO_EQUIVALENT);
			} catch (Exception e) {
			}
		}

		// The numeric focal length only fills a gap, so an XMP value or an earlier directory's
		// value stays. focalLengthStr was already set from this tag above, in any case.
		if (directory.containsTag(ExifDirectoryBase.TAG_FOCAL_LENGTH)) {
			try {
				if (metadataInformation.focalLength == null) {
					metadataInformation.focalLength = directory.getDouble(ExifDirectoryBase.TAG_FOCAL_LENGTH);
					metadataInformation.focalLengthStr = directory.getString(ExifDirectoryBase.TAG_FOCAL_LENGTH);
				}
			} catch (Exception e) {
			}
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_FLASH)) {
			metadataInformation.flash = directory.getDescription(ExifDirectoryBase.TAG_FLASH);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_COLOR_SPACE)) {
			metadataInformation.colorSpace = directory.getDescription(ExifDirectoryBase.TAG_COLOR_SPACE);
		}

		if (directory.containsTag(ExifDirectoryBase.TAG_SCENE_TYPE)) {
			metadataInformation.sceneType = directory.getDescription(ExifDirectoryBase.TAG_SCENE_TYPE);
		}
	}

	// converts a "d/1,m/1,s/1" rational DMS string to decimal degrees
	private static Float convertToDegree(String stringDMS) {
		Float result = null;
		try {
			// Splits on a comma or a space into at most three parts, each a numerator/denominator
			// pair. For example, '33/1,30/1,0/1' gives 33 + 30/60 + 0/3600 = 33.5. Malformed or
			// null input is swallowed and returns null.
			String[] DMS = stringDMS.split(",| ", 3);

			String[] stringD = DMS[0].split("/", 2);
			Double D0 = new Double(stringD[0]);
			Double D1 = new Double(stringD[1]);
			Double DegreeD = D0 / D1;
			Double FloatD = DegreeD;

			String[] stringM = DMS[1].split("/", 2);
			Double M0 = new Double(stringM[0]);
			Double M1 = new Double(stringM[1]);
			Double MinuteM = M0 / M1;
			Double FloatM = MinuteM;

			String[] stringS = DMS[2].split("/", 2);
			Double S0 = new Double(stringS[0]);
			Double S1 = new Double(stringS[1]);
			Double SecondS = S0 / S1;

			Double FloatS = SecondS;

			result = new Float(FloatD + (FloatM / 60) + (FloatS / 3600));
		} catch (Exception e) {

		}
		return result;
	};

	/**
	 * Builds the preview path from the cache folder and the source string's hashCode through the
	 * shared GFStringBuilder, under its lock because the builder is a single shared instance.
	 * Those are the only inputs, so two sources with equal hashCode share one preview file.
	 */
	public static File getPreviewFile(String source) {
		int hash = source.hashCode();

		synchronized (GFStringBuilder.instance()) {
			GFStringBuilder.format("%%.jpg").eat(Globals.getCacheFolder()).eat(hash);
			// Copied out of the builder while the lock is still held, because the next caller
			// reuses the same buffer.
			return new File(new String(GFStringBuilder.instance().get(), 0, GFStringBuilder.instance().length()));
		}
	}

	/**
	 * Writes a downscaled JPEG at quality 80 as the preview for source, only when preview caching
	 * is enabled and no preview file exists yet. The longer side is scaled to the preview size;
	 * with a size of 2048, a 4000x3000 bitmap becomes 2048x1536. Bitmaps already within the size
	 * are not saved at all, because the file is written only when both new sides are smaller. IO
	 * errors are logged, and other exceptions propagate.
	 */
	@SuppressWarnings("resource")
	public static void savePreviewImage(String source, Bitmap bitmap) {
		if (Globals.useCachePreviewImages) {
			File previewFile = getPreviewFile(source);
			if (!previewFile.exists()) {
				try {
					int newWidth = 0, newHeight = 0;
					if (bitmap.getWidth() > bitmap.getHeight()) {
						if (bitmap.getWidth() > Globals.getCachePreviewImageSize()) {
							float divider = bitmap.getWidth() / Globals.getCachePreviewImageSize();
							newWidth = (int) Globals.getCachePreviewImageSize();
							newHeight = (int) (bitmap.getHeight() / divider);
						}
					} else {
						if (bitmap.getHeight() > Globals.getCachePreviewImageSize()) {
							float divider = bitmap.getHeight() / Globals.getCachePreviewImageSize();
							newHeight = (int) Globals.getCachePreviewImageSize();
							newWidth = (int) (bitmap.getWidth() / divider);
						}
					}
					// Zero means no scaling was needed. Taking the original size makes the next
					// check fail, so nothing is written.
					if (newWidth == 0 || newHeight == 0) {
						newWidth = bitmap.getWidth();
						newHeight = bitmap.getHeight();
					}

					if (newWidth < bitmap.getWidth() && newHeight < bitmap.getHeight()) {
						Bitmap resizedBitmap = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);

						Canvas canvas = new Canvas(resizedBitmap);
						Paint paint = new Paint();
						paint.setFilterBitmap(true);
						canvas.drawBitmap(bitmap, new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()),
								new Rect(0, 0, newWidth, newHeight), paint);

						// Makes sure the cache folder exists before the output file is opened.
						Globals.createCacheFolder();

						OutputStream out = new FileOutputStream(previewFile);
						resizedBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
						out.flush();
						out.close();
						resizedBitmap.recycle();
					}
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					throw e;
				}
			}
		}
	}

    /**
     * Picks a power-of-two sample size starting from the raw dimensions in size, then decodes
     * once. Each step halves both sides until they fit Globals.getMaxTextureSize(), w*h*8 bytes
     * fits the memory budget, and the governing side is at most twice the view. The governing side
     * is the width when the image is at least as wide, relative to its height, as the screen, and
     * the height otherwise. A missing file or an illegal argument returns null.
     */
    public static Bitmap decodeFileForImageReader(String path, Point size, int viewWidth, int viewHeight, float minScaleValue, float maxScaleValue) {
        InputStream is = null;
        Bitmap b = null;
        try {
            // size must be non-null and hold the raw dimensions. Zeros or -1 values make the loop
            // stop at once with a sample of 1.
            int w = size.x;
            int h = size.y;
            int samplingPower = 1;
            while (true) {

                // Estimates free heap as the room left up to maxMemory plus the free space already
                // inside the heap, capped at 75,000,000 bytes, and recomputes it on every pass.
                // For example, a 4000x3000 image needs 96,000,000 bytes, so it is halved to
                // 2000x1500 (24,000,000) before the width test is even reached.
                long memoryAvailableForBitmapLoading = Math.min(Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory(), 75000000L);

                // Halve the size until it fits the texture limit, the memory budget and the view
                if (w <= Globals.getMaxTextureSize() && h <= Globals.getMaxTextureSize() &&
                        (w * h * 8 < memoryAvailableForBitmapLoading) &&
                        ((maxScaleValue >= minScaleValue && w / 2.0f <= viewWidth) ||
                                (maxScaleValue < minScaleValue && h / 2.0f <= viewHeight))) {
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
            CommonFunctions.closeInputStreamQuietly(is);
        }
        return b;
    }

    /**
     * Closes without throwing, accepting null, so it can be used in finally blocks.
     */
    public static void closeInputStreamQuietly(InputStream is) {
        if (is == null) return;
        try {
            is.close();
        } catch (IOException ie) {
            ie.printStackTrace();
        }

    }

    /**
     * Gives the uniform scale as the length of the matrix's first column, sqrt(scaleX^2 +
     * skewY^2), which stays correct under rotation. For example, scale 2 rotated by 90 degrees has
     * scaleX 0 and skewY 2, which gives 2.
     */
    public static float getScale(Matrix m) {
        m.getValues(matrixValues);
        return (float) Math.sqrt(matrixValues[Matrix.MSCALE_X] * matrixValues[Matrix.MSCALE_X] + matrixValues[Matrix.MSKEW_Y] * matrixValues[Matrix.MSKEW_Y]);
    }

    /**
     * Scales the matrix by oldSize / newSize while keeping its translation, e.g. 1
     * and 4 give 0.25. A newSize of 0 makes the factor infinite, and an oldSize of
     * 0 makes it 0.
     */
    public static void fixMatrix(int oldSize, int newSize, Matrix m) {
        float scaleFactor = 1.0f / ((float) newSize / oldSize);
        // The translation is captured before scaling because postScale scales it as well.
        float x = getXTrans(m);
        float y = getYTrans(m);
        m.postScale(scaleFactor, scaleFactor);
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
     * Subtracts width from the x translation when the previous orientation was a 90 or 180 degree
     * turn, the cases whose rotation adds an x offset (as in rotateBitmap). Other orientations
     * return the translation unchanged.
     */
    public static float getXTransFixedAfterRotation(int pastRotationO, Matrix m, float width) {
        float x = getXTrans(m);
        if (pastRotationO == ExifInterface.ORIENTATION_ROTATE_90)
            x -= width;
        if (pastRotationO == ExifInterface.ORIENTATION_ROTATE_180)
            x -= width;
        return x;
    }

    /**
     * Subtracts height from the y translation for 270 and 180 degree orientations, the cases whose
     * rotation adds a y offset. Other orientations return it unchanged.
     */
    public static float getYTransFixedAfterRotation(int pastRotationO, Matrix m, float height) {
        float y = getYTrans(m);
        if (pastRotationO == ExifInterface.ORIENTATION_ROTATE_270)
            y -= height;
        if (pastRotationO == ExifInterface.ORIENTATION_ROTATE_180)
            y -= height;
        return y;
    }

    /**
     * Spring stiffness for the next/previous image animation. FAST has no case of its own, so it
     * gets the default 800, as does any unknown value.
     */
    public static int getTransitionSpeedStiffness() {
        switch (Globals.moveToNextPrevImageAnimationSpeed) {
            case Globals.TRANSITION_SPEED_SLOW:
                return 200;
            case Globals.TRANSITION_SPEED_MEDIUM:
                return 400;
            case Globals.TRANSITION_SPEED_VERY_FAST:
                return 1600;
        }
        return 800;
    }

    /**
     * Swipe duration for each speed setting. MEDIUM has no case of its own and takes the default
     * 600, as does any unknown value.
     */
    public static int getImageViewerSwipeDuration() {
        switch (Globals.moveToNextPrevImageAnimationSpeed) {
            case Globals.TRANSITION_SPEED_SLOW:
                return 1000;
            case Globals.TRANSITION_SPEED_FAST:
                return 450;
            case Globals.TRANSITION_SPEED_VERY_FAST:
                return 300;
        }
        return 600;
    }

    /**
     * Duration of matrix-to-matrix animations. MEDIUM and unknown values take the default 450.
     */
    public static int getFromMatrixToMatrixDuration() {
        switch (Globals.moveToNextPrevImageAnimationSpeed) {
            case Globals.TRANSITION_SPEED_SLOW:
                return 600;
            case Globals.TRANSITION_SPEED_FAST:
                return 350;
            case Globals.TRANSITION_SPEED_VERY_FAST:
                return 200;
        }
        return 450;
    }

    /**
     * Gives the rotation in degrees as atan2 of skewX over scaleX, negated. For example, a 90
     * degree clockwise rotation has skewX -1 and scaleX 0, so atan2 gives -90 and the result is
     * 90.
     */
    public static float getRotation(Matrix m) {
        m.getValues(matrixValues);
        return (float) (0 - Math.atan2(matrixValues[Matrix.MSKEW_X], matrixValues[Matrix.MSCALE_X]) * (180 / Math.PI));
    }

    /**
     * Fills eh with the horizontal extent of the image as drawn, taking the minimum and maximum of
     * four x values computed from the matrix's translation, scale and rotation. Both edges stay 0
     * when there is no image or no bitmap.
     */
    public static void setImageBounds(ImageAdapterItem image, EdgeHolder eh, ImageManager imageManager) {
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
     * Euclidean distance between two points; (0,0) and (3,4) give 5.
     */
    public static double getSpacing(float x1, float y1, float x2, float y2) {
        float x = x1 - x2;
        float y = y1 - y2;
        return Math.sqrt(x * x + y * y);
    }


    /**
     * Returns true when the current user's serial number is 0. Below API 17, and on one device
     * model named in the check, the test is skipped and true is returned. A missing UserManager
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

    /**
     * True when the running platform's API level is at least apiLevel.
     */
    public static boolean supports(int apiLevel) {
        return Build.VERSION.SDK_INT >= apiLevel;
    }

    /**
     * Joins list items with separator, optionally wrapping each in wrapWith. For example, a and b
     * with separator ',' and wrapWith "'" give 'a','b'. The join holds the list's monitor, so
     * writers that also lock the list cannot change it midway. The trailing separator is removed,
     * and an empty list gives an empty string.
     */
    public static String getSeparatedString(ArrayList<String> list, String separator, String wrapWith) {
        StringBuilder string = new StringBuilder();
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
     * Joins ids with commas and no spaces, so [3, 7] gives "3,7". An empty list gives an empty
     * string.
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
     * Copies every setting from the default SharedPreferences into Globals, each falling back to
     * the current Globals value unless noted. followNoMediaFile falls back to true, and
     * moveToNextPrevImageAnimationSpeed and imageViewerSwipeLength fall back to their default
     * constants. List preferences are stored as strings and parsed with Integer.parseInt. Only the
     * recycle bin and rotation parses are guarded, so a bad string in any other list preference
     * throws out of this method and leaves the settings after it unread.
     */
    public static void loadDefaultSharedPreferences(){
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(Globals.mApplicationContext);
        Globals.maximumBrightness = preferences.getBoolean("maximumBrightness", Globals.maximumBrightness);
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

        Globals.moveToNextPrevImageAnimationSpeed = Integer.parseInt(preferences.getString("moveToNextPrevImageAnimationSpeed", Integer.toString(Globals.DEFAULT_MOVE_NEXT_PREV_IMAGE_ANIMATION_SPEED)));

        Globals.showCenteredIconsInBottomAppBar = preferences.getBoolean("showCenteredIconsInBottomToolbar", Globals.showCenteredIconsInBottomAppBar);

        Globals.imageViewerSwipeLength = Integer.parseInt(preferences.getString("imageViewerSwipeLength", Integer.toString(Globals.SWIPE_LENGTH_SHORT)));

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

        // These parses are guarded one by one, so a bad stored string keeps the previous Globals
        // value and loading continues.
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
        // Fixed fallbacks here and for startupScreen, not the current values.
        Globals.fontSizeForFolders = Integer.parseInt(preferences.getString("fontSizeForFolders", Integer.toString(Globals.FONT_SIZE_FOR_FOLDERS_MEDIUM)));

        Globals.startupScreen = Integer.parseInt(preferences.getString("startupScreen", Integer.toString(TabsNavigationManager.TAB_LAST_USED)));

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

        // Feeds getSavedThumbsSize, which multiplies this value by 100.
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
     * Writes the private 'preferences' file that loadPreferences reads, asynchronously through
     * apply. Keys do not always match the Globals names; for example,
     * mNumberOfFolderGridColumnsPortrait is stored as numberOfFolderListColumnsPortrait, and
     * loadPreferences must use the same keys. loadPreferences reads more keys than this method
     * writes.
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
        // Stored under lastClearRecycleBinDate, a name that differs from the Globals field.
        preferences.putLong("lastClearRecycleBinDate", Globals.lastRecycleBinClearDate);
        preferences.putInt("customImageViewerBackgroundColor", Globals.customImageViewerBackgroundColor);

        preferences.apply();
    }


	/**
	 * Reads the private 'preferences' file into Globals once per process, and preferencesLoaded
	 * makes later calls skip the reads. Most values fall back to their current Globals value.
	 * lastRecycleBinClearDate, lastTimeCheckedServerMessage and previousRunWasWithVersion fall
	 * back to 0, and removeDuplicatedFolders falls back to true. The media filter's JSON string is
	 * loaded with the other fields and parsed only after all of them are set.
	 */
	public static void loadPreferences()
	{
		if(Globals.preferencesLoaded == false)
		{
			SharedPreferences preferences = Globals.mApplicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE);
			Globals.scanDefaultStorageLocations = preferences.getBoolean("scanDefaultStorageLocations", Globals.scanDefaultStorageLocations);
			Globals.ignoreCommonNotWantedFolders = preferences.getBoolean("ignoreCommonNotWantedFolders", Globals.ignoreCommonNotWantedFolders);
			Globals.ignoreFilesStartingWithDot = preferences.getBoolean("ignoreFilesStartingWithDot", Globals.ignoreFilesStartingWithDot);
			Globals.isUsingPin = preferences.getBoolean("isUsingPin", Globals.isUsingPin);
			Globals.currentProtectionString = preferences.getString("currentProtectionString", Globals.currentProtectionString);
			Globals.mNumberOfImagesGridColumnsPortrait = preferences.getInt("numberOfImagesGridColumnsPortrait", Globals.mNumberOfImagesGridColumnsPortrait);
			Globals.mNumberOfImagesGridColumnsLandscape = preferences.getInt("numberOfImagesGridColumnsLandscape", Globals.mNumberOfImagesGridColumnsLandscape);
			Globals.mNumberOfImagesListColumnsPortrait = preferences.getInt("numberOfImagesListColumnsPortrait", Globals.mNumberOfImagesListColumnsPortrait);
			Globals.mNumberOfImagesListColumnsLandscape = preferences.getInt("numberOfImagesListColumnsLandscape", Globals.mNumberOfImagesListColumnsLandscape);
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

			Globals.mMediaFilter.parseJSONString();
		}

		// Set even when it is already true, so the flag only ever moves from false to true.
		Globals.preferencesLoaded = true;
	}

	/**
	 * Writes each non-null entry of mDontAskAgainHashMap to 'dontAskAgainPreferences' under
	 * DONT_ASK_ followed by the dialog type number, so type 1 is stored as DONT_ASK_1.
	 */
	public static void saveDontAskAgainPreferences(Context context)
	{
		if(context == null)
			return;

		SharedPreferences preferences = context.getSharedPreferences("dontAskAgainPreferences", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();

		for(int dialogType : Globals.mDontAskAgainHashMap.keySet())
		{
			Boolean value = Globals.mDontAskAgainHashMap.get(dialogType);
			if(value != null)
				editor.putBoolean("DONT_ASK_" + dialogType, value);
		}

		editor.apply();
	}

	/**
	 * Rebuilds the map from the stored keys. Only DONT_ASK_1 and DONT_ASK_2 are read, so the two
	 * Globals constants must have the values 1 and 2 for a save and load round trip to restore
	 * them.
	 */
	public static void loadDontAskAgainPreferences()
	{
		Globals.mDontAskAgainHashMap.clear();

		SharedPreferences preferences = Globals.mApplicationContext.getSharedPreferences("dontAskAgainPreferences", Context.MODE_PRIVATE);
		boolean dontAskAgain = preferences.getBoolean("DONT_ASK_1", false);
		Globals.mDontAskAgainHashMap.put(Globals.DONT_ASK_AGAIN_SHOW_HIDDEN_FOLDERS_WARNING, dontAskAgain);
		dontAskAgain = preferences.getBoolean("DONT_ASK_2", false);
		Globals.mDontAskAgainHashMap.put(Globals.DONT_ASK_AGAIN_MOVING_FILES_FROM_DOWNLOADS_FOLDER, dontAskAgain);
	}

	/**
	 * Writes synchronously with commit, unlike the other savers, so the value is on disk when this
	 * returns.
	 */
	public static void saveDisplayFilenamesInGridToDefaultPreferences(Activity activity)
	{
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(activity);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putBoolean("displayFilenamesInGrid", Globals.displayFilenamesInGrid);
		editor.commit();
	}

	/**
	 * Uses the key that loadDefaultSharedPreferences reads, followNoMediaFile, not the Globals
	 * field name.
	 */
	public static void saveFollowNoMediaToDefaultPreferences(Context context)
	{
		SharedPreferences defaultSharedPreferences = PreferenceManager.getDefaultSharedPreferences(context);
		SharedPreferences.Editor editor = defaultSharedPreferences.edit();
		editor.putBoolean("followNoMediaFile", Globals.followNomediaFile);
		editor.apply();
	}

	/**
	 * True only if every permission is granted. A null context or null array also returns true,
	 * because nothing is checked.
	 */
	public static boolean hasPermissions(Context context, String[] permissions) {
		if (context != null && permissions != null) {
			for (String permission : permissions) {
				if (ActivityCompat.checkSelfPermission(context, permission) != PackageManager.PERMISSION_GRANTED) {
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * Chooses the storage permissions by platform: the two media-read permissions from API 33
	 * (TIRAMISU), the read permission when Globals.mustUseScopedStorage() holds, and the write
	 * permission otherwise.
	 */
	public static String[] getPermissionsToRequest()
	{
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
			return new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO};
		else if(Globals.mustUseScopedStorage())
			return new String[]{Manifest.permission.READ_EXTERNAL_STORAGE};
		else
			return new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE};
	}

	/**
	 * Requests the permissions only when at least one is missing. The answer arrives in
	 * onRequestPermissionsResult under ACTIVITY_REQUEST_ASK_FOR_PERMISSION.
	 */
	public static void askForWriteExternalStoragePermissions(final Activity activity)
	{
		String[] permissions = getPermissionsToRequest();

		if (!hasPermissions(activity, permissions)) {
			ActivityCompat.requestPermissions(activity,
					permissions,
					Globals.ACTIVITY_REQUEST_ASK_FOR_PERMISSION);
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

		// The longest matching prefix wins in each list. Prefixes are compared as raw strings, so
		// an included '/a/b' also matches '/a/bc/x'.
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

		// Walks from the file itself up toward the included folder, stopping before it. For
		// example, /a/b/c.jpg under /a checks /a/b/c.jpg and then /a/b.
		while(file.getAbsolutePath().length() > includedFolder.getAbsolutePath().length())
		{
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

	/**
	 * Returns true when the path needs the storage-access picker. The dialog is shown only when an
	 * activity is given, so a null activity just reports the need.
	 */
	public static boolean showStorageAccessFrameworkPickerForSDCardIfNeeded(AppCompatActivity activity, String path)
	{
		if(FileUtils.needShowStorageAccessFrameworkForSDCardPicker(path) == false)
			return false;

		if(activity == null)
			return true;

		CommonFunctions.showStorageAccessFrameworkSDCardPicker(activity);

		return true;
	}

	/**
	 * Shows an explanation dialog whose OK button launches ACTION_OPEN_DOCUMENT_TREE with the
	 * extra that asks the picker to show advanced roots. The result returns to the activity under
	 * ACTIVITY_REQUEST_OPEN_DOCUMENT_TREE. If no app handles the intent, an error dialog is shown
	 * instead, and the explanation dialog is dismissed in both cases.
	 */
	private static void showStorageAccessFrameworkSDCardPicker(AppCompatActivity activity)
	{
		final CustomizableDialogFragment dialogFragment;

		dialogFragment = (CustomizableDialogFragment)CustomizableDialogFragment.newInstance(R.string.general_accessToSdcard, R.string.general_accessToSdcardDescription);

		dialogFragment.addPositiveButton(R.string.general_ok, new DialogButtonClickedProcessor() {
			@Override
			public void onButtonClick() {

				Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
				intent.putExtra("android.content.extra.SHOW_ADVANCED", true);

				try
				{
					activity.startActivityForResult(intent, Globals.ACTIVITY_REQUEST_OPEN_DOCUMENT_TREE);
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

				dialogFragment.dismiss();
			}
		});

		dialogFragment.show(activity.getSupportFragmentManager(), "customizable_dialog");
	}

	/**
	 * Stops at the first path that needs the picker, so at most one dialog is shown. Null or empty
	 * input returns false.
	 */
	public static boolean showStorageAccessFrameworkPickerForSDCardIfNeededByStrings(AppCompatActivity activity, ArrayList<String> paths)
	{
		if(paths == null || paths.size() <= 0)
			return false; // don't show

		for(String p : paths)
		{
			if(showStorageAccessFrameworkPickerForSDCardIfNeeded(activity, p))
				return true;
		}

		return false; // don't show
	}

	/**
	 * Marks each path in Globals.mListOfNewFolders as a new folder. When folders has no entry with
	 * that exact path, a FolderAdapterItem is created and inserted at index 0, so new entries end
	 * up in reverse order of mListOfNewFolders.
	 */
	public static void addNewFolders(ArrayList<FolderAdapterItem> folders)
	{
		for(String folderPath : Globals.mListOfNewFolders)
		{
			FolderAdapterItem item = CommonFunctions.getFolder(folderPath, folders);
			if(item == null)
			{
				item = new FolderAdapterItem(new File(folderPath));

				item.mIsNewFolder = true;
				folders.add(0, item);
			}
			else
				item.mIsNewFolder = true;
		}
	}

	/**
	 * Builds the recycle bin entry from the database's recycle bin items and inserts it first in
	 * the list, depending on recycleBinVisibility.
	 */
	public static void addRecycleBinFolder(ArrayList<FolderAdapterItem> folders)
	{
		FolderAdapterItem folder = new FolderAdapterItem(new File(Globals.getRecycleBinFolder()));

		folder.mIsRecycleBin = true;

		folder.mImages = Globals.mDatabaseWrapper.loadRecycleBinItems();

		// 1: always visible, 3: visible only when it contains items
		if(Globals.recycleBinVisibility == Globals.RECYCLE_BIN_VISIBILITY_ALWAYS
				|| (Globals.recycleBinVisibility == Globals.RECYCLE_BIN_VISIBILITY_IF_NOT_EMPTY && folder.mImages.size() > 0))
			folders.add(0, folder);
	}

	/**
	 * Linear search by exact path string; returns null when there is no match.
	 */
	public static FolderAdapterItem getFolder(String path, ArrayList<FolderAdapterItem> folders)
	{
		int foldersSize = folders.size();
		for(int i = 0; i < foldersSize; ++i)
		{
			FolderAdapterItem item = folders.get(i);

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
		// Finds the service by comparing the class name of each running service reported by
		// ActivityManager.
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE))
		{
			if ("com.dordavio.quicksimplegallery.services.LongTaskService".equals(service.service.getClassName()))
			{
				return true;
			}
		}
		return false;
	}

	/**
	 * Broadcasts progress through LocalBroadcastManager, so only receivers registered there for
	 * this action receive it. The extras are max and progress.
	 */
	public static void sendUpdateLongTaskServiceProgressBroadcast(int progress, int max)
	{
		Intent intent = new Intent("com.dordavio.quicksimplegallery.longtaskservice.updateprogress");
		intent.putExtra("max", max);
		intent.putExtra("progress", progress);
		LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
	}

	/**
	 * Uses only the URI's path, so a content URI whose path has no file extension gives null.
	 */
	public static String getMimeType(Uri uri)
	{
		if(uri == null)
			return null;

		return CommonFunctions.getMimeType(uri.getPath());
	}

	/**
	 * A null path gives an empty string, while an empty path gives null, so callers that treat
	 * both as unknown must check for both. The extension is lowercased before lookup, so 'IMG.JPG'
	 * yields 'image/jpeg'.
	 */
	public static String getMimeType(String path)
	{
		if(path == null)
			return "";

		if(path.equals(""))
			return null;

		try
		{
			String extension    = CommonFunctions.getExtension(path);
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

	/**
	 * Takes the text after the last dot anywhere in the string, so a dot in a folder name counts;
	 * '/a.b/file' gives 'b/file'. Returns null when there is no dot.
	 */
	public static String getExtension(String filePath)
	{
		if (filePath == null)
			return null;

		int indexOfLastDot = filePath.lastIndexOf(".");
		if (indexOfLastDot != -1) {
			return filePath.substring(indexOfLastDot + 1, filePath.length());
		} else {
			return null;
		}
	}

	/**
	 * Looks up an image's _ID by its DATA path in the primary external images collection. Returns
	 * 0 when no row matches or the query returns no cursor.
	 */
	public static int GetMediaStoreImageIdFromPath2(String path, Context context)
	{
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

	/**
	 * Searches every external volume's image collections and then the video ones, returning the
	 * first non-zero _ID found. Returns 0 when nothing matches. A failing query is logged and the
	 * next collection is tried.
	 */
	public static int GetMediaStoreImageIdFromPath(String path, Context context) {

		ArrayList<Uri> imageUris = new ArrayList<Uri>();
		ArrayList<Uri> videoUris = new ArrayList<Uri>();

		getContentUris(imageUris, videoUris);

		int id = 0;

		for(int j = 1; j <= 2; ++j) {
			ArrayList<Uri> currentUris = imageUris;
			if(j == 2)
				currentUris = videoUris;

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

	/**
	 * Reverse lookup of a file path by image _ID in the primary external images collection.
	 * Returns null if the ID is not found.
	 */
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

	/**
	 * Wraps the file in a FileProvider URI under the authority '<package>.provider'. A path
	 * outside the provider's configured roots makes getUriForFile throw IllegalArgumentException,
	 * which is logged and gives null.
	 */
	public static Uri getFileUriFinal(String path, Activity activity)
	{
		if(path == null)
			return null;

		Uri uri = null;
		try
		{
			uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".provider", new File(path));
		}
		catch (IllegalArgumentException | NullPointerException e)
		{
			e.printStackTrace();
		}

		return uri;
	}

	/**
	 * Shows the system chooser for the single-file share intent.
	 */
	public static void shareOneImage(String imagePath, Activity activity)
	{
		Intent shareIntent = getOneImageShareIntent(imagePath, activity);

		activity.startActivity(Intent.createChooser(shareIntent,  Globals.mApplicationContext.getResources().getString(R.string.general_shareUsing) ) );
	}

	/**
	 * Builds an ACTION_SEND intent that carries the file's URI as EXTRA_STREAM. The MIME type
	 * comes from the extension when possible and from the content resolver otherwise.
	 * addIntentFlags grants the receiving app read access, and write access too below API 30.
	 */
	public static Intent getOneImageShareIntent(String imagePath, Activity activity)
	{
		Intent shareIntent = new Intent(Intent.ACTION_SEND);
		Uri possibleUri = FolderPermissionsHelper.getUriFromPathOrUri(imagePath, activity);
		String mimeType = getMimeType(imagePath);
		shareIntent.setType(mimeType != null ? mimeType : activity.getContentResolver().getType(possibleUri));
		addIntentFlags(shareIntent);
		shareIntent.putExtra(Intent.EXTRA_STREAM, possibleUri);

		return shareIntent;
	}

	/** Determine the space between the first two fingers */
	public static double getTwoFingerSpacing(MotionEvent event)
	{
		// Any pointer count other than two returns -1 as a sentinel.
		if(event.getPointerCount() != 2)
		{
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

		// The midpoint is truncated to whole pixels, so (10,20) and (15,31) give (12,25).
		float x = (x1 + (x2 - x1) / 2);
		float y = (y1 + (y2 - y1) / 2);
		return new Point((int)x, (int)y);
	}

	/**
	 * The edit result returns under ACTIVITY_REQUEST_EDIT_IMAGE. Any failure, including no app
	 * handling the intent, shows a toast instead.
	 */
	public static void editOneImage(String imagePath, Activity activity)
	{
		try
		{
			activity.startActivityForResult(CommonFunctions.getOneImageEditIntent(imagePath, activity), Globals.ACTIVITY_REQUEST_EDIT_IMAGE);
		}
		catch(Exception e)
		{
			e.printStackTrace();
			Toast.makeText(activity, "Can not edit image, please contact support: " + e.getMessage(), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Builds ACTION_EDIT with the file's URI as both the data and EXTRA_STREAM. It adds the
	 * 'scale' and 'noFaceDetection' boolean extras for the receiving editor.
	 */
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

	/**
	 * Picks the folder painter for the current style, and nested folder views
	 * (ListOfFoldersAndImagesView) use their own style setting. Inside a MainFragmentActivity, the
	 * painter is marked as picking when the activity was opened by a pick intent. The style must
	 * be one of the four listed, or painter stays null.
	 */
	public static BasePainter getFoldersPainter(ListOfSomethingView aView, Context aContext)
	{
		int foldersViewStyle = Globals.foldersViewStyle;
		// nested folders have their own view style
		if (aView instanceof ListOfFoldersAndImagesView)
			foldersViewStyle = Globals.nestedFoldersViewStyle;

		BasePainter painter = null;
		switch (foldersViewStyle)
		{
			case Globals.FOLDERS_VIEW_STYLE_BASIC : painter = new BasicFolderPainter(aView, aContext); break;
			case Globals.FOLDERS_VIEW_STYLE_VERTICALLY_CENTERED : painter = new CenteredTextFolderPainter(aView, aContext); break;
			case Globals.FOLDERS_VIEW_STYLE_CLEAN_THUMBNAIL : painter = new CleanThumbnailFolderPainter(aView, aContext); break;
			case Globals.FOLDERS_VIEW_STYLE_LIST : painter = new ListFolderPainter(aView, aContext); break;
		}

		if (aContext instanceof MainFragmentActivity)
			painter.mIsPicking = ((MainFragmentActivity) aContext).mIsFromPickingIntent != BaseActivity.PICK_INTENT_NO;

		return painter;
	}

	/**
	 * View properties stored in the database for this view, when present, override the global
	 * images style. Unknown styles give null.
	 */
	public static BasePainter getImagesPainter(ListOfSomethingView aView, int aViewType, String aViewName, Context aContext)
	{
		DatabaseCreator.TableViewProperties properties = Globals.mDatabaseWrapper.loadViewProperties(aViewType, aViewName);
		int imagesViewStyle = Globals.imagesViewStyle;
		// stored properties of this view override the global style
		if (properties != null)
			imagesViewStyle = properties.viewStyle;

		if (imagesViewStyle == Globals.IMAGES_VIEW_STYLE_MOSAIC)
			return new MosaicImagePainter(aView);
		else if (imagesViewStyle == Globals.IMAGES_VIEW_STYLE_GRID)
			return new GridImagePainter(aView);
		else if (imagesViewStyle == Globals.IMAGES_VIEW_STYLE_LIST)
			return new ListImagePainter(aView, aContext);

		return null;
	}

	// black for light colors, white for dark ones
	public static int getContrastColor(int aColor)
	{
		// Uses weighted luminance, 0.299 R + 0.587 G + 0.114 B, scaled to 0..1. For example, pure
		// yellow gives (255*0.299 + 255*0.587)/255 = 0.886, so darkness is 0.114 < 0.5 and black
		// is returned.
		double darkness = 1.0 - (Color.red(aColor) * 0.299 + Color.green(aColor) * 0.587 + Color.blue(aColor) * 0.114) / 255.0;
		int value = darkness < 0.5 ? 0 : 255;
		return Color.argb(255, value, value, value);
	}

	/**
	 * Returns the NUL character past the end of the string, and the natural-sort loops use that as
	 * an end marker.
	 */
	static char charAt(String s, int i)
	{
		if (i >= s.length())
			return (char) 0;
		else
			return s.charAt(i);
	}

	/**
	 * Both strings start at a digit run. For example, '123x' against '45x' returns +1 because b's
	 * run ends first, even though the first digits favored b; '12a' against '19a' returns -1
	 * through the bias.
	 */
	static int compareRight(String a, String b)
	{
		int bias = 0;
		int ia = 0;
		int ib = 0;

		// The longest run of digits wins.  That aside, the greatest
		// value wins, but we can't know that it will until we've scanned
		// both numbers to know that they have the same magnitude, so we
		// remember it in BIAS.
		for (;; ia++, ib++) {
		char ca = charAt(a, ia);
		char cb = charAt(b, ib);

		if (!Character.isDigit(ca) && !Character.isDigit(cb))
		  return bias;
		else if (!Character.isDigit(ca))
		  return -1;
		else if (!Character.isDigit(cb))
		  return +1;
		else if (ca < cb) {
		  if (bias == 0)
		    bias = -1;
		} else if (ca > cb) {
		  if (bias == 0)
		    bias = +1;
		} else if (ca == 0 && cb == 0)
		  return bias;
		}
	}

	/**
	 * Natural-order comparison. Spaces and zeros before a chunk are skipped, digit runs compare by
	 * magnitude through compareRight, and other characters compare by code. For example, 'img2'
	 * sorts before 'img10', because at the digits compareRight('2', '10') returns -1 since the
	 * first run is shorter.
	 */
	public static int compareByNumberInName(String aName1, String aName2)
	{
		int ia = 0, ib = 0;
		int nza = 0, nzb = 0;
		char ca, cb;
		int result;

		while (true) {
		// only count the number of zeroes leading the last number compared
		nza = nzb = 0;

		ca = charAt(aName1, ia);
		cb = charAt(aName2, ib);

		// skip over leading spaces or zeros
		while (Character.isSpaceChar(ca) || ca == '0') {
		  if (ca == '0') {
		    nza++;
		  } else {
		    // only count consecutive zeroes
		    nza = 0;
		  }

		  ca = charAt(aName1, ++ia);
		}

		while (Character.isSpaceChar(cb) || cb == '0') {
		  if (cb == '0') {
		    nzb++;
		  } else {
		    // only count consecutive zeroes
		    nzb = 0;
		  }

		  cb = charAt(aName2, ++ib);
		}

		// Process run of digits
		if (Character.isDigit(ca) && Character.isDigit(cb)) {
		  if ((result = compareRight(aName1.substring(ia), aName2.substring(ib))) != 0) {
		    return result;
		  }
		}

		if (ca == 0 && cb == 0) {
		  // The strings compare the same; the leading zeroes break the tie.
		  return nza - nzb;
		}

		if (ca < cb) {
		  return -1;
		} else if (ca > cb) {
		  return +1;
		}

		++ia;
		++ib;
		}
	}

	/**
	 * Entry point for name sorting when sort-as-numbers is on. Both names are lowercased first, so
	 * letter case never decides. When the setting is off, every pair compares equal.
	 */
	public static int sortStringByNumber(String aText1, String aText2)
	{
		if (Globals.mSortAsNumbers)
		{
			try
			{
				return (Globals.mComparingNamesByNumberFails ? compareByLeadingNumber(aText1.toLowerCase(), aText2.toLowerCase()) : compareByNumberInName(aText1.toLowerCase(), aText2.toLowerCase()));
			}
			catch (Exception aE)
			{
				// After one failure the flag stays set, and every later call uses
				// compareByLeadingNumber instead. The failing pair itself compares as equal.
				Globals.mComparingNamesByNumberFails = true;
				return 0;
			}
		}

		return 0;
	}

	/**
	 * Compares only the leading digits of each string. Names that start with digits sort before
	 * names that don't, and two numeric prefixes compare by value, so '10a' sorts after '9b'. Two
	 * names without leading digits compare equal.
	 */
	private static int compareByLeadingNumber(String aText1, String aText2)
	{
		if (Globals.mSortAsNumbers)
		{
			int start1Len = 0;
			for (int j = 0; j < aText1.length(); j++)
			{
				if (aText1.charAt(j) >= '0' && aText1.charAt(j) <= '9')
					start1Len++;
				else
					break;
			}

			int start2Len = 0;
			for (int j = 0; j < aText2.length(); j++)
			{
				if (aText2.charAt(j) >= '0' && aText2.charAt(j) <= '9')
					start2Len++;
				else
					break;
			}

			if (start1Len == 0 && start2Len == 0)
				return 0;
			else if (start1Len != 0 && start2Len == 0)
				return -1;
			else if (start1Len == 0 && start2Len != 0)
				return 1;
			else
			{
				try
				{
					double value1 = Double.parseDouble(aText1.substring(0, start1Len));
					double value2 = Double.parseDouble(aText2.substring(0, start2Len));
					if (value1 != value2)
						return (value1 > value2 ? 1 : -1);
					else
						return 0;
				}
				catch (Exception aE)
				{
					aE.printStackTrace();
					return 0;
				}
			}
		}
		else
			return 0;
	}

	/**
	 * mPattern also takes a leading minus, so "img-5" yields -5. Numbers are paired in order, and
	 * the last pair decides: "a1b2" against "a1b3" gives a negative result. A name with more numbers sorts
	 * after.
	 */
	public static int sortByNumberInName2(ImageAdapterItem aImageAdapterItem1, ImageAdapterItem aImageAdapterItem2)
	{
		if (Globals.mSortAsNumbers)
		{
			Matcher m1 = mPattern.matcher(aImageAdapterItem1.imageName);
			Matcher m2 = mPattern.matcher(aImageAdapterItem2.imageName);

			int result = 0;
			while (m1.find())
			{
			    if (m2.find())
			    {
			    	// Numbers are parsed as doubles, so digit runs too long for a long still
			    	// compare.
			    	result = Double.compare(Double.parseDouble(m1.group()), Double.parseDouble(m2.group()));
			    }
			    else
			    	return 1;
			}
			if (m2.find())
				return -1;
			else
				return result;
		}

		return 0;
	}

	/**
	 * Reads the platform's status_bar_height dimension by name. Returns 0 if the resource is not
	 * found.
	 */
	public static int getStatusBarHeight(Activity aActivity)
	{
		int result = 0;
		int resourceId = aActivity.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0)
			result = aActivity.getResources().getDimensionPixelSize(resourceId);
		return result;
	}

	/**
	 * getNavigationBarPoint returns the bar region as (width, height). A bottom bar has y smaller
	 * than x and its height is returned; a side bar has the larger y, so 0 is returned.
	 */
	public static int getNavigationBarSize(Activity aActivity)
	{
		Point result = getNavigationBarPoint(aActivity);
		if (result.y < result.x)
			return result.y;
		else
			return 0;
	}

	/**
	 * Compares the app's usable display size with the real screen size: a narrower usable width
	 * means a side bar, and a shorter usable height means a bottom bar. For a bottom bar the
	 * status bar height is also subtracted; real height 2400, usable height 2200 and a status bar
	 * of 80 give 120.
	 */
	static Point getNavigationBarPoint(Activity aActivity)
	{
		Rect mostOuterRectangle = new Rect();
		Window window = aActivity.getWindow();

		View mRootView = window.getDecorView();// returns the whole window
		mRootView.getWindowVisibleDisplayFrame(mostOuterRectangle);// mostOuterRectangle.top is now the top of the screen but includes the statusbar height

		// top of the content view
		int mainWindowTopPosition = window.findViewById(android.R.id.content).getTop();

		// Real statusbarheight
		int statusBarHeight = getStatusBarHeight(aActivity);

		Point appUsableSize = getAppUsableScreenSize(aActivity);
		Point realScreenSize = getRealScreenSize(aActivity);

		// navigation bar on the side
		if (appUsableSize.x < realScreenSize.x)
		{
			return new Point(realScreenSize.x - appUsableSize.x, appUsableSize.y);
		}

		// navigation bar at the bottom
		if (appUsableSize.y < realScreenSize.y)
		{
			return new Point(appUsableSize.x, realScreenSize.y - appUsableSize.y - statusBarHeight);
		}

		// by default, 0, 0
		return new Point();
	}

	/**
	 * Display.getSize reports the size available to the app, without the system decorations that
	 * getRealSize includes.
	 */
	public static Point getAppUsableScreenSize(Context aContext)
	{
		WindowManager windowManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		return size;
	}

	static Point getRealScreenSize(Context aContext)
	{
		WindowManager windowManager = (WindowManager) aContext.getSystemService(Context.WINDOW_SERVICE);
		Display display = windowManager.getDefaultDisplay();
		Point size = new Point();
		display.getRealSize(size);
		return size;
	}

	/**
	 * Formats sizes above 104857.6 bytes in MB and smaller ones in KB, using 1024-based units.
	 * With the two-decimal format, 2,621,440 bytes gives '2.50 MB' and 51,200 bytes gives '50.00
	 * KB'.
	 */
	public static String getSizeNotInBytes(long aSize, DecimalFormat aDecimalFormat)
	{
		String s = "";
		float floatSize = (float) aSize;
		// above 0.1 MB the size is shown in MB
		if (floatSize > 104857.6F)
		{
			floatSize = floatSize / (1024 * 1024);
			s = aDecimalFormat.format(floatSize) + " MB";
		}
		else
		{
			floatSize = floatSize / 1024;
			s = aDecimalFormat.format(floatSize) + " KB";
		}
		return s;
	}

	/**
	 * Built once with grouping and exactly two fraction digits using the default locale's symbols,
	 * then shared. Callers must not change its settings, since every other caller sees the change.
	 */
	public static DecimalFormat getDecimalFormatWithTwoDecimals()
	{
		if (mDecimalFormat == null)
		{
			mDecimalFormat = new DecimalFormat();
			mDecimalFormat.setGroupingUsed(true);
			DecimalFormatSymbols symbols = mDecimalFormat.getDecimalFormatSymbols();
			mDecimalFormat.setDecimalFormatSymbols(symbols);
			mDecimalFormat.setMaximumFractionDigits(2);
			mDecimalFormat.setMinimumFractionDigits(2);
		}
		return mDecimalFormat;
	}

	/**
	 * Formats epoch milliseconds with the user's date format and time format, joined by a space.
	 */
	public static String getFormattedDate(long aDateAndTime)
	{
		String date = "";
		java.text.DateFormat dateFormat = android.text.format.DateFormat.getDateFormat(Globals.mApplicationContext);
		java.text.DateFormat timeFormat = android.text.format.DateFormat.getTimeFormat(Globals.mApplicationContext);

		date = dateFormat.format(aDateAndTime) + " " + timeFormat.format(aDateAndTime);

		return date;
	}

	// returns the media store id of the file, 0 if not found, -1 if the query failed
	public static long getMediaItemIdFromProvider(Uri aUri, Context aContext, String aFilePathName)
	{
		long id = 0;

		String[] projection = { MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA };
	    // Matches the file path against the DATA column of the given collection URI. When several
	    // rows match, the first row's ID is used.
	    Cursor cursor = aContext.getContentResolver().query(aUri, projection, MediaStore.Images.Media.DATA + "=?", new String[] { aFilePathName }, null);
	    if (cursor == null)
	    	return -1;
	    if (cursor.getCount() > 0)
	    {
	    	cursor.moveToFirst();
		    int columnIndex = cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID);
		    id = cursor.getLong(columnIndex);
	    }
	    cursor.close();
		return id;
	}

	/**
	 * Deletes MediaStore rows whose DATA equals aFile from every external volume's image and video
	 * collections.
	 */
	public static int deleteFromMediaDB(Context aContext, String aFile)
	{
		if (aFile == null)
			return -1;
		if (aContext == null)
			return -1;

		ArrayList<Uri> contentUris = new ArrayList<Uri>();
		ArrayList<Uri> videoUris = new ArrayList<Uri>();
		CommonFunctions.getContentUris(contentUris, videoUris);

		int imagesDeleted = 0;
		int videosDeleted = 0;
		for (Uri contentUri : contentUris)
		{
			imagesDeleted += Globals.mApplicationContext.getContentResolver().delete(contentUri,
					MediaStore.Images.Media.DATA + " = ?", new String[] { aFile });
		}
		for (Uri contentUri : videoUris)
		{
			videosDeleted += Globals.mApplicationContext.getContentResolver().delete(contentUri,
					MediaStore.Images.Media.DATA + " = ?", new String[] { aFile });
		}

		// Rows removed across all image and video content uris. -1 is returned only for a null file
		// or context.
		int totalFilesDeleted = imagesDeleted + videosDeleted;

		return totalFilesDeleted;
	}

	public static void notifyMediaScannerToRescanFile(String aFilePathName)
	{
		Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.parse("file://" + aFilePathName));

		Globals.mApplicationContext.sendBroadcast(intent);
	}

	/**
	 * Hands all paths to MediaScannerConnection in one call, without MIME types or a completion
	 * callback. Null or empty input does nothing.
	 */
	public static void notifyMediaScannerToRescanFiles(ArrayList<String> aFilePathNames)
	{
		if (aFilePathNames != null && aFilePathNames.size() != 0)
		{
			String[] filePathNames = new String[aFilePathNames.size()];
			int j = 0;
			for (String filePathName : aFilePathNames)
			{
				filePathNames[j] = filePathName;
				j++;
			}

			MediaScannerConnection.scanFile(Globals.mApplicationContext, filePathNames, null, null);
		}
	}

	/**
	 * Opens the folder picker with isCopy telling it whether the operation is a copy. The chosen
	 * folder returns under ACTIVITY_REQUEST_PICK_FOLDER.
	 */
	public static void askForCopyFolder(Activity aActivity, boolean aCopyFileOperation)
	{
		Intent intent = new Intent(aActivity, PickCopyFolderActivity.class);
		intent.putExtra("isCopy", aCopyFileOperation);
		aActivity.startActivityForResult(intent, Globals.ACTIVITY_REQUEST_PICK_FOLDER);
	}

	/**
	 * Handles only ACTIVITY_REQUEST_ASK_FOR_PERMISSION, and checks only grantResults[0]. On a
	 * grant it records that permission was received and restarts the folder scanner with a forced
	 * reload. On a denial it shows, once per process, a dialog whose dismissal and OK button both
	 * request the permission again.
	 */
	public static void onRequestPermissionsResult(int requestCode, String not_used[], int[] grantResults, Activity aActivity, final FragmentManager manager)
	{
		if (requestCode == Globals.ACTIVITY_REQUEST_ASK_FOR_PERMISSION)
		{
			// Check if the permission has been granted
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
			{
				Globals.receivedPermissionAtLeastOnce = true;
				PreferencesManager.saveReceivedPermissionAtLeastOnceToPreferences(aActivity, true);
				Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
			}
			else
			{
				if (mAlreadyAskedForWritePermission)
					return;
				mAlreadyAskedForWritePermission = true;
				// explain that the permission is needed, then ask again
				try
				{
					final CustomizableDialogFragment dialogFragment = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(R.string.general_permissionDenied, R.string.general_errorPermissionToReadFoldersNeeded);
					dialogFragment.setOnDismissListener(new DialogInterface.OnDismissListener()
					{
				      @Override
				      public void onDismiss(DialogInterface aDialogInterface)
				      {
				      	//ask again
						CommonFunctions.askForWriteExternalStoragePermissions(aActivity);
				      }
					});
					dialogFragment.addPositiveButton(R.string.general_ok, new DialogButtonClickedProcessor()
					{
						@Override
						public void onButtonClick()
						{
							CommonFunctions.askForWriteExternalStoragePermissions(aActivity);
							dialogFragment.dismiss();
						}
					});
					dialogFragment.show(manager, "customizable_dialog");
				}
				catch (Exception aE)
				{
					aE.printStackTrace();
				}
			}
		}
	}

	/**
	 * Compares era, year and day of year, so the time of day is ignored. A null on either side
	 * gives false.
	 */
	public static boolean isSameDay(Calendar aCalendar1, Calendar aCalendar2)
	{
		if (aCalendar1 == null || aCalendar2 == null)
			return false;
		else
			return aCalendar1.get(Calendar.ERA) == aCalendar2.get(Calendar.ERA) && aCalendar1.get(Calendar.YEAR) == aCalendar2.get(Calendar.YEAR) &&
					aCalendar1.get(Calendar.DAY_OF_YEAR) == aCalendar2.get(Calendar.DAY_OF_YEAR);
	}

	public static boolean isSameYear(Calendar aCalendar1, Calendar aCalendar2)
	{
		if (aCalendar1 == null || aCalendar2 == null)
			return false;
		else
			return aCalendar1.get(Calendar.ERA) == aCalendar2.get(Calendar.ERA) && aCalendar1.get(Calendar.YEAR) == aCalendar2.get(Calendar.YEAR);
	}

	/**
	 * Week numbers follow each Calendar's own rules for the first day of the week.
	 */
	public static boolean isSameWeek(Calendar aCalendar1, Calendar aCalendar2)
	{
		if (aCalendar1 == null || aCalendar2 == null)
			return false;
		else
			return aCalendar1.get(Calendar.ERA) == aCalendar2.get(Calendar.ERA) && aCalendar1.get(Calendar.YEAR) == aCalendar2.get(Calendar.YEAR) &&
					aCalendar1.get(Calendar.WEEK_OF_YEAR) == aCalendar2.get(Calendar.WEEK_OF_YEAR);
	}

	public static boolean isSameMonth(Calendar aCalendar1, Calendar aCalendar2)
	{
		if (aCalendar1 == null || aCalendar2 == null)
			return false;
		else
			return aCalendar1.get(Calendar.ERA) == aCalendar2.get(Calendar.ERA) && aCalendar1.get(Calendar.YEAR) == aCalendar2.get(Calendar.YEAR) &&
					aCalendar1.get(Calendar.MONTH) == aCalendar2.get(Calendar.MONTH);
	}

	/**
	 * Maps a 1-based month (1 for January) to its localized name, and anything else to an empty
	 * string. Calendar.MONTH values start at 0, so callers passing them must add 1.
	 */
	public static String getMonthName(int aMonth)
	{
		switch(aMonth)
		{
			case 1 : return getString(R.string.general_january);
			case 2 : return getString(R.string.general_february);
			case 3 : return getString(R.string.general_march);
			case 4 : return getString(R.string.general_april);
			case 5 : return getString(R.string.general_may);
			case 6 : return getString(R.string.general_june);
			case 7 : return getString(R.string.general_july);
			case 8 : return getString(R.string.general_august);
			case 9 : return getString(R.string.general_september);
			case 10 : return getString(R.string.general_october);
			case 11 : return getString(R.string.general_november);
			case 12 : return getString(R.string.general_december);
		}

		return "";
	}

	public static void setToolbarBackground(Toolbar aToolbar, Context aContext)
	{
		aToolbar.setBackgroundColor(ThemeManager.getPrimaryColor(aContext));
	}

	public static void setStatusBarColor(Activity aActivity)
	{
		setStatusBarColor(aActivity, ThemeManager.getStatusBarBackgroundColor(aActivity));
	}

	/**
	 * Decodes an image from a content URI for display at about aReqWidth x aReqHeight, opening the
	 * URI three times: for metadata (the orientation), for the bounds, and for the sampled decode.
	 * Bounds are swapped for quarter-turn orientations so the sample size is computed against the
	 * displayed shape. The decoded bitmap is then rotated, and the unrotated one is recycled when
	 * a copy was made. IO errors give null.
	 */
	public static Bitmap getBitmap(Uri aUri, int aReqWidth, int aReqHeight)
	{
		if (aUri == null)
			return null;

		ContentResolver contentResolver = Globals.mApplicationContext.getContentResolver();
		try
		{
			// read the orientation from the metadata first
			InputStream inputStream = contentResolver.openInputStream(aUri);
			MetadataInformation metadataInformation = new MetadataInformation();
			if (inputStream != null)
			{
				try
				{
					Metadata metadata = ImageMetadataReader.readMetadata(inputStream);
					if (metadata != null)
						parseMetadata(metadataInformation, metadata, false);
				}
				catch (ImageProcessingException aE)
				{
					aE.printStackTrace();
				}
				finally
				{
					inputStream.close();
				}
			}

			// then the image bounds, swapped when the image is rotated by 90 degrees
			InputStream boundsStream = contentResolver.openInputStream(aUri);
			// Defaults of 1x1 apply when the bounds stream cannot be opened.
			int sourceWidth = 1;
			int sourceHeight;
			if (boundsStream != null)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeStream(boundsStream, null, options);
				boundsStream.close();
				sourceWidth = options.outWidth;
				sourceHeight = options.outHeight;
				if (metadataInformation.orientation == ExifInterface.ORIENTATION_ROTATE_90 || metadataInformation.orientation == ExifInterface.ORIENTATION_ROTATE_270)
				{
					sourceWidth = options.outHeight;
					sourceHeight = options.outWidth;
				}
			}
			else
				sourceHeight = 1;

			InputStream decodeStream = contentResolver.openInputStream(aUri);
			if (decodeStream != null)
			{
				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inSampleSize = getInSampleSize(sourceWidth, sourceHeight, aReqWidth, aReqHeight);
				Bitmap bitmap = BitmapFactory.decodeStream(decodeStream, null, options);
				if (bitmap != null)
				{
					Bitmap rotatedBitmap = rotateBitmap(bitmap, metadataInformation.orientation, null, Bitmap.Config.ARGB_8888);
					// rotateBitmap returns the same object when no turn was needed. Recycling only
					// when a new object came back avoids freeing the result.
					if (rotatedBitmap != bitmap)
						bitmap.recycle();
					bitmap = rotatedBitmap;
				}
				decodeStream.close();
				return bitmap;
			}
		}
		catch (IOException aE)
		{
			aE.printStackTrace();
		}

		return null;
	}

	/**
	 * Doubles the sample size until the halved source both fits the memory budget (w*h*8 bytes
	 * under the lesser of 75,000,000 bytes and the free heap) and is strictly smaller than the
	 * destination on both sides. For example, 4000x3000 into 1080x1920 goes to 2000x1500 and then
	 * 1000x750, which fits, giving 4. The loop breaks once the sample exceeds 256, so the largest
	 * value returned is 512.
	 */
	static int getInSampleSize(int srcWidth, int srcHeight, int destWidth, int destHeight)
	{
		int inSampleSize = 1;
		long availableMem = Runtime.getRuntime().maxMemory() - Runtime.getRuntime().totalMemory() + Runtime.getRuntime().freeMemory();
		long size = Math.min(75000000L, availableMem);
		// halve the source until it fits in memory and is smaller than the destination
		while (true)
		{
			if (srcWidth*srcHeight*8 < size && destWidth > srcWidth && destHeight > srcHeight)
				break;
			srcWidth /= 2;
			srcHeight /= 2;
			inSampleSize *= 2;
			if (inSampleSize > 256)
				break;
		}
		return inSampleSize;
	}

	/**
	 * A case-sensitive suffix test, so '.HEIC' is not recognized here, unlike getFileType, which
	 * lowercases.
	 */
	public static boolean isHeicImage(String filePath)
    {
    	return filePath.endsWith(".heif") || filePath.endsWith(".heic");
    }

	//type 1 = image, type 2 = video, type 0 = other file
	public static int getFileType(String aFilePath)
	{
		// Lowercases the path first, so the case of the extension does not matter. Unknown
		// extensions and files without one give FILE_TYPE_NONE.
		aFilePath = aFilePath.toLowerCase();
		if (aFilePath.endsWith(".heif") || aFilePath.endsWith(".heic") || aFilePath.endsWith(".rw2") || aFilePath.endsWith(".dng")
				|| aFilePath.endsWith(".jpeg") || aFilePath.endsWith(".jpg") || aFilePath.endsWith(".png") || aFilePath.endsWith(".gif") || aFilePath.endsWith(".bmp")
				|| aFilePath.endsWith(".mpo") || aFilePath.endsWith(".webp"))
			return Globals.FILE_TYPE_IMAGE;
		else if (aFilePath.endsWith(".mp4") || aFilePath.endsWith(".3gp") || aFilePath.endsWith(".3gpp") || aFilePath.endsWith(".avi") || aFilePath.endsWith(".mkv")
		    	|| aFilePath.endsWith(".mts") || aFilePath.endsWith(".wmv") || aFilePath.endsWith(".flv") || aFilePath.endsWith(".mpg") || aFilePath.endsWith(".mpeg")
		    	|| aFilePath.endsWith(".ts") || aFilePath.endsWith(".mov") || aFilePath.endsWith(".m4v") || aFilePath.endsWith(".m2ts") || aFilePath.endsWith(".webm")
		    	|| aFilePath.endsWith(".rmvb"))
			return Globals.FILE_TYPE_VIDEO;
		else
			return Globals.FILE_TYPE_NONE;
	}


	/**
	 * Compares the whole argument with bare extension names that have no dot. Callers must pass
	 * only the extension, such as 'JPG' from getExtension, not a path.
	 */
	static boolean isRegionDecoderSupportedExtension(String filePath)
	{
		if (filePath == null)
			return false;
		filePath = filePath.toLowerCase();
		return (filePath.equals("jpg") || filePath.equals("png") || filePath.equals("bmp") || filePath.equals("jpeg") || filePath.equals("webp") || filePath.equals("heic") || filePath.equals("heif"));
	}

	/**
	 * Decodes aSrcRect at aInSampleSize, reusing a mutable pooled bitmap as inBitmap when the pool
	 * has one. An immutable pooled bitmap is recycled and replaced by a new ARGB_8888 bitmap the
	 * size of the sampled region. If the decoder returns a different bitmap, the reuse candidate
	 * goes back to the pool. A null decoder gives null.
	 */
	static Bitmap getBitmapRegion(Rect aSrcRect, BitmapRegionDecoder aBitmapRegionDecoder, BitmapPool aBitmapPool, int aOrientation, int aInSampleSize)
	{
		if (aBitmapRegionDecoder == null)
			return null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inPreferredConfig = Bitmap.Config.ARGB_8888;
		options.inPreferQualityOverSpeed = true;
		options.inSampleSize = aInSampleSize;
		options.inMutable = true;

		Bitmap bitmapToReuse = aBitmapPool.getBitmap((aSrcRect.right - aSrcRect.left), (aSrcRect.bottom - aSrcRect.top));
		if (bitmapToReuse != null)
		{
			if (!bitmapToReuse.isMutable())
			{
				bitmapToReuse.recycle();
				bitmapToReuse = null;
			}
			else
			{
				bitmapToReuse.eraseColor(Color.TRANSPARENT);
				options.inBitmap = bitmapToReuse;
			}
		}
        if (options.inBitmap == null)
        {
        	// The target size is the region divided by the sample, so a 1024x1024 region at sample
        	// 4 gives 256x256.
        	bitmapToReuse = Bitmap.createBitmap(aSrcRect.width() / aInSampleSize, aSrcRect.height() / aInSampleSize, Bitmap.Config.ARGB_8888);
        	options.inBitmap = bitmapToReuse;
        }
		Bitmap bitmap = aBitmapRegionDecoder.decodeRegion(aSrcRect, options);
		if (bitmap != bitmapToReuse && bitmapToReuse != null)
			aBitmapPool.recycle(bitmapToReuse);

		return bitmap;
	}

    /**
     * Opens a video in an external player with ACTION_VIEW. File paths become provider URIs
     * through getFileUri, and content URIs are mapped to a URI the app holds a grant for. If the
     * player cannot be started, a toast saying no app can play the video is shown.
     */
    public static void openLocalVideo(Activity activity, ImageAdapterItem imageAdapterItem) {
        if (imageAdapterItem == null)
            return;

        try {
            String imagePath = imageAdapterItem.imagePath;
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
     * Returns the DATA column value when the provider has one and it is non-null, and the display
     * name otherwise, so the result may be a full path or only a file name. Returns null when the
     * query gives no cursor or no rows.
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
     * The same DATA lookup without the display-name fallback. A provider that rejects the column
     * throws IllegalArgumentException and a permission failure throws SecurityException; both give
     * null.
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
     * Used to decide whether a file is listed at all, accepting every image and video extension
     * the app handles. Here .mpo sits in the video group while getFileType treats it as an image,
     * but only the combined answer matters for this method.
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
     * Case-insensitive test. A null path throws.
     */
    static public boolean isJPGFileType(String path) {
        path = path.toLowerCase();

        if (path.endsWith(".jpeg") || path.endsWith(".jpg"))
            return true;

        return false;
    }

    /**
     * Decided only by the app variant that AppVersionsManager reports.
     */
    public static boolean useSpaceNavigationView() {
        return AppVersionsManager.isEZGallery();
    }


    /**
     * Only the main activity may hide its top toolbar: other activities always show it, one app
     * variant never shows it in the main activity, and otherwise the hideTopToolbar preference
     * decides.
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

    /**
     * Opens the chooser for ACTION_ATTACH_DATA, used for actions such as setting a wallpaper or
     * contact photo. The MIME type is guessed from the extension and is 'image/jpg' when unknown;
     * it is also sent as a 'mimeType' extra, and read access is granted. A null URI returns
     * without doing anything.
     */
    public static void setAs(String filePath, Activity activity) {
        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
        MimeTypeMap mimeTypeMap = MimeTypeMap.getSingleton();

        String mimeType;
        if (filePath.lastIndexOf('.') != -1)
            mimeType = mimeTypeMap.getMimeTypeFromExtension(filePath.substring(filePath.lastIndexOf('.') + 1).toLowerCase());
        else
            mimeType = null;

        if (mimeType == null)
            mimeType = "image/jpg";

        Uri uri = FolderPermissionsHelper.getUriFromPathOrUri(filePath, activity);
        if (uri == null)
            return;

        intent.setDataAndType(uri, mimeType);
        intent.putExtra("mimeType", mimeType);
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

    /**
     * Light themes also get dark status and navigation bar icons. A NoSuchMethodError from
     * setNavigationBarColor is caught and logged.
     */
    public static void setNavigationBarColor(Activity activity) {
        if (!Globals.mThemeItems.getIsDarkTheme(activity))
            setLightStatusBar(activity);

        try {
            activity.getWindow().setNavigationBarColor(ThemeManager.getPrimaryColor(activity));
        } catch (NoSuchMethodError e) {
            e.printStackTrace();
        }
    }

    /**
     * ORs the light status bar and light navigation bar flags into the existing ones, so icons
     * draw dark while the other flags stay set.
     */
    public static void setLightStatusBar(Activity activity) {
        View decor = activity.getWindow().getDecorView();
        decor.setSystemUiVisibility(decor.getSystemUiVisibility() | View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR);
    }

    /**
     * On a successful rename, the item's path and name are updated in place. Closing the dialog
     * changes nothing else.
     */
    public static void openRenameImageDialog(ImageAdapterItem imageAdapterItem, Activity activity) {
        if (imageAdapterItem == null)
            return;

        RenameImageDialogFragment renameDialog = (RenameImageDialogFragment) RenameImageDialogFragment.newInstance(imageAdapterItem.imagePath);
        renameDialog.setOnDialogClosedListener(new RenameImageDialogFragment.RenameDialogListener() {
            @Override
            public void onFileRenamed(String oldPath, String newPath) {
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
     * Combines the current EXIF orientation with a rotation step; ROTATE_90 turned right gives
     * ROTATE_180, and ROTATE_270 turned left gives ROTATE_180. Every combination that ends
     * upright, and any mirrored or unknown orientation, falls through to ORIENTATION_NORMAL.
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
     * Maps a rotation step alone to the EXIF orientation that applies it to an upright image: left
     * gives 270, right gives 90, and a half turn gives 180.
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

    /**
     * Loads the native library on every call, where a repeated load of the same library does
     * nothing. It asks the library to write a copy of sourcePath with the new orientation to
     * destinationPath. The native return code is passed through, and rotateImages treats 0 as
     * success.
     */
    public static int rotateImageWithExiv2(String sourcePath, String destinationPath, int newOrientation) {
        System.loadLibrary("exiv2-jni");
        return fstopJNI.rotateImage(sourcePath, destinationPath, newOrientation);
    }

    /**
     * Rotates every image in imagePaths. PNG, WebP and HEIF/HEIC files are decoded, turned in
     * pixels and re-encoded to a temp file; other images get only their orientation rewritten
     * natively. In both cases the temp file is copied next to the original as '.tmp', the original
     * is deleted or moved aside as '.tmp2', and the copy is renamed into its place. Progress is
     * broadcast per path, thumbnails for all paths are dropped at the end, and the result is false
     * if any image failed; a null list returns true.
     */
    public static boolean rotateImages(ArrayList<String> imagePaths, Globals.RotateType rotateType) {
        Globals.createTempFolder();

        if (imagePaths == null)
            return true;

        boolean allSucceeded = true;
        int processed = 0;

        for (String imagePath : imagePaths) {
            if (getFileType(imagePath) == Globals.FILE_TYPE_IMAGE) {
                ImageReaderHelperInfo imageReaderHelperInfo = new ImageReaderHelperInfo();
                UniversalFile backupFile = null;
                // The orientation is read from the file's metadata, so repeated rotations build on
                // each other through getNewOrientation.
                fillImageReaderHelperInfoFromFile(imagePath, null, imageReaderHelperInfo);
                int newOrientation = getNewOrientation(imageReaderHelperInfo.orientation, rotateType);

                String extension = getExtension(imagePath);
                if (extension != null)
                    extension = "." + extension;

                boolean success;
                if (extension != null && (extension.toLowerCase().equals(".png")
                        || extension.toLowerCase().equals(".webp") || extension.toLowerCase().equals(".heic")
                        || extension.toLowerCase().equals(".heif"))) {
                    // formats without exif orientation support: re-encode the rotated bitmap
                    Bitmap bitmap = rotateBitmap(imagePath, getRotationByRotateType(rotateType), null, Bitmap.Config.ARGB_8888);
                    if (bitmap != null) {
                        try {
                            // PNG ignores the quality argument because it is lossless, while WebP
                            // receives quality 0.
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
                                // HEIF output goes through HeifWriter in bitmap input mode at
                                // quality 100, and start, addBitmap, stop and close run in that
                                // order.
                                HeifWriter heifWriter = new HeifWriter.Builder(tempFilePath, bitmap.getWidth(), bitmap.getHeight(), HeifWriter.INPUT_MODE_BITMAP)
                                        .setQuality(100).build();
                                heifWriter.start();
                                heifWriter.addBitmap(bitmap);
                                heifWriter.stop(0L);
                                heifWriter.close();
                                success = true;
                            }

                            if (success) {
                                UniversalFile tempFile = new UniversalLocalFile(tempFilePath);
                                UniversalFile originalFile = UniversalFile.getInstance(imagePath);
                                UniversalFile copiedFile = UniversalFile.getInstance(imagePath + ".tmp");
                                try {
                                    success = FileUtilsNew.copyFile(tempFile, copiedFile, originalFile.getLastModified(), false);
                                    if (success) {
                                        success = originalFile.delete();
                                        // If delete reported failure, the original is moved aside
                                        // instead and success follows that move. If the move fails
                                        // too, the copy is not renamed, and the ".tmp" file stays
                                        // on disk.
                                        if (!success || originalFile.exists()) {
                                            backupFile = UniversalFile.getInstance(originalFile.getAbsolutePath() + ".tmp2");
                                            success = originalFile.renameTo(backupFile);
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
                    // Logs the orientation passed to the native call under the 'BI' tag.
                    Log.i("BI", "newExifOrientation= " + exifInterfaceOrientation);
                    Globals.createTempFolder();
                    String tempFilePath = Globals.getTempFolder() + "rotate.JPG";

                    // Cast to short before the native call. The orientation values here are small,
                    // so nothing is lost.
                    success = rotateImageWithExiv2(imagePath, tempFilePath, (short) exifInterfaceOrientation) == 0;

                    if (success) {
                        UniversalFile tempFile = new UniversalLocalFile(tempFilePath);
                        UniversalFile originalFile = UniversalFile.getInstance(imagePath);
                        UniversalFile copiedFile = UniversalFile.getInstance(imagePath + ".tmp");
                        try {
                            success = FileUtilsNew.copyFile(tempFile, copiedFile, originalFile.getLastModified(), false);
                            if (success) {
                                success = originalFile.delete();
                                boolean movedAway;
                                // The copy is renamed into place if the original was deleted or
                                // moved aside. When the delete reported failure and the move also
                                // failed, nothing is renamed, the '.tmp' copy remains and success
                                // stays false.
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

                // Only successfully rotated files are rescanned, but thumbnails are deleted for
                // every path after the loop.
                if (success)
                    notifyMediaScannerToRescanFile(imagePath);
            }

            // Counts every path, including skipped files that are not images, so progress reaches
            // imagePaths.size().
            processed++;
            sendUpdateLongTaskServiceProgressBroadcast(processed, imagePaths.size());
        }

        deleteThumbnails(imagePaths);
        return allSucceeded;
    }

    /**
     * Removes the stored thumbnails from the database and from the in-memory cache, so both are
     * regenerated.
     */
    public static void deleteThumbnails(ArrayList<String> imagePaths) {
        Globals.mDatabaseWrapper.deleteThumbnails(imagePaths);
        Globals.mThumbnailsManager.removeFromCache(imagePaths);
    }


    /**
     * Strips a final dot and the non-dot characters after it at the end of the string, so
     * '/a/b.c/photo.jpg' gives '/a/b.c/photo'. A name without a dot stays unchanged, and a
     * trailing lone dot is kept because at least one character must follow it.
     */
    public static String getFileWithoutExtension(String filePath) {
        return filePath.replaceFirst("[.][^.]+$", "");
    }

    /**
     * Recycle bin files are named by UUID plus the original extension, as in '<bin
     * folder><uuid>.jpg'.
     */
    public static String getRecycleBinFilePath(String uuidString, String filePath) {
        final String ext = getExtension(filePath);

        String recycleFilePath = Globals.getRecycleBinFolder() + uuidString + "." + ext;
        return recycleFilePath;
    }

    /**
     * Items with a null recycle bin UUID are skipped.
     */
    public static ArrayList<String> getListOfRecycleBinUuids(ArrayList<ImageAdapterItem> imageAdapterItems) {
        ArrayList<String> recycleBinUuids = new ArrayList<>();

        for (ImageAdapterItem imageAdapterItem : imageAdapterItems) {
            if (imageAdapterItem.recycleBinUuid != null) {
                recycleBinUuids.add(imageAdapterItem.recycleBinUuid);
            }
        }

        return recycleBinUuids;
    }

    /**
     * Clearing runs in RecycleBinCleanerService with clearAll set. The toast only confirms that
     * clearing has started.
     */
    public static void emptyRecycleBin(Activity activity) {
        Intent serviceIntent = new Intent(Globals.mApplicationContext, RecycleBinCleanerService.class);
        serviceIntent.putExtra("clearAll", true);
        Globals.mApplicationContext.startService(serviceIntent);

        Toast.makeText(activity, R.string.recycleBin_startedDeletingRecycleBin, Toast.LENGTH_SHORT).show();
    }

    /**
     * Picks a string for exactly one, for exactly two, or for any other count, zero included.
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
     * Joins the non-zero counts with ', ' in the order photos, videos, folders, so 3 photos and 1
     * folder give '3 <photos>, 1 <folder>'. When all counts are zero the result is null.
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

    /**
     * Hands removal to LongTaskService as a TASK_REMOVE_FROM_RECYCLE_BIN job keyed by the items'
     * recycle bin UUIDs. The work runs asynchronously in the service.
     */
    public static void removeImagesFromRecycleBin(ArrayList<ImageAdapterItem> imageAdapterItems) {
        final ArrayList<String> recycleBinUuids = getListOfRecycleBinUuids(imageAdapterItems);

        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", LongTaskService.TASK_REMOVE_FROM_RECYCLE_BIN);
        bundle.putStringArrayList("selectedUuids", recycleBinUuids);
        serviceIntent.putExtras(bundle);

        Globals.mApplicationContext.startService(serviceIntent);
    }

    /**
     * Queues a TASK_DELETE_IMAGES job in LongTaskService for the given paths. The method returns
     * before any file is deleted.
     */
    public static void deleteImages(ArrayList<String> selectedImagePaths) {
        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", LongTaskService.TASK_DELETE_IMAGES);
        bundle.putStringArrayList("selectedImages", selectedImagePaths);
        serviceIntent.putExtras(bundle);

        Globals.mApplicationContext.startService(serviceIntent);
    }

    /**
     * Queues a TASK_MOVE_TO_RECYCLE_BIN job in LongTaskService for the given paths.
     */
    public static void moveImagesToRecycleBinUsingSAF(ArrayList<String> imagePaths) {
        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", LongTaskService.TASK_MOVE_TO_RECYCLE_BIN);
        bundle.putStringArrayList("selectedImages", imagePaths);
        serviceIntent.putExtras(bundle);

        Globals.mApplicationContext.startService(serviceIntent);
    }

    /**
     * Queues the MediaStore variant of the recycle bin move in LongTaskService for the given
     * paths.
     */
    public static void moveImagesToRecycleBinUsingMediaStore(ArrayList<String> imagePaths) {
        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);

        Bundle bundle = new Bundle();
        bundle.putInt("taskType", LongTaskService.TASK_MOVE_TO_RECYCLE_BIN_USING_MEDIA_STORE);
        bundle.putStringArrayList("selectedImages", imagePaths);
        serviceIntent.putExtras(bundle);

        Globals.mApplicationContext.startService(serviceIntent);
    }

    /**
     * Builds '<w> x <h>, <size>[ (<n> bytes)], <MP> MP' into ret, reusing the caller's
     * StringBuilder and DecimalFormat when given. Sizes above 0.1 MB use MB and smaller ones use
     * KB, both 1024-based. Megapixels are width*height divided by 100000 in integer arithmetic and
     * then by 10, so 4000x3000 gives 12 MP and 4032x3024 gives 12.1 MP.
     */
    public static String getMediaSizeString(long numBytes, int width, int height, StringBuilder ret, DecimalFormat decimalFormat, boolean showMpAndBytesSize) {
        if (decimalFormat == null) {
            decimalFormat = new DecimalFormat();
            decimalFormat.setGroupingUsed(true);
            decimalFormat.setDecimalFormatSymbols(decimalFormat.getDecimalFormatSymbols());
            decimalFormat.setMaximumFractionDigits(2);
        }

        if (ret == null)
            ret = new StringBuilder();

        // Cleared first so that a reused builder starts empty.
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

        // The dimensions are prepended by inserting at index 0 in reverse order: ', ', then the
        // height, ' x ', and the width.
        if (width > 0 && height > 0) {
            if (ret.length() != 0)
                ret.insert(0, ", ");
            ret.insert(0, Integer.toString(height));
            ret.insert(0, " x ");
            ret.insert(0, Integer.toString(width));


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

    /**
     * Opens this app's own store listing.
     */
    public static void openPlayStore(Activity activity) {
        openPlayStore(activity, activity.getApplicationContext().getPackageName());
    }

    public static void openPlayStore(Context context, String appId) {
        try {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + appId)));
        } catch (ActivityNotFoundException anfe) {
            context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + appId)));
        }
    }


    /**
     * Renames within the same folder and returns null on success or an error message otherwise. A
     * destination that already exists is an error unless it has the same name, which counts as
     * success with nothing done. Exceptions return their message.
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
     * Adds one FolderAdapterItem per subfolder of parentFolderPath, skipping folders that contain
     * a .nomedia file when followNomediaFile is on. It then appends all scanned images for the
     * folder from the folder scanner data. Progress is reported every 50 entries, counting files
     * as well as folders. folderAdapterItems may be null to collect only images, but
     * imageAdapterItems must not be.
     */
    public static void loadFolderData(String parentFolderPath, ArrayList<FolderAdapterItem> folderAdapterItems, ArrayList<ImageAdapterItem> imageAdapterItems, LoadingExplorerDataProgressListener loadingExplorerDataProgressListener) {
        int cnt = 0;
        File file = new File(parentFolderPath);
        File[] files = file.listFiles();
        if (files != null) {
            int numFiles = files.length;

            for (File child : files) {
                cnt++;
                if (loadingExplorerDataProgressListener != null && cnt % 50 == 0)
                    loadingExplorerDataProgressListener.onProgressChanges(cnt, numFiles);

                if (!child.isDirectory())
                    continue;

                //check .nomedia file
                if (Globals.followNomediaFile) {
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


    /**
     * Grabs a frame from a file path or a granted content URI at the video's duration in
     * microseconds, capped at 2,000,000; that is the frame at 2 seconds, or at the end of a
     * shorter clip. A missing duration makes parseLong throw, which is caught and gives null.
     */
    public static Bitmap getVideoFrame(String imagePath) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            if (isFromCustomUri(imagePath)) {
                Uri treeUri = FolderPermissionsHelper.getUriWithPermissionForUri(Uri.parse(imagePath));
                retriever.setDataSource(Globals.mApplicationContext, treeUri);
            } else {
                retriever.setDataSource(imagePath);
            }

            long timeBetweenFrames = Long.parseLong(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            timeBetweenFrames *= 1000;
            timeBetweenFrames = Math.min(timeBetweenFrames, 2000000);
            return retriever.getFrameAtTime(timeBetweenFrames);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
            return null;
        } catch (RuntimeException e) {
            e.printStackTrace();
            return null;
        } finally {
            try {
                // release is attempted on every path. Its runtime failures are ignored, and an
                // IOException is rethrown unchecked.
                retriever.release();
            } catch (RuntimeException ex) {
                // Ignore failures while cleaning up.
            } catch (IOException ex) {
                throw new RuntimeException(ex);
            }
        }
    }


    /**
     * Shows the premium upsell dialog with the given message, except when the purchase is already
     * made, for one app variant, or outside an AppCompatActivity. Returns whether the dialog was
     * shown.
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

    /**
     * The dialog's OK button simply dismisses it.
     */
    public static void showThankYouDialog(BaseActivity aBaseActivity) {
        CustomizableDialogFragment dialogFragment = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(getString(R.string.general_thankYou), getString(R.string.general_thankYouForPurchase));
        dialogFragment.addPositiveButton(R.string.general_ok, () ->
        {
            dialogFragment.dismiss();
        });

        dialogFragment.show(aBaseActivity.getSupportFragmentManager(), "customizable_dialog");
    }

    /**
     * Returns (0, 0) when the video cannot be read or lacks width or height metadata, because
     * parseInt of a null string throws and the exception is caught.
     */
    public static Point getVideoResolution(String aFilePath) {
        Point resolution = new Point(0, 0);
        MediaMetadataRetriever retriever = null;

        try {

            //use one of overloaded setDataSource() functions to set your data source
            retriever = new MediaMetadataRetriever();

            if (CommonFunctions.isFromCustomUri(aFilePath))
                retriever.setDataSource(Globals.mApplicationContext, Uri.parse(aFilePath));
            else
                retriever.setDataSource(aFilePath);

            String height = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT);

            String width = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH);

            resolution.set(Integer.parseInt(width), Integer.parseInt(height));

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (retriever != null) {
                try {
                    retriever.release();
                } catch (Exception ex) {
                    // Ignore failures while cleaning up.
                }
            }
        }

        return resolution;
    }

    /**
     * Adds ', ' only when both parts are non-empty. An empty or null part returns the other one
     * unchanged, so ('ISO-100', '') gives 'ISO-100'.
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
     * Builds a one-line camera summary in the order ISO, focal length, exposure bias, f-number and
     * exposure time, skipping missing values, as in 'ISO-100, 26mm, f/1.8, 1/120s'.
     */
    public static String getPhotoInfoLine(MetadataInformation aMetadataInformation) {
        String line = CommonFunctions.addCommaAndString("", aMetadataInformation.isoEquivalent == null ? "" : "ISO-" + Integer.toString(aMetadataInformation.isoEquivalent));

        if (aMetadataInformation.focalLength != null) {
            String focalLengthStr;
            // Truncated to a whole number and compared with the original, so 26.0 prints as '26mm'
            // and 4.25 as '4.25mm'.
            float rounded = aMetadataInformation.focalLength.longValue();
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
     * Converts decimal degrees to whole degrees, minutes and seconds, truncating each part, and
     * adds a hemisphere letter. For example, -33.5 as a latitude gives 33°30'0"S.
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
            if (countryName != null && !countryName.equals(""))
                if (!readableAddress.contains(countryName))
                    readableAddress += ", " + address.getCountryName();
        }
        return readableAddress;
    }

    /**
     * Reads a raw resource line by line and joins the lines without a separator, so line breaks
     * are dropped. An IO error gives null.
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
        } finally {
            closeInputStreamQuietly(inputStream);
        }
        return text.toString();
    }

    /**
     * Starts the in-app purchase flow for this activity.
     */
    public static void openPurchaseApp(Activity aActivity) {
        InAppPurchase purchaseFlow = new InAppPurchase(aActivity);
        purchaseFlow.performPurchaseFlow();
    }

    /**
     * Opens the PIN or pattern dialog, passing whether a PIN is currently in use. Whichever one
     * the user creates becomes Globals.currentProtectionString, protection is switched on, and
     * isUsingPin records the kind. savePreferences stores the result before the caller's listener,
     * if any, is notified.
     */
    public static void askForNewPinPassword(FragmentManager aSupportFragmentManager, PinPatternDialogFragment.OnNewPinPatternListener aNewPinPatternListener) {
        PinPatternDialogFragment pinPatternDialogFragment = PinPatternDialogFragment.newInstance(1, null, Globals.isUsingPin);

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
     * From API 29 (Q) there is one image collection and one video collection per external volume,
     * such as built-in storage and an SD card. Earlier releases use the single
     * EXTERNAL_CONTENT_URI pair. Both lists are appended to, not cleared.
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

    /**
     * Maps each UUID to the original path of its recycle bin item loaded from the database,
     * keeping the input order. Every UUID must belong to a stored recycle bin item.
     */
    public static ArrayList<String> getUniqueTargetFoldersForSelectedRecycleBinItems(ArrayList<String> aRecycleBinUuids) {
        ArrayList<ImageAdapterItem> items = Globals.mDatabaseWrapper.loadRecycleBinItems();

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

    /**
     * When all files go through the storage access framework, folder grants are checked by
     * FolderPermissionsHelper. Otherwise only folders that need the SD card picker matter, and
     * true means the picker was needed.
     */
    public static boolean checkPermissionsForFolders(ArrayList<String> aFolders, AppCompatActivity aActivity) {
        if (Globals.mustUseSAFForAllFiles())
            return FolderPermissionsHelper.checkFoldersPermissions(aFolders, aActivity);
        else
            return showStorageAccessFrameworkPickerForSDCardIfNeededByStrings(aActivity, aFolders);
    }

    /**
     * Single-folder form of checkPermissionsForFolders.
     */
    public static boolean checkPermissionsForFolder(String aFolder, AppCompatActivity aActivity) {
        ArrayList<String> folders = new ArrayList<>();

        folders.add(aFolder);
        return checkPermissionsForFolders(folders, aActivity);
    }


    /**
     * Posts the toast to the main looper, so this can be called from services and background
     * threads.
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
     * Replaces any flags already on the intent, because it uses setFlags rather than addFlags.
     * From API 30 (R) only read access is granted; earlier releases grant both read and write.
     */
    public static void addIntentFlags(Intent intent) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.R) {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
    }



    /**
     * Starts the main activity from the given one; null does nothing.
     */
    public static void showMainActivity(Activity aCurrentActivity) {
        if (aCurrentActivity == null)
            return;

        Intent intent = new Intent(aCurrentActivity, MainFragmentActivity.class);
        aCurrentActivity.startActivity(intent);
    }



    /**
     * True when the app's first install time is earlier than a fixed cutoff built in the device's
     * default time zone. The month is written as a 1-based number minus 1 because Calendar months
     * start at 0, and the seconds and milliseconds keep the current time's values. A missing
     * package gives false.
     */
    public static boolean isOriginalProVersion() {
        try {
            long installTimestamp = Globals.mApplicationContext.getPackageManager().getPackageInfo(Globals.mApplicationContext.getPackageName(), 0).firstInstallTime;

            Calendar calendar = Calendar.getInstance();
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
     * From API 30 (R) the system shows its own confirmation for deleting the given MediaStore
     * URIs, and the launcher receives the user's answer. Earlier releases return without doing
     * anything.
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

    /**
     * Collects MediaStore URIs for paths inside the public downloads folder. The trailing '/'
     * keeps a sibling folder whose name only starts with the same text from matching. Paths that
     * MediaStore does not know are skipped.
     */
    public static ArrayList<Uri> getUrisFromDownloadsFolders(ArrayList<String> aPaths) {
        ArrayList<Uri> downloadsFolderUris = new ArrayList<>();
        File downloadFolder = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        if (downloadFolder == null)
            return downloadsFolderUris;
        String downloadsStr = downloadFolder.getAbsolutePath() + "/";

        for (String path : aPaths) {
            if (path.startsWith(downloadsStr)) {
                Uri uri = CommonFunctions.GetMediaStoreURIFromPath(path, Globals.mApplicationContext);
                if (uri != null)
                    downloadsFolderUris.add(uri);
            }
        }

        return downloadsFolderUris;
    }

    /**
     * Same downloads-folder test as getUrisFromDownloadsFolders, but returns the matching paths
     * themselves.
     */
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
     * One pinch step for the list item height: it grows by 10 when the second distance is larger
     * and shrinks by 10 otherwise, equal distances included, and never goes below 80.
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


    /**
     * Shows the featured-features dialog with a fixed version label.
     */
    public static void openFeaturedFeaturesDialog(FragmentManager aSupportFragmentManager) {
        FeaturedFeaturesFragmentDialog dialogFragment = FeaturedFeaturesFragmentDialog.newInstance("Version 1.145", 1);
        dialogFragment.show(aSupportFragmentManager, "customizable_dialog");
    }

    /**
     * Formats as 'MM:SS', with 'H:' prefixed only when the hours are non-zero, truncating partial
     * seconds. For example, 3,725,400 ms gives '1:02:05' and 65,000 ms gives '01:05'. Zero or
     * negative input gives an empty string.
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
        durationString += String.format(Locale.ENGLISH, "%02d", minutes) + ":" + String.format(Locale.ENGLISH, "%02d", seconds);

        return durationString;
    }

    /**
     * Chooses how file operations run. Any content URI forces SAF, and from API 30 the MediaStore
     * preference selects MediaStore. Otherwise MediaStore is used when any path is, or sits
     * directly in, a storage root, or lies under the public downloads folder; everything else uses
     * SAF.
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
        // Files are tested by their parent folder and folders by themselves, both ending in '/'; a
        // file directly in /storage/emulated/0 is checked as '/storage/emulated/0/'. A path that
        // does not exist is not a file, so it is tested as a folder.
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
     * Keeps the order of the items.
     */
    public static ArrayList<String> getPathsFromImageAdapterItems(ArrayList<ImageAdapterItem> aItems) {
        ArrayList<String> paths = new ArrayList<>();
        for (ImageAdapterItem item : aItems) {
            paths.add(item.imagePath);
        }

        return paths;
    }

    /**
     * Also asks about folders that are always writable.
     */
    public static void askForOneFolderPermissionAndPerformFileOperation(ActivityResultLauncher<Intent> aLauncher, ArrayList<String> aPath, AppCompatActivity aActivity) {
        askForOneFolderPermissionAndPerformFileOperation(aLauncher, aPath, aActivity, true);
    }

    /**
     * A dialog explains that a folder needs permission. Its OK button opens the document tree
     * picker through aLauncher, starting at the first selected folder that has no grant. Any
     * failure while building or launching the intent shows an error toast.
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

    /**
     * Like deleteWithSystemDeleteRequest, but takes paths. It converts them to MediaStore URIs,
     * drops unknown ones, and returns early when nothing is left, and it runs only above API 29.
     */
    public static void deleteWithCreateDeleteRequest(ArrayList<String> aDeletePaths, ActivityResultLauncher<IntentSenderRequest> aDeleteRequestLauncher) {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q)
            return;

        if (aDeletePaths.size() == 0)
            return;

        ArrayList<Uri> deleteUris = new ArrayList<>();
        for (String path : aDeletePaths) {
            Uri uri = CommonFunctions.GetMediaStoreURIFromPath(path, Globals.mApplicationContext);
            if (uri != null)
                deleteUris.add(uri);
        }

        if (deleteUris.size() == 0)
            return;

        PendingIntent pendingIntent = MediaStore.createDeleteRequest(Globals.mApplicationContext.getContentResolver(), deleteUris);
        IntentSender intentSender = pendingIntent.getIntentSender();

        IntentSenderRequest request = new IntentSenderRequest.Builder(intentSender)
                .setFillInIntent(null)
                .setFlags(2, 0).build();

        aDeleteRequestLauncher.launch(request, null);
    }

    /**
     * Gives a random UUID file name with the given extension in the temp folder.
     */
    public static String getFilenameInTempLocationForSaveEditedImage(String aExtension) {

        return Globals.getTempFolder() + "/" + UUID.randomUUID().toString() + "." + aExtension;
    }

    /**
     * Picks a free sibling name for an edited copy: '<name>~(1).<ext>', then (2), (3) and so on up
     * to 101, after which a random UUID name is used. Returns null if MediaStore has no path for
     * the URI or the file has no parent folder.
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

    /**
     * The error dialog's OK button simply dismisses it.
     */
    public static void showErrorMessage(String aMessage, FragmentManager aSupportFragmentManager) {
        CustomizableDialogFragment messageDialogFragment = (CustomizableDialogFragment) CustomizableDialogFragment.newInstance(getString(R.string.general_error), aMessage);
        messageDialogFragment.addPositiveButton(R.string.general_ok, () ->
        {
            messageDialogFragment.dismiss();
        });

        messageDialogFragment.show(aSupportFragmentManager, "customizable_dialog");

    }

    /**
     * From API 35 (VANILLA_ICE_CREAM) setStatusBarColor is not used. Instead, a view tagged
     * statusBarBackgroundView, as tall as the status bar inset, is added to the decor view once
     * and recolored on every insets pass. Earlier releases set the window's status bar color
     * directly.
     */
    public static void setStatusBarColor(Activity aActivity, int aColor) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            final View decorView = aActivity.getWindow().getDecorView();
            decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
                @Override
                public WindowInsets onApplyWindowInsets(View v, WindowInsets insets) {
                    Insets statusInsets = insets.getInsets(WindowInsets.Type.statusBars());
                    // Reuse the view from an earlier pass, or create it once
                    View dummyView = decorView.findViewWithTag("statusBarBackgroundView");
                    boolean isNewView = dummyView == null;
                    if (isNewView) {
                        dummyView = new View(aActivity);
                        dummyView.setTag("statusBarBackgroundView");
                    }

                    // Set layout params (height = status bar height, width = MATCH_PARENT)
                    FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT, statusInsets.top);

                    // Apply the height to the view
                    dummyView.setLayoutParams(params);

                    dummyView.setBackgroundColor(aColor);
                    if (isNewView && decorView instanceof ViewGroup) {
                        ((ViewGroup) decorView).addView(dummyView);
                    }

                    // let the decor view apply the insets as usual
                    return v.onApplyWindowInsets(insets);
                }
            });
            // Forces an insets pass now, so the color appears without waiting for the next layout.
            decorView.requestApplyInsets();

        } else {
            aActivity.getWindow().setStatusBarColor(aColor);
        }
    }

    /**
     * Converts an EXIF orientation to clockwise degrees. Mirrored and unknown values give 0.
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
     * Keeps the three rotations as they are and maps everything else to NORMAL, so mirrored
     * orientations are dropped.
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

    /**
     * Same mapping as getExifInterfaceOrientation: the rotations pass through and everything else
     * becomes NORMAL.
     */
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
     * MediaStore stores orientation in degrees. Only exactly 90, 180 and 270 map to rotations, and
     * everything else to NORMAL.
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
        // The bounds are exclusive and the argument is an int, so only exactly 90, 180, -90 and
        // -180 match. Both 180 and -180 map to ROTATE_180, and -90 maps to ROTATE_270.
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
     * Squared distance, for comparisons that can skip the square root.
     */
    public static float getSpacingSquare(float x, float y, float x2, float y2) {
        float dx = x - x2;
        float dy = y - y2;
        return dx * dx + dy * dy;
    }


    /**
     * Maps quarter-turn counts to EXIF orientations with 1 and 3 crossed over, so 1 gives
     * ROTATE_270 and 3 gives ROTATE_90, as for rotation measured counter-clockwise. 0 and other
     * values give NORMAL.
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

    /**
     * Always returns true.
     */
    public static boolean mayShowAds() {
        return true;
    }

    /**
     * Checks the folders of the images as checkPermissionsForFolders does; true when access was asked for.
     */
    public static boolean showFolderPermissionsDialogForSelectedImages(ArrayList<String> aSelectedImagePaths, Activity aActivity) {
        // The activity is cast to AppCompatActivity, so callers must pass one.
        return checkPermissionsForFolders(FolderPermissionsHelper.getUniqueFoldersAsStringArray(aSelectedImagePaths), (AppCompatActivity) aActivity);
    }

}
