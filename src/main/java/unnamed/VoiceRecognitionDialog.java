/*
 * Runs a speech-recognition dialog as a small state machine driven by a static Handler.
 * showVoiceDialog inflates the views, wires the buttons and posts MSG_START. Start, stop, cancel,
 * volume and error messages then drive VoiceRecognizer.recognizer and update the views, and
 * message 257 delivers the recognized text. All state is static and shared, so only one dialog
 * works at a time, and showVoiceDialog must run before any message reaches the handler. A
 * non-empty result is normalized into RecognitionCallback.DATA_BACK before the callback's doAfter
 * runs.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.tools.HttpHelper;
import com.evleria.widget.BaseDialog;

public class VoiceRecognitionDialog {
	/**
	 * Taken from NaviManager when the class loads; showVoiceDialog replaces it with the caller's
	 * activity.
	 */
	private static Activity activity = NaviManager.getInstance()
			.getMapActivity();
	private static View dialogView;
	private static BaseDialog dialog;
	private static RecognitionCallback callback;

	private static ImageView voiceImage;
	private static TextView cancelButton;
	private static TextView confirmButton;
	private static FrameLayout voiceFrame;
	private static TextView hintText;
	private static ImageView dividerLine;
	private static View buttonRow;
	private static ImageView animImage;
	private static final int MAX_TEXT_LENGTH = 20;

	public static final int MSG_START = 0x01;
	public static final int MSG_STOP = 0x02;
	public static final int MSG_CANCEL = 0x03;
	public static final int MSG_VOLUME = 0x04;
	public static final int MSG_ERROR = 0x05;
	
	/**
	 * Created without a Looper argument, so it uses the looper of the thread that first loads this
	 * class; the view updates below must run on the UI thread.
	 */
	public static Handler handler = new Handler() {

		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_START:
				// Without a network the recognizer is not started; MSG_ERROR with arg1 -1 shows
				// the network message and turns the confirm button into "重试".
				if (!HttpHelper.isNetworkAvailable(activity)) {
					handler.sendMessage(handler.obtainMessage(MSG_ERROR, -1, 0));
					return;
				}
				voiceFrame.setVisibility(View.GONE);
				voiceImage.setImageResource(R.drawable.voice);
				VoiceRecognizer.recognizer.start();
				hintText.setText("请开始说话");
				// The confirm button's text is the state its click listener reads: "说完了" means
				// listening.
				confirmButton.setText("说完了");
				break;
			case MSG_STOP:
				// Stops listening and hides the image, divider and buttons while recognition runs;
				// only a result or error message shows them again.
				VoiceRecognizer.recognizer.stop();
				voiceImage.setVisibility(View.GONE);
				voiceFrame.setVisibility(View.VISIBLE);
				hintText.setText("正在识别");
				dividerLine.setVisibility(View.GONE);
				buttonRow.setVisibility(View.GONE);
				Animation animation = AnimationUtils.loadAnimation(activity,
						R.anim.olavoice_anim);
				animImage.startAnimation(animation);
				break;
			case MSG_CANCEL:
				VoiceRecognizer.recognizer.cancel();
				break;
			case MSG_VOLUME:
				// Maps the level in arg1 to one of three images: 0–3 voice1, 4–7 voice2, 8–13
				// voice3; any other value keeps the current image.
				switch (msg.arg1) {
				case 0:
				case 1:
				case 2:
				case 3:
					voiceImage.setImageResource(R.drawable.voice1);
					break;
				case 4:
				case 5:
				case 6:
				case 7:
					voiceImage.setImageResource(R.drawable.voice2);
					break;
				case 8:
				case 9:
				case 10:
				case 11:
				case 12:
				case 13:
					voiceImage.setImageResource(R.drawable.voice3);
					break;
				}
				break;
			case MSG_ERROR:
				voiceFrame.setVisibility(View.GONE);
				// Restores the image and buttons that MSG_STOP hid, so the user can retry.
				voiceImage.setVisibility(View.VISIBLE);
				voiceImage.setImageResource(R.drawable.olaerror);
				
				dividerLine.setVisibility(View.VISIBLE);
				buttonRow.setVisibility(View.VISIBLE);
				switch (msg.arg1) {
				case -1:
					hintText.setText("网络连接失败，请检查您的网络设置。");
					confirmButton.setText("重试");
					break;
				default:
					hintText.setText("识别失败，请重试。");
					confirmButton.setText("再说一遍");
				}
				break;

			// recognition result text in msg.obj
			case 257:
				// The text arrives in msg.obj; for example, " 去北京, 站。" is stored as "去北京站".
				RecognitionCallback.DATA_BACK = normalizeText(msg.obj
						.toString());
				// Text that is empty after normalization counts as a failure and shows the retry
				// prompt with "再说一遍".
				if (RecognitionCallback.DATA_BACK.length() != 0) {
					// Skips dismiss when the activity is finishing, but doAfter still runs.
					if (!activity.isFinishing()) {
						dialog.dismiss();
					}
					callback.doAfter();
				} else {
					handler.sendMessage(handler.obtainMessage(MSG_ERROR, 0, 0));
				}
				break;
			}
		}
	};
	
	/**
	 * Trims, removes ASCII spaces, ASCII commas and "。", then shortens text longer than
	 * MAX_TEXT_LENGTH; null or empty input gives "".
	 */
	private static String normalizeText(String s) {
		String ret;
		if(TextUtils.isEmpty(s)) ret = "";
		else{
			ret = s.trim();
			ret = ret.replace(" ", "");
			ret = ret.replace(",", "");
			ret = ret.replace("。", "");
			if(ret.length() > MAX_TEXT_LENGTH){
				ret = ret.substring(0, MAX_TEXT_LENGTH-1);
			}
		}
		return ret;
	}

	public static Dialog showVoiceDialog(Activity context,
			RecognitionCallback callback) {
		// Overwrites the shared activity and callback, so a second call also redirects results
		// meant for an earlier dialog.
		VoiceRecognitionDialog.activity = context;
		VoiceRecognitionDialog.callback = callback;
		dialog = new BaseDialog(activity);
		// Must run before the listeners below, which read the fields initViews assigns.
		initViews();
		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Dispatches on the button's current text, which the handler sets: "说完了" stops
				// listening, while "重试" and "再说一遍" restart after an error.
				if (confirmButton.getText().toString().equals("说完了")) {
					handler.sendEmptyMessage(MSG_STOP);
				} else if (confirmButton.getText().toString().equals("重试")
						|| confirmButton.getText().toString().equals("再说一遍")) {
					handler.sendEmptyMessage(MSG_START);
				}

			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Cancels recognition and clears DATA_BACK so no earlier result remains visible to
				// callers.
				handler.sendEmptyMessage(MSG_CANCEL);
				dialog.dismiss();
				RecognitionCallback.DATA_BACK = "";
			}
		});
		dialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
			@Override
			public void onCancel(DialogInterface dialog) {
				handler.sendEmptyMessage(MSG_CANCEL);
				RecognitionCallback.DATA_BACK = "";
			}
		});
		dialog.setContentView(dialogView);
		// The message is only queued, so when this runs on the handler's thread, DATA_BACK is
		// cleared before MSG_START is handled.
		handler.sendEmptyMessage(MSG_START);
		RecognitionCallback.DATA_BACK = "";
		return dialog;
	}

	private static void initViews() {
		// Inflated fresh on each show, so each dialog gets new views and new listeners.
		dialogView = View.inflate(activity, R.layout.dialog_olavoice, null);
		voiceImage = (ImageView) dialogView.findViewById(R.id.image_content);
		cancelButton = (TextView) dialogView.findViewById(R.id.btn_ok);
		confirmButton = (TextView) dialogView.findViewById(R.id.btn_cancel);
		voiceFrame = (FrameLayout) dialogView
				.findViewById(R.id.dialog_ola_fram);
		hintText = (TextView) dialogView.findViewById(R.id.dialog_ola_text1);
		dividerLine = (ImageView) dialogView
				.findViewById(R.id.dialog_ola_divider_line);
		buttonRow = dialogView.findViewById(R.id.rl_btn);
		animImage = (ImageView) dialogView.findViewById(R.id.img);

		// Sets the listening-state text that the confirm listener checks.
		confirmButton.setText("说完了");
		cancelButton.setText("取消");
		cancelButton.setClickable(true);
		confirmButton.setClickable(true);
	}
}
