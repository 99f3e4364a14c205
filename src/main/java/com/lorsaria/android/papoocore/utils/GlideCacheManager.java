/*
 * Keeps one in-memory LRU cache of bitmaps keyed by a name string and shares it through a
 * singleton. loadImageIntoMemoryCache prefetches a URI through Glide and stores the bitmap under
 * the name once it arrives. loadBitmapIntoImageView shows a cached bitmap with a fade and leaves
 * it in the cache; on a miss it lets Glide load straight into the view without caching.
 * loadHqBitmapIntoImageView shows a cached bitmap once and then removes it. isValidContextForGlide
 * guards the Glide calls against finishing or destroyed activities.
 */
package com.lorsaria.android.papoocore.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.bumptech.glide.BitmapTypeRequest;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.util.LruCache;

/**
 * Cache manager used to manage the caching of the images. The cache is done in memory!.
 */
public class GlideCacheManager {
    private final static String TAG = GlideCacheManager.class.getSimpleName();
    /**
     * Created lazily by getInstance.
     */
    private static GlideCacheManager mInstance;
    /**
     * LruCache capacity is measured in the units of Glide's LruCache.getSize, here kilobytes of
     * bitmap memory, so the cache holds up to a quarter of the max heap. For example, a
     * 268435456-byte max heap gives 65536.
     */
    private final int size = (int) (Runtime.getRuntime().maxMemory() / 4096);
    /**
     * Evicts least recently used entries once the sum of getSize values exceeds size; putting an
     * existing name replaces its bitmap.
     */
    private final LruCache<String, Bitmap> memCache = new LruCache<String, Bitmap>(size) {
        @Override
        protected int getSize(Bitmap bitmap) {
            // A 1000x1000 ARGB_8888 bitmap is 4,000,000 bytes and counts 3906; integer division
            // makes a bitmap under 1024 bytes count 0.
            return bitmap.getByteCount() / 1024;
        }
    };

    /**
     * Creates the instance on the first call and returns the same one afterwards; the method has
     * no synchronization.
     */
    public static GlideCacheManager getInstance() {
        if (mInstance == null)
            mInstance = new GlideCacheManager();
        return mInstance;
    }

    public void loadImageIntoMemoryCache(final Activity activity, final Uri uri, final String nameString) {
        // Returns without loading for a null, finishing or destroyed activity, so nothing is
        // cached for it.
        if (!isValidContextForGlide(activity))
            return;
        // The request is built on the calling thread, which is a background thread when called
        // from DataInitializationTask.
        final BitmapTypeRequest<Uri> request = Glide.with(activity)
                .load(uri)
                .asBitmap();
        final SimpleTarget<Bitmap> target = new SimpleTarget<Bitmap>() {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation<? super Bitmap> glideAnimation) {
                // Runs when Glide delivers the bitmap, after this method has returned; a later
                // load with the same name overwrites this entry.
                memCache.put(nameString, resource);
            }
        };
        // Glide's into() must be called on the main thread, so it is posted there.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                request.into(target);
            }
        });
        // Logged when the request is posted, before the bitmap is in the cache.
        Log.i(TAG, "Image ADDED to cache: " + nameString);
    }

    /**
     * A hit uses the cached bitmap and fades it in from alpha 0 over 200 ms. A miss loads from the
     * URI, but the result is not stored in memCache, so the next call with this name misses again.
     */
    public void loadBitmapIntoImageView(final Context context, final ImageView view, final String name, final Uri uri) {
        Bitmap bitmap = memCache.get(name);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            view.setAlpha(0F);
            view.animate().alpha(1F).setDuration(200);
            Log.i(TAG, "Image (normal) WAS cached: " + name);
        } else {
            // Checked only on the miss path, since the hit path does not call Glide.
            if (!isValidContextForGlide(context))
                return;
            Glide.with(context)
                    .load(uri)
                    .crossFade()
                    .into(view);
            Log.i(TAG, "Image (normal) WAS NOT cached: " + name);
        }
    }

    /**
     * A hit consumes the entry: it is shown once and removed, so a second call with the same name
     * goes to Glide. A miss decodes as ARGB_8888 and skips the context check.
     */
    public void loadHqBitmapIntoImageView(final Context context, final ImageView view, final String name, final Uri uri) {
        Bitmap bitmap = memCache.get(name);
        if (bitmap != null) {
            view.setImageBitmap(bitmap);
            view.invalidate();
            removeImageFromCache(name);
            Log.i(TAG, "hq: cached " + "/name:" + name + " /uri:" + uri);
        } else {
            Glide.with(context)
                    .load(uri)
                    .asBitmap()
                    .format(DecodeFormat.PREFER_ARGB_8888)
                    .into(view);
            Log.i(TAG, "hq: not cached " + "/name:" + name + " /uri:" + uri);
        }
    }

    /**
     * Removing a name that is not cached does nothing.
     */
    public void removeImageFromCache(final String imageName) {
        memCache.remove(imageName);
        Log.i(TAG, "Image REMOVED from cache: " + imageName);
    }

    /**
     * Check if the context passed is valid to be used by Glide
     *
     * @param context Context to be checked
     * @return true if valid, false otherwise
     */
    public static boolean isValidContextForGlide(final Context context) {
        // Non-Activity contexts count as valid once they are not null.
        if (context == null) {
            return false;
        }
        if (context instanceof Activity) {
            final Activity activity = (Activity) context;
            // Activity.isDestroyed exists from API 17 (JELLY_BEAN_MR1); older versions only check
            // isFinishing.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                if (activity.isDestroyed() || activity.isFinishing()) {
                    return false;
                }
            } else {
                if (activity.isFinishing()) {
                    return false;
                }
            }
        }
        return true;
    }
}
