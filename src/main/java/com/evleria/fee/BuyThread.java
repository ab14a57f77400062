/*
 * Runs one purchase-order request to the billing server on a background thread and reports the
 * outcome to a Handler as message codes. The constructor sends a start message, and run() posts a
 * JSON request whose info part is DES-encrypted, retrying once when no response text came back. It
 * then sends a finish message unless cancel() cleared the running flag. The response is parsed,
 * decrypting data when its type is 1, and order fields are copied into the shared OrderData from
 * NaviManager and into FeeManager's static pay-type fields. The result code then selects which
 * message the Handler receives.
 */
package com.evleria.fee;

import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.gateway.OrderManager;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.OrderData;
import com.evleria.tools.ServerUrls;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 购买缓冲用的线程
 */
public class BuyThread extends Thread {

	/**
	 * Cleared by cancel(); run() checks it only after the network calls return, so a cancelled
	 * thread still finishes its request but then posts no result.
	 */
	private boolean running;

	private Handler handler;
	private Timer timer;
	/**
	 * Incremented once per second by TickTask while a request is in flight; nothing in this class
	 * reads it.
	 */
	private int tickCount;

	private String productId;

	private OrderData userInfo;

	private String mobileNum;

	public BuyThread(Handler handler, String mobileNum, String productId) {
		running = true;
		tickCount = 0;

		userInfo = NaviManager.getInstance().getToolsHelper();

		this.handler = handler;
		this.productId = productId;
		this.mobileNum = mobileNum;

		// Sent on the constructing thread, so the handler hears of the start before run() begins.
		this.handler.sendEmptyMessage(8193);
	}

	public void cancel() {
		running = false;
		// run() sends this same code only while running is still true, so a cancel made before the
		// request returns yields it from here alone.
		handler.sendEmptyMessage(8194);
	}

