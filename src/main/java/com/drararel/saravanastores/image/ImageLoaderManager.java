/*
 * Holds one process-wide Volley request queue and image loader, created lazily by getInstance from
 * the application context so no activity is retained. The constructor builds the loader with a
 * small in-memory cache of bitmaps keyed by URL, and getRequestQueue and getImageLoader return the
 * shared objects.
 */
package com.drararel.saravanastores.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.drararel.saravanastores.util.LruImageCache;

public class ImageLoaderManager {

    private static Context appContext;
    private static ImageLoaderManager instance;

    private RequestQueue requestQueue;
    private ImageLoader imageLoader;

    private ImageLoaderManager(Context context) {
        // Must be set before getRequestQueue runs on the next line, because that method reads
        // appContext.
        appContext = context.getApplicationContext();
        requestQueue = getRequestQueue();
        imageLoader = new ImageLoader(requestQueue,
                new ImageLoader.ImageCache() {
                    // The default sizeOf counts each entry as 1, so this holds at most 20 bitmaps
                    // whatever their size.
                    private final LruCache<String, Bitmap> cache = new LruCache<>(20);

                    @Override
                    public Bitmap getBitmap(String url) {
                        return cache.get(url);
                    }

                    @Override
                    public void putBitmap(String url, Bitmap bitmap) {
                        cache.put(url, bitmap);
                    }
                }
        );
    }

    /**
     * Synchronized so threads calling it at the same time create only one instance; later calls
     * ignore their context argument.
     */
    public static synchronized ImageLoaderManager getInstance(Context context) {
        if (instance == null) {
            instance = new ImageLoaderManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(appContext.getApplicationContext());
        }

        return requestQueue;
    }

    public ImageLoader getImageLoader() {
        getRequestQueue();
        if (imageLoader == null) {
            imageLoader = new ImageLoader(this.requestQueue, new LruImageCache());
        }
        return this.imageLoader;
    }
}
