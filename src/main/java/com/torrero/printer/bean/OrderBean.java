/*
 * Parses an order JSON object into header fields, a delivery address, invoice and payment
 * settings, and a list of products built from "product_list" through Product.getBean. The raw JSON
 * is kept in originData. Two static tables pair numeric status codes and invoice type codes with
 * string resource ids.
 */
package com.torrero.printer.bean;

import com.torrero.printer.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OrderBean {
	public int id = 0;
	public String merchantName = "";
	public int status = 0;
	public String timeCreate = "";
	public String provinceTitle = "";
	public String cityTitle = "";
	public String districtTitle = "";
	public String addressName = "";
	public String addressPhone = "";
	public String addressZipcode = "";
	public String addressContent = "";
	public int invoiceFlag = 0;
	public int invoiceType = 0; // 发票种类
	public String invoiceTitle = "";
	public int paymentType = 0; // 付款方式
	public String remark = "";
	public double priceTotal = 0;
	public double freight = 0; // 运费

	public ArrayList<Product> listProduct = new ArrayList<Product>();

	public String originData;

	public static class Product {
		public int id = -1; // product id
		public int orderProductId = -1; // order detail id
		public String name = "";
		public String category = "";
		public int quantity = 0;
		public String image = "";
		public double price = 0;

		/**
		 * getInt throws when "order_product_quantity" is missing or not numeric. The catch then
		 * returns the product with quantity 0 and category and image still empty. A missing
		 * product id becomes 0 through optInt, replacing the -1 default.
		 */
		public static Product getBean(JSONObject jObj) {
			Product p = new Product();
			try {
				p.id = jObj.optInt("product_id", 0);
				p.orderProductId = jObj.optInt("order_product_id", 0);
				p.name = jObj.optString("product_name", "");
				p.price = jObj.optDouble("product_price", 0);
				p.quantity = jObj.getInt("order_product_quantity");
				p.category = jObj.optString("product_category", "");
				p.image = jObj.optString("product_image", "");
			} catch (Exception e) {
				e.printStackTrace();
			}

			return p;
		}
	}

	/**
	 * Each row is {status code, string resource id}, with codes from -1 to 3.
	 */
	public static final int[][] ORDER_STATUS_ARR = new int[][] {
		new int[] { -1, R.string.order_status_waiting },
		new int[] { 0, R.string.order_status_cancel },
		new int[] { 1, R.string.order_status_in_process },
		new int[] { 2, R.string.order_status_in_delivery },
		new int[] { 3, R.string.order_status_finish }
	};

	/**
	 * Each row is {invoice type code, string resource id}, for codes 1 and 2.
	 */
	public static final int[][] INVOICE_TYPE_ARR = new int[][] {
		new int[] { 1, R.string.invoice_type_office },
		new int[] { 2, R.string.invoice_type_supplies }
	};

	public static OrderBean getBean(JSONObject jObj) {
		OrderBean bean = new OrderBean();
		// Set outside the try, so the raw JSON is kept even when parsing fails.
		bean.originData = jObj.toString();

		try {
			int len;
			bean.id = jObj.optInt("order_id", 0);
			bean.merchantName = jObj.optString("merchant_name", "");
			// getInt and getString throw on a missing "order_status" or "order_time_create". The
			// catch then skips every later field, so address, invoice, price and products stay at
			// their defaults.
			bean.status = jObj.getInt("order_status");
			bean.timeCreate = jObj.getString("order_time_create");

			bean.provinceTitle = jObj.optString("order_province_title", "");
			bean.cityTitle = jObj.optString("order_city_title", "");
			bean.districtTitle = jObj.optString("order_district_title", "");
			bean.addressName = jObj.optString("address_contact", "");
			bean.addressPhone = jObj.optString("address_phone", "");
			bean.addressZipcode = jObj.optString("address_zipcode", "");
			bean.addressContent = jObj.optString("address_content", "");

			bean.invoiceFlag = jObj.optInt("order_invoice_flag", 0);
			bean.invoiceType = jObj.optInt("order_invoice_type", 0);
			bean.invoiceTitle = jObj.optString("order_invoice_title", "");

			bean.paymentType = jObj.optInt("order_payment_type", 0);

			bean.remark = jObj.optString("order_remark", "");

			bean.priceTotal = jObj.optDouble("order_price", 0);
			bean.freight = jObj.optDouble("merchant_config_freight", 0);

			JSONArray jArrProduct = jObj.optJSONArray("product_list");
			if (jArrProduct != null) {
				len = jArrProduct.length();
				for (int i = 0; i < len; i++) {
					bean.listProduct.add(Product.getBean(jArrProduct.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	/**
	 * Invalid text falls back to an empty JSONObject. This then returns a bean whose originData is
	 * "{}" and whose fields are all at their defaults, never null.
	 */
	public static OrderBean getBean(String strObj) {
		JSONObject jObj = new JSONObject();
		try {
			jObj = new JSONObject(strObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return getBean(jObj);
	}
}
