package com.evleria.stubs;

import android.app.Activity;
import android.app.Dialog;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;

/**
 * Stands in for the phone's activities where Robolectric's own stand-in departs from them: on a phone,
 * removeDialog dismisses the managed dialog of that id when it is showing, then forgets it (Robolectric's
 * only forgets it, so a progress dialog that the program removes once its answer is in stays up).
 */
@Implements(Activity.class)
public class ShadowManagedDialogs extends ShadowActivity {
	@Implementation
	@Override
	protected void removeDialog(int id) {
		Dialog dialog = getDialogById(id);
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
		super.removeDialog(id);
	}
}
