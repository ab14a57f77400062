/*
 * Runs the Sina Weibo OAuth login inside a WebView. The launching intent's "Bundle" extra gives
 * the authorisation page uri, a share flag and a dialog id. Session cookies are cleared before
 * that page loads. A navigation to Weibo.URL__CALLBACK followed by "?oauth_token" is intercepted
 * and handed to SyncHandleTask. On a background thread that task completes the verifier and access
 * token exchange, verifies the credentials and stores the user on the application. On success it
 * sets result 273 and finishes; on failure it shows a toast and stays on the page. A load error
 * shows a dialog whose button finishes the activity. When flow counting is on, a record opens when
 * the page loads and is finished in onDestroy.
 */
package com.evleria.enavi.Act;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.evleria.NaviManager;
import com.evleria.base.AppModel;
import com.evleria.base.BaseActivity;
import com.evleria.weibo.RequestToken;
import com.evleria.weibo.User;
import com.evleria.weibo.Weibo;
import com.evleria.weibo.WeiboException;

public class WeiboLoginActivity extends BaseActivity {

	private WebView m_WebView = null;
	
	private static final int DIALOG_NET_ERROR = 1;
	
	/**
	 * These three values are filled only from the launching bundle; dialogID matters only when
	 * hasShareItem is true.
	 */
	private boolean hasShareItem = false;
	private int dialogID;
	private Uri uri = null;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView for the window progress bar to exist.
		requestWindowFeature(Window.FEATURE_PROGRESS);	
		m_WebView = new WebView(this);
		setContentView(m_WebView);
		
