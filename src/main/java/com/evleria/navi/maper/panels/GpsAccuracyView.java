/*
 * Draws the current position on the map as a translucent accuracy circle with a compass arrow on
 * top. The position comes from setLonLat. The radius comes from the last Location given to
 * setGpsStatus. The arrow angle is the orientation-sensor reading plus the map's rotation.
 * onResume registers the sensor listener and onPause removes it, so callers must pair them with
 * the activity lifecycle.
 */
package com.evleria.navi.maper.panels;

import com.evleria.maplet.mapex.MapPoint;

import com.evleria.maplet.Point2;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.view.View;

import com.evleria.R;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapCoordinate;
import com.evleria.maplet.mapex.ScrCoordinate;
import com.evleria.navi.MainInfo;

public class GpsAccuracyView extends View{
	HelloMap mapview;
	Paint paint = new Paint();
	Paint paint1 = new Paint();
	MapCoordinate mc = new MapCoordinate();
	MapPoint sc = new MapPoint();
	int MyposImgMidpoint_x, MyposImgMidpoint_y;//当前标注图标中心点
	Context mContext;
	private SensorManager mSensorManager;
	Bitmap m_bmCompass = null;
	private float nAngle = 0; 
	private int m_nSatNum = 0;
	private Location m_loc = null;
	private boolean m_bShow = false;
	
	int lon = 0, lat = 0;
	public GpsAccuracyView(Context context) {
		super(context);
		mapview = MainInfo.GetInstance().GetMap();
		mContext = context;
		mSensorManager = (SensorManager)this.mContext.getSystemService(Context.SENSOR_SERVICE);	
	}
	public void setLonLat(int lon, int lat){
		this.lon = lon;
		this.lat = lat;
	}
	
	public void onPause(){
		mSensorManager.unregisterListener(mListener);
	}
	public void onResume(){
		 mSensorManager.registerListener(mListener, mSensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION),SensorManager.SENSOR_DELAY_NORMAL);
	}
	public void setGpsStatus(Location loc){
		m_loc = loc;		
	}
	SensorEventListener mListener = new SensorEventListener(){

		public void onAccuracyChanged(Sensor sensor, int accuracy) {	
		}

		public void onSensorChanged(SensorEvent event) {
			float orentation = event.values[0];
			setnAngle(orentation);
			
			// postInvalidate lets the redraw be requested from a thread other than the UI thread.
			GpsAccuracyView.this.postInvalidate();
		}
	};	
	@Override 
	protected void onDraw(Canvas g){
		mc.x = lon;
		mc.y = lat;
		mapview.geoToScreen(new Point2(mc.x, mc.y), sc);
		int zoom = (int) mapview.getController().getZoomVal(); 
		double r = 0;
		// The reported accuracy is scaled by 40/zoom before conversion to pixels, e.g. 20 m at
		// zoom 8 gives 100 m. With no accuracy, 30 m is used; with no Location at all, 200 m.
		if (m_loc != null && m_loc.hasAccuracy()) {
			r = m_loc.getAccuracy()*40.0f/zoom; 
			r = mapview.getController().getProjection().metersToPixels((int) r); 
		}
		else if(m_loc != null)
		{
			r = mapview.getController().getProjection().metersToPixels(30);
		}
		else
			r = mapview.getController().getProjection().metersToPixels(200);
		
		g.save();

		paint.setColor(Color.BLUE);
		paint.setAlpha(25);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(50, 102, 153, 255));
		paint.setStyle(Paint.Style.FILL);

		// Drawing is done relative to the position's screen point. save and restore undo this
		// translation and the later one.
		g.translate(sc.pixelX, sc.pixelY);
		@SuppressWarnings("unused")
		Matrix matrix = new Matrix();
 
		// Circles of 15 pixels or less are skipped, leaving only the arrow.
		if (r > 15) {
			g.drawCircle(0, 0, (float) r, paint);

			paint.setStyle(Paint.Style.STROKE);
			paint.setStrokeWidth(3);
			paint.setColor(Color.argb(80, 0, 51, 153)); 
			g.drawCircle(0, 0, (float) r, paint);
		}

		// The arrow bitmap is decoded on the first draw and reused afterwards.
		if (m_bmCompass == null) {
			m_bmCompass = BitmapFactory.decodeResource(getResources(),
					R.drawable.ui_navigate);
		}

		Matrix matrix1 = new Matrix();
		matrix1.setRotate(nAngle, m_bmCompass.getWidth() / 2,
				m_bmCompass.getHeight() / 2);
			// Shifts by half the bitmap size so its centre sits on the position point; the
			// rotation pivots on that same centre.
			g.translate(-m_bmCompass.getWidth() / 2, -(m_bmCompass.getHeight() / 2));

		g.drawBitmap(m_bmCompass, matrix1, paint1);

		g.restore();
	}
	private void setnAngle(float orentation){
		// The sensor azimuth is added to the map's own angle so the arrow turns with the map.
		nAngle = mapview.getController().getAngle() + orentation;
	}	
}
