/*
 * Fetches one image over HTTP as a RequestBase request, routing the bytes through CacheManager so
 * the file is stored locally and then decoded from that copy. If caching fails, it decodes
 * directly from the connection stream. The result is left in imageBitmap, and handleResponse hands
 * this request object to the OnImageDownloadListener passed at construction.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

//
// request for image download , the image file is cached when possible.
//
public class ImageDownloadRequest extends RequestBase
{
    public interface OnImageDownloadListener extends OnRequestListener
    {  // callback for notifying some responds .
        public void onImageDownloaded(ImageDownloadRequest image);
    }

    /**
     * Must be set before doRequest runs; it is used both as the download address and as the cache
     * key.
     */
    public String imageUrl ;  //for outside access
    public Bitmap imageBitmap ;   // for image data , from cache or real download 

    public ImageDownloadRequest (OnImageDownloadListener listener) 
    {
        super(listener)  ; 
    }


    @Override
    protected void handleResponse()
    {
        // The listener is stored by RequestBase as a plain OnRequestListener, so it is cast back
        // to the type the constructor accepted.
        OnImageDownloadListener listener = (OnImageDownloadListener)getRuquestListener() ; 
        if ( listener != null )
            listener.onImageDownloaded(this) ;
    }

    /**
     * Returns false with error code -3 and the exception message for a malformed URL or an I/O
     * failure. Otherwise it returns true, even if decoding left imageBitmap null.
     */
    @Override
    public boolean doRequest()
    {
        boolean bReval= true ; 
        
        try
        {
            URL url  = new URL(imageUrl) ;            
            HttpURLConnection conn = (HttpURLConnection) url.openConnection(); 
            conn.setDoInput(true);  
            conn.connect();  
            InputStream is = conn.getInputStream();  
            CacheManager manager = CacheManager.instance() ;
            // writeImageCache reads the stream to its end, so on success the bitmap has to come
            // from the cached file rather than from the stream.
            if ( manager.writeImageCache( imageUrl ,is) )
            {
                // the image is read again from the cached file
                tryGetDataFromCache ( manager ) ;
            }
            else
                imageBitmap = BitmapFactory.decodeStream(is);
        }
        catch (MalformedURLException e)
        {
            mErrorCode = -3 ; 
            mErrorString = e.getLocalizedMessage() ; 
            e.printStackTrace();
            bReval = false ; 
        }
        catch (IOException e)
        {
            mErrorCode = -3 ; 
            mErrorString = e.getLocalizedMessage() ; 
            e.printStackTrace();
            bReval = false ; 
        }
        return bReval;
    }



    /**
     * Decodes the cached file for imageUrl into imageBitmap and returns true only when a bitmap
     * was produced; the cache stream is closed whether or not decoding succeeds.
     */
    @Override
    protected boolean tryGetDataFromCache(CacheManager manager)
    {
        boolean bReval = false;
        InputStream bis = manager.getCacheImage(imageUrl) ;
        if ( bis != null )
        {
            try
            {
                imageBitmap = BitmapFactory.decodeStream(bis);
            }
            finally
            {
                try
                {
                    bis.close() ;
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
            if ( imageBitmap != null )
                bReval = true ; 
        }
        return bReval;
    }
}
