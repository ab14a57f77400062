/*
 * Builds the two address-related dialogs by integer id and reports the user's choice to a
 * DestinationSetBackListener as a SetBackSource. createDialog dispatches on the id, and
 * DIALOG_RESERVED or any other id gives null. The address dialog offers four sources in a list.
 * The one-key dialog reads the current DestinationType from NaviManager to word its title and
 * message, and its two buttons report ONE_KEY_CREATE or ONE_KEY_CANCEL.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.widget.CustomAlertDialog;
import com.evleria.widget.MenuEntry;
import com.evleria.widget.MenuItemAdapter;

/**
 * DialogFactory 对话框工厂类
 *
 */
public class DialogFactory {
	public static final int DIALOG_RESERVED = 0x90;
	// 地址设置对话框
	public static final int DIALOG_DESTINATION_SETTING = 0x91;
	// 一键生成设置对话框
	public static final int DIALOG_ONE_KEY_SETUP = 0x92;
	
	/**
	 * Created lazily by getInstance without locking, so one instance is guaranteed only under
	 * single-threaded use.
	 */
	private static DialogFactory instance = null;
	
	private DialogFactory() {}
	
	/**
	 * listener is called only later from click handlers, so a null listener fails only when the
	 * user picks an option.
	 */
	public Dialog createDialog(Activity activity, int dialogId, final DestinationSetBackListener listener) {
		Dialog dialog = null;
		switch (dialogId) {
		case DIALOG_DESTINATION_SETTING:
			dialog = buildDestinationDialog(activity, listener);
			break;
		case DIALOG_ONE_KEY_SETUP:
			dialog = buildOneKeyDialog(activity, listener);
			break;
		default:
			break;
		}
		return dialog;
	}
	
	public static DialogFactory getInstance() {
		if (null == instance) {
			instance = new DialogFactory();
		}
		return instance;
	}
	
	// 地址设置对话框
	private Dialog buildDestinationDialog(Activity activity, final DestinationSetBackListener listener) {
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		dialog.setTitle("地址设置");
		MenuItemAdapter adapter = new MenuItemAdapter(activity, android.R.layout.simple_list_item_single_choice);
        MenuEntry menuItem = new MenuEntry(0, null, "关键字搜索", null, R.color.defaulttextcolor);
        adapter.addItem(menuItem);
        MenuEntry menuItem2 = new MenuEntry(1, null, "在地图上点选", null, R.color.defaulttextcolor);
        adapter.addItem(menuItem2);
        MenuEntry menuItem3 = new MenuEntry(2, null, "从收藏夹中选择", null, R.color.defaulttextcolor);
        adapter.addItem(menuItem3);
        MenuEntry menuItem4 = new MenuEntry(3, null, "从历史记录中选择", null, R.color.defaulttextcolor);
        adapter.addItem(menuItem4);
        // Maps list position to action code, so its order must match the addItem order above:
        // position 2 is the favourites entry and reports COLLECTION.
        final int[] codes = {0, 1, 2, 3};
        dialog.setAdapter(adapter, -1, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				switch (codes[which]) {
				case 0:
					listener.onDestiantionSetBack(SetBackSource.KEY_WORD);
					break;
				case 1:
					listener.onDestiantionSetBack(SetBackSource.MAP_POI);
					break;
				case 2:
					listener.onDestiantionSetBack(SetBackSource.COLLECTION);
					break;
				case 3:
					listener.onDestiantionSetBack(SetBackSource.HISTORY);
					break;
				default:
					break;
				}
			}
		});
        // The handler does no work and reports nothing to the listener.
        dialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				
			}
		});
        // Returning true for the menu key consumes it while the dialog shows; all other keys pass
        // on.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(KeyEvent.KEYCODE_MENU == keyCode){
					return true;
				}
				return false;
			}
		});
		return dialog;
	}
	
	// 一键生成设置对话框
	private Dialog buildOneKeyDialog(Activity activity, final DestinationSetBackListener listener) {
		CustomAlertDialog dialog = new CustomAlertDialog(activity);
		// When the type is neither HOME nor COMPANY, for example null, no title or message is set
		// and the dialog shows only its buttons.
		DestinationType type = NaviManager.getInstance().getDataManager(activity).getType();
		if(type == DestinationType.HOME) {
			dialog.setTitle("一键回家");
			dialog.setMessage("将“家”添加到桌面，一键获取回家路线");
		} else if(type == DestinationType.COMPANY) {
			dialog.setTitle("一键上班");
			dialog.setMessage("将“公司”添加到桌面，一键获取上班路线");
		}
		dialog.setPositiveButton("立即生成", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDestiantionSetBack(SetBackSource.ONE_KEY_CREATE);
			}
		});
		
		// Although it is the negative button, it still reports to the listener, as ONE_KEY_CANCEL.
		dialog.setNegativeButton("不再提醒", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				listener.onDestiantionSetBack(SetBackSource.ONE_KEY_CANCEL);
			}
		});
		return dialog;
	}
}
