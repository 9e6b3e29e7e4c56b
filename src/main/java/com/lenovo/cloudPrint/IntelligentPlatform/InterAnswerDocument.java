/*
 * Builds a dialogue entry from a JSON answer: the constructor reads a title and a link,
 * setViewContent puts the title into the left-hand text row that getViewLayoutId names, and
 * startHerf opens the link with a view intent.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.cloudPrint.R;

import org.json.JSONException;
import org.json.JSONObject;

/*
 * 文档类型的回答: "cont" 是文档标题, 点击打开 "href"。
 * */
public class InterAnswerDocument extends IntelDialogueItem
{
    private String mTitle ;
    private String mHref ;
    private Context mContext ;

    public InterAnswerDocument (Context context , JSONObject jo )
    {
        mContext = context ;
        if ( jo != null )
        {
            try
            {
                // Both keys are read in one try, so a missing "cont" leaves title and link null,
                // and a missing "href" keeps the title but leaves the link null, which makes
                // startHerf do nothing.
                mTitle = jo.getString("cont");
                mHref = jo.getString("href") ;
            }
            catch (JSONException e)
            {
                Log.e("Ravel" ,"parse document json error ... " );
                e.printStackTrace();
            }
        }
    }

    @Override
    public int getViewLayoutId()
    {
        return R.layout.dialogue_left_txtview ;
    }

    @Override
    public void setViewContent(View textView)
    {
        if ( textView instanceof TextView)
        {
            ((TextView)textView).setText(mTitle);
        }
    }

    @Override
    public void startHerf()
    {
        // The marker "no_superlink" and a null link both mean there is nothing to open.
        if ( mHref != null && !mHref.equals("no_superlink") )
        {
            try
            {
                mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(mHref)));
            }
            catch (Exception e )
            {
                e.printStackTrace();
            }
        }
    }
}
