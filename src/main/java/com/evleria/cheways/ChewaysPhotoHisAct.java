/*
 * Lists the device's remote photos from the last thirty days, for the device id held in
 * TrackSettings. On creation it attaches a PhotoHisAdapter to the list. If a device id is set, it
 * starts PhotoListTask on a new cached thread pool, passing the encoded id, a start time thirty
 * days back, the current time, and the values "1" and "0". The task shows a loading dialog and
 * calls ChewaysApi.fetchMediaFiles off the main thread. When it returns, the task dismisses the
 * dialog and passes a non-null list to showPhotos. The pull-to-refresh callbacks and saveData are
 * empty, so the list loads only once per creation.
 */
package com.evleria.cheways;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.pullableview.PullToRefreshLayout;
import com.evleria.tools.TrackSettings;
import com.evleria.widget.LoadingDialog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import unnamed.PhotoHisAdapter;
import unnamed.ShareRecord;

/**
 * @description 查看历史照片
 */
public class ChewaysPhotoHisAct extends BaseActivity implements View.OnClickListener, PullToRefreshLayout.OnRefreshListener{
	private ImageButton backButton = null;
	private ListView listView;
	/**
	 * Both time bounds are formatted with this one pattern, which is also the pattern the other
	 * activities parse record times with.
	 */
	SimpleDateFormat  dateFormat =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
	private Calendar startCalendar;
	private Calendar endCalendar;
	private PhotoHisAdapter adapter;  
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheways_photo_his_act);
		
		((TextView)findViewById(R.id.title)).setText("远程拍照");
		backButton = (ImageButton) findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		listView = (ListView) findViewById(R.id.listview);		
		adapter=new PhotoHisAdapter(this);
		listView.setAdapter(adapter);
		
		backButton.setOnClickListener(this);
		// With no device id nothing is requested, and the list stays empty with no message.
		if (!TextUtils.isEmpty(TrackSettings.deviceId)) {
			// Each call makes a new pool. Parameters are positional: [0] is the id, [1] and [2]
			// are the time bounds, and [3] and [4] are turned into ints in queryPhotos.
			ExecutorService pool = Executors.newCachedThreadPool();
			new PhotoListTask(this,true).executeOnExecutor(
					pool, 
					EnaviAplication.getInstance().encodeDeviceId(TrackSettings.deviceId),getThirtyDaysAgo(),getNowTime(),"1","0");
		}
	}
	
	

	 public String getNowTime(){
	    	Calendar c = Calendar.getInstance();
			Date date=c.getTime();
			String time=dateFormat.format(date);
			return time; 
	    }
	    public String getThirtyDaysAgo(){
	    	Calendar c = Calendar.getInstance();
	  	  // Calendar.add rolls across month and year boundaries, so thirty days before the 5th
	  	  // lands in the previous month.
	  	  c.add(Calendar.DATE, -30); //今天减去30天
	  	  Date date=c.getTime();
			String time=dateFormat.format(date);
			return time;
	    }
		/**
		 * Runs on the main thread, from the task's onPostExecute. The adapter's data is replaced,
		 * not appended to.
		 */
		public void showPhotos(List<ShareRecord> photos) {
			adapter.setData(photos);
			adapter.notifyDataSetChanged(); 
		}
		
		/**
		 * Holds its dialog itself; showDialog decides in onPreExecute whether a dialog is created
		 * at all.
		 */
		private class 	PhotoListTask extends AsyncTask<String, Void, ArrayList<ShareRecord>>{
			private  Activity activity;
			   private LoadingDialog progressDialog;
			   public boolean showDialog = false;
				public PhotoListTask(Activity activity,boolean showDialog) {
					this.activity = activity;
					this.showDialog = showDialog;
				}
				@Override
				protected ArrayList<ShareRecord> doInBackground(String... params) {
					return queryPhotos(params);
				}
				
				@Override
				protected void onPostExecute(ArrayList<ShareRecord> value) {
					onPhotosLoaded(value);
				}

				@Override
				protected void onProgressUpdate(Void... progress) {
					updateProgress(progress);
				}
				
				protected ArrayList<ShareRecord> queryPhotos(String... params) {	
					// Cancellation is checked once, before the request; a cancel during the
					// request does not stop it.
					if (isCancelled())
						return null;
					// A non-numeric params[3] or params[4] throws NumberFormatException on the
					// background thread.
					return ChewaysApi.fetchMediaFiles(params[0], params[1],params[2], Integer.valueOf(params[3]),Integer.parseInt(params[4]));
				}
				@Override
				protected void onCancelled() {
					super.onCancelled();
				}
				
				protected void onPhotosLoaded(ArrayList<ShareRecord> photos) {
					if (progressDialog != null && progressDialog.isShowing()) {
						progressDialog.dismiss();
						progressDialog = null;
					}
					// A null result leaves the previous list in place and shows nothing.
					if (photos!=null) {
						showPhotos(photos);
					}
				}
				

				@Override
				protected void onPreExecute() {
					if(showDialog){
						progressDialog = new LoadingDialog(activity);
						progressDialog.setTitleText("请稍候");
						progressDialog.setMessageText("正在获取图片信息……");
						progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
							@Override
							public void onCancel(DialogInterface dialog) {
							}
						});
						progressDialog.show();
					}
					super.onPreExecute();
				}

				
				
				protected void updateProgress(Void... progress) {
					if (!isCancelled()) {
						super.onProgressUpdate(progress);
					}
				}
			}

	@Override
	protected void saveData() {
		
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullToRefreshLayout) {
	}

	@Override
	public void onDataRefresh() {
		
	}
	
	@Override
	public void onClick(View view) {
		// Only the back button is given this listener, so only its id is handled.
		switch (view.getId()) {
		case R.id.title_left:
			finishToBack();
			break;
		}
	
	}

	
}
