/*
 * Holds process-wide state (customer and merchant ids, phone number, cached cart, selected area)
 * plus static helpers used across screens. The cart functions share cartBean: the first add or
 * init fetches it from the server. Each successful response replaces it, saves its raw data to
 * preferences, and updates an optional badge TextView. The class also configures the global image
 * loader with a listener that toggles a tagged progress bar, builds confirmation and result
 * dialogs, and prepares one-key share content.
 */
package com.torrero.printer.helper;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.ShareResultCallback;

import com.torrero.printer.R;
import com.torrero.printer.bean.CartBean;
import com.nostra13.universalimageloader.cache.memory.impl.LruMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.ImageLoadingListener;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.talvevio.app.BaseApplication;
import com.talvevio.bean.AreaBean;
import com.talvevio.custom.BaseActivity;
import com.talvevio.custom.CustomDialog;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;

import org.json.JSONException;

public class AppHelper {
	// 客户ID
	public static int customerId = 0;
	// 商家ID
	public static int merchantId = 0;

	// 购物车信息
	public static CartBean cartBean;
	// 手机号
	public static String mobile = "";

	// 添加购物车后执行的回调
	public interface ICommonAction {
		void afterAddShoppingcart();
	}

	public static AreaBean areaBean;

	// 数据PREF名称
	private static final String DATA_APP_PROXY_HELPER = "data_app_proxy_helper";

	// 图片加载时显示/隐藏绑定在ImageView上的进度条
	public static final ImageLoadingListener IMAGE_LOADING_LISTENER = new ImageLoadingListener() {
		@Override
		public void onLoadingStarted(String imageUri, View view) {
			if (view instanceof ImageView && view.getTag(R.id.id_pbloading) != null) {
				((ProgressBar) view.getTag(R.id.id_pbloading)).setVisibility(View.VISIBLE);
			}
		}

		@Override
		public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
			if (view instanceof ImageView && view.getTag(R.id.id_pbloading) != null) {
				((ProgressBar) view.getTag(R.id.id_pbloading)).setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
			if (view instanceof ImageView && view.getTag(R.id.id_pbloading) != null) {
				((ProgressBar) view.getTag(R.id.id_pbloading)).setVisibility(View.GONE);
			}
		}

		@Override
		public void onLoadingCancelled(String imageUri, View view) {
			if (view instanceof ImageView && view.getTag(R.id.id_pbloading) != null) {
				((ProgressBar) view.getTag(R.id.id_pbloading)).setVisibility(View.GONE);
			}
		}
	};

	public static void goToMyAccount(Activity activity) {
		BaseApplication ba = (BaseApplication) activity.getApplication();
		ba.goToAccount(activity);
	}

	/**
	 * 打印
	 * 
	 * @param activity
	 */
	public static void goToPrintTab(Activity activity) {
		BaseApplication ba = (BaseApplication) activity.getApplication();
		ba.goToPrintTabActivity(activity);
	}

	/**
	 * 应用
	 * 
	 * @param activity
	 */
	public static void goToAppTab(Activity activity) {
		BaseApplication ba = (BaseApplication) activity.getApplication();
		ba.goToAppTabActivity(activity);
	}

	/**
	 * 活动
	 * 
	 * @param activity
	 */
	public static void goToActivity(Activity activity) {
		BaseApplication ba = (BaseApplication) activity.getApplication();
		ba.goToActivityTabActivity(activity);
	}

	/**
	 * 设置
	 * 
	 * @param activity
	 */
	public static void goToSetting(Activity activity) {
		BaseApplication ba = (BaseApplication) activity.getApplication();
		ba.goToSetting(activity);
	}

