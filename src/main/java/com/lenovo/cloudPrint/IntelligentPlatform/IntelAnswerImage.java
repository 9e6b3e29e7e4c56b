/*
 * Represents an image answer in the dialogue list, built from a JSON object whose "cont" is the
 * image URL and whose "href" is an optional link. The bitmap is requested from HttpImageLoader as
 * soon as the item is created; until it arrives the view shows a loading picture. When
 * onImageLoaded runs, it stores the bitmap and tells the item's listener to redraw. Tapping
 * follows href through an ACTION_VIEW intent.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;

import com.lenovo.cloudPrint.R;

import org.json.JSONException;
import org.json.JSONObject;

public class IntelAnswerImage extends IntelDialogueItem implements HttpImageLoader.ImageLoadCallback
{
    private String mHref ; 
    private String mImageUrl ;
    private Bitmap mBitmap ;
    private Context mContext ; 
    public IntelAnswerImage (Context context , JSONObject jo )
    {
        mContext = context ; 
        if ( jo != null )
        {
            try
            {
                // "href" is read first, so if it is missing the JSONException also skips "cont"
                // and no image is requested.
                mHref = jo.getString("href") ;
                mImageUrl = jo.getString("cont"); 
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }
        if ( mImageUrl != null )
        {
            //  asyn task to download image
            HttpImageLoader loader = HttpImageLoader.getInstance() ; 
            // Non-null only when the bitmap is already in the loader's cache; otherwise the bitmap
            // arrives through onImageLoaded.
            mBitmap = loader.loadDrawable(mImageUrl, this);
        }
    }

    /**
     * Runs on the loader's pool thread, so the listener's change notification also starts on that
     * thread; a null bitmap keeps the loading picture on screen.
     */
    @Override
    public void onImageLoaded(Bitmap bp)
    {
        mBitmap = bp ; 
        if ( mListener != null )
            mListener.onDialogueDataChange(); 
    }

    @Override
    public int getViewLayoutId()
    {
        return R.layout.dialogue_left_imgview ;
    }

    @Override
    public void setViewContent(View textView)
    {
        if ( textView instanceof ImageView)
        {
            if ( mBitmap != null )
                ((ImageView)textView).setImageBitmap(mBitmap); 
            else
            {
                // means loading the image .. so set the waiting picture
                ((ImageView)textView).setImageResource(R.drawable.pic_loading); 
            }
        }
    }

    @Override
    public void startHerf()
    {
        // The value "no_superlink" marks an answer without a link; any exception from parsing or
        // starting the intent is only printed.
        if ( mHref != null && !mHref.equals("no_superlink") )
        {
            try
            {
                final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(mHref));
                mContext.startActivity(intent); 
            }
            catch (Exception e )
            {
                e.printStackTrace();
            }
        }
    }

}
