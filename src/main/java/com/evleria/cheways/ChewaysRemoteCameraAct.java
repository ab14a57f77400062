/*
 * Sends a take-photo command to the device in TrackSettings and then shows the resulting photo.
 * The camera button starts CaptureTask, which sends the value "15" plus a JSON parameter object
 * through ChewaysApi.sendCommand. A state of 0 starts PhotoInfoTask, which fetches the newest
 * media file and shows it with showPhotoInfo. A state of 10 starts PollResultTask, which re-reads
 * the command result and, on 0, also starts PhotoInfoTask. Any other state is shown as a toast of
 * the result, and a null reply as a failure toast. Each task owns its own loading dialog and runs
 * on a new cached thread pool. The title's right button opens ChewaysPhotoHisAct.
 */
package com.evleria.cheways;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.tools.TrackSettings;
import com.evleria.widget.LoadingDialog;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.TerminalCommand;
import unnamed.ShareRecord;

/**
 * @description 远程拍照
 */
public class ChewaysRemoteCameraAct extends BaseActivity implements View.OnClickListener{
	private ImageButton backButton = null;
	private ImageButton titleRightButton = null;
	
	private View cameraLayout;
	private ImageButton cameraButton;
	
	private View mediaInfoLayout;
	private ImageView photoView;
	private TextView shootTimeView;
	private TextView shootAddrView;
	private TextView photoSizeView;
	
	DisplayImageOptions imageOptions;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// This layout is shared with ChewaysPhotoInfo. The camera section stays visible until
		// showPhotoInfo swaps it for the media-info section.
		setContentView(R.layout.cheways_tracckplayback_activity);
		
		((TextView)findViewById(R.id.title)).setText("远程拍照");
		backButton = (ImageButton) findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		
		titleRightButton = (ImageButton) findViewById(R.id.title_right);
		titleRightButton.setImageResource(R.drawable.cheways_trackplayback_photo_his_selectro);
		
		cameraLayout = findViewById(R.id.camera_layout);
		cameraButton = (ImageButton) findViewById(R.id.cameraBtn);
		mediaInfoLayout = findViewById(R.id.mediainfo_layout);
		photoView = (ImageView) findViewById(R.id.imgPhoto);
		shootTimeView = (TextView) findViewById(R.id.shootingtime);
		shootAddrView = (TextView) findViewById(R.id.shootingadd);
		photoSizeView = (TextView) findViewById(R.id.photosize);
		
