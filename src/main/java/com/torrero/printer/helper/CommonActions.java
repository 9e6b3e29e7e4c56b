/*
 * Sends a request to favour or unfavour a product and, once the server answers, shows one of four
 * toasts chosen by the action and by whether a merchant is involved. Both public methods lead into
 * one private poster that differs only in the path and in the flag passed on to the callback. The
 * callback runs only on success.
 */
package com.torrero.printer.helper;

import android.content.Context;
import android.widget.Toast;

import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.torrero.printer.R;

import org.json.JSONException;

/** Favouring a product (merchantId 0: a product of the catalogue) and taking the favour back. */
public class CommonActions {

	public interface IFavoriteAction {
		/** isFavoriteAction: true after favouring, false after taking it back. */
		void afterFavorite(boolean isFavoriteAction);
	}

	public static void doFavorite(Context context, int merchantId, int productId, String name, IFavoriteAction action) {
		favorite(context, "data/addFavorite", merchantId, productId, name, true, action);
	}

	public static void doCancelFavorite(Context context, int merchantId, int productId, String name,
			IFavoriteAction action) {
		favorite(context, "data/cancelFavorite", merchantId, productId, name, false, action);
	}

	private static void favorite(final Context context, String path, int merchantId, int productId, String name,
			final boolean favour, final IFavoriteAction action) {
		// Any non-zero merchantId picks the merchant wording and 0 picks the catalogue wording.
		// For example, merchantId 5 with favour true shows merchant_product_favorite_success.
		final boolean ofMerchant = merchantId != 0;
		new Ajax(context, path) {
			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {
				Toast.makeText(context, favour ? (ofMerchant ? R.string.merchant_product_favorite_success
						: R.string.product_favorite_success) : (ofMerchant ? R.string.merchant_product_cancel_favorite_success
						: R.string.product_cancel_favorite_success), Toast.LENGTH_SHORT).show();
				// The callback is optional; with a null action the user still gets the toast.
				if (action != null) {
					action.afterFavorite(favour);
				}
			}

			@Override
			public void onFailure(JsonData jsonData) throws JSONException {
				Toast.makeText(context, favour ? (ofMerchant ? R.string.merchant_product_favorite_failure
						: R.string.product_favorite_failure) : (ofMerchant ? R.string.merchant_product_cancel_favorite_failure
						: R.string.product_cancel_favorite_failure), Toast.LENGTH_SHORT).show();
			}
		}.addParam("customer_id", AppHelper.customerId).addParam("merchant_id", merchantId)
				.addParam("product_id", productId).addParam("name", name).post();
	}
}
