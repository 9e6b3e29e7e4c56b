/*
 * Parses a merchant JSON object into flat fields, with missing keys falling back to 0 or empty
 * strings, and builds a one-line address from the parts.
 */
package com.torrero.printer.bean;

import org.json.JSONObject;

public class MerchantBean {
	public int id = 0;
	public String code = "";
	public String name = "";
	public double distance = 0;
	public String type = "";
	public String province = "";
	public String city = "";
	public String district = "";
	public String address = "";
	public String image = "";
	public String fullAddress = "";
	public double longitude = 0;
	public double latitude = 0;

	public static MerchantBean getBean(JSONObject jObj) {
		MerchantBean bean = new MerchantBean();
		bean.id = jObj.optInt("merchant_id", 0);
		bean.code = jObj.optString("merchant_code", "");
		bean.name = jObj.optString("merchant_name", "");
		bean.type = jObj.optString("merchant_type", "");
		bean.distance = jObj.optDouble("distance", 0);
		bean.province = jObj.optString("merchant_province", "");
		bean.city = jObj.optString("merchant_city", "");
		bean.district = jObj.optString("merchant_district", "");
		bean.address = jObj.optString("merchant_address", "");
		bean.image = jObj.optString("merchant_image", "");
		// Built once at parse time with single spaces, so later edits to the parts do not update
		// it, and empty parts leave doubled spaces: province "A", city "", district "C" and
		// address "D" give "A  C D".
		bean.fullAddress = String.format("%s %s %s %s", bean.province, bean.city, bean.district, bean.address);
		bean.latitude = jObj.optDouble("merchant_latitude", 0);
		bean.longitude = jObj.optDouble("merchant_longitude", 0);
		return bean;
	}
}
