/*
 * Closes the traffic reset confirmation without touching the stored totals.
 */
package com.evleria.dlg;

import android.content.DialogInterface;

class ResetCancelListener implements DialogInterface.OnClickListener {
	final ResetTrafficClickListener outer;

	ResetCancelListener(ResetTrafficClickListener outer) {
		this.outer = outer;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		dialog.dismiss();
	}

}
