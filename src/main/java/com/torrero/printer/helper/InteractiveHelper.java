/*
 * Builds a report as ordered key/value strings in Param and posts it quietly to the mall host,
 * with the progress display and the network error notice turned off. Callers fill a Param,
 * optionally through init, then pass it with an API path to doPost.
 */
package com.torrero.printer.helper;

import android.content.Context;

import com.talvevio.base.Config;
import com.talvevio.http.Ajax;

import java.util.LinkedHashMap;
import java.util.Map;

/** Reports what the user looks at and buys (api/app_shop, api/app_buy) to the mall host. */
public class InteractiveHelper {
	private final Context context;

	public InteractiveHelper(Context context) {
		this.context = context;
	}

	/** The values of one report; init adds who reports it. */
	public static class Param {
		/**
		 * The LinkedHashMap keeps parameters in the order they were added. Adding a key again
		 * replaces its value but keeps its first position.
		 */
		final Map<String, String> values = new LinkedHashMap<String, String>();

		public void init(Context context) {
			AppHelper.initCustomer(context, null);
			add("customer_id", AppHelper.customerId);
			add("mobile", AppHelper.mobile);
		}

		public void add(String key, String value) {
			values.put(key, value);
		}

		public void add(String key, int value) {
			values.put(key, String.valueOf(value));
		}

		public void add(String key, boolean value) {
			values.put(key, String.valueOf(value));
		}
	}

	public void doPost(String apiPath, Param param) {
		Ajax ajax = new Ajax(context, Config.BASE_HOST + apiPath).setEnableShowProgress(false)
				.setEnableShowNetErrorInfo(false);
		for (Map.Entry<String, String> entry : param.values.entrySet()) {
			ajax.addParam(entry.getKey(), entry.getValue());
		}
		ajax.post();
	}
}
