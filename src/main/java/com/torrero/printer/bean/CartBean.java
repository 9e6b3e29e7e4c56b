/*
 * Parses a cart response into totals and products, each with its server messages, and answers
 * queries about the parsed product list. getBean(String) parses the text and hands the object to
 * getBean(JSONObject), which reads the totals from "cart" and builds each product from the
 * "product" array through Product.getBean.
 */
package com.torrero.printer.bean;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CartBean {
	public int flgPlaceorder = 0;
	public double priceTotal = 0;
	public double priceTotalReal = 0;
	public int quantityTotal = 0;
	public double freight = 0;
	public ArrayList<String> listMessages = new ArrayList<String>(); // 提示信息
	public ArrayList<Product> listProduct = new ArrayList<CartBean.Product>();
	public String originData = "";

	public static class Product {
		public int id = 0;
		public String name = "";
		public double salePrice = 0;
		public ArrayList<String> listMessages = new ArrayList<String>(); // 提示信息
		public int quantity = 0;
		public String image = "";
		public double priceTotal = 0;

		/**
		 * getString and getJSONArray throw when "product_image" or "message" is missing. The catch
		 * then returns the product with only the fields set before the throw, so priceTotal stays
		 * 0 and the message list stays empty.
		 */
		public static Product getBean(JSONObject jObj) {
			Product p = new Product();
			try {
				p.id = jObj.optInt("product_id", 0);
				p.name = jObj.optString("product_name", "");
				p.salePrice = jObj.optDouble("product_price_sale", 0);
				p.quantity = jObj.optInt("quantity", 0);
				p.image = jObj.getString("product_image");
				p.priceTotal = jObj.optDouble("price_total", 0);

				JSONArray jArr = jObj.getJSONArray("message");
				for (int i = 0; i < jArr.length(); i++) {
					p.listMessages.add(jArr.getString(i));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			return p;
		}

		/**
		 * Ends each message with a period and puts a newline between them: ["Out of stock", "Limit
		 * 2"] gives "Out of stock.\nLimit 2.", and an empty list gives "".
		 */
		public String getWarning() {
			String allMsg = "";
			for (String msg: listMessages) {
				allMsg += (allMsg.length() > 0 ? "\n" : "") + msg + ".";
			}

			return allMsg;
		}
	}

	public static CartBean getBean(JSONObject jObj) {
		CartBean bean = new CartBean();
		JSONArray jArrNormal;
		try {
			// Stored before parsing, so the raw JSON is kept even when a missing "cart" stops the
			// rest.
			bean.originData = jObj.toString();

			JSONObject cart = jObj.getJSONObject("cart");
			bean.flgPlaceorder = cart.optInt("flg_placeorder", 0);
			bean.priceTotal = cart.optDouble("price_total", 0);
			bean.quantityTotal = cart.optInt("quantity_total", 0);
			bean.priceTotalReal = cart.optDouble("price_total_real", 0);
			bean.freight = cart.optDouble("merchant_config_freight", 0);

			jArrNormal = jObj.optJSONArray("product");
			if (jArrNormal != null) {
				for (int i = 0; i < jArrNormal.length(); i++) {
					bean.listProduct.add(Product.getBean(jArrNormal.getJSONObject(i)));
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return bean;
	}

	/**
	 * Returns null, not an empty cart, when the text is not valid JSON.
	 */
	public static CartBean getBean(String strJson) {
		CartBean bean = null;
		try {
			JSONObject jObj = new JSONObject(strJson);
			bean = getBean(jObj);
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return bean;
	}

	/**
	 * Returns the first matching product's quantity plus one, or 1 when the id is absent; a
	 * quantity of 3 gives 4.
	 */
	public static int getCartProductCount(CartBean c, int productId) {
		for (Product p : c.listProduct) {
			if (p.id == productId) {
				return p.quantity + 1;
			}
		}
		return 1;
	}

	/**
	 * Sums the quantities of the parsed products, which may differ from the server's
	 * quantityTotal.
	 */
	public int getCartAllProductCount() {
		int total = 0;
		for (Product p : listProduct) {
			total += p.quantity;
		}

		return total;
	}

	public boolean checkCartProductExisted(int id) {
		for (Product p : listProduct) {
			if (p.id == id) {
				return true;
			}
		}

		return false;
	}

}
