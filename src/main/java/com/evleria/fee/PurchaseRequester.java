/*
 * Sends order, cancel and SMS verification-code requests to the purchase server as query-string
 * URLs on the application's request queue, and hands parsed results to the caller's Handler. The
 * class is a singleton created on first use. Purchase requests show a static loading dialog.
 * Either callback dismisses that dialog, and cancelling it cancels the queued request. A
 * successful order or cancel records the product in OrderData and resets FeeManager's pay types.
 */
package com.evleria.fee;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import org.json.JSONObject;

import unnamed.JsonObjectRequest;
import unnamed.RequestError;
import unnamed.Response2;

public class PurchaseRequester {
	public static final String TAG_VERIFICATION_CODE = "TAG_VERIFICATIONCODE";
	public static final String TAG_VERIFICATION_CODE_GET = "TAG_VERIFICATIONCODE_GET";
	public static final int MODE_ORDER = 0;
	public static final int MODE_CANCEL = 1;
	public static final int MODE_SMS = 2;
	/**
	 * Message "what" values: MSG_VERIFICATION_CODE is 257 and MSG_PURCHASE_RESULT is 258.
	 */
	public static final int MSG_RESERVED = 256;
	public static final int MSG_VERIFICATION_CODE = MSG_RESERVED + 1;// 返回短信验证码
	public static final int MSG_PURCHASE_RESULT = MSG_RESERVED + 2;// 订购结果
	/**
	 * Static and shared across calls: each requestPurchase replaces it, and the callbacks dismiss
	 * it and set it to null.
	 */
	private static SingleGearLoadingDialog loadingDialog;
	private static PurchaseRequester instance = null;
	private OrderData userStore = NaviManager.getInstance().getToolsHelper();

	public static PurchaseRequester getInstance() {
		if (instance == null) {
			instance = new PurchaseRequester();
		}

		return instance;
	}

	/**
	 * isOrder picks status=0 (order) or status=3 (cancel); msgCode is appended only when non-null.
	 * The method returns true in every path.
	 */
	public boolean requestPurchase(final BaseActivity activity,
			final Handler handler, final boolean isOrder, final String msgCode) {
		StringBuffer sb = new StringBuffer();

		sb.append(ServerUrls.getInstance().getCarsistantServer());
		sb.append("?type=purchase");
		sb.append("&productid=" + userStore.getProductId());
		if (isOrder) {
			sb.append("&status=0");
		} else {
			sb.append("&status=3");
		}
		sb.append("&delivery=" + userStore.getDelivery());
		sb.append("&sign=YOUR_SIGN");
		sb.append("&channel="
				+ ChannelUtil.getMetaData(
						NaviManager.getInstance()
								.getContext(),
						"UMENG_CHANNEL"));
		if (msgCode != null) {
			sb.append("&msgcode=" + msgCode);
		}

		JsonObjectRequest request = new JsonObjectRequest(0,
				sb.toString(), new Response2.Listener() {
					@Override
					public void onResponse(Object object) {
						this.handleResponse((JSONObject) object);
					}

					public void handleResponse(JSONObject response) {
						// When the activity is gone or finishing, the reply is dropped: no dialog
						// dismissal, no saveResult and no Handler message.
						if (activity == null || activity.isFinishing()) {
							return;
						}

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}

						PurchaseResult result = new PurchaseResult();
						result.version = response.optString("version", "");
						result.status = -1;

						// A missing "result" key counts as true, and a missing "code" key parses
						// to -1, which takes the failure branch with status -1.
						String temp_result = response.optString("result",
								"true");
						if (!TextUtils.isEmpty(temp_result)) {
							result.result = Boolean.parseBoolean(temp_result);
						}

						String temp_code = response.optString("code", "-1");
						if (!TextUtils.isEmpty(temp_code)) {
							result.code = Integer.parseInt(temp_code);

							// Code 1 is success: an order gets status 0 and marks the product
							// purchased, and a cancel gets status 3 and marks it cancelled.
							if (result.code == 1) {
								if (isOrder) {
									result.status = 0;
									userStore.setOrderPurchased(userStore
											.getProductId());
								} else {
									result.status = 3;
									userStore.setOrderCancelled(userStore
											.getProductId());
								}

								// Pay types become "0" while any ordered products remain;
								// otherwise they take the store's saved pay type.
								if (userStore.getOrderedProducts() != null
										&& userStore.getOrderedProducts()
												.size() > 0) {
									FeeManager.payType = "0";
									FeeManager.currentPayType = "0";
								} else {
									FeeManager.payType = userStore.getPayType();
									FeeManager.currentPayType = userStore
											.getPayType();
								}

								result.message = response.optString("message", "-1");
								result.timestamp = response.optString("timestamp", "-1");

								String temp_type = response.optString("type",
										"-1");
								if (!TextUtils.isEmpty(temp_type)) {
									result.type = Integer.parseInt(temp_type);
								}

								JSONObject data = null;
								try {
									String dt = response.getString("data");
									// Type 0 means "data" is plain JSON and 1 means it is
									// decrypted first; any other type leaves data null, so mdn is
									// not set.
									switch (result.type) {
									case 0: {
										data = new JSONObject(dt);
										break;
									}

									case 1: {
										String d = DesCrypto
												.decryptWithDefaultKey(dt);
										data = new JSONObject(d);
										break;
									}
									}

									if (data != null) {
										result.mdn = data.getString("mdn");
									}
								} catch (Exception e) {
									e.printStackTrace();
								}
							} else {
								result.status = -1;
								result.message = response.optString("message", "-1");
							}

							// The same result object is saved in the store and sent as the
							// message's obj.
							userStore.saveResult(result);

							handler.sendMessage(handler.obtainMessage(
									PurchaseRequester.MSG_PURCHASE_RESULT,
									result));
						} else {
							// Reached only when "code" is present but empty; the store is cleared
							// and obj is null.
							userStore.saveResult(null);

							handler.sendMessage(handler.obtainMessage(
									PurchaseRequester.MSG_PURCHASE_RESULT, null));
						}

					}
				}, new Response2.ErrorListener() {
					@Override
					public void onErrorResponse(RequestError error) {
						if (activity == null || activity.isFinishing()) {
							return;
						}

						if (loadingDialog != null && loadingDialog.isShowing()) {
							loadingDialog.dismiss();
							loadingDialog = null;
						}

						// Here obj is the error's message String, not a PurchaseResult, so the
						// receiver must check the type of obj for MSG_PURCHASE_RESULT.
						userStore.saveResult(null);

						handler.sendMessage(handler.obtainMessage(
								PurchaseRequester.MSG_PURCHASE_RESULT,
								error.getErrorMessage()));
					}
				});

