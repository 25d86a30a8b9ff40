/*
 * Provides a Volley ImageLoader whose cache stores bitmaps as compressed files in a folder under
 * the app's cache directory; init must run before getImageLoader returns non-null. Each store
 * totals the folder's file sizes and deletes the files with the oldest modification times until
 * the total fits. Each read touches the file's time, so recently used images survive longest.
 */
package it.fenronor.lanottedellataranta.cache;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import com.android.volley.toolbox.ImageLoader;

import it.fenronor.lanottedellataranta.VolleySingleton;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Arrays;
import java.util.Comparator;

/**
 * Image loader backed by a disk cache in the app's cache folder, for POI pictures that rarely
 * change. The oldest files go when the cache grows past its size.
 */
public class ImageCacheDiskManager {

    private static ImageCacheDiskManager sInstance;

    private ImageLoader mImageLoader;

    public static synchronized ImageCacheDiskManager getInstance() {
        if (sInstance == null) {
            sInstance = new ImageCacheDiskManager();
        }
        return sInstance;
    }

    public void init(Context context, String uniqueName, int cacheSize, Bitmap.CompressFormat format, int quality) {
        // The folder name comes from the hash of uniqueName, so the same name reuses the same
        // folder across runs. Calling init again replaces the loader.
        File dir = new File(context.getCacheDir(), "images_" + Integer.toHexString(uniqueName.hashCode()));
        mImageLoader = new ImageLoader(VolleySingleton.getInstance().getRequestQueue(),
                new DiskBitmapCache(dir, cacheSize, format, quality));
    }

    public ImageLoader getImageLoader() {
        return mImageLoader;
    }

    private static class DiskBitmapCache implements ImageLoader.ImageCache {

        private final File mDir;
        private final long mMaxSize;
        private final Bitmap.CompressFormat mFormat;
        private final int mQuality;

        DiskBitmapCache(File dir, long maxSize, Bitmap.CompressFormat format, int quality) {
            mDir = dir;
            mMaxSize = maxSize;
            mFormat = format;
            mQuality = quality;
            mDir.mkdirs();
        }

        private File fileFor(String key) {
            // A file name is the key's hash in hex plus its length, so a 40-character URL maps to
            // "<hex>_40". Two keys with equal hash and length share one file.
            return new File(mDir, Integer.toHexString(key.hashCode()) + "_" + key.length());
        }

        @Override
        public synchronized Bitmap getBitmap(String url) {
            File file = fileFor(url);
            if (!file.exists()) {
                return null;
            }
            // Touching the file marks it as recently used, which is what trim's oldest-first order
            // relies on.
            file.setLastModified(System.currentTimeMillis());
            return BitmapFactory.decodeFile(file.getAbsolutePath());
        }

        @Override
        public synchronized void putBitmap(String url, Bitmap bitmap) {
            // Recreates the folder in case it was removed after construction.
            mDir.mkdirs();
            try (OutputStream out = new FileOutputStream(fileFor(url))) {
                bitmap.compress(mFormat, mQuality, out);
            } catch (IOException e) {
                Log.w("ImageCacheDisk", "cannot store " + url, e);
            }
            trim();
        }

        private void trim() {
            File[] files = mDir.listFiles();
            if (files == null) {
                return;
            }
            long total = 0;
            for (File f : files) {
                total += f.length();
            }
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File a, File b) {
                    return Long.compare(a.lastModified(), b.lastModified());
                }
            });
            // Deletes from the oldest until the total is within mMaxSize, counted in bytes. For
            // example, files of 30, 40 and 50 KB against a 100 KB limit total 120 KB, so only the
            // oldest 30 KB file goes.
            for (int i = 0; i < files.length && total > mMaxSize; i++) {
                total -= files[i].length();
                files[i].delete();
            }
        }
    }
}
