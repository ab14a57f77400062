/*
 * Screen for terminal photos. onCreate caches the camera button area and the media info panel,
 * then routes clicks to onClick. showMediaInfo swaps the camera area for the info panel and fills
 * in time, location and size from a ShareRecord. Two AsyncTasks follow one pattern: a loading
 * dialog in onPreExecute, then a ChewaysApi call in doInBackground with params[0] as the terminal
 * token and params[1] as a numeric string. A result handler then closes the dialog before
 * reporting. PhotoTask sends a command; MediaFetchTask loads the latest media file and hands it to
 * showMediaInfo.
 */
package com.evleria.cheways;

import android.app.Activity;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.widget.SingleGearLoadingDialog;

import unnamed.ShareRecord;
import unnamed.TerminalCommand;

public class ChewaysTrackplaybackAct extends BaseActivity implements View.OnClickListener {

	private ImageButton backView = null;
	private ImageButton historyView = null;
	
	private View cameraLayout;
	private ImageButton cameraView;
	
	private View mediainfoLayout;
	private ImageView imgPhotoView;
	private TextView shootingtimeView;
	private TextView shootingaddView;
	private TextView photosizeView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheways_tracckplayback_activity);

		TextView titleView = (TextView) findViewById(R.id.title);
		titleView.setText("手动输入");
		
		backView = (ImageButton) findViewById(R.id.title_left);
		backView.setImageResource(R.drawable.ui_title_btn_back);
		
		historyView = (ImageButton) findViewById(R.id.title_right);
		historyView.setImageResource(R.drawable.cheways_trackplayback_photo_his_selectro);
		
		cameraLayout = findViewById(R.id.camera_layout);
		cameraView = (ImageButton) findViewById(R.id.cameraBtn);
		
		mediainfoLayout = findViewById(R.id.mediainfo_layout);
		imgPhotoView = (ImageView) findViewById(R.id.imgPhoto);
		shootingtimeView = (TextView) findViewById(R.id.shootingtime);
		shootingaddView = (TextView) findViewById(R.id.shootingadd);
		photosizeView = (TextView) findViewById(R.id.photosize);
		
		setListeners();
	}
	
	private void setListeners() {
		backView.setOnClickListener(this);
		historyView.setOnClickListener(this);
		cameraView.setOnClickListener(this);
	}
	
	public void showMediaInfo(ShareRecord item) {
		// The camera area and the media panel are toggled together, so only one of them is visible
		// after this call.
		cameraLayout.setVisibility(View.GONE);
		mediainfoLayout.setVisibility(View.VISIBLE);
		
		shootingtimeView.setText(String.format("拍摄时间:%s", item.getFileTime()));
		// A ShareRecord with no nested item shows "暂无" in place of a location, which avoids
		// dereferencing null.
		shootingaddView.setText(String.format("拍摄地点:%s", item.getItem() == null ? "暂无" : item.getItem().getTextLocation()));
		// %d accepts only integral values, so getLength has to return an integer type, or
		// String.format throws IllegalFormatConversionException.
		photosizeView.setText(String.format("图片大小:%d", item.getLength()));
	}
	
	
	@Override
	protected void saveData() {
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_left:
			finishToBack();
			break;
		}
	}

	private class PhotoTask extends AsyncTask<String, Void, TerminalCommand> {

		private Activity activity = null;
		private SingleGearLoadingDialog dialog;
		public PhotoTask(Activity activity) {
			this.activity = activity;
		}
		
		protected TerminalCommand takePhoto(String... params) {
            // Checked before the network call, so a task cancelled before it starts sends no
            // request. Once sendCommand is running, cancelling does not stop it.
            if (isCancelled()) {
                return null;
            }
            
			String token = params[0];
			// params[1] must be a decimal integer string such as "1"; anything else throws
			// NumberFormatException on the worker thread.
			int commandType = Integer.valueOf(params[1]);
			// The photo command is sent with an empty json payload.
			return ChewaysApi.sendCommand(token, commandType, "");
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void dismissDialog(TerminalCommand item) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		protected void onPhotoResult(TerminalCommand resultObj) {
			dismissDialog(resultObj);
			// Any non-null TerminalCommand counts as success; its fields are not inspected before
			// the success toast.
			if (resultObj != null) {
		        Toast.makeText(activity, "拍照成功", Toast.LENGTH_SHORT).show();
			} else {
		        Toast.makeText(activity, "拍照失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new SingleGearLoadingDialog(activity);
			dialog.setTitleText("请稍候");
			dialog.setMessageText("正在获取图片信息……");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				super.onProgressUpdate(values);
			}
		}

		@Override
		protected TerminalCommand doInBackground(String... params) {
			return takePhoto(params);
		}

		@Override
		protected void onPostExecute(TerminalCommand result) {
			onPhotoResult(result);
		}
		
	}
	
	private class MediaFetchTask extends AsyncTask<String, Void, ShareRecord> {

		private Activity activity = null;
		private SingleGearLoadingDialog dialog;
		public MediaFetchTask(Activity activity) {
			this.activity = activity;
		}
		
		protected ShareRecord fetchLastMedia(String... params) {
            if (isCancelled()) {
                return null;
            }
            
			String token = params[0];
			int commandType = Integer.valueOf(params[1]);
			// The parsed number is passed as fetchLastMediaFile's type argument.
			return ChewaysApi.fetchLastMediaFile(token, commandType);
		}
		
		@Override
		protected void onCancelled() {
			super.onCancelled();
		}

		protected void dismissDialog(ShareRecord item) {
			if (dialog != null && dialog.isShowing()) {
				dialog.dismiss();
				dialog = null;
			}
		}

		/**
		 * The dialog closes before either outcome. A non-null record updates the panels through
		 * the outer activity's showMediaInfo, which runs here on the UI thread; null gives a
		 * failure toast.
		 */
		protected void onMediaLoaded(ShareRecord resultObj) {
			dismissDialog(resultObj);
			if (resultObj != null) {
				showMediaInfo(resultObj);
			} else {
		        Toast.makeText(activity, "获取图片失败", Toast.LENGTH_SHORT).show();
			}
		}
		
		@Override
		protected void onPreExecute() {
			dialog = new SingleGearLoadingDialog(activity);
			dialog.setTitleText("请稍候");
			dialog.setMessageText("正在获取图片信息……");
			dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {

				@Override
				public void onCancel(DialogInterface dialog) {
				}
			});

			dialog.show();

			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Void... values) {
			if (!isCancelled()) {
				super.onProgressUpdate(values);
			}
		}

		@Override
		protected ShareRecord doInBackground(String... params) {
			return fetchLastMedia(params);
		}

		@Override
		protected void onPostExecute(ShareRecord result) {
			onMediaLoaded(result);
		}
		
	}

}
