/*
 * Round-trips a customer id through JSON: toJsonString writes {"id":n}, and getBean reads it back.
 */
package com.torrero.printer.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class CustomerBean {
	public int id = 1;

	public String toJsonString() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("id", id);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return jObj.toString();
	}

	/**
	 * A missing "id" gives 0, but invalid text keeps the field's default of 1.
	 */
	public static CustomerBean getBean(String strJson) {
		CustomerBean bean = new CustomerBean();
		try {
			JSONObject jObj = new JSONObject(strJson);
			bean.id = jObj.optInt("id", 0);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}
}
