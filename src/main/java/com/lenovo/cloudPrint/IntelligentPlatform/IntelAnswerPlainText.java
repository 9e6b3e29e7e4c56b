/*
 * Represents a text answer in the dialogue list, holding one or more segments that are rendered as
 * HTML into a TextView with clickable links. One constructor takes the "cont" string from a JSON
 * answer, and the other takes ready text such as the welcome message.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.cloudPrint.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class IntelAnswerPlainText extends IntelDialogueItem
{
    private List<String> mConts ;  // for plain text , maybe some text many segments

    public IntelAnswerPlainText (JSONObject jo)
    {
        mConts = new ArrayList<String>() ;
        if ( jo != null )
        {
            String str ; 
            try
            {
                str = jo.getString("cont");
                // An empty or missing "cont" leaves the item with no segments, so it renders as
                // blank text.
                if ( !TextUtils.isEmpty(str) )
                    mConts.add(str) ; 
            }
            catch (JSONException e)
            {
                Log.e("Ravel" ,"parse plain text json error ... " ); 
                e.printStackTrace();
            }
        }
    }

    public IntelAnswerPlainText (String wellcome)
    {
        mConts = new ArrayList<String>() ; 
        mConts.add((String)wellcome); 
    }

    @Override
    public void setViewContent(View textView)
    {
        if ( textView instanceof TextView)
        {
            TextView tv = (TextView)textView; 
            // append adds to whatever the view already shows, so the text is cleared first;
            // LinkMovementMethod makes links from the HTML respond to taps.
            tv.setText(""); 
            tv.setMovementMethod(LinkMovementMethod.getInstance());  
            for ( String str : mConts )
            {
                tv.append(Html.fromHtml(str));
            }
        }
    }

    @Override
    public void startHerf()
    {
    }

    @Override
    public int getViewLayoutId()
    {
        return R.layout.dialogue_left_txtview ;
    }
}
