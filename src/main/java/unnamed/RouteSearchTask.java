/*
 * Fetches points of interest for a keyword in the background and, on success, loads them into the
 * map controller and tells a Handler. The loading dialog can be cancelled with back press, which
 * cancels the task, but not by touching outside it. The background result is the string "true" or
 * "false", which handleResult parses on the UI thread to choose between a success message and an
 * error dialog.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.List;

public class RouteSearchTask extends AsyncTask<Void, Void, String> {

	private SingleGearLoadingDialog progressDialog = null;

	private String query;
	private Context context;
	private Handler handler;
	/**
	 * Passed back unchanged as arg1 of the success message so the receiver can tell which search
	 * finished.
	 */
	private int resultType;

	@Override
	protected String doInBackground(Void... params) {
		return searchRoutes(params);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		notifyProgress(values);
	}

	public RouteSearchTask(String query, Context context, Handler handler,
			int resultType) {
		this.query = query;
		this.context = context;
		this.handler = handler;
		this.resultType = resultType;
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new SingleGearLoadingDialog(context);
		progressDialog.setTitleText("沿途搜索");
		progressDialog.setMessageText("正在加载信息...");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		progressDialog.setCanceledOnTouchOutside(false);
		progressDialog.show();

	}

	protected void notifyProgress(Void... values) {
		if (isCancelled()) {
			return;
		}

		super.onProgressUpdate(values);
	}

	protected String searchRoutes(Void... params) {
		boolean success = false;
		try {
			PoiHttpClient hc = new PoiHttpClient(query);
			List<PointInfo> list = hc.fetchPois();
			// A null list means failure, while an empty list still counts as success. Any
			// exception also leaves success false.
			if (list != null) {
				NaviManager.getInstance().getMapController().setRouteLayers(list);
				NaviManager.getInstance().getMapController().setSearchKeyword(query);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return String.valueOf(success);
	}

	protected void handleResult(String result) {
		if (Boolean.parseBoolean(result)) {
			// The dialog is dismissed only inside this check, so with a null handler it stays
			// open.
			if (handler != null && progressDialog != null) {
				Message msg = handler.obtainMessage();
				msg.what = 1;// success
				msg.arg1 = resultType;
				msg.sendToTarget();

				progressDialog.dismiss();
				progressDialog = null;
			}
		} else {// 网络连接不可用
			progressDialog.dismiss();
			CommonDialogs.createMessageDialog(context,
					"网络连接不可用，请稍后重试！").show();
		}
	}
}
