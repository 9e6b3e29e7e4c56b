/*
 * Parses a product JSON object into catalogue fields plus a list of "suply" strings, with missing
 * keys falling back to 0 or empty strings. Also declares string constants for product categories,
 * print features and price levels.
 */
package com.torrero.printer.bean;

import com.torrero.printer.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class ProductBean {
	public static final String PRODUCT_CATEGORY_PRINT = "printer";
	public static final String PRODUCT_CATEGORY_SUPPLIES = "supplies";

	public final static String PRODUCT_PRINT_FEATURE_SINGLE = "single";
	public final static String PRODUCT_PRINT_FEATURE_MULTI = "multi";
	public final static String PRODUCT_PRINT_FEATURE_COLOR = "color";

	public final static String PRODUCT_PRINT_PRICE_ONE = "1";
	public final static String PRODUCT_PRINT_PRICE_TWO = "2";
	public final static String PRODUCT_PRINT_PRICE_THREE = "3";

	public int id = 0;
	public String image = "";
	public String name = "";
	public String category = "";
	public double priceSale = 0;
	public double priceMarket = 0;
	public int flg_favorite = 0;
	public String shareContent = "";
	public String sku = "";
	public ArrayList<String> listSuply = new ArrayList<String>();

	/**
	 * Each row pairs a category key with its string resource id, turned into a String by
	 * concatenation, so a reader must parse it back to an int before using it as a resource.
	 */
	public static final String[][] PRODUCT_CATEGORY_ARR = new String[][] {
		{ ProductBean.PRODUCT_CATEGORY_PRINT, R.string.product_type_print + "" },
		{ ProductBean.PRODUCT_CATEGORY_SUPPLIES, R.string.product_type_supplies + "" }
	};

	public static ProductBean getBean(JSONObject jObj) {
		ProductBean bean = new ProductBean();
		try {
			int len;
			bean.id = jObj.optInt("product_id", 0);
			bean.image = jObj.optString("product_image", "");
			bean.name = jObj.optString("product_name", "");
			bean.category = jObj.optString("product_category", "");
			bean.priceSale = jObj.optDouble("product_price_sale", 0);
			bean.priceMarket = jObj.optDouble("product_price_market", 0);
			// Read from the "flag_favorite" key, which differs from the field's own spelling.
			bean.flg_favorite = jObj.optInt("flag_favorite", 0);
			bean.shareContent = jObj.optString("product_sharecontent", "");
			bean.sku = jObj.optString("product_sku", "");

			JSONArray jArrSuply = jObj.optJSONArray("suply");
			if (jArrSuply != null) {
				len = jArrSuply.length();
				for (int i = 0; i < len; i++) {
					// Keeps the array's order; a missing "suply" array leaves the list empty.
					bean.listSuply.add(jArrSuply.optString(i, ""));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}
}
