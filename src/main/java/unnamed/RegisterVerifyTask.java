/*
 * Runs a registration check in the background through LoginController.requestLoginState. If that
 * returns a value, the task stores it as HttpHelper.mdn, saves it together with the IMSI and
 * starts automatic registration on the app object. The UI flow matches DestinationTask: a
 * cancellable loading dialog, a 60-second timeout that cancels the task and sends 2059, and a
 * result translated into Handler message codes.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.Timer;
import java.util.TimerTask;

class RegisterVerifyTask extends AsyncTask {

	private SingleGearLoadingDialog loadingDialog = null;
	private Handler handler = null;
	private Timer timer = null;
	private Context context;

	@Override
	protected Object doInBackground(Object[] params) {
		return fetchRegisterToken(params);
	}

	@Override
	protected void onPostExecute(Object result) {
		handleRegisterResult((String) result);
	}

	@Override
	protected void onProgressUpdate(Object[] values) {
		reportProgress((Void[]) values);
	}

	public RegisterVerifyTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onPreExecute() {
		loadingDialog = new SingleGearLoadingDialog(context);

		loadingDialog.setTitle(R.string.ui_wait);
		loadingDialog.setMessageText("正在验证注册,请稍候...");
		// Cancelling via the dialog stops the timer here, because this class has no onCancelled
		// override to do it.
		loadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancel(true);
				if (timer != null) {
					timer.cancel();
					timer = null;
				}
			}
		});
		loadingDialog.show();
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		timer = new Timer();
		// 超时后取消请求
		timer.schedule(new TimerTask() {
			public void run() {
				RegisterVerifyTask.this.cancel(true);
				if (loadingDialog != null) {
					loadingDialog.dismiss();
					loadingDialog = null;
				}
				handler.sendEmptyMessage(2059);
			}
		}, 60000L);
		super.onPreExecute();
	}

	protected void reportProgress(Void... values) {
		if (isCancelled())
			return;
		super.onProgressUpdate(values);
	}

	protected String fetchRegisterToken(Object... params) {
		return LoginController.requestLoginState();
	}

	protected void handleRegisterResult(String sResult) {
		// dismiss dialog
		if (loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
		if (isCancelled() || handler == null) {
			return;
		}
		// Whitespace-only results count as empty and give 2049, as does error=589925; any other
		// error= string gives 2057.
		if (sResult == null || sResult.trim().equals("")) {
			handler.sendMessage(handler.obtainMessage(2049));
		} else if (sResult != null && sResult.startsWith("error")) {
			if (sResult.equals("error=589925")) {
				handler.sendMessage(handler.obtainMessage(2049));
			} else {
				handler.sendMessage(handler.obtainMessage(2057));
			}
		} else {
			try {
				// context must be a BaseActivity. A failed cast, or a failure while saving or
				// registering, is caught and reported as 2057 instead of 2056.
				HttpHelper.mdn = sResult;
				((BaseActivity) context).m_App.saveCardInfo(HttpHelper.mdn, HttpHelper.imsi);
				((BaseActivity) context).m_App.autoReg();
			} catch (Exception e) {
				handler.sendMessage(handler.obtainMessage(2057));
				return;
			}
			handler.sendMessage(handler.obtainMessage(2056));
		}
	}

}
