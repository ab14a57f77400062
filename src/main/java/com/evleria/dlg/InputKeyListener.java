/*
 * Consumes the search key on the leaf-type list that MainTypeClickListener builds; other keys keep
 * their default handling.
 */
package com.evleria.dlg;

import android.content.DialogInterface;
import android.view.KeyEvent;

class InputKeyListener implements DialogInterface.OnKeyListener {
	final MainTypeClickListener outer;

	InputKeyListener(MainTypeClickListener outer) {
		this.outer = outer;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_SEARCH)
			return true;
		else
			return false;
	}

}
