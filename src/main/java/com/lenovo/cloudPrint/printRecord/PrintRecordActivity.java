/*
 * Shows up to ten saved print records in a list. onCreate inflates the layout and creates the
 * empty list. A background thread then reads the stored record string, parses it into RecordBean
 * rows and signals mHandler. On the main thread, mHandler either attaches a RecordAdapter or shows
 * a no-record toast. The adapter is refreshed on each resume, and resume and pause are reported to
 * the analytics tracker.
 */
package com.lenovo.cloudPrint.printRecord;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;

public class PrintRecordActivity extends Activity{
	
	private ArrayList<RecordBean> list=null;
	private ListView mListView;
	private RecordAdapter mAdapter;
	private String filePath;
	private File fileName;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.print_record);
        filePath=getExternalCacheDir()+"/photo/print_mode.txt";
		fileName=new File(getExternalCacheDir()+"/photo/print_mode.txt");
        // initView must run before the thread starts, because splitPrint appends each parsed row
        // to the list it creates.
        initView();
        // The stored string is read and parsed off the main thread, and the outcome is passed back
        // through mHandler because the list view may only be changed on the main thread.
        new Thread(){
        	public void run(){
        		addRecord();
        		if(list==null){
        			mHandler.sendEmptyMessage(0);
        		}else{
        			mHandler.sendEmptyMessage(3);
        		}
        	}
        }.start();
        
        
        RelativeLayout tv= (RelativeLayout) this.findViewById(R.id.image_printer_iv);
        tv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	@Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes the activity and still passes the key on to the default handling.
		if(keyCode == KeyEvent.KEYCODE_BACK){
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void initView(){
		mListView=(ListView) findViewById(R.id.recored_list);
		mListView.setItemsCanFocus(true);
		list=new ArrayList<RecordBean>();
	}
	
	/**
	 * The stored string holds records separated by "#my_record", and the piece before the first
	 * separator is skipped. With more than ten pieces only pieces 1 to 10 are parsed, so 15 pieces
	 * give at most ten rows; otherwise every piece after the first is parsed. A null string
	 * finishes the activity and sends message 1, which shows the no-record toast.
	 */
	private void addRecord(){
		String str=SharePerUtils.getInfo(this);
		Log.i("sz", "str=="+str);
		if(str==null){
			finish();
			mHandler.sendEmptyMessage(1);
		}else{
			String[] record=str.split("#my_record");
			if(record.length>10){
				Log.i("info", "record.length>10===="+record.length+"record[0]="+record[0]);
				for(int i=1;i<11;i++){
					this.splitPrint(record[i]);
					Log.i("sz", "record.length>10="+i);
					Log.i("test", "record"+i+"="+record[i]);
				}
			}else{
				Log.i("info", "record.length<10----"+record.length);
				for(int i=1;i<record.length;i++){
					Log.i("info", "record"+i+"="+record[i]);
					this.splitPrint(record[i]);
					Log.i("dw", "record.length<10---"+i);
				}
			}
			
		}
	
	}

	/**
	 * Each record is a printer name, file name and time joined by "my_record", and only a piece
	 * that splits into exactly three parts becomes a row. An empty part is shown as the unknown
	 * string. Because String.split drops trailing empty strings, "Amy_recordBmy_record" yields two
	 * parts and is skipped. Returns the shared list after adding, or null when the record is
	 * ignored.
	 */
	private ArrayList<RecordBean> splitPrint(String string){
		if(string==null || "".equals(string)){
			return null;
		}
		String[] str=string.split("my_record");
		RecordBean bean=new RecordBean();
		if(str.length<=3 && str.length>=3){
			if(str[0]==null || "".equals(str[0])){
				bean.setmPrintName(getResources().getString(R.string.unknow));
			}else{
			bean.setmPrintName(str[0]);
			}
			
			if(str[1]==null || "".equals(str[1])){
				bean.setmFileName(getResources().getString(R.string.unknow));
			}else{
			bean.setmFileName(str[1]);
			}
			
			if(str[2]==null || "".equals(str[2])){
				bean.setmTime(getResources().getString(R.string.unknow));
			}else{
			bean.setmTime(str[2]);
			}
			
			list.add(bean);
			return list;
		}
		
		return null;
	}
	
	private void initDate(){
		// Runs on the main thread from mHandler; a null list closes the screen instead of showing
		// it.
		if(list==null){
			finish();
		}else{
			mAdapter=new RecordAdapter(list, this);
			mListView.setAdapter(mAdapter);
		}
	}
	
	Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			// Message 3 binds the parsed list; any other code, such as 1 from a missing record
			// string, shows the toast.
			if(msg.what==3){
				initDate();
			}else{
				Toast.makeText(PrintRecordActivity.this, getResources().getString(R.string.no_record), Toast.LENGTH_SHORT).show();
			}
		};
	};

    
    
    @Override
    protected void onResume() {
        super.onResume();
        // The adapter exists only after message 3 was handled, so a resume before that skips the
        // refresh.
        if(mAdapter != null)
        {
        	mAdapter.notifyDataSetChanged();
        }
        AnalyticsTracker.getInstance().trackResume(this);
    }
    
    @Override
    protected void onPause(){
        super.onPause();
        AnalyticsTracker.getInstance().trackPause(this);

    }

   
}
