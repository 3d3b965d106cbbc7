/*
 * Decodes animated GIFs on any API level, and animated WebPs on API 28 and up, on a small
 * background pool, then hands the result to a callback on the main thread. It also keeps a capped,
 * least-recently-registered set of AnimatedThumbnail holders. When a holder is pushed out of that
 * set or the cache is cleared, the holder is told to drop its drawable. The start, stop and
 * release helpers treat both drawable types the same way for callers.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.ComponentCallbacks2;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.graphics.drawable.AnimatedImageDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Size;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.RequiresApi;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import pl.droidsonroids.gif.GifDrawable;
import pl.droidsonroids.gif.GifDrawableBuilder;

public final class AnimatedImageDrawableLoader {
    public interface Callback {
        void onLoaded(@Nullable Drawable drawable);
    }

    /**
     * Registering a 33rd holder evicts the one that was registered longest ago.
     */
    private static final int MAX_LOADED_DRAWABLES = 32;
    /**
     * At most two decodes run at once; further requests wait in the pool's queue.
     */
    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    private static final Handler MAIN_HANDLER = new Handler(Looper.getMainLooper());
    /**
     * A LinkedHashSet keeps insertion order, so removing a holder and adding it again moves it to
     * the newest end. The first element is always the oldest.
     */
    private static final LinkedHashSet<AnimatedThumbnail> LOADED_THUMBNAILS = new LinkedHashSet<>();
    /**
     * Incremented before a decode is submitted and decremented on the main thread just before the
     * callback runs.
     */
    private static final AtomicInteger LOADING_DRAWABLES = new AtomicInteger();

    private AnimatedImageDrawableLoader() {
    }

    public static boolean canLoad(@NonNull String path) {
        String extension = CommonFunctions.getExtension(path);
        if (extension == null)
            return false;

        // Since && binds tighter than ||, this means gif, or webp on API 28 and up. For example,
        // "a.gif" is always accepted, and "b.WEBP" is rejected below API 28.
        return extension.equalsIgnoreCase("gif")
                || Build.VERSION.SDK_INT >= Build.VERSION_CODES.P && extension.equalsIgnoreCase("webp");
    }

    /**
     * For an unsupported path the callback runs at once on the caller's thread with null.
     * Otherwise it runs later on the main thread, with null if decoding failed.
     */
    public static void load(@NonNull String path, int maxSize, @NonNull Callback callback) {
        if (!canLoad(path)) {
            callback.onLoaded(null);
            return;
        }

        LOADING_DRAWABLES.incrementAndGet();
        EXECUTOR.execute(() -> {
            // A non-gif path only gets here after canLoad accepted it as webp, which already
            // required API 28, so Api28 is never touched on older devices.
            Drawable drawable = isGif(path) ? decodeGif(path, maxSize) : Api28.decode(path, maxSize);
            MAIN_HANDLER.post(() -> {
                LOADING_DRAWABLES.decrementAndGet();
                callback.onLoaded(drawable);
            });
        });
    }

    /**
     * Evicted holders are collected while the lock is held, but their clearFromCache runs after it
     * is released. They are already out of the set, so they are not unregistered again.
     */
    static void registerLoadedThumbnail(@NonNull AnimatedThumbnail thumbnail) {
        ArrayList<AnimatedThumbnail> dropped = new ArrayList<>();

        synchronized (LOADED_THUMBNAILS) {
            LOADED_THUMBNAILS.remove(thumbnail);
            LOADED_THUMBNAILS.add(thumbnail);

            while (LOADED_THUMBNAILS.size() > MAX_LOADED_DRAWABLES) {
                AnimatedThumbnail oldest = LOADED_THUMBNAILS.iterator().next();
                LOADED_THUMBNAILS.remove(oldest);
                dropped.add(oldest);
            }
        }

        for (AnimatedThumbnail droppedThumbnail : dropped)
            droppedThumbnail.clearFromCache();
    }

    static void unregisterLoadedThumbnail(@NonNull AnimatedThumbnail thumbnail) {
        synchronized (LOADED_THUMBNAILS) {
            LOADED_THUMBNAILS.remove(thumbnail);
        }
    }

    public static int getLoadedDrawableCount() {
        synchronized (LOADED_THUMBNAILS) {
            return LOADED_THUMBNAILS.size();
        }
    }

    public static int getLoadingDrawableCount() {
        return LOADING_DRAWABLES.get();
    }

    /**
     * TRIM_MEMORY_RUNNING_LOW is 10 and TRIM_MEMORY_UI_HIDDEN is 20, so any level of 10 or more
     * clears the cache; for example, 15 (running critical) and 40 (background) both do.
     */
    public static void trimMemory(int level) {
        if (level >= ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW || level >= ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN)
            clearCache();
    }

    /**
     * Takes a snapshot and empties the set under the lock, then clears each holder outside it, the
     * same way as eviction.
     */
    public static void clearCache() {
        ArrayList<AnimatedThumbnail> thumbnails;

        synchronized (LOADED_THUMBNAILS) {
            thumbnails = new ArrayList<>(LOADED_THUMBNAILS);
            LOADED_THUMBNAILS.clear();
        }

        for (AnimatedThumbnail thumbnail : thumbnails)
            thumbnail.clearFromCache();
    }

    public static void start(@Nullable Drawable drawable) {
        if (drawable instanceof GifDrawable) {
            GifDrawable gifDrawable = (GifDrawable) drawable;
            // A loop count of 0 makes a GifDrawable repeat forever, which matches REPEAT_INFINITE
            // on the API 28 path.
            gifDrawable.setLoopCount(0);
            gifDrawable.start();
        }
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            Api28.start(drawable);
    }

    public static void stop(@Nullable Drawable drawable) {
        if (drawable instanceof GifDrawable)
            ((GifDrawable) drawable).stop();
        else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
            Api28.stop(drawable);
    }

    /**
     * Stops playback and detaches the callback so the drawable no longer posts redraws to a view.
     * A GifDrawable is also recycled to free its frame buffer. A null drawable is allowed.
     */
    public static void release(@Nullable Drawable drawable) {
        stop(drawable);

        if (drawable != null)
            drawable.setCallback(null);

        if (drawable instanceof GifDrawable)
            ((GifDrawable) drawable).recycle();
    }

    private static boolean isGif(@NonNull String path) {
        String extension = CommonFunctions.getExtension(path);
        return extension != null && extension.equalsIgnoreCase("gif");
    }

    /**
     * A bounds-only decode reads the size without pixels. The sample size is ceil(largest side /
     * maxSize): for example, 1000x600 with maxSize 256 gives ceil(3.9) = 4, so about 250x150. A
     * maxSize of 0 or less decodes at full size, and any exception returns null.
     */
    private static Drawable decodeGif(@NonNull String path, int maxSize) {
        try {
            int sampleSize = 1;

            if (maxSize > 0) {
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                BitmapFactory.decodeFile(path, options);
                int largestDimension = Math.max(options.outWidth, options.outHeight);
                if (largestDimension > maxSize)
                    sampleSize = Math.max(1, (int) Math.ceil(largestDimension / (double) maxSize));
            }

            return new GifDrawableBuilder()
                    .from(new File(path))
                    .sampleSize(sampleSize)
                    .build();
        }
        catch (Exception ignored) {
            return null;
        }
    }

    @RequiresApi(Build.VERSION_CODES.P)
    private static class Api28 {
        /**
         * The header listener scales both sides by maxSize / largest side. For example, 1000x600
         * with maxSize 256 uses 0.256 and gives 256x154, with each side at least 1. A still image
         * decodes to a drawable that is not an AnimatedImageDrawable, so it returns null, as a
         * failed decode does.
         */
        static Drawable decode(@NonNull String path, int maxSize) {
            try {
                Drawable drawable = ImageDecoder.decodeDrawable(
                        ImageDecoder.createSource(new File(path)),
                        (decoder, info, source) -> {
                            if (maxSize <= 0)
                                return;

                            Size size = info.getSize();
                            int largestDimension = Math.max(size.getWidth(), size.getHeight());
                            if (largestDimension <= maxSize)
                                return;

                            float scale = maxSize / (float) largestDimension;
                            decoder.setTargetSize(
                                    Math.max(1, Math.round(size.getWidth() * scale)),
                                    Math.max(1, Math.round(size.getHeight() * scale)));
                        });

                if (drawable instanceof AnimatedImageDrawable)
                    return drawable;
            }
            catch (Exception ignored) {
            }

            return null;
        }

        static void start(@Nullable Drawable drawable) {
            if (drawable instanceof AnimatedImageDrawable) {
                AnimatedImageDrawable animatedImageDrawable = (AnimatedImageDrawable) drawable;
                animatedImageDrawable.setRepeatCount(AnimatedImageDrawable.REPEAT_INFINITE);
                animatedImageDrawable.start();
            }
        }

        static void stop(@Nullable Drawable drawable) {
            if (drawable instanceof AnimatedImageDrawable)
                ((AnimatedImageDrawable) drawable).stop();
        }
    }
}
