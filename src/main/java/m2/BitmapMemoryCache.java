/*
 * Keeps bitmaps in memory by URL for Volley's image loader, and evicts the least recently used
 * ones once their total passes 4 MB.
 */
package m2;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

/** The image loader's memory cache: up to 4 MB of bitmaps. */
public class BitmapMemoryCache implements ImageLoader.ImageCache {
    private final LruCache<String, Bitmap> cache = new LruCache<String, Bitmap>(4 * 1024 * 1024) {
        @Override
        protected int sizeOf(String key, Bitmap bitmap) {
            // Counting sizes in bytes matches the byte-based maximum; a single bitmap over 4 MB is
            // evicted as soon as it is put.
            return bitmap.getByteCount();
        }
    };

    @Override
    public Bitmap getBitmap(String url) {
        return cache.get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        cache.put(url, bitmap);
    }
}
