/*
 * Shows two grids of third-party apps, a main grid and a business grid, built from a fixed set of
 * package names, and launches the app a user taps when it is installed. Each onResume runs
 * initView, initApp, initDate and click in that order. initView records which of those packages
 * have launcher activities, and initApp builds one entry per package: the real icon and label when
 * the package is installed, or an entry carrying only marker text when it is not. initDate binds
 * both lists to adapters, which swap each marker for a bundled icon and display name, and click
 * wires taps to launch intents or an install prompt.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lenovo.cloudPrint.util.SharePerUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.print.PrintLUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * @ClassName: ApplicationActivity.java
 * @Description:应用界面
 */
public class ApplicationActivity extends Activity {
	/**
	 * Entries for the main grid, rebuilt by initApp on every resume. Their order is the grid
	 * order, so a tapped position indexes straight into this list through the adapter.
	 */
	private ArrayList<AppInfo> mList;
	/**
	 * Entries for the business grid, rebuilt alongside mList and indexed by position in the same
	 * way.
	 */
	private ArrayList<AppInfo> mList_b;
	/**
	 * Recreated by initDate on each resume and read by the click listeners to map a tapped
	 * position back to its entry.
	 */
	private AppsAdapter mAdapter;
	private AppsBAdapter mAdapterB;
	private GridView mGridView;
	private GridView mGridView_b;
	/**
	 * Set in initApp and reused by the click listeners for getLaunchIntentForPackage, so click
	 * must not run before initApp.
	 */
	private PackageManager mPackageManager;

	/**
	 * Each of these fourteen fields holds the result of one getApplicationInfo lookup in initApp
	 * and is read only there. The package each one holds is the string passed in that lookup.
	 */
	private ApplicationInfo mInfo_sohu_newsclient;
	private ApplicationInfo mInfo_br_com_thinkti_android_documentsConvert;
	private ApplicationInfo mInfo_kiuhnon;
	private ApplicationInfo mInfo_mobisystems_editor_office_registered;
	private ApplicationInfo mInfo_com_estrongs_android_pop;
	private ApplicationInfo mInfo_speedsoftware_rootexplorer;
	private ApplicationInfo mInfo_mt_mtxx_mtxx;
	private ApplicationInfo mInfo_anyview;
	private ApplicationInfo mInfo_sogou_map_android_maps;
	private ApplicationInfo mInfo_baidu_BaiduMap;
	private ApplicationInfo mInfo_mfw_roadbook;
	private ApplicationInfo mInfo_com_tencent_WBlog;
	private ApplicationInfo com_ebnews;
	private ApplicationInfo com_lectek_android_sfreader;
	/**
	 * The activity itself, handed to both adapters so they can get their layout inflaters.
	 */
	private Context mContext;
	/**
	 * Rebuilt by initView on each resume from the included tab view.
	 */
	private MainTab mMainTab;
	/**
	 * Launcher activities found by initView, covering every installed app rather than only the
	 * fixed set.
	 */
	private List<ResolveInfo> mApps;
	/**
	 * Names from the fixed package set that have a launcher activity, added once per matching
	 * activity, so a name can repeat. getView in both adapters reads this list, so it must be
	 * filled before any row is drawn.
	 */
	private List<String> mList_appIcon;

