/*
 * Builds a list item from either a merchant JSON object or a service-station JSON object; the type
 * argument chooses which.
 */
package com.torrero.printer.bean;

import org.json.JSONObject;

public class ItemBean {
	public final static int ITEM_TYPE_MERCHANT = 0;
	public final static int ITEM_TYPE_STATION = 1;
	public String title = "";
	public int id = 0;
	public double distance = 0;
	public int type = ITEM_TYPE_MERCHANT;

	/**
	 * Each type reads its own id and name keys. Any other type value is stored, but id stays 0,
	 * title stays empty and distance stays 0.
	 */
	public static ItemBean getBean(JSONObject jObj, int type) {
		ItemBean bean = new ItemBean();
		bean.type = type;
		if (type == ITEM_TYPE_MERCHANT) {
			bean.id = jObj.optInt("merchant_id", 0);
			bean.title = jObj.optString("merchant_name", "");
			bean.distance = jObj.optDouble("distance", 0);
		} else if (type == ITEM_TYPE_STATION) {
			bean.id = jObj.optInt("service_station_id", 0);
			bean.title = jObj.optString("service_station_name", "");
			bean.distance = jObj.optDouble("distance", 0);
		}

		return bean;
	}
}
