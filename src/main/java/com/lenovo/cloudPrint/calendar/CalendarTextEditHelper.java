/*
 * Shows a dialog that collects text from the user, checks it and hands the result to a registered
 * listener. Each call to showEidtDialog builds a new layout and reassigns the public mTextInput
 * field, which the confirm handler then reads. When mark is true the input must be a month number
 * from 1 to 12. Otherwise any non-empty text passes. Accepted input has its whitespace removed
 * before it reaches StoreFileListener, and the dialog closes once it is delivered or when no
 * listener is set.
 */
package com.lenovo.cloudPrint.calendar;

import android.app.Activity;
import android.app.Dialog;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lenovo.cloudPrint.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class CalendarTextEditHelper{
    private static final String TAG = "TextEditHelper";

    /**
     * Reassigned by every showEidtDialog call, so it points at the field of the most recently
     * shown dialog.
     */
    public EditText mTextInput;
    private StoreFileListener mListener;
    private Activity mContext;
    private boolean mStoreFileMode;

    public CalendarTextEditHelper(Activity activity) {
        mContext = activity;
    }

    public void setListener(StoreFileListener listener) {
        mListener = listener;
    }

    public void setStoreFileModel(boolean model) {
        mStoreFileMode = model;
    }

    public void showEidtDialog(boolean mark) {
        showEidtDialog(null,mark);
    }

    public void showEidtDialog(String msg, boolean mark) {
        // Uses input_calendar_content as the default title.
        showEidtDialog(msg, R.string.input_calendar_content,mark);
    }

    public void showEidtDialog(String msg, int tittleId, final boolean mark) {
        final Dialog d = new Dialog(mContext, R.style.profilesStyle);
        final View layout = LayoutInflater.from(mContext).inflate(R.layout.text_edit_dialog_layout, null);

        TextView text = (TextView) layout.findViewById(R.id.title);
        text.setText(mContext.getResources().getString(tittleId));
        mTextInput = (EditText) layout.findViewById(R.id.edit_print);

        if (msg != null) {
            mTextInput.setText(msg);
        }

        mTextInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The window only switches to resize for the soft keyboard after the first tap on
                // the field.
                d.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            }
        });

        Button bt1 = (Button) layout.findViewById(R.id.confirm);
        Button bt2 = (Button) layout.findViewById(R.id.close);

        bt1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String input = mTextInput.getText().toString();

                if(mark){//in calendar mode the input must be a month number
                    // The month check runs on the raw text before whitespace is stripped, so " 7"
                    // is rejected while "7" passes.
                    if(!checkStringEmpty(input)) {
                        Toast.makeText(mContext, mContext.getResources().getString(
                                R.string.input_crr), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }else {
                    if (TextUtils.isEmpty(input)) {
                        Toast.makeText(mContext,mContext.getResources().getString(
                                R.string.input_text), Toast.LENGTH_SHORT).show();
                        return;
                    }
                }

                // With no listener the input is neither stripped nor delivered, and the dialog
                // simply closes.
                if (mListener != null ) {
                    input = replaceBlank(input);
                    Log.i("sz", "input.lenght=="+ input.length());
                    // Text made only of spaces passes the non-empty check above but is empty here,
                    // so the toast shows and the dialog stays open.
                    if (TextUtils.isEmpty(input)){
                        Toast.makeText(mContext, mContext.getResources().getString(
                                R.string.calendar_new_input), Toast.LENGTH_SHORT).show();
                        return;
                    }
                    mListener.onStoreFileComplete(input);
                }
                d.dismiss();
            }
        });
        bt2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                d.dismiss();
            }
        });
        d.getWindow().setContentView(layout);
        d.show();
    }

    /**
     * Receives the input after replaceBlank, which is never empty at that point.
     */
    public interface StoreFileListener {
        void onStoreFileComplete(String newFileName);
    }

    public static String replaceBlank(String str) {
        Log.i("sz", "str="+ str);
        // A null argument yields the empty string rather than null.
        String dest = "";
        if (str!=null) {
            // \s* already covers tab, CR and LF and can match zero characters, so replaceAll
            // removes every whitespace run anywhere; " a b\n" becomes "ab".
            Pattern p = Pattern.compile("\\s*|\t|\r|\n");
            Matcher m = p.matcher(str);
            dest = m.replaceAll("");
        }
        Log.i("sz", "dest="+ dest);
        return dest;
    }

    public boolean checkStringEmpty(String str){

        boolean b;
        // Empty input returns false without compiling the pattern; a null argument is not handled.
        if (str.isEmpty()) {
            b=false;
        } else {
            // The anchors require the whole string to match: "7", "07" and "12" pass, while "0",
            // "00", "13" and "7a" fail.
            String pattern="^(0?[1-9]|1[0-2])$";
            Pattern r = Pattern.compile(pattern);
            Matcher m = r.matcher(str); // match and find
            b=m.find();//true if the input is a number from 1 to 12
        }
        return b;

    }

}
