/*
 * Shows the order confirmation for the cart cached in AppHelper.cartBean and finishes at once if
 * there is none. The delivery address comes from the "address" intent extra, from
 * AddressListActivity (request 103), or, when there is no address, from AddressNewActivity
 * (request 104) followed by a fetch of the server's default address. Submitting validates the
 * address, payment and invoice choices, asks for confirmation, then posts "data/placeOrder". On
 * success each cart product is reported to "api/app_buy", the cart is reloaded into AppHelper, and
 * the screen finishes with result code 1.
 */
package com.torrero.printer.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.torrero.printer.R;
import com.torrero.printer.bean.CartBean;
import com.torrero.printer.bean.OrderBean;
import com.torrero.printer.helper.AppHelper;
import com.torrero.printer.helper.InteractiveHelper;
import com.talvevio.bean.AddressBean;
import com.talvevio.custom.BaseFragmentActivity;
import com.talvevio.custom.CustomDialog;
import com.talvevio.http.Ajax;
import com.talvevio.http.JsonData;
import com.talvevio.utils.ResourceUtils;

import java.util.ArrayList;

import org.json.JSONException;

/**
 * 确认订单
 * 
 */
public class ConfirmOrderActivity extends BaseFragmentActivity {

	/**
	 * Freight and total are hidden until an address is known and shown again once one is set.
	 */
	TextView tvTotalPrice, tvWarning,tvFreight;

	TextView tvAddress;

	private RadioButton rbInvoiceYes, rbInvoiceNo, rbPaymentOffline, rbPaymentOnline;

	private RadioGroup rgPayment, rgInvoice;

	Button btnConfirmOrder;

	private EditText etTitle, etRemark;

	private Spinner spProject;

	/**
	 * Set from the intent, from request 103's result, or from the default-address fetch. An id of
	 * 0 blocks submission.
	 */
	private AddressBean address;

