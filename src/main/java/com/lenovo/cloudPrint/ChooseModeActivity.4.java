package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import com.lenovo.cloudPrint.filemaneger.FileManegerActivity;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.print.PrintLUtils;

/**
 * Lets the user pick a print mode. Each mode then opens its own screen and may save settings for
 * the print-parameter screen.
 */
public class ChooseModeActivity extends Activity implements View.OnClickListener {

	BroadcastReceiver receiver;
	private String mFilePath;
	Intent intent_hot;

	@Override
	public void onClick(View item) {
		// Only Integer tags are handled. Views with any other tag, or none, do nothing.
		Object obj = item.getTag();
		
		if (obj instanceof Integer) {
			int tag = ((Integer) obj);
			switch (tag) {
			// Tags 0–4, 6, 8 and 19 only navigate; they do not save a mode.
			case 0:
			case 1:
			case 2:
			case 3:
			case 4:
				intentActivity(tag);
				break;
			case 5:
				intentActivity(tag);
				SharePerUtils.saveMode(5, this);
				break;
			case 6:
				intentActivity(tag);
				break;
			case 7:
				// When the saved PC value contains the wwg string, this mode is refused with a
				// toast. Nothing is saved and no screen opens.
				if (!TextUtils.isEmpty(SharePerUtils.getPrint_Pc(this)) && (SharePerUtils.getPrint_Pc(this).contains(getResources().getString(R.string.wwg)))) {
					PrintLUtils.showToast(this, getResources().getString(R.string.no_report));
				} else {
					intentActivity(7);
					SharePerUtils.saveMode(7, this);
				}
		
				break;
			case 8:
				intentActivity(tag);
				break;
			case 9:
				intentActivity(tag);
				SharePerUtils.saveMode(9, this);
				Utils.savePrintMode(getResources().getString(R.string.choosemode_contact), this);
				Utils.saveModePrint(getResources().getString(R.string.file_print), this);
				break;
			case 10:
				intentActivity(tag);
				Utils.saveEditorName("false", this);
				SharePerUtils.saveMode(10, this);
				break;
			case 11:
			case 12:
			case 14:
			case 15:
			case 16:
			case 17:
			case 18:
				intentActivity(tag);
				SharePerUtils.saveMode(tag, this);
				break;
			case 19:
				intentActivity(tag);
				break;
			case 20:
			case 21:
				intentActivity(tag);
				SharePerUtils.saveMode(tag, this);
				break;
			// Tag 13 and any unlisted tag are ignored.
			default:
				break;
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Throws if the receiver was never registered, so registration must happen before any
		// destroy.
		unregisterReceiver(receiver);
		
		Intent intent = new Intent();
		intent.setAction("com.lenovo.cloudPrint.close_camera");
		sendBroadcast(intent);
	}

	private void startFileManager(int mode, boolean choose, boolean isOutSide) {
		Intent intent = new Intent(this, FileManegerActivity.class);
		intent.putExtra("mode", mode);
		intent.putExtra("choose", choose);
		intent.putExtra("out", isOutSide);
		startActivity(intent);
		// Finishing here removes this chooser from the back stack.
		finish();
	}
	
	private void storeFilePrintConfig(boolean isWebSet, boolean showDetail) {
		PrintConfigUtils.setPrintFileConfig(this, mFilePath, isWebSet,
				showDetail);
		PrintConfigUtils.setPrintFilePath(this, mFilePath);
		SharePerUtils.clearID(this);
		// The mode must already be saved by onClick, since setMode reads it back.
		setMode();

		Intent intent = new Intent(ChooseModeActivity.this, ImagePrintParamActivity.class);
		if(intent_hot.getAction()!=null&&intent_hot.getAction().equals("choosemodehotprint")){
			intent.setAction("choosehotprinter");
		}
		intent.setAction("choosemode");
		startActivity(intent);
		finish();
	}

	// 打印模式保存，区分照片打印还是文档打印
	private void setMode() {
		int mode = SharePerUtils.getMode(this);
		if (mode == 5) {
			Utils.savePrintMode(getResources().getString(R.string.image_file),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		} else if (mode == 7) {
			Utils.savePrintMode(getResources().getString(R.string.choosemode_shoot_screnn),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		} else if (mode == 10) {
			Utils.savePrintMode(getResources().getString(R.string.choosemode_web),this);
			Utils.saveModePrint(getResources().getString(R.string.file_print),this);
		}
		else if (mode == 12) {
			Utils.savePrintMode(getResources().getString(R.string.id_copy_doc),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else if (mode==14) {
			Utils.savePrintMode(getResources().getString(R.string.id_copy_doc),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else if (mode==15) {
			Utils.savePrintMode(getResources().getString(R.string.choosemode_calendar),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 11){
			Utils.savePrintMode(getResources().getString(R.string.baidu_cloud_print),this);
			Utils.saveModePrint(getResources().getString(R.string.file_print),this);
		}
		else  if(mode == 16){
			Utils.savePrintMode(getResources().getString(R.string.nine),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 17){
			Utils.savePrintMode(getResources().getString(R.string.nine),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 20){
			Utils.savePrintMode(getResources().getString(R.string.id_copy_doc),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 21){
			Utils.savePrintMode(getResources().getString(R.string.autograp_photo),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
		else  if(mode == 18){
			Utils.savePrintMode(getResources().getString(R.string.id_photo),this);
			Utils.saveModePrint(getResources().getString(R.string.my_print_file),this);
		}
	}
	
	/**
	 * Unlike storeFilePrintConfig, this neither clears the saved ID nor calls setMode.
	 */
	private void storeFilePrintConfig4x6(boolean isWebSet, boolean showDetail) {
		PrintConfigUtils.setPrintFileConfig(this, mFilePath, isWebSet,
				showDetail);
		PrintConfigUtils.setPrintFilePath(this, mFilePath);
		Intent intent = new Intent(ChooseModeActivity.this,
				ImagePrintParamActivity.class);
		intent.setAction("choosemode4x6");
		startActivity(intent);
		finish();
	}

}
