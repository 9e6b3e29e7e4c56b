/*
 * Loads bitmaps from HTTP URLs on a pool of five background threads and keeps them in a URL-keyed
 * map of soft references. loadDrawable returns a still-held cached bitmap at once; otherwise it
 * returns null and later passes the result, possibly null, to the caller's ImageLoadCallback. The
 * single instance shares the map and the pool across all callers.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Load image from http url ,and help caching them
 *
 */
public class HttpImageLoader
{
    // ImageCallback
    public interface ImageLoadCallback
    {
        /**
         * used for turn asyn task result to ui thread .
         * @param bp 
         */
        public void onImageLoaded ( Bitmap bp ) ;
    }

    //singleton
    private static HttpImageLoader mInstance = null ; 
    private ExecutorService executorService ;
    /**
     * Entries hold soft references, so the garbage collector may clear a bitmap under memory
     * pressure; a cleared entry counts as a miss and the image is fetched again.
     */
    public Map<String, SoftReference<Bitmap> > imageCache ; 

    private HttpImageLoader ()
    {
        imageCache  =  Collections.synchronizedMap( new HashMap<String, SoftReference<Bitmap> > () ) ; 
        executorService =  Executors.newFixedThreadPool(5) ; 
    }
    
    /**
     * Singleton get for class
     * @return
     */
    public static HttpImageLoader getInstance ()
    {
        // Double-checked creation: the lock is taken only while no instance exists, and the second
        // check stops two threads from each creating one.
        if ( mInstance == null )
        {
            synchronized ( HttpImageLoader.class )
            {
                if ( mInstance == null )
                    mInstance =  new HttpImageLoader () ; 
            }
        }
        return mInstance ; 
    }

    /**
     * Returns the cached bitmap, or null when a download has been queued. On the null path the
     * callback runs later on a pool thread, not the UI thread, so receivers must switch threads
     * before touching views.
     */
    public Bitmap loadDrawable ( String imageUrl , ImageLoadCallback callback )
    {
        if ( imageCache.containsKey(imageUrl) )
        {
            SoftReference<Bitmap> softRefrence = imageCache.get(imageUrl); 
            if ( softRefrence != null && softRefrence.get() != null )
            {
                Log.i("Ravel" , " ... ___ read image from cache ...  ");
                return softRefrence.get() ;
            }
        }
        executorService.submit( new Runnable()
        {
            public void run ()
            {
                final Bitmap bp = loadImageFromUrl(imageUrl);
                if ( bp != null )
                {
                    Log.i("Ravel" , " __ ... loader .. success..... ");
                    imageCache.put(imageUrl, new  SoftReference<Bitmap>(bp) );
                }
                else
                    Log.i("Ravel" , " otherwise __ ... loader ..  .. maybe load failed  .. ");
                // ui call back handling
                callback.onImageLoaded(bp) ; 
            }
        }
        );
        return null ; 
    }

    /**
     * 从网址加载图片
     * @param imageUrl
     * @return the bitmap, or null if loading failed
     */
    protected Bitmap loadImageFromUrl ( String imageUrl )
    { 
        // Stays null when the URL is malformed, the connection fails, or BitmapFactory cannot
        // decode the data.
        Bitmap bm = null ; 
        try
        {
            URL url = new URL(imageUrl) ; 
            // try-with-resources closes the connection stream even if decoding throws.
            try ( InputStream in = url.openStream() )
            {
                bm = BitmapFactory.decodeStream(in); // no local cache 
            }

        }
        catch (MalformedURLException e)
        {
            e.printStackTrace();
        }
        catch (IOException e)
        {
            e.printStackTrace();
        }
        return bm ; 
    }
}
