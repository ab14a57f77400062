/*
 * AsyncTask that runs one LayerManager network request off the UI thread, chosen by mode, with the
 * request string as its first parameter. Mode 1 requests and parses the layer configuration, swaps
 * in the saved layer list and schedules a refresh from the background thread. Mode 2 requests
 * block data and turns it into a POI list. Only mode 2 acts on completion; any other mode does
 * nothing.
 */
package com.evleria.dynamiclayer;

import android.os.AsyncTask;

import com.evleria.pubobj.PoiBase;

import java.util.ArrayList;

class SearchTask extends AsyncTask<Object, Void, Object> {

	int mode = 0;
	LayerManager manager;
	int pageIndex;

	@Override
	protected void onProgressUpdate(Void... values) {
		dispatchProgress(values);
	}

	public SearchTask(LayerManager manager, int mode, int pageIndex) {
		this.manager = manager;
		this.mode = mode;
		this.pageIndex = pageIndex;
	}

	@Override
	protected void onPreExecute() {

	}

	protected void dispatchProgress(Void... values) {
		super.onProgressUpdate(values);
	}

	@Override
	protected Object doInBackground(Object... params) {
		Object obj = null;
		// params[0] must be a String; any other type fails this cast.
		String request = (String) params[0];
		String response = null;
		if (mode == 1) {
			// 图层请求
			response = manager.requestConfig(request);
			// 取消状态
			// 解析 response
			if (!isCancelled() && (response != null) && !response.equals("")) {
				// Parsing runs only when the task is not cancelled and the response is non-empty;
				// otherwise the task returns null.
				manager.parseConfig(response);
				// 加载读取的图层 修改 LayerManager 中 layers
				Object savedLayers = LayerManager.getInstance().loadLayerIds();
				// The saved list replaces the current one only when loadLayerIds returns
				// something; with nothing saved, the current layers stay.
				if (savedLayers != null) {
					LayerManager.getInstance().layers.clear();	
					LayerManager.getInstance().layers = (ArrayList<LayerClass>) savedLayers;
				}
				// 刷新界面
				LayerManager.getInstance().scheduleUpdate(2000);	
				obj = response;
			}
		} else if (mode == 2) {
			response = manager.buildRequestData(request);
			// 解析 response
			if (!isCancelled() && (response != null) && !response.equals("")) {
				ArrayList<PoiBase> pois = manager.parseBlockData(response);			
				// An empty POI list is returned as null, the same as no data.
				if (pois == null || pois.size() == 0) {
					obj = null;
				} else {
					obj = pois;
				}
			}
		}
		return obj;
	}

	@Override
	protected void onPostExecute(Object result) {
		// The returned result is not read here; the refresh uses LayerManager.pois, and mode 1 has
		// no completion step.
		if (!isCancelled() && mode == 2) {
			// 数据请求
			ArrayList<PoiBase> data = LayerManager.getInstance().pois;
			// 刷新界面
			LayerManager.getInstance().refreshPois(data);
		}
	}

	@Override
	protected void onCancelled() {
		super.onCancelled();
	}
}
