package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import java.util.HashMap;

/**
 * Toolbar and menu icons. Menus are rebuilt often, so each icon is rendered once per colour and
 * its bitmap is reused; every call gets its own drawable.
 */
public class ToolbarIconsManager {
    private static final HashMap<String, Bitmap> mIcons = new HashMap<>();

    /**
     * The icon in the SVG's own colours.
     */
    public static Drawable getIcon(int rawResourceId, Context context) {
        return getCachedIcon(rawResourceId, context, null);
    }

    public static Drawable getIcon(int rawResourceId, Context context, int color) {
        return getCachedIcon(rawResourceId, context, color);
    }

    private static synchronized Drawable getCachedIcon(int rawResourceId, Context context, Integer color) {
        String key = rawResourceId + ":" + color;
        Bitmap icon = mIcons.get(key);
        if (icon == null) {
            BitmapDrawable drawable = color == null ? SvgIconManager.getSvgIcon(context, rawResourceId)
                    : SvgIconManager.getSvgIcon(context, rawResourceId, color);
            icon = drawable.getBitmap();
            mIcons.put(key, icon);
        }
        return new BitmapDrawable(context.getResources(), icon);
    }
}
