/*
 * Builds a right-aligned square map button whose icon opens a dialog and whose upper-right area
 * shows how many GPS satellites pass a plausibility filter. The layers are stacked in a
 * FrameLayout in the order they are added: background, icon, pressed overlay, then the count view,
 * so the overlay covers the icon while pressed but the count stays on top. The touch listener
 * shows the overlay on press; on release it hides the overlay and asks the host activity for
 * dialog 117. The count view reads GPS status from the application's location service each time it
 * draws.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.location.GpsSatellite;
import android.location.GpsStatus;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.evleria.R;
import com.evleria.base.EnaviAplication;

public class MapPanelSatellite extends LinearLayout
{

    /**
     * The count is taken at draw time from the location service, so it changes only when this view
     * is redrawn.
     */
    class SatelliteCountView extends View
    {

        @Override
        protected void onDraw(Canvas canvas)
        {
            gpsStatus = ((EnaviAplication)activity.getApplication()).getLocationService().getGpsStatus();
            // Text sits three quarters across and a quarter down the cell. With cellSize 144, x =
            // 1 + 108 = 109 and y = 2 + 36 = 38, and the text size is 36.
            int textX = 1 + (3 * cellWidth) / 4;
            int textY = 2 + (1 * cellHeight) / 4;
            int count = 0;
            if(gpsStatus != null)
            {
                // count only satellites with plausible position and signal values
                for(GpsSatellite gpssatellite : gpsStatus.getSatellites())
                {
                    int prn = gpssatellite.getPrn();
                    float snr = gpssatellite.getSnr();
                    float elevation = gpssatellite.getElevation();
                    float azimuth = gpssatellite.getAzimuth();
                    // A satellite is counted only if its elevation is below 90, its azimuth and
                    // SNR are not negative, and its PRN is above 0.
                    if(!(elevation >= 90F) && !(azimuth < 0.0F) && prn > 0 && !(snr < 0.0F))
                        count++;
                }
            }
            String s = String.valueOf(count);
            paint.setTextSize(cellHeight / 4);
            paint.setColor(Color.rgb(255, 240, 0));
            // Two-digit counts move 6px left so they stay inside the cell.
            if(count > 9)
                textX -= 6;
            canvas.drawText(s, textX, textY, paint);
        }

        private GpsStatus gpsStatus;
        private Paint paint;
        private int cellWidth;
        private int cellHeight;

        public SatelliteCountView(Context context)
        {
            super(context);
            paint = new Paint();
            cellWidth = cellSize;
            cellHeight = cellSize;
        }
    }


    /**
     * cellSize is 2/15 of the screen width in portrait, or of the height in landscape, e.g. 144
     * for a 1080px width. Each layer uses it, while the icon container takes the satellite
     * drawable's intrinsic size. The panel itself is built on the application context, but its
     * children use the activity.
     */
    public MapPanelSatellite(Activity hostActivity)
    {
        super(hostActivity.getApplicationContext());
        activity = null;
        panelWidth = 0;
        panelHeight = 0;
        cellSize = 0;
        activity = hostActivity;
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            cellSize = (2 * displaymetrics.heightPixels) / 15;
        else
            cellSize = (2 * displaymetrics.widthPixels) / 15;
        panelWidth = getResources().getDrawable(R.drawable.ui_map_satellite_panel).getIntrinsicWidth();
        panelHeight = getResources().getDrawable(R.drawable.ui_map_satellite_panel).getIntrinsicHeight();
        FrameLayout frame = new FrameLayout(hostActivity);
        LinearLayout iconCell = new LinearLayout(hostActivity);
        iconCell.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
        iconCell.setOrientation(LinearLayout.HORIZONTAL);
        iconCell.setGravity(Gravity.CENTER);
        LinearLayout countCell = new LinearLayout(hostActivity);
        countCell.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
        countCell.setOrientation(LinearLayout.HORIZONTAL);
        countCell.setGravity(Gravity.CENTER);
        satelliteView = new SatelliteCountView(hostActivity);
        countCell.addView(satelliteView);
        pressedLayer = new LinearLayout(hostActivity);
        pressedLayer.setOrientation(LinearLayout.VERTICAL);
        pressedLayer.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
        pressedLayer.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);
        // Starts hidden; the touch listener shows it only while the finger is down.
        pressedLayer.setVisibility(View.INVISIBLE);
        backgroundLayer = new LinearLayout(hostActivity);
        backgroundLayer.setOrientation(LinearLayout.VERTICAL);
        backgroundLayer.setLayoutParams(new LinearLayout.LayoutParams(cellSize, cellSize));
        backgroundLayer.setBackgroundResource(R.drawable.ui_map_panel_mapbtnbg);
        iconContainer = new LinearLayout(hostActivity);
        iconContainer.setLayoutParams(new LinearLayout.LayoutParams(panelWidth, panelHeight));
        iconContainer.setBackgroundColor(0);
        iconContainer.setGravity(Gravity.CENTER);
        iconContainer.setWeightSum(1.0F);
        satelliteButton = new ImageButton(hostActivity);
        satelliteButton.setBackgroundResource(R.drawable.ui_map_satellite_panel);
        iconContainer.addView(satelliteButton);
        frame.addView(backgroundLayer);
        iconCell.addView(iconContainer);
        frame.addView(iconCell);
        frame.addView(pressedLayer);
        frame.addView(countCell);
        addView(frame);
        setGravity(Gravity.RIGHT);
    }

    /**
     * Top padding is built from multiples of the menu panel background height. Landscape uses 3 of
     * them plus 1/48 of the screen height plus 6, e.g. 300 + 22 + 6 = 328 for a 1080px height and
     * a 100px background. Portrait uses 4 plus a tenth of the width plus 6. Right padding is
     * always 5.
     */
    public void updatePadding()
    {
        int topPadding = 0;
        DisplayMetrics displaymetrics = getResources().getDisplayMetrics();
        int screenWidth = displaymetrics.widthPixels;
        int screenHeight = displaymetrics.heightPixels;
        if(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
            topPadding = screenHeight / 48 + 3 * getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight() + 6;
        else
            topPadding = 6 + 4 * getResources().getDrawable(R.drawable.ui_map_menu_panel_bg).getIntrinsicHeight() + screenWidth / 10;
        setPadding(0, topPadding, 5, 0);
    }

    public void setOnClickListener(final Activity hostActivity)
    {
        // Returning true consumes every event, so the button's own click handling never runs.
        // ACTION_DOWN (0) shows the overlay, and the dialog opens only from ACTION_UP (1).
        satelliteButton.setOnTouchListener(new android.view.View.OnTouchListener() {

            @Override
            public boolean onTouch(View view, MotionEvent motionevent)
            {
                int i = motionevent.getAction();
                switch(i)
                {
                case 0: // '\0'
                    pressedLayer.setVisibility(View.VISIBLE);
                    break;

                case 1: // '\001'
                    pressedLayer.setVisibility(View.INVISIBLE);
                    hostActivity.showDialog(117);
                    break;

                default:
                    break;
                }
                return true;
            }
        });
    }

    public void show(Activity hostActivity)
    {
        // A null activity or an already visible panel leaves the visibility unchanged.
        if(hostActivity != null && getVisibility() != View.VISIBLE)
        {
            setVisibility(View.VISIBLE);
        }
    }

    public void hide(Activity hostActivity)
    {
        if(hostActivity != null && getVisibility() == View.VISIBLE)
        {
            setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Host activity, used by the count view to reach the application object for GPS status.
     */
    private Activity activity;
    private LinearLayout iconContainer;
    private ImageButton satelliteButton;
    private int panelWidth;
    private int panelHeight;
    private int cellSize;
    private LinearLayout pressedLayer;
    private LinearLayout backgroundLayer;
    private SatelliteCountView satelliteView;

}
