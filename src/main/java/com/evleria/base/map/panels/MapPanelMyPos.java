/*
 * Draws the user's position marker over the map: an accuracy circle tilted with the map and an
 * arrow rotated by compass heading or GPS bearing. The position is stored as whole map-unit
 * longitude and latitude. It comes from the location service in the constructor, from
 * updateLocation, or from local "gps_loc"/"cur_loc" broadcasts received while tracking. show and
 * hide start and stop tracking, which also registers the orientation sensor listener that feeds
 * the arrow angle. onDraw projects the stored position to screen pixels, and a later tap within
 * the arrow's box can record the position as the last POI and centre the map on it.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;
import android.view.View;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.map.MapNaviState;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;

public class MapPanelMyPos extends View
{
	Paint circlePaint;
	Paint bitmapPaint;

	/**
	 * Reused on every draw; onDraw overwrites its coordinates from longitude and latitude before
	 * projecting.
	 */
	GemoPoint geoPoint;
	/**
	 * Filled by geoToScreen in onDraw and read by the tap hit test, so a tap is matched against
	 * the last drawn position.
	 */
	MapPoint screenPoint;

	HelloMap mapView;
	Bitmap navigateBitmap = null;
	Bitmap navigatePreBitmap = null;
	/**
	 * Compass azimuth plus map rotation, in degrees; set only by setnAngle.
	 */
	private float angle = 0;	
	private Location currentLocation = null;
	/**
	 * Half of the arrow drawable's larger side; the tap hit box extends this far from screenPoint
	 * on each axis.
	 */
	private int arrowHalfSize = 0;
	/**
	 * Guards the local receiver so it is registered and unregistered at most once per start/stop
	 * pair.
	 */
	private boolean receiverRegistered = false;
	private EnaviAplication app = null;
	private Matrix matrix = new Matrix();
	private Camera camera = new Camera();

	private int longitude = 0;
	private int latitude = 0;

	int counter;
	int scratchInt;
	Context context;

	private PaintFlagsDrawFilter drawFilter;
	private SensorManager sensorManager;

	public MapPanelMyPos(Context context) 
	{
		super(context);

		mapView = NaviManager.getInstance().getMap();
		circlePaint = new Paint();
		bitmapPaint = new Paint();
		geoPoint = new GemoPoint();
		screenPoint = new MapPoint();
		

		this.context = context;
		
		// Adds anti-aliasing and bitmap filtering to everything onDraw draws, and clears no paint
		// flags.
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);

		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);

		Drawable d = EnaviAplication.getInstance().getResources().getDrawable(R.drawable.ui_navigate);
		// Takes the larger half-dimension, e.g. a 40x60 drawable gives max(30, 20) = 30 pixels.
		arrowHalfSize = d.getIntrinsicHeight() / 2;
		final int half = d.getIntrinsicWidth() / 2;
		if (arrowHalfSize < half)
			arrowHalfSize = half;
		app = (EnaviAplication) context.getApplicationContext();
		// The location service's last fix is only used when the app has no recent location.
		// Its fixes are in map units (1/3600000 degree), which the int casts keep whole.
		if (app != null && app.getRecentLocation() == null && app.getLocationService() != null)
		{
			Location l = app.getLocationService().getLastLocation();
			if (l != null)
			{
				longitude = (int) l.getLongitude();
				latitude = (int) l.getLatitude();
			}
		}
	}

	public void updateLocation(Location loc) {
		// A null location is ignored, leaving the stored position and accuracy unchanged.
		if (loc != null) {
			longitude = (int) loc.getLongitude();
			latitude = (int) loc.getLatitude();

			currentLocation = loc;
			invalidate();
		}
	}

	public void show(Activity mapActivity) {
		// Acts only on a change of visibility, so repeated calls do not start tracking twice.
		if (mapActivity != null && getVisibility() != View.VISIBLE) {
			setVisibility(View.VISIBLE);
			startTracking();
			NaviManager.getInstance().getMapInfo().refresh();
		}
	}

	public void hide(Activity mapActivity) {
		if (mapActivity != null && getVisibility() == View.VISIBLE) {
			setVisibility(View.INVISIBLE);
			stopTracking();
		}
	}



	@Override
	public boolean dispatchTouchEvent(MotionEvent event) 
	{
		// Touches are ignored while the map is in any of these states
		long state = MapNaviState.getState();
		if ((state & 0x10L) > 0) 
		{
			return false;
		}
		if((state & 0x80L) > 0) 
		{
			return false;
		}
		else if ((state & 0x400L) > 0)
		{
			return false;
		}
		else {

			if (getVisibility() == View.VISIBLE) {
				// Hit test is a square around the last drawn position: with arrowHalfSize 30, a
				// down event within 30 pixels on both axes counts.
				if (event.getAction() == MotionEvent.ACTION_DOWN && screenPoint != null && Math.abs(screenPoint.pixelX - event.getX()) < arrowHalfSize
						&& Math.abs(screenPoint.pixelY - event.getY()) < arrowHalfSize) {
					Location l = null;
					if (app != null) {
						l = app.getRecentLocation();
						if (l == null) {
							if (app.getLocationService() != null) {
								l = app.getLocationService().getLastLocation();
								if (l != null) {
									longitude = (int) l.getLongitude();
									latitude = (int) l.getLatitude();
								}
								// Cleared so that only an app-held recent location produces a POI;
								// the service fix just refreshes the stored coordinates, and the
								// tap is still consumed.
								l = null;
							}
						}
					}
					if (l != null) {
						StringBuilder sb = new StringBuilder();
						sb.append("我的位置");
						if(NaviManager.getInstance().getMapController().getDistanceText() != null) {
							sb.append(" 精确到").append(NaviManager.getInstance().getMapController().getDistanceText());
						}
						// The label is the fixed text plus the controller's distance text when it
						// is not null.
						NaviManager.getInstance().setLastPoi(new PoiBase(sb.toString(), "", (int) l.getLongitude(), (int) l.getLatitude(), -999));
						NaviManager.getInstance().getMapActivity().sendPanelMessage(9, true);
						Point2 p = new Point2((int) l.getLongitude(), (int) l.getLatitude());
						NaviManager.getInstance().getMap().getController().setCenterGeo(p);
					}
					return true;
				}
			}

			// Touches off the arrow, non-down events and touches while hidden go to the default
			// dispatch.
			return super.dispatchTouchEvent(event);
		}
	}

	public void stopTracking() {
		// The sensor listener is removed on every call, while the receiver is removed only if
		// registered.
		sensorManager.unregisterListener(orientationListener);
		if (receiverRegistered) {
			receiverRegistered = false;
			LocalBroadcastManager.getInstance(getContext()).unregisterReceiver(locationReceiver);
		}
	}

	public void startTracking() {
		// Registers the orientation listener on every call; only the broadcast receiver is guarded
		// by the flag.
		final Sensor orientationSensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(orientationListener, orientationSensor, SensorManager.SENSOR_DELAY_NORMAL);
		if (!receiverRegistered) {
			final IntentFilter intentFilter = new IntentFilter();
			intentFilter.addAction("gps_loc");
			intentFilter.addAction("cur_loc");
			LocalBroadcastManager.getInstance(getContext()).registerReceiver(locationReceiver, intentFilter);
			receiverRegistered = true;
		}
	}

	@Override
	protected void onDraw(Canvas canvas) 
	{
		canvas.setDrawFilter(drawFilter);
		geoPoint.SetMapCoordinate(longitude, latitude, 0, 0);

		// When the position cannot be projected, nothing is drawn for this frame.
		if (mapView.geoToScreen(geoPoint.m_mapPoint, screenPoint)) 
		{
			double dPixels = 0;
			// Radius in metres: 200 with no fix, 30 for a fix without accuracy, 200 for an
			// accuracy of exactly 0, otherwise the accuracy truncated to whole metres.
			if(currentLocation == null || !currentLocation.hasAccuracy()) {
				if(currentLocation != null) {
					dPixels = mapView.getController().getProjection().metersToPixels(30.0f);
				}
				else {
					dPixels = mapView.getController().getProjection().metersToPixels(200.0f);
				}
			}
			else {
				if(currentLocation.getAccuracy() != 0) {
					double m = currentLocation.getAccuracy();
					dPixels = mapView.getController().getProjection().metersToPixels((int)m);
				}
				else {
					dPixels = mapView.getController().getProjection().metersToPixels(200.0f);
				}
			}
			// Caps the radius at 800 pixels; the negated test also maps a NaN radius to 800.
			if (!(dPixels < 800)) {
				dPixels = 800;
			}

			canvas.save();
			circlePaint.setAlpha(25);
			circlePaint.setAntiAlias(true);
			int color =  this.context.getResources().getColor(R.color.pos_circle_fill);
			circlePaint.setColor(color);
			circlePaint.setStyle(Paint.Style.FILL);
			canvas.translate(screenPoint.pixelX, screenPoint.pixelY);
			// Circles of 15 pixels or less are skipped, but the arrow is still drawn.
			if (dPixels > 15) 
			{
				// Tilt the accuracy circle with the map
				   matrix.reset();
			       camera.save();
			       camera.rotateX(90.0f - NaviManager.getInstance().getMap().getController().getTilt());
			       camera.getMatrix(matrix);
			       camera.restore();
			       canvas.concat(matrix);

				canvas.drawCircle(0, 0, (float) dPixels, circlePaint);

				// Second pass over the same circle draws a one-pixel outline over the translucent
				// fill.
				circlePaint.setStyle(Paint.Style.STROKE);
				circlePaint.setStrokeWidth(1);
				circlePaint.setColor(Color.argb(80, 0, 0x33, 0x99));
				canvas.drawCircle(0, 0, (float) dPixels, circlePaint);
			}

			// Both arrow bitmaps are decoded on the first draw and kept for later frames.
			if (navigateBitmap == null)
				navigateBitmap = BitmapFactory.decodeResource(EnaviAplication.getInstance().getResources(), R.drawable.ui_navigate);
			if (navigatePreBitmap == null)
				navigatePreBitmap = BitmapFactory.decodeResource(EnaviAplication.getInstance().getResources(), R.drawable.ui_navigate_pre);

			bitmapPaint.setAntiAlias(true);
			if (app == null)
				app = (EnaviAplication) getContext().getApplicationContext();
			
			float tmpAngle = angle;
			// Above 3 m/s on a GPS fix, the travel bearing replaces the compass angle, offset by
			// map rotation like the compass path.
			if (currentLocation != null && currentLocation.getProvider().equals(LocationManager.GPS_PROVIDER) && currentLocation.getSpeed() > 3) {
				tmpAngle = currentLocation.getBearing() + NaviManager.getInstance().getMap().getController().getMapRotation();
			}

			// The solid arrow needs an app-held recent location; otherwise the alternate arrow is
			// drawn. Either one is rotated about its centre and shifted so that centre sits on the
			// position.
			if (app != null && app.getRecentLocation() != null) {
				   matrix.reset();
			       matrix.setRotate(tmpAngle, navigateBitmap.getWidth() / 2, navigateBitmap.getHeight() / 2);
				canvas.translate(-navigateBitmap.getWidth() / 2, -(navigateBitmap.getHeight() / 2));
				canvas.drawBitmap(navigateBitmap, matrix, bitmapPaint);
			} else {
				matrix.reset();
				matrix.setRotate(tmpAngle, navigatePreBitmap.getWidth() / 2, navigatePreBitmap.getHeight() / 2);
				canvas.translate(-navigatePreBitmap.getWidth() / 2, -(navigatePreBitmap.getHeight() / 2));
				canvas.drawBitmap(navigatePreBitmap, matrix, bitmapPaint);
			}
			// Undoes the translation and the tilt matrix so later drawing on this canvas is
			// unaffected.
			canvas.restore();

		}
	}

	SensorEventListener orientationListener = new SensorEventListener() {
		float lastAzimuth = 0;

		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		public void onSensorChanged(SensorEvent event) 
		{
			@SuppressWarnings("deprecation")
			float azimuth = event.values[SensorManager.DATA_X];

			// Ignore small changes to avoid redrawing too often
			if (0 != lastAzimuth && Math.abs(azimuth - lastAzimuth) < 10) {
				return;
			}
			// Only accepted readings update lastAzimuth, so a slow drift redraws once it totals 10
			// degrees from the last accepted one.
			lastAzimuth = azimuth;
			setnAngle(azimuth);
			invalidate();

		}
	};

	private void setnAngle(float angle) {
		// Adds the map's rotation to the azimuth so the arrow's angle includes the map's rotation.
		this.angle = NaviManager.getInstance().getMap().getController().getMapRotation() + angle;
	}

	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent == null)
				return;
			String action = intent.getAction();
			if (action.equals("cur_loc") || action.equals("gps_loc")) {
				final Location l = (Location) intent.getParcelableExtra("curloc");
				currentLocation = l;
				longitude = (int) l.getLongitude();
				latitude = (int) l.getLatitude();
				MapPanelMyPos.this.postInvalidate();
			}
		}

	};

}
