/*
 * Downloads the pictures of the ads held by AdManager one at a time, hands the decoded bitmaps to
 * AdManager, and then notifies the map activity's panel. loadAdList builds a list of URL and size
 * pairs and starts the first download. The Handler receives each ImageDownloader result on the
 * thread that created this object, then either starts the next download or publishes the collected
 * bitmaps. release cancels the current download and drops pending result messages.
 */
package com.evleria.ad;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.NaviManager;

import java.util.ArrayList;
import java.util.List;

/**
 * Description: 图片加载管理；
 */
public class AdImageManager {

	class PicInfo {
		String url = null;
		long size = -1;
	}

	private Activity activity = null;
	private ArrayList<PicInfo> picList = null;
	private ImageDownloader downloader = null;
    
	/**
	 * Upper bound on the number of pictures loaded by the multi-picture chain.
	 */
	private final int maxCount = 2;
	
	private int loadedCount = 0;
	
	private List<Bitmap> bitmaps = new ArrayList<Bitmap>();
	
    private Handler handler = new Handler() {
        public void handleMessage(android.os.Message msg) {
            // Results that arrive after the activity has started finishing are dropped.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            switch (msg.what) {
            case ImageDownloader.MSG_SINGLE_PIC:
                if (msg.obj instanceof Bitmap) {
                    bitmaps.add((Bitmap) msg.obj);
                    AdManager.getInstance().setBitmaps(bitmaps);
                    if(NaviManager.getInstance().getMapActivity() != null) {
                    	NaviManager.getInstance().getMapActivity().sendPanelMessage(16777216); 
                    }
                }
                break;
            case ImageDownloader.MSG_MULTI_PIC:
            	// Example with three pictures: the first result makes loadedCount 1, so loadPic(1)
            	// starts. The second result makes it 2, which is not below maxCount, so the two
            	// bitmaps are published. A MSG_FAILED ends the chain without publishing anything.
            	loadedCount++;
            	bitmaps.add((Bitmap) msg.obj);
                if(loadedCount < maxCount && (picList == null || loadedCount < picList.size())) {
                	loadPic(loadedCount);
                }else {
                	AdManager.getInstance().setBitmaps(bitmaps);
                	if(NaviManager.getInstance().getMapActivity() != null) {
                		 NaviManager.getInstance().getMapActivity().sendPanelMessage(16777216); 
                	}
                }
                break;
            case ImageDownloader.MSG_FAILED:
            	break;
            }
        };
    };
    
    public AdImageManager(Activity activity) {
    	this.activity = activity;
    }
    
	public void loadAdList() {
		if (AdManager.getInstance().getAds() == null) {
			return;
		}

		if (picList == null) {
			picList = new ArrayList<PicInfo>();
		}
		picList.clear();
		// Each reload starts from count zero and a new bitmap list, so bitmaps from an earlier
		// load are not mixed in.
		loadedCount = 0;
		bitmaps = new ArrayList<Bitmap>();

        for (AdInfo ad : AdManager.getInstance().getAds()) {
            // Ads without a picture URL or with size -1 are skipped, so picList indices need not
            // match ad list indices.
            if (ad == null || TextUtils.isEmpty(ad.getPicUrl()) || ad.getPicSize() == -1) {
                continue;
            }

            PicInfo picInfo = new PicInfo();
            picInfo.url = ad.getPicUrl();
            picInfo.size = ad.getPicSize();
            picList.add(picInfo);
		}

		if (picList.size() > 0) {
			loadPic(0);
		}
	}

	public void release() {
		if (downloader != null) {
			downloader.cancel();
		}
		downloader = null;

		if (handler != null) {
			handler.removeMessages(ImageDownloader.MSG_MULTI_PIC);
			handler.removeMessages(ImageDownloader.MSG_FAILED);
			handler.removeMessages(ImageDownloader.MSG_SINGLE_PIC);
		}

		if (picList != null) {
			picList.clear();
		}
		picList = null;
	}

	private void loadPic(int index) {
		if (picList != null && index >= 0 && index < picList.size()) {
			if (picList.get(index) != null) {
				// Keeps at most one downloader: the previous one is told to stop before a new
				// thread is started for this index.
				if (downloader != null) {
					downloader.cancel();
					downloader = null;
				}

				downloader = new ImageDownloader(activity, handler);
				downloader.setUrl(picList.get(index).url);
				downloader.setExpectedSize(picList.get(index).size);
				downloader.setIndex(index);
				downloader.start();
			}
		}
	}
}
