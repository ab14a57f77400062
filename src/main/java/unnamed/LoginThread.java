package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.chat.service.Chat_IMService;

/**
 * Saves a friend's remark (the roster name) off the UI thread. It reports to callback with what 2 on
 * success, and 3 on failure or when not logged in. obj always holds the remark.
 */
class LoginThread extends Thread {

	public boolean	running		= false;
	private
	String			account		= null;
	private
	String			password	= null;
	private
	Handler			callback	= null;
	private
	Activity		activity	= null;

	public LoginThread(String account, String password, Handler handler, Activity activity) {
		this.account = account;
		this.password = password;
		this.callback = handler;
		this.activity = activity;
	}

	@Override
	public
	void run() {

		// Gives this thread a Looper, for the progress dialog shown from it.
		Looper.prepare();
		running = true;
		this.activity.showDialog(458796);
		Message msg = new Message();
		Chat_IMService cis = NaviManager.getInstance().getChatController()
				.getImService();
		if (cis.getImClient().isLoggedIn()) {
			if (cis.getImClient().updateContactName(account, password)) {
				this.activity.removeDialog(458796);
				msg.what = 2;
				msg.obj = password;
				callback.sendMessage(msg);
			} else {
				this.activity.removeDialog(458796);
				msg.what = 3;
				msg.obj = password;
				callback.sendMessage(msg);
			}
		} else {
			this.activity.removeDialog(458796);
			msg.what = 3;
			msg.obj = password;
			callback.sendMessage(msg);
		}
		running = false;
		// Clears the shared reference so that a new thread can be created next time.
		FriendDetailsPage.noteThread = null;
		Looper.myLooper().quit();
		Looper.loop();
	}
}
