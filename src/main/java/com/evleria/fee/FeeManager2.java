/*
 * Runs the order flow against the order server as four POST requests on the application's shared
 * request queue: fetching a captcha, subscribing, unsubscribing and requesting a trial. Each
 * request reads status and message from the JSON reply. Status 0 calls the matching listener's
 * success method; any other status calls its error method with that status; a transport failure
 * passes ERROR_CODE_NET. fetchCaptcha() comes first in a purchase, since onCaptchaSuccess()
 * delivers the tradeId that subscribe() needs together with the captcha. Every handler returns
 * early once the activity is null or finishing.
 */
package com.evleria.fee;

import android.app.Activity;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.evleria.base.EnaviAplication;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import unnamed.BackoffRetryPolicy;
import unnamed.JsonObjectRequest;
import unnamed.RequestError;
import unnamed.LoginRequiredException;
import unnamed.Response2;

/***
 * 统一的计费管理类
 */
public class FeeManager2 {
	public static final String INVITER_MDN_KEY = "INVITEMDN";
	public static final String PRODUCT_ID_KEY = "PRODUCTID";

	public static final String DEFAULT_PRODUCT_ID = "324848";

	public static final String SP_CODE = "1065987320001";

	public static Map<String, Long> LAST_REQUEST_TIMES = new HashMap<String, Long>();

	/**
	 * subscribe() and unsubscribe() build their retry policy from these three values, giving a
	 * 35000 ms timeout and a retry count of 0. fetchCaptcha() and requestTrial() keep the
	 * request's own policy.
	 */
	public static final int TIMEOUT_MS = 35000;
	public static final int RETRY_COUNT = 0;

	public static final float BACKOFF_MULTIPLIER = 1.0f;

	/**
	 * Passed as errCode when the request itself fails and there is no server reply; a reply that
	 * lacks status yields -1 instead.
	 */
	public static final int ERROR_CODE_NET = -100;

	/**
	 * 试用请求相关
	 */
	public static final String TAG_TRIAL = FeeManager2.class.getName() + "_TAG_TAG_TRIAL";

	/**
	 * 退订请求相关
	 */
	public static final String TAG_UNSUBSCRIBE = FeeManager2.class.getName() + "_TAG_UNSUBSCRIBE";

	/**
	 * 验证码请求相关
	 */
	public static final String TAG_VERIFICATION_CODE = FeeManager2.class.getName() + "_TAG_VERIFICATIONCODE_GET";
	/**
	 * 购买相关
	 */
	public static final String TAG_BUY = FeeManager2.class.getName() + "_TAG_BUY";

	public static String TRADE_ID_KEY = "TRADEID";

	/**
	 * Listeners are optional: every callback site checks for null, and the clear methods let the
	 * caller detach them.
	 */
	private BuyCallback buyListener; // 购买结果的监听器
	private TrialCallback trialListener; // 试用结果的监听器
	private UnsubscribeCallback unsubscribeListener; // 退订结果的监听器
	/**
	 * One dialog is shared by subscribe(), unsubscribe() and requestTrial(). Each call replaces it
	 * with a new dialog, and each of their handlers dismisses and clears whatever dialog the field
	 * holds when the reply arrives.
	 */
	private SingleGearLoadingDialog progressDialog; // 等待对话框

	/**
	 * Serves as the dialogs' context and as a liveness check: once it is finishing, replies are
	 * ignored, and neither the listeners nor the dialog are touched.
	 */
	private Activity activity;// 依附的activity

	public FeeManager2(Activity activity) {
		super();
		this.activity = activity;
	}

	/**
	 * fetchCaptcha() reports through the two captcha methods, and subscribe() reports through the
	 * two buy methods.
	 */
	public interface BuyCallback {
		/**
		 * 获取验证码正确call
		 * 
		 * @param msg
		 */
		public void onCaptchaSuccess(String tradeId, String msg);

		/**
		 * 获取验证码失败call
		 * 
		 * @param msg
		 * @param errCode
		 */
		public void onCaptchaError(String msg, int errCode);

		/**
		 * 购买确认正确回调
		 * 
		 * @param msg
		 */
		public void onBuySuccess(String msg);

		/**
		 * 购买确认错误回调
		 * 
		 * @param msg
		 * @param errCode
		 */
		public void onBuyError(String msg, int errCode);

	}