		loadingDialog = new SingleGearLoadingDialog(activity);
		loadingDialog.setTitleText("请等待");
		if (isOrder) {
			loadingDialog.setMessageText("正在发送订购请求");
		} else {
			loadingDialog.setMessageText("正在发送退订请求");
		}
		// Dismissing the dialog by cancel, such as with the back key, cancels the queued request.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				if (request != null) {
					request.cancel();
				}
			}
		});
		loadingDialog.show();

		EnaviAplication.getInstance().getRequestQueue().add(request);

		return true;
	}

	/**
	 * The phone number goes encrypted in "relater"; if encryption throws, the parameter is left
	 * out and the request is still sent.
	 */
	public boolean requestVerificationCode(final Handler handler) {
		StringBuffer sb = new StringBuffer();

		sb.append(ServerUrls.getInstance().getCarsistantServer());
		sb.append("?type=sendmsgcode");
		sb.append("&productid=" + userStore.getProductId());
		sb.append("&delivery=" + userStore.getDelivery());
		sb.append("&sign=YOUR_SIGN");
		try {
			sb.append("&relater="
					+ DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
		} catch (Exception e) {
			e.printStackTrace();
		}
		sb.append("&channel="
				+ ChannelUtil.getMetaData(
						NaviManager.getInstance()
								.getContext(),
						"UMENG_CHANNEL"));

		JsonObjectRequest request = new JsonObjectRequest(0,
				sb.toString(), new Response2.Listener() {
					@Override
					public void onResponse(Object object) {
						this.handleResponse((JSONObject) object);
					}

					public void handleResponse(JSONObject response) {
						// Keys missing from the reply get the defaults shown, so the Handler
						// always receives a non-null VerificationResult on success and null on
						// error.
						VerificationResult result = new VerificationResult();
						result.result = response.optString("result", "true");
						result.code = response.optString("code", "-1");
						result.message = response.optString("message", "-1");
						result.timestamp = response.optString("timestamp", "-1");

						handler.sendMessage(handler.obtainMessage(
								PurchaseRequester.MSG_VERIFICATION_CODE,
								result));

					}
				}, new Response2.ErrorListener() {
					@Override
					public void onErrorResponse(RequestError error) {
						handler.sendMessage(handler.obtainMessage(
								PurchaseRequester.MSG_VERIFICATION_CODE, null));
					}
				});

		// Cancelling every request with this tag before adding means only the newest
		// verification-code request stays pending.
		request.setTag(PurchaseRequester.TAG_VERIFICATION_CODE);

		EnaviAplication.getInstance().getRequestQueue()
				.cancelAll(PurchaseRequester.TAG_VERIFICATION_CODE);
		EnaviAplication.getInstance().getRequestQueue().add(request);

		return true;
	}

	/**
	 * Covers the whole text with a transparent background span and a PhoneLinkSpan, so the entire
	 * string is one clickable phone link.
	 */
	public SpannableString createPhoneLink(Activity activity, String text,
			String phone) {

		SpannableString spannableString = new SpannableString(text);

		BackgroundColorSpan span = new BackgroundColorSpan(Color.argb(0, 255,
				255, 255));
		spannableString.setSpan(span, 0, spannableString.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		PhoneLinkSpan phoneLinkSpan = new PhoneLinkSpan(activity, phone);
		spannableString.setSpan(phoneLinkSpan, 0, spannableString.length(),
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

		return spannableString;
	}

	/**
	 * Draws the link blue and underlined. A click shows a toast and opens the dialer prefilled
	 * with "tel:" plus the number; ACTION_DIAL does not place the call itself.
	 */
	static class PhoneLinkSpan extends ClickableSpan {
		private String phone;
		private Activity activity;

		PhoneLinkSpan(Activity activity, String phone) {
			this.activity = activity;
			this.phone = phone;
		}

		@Override
		public void updateDrawState(TextPaint ds) {
			ds.setColor(Color.rgb(57, 150, 215));
			ds.setUnderlineText(true);
		}

		@Override
		public void onClick(View widget) {
			Toast.makeText(activity,"拨打电话", Toast.LENGTH_LONG).show();
			Intent intent = new Intent();
			intent.setAction(Intent.ACTION_DIAL);
			intent.setData(Uri.parse("tel:" + phone));
			activity.startActivity(intent);
		}
	}
}
