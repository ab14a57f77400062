/*
 * Plays a video, given by URL and title in the launching intent, in a framed area under a title
 * bar, with two rotating gears on a progress overlay while it loads. onCreate binds the views,
 * reports an event, sizes the frame through initLayout, starts the gears and calls initVideo,
 * which registers callbacks on the custom VideoView. Playback begins only once the view reports
 * its surface created: on Wi-Fi the URL is set and started at once, otherwise showDlg asks first
 * and either plays or finishes. The overlay is hidden five seconds after the player is prepared,
 * or at once on an error, and the lifecycle methods pause, resume and release the player.
 */
package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.R;
import com.evleria.NaviManager;
import com.evleria.base.BaseActivity;
import com.evleria.tools.ApnManager;
import com.evleria.tools.VideoView;
import com.evleria.widget.CustomAlertDialog;

import unnamed.RequestParams;

public class VideoActivity extends BaseActivity implements View.OnClickListener {
    
    private VideoView mVideo;
    private Animation mAnimBigGear;
    private Animation mAnimSmallGear;
    private LinearLayout mLl_progress;
    private LinearLayout mLl_title_left;
    private TextView mTv_title;
    private RelativeLayout mRl_title;
    private FrameLayout Fl_content;
    CustomAlertDialog mCustomDialog;
    private ImageView mIvBigGear;
    private ImageView mIvSmallGear;
    /**
     * Video address from the "video_url" extra, used for in-app playback on both the Wi-Fi and the
     * dialog path, and handed to an external player on request; it is null if the extra is absent.
     */
    private String strUrl;
    private String strTitle;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.vedioview_loading);
        
        // Builds an event payload with a single empty entry and reports it under a fixed event ID
        // each time the activity is created.
        RequestParams db = new RequestParams();
        db.append("");
        NaviManager.getInstance().reportEvent(2140001, db);
        strTitle = getIntent().getStringExtra("video_name");
        strUrl = getIntent().getStringExtra("video_url");
        mIvBigGear = (ImageView) findViewById(R.id.iv_gear_big);
        mIvSmallGear = (ImageView) findViewById(R.id.iv_gear_small);

        mAnimBigGear = AnimationUtils.loadAnimation(this, R.anim.anim_customdialog_rotategear_big);
        mAnimSmallGear = AnimationUtils.loadAnimation(this, R.anim.anim_customdialog_rotategear_small);
        
        mRl_title = (RelativeLayout) findViewById(R.id.rl_title);
        mLl_title_left = (LinearLayout) findViewById(R.id.title_back);
        mTv_title = (TextView) findViewById(R.id.tv_title);
        Fl_content = (FrameLayout) findViewById(R.id.fl_content);

        // Must run after Fl_content is looked up, because initLayout reads and replaces that
        // view's layout params.
        initLayout();
        
        mLl_progress = (LinearLayout) findViewById(R.id.ll_progress);
        mLl_progress.setVisibility(View.VISIBLE);
        mVideo = (VideoView) findViewById(R.id.videoview);
        mTv_title.setText(strTitle);
        
        mLl_title_left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        
        // The gears spin until the overlay is hidden; both animations are cancelled again in
        // onDestroy.
        if (mIvBigGear != null && mAnimBigGear != null) {
            mIvBigGear.startAnimation(mAnimBigGear);
        }
        
        if (mIvSmallGear != null && mAnimSmallGear != null) {
            mIvSmallGear.startAnimation(mAnimSmallGear);
        }

        initVideo();
    }

    @SuppressWarnings("deprecation")
    private void initLayout() {
        final DisplayMetrics dm = this.getResources().getDisplayMetrics();
        // Portrait case (width below height): the frame takes the full width and a 4:3 height with
        // integer division, e.g. a 1080x1920 screen gives 1080x810. The cast needs the frame's
        // parent to be a LinearLayout.
        if (dm.widthPixels < dm.heightPixels) {
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) Fl_content.getLayoutParams();
            params.width = dm.widthPixels;
            params.height = dm.widthPixels * 3 / 4;
            Fl_content.setLayoutParams(params);
        } else {
            // Landscape or square screens let the frame fill its parent in both directions.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
            Fl_content.setLayoutParams(params);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Recomputes the frame size from the new display metrics; Android calls this only for
        // configuration changes the activity declares it handles itself.
        initLayout();
        
        super.onConfigurationChanged(newConfig);
    }
    
    /**
     * 视频初始化
     */
    private void initVideo() {
        // Loading is deferred until the VideoView's surface exists, and the network type is
        // checked at that moment rather than in onCreate.
        mVideo.setOnSurfaceCreatListener(new VideoView.SurfaceCreatListener() {
            
            @Override
            public void onSurfaceCreat(VideoView view) {
                ApnManager apn = new ApnManager();
                // Only Wi-Fi plays without asking; every other reported network type goes through
                // the confirmation dialog.
                if (apn.getActiveNetworkType() == ConnectivityManager.TYPE_WIFI) {
                    mVideo.setVideoURI(Uri.parse(strUrl));
                    mVideo.start();
                } else {
                    showDlg();
                }
            }
        });
        mVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                
                // Keeps the overlay up for another 5000 ms after the player is prepared before
                // hiding it.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        if (mLl_progress != null) {
                            mLl_progress.setVisibility(View.GONE);
                        }
                    }
                }, 5000);
                
            }
        });
        
        mVideo.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // An error hides the overlay at once; returning false tells MediaPlayer the error
                // was not handled, so it goes on to call its completion listener.
                if (mLl_progress != null) {
                    mLl_progress.setVisibility(View.GONE);
                }
                return false;
            }

        });
        
        mVideo.setOnVideoErrorClickListener(new VideoView.VideoErrorClickListener() {
            
            @Override
            public void onVideoErrorClickListener(VideoView view) {
                finish();
            }
        });
        
        mVideo.setOnVideoSystemClickListener(new VideoView.VideoSystemClickListener() {
            
            @Override
            public void onVideoSystemClickListener(VideoView view) {
                // 跳转系统播放器
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // Hands the same URL to whichever app handles ACTION_VIEW for it.
                intent.setData(Uri.parse(strUrl));
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // Animation.cancel first appeared in API level 8 (FROYO), hence the version check.
        if (mAnimBigGear != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAnimBigGear.cancel();
        }
        
        if (mAnimSmallGear != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            mAnimSmallGear.cancel();
        }
        
        mVideo.release();
    }
    
    @Override
    protected void onPause() {
        super.onPause();
        
        // Pause and resume are paired so playback stops while the activity is hidden and restarts
        // when it returns.
        mVideo.pause();
        
    }
    
    @Override
    public void onResume() {
        super.onResume();
        
        mVideo.start();
    }

    @Override
    protected void saveData() {

    }

    @Override
    public void onClick(View view) {

    }
    
    /**
     * 显示对话框
     */
    public void showDlg() {
        // The dialog is built only once and reused; later calls just show it again if it is not
        // already showing. Confirming plays the video the same way the Wi-Fi path does, and
        // cancelling closes the activity.
        if (mCustomDialog == null) {
            mCustomDialog = new CustomAlertDialog(this);
            mCustomDialog.setTitle("温馨提示");
            mCustomDialog.setMessage("实景路况流量消耗较大,您确认查看吗?");

            mCustomDialog.setPositiveButton("确定", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (mVideo != null) {
                        mVideo.setVideoURI(Uri.parse(strUrl));
                        mVideo.start();
                    }
                }
            });
            
            mCustomDialog.setNegativeButton("取消", new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    
                    finish();
                }

            });
        }
        
        if (mCustomDialog != null && !mCustomDialog.isShowing()) {
            mCustomDialog.show();
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id, Bundle args) {
        return super.onCreateDialog(id, args);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        
        // The back key closes the activity directly and consumes the event.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        
        return super.onKeyDown(keyCode, event);
    }
}
