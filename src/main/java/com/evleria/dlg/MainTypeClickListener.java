/*
 * Opens the second level of the type picker. The chosen main type's children fill
 * DialogManager.leafTypeNameList and leafTypeCodeList at the same indexes, and then a new,
 * unmanaged list dialog is built and shown, with LeafTypeClickListener for picks,
 * ShowMainTypeListener for going back and InputKeyListener for keys.
 */
package com.evleria.dlg;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Handler;

import com.evleria.pubobj.TypeNode;

import java.util.Vector;

class MainTypeClickListener implements DialogInterface.OnClickListener {
	private final Activity act;
	private final Handler handler;

	MainTypeClickListener(Activity activity, Handler handler) {
		this.act = activity;
		this.handler = handler;
	}

	public void onClick(DialogInterface dialog, int which) {
		String mainType = DialogManager.mainTypeList[which];
		Vector<TypeNode> leafVec = DialogManager.typeParser
				.getChildren(mainType);
		DialogManager.leafTypeNameList = new String[leafVec.size()];
		DialogManager.leafTypeCodeList = new Vector<String>();

		for (int i = 0; i < leafVec.size(); i++) {
			DialogManager.leafTypeNameList[i] = leafVec.get(i).name;
			// Only each child's first code is kept, as its decimal string; for example, a child
			// with codes 5 and 6 is stored as "5".
			DialogManager.leafTypeCodeList.add(new Integer(leafVec.get(i).codes[0]).toString());
		}

		new AlertDialog.Builder(act).setTitle("全部类别").setItems(
				DialogManager.leafTypeNameList,
				new LeafTypeClickListener(this, handler)).setNegativeButton(
				"返回", new ShowMainTypeListener(this, act)).setOnKeyListener(
				new InputKeyListener(this)).create().show();

	}

}