	/**
	 * 退出应用
	 * 
	 * @param activity
	 */
	public static void exitApp(final Activity activity) {
		BaseApplication ba = (BaseApplication) activity.getApplication();
		// The application decides first. The confirmation dialog appears only when it reports that
		// it did not exit.
		boolean isExit = ba.exitApp(activity);
		if (!isExit) {
			// 确认退出后关闭所有界面
			new CustomDialog.Builder(activity).setTitle(R.string.prompt).setMessage(R.string.confirm_exit_app)
					.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
							activity.finish();
							// Finishes the current activity and then every activity registered in
							// BaseActivity.listActivity, closing all screens.
							for (Activity a : BaseActivity.listActivity) {
								a.finish();
							}
						}
					}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create().show();
		}
	}

	/**
	 * 初始化客户ID和手机号
	 */
	public static void initCustomer(Context context, Intent intent) {
		// Intent extras take priority. "mobile" is read only when "userId" is present.
		if (intent != null && intent.hasExtra("userId")) {
			customerId = intent.getIntExtra("userId", 0);
			if (intent.hasExtra("mobile")) {
				mobile = intent.getStringExtra("mobile");
			}
		}

		// Falls back to stored preferences only for values still empty or zero after the intent
		// check.
		if (mobile.equals("")) {
			SharedPreferences config = context.getSharedPreferences("lenovo.cloudPrint.print.phone", Context.MODE_PRIVATE);
			mobile = config.getString("phone_name", "");
		}

		if (customerId == 0) {
			SharedPreferences mPref = context.getSharedPreferences("cloudPrint.mode.file", Context.MODE_PRIVATE);
			// The stored id is a string parsed with Integer.valueOf. A missing entry yields 0, and
			// non-numeric text throws NumberFormatException.
			customerId = Integer.valueOf(mPref.getString("printer_id", "0"));
		}
	}

	/**
	 * 初始化图片加载器
	 * 
	 * @param activity
	 */
	public static void initImageLoader(Activity activity) {
		// The global ImageLoader accepts one configuration, so later calls keep the first one.
		if (!ImageLoader.getInstance().isInited()) {
			// RGB_565 stores two bytes per pixel, half of ARGB_8888, which reduces the memory each
			// cached bitmap takes.
			DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisc(true)
					.bitmapConfig(Bitmap.Config.RGB_565).displayer(new FadeInBitmapDisplayer(300)).build();

			ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(activity.getApplicationContext())
					.defaultDisplayImageOptions(defaultOptions).memoryCache(new LruMemoryCache(8 * 1024 * 1024))
					.memoryCacheSize(2 * 1024 * 1024).discCacheSize(200 * 1024 * 1024).discCacheFileCount(1000).build();
			ImageLoader.getInstance().init(config);
		}
	}

	/**
	 * 初始化购物车信息
	 * 
	 * @param context
	 * @param tvCount
	 *            显示购物车中的商品数量
	 */
	public static void initShoppingCart(final Context context, final TextView tvCount) {
		// Fetches the cart only once per process. Later calls reuse cartBean and just refresh the
		// badge.
		if (merchantId != 0) {
			if (cartBean == null) {
				// 初始化购物车信息
				new Ajax(context, "data/getCartContent") {
					@Override
					public void onSuccess(JsonData jsonData) throws JSONException {
						cartBean = CartBean.getBean(jsonData.addon);
						initCartPreferContent(context);
						initCartBadgeCount(context, tvCount);
					}

					@Override
					public void onFailure(JsonData jsonData) throws JSONException {
					}
				}.addParam("merchant_id", "" + merchantId).setEnableShowProgress(false).post();
			} else {
				initCartBadgeCount(context, tvCount);
			}
		}
	}

	/**
	 * 初始化购物车信息，包括异步请求后执行添加购物车未完成的操作
	 * 
	 * @param context
	 * @param tvCount
	 *            显示购物车中的商品数量
	 * @param productId
	 *            要添加购物车的商品ID
	 * @param name
	 *            要添加购物车的名称
	 * @param price
	 *            要添加购物车的价格
	 */
	public static void initShoppingCart(final Context context, final TextView tvCount, final int productId, final String name,
			final String price) {
		if (merchantId != 0) {
			if (cartBean == null) {
				// 初始化购物车信息
				new Ajax(context, "data/getCartContent") {
					@Override
					public void onSuccess(JsonData jsonData) throws JSONException {
						cartBean = CartBean.getBean(jsonData.addon);
						initCartPreferContent(context);
						initCartBadgeCount(context, tvCount);

						// Finishes the add that addToShoppingCart deferred because the cart was
						// not yet loaded. It passes null for the badge view and the extra action.
						if (productId > 0) {
							// 执行没做完的添加购物车操作
							addToShoppingCart(context, productId, null, name, price, null);
						}
					}

					@Override
					public void onFailure(JsonData jsonData) throws JSONException {
					}
				}.addParam("merchant_id", "" + merchantId).setEnableShowProgress(false).post();
			} else {
				initCartBadgeCount(context, tvCount);
			}
		}
	}

	/**
	 * 添加购物车商品
	 * 
	 * @param context
	 * @param productId
	 * @param tvCount
	 * @param name
	 * @param price
	 * @param actions
	 *            添加商品后，需要执行的额外动作
	 */
	public static void addToShoppingCart(final Context context, final int productId, final TextView tvCount, final String name,
			final String price, final ICommonAction actions) {
		if (merchantId != 0) {
			if (cartBean == null) {
				// 购物车没有初始化，则先初始化
				initShoppingCart(context, null, productId, name, price);
			} else {
				// 提交异步请求，设置购物车中商品的数量
				Ajax ajax = new Ajax(context, "data/setProductQuantity") {
					@Override
					public void onSuccess(JsonData jsonData) throws JSONException {
						cartBean = CartBean.getBean(jsonData.addon);
						// 保存购物车首选项
						initCartPreferContent(context);

						Toast.makeText(context, R.string.add_shoppingcart_success, Toast.LENGTH_SHORT).show();
						initCartBadgeCount(context, tvCount);

						// 执行额外动作
						if (actions != null) {
							actions.afterAddShoppingcart();
						}
					}

					@Override
					public void onFailure(JsonData jsonData) throws JSONException {
						// 添加失败
						Toast.makeText(context, R.string.add_shoppingcart_failure, Toast.LENGTH_SHORT).show();
					}
				};

				ajax.addParam("merchant_id", "" + merchantId);
				ajax.addParam("product_id", "" + productId);
				// The quantity sent is whatever CartBean.getCartProductCount derives from the
				// cached cart for this product.
				ajax.addParam("quantity", ""
						+ CartBean.getCartProductCount(cartBean, productId));
				ajax.post();

				// 提交购买行为
				InteractiveHelper interactiveHelper = new InteractiveHelper(context);
				InteractiveHelper.Param inParam = new InteractiveHelper.Param();
				inParam.init(context);
				inParam.add("buyType", "放入购物车");
				inParam.add("productId", "" + productId);
				inParam.add("productName", name);
				inParam.add("productPrice", "" + price);
				inParam.add("isOrder", false);
				interactiveHelper.doPost("api/app_buy", inParam);

			}
		}
	}

	/**
	 * 保存购物车内容到首选项
	 * 
	 * @param context
	 */
	public static void initCartPreferContent(Context context) {
		SharedPreferences mPref = context.getSharedPreferences("printer", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = mPref.edit();
		// A null cart writes nothing, but commit still runs. commit writes synchronously, unlike
		// apply.
		if (cartBean != null) {
			editor.putString("cart", cartBean.originData);
		}
		editor.commit();
	}

	/**
	 * 初始化购物车的数量显示
	 * 
	 * @param context
	 * @param tvCount
	 */
	public static void initCartBadgeCount(Context context, TextView tvCount) {
		if (tvCount != null && cartBean != null) {
			// Example: a quantityTotal of 3 shows "3". A total of 0 hides the badge and resets its
			// text to "0".
			if (cartBean.quantityTotal > 0) {
				tvCount.setVisibility(View.VISIBLE);
				tvCount.setText("" + cartBean.quantityTotal);
			} else {
				tvCount.setVisibility(View.GONE);
				tvCount.setText("" + 0);
			}
		}
	}

	/**
	 * 显示错误对话框
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showErrorDialog(Context context, String msg) {
		CustomDialog dialog = new CustomDialog.Builder(context).setTitle(R.string.failure).setMessage(msg)
				.setNegativeButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		// The dialog must be created before its message view can be found and recoloured, and that
		// must happen before show.
		TextView tvMsg = (TextView) dialog.findViewById(R.id.message);
		tvMsg.setTextColor(context.getResources().getColor(R.color.text_color_red));
		dialog.show();
	}

	/**
	 * 显示正确对话框
	 * 
	 * @param context
	 * @param msg
	 */
	public static void showRightDialog(Context context, String msg) {
		CustomDialog dialog = new CustomDialog.Builder(context).setTitle(R.string.success).setMessage(msg)
				.setPositiveButton(R.string.confirm, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		TextView tvMsg = (TextView) dialog.findViewById(R.id.message);
		tvMsg.setTextColor(context.getResources().getColor(R.color.text_color_green));
		dialog.show();
	}

	/**
	 * 显示正确对话框
	 * 
	 * @param context
	 * @param msg
	 * @param confirmClickListener
	 */
	public static void showRightDialog(Context context, String msg, DialogInterface.OnClickListener confirmClickListener) {
		if (confirmClickListener != null) {
			CustomDialog dialog = new CustomDialog.Builder(context).setTitle(R.string.success).setMessage(msg)
					.setPositiveButton(R.string.confirm, confirmClickListener).create();
			// With a caller-supplied handler, the dialog can only be closed through the confirm
			// button.
			dialog.setCancelable(false);
			dialog.show();
		} else {
			// A null handler falls back to the standard dismissible success dialog.
			showRightDialog(context, msg);
		}
	}

	/**
	 * 载入服务器的会话信息
	 * 
	 * @param activity
	 */
	public static void initServerSession(Activity activity) {
		// 取会话信息
		Ajax.initSession(activity, null);
	}

	/**
	 * 开始分享
	 * 
	 * @param context
	 */
	public static void showShare(Context context, String content, String title, String image, String url, ShareResultCallback resultCallback) {
		final OnekeyShare oks = new OnekeyShare();

		// 分享时Notification的图标和文字
		oks.setNotification(R.drawable.icon, context.getString(R.string.app_name));
		// 分享标题
		oks.setTitle(context.getString(R.string.share));
		// The default share title is replaced only by a non-empty title. An empty image string
		// leaves no image.
		if (image != null && image.length() > 0) {
			oks.setImageUrl(image);
		}
		if (title != null && title.length() > 0) {
			oks.setTitle(title);
		}
		oks.setTitleUrl("http://shop.example/");
		// text是分享文本，所有平台都需要这个字段
		oks.setText(content);
		// url仅在微信（包括好友和朋友圈）中使用
		oks.setUrl("http://shop.example/");

		// site是分享此内容的网站名称，仅在QQ空间使用
		oks.setSite(context.getString(R.string.app_name));
		// siteUrl是分享此内容的网站地址，仅在QQ空间使用
		if (url == null || url.length() == 0) {
			// A missing or empty URL falls back to the site address, so the link fields are never
			// empty.
			url = "http://shop.example/";
		}
		// Replaces the text set earlier. Example: url "u" and content "Hi" give "u Hi".
		oks.setText(url + " " + content);
		oks.setUrl(url);
		oks.setSiteUrl(url);

		// 是否直接分享
		oks.setSilent(false);
		// The callback reports success, failure or cancel, as handled by the product list's
		// toasts.
		oks.setCallback(resultCallback);

		oks.show(context);
	}
}
