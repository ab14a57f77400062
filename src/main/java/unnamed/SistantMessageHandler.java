/*
 * Starts background loading and sync tasks for the assistant feature, and turns handler messages
 * into dialogs or navigation on an activity. The handler given to setHandler is passed to each
 * task it starts. The static handleMessage maps each message code to one action. callSistant
 * either places a phone call or shows a dialog, depending on a stored preference.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.enavi.Act.PoiSistant;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SistantMessageHandler {

	/**
	 * Message codes are offsets from this base; handleMessage switches only on the public
	 * constants.
	 */
	private static final int MSG_BASE = 2048;
	public static final int MSG_SHOW_DIALOG = MSG_BASE + 1;
	public static final int MSG_OPEN_SISTANT = MSG_BASE + 4;
	public static final int MSG_SHOW_CALL_DIALOG = MSG_BASE + 7;
	public static final int MSG_SYNC_DATA = MSG_BASE + 8;
	public static final int MSG_SHOW_ERROR_DIALOG = MSG_BASE + 9;
	public static final int MSG_SHOW_WARNING_DIALOG = MSG_BASE + 10;
	public static final int MSG_SHOW_INFO_DIALOG = MSG_BASE + 11;
	public static final int MSG_SHOW_RETRY_DIALOG = MSG_BASE + 12;

	private Handler handler;

	public void setHandler(Handler handler) {
		this.handler = handler;
	}

	/**
	 * Each call creates its own cached thread pool to run the task. setHandler should be called
	 * first, because the current handler is passed when the task is built.
	 */
	public void startSistantLoad(Context context) {
		ExecutorService Executor = Executors.newCachedThreadPool();
		new DestinationTask(context, handler).executeOnExecutor(Executor);
	}

	public void startSistantSync(Context context) {
		ExecutorService Executor = Executors.newCachedThreadPool();
		new RegisterVerifyTask(context, handler).executeOnExecutor(Executor);
	}

	/**
	 * Returns false without acting when the activity is null or finishing, and for codes without a
	 * case, such as MSG_SHOW_INFO_DIALOG. Otherwise it returns true.
	 */
	public static boolean handleMessage(Message msg, Activity activity,
			Handler mHandler) {
		boolean handled = false;
		if (activity == null || (activity != null && activity.isFinishing())) {
			return handled;
		}
		switch (msg.what) {
		case MSG_SHOW_DIALOG:
			activity.showDialog(1795);
			break;
		case MSG_OPEN_SISTANT:
			// Reuses the screen when it is already a PoiSistant, otherwise opens one with the
			// entry extra set to sistant. In both cases the four dialogs shown by the other cases
			// are then removed.
			if (activity instanceof PoiSistant) {
				((PoiSistant) activity).ResetDetails();
			} else {
				Intent detail = new Intent();
				detail.putExtra("entry", "sistant");
				detail.setClass(activity, PoiSistant.class);
				activity.startActivityForResult(detail, 0);
			}
			activity.removeDialog(1794);
			activity.removeDialog(1795);
			activity.removeDialog(1796);
			activity.removeDialog(1797);
			break;
		case MSG_SHOW_ERROR_DIALOG:
		case MSG_SHOW_RETRY_DIALOG:
			activity.showDialog(1797);
			break;
		case MSG_SHOW_WARNING_DIALOG:
			activity.showDialog(1796);
			break;
		case MSG_SHOW_CALL_DIALOG:
			activity.showDialog(1794);
			break;
		case MSG_SYNC_DATA:
			NaviManager.getInstance().getShManager().setHandler(mHandler);
			NaviManager.getInstance().getShManager()
					.startSistantLoad(activity);
			break;
		default:
			return handled;
		}
		handled = true;

		return handled;
	}

	/**
	 * Calls the number from R.string.tel_sistant only when the sistant preference is true. The
	 * preference defaults to false, so with no stored value dialog 108 is shown instead.
	 */
	public void callSistant(final Activity activity) {
		SharedPreferences prefs = activity.getSharedPreferences("sistant", 0);
		boolean sistantEnabled = prefs.getBoolean("sistant", false);

		if (sistantEnabled) {
			Intent call = new Intent(
					Intent.ACTION_CALL,
					Uri.parse("tel:" + activity.getString(R.string.tel_sistant)));
			activity.startActivityForResult(call, 0x203);
		} else {
			activity.showDialog(108);
		}
	}

}
