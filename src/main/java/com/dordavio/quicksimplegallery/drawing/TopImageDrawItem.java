/*
 * Draws a banner from two layers. The first is a blurred, darkened thumbnail, center-cropped to
 * the item's bounds and shifted down by a scaled offset. The second is the title, folder path and
 * photo/video count, stacked and centered vertically over it. The bitmap is built lazily in
 * getBitmap and cached until setPath receives a different path. The three text layouts are built
 * on the first draw and then kept, so setTitle, setFolderPath and setNumPhotosVideos must be
 * called before the first draw to take effect.
 */
package com.dordavio.quicksimplegallery.drawing;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.renderscript.Allocation;
import android.renderscript.Element;
import android.renderscript.RenderScript;
import android.renderscript.ScriptIntrinsicBlur;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.MyStaticLayout;

public class TopImageDrawItem extends DrawItem {

    private String mTitle;
    private String mFolderPath;

    private String mNumPhotosVideosText; //How many photos and videos are in

    private StaticLayout mTitleStaticLayout;
    private StaticLayout mPathStaticLayout;
    private StaticLayout mPhotosVideosStaticLayout;

    private String mImagePath = null;
    private Bitmap mBitmap;
    private Paint mPaint = new Paint();

    public TopImageDrawItem() {

        mNumPhotosVideosText = "1 photos, 2 videos";

    }

    @Override
    public void draw(Canvas canvas, Paint paint, int bottomAreaOffset) {
        mPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        mPaint.setColor(Color.RED);
        mPaint.setColor(Color.YELLOW);

        mPaint.setFilterBitmap(true);

        // Null when no thumbnail is available; in that case only the text is drawn.
        Bitmap bitmap = getBitmap();
        canvas.save();
        // The clip keeps the shifted image and the text from spilling outside the item; restore
        // below removes it again.
        canvas.clipRect(bounds);

        float increaseRatioForCrop = 1.8f;
        // With bottomAreaOffset 90, the image and text move down by 90 / 1.8 = 50 px.
        int offset = (int) (bottomAreaOffset / increaseRatioForCrop); //scale down bottomAreaOffset

        if (bitmap != null) {
            // The destination spans from the canvas origin to the bounds' right and bottom corner,
            // then moves down by offset.
            Rect dstRect = new Rect(0, 0, bounds.right, bounds.bottom);
            dstRect.top += offset;
            dstRect.bottom += offset;

            int zoomPx = 0;

            // With zoomPx at 0 the inset changes nothing; a positive value would grow the
            // rectangle by zoomPx vertically and by a proportionally scaled amount horizontally.
            dstRect.inset(-(int) ((float) dstRect.width() / dstRect.height() * zoomPx), -zoomPx);

            Rect srcRect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());

            float bitmapRatio = (float) bitmap.getWidth() / (float) bitmap.getHeight();

            float imageRatio = (float) bounds.width() / (float) bounds.height();

            //crop image to view
            if (bitmapRatio > imageRatio) { //image bigger in width than in height
                //crop left/right
                int srcHeight = bitmap.getHeight();
                // Center crop. For a 400x200 bitmap (ratio 2) and 300x300 bounds (ratio 1),
                // croppedWidth = 200 and diff = 100, so the source becomes (100, 0, 300, 200).
                int croppedWidth = (int) (bitmap.getHeight() * imageRatio);

                double diff = ((float) bitmap.getWidth() - croppedWidth) / 2f;

                srcRect.set((int) diff, 0, croppedWidth + (int) diff, srcHeight);
            } else { //image bigger in height than in width
                //crop top/bottom
                int srcWidth = bitmap.getWidth();
                // For a 200x400 bitmap (ratio 0.5) and square bounds, croppedHeight = 200 and diff
                // = 100, so the source becomes (0, 100, 200, 300).
                int croppedHeight = (int) (bitmap.getWidth() / imageRatio);

                double diff = ((float) bitmap.getHeight() - croppedHeight) / 2f;

                srcRect.set(0, (int) diff, srcWidth, croppedHeight + (int) diff);
            }

            canvas.drawBitmap(bitmap, srcRect, dstRect, mPaint);
        }

