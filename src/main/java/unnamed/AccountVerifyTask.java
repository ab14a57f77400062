/*
 * Runs a verification request off the UI thread behind a cancellable loading dialog and turns the
 * server's reply into a Handler message. onPreExecute shows the dialog, doInBackground posts the
 * request, and handleResult dismisses the dialog and forwards the reply. Cancelling the dialog
 * cancels the task, and onCancelled then dismisses the dialog in place of handleResult.
 */
package unnamed;

import android.content.Context;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Handler;

import com.evleria.R;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

public class AccountVerifyTask extends
		AsyncTask<Object, Void, String> {
	private Context context = null;
	private Handler handler = null;
	private SingleGearLoadingDialog progressDialog = null;

	public AccountVerifyTask(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	@Override
	protected void onCancelled() {
	    if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
		super.onCancelled();
	}

	@Override
	protected void onPreExecute() {
		progressDialog = new SingleGearLoadingDialog(context);
        progressDialog.setTitle(R.string.ui_wait);
        progressDialog.setMessageText("正在验证您的信息,请稍候...");
        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                // Dismissing the dialog with back press cancels the task, so onCancelled runs
                // instead of onPostExecute.
                cancel(true);
                
            }
        });
        progressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Object... params) {
		return requestVerify(params);
	}

	protected String requestVerify(Object... params) {
		// The IMSI held in HttpHelper is the only input; params are ignored and the posted body is
		// empty.
		String url = "http://203.0.113.14/AppSI/ISTYUSER?imis="+HttpHelper.imsi;
		return HttpHelper.postString("", url);
	}

	@Override
	protected void onPostExecute(String result) {
		handleResult(result);
	}

	protected void handleResult(String result) {
	    if(progressDialog!=null){
            progressDialog.dismiss();
            progressDialog = null;
        }
		if (isCancelled()) {
			return;
		}
		try {
			// The reply must be a plain integer, which becomes the message's what code; a null or
			// non-numeric reply throws here and shows the error toast instead.
			int code=Integer.valueOf(result);
			handler.sendMessage(handler.obtainMessage(code));
		} catch (Exception e) {
			CustomToast.makeToast(context, "服务异常", 1).show();
			e.printStackTrace();
		}

		super.onPostExecute(result);
	}

}
