package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import com.evleria.dlg.DialogManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The app's common dialogs by id (80 and up) and its plain message dialogs, for every activity's
 * managed dialogs. The dialogs are those DialogManager builds; the pictures of the downloaded
 * introduction (dialog 98, its wait dialog 104) replace the built-in ones.
 */
public class CommonDialogs {
	/**
	 * Set by IntroManager once the introduction pictures are downloaded.
	 */
	public static List<Bitmap> introBitmaps = new ArrayList<Bitmap>();

	public static Dialog createMessageDialog(Context context, String message) {
		return DialogManager.getDialog(context, message);
	}

	public static Dialog createTitledMessageDialog(Activity activity, String title, String message, boolean hasButton) {
		return DialogManager.setAlertDialog(activity, title, message, hasButton);
	}

	/**
	 * The province list; choosing a province opens its city list, whose choice goes to handler.
	 */
	public static Dialog createCityPickerDialog(Activity activity, Handler handler) {
		return DialogManager.getProvDialog(activity);
	}

	/**
	 * Returns null for an id no dialog is built for.
	 */
	public static Dialog createDialogById(Activity activity, Handler handler, int id) {
		if (id == 98) {
			DialogManager.introList = introBitmaps;
			id = DialogManager.DIALOG_VER_INTRODUCE;
		} else if (id == 104) {
			id = DialogManager.DIALOG_VER_INTRODUCE_LOADING;
		}
		return DialogManager.onCreateDialog(activity, handler, id);
	}
}
