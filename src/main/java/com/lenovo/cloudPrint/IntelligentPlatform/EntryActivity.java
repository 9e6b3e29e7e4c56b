/*
 * Runs a chat-style question screen: the user's text is shown as a dialogue item, sent as a search
 * query, and the server's answers are appended to the same list. The activity is also the
 * JsonRequestData for each request, so getRequestUrl reads the mSearchKey set in onClick and
 * parseJsonObject turns the reply into answer items. Parsed answers reach the adapter through
 * mHander, which is created in onCreate, and analytics pause and resume events follow the activity
 * lifecycle.
 */
package com.lenovo.cloudPrint.IntelligentPlatform;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.cloudPrint.R;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EntryActivity extends Activity implements View.OnClickListener ,
        JsonRequestData , RequestBase.OnRequestListener
{
    private EditText mInputBox ; // input box
    private Button mSearch ; // search button
    private RequestManager mRequestManager ;
    private ListView mDlgList ;
    private IntelDialogueAdapter mAdapter ;
    private String mSearchKey ; 
    /**
     * Bound to the thread that runs onCreate, so answer lists posted from parseJsonObject are
     * added to the adapter there, whichever thread did the parsing.
     */
    Handler mHander ; 

    private static final String BASE_URL = "http://api.service.example/index.php/Index/index?search="   ; 
     @Override 
    protected void onCreate (Bundle savedInstance)
    {
        super.onCreate(savedInstance) ;
        setContentView(R.layout.activity_entry) ; 
        mSearch = (Button)findViewById(R.id.query_action) ; 
        mInputBox = (EditText)findViewById(R.id.question) ;
        mSearch.setOnClickListener(this) ; 
        mRequestManager = new RequestManager () ; 
        mAdapter = new IntelDialogueAdapter (this) ; 
        mDlgList = (ListView) findViewById(R.id.dlg_content) ; 
        mDlgList.setAdapter(mAdapter); 
        // The list opens with the welcome text as the first answer.
        mAdapter.addIntelDialogueItem(new IntelAnswerPlainText (this.getString(R.string.chat_welcom)));
        mHander = new Handler () 
        {
            @Override
            public void handleMessage(Message msg)
            {
                switch ( msg.what )
                {
                    // what == 1 carries a List of dialogue items to append; messages with any
                    // other what, or a non-list obj, are ignored.
                    case 1 :  // adding the answer , may enhance later
                        if ( msg.obj != null && msg.obj instanceof List )
                        {
                            List<IntelDialogueItem> answerList = (List<IntelDialogueItem>)msg.obj; 
                            mAdapter.addItemDialogues(answerList); 
                        }
                        break ; 
                }
            }
        } ;
         RelativeLayout backRL = (RelativeLayout)findViewById(R.id.back) ; 
         backRL.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                EntryActivity.this.finish() ; 

            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch ( v.getId() )
        {
            case R.id.query_action :  // send request query
                // Stored in a field because getRequestUrl reads it later, when the request is
                // built; it must therefore be set before sendRequest.
                mSearchKey = mInputBox.getEditableText().toString() ; 
                if ( TextUtils.isEmpty(mSearchKey) )
                    Toast.makeText(this, getResources().getString(R.string.entry_input_not_empty), 0).show() ; 
                else
                {
                    // The question is shown in the list before the request is sent, then the box
                    // is cleared for the next one.
                    mAdapter.addIntelDialogueItem(new UserPlainTextDialogue (mSearchKey )); 
                    // send request
                    mRequestManager.sendRequest(new JsonRequest(this, this)) ;
                    mInputBox.setText("") ; 
                }
                break ; 
        }
    }
    @Override
    public void onRequestError(int errno, String errString)
    {
    }

    // below is for try to parsing server data ...
    @Override
    public String getRequestUrl()
    {
        // The search term is URL-encoded and appended as the search query parameter.
        return BASE_URL+URLEncoder.encode(mSearchKey);
    }

    @Override
    public JSONObject generateRequestJsonObject()
    {
        return null;
    }

    /**
     * Turns a reply into answer items and posts them in one message. A reply whose "error" is not
     * "0" is answered with the welcome text instead. Returns false only on a JSONException, which
     * also stops the parse so nothing from that reply is posted.
     */
    @Override
    public boolean parseJsonObject(JSONObject jo)
    {
        IntelDialogueItem intelAE  = null; 
        boolean bReval = true  ; 
        List<IntelDialogueItem> answerList = new ArrayList<IntelDialogueItem>();
        try
        {
            Log.i("Ravel" , jo.toString());
            if ( jo.getString("error").equals("0"))
            {
                JSONObject joContents = jo.getJSONObject("data");
                JSONArray contentsJSONA = joContents.getJSONArray("contents"); 
                // Each element's string "type" selects the item: 0 text, 1 image, 2 document;
                // other types are logged and skipped.
                for ( int i = 0 ; i < contentsJSONA.length() ; i++)
                {
                    JSONObject jsonChild = (JSONObject)contentsJSONA.opt(i) ;
                    if ( jsonChild != null )
                    {
                        intelAE = null; 
                        // A missing "type" throws JSONException and aborts the whole parse, not
                        // only this element.
                        int type = Integer.parseInt(jsonChild.getString("type")) ; // for 0 :  text  1 image 2 document
                        if ( type == 0 )
                        {
                            intelAE =  new IntelAnswerPlainText (jsonChild) ;
                        }
                        else if ( type == 1 )
                        {
                            intelAE = new IntelAnswerImage (this, jsonChild) ;  
                        }
                        else if ( type == 2 )
                        {
                            intelAE = new InterAnswerDocument (this, jsonChild) ; 
                        }
                        else
                            Log.i("Ravel" , "unknow type ....... ");
                        if ( intelAE != null )
                            answerList.add(intelAE); 

                    }
                }
                // Nothing is posted when no element produced an item.
                if ( answerList != null && answerList.size() > 0 )
                    mHander.sendMessage(mHander.obtainMessage(1, answerList)); // notify to adding the answer
            }
            else  // otherwise answer with the welcome text
                {
                intelAE = new IntelAnswerPlainText (this.getString(R.string.chat_welcom));
                answerList.add(intelAE) ; 
                if ( answerList != null && answerList.size() > 0 )
                    mHander.sendMessage(mHander.obtainMessage(1, answerList)); // notify to adding the answer
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
            bReval = false; 
        }
        return bReval ;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Paired with trackResume below so the analytics SDK sees each visible period of this
        // screen.
        AnalyticsTracker.getInstance().trackPause(this);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        AnalyticsTracker.getInstance().trackResume(this);
    }
}
