/*
 * Holds one process-wide ImageLoader backed by an in-memory LRU bitmap cache on the shared Volley
 * queue. init must run before either getter returns non-null, and getImageCache lets callers evict
 * entries directly.
 */
package it.fenronor.lanottedellataranta.cache;

import com.android.volley.toolbox.ImageLoader;

import it.fenronor.lanottedellataranta.VolleySingleton;

/**
 * Image loader backed by a memory cache, for avatars and other images that change.
 */
public class ImageCacheMemoryManager {

    private static ImageCacheMemoryManager sInstance;

    private BitmapLruImageCache mImageCache;
    private ImageLoader mImageLoader;

    public static synchronized ImageCacheMemoryManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheMemoryManager();
        }
        return sInstance;
    }

    public void init(int cacheSize) {
        // cacheSize bounds the total bytes of cached bitmaps. Calling init again starts over with
        // a new empty cache.
        mImageCache = new BitmapLruImageCache(cacheSize);
        mImageLoader = new ImageLoader(VolleySingleton.getInstance().getRequestQueue(), mImageCache);
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    public BitmapLruImageCache getImageCache() {
        return mImageCache;
    }
}
