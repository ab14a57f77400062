/*
 * Builds a list menu of three or four entries and runs the unsubscribe flow behind the fourth.
 * Picking an entry opens another screen or shows a confirmation dialog. Confirming starts an
 * UnsubscribeThread that reports through handlerUnsubscribe, plus a 30-second Timer that posts a
 * network-failure message if nothing arrives first. The handler cancels that timer on any message,
 * then turns message codes into dialogs built lazily by onCreateDialog. The progress dialog is
 * shared through Constant.progressDialog so the handler can dismiss it, and cancelling it stops
 * both the timer and the thread.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.register.HttpRequest;
import com.evleria.navi.register.UnsubscribeThread;

import java.util.Timer;
import java.util.TimerTask;

public class Self extends NavitoListActivity {
	private static final int DIALOG_UNSUBSCRIBE = 1;
	private static final int DIALOG_UNSUBSCRIBE_PROGRESS = 8;

	/**
	 * Set by the handler from message 21's payload and read when dialog 21's text is built; being
	 * static, it is shared by every instance of this screen.
	 */
	private static String errCode = null;
	/**
	 * The running request and its timeout; the progress dialog's cancel listener stops both, and
	 * the handler cancels the timer on any message.
	 */
	private UnsubscribeThread ut;
	private Timer timer;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uisinglelist);

		String[] CustomItems;
		// When the fee version type equals 256 the fourth entry is left out, so position 3 can
		// never be clicked and the unsubscribe flow cannot be reached.
		if (MainInfo.getCurAppFeeVersionType() == 256) {
			CustomItems = new String[] { "收藏夹", "轨迹管理", "设置" };
		} else {
			CustomItems = new String[] { "收藏夹", "轨迹管理", "设置", "业务退订" };
		}

		SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		// List position equals array index, which onListItemClick relies on when mapping positions
		// to screens.
		for (int i = 0; i < CustomItems.length; i++) {
			adapter.addItem(new SelectItem(getResources().getDrawable(
					R.drawable.lefticon), CustomItems[i], null, false));
		}
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		Intent intent = new Intent();
		// Cases follow the order of CustomItems in onCreate; reordering that array means changing
		// these cases too.
		switch (position) {
		case 0:// 收藏夹
		{
			intent.setClass(Self.this, Collection.class);
			startActivity(intent);
		}
			break;
		case 1:
		// 轨迹管理
		{
			intent.setClass(Self.this, Address.class);
			startActivity(intent);
		}
			break;
		case 2:
		// 设置
		{
			intent.setClass(Self.this, Setting.class);
			startActivity(intent);
		}
			break;
		case 3:
		// 退订提示对话框
		{
			showDialog(DIALOG_UNSUBSCRIBE);
		}
			break;
		}
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_UNSUBSCRIBE:
			dialog = new AlertDialog.Builder(Self.this)
					.setTitle("提示")
					.setMessage("您确定要退订此业务吗？")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// The thread reports back only through handlerUnsubscribe, so
									// the dialogs it triggers are shown on the handler's thread,
									// not on the worker.
									ut = new UnsubscribeThread(
											handlerUnsubscribe);
									ut.start();
									// If no message reaches the handler within 30 seconds, the
									// timer posts what=2 with obj 26. The handler parses that to
									// 26 and shows the network-failure dialog; any earlier message
									// cancels this timer.
									timer = new Timer();
									// 超时后显示网络请求失败对话框
									timer.schedule(new TimerTask() {
										@Override
										public void run() {
											Message message = handlerUnsubscribe
													.obtainMessage(
															2,
															Integer.valueOf(26));
											handlerUnsubscribe
													.sendMessage(message);
										}
									}, 30 * 1000);
								}
							})
					.setNegativeButton(R.string.ui_cancle,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
								}
							})
					.setOnKeyListener(new DialogInterface.OnKeyListener() {
						// Back returns false so the dialog's default handling dismisses it; every
						// other key is consumed and ignored, and the same pattern is used for each
						// dialog below.
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					}).create();
			break;
		case DIALOG_UNSUBSCRIBE_PROGRESS:
			// Stored in the shared Constant field so handler message 4 can dismiss whichever
			// instance is current.
			Constant.progressDialog = new ProgressDialog(Self.this);
			Constant.progressDialog.setTitle("语音导航");
			Constant.progressDialog.setMessage("正在发送退订请求");
			Constant.progressDialog.setIndeterminate(false);
			Constant.progressDialog.setCancelable(true);
			// Cancelling stops the pending timeout and asks the worker to stop, then drops the
			// reference so the next confirmation creates a fresh thread.
			Constant.progressDialog
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						public void onCancel(DialogInterface dialog) {
							if (timer != null) {
								timer.cancel();
							}
							if (ut != null) {
								ut.onStop();
								ut = null;
							}
						}
					});
			dialog = Constant.progressDialog;
			break;
		// Shown by handler message 21; errCode must already be set when this dialog is first
		// built, because the message text is fixed at creation.
		case 21:
			// 退订失败
			dialog = new AlertDialog.Builder(Self.this)
					.setIcon(R.drawable.lefticon)
					.setTitle("提示")
					.setMessage("退订失败，错误代码" + errCode + "。客服:4001234567")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {

								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					}).create();
			break;
		// Ids 24, 25 and 26 are not shown by a literal in this class; they can be reached through
		// message 2, whose obj holds the dialog id.
		case 24:
			// 业务解绑成功
			dialog = new AlertDialog.Builder(Self.this)
					.setTitle("提示")
					.setMessage(
							"退订成功，感谢使用语音导航。" + "(您可以继续使用到本月底)客服:4001234567")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					}).create();
			break;
		case 25:
			dialog = new AlertDialog.Builder(Self.this)
					.setTitle("提示")
					.setMessage("您已经退订，无需再次退订。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
								return false;
							}
							return true;
						}
					}).create();
			break;
		case 26:
			dialog = new AlertDialog.Builder(Self.this)
					.setTitle("提示")
					.setMessage("网络请求失败，请设置网络为wap(互联星空)，如果您开启WIFI，请关闭。")
					.setPositiveButton("确定",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int whichButton) {
									// Opens the APN settings screen with request code 0; its
									// result comes back to onActivityResult.
									startActivityForResult(HttpRequest
											.IntentApnSetting(), 0);
								}
							}).setOnKeyListener(new DialogInterface.OnKeyListener() {
						public boolean onKey(DialogInterface dialog,
								int keyCode, KeyEvent event) {
							if (keyCode == KeyEvent.KEYCODE_BACK) {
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
	 * Created as a field initializer, so it binds to the looper of the thread constructing the
	 * activity. Timer and worker messages are therefore handled there.
	 */
	private Handler handlerUnsubscribe = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
			switch (msg.what) {
			case 2:
				// obj's string form must parse as an int or a NumberFormatException is thrown; for
				// example Integer 26 becomes dialog id 26.
				showDialog(Integer.parseInt(msg.obj.toString()));
				break;
			case 4:
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
				}
				break;
			case 103: // 显示退订进度对话框
				// showDialog reuses a dialog already created for the same id, so removing it first
				// forces onCreateDialog to build a new ProgressDialog and reassign
				// Constant.progressDialog.
				removeDialog(DIALOG_UNSUBSCRIBE_PROGRESS);
				showDialog(DIALOG_UNSUBSCRIBE_PROGRESS);
				break;
			case 21: // 退订失败
				errCode = msg.obj.toString();
				showDialog(21);
				break;
			}
		}
	};

	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Result code 1 from a child screen is passed on to this activity's caller and this screen
		// finishes, so a chain of screens can close together.
		if (resultCode == 1) {
			setResult(1);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}
}
