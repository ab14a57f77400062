/*
 * Shows the details of one photo record passed in the launching intent. It reuses the
 * remote-camera layout: it hides the camera section, shows the media-info section, and loads the
 * image through Universal Image Loader. It then fills in shooting time, location and size.
 * formatShootTime and formatFileSize turn the raw record values into display text, with "暂无" shown
 * where a time or location is missing.
 */
package com.evleria.cheways;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import unnamed.ShareRecord;

/**
 * @description 照片信息
 */
public class ChewaysPhotoInfo extends BaseActivity implements View.OnClickListener{
	private ImageButton backButton = null;
	private View cameraLayout;
	private View mediaInfoLayout;
	private ImageView photoView;
	private TextView shootTimeView;
	private TextView shootAddrView;
	private TextView photoSizeView;
	DisplayImageOptions imageOptions;
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cheways_tracckplayback_activity);
		
		((TextView)findViewById(R.id.title)).setText("照片详情");
		backButton = (ImageButton) findViewById(R.id.title_left);
		backButton.setImageResource(R.drawable.ui_title_btn_back);
		cameraLayout = findViewById(R.id.camera_layout);
		mediaInfoLayout = findViewById(R.id.mediainfo_layout);
		photoView = (ImageView) findViewById(R.id.imgPhoto);
		shootTimeView = (TextView) findViewById(R.id.shootingtime);
		shootAddrView = (TextView) findViewById(R.id.shootingadd);
		photoSizeView = (TextView) findViewById(R.id.photosize);
		
		backButton.setOnClickListener(this);
		// Images are cached in memory and on disk, rotated by their EXIF data, and scaled exactly
		// to the view. RGB_565 uses two bytes per pixel instead of four.
		imageOptions = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
				.considerExifParams(true).imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.RGB_565).build();
		// Expects a ShareRecord under "data". With no extra the detail views keep their layout
		// defaults, and any other Serializable type fails the cast.
		Serializable s=getIntent().getSerializableExtra("data");
		if(s!=null){
			ShareRecord p = (ShareRecord) s;
			showPhotoInfo(p);
		}
		
	}

	public void showPhotoInfo(ShareRecord photo) {
		// The layout is shared with the camera screen, so the camera section must be hidden for
		// the details to show alone.
		cameraLayout.setVisibility(View.GONE);
		mediaInfoLayout.setVisibility(View.VISIBLE);	
		ImageLoader.getInstance().displayImage(photo.getFileUrl(), 
				photoView, 
				imageOptions);
		// formatShootTime returns null when parsing fails, which makes the label fall back to
		// "暂无".
		String shootTime = formatShootTime(photo.getFileTime());
		shootTimeView.setText(String.format("拍摄时间:%s", 
				TextUtils.isEmpty(shootTime) ? "暂无" : shootTime));
		// A record with no item shows "暂无" instead of a location.
		shootAddrView.setText(String.format("拍摄地点:%s",photo.getItem()==null? "暂无" : photo.getItem().getTextLocation()));
		photoSizeView.setText(String.format("图片大小:%s",formatFileSize(photo.getLength())));
	}
	
	/**
	 * 格式化照片拍摄时间
	 */
	private String formatShootTime(String time){
		// Reads the server's "yyyy-MM-dd HH:mm:ss" form and writes a shorter one. "a" adds the
		// locale's AM/PM marker next to a 24-hour hour, so "14:05:00" becomes "PM 14:05" after the
		// date.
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
	 * Uses binary units (1024). For example, 1536 bytes gives "1.5 KB", 153600 gives "150 KB"
	 * because values above 100 drop the decimal, and 1073741824 gives "1.0 GB". The decimal
	 * separator follows the default locale.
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
			// Covers everything below 1024, including 0 ("0 B") and negative sizes.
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
		}
	
	}

}
