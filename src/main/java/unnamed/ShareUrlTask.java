/*
 * Turns a long share URL into a short one and delivers it to a Handler, using the public MSG_
 * constants as message what values. fetchShortUrl runs in the background and first checks
 * NaviManager's parameter cache. On a cache hit it posts MSG_SUCCESS directly and sets
 * cachedResultSent; otherwise it calls the short-URL server with the URL-encoded address.
 * handleResult then dismisses the loading dialog and, unless the cache already answered, maps the
 * raw or JSON reply to one message. onCancelled removes queued result messages.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

import org.json.JSONObject;

import com.evleria.NaviManager;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

public class ShareUrlTask extends AsyncTask {
	/**
	 * what codes posted to the caller's handler; MSG_SUCCESS carries the short URL in obj.
	 */
	public static final int MSG_SUCCESS = 2;
	public static final int MSG_FAILED = 3;
	public static final int MSG_NETWORK_ERROR = 4;
	public static final int MSG_SERVER_ERROR = 5;
	public static final int MSG_ERROR = 6;
	public static final int MSG_INVALID_INPUT = 7;
	public static final int MSG_LIMIT_REACHED = 8;
	private static final int MSG_PENDING = 1;

	private Context context = null;
	private String shareUrl = null;
	private Handler handler = null;
	private boolean showDialog = true;
	private SingleGearLoadingDialog loadingDialog = null;
	/**
	 * Returned under the Bundle key "mdn" with a server-produced success, and stays null with the
	 * three-argument constructor.
	 */
	private String mdn = null;
	/**
	 * Set on the background thread when the cache answered, then read in handleResult to suppress
	 * a second message for the null result.
	 */
	private boolean cachedResultSent = false;

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchShortUrl(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResult((String) result);
	}

	public ShareUrlTask(Context context, String shareUrl, Handler handler) {
		this.context = context;
		this.shareUrl = shareUrl;
		this.handler = handler;
	}

	public ShareUrlTask(Context context, String shareUrl, Handler handler,
			String mdn) {
		this.context = context;
		this.shareUrl = shareUrl;
		this.handler = handler;
		this.mdn = mdn;
	}

	@Override
	protected void onPreExecute() {
		if (showDialog) {
			loadingDialog = new SingleGearLoadingDialog(context);
			loadingDialog.setMessageText("正在加载分享信息...");
			loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					cancel(true);
				}
			});
			loadingDialog.show();
		}
		super.onPreExecute();
	}

	protected String fetchShortUrl(Object... params) {
		// With an empty URL, the caller gets MSG_INVALID_INPUT straight from the background
		// thread.
		if (TextUtils.isEmpty(shareUrl) && handler != null) {
			handler.sendEmptyMessage(MSG_INVALID_INPUT);
			return null;
		}
		String encodeUrl = shareUrl;
		// UTF-8 is always available on Java, so the catch is only formal; note that the cache
		// below is keyed by the unencoded URL.
		try {
			encodeUrl = URLEncoder.encode(shareUrl, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}
		// A cached short URL is sent as MSG_SUCCESS without the mdn Bundle that the server path
		// attaches.
		String sUrl = NaviManager.getInstance().getCachedParam(shareUrl);
		if (!TextUtils.isEmpty(sUrl)) {
			if (handler != null) {
				handler.sendMessage(handler.obtainMessage(MSG_SUCCESS, sUrl));
			}
			cachedResultSent = true;
			return null;
		}
		String url = ServerUrls.getInstance().getShorturlServer();
		try {
			// A request failure returns null, which handleResult reports as MSG_ERROR; error=
			// strings from the HTTP helper are also mapped there.
			return HttpHelper.getString(url
					+ "channel=YOUR_CHANNEL&sign=YOUR_SIGN&output=json&fullurl=" + encodeUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	@Override
	protected void onCancelled() {
		if (showDialog && loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		// Removes queued messages with these what codes so that a cancelled request's answer is
		// not acted on; this also drops any other queued messages with the same codes on this
		// handler.
		if (handler != null) {
			handler.removeMessages(MSG_FAILED);
			handler.removeMessages(MSG_NETWORK_ERROR);
			handler.removeMessages(MSG_SERVER_ERROR);
			handler.removeMessages(MSG_SUCCESS);
			handler.removeMessages(MSG_ERROR);
			handler.removeMessages(MSG_INVALID_INPUT);
			handler.removeMessages(MSG_LIMIT_REACHED);
		}
		super.onCancelled();
	}

	protected void handleResult(String result) {
		if (isCancelled()) {
			return;
		}

		if (showDialog && loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}

		// The cache path returned null on purpose, and without this check that null would be
		// reported as MSG_ERROR after MSG_SUCCESS.
		if (cachedResultSent) {
			return;
		}

		// 请求失败
		if (result == null || result.equals("")) {
			if (handler != null) {
				handler.sendEmptyMessage(MSG_ERROR);
			}
		} else if (result.startsWith("error")) {// 错误代码
			if (result.equals("error=1000000")) {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_SERVER_ERROR);
				}
			} else if (result.equals("error=1000002")) {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_NETWORK_ERROR);
				}
			} else {
				if (handler != null) {
					handler.sendEmptyMessage(MSG_ERROR);
				}
			}
		} else if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonObject = new JSONObject(result);
				// Only a result of exactly "true" with code 0 yields a short URL. Codes 1 to 3 map
				// to INVALID_INPUT, FAILED and LIMIT_REACHED. A missing result or code, a missing
				// shorturl, or any other code sends nothing.
				if (jsonObject.has("result")) {
					// 返回消息
					String temp_result = jsonObject.getString("result");
					if (!TextUtils.isEmpty(temp_result)
							&& temp_result.equals("true")) {
						if (jsonObject.has("code")) {
							// A non-numeric code throws NumberFormatException, which the catch
							// below turns into MSG_FAILED.
							switch (Integer.parseInt(jsonObject
									.getString("code"))) {
							case 0:// 短串生成成功
								if (jsonObject.has("shorturl")) {
									String sUrl = jsonObject
											.getString("shorturl");
									if (handler != null) {
										// Built by hand so that the short URL in obj travels
										// together with the mdn Bundle.
										Message handleMsg = new Message();
										handleMsg.obj = sUrl;
										handleMsg.what = MSG_SUCCESS;
										Bundle data = new Bundle();
										data.putString("mdn", mdn);
										handleMsg.setData(data);
										handler.sendMessage(handleMsg);
									}
								}
								break;
							case 1:// 参数错误
								if (handler != null) {
									handler.sendEmptyMessage(MSG_INVALID_INPUT);
								}
								break;
							case 2:// 生成失败
								if (handler != null) {
									handler.sendEmptyMessage(MSG_FAILED);
								}
								break;
							case 3:// 分享上限
								if (handler != null) {
									handler.sendEmptyMessage(MSG_LIMIT_REACHED);
								}
								break;
							}
						}					
					} else {// 失败
						if (handler != null) {
							handler.sendEmptyMessage(MSG_FAILED);
						}
					}
				}

			} catch (Exception e) {
				e.printStackTrace();
				if (handler != null) {
					handler.sendEmptyMessage(MSG_FAILED);
				}
			}
		}
	}
}
