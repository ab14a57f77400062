/*
 * Builds the purchase screen. onCreate creates one tappable row for each order item in the
 * orderInfo inherited from BuyActivity, and wires the title and trial buttons. Tapping a row
 * copies that item's string fields into orderInfo, stores its productId in the static
 * OrderManager.productId and calls placeOrder. The trial area either starts a payment through
 * FeeManager or goes back to the map, depending on the version string, and the trial button
 * triggers that same handler. The trial, order and buy sections start hidden; only buyLayout is
 * shown, and only when there are items.
 */
package com.evleria.gateway;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapActivity;
import com.evleria.fee.BuyActivity;
import com.evleria.fee.FeeManager;
import com.evleria.fee.PurchaseRequester;
import com.evleria.tools.HttpHelper;

import java.util.HashMap;

import unnamed.RequestParams;

public class DoorBuyActivity extends BuyActivity {

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_buy_cnet);
		// checkFee defaults to false when the launching intent has no CHECK_FEE extra.
		checkFee = this.getIntent().getBooleanExtra("CHECK_FEE", false);

		TextView title = (TextView) findViewById(R.id.title);
		title.setText("我的订购");

		ImageButton right = (ImageButton) findViewById(R.id.title_right);
		right.setVisibility(View.INVISIBLE);

		// Registers this activity's handler with the shared fee manager before any row can start a
		// purchase.
		NaviManager.getInstance().getFeeManager().setHandler(handler);

		orderLayout = (LinearLayout) findViewById(R.id.ll_order);
		trialLayout = (LinearLayout) findViewById(R.id.trial);
		trialContainer = (LinearLayout) findViewById(R.id.ll_trial);
		trialText = (TextView) findViewById(R.id.trial_text);
		trialPhone = (TextView) findViewById(R.id.trial_phone);

		trialButton = (TextView) findViewById(R.id.trialBtn);
		trialContainer.setVisibility(View.GONE);
		orderLayout.setVisibility(View.GONE);

		buyLayout = (LinearLayout) findViewById(R.id.buyLayout);
		buyLayout.setVisibility(View.GONE);

		if (this.orderInfo.getItems() != null
				&& this.orderInfo.getItems().size() > 0) {
			buyLayout.setVisibility(View.VISIBLE);
			for (int i = 0; i < this.orderInfo.getItems().size(); i++) {
				final HashMap<String, String> item = (HashMap<String, String>) this.orderInfo
						.getItems().get(i);
				// Items whose type is "0" or whose monthType is "1" get no row, so buyLayout can
				// be visible but empty.
				if (item.get("type").equals("0")
						|| item.get("monthType").equals("1")) {
					continue;
				}
				View order = LayoutInflater.from(this).inflate(
						R.layout.ui_buy_item_new, null);
				TextView order_text = (TextView) order
						.findViewById(R.id.buy_item_order);
				TextView order_info = (TextView) order
						.findViewById(R.id.buy_item_orderinfo);
				TextView vaild_time = (TextView) order
						.findViewById(R.id.buy_item_vaildtime);

				TextView buy_item_price = (TextView) order
						.findViewById(R.id.buy_item_price);
				order_info.setText("详询：");
				// An empty or missing phone falls back to the fixed number for both link
				// arguments.
				if (TextUtils.isEmpty((CharSequence) item.get("phone"))) {
					order_info.append(PurchaseRequester.getInstance()
							.createPhoneLink(this, "4000000000", "4000000000"));
				} else {
					order_info.append(PurchaseRequester.getInstance()
							.createPhoneLink(this, item.get("phone"),
									"4000000000"));
				}
				order_info.setMovementMethod(LinkMovementMethod.getInstance());

				StringBuilder sb = new StringBuilder();
				if (!TextUtils
						.isEmpty((CharSequence) ((HashMap<?, ?>) item).get(
								"desc"))) {
					// Dots in the description become slashes, so "a.b" shows as "a/b". The text is
					// then rendered as HTML, so any markup in desc is interpreted.
					sb.append(item.get("desc").replaceAll("\\.", "/"));
				}

				// productDesc fills the price field only when present; otherwise the layout's own
				// text stays.
				if (!TextUtils.isEmpty((CharSequence) item.get("productDesc"))) {
					buy_item_price.setText(item.get("productDesc"));
				}
				order_text.setText(Html.fromHtml(sb.toString()));
				// A missing validityTime shows as the text "null" after the prefix, because string
				// concatenation turns null into "null".
				vaild_time.setText(Html.fromHtml("可使用到："
						+ (String) item.get("validityTime")));
				buyLayout.addView(order);
				order.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// Each listener captures its own item, so a row writes only its own
						// values. productDesc is used for both the title and the description.
						String monthType = item.get("monthType");
						orderInfo.setMonthType(monthType);

						orderInfo.setTestCode(item.get("testCode"));
						orderInfo.setOrder(item.get("order"));
						orderInfo.setType(item.get("type"));
						orderInfo.setUnsubscribe(item.get("unsubscribe"));
						orderInfo.setProductTitle(item.get("productDesc"));
						orderInfo.setProductDesc(item.get("productDesc"));
						orderInfo.setPrice(item.get("price"));
						orderInfo.setProductId(item.get("productId"));
						orderInfo.setSubId(item.get("subId"));
						orderInfo.setUrl(item.get("url"));
						orderInfo.setDelivery(item.get("delivery"));
						orderInfo.setAppId(item.get("appId"));
						orderInfo.setAppType(item.get("appType"));

						// OrderListThread and OrderManager read this static value in their
						// non-refresh path to decide which products stay selected, then reset it
						// to an empty string.
						OrderManager.productId = item.get("productId");
						placeOrder();
					}
				});
			}
		}

		trialLayout = (LinearLayout) findViewById(R.id.trial);
		trialLayout.setVisibility(View.GONE);
		trialLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (FeatureFlags.getVersionString().equals("201")) {
					orderInfo.setTestCode(orderInfo.getTestCode());
					// Integer.parseInt throws NumberFormatException if the order type is not a
					// decimal integer.
					FeeManager.startPayment(DoorBuyActivity.this, handler,
							HttpHelper.mdn, orderInfo.getProductId(),
							Integer.parseInt(orderInfo.getType()));

					// The reported event carries a builder that holds only an empty string.
					RequestParams dataBuilder = new RequestParams();
					dataBuilder.append("");
					NaviManager.getInstance().reportEvent(3200000,
							dataBuilder);
				} else {
					// Calling finish before startActivity takes this screen off the back stack, so
					// the map screen replaces it.
					DoorBuyActivity.this.finish();
					DoorBuyActivity.this.startActivity(new Intent(
							DoorBuyActivity.this, MapActivity.class));
				}
			}
		});

		trialButton = (TextView) findViewById(R.id.trialBtn);
		trialButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Passes the tap to trialLayout's listener so both controls follow one path.
				trialLayout.performClick();
			}
		});

		orderLayout = (LinearLayout) findViewById(R.id.ll_order);

		ImageButton left = (ImageButton) findViewById(R.id.title_left);
		left.setImageResource(R.drawable.ui_title_btn_back);
		left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DoorBuyActivity.this.finish();
			}
		});

	}
}
