/*
 * Turns a pick in the leaf-type list into a search-type message. The index selects the code and
 * the name that MainTypeClickListener last stored in DialogManager's parallel lists, and both are
 * sent as an AroundType with what TransferData.m_nMsgWhat_SearchType.
 */
package com.evleria.dlg;

import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.evleria.data.TransferData;
import com.evleria.pubobj.AroundType;

class LeafTypeClickListener implements DialogInterface.OnClickListener {
	final MainTypeClickListener outer;
	private final Handler handler;

	LeafTypeClickListener(MainTypeClickListener outer,
			Handler handler) {
		this.outer = outer;
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		String typecode = DialogManager.leafTypeCodeList.get(which);
		Message msg = handler.obtainMessage(
						TransferData.m_nMsgWhat_SearchType, new AroundType(typecode,
								DialogManager.leafTypeNameList[which]));
		handler.sendMessage(msg);
	}

}
