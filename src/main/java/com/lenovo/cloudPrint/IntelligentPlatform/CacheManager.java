/*
 * Keeps a persistent map from image URLs to files copied into the app's external cache folder, so
 * downloaded images can be reopened without the network. The map is read lazily from the private
 * file imagecachehistory.txt on first use by either public instance method, and each successful
 * write rewrites that file in full. writeImageCache copies a stream into a new randomly named file
 * and records it, and getCacheImage opens the recorded file for a URL. getCacheImage and
 * writeImageCache hold the map's monitor while they read or change it, and
 * saveImageCacheFileLocked expects that monitor to be held already.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.content.Context;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.Set;

/**
 * this may use for caching the http request data ,
 * at least now , only support file cache .
 * @note maybe change to manager more cache data such as json .
 */
public class CacheManager
{
    /**
     * Shared instance, created on the first instance() call and reused afterwards.
     */
    private static CacheManager gCacheManager = null ;

    public static CacheManager instance ()
    {
        if ( gCacheManager == null  )
            gCacheManager =  new CacheManager () ; 
        return gCacheManager ; 
    }

    private Context mContext ;  // now for caching image
    /**
     * Maps a URL to the absolute path of its cached file; stays null until loadImageCache runs, so
     * every public method loads it first.
     */
    private HashMap<String, String> mImageCache ;

    /**
     * get the cached local file of an url
     * @return a stream of the local file or null if url not exist in cache .
     */
    public InputStream getCacheImage ( String url  )
    {
        // Must run before the synchronized block, because the map it locks on does not exist until
        // this call creates it.
        loadImageCache () ; 
        InputStream bis = null ;
        synchronized (mImageCache)
        {
            if ( mImageCache.containsKey(url) )
                try 
                {
                    String localPath = mImageCache.get(url);
                    bis = new FileInputStream (localPath) ;
                }
                catch (FileNotFoundException e)
                {
                    // A recorded file that can no longer be opened is dropped from the in-memory
                    // map only; the history file is not rewritten here, and the method returns
                    // null.
                    mImageCache.remove(url) ;
                    e.printStackTrace();
                }
        }

        // Null when the URL is unknown or its file is gone; otherwise the caller owns the stream
        // and must close it.
        return bis ;
    }

    public CacheManager () 
    {

    }

    // now for image cache
    private synchronized void loadImageCache ()
    {
        if (  mImageCache == null )
        {
            mImageCache = new HashMap<String, String>() ; 
            // /data/data/com.lenovo.cloudPrint/files/imagecachehistory.txt
            FileInputStream fip;
            try {
                fip = mContext.openFileInput("imagecachehistory.txt");
                BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fip));
                try 
                {
                    String line ;
                    while ( (line = bufferReader.readLine() ) != null )
                    {
                        // Each line has the form "url|localPath"; the pipe is escaped because
                        // split takes a regular expression, and lines with fewer than two parts
                        // are skipped.
                        String []datas = line.split("\\|");
                        // datas[0] url , datas[1] localUrl
                        if ( datas.length >= 2 )
                            mImageCache.put(datas[0], datas[1]);
                    }
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                } finally
                {
                    try
                    {
                        fip.close () ;
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                }
            }
            catch (FileNotFoundException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * The name's "Locked" means the caller must already hold mImageCache's monitor. MODE_PRIVATE
     * replaces the old file, so the whole map is written again, one "url|path" line per entry, in
     * the format loadImageCache reads back.
     */
    private void saveImageCacheFileLocked()
    {
        FileOutputStream fop  =  null ; 
        try {
            fop = mContext.openFileOutput("imagecachehistory.txt", Context.MODE_PRIVATE ) ;
            Set<Map.Entry<String, String>> entitySet =    mImageCache.entrySet() ;
            Iterator<Map.Entry<String, String>> iter = entitySet.iterator () ; 
            while ( iter.hasNext () )
            {
                Map.Entry<String, String>entry = iter.next() ; 
                fop.write(entry.getKey().getBytes()) ;
                fop.write("|".getBytes()) ; 
                fop.write(entry.getValue().getBytes());
                fop.write("\n".getBytes()) ;
            }
        } 
        catch ( IOException e)
        {
            e.printStackTrace();
        }
        finally
        {
            try
            {
                fop.close();
            }
            catch (IOException e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies the stream into a fresh cache file and records it under url. Returns false when there
     * is no external cache directory, or when copying fails after the file was opened, in which
     * case the partial file is deleted.
     */
    public boolean writeImageCache (String url , InputStream stream)
    {
        loadImageCache () ; 
        synchronized ( mImageCache )
        {
            // Any earlier file for this URL is deleted and its entry removed, so a URL points to
            // at most one cached file.
            if ( mImageCache.containsKey(url) )
            {
                String fileUrl = mImageCache.get(url) ;
                File file = new File (fileUrl) ; 
                file.delete() ; 
                mImageCache.remove(url) ; 
            }

            File cahceFolder = mContext.getExternalCacheDir();
            if ( cahceFolder != null )
            {
                // The imagecache subfolder is created on demand; one mkdir is enough because
                // getExternalCacheDir returned its parent.
                String folderPath = cahceFolder.getAbsolutePath() + "/imagecache/" ;
                File folder = new File (folderPath ) ;
                if ( !folder.exists() )
                    folder.mkdir() ; 

                String fileName = "" ;
                File file = null ; 
                // Picks a name that does not exist yet. Each of the 16 pieces is nextInt() % 10,
                // which lies between -9 and 9, so a piece is either a digit like "7" or a signed
                // one like "-7".
                do 
                {
                    fileName = "" ;
                    // 16 random digits
                    Random rand =  new Random () ;
                    int count = 0 ;
                    while ( count++ < 16 )
                    {
                        fileName += rand.nextInt() % 10 ;
                    }
                    fileName = folderPath + fileName ; 
                    file = new File (fileName) ; 
                }
                while ( file.exists() );
                FileOutputStream fop  =  null ; 
                try
                {
                    fop = new FileOutputStream(file) ;
                    byte []buffer = new byte[1024];
                    int readSize = 0 ; 
                    // Copies in chunks of up to 1024 bytes until read returns -1 at end of stream.
                    for (;;)
                    {
                        readSize = stream.read(buffer) ;
                        if ( readSize == -1 )
                            break ; 
                        else
                            fop.write(buffer, 0 , readSize ) ; 
                    }
                    fop.close();
                    // write the cache url file and update cache file
                    mImageCache.put(url, fileName) ; 
                    saveImageCacheFileLocked () ; 
                }
                catch (FileNotFoundException e)
                {
                    e.printStackTrace();
                }
                catch (IOException ex )
                {
                    ex.printStackTrace();
                    if ( fop != null )
                    {
                        try
                        {
                            fop.close();
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                        }
                    }
                    file.delete() ;
                    return false ;
                }
            }
            else
                return false ; 
        }
        return true ;
    }

}
