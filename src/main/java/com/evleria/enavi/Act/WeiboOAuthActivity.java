/*
 * Lets the user bind or unbind a Sina Weibo account and shows the current binding state. On each
 * resume it reads the saved screen name and token expiry from the application object.
 * refreshAccountView turns these into two labels and sets isAccountBound; a token whose expiry
 * time has passed counts as unbound. Tapping the account row opens a menu whose single entry
 * depends on isAccountBound: remove goes through a confirmation dialog to removeWeibo, while bind
 * starts WeiboAuth.authorize. On success, the callback stores the token and runs
 * SyncGetUserInfoTask, which fetches and saves the user off the UI thread and then refreshes the
 * labels.
 */
package com.evleria.enavi.Act;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.MapConstants;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.sinaAPI.Base64Util;
import com.evleria.sinaAPI.WeiboAuth;
import com.evleria.sinaAPI.WeiboAuthCallback;
import com.evleria.sinaAPI.WeiboException;
import com.evleria.sinaAPI.WeiboRequestException;
import com.evleria.sinaAPI.WeiboToken;
import com.evleria.sinaAPI.WeiboUser;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;
import com.evleria.widget.SingleGearLoadingDialog;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class WeiboOAuthActivity extends BaseActivity {

	/**
	 * Dialog ids like this one go to showDialog, and onCreateDialog switches on them to build the
	 * matching dialog.
	 */
	private static final int DIALOG_NET_ERROR = 3;
	private static final String CONSUMER_KEY = "YOUR_APP_KEY";
	private static final String CONSUMER_SECRET = "YOUR_APP_SECRET";
	Intent intent;
	/**
	 * Only refreshAccountView sets this flag; onCreateDialog reads it to choose the menu entry and
	 * what tapping it does.
	 */
	private boolean isAccountBound = false;
	private static final int DIALOG_CLICK_MENU = 1;
	private static final int DIALOG_REMOVE_ACCOUNT = 2;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_weibo_account);
		// Clicking anywhere on the account row opens the bind/remove menu.
		RelativeLayout item = (RelativeLayout) this.findViewById(R.id.ly_sina_account);
		View.OnClickListener listener = new View.OnClickListener() {
			public void onClick(View v) {
				showDialog(DIALOG_CLICK_MENU);
			}
		};
		item.setOnClickListener(listener);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reading the stored name on every resume keeps the labels current after returning from
		// another screen.
		String username = m_App.getWeiboUserScreenName("sina");
		refreshAccountView(username);
	}

	@Override
	protected void saveData() {
	}

	/**
	 * A null str or an expired token shows the unbound labels. For example, with an expiry of 1000
	 * ms and a current time of 2000 ms, str becomes null and the row reads unbound even if a name
	 * is saved.
	 */
	public void refreshAccountView(String str) {
		TextView accountTextview = (TextView) findViewById(R.id.tv_sina_name);
		TextView bindTextview = (TextView) findViewById(R.id.iv_sina_status);
		long tokenExpire = m_App.getWeiboTokenExpires("sina");
		if (System.currentTimeMillis() >= tokenExpire) {
			str = null;
		}
		if (str != null) {
			str = str + "的微博";
			accountTextview.setText(str);
			bindTextview.setText("已绑定");
			isAccountBound = true;
		} else {
			accountTextview.setText("新浪微博");
			bindTextview.setText("未绑定");
			isAccountBound = false;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Managed dialogs are cached by id after the first build, so the menu and confirmation
		// dialogs call removeDialog to force a rebuild that reflects the current isAccountBound.
		Dialog dialog;
		CustomAlertDialog alertDialog;
		switch (id) {
		case DIALOG_CLICK_MENU:
			MenuListAdapter adapter = new MenuListAdapter(this, R.layout.ui_simple_list_item);

			// The menu holds exactly one entry, so position 0 is the only selection the click
			// handler can receive.
			if (isAccountBound) {
				adapter.addItem("  移除帐号");
			} else {
				adapter.addItem("  绑定帐号");
			}

			dialog = alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle("微博帐号设置");
			alertDialog.setAdapter(adapter, -1, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// Dropping the cached menu first means the next showDialog rebuilds it with
					// the new binding state.
					removeDialog(DIALOG_CLICK_MENU);
					switch (which) {
					case 0:
						if (isAccountBound) {
							showDialog(DIALOG_REMOVE_ACCOUNT);
						} else {
							WeiboAuth weiboAuth = WeiboAuth.getInstance();
							weiboAuth.setKeys(CONSUMER_KEY, CONSUMER_SECRET);
							weiboAuth.setRedirectUrl("https://api.weibo.com/oauth2/default.html");
							// The outcome arrives later through weiboAuthDialogListener, not as a
							// return value.
							weiboAuth.authorize(WeiboOAuthActivity.this, new weiboAuthDialogListener());
						}
					default:
						break;
					}
				}
			}).setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel(DialogInterface dialog) {
					removeDialog(DIALOG_CLICK_MENU);
				}
			});
			alertDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
				}
			});
			break;

		case DIALOG_REMOVE_ACCOUNT:
			dialog = alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle("系统提示");
			alertDialog.setMessage("确定移除此帐号？").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					// The stored account is cleared first, and refreshAccountView is then passed
					// null so the labels switch to unbound without re-reading storage.
					m_App.removeWeibo("sina");
					refreshAccountView(null);
					removeDialog(DIALOG_REMOVE_ACCOUNT);
					CustomToast.makeToast(WeiboOAuthActivity.this, "帐号已删除！", Toast.LENGTH_SHORT).show();
				}
			}).setNegativeButton("取消", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					removeDialog(DIALOG_REMOVE_ACCOUNT);
				}
			});
			break;
		case DIALOG_NET_ERROR:
			dialog = alertDialog = new CustomAlertDialog(this);
			alertDialog.setTitle("提示");
			alertDialog.setMessage("网络连接异常，请稍后再试！").setPositiveButton("确定", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {

				}
			});
			break;
		// This loading dialog is also published through the static MapConstants.widget, so code
		// outside this activity can reach it.
		case 3841:
			MapConstants.widget = new SingleGearLoadingDialog(this);
			MapConstants.widget.setTitleText(EnaviAplication.getInstance().getResources().getString(R.string.ui_wait));
			MapConstants.widget.setMessageText("正在于新浪微博服务器进行通信...");
			MapConstants.widget.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {

				}
			});
			dialog = MapConstants.widget;
			break;

		default:
			// Ids not handled here are left to the superclass.
			dialog = super.onCreateDialog(id);
		}
		return dialog;
	}

	/**
	 * 异步获取并保存新浪微博用户信息
	 */
	private class SyncGetUserInfoTask extends AsyncTask<Void, Void, WeiboUser> {
		/**
		 * Created and shown in onPreExecute and dismissed in onPostExecute, both on the UI thread;
		 * cancelling it cancels the task.
		 */
		private SingleGearLoadingDialog progressDialog;
		private String token;
		private Activity m_Acitvity;

		public SyncGetUserInfoTask(Activity activity, String token) {
			m_Acitvity = activity;
			this.token = token;
		}

		@Override
		protected WeiboUser doInBackground(Void... params) {
			WeiboAuth weiboAuth = WeiboAuth.getInstance();
			// The two fetches run one after the other because the user lookup needs the uid from
			// the first call.
			String uid = Base64Util.fetchUid(m_Acitvity, token, weiboAuth.getAppKey());
			WeiboUser user = new WeiboUser();
			user = Base64Util.fetchUser(m_Acitvity, token, uid, weiboAuth.getAppKey());
			// The user is saved on the background thread, and a null result leaves the stored
			// binding untouched.
			if (user != null) {
				((EnaviAplication) (m_Acitvity.getApplicationContext())).saveWeiboAuth(user, "sina");
			}
			return user;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		@Override
		protected void onPostExecute(WeiboUser result) {
			// The dialog may already be gone, so it is dismissed only while still showing.
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// When the fetch fails, the labels stay as they were and no message is shown.
			if (result != null) {
				refreshAccountView(result.getScreenName());
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new SingleGearLoadingDialog(m_Acitvity);
			progressDialog.setTitleText("请稍候");
			progressDialog.setMessageText("正在获取用户新浪微博信息……");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
					// Per AsyncTask, a cancelled task gets onCancelled instead of onPostExecute,
					// so the labels are not refreshed.
					SyncGetUserInfoTask.this.cancel(true);
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				super.onProgressUpdate(values);
			}
		}
	}

	/**
	 * Receives the result of WeiboAuth.authorize, and on success takes the token and its lifetime
	 * from the returned bundle.
	 */
	private class weiboAuthDialogListener implements WeiboAuthCallback {

		@Override
		public void onComplete(Bundle values) {
			WeiboAuth weiboAuth = WeiboAuth.getInstance();
			String token = values.getString("access_token");
			String expires_in = values.getString("expires_in");

			// The token is registered on the shared WeiboAuth singleton before the task starts;
			// the task reads the app key from that same instance.
			WeiboToken weiboToken = new WeiboToken(token, CONSUMER_SECRET);
			weiboToken.setExpiresIn(expires_in);
			weiboAuth.setToken(weiboToken);
			ExecutorService exec = Executors.newCachedThreadPool();
			// executeOnExecutor runs the task on this pool instead of AsyncTask's default
			// executor.
			new SyncGetUserInfoTask(WeiboOAuthActivity.this, token).executeOnExecutor(exec);
		}

		@Override
		public void onError(WeiboException e) {
			// Request and auth failures both show a long toast with the exception message, while
			// onCancel does nothing, so the row stays unbound.
			CustomToast.makeToast(getApplicationContext(), "授权失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

		@Override
		public void onCancel() {
		}

		@Override
		public void onWeiboException(WeiboRequestException e) {
			CustomToast.makeToast(getApplicationContext(), "授权失败:" + e.getMessage(), Toast.LENGTH_LONG).show();
		}

	}

	/**
	 * Items are kept in a private list, and getCount and getItem are overridden so the dialog sees
	 * only entries added with addItem.
	 */
	private class MenuListAdapter extends ArrayAdapter<String> {
		private List<String> itemList = new ArrayList<String>();

		public MenuListAdapter(Context context, int textViewResourceId) {
			super(context, textViewResourceId);
		}

		public int getCount() {
			return itemList.size();
		}

		public void addItem(String itemName) {
			itemList.add(itemName);
		}

		public String getItem(int position) {
			return itemList.get(position);
		}

		public long getItemId(int position) {
			// The list position doubles as the item id.
			return position;
		}
	}
}
