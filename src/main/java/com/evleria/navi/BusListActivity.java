/*
 * Lists the bus options parsed from the "resultValue" extra and fetches the detail of the one
 * tapped. onCreate parses the text into vec with Tool.parseBusMethod and also hands it to the map
 * addons. A tap builds a detail URL from that option's TID and starts a BusDetailThread. The
 * thread reports back through handle, which shows or dismisses the shared progress dialog, opens
 * an error dialog by id, or parses the detail and opens BusRouteTextActivity.
 */
package com.evleria.navi;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;

import com.evleria.R;
import com.evleria.navi.obj.BusDetailObj;

import java.util.ArrayList;
import java.util.Vector;

public class BusListActivity extends NavitoListActivity {
	private BusDetailThread thread;
	private Vector<com.evleria.navi.obj.BusInfo> vec;
	/**
	 * Index of the last tapped row. Message 7 uses it to pick the option whose route strings go
	 * along with the detail, so it must be set before the thread starts.
	 */
	private int position;
	/**
	 * 以下是异步连接服务器使用的处理
	 */
	private Handler  handle = new Handler(){
		public void handleMessage(Message msg){
			switch(msg.what){
			// 公交查询实现
			case 2://异常
				// msg.obj is a dialog id from BusDetailThread: 10 for no response, 7 for an empty
				// or error response.
				showDialog(Integer.parseInt(msg.obj.toString()));
				break;
			case 103:// 开启网络连接的进度条提示
				// Removing first builds a new progress dialog into Constant.progressDialog, so
				// message 4 dismisses the current one.
				removeDialog(103);
				showDialog(103);
				break;
			case 4:
				if (Constant.progressDialog != null) {
					Constant.progressDialog.dismiss();
				}
				break;
			case 7:
				Tool t = new Tool();
				ArrayList<BusDetailObj> list = t.parserBusDetail(msg.obj.toString());

				String[] RDString = null;
				// vecRD may be null, and then a null array is passed as bus_RDString.
				Vector<String> vecRD = vec.get(position).vecRD;
				if(vecRD != null){
					RDString = new String[vecRD.size()];
					for(int i = 0; i < RDString.length; i++){
						RDString[i] = vecRD.get(i);
					}
				}

				Intent intent = new Intent();
				intent.setClass(BusListActivity.this, BusRouteTextActivity.class);
				intent.putExtra("bus_detailobj_list",list);
				intent.putExtra("bus_RDString", RDString);
				startActivity(intent);

				break;
			default:
				break;
			}
		}
	};
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.uisinglelist);
		Bundle bundle = getIntent().getExtras();
		String result = bundle.getString("resultValue");
		Tool tool = new Tool();
		vec = tool.parseBusMethod(result);
		MainInfo.GetInstance().GetMapAddons().SetBusWays(result);
		
		final SelectItemArrayAdapter adapter = new SelectItemArrayAdapter(this);
		for(int i = 0; i < vec.size(); i++) {
			adapter.addItem(new SelectItem(getResources().getDrawable(R.drawable.lefticon), 
					vec.get(i).desc, null, false));
		}
		setListAdapter(adapter);
	}
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		this.position = position;
		StringBuffer strUrl;
		//判断是不是步行导航过来的
		if(Constant.isWalk){
			strUrl = new StringBuffer();
			strUrl.append(Constant.domain_bus_server)
			.append("busproject/busSearchDetailInfo?ID=45&TID=")
			.append(vec.get(position).TID)
			.append("&DV=1001");
			thread = new BusDetailThread(handle,BusListActivity.this, strUrl.toString());
			thread.start();
		}else{
			strUrl = new StringBuffer();
			strUrl.append(Constant.domain_bus_server)
			.append("telecomnavi/BusSearchSv?ID=42&TID=")
			.append(vec.get(position).TID)
			.append("&DV=1001");
			thread = new BusDetailThread(handle, BusListActivity.this, strUrl.toString());
			thread.start();
		}
	}
	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		switch (id) {
		case 103:
			Constant.progressDialog = new ProgressDialog(this);
			Constant.progressDialog.setTitle(R.string.ui_wait);
			Constant.progressDialog.setMessage(MainInfo.m_oContext.getString(R.string.ui_connecting));
			// Cancelling the progress dialog stops the thread, which sends message 4 and drops any
			// later response.
			Constant.progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				public void onCancel(DialogInterface dialog) {
					if (thread != null) {
						thread.Stop();
					}
				}
			});
			dialog = Constant.progressDialog;
			break;
		case 10:
			dialog = Constant.getDialog(this, "网络连接失败，请稍后再试。");
			break;
		case 7:
			dialog = new AlertDialog.Builder(this)
			.setIcon(R.drawable.lefticon)
			.setTitle(R.string.ui_notify)
			.setMessage("换乘路线搜索失败。")
			.setPositiveButton(R.string.ui_center,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
				}
			}).setOnKeyListener(new DialogInterface.OnKeyListener() {
				public boolean onKey(DialogInterface dialog, int keyCode, android.view.KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK) {
						return true;
					} else {
						return false;
					}
				}
			}).create();
		break;
		}
		return dialog;
	}

}
