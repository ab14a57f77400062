/*
 * Builds the dialogs an activity shows while its navigation destination is fetched: a full-screen
 * phone number form, three failure notices and two short number warnings, each chosen by id in
 * createDialog. A valid number is stored in HttpHelper.mdn, and the manager from
 * NaviManager.getShManager() is given the caller's handler and started with startSistantSync. The
 * retry buttons hand over the handler the same way and start startSistantLoad. Warnings go through
 * the activity's managed dialogs, so removeDialog is called first to make showDialog build a fresh
 * one.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.dlg.DialogManager;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;

public class DestinationFetchDialogs {

	/**
	 * Ids run from 0x702 to 0x707; createDialog returns null for any other id, DIALOG_BASE and
	 * DIALOG_BASE + 1 included.
	 */
	public static final int DIALOG_BASE = 0x700;
	public static final int DIALOG_PHONE_INPUT = DIALOG_BASE + 2;
	public static final int DIALOG_NETWORK_ERROR = DIALOG_BASE + 3;
	public static final int DIALOG_FETCH_FAILED = DIALOG_BASE + 4;
	public static final int DIALOG_SERVICE_UNAVAILABLE = DIALOG_BASE + 5;
	public static final int DIALOG_PHONE_EMPTY = DIALOG_BASE + 6;
	public static final int DIALOG_PHONE_INVALID = DIALOG_BASE + 7;


	/**
	 * Each case builds a new dialog. The two warning ids reuse CommonDialogs' titled message
	 * dialog, with its button.
	 */
	public static Dialog createDialog(final Activity activity,
			final Handler handler, int dialogId) {
		Dialog dialog = null;
		switch (dialogId) {

		case DIALOG_PHONE_INPUT:
			dialog = createPhoneDialog(activity, handler);
			break;
		case DIALOG_FETCH_FAILED:
			dialog = createFailedDialog(activity, handler);
			break;
		case DIALOG_NETWORK_ERROR:
			dialog = createNetworkErrorDialog(activity, handler);
			break;
		case DIALOG_SERVICE_UNAVAILABLE:
			dialog = createServiceErrorDialog(activity, handler);
			break;
		case DIALOG_PHONE_EMPTY:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示", "手机号码不能为空", true);
			break;
		case DIALOG_PHONE_INVALID:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示", "手机号码不正确", true);
			break;

		}
		return dialog;
	}


	/**
	 * 确认手机号码的全屏dialog
	 */
	private static Dialog createPhoneDialog(final Activity activity,
			final Handler handler) {

		View customLayout = LayoutInflater.from(activity).inflate(
				activity.getResources().getLayout(
						R.layout.uisistant_confirm_mdn), null);
		// The number already known for the current IMSI is looked up in the app's map; the cast
		// needs the activity to be a BaseActivity. When one is found it is filled in and the hint
		// asks to confirm it, otherwise the box stays empty with an entry hint.
		String mdn = ((BaseActivity) activity).m_App.getMdnMap().get(
				HttpHelper.imsi);
		final EditText phoneInput = (EditText) customLayout
				.findViewById(R.id.sistant_tel);
		Button button = (Button) customLayout.findViewById(R.id.sistant_obtain);
		if (mdn == null) {
			phoneInput.setHint("请输入您的手机号码");
		} else {
			phoneInput.setHint("请确认您的手机号码");
			phoneInput.setText(mdn);
		}
		phoneInput.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// Enter only hides the soft keyboard and is consumed; submitting happens through
				// the IME Done action or the button.
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					InputMethodManager manager = (InputMethodManager) activity
							.getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.hideSoftInputFromWindow(phoneInput.getWindowToken(), 0);
					return true;
				}
				return false;
			}
		});
		// Done is set as the IME action so the keyboard's action key reaches the listener below.
		phoneInput.setImeOptions(EditorInfo.IME_ACTION_DONE);
		phoneInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// Runs the same checks as the button: empty first, then the pattern, then the
				// sync.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (phoneInput.getText() != null
							&& !phoneInput.getText().toString().trim()
									.equals("")) {
						// The empty test trims, but the pattern test uses the raw text: "1"
						// followed by ten more digits (11 characters) passes, while ten digits, or
						// a valid number with a space around it, shows the invalid-number warning.
						if (!phoneInput
								.getText()
								.toString()
								.matches("^(1)\\d{10}$")) {
							activity.removeDialog(DIALOG_PHONE_INVALID);
							activity.showDialog(DIALOG_PHONE_INVALID);
							phoneInput.requestFocus();
						} else {
							// The number and the handler are both set before startSistantSync is
							// called, so both are in place when the sync starts.
							HttpHelper.mdn = phoneInput.getText().toString();
							NaviManager.getInstance().getShManager().setHandler(handler);
							NaviManager.getInstance().getShManager().startSistantSync(activity);
						}
					} else {
						activity.removeDialog(DIALOG_PHONE_EMPTY);
						activity.showDialog(DIALOG_PHONE_EMPTY);
						phoneInput.requestFocus();
					}
					return true;
				}
				return false;
			}
		});

		button.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Mirrors the Done action above step for step.
				if (phoneInput.getText() != null
						&& !phoneInput.getText().toString().trim().equals("")) {
					if (!phoneInput
							.getText()
							.toString()
							.matches("^(1)\\d{10}$")) {
						activity.removeDialog(DIALOG_PHONE_INVALID);
						activity.showDialog(DIALOG_PHONE_INVALID);
						phoneInput.requestFocus();
					} else {
						HttpHelper.mdn = phoneInput.getText().toString();
						NaviManager.getInstance().getShManager().setHandler(handler);
						NaviManager.getInstance().getShManager().startSistantSync(activity);
					}
				} else {
					activity.removeDialog(DIALOG_PHONE_EMPTY);
					activity.showDialog(DIALOG_PHONE_EMPTY);
					phoneInput.requestFocus();
				}
			}
		});

		// Full-screen style; the search key is consumed and cancelling runs no extra step.
		Dialog dialog = new Dialog(activity, R.style.Dialog_Fullscreen);
		dialog.setContentView(customLayout);

		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				}
				return false;
			}
		});

		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialog) {

			}
		});

		return dialog;
	}

	private static Dialog createFailedDialog(final Activity activity,
			final Handler handler) {
		View customLayout = LayoutInflater.from(activity).inflate(
				activity.getResources().getLayout(R.layout.uisistant_fail),
				null);
		TextView textView = (TextView) customLayout
				.findViewById(R.id.sistant_msg);
		// The left button starts the load again with the caller's handler; the right button shows
		// DialogManager's call dialog.
		TextView clickButton = (TextView) customLayout
				.findViewById(R.id.btn_left);
		TextView dialButton = (TextView) customLayout
				.findViewById(R.id.btn_right);

		textView.setText("导航目的地获取失败，未发现任何目的地信息，请“重新获取”，或者请“重新拨打”客服电话进行设置。");
		clickButton.setText("重新获取");
		dialButton.setText("重新拨打");

		clickButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NaviManager.getInstance().getShManager().setHandler(handler);
				NaviManager.getInstance().getShManager().startSistantLoad(activity);
			}
		});
		dialButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				activity.showDialog(DialogManager.DIALOG_SISTANT_CALL);
			}
		});

		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle("获取失败");
		dialog.addContentView(customLayout);

		return dialog;
	}

	private static Dialog createNetworkErrorDialog(final Activity activity,
			final Handler handler) {

		// Two buttons: a cancel button and a retry button that hands the caller's handler to the
		// manager before startSistantLoad.
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle("获取失败");
		dialog.setMessage("导航目的地获取失败，网络连接错误，请检查您的网络设置后再试。");
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface alertDialog, int which) {
					}
				});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface alertDialog, int which) {
						alertDialog.dismiss();
					}
				});
		dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface alertDialog, int which) {
				NaviManager.getInstance().getShManager().setHandler(handler);
				NaviManager.getInstance().getShManager().startSistantLoad(activity);
			}
		});

		return dialog;
	}

	private static Dialog createServiceErrorDialog(final Activity activity,
			final Handler handler) {

		// Built like the network error dialog, with the same buttons and retry; only the message
		// differs.
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle("获取失败");
		dialog.setMessage("导航目的地获取失败，服务暂时不可用，请稍后再试。");
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface alertDialog, int which) {
					}
				});
		dialog.setNegativeButton("取消",
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface alertDialog, int which) {
						alertDialog.dismiss();
					}
				});
		dialog.setPositiveButton("重试", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface alertDialog, int which) {
				NaviManager.getInstance().getShManager().setHandler(handler);
				NaviManager.getInstance().getShManager().startSistantLoad(activity);
			}
		});

		return dialog;
	}

}