        mPaint.setColor(Color.WHITE);
        mPaint.setTextSize(CommonFunctions.getPixelsFromDip(35));

        drawText(canvas,offset);
        // Undoes the clip set at the start of draw.
        canvas.restore();
    }
    /**
     * A null path is ignored. A new path clears the cached bitmap so the next getBitmap rebuilds
     * it; the same path keeps the cache.
     */
    public void setPath(String imagePath) {
        if (imagePath==null)
            return;

        if (mImagePath==null || !mImagePath.equals(imagePath)) {
            mImagePath = imagePath;
            mBitmap = null;
        }
    }

    /**
     * A cover image registered for the folder path takes precedence over mImagePath. If no
     * thumbnail is found, null is returned without caching, so the lookup repeats on the next
     * draw.
     */
    Bitmap getBitmap() {
        if (mBitmap==null) {

            //img
            Bitmap bitmap = null;

            //check cover image
            String coverImagePath = Globals.mCoverImageManager.getCoverImageForPath(mFolderPath);

            if (coverImagePath!=null) {
                bitmap = Globals.mThumbnailsManager.getThumbnailCopyForPath(coverImagePath, null, 1);
            } else { //use first image
                bitmap = Globals.mThumbnailsManager.getThumbnailCopyForPath(mImagePath, null, 1);
            }

            if (bitmap==null)
                return null;

            //blur bitmap
            Bitmap outBitmap = blurImage(bitmap);
            mBitmap = outBitmap;

            // When the blur made a new bitmap, the thumbnail copy is no longer needed and is
            // recycled. When the blur failed, the copy itself became mBitmap and is kept.
            if (outBitmap!=bitmap)
                bitmap.recycle();

            if (outBitmap!=null) { //create Canvas to draw Color on top of bitmap
                Canvas canvas = new Canvas(outBitmap);
                Paint paint = new Paint();
                // Translucent black (alpha 0x44 of 0xff) darkens the blurred image so the white
                // text stands out.
                paint.setColor(0x44000000);
                paint.setStyle(Paint.Style.FILL_AND_STROKE);
                canvas.drawRect(0,0,outBitmap.getWidth(),outBitmap.getHeight(),paint);
            }
        }

        return mBitmap;
    }



    /**
     * Returns null for a null or recycled input. On success it returns a new ARGB_8888 bitmap of
     * the same size. If any exception is thrown, it returns the input unchanged, and the caller
     * checks for that case by identity.
     */
    Bitmap blurImage(Bitmap inputBitmap) {
        if (inputBitmap==null || inputBitmap.isRecycled())
            return null;

        //blur bitmap --->
        Bitmap outBitmap;

        try {
            RenderScript rs = RenderScript.create(Globals.mApplicationContext);
            //blur the input bitmap with a radius of 10 into a new bitmap
            final Allocation input = Allocation.createFromBitmap(rs, inputBitmap);

            final ScriptIntrinsicBlur script = ScriptIntrinsicBlur.create(rs, Element.U8_4(rs));

            // Blur radius of 10 pixels.
            script.setRadius(10.0f);

            script.setInput(input);

            outBitmap = Bitmap.createBitmap(inputBitmap.getWidth(), inputBitmap.getHeight(), Bitmap.Config.ARGB_8888);

            // The script writes its blurred output into this allocation, which is backed by
            // outBitmap; copyTo then syncs the pixels back into the bitmap.
            Allocation tmpIn = Allocation.createFromBitmap(rs, outBitmap);

            //Intrinsic Gausian blur filter
            script.forEach(tmpIn);

            //Copy script result into bitmap
            tmpIn.copyTo(outBitmap);
            rs.destroy();
        } catch (Exception e) { //error, return original image (unblurred)
            outBitmap = inputBitmap;
        }
        //blur bitmap <---

        return outBitmap;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public void setFolderPath(String folderPath) {
        mFolderPath = folderPath;
    }

    public void setNumPhotosVideos(String numPhotosVideos) {
        mNumPhotosVideosText = numPhotosVideos;
    }

    /**
     * Each layout wraps to the bounds' width minus a 10 dip margin on both sides. The title uses
     * 30 dip white text. The path and count use 15 dip white at alpha 0xcc. All three share a
     * shadow. The shared paint is changed step by step, so each branch sets its own size and color
     * before copying it into a TextPaint.
     */
    private void drawText(Canvas canvas, int bottomOffset) {
        int marginSide = (int) CommonFunctions.getPixelsFromDip(10);
        int totalHeight;
        int top;
        int spacing = (int) CommonFunctions.getPixelsFromDip(5);
        Paint paint = new Paint();
        paint.setColor(Color.WHITE);

        paint.setShadowLayer(5, 2, 2, Color.BLACK);

        if (mTitleStaticLayout==null) {
            paint.setTextSize(CommonFunctions.getPixelsFromDip(30));
            TextPaint textPaint = new TextPaint(paint);
            mTitleStaticLayout = new MyStaticLayout(mTitle,textPaint,bounds.width()-marginSide*2, Layout.Alignment.ALIGN_NORMAL,1.0f,0f,false);
        }
        // The path and count layouts are optional: each is skipped when its text is null and is
        // then left out of the height and drawing.
        if (mPathStaticLayout ==null && mFolderPath!=null) {
            paint.setTextSize(CommonFunctions.getPixelsFromDip(15));
            paint.setColor(0xccffffff);
            TextPaint textPaint = new TextPaint(paint);
            mPathStaticLayout = new MyStaticLayout(mFolderPath,textPaint,bounds.width()-marginSide*2, Layout.Alignment.ALIGN_NORMAL,1.0f,0f,false);
        }

        if (mPhotosVideosStaticLayout ==null && mNumPhotosVideosText!=null) {
            paint.setTextSize(CommonFunctions.getPixelsFromDip(15));
            paint.setColor(0xccffffff);
            TextPaint textPaint = new TextPaint(paint);
            mPhotosVideosStaticLayout = new MyStaticLayout(mNumPhotosVideosText,textPaint,bounds.width()-marginSide*2, Layout.Alignment.ALIGN_NORMAL,1.0f,0f,false);
        }

        // For example, a title of 80 px, a path and count of 40 px each and spacing of 10 px give
        // 80 + 50 + 50 = 180 px in total.
        totalHeight = mTitleStaticLayout.getHeight();

        totalHeight += (mPathStaticLayout ==null)?0: mPathStaticLayout.getHeight()+spacing;

        totalHeight += (mPhotosVideosStaticLayout ==null)?0: mPhotosVideosStaticLayout.getHeight()+spacing;


        // Continuing the example, bounds 400 px tall with an offset of 50 give top = 200 - 90 + 50
        // = 160. The title is drawn at 160, the path at 250 and the count at 300.
        top = bounds.height() / 2 - totalHeight / 2 + bottomOffset;

        canvas.save();
        // Each layout draws at its own origin, so the canvas is translated to the layout's
        // position and restored afterwards.
        canvas.translate(marginSide,top);
        mTitleStaticLayout.draw(canvas);
        canvas.restore();

        top += mTitleStaticLayout.getHeight()+spacing;

        if (mPathStaticLayout !=null) {
            canvas.save();
            canvas.translate(marginSide,top);
            mPathStaticLayout.draw(canvas);
            canvas.restore();
            top += mPathStaticLayout.getHeight()+spacing;
        }

        if (mPhotosVideosStaticLayout !=null) {
            canvas.save();
            canvas.translate(marginSide,top);
            mPhotosVideosStaticLayout.draw(canvas);
            canvas.restore();
            top += mPhotosVideosStaticLayout.getHeight()+spacing;
        }
    }


}
