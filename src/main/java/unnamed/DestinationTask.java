/*
 * Fetches a route-planning destination from the server in the background. On success it stores the
 * destination as AppState.homePoi and notifies the caller through Handler message codes.
 * onPreExecute shows a cancellable loading dialog and arms a 60-second Timer. requestDestination
 * posts a JSON request off the UI thread, and handleResponse maps the reply to a single message.
 * The dialog and timer fields are shared by the UI callbacks, the timer thread and onCancelled,
 * and whichever path ends the task first dismisses the dialog and nulls the field so later paths
 * skip it.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.pubobj.PoiBase;
import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 获取路线规划目的地AsyncTask
 * 
 */
class DestinationTask extends AsyncTask {

	private SingleGearLoadingDialog loadingDialog = null;
	private Handler handler = null;
	/**
	 * One-shot timeout timer, created fresh for each execution and cancelled when a response
	 * arrives or the task is cancelled.
	 */
	private Timer timer = null;
	private Context context = null;

	@Override
	protected Object doInBackground(Object[] params) {
		return requestDestination(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleResponse((String) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Void[]) values);
	}

	public DestinationTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		// progress dialog
		loadingDialog = new SingleGearLoadingDialog(context);
		loadingDialog.setTitle(R.string.ui_wait);
		loadingDialog.setMessageText("正在获取导航目的地...");
		// Backing out of the dialog cancels the task, so AsyncTask calls onCancelled instead of
		// onPostExecute, and the cleanup happens there.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		loadingDialog.show();
		// Drops a timer left from an earlier run so that only one timeout is pending.
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// 超时后取消请求
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				DestinationTask.this.cancel(true);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				handler.sendEmptyMessage(2059);
			}
		}, 60000L);
		super.onPreExecute();
	}

	/**
	 * 请求进度
	 */
	protected void reportProgress(Void... values) {
		// Progress is not forwarded once the task has been cancelled.
		if (isCancelled())
			return;
		super.onProgressUpdate(values);
	}

	/**
	 * 请求获取导航目的地
	 */
	protected String requestDestination(Object... params) {
		// Stays empty if building or posting the request throws, and handleResponse reports an
		// empty result as 2049.
		String result = "";
		try {
			String url = ServerUrls.getInstance().getUserSistantPoi();
			String param = "";
			// The body is normally {"type":1,"data":""}; the catch retries with type 0 if that
			// object cannot be built.
			try {
				JSONObject obj = new JSONObject();
				obj.put("type", 1);
				obj.put("data", param);
				param = obj.toString();
			} catch (Exception e) {
				JSONObject obj = new JSONObject();
				obj.put("type", 0);
				obj.put("data", param);
				param = obj.toString();
			}
			result = HttpHelper.postString(param, url);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return result;
	}

	/**
	 * 处理响应信息
	 * 
	 * @param sResult
	 *            json字符串
	 */
	protected void handleResponse(String sResult) {

		// A cancelled task sends no message; onCancelled does the cleanup in that case.
		if (isCancelled()) {
			return;
		}

		// dismiss dialog
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}

		if (handler == null) {
			return;
		}

		String result = sResult;
		// Empty and error= strings are transport-level results, and only other text is parsed as
		// JSON.
		if (result == null || result.equals("")) {
			handler.sendMessage(handler.obtainMessage(2049));
		} else if (result != null && result.startsWith("error")) {
			// 错误代码
			if (result.equals("error=1000000")) {
				handler.sendMessage(handler.obtainMessage(2049));
			} else if (result.equals("error=1000002")) {
				handler.sendMessage(handler.obtainMessage(2060));
			} else {
				handler.sendMessage(handler.obtainMessage(2057));
			}
		} else if (!TextUtils.isEmpty(result)) {
			try {
				JSONObject jsonobj = new JSONObject(result);
				// The top-level result code selects the message, and only 0 carries a destination;
				// a missing key or bad JSON jumps to the catch below and sends 7340042.
				switch (jsonobj.getInt("result")) {
				case 105:
					handler.sendMessage(handler.obtainMessage(2055));
					break;
				case 311:
					handler.sendMessage(handler.obtainMessage(2058));
					break;
				case 0:// 获取到正确地址
					JSONObject obj;
					// type says how data is packed: 0 is a plain JSON object, and 1 is a string
					// decrypted with DesCrypto's default key into JSON text; a failed decrypt also
					// reaches the outer catch.
					switch (jsonobj.getInt("type")) {
					case 0:
						obj = jsonobj.getJSONObject("data");
						break;
					case 1:
						String encryptedData = jsonobj.getString("data");
						String decry = DesCrypto.decryptWithDefaultKey(encryptedData);
						obj = new JSONObject(decry);
						break;
					default:
						handler.sendMessage(handler.obtainMessage(2060));
						return;
					}

					String name = null;
					int x = 0;
					int y = 0;
					try {
						name = obj.getString("name");
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(2060));
						return;
					}
					try {
						// Coordinates arrive as decimal strings and are scaled by 3600000, then
						// truncated; for example, "116.5" gives 419400000. Java narrowing
						// saturates any value above about 596.5 to the int limit.
						x = (int) (Double.parseDouble(obj.getString("x")) * 3600000);
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(2060));
						return;
					}
					try {
						y = (int) (Double.parseDouble(obj.getString("y")) * 3600000);
					} catch (Exception e) {
						handler.sendMessage(handler.obtainMessage(2060));
						return;
					}
					// A missing name, or a coordinate that truncates to 0 (anything smaller than
					// 1/3600000 in magnitude), is rejected with 2060.
					if (TextUtils.isEmpty(name) || y == 0 || x == 0) {
						handler.sendMessage(handler.obtainMessage(2060));
						return;
					} else {
						// 回家地址
						AppState.homePoi = new PoiBase(name, null, null, x, y);
						// The accepted destination is also reported as event 2100102, with name, x
						// and y appended in that order.
						RequestParams db = new RequestParams();
						db.append(name)
						  .append(x)
						  .append(y);
						NaviManager.getInstance().reportEvent(2100102, db);
					}
					handler.sendMessage(handler.obtainMessage(2052));
					break;
				case 102:
				case 307:
					handler.sendMessage(handler.obtainMessage(2057));
					break;
				default:
					handler.sendMessage(handler.obtainMessage(2060));
					break;
				}
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(7340042));
				e.printStackTrace();
			}
		}
	}

	/**
	 * 取消获取回家地址
	 */
	@Override
	protected void onCancelled() {
		// Runs after a cancel from the dialog or the timeout; cancelling the timer here stops a
		// dialog-driven cancel from later sending 2059.
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		super.onCancelled();
	}
}
