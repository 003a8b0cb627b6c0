/*
 * Volley image cache on an LruCache whose capacity and entry sizes are both counted in kilobytes
 * of bitmap memory.
 */
package com.drararel.saravanastores.util;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.toolbox.ImageLoader;

public class LruImageCache extends LruCache<String, Bitmap> implements ImageLoader.ImageCache {
    public LruImageCache() {
        this(defaultCacheSize());
    }

    public LruImageCache(int sizeInKiloBytes) {
        super(sizeInKiloBytes);
    }

    public static int defaultCacheSize() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        // Uses one eighth of the heap limit; a 256 MB limit gives 262144 KB / 8 = 32768 KB.
        return maxMemory / 8;
    }

    @Override
    protected int sizeOf(String key, Bitmap bitmap) {
        // Kilobytes, to match the capacity unit; integer division makes a bitmap under 1 KB count
        // as 0.
        return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
    }

    @Override
    public Bitmap getBitmap(String url) {
        return get(url);
    }

    @Override
    public void putBitmap(String url, Bitmap bitmap) {
        put(url, bitmap);
    }
}
