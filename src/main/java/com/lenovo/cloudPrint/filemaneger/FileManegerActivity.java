/*
 * Lets the user pick a file from external storage and hands it to the print setup screen. onCreate
 * reads the launch extras and chooses one of three listing methods: browse a folder, browse from
 * the path in Utils.getPath2(), or gather matching files from a fixed set of common folders. Each
 * listing method rebuilds the parallel lists items and paths and binds them to FlieManagerAdapter.
 * A tap on a row looks up paths at that position: a folder is opened with getFileDir, and a
 * readable file goes to storeFilePrintConfig, which saves the choice and starts
 * ImagePrintParamActivity. Back returns to ChooseModeActivity.
 */
package com.lenovo.cloudPrint.filemaneger;

import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lenovo.cloudPrint.ChooseModeActivity;
import com.lenovo.cloudPrint.ImagePrintParamActivity;
import com.lenovo.cloudPrint.R;
import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileManegerActivity extends ListActivity implements
		View.OnClickListener {
	/**
	 * Folder suffixes that getModeFileDir adds to the storage root and scans; WX_DICM_PATH is the
	 * only one passed to File on its own, with no root in front of it.
	 */
	public static final String COMMON_PATH = "/Download/";
	public static final String COMMON_PATH1 = "/documents/";
	public static final String COMMON_PATH2 = "/my documents/";
	public static final String COMMON_PATH3 = "/extra/";
	public static final String COMMON_PATH4 = "/bluetooth/";
	public static final String COMMON_PATH5 = "/Pictures/Screenshots";
	public static final String WX_PATH="/Tencent/MicroMsg/Camera/";
	public static final String TENCENT_PATH="/Tencent/weibo/save/";
	public static final String SINA_PATH="/sina/weibo/save/";
	public static final String SINA_PATH_NEW="/sina/weibo/weibo/";
	public static final String WX_DICM_PATH="sdcard/DCIM/Camera/";
	
	// pdf
	public static final String PDF = ".pdf";
	// Excel
	public static final String EXCEL = ".xls";
	// Word
	public static final String WORD = ".docx";
	public static final String JPG = ".jpg";
	public static final String PNG = ".png";
	public static final String TXT = ".txt";

	/**
	 * items holds the label for each row and paths holds the file path for the same row; every add
	 * to one list is matched by an add to the other, because onListItemClick reads paths by list
	 * position.
	 */
	private List<String> items = null;
	private List<String> paths = null;
	private File[] files;
	/**
	 * Read once when the activity object is built; getFileDir compares against it to decide
	 * whether to put the two navigation rows at the top.
	 */
	private String rootPath = Environment.getExternalStorageDirectory()
			.getPath();
	/**
	 * Read from the "mode" extra. It is passed to Utils.chooseFileMode to filter files by name,
	 * picks the labels saved in storeFilePrintConfig, and the value 7 makes getModeFileDir scan
	 * only the root and the screenshots folder.
	 */
	public int mMode = 0;
	FileSortHelper helper = new FileSortHelper();
	
	private Context mContext;// 上下文;
	/**
	 * Set by onListItemClick just before storeFilePrintConfig reads it.
	 */
	private String mSelFilePath;
	private TextView mPath;
	String exceptionStr = null;
	String pathByFile = null;
	Thread printThread = null;
	Map<String, String> printInfor = new HashMap<String, String>();
	int i = 0;
	/**
	 * chooseFile takes precedence over outSide when onCreate picks a listing method; both default
	 * to false when the extra is absent.
	 */
	private boolean chooseFile;
	private boolean outSide;
	public static int id1 = 0;
	private String mode_print;
	private String print_mode;
	ProgressBar mProgress;
	TextView mProgressText;
	AlertDialog dialog;
	String mFenshu ;
	@Override
	protected void onCreate(Bundle icicle) {
		super.onCreate(icicle);
		setContentView(R.layout.filemanager_main);
		mContext = FileManegerActivity.this;
		Intent mIntent = getIntent();
		mMode = mIntent.getExtras().getInt("mode");
		chooseFile = mIntent.getExtras().getBoolean("choose", false);
		outSide = mIntent.getExtras().getBoolean("out", false);
		mode_print = mIntent.getExtras().getString("mode_print");
		print_mode = mIntent.getExtras().getString("print_mode");
	    mPath = (TextView) findViewById(R.id.mPath);
		this.getListView().setCacheColorHint(0);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		// Scales the adapter's size value by screen width, with 540 px as the base. For example, a
		// 1080 px wide screen gives density 2.0 and size 40, and a 720 px screen gives size 26.
		float density = dm.widthPixels / 540f;
		size = (int) (20f * density);
	// If an exception escapes the listing call, the layout for missing storage replaces the file
	// list.
	try {
		if(chooseFile) {
			getModeFileDir(Environment.getExternalStorageDirectory()
					.getPath());
		} else {
			// The outside-launch path starts at Utils.getPath2() only when it is non-null;
			// otherwise it starts at the storage root, as in the default branch.
			if(outSide) {
				if(Utils.getPath2()!=null) {
					getOutFileDir(Utils.getPath2());
				} else {
					getFileDir(Environment.getExternalStorageDirectory()
							.getPath());
				}
			} else {
				getFileDir(Environment.getExternalStorageDirectory()
						.getPath());
			}
			
		}
	} catch (Exception e) {
		setContentView(R.layout.filemanager_main_without_sdcard);
	}
	}
    /**
     * Set in onCreate before any listing method runs, so every adapter built later gets the scaled
     * value.
     */
    int size;
	/**
	 * Lists one folder and keeps its subfolders and the files that Utils.chooseFileMode accepts
	 * for mMode. If listFiles returns null (the path is not a readable folder), the loop throws;
	 * the exception is logged and the adapter is still set with whatever rows were added before
	 * it.
	 */
	private void getFileDir(String filePath) {
		Log.e("TAG", "getFileDir filePath " + filePath);

		try {
			mPath.setText(filePath);
			items = new ArrayList<String>();
			Log.e("TAG", "getFileDir items " + items.size());
			paths = new ArrayList<String>();
			Log.e("TAG", "getFileDir paths " + paths.size());
			File f = new File(filePath);
			Log.e("TAG", "getFileDir f " + f.listFiles());
			files = f.listFiles();

			Log.d("TAG", "getFileDir filePathequals " + filePath);
			Log.d("TAG",
					"getFileDir filePathequals " + (!filePath.equals(rootPath)));
			// Outside the root, two navigation rows come first: " b1" points to the root and " b2"
			// to the parent. For example, root + "/Download/x" gives b1 → root and b2 → root +
			// "/Download".
			if (!filePath.equals(rootPath)) {
				items.add(" b1");
				paths.add(rootPath);
				items.add(" b2");
				paths.add(f.getParent());
				Log.d("TAG", "getFileDir f.getParent() "
						+ f.getParent());
			}
			// Names and paths go into separate lists so they can be sorted before the navigation
			// rows are placed ahead of them. Every path here shares one parent prefix, so the
			// case-insensitive sort puts both lists in the same order. Rows stay paired only if
			// helper's comparator also orders both lists the same way.
			List<String> item = new ArrayList<String>();
			List<String> path = new ArrayList<String>();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file != null) {
					String tmpFile = file.getName();
					if (file.isDirectory() || Utils.chooseFileMode(mMode, tmpFile)) {
						item.add(tmpFile);
						path.add(file.getPath());
					}
				}
			}
			Collections.sort(item, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(path, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(item, helper.getComparator());
			Collections.sort(path, helper.getComparator());
			// The final order is the comparator's order reversed, appended after any navigation
			// rows.
			Collections.reverse(item);
			Collections.reverse(path);
			for (int j = 0; j < item.size(); j++) {
				items.add(item.get(j));
				paths.add(path.get(j));
			}
		} catch (Exception e) {
			Log.d("TAG", "getFileDir e " + e);
		}
		FlieManagerAdapter items_adapter = new FlieManagerAdapter(this,
				items, paths, size);
		setListAdapter(items_adapter);
	}
	
	/**
	 * Builds a flat list of matching files, with no navigation rows. It takes files from the root,
	 * then from each common folder and that folder's direct subfolders. Deeper levels are not
	 * scanned. Labels are absolute paths. A message dialog appears when nothing is found.
	 */
	private void getModeFileDir(String filePath) {
		Log.e("TAG","getModeFileDir mMode " + mMode);
		try {
			mPath.setText(filePath);
			items = new ArrayList<String>();
			paths = new ArrayList<String>();
			File f;
			File file;
			File file2;
			File[] files2;
			File file3;
			File file4;
			File[] files3;
			File[] files4;
			f = new File(filePath);
			File[] files = f.listFiles();
			// If the root listing is null, this loop throws and the catch below skips every folder
			// scan, leaving only the adapter and the empty-list dialog.
			for(int i = 0; i<files.length;i++) {
				File f1 = files[i];
				if(Utils.chooseFileMode(mMode,f1.getName())) {
					items.add(f1.getAbsolutePath());
					paths.add(f1.getPath());
				}
			}
			// Mode 7 scans only the screenshots folder, one level deep. It binds the adapter and
			// returns early, so none of the other folders are scanned and the adapter is not set a
			// second time.
			if(mMode==7) {
				file = new File(filePath+COMMON_PATH5);
				if(file!=null) {
					files = file.listFiles();
					if(files!=null) {
						for(int i = 0; i<files.length;i++) {
							File f1 = files[i];
							if(f1!=null) {
								// Files inside a subfolder are checked, but folders nested inside
								// that subfolder are not opened.
								if(f1.isDirectory()) {
									file3 = new File(f1.getPath());
									if(file3!=null) {
										files3 = file3.listFiles();
										if(files3!=null) {
											for(int j = 0; j<files3.length;j++) {
												File f2 = files3[j];
												if (f2 != null) {
													if(Utils.chooseFileMode(mMode,f2.getName())) {
														items.add(f2.getAbsolutePath());
														paths.add(f2.getPath());
													}
												}
											}
										}
									}
								} else {
									if(Utils.chooseFileMode(mMode,f1.getName())) {
										items.add(f1.getAbsolutePath());
										paths.add(f1.getPath());
									}
								}
							}
							
						}
					}
				}
				
				FlieManagerAdapter items_adapter = new FlieManagerAdapter(this,
						items, paths, size);
				setListAdapter(items_adapter);
				if(items!=null&&items.size()==0) {
					Utils.showDialog(mContext,mContext.getResources().getString(R.string.no_file_toast));
				}
				// Returning here keeps the empty-list dialog from showing twice.
				return;
			}
			
			// From here on, each block repeats one pattern for one folder: a missing folder lists
			// as null and is skipped; a plain file is kept if chooseFileMode accepts it; a
			// subfolder has its own files checked the same way. Results keep being added to the
			// same two lists, in folder order.
			file2 = new File(filePath+COMMON_PATH);
			if(file2!=null) {
				files2 = file2.listFiles();
				if(files2!=null) {
					for(int i = 0; i<files2.length;i++) {
						File fso = files2[i];
						if(fso.isDirectory()){
							file3 = new File(fso.getPath());
							files3 = file3.listFiles();
							if(files3!=null) {
								for(int j = 0; j<files3.length;j++) {
									File f1 = files3[j];
									if (f1 != null) {
										if(Utils.chooseFileMode(mMode,f1.getName())) {
											items.add(f1.getAbsolutePath());
											paths.add(f1.getPath());
										}
									}
								}
							}
							
						} else {
							if(Utils.chooseFileMode(mMode,fso.getName())) {
								items.add(fso.getAbsolutePath());
								paths.add(fso.getPath());
							}
						}
							
					}
				}
			}
			// Same one-level scan for the documents folder under the root.
			file4 = new File(filePath+COMMON_PATH1);
			if(file4!=null) {
				files4 = file4.listFiles();
				if(files4!=null) {
					for(int i = 0; i<files4.length;i++) {
						File f1 = files4[i];
						if (f1 != null) {
						if(f1.isDirectory()){
							file3 = new File(f1.getPath());
							files3 = file3.listFiles();
							if(files3!=null) {
								for(int j = 0; j<files3.length;j++) {
									File f2 = files3[j];
									if (f2 != null) {
									if(Utils.chooseFileMode(mMode,f2.getName())){
										items.add(f2.getAbsolutePath());
										paths.add(f2.getPath());
									}
									}
								}
							}
							
						} else {
							if(Utils.chooseFileMode(mMode,f1.getName())) {
								items.add(f1.getAbsolutePath());
								paths.add(f1.getPath());
							}
						}
					}
					}
				}
				
			}
			
			
			// Same scan for the "my documents" folder; this is a different folder from the one
			// above, so its files are added separately.
			file2 = new File(filePath+COMMON_PATH2);
			if(file2!=null) {
				files2 = file2.listFiles();
				if(files2!=null) {
					for(int i = 0; i<files2.length;i++) {
						File fs = files2[i];
						if (fs != null) {
							if(fs.isDirectory()) {
								file3 = new File(fs.getPath());
								files3 = file3.listFiles();
								if(files3!=null) {
									for(int j = 0; j<files3.length;j++) {
										File f1 = files3[j];
										if (f1 != null) {
											if(Utils.chooseFileMode(mMode,f1.getName())) {
												items.add(f1.getAbsolutePath());
												paths.add(f1.getPath());
											}
										}
									}
								}
								
							} else {
								if(Utils.chooseFileMode(mMode,fs.getName())){
									items.add(fs.getAbsolutePath());
									paths.add(fs.getPath());
								}
							}
						}
							
					}
				}
				
			}
			
			
			
			// Same scan for the extra folder.
			file2 = new File(filePath+COMMON_PATH3);
			if(file2!=null) {
				files2 = file2.listFiles();
				if(files2!=null) {
					for(int i = 0; i<files2.length;i++) {
						File f1 = files2[i];
						if (f1 != null) {
							if(f1.isDirectory()) {
								file3 = new File(f1.getPath());
								if(file3!=null) {
									files3 = file3.listFiles();
									if(files3!=null) {
										for(int j = 0; j<files3.length;j++) {
											File f2 = files3[j];
											if (f2 != null) {
												if(Utils.chooseFileMode(mMode,f2.getName())) {
													items.add(f2.getAbsolutePath());
													paths.add(f2.getPath());
												}
											}
										}
									}
								}
								
							} else {
								if(Utils.chooseFileMode(mMode,f1.getName())) {
									items.add(f1.getAbsolutePath());
									paths.add(f1.getPath());
								}
							}
						}
							
					}
				}
			}
			// Same scan for the bluetooth folder; each entry's name and folder flag are logged
			// before it is filtered.
			File file7 = new File(filePath+COMMON_PATH4);
			if(file7!=null) {
				File[] files7 = file7.listFiles();
				if(files7!=null) {
					for(int i = 0; i<files7.length;i++) {
						File f1 = files7[i];
						if (f1 != null) {
							Log.d("TAG", "getModeFileDir f " + f1.getName());
							Log.d("TAG", "getModeFileDir f " + f1.isDirectory());
							if(f1.isDirectory()) {
								File f33 = new File(f1.getPath());
								files3 = f33.listFiles();
								if(files3!=null) {
									for(int j = 0; j<files3.length;j++) {
										File f2 = files3[j];
										if (f2 != null) {
											if(Utils.chooseFileMode(mMode,f2.getName())) {
												items.add(f2.getAbsolutePath());
												paths.add(f2.getPath());
											}
										}
									}
								}
								
							} else {
								if(Utils.chooseFileMode(mMode,f1.getName())) {
									items.add(f1.getAbsolutePath());
									paths.add(f1.getPath());
								}
							}
						}
					}
				}
			}
			
			// Same scan for the WX_PATH camera folder.
			File file8 = new File(filePath+WX_PATH);
			if(file8!=null) {
				File[] files8 = file8.listFiles();
				if(files8!=null) {
					for(int i = 0; i<files8.length;i++) {
						File f1 = files8[i];
						if (f1 != null) {
							Log.d("TAG", "getModeFileDir f " + f1.getName());
							Log.d("TAG", "getModeFileDir f " + f1.isDirectory());
							if(f1.isDirectory()) {
								File f33 = new File(f1.getPath());
								files3 = f33.listFiles();
								if(files3!=null) {
									for(int j = 0; j<files3.length;j++) {
										File f2 = files3[j];
										if (f2 != null) {
											if(Utils.chooseFileMode(mMode,f2.getName())) {
												items.add(f2.getAbsolutePath());
												paths.add(f2.getPath());
											}
										}
									}
								}
								
							} else {
								if(Utils.chooseFileMode(mMode,f1.getName())) {
									items.add(f1.getAbsolutePath());
									paths.add(f1.getPath());
								}
							}
						}
					}	
				}
			}
			
			
			
			
// Same scan for the TENCENT_PATH save folder.
File file9 = new File(filePath+TENCENT_PATH);
			
			if(file9!=null) {
				File[] files9 = file9.listFiles();
				if(files9!=null) {
					for(int i = 0; i<files9.length;i++) {
						File f1 = files9[i];
						if (f1 != null) {
							Log.d("TAG", "getModeFileDir f " + f1.getName());
							Log.d("TAG", "getModeFileDir f " + f1.isDirectory());
							if(f1.isDirectory()) {
								File f33 = new File(f1.getPath());
								files3 = f33.listFiles();
								if(files3!=null) {
									for(int j = 0; j<files3.length;j++) {
										File f2 = files3[j];
										if (f2 != null) {
											if(Utils.chooseFileMode(mMode,f2.getName())) {
												items.add(f2.getAbsolutePath());
												paths.add(f2.getPath());
											}
										}
									}
								}
								
							} else {
								if(Utils.chooseFileMode(mMode,f1.getName())) {
									items.add(f1.getAbsolutePath());
									paths.add(f1.getPath());
								}
							}
						}
					}	
				}
			}
			
			
// Same scan for the SINA_PATH save folder.
File file10 = new File(filePath+SINA_PATH);
			
			if(file10!=null) {
				File[] files10 = file10.listFiles();
				if(files10!=null) {
					for(int i = 0; i<files10.length;i++) {
						File f1 = files10[i];
						if (f1 != null) {
							Log.d("TAG", "getModeFileDir f " + f1.getName());
							Log.d("TAG", "getModeFileDir f " + f1.isDirectory());
							if(f1.isDirectory()) {
								File f33 = new File(f1.getPath());
								files3 = f33.listFiles();
								if(files3!=null) {
									for(int j = 0; j<files3.length;j++) {
										File f2 = files3[j];
										if (f2 != null) {
											if(Utils.chooseFileMode(mMode,f2.getName())) {
												items.add(f2.getAbsolutePath());
												paths.add(f2.getPath());
											}
										}
									}
								}
								
							} else {
								if(Utils.chooseFileMode(mMode,f1.getName())) {
									items.add(f1.getAbsolutePath());
									paths.add(f1.getPath());
								}
							}
						}
					}	
				}
			}
			
			
			
			
			
// Same scan for the SINA_PATH_NEW folder, which is checked in addition to SINA_PATH.
File file11 = new File(filePath+SINA_PATH_NEW);
			
			if(file11!=null) {
				File[] files11 = file11.listFiles();
				if(files11!=null) {
					for(int i = 0; i<files11.length;i++) {
						File f1 = files11[i];
						if (f1 != null) {
							Log.d("TAG", "getModeFileDir f " + f1.getName());
							Log.d("TAG", "getModeFileDir f " + f1.isDirectory());
							if(f1.isDirectory()) {
								File f33 = new File(f1.getPath());
								files3 = f33.listFiles();
								if(files3!=null) {
									for(int j = 0; j<files3.length;j++) {
										File f2 = files3[j];
										if (f2 != null) {
											if(Utils.chooseFileMode(mMode,f2.getName())) {
												items.add(f2.getAbsolutePath());
												paths.add(f2.getPath());
											}
										}
									}
								}
								
							} else {
								if(Utils.chooseFileMode(mMode,f1.getName())) {
									items.add(f1.getAbsolutePath());
									paths.add(f1.getPath());
								}
							}
						}
					}	
				}
			}
			
			
// The only scan not built from filePath. The relative path is resolved by File against the
// process's working directory.
File file12 = new File(WX_DICM_PATH);
			
			if(file12!=null) {
				File[] files12 = file12.listFiles();
				if(files12!=null) {
					for(int i = 0; i<files12.length;i++) {
						File f1 = files12[i];
						if (f1 != null) {
							Log.d("TAG", "getModeFileDir f " + f1.getName());
							Log.d("TAG", "getModeFileDir f " + f1.isDirectory());
							if(f1.isDirectory()) {
								File f33 = new File(f1.getPath());
								files3 = f33.listFiles();
								if(files3!=null) {
									for(int j = 0; j<files3.length;j++) {
										File f2 = files3[j];
										if (f2 != null) {
											if(Utils.chooseFileMode(mMode,f2.getName())) {
												items.add(f2.getAbsolutePath());
												paths.add(f2.getPath());
											}
										}
									}
								}
								
							} else {
								if(Utils.chooseFileMode(mMode,f1.getName())) {
									items.add(f1.getAbsolutePath());
									paths.add(f1.getPath());
								}
							}
						}
					}	
				}
			}
			
			
		} catch (Exception e) {
			Log.d("TAG", "getModeFileDir e " + e);
		}
		// Runs after a normal finish or a caught exception, so the list always shows the rows
		// collected so far.
		FlieManagerAdapter items_adapter = new FlieManagerAdapter(this,
				items, paths, size);
		setListAdapter(items_adapter);
		if(items!=null&&items.size()==0) {
			Utils.showDialog(mContext,mContext.getResources().getString(R.string.no_file_toast));
		}
	}
	
	/**
	 * Works like getFileDir, except that the navigation rows appear only when Utils.getPath2() is
	 * non-null and differs from filePath, and " b1" leads back to that path instead of the storage
	 * root. A tap on a folder calls getFileDir, so after one step the storage root becomes the "
	 * b1" target again.
	 */
	private void getOutFileDir(String filePath) {
		Log.e("TAG", "getFileDir filePath " + filePath);

		try {
			mPath.setText(filePath);
			items = new ArrayList<String>();
			Log.e("TAG", "getFileDir items " + items.size());
			paths = new ArrayList<String>();
			Log.e("TAG", "getFileDir paths " + paths.size());
			File f = new File(filePath);
			Log.e("TAG", "getFileDir f " + f.listFiles());
			files = f.listFiles();

			Log.d("TAG", "getFileDir filePathequals " + filePath);
			Log.d("TAG",
					"getFileDir filePathequals " + (!filePath.equals(rootPath)));
			if (Utils.getPath2()!=null&&!filePath.equals(Utils.getPath2())) {
				items.add(" b1");
				paths.add(Utils.getPath2());
				items.add(" b2");
				paths.add(f.getParent());
				Log.d("TAG", "getFileDir f.getParent() "
						+ f.getParent());
			}
			List<String> item = new ArrayList<String>();
			List<String> path = new ArrayList<String>();
			for (int i = 0; i < files.length; i++) {
				File file = files[i];
				if (file != null) {
					String tmpFile = file.getName();
					if (file.isDirectory() || Utils.chooseFileMode(mMode, tmpFile)) {
						item.add(tmpFile);
						path.add(file.getPath());
					}
				}
			}
			Collections.sort(item, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(path, String.CASE_INSENSITIVE_ORDER);
			Collections.sort(item, helper.getComparator());
			Collections.sort(path, helper.getComparator());
			Collections.reverse(item);
			Collections.reverse(path);
			for (int j = 0; j < item.size(); j++) {
				items.add(item.get(j));
				paths.add(path.get(j));
			}
		} catch (Exception e) {
			Log.d("TAG", "getFileDir e " + e);
		}
		FlieManagerAdapter items_adapter = new FlieManagerAdapter(this,
				items, paths, size);
		setListAdapter(items_adapter);
	}
	
/**
 * Requires mSelFilePath to be set. It saves a print-mode label and a mode-print label chosen by
 * mMode; modes 0–4 and 6 use the file-print label, 19 saves the PDF label with the my-print label,
 * and any other mode (for example 5 or 7) saves neither. It then stores the selected path, starts
 * ImagePrintParamActivity with the two strings it was given (these shadow the fields of the same
 * names), and finishes this activity.
 */
public void storeFilePrintConfig(boolean detailDialog ,String mode_print ,String print_mode) {
		Log.i("info", "mode==" + mMode);
		if(mMode==0) {
			Utils.savePrintMode(this.getResources().getString(R.string.all_mode), this);
			Utils.saveModePrint(this.getResources().getString(R.string.file_print), this);	
		} else if(mMode==1) {
			Utils.savePrintMode(this.getResources().getString(R.string.word_file), this);
			Utils.saveModePrint(this.getResources().getString(R.string.file_print), this);
		} else if(mMode==2) {
			Utils.savePrintMode(this.getResources().getString(R.string.excel_file), this);
			Utils.saveModePrint(this.getResources().getString(R.string.file_print), this);
		}  else if(mMode==3) {
			Utils.savePrintMode(this.getResources().getString(R.string.ppt_file), this);
			Utils.saveModePrint(this.getResources().getString(R.string.file_print), this);
		} else if(mMode==4) {
			Utils.savePrintMode(this.getResources().getString(R.string.pdf_file), this);
			Utils.saveModePrint(this.getResources().getString(R.string.file_print), this);
		}  else if(mMode==6) {
			Utils.savePrintMode(this.getResources().getString(R.string.txt_file), this);
			Utils.saveModePrint(this.getResources().getString(R.string.file_print), this);
		} else if(mMode==19) {
			Utils.savePrintMode(this.getResources().getString(R.string.pdf_file), this);
			Utils.saveModePrint(this.getResources().getString(R.string.my_print_file), this);
		}
		// The detailDialog flag is passed through unchanged; the third argument is always false
		// here.
		PrintConfigUtils.setPrintFileConfig(
				FileManegerActivity.this, mSelFilePath,
				false, detailDialog);
		
		PrintConfigUtils.setPrintFilePath(
				FileManegerActivity.this, mSelFilePath);
		
		Intent modePrintIntent = new Intent(this,
				ImagePrintParamActivity.class);
		modePrintIntent.putExtra("mode_print",mode_print);
		modePrintIntent.putExtra("print_mode", print_mode);
		startActivity(modePrintIntent);
		finish();
		
	}
	
	/**
	 * position indexes paths directly, so the navigation rows at the top resolve to the root and
	 * parent folders and reopen through getFileDir. After navigation, the list is always rebuilt
	 * by getFileDir, whatever method built the first list.
	 */
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		if (paths != null) {
			File file1 = new File(paths.get(position));
			if (file1.canRead()) {
				if (file1.isDirectory()) {
					getFileDir(paths.get(position));
				} else {
					// Only readable plain files reach this branch; the path is stored in the field
					// because storeFilePrintConfig reads it from there.
					mSelFilePath = (paths.get(position));
					storeFilePrintConfig(false,mode_print,print_mode);
				}
			} else {
				// Unreadable entries show a dialog with a single OK button instead of opening.
				final AlertDialog firstPageDialog;
				AlertDialog.Builder builder2 = new AlertDialog.Builder(mContext);
				firstPageDialog = builder2.create();
				View layout = LayoutInflater.from(mContext).inflate(R.layout.network_dialog_layout, null);
				TextView text = (TextView)layout.findViewById(R.id.title);
				TextView infor= (TextView)layout.findViewById(R.id.infor);
				infor.setText(getResources().getString(R.string.no_permission));
				text.setText(getResources().getString(R.string.prompt));
				Button bt1 = (Button)layout.findViewById(R.id.bt1);
				Button bt2 = (Button)layout.findViewById(R.id.bt2);
				bt1.setVisibility(View.GONE);
				bt2.setText(getResources().getString(R.string.ok));
				// show() comes before setContentView because the dialog builds its own content
				// when first shown, which would replace a layout set earlier.
				firstPageDialog.show();
				firstPageDialog.getWindow().setContentView(layout);
				bt2.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						firstPageDialog.dismiss();
						
					}
				});
			}
		}
	}

	public void printByLenovo(final String printerDevId,final String srcFilePath) {
	}

	private void openFile(File f) {
		Intent intent = new Intent();
		// 设置intent的Action属性
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);

		// 获取文件file的MIME类型
		String type = getMIMEType(f);
		// 设置intent的data和Type属性。
		intent.setDataAndType(Uri.fromFile(f), type);
		// 跳转
		startActivity(intent);
	}

	private String getMIMEType(File f) {
		String type = "";
		String fName = f.getName();
		// 取得扩展名
		String end = fName
				.substring(fName.lastIndexOf(".") + 1, fName.length())
				.toLowerCase();

		// 按扩展名的类型决定MIME

		if (end.equals("m4a") || end.equals("mp3") || end.equals("mid")
				|| end.equals("xmf") || end.equals("ogg") || end.equals("wav")) {
			type = "audio";
		} else if (end.equals("3gp") || end.equals("mp4")) {
			type = "video";
		} else if (end.equals("jpg") || end.equals("gif") || end.equals("png")
				|| end.equals("jpeg") || end.equals("bmp")) {
			type = "image";
		} else {
			type = "*";
		}
		type += "/*";
		return type;
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {

		super.onConfigurationChanged(newConfig);
	 
	}
	
	/**
	 * The switch has no cases, so any click routed here finishes the activity whatever view was
	 * clicked.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		}
		finish();
	}

	/**
	 * Back opens ChooseModeActivity and finishes this activity, and the event is still passed to
	 * the superclass afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			Intent intent = new Intent(FileManegerActivity.this,ChooseModeActivity.class);
			startActivity(intent);
			finish();
			break;
		}
		return super.onKeyDown(keyCode, event);

	}
	
	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}
}
