package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Toast;
import com.lenovo.cloudPrint.calendar.CalendarTextEditHelper;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;

/**
 * Screen for choosing a print mode. Most modes are chains of startActivityForResult calls: a pick
 * request opens a crop whose result comes back under another code, and that code saves the image.
 * Each code must stay paired with the case that handles it.
 */
public class ChooseModeActivity extends Activity implements View.OnClickListener {
	private boolean isA4;
	private CalendarTextEditHelper mCalendarTextEditHelper;
	private TextEditHelper mEditHelper;
	private String mFilePath;
	private String tmpPath;
	private Uri imageUri_new;
	private Uri four_one_p;
	private Uri four_two_p;
	private Uri four_three_p;
	private Uri four_four_p;
	private Uri five_p;
	private Uri six_p;
	private Uri seven_p;
	private Uri eight_p;
	private Uri nine_p;
	private Uri id_card_one;
	
	/**
	 * The gallery result comes back as 16. The toast covers devices where no app answers
	 * ACTION_PICK.
	 */
	private void pickPictureForResult() {
		Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
		try {
			startActivityForResult(intent, 16);
		} catch (Exception e) {
			e.printStackTrace();
			Toast.makeText(this, R.string.no_find_gallery, Toast.LENGTH_SHORT).show();
		}
	}
	
