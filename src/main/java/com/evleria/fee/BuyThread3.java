/*
 * Sends one purchase request for the shared order record on its own thread and reports the outcome
 * to a Handler as numeric message codes. The constructor posts 8193. run() posts 8194 after the
 * request and then one result message, unless cancel() cleared the running flag first; in that
 * case cancel() has already posted 8194 itself. buildRequestBody() encrypts the output of
 * buildOrderJson() and posts it. run() writes a successful reply back into the OrderData object
 * and into FeeManager's static pay-type fields, which the next request reads.
 */
package com.evleria.fee;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

public class BuyThread3 extends Thread {

	/**
	 * Checked once, after the request attempts finish; when it is false, run() drops the reply and
	 * posts nothing.
	 */
	private boolean running = true;// 线程是否继续
	/**
	 * Bumped every second by the timer task while a request is in flight; the retry resets it to
	 * 0.
	 */
	private int tickCount = 0;// 时间记录器
	private Timer timer;// 时间进程器
	private Handler handler;// 线程用的回调
	private OrderData orderRecord;// 订单对象

	public BuyThread3(Handler handler) {
		this.handler = handler;
		orderRecord = NaviManager.getInstance().getToolsHelper();
		handler.sendEmptyMessage(8193);
	}

	public void cancel() {
		running = false;
		handler.sendEmptyMessage(8194);
	}

