package it.fenronor.lanottedellataranta.cache;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/**
 * Memory image cache for Volley, bounded by the bytes of the bitmaps it holds.
 */
public class BitmapLruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {

    public BitmapLruImageCache(int maxSizeBytes) {
        super(maxSizeBytes);
    }

    @Override
    protected int sizeOf(String key, Bitmap value) {
        return value.getRowBytes() * value.getHeight();
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }

    /**
     * Drops every cached size of the image "/username.jpg", so the next load fetches it again.
     */
    public void removeByUsername(String username) {
        String name = "/" + username + ".jpg";
        for (String key : snapshot().keySet()) {
            if (key.endsWith(name)) {
                remove(key);
            }
        }
    }
}
