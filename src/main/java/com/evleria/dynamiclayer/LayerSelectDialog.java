/*
 * Shows a multi-choice dialog of layers and writes the user's choice back into LayerManager's
 * shared layers list. showLayerDialog keeps only the LayerClass values of the given map. It fills
 * three parallel arrays and pre-checks each layer whose layerid already appears in
 * LayerManager.layers. Ticking an item updates the checked array. A button press then rebuilds
 * LayerManager.layers from the checked entries, clears layer POIs, schedules an update with delay
 * 500 and saves the layer ids.
 */
package com.evleria.dynamiclayer;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.evleria.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LayerSelectDialog {
	/**
	 * Index i of layers, layerNames and checked describes the same layer; all three are rebuilt on
	 * each showLayerDialog call.
	 */
	LayerClass[] layers;
	String[] layerNames;
	boolean[] checked;

	public void showLayerDialog(Context context, Map<String, Object> items) {
		// A null or empty map shows nothing, while a map with no LayerClass values still opens a
		// dialog with no items.
		if(items == null||items.size()==0)
			return;
		List<LayerClass> layerClass = new ArrayList<LayerClass>();
		for (String key : items.keySet()) {
			Object obj = items.get(key);
			if (obj instanceof LayerClass)
				layerClass.add((LayerClass) obj);
		}

		LayerManager layerManager = LayerManager.getInstance();
		layers = new LayerClass[layerClass.size()];
		layerNames = new String[layerClass.size()];
		checked = new boolean[layerClass.size()];
		DebugLog.debug("ouou", "111存储的：" + layerManager.layers);
		for (int i = 0; i < layerClass.size(); i++) {
			layers[i] = layerClass.get(i);
			layerNames[i] = layerClass.get(i).name;
			checked[i] = false;
			// Matching is by layerid only, so a stored layer counts as selected even when it is a
			// different object; the inner loop stops at the first hit.
			for (int j = 0; j < layerManager.layers.size(); j++) {
				if (layerManager.layers.get(j).layerid == layerClass.get(i).layerid) {
					checked[i] = true;
					break;
				}
			}
		}
		AlertDialog layerViewDialog = new AlertDialog.Builder(
				context)
				.setTitle("图层选择")
				.setIcon(R.drawable.app_icon)
				.setPositiveButton("确定",
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int which) {
								LayerManager layerManager = LayerManager
										.getInstance();
								// The shared list is cleared and refilled in place rather than
								// replaced, so any holder of LayerManager.layers sees the new
								// selection, in dialog item order.
								layerManager.layers.clear();
								for(int i=0;i<checked.length;i++){
									if (checked[i]) {
										layerManager.layers.add(layers[i]);
									}
								}
								layerManager.clearLayerPois();
								layerManager.scheduleUpdate(500);
								layerManager.saveLayerIds();
							}
						}).setMultiChoiceItems(layerNames, checked, new DialogInterface.OnMultiChoiceClickListener() {
							public void onClick(DialogInterface dialog,
									int which, boolean isChecked) {
								// checked is also the array the dialog started from; this listener
								// keeps it in step with each tick, so the button handlers read the
								// current state.
								checked[which] = isChecked;
							}
						})
				.setNegativeButton("取消", new DialogInterface.OnClickListener() {

					public void onClick(DialogInterface dialog, int which) {
						LayerManager layerManager = LayerManager
								.getInstance();
						layerManager.layers.clear();
						for(int i=0;i<checked.length;i++){
							if (checked[i]) {
								layerManager.layers.add(layers[i]);
							}
						}
						layerManager.clearLayerPois();
						layerManager.scheduleUpdate(500);
						layerManager.saveLayerIds();
					}
				}).create();
		layerViewDialog.show();
		// Outside taps cannot dismiss the dialog, leaving its buttons or the back key as the ways
		// to close it.
		layerViewDialog.setCanceledOnTouchOutside(false);
	}
}