		bindClickListeners();
		// These options are read by showPhotoInfo, which runs only after a task finishes, so they
		// are set by then.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
	}
	
	private void bindClickListeners() {
		backButton.setOnClickListener(this);
		titleRightButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
	}

	public void showPhotoInfo(ShareRecord photo) {
		// Nothing here makes the camera section visible again, so it stays hidden after the first
		// photo is shown.
		cameraLayout.setVisibility(View.GONE);
		mediaInfoLayout.setVisibility(View.VISIBLE);	
		ImageLoader.getInstance().displayImage(photo.getFileUrl(), 
				photoView, 
				imageOptions);
		// A time that fails to parse comes back null and is shown as "暂无".
		String shootTime = formatShootTime(photo.getFileTime());
		shootTimeView.setText(String.format("拍摄时间:%s", 
				TextUtils.isEmpty(shootTime) ? "暂无" : shootTime));
		shootAddrView.setText(String.format("拍摄地点:%s",photo.getItem()==null? "暂无" : photo.getItem().getTextLocation()));
		photoSizeView.setText(String.format("图片大小:%s",formatFileSize(photo.getLength())));
	}
	
	/**
	 * 格式化照片拍摄时间
	 */
	private String formatShootTime(String time){
		SimpleDateFormat  dateFormat2 =new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat dateFormat=new SimpleDateFormat("yyyy/MM/dd a HH:mm");
		String temp = null;
		try {
			Date date2 = dateFormat2.parse(time);
			temp = dateFormat.format(date2);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return temp;
	}
	
	/**
	 * Same as ChewaysPhotoInfo.formatFileSize. For example, 5 × 1048576 bytes gives "5.0 MB", and
	 * 200 × 1048576 gives "200 MB".
	 */
	public static String formatFileSize(long fileSize) {
		String fileSizeString = "";
		long sizeMB = 1024L * 1024L;
		long sizeGB = sizeMB * 1024L;
		if (fileSize >= sizeGB) {
			fileSizeString = String.format("%.1f GB", (float) fileSize / sizeGB);
		} else if (fileSize >= sizeMB) {
			float f = (float) fileSize / sizeMB;
			fileSizeString = String.format(f > 100 ? "%.0f MB"
					: "%.1f MB", f);
		} else if (fileSize >= 1024) {
			float f = (float) fileSize / 1024;
			fileSizeString = String.format(f > 100 ? "%.0f KB"
					: "%.1f KB", f);
		} else {
			fileSizeString = String.format("%d B", fileSize);
		}
		return fileSizeString;
	}
	
	@Override
	protected void saveData() {
		
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.title_left:
				finishToBack();
				break;
			case R.id.title_right:
				startActivity(new Intent(this, ChewaysPhotoHisAct.class));
				break;
			case R.id.cameraBtn:
				// With no device id the click does nothing.
				if (!TextUtils.isEmpty(TrackSettings.deviceId)) {
				 	ExecutorService pool = Executors.newCachedThreadPool();
					// params[0] is the encoded id; params[1], "15", is parsed to a number in
					// takePhoto.
					new CaptureTask(this).executeOnExecutor(
							pool, 
							EnaviAplication.getInstance().encodeDeviceId(TrackSettings.deviceId),
							"15");
				}
				break;
		}
	}

	// 拍照异步任务
	private class CaptureTask extends AsyncTask<String, Void, TerminalCommand> {
		private  Activity activity;
		private LoadingDialog progressDialog;
		public CaptureTask(Activity activity) {
			this.activity = activity;
		}
		@Override
		protected TerminalCommand doInBackground(String... params) {
			return takePhoto(params);
		}

		@Override
		protected void onPostExecute(TerminalCommand value) {
			handleCaptureResult(value);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			updateProgress(progress);
		}
		
		protected TerminalCommand takePhoto(String... params) {	
			if (isCancelled())
				return null;
			// The device receives {"Resolution":2,"PhotoQuality":2,"Channel":1}. The catch exists
			// because JSONObject.put declares a checked JSONException.
			JSONObject paramObject =new JSONObject();
			try {
				paramObject.put("Resolution",2);
				paramObject.put("PhotoQuality", 2);
				paramObject.put("Channel", 1);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			return ChewaysApi.sendCommand(
					params[0], 
					Integer.valueOf(params[1]),
					paramObject.toString());
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		protected void handleCaptureResult(TerminalCommand result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			// Null covers a failed request and also a task cancelled before the request was sent.
			if (result == null) {
				Toast.makeText(activity, "拍照失败", Toast.LENGTH_SHORT).show();
				return;
			}
			// State 0 means the photo is done, so the newest single media file ("1") is fetched
			// and displayed.
			if (result.getCommandState() == 0) {//成功
				Toast.makeText(activity, "拍照成功", Toast.LENGTH_SHORT).show();
				if (!TextUtils.isEmpty(TrackSettings.deviceId)) {
					//查询最新一条数据
				 	ExecutorService pool = Executors.newCachedThreadPool();
					new PhotoInfoTask(ChewaysRemoteCameraAct.this).executeOnExecutor(
							pool, 
							EnaviAplication.getInstance().encodeDeviceId(TrackSettings.deviceId),
							"1");
				}
			} else if (result.getCommandState() == 10) { // 执行中
			 	if (!TextUtils.isEmpty(TrackSettings.deviceId)) {
			 		ExecutorService pool = Executors.newCachedThreadPool();
					new PollResultTask(ChewaysRemoteCameraAct.this).executeOnExecutor(
							pool, 
							EnaviAplication.getInstance().encodeDeviceId(TrackSettings.deviceId),
							"15");
				}
			} else {
				// Any other state shows the result value as text; a null result reads "null".
				Toast.makeText(activity, String.valueOf(result.getResult()), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			// Created on the main thread before doInBackground. Only handleCaptureResult dismisses
			// it.
			progressDialog = new LoadingDialog(activity);
			progressDialog.setTitleText("请稍候");
			progressDialog.setMessageText("正在拍照……");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
		protected void updateProgress(Void... progress) {
			if (!isCancelled()) {
				super.onProgressUpdate(progress);
			}
		}
	}
	
	// 取最新一张照片
	private class PhotoInfoTask extends AsyncTask<String, Void, ShareRecord> {
		private  Activity activity;
		private LoadingDialog progressDialog;
		public PhotoInfoTask(Activity activity) {
			this.activity = activity;
		}
		@Override
		protected ShareRecord doInBackground(String... params) {
			return fetchPhotoInfo(params);
		}
		@Override
		protected void onPostExecute(ShareRecord value) {
			onPhotoInfoLoaded(value);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			updateProgress(progress);
		}
		
		protected ShareRecord fetchPhotoInfo(String... params) {	
			if (isCancelled())
				return null;
			// The second argument, parsed from "1", comes from both callers.
			return ChewaysApi.fetchLastMediaFile(
					params[0],
					Integer.valueOf(params[1]));
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		protected void onPhotoInfoLoaded(ShareRecord photo) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (!isCancelled()) {
				if (photo != null) {
					showPhotoInfo(photo);
				} else {
					Toast.makeText(activity, "获取图片失败", Toast.LENGTH_SHORT).show();
				}
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(activity);
			progressDialog.setTitleText("请稍候");
			progressDialog.setMessageText("正在获取图片信息……");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
		protected void updateProgress(Void... progress) {
			if (!isCancelled()) {
				super.onProgressUpdate(progress);
			}
		}
	}
	
	// 轮询执行结果
	private class PollResultTask extends AsyncTask<String, Void, TerminalCommand> {
		private  Activity activity;
		private LoadingDialog progressDialog;
		
		public PollResultTask(Activity activity) {
			this.activity = activity;
		}
		
		@Override
		protected TerminalCommand doInBackground(String... params) {
			return pollResult(params);
		}
		@Override
		protected void onPostExecute(TerminalCommand value) {
			handleResult(value);
		}

		@Override
		protected void onProgressUpdate(Void... progress) {
			updateProgress(progress);
		}
		/**
		 * The first reply only records its send time as the baseline. Each later reply is measured
		 * against that baseline. Whatever reply came last is returned, so a poll that ends on time
		 * or on the phone's clock hands handleResult a non-zero state, which becomes a toast.
		 */
		protected TerminalCommand pollResult(String... params) {	
			String logTime = null;
			TerminalCommand result = null;
			// Ends on a null reply, on status 0, or once a reply's time is more than 2000 ms after
			// logTime. The phone's clock ends it too after 3 seconds, what "more than 2000 ms" comes
			// to for the replies' whole-second times, and polls are one second apart for that reason.
			long startTime = System.currentTimeMillis();
			while (true) {
				result = ChewaysApi.fetchCommandResult(
						params[0], 
						Integer.valueOf(params[1]));
				if (result == null) {
					break;
				}
				long timeDiff = 0;
				if (TextUtils.isEmpty(logTime)) {
					logTime = result.getCmdSendTime();
					if (result.getCommandState() == 0) {
						break;
					}
				} else {
					// getTimeDiff returns 0 when either time fails to parse, so unparsable times
					// never hit the 2000 ms limit. Only the phone-clock check ends the loop then.
					timeDiff = getTimeDiff(result.getCmdSendTime(), logTime);
					if (result.getCommandState() == 0 || timeDiff > 2000) {
						break;
					}
				}
				// With quick replies, the requests go out at about 0, 1, 2 and 3 seconds. The
				// fourth sees 3000 ms elapsed and stops, so there are about four requests; slow
				// replies mean fewer.
				if (isCancelled() || System.currentTimeMillis() - startTime >= 3000) {
					break;
				}
				try {
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					// An interrupt, such as cancel(true), ends polling and returns the last reply.
					break;
				}
			}
			return result;
		}
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}
		
		/**
		 * Unlike handleCaptureResult, a success here shows no "拍照成功" toast, and a state still at
		 * 10 falls through to the toast branch.
		 */
		protected void handleResult(TerminalCommand result) {
			if (progressDialog != null && progressDialog.isShowing()) {
				progressDialog.dismiss();
				progressDialog = null;
			}
			if (result == null) {
				Toast.makeText(activity, "拍照失败", Toast.LENGTH_SHORT).show();
				return;
			}
			if (result.getCommandState() == 0) {//成功
				if (!TextUtils.isEmpty(TrackSettings.deviceId)) {
					//查询最新一条数据
				 	ExecutorService pool = Executors.newCachedThreadPool();
					new PhotoInfoTask(ChewaysRemoteCameraAct.this).executeOnExecutor(
							pool, 
							EnaviAplication.getInstance().encodeDeviceId(TrackSettings.deviceId),
							"1");
				}
			} else {
				Toast.makeText(activity, String.valueOf(result.getResult()), Toast.LENGTH_SHORT).show();
			}
		}

		@Override
		protected void onPreExecute() {
			progressDialog = new LoadingDialog(activity);
			progressDialog.setTitleText("请稍候");
			progressDialog.setMessageText("正在获取指令结果……");
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});
			progressDialog.show();
			super.onPreExecute();
		}
		protected void updateProgress(Void... progress) {
			if (!isCancelled()) {
				super.onProgressUpdate(progress);
			}
		}
	}
		
	/**
	 * Returns one minus two in milliseconds, so the result is positive when one is later. For
	 * example, "…10:00:05" minus "…10:00:02" gives 3000. It returns 0 if either value fails to
	 * parse.
	 */
	public long getTimeDiff (String one,String two){
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long diff = 0;
		try {
			Date date1 = sdf.parse(one);
			Date date2 = sdf.parse(two);
			diff = date1.getTime() - date2.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return diff;
	}
}