	/**
	 * Only the layout and the two title-bar listeners are set here. The grids and their data are
	 * built in onResume, so they reflect apps installed or removed while this screen was away.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.application_gridview);

		mContext = this;
		RelativeLayout mRLsetting = (RelativeLayout) findViewById(R.id.title_setting);
		mRLsetting.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Records this screen's tag through SharePerUtils before opening the parameter
				// screen. Calling finish() after startActivity drops this screen from the back
				// stack, so Back on the next screen does not return here.
				SharePerUtils.saveLeftClick("appli", ApplicationActivity.this);
				Intent intent = new Intent(ApplicationActivity.this, ImagePrintParamActivity.class);
				startActivity(intent);
				finish();
			}
		});
		RelativeLayout mRLperson = (RelativeLayout) findViewById(R.id.title_person);
		mRLperson.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Same pattern as the settings button, but it records the tag with saveClick and
				// opens MemberActivity.
				SharePerUtils.saveClick("appli", ApplicationActivity.this);
				Intent intent = new Intent(ApplicationActivity.this, MemberActivity.class);
				startActivity(intent);
				finish();
			}
		});
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	// 初始化界面控件
	private void initView() {
		// Runs from onResume, so the grids, the tab bar and the launcher list are looked up again
		// on every resume.
		mGridView = (GridView) findViewById(R.id.application_gv);
		mGridView.setSelector(new ColorDrawable(0));// 去除选中时的默认背景
		mGridView_b = (GridView) findViewById(R.id.application_gv_business);
		mGridView_b.setSelector(new ColorDrawable(0));
		mMainTab = new MainTab(findViewById(R.id.tab));
		mMainTab.setTabSelected(2);
		// An ACTION_MAIN intent with CATEGORY_LAUNCHER matches the activities shown in the device
		// launcher, so the query returns launchable activities of all installed apps.
		Intent mainIntent = new Intent(Intent.ACTION_MAIN, null);
		mainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		mApps = this.getPackageManager().queryIntentActivities(mainIntent, 0);
		mList_appIcon = new ArrayList<String>();
		// Only the fifteen package names tested below are copied into mList_appIcon, and every
		// other launcher activity is ignored. For example, a device with one Baidu Map launcher
		// activity adds "com.baidu.BaiduMap" once. A device with none of these apps leaves the
		// list empty, which sends getView into its else-branch.
		for (int i = 0; i < mApps.size(); i++) {
			ResolveInfo app = mApps.get(i);
			// The chain uses else-if, so each activity adds at most one name, and the name added
			// is always the one just compared.
			if ("com.sohu.newsclient".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.sohu.newsclient");
			} else if ("com.mt.mtxx.mtxx".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.mt.mtxx.mtxx");
			} else if ("com.instamag.activity".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.instamag.activity");
			} else if ("com.dataviz.docstogo".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.dataviz.docstogo");
			} else if ("com.mobisystems.office".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.mobisystems.office");
			} else if ("com.estrongs.android.pop".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.estrongs.android.pop");
			} else if ("com.speedsoftware.rootexplorer".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.speedsoftware.rootexplorer");
			} else if ("com.anyview".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.anyview");
			} else if ("com.sogou.map.android.maps".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.sogou.map.android.maps");
			} else if ("com.baidu.BaiduMap".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.baidu.BaiduMap");
			} else if ("com.mfw.roadbook".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.mfw.roadbook");
			} else if ("com.tencent.WBlog".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.tencent.WBlog");
			} else if ("com.lectek.android.sfreader".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.lectek.android.sfreader");
			} else if ("com.sina.weibo".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.sina.weibo");
			} else if ("com.ebnews".equals(app.activityInfo.packageName)) {
				mList_appIcon.add("com.ebnews");
			}
		}
	}

	/**
	 * The order matters. initView finds the grids and fills mList_appIcon, initApp creates
	 * mPackageManager and both lists, initDate needs all of these to build the adapters, and click
	 * reads the adapters and mPackageManager. Running all four on each resume means an app
	 * installed while the screen was paused shows its real icon on return.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		initView();
		initApp();
		initDate();
		click();
	}

	// 获取应用信息
	private void initApp() {
		// New lists are created on every call, so earlier entries never carry over. The adapters
		// that initDate builds point at these new lists.
		mList = new ArrayList<AppInfo>();
		mList_b = new ArrayList<AppInfo>();
		mPackageManager = getPackageManager();
		// Each block below follows one pattern. An installed package yields an entry with its real
		// icon, label and package name. A missing package throws NameNotFoundException, and the
		// handler adds an entry whose only field set is marker text. Since each block adds one
		// entry either way, the main grid gets nine entries and the business grid five, in block
		// order.
		try {
			mInfo_sohu_newsclient = mPackageManager.getApplicationInfo("com.sohu.newsclient", 0);
			if (mInfo_sohu_newsclient != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_sohu_newsclient));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_sohu_newsclient).toString());
				// The stored package name is the key that click() compares to pick the app to
				// launch, and that getView compares against mList_appIcon.
				mAppInfo.setmPackageText("com.sohu.newsclient");
				mList.add(mAppInfo);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// The placeholder gets marker text from R.string.sohu_news_one and no package name.
			// For example, with Sohu not installed, AppsAdapter sees this text and draws
			// app_shnews with R.string.sohu_news, and a tap shows the install prompt because the
			// package text is null.
			AppInfo mAppInfo = new AppInfo();
			mAppInfo.setmText(getResources().getString(R.string.sohu_news_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_mt_mtxx_mtxx = mPackageManager.getApplicationInfo("com.mt.mtxx.mtxx", 0);
			if (mInfo_mt_mtxx_mtxx != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_mt_mtxx_mtxx));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_mt_mtxx_mtxx).toString());
				mAppInfo.setmPackageText("com.mt.mtxx.mtxx");
				mList.add(mAppInfo);
			}
		} catch (PackageManager.NameNotFoundException e) {
			// Marker R.string.mtxx_one, which AppsAdapter maps to app_mtxx and R.string.mtxx.
			AppInfo mAppInfo = new AppInfo();
			mAppInfo.setmText(getResources().getString(R.string.mtxx_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_kiuhnon = mPackageManager.getApplicationInfo("com.instamag.activity", 0);

			if (mInfo_kiuhnon != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_kiuhnon));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_kiuhnon).toString());
				mAppInfo.setmPackageText("com.instamag.activity");
				mList.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			// Marker R.string.pld_one, which AppsAdapter maps to app_pin and R.string.pld.
			AppInfo mAppInfo = new AppInfo();
			mAppInfo.setmText(getResources().getString(R.string.pld_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			// This entry goes into the business list and takes position 0 there, ahead of the
			// document and file apps added next.
			com_ebnews = mPackageManager.getApplicationInfo("com.ebnews", 0);
			if (com_ebnews != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(com_ebnews));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(com_ebnews).toString());
				mAppInfo.setmPackageText("com.ebnews");
				mList_b.add(mAppInfo);
			}

		} catch (Exception e) {
			// This handler catches any Exception, so any failure in the block, not only a missing
			// package, leaves a placeholder. AppsBAdapter draws its marker R.string.eb_news as
			// eb_news with R.string.eb.
			AppInfo mAppInfo = new AppInfo();
			mAppInfo.setmText(getResources().getString(R.string.eb_news));
			mList_b.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_br_com_thinkti_android_documentsConvert = mPackageManager
					.getApplicationInfo("com.dataviz.docstogo", 0);
			if (mInfo_br_com_thinkti_android_documentsConvert != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_br_com_thinkti_android_documentsConvert));
				mAppInfo.setmText(
						mPackageManager.getApplicationLabel(mInfo_br_com_thinkti_android_documentsConvert).toString());
				mAppInfo.setmPackageText("com.dataviz.docstogo");
				mList_b.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppInfo mAppInfo = new AppInfo();
			// The marker here is a hard-coded literal, not a resource. AppsBAdapter compares
			// against the same literal to show app_doc_new and the label "Documents To Go", so
			// both literals must change together.
			mAppInfo.setmText("Documents To Go_1");
			mList_b.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_mobisystems_editor_office_registered = mPackageManager.getApplicationInfo("com.mobisystems.office",
					0);

			if (mInfo_mobisystems_editor_office_registered != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_mobisystems_editor_office_registered));
				mAppInfo.setmText(
						mPackageManager.getApplicationLabel(mInfo_mobisystems_editor_office_registered).toString());
				mAppInfo.setmPackageText("com.mobisystems.office");
				mList_b.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppInfo mAppInfo = new AppInfo();
			// A literal marker paired with the check in AppsBAdapter that shows app_office and
			// "OfficeSuite".
			mAppInfo.setmText("Office Suite_1");
			mList_b.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_com_estrongs_android_pop = mPackageManager.getApplicationInfo("com.estrongs.android.pop", 0);
			if (mInfo_com_estrongs_android_pop != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_com_estrongs_android_pop));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_com_estrongs_android_pop).toString());
				mAppInfo.setmPackageText("com.estrongs.android.pop");
				mList_b.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppInfo mAppInfo = new AppInfo();
			// Marker R.string.es_one, which AppsBAdapter maps to app_es and R.string.es.
			mAppInfo.setmText(getResources().getString(R.string.es_one));
			mList_b.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_speedsoftware_rootexplorer = mPackageManager.getApplicationInfo("com.speedsoftware.rootexplorer", 0);

			if (mInfo_speedsoftware_rootexplorer != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_speedsoftware_rootexplorer));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_speedsoftware_rootexplorer).toString());
				mAppInfo.setmPackageText("com.speedsoftware.rootexplorer");
				mList_b.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppInfo mAppInfo = new AppInfo();
			// Marker R.string.re_one, which AppsBAdapter maps to app_root and R.string.re.
			mAppInfo.setmText(getResources().getString(R.string.re_one));
			mList_b.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			// From here on, entries go back to the main list, after the three added earlier, so
			// this one sits at position 3.
			mInfo_anyview = mPackageManager.getApplicationInfo("com.anyview", 0);
			if (mInfo_anyview != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_anyview));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_anyview).toString());
				mAppInfo.setmPackageText("com.anyview");
				mList.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppInfo mAppInfo = new AppInfo();
			// Marker R.string.anyview_one, which AppsAdapter maps to app_any and R.string.anyview.
			mAppInfo.setmText(getResources().getString(R.string.anyview_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_sogou_map_android_maps = mPackageManager.getApplicationInfo("com.sogou.map.android.maps", 0);
			if (mInfo_sogou_map_android_maps != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_sogou_map_android_maps));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_sogou_map_android_maps).toString());
				mAppInfo.setmPackageText("com.sogou.map.android.maps");
				mList.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppInfo mAppInfo = new AppInfo();
			// Marker R.string.sogou_map_one, which AppsAdapter maps to app_sgmap and
			// R.string.sogou_map.
			mAppInfo.setmText(getResources().getString(R.string.sogou_map_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_baidu_BaiduMap = mPackageManager.getApplicationInfo("com.baidu.BaiduMap", 0);
			if (mInfo_baidu_BaiduMap != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_baidu_BaiduMap));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_baidu_BaiduMap).toString());
				mAppInfo.setmPackageText("com.baidu.BaiduMap");
				mList.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppInfo mAppInfo = new AppInfo();
			// Marker R.string.baidu_map_one, which AppsAdapter maps to app_bmap and
			// R.string.baidu_map.
			mAppInfo.setmText(getResources().getString(R.string.baidu_map_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_mfw_roadbook = mPackageManager.getApplicationInfo("com.mfw.roadbook", 0);
			if (mInfo_mfw_roadbook != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_mfw_roadbook));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_mfw_roadbook).toString());
				mAppInfo.setmPackageText("com.mfw.roadbook");
				mList.add(mAppInfo);
			}

		} catch (PackageManager.NameNotFoundException e) {
			AppInfo mAppInfo = new AppInfo();
			// Marker R.string.lv_one, which AppsAdapter maps to app_ly and R.string.lv.
			mAppInfo.setmText(getResources().getString(R.string.lv_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			mInfo_com_tencent_WBlog = mPackageManager.getApplicationInfo("com.tencent.WBlog", 0);
			if (mInfo_com_tencent_WBlog != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(mInfo_com_tencent_WBlog));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(mInfo_com_tencent_WBlog).toString());
				mAppInfo.setmPackageText("com.tencent.WBlog");
				mList.add(mAppInfo);
			}
		} catch (Exception e) {
			AppInfo mAppInfo = new AppInfo();
			// Like the ebnews block, this one catches any Exception. Its marker
			// R.string.tecent_one maps to app_txwb and R.string.tecent.
			mAppInfo.setmText(getResources().getString(R.string.tecent_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
		try {
			com_lectek_android_sfreader = mPackageManager.getApplicationInfo("com.lectek.android.sfreader", 0);
			if (com_lectek_android_sfreader != null) {
				AppInfo mAppInfo = new AppInfo();
				mAppInfo.setmView(mPackageManager.getApplicationIcon(com_lectek_android_sfreader));
				mAppInfo.setmText(mPackageManager.getApplicationLabel(com_lectek_android_sfreader).toString());
				mAppInfo.setmPackageText("com.lectek.android.sfreader");
				mList.add(mAppInfo);
			}

		} catch (Exception e) {
			AppInfo mAppInfo = new AppInfo();
			// Catches any Exception. Marker R.string.ty_one maps to app_tyyd and R.string.ty.
			mAppInfo.setmText(getResources().getString(R.string.ty_one));
			mList.add(mAppInfo);
			e.printStackTrace();
		}
	}

	/**
	 * @Title: initDate @Description: 设置适配器
	 */
	private void initDate() {
		// Logs the main-list size, which is nine when every lookup block added its entry.
		Log.i("du", "mList.size====" + mList.size());
		// Each adapter keeps a reference to the list passed in, so the list must be complete
		// before this call. The adapters are replaced on every resume along with the lists.
		mAdapter = new AppsAdapter(mContext, mList, mPackageManager);
		mGridView.setAdapter(mAdapter);
		mAdapterB = new AppsBAdapter(mContext, mList_b, mPackageManager);
		mGridView_b.setAdapter(mAdapterB);
	}

