/*
 * Lists the apps that can receive the stored print share file and hands the file to the one the
 * user taps. initDate reads the path from PrintConfigUtils, getShareAppList asks PackageManager
 * for ACTION_SEND activities matching the file's MIME type and wraps each result in a
 * ShareItemBean, and shareAdpater shows each bean's icon and label. On a tap buildSendFile makes
 * an explicit intent aimed at that bean's activity, which is started before this screen finishes.
 * The cancel button only finishes, and pause and resume are reported to AnalyticsTracker.
 */
package com.lenovo.cloudPrint;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lenovo.cloudPrint.util.PrintConfigUtils;
import com.lenovo.cloudPrint.util.Utils;
import com.lenovo.lps.reaper.sdk.AnalyticsTracker;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ApplicationShareActivity extends Activity implements
		View.OnClickListener {
	private ListView mListView;
	private Button mCanleBtn;
	private shareAdpater mAdpater;
	private String sharePath;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.share_list_layout);
		sharePath = this.getIntent().getStringExtra("");
		initView();
		initDate();
	}

	private void initView() {
		mCanleBtn = (Button) findViewById(R.id.share_cancel_btn);
		mCanleBtn.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.list_content);
	}

	private void initDate() {
		String path = PrintConfigUtils.getPrintSharePath(this);
		// With no stored path the list gets no adapter and stays empty.
		if (path == null || "".equals(path)) {
			return;
		}

		mAdpater = new shareAdpater(getShareAppList(path), this);
		mListView.setAdapter(mAdpater);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ShareItemBean bean = (ShareItemBean) mAdpater
						.getItem(position);
				Intent intent = buildSendFile(bean);
				if (intent != null) {
					startActivity(intent);
					finish();
				}
			}
		});
	}

	private List<ResolveInfo> getShareApps(String path) {
		List<ResolveInfo> mApps = new ArrayList<ResolveInfo>();
		// Only activities that declare the DEFAULT category and accept this MIME type for
		// ACTION_SEND are returned.
		Intent intent = new Intent(Intent.ACTION_SEND, null);
		intent.addCategory(Intent.CATEGORY_DEFAULT);
		String mimeType = getMimeType(path);
		intent.setType(mimeType);
		PackageManager packageManager = getPackageManager();
		mApps = packageManager.queryIntentActivities(intent, 0);
		return mApps;
	}

	public static Intent buildSendFile(ShareItemBean item) {
		final boolean send_multiple = true;
		ArrayList<Uri> uris = new ArrayList<Uri>();
		File file = new File(item.getShareFilePath());
		// The MIME type comes from the file name; for example "scan.PDF" yields the lower-cased
		// extension "pdf".
		String mimeType = ApplicationShareActivity.getMimeType(item.getShareFileName());
		Uri u = Uri.fromFile(file);
		Log.i("dw", "u==" + u);
		uris.add(u);
		if (uris.size() == 0) {
			return null;
		}
		// Exactly one Uri was added above, so size is 1 and multiple is false: the else branch
		// sets the exact MIME type and a single EXTRA_STREAM.
		boolean multiple = send_multiple && uris.size() > 1;
		Intent intent = new Intent(Intent.ACTION_SEND);
		if (multiple) {
			intent.setType("*/*");
			intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		} else {
			intent.setType(mimeType);
			intent.putExtra(Intent.EXTRA_STREAM, uris.get(0));
		}
		// The copy gets FORWARD_RESULT and PREVIOUS_IS_TOP, and setComponent makes it explicit, so
		// the chosen activity is started directly with no chooser.
		Intent share = new Intent(intent);
		share.addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT
				| Intent.FLAG_ACTIVITY_PREVIOUS_IS_TOP);
		ActivityInfo ai = item.ai;
		share.setComponent(new ComponentName(ai.applicationInfo.packageName,
				ai.name));
		return share;
	}

	private static String getMimeType(String path) {
		if (path == null) {
			return "";
		}
		String mimeType = "";
		int extPosi = path.lastIndexOf('.');
		if (extPosi == -1) {
			mimeType = "*/*";
		} else {
			String a = path.substring(extPosi + 1, path.length());
			String ext = a.toLowerCase();
			mimeType = MimeUtils.guessMimeTypeFromExtension(ext);			
			Log.i("dw", "mimeType==" + mimeType);
			if (mimeType == null) {
				mimeType = "*/*";
			}
		}
		return mimeType;
	}

	private List<ShareItemBean> getShareAppList(String path) {
		List<ShareItemBean> appInfoList = new ArrayList<ShareItemBean>();
		PackageManager packageManager = getPackageManager();
		List<ResolveInfo> mInfoList = getShareApps(path);
		// 遍历所有能处理此事件的三方应用，只需要拿到每个应用的名称及包名信息
		if (mInfoList == null) {
			return null;
		}
		for (ResolveInfo resolveInfo : mInfoList) {
			ShareItemBean shareItem = new ShareItemBean();
			shareItem
					.setAppPackageName(resolveInfo.activityInfo.packageName);
			Log.i("sz",
					"resolveInfo" + resolveInfo.activityInfo.packageName);
			// Every bean carries the same file name and path; only the app fields differ.
			shareItem.setShareFileName(Utils.getFileName(path));
			shareItem.setShareFilePath(path);
			shareItem.setPackageName(resolveInfo.activityInfo.name);
			shareItem.setIcon(resolveInfo.loadIcon(packageManager));
			shareItem.setTitle(resolveInfo.loadLabel(packageManager).toString());
			shareItem.ai = resolveInfo.activityInfo;
			// This app's own package is left out so that it never offers itself as a share target.
			if (!resolveInfo.activityInfo.packageName
					.equals("com.lenovo.cloudPrint"))
				appInfoList.add(shareItem);
		}
		return appInfoList;
	}

	/**
	 * Adapter over the share beans; the item id is just the list position.
	 */
	class shareAdpater extends BaseAdapter {
		private List<ShareItemBean> mList;
		private LayoutInflater mInflater;
		private Context mContext;

		public shareAdpater(List<ShareItemBean> mList, Context mContext) {
			this.mList = mList;
			this.mContext = mContext;
			mInflater = (LayoutInflater) mContext
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		}

		@Override
		public int getCount() {
			return mList.size();
		}

		@Override
		public Object getItem(int position) {
			return mList.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when none is recycled; its two views are cached in a
			// ViewHolder tag so recycled rows skip findViewById.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = mInflater.inflate(R.layout.share_item_layout,
						null);
				holder.iv = (ImageView) convertView.findViewById(R.id.icon_img);
				holder.tv = (TextView) convertView
						.findViewById(R.id.app_share_title);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			ShareItemBean bean = mList.get(position);
			// The app icon is set as the background of the image view, not as its image.
			holder.iv.setBackgroundDrawable(bean.getIcon());
			holder.tv.setText(bean.getTitle());
			return convertView;
		}
	}

	class ViewHolder {
		ImageView iv;
		TextView tv;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_cancel_btn:
			finish();
			break;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AnalyticsTracker.getInstance().trackPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		AnalyticsTracker.getInstance().trackResume(this);
	}
}
