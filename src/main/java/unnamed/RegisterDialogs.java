/*
 * Builds the dialogs for account registration, account modification and password reset, each keyed
 * by an integer id above DIALOG_ID_BASE. createDialog maps an id either to a titled message dialog
 * from CommonDialogs or to one of the two private builders. The account form checks its input,
 * writes the mdn and nickname into the record manager's user info, then posts a message code to
 * the caller's Handler and leaves the network request to that handler. In modify mode, the
 * underlined forgot-password label stores the number as the pending number and opens
 * DIALOG_FORGOT_PASSWORD, whose confirm button passes that number to the record manager's password
 * recovery.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.UnderlineSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.CustomToast;

public class RegisterDialogs {

	/**
	 * Every id here is this base plus a small offset. 1 << 20 is 1048576, so DIALOG_REGISTER is
	 * 1048583 and none of these ids falls below 1048576.
	 */
	public static final int DIALOG_ID_BASE = 1 << 20;

	public static final int DIALOG_NETWORK_BUSY = DIALOG_ID_BASE + 2;
	public static final int DIALOG_NETWORK_RETRY = DIALOG_ID_BASE + 3;
	public static final int DIALOG_SERVER_BUSY = DIALOG_ID_BASE + 4;
	public static final int DIALOG_SERVER_BUSY_RETRY = DIALOG_ID_BASE + 5;
	public static final int DIALOG_REGISTER = DIALOG_ID_BASE + 7;
	public static final int DIALOG_NICKNAME_EXISTS = DIALOG_ID_BASE + 8;
	public static final int DIALOG_OPERATION_OK = DIALOG_ID_BASE + 9;
	public static final int DIALOG_IMSI_MISSING = DIALOG_ID_BASE + 10;
	public static final int DIALOG_EMAIL_INVALID = DIALOG_ID_BASE + 11;
	public static final int DIALOG_NICKNAME_INVALID = DIALOG_ID_BASE + 12;
	public static final int DIALOG_PHONE_MISSING = DIALOG_ID_BASE + 13;
	public static final int DIALOG_MODIFY = DIALOG_ID_BASE + 14;
	public static final int DIALOG_NOT_REGISTERED = DIALOG_ID_BASE + 15;
	public static final int DIALOG_FORGOT_PASSWORD = DIALOG_ID_BASE + 16;

	/**
	 * Returns a new dialog for a known id, or null for any other id through the default branch.
	 * The handler is used only by the account and reset dialogs; the listeners below call
	 * showDialog and removeDialog with these same ids.
	 */
	public static Dialog createDialog(final Activity activity,
			final Handler handler, int id) {
		Dialog dialog = null;
		switch (id) {
		case DIALOG_NETWORK_BUSY:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"网络暂时无法连接，请稍后再试！", true);
			break;
		// Shows the same title, text and flag as DIALOG_NETWORK_BUSY; only the id differs.
		case DIALOG_NETWORK_RETRY:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"网络暂时无法连接，请稍后再试！", true);
			break;
		// Both server-busy ids fall through to one dialog.
		case DIALOG_SERVER_BUSY:
		case DIALOG_SERVER_BUSY_RETRY:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"服务忙，请稍后再试。", true);
			break;
		case DIALOG_REGISTER:
			dialog = buildAccountDialog(activity, handler, true);
			break;
		case DIALOG_NICKNAME_EXISTS:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"昵称已存在，请重新输入。", true);
			break;
		case DIALOG_OPERATION_OK:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"操作已成功！", true);
			break;
		case DIALOG_IMSI_MISSING:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"未获取到imsi号!", true);
			break;
		case DIALOG_EMAIL_INVALID:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"注册邮箱不合法!", true);
			break;
		case DIALOG_NICKNAME_INVALID:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"昵称包含敏感或者特殊字符，请重新输入。", true);
			break;
		case DIALOG_PHONE_MISSING:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"未获取到手机号!", true);
			break;
		case DIALOG_MODIFY:
			dialog = buildAccountDialog(activity, handler, false);
			break;
		case DIALOG_FORGOT_PASSWORD:
			dialog = createResetPasswordDialog(activity, handler);
			break;
		case DIALOG_NOT_REGISTERED:
			dialog = CommonDialogs.createTitledMessageDialog(activity, "提示",
					"系统信息未注册，请检查手机号是否正确。", true);
			break;
		default:
			break;
		}

		return dialog;
	}

	/**
	 * Builds the full-screen form shared by registration (isRegister true) and modification
	 * (false). The flag picks the title, the button text, the id the back button removes, which
	 * password fields show and which message code the OK button posts.
	 */
	private static Dialog buildAccountDialog(final Activity activity,
			final Handler handler, final boolean isRegister) {

		View dialogView = LayoutInflater.from(activity).inflate(
				activity.getResources().getLayout(R.layout.groupregister), null);
		final EditText nicknameEdit = (EditText) dialogView
				.findViewById(R.id.reg_nickname);
		final EditText pwdEdit = (EditText) dialogView.findViewById(R.id.reg_pwd);
		final EditText confirmPwdEdit = (EditText) dialogView
				.findViewById(R.id.pwd_confirm);
		final EditText originalPwdEdit = (EditText) dialogView
				.findViewById(R.id.reg_pwd_original);
		TextView originalPwdTextView = (TextView) dialogView
				.findViewById(R.id.tv_reg_pwd_original);
		TextView mdnView = (TextView) dialogView.findViewById(R.id.reg_mdn);
		LinearLayout pwdLayout = (LinearLayout) dialogView
				.findViewById(R.id.ll_pwd);
		TextView titleView = (TextView) dialogView.findViewById(R.id.title);
		ImageButton back = (ImageButton) dialogView.findViewById(R.id.title_left);
		ImageButton homey = (ImageButton) dialogView
				.findViewById(R.id.title_right);

		back.setImageResource(R.drawable.ui_title_btn_back);
		back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// removeDialog drops the activity's cached instance, so the next showDialog for
				// this id rebuilds the form from the current state.
				activity.removeDialog(isRegister ? DIALOG_REGISTER : DIALOG_MODIFY);
			}
		});
		homey.setVisibility(View.INVISIBLE);

		TextView okBtn = (TextView) dialogView.findViewById(R.id.btn_startRegister);
		// The phone number comes first from HttpHelper.mdn and otherwise from the stored user
		// info. If neither supplies one, the view keeps its layout text, and mdn captures that
		// text.
		if (HttpHelper.mdn != null && !HttpHelper.mdn.equals("")) {
			mdnView.setText(HttpHelper.mdn);
		} else {
			if (!NaviManager.getInstance().getRecordManager()
					.getUserInfo().getMdn().equals("")) {
				mdnView.setText(NaviManager.getInstance()
						.getRecordManager().getUserInfo().getMdn());
			}
		}
		// Read once while the dialog is built; both click listeners use this captured value.
		final String mdn = mdnView.getText().toString();

		// The nickname is pre-filled only when the stored user info has a non-empty nickname and a
		// non-empty IMSI, and that IMSI equals HttpHelper.imsi.
		if (NaviManager.getInstance()
				.getRecordManager().getUserInfo() != null) {
			if (!TextUtils.isEmpty(NaviManager.getInstance()
					.getRecordManager().getUserInfo().getNickname())
					&& !TextUtils.isEmpty(NaviManager.getInstance()
							.getRecordManager().getUserInfo().getImsi())) {
				if (NaviManager.getInstance()
						.getRecordManager().getUserInfo().getImsi()
						.equals(HttpHelper.imsi)) {
					nicknameEdit.setText(NaviManager.getInstance()
							.getRecordManager().getUserInfo().getNickname());

					// Moves the cursor to the end of the pre-filled nickname.
					nicknameEdit.setSelection(nicknameEdit.length());
				}
			}
		}

		if (!isRegister) {
			titleView.setText("修改帐号信息");
			okBtn.setText("立即修改");
		} else {
			titleView.setText("帐号注册");
			okBtn.setText("立即注册");
		}

		// When HttpHelper.cxcc is "0", the password block stays hidden and the OK handler skips
		// every password check. Any other value shows the block.
		pwdLayout.setVisibility(View.GONE);
		if (HttpHelper.cxcc.equals("0")) {
			pwdLayout.setVisibility(View.GONE);
		} else {
			pwdLayout.setVisibility(View.VISIBLE);
			// In modify mode, the original-password row is shown and its label becomes the
			// underlined forgot-password link; the span covers the whole label text.
			if (!isRegister) {
				originalPwdEdit.setVisibility(View.VISIBLE);
				originalPwdTextView.setVisibility(View.VISIBLE);
				SpannableString spannableString = new SpannableString("忘记密码？");
				spannableString.setSpan(new UnderlineSpan(), 0,
						"忘记密码？".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				originalPwdTextView.setText(spannableString);
				pwdEdit.setHint("输入新密码");
				confirmPwdEdit.setHint("确认新密码");
			} else {
				originalPwdEdit.setVisibility(View.GONE);
				originalPwdTextView.setVisibility(View.GONE);
				pwdEdit.setHint("输入密码");
				confirmPwdEdit.setHint("确认密码");
			}
		}

		// This listener is attached in both modes, but in register mode the label is GONE.
		originalPwdTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stores the number so the reset dialog, built separately by createDialog, can
				// read it back through getPendingNumber.
				NaviManager.getInstance().getRecordManager().setPendingNumber(mdn);
				activity.showDialog(DIALOG_FORGOT_PASSWORD);
			}
		});
		// Checks run in this order: nickname not empty, then the nickname pattern. Unless cxcc is
		// "0", they continue with the original password (modify mode only), then password not
		// empty, then 6 to 20 letters or digits, then a match with the confirmation, then
		// isValidPassword on the trimmed text. Each failure shows a toast and returns before user
		// info is written or a message is posted.
		okBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String nickname = nicknameEdit.getText().toString();

				if (nickname != null && !nickname.equals("")) {
					if (!isValidNickname(nickname)) {
						CustomToast.makeToast(activity,
								"用户昵称不符合要求，请重新输入", 0)
								.show();
						return;
					} else {
						final String originalPassword = originalPwdEdit.getText()
								.toString();
						final String password = pwdEdit.getText().toString();
						final String confirm_pass = confirmPwdEdit.getText()
								.toString();

						if (HttpHelper.cxcc.equals("0")) {
							NaviManager.getInstance()
									.getRecordManager().getUserInfo()
									.getPassword();
						} else {
							if (!isRegister) {
								if (TextUtils.isEmpty(originalPassword)) {
									CustomToast.makeToast(activity,
											"还没有输入原始密码,请输入",
											0).show();
									return;
								} else {
									// RegisterTask sends this value as "oldpassword" when it is
									// non-empty; the dialog's onCancel clears it.
									NaviManager
											.getInstance().getRecordManager()
											.getUserInfo()
											.setOldPassword(originalPassword);
								}
							}
							if (TextUtils.isEmpty(password)) {
								CustomToast.makeToast(activity, "密码不能为空",
										0).show();
								return;
							} else if (!password.equals("")
									&& !password
											.matches("[0-9a-zA-Z]{6,20}")) {
								CustomToast.makeToast(activity,
										"密码不符合要求，密码由6~20个英文字符或数字组成",
										0).show();
								return;
							} else if (!password.equals(confirm_pass)) {
								CustomToast.makeToast(activity,
										"两次输入密码不一致，请重新输入",
										0).show();
								return;
							} else if (!isValidPassword(password.trim())) {
								CustomToast.makeToast(activity,
										"用户密码不符合要求，不能有特殊字符",
										0).show();
								return;
							}

						}
						if (NaviManager.getInstance()
								.getRecordManager().getUserInfo().getEmail() != null
								&& !NaviManager.getInstance()
										.getRecordManager().getUserInfo()
										.getEmail().equals("")) {
							NaviManager.getInstance()
									.getRecordManager().getUserInfo()
									.getEmail();
						}

						// Only mdn and nickname are written here. The message code tells the
						// handler whether this was the modify form or the register form.
						NaviManager.getInstance().getRecordManager()
								.getUserInfo().setMdn(mdn);
						NaviManager.getInstance().getRecordManager()
								.getUserInfo().setNickname(nickname);
						if (!isRegister) {

							handler.sendMessage(handler
									.obtainMessage(589855));

						} else {
							handler.sendMessage(handler
									.obtainMessage(589833));
						}
					}
				} else {
					CustomToast.makeToast(activity, "用户昵称不能为空",
							0).show();
				}
			}
		});

		// The search key is consumed by returning true; other keys return false and go to the
		// dialog's default handling, so Back still reaches it.
		Dialog dlg = new Dialog(activity, R.style.Dialog_Fullscreen);
		dlg.setContentView(dialogView);
		dlg.setOnKeyListener(new Dialog.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});

		// On cancel, posts a message code to the handler and clears the stored old password, so a
		// later request does not send it.
		dlg.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendMessage(handler.obtainMessage(589838));

				NaviManager.getInstance()
						.getRecordManager().getUserInfo()
						.setOldPassword(null);
			}
		});

		return dlg;
	}

	/**
	 * Accepts 2 to 15 characters, each an ASCII letter, a digit or a character from 一 (U+4E00) to
	 * 龥 (U+9FA5). Examples: "ab" passes, "a" fails on length and "a b" fails on the space.
	 */
	public static boolean isValidNickname(String nickname) {
		return nickname != null && nickname.length() >= 2
				&& nickname.length() <= 15
				&& nickname.matches("^[0-9a-zA-Z一-龥]*$");
	}

	/**
	 * "> 5" means the length lower bound is 6. The bounds and character set match the regex used
	 * in the OK handler.
	 */
	public static boolean isValidPassword(String password) {
		return password != null && password.length() > 5
				&& password.length() <= 20
				&& password.matches("^[0-9a-zA-Z]*$");
	}

	/**
	 * matches() requires the whole string to fit the pattern. For "a.b@c-d.com", "a" and ".b" form
	 * the local part, "c" and "-d" the domain, and ".com" the required dotted suffix, so it
	 * passes. "a@b" fails because nothing follows the domain.
	 */
	public static boolean isValidEmail(String email) {
		return email != null && email.length() > 0
				&& email.matches("\\w+([-+.]\\w+)*@\\w+([-.]\\w+)*\\.\\w+([-.]\\w+)*");
	}

	/**
	 * A confirmation dialog. Confirm registers the handler with the record manager, keeping its
	 * current mode, then starts recovery for the pending number stored by the forgot-password
	 * link. Cancel adds nothing beyond the default dismissal.
	 */
	private static Dialog createResetPasswordDialog(final Activity activity,
			final Handler handler) {

		CustomAlertDialog builder = new CustomAlertDialog(activity);
		builder.setTitle("提示");
		builder.setMessage("此功能会重置您的原密码，确定执行此操作？");
		builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				NaviManager.getInstance().getRecordManager()
						.setHandlerAndMode(handler, NaviManager.getInstance().getRecordManager()
								.getMode());
				NaviManager.getInstance().getRecordManager()
				.startPasswordRecovery(activity, NaviManager.getInstance().getRecordManager()
						.getPendingNumber());
				
			}
		});
		builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

			}
		});
		builder.setOnKeyListener(new Dialog.OnKeyListener() {

			@Override
			public boolean onKey(DialogInterface dialog, int keyCode,
					KeyEvent event) {
				if (keyCode == KeyEvent.KEYCODE_SEARCH) {
					return true;
				} else {
					return false;
				}
			}
		});

		return builder;
	}

}