	/**
	 * getLaunchIntentForPackage returns null when a package is not installed or has no launchable
	 * activity. That case shows the same install prompt as a tap on a placeholder, which covers an
	 * app removed after the last resume.
	 */
	private void launch(Intent intent) {
		if (intent != null) {
			startActivity(intent);
		} else {
			PrintLUtils.showToast(ApplicationActivity.this, getResources().getString(R.string.install_app_new));
		}
	}

	/**
	 * Rebinds both grid listeners on every resume. Each listener finds the tapped entry through
	 * the current adapter by position.
	 */
	private void click() {
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The position indexes mList through the adapter. Given the block order in
				// initApp, position 0 is the Sohu entry and position 3 is the Anyview entry.
				AppInfo mInfo = (AppInfo) mAdapter.getItem(arg2);
				// Placeholders from initApp never get a package name, so a null here means the
				// package was not found at the last resume.
				if (mInfo.getmPackageText() == null) {
					PrintLUtils.showToast(ApplicationActivity.this,getResources().getString(R.string.install_app_new));
				} else {
					// The ifs are not chained with else, but each one compares the same package
					// text against a different name, so at most one launch happens per tap.
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.sohu.newsclient")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.sohu.newsclient");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.mt.mtxx.mtxx")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.mt.mtxx.mtxx");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.instamag.activity")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.instamag.activity");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.anyview")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.anyview");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.sogou.map.android.maps"))

					{
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.sogou.map.android.maps");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.baidu.BaiduMap")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.baidu.BaiduMap");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.mfw.roadbook")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.mfw.roadbook");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.tencent.WBlog")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.tencent.WBlog");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.lectek.android.sfreader")) {

						Intent intent = mPackageManager.getLaunchIntentForPackage("com.lectek.android.sfreader");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.sina.weibo")) {

						Intent intent = mPackageManager.getLaunchIntentForPackage("com.sina.weibo");
						launch(intent);
					}
				}

			}
		});
		mGridView_b.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Positions index mList_b: 0 is the ebnews entry, followed by docstogo,
				// mobisystems, estrongs and rootexplorer.
				AppInfo mInfo = (AppInfo) mAdapterB.getItem(arg2);
				// Same null test as in the main grid, so a placeholder tap shows the install
				// prompt.
				if (mInfo.getmPackageText() == null) {
					PrintLUtils.showToast(ApplicationActivity.this,getResources().getString(R.string.install_app_new));
				} else {
					// Same dispatch as the main grid, covering the five business packages.
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.ebnews")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.ebnews");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.dataviz.docstogo")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.dataviz.docstogo");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.mobisystems.office")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.mobisystems.office");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.estrongs.android.pop")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.estrongs.android.pop");
						launch(intent);
					}
					if (mInfo.getmPackageText() != null && mInfo.getmPackageText().equals("com.speedsoftware.rootexplorer")) {
						Intent intent = mPackageManager.getLaunchIntentForPackage("com.speedsoftware.rootexplorer");
						launch(intent);
					}
				}
			}
		});
	}

	/**
	 * As an inner class, this adapter reads the activity's mList_appIcon and resources directly.
	 * It draws mList rows and turns placeholders into bundled icons and names.
	 */
	public class AppsAdapter extends BaseAdapter {
		private List<AppInfo> mAppInfos;
		private LayoutInflater mInflater;
		private Context mContext;
		private PackageManager pm;

		public AppsAdapter(Context context, List<AppInfo> appInfos, PackageManager pm) {
			mAppInfos = appInfos;
			mContext = context;
			this.pm = pm;
			// The inflater comes from the passed context and is created once, then reused for
			// every new row.
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// Rows are recycled. A new row is inflated only when the grid has none to reuse, and
			// its two child views are cached in a ViewHolder tag so recycled rows skip
			// findViewById.
			if (convertView == null) {
				// Inflated with no parent, so the layout's root layout attributes are ignored and
				// the grid supplies the cell's parameters.
				convertView = mInflater.inflate(R.layout.application_list, null);
				holder = new ViewHolder();
				holder.iv = (ImageView) convertView.findViewById(R.id.application_iv);
				holder.tv = (TextView) convertView.findViewById(R.id.application_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			AppInfo appInfo = (AppInfo) mAppInfos.get(position);
			// Applying the entry's own icon and label first overwrites whatever a recycled row
			// last showed. For a placeholder, the icon is the one initApp never set, and the
			// marker checks below replace it.
			if (appInfo != null) {
				holder.iv.setImageDrawable(appInfo.getmView());
				holder.tv.setText(appInfo.getmText());
			}
			// When the launcher list is not empty, the loop runs once per entry. An installed app
			// whose package is in the list re-applies its own icon and label on the matching pass.
			// A placeholder has no package name, so every pass falls to the marker checks. For
			// example, with Baidu Map missing, the text equals R.string.baidu_map_one, so each
			// pass sets app_bmap and R.string.baidu_map.
			if (mList_appIcon.size() > 0) {
				for (int i = 0; i < mList_appIcon.size(); i++) {
					if (appInfo != null && mList_appIcon.get(i).equals(appInfo.getmPackageText())) {
						holder.iv.setImageDrawable(appInfo.getmView());
						holder.tv.setText(appInfo.getmText());
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.sohu_news_one))) {
						holder.iv.setImageResource(R.drawable.app_shnews);
						holder.tv.setText(getResources().getString(R.string.sohu_news));
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.mtxx_one))) {
						holder.iv.setImageResource(R.drawable.app_mtxx);
						holder.tv.setText(getResources().getString(R.string.mtxx));
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.pld_one))) {
						holder.iv.setImageResource(R.drawable.app_pin);
						holder.tv.setText(getResources().getString(R.string.pld));
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.anyview_one))) {
						holder.iv.setImageResource(R.drawable.app_any);
						holder.tv.setText(getResources().getString(R.string.anyview));
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.sogou_map_one))) {
						holder.iv.setImageResource(R.drawable.app_sgmap);
						holder.tv.setText(getResources().getString(R.string.sogou_map));
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.baidu_map_one))) {
						holder.iv.setImageResource(R.drawable.app_bmap);
						holder.tv.setText(getResources().getString(R.string.baidu_map));
					} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.lv_one))) {
						holder.iv.setImageResource(R.drawable.app_ly);
						holder.tv.setText(getResources().getString(R.string.lv));
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.tecent_one))) {
						holder.iv.setImageResource(R.drawable.app_txwb);
						holder.tv.setText(getResources().getString(R.string.tecent));
					} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.ty_one))) {
						holder.iv.setImageResource(R.drawable.app_tyyd);
						holder.tv.setText(getResources().getString(R.string.ty));
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.sina_one))) {
						holder.iv.setImageResource(R.drawable.app_sina);
						holder.tv.setText(getResources().getString(R.string.sina));
					}
				}
			} else {
				// With no launcher entries, only placeholders are redrawn. An installed entry keeps
				// the icon and label set above unless its label equals a marker string.
				if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.sohu_news_one))) {
					holder.iv.setImageResource(R.drawable.app_shnews);
					holder.tv.setText(getResources().getString(R.string.sohu_news));
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.mtxx_one))) {
					holder.iv.setImageResource(R.drawable.app_mtxx);
					holder.tv.setText(getResources().getString(R.string.mtxx));
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.pld_one))) {
					holder.iv.setImageResource(R.drawable.app_pin);
					holder.tv.setText(getResources().getString(R.string.pld));
				} else if (appInfo != null
						&& appInfo.getmText().equals(getResources().getString(R.string.anyview_one))) {
					holder.iv.setImageResource(R.drawable.app_any);
					holder.tv.setText(getResources().getString(R.string.anyview));
				} else if (appInfo != null
						&& appInfo.getmText().equals(getResources().getString(R.string.sogou_map_one))) {
					holder.iv.setImageResource(R.drawable.app_sgmap);
					holder.tv.setText(getResources().getString(R.string.sogou_map));
				} else if (appInfo != null
						&& appInfo.getmText().equals(getResources().getString(R.string.baidu_map_one))) {
					holder.iv.setImageResource(R.drawable.app_bmap);
					holder.tv.setText(getResources().getString(R.string.baidu_map));
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.lv_one))) {
					holder.iv.setImageResource(R.drawable.app_ly);
					holder.tv.setText(getResources().getString(R.string.lv));
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.tecent_one))) {
					holder.iv.setImageResource(R.drawable.app_txwb);
					holder.tv.setText(getResources().getString(R.string.tecent));
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.ty_one))) {
					holder.iv.setImageResource(R.drawable.app_tyyd);
					holder.tv.setText(getResources().getString(R.string.ty));
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.sina_one))) {
					holder.iv.setImageResource(R.drawable.app_sina);
					holder.tv.setText(getResources().getString(R.string.sina));
				}
			}

			// Returns the new or recycled row, now showing this position's entry.
			return convertView;
		}

		/**
		 * Reports the live size of the list held by reference, which is nine for mList when every
		 * block added its entry.
		 */
		public final int getCount() {
			return mAppInfos.size();
		}

		public final Object getItem(int position) {
			return mAppInfos.get(position);
		}

		/**
		 * Ids are just positions and would change if the list order changed. The click listeners
		 * use getItem rather than ids.
		 */
		public final long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Uses the same row recycling and placeholder drawing as AppsAdapter, but for mList_b and the
	 * five business markers, two of which are the literals set in initApp.
	 */
	public class AppsBAdapter extends BaseAdapter {
		private List<AppInfo> mAppInfos;
		private LayoutInflater mInflater;
		private Context mContext;
		private PackageManager pm;

		public AppsBAdapter(Context context, List<AppInfo> appInfos, PackageManager pm) {
			mAppInfos = appInfos;
			mContext = context;
			this.pm = pm;
			mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolderB holder = null;
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.application_list, null);
				holder = new ViewHolderB();
				holder.iv = (ImageView) convertView.findViewById(R.id.application_iv);
				holder.tv = (TextView) convertView.findViewById(R.id.application_tv);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolderB) convertView.getTag();
			}

			// Resets a recycled row to this entry's own icon and label before the marker checks,
			// as in AppsAdapter.
			AppInfo appInfo = (AppInfo) mAppInfos.get(position);
			if (appInfo != null) {
				holder.iv.setImageDrawable(appInfo.getmView());
				holder.tv.setText(appInfo.getmText());
			}
			// Same per-entry loop as AppsAdapter, where a placeholder's text is compared against
			// each marker on every pass. For example, "Office Suite_1" gives app_office and the
			// label "OfficeSuite".
			if (mList_appIcon.size() > 0) {
				for (int i = 0; i < mList_appIcon.size(); i++) {
					if (appInfo != null && mList_appIcon.get(i).equals(appInfo.getmPackageText())) {
						holder.iv.setImageDrawable(appInfo.getmView());
						holder.tv.setText(appInfo.getmText());
					} else if (appInfo != null && appInfo.getmText().equals("Documents To Go_1")) {
						holder.iv.setImageResource(R.drawable.app_doc_new);
						holder.tv.setText("Documents To Go");
					} else if (appInfo != null && appInfo.getmText().equals("Office Suite_1")) {
						holder.iv.setImageResource(R.drawable.app_office);
						holder.tv.setText("OfficeSuite");
					} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.es_one))) {
						holder.iv.setImageResource(R.drawable.app_es);
						holder.tv.setText(getResources().getString(R.string.es));
					} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.re_one))) {
						holder.iv.setImageResource(R.drawable.app_root);
						holder.tv.setText(getResources().getString(R.string.re));
					} else if (appInfo != null
							&& appInfo.getmText().equals(getResources().getString(R.string.eb_news))) {
						holder.iv.setImageResource(R.drawable.eb_news);
						holder.tv.setText(getResources().getString(R.string.eb));
					}
				}
			} else {
				// With no launcher entries, only placeholders are redrawn, matched by marker text
				// alone.
				if (appInfo != null && appInfo.getmText().equals("Documents To Go_1")) {
					holder.iv.setImageResource(R.drawable.app_doc_new);
					holder.tv.setText("Documents To Go");
				} else if (appInfo != null && appInfo.getmText().equals("Office Suite_1")) {
					holder.iv.setImageResource(R.drawable.app_office);
					holder.tv.setText("OfficeSuite");
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.es_one))) {
					holder.iv.setImageResource(R.drawable.app_es);
					holder.tv.setText(getResources().getString(R.string.es));
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.re_one))) {
					holder.iv.setImageResource(R.drawable.app_root);
					holder.tv.setText(getResources().getString(R.string.re));
				} else if (appInfo != null && appInfo.getmText().equals(getResources().getString(R.string.eb_news))) {
					holder.iv.setImageResource(R.drawable.eb_news);
					holder.tv.setText(getResources().getString(R.string.eb));
				}
			}

			return convertView;
		}

		public final int getCount() {
			return mAppInfos.size();
		}

		public final Object getItem(int position) {
			return mAppInfos.get(position);
		}

		/**
		 * Position-based ids, as in AppsAdapter.
		 */
		public final long getItemId(int position) {
			return position;
		}
	}

	/**
	 * Caches a row's icon and label views and is stored as the row's tag. AppsBAdapter uses
	 * ViewHolderB, which has the same shape.
	 */
	private class ViewHolder {
		ImageView iv;
		TextView tv;
	}

	private class ViewHolderB {
		ImageView iv;
		TextView tv;
	}

	/**
	 * Back opens the dialog from Utils.returnDialog. The event, like every other key, still passes
	 * on to the default handling afterwards.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 监听返回键
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Utils.returnDialog(ApplicationActivity.this);
		}
		return super.onKeyDown(keyCode, event);
	}
}
