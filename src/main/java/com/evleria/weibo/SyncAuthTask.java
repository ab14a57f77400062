/*
 * Runs the request-token step of binding an account off the UI thread while a cancellable progress
 * dialog is shown. doInBackground configures the Weibo singleton and gets a request token. It then
 * builds an Intent for WeiboLoginActivity that carries the authentication Uri, a hasShareItem flag
 * and the caller's dialog id. onPostExecute starts that Intent for a result with request code 0,
 * or shows dialog 89 when the token request failed.
 */
package com.evleria.weibo;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import com.evleria.enavi.Act.WeiboLoginActivity;

public class SyncAuthTask extends AsyncTask<Void, Void, Intent>{
	
	private Activity m_Acitvity;
	private ProgressDialog progressDialog;
	/**
	 * Forwarded in the Bundle under "dialogID". WeiboDialog passes DIALOG_SHARE_MAP or
	 * DIALOG_SHARE_MESSAGE.
	 */
	private int m_DialogID;
	
	public SyncAuthTask(Activity act,int dialogID){
		m_Acitvity = act;
		m_DialogID = dialogID;
	}
	@Override
	protected void onPreExecute() {
		progressDialog = new ProgressDialog(m_Acitvity);
		progressDialog.setTitle("请稍候");
		progressDialog.setMessage("正在与新浪微博服务器进行通信……");
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			
			@Override
			public void onCancel(DialogInterface dialog) {
				// Cancelling the progress dialog cancels the task with interruption. onPostExecute
				// then returns before starting anything.
				cancel(true);
			}
		});
		progressDialog.show();
		super.onPreExecute();
	}
	@Override
	protected Intent doInBackground(Void... params) {
		Weibo weibo = Weibo.getInstance();
		// The key and secret are set on the singleton before the token is requested.
		weibo.setupConsumerConfig(Weibo.APP_KEY, Weibo.APP_SECRET);
		
		Intent intent = new Intent();
		try {
			RequestToken requestToken = weibo.generateRequestToken(m_Acitvity,Weibo.APP_KEY, Weibo.APP_SECRET,Weibo.URL__CALLBACK);

			// The token goes into the query string after display=mobile, and the Uri is passed in
			// the Bundle under "uri".
			Uri uri = Uri.parse(Weibo.URL_AUTHENTICATION+"?display=mobile&oauth_token="+requestToken.getToken());
			intent.setClass(m_Acitvity,WeiboLoginActivity.class);
			Bundle bundle = new Bundle();
			bundle.putParcelable("uri", uri);
			bundle.putBoolean("hasShareItem", true);
			bundle.putInt("dialogID", m_DialogID);
			intent.putExtra("Bundle", bundle);
		} catch (WeiboException e) {
			e.printStackTrace();
			// A null result tells onPostExecute to show the error dialog instead of the login
			// screen.
			intent = null;
		}
		return intent;
	}
	@Override
	protected void onPostExecute(Intent result) {
		if(this.isCancelled()){
			return;
		}
		if(progressDialog!=null&&progressDialog.isShowing()){
			progressDialog.dismiss();
			progressDialog = null;
		}
		
		if(result!=null){
			m_Acitvity.startActivityForResult(result,0);
		}else{
			// WeiboDialog.onCreateDialog returns null for id 89, so the activity has to build this
			// dialog itself.
			m_Acitvity.showDialog(89);
		}
	}
	@Override
	protected void onProgressUpdate(Void... values) {
		if(this.isCancelled()){
			return;
		}
		super.onProgressUpdate(values);
	}
}
