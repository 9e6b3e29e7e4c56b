/*
 * Shows one order passed as a JSON string in the "order" intent extra, filling the order header,
 * one row per product, the delivery address, and the invoice, payment and remark details. Only an
 * order whose status is -1 offers a cancel button. Confirming it posts the order id to
 * "data/cancelOrder". On success the order is relabelled as status 0 and isCancelOrder is
 * recorded, so finishNow reports result 1 back to the caller. The render methods depend on the
 * view fields being looked up first in onCreate.
 */
package com.torrero.printer.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.torrero.printer.R;
import com.torrero.printer.bean.OrderBean;
import com.torrero.printer.helper.AppHelper;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.custom.CustomDialog;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.AndroidUtils;
import com.talvevio.utils.ArrayUtils;
import com.talvevio.utils.TimeUtils;

import org.json.JSONException;

public class OrderDetailActivity extends BaseFragmentActivity {

	private TextView tvId, tvStatus, tvAddressName, tvAddressPhone,
			tvAddressContent, tvAddressZipcode, tvInvoiceProject,
			tvInvoiceTitle, tvRemark, tvPaymentType, tvTotal, tvFreight, tvTime;
	private View layoutInvoice;
	private TextView tvNoInvoice;
	private LinearLayout layoutProduct;
	private Button btnCancel;

