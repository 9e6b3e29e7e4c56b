/*
 * Parses a key/value pair from a JSON object; missing keys give empty strings through optString.
 */
package com.torrero.printer.bean;

import org.json.JSONObject;

public class AttributeBean {
	public String key;
	public String value;

	public static AttributeBean getBean(JSONObject jObj) {
		AttributeBean bean = new AttributeBean();
		bean.key = jObj.optString("key");
		bean.value = jObj.optString("value");
		return bean;
	}
}
