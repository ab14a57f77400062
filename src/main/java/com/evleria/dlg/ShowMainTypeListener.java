/*
 * Back button of the leaf-type list. It shows the managed main-type list again through showDialog,
 * which reuses the dialog that onCreateDialog cached.
 */
package com.evleria.dlg;

import android.app.Activity;
import android.content.DialogInterface;

class ShowMainTypeListener implements DialogInterface.OnClickListener {
	final MainTypeClickListener outer;
	private final Activity act;

	ShowMainTypeListener(MainTypeClickListener outer, Activity activity) {
		this.outer = outer;
		this.act = activity;
	}

	public void onClick(DialogInterface dialog, int whichButton) {
		act.showDialog(DialogManager.DIALOG_SEARCH_TYPE_LIST);
	}

}
