/*
 * Decides at launch, from the intent extras, whether a new APK is already fully on disk (offer
 * install), partly downloaded (offer a paused resume), or must first be looked up through a web
 * page queried with the key and pack name. Downloads run through a TPInterface. It reports status
 * to updateHandler, and "DOWNLOAD" broadcasts drive the progress bar. The page's JavaScript calls
 * WebViewInterface.load, which posts to webHandler; that parses the reply and opens the download
 * dialog. Fields such as apk, name, all_size, file, tp and startDownload are shared by all these
 * callbacks. Every exit goes through startActivity(), which hands the launch extras to Main and
 * finishes.
 */
package com.evleria.onenavi;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnCancelListener;
import android.content.DialogInterface.OnKeyListener;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.HttpAuthHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.mellerex.network.stat.NetStat;
import com.evleria.R;
import com.evleria.navi.Main;
import com.evleria.navi.MainInfo;
import com.evleria.navi.update.Utils;
import com.evleria.navi.update.netcheck.TPInterface;
import com.evleria.widget.EnaviWebview;

import java.io.File;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

public class UpdateActivity  extends Activity {

	/**
	 * Ids passed to showDialog/removeDialog and matched by the switch in onCreateDialog.
	 */
	private static final int DIALOG_EXIT = 0;
	private static final int DIALOG_UPDATE = 1;
	private static final int DIALOG_INSTALL = 2;
	private static final int DIALOG_UPDATE_WEB = 3;
	private static final int NO_DATA = 4;
	private static final int DIALOG_FAIL = 5;

	private WebView webView;
	/**
	 * Download address; once the file name has been taken from it, simInfo is appended, so the
	 * local name never carries that suffix.
	 */
	private String apk = null;
	private String key = null;
	private String pack = null;
	private String simInfo = null;
	private TextView percent;
	private ProgressBar bar = null;
	/**
	 * Expected byte length, from the "all_size" extra or the FILESIZE reply field; 0 is treated as
	 * unknown by the progress and start-button guards.
	 */
	private double all_size = 0;
	private String name = null;
	private String version = null;
	private File file = null;
	private Bundle mBundle = null;
	private NumberFormat nf;
	private TextView textview_net;
	private TPInterface tp;
	private Button atonce_up, down_state;
	private Utils tools;
	/**
	 * When true, creating DIALOG_UPDATE resumes the download at once; it is set false when a
	 * partial file is found at launch, so the user must press the button.
	 */
	private boolean startDownload = true;
	/**
	 * @see android.app.Activity#onCreate(Bundle)
	 */
	@Override
    protected void onCreate(Bundle savedInstanceState) {
		// Formats megabyte figures with one decimal, e.g. 5242880 bytes / 1024 / 1024 = 5.0 gives
		// "5.0".
		nf = new DecimalFormat("###0.0");
		mBundle = getIntent().getExtras();
		simInfo = MainInfo.GetInstance().getSimInfo(this);
		if (mBundle != null) {
			// 获取下载地址
			apk = mBundle.getString("apk");
			if (apk != null) {
				// Takes the last path segment as the local file name, e.g. "dir/sub/app.apk" gives
				// "app.apk".
				String[] temp = apk.split("/");
				name = temp[temp.length-1];
				apk = apk+simInfo;
			}

			// 获取版本号
			version = mBundle.getString("version");
			// 获取KEY和包名
			key = mBundle.getString("key");
			pack = mBundle.getString("pack");
			// 获取文件大小
			String mSize = mBundle.getString("all_size");
			if (mSize != null) {
				// A non-numeric size extra makes parseDouble throw NumberFormatException.
				all_size = Double.parseDouble(mSize);
			}
			file = new File(MainInfo.GetInstance().GetDataPath() + "apk");
			File file_apk = (name != null) ? new File(file, name) : null;
			// A file whose length equals a nonzero expected size counts as complete; a shorter one
			// counts as partial; a missing, longer or unknown-size file falls through to a fresh
			// lookup or download.
			if (file_apk != null && file_apk.exists() && file_apk.length() == all_size
					&& all_size != 0) {
				showDialog(DIALOG_INSTALL);
			} else if(file_apk != null && file_apk.exists() && file_apk.length() < all_size){
				startDownload = false;
				showDialog(DIALOG_UPDATE);
			} else {
				// The web lookup wins when key and pack are both given; the cached dialog is
				// removed first so it is rebuilt around the newly created webView.
				if(key != null && pack != null){
					startDownload = true;
					initWebView();
					removeDialog(DIALOG_UPDATE_WEB);
					showDialog(DIALOG_UPDATE_WEB);
				}else if (apk != null){
					startDownload = true;
					showDialog(DIALOG_UPDATE);
				}else {
					// No usable update data, so go straight on to Main.
					startActivity();
				}
			}
		} else {
			startActivity();
		}
		super.onCreate(savedInstanceState);
	}