	/**
	 * Returns the raw reply body, or null when encryption or the POST throws; run() treats null as
	 * a failed attempt.
	 */
	private String buildRequestBody() {
		String result = null;

		if (!("2".equals(FeeManager.currentPayType) || "1".equals(FeeManager.currentPayType) || "7".equals(FeeManager.currentPayType))) {
			if (TextUtils.isEmpty(orderRecord.getOrderType())) {
				NaviManager.getInstance().getFeeManager().getPayType(false);
			}
		}

		JSONObject jsonRequest = new JSONObject();
		String requestUrl = ServerUrls.getInstance().getUserBuyServer();
		try {
			JSONObject resultNode = new JSONObject();
			Log.i("lz", "这里" + buildOrderJson().toString());
			// The order JSON travels encrypted in the envelope's data field next to type 1, the
			// same envelope shape run() decodes from the reply, where type 1 means encrypted data.
			String data = DesCrypto.encryptWithDefaultKey(buildOrderJson().toString());
			jsonRequest.put("type", 1);
			jsonRequest.put("data", data);
			result = HttpHelper.postString(jsonRequest.toString(), requestUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}

	@Override
	public void run() {

		class TickTask extends TimerTask {
			public void run() {
				tickCount++;
			}
		}

		timer = new Timer();
		timer.schedule(new TickTask(), 1, 1000);
		String webResult1 = buildRequestBody();
		// A null reply gets exactly one more attempt; an empty string is not retried but still
		// ends in the failure branch that posts 4113.
		if (webResult1 == null) {

			tickCount = 0;

			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TickTask(), 1, 1000);
			}

			webResult1 = buildRequestBody();
		}
		// Cancelling is required because a Timer runs on its own non-daemon thread, which would
		// otherwise keep ticking after this thread finishes.
		timer.cancel();
		timer = null;
		if (running == true) {

			handler.sendEmptyMessage(8194);
			Message msg1 = null;
			int result = -1;
			String desc = null;
			
			if (webResult1 != null && !webResult1.equals("")) {
				// 请求成功
				try {
					JSONObject payresp = new JSONObject(webResult1);
					// result is read before the inner try, so it still drives the dispatch when
					// the data part fails to parse; only a missing or non-integer result leaves it
					// at -1, which posts 8204.
					result = payresp.getInt("result");
					try {
						int method = payresp.getInt("type");
						String data = payresp.getString("data");
						JSONObject dataObj;
						// Any type other than 0 or 1 leaves dataObj null, so every lookup below
						// throws and is swallowed, leaving desc null and the order record
						// unchanged.
						switch (method) {
						case 0:
							dataObj = new JSONObject(data);
							break;
						case 1:
							dataObj = new JSONObject(DesCrypto.decryptWithDefaultKey(data));
							break;
						default:
							dataObj = null;
							break;
						}

						try {
							// orderInfo is a JSON string nested inside data; each field below has
							// its own try, so a missing key skips only that field.
							String orderInfoStr = dataObj.getString("orderInfo");

							JSONObject orderInfo = new JSONObject(orderInfoStr);
							try {
								String productDesc = orderInfo.getString("productDesc");
								orderRecord.setProductDesc(productDesc);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								String validityTime = orderInfo.getString("validityTime");
								orderRecord.setValidityTime(validityTime);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								String phone = orderInfo.getString("phone");
								orderRecord.setPhone(phone);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								String productId = orderInfo.getString("productId");
								Log.i("lz", "BuyThread-productId:" + productId);
								orderRecord.setProductId(productId);
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								String type = orderInfo.getString("type");
								orderRecord.setOrderType(type);
								FeeManager.payType = type;
								FeeManager.currentPayType = type;
							} catch (Exception e) {
								e.printStackTrace();
							}
							try {
								// Runs after the productDesc step, so when both keys exist the
								// record's product description ends up as this desc value.
								String orderDesc = orderInfo.getString("desc");
								orderRecord.setProductDesc(orderDesc);
								FeeManager.productDesc = orderDesc;
							} catch (Exception e) {
								e.printStackTrace();
							}
						} catch (Exception e1) {
							e1.printStackTrace();
						}
						try {
							desc = dataObj.getString("desc");
						} catch (Exception e) {
							e.printStackTrace();
							desc = null;
						}
						try {
							String orderno = dataObj.getString("orderno");
							orderRecord.setOrderNo(orderno);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						// 返回数据无法解析
						desc = null;
					}
				} catch (Exception e) {
					// 返回结果无法解析，result保持-1
				}

				if(result == 0){
					//订购成功
					if (!TextUtils.isEmpty(orderRecord.getCurrentOrder()) && !TextUtils.isEmpty(orderRecord.getTestCode()) && orderRecord.getCurrentOrder().equals(orderRecord.getTestCode())) {
						FeeManager.payType = "1";
						FeeManager.currentPayType = "1";
						Message orderSuccessMsg = handler.obtainMessage(8192, Integer.valueOf(4114));
						handler.sendMessage(orderSuccessMsg);
					} else {
						// In this branch the posted code is 4100; the pay types are reset to "0"
						// only when HttpHelper.cxcc is "0".
						if (HttpHelper.cxcc.equals("0")) {
							FeeManager.payType = "0";
							FeeManager.currentPayType = "0";
						}
						Message orderSuccessMsg = handler.obtainMessage(8192, Integer.valueOf(4100));
						handler.sendMessage(orderSuccessMsg);
					}
				}else if (result == 131) {
					// Example: a reply {"result":131,...} sets both pay types to "0" and posts
					// what 8192 with obj 4098.
					FeeManager.currentPayType = "0";
					FeeManager.payType = "0";
					Message orderSuccessMsg = handler.obtainMessage(8192, Integer.valueOf(4098));
					handler.sendMessage(orderSuccessMsg);
				}else if(result == -1){
					// 结果无法解析
					handler.sendMessage(handler.obtainMessage(8204));
				}else{
					if (desc == null) {
						desc = "服务异常";
					}
					msg1 = handler.obtainMessage(8195, desc);
					handler.sendMessage(msg1);
				}
			}else{
				// 请求失败
				msg1 = handler.obtainMessage(8192, Integer.valueOf(4113));
				handler.sendMessage(msg1);
			}
		}
	}

	/**
	 * Fills the plain order payload from HttpHelper's static fields and the order record.
	 * Android's JSONObject drops a key whose value is null, so an unset field is simply absent. A
	 * JSONException returns the keys added so far.
	 */
	private JSONObject buildOrderJson() {
		JSONObject orderInfo = new JSONObject();
		try {
			orderInfo.put("mdn", HttpHelper.mdn);
			orderInfo.put("desc", orderRecord.getDesc());
			orderInfo.put("muid", HttpHelper.cityCode);
			orderInfo.put("command", orderRecord.getCurrentOrder());
			orderInfo.put("productId", orderRecord.getProductId());
			orderInfo.put("price", orderRecord.getPrice());
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return orderInfo;
	}
}