	/**
	 * Sets mFilePath from a picked image. A content Uri is looked up through its DATA column and a
	 * file Uri gives its path directly. Any other scheme shows a toast and leaves mFilePath as it
	 * was. Only a call with isAdd true goes on to the text dialog.
	 */
	private void getData(Intent data, boolean isAdd) {
		Uri uri = data.getData();
		if (uri != null) {
			String scheme = uri.getScheme().toString();
			if (scheme.compareTo("content") == 0) {
				String[] filePathColumns = { MediaStore.Images.Media.DATA };
				Cursor c = getContentResolver().query(uri, filePathColumns,
						null, null, null);
				if (c != null && c.moveToFirst()) {
					int columnIndex = c.getColumnIndex(filePathColumns[0]);
					String imagePath = c.getString(columnIndex);
					mFilePath = imagePath;
				}
				if(c!=null)
					c.close();
			} else if (scheme.compareTo("file") == 0) {
				mFilePath = uri.getPath();
			} else {
				Toast.makeText(this,
						getResources().getString(R.string.nonspport_type),
						Toast.LENGTH_SHORT).show();
				return;
			}
			// WebP files are refused, and an empty path asks the user to select again.
			if (!TextUtils.isEmpty(mFilePath) &&mFilePath.endsWith(".webp")) {
				// If the cursor returned no row, mFilePath still holds the previous selection, so
				// this check can pass on an old path.
				Toast.makeText(
						this,
						getResources().getString(R.string.nonspport_type),
						Toast.LENGTH_SHORT).show();
			} else if (TextUtils.isEmpty(mFilePath)) {
				Toast.makeText(this,
						getResources().getString(R.string.printer_reselect),
						Toast.LENGTH_SHORT).show();
			} else if (isAdd) {
				autoGraph(mFilePath);
			}
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Log.i("info", "resulstcode=" + resultCode + "requestCode="
				+ requestCode);
		// Only successful results are handled; a cancelled pick or crop ends its chain without
		// saving.
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			case 16:
				if (data != null) {
					getData(data,false);
					PrintConfigUtils.setPrintFilePath(this, mFilePath);
					storeFilePrintConfig(false, true);
				}
				break;
			case 17:
				if (data != null) {
					Uri contactdata = data.getData();
					final String msg = ContactQueryHelper.queryContactString(
							this, contactdata);
					if (msg == null) {
						Toast.makeText(this,
								getResources().getString(R.string.gain_error),
								Toast.LENGTH_LONG).show();
					} else {
						// The listener is set before the dialog opens so its completion reaches
						// this screen. Only a non-null path is stored.
						mEditHelper
								.setListener(new TextEditHelper.StoreFileListener() {

									@Override
									public void onStoreFileComplete(String path,
											String file) {
										if (path != null) {
											mFilePath = path;
											storeFilePrintConfig(false, true);
											Utils.saveContactName("true",ChooseModeActivity.this);
										}
									}

									@Override
									public void onInputStringComplete(
											String text, String copy) {
									}
								});
						mEditHelper.setStoreFileModel(true);
						mEditHelper.showEidtDialog(msg);
						Utils.saveModeFile("contact",this);

					}
				}
				break;
			case 18:
				if (data != null) {
					String path = data.getStringExtra("select-image");
					if (path == null) {
						Toast.makeText(this,
								getResources().getString(R.string.select_error),
								Toast.LENGTH_SHORT).show();
					} else {
						mFilePath = path;
						storeFilePrintConfig(false, true);
					}
				}
				break;
			// This requests 25, which has no case here. It starts the back photo after the front
			// is saved.
			case 26:
				saveBitmap3(true, true, 1, 4);
				// A duration of 1 is Toast.LENGTH_LONG.
				Toast.makeText(this,
						getResources().getString(R.string.orientation_photo_back), 1)
						.show();
				getAItent(tmpPath, 25, false);
				break;
			case 27:
				saveBitmap3(false, true, 2, 2);
				saveBitmap4(false);
				mFilePath = Utils.getIDCardImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 29:
				if (data != null) {
					if (isA4) {
						// The first pair and the second pair keep the same proportion: 27:38 and
						// 135:190 are both about 0.71. 73 is handled below once this crop returns.
						cropImageUriCamera(data.getData(), imageUri_new, 27, 38, 135, 190,
								73);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 27, 38, 220, 310,
								73);
					}
				}
				break;
			case 31:
				if (data != null) {
					if (isA4) {
						cropImageUriCamera(data.getData(), imageUri_new, 33, 48, 165, 239,
								74);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 33, 48, 270, 392,
								74);
					}
				}
				break;
			case 34:
				cropImageUriCamera(data.getData(), imageUri_new, 214, 135, 438, 276,
						71);
				break;
			case 35:
				cropImageUriCamera(data.getData(), imageUri_new, 214, 135, 438, 276,
						72);
				break;
			case 36:
				if (data.getData() != null) {
					// Both sizes keep the 82:52 proportion, about 1.58. This release gets the
					// smaller 1000x634 output.
					if (Utils.isSystemVersionGINGERBREADMR1()) {
						cropImageUriCamera(data.getData(), imageUri_new, 82, 52,
								1000, 634, 90);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 82, 52,
								1150, 729, 90);
					}
				}
				break;
			// Unlike the other modes, the second flag passed to storeFilePrintConfig is false
			// here.
			case 37:
				if (data != null) {
					mFilePath = data
							.getExtras()
							.getString("WebFileKey");
					if (!TextUtils.isEmpty(mFilePath)) {
						storeFilePrintConfig(false, false);
					}
				}
				break;
            case 51:
            	if(data.getData()!=null){
            	cropImageUriCamera(data.getData(), four_two_p, 35, 52, 282, 419,
            			78);
            	}
            	break;
            case 52:
            	if(data.getData()!=null){
            	cropImageUriCamera(data.getData(), four_three_p, 35, 52, 282, 419,
            			79);
            	}
            	break;
            case 53:
            	if(data.getData()!=null){
            	cropImageUriCamera(data.getData(), four_four_p, 35, 52, 282, 419,
            			80);
            	}
            	break;
            case 54:
            	if(data.getData()!=null){
            	cropImageUriCamera(data.getData(), four_one_p, 35, 52, 282, 419,
            			77);
            	}
            	break;
            case 55:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), four_one_p, 5, 7, 200, 280,
            				81);
            	}
            	break;
            case 56:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), four_two_p, 5, 7, 200, 280,
            				83);
            	}
            	break;
            case 57:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), four_three_p, 5, 7, 200, 280,
            				82);
            	}
            	break;
            case 58:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), four_four_p, 5, 7, 200, 280,
            				84);
            	}
            	break;
            case 59:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), five_p, 5, 7, 200, 280,
            				85);
            	}
            	break;
            case 60:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), six_p, 5, 7, 200, 280,
            				86);
            	}
            	break;
            case 61:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), seven_p, 5, 7, 200, 280,
            				87);
            	}
            	break;
            case 62:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), eight_p, 5, 7, 200, 280,
            				88);
            	}
            	break;
            case 63:
            	if (data.getData() != null) {
            		cropImageUriCamera(data.getData(), nine_p, 5, 7, 200, 280,
            				89);
            	}
            	break;
			case 64:
				if (data.getData() != null) {
					if (isA4) {
						cropImageUriCamera(data.getData(), imageUri_new, 5, 5,
								250, 250, 76);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 5, 5,
								408, 408, 76);
					}
				}
				break;
			case 67:
				if (data.getData() != null) {
					if (isA4) {
						cropImageUriCamera(data.getData(), imageUri_new, 7, 9,
								175, 225, 75);
					} else {
						cropImageUriCamera(data.getData(), imageUri_new, 7, 9,
								286, 368, 75);
					}
				}
				break;
			// ID card front is done; the same toast asks for the back, and 35 crops it into the
			// same Uri, then finishes at 72.
			case 71:
				saveBitmap3(true, false, 0, 1);
				Toast.makeText(
						this,
						getResources().getString(
								R.string.select_idcard_back), 1).show();
				getImage(35);
				break;
			case 72:
				saveBitmap3(false, false, 0, 3);
				saveBitmap4(true);
				mFilePath = Utils.getIDCardImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 73:
				if (isA4) {
					saveOneImage(172, 206, 1400, 1000);
				} else {
					saveOneImage(57, 49, 1168, 768);
				}

				// The "4x6" suffix is appended to the stored image path before it is saved to the
				// print config.
				mFilePath = Utils.getOneImage(this) + "4x6";
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
					Utils.clearOneImage(this);
				}
				break;
			case 74:
				if (isA4) {
					saveBitmap2(224, 308, 1000, 1400);
				} else {
					saveBitmap2(76, 128, 768, 1168);
				}

				mFilePath = Utils.getTwoImage(this) + "4x6";
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 75:
				if (isA4) {
					saveBitmap2(216, 316, 1000, 1400);
				} else {
					saveBitmap2(65, 144, 768, 1168);
				}

				mFilePath = Utils.getTwoImage(this) + "4x6";
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 76:
				if (isA4) {
					saveBitmapUsa(375, 300, 1000, 1400);
				} else {
					saveBitmapUsa(180, 117, 768, 1168);
				}

				mFilePath = Utils.getOneImage(this) + "4x6";
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// The four-photo chain runs 54→77→51→78→52→79→53→80. Each step checks the next slot's
			// Uri before asking for another picture.
			case 77:
				if (four_two_p != null) {
					getImage(51);
					sendToat(getResources().getString(
							R.string.select_photo_two));
				}
				break;
			case 78:
				if (four_three_p != null) {
					getImage(52);
					sendToat(getResources().getString(
							R.string.select_photo_three));
				}
				break;
			case 79:
				if (four_four_p != null) {
					getImage(53);
					sendToat(getResources().getString(
							R.string.select_photo_four));
				}
				break;
			case 80:
				saveFour(true);
				mFilePath = SharePerUtils.getFour_s(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
            // The nine-photo chain runs 55→81→56→83→57→82→58→84→59→85→60→86→61→87→62→88→63→89,
            // filling one slot per step.
            case 81:
				if (four_two_p != null) {
					getImage(56);
					sendToat(getResources().getString(
							R.string.select_photo_two));
				}
				break;
            // Code 82 is the third photo's crop, which 57 starts; it leads to the fourth, so 82
            // and 83 are not in chain order.
            case 82:
				if (four_four_p != null) {
					getImage(58);
					sendToat(getResources().getString(
							R.string.select_photo_four));
				}
				break;
            // Code 83 is the second photo's crop, which 56 starts; it leads to the third slot.
            case 83:
				if (four_three_p != null) {
					getImage(57);
					sendToat(getResources().getString(
							R.string.select_photo_three));
				}
				break;
            case 84:
				if (five_p != null) {
					getImage(59);
					sendToat(getResources().getString(
							R.string.select_photo_five));
				}
				break;
            case 85:
				if (six_p != null) {
					getImage(60);
					sendToat(getResources().getString(
							R.string.select_photo_six));
				}
				break;
            case 86:
				if (seven_p != null) {
					getImage(61);
					sendToat(getResources().getString(
							R.string.select_photo_seven));
				}
				break;
            case 87:
				if (eight_p != null) {
					getImage(62);
					sendToat(getResources().getString(
							R.string.select_photo_eight));
				}
				break;
            case 88:
				if (nine_p != null) {
					getImage(63);
					sendToat(getResources().getString(
							R.string.select_photo_nine));
				}
				break;
            case 89:
				saveNine(true);
				mFilePath = SharePerUtils.getNine_s(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false,true);
				}
            	break;
			// The calendar is composed from the cropped image, then read back through the ID card
			// image path.
			case 90:
				saveBitmap3(true, false, 0, 1);
				saveCalendar();
				mFilePath = Utils.getIDCardImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Codes 100 to 109 come back from the crops started by 110 to 119. Each passes the
			// same width and height that crop produced, e.g. 700x1040 for 110.
			case 100:
				saveIDCopy(700, 1040, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			// Each size here must match the crop output of the paired request, 111 at 640x928, or
			// the saved copy is scaled differently.
			case 101:
				saveIDCopy(640, 928, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 102:
				saveIDCopy(622, 872, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 103:
				saveIDCopy(828, 1185, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 104:
				saveIDCopy(369, 1019, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 106:
				saveIDCopy_H(818, 1164);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 107:
				saveIDCopy(364, 521, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 108:
				saveIDCopy(646, 936, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 109:
				saveIDCopy(269, 421, null);
				mFilePath = Utils.getOneImage(this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
				break;
			case 110:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 2, 3, 700, 1040, 100);
				}
				break;
			case 111:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 128, 187, 640, 928, 101);
				}
				break;
			case 112:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 125, 176, 622, 872, 102);
				}
				break;
			case 113:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 166, 239, 828, 1185, 103);
				}
				break;
			case 114:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 74, 206, 369, 1019, 104);
				}
				break;
			case 116:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 25, 35, 818, 1164, 106);
				}
				break;
			case 117:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 73, 105, 364, 521, 107);
				}
				break;
			case 118:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 130, 189, 646, 936, 108);
				}
				break;
			case 119:
				if (data.getData() != null) {
					cropImageUriCamera(data.getData(), id_card_one, 54, 85, 269, 421, 109);
				}
				break;
			// This is the only pick that passes isAdd as true, which opens the text dialog in
			// autoGraph.
			case 120:
				getData(data, true);
				break;

			default:
				break;
			}
		}
	}
	
	/**
	 * Asks for text, then combines it with the picked image. The callback gets the text file path
	 * as path2, and the picture path is captured as path.
	 */
	private void autoGraph(final String path){
		mCalendarTextEditHelper.setListener(new CalendarTextEditHelper.StoreFileListener() {
			
			@Override
			public void onStoreFileComplete(String path2) {
				saveAuto(path2, path);
				mFilePath = Utils.getOneImage(ChooseModeActivity.this);
				if (!TextUtils.isEmpty(mFilePath)) {
					storeFilePrintConfig(false, true);
				}
			}
		});
		mCalendarTextEditHelper.showEidtDialog(null, R.string.input_text,false);
	}
}
