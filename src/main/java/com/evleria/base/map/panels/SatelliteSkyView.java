/*
 * Shows a GPS sky plot with per-satellite signal bars, a clock, orientation readings and a
 * bubble-level dot that follows device tilt. startUpdates starts a one-second clock timer, the
 * sector animation, a local broadcast receiver and three sensor listeners, and stopUpdates undoes
 * each of them. A GPS broadcast pulls the current GpsStatus from the application's
 * LocationService, updates the speed text and redraws the satellite dots and bars. Sensor events
 * are throttled to about one every 50 ms and passed to onSensorValues, which smooths the tilt,
 * steps the dot toward a target and keeps it inside the plate radius. Plate centre and radius are
 * measured lazily in initLayoutMetrics, because view sizes are still zero before layout.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.location.Location;
import android.os.Build;
import android.support.v4.content.LocalBroadcastManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.locservice.LocationService;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.Timer;
import java.util.TimerTask;

public class SatelliteSkyView extends LinearLayout {
    
    /**
     * Fixed count of bar and label slots that the layout provides.
     */
    public static final int MAX_SATELLITES = 12;

    /**
     * setX and setY exist only from API 11; below that, positions are set through layout margins
     * instead.
     */
    private boolean isApi11Plus = false;
    private Activity activity = null;
    
    private TextView satNumView = null;
    private TextView timeView = null;
    private TextView orientationView = null;
    private TextView pitchView = null;
    private TextView altitudeView = null;
    private TextView speedView = null;
    
    private RelativeLayout earthPlateLayout = null;
    private ImageView earthPlateImage = null;

    private RelativeLayout canvasLayout = null;
    private ImageView sectorImage = null;
    private Animation sectorAnimation = null;
    
    private ImageView waterImage = null;
    private ImageView settingButton = null; 
    private LinearLayout settingLayout = null;
    
    private int signalHeight = 0;
    private LinearLayout signalLayout = null;
    /**
     * Signal bars whose height equals a satellite's clamped SNR in pixels, with the PRN shown in
     * the matching label.
     */
    private ImageView[] satImages = new ImageView[MAX_SATELLITES];
    private TextView[] satLabels = new TextView[MAX_SATELLITES];
    
    private int centerX = 0;
    private int centerY = 0;
    private int radius = 0;
    
    /**
     * Bubble centre, in the same coordinate frame as centerX and centerY.
     */
    private float dotX, dotY;
    private float lastTilt = 0.0f;
    private float fieldStrength = 0.0f;
    
    private float azimuth = 0.0f;
    private float pitch = 0.0f;  
    private float rawAzimuth = 0.0f;

    /**
     * Once calibration ends, holds the reference that a new tilt reading must move away from
     * before the target is recomputed.
     */
    private float[] anchor = new float[3];
    /**
     * Baseline tilt x/y averaged over the first samples; tapping the plate resets it to the latest
     * reading.
     */
    private float[] smoothedPos = new float[3];
    private boolean initialized = false;
    
    private int sampleCount = 0;
    /**
     * Text readouts are refreshed only on every 20th sensor call, so they stay readable instead of
     * flickering.
     */
    private int frameCount = 0;
    private int reservedQ = 0;
    private float moveSpeed = 2.0f;
    /**
     * Unit direction from the dot toward the target; moveSpeed pixels are taken along it per call.
     */
    private double stepX, stepY;
    private float targetX, targetY;
    private float sensorX, sensorY;
    
    private int imageWidth = 0;
    private int imageHeight = 0;
    private int[] screenLocation = new int[2];
    private int halfWaterSize = 0;
    private int dotHalfSize = 0;
    
    /**
     * Per-satellite arrays sized to getMaxSatellites and filled only up to satelliteCount.
     */
    private int[] prns = null;
    private float[] elevations = null;
    private float[] azimuths = null;
    private float[] snrs = null;
    private float[] cosValues = null;
    private float[] sinValues = null;
    private int fixMask = 0;
        
    /**
     * Despite the names, accelValues holds TYPE_ACCELEROMETER data, magnetValues holds
     * TYPE_ORIENTATION data and gravityValues holds TYPE_LINEAR_ACCELERATION data.
     */
    private float[] accelValues = new float[3];
    private float[] magnetValues = new float[3];
    private float[] gravityValues = new float[3];
    private long lastSensorTime = 0;
    
    /**
     * Each event only copies into the array for its sensor type. The first event just stamps the
     * time, and after that onSensorValues runs at most once per 50 ms with the latest value of
     * each array, so the three arrays can be of different ages.
     */
    private final SensorEventListener sensorListener = new SensorEventListener() {
        
        @Override
        public void onSensorChanged(SensorEvent event) {

            if (event.sensor.getType() == Sensor.TYPE_LINEAR_ACCELERATION) {
                gravityValues[0] = event.values[0];
                gravityValues[1] = event.values[1];
                gravityValues[2] = event.values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_ORIENTATION) {
                magnetValues[0] = event.values[0];
                magnetValues[1] = event.values[1];
                magnetValues[2] = event.values[2];
            } else if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
                accelValues[0] = event.values[0];
                accelValues[1] = event.values[1];
                accelValues[2] = event.values[2];
            }

            if (lastSensorTime == 0) {
                lastSensorTime = System.currentTimeMillis();
                return;
            }
            
            if (System.currentTimeMillis() - lastSensorTime > 50) {
                lastSensorTime = System.currentTimeMillis();
                onSensorValues(accelValues, magnetValues, gravityValues);
            }
        }

        @Override
        public void onAccuracyChanged(Sensor sensor, int accuracy) {
        }
        
    };
    
    private SensorManager sensorManager;
    private boolean receiverRegistered = false;
    /**
     * Both actions are handled the same way; nothing happens if the application has no
     * LocationService yet.
     */
    private BroadcastReceiver gpsReceiver = new BroadcastReceiver() {
        
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent != null) {
                EnaviAplication application = (EnaviAplication) activity.getApplicationContext();
                if (application != null) {
                    LocationService locationService = application.getLocationService();
                    if (locationService != null) {
                        if (intent.getAction().equals("gps_event_satellite_staus")
                                || intent.getAction().equals("gps_loc")) {
                            setGpsStatus(locationService.getGpsStatus());
                            setLocation((Location) intent.getParcelableExtra("gpsloc"));
                            updateSatellites();
                        }
                    }
                }
            }


        }
        
    };
    
    private GpsStatus gpsStatus;
    private int satelliteCount;
    private Timer clockTimer = null;
    
    public SatelliteSkyView(Activity activity) {
        super(activity);
        this.activity = activity;
        this.sensorManager = (SensorManager) activity.getSystemService(Context.SENSOR_SERVICE);
        // Equivalent to SDK_INT >= 11.
        this.isApi11Plus = (500 + Build.VERSION.SDK_INT >= 511);
        initViews();
        bindListeners();
    }
    
    public LinearLayout getSettingView() {
        return settingLayout;
    }

    private void initViews() {
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        View layout = layoutInflater.inflate(R.layout.satelliteskyview, null);

        satNumView = (TextView) layout.findViewById(R.id.tv_satnum);    
        timeView = (TextView) layout.findViewById(R.id.tv_time);
        orientationView = (TextView) layout.findViewById(R.id.tv_OrientationAngle);
        pitchView = (TextView) layout.findViewById(R.id.tv_PitchAngle);
        altitudeView = (TextView) layout.findViewById(R.id.tv_a);
        speedView = (TextView) layout.findViewById(R.id.tv_v);

        earthPlateLayout = (RelativeLayout) layout.findViewById(R.id.rl_earthplate);
        earthPlateImage = (ImageView) layout.findViewById(R.id.iv_earthplate);
        
        canvasLayout = (RelativeLayout) layout.findViewById(R.id.rl_canvas);
        sectorImage = (ImageView) layout.findViewById(R.id.iv_sector);
        sectorAnimation = AnimationUtils.loadAnimation(activity, R.anim.anim_satelliteskyview_sector);
        sectorImage.startAnimation(sectorAnimation);

        waterImage = (ImageView) layout.findViewById(R.id.iv_water);

        // The ib_setting view is cast to ImageButton here but stored as an ImageView.
        settingButton = (ImageButton) layout.findViewById(R.id.ib_setting);
        settingLayout = (LinearLayout) layout.findViewById(R.id.ll_setting);

        signalLayout = (LinearLayout) layout.findViewById(R.id.ll_signal);
        
        satImages[0] = (ImageView) layout.findViewById(R.id.iv_sate1);
        satImages[1] = (ImageView) layout.findViewById(R.id.iv_sate2);
        satImages[2] = (ImageView) layout.findViewById(R.id.iv_sate3);
        satImages[3] = (ImageView) layout.findViewById(R.id.iv_sate4);
        satImages[4] = (ImageView) layout.findViewById(R.id.iv_sate5);
        satImages[5] = (ImageView) layout.findViewById(R.id.iv_sate6);
        satImages[6] = (ImageView) layout.findViewById(R.id.iv_sate7);
        satImages[7] = (ImageView) layout.findViewById(R.id.iv_sate8);
        satImages[8] = (ImageView) layout.findViewById(R.id.iv_sate9);
        satImages[9] = (ImageView) layout.findViewById(R.id.iv_sate10);
        satImages[10] = (ImageView) layout.findViewById(R.id.iv_sate11);
        satImages[11] = (ImageView) layout.findViewById(R.id.iv_sate12);
        
        satLabels[0] = (TextView) layout.findViewById(R.id.tv_sate1);        
        satLabels[1] = (TextView) layout.findViewById(R.id.tv_sate2);
        satLabels[2] = (TextView) layout.findViewById(R.id.tv_sate3);
        satLabels[3] = (TextView) layout.findViewById(R.id.tv_sate4);
        satLabels[4] = (TextView) layout.findViewById(R.id.tv_sate5);
        satLabels[5] = (TextView) layout.findViewById(R.id.tv_sate6);
        satLabels[6] = (TextView) layout.findViewById(R.id.tv_sate7);
        satLabels[7] = (TextView) layout.findViewById(R.id.tv_sate8);
        satLabels[8] = (TextView) layout.findViewById(R.id.tv_sate9);
        satLabels[9] = (TextView) layout.findViewById(R.id.tv_sate10);
        satLabels[10] = (TextView) layout.findViewById(R.id.tv_sate11);
        satLabels[11] = (TextView) layout.findViewById(R.id.tv_sate12);
        
        addView(layout);
    }
    
    private void bindListeners() {

        // Removing dialog 102 before showing it makes the activity build it fresh instead of
        // reusing the saved instance.
        settingButton.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                if (activity != null) {
                    activity.removeDialog(102);
                    activity.showDialog(102);
                }
            }

        });

        settingLayout.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                settingButton.performClick();
            }
        });
        
        // Tapping the plate recentres the dot and makes the current tilt the new baseline.
        earthPlateImage.setOnClickListener(new View.OnClickListener() {               
            
            @Override
            public void onClick(View v) {
                dotX = centerX;
                dotY = centerY;
                smoothedPos[0] = sensorX;
                smoothedPos[1] = sensorY;
            }
        });
    }
    
    public void setGpsStatus(GpsStatus gpsStatus) {
        this.gpsStatus = gpsStatus;
    }
    
    /**
     * Speed is shown only for fixes from the "gps" provider; any other or missing location shows
     * 0.
     */
    public void setLocation(Location location) {
        if (location != null && "gps".equals(location.getProvider()) && speedView != null) {
            speedView.setText("" + location.getSpeed());
        } else {
            speedView.setText("0");
        }
    }
    
    /**
     * Rate 0 is SENSOR_DELAY_FASTEST; the listener's 50 ms check is what limits processing.
     */
    public void startUpdates() {

        startClock();
        
        if (sectorAnimation != null && sectorImage != null) {
            sectorImage.startAnimation(sectorAnimation);
        }

        registerGpsReceiver();

        sensorManager.registerListener(sensorListener, sensorManager
                .getDefaultSensor(Sensor.TYPE_ORIENTATION), 0);
        sensorManager.registerListener(sensorListener, sensorManager
                .getDefaultSensor(Sensor.TYPE_LINEAR_ACCELERATION), 0);
        sensorManager.registerListener(sensorListener, sensorManager
                .getDefaultSensor(Sensor.TYPE_ACCELEROMETER), 0);
    }
    
    public void stopUpdates() {
 
        stopClock();
        
        if (sectorAnimation != null) {
            sectorAnimation.cancel();
        }
        
        unregisterGpsReceiver();

        sensorManager.unregisterListener(sensorListener);
    }

    /**
     * The flag prevents double registration across repeated startUpdates calls, and it stays false
     * if registering throws, so a later call can try again.
     */
    private void registerGpsReceiver() {
        if (receiverRegistered || activity == null) {
            return;
        }
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("gps_loc");
        intentFilter.addAction("gps_event_satellite_staus");

        try {
            LocalBroadcastManager
                .getInstance(NaviManager.getInstance().getMap().getContext())
                .registerReceiver(gpsReceiver, intentFilter);
            receiverRegistered = true;
        } catch (Exception e) {
            e.printStackTrace();
        }        
    }
    
    /**
     * Uses the same map context as registerGpsReceiver, so the receiver is removed from the same
     * LocalBroadcastManager instance.
     */
    private void unregisterGpsReceiver() {
        if (receiverRegistered) {
            if (activity == null) {
                return;
            }
            try {
                LocalBroadcastManager
                    .getInstance(NaviManager.getInstance().getMap().getContext())
                    .unregisterReceiver(gpsReceiver);
                receiverRegistered = false;
            } catch (Exception e) {
                e.printStackTrace();
            }                
        }
    }
    
    /**
     * Converts compass azimuth (clockwise from north) to a screen angle of 90 − azimuth, with sin
     * negated because screen y grows downward: azimuth 0 gives cos 0 and sin −1 (straight up), and
     * azimuth 90 gives cos 1 and sin 0 (right). Elevation is overwritten in place with its zenith
     * distance, so 90° maps to the centre and 0° to the rim; it must run only once per fresh fill
     * of the arrays.
     */
    private void computeSatellitePositions() {
        
        for (int i = 0; i < satelliteCount; i++) {
            double rad = -(azimuths[i] - 90.0f) * 3.141592653589793D / 180.0D;
            cosValues[i] = (float) Math.cos(rad);
            sinValues[i] = -(float) Math.sin(rad);
            elevations[i] = 90.0f - elevations[i];
        }
        
    }
    
    public void onSensorValues(float[] accelValues, float[] magnetValues, float[] gravityValues) {
        
        sensorX = accelValues[0];
        sensorY = accelValues[1];

        rawAzimuth = magnetValues[0];

        // pitch is (360 − value[1]) % 360: 30 becomes 330 and −30 becomes 30. fieldStrength is the
        // length of the linear-acceleration vector.
        if (frameCount % 20 == 0) {
            fieldStrength = (float) Math.sqrt(gravityValues[0] * gravityValues[0] + gravityValues[1] * gravityValues[1] + gravityValues[2]
                            * gravityValues[2]);
            azimuth = magnetValues[0];
            pitch = (360.0f + -magnetValues[1]) % 360.0f;
            frameCount = 0;
        }
        frameCount++;

        // Calibration takes the first ten calls without moving the dot: one seeds the baseline and
        // nine blend 80/20 into it. On the eleventh call the baseline becomes the anchor and
        // normal tracking starts.
        if (!initialized) {
            if (sampleCount == 0) {
                smoothedPos[0] = accelValues[0];
                smoothedPos[1] = accelValues[1];
                sampleCount++;
                return;
            } else if (sampleCount < 10) {
                smoothedPos[0] = (float) (smoothedPos[0] * 0.8D + accelValues[0] * 0.2D);
                smoothedPos[1] = (float) (smoothedPos[1] * 0.8D + accelValues[1] * 0.2D);
                sampleCount++;
                return;
            } else {
                initialized = true;
                anchor[0] = smoothedPos[0];
                anchor[1] = smoothedPos[1];
            }
        }

        // The target changes only when the squared x/y distance from the anchor exceeds 0.1, which
        // is roughly 0.32 sensor units, so small jitter leaves the target alone.
        if ((accelValues[0] - anchor[0])
                * (accelValues[0] - anchor[0]) + (accelValues[1] - anchor[1])
                * (accelValues[1] - anchor[1]) > 0.1D) {

            // Tilt away from the baseline maps to 70 px per unit, with y inverted; x at 1.0 above
            // the baseline puts the target 70 px right of centre.
            targetX = centerX + (accelValues[0] - smoothedPos[0]) * 70.0f;
            targetY = centerY - (accelValues[1] - smoothedPos[1]) * 70.0f;

            double distance = Math.sqrt((targetX - dotX) * (targetX - dotX) + (targetY - dotY)
                            * (targetY - dotY));
            
            stepX = (targetX - dotX) / distance;
            stepY = (targetY - dotY) / distance;

            // After a retarget, the anchor holds the offset from the baseline rather than the raw
            // reading.
            anchor[0] = accelValues[0] - smoothedPos[0];
            anchor[1] = accelValues[1] - smoothedPos[1];
        }

        // The dot moves moveSpeed px per call and stops once it is within 15 px of the target,
        // which prevents oscillation around it.
        if ((float) Math.sqrt((dotX - targetX) * (dotX - targetX) + (dotY - targetY) * (dotY - targetY)) > 15.0f) {
            dotX = (float) (dotX + stepX * moveSpeed);
            dotY = (float) (dotY + stepY * moveSpeed);
        }
        
        // keep the bubble inside the plate
        float distFromCenter = (float) Math.sqrt((dotX - centerX) * (dotX - centerX) + (dotY - centerY) * (dotY - centerY));        
        // The dot is scaled back onto the rim along the same direction: with radius 100, a dot 150
        // px right of centre ends up 100 px right.
        if (distFromCenter > radius) {
            dotX = (radius * (dotX - centerX)) / distFromCenter;
            dotY = (radius * (dotY - centerY)) / distFromCenter;
            dotX += centerX;
            dotY += centerY;
        }
        
        updateIndicator();
    }
    
    /**
     * Cancels any running timer first, so repeated starts never leave two clocks ticking; the task
     * runs on the Timer thread.
     */
    private void startClock() {
        
        if (clockTimer != null) {
            stopClock();
        }

        clockTimer = new Timer();
        clockTimer.schedule(new TimerTask() {

            @Override
            public void run() {
                Date date = new Date();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
                setTimeText(simpleDateFormat.format(date));
            }
        }, 0, 1000);
    }
    
    private void stopClock() {
        if (clockTimer != null) {
            clockTimer.cancel();
            clockTimer = null;
        }
    }
    
    /**
     * Called from the Timer thread, so the text is posted to the view. Each tick also retries
     * initLayoutMetrics until the plate has a size.
     */
    public void setTimeText(final String text) {
        initLayoutMetrics();
        if (null != timeView) {
            timeView.post(new Runnable() {
                @Override
                public void run() {
                    timeView.setText(text);
                }
            }); 
        }
    }
    
    /**
     * Works only while imageWidth is 0, so it keeps retrying until layout has happened. The centre
     * is in screen coordinates minus the status-bar height (the top of the visible frame), the
     * radius is half the plate's smaller side, and dotHalfSize centres satellite dots on their
     * computed points.
     */
    private void initLayoutMetrics() {
        if (imageWidth == 0 && activity != null) {  

            Rect rect = new Rect();
            activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
            int statusBarHeight = rect.top;
            earthPlateImage.getLocationOnScreen(screenLocation);
            imageWidth = earthPlateImage.getWidth();
            imageHeight = earthPlateImage.getHeight();
            radius = Math.min(imageWidth, imageHeight) / 2;
            centerX = screenLocation[0] + imageWidth / 2;
            centerY = (screenLocation[1] + imageHeight / 2) - statusBarHeight;
            halfWaterSize = Math.max(waterImage.getWidth() / 2, waterImage.getHeight() / 2);
            signalHeight = signalLayout.getHeight();
            dotX = (float) centerX;
            dotY = (float) centerY;
            if (activity != null) {
                dotHalfSize = activity.getResources().getDrawable(R.drawable.green_dot).getIntrinsicWidth() / 2;
            }
        }
    }
    
    /**
     * Azimuth is normalised to [0, 360): −30 gives (360 − 30) % 360 = 330. The altitude view shows
     * fieldStrength.
     */
    public void updateIndicator() {
        
        initLayoutMetrics();

        if (orientationView != null) {
            azimuth = (360.0f + azimuth % 360.0f) % 360.0f;   
            orientationView.setText("" + azimuth);
        }

        if (pitchView != null) {
            pitchView.setText("" + pitch);
        }

        if (altitudeView != null) {
            altitudeView.setText("" + fieldStrength);
        }

        if (waterImage != null) {
            if (isApi11Plus) {
                waterImage.setX(dotX - halfWaterSize);
                waterImage.setY(dotY - halfWaterSize);
            } else {
                setViewPosition(waterImage, (int) dotX - halfWaterSize, (int) dotY - halfWaterSize);
            }
            waterImage.invalidate();
        }   
    }

    /**
     * Removes every satellite dot, collapses all bars to height 0 and blanks all labels before a
     * redraw.
     */
    private void clearSatellites() {
        canvasLayout.removeAllViews();
        LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(
                LayoutParams.FILL_PARENT, 0);
        for (int i = 0; i < MAX_SATELLITES; i++) {
            satImages[i].setLayoutParams(linearLayoutParams);
            satLabels[i].setText("");
        }
    }

    /**
     * With a null status, the arrays and satelliteCount from the previous update are drawn again.
     * A non-positive getMaxSatellites returns with the view left cleared.
     */
    public void updateSatellites() {

        initLayoutMetrics();
        clearSatellites();

        if (gpsStatus != null) {
            Iterator<GpsSatellite> iterator = gpsStatus.getSatellites().iterator();
            
            int maxSatellites = gpsStatus.getMaxSatellites();
            if (maxSatellites <= 0) {
                return;
            }
            
            prns = new int[maxSatellites];
            elevations = new float[maxSatellites];
            azimuths = new float[maxSatellites];
            snrs = new float[maxSatellites];
            cosValues = new float[maxSatellites];
            sinValues = new float[maxSatellites];
            fixMask = 0;
            
            int validCount = 0;
            while (iterator.hasNext()) {
                GpsSatellite gpsSatellite = (GpsSatellite) iterator.next();
                int prn = gpsSatellite.getPrn();
                float snr = gpsSatellite.getSnr();
                float elevation = gpsSatellite.getElevation();
                float azimuth = gpsSatellite.getAzimuth();

                // Satellites at the zenith, or with negative azimuth, non-positive PRN or negative
                // SNR, are dropped, and the remaining ones are packed from index 0.
                if (elevation >= 90.0f || azimuth < 0.0f || prn <= 0 || snr < 0.0f) {
                    continue;
                }
                
                prns[validCount] = prn;
                snrs[validCount] = snr;
                elevations[validCount] = elevation;
                azimuths[validCount] = azimuth;
                if (gpsSatellite.usedInFix()) {
                    fixMask++;
                }

                // satellite k ends up at bit (satelliteCount - k)
                fixMask = fixMask << 1;
                validCount++;
            }
            
            satelliteCount = validCount;
            computeSatellitePositions();
        }

        satNumView.setText("" + satelliteCount);
        
        // Pixels per degree of zenith distance: with radius 180 a satellite at elevation 30
        // (zenith distance 60) is drawn 120 px from the centre.
        double scaleFactor = radius / 90.0D;
        for (int i = 0; i < satelliteCount; i++) {
            
            // An azimuth of exactly 0 is also skipped here, although the earlier filter kept it.
            if (elevations[i] >= 90.0f || azimuths[i] <= 0.0f) {
                continue;
            }

            double elevScaled = elevations[i] * scaleFactor;
            int px = (int) Math.round(centerX + elevScaled * cosValues[i] - dotHalfSize);
            int py = (int) Math.round(centerY + elevScaled * sinValues[i] - dotHalfSize);
                        
            ImageView satImage = new ImageView(activity);
            // Gray means no satellite is in the fix or this one has no signal; otherwise the dot
            // is green when its bit in fixMask is set and yellow when it is not.
            if (fixMask == 0 || snrs[i] <= 0.0f) {
                satImage.setImageResource(R.drawable.gray_dot);
            } else if ((fixMask & 1 << satelliteCount - i) != 0) {
                satImage.setImageResource(R.drawable.green_dot);
            } else {
                satImage.setImageResource(R.drawable.yellow_dot);
            }
            
            canvasLayout.addView(satImage);
            if (isApi11Plus) {
                satImage.setX(px);
                satImage.setY(py);
            } else {
                setViewPosition(satImage, px, py);
            }
            
            satImage.invalidate();
        }
            
        // SNR is clamped to the bar area's height, because one SNR unit becomes one pixel of bar
        // height.
        if (gpsStatus != null) {
            for (int i = 0; i < satelliteCount; i++) {
                if (snrs[i] < 0.0f) {
                    snrs[i] = 0.0f;
                } else if (snrs[i] >= signalHeight) {
                    snrs[i] = signalHeight;
                }
            }
        }

        // Bars follow list position i, while shown counts how many are filled, up to
        // MAX_SATELLITES.
        int shown = 0;
        for (int i = 0; i < satelliteCount; i++) {
            if (prns[i] <= 0 || snrs[i] < 0.0f) {
                continue;
            }
            if (shown >= MAX_SATELLITES) {
                break;
            }
            
            satImages[i].setLayoutParams(new LinearLayout.LayoutParams(
                    LayoutParams.FILL_PARENT, (int) snrs[i]));
            satLabels[i].setText("" + prns[i]);
            shown++;
        }
        
    }
    
    /**
     * Used below API 11: the left and top margins place the view inside its RelativeLayout parent.
     */
    private void setViewPosition(View view, int x, int y) {
        MarginLayoutParams layoutParams = new MarginLayoutParams(view.getLayoutParams());
        layoutParams.setMargins(x, y, layoutParams.width + x, layoutParams.height + y);
        RelativeLayout.LayoutParams relativeLayoutParams = new RelativeLayout.LayoutParams(layoutParams);
        view.setLayoutParams(relativeLayoutParams);
    }
       
}
