package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PorterDuff;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;

import com.caverock.androidsvg.SVG;
import com.caverock.androidsvg.SVGParseException;

/**
 * Renders the app's SVG icons (raw resources) into bitmap drawables. An icon asked for with a
 * colour is painted in that colour, keeping the icon's own transparency; otherwise the SVG keeps
 * its own colours. Sizes are the bitmap width in pixels (in dp when sizeInDp is set), 24dp when
 * none is given; the height follows the drawing's aspect ratio unless a square bitmap is asked for.
 */
public class SvgIconManager {
    static final int DEFAULT_ICON_SIZE_DP = 24;

    public static BitmapDrawable getSvgIcon(Context context, int rawResourceId) {
        return getSvgImage(context, rawResourceId, DEFAULT_ICON_SIZE_DP, true, false);
    }

    public static BitmapDrawable getSvgIcon(Context context, int rawResourceId, int color) {
        return getSvgIcon(context, rawResourceId, color, DEFAULT_ICON_SIZE_DP, true, false);
    }

    public static BitmapDrawable getSvgIcon(Context context, int rawResourceId, int color, int size) {
        return getSvgIcon(context, rawResourceId, color, size, false, false);
    }

    public static BitmapDrawable getSvgIcon(Context context, int rawResourceId, int color, int size, boolean sizeInDp, boolean square) {
        BitmapDrawable drawable = getSvgImage(context, rawResourceId, size, sizeInDp, square);
        new Canvas(drawable.getBitmap()).drawColor(color, PorterDuff.Mode.SRC_IN);
        return drawable;
    }

    public static BitmapDrawable getSvgImage(Context context, int rawResourceId, int size, boolean sizeInDp) {
        return getSvgImage(context, rawResourceId, size, sizeInDp, false);
    }

    private static BitmapDrawable getSvgImage(Context context, int rawResourceId, int size, boolean sizeInDp, boolean square) {
        SVG svg;
        try {
            svg = SVG.getFromResource(context.getResources(), rawResourceId);
        } catch (SVGParseException e) {
            throw new IllegalArgumentException("Not an SVG resource: " + rawResourceId, e);
        }

        if (sizeInDp)
            size = Math.round(size * context.getResources().getDisplayMetrics().density);

        // without a view box the drawing would not be scaled to the bitmap
        if (svg.getDocumentViewBox() == null && svg.getDocumentWidth() > 0 && svg.getDocumentHeight() > 0)
            svg.setDocumentViewBox(0, 0, svg.getDocumentWidth(), svg.getDocumentHeight());
        float aspectRatio = svg.getDocumentAspectRatio();
        int height = (square || aspectRatio <= 0) ? size : Math.max(1, Math.round(size / aspectRatio));

        Bitmap bitmap = Bitmap.createBitmap(size, height, Bitmap.Config.ARGB_8888);
        svg.renderToCanvas(new Canvas(bitmap), new RectF(0, 0, size, height));
        return new BitmapDrawable(context.getResources(), bitmap);
    }
}
