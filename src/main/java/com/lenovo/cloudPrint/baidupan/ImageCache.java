/*
 * Keeps decoded bitmaps in a shared 2 MiB least-recently-used cache keyed by string, and collects
 * soft references to bitmaps that leave it.
 */
package com.lenovo.cloudPrint.baidupan;

import android.graphics.Bitmap;
import android.support.v4.util.LruCache;

import java.lang.ref.SoftReference;
import java.util.HashSet;
import java.util.Iterator;

public class ImageCache {
    /**
     * Capacity in bytes, 2,097,152, measured against the sizes returned by sizeOf.
     */
    private static final int MAX_SINE = 1024*1024*2;
    private LruCache<String, Bitmap> lruCache ;
    private static final ImageCache IMAGE_CACHE = new ImageCache();
    /**
     * Static, so every instance shares it.
     */
    private static HashSet<SoftReference<Bitmap>> mReusableBitmaps = new HashSet<SoftReference<Bitmap>>();

    public ImageCache() {
        lruCache = new LruCache<String, Bitmap>(MAX_SINE) {

            @Override
            protected int sizeOf(String key, Bitmap value) {
                // Size is measured in bytes, not by count: a 100×100 bitmap with 400 row bytes
                // costs 40,000, so about 52 such bitmaps fit.
                return value.getRowBytes() * value.getHeight();
            }

            @Override
            protected void entryRemoved(boolean evicted, String key,
                    Bitmap oldValue, Bitmap newValue) {
                // Called on eviction and when put replaces an entry. Cleared references are pruned
                // before the removed bitmap is added, so the set does not keep growing with dead
                // entries.
                synchronized (mReusableBitmaps) {
                    Iterator<SoftReference<Bitmap>> it = mReusableBitmaps.iterator();
                    while (it.hasNext()) {
                        if (it.next().get() == null) {
                            it.remove();
                        }
                    }
                    mReusableBitmaps.add(new SoftReference<Bitmap>(oldValue));
                }
            }
        };
    }

    public static ImageCache getInstance() {
        return IMAGE_CACHE;
    }

    public Bitmap get(String key) {
        synchronized (lruCache) {
            return lruCache.get(key);
        }
    }

    public void put(String key, Bitmap value) {
        synchronized (lruCache) {
            lruCache.put(key, value);
        }
    }

}