	/**
	 * Exposed to page JavaScript as "message"; calls arrive on a WebView background thread, so
	 * results are posted to webHandler rather than touching dialogs here.
	 */
	public class WebViewInterface {
		@JavascriptInterface
		public void load(String msg) {
			Message message = new Message();
			// what 2 means no update (null or the literal "null"); what 1 means storage not
			// mounted; what 0 carries the reply text in obj.
			if (msg == null || msg.equals("null")) {
				message.what = 2;
			} else {
				if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
					message.obj = msg;
				} else {
					message.what = 1;
				}
			}
			webHandler.sendMessage(message);
		}
	}

	@Override
	protected void onStop() {
		// Pairs with the registration in onResume, so progress broadcasts are only handled while
		// the activity is visible.
		unregisterReceiver(state_listener);
		super.onStop();
	}
	
	@Override
	public void onResume(){
        super.onResume();
        if(MainInfo.GetInstance().IsNeedNetStat()){
        	// Page statistics are reported only when MainInfo enables them.
        	NetStat.onResumePage();
        }
        IntentFilter filter = new IntentFilter();
    	filter.addAction("DOWNLOAD");
    	this.registerReceiver(state_listener, filter);
    }
	
	// 接收下载的消息
	Handler updateHandler = new Handler(new Handler.Callback() {
		@Override
		public boolean handleMessage(Message msg) {
				atonce_up.setText("开始");
	    		switch (msg.what) {
	    		case 0:
	    			Toast.makeText(UpdateActivity.this, "链接错误", Toast.LENGTH_LONG).show();
	    			break;
	    		case 1:
	    				removeDialog(DIALOG_UPDATE);
	    				// On finish, the downloaded count must equal the expected size exactly;
	    				// any mismatch shows DIALOG_FAIL.
	    				if (tp.getCount() == all_size) {
	    					showDialog(DIALOG_INSTALL);
	    				}else {
	    					showDialog(DIALOG_FAIL);
	    				}
	    			break;
	    		case 2: 
	    				Toast.makeText(UpdateActivity.this, "下载失败，请检查网络", Toast.LENGTH_LONG).show();
	    			break;
	    		case 6:
	    			Toast.makeText(UpdateActivity.this, "下载文件出错，请重新下载", Toast.LENGTH_LONG).show();
	    			break;	
	    			
	    		case 5:
					Toast.makeText(UpdateActivity.this, "继续下载出错，正在重新下载", Toast.LENGTH_LONG).show();
					if (tp != null) {
						// A failed resume is retried by pausing and starting the whole download
						// again.
						tp.pause();
						tp.start(apk);
					}
					break;
	    		default:
	    			break;
	    		}
	    		return false;
	    	}
		});

	/**
	 * On a "DOWNLOAD" broadcast with flag true, refreshes the progress on the UI thread, e.g.
	 * 2621440 of 5242880 bytes gives 50 and "50% (2.5M/5.0M)".
	 */
	private BroadcastReceiver state_listener = new BroadcastReceiver(){

		@Override
		public void onReceive(Context context, Intent intent){
			boolean get = intent.getBooleanExtra("flag", false);
			if(get == true){
				runOnUiThread(new Runnable(){

					public void run(){
						if (tp != null) {
							long cur = tp.getCount();
							// Skipped when the size is 0 or -1, so no percentage is derived from
							// an unknown size.
							if (all_size != 0 && all_size != -1) {
								int per = (int) (100 * cur / all_size);
								bar.setProgress(per);
								percent.setText("已完成" + per + "% ("
										+ nf.format(tp.getCount() / 1024.0 / 1024.0)
										+ "M/" + nf.format(all_size / 1024.0 / 1024.0)
										+ "M)");
							}
						}
					}
				});
			}
		}
	};

	/**
	 * Because removeDialog discards the cached instance, DIALOG_UPDATE is rebuilt on each show and
	 * rebinds bar, percent and atonce_up, which the handler and receiver then use.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_EXIT:
			dialog = new AlertDialog.Builder(this)
					.setIcon(R.drawable.lefticon)
					.setTitle("注意")
					.setMessage("您确定要退出吗？")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							UpdateActivity.this.finish();
							ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
							am.restartPackage(getPackageName());
							MainInfo.GetInstance().Exit();
							MainInfo.GetInstance().finalize();
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int whichButton) {

						}
					})
					.setOnKeyListener(new OnKeyListener() {
						// Returning false for Back lets the default handling cancel the dialog;
						// every other key is consumed. The other dialogs use the same listener.
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								return false;
							}
							return true;
						}
					}).create();
			break;
		case DIALOG_UPDATE: // 下载弹框
				LayoutInflater in = LayoutInflater.from(this);
				// 关联下载对话框的布局文件
				View layout = in.inflate(getResources().getLayout(
						R.layout.tools_netupdate_page), null);
				textview_net = (TextView) layout.findViewById(R.id.textview_net);
				atonce_up = (Button) layout.findViewById(R.id.atonce_up);
				bar = (ProgressBar) layout.findViewById(R.id.progressbar);
				percent = (TextView) layout.findViewById(R.id.percent);
				down_state = (Button) layout.findViewById(R.id.down_state);
				atonce_up.setEnabled(true);
				textview_net.setText("正在下载: \n" + "语音导航Android版 v" + version);
				// tp is created once per activity, so rebuilding the dialog keeps the download
				// state; the "apk" data directory is created before setData if it is missing.
				if (tp == null) {
					// 当TP为空时，创建下载接口
					tp = new TPInterface(updateHandler);
					file = new File(MainInfo.GetInstance().GetDataPath() + "apk");
					if (!file.exists()) {
						file.mkdirs();
					}
					tp.setData(this, file, name);
				}
				
				if (all_size != 0 && all_size != -1) {
					// Starts the bar at the bytes already held, so a resumed partial file shows
					// its existing percentage.
					int per = (int) (100 * tp.getCount() / all_size);
					bar.setProgress(per);
					percent.setText("已完成" + per + "% ("
							+ nf.format(tp.getCount() / 1024.0 / 1024.0)
							+ "M/" + nf.format(all_size / 1024.0 / 1024.0)
							+ "M)");
				}
				
				
				if (startDownload) {
					// Checks free space for the remaining bytes only, e.g. a 10 MB file with 4 MB
					// done needs 6 MB; on success the download continues from the current count.
					boolean temps = checkAvaliable(tp, file.getAbsolutePath(), all_size - tp.getCount());
					if (temps) {
						tp.continued(apk);
						atonce_up.setText("暂停");
					}else {
						atonce_up.setText("开始");
					}
				}else {
					atonce_up.setText("开始");
				}
				atonce_up.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// Does nothing when the size is unknown or space is short, in which case
						// checkAvaliable shows a toast. Otherwise it pauses a running download, or
						// picks by count: equal installs then opens Main, 0 starts, in between
						// continues, above the size restarts.
						if (all_size <= 0 || !checkAvaliable(tp, file.getAbsolutePath(), all_size - tp.getCount())) {
						}else {
							
							if (tp.isDownloading()) {
								atonce_up.setText("开始");
								tp.pause();
							} else {
								atonce_up.setText("暂停");
								if(tp.getCount() == all_size){
									removeDialog(DIALOG_UPDATE);
									if (file != null && file.exists()) {
										new Utils(UpdateActivity.this).install(name,
												file.getAbsolutePath());
									}
									startActivity();
								} else if (tp.getCount() == 0) {
									tp.start(apk);
								} else if(tp.getCount() > 0 && tp.getCount() < all_size){
									tp.continued(apk);
								}else if (tp.getCount() > all_size) {
									tp.pause();
									tp.start(apk);
								}
							}
						}
					}
				});
			
				// Abandons the download: pause, drop the dialog and go on to Main.
				down_state.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						tp.pause();
						removeDialog(DIALOG_UPDATE);
						startActivity();
					}
				});
			
				dialog = new AlertDialog.Builder(this)
						.setIcon(R.drawable.lefticon).setView(layout)
						.setTitle("下载新版本")
						.setOnCancelListener(new OnCancelListener() {

							// Cancelling with Back behaves like the abandon button.
							public void onCancel(DialogInterface dialog) {
								tp.pause();
								removeDialog(DIALOG_UPDATE);
								startActivity();
							}
						}).setOnKeyListener(new OnKeyListener() {
							public boolean onKey(DialogInterface dialog,
									int keyCode, KeyEvent event) {
								switch (keyCode) {
								case KeyEvent.KEYCODE_BACK:
									return false;
								}
								return true;
							}
						}).create();
				break;
		
		case DIALOG_INSTALL: // 安装弹框
			dialog = new AlertDialog.Builder(this).setTitle("下载完成")
					.setMessage("语音导航Android版 v" + version + "下载完成，是否立即安装?")
					.setPositiveButton("安装", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							// Installs from the "apk" directory using the stored file name; Main
							// is opened later through onActivityResult or the cancel paths.
							if (file != null && file.exists()) {
								new Utils(UpdateActivity.this).install(name,file.getAbsolutePath());
							}
						}
					})
					.setNegativeButton("取消", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							startActivity();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							startActivity();
						}
					})
					.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								return false;
							}
							return true;
						}
					}).create();
			break;
		// Hosts the webView built by initWebView, which must run before this dialog is shown;
		// cancelling leaves for Main and then destroys the view.
		case DIALOG_UPDATE_WEB:
			dialog = new Builder(this)
					.setTitle("发现新版本")
					.setView(webView)
					.setInverseBackgroundForced(true)
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							removeDialog(DIALOG_UPDATE_WEB);
							startActivity();
							webView.destroy();
						}
					})
					.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								 return false;
							}
							return true;
						}
					})
					.create();
			break;
		// Shown when external storage is not mounted; the button cancels the dialog, so onCancel
		// opens Main.
		case NO_DATA:
			Builder builder = new Builder(this);
			builder.setNegativeButton("确定",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialogInterface, int i) {
							dialogInterface.cancel();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							startActivity();
						}
					})
					.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								 return false;
							}
							return true;
						}
					});
			builder.setMessage("SD卡缺失或不可读。");
			builder.setTitle("警告");
			dialog = builder.create();
			break;
		// Both confirming and cancelling call tp.delete before returning to Main.
		case DIALOG_FAIL:
			dialog = new AlertDialog.Builder(this)
					.setTitle("下载失败")
					.setMessage("文件已损坏!")
					.setPositiveButton("确定", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							removeDialog(DIALOG_FAIL);
							tp.delete();
							startActivity();
						}
					})
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							removeDialog(DIALOG_FAIL);
							tp.delete();
							startActivity();
						}
					})
					.setOnKeyListener(new OnKeyListener() {
						public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
							switch (keyCode) {
							case KeyEvent.KEYCODE_BACK:
								return false;
							}
							return true;
						}
					}).create();
			break;
		}	
		return dialog;
		
	}
	
	/**
	 * Sets up the WebView with JavaScript and the "message" bridge, then loads the update server
	 * with the installed version, pack and key.
	 */
	private void initWebView(){
		webView = new WebView(this);
		webView.setHorizontalScrollBarEnabled(true);
		webView.setVerticalScrollBarEnabled(true);
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		setting.setLoadWithOverviewMode(false);
		setting.setSupportZoom(true);
		webView.addJavascriptInterface(new WebViewInterface(), "message");
		if(tools==null){
			tools=new Utils(this);
		}
		String old_version = tools.getInstalledVersion();
		// Dots become underscores in the query value, e.g. "2.1.3" becomes "2_1_3".
		old_version = old_version.replace(".", "_");
		webView.setWebViewClient(new WebViewClient(){
			
			// 别的站点的链接交给浏览器
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The returned value decides whether the WebView skips loading the URL itself; the
				// update server address is handed over for comparison.
				return EnaviWebview.openedInBrowser(UpdateActivity.this, url, getString(R.string.update_server));
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}

			@Override
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
			}


			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
			}
			
			@Override
			public void onReceivedHttpAuthRequest(WebView view,
					HttpAuthHandler handler, String host, String realm) {
				super.onReceivedHttpAuthRequest(view, handler, host, realm);
			}
		});
		// Keeps the dialog's page at least half the screen height.
		webView.setMinimumHeight(this.getResources().getDisplayMetrics().heightPixels / 2);
		// simInfo is appended straight after the key value, with no separator of its own.
		webView.loadUrl(getString(R.string.update_server)+"?OLDVERSION="+old_version+"&PACK="+pack+"&KEY="+key+simInfo);
	}
	
	/**
	 * Runs on the UI thread. It always drops the web dialog first, then acts on the code posted by
	 * WebViewInterface.load.
	 */
	Handler webHandler = new Handler() {
		@Override
		public void handleMessage(Message message) {
			removeDialog(DIALOG_UPDATE_WEB);
			if (message.what == 1) {
				showDialog(NO_DATA);
			} else if (message.what == 2) {
				startActivity();
			} else {
				String sRes = null;
				if(message.obj != null){
					sRes = message.obj.toString();
				}
				// An empty reply only shows a toast and leaves the user on this activity.
				if ((sRes == null) || (sRes.equals(""))) {
					Toast.makeText(UpdateActivity.this, "代码开发ing...", Toast.LENGTH_LONG).show();
				} else {
					// The reply is ";"-separated name=value pairs; a three-part pair is rejoined
					// so one "=" in a value survives, e.g. "FILENAME=a?b=c" maps to "a?b=c", and
					// pairs with more parts are dropped.
					String para[] = sRes.split(";");
					HashMap<String, String> hmRes = new HashMap<String, String>();
					for (int i = 0; i < para.length; i++) {
						if (para[i] == null)
							continue;
						String pv[] = para[i].split("=");
						if ((pv != null) && (pv.length == 2))
							hmRes.put(pv[0], pv[1]);
						else if ((pv != null) && (pv.length == 3))
							hmRes.put(pv[0], pv[1] + "=" + pv[2]);
					}
					String strTemp = hmRes.get("RES");
					// Without a RES field nothing is shown and super.handleMessage is skipped.
					if (strTemp == null)
						return;
					// A non-numeric RES throws NumberFormatException.
					int nRes = Integer.parseInt(strTemp);
					if (nRes == 0) {
						// RES 0 replaces the download fields the same way onCreate does, then
						// opens the download dialog with an automatic start.
						apk = hmRes.get("FILENAME");
						String[] temp = apk.split("/");
						name = temp[temp.length-1];
						apk = apk+simInfo;
						version = hmRes.get("VER");
						key = hmRes.get("KEY");
						pack = hmRes.get("PACK");
						if (hmRes.get("FILESIZE") != null) {
							// FILESIZE is parsed as int, so a value above Integer.MAX_VALUE
							// throws.
							all_size = Integer.parseInt(hmRes.get("FILESIZE"));
						}
						startDownload = true;
						showDialog(DIALOG_UPDATE);
					} else {
						if (hmRes.get("REASON") != null) {
							Toast.makeText(UpdateActivity.this, hmRes.get("REASON"), Toast.LENGTH_LONG).show();
						}
					}
				}
			}
			super.handleMessage(message);
		}
	};
	
	/**
	 * Forwards the original launch extras to Main and finishes this activity.
	 */
	private void startActivity(){
		Intent intent = new Intent();
		if (mBundle != null) {
			intent.putExtras(mBundle);
		}
		intent.setClass(this, Main.class);
		startActivity(intent);
		finish();
	};
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Returning from any started activity leads on to Main.
		startActivity();
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private boolean checkAvaliable(TPInterface inter, String path, double size){
		// The size is truncated to long; on failure the toast shows the needed megabytes
		// unformatted.
		if (!inter.checkAvailable(path, (long) size)) {
			Toast.makeText(UpdateActivity.this, "T卡中间不足 " + size / 1024.0 / 1024.0 + " M，请清理T卡空间后再下载", Toast.LENGTH_LONG).show();
			return false;
		}
		return true;
	}

	@Override
	protected void onPause(){
        String name = this.getClass().getName();
        if(MainInfo.GetInstance().IsNeedNetStat()){
        	// The page name keeps its leading dot, e.g. ".UpdateActivity".
        	NetStat.onPausePage(name.substring(name.lastIndexOf(".")));
        }
        super.onPause();
	}
    
}
