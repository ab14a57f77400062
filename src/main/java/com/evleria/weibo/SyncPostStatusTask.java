/*
 * Posts a status in the background through the "sina" Weibo object held by the application, while
 * a cancellable progress dialog is shown, and then reports the outcome with a toast.
 * doInBackground stores the status code of any WeiboException in m_StatusCode. onPostExecute reads
 * it on the UI thread to pick a message. Codes 400, 401, 500, 502 and 503 each get their own text,
 * any other positive code is shown as a number, and 0 gets a plain retry hint.
 */
package com.evleria.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.widget.Toast;

import com.evleria.base.EnaviAplication;

public class SyncPostStatusTask extends AsyncTask<String, Void, Boolean> {
	private Activity m_Act;
	private ProgressDialog m_ProgressDialog;
	/**
	 * Written only in doInBackground's WeiboException handler. It stays 0 when the post succeeds
	 * or fails in some other way.
	 */
	private int m_StatusCode;
	private boolean m_isShareImage;
	
	public SyncPostStatusTask(Activity act,boolean isImage){
		m_Act = act;
		m_isShareImage = isImage;
	}

	@Override
	protected void onPreExecute() {
		m_ProgressDialog = new ProgressDialog(m_Act);
		m_ProgressDialog.setMessage("正在发布微博……");
		m_ProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				cancel(true);
			}
		});
		m_ProgressDialog.show();
		super.onPreExecute();
	}

	@Override
	protected void onPostExecute(Boolean result) {
		if (null!=m_ProgressDialog && m_ProgressDialog.isShowing()) {
			m_ProgressDialog.dismiss();
			m_ProgressDialog = null;
		}

		if (result) {
			Toast.makeText(m_Act, "分享成功！", Toast.LENGTH_SHORT).show();
		} else {
			
			// The outer test sends codes of 0 or below to the generic retry toast. For example, a
			// 401 tells the user to bind the account again.
			if(m_StatusCode>0){
				switch (m_StatusCode) {
				case 400:
					Toast.makeText(m_Act, "分享失败！请修改微博文字内容或者稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case 401:
					Toast.makeText(m_Act, "分享失败！身份认证已过期，请重新绑定微博账号！", Toast.LENGTH_SHORT).show();
					break;
				case 500:
					Toast.makeText(m_Act, "分享失败！微博内部服务器错误，请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case 502:
					Toast.makeText(m_Act, "分享失败！微博接口关闭或正在升级,请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				case 503:
					Toast.makeText(m_Act, "分享失败！微博服务端资源不可用,请稍后再试！", Toast.LENGTH_SHORT).show();
					break;
				default:
					Toast.makeText(m_Act, "分享失败！错误代码："+m_StatusCode, Toast.LENGTH_SHORT).show();
					break;
				}
			}else{
				Toast.makeText(m_Act, "分享失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
		}
		super.onPostExecute(result);
	}

	@Override
	protected void onProgressUpdate(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected Boolean doInBackground(String... params) {
		try {
			EnaviAplication app = (EnaviAplication) m_Act.getApplication();
			Weibo weibo = app.getWeibo("sina");
			if (m_isShareImage) {
				// Image shares pass params[0] and params[1], plus params[2] and params[3] when
				// more than two are given. Text shares pass params[0], plus params[1] and
				// params[2] when more than one is given.
				if (params.length <= 2) {
					weibo.updateStatus(m_Act, params[0], params[1], null,
							null);
				} else {
					weibo.updateStatus(m_Act, params[0], params[1], params[2],
							params[3]);
				}
			} else {
				if (params.length <= 1) {
					weibo.updateStatus(m_Act, params[0], null, null);
				} else {
					weibo.updateStatus(m_Act, params[0], params[1], params[2]);
				}
			}
			// True only if updateStatus returned without throwing.
			return true;
		} catch (WeiboException e) {
			e.printStackTrace();
			m_StatusCode = e.getStatusCode();
		}catch(Exception ex){
			ex.printStackTrace();
		}
		return false;
	}
}
