package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.evleria.R;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.SingleGearLoadingDialog;

/**
 * Builds the route-planning dialogs (ids 897 to 1279) for an activity's managed dialogs: the wait
 * dialogs of a bus (904) or walk (909) query, which post 3845 (cancel planning) to the handler
 * when cancelled, and the messages for the bus query errors 82 to 84 (906 to 908) and the walk
 * query errors 0x08000001 to 0x08000005 (911, 912, 910, 913, 914).
 */
public class RouteDialogs {
	public static final int DIALOG_BUS_PLANNING = 904;
	public static final int DIALOG_BUS_CROSS_CITY = 906;
	public static final int DIALOG_BUS_TRANSFER_FAILED = 907;
	public static final int DIALOG_BUS_NETWORK = 908;
	public static final int DIALOG_WALK_PLANNING = 909;
	public static final int DIALOG_WALK_ERROR_3 = 910;
	public static final int DIALOG_WALK_FAILED = 911;
	public static final int DIALOG_WALK_NETWORK = 912;
	public static final int DIALOG_WALK_ERROR_4 = 913;
	public static final int DIALOG_WALK_ERROR_5 = 914;

	/**
	 * Returns null for an id not listed above.
	 */
	public static Dialog createDialog(final Activity activity, int id, final Handler handler) {
		switch (id) {
		case DIALOG_BUS_PLANNING:
			return createWaitDialog(activity, "正在规划公交路线...", handler);
		case DIALOG_WALK_PLANNING:
			return createWaitDialog(activity, "正在规划步行路线...", handler);
		case DIALOG_BUS_CROSS_CITY:
			return createMessage(activity, "公交规划不支持跨城市规划,请重新设置出发地目的地!");
		case DIALOG_BUS_TRANSFER_FAILED:
			return createMessage(activity, "换乘路线搜索失败。");
		case DIALOG_BUS_NETWORK:
		case DIALOG_WALK_NETWORK:
			return createMessage(activity, "网络暂时无法连接，请稍后再试！");
		case DIALOG_WALK_FAILED:
		case DIALOG_WALK_ERROR_3:
		case DIALOG_WALK_ERROR_4:
		case DIALOG_WALK_ERROR_5:
			return createMessage(activity, "步行路线规划失败，请稍后再试！");
		default:
			return null;
		}
	}

	private static Dialog createWaitDialog(Activity activity, String message, final Handler handler) {
		SingleGearLoadingDialog dialog = new SingleGearLoadingDialog(activity);
		dialog.setTitleText(activity.getString(R.string.ui_notify));
		dialog.setMessageText(message);
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			public void onCancel(DialogInterface d) {
				if (handler != null) {
					handler.sendEmptyMessage(3845);
				}
			}
		});
		return dialog;
	}

	private static Dialog createMessage(Activity activity, String message) {
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle(R.string.ui_notify);
		dialog.setMessage(message);
		dialog.setPositiveButton(activity.getString(R.string.ui_center), null);
		return dialog;
	}
}
