/*
 * Screen for posting a share to Weibo. It reads the text, an optional image path and the access
 * token and secret from the launching intent, puts the token on the WeiboAuth instance and
 * previews the image. The share button checks the text and the login, then starts a
 * SyncPostStatusTask with either the text and image path or the text alone. The publish helpers
 * and the RequestCallback methods handle results from WeiboRequest, which calls back on its own
 * thread, so they post their toasts to the UI thread.
 */
package com.evleria.sinaAPI;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.dynamiclayer.FileUtils;
import com.evleria.tools.ChannelUtil;
import com.evleria.tools.ServerUrls;
import com.evleria.widget.CustomToast;
import com.evleria.weibo.SyncPostStatusTask;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ShareActivity extends BaseActivity implements View.OnClickListener, WeiboRequest.RequestCallback {
	public static final String EXTRA_CONTENT = "com.weibo.android.content";
	public static final String EXTRA_PIC_URI = "com.weibo.android.pic.uri";
	public static final String EXTRA_ACCESS_TOKEN = "com.weibo.android.accesstoken";
	public static final String EXTRA_TOKEN_SECRET = "com.weibo.android.token.secret";
	
	/**
	 * Hard cap on the share text length, enforced while typing and again when the share button is
	 * pressed.
	 */
	public static final int MAX_CONTENT_LENGTH = 120;
	
	private String picUri = "";
	private String content = "";
	private String accessToken = "";
	private String tokenSecret = "";
	private TextView titleText;
	private ImageButton shareButton;
	private EditText contentEdit;
	private ImageView imageView;
	private Toast hintToast = null;

	@Override
	protected void saveData() {}
	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_weibo_share_image);
		
		Intent intent = getIntent();
		picUri = intent.getStringExtra(EXTRA_PIC_URI);
		content = intent.getStringExtra(EXTRA_CONTENT);
		accessToken = intent.getStringExtra(EXTRA_ACCESS_TOKEN);
		tokenSecret = intent.getStringExtra(EXTRA_TOKEN_SECRET);
		// The token from the intent replaces the one held by WeiboAuth.getInstance(), so later
		// requests made through that instance use it.
		WeiboToken token = new WeiboToken(accessToken, tokenSecret);
		WeiboAuth.getInstance().setToken(token);
		titleText = (TextView)findViewById(R.id.title);
		ImageButton back = (ImageButton) findViewById(R.id.title_left);
		back.setImageResource(R.drawable.ui_title_btn_back);
		back.setOnClickListener(this);
		shareButton = (ImageButton) findViewById(R.id.title_right);
		shareButton.setImageResource(R.drawable.ui_share);
		shareButton.setOnClickListener(this);
		
		hintToast = CustomToast.makeToastFromResource(this, R.string.ui_enavi_hint,
				Toast.LENGTH_SHORT);
		
		contentEdit = (EditText) findViewById(R.id.tv_mapDetail);
		contentEdit.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			@Override
			public void afterTextChanged(Editable s) {
				// Text over the limit is cut to its first 120 characters. The setText call fires
				// this watcher again, but the length is then exactly 120, so it stops.
				if (s.length() > MAX_CONTENT_LENGTH) {
					showHint();
					contentEdit.setText(s.subSequence(0, MAX_CONTENT_LENGTH));
					int selectIndex = contentEdit.getText().toString().length(); // 设置默认光标最后
					contentEdit.setSelection(selectIndex);
				}
			}
		});
		// Set after the watcher is attached, so an over-long initial content is also truncated and
		// the hint shown.
		contentEdit.setText(content);
		imageView = (ImageView) findViewById(R.id.iv_imageBody);
		// No image path means a location share with the image hidden; a path to a missing file
		// also hides the image.
		if (TextUtils.isEmpty(picUri)) {
			imageView.setVisibility(View.GONE);
			titleText.setText("位置分享");
		} else {
			titleText.setText("地图分享");
			imageView.setVisibility(View.VISIBLE);
			File imgFile = new File(picUri);
			if(imgFile.exists()){
				int d = this.getWindowManager().getDefaultDisplay().getWidth();
				int h = this.getWindowManager().getDefaultDisplay().getHeight();
				byte[] imgData = FileUtils.readFileBytes(picUri);
				// The preview is decoded to fit 70% of the display; for example, 1080 by 1920
				// gives bounds of 756 by 1344.
				Bitmap mapbitmap = ChannelUtil.decodeScaledBitmap(imgData, (int) (d * 0.7), (int) (h * 0.7));
				imageView.setImageBitmap(mapbitmap);
			}else{
				imageView.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 显示提示
	 */
	public void showHint() {
		hintToast.setText(R.string.ui_enavi_hint);
		hintToast.show();
	}	
	
	@Override
	public void onClick(View v) {
		int vId = v.getId();
		if (vId == R.id.title_left) {
			finish();
		} else if (vId == R.id.title_right) {
			WeiboAuth oa = WeiboAuth.getInstance();
			content = contentEdit.getText().toString();
			// Checked again here even though the watcher trims input; nothing is posted when the
			// check fails.
			if (content.length() > MAX_CONTENT_LENGTH) {
				CustomToast.makeToast(ShareActivity.this, "内容不能超过" + MAX_CONTENT_LENGTH + "个字哦~",
						Toast.LENGTH_SHORT).show();
				return;
			}
			if(content != null && !content.equals(""))
			{
				try {
					// An empty token key means no login, so the user is told to log in and nothing
					// is sent.
					if (!TextUtils.isEmpty(oa.getToken().getKey())) {
						// With an image, the post text gets a newline and the home URL appended;
						// the text-only branch sends the content alone.
						String text = content+"\n"+ServerUrls.getInstance().getEnaviHome();
						if(!TextUtils.isEmpty(picUri)){
							// Each press creates a new cached thread pool; the boolean tells the
							// task whether an image path follows the text.
							ExecutorService exec = Executors.newCachedThreadPool();
							SyncPostStatusTask task = new SyncPostStatusTask(this, true);
							task.executeOnExecutor(exec, new String[]{text, picUri});
						} else {
							ExecutorService exec = Executors.newCachedThreadPool();
							SyncPostStatusTask task = new SyncPostStatusTask(this, false);
							task.executeOnExecutor(exec, new String[]{content});
						}
					} else {
						CustomToast.makeToast(ShareActivity.this, "请登录", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				CustomToast.makeToast(ShareActivity.this, "地图描述不能为空！", Toast.LENGTH_SHORT).show();
			}
		}
	}
	
	/**
	 * @param auth
	 *            WeiboAuth对象
	 * @param source
	 *            来源参数
	 * @param filePath
	 *            要上传的图像文件路径
	 * @param status
	 *            要发布的微博文本内容
	 * @param lon
	 *            要发布的微博所在经度
	 * @param lat
	 *            要发布的微博所在纬度
	 * @return 空字符串，结果通过回调返回
	 * @throws WeiboRequestException
	 */
	private String publishWithPic(WeiboAuth auth, String source, String filePath,
			String status, String lon, String lat)
			throws WeiboRequestException {
		
		// The image path goes under pic, and lon and lat are added only when non-empty. The
		// request runs on its own thread, so the empty string returns at once and the outcome
		// arrives in onSuccess or onWeiboError.
		String ret = "";
		OAuthParams params = new OAuthParams();
		params.put("source", source);
		params.put("pic", filePath);
		params.put("status", status);
		if (!TextUtils.isEmpty(lon)) 
			params.put("lon", lon);
		if (!TextUtils.isEmpty(lat))
			params.put("lat", lat);
		
		String url = WeiboAuth.BASE_URL + "statuses/upload.json";
		WeiboRequest request = new WeiboRequest(auth);
		request.requestAsync(this, url, params, "POST", this);
		return ret;
	}

	/**
	 * @param auth
	 *            WeiboAuth对象
	 * @param source
	 *            来源参数
	 * @param status
	 *            要发布的微博文本内容
	 * @param lon
	 *            要发布的微博所在经度
	 * @param lat
	 *            要发布的微博所在纬度
	 * @return 空字符串，结果通过回调返回
	 * @throws MalformedURLException
	 * @throws IOException
	 * @throws WeiboRequestException
	 */
	private String publishText(WeiboAuth auth, String source, 
			String status, String lon, String lat)
			throws MalformedURLException, IOException,
			WeiboRequestException {

		// Same as publishWithPic without the pic parameter, posting to the update endpoint instead
		// of upload.
		String ret = "";
		OAuthParams params = new OAuthParams();
		params.put("source", source);
		params.put("status", status);
		if (!TextUtils.isEmpty(lon)) 
			params.put("lon", lon);
		if (!TextUtils.isEmpty(lat))
			params.put("lat", lat);

		String url = WeiboAuth.BASE_URL + "statuses/update.json";
		WeiboRequest request = new WeiboRequest(auth);
		request.requestAsync(this, url, params, "POST", this);
		return ret;
	}

	@Override
	public void onSuccess(String result) {
		// Called from the request thread, so the toast is posted to the UI thread; finish is then
		// requested directly from the calling thread.
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				CustomToast.makeToast(ShareActivity.this, "分享成功！", Toast.LENGTH_LONG).show();
			}
		});
		finish();
	}
	
	/**
	 * WeiboRequest.requestAsync only reports WeiboRequestException, so this is not reached through
	 * it.
	 */
	@Override
	public void onIoError(IOException e) {
	}

	@Override
	public void onWeiboError(final WeiboRequestException e) {
		// Shows the error message on the UI thread and leaves the screen open with the text
		// intact.
		this.runOnUiThread(new Runnable(){
			@Override
			public void run() {
				CustomToast.makeToast(ShareActivity.this, String.format("分享失败！:%s", e.getMessage()), Toast.LENGTH_LONG).show();
			}
		});
	}
	
	
}