	/**
	 * Parsed once in onCreate and read by every render method; the cancel callback later changes
	 * its status in place.
	 */
	private OrderBean orderBean;
	/**
	 * Set true only after a successful cancel post; finishNow reads it to choose the result code.
	 */
	private boolean isCancelOrder = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_order_detail);

		String strOrder = this.getIntent().getStringExtra("order");
		orderBean = OrderBean.getBean(strOrder);

		tvId = (TextView) findViewById(R.id.tvId);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvStatus = (TextView) findViewById(R.id.tvStatus);
		tvTotal = (TextView) findViewById(R.id.tvTotal);
		tvFreight = (TextView) findViewById(R.id.tvFreight);
		tvAddressName = (TextView) findViewById(R.id.tvAddressName);
		tvAddressPhone = (TextView) findViewById(R.id.tvAddressPhone);
		tvAddressContent = (TextView) findViewById(R.id.tvAddressContent);
		tvAddressZipcode = (TextView) findViewById(R.id.tvAddressZipcode);
		layoutInvoice = findViewById(R.id.layoutInvoice);
		tvInvoiceProject = (TextView) findViewById(R.id.tvInvoiceProject);
		tvInvoiceTitle = (TextView) findViewById(R.id.tvInvoiceTitle);
		tvPaymentType = (TextView) findViewById(R.id.tvPaymentType);
		tvNoInvoice = (TextView) findViewById(R.id.tvNoInvoice);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		layoutProduct = (LinearLayout) findViewById(R.id.layoutProduct);
		btnCancel = (Button) findViewById(R.id.btnCancel);

		// The id is concatenated with "" so it is passed to the format string as text.
		tvId.setText(this.getString(R.string.order_id_label, orderBean.id + ""));
		// id2name maps the status through ORDER_STATUS_ARR; a positive result is used as a string
		// resource id, anything else leaves the status empty.
		int id = ArrayUtils.id2name(orderBean.status,
				OrderBean.ORDER_STATUS_ARR);
		if (id > 0) {
			tvStatus.setText(id);
		} else {
			tvStatus.setText("");
		}
		tvTime.setText(TimeUtils.getTimeButSecond(orderBean.timeCreate));
		tvFreight.setText(this.getString(R.string.order_freight_total,
				orderBean.freight));
		tvTotal.setText(this.getString(R.string.order_price_total,
				orderBean.priceTotal));

		// These must run after all findViewById calls above, because each one writes into those
		// fields.
		renderProduct();
		renderAddress();
		renderOtherInfo();

		initActivityHeader(this, R.string.order_detail_title,
				R.drawable.bg_back, 0);

		// Only status -1 gets a working cancel button; every other status hides it.
		if (orderBean.status == -1) {
			btnCancel.setVisibility(View.VISIBLE);
			btnCancel.setOnClickListener(viewClickListener);
		} else {
			btnCancel.setVisibility(View.GONE);
		}
	}

	private void renderProduct() {
		// Clears earlier rows so a second call does not duplicate products.
		layoutProduct.removeAllViews();
		for (OrderBean.Product p : orderBean.listProduct) {
			View row = AndroidUtils.getViewByLayoutId(this,
					R.layout.list_item_order_product);
			final ImageView ivImage = (ImageView) row
					.findViewById(R.id.ivImage);
			TextView tvName = (TextView) row.findViewById(R.id.tvName);
			TextView tvPrice = (TextView) row.findViewById(R.id.tvPrice);
			TextView tvCount = (TextView) row.findViewById(R.id.tvCount);
			tvName.setText(p.name);
			tvCount.setText(this.getString(R.string.order_product_count,
					p.quantity));
			// The price is shown as-is after the yuan sign, with no number formatting.
			tvPrice.setText("¥" + p.price);
			final ProgressBar pbLoading = (ProgressBar) row
					.findViewById(R.id.pbLoading);
			// the loading listener reads the progress bar from the image's tag
			ivImage.setTag(R.id.id_pbloading, pbLoading);
			ImageLoader.getInstance().displayImage(p.image, ivImage,
					AppHelper.IMAGE_LOADING_LISTENER);
			layoutProduct.addView(row);
		}
	}

	private void renderAddress() {
		tvAddressName.setText(orderBean.addressName);
		tvAddressPhone.setText(orderBean.addressPhone);
		// Province, city, district and street are joined by single spaces, for example "P C D
		// street".
		tvAddressContent.setText(String.format("%s %s %s %s",
				orderBean.provinceTitle, orderBean.cityTitle,
				orderBean.districtTitle, orderBean.addressContent));
		tvAddressZipcode.setText(orderBean.addressZipcode);
	}

	private void renderOtherInfo() {
		// An invoiceFlag of 0 shows the no-invoice text instead of the invoice block; any other
		// value shows the block.
		if (orderBean.invoiceFlag == 0) {
			layoutInvoice.setVisibility(View.GONE);
			tvNoInvoice.setVisibility(View.VISIBLE);
		} else {
			layoutInvoice.setVisibility(View.VISIBLE);
			tvNoInvoice.setVisibility(View.GONE);

			int id = ArrayUtils.id2name(orderBean.invoiceType,
					OrderBean.INVOICE_TYPE_ARR);
			// When the invoice type has no mapping, the project text keeps whatever the layout
			// set.
			if (id > 0) {
				tvInvoiceProject.setText(id);
			}
			tvInvoiceTitle.setText(orderBean.invoiceTitle);
		}
		// A paymentType of 1 is shown as offline payment; every other value is shown as online.
		tvPaymentType
				.setText(orderBean.paymentType == 1 ? R.string.order_payment_offline
						: R.string.order_payment_online);
		// An empty remark shows the placeholder text in red instead of leaving the field blank.
		if (orderBean.remark.length() == 0) {
			tvRemark.setText(R.string.none_text);
			tvRemark.setTextColor(getResources().getColor(
					R.color.text_color_red));
		} else {
			tvRemark.setText(orderBean.remark);
		}
	}

	/**
	 * Handles btnCancel only; it asks for confirmation before posting the cancel request.
	 */
	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			switch (view.getId()) {
			case R.id.btnCancel: {
				new CustomDialog.Builder(OrderDetailActivity.this)
						.setTitle(R.string.prompt)
						.setMessage(R.string.order_cancel_msg)
						.setPositiveButton(R.string.confirm,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
										// The request carries only order_id; the success callback
										// updates the screen without reloading the order.
										new Ajax(OrderDetailActivity.this,
												"data/cancelOrder") {
											@Override
											public void onSuccess(
													JsonData jsonData)
													throws JSONException {
												// The response may arrive after the screen has
												// closed, so the callback skips touching views then.
												if (OrderDetailActivity.this.isFinishing()
														|| tvId == null) {
													return;
												}
												Toast.makeText(
														OrderDetailActivity.this,
														R.string.order_cancel_success,
														Toast.LENGTH_SHORT)
														.show();
												// Hiding the button prevents a second cancel of the
												// same order from this screen.
												btnCancel
														.setVisibility(View.GONE);
												// The status is set locally to 0 and relabelled the
												// same way as in onCreate, with no fresh data
												// fetched.
												orderBean.status = 0;
												int id = ArrayUtils.id2name(
														orderBean.status,
														OrderBean.ORDER_STATUS_ARR);
												if (id > 0) {
													tvStatus.setText(id);
												} else {
													tvStatus.setText("");
												}
												isCancelOrder = true;
											}
										}.addParam("order_id",
												orderBean.id + "").post();
									}
								})
						.setNegativeButton(R.string.cancel,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(
											DialogInterface dialog, int which) {
										dialog.dismiss();
									}
								}).create().show();
				break;
			}
			}
		}
	};

	@Override
	public void finishNow() {
		// result 1 tells the caller that the order was cancelled
		setResult(isCancelOrder ? 1 : 0);
		// The result is set before the base finish runs, so it is attached when the screen closes.
		super.finishNow();
	}
}