		initWebview();		
	}
	
	private void initWebview(){
		WebSettings webSettings = m_WebView.getSettings(); 
		webSettings.setJavaScriptEnabled(true); 	
		webSettings.setTextSize(WebSettings.TextSize.NORMAL);		
        webSettings.setUseWideViewPort(true); 
        m_WebView.setWebViewClient(new WebViewClient() { 
        @Override 
        public boolean shouldOverrideUrlLoading(WebView view, String url) { 
        	// The isFinishing check stops a new token task from starting once the activity is
        	// closing. Every other URL loads in this same WebView, and returning true keeps the
        	// system from handling it.
        	if(! isFinishing() && url.startsWith(Weibo.URL__CALLBACK + "?oauth_token"))
        	{
	        		new SyncHandleTask().execute(url);
        	}
        	else
        	{
        		view.loadUrl(url);
        	}
            return true; 
        }
        
        @Override 
        public void onReceivedError(WebView view, int errorCode, 
            String description, String failingUrl) { 
            showDialog(DIALOG_NET_ERROR); 
        } 
    }); 
 
 
        m_WebView.setWebChromeClient(new WebChromeClient() { 
            public void onProgressChanged(WebView view, int newProgress) { 
                // The window progress feature uses a 0 to 10000 scale and WebView reports 0 to
                // 100, so 50 percent becomes 5000.
                WeiboLoginActivity.this.getWindow().setFeatureInt(Window.FEATURE_PROGRESS, newProgress*100); 
                super.onProgressChanged(view, newProgress); 
            } 
        }); 
		
		 Intent intent = getIntent();
       
       Bundle bundle = intent.getBundleExtra("Bundle");
       // Without the bundle nothing is loaded and the WebView stays blank.
       if(bundle != null){
    	   hasShareItem = bundle.getBoolean("hasShareItem", false);
    	   dialogID = bundle.getInt("dialogID");
    	   uri = (Uri) bundle.getParcelable("uri");
    	   if(AppModel.IsNeedFlowCount())
    		   NaviManager.getInstance().getFlowCount().addRecord(uri.toString(), false, true);
           CookieSyncManager.createInstance(this);
           CookieSyncManager.getInstance().startSync();
           // Clears session cookies so the authorisation page opens without cookies from an
           // earlier session.
           CookieManager.getInstance().removeSessionCookie();
           m_WebView.loadUrl(uri.toString());
       }
	}
	
    @Override
    protected Dialog onCreateDialog(int id) {
    	Dialog dialog;
        switch(id) {
            case DIALOG_NET_ERROR:
            {
								// The only button finishes the activity. The key listener consumes
								// the search key and lets other keys take their default handling.
								dialog = new AlertDialog.Builder(this)
								.setTitle("提示")
								.setMessage("网络连接异常，请稍后再试！")
								.setPositiveButton("确定", new 	DialogInterface.OnClickListener() 
								{
									public void onClick(DialogInterface dialog,int whichButton)
									{											
											finish();
									}
								})  
			    				.setOnKeyListener(new DialogInterface.OnKeyListener(){
			    					public boolean onKey(DialogInterface dialog, int keyCode,KeyEvent event) {
			    						if (keyCode == KeyEvent.KEYCODE_SEARCH)
			    							return true;
			    						return false;
			    					}
			    				}).create();
	
        	}
            break; 
            default: 
            	dialog = super.onCreateDialog(id);
        }
        return dialog; 
    } 
	
    @Override
    public void onDestroy() {
		// uri is non-null only when a bundle was received, which is also the only case in which a
		// flow record was opened.
		if(AppModel.IsNeedFlowCount() && uri != null)
			NaviManager.getInstance().getFlowCount().finishRecord(uri.toString());
    	super.onDestroy();
    }
	
	private class SyncHandleTask extends AsyncTask<String, Void, Boolean>{

		private ProgressDialog progressDialog;
		
		@Override
		protected void onPreExecute() {
			progressDialog = new ProgressDialog(WeiboLoginActivity.this);
			progressDialog.setTitle("请稍候");
			progressDialog.setMessage("正在等待新浪微博服务器授权……");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){

				@Override
				public void onCancel(DialogInterface dialog) {
					// Cancelling the progress dialog, for example with the back key, cancels the
					// task and interrupts its thread.
					cancel(true);
				}
			});
			progressDialog.show();
		}
		
		@Override
		protected void onProgressUpdate(Void... values) {
			if(isCancelled())
				return;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			if(isCancelled())
				return;
			if(progressDialog != null && progressDialog.isShowing()){
				progressDialog.dismiss();
				progressDialog = null;
			}
			if(result){
				// The map activity is asked to show dialog 2052 only when the launch bundle
				// flagged a pending share with that id.
				if(hasShareItem && dialogID == 2052)
					NaviManager.getInstance().getMapActivity().showDialog(dialogID);
				Toast.makeText(WeiboLoginActivity.this, "绑定成功！", Toast.LENGTH_SHORT).show();
				// Result code 273 tells the caller the binding succeeded.
				WeiboLoginActivity.this.setResult(273);
				WeiboLoginActivity.this.finish();
			}
			else
				Toast.makeText(WeiboLoginActivity.this, "由于网络异常绑定失败，请点击授权重试", Toast.LENGTH_SHORT).show();
		}

		@Override
		protected Boolean doInBackground(String... params) {
			String url = params[0];
			Uri uri = Uri.parse(url);
			// The callback URL carries the OAuth verifier, so it is not logged
			Log.e("sinber", "doInBackground");

			Weibo weibo = Weibo.getInstance();
			// The request token comes from the Weibo singleton; only the verifier is read from the
			// callback URL's oauth_verifier parameter.
			String oauthVerifier;
			try {
				RequestToken requestToken = weibo.getRequestToken();
				oauthVerifier = uri.getQueryParameter("oauth_verifier");
				requestToken.setVerifier(oauthVerifier);
				weibo.generateAccessToken(WeiboLoginActivity.this, requestToken);

				Log.e("sinber", "verifyCredentials start");
				User user = weibo.verifyCredentials(WeiboLoginActivity.this);
				// A null user leaves the stored account unchanged, yet the task still reports
				// success.
				if(user != null)
					m_App.updateWeiboAccount(user, "sina");
			} catch (WeiboException e1) {
				e1.printStackTrace();
				return false;
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			return true;
		}
		
	}

	@Override
	protected void saveData() {
	}
}