	/**
	 * Builds {"channel":"001","info":<encrypted JSON of phone number, product code and device id>}
	 * and posts it, with the same JSON also appended to the URL after "clientReq=". Returns the
	 * response text, or null when the post throws; if encryption throws, "info" is left out and
	 * the request is still sent.
	 */
	private String requestOrderInfo() {

		// Only when the current pay type is none of "2", "1" or "7" and the order holds no order
		// type is FeeManager asked for the pay type (with false) before the request.
		if ("2".equals(FeeManager.currentPayType) || "1".equals(FeeManager.currentPayType) || "7".equals(FeeManager.currentPayType) || !TextUtils.isEmpty(userInfo.getOrderType())) {

		} else {
			NaviManager.getInstance().getFeeManager().getPayType(false);
		}
		String urlStr = ServerUrls.getInstance().getUserGnetBuyServer() + "clientReq=";

		JSONObject requestObj = new JSONObject();
		try {
			requestObj.put("channel", "001");
			JSONObject jsonInfo = new JSONObject();
			jsonInfo.put("mobileNum", HttpHelper.mdn);
			// The product code is read from OrderManager's static field.
			jsonInfo.put("productCode", OrderManager.productId);
			jsonInfo.put("meidCode", HttpHelper.imei);
			try {
				String sy = "YOUR_DES_KEY_HEX";
				String encryptInfo = DesCrypto.encrypt(jsonInfo.toString(), sy);
				requestObj.put("info", encryptInfo);
			} catch (Exception e) {
			}
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		try {
			return HttpHelper.postString(requestObj.toString(), urlStr + requestObj.toString());
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gathers the phone number, city code and the current order's fields from userInfo into one
	 * JSON object; a put that throws leaves the remaining keys out.
	 */
	private JSONObject buildRequestJson() {
		JSONObject requestData = new JSONObject();

		try {
			requestData.put("mdn", HttpHelper.mdn);
			requestData.put("desc", userInfo.getDesc());
			requestData.put("muid", HttpHelper.cityCode);
			requestData.put("command", userInfo.getCurrentOrder());
			requestData.put("productId", userInfo.getProductId());
			requestData.put("price", userInfo.getPrice());

		} catch (JSONException e) {
			e.printStackTrace();
		}

		return requestData;
	}

	@Override
	public void run() {
		// Ticks once per second from just after the request starts until the timer is cancelled
		// below.
		timer = new Timer();
		timer.schedule(new TickTask(), 1, 1000);

		String responseText = requestOrderInfo();

		// A null response (the post threw) gets exactly one retry with the count reset; an empty
		// string is not retried and is treated as failure below.
		if (responseText == null) {
			// 重试
			tickCount = 0;
			if (timer == null) {
				timer = new Timer();
				timer.schedule(new TickTask(), 1, 1000);
			}

			responseText = requestOrderInfo();
		}
		timer.cancel();
		timer = null;

		if (!running) {
			return;
		} else {
			handler.sendEmptyMessage(8194);
		}

		String errMsg = null;
		int result = -1;

		// Null or empty after the retry yields 8192 with 4113 and stops before any parsing.
		if (responseText == null || responseText.equals("")) {
			Message msg = handler.obtainMessage(8192, Integer.valueOf(4113));
			handler.sendMessage(msg);
			return;
		}

		// Any parse failure here is swallowed; result keeps what was already read, so it stays -1
		// when "result" is missing or the text is not JSON.
		try {
			// 解析服务端传回的订购成功的数据，对期进行存储
			JSONObject jsonObj = new JSONObject(responseText);
			result = jsonObj.getInt("result");

			int type = jsonObj.getInt("type"); // type=1 时data为加密数据，需要解密
			String respData = jsonObj.getString("data");

			JSONObject jsonData = null;

			// Types other than 0 and 1 leave jsonData null, so the reads below throw and are
			// caught, leaving only result set.
			switch (type) {
				case 0:
					jsonData = new JSONObject(respData);
					break;
				case 1:
					String decryptedData = DesCrypto.decryptWithDefaultKey(respData);
					jsonData = new JSONObject(decryptedData);
					break;
			}

			// Each orderInfo field sits in its own try so a missing key skips only that field;
			// "desc" is read after "productDesc" and overwrites the product description when both
			// exist.
			try {
				String orderInfo = jsonData.getString("orderInfo");
				JSONObject orderJson = new JSONObject(orderInfo);
				try {
					userInfo.setProductDesc(orderJson.getString("productDesc"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					userInfo.setValidityTime(orderJson.getString("validityTime"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					userInfo.setPhone(orderJson.getString("phone"));
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String pid = orderJson.getString("productId");
					Log.i("lz", "BuyThread-productId:"+pid);
					userInfo.setProductId(pid);
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String type2 = orderJson.getString("type");
					userInfo.setOrderType(type2);

					// The server's order type replaces both static pay-type fields, so the check
					// at the start of requestOrderInfo sees it on the next purchase.
					FeeManager.payType = type2;
					FeeManager.currentPayType = type2;
				} catch (Exception e) {
					e.printStackTrace();
				}
				try {
					String desc = orderJson.getString("desc");
					userInfo.setProductDesc(desc);
					FeeManager.productDesc = desc;
				} catch (Exception e) {
					e.printStackTrace();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			try {
				// The top-level desc becomes the text sent with 8195 when the result code is not
				// handled specially.
				errMsg = jsonData.getString("desc");// 这里获取服务器返回的错误信息
			} catch (Exception e) {
				e.printStackTrace();
			}

			try {
				String orderno = jsonData.getString("orderno");
				userInfo.setOrderNo(orderno);
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {

		}

		// Result 0 sends 8192 with 4114 when the current order equals the test code (pay type
		// "1"), otherwise 8192 with 4100, setting pay type "0" only when HttpHelper.cxcc is "0".
		// Result 131 sets pay type "0" and sends 4098; -1 sends 8204; any other code sends 8195
		// with the server desc or a default text.
		if (result == 0) // 订购成功
		{
			if (!TextUtils.isEmpty(userInfo.getCurrentOrder()) && !TextUtils.isEmpty(userInfo.getTestCode()) && userInfo.getCurrentOrder().equals(userInfo.getTestCode())) {
				FeeManager.payType = "1";
				FeeManager.currentPayType = "1";
				Message msg = handler.obtainMessage(8192, Integer.valueOf(4114));
				handler.sendMessage(msg);
			} else if (HttpHelper.cxcc.equals("0")) {
				FeeManager.payType = "0";
				FeeManager.currentPayType = "0";
				Message msg = handler.obtainMessage(8192, Integer.valueOf(4100));
				handler.sendMessage(msg);
			} else {
				Message msg = handler.obtainMessage(8192, Integer.valueOf(4100));
				handler.sendMessage(msg);
			}
		} else if (result == 131) {
			FeeManager.currentPayType = "0";
			FeeManager.payType = "0";

			Message msg = handler.obtainMessage(8192, Integer.valueOf(4098));
			handler.sendMessage(msg);
		} else if (result == -1) {// 未获取到结果
			handler.sendMessage(handler.obtainMessage(8204));
		} else {
			if (errMsg == null) {
				errMsg = "服务异常";
			}
			Message msg = handler.obtainMessage(8195, errMsg);
			handler.sendMessage(msg);
		}

	}

	/**
	 * Runs on the Timer's own thread, not on the thread executing run().
	 */
	private class TickTask extends TimerTask {
		// 用于计时
		@Override
		public void run() {
			tickCount++;
		}
	}

}
