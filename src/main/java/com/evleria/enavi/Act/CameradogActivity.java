/*
 * Runs a camera-dog screen that shows the current speed and either a compass heading or a warning
 * about an upcoming speed, red-light or other camera. Location broadcasts feed updateView and
 * orientation sensor events feed setDefault; both share mLocation, preDegree and the
 * display-rotation offset degree. mCameradogType, set by the camera listener, decides whether
 * setDefault draws the heading. onCreate registers the sensor listener, camera listener and
 * broadcast receiver, and onDestroy removes them. Rotation changes switch the layout between
 * stacked and side-by-side panels and recompute the offset.
 */
package com.evleria.enavi.Act;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.Surface;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.BaseActivity;
import com.evleria.base.EnaviAplication;
import com.evleria.navi.camera.CameraInterface;
import com.evleria.navi.camera.CameraListener;
import com.evleria.view.CarSpeechView;
import com.evleria.view.RotateImageView;

import java.util.List;

import unnamed.CommonDialogs;

public class CameradogActivity extends BaseActivity implements
        SensorEventListener, View.OnClickListener {
    /**
     * Speed-limit icons in steps of 10 km/h from 20 to 120, so index 0 is 20 km/h.
     */
    private static final int[] navi_speech_array = { R.drawable.navi_speed_20,
            R.drawable.navi_speed_30, R.drawable.navi_speed_40,
            R.drawable.navi_speed_50, R.drawable.navi_speed_60,
            R.drawable.navi_speed_70, R.drawable.navi_speed_80,
            R.drawable.navi_speed_90, R.drawable.navi_speed_100,
            R.drawable.navi_speed_110, R.drawable.navi_speed_120, };
    private CarSpeechView carSpeechView;
    private RotateImageView cameraday_type;
    private RotateImageView compass_arrow;
    private TextView cameradog_prompt;
    private TextView unit;
    private TextView speech_text;
    private SensorManager mSensorManager;
    private Location mLocation;
    /**
     * Current camera type: 0 is compass mode, 1 a speed limit, 2 a red light, and any other value
     * another camera. Only type 0 lets setDefault rotate the views.
     */
    private int mCameradogType = 0;

    LinearLayout contentLayout;
    RelativeLayout speech_layout;
    LinearLayout speechinfo_layout;

    /**
     * 监听定位信息的广播接收器
     */
    private BroadcastReceiver mLocationBReceiver = new BroadcastReceiver() {
        // Each action carries its Location under its own extra key. Other registered actions, such
        // as the GPS status ones, leave location null, and updateView ignores null.
        public void onReceive(Context context, Intent intent) {
            Location location = null;
            if (intent.getAction().equals("cur_loc")) {
                location = intent.getParcelableExtra("curloc");
            } else if (intent.getAction().equals(
                    "gps_loc")) {
                location = intent.getParcelableExtra("gpsloc");
            } else if (intent.getAction().equals(
                    "network_loc")) {
                location = intent.getParcelableExtra("networkloc");
            } else if (intent.getAction().equals(
                    "aps_loc")) {
                location = intent.getParcelableExtra("apsloc");
            } else if (intent.getAction().equals(
                    "cnet_loc")) {
                location = intent.getParcelableExtra("cnetloc");
            }
            updateView(location);
        }
    };
    private CameraListener mCameraListener = new CameraListener() {

        @Override
        public void onCameraData(String strData) {
        }

        @Override
        public void onCameraViewData(int type, Object... objs) {
            // Stored first so that later sensor and location updates know whether to draw the
            // heading.
            mCameradogType = type;
            if (type == 0) {
                cameradog_prompt.setText("当前行驶方向");
                unit.setText("");
                cameraday_type.setImageResource(R.drawable.compass);
                compass_arrow.setVisibility(View.VISIBLE);
                // Redraws the heading at once from the stored location instead of waiting for the
                // next update. If mLocation is null, nothing changes.
                updateView(mLocation);
            } else if (type == 1) {
                cameradog_prompt.setText("前方限速拍照");
                unit.setText("km/h");
                // objs[0] is the limit in tens of km/h. For example, "6" shows 60 and picks index
                // 4, navi_speed_60. The array covers values 2 to 12.
                String data = objs[0].toString();
                speech_text.setText((Integer.valueOf(data) * 10) + "");

                int drawable = Integer.valueOf(data) - 2;
                cameraday_type.setImageResource(navi_speech_array[drawable]);
                // cameraday_type is rotated while in compass mode, so each warning mode sets its
                // rotation back to 0.
                cameraday_type.setOrientation(0, false);
                compass_arrow.setVisibility(View.GONE);
            } else if (type == 2) {
                cameradog_prompt.setText("前方闯红灯照相");
                unit.setText("m");
                // objs[0] is shown as given, with metres as the unit.
                speech_text.setText(objs[0].toString());
                cameraday_type.setOrientation(0, false);
                cameraday_type.setImageResource(R.drawable.t_light);
                compass_arrow.setVisibility(View.GONE);

            } else {
                cameradog_prompt.setText("前方违章拍照");
                unit.setText("m");
                speech_text.setText(objs[0].toString());
                cameraday_type.setOrientation(0, false);
                cameraday_type.setImageResource(R.drawable.camera);
                compass_arrow.setVisibility(View.GONE);
            }
        }
    };
    /**
     * Passed to CommonDialogs when managed dialogs are built.
     */
    private android.os.Handler handler = new android.os.Handler();
    /**
     * Display-rotation offset in degrees. initorientation and onConfigurationChanged set it, and
     * setDefault subtracts it from the sensor azimuth.
     */
    int degree = 0;
    /**
     * Last azimuth from the orientation sensor, truncated to whole degrees.
     */
    int preDegree = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.cameradog_activity);

        initView();
        // initorientation changes layout parameters of views looked up in initView, so it must run
        // after initView.
        initorientation();
        mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
        // Only the first orientation sensor is registered. Without one, preDegree stays 0, and the
        // heading changes only through GPS bearing or a rotation change.
        List<Sensor> sensors = mSensorManager
                .getSensorList(Sensor.TYPE_ORIENTATION);
        if (sensors.size() > 0) {
            Sensor sensor = sensors.get(0);
            mSensorManager.registerListener(this, sensor,
                    SensorManager.SENSOR_DELAY_NORMAL);

        }

        NaviManager.getInstance().initCamera();
        CameraInterface.getInterface().InitCamera(mCameraListener);
        CameraInterface.getInterface().start();
        NaviManager.getInstance().acquireWakeLock();
        onReciver();
        // Seeds mLocation from the application's getRecentLocation so the view can be drawn before
        // the first broadcast. A null result leaves the display as inflated.
        EnaviAplication aplication = EnaviAplication.getInstance();
        if (aplication != null) {
            mLocation = aplication.getRecentLocation();
        }
        updateView(mLocation);
    }

    /**
     * 注册相关回调
     */
    public void onReciver() {
        // The three GPS status actions are registered but not matched in onReceive, so they cause
        // no view update.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("cur_loc");
        intentFilter.addAction("gps_loc");
        intentFilter.addAction("network_loc");
        intentFilter.addAction("aps_loc");
        intentFilter.addAction("cnet_loc");
        intentFilter.addAction("gps_status_gpsnum");
        intentFilter.addAction("gps_event_stopped");
        intentFilter.addAction("gps_event_started");

        LocalBroadcastManager
                .getInstance(this).registerReceiver(mLocationBReceiver, intentFilter);
    }

    private void initView() {
        carSpeechView = (CarSpeechView) findViewById(R.id.carSpeechView);
        cameraday_type = (RotateImageView) findViewById(R.id.cameraday_type);
        compass_arrow = (RotateImageView) findViewById(R.id.compass_arrow);

        cameradog_prompt = (TextView) findViewById(R.id.cameradog_prompt);
        unit = (TextView) findViewById(R.id.unit);
        speech_text = (TextView) findViewById(R.id.speech_text);

        contentLayout = (LinearLayout) findViewById(R.id.content);

        speech_layout = (RelativeLayout) findViewById(R.id.speech_layout);
        speechinfo_layout = (LinearLayout) findViewById(R.id.speechinfo_layout);
    }

    private void updateView(Location location) {
        // Null updates are ignored, and the previous location is kept.
        if (location != null) {
            mLocation = location;
            float speed = mLocation.getSpeed();
            carSpeechView.setSpeech(speed);
            setDefault();
        }
    }

    private void setDefault() {
        // This local hides the field of the same name. Inside this method, this.degree is the
        // rotation offset.
        int degree = 0;
        // GPS bearing replaces the sensor heading only for a gps fix moving faster than 3 m/s. For
        // example, azimuth 100 at ROTATION_90 (offset 270) wraps to 190, shown as "南".
        degree = (preDegree - this.degree + 360) % 360;
        if (mLocation != null && mLocation.getProvider().equals("gps")
                && mLocation.getSpeed() > 3) {
            degree = (int) mLocation.getBearing();
        }
        if (mCameradogType == 0) {

            cameraday_type.setOrientation(degree, true);
            compass_arrow.setOrientation(degree, true);
            // getDirectionText only matches 0 to 360 and returns "未知" outside that range.
            speech_text.setText(getDirectionText(Math.abs(degree)));
        }
    }

    /**
     * Splits the circle into eight sectors, with each cardinal sector reaching 22 either side of
     * its axis. For whole degrees, 22 to 68 is 东北, 69 to 111 is 东, and 0 to 21 or 339 to 360 is 北.
     * Values below 0 or above 360 give "未知".
     */
    private String getDirectionText(int degree) {
        String direction = "未知";

        if ((degree >= 0 && degree < 22.0F)
                || (degree > 360 - 22.0F && degree <= 360)) {
            direction = "北";
        } else if (degree >= 22.0F
                && degree <= 90 - 22.0F) {
            direction = "东北";
        } else if (degree > 90 - 22.0F
                && degree < 90 + 22.0F) {
            direction = "东";
        } else if (degree >= 90 + 22.0F
                && degree <= 180 - 22.0F) {
            direction = "东南";
        } else if (degree > 180 - 22.0F
                && degree < 180 + 22.0F) {
            direction = "南";
        } else if (degree >= 180 + 22.0F
                && degree <= 270 - 22.0F) {
            direction = "西南";
        } else if (degree > 270 - 22.0F
                && degree < 270 + 22.0F) {
            direction = "西";
        } else if (degree >= 270 + 22.0F
                && degree <= 360 - 22.0F) {
            direction = "西北";
        } else {
            direction = "未知";
        }
        return direction;
    }

    @Override
    public void onResume() {
        super.onResume();
        // 判断GPS是否开启，
        if (!isOPen(this)) {
            removeDialog(123);
            showDialog(123);
        }
    }

    @Override
    protected void saveData() {
    }

    /**
     * Every managed dialog id is built by CommonDialogs with this activity's handler.
     */
    protected Dialog onCreateDialog(int id) {
        return CommonDialogs.createDialogById(this, handler, id);
    }

    /**
     * 判断GPS是否开启
     * 
     * @param context
     * @return true 表示开启
     */
    public final boolean isOPen(final Context context) {
        // The answer comes from the application's location service.
        EnaviAplication app = (EnaviAplication) this.getApplication();
        return app.getLocationService().isGpsEnabled();

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.finish_btn:
        case R.id.finish_text:
            finishToBack();
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // On return from request 520, GPS is checked again, and the dialog is shown again if GPS
        // is still off.
        if (requestCode == 520) {

            if (isOPen(this) == false) {
                removeDialog(123);
                showDialog(123);
            }

        }
    }

    private void initorientation() {
        // Reads both the configuration orientation and the display rotation. Only the rotation
        // sets the offset; the orientation picks the layout.
        int onConfigurationChanged = getResources().getConfiguration().orientation;
        int display = getWindowManager().getDefaultDisplay().getRotation();
        if (display == Surface.ROTATION_0) {
            degree = 0;
        } else if (display == Surface.ROTATION_90) {
            // ROTATION_90 and ROTATION_270 map to 270 and 90. Because setDefault subtracts the
            // offset and wraps by 360, an offset of 270 adds 90 to the azimuth.
            degree = 270;
        } else if (display == Surface.ROTATION_180) {
            degree = 180;
        } else if (display == Surface.ROTATION_270) {
            degree = 90;
        }

        // Orientations other than landscape or portrait leave the layout as inflated.
        if (onConfigurationChanged == Configuration.ORIENTATION_LANDSCAPE) {
            horizontal();
        } else if (onConfigurationChanged == Configuration.ORIENTATION_PORTRAIT) {
            vertical();
        }
    }

    /**
     * Portrait stacks the two panels with full width, content height and no weight.
     */
    public void vertical() {
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        speech_layout.setGravity(Gravity.NO_GRAVITY);
        speechinfo_layout.setGravity(Gravity.NO_GRAVITY);

        LinearLayout.LayoutParams speech_layoutParams = (LinearLayout.LayoutParams) speech_layout
                .getLayoutParams();
        speech_layoutParams.weight = 0;
        speech_layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        speech_layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        speech_layout.setLayoutParams(speech_layoutParams);

        LinearLayout.LayoutParams speechinfo_layoutParams = (LinearLayout.LayoutParams) speechinfo_layout
                .getLayoutParams();
        speechinfo_layoutParams.weight = 0;
        speechinfo_layoutParams.width = LinearLayout.LayoutParams.FILL_PARENT;
        speechinfo_layoutParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        speechinfo_layout.setLayoutParams(speechinfo_layoutParams);

    }

    /**
     * Landscape gives each panel width 0 and weight 1, so the two split the row width equally and
     * fill its height.
     */
    public void horizontal() {
        contentLayout.setOrientation(LinearLayout.HORIZONTAL);
        speech_layout.setGravity(Gravity.CENTER);
        speechinfo_layout.setGravity(Gravity.CENTER);

        LinearLayout.LayoutParams speech_layoutParams = (LinearLayout.LayoutParams) speech_layout
                .getLayoutParams();
        speech_layoutParams.weight = 1;
        speech_layoutParams.width = 0;
        speech_layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        speech_layout.setLayoutParams(speech_layoutParams);

        LinearLayout.LayoutParams speechinfo_layoutParams = (LinearLayout.LayoutParams) speechinfo_layout
                .getLayoutParams();
        speechinfo_layoutParams.weight = 1;
        speechinfo_layoutParams.width = 0;
        speechinfo_layoutParams.height = LinearLayout.LayoutParams.FILL_PARENT;
        speechinfo_layout.setLayoutParams(speechinfo_layoutParams);

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Repeats the layout switch and offset mapping done by initorientation, then redraws from
        // the stored location so the heading uses the new offset.
        super.onConfigurationChanged(newConfig);

        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            horizontal();
            Log.e("orientation", "横屏");
        } else if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            vertical();
            Log.e("orientation", "竖屏");
        }

        Display display = getWindowManager().getDefaultDisplay();
        int rotation = display.getRotation();
        if (rotation == Surface.ROTATION_0) {
            degree = 0;
        } else if (rotation == Surface.ROTATION_90) {
            degree = 270;
        } else if (rotation == Surface.ROTATION_180) {
            degree = 180;
        } else if (rotation == Surface.ROTATION_270) {
            degree = 90;
        }
        updateView(mLocation);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the camera listener, broadcast receiver and sensor registrations made in
        // onCreate.
        CameraInterface.getInterface().clearCamera(mCameraListener);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(
                mLocationBReceiver);
        mSensorManager.unregisterListener(this);

    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // values[0] of the orientation sensor is the azimuth. It is truncated to whole degrees,
        // and the heading is redrawn at once.
        preDegree = (int) (event.values[0]);
        setDefault();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
