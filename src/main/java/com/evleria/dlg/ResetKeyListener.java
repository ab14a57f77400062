/*
 * Consumes the search key on the traffic reset confirmation so it is not handled further; every
 * other key keeps its default handling.
 */
package com.evleria.dlg;

import android.content.DialogInterface;
import android.view.KeyEvent;

class ResetKeyListener implements DialogInterface.OnKeyListener {
	final ResetTrafficClickListener outer;

	ResetKeyListener(ResetTrafficClickListener outer) {
		this.outer = outer;
	}

	@Override
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return false;
	}

}