	/**
	 * 试用回调
	 */
	public interface TrialCallback {
		/**
		 * 试用正确call
		 */
		public void onTrialSuccess(String msg);

		public void onTrialError(String msg, int errCode);
	}

	public interface UnsubscribeCallback {
		public void onFeeUnsubscribeSuccess(String msg);

		public void onFeeUnsubscribeErr(String msg, int errCode);

	}

	/**
	 * 设置购买回调
	 * 
	 * @param listener
	 */
	public void setBuyListener(BuyCallback listener) {
		this.buyListener = listener;
	}

	public void clearBuyListener() {
		buyListener = null;
	}

	/**
	 * 设置试用回调
	 * 
	 * @param listener
	 */
	public void setTrialListener(TrialCallback listener) {
		trialListener = listener;
	}

	/**
	 * 重置试用回调
	 */
	public void clearTrialListener() {
		trialListener = null;
	}

	/**
	 * 设置取消回调
	 * 
	 * @param listener
	 */
	public void setUnsubscribeListener(UnsubscribeCallback listener) {
		unsubscribeListener = listener;
	}

	/**
	 * 重置取消回调
	 */
	public void clearUnsubscribeListener() {
		unsubscribeListener = null;
	}

	/**
	 * 获取验证码
	 * 
	 * @param productId
	 *            产品Id
	 */
	public void fetchCaptcha(final String productId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ServerUrls.getInstance().getNmscOrderServer());
		buffer.append("fetchCaptcha");
		
		// 1: POST
		JsonObjectRequest verificationCodeRequest = new JsonObjectRequest(1, buffer.toString(), new Response2.Listener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}

			public void handleResponse(JSONObject response) {
				// fetchCaptcha() shows no wait dialog, so unlike the other handlers this one has
				// nothing to dismiss.
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				// Missing fields fall back to status -1, an empty message and an empty tradeId.
				// Example: {"status":0,"tradeId":"T1"} calls onCaptchaSuccess("T1", "").
				int status = response.optInt("status", -1);
				String message = response.optString("message", "");
				String tradeId = response.optString("tradeId", "");

				if (status == 0) {
					if (buyListener != null) {
						buyListener.onCaptchaSuccess(tradeId, message);
					}
				} else {
					if (buyListener != null) {
						// A non-zero status passes through as errCode; for example, status 3 with
						// message m calls onCaptchaError(m, 3).
						buyListener.onCaptchaError(message, status);
					}
				}
			}

		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
						
				if (buyListener != null) {
					buyListener.onCaptchaError(error.getErrorMessage(), ERROR_CODE_NET);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws LoginRequiredException {
				return buildHeaders();
			}

			@Override
			protected Map<String, String> getParams() throws LoginRequiredException {
				Map<String, String> params = new HashMap<String, String>();
				// 添加用户数据
				try {
					// imsi and mdn are DES-encrypted; if encryption throws, an empty string is
					// sent instead, whereas productId below falls back to its plain text.
					params.put("imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
				} catch (Exception e) {
					params.put("imsi", "");
				}

				try {
					params.put("mdn", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
				} catch (Exception e) {
					params.put("mdn", "");
				}
				
				try {
					params.put("productId", DesCrypto.encryptWithDefaultKey(productId));
				} catch (Exception e) {
					params.put("productId", productId);
				}

				return params;
			}

		};
		verificationCodeRequest.setTag(TAG_VERIFICATION_CODE);

		// Each request carries its operation's tag, and cancelAll on that tag runs before add, so
		// a repeated call cancels any still-pending request of the same kind before queuing the
		// new one.
		EnaviAplication.getInstance().getRequestQueue().cancelAll(TAG_VERIFICATION_CODE);
		EnaviAplication.getInstance().getRequestQueue().add(verificationCodeRequest);
	}
	
	/**
	 * 订阅业务
	 * 
	 * @param productId
	 * @param captcha
	 * @param tradeId
	 * @param inviterMdn
	 */
	public void subscribe(final String productId, final String captcha,final String tradeId,  final String inviterMdn) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ServerUrls.getInstance().getNmscOrderServer());
		buffer.append("subscribe");
		
		
		JsonObjectRequest buyRequest = new JsonObjectRequest(1, buffer.toString(), new Response2.Listener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}

			public void handleResponse(JSONObject response) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				// Nulling the field after dismissing means a later handler's null check finds
				// nothing left to dismiss.
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				int status = response.optInt("status", -1);
				String message = response.optString("message", "");

