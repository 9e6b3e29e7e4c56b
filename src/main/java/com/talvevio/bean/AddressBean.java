/*
 * Holds one postal address as public fields and converts it to and from the server's JSON form.
 * getBean(String) parses the text and delegates to getBean(JSONObject), which reads each key with
 * a fallback default and builds fullContent by joining the province, city and district titles and
 * the content with spaces. toJsonString writes the same keys back but leaves out fullContent and
 * orginData. orginData keeps the raw JSON text of the object that was parsed.
 */
package com.talvevio.bean;

import org.json.JSONException;
import org.json.JSONObject;

public class AddressBean {
	public int				id;
	public int				provinceId;
	public int				cityId;
	public int				districtId;
	public String			content;
	public String			zipcode;
	public String			name;
	public String			phone;
	public int				defaultStatus;
	public String			districtTitle;
	public String			cityTitle;
	public String			provinceTitle;
	public String			fullContent;
	public String			orginData;
	
	/**
	 * Every number starts at 0 and every string starts empty except content, which starts as "-1".
	 * A null JSONObject passed to getBean returns exactly these values.
	 */
	public AddressBean() {
		this.id = -0;
		this.provinceId = 0;
		this.cityId = 0;
		this.districtId = 0;
		this.content = "-1";
		this.zipcode = "";
		this.name = "";
		this.phone = "";
		this.defaultStatus = 0;
		this.districtTitle = "";
		this.cityTitle = "";
		this.provinceTitle = "";
		this.fullContent = "";
		this.orginData = "";
	}
	
	public static AddressBean getBean(JSONObject jObj) {
		AddressBean addressBean = new AddressBean();
		if (jObj != null) {
			addressBean.orginData = jObj.toString();
			addressBean.id = jObj.optInt("address_id", 0);
			addressBean.provinceId = jObj.optInt("province_id", 0);
			addressBean.cityId = jObj.optInt("city_id", 0);
			addressBean.districtId = jObj.optInt("district_id", 0);
			addressBean.content = jObj.optString("address_content", "");
			addressBean.zipcode = jObj.optString("address_zipcode", "");
			addressBean.name = jObj.optString("address_contact", "");
			addressBean.phone = jObj.optString("address_phone", "");
			addressBean.districtTitle = jObj.optString("district_title", "");
			addressBean.provinceTitle = jObj.optString("province_title", "");
			addressBean.cityTitle = jObj.optString("city_title", "");
			addressBean.defaultStatus = jObj.optInt("address_default", 0);
			
			
			// For example, titles A, B and C with content D give "A B C D". A missing title
			// defaults to "", which leaves a double space: a missing city gives "A  C D".
			addressBean.fullContent = String.format("%s %s %s %s", addressBean.provinceTitle, addressBean.cityTitle, addressBean.districtTitle, addressBean.content);
		}
		
		return addressBean;
	}
	
	public static AddressBean getBean(String strBean) {
		JSONObject jObj = new JSONObject();
		try {
			// On malformed text the exception is printed and the empty object is kept. The result
			// then has all numbers 0, content "" rather than "-1", and orginData "{}".
			jObj = new JSONObject(strBean);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return getBean(jObj);
	}
	
	public String toJsonString() {
		JSONObject jObj = new JSONObject();
		try {
			jObj.put("address_id", this.id);
			jObj.put("province_id", this.provinceId);
			jObj.put("city_id", this.cityId);
			jObj.put("district_id", this.districtId);
			jObj.put("address_content", this.content);
			jObj.put("address_zipcode", this.zipcode);
			jObj.put("address_contact", this.name);
			jObj.put("address_phone", this.phone);
			jObj.put("address_default", this.defaultStatus);
			jObj.put("district_title", this.districtTitle);
			jObj.put("city_title", this.cityTitle);
			jObj.put("province_title", this.provinceTitle);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		return jObj.toString();
	}
	
}