	/**
	 * Section for the invoice choices; the invoice radio buttons toggle its visibility.
	 */
	private View layoutInvoice;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_order_confirm);

		tvTotalPrice = (TextView) findViewById(R.id.tvTotalPrice);
		tvWarning = (TextView) findViewById(R.id.tvWarning);
		tvAddress = (TextView) findViewById(R.id.tvAddress);
		tvFreight = (TextView)findViewById(R.id.tvFreight);
		rbInvoiceYes = (RadioButton) findViewById(R.id.rbInvoiceYes);
		rbInvoiceNo = (RadioButton) findViewById(R.id.rbInvoiceNo);
		rbPaymentOffline = (RadioButton) findViewById(R.id.rbPaymentOffline);
		rbPaymentOnline = (RadioButton) findViewById(R.id.rbPaymentOnline);
		rgPayment = (RadioGroup) findViewById(R.id.rgPayment);
		rgInvoice = (RadioGroup) findViewById(R.id.rgInvoice);
		btnConfirmOrder = (Button) findViewById(R.id.btnConfirmOrder);
		spProject = (Spinner) findViewById(R.id.spProject);
		layoutInvoice = findViewById(R.id.layoutInvoice);

		etTitle = (EditText) findViewById(R.id.etTitle);
		etRemark = (EditText) findViewById(R.id.etRemark);

		btnConfirmOrder.setOnClickListener(viewClickListener);
		rbInvoiceNo.setOnClickListener(viewClickListener);
		rbInvoiceYes.setOnClickListener(viewClickListener);
		tvAddress.setOnClickListener(viewClickListener);
		initActivityHeader(this, R.string.make_order_title, R.drawable.bg_back,
				0);

		initData();
	}

	/**
	 * 初始化数据
	 */
	private void initData() {
		// Without a cached cart there is nothing to confirm, so the screen closes before any view
		// is filled.
		if (AppHelper.cartBean == null) {
			finish();
		} else {

			// The order_price format receives three values in this order: item total, freight, and
			// the final payable total.
			tvTotalPrice.setText(String.format(
					getString(R.string.order_price),
					AppHelper.cartBean.priceTotal,AppHelper.cartBean.freight,AppHelper.cartBean.priceTotalReal));
			// Preselecting "no invoice" and "offline payment" means both radio groups start with a
			// checked button.
			rbInvoiceNo.setChecked(true);
			rbPaymentOffline.setChecked(true);
			tvFreight.setText(getString(R.string.order_freight_text,AppHelper.cartBean.freight));
			loadInvoiceType();

			if (this.getIntent().getStringExtra("address") != null) {
				address = AddressBean.getBean(this.getIntent().getStringExtra(
						"address"));
				tvAddress.setText(String.format("%s  %s", address.name,
						address.fullContent));
				tvFreight.setVisibility(View.VISIBLE);
				tvTotalPrice.setVisibility(View.VISIBLE);
			} else {
				tvFreight.setVisibility(View.GONE);
				tvTotalPrice.setVisibility(View.GONE);
				// With no address passed in, the user is sent straight to create one. Request
				// 104's handler then loads the server's default address.
				Intent i = new Intent(ConfirmOrderActivity.this,
						AddressNewActivity.class);
				startActivityForResult(i, 104);
			}
		}
	}

	private void showOrderConfirmError(String msg) {
		new CustomDialog.Builder(ConfirmOrderActivity.this)
				.setTitle(R.string.error)
				.setMessage(msg)
				.setPositiveButton(R.string.confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create().show();

	}

	/** 提交订单 **/
	private void showOrderConfirmDetailAlert() {

		// An id of 0 is treated as "no address", which also covers a default-address response with
		// no real record.
		if (address == null || address.id == 0) {

			Toast.makeText(ConfirmOrderActivity.this,
					R.string.error_address_msg, Toast.LENGTH_SHORT).show();

			return;
		}

		// 判断是否选择支付方式
		if (rgPayment.getCheckedRadioButtonId() == -1) {

			Toast.makeText(ConfirmOrderActivity.this,
					R.string.error_payment_msg, Toast.LENGTH_SHORT).show();

			return;
		}

		// 判断是否选择发票
		if (rgInvoice.getCheckedRadioButtonId() == -1) {

			Toast.makeText(ConfirmOrderActivity.this,
					R.string.error_invoice_msg, Toast.LENGTH_SHORT).show();

			return;
		}

		// 判断是否填写发票抬头
		if (rgInvoice.getCheckedRadioButtonId() == R.id.rbInvoiceYes
				&& etTitle.getText().toString().length() == 0) {

			Toast.makeText(ConfirmOrderActivity.this,
					R.string.error_invoice_title_msg, Toast.LENGTH_SHORT).show();

			return;
		}

		CustomDialog.Builder alert = new CustomDialog.Builder(
				ConfirmOrderActivity.this);
		alert.setTitle(R.string.order_confirm);
		alert.setMessage(R.string.confirm_order_msg);
		alert.setPositiveButton(R.string.confirm,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Ajax ajax = new Ajax(ConfirmOrderActivity.this,
								"data/placeOrder") {

							@Override
							public void onSuccess(JsonData jsonData)
									throws JSONException {
								// This is the confirmation dialog captured from the enclosing
								// onClick, closed only after the order succeeds.
								dialog.dismiss();
								Toast.makeText(ConfirmOrderActivity.this,
										R.string.confirm_order_success,
										Toast.LENGTH_SHORT).show();
								// One "api/app_buy" post is sent per cart product, all sharing the
								// same order id and cart total. order_id falls back to 0 when the
								// response lacks it.
								ArrayList<CartBean.Product> listProduct = AppHelper.cartBean.listProduct;
								int orderId = jsonData.addon
										.optInt("order_id", 0);
								InteractiveHelper interactiveHelper = new InteractiveHelper(
										ConfirmOrderActivity.this);

								for (CartBean.Product product : listProduct) {
									
									InteractiveHelper.Param inParam = new InteractiveHelper.Param();
									inParam.init(ConfirmOrderActivity.this);
									
									inParam.add("buyType", "购买");
									inParam.add("productId", product.id + "");
									inParam.add("productName", product.name);
									inParam.add("productPrice", product.priceTotal + "");
									inParam.add("isOrder", true);
									inParam.add("orderId", orderId + "");
									inParam.add("orderAmount", AppHelper.cartBean.priceTotal + "");
									inParam.add("address", address.fullContent);
									inParam.add("realName", address.name);
									inParam.add("telephone", address.phone);
									
									interactiveHelper.doPost("api/app_buy", inParam);
									
								}

								// The cart is refreshed after the order. This screen finishes with
								// result 1 whether or not the refresh succeeds, since the order has
								// already been placed.
								new Ajax(ConfirmOrderActivity.this,
										"data/getCartContent") {

									@Override
									public void onFailure(JsonData jsonData)
											throws JSONException {
										super.onFailure(jsonData);
										ConfirmOrderActivity.this
												.setResult(1);
										finish();
									}

									@Override
									public void onSuccess(JsonData jsonData)
											throws JSONException {

										// The cached cart is replaced with the server's post-order
										// content before AppHelper.initCartPreferContent is
										// called.
										AppHelper.cartBean = CartBean
												.getBean(jsonData.addon);
										AppHelper
												.initCartPreferContent(ConfirmOrderActivity.this);
										ConfirmOrderActivity.this
												.setResult(1);
										finish();
									}

								}.addParam("merchant_id", AppHelper.merchantId
										+ "").setEnableShowProgress(true).post();

							}

							@Override
							public void onFailure(JsonData jsonData)
									throws JSONException {
								super.onFailure(jsonData);
								String detail = jsonData.detail;

								// The server's detail value is mapped through
								// ResourceUtils.getResourceTitle to the text shown in the error
								// dialog.
								String warning = ResourceUtils
										.getResourceTitle(
												ConfirmOrderActivity.this,
												jsonData.detail);
								showOrderConfirmError(warning);
							}

						};

						// Payment codes are "1" for offline and "2" for online, and the invoice
						// flag is "1" or "0". The initial values apply if neither radio id
						// matches.
						String paymentType = "1", flgInvoice = "0";

						if (rgPayment.getCheckedRadioButtonId() == R.id.rbPaymentOffline) {
							paymentType = "1";
						} else if (rgPayment.getCheckedRadioButtonId() == R.id.rbPaymentOnline) {
							paymentType = "2";
						}
						ajax.addParam("order_payment_type", paymentType);

						if (rgInvoice.getCheckedRadioButtonId() == R.id.rbInvoiceYes) {
							flgInvoice = "1";
							// Column 0 of each INVOICE_TYPE_ARR row is the code sent to the
							// server, and column 1 is the label used by loadInvoiceType. Spinner
							// positions therefore match rows, so position 2 sends
							// INVOICE_TYPE_ARR[2][0].
							int invoiceType = OrderBean.INVOICE_TYPE_ARR[spProject
									.getSelectedItemPosition()][0];

							String invoiceContent = etTitle.getText()
									.toString();
							// Invoice type and title are sent only when an invoice is requested.
							ajax.addParam("order_invoice_type", invoiceType
									+ "");
							ajax.addParam("order_invoice_title", invoiceContent);
						} else if (rgInvoice.getCheckedRadioButtonId() == R.id.rbInvoiceNo) {
							flgInvoice = "0";
						}

						ajax.addParam("order_invoice_flag", flgInvoice);
						ajax.addParam("merchant_id", AppHelper.merchantId + "");
						String remark = etRemark.getText().toString();
						ajax.addParam("order_remark", remark);
						ajax.addParam("address_id", address.id + "");
						ajax.post();

					}
				});
		alert.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();

			}
		});
		alert.create().show();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 103 is the address list. Result 1 carries the chosen address as a JSON string in
		// "address"; any other result only hides the freight line.
		if (requestCode == 103) {

			if (resultCode == 1) {
				
				address = AddressBean.getBean(data.getStringExtra("address"));
				tvAddress.setText(String.format("%s %s", address.name,
						address.fullContent));
				tvFreight.setVisibility(View.VISIBLE);
				tvTotalPrice.setVisibility(View.VISIBLE);
			}else{
				tvFreight.setVisibility(View.GONE);
			}

		} else if (requestCode == 104) {
			// Request 104 is AddressNewActivity. On result 1 the default address is fetched from
			// the server rather than read from the returned extra.
			if (resultCode == 1) {
				loadDefaultAddress();
			}

		}

		super.onActivityResult(requestCode, resultCode, data);
	}

	private void loadInvoiceType() {

		// Labels are added in INVOICE_TYPE_ARR order, which keeps spinner positions aligned with
		// the array rows read on submit.
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(
				ConfirmOrderActivity.this,
				android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		for (int item[] : OrderBean.INVOICE_TYPE_ARR) {
			adapter.add(getString(item[1]));
		}

		spProject.setAdapter(adapter);
	}

	private void loadDefaultAddress() {

		new Ajax(this, "data/getDefaultAddress") {

			@Override
			public void onSuccess(JsonData jsonData) throws JSONException {

				ConfirmOrderActivity.this.address = AddressBean
						.getBean(jsonData.addon);

				// An id above 0 means the server returned a usable address. Otherwise the object
				// is still stored, but an id of 0 keeps showOrderConfirmDetailAlert from
				// submitting.
				if (ConfirmOrderActivity.this.address.id > 0) {

					tvAddress.setText(String.format("%s  %s",
							ConfirmOrderActivity.this.address.name,
							ConfirmOrderActivity.this.address.fullContent));
					tvFreight.setVisibility(View.VISIBLE);
					tvTotalPrice.setVisibility(View.VISIBLE);
				} else {
					tvFreight.setVisibility(View.GONE);
				}
			}

			@Override
			public void onFailure(JsonData jsonData) throws JSONException {
				super.onFailure(jsonData);
			}

		}.post();
	}

	private View.OnClickListener viewClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			switch (v.getId()) {
			case R.id.btnConfirmOrder:
				showOrderConfirmDetailAlert();
				break;
			case R.id.tvAddress:
				Intent i = new Intent(ConfirmOrderActivity.this,
						AddressListActivity.class);
				// Tells the address list it was opened from order confirmation; the choice comes
				// back through request 103.
				i.putExtra("order_confirm", true);
				startActivityForResult(i, 103);
				break;
			case R.id.rbInvoiceYes:
				// Shows the invoice section only while "invoice yes" is selected, and the
				// no-invoice button hides it.
				layoutInvoice.setVisibility(View.VISIBLE);
				break;
			case R.id.rbInvoiceNo:
				layoutInvoice.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	};

}