				if (status == 0) {
					if (buyListener != null) {
						buyListener.onBuySuccess(message);
					}
				} else {
					if (buyListener != null) {
						buyListener.onBuyError(message, status);
					}
				}
			}

		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {

				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				if (buyListener != null) {
					buyListener.onBuyError(error.getErrorMessage(), ERROR_CODE_NET);
				}

			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws LoginRequiredException {
				return buildHeaders();
			}

			@Override
			protected Map<String, String> getParams() throws LoginRequiredException {
				Map<String, String> params = new HashMap<String, String>();
				// 添加用户数据
				try {
					params.put("imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
				} catch (Exception e) {
					params.put("imsi", "");
				}

				try {
					params.put("mdn", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
				} catch (Exception e) {
					params.put("mdn", "");
				}

				try {
					params.put("productId", DesCrypto.encryptWithDefaultKey(productId));
				} catch (Exception e) {
					params.put("productId", productId);
				}
				
				// An empty or null inviterMdn is sent as an empty string; a non-empty one is
				// encrypted, falling back to plain text if encryption throws.
				if (TextUtils.isEmpty(inviterMdn)) {
					params.put("InviterMdn", "");
				} else {
					try {
						params.put("InviterMdn", DesCrypto.encryptWithDefaultKey(inviterMdn));
					} catch (Exception e) {
						params.put("InviterMdn", inviterMdn);
					}
				}

				// Unlike the other parameters, captcha and tradeId are sent as given, without
				// encryption.
				params.put("captcha", captcha);
				params.put("tradeId", tradeId);

				return params;
			}

		};
		

		// 显示购买等待框
		progressDialog = new SingleGearLoadingDialog(activity);

		progressDialog.setTitleText("请等待");
		progressDialog.setMessageText("正在发送订购请求");
		// 不能撤销
		progressDialog.setCancelable(false);
		// With setCancelable(false) the back key cannot cancel the dialog, so this listener fires
		// only if the dialog is cancelled in code; it then cancels the pending request.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (buyRequest != null) {
					buyRequest.cancel();
				}
			}
		});

		progressDialog.show();

		buyRequest.setRetryPolicy(new BackoffRetryPolicy(TIMEOUT_MS, RETRY_COUNT, BACKOFF_MULTIPLIER));

		buyRequest.setTag(TAG_BUY);
		EnaviAplication.getInstance().getRequestQueue().cancelAll(TAG_BUY);
		EnaviAplication.getInstance().getRequestQueue().add(buyRequest);

	}
	
	/**
	 * 取消业务
	 * 
	 * @param productId
	 */
	public void unsubscribe(final String productId) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ServerUrls.getInstance().getNmscOrderServer());
		buffer.append("unsubscribe");
		
		JsonObjectRequest unsubscribeRequest = new JsonObjectRequest(1, buffer.toString(), new Response2.Listener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}

			public void handleResponse(JSONObject response) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				int status = response.optInt("status", -1);
				String message = response.optString("message", "");

				if (status == 0) {
					if (unsubscribeListener != null) {
						unsubscribeListener.onFeeUnsubscribeSuccess(message);
					}
				} else {
					if (unsubscribeListener != null) {
						unsubscribeListener.onFeeUnsubscribeErr(message,  status);
					}
				}
			}

		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				if (unsubscribeListener != null) {
					unsubscribeListener.onFeeUnsubscribeErr(error.getErrorMessage(), ERROR_CODE_NET);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws LoginRequiredException {
				return buildHeaders();
			}

			@Override
			protected Map<String, String> getParams() throws LoginRequiredException {
				Map<String, String> params = new HashMap<String, String>();
				// 添加用户数据
				try {
					params.put("imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
				} catch (Exception e) {
					params.put("imsi", "");
				}

				try {
					params.put("mdn", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
				} catch (Exception e) {
					params.put("mdn", "");
				}

				try {
					params.put("productId", DesCrypto.encryptWithDefaultKey(productId));
				} catch (Exception e) {
					params.put("productId", productId);
				}

				return params;
			}

		};
		// Same non-cancelable wait dialog as in subscribe(), with its own message; the unsubscribe
		// handlers dismiss it.
		progressDialog = new SingleGearLoadingDialog(activity);

		progressDialog.setTitleText("请等待");
		progressDialog.setMessageText("正在发送退订请求");
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (unsubscribeRequest != null) {
					unsubscribeRequest.cancel();
				}
			}
		});
		progressDialog.show();

		unsubscribeRequest.setTag(TAG_UNSUBSCRIBE);

		unsubscribeRequest.setRetryPolicy(new BackoffRetryPolicy(TIMEOUT_MS, RETRY_COUNT, BACKOFF_MULTIPLIER));

		EnaviAplication.getInstance().getRequestQueue().cancelAll(TAG_UNSUBSCRIBE);
		EnaviAplication.getInstance().getRequestQueue().add(unsubscribeRequest);

	}

	/**
	 * 请求试用体检
	 * 
	 */
	public void requestTrial() {
		StringBuffer buffer = new StringBuffer();
		buffer.append(ServerUrls.getInstance().getNmscOrderServer());
		buffer.append("rookie");
		
		JsonObjectRequest trialRequest = new JsonObjectRequest(1, buffer.toString(), new Response2.Listener() {

			@Override
			public void onResponse(Object response) {
				handleResponse((JSONObject) response);
			}

			public void handleResponse(JSONObject response) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
				
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				int status = response.optInt("status", -1);
				String message = response.optString("message", "");

				if (status == 0) {
					if (trialListener != null) {
						trialListener.onTrialSuccess(message);
					}
				} else {
					if (trialListener != null) {
						trialListener.onTrialError(message, status);
					}
				}
			}

		}, new Response2.ErrorListener() {
			@Override
			public void onErrorResponse(RequestError error) {
				if (activity == null || activity.isFinishing()) {
					return;
				}
						
				if (progressDialog != null && progressDialog.isShowing()) {
					progressDialog.dismiss();
					progressDialog = null;
				}
				
				if (trialListener != null) {
					trialListener.onTrialError(error.getErrorMessage(),ERROR_CODE_NET);
				}
			}
		}) {
			@Override
			public Map<String, String> getHeaders() throws LoginRequiredException {
				return buildHeaders();
			}

			@Override
			protected Map<String, String> getParams() throws LoginRequiredException {
				// The trial request carries only imsi and mdn; no product id is sent.
				Map<String, String> params = new HashMap<String, String>();
				// 添加用户数据
				try {
					params.put("imsi", DesCrypto.encryptWithDefaultKey(HttpHelper.imsi));
				} catch (Exception e) {
					params.put("imsi", "");
				}

				try {
					params.put("mdn", DesCrypto.encryptWithDefaultKey(HttpHelper.mdn));
				} catch (Exception e) {
					params.put("mdn", "");
				}


				return params;
			}
		};

		progressDialog = new SingleGearLoadingDialog(activity);

		progressDialog.setTitleText("请等待");
		progressDialog.setMessageText("正在发送试用请求");
		// 不能撤销
		progressDialog.setCancelable(false);
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				if (trialRequest != null) {
					trialRequest.cancel();
				}
			}
		});

		progressDialog.show();
		trialRequest.setTag(TAG_TRIAL);
		EnaviAplication.getInstance().getRequestQueue().cancelAll(TAG_TRIAL);
		EnaviAplication.getInstance().getRequestQueue().add(trialRequest);
	}

	/**
	 * 构造请求头信息
	 * 
	 * @return
	 */
	private Map<String, String> buildHeaders() {
		// All four requests use these headers. Only platformId and macAddr are encrypted, falling
		// back to plain text on failure; the other four values are copied straight from
		// HttpHelper's static fields.
		Map<String, String> headers = new HashMap<String, String>();
		headers.put("x-up-sdk-version", HttpHelper.sdkVersion);
		headers.put("x-up-agent", HttpHelper.userAgent);
		try {
			headers.put("x-up-devcap-platform-id", DesCrypto.encryptWithDefaultKey(HttpHelper.platformId));
		} catch (Exception e) {
			headers.put("x-up-devcap-platform-id", HttpHelper.platformId);
		}
		headers.put("x-up-hostip", HttpHelper.hostIp);
		try {
			headers.put("x-up-macaddr", DesCrypto.encryptWithDefaultKey(HttpHelper.macAddr));
		} catch (Exception e) {
			headers.put("x-up-macaddr", HttpHelper.macAddr);
		}
		headers.put("x-up-cxcc", HttpHelper.cxcc);

		return headers;
	}
}
