/*
 * Shows the device's current position on the shared map as an overlay, with an optional accuracy
 * circle and a heading-rotated icon, and recenters the map when that icon is tapped. Position
 * arrives through setLocation and through local broadcasts that startTracking registers. Heading
 * comes from orientation sensor readings and map-angle status callbacks, both feeding
 * updateRotation, which writes bearing. draw converts the stored longitude and latitude into
 * screenPoint, which onTouch later hit-tests. startTracking and stopTracking pair up around the
 * receiver and sensor registration, and onResume and onPause add and remove the overlay.
 */
package com.evleria.base.map.panels;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Camera;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.content.LocalBroadcastManager;
import android.view.MotionEvent;

import com.evleria.NaviManager;
import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.base.FeatureFlags;
import com.evleria.base.map.MapNaviState;
import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Overlay;
import com.evleria.maplet.Point2;
import com.evleria.maplet.mapex.MapController;
import com.evleria.maplet.mapex.MapPoint;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.pubobj.PoiBase;

public class LocationPanel extends Overlay implements MapController.MapStatusListener {


	
	/**
	 * Icon modes: UI_NAVIGATE while the application has a recent location, UI_NAVIGATE_PRE while
	 * it has none, and UI_NONE only before the first draw.
	 */
	public enum UiState {
		UI_NONE,
		UI_NAVIGATE_PRE,
		UI_NAVIGATE,
	}
	
	
	HelloMap mapView = NaviManager.getInstance().getMap();
	Context context = null;

	Paint circlePaint = new Paint();
	Paint paint = new Paint();
	GemoPoint position = new GemoPoint();
	MapPoint screenPoint = new MapPoint();
	
	/**
	 * Anti-aliasing and bitmap filtering are applied to the canvas at each draw.
	 */
	private PaintFlagsDrawFilter drawFilter;
	/**
	 * Heading in degrees, computed as sensor azimuth minus map angle; it can be negative because
	 * Java's % keeps the sign, e.g. sensor 10 and map 30 give -20.
	 */
	private float bearing = 0.0f;
	/**
	 * Last fix from setLocation or a broadcast; draw reads it for the accuracy radius and for
	 * GPS-based rotation.
	 */
	private Location lastLocation = null;
	/**
	 * Half the larger side of the navigate icon, used as the half-width of the square tap area in
	 * onTouch.
	 */
	private int iconRadius = 0;
	private SensorManager sensorManager;
	int offsetX, offsetY;
	
	/**
	 * Guards the broadcast receiver so it is registered at most once and unregistered only after
	 * being registered.
	 */
	private boolean registered = false;
	private EnaviAplication app = null;
	
	private Matrix matrix = new Matrix();
	private Camera camera = new Camera();
	
	/**
	 * Position used by draw; stays 0 until set from a fix or from the app center point.
	 */
	private int longitude = 0;
	private int latitude = 0;

	private UiState mode = UiState.UI_NONE;
	/**
	 * Set whenever mode changes, so draw re-adds the icon only on a switch and not on every frame.
	 */
	private boolean pendingDraw = false; 
	
	public LocationPanel(Context context) {
		this.context = context;
		drawFilter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG
				| Paint.FILTER_BITMAP_FLAG);
		sensorManager = (SensorManager) this.context.getSystemService(Context.SENSOR_SERVICE);

		Drawable drawable = NaviManager.getInstance().getMap().getResources().getDrawable(
				R.drawable.ui_navigate);
		// The larger half-dimension is kept so the tap box covers the whole icon, e.g. a 40x60
		// drawable gives 30.
		iconRadius = drawable.getIntrinsicHeight() / 2;
		int rad1 = drawable.getIntrinsicWidth() / 2;
		if (iconRadius < rad1) {
			iconRadius = rad1;
		}

		app = (EnaviAplication)(context.getApplicationContext());
		// When the app already has a recent location the service is not consulted, so the
		// coordinates stay zero here and the center point below supplies them.
		if (app != null && app.getRecentLocation() == null) {
			if (app.getLocationService() != null) {
				Location loc = app.getLocationService().getLastLocation(); 
				if (loc != null) {
					longitude = (int) loc.getLongitude();
					latitude = (int) loc.getLatitude();
				}
			}
		}
		// A zero in either coordinate counts as no position and falls back to the app's center
		// point.
		if (longitude == 0 || latitude == 0) {
			PoiBase pBase = app.getCenterPoint();
			if (pBase != null) {
				longitude = pBase.x;
				latitude = pBase.y;
			}
		}  
		// Type 2 matches the type checked in onMapStatusChanged, which refreshes mapAngle on each
		// such notification.
		NaviManager.getInstance().getMap().getController().addStatusListener(this, 2);
	}
	/**
	 * Null is ignored, so the previous position and fix are kept.
	 */
	public void setLocation(Location l) {
		if (l != null) {
			longitude = (int) l.getLongitude();
			latitude = (int) l.getLatitude();
			lastLocation = l;
		}
	}
	
	public void stopTracking() {
		// The sensor listener is removed on every call, while the receiver is removed only when
		// registered.
		sensorManager.unregisterListener(sensorListener);
		if (registered) {
			registered = false;
			LocalBroadcastManager.getInstance(NaviManager.getInstance().getMap().getContext()).unregisterReceiver(locationReceiver);
		}
	}
	public void startTracking() {
		// Azimuth readings go to sensorListener, and both broadcast actions are handled by
		// locationReceiver.
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ORIENTATION);
		sensorManager.registerListener(sensorListener, sensor,
				SensorManager.SENSOR_DELAY_NORMAL);
		if (!registered) {
			IntentFilter locFilter = new IntentFilter();
			locFilter.addAction("gps_loc");
			locFilter.addAction("cur_loc");
			LocalBroadcastManager.getInstance(NaviManager.getInstance().getMap().getContext()).registerReceiver(
					locationReceiver, locFilter);
			registered = true;
		}
	}
	
	@Override
	public boolean onTouch(MotionEvent e, HelloMap mapView) {
		// touches are not handled while any of these map UI state bits is set
		long state = MapNaviState.getState();
		if ((state & 0x10L) > 0) {
			return false;
		}
		if ((state & 0x80L) > 0) {
			return false;
		}
		if ((state & 0x400L) > 0) {
			return false;
		}
		if ((state & 0x1000000L) > 0) {
			return false;
		}
		if ((state & 0x4000000L) > 0) {
			return false;
		}
		if ((state & 0x8000000L) > 0) {
			return false;
		}
		if ((state & 0x200000L) > 0) {
			return false;
		}
		// A tap is a release within iconRadius of screenPoint on both axes, where screenPoint
		// holds the position from the last draw; e.g. iconRadius 30 with the icon at (200, 300)
		// accepts a release at (220, 280).
		if (e.getAction() == MotionEvent.ACTION_UP) {
			if (screenPoint != null && 
					Math.abs(screenPoint.pixelX - e.getX()) < iconRadius && 
					Math.abs(screenPoint.pixelY - e.getY()) < iconRadius) {
				boolean ret0 = false;
				Location location = null;
				
				// Without a recent location only longitude and latitude are refreshed from the
				// service's last fix, so the next draw moves the icon but nothing else happens.
				if (app != null) {
					ret0 = ((location = app.getRecentLocation()) != null);
					if (!ret0) {
						if (app.getLocationService() != null) {
							Location loc = app.getLocationService().getLastLocation(); 
							if (loc != null) {
								longitude = (int) loc.getLongitude();
								latitude = (int) loc.getLatitude();
							}
						}
					}
				}
				// The position becomes the last POI, labelled with the controller's distance text
				// when available, then panel message 9 is posted and the map is centered on it.
				if (location != null) {
					StringBuilder sBuilder = new StringBuilder();
					sBuilder.append("我的位置");
					if (NaviManager.getInstance().getMapController().getDistanceText() != null) {
						sBuilder.append(" 精确到").append(NaviManager.getInstance().getMapController().getDistanceText());
					}
					PoiBase pBase = new PoiBase(sBuilder.toString(),"", (int)location.getLongitude(),(int)location.getLatitude(),-999);
					NaviManager.getInstance().setLastPoi(pBase);
					NaviManager.getInstance().getMapActivity().sendPanelMessage(9, true);
											
					Point2 pCurr = new Point2((int)location.getLongitude(), (int)location.getLatitude());          
					NaviManager.getInstance().getMap().getController().setCenterGeo(pCurr);
				}
				// The tap is consumed even when no location was available.
				return true;
			}
		}

		return super.onTouch(e, mapView);
	}

	@Override
	public void draw(Canvas canvas, HelloMap map, boolean shadow) {
		super.draw(canvas, map, shadow);

		canvas.setDrawFilter(drawFilter);
		// Fills position.x, position.y and m_mapPoint, which the visibility test and geoToScreen
		// then read.
		position.SetMapCoordinate(longitude, latitude, 0, 0);
		int[] tile = new int[4];
		// With exactly one tile, the icon shows when x lies within 1000 of the tile's x-span or y
		// within 1000 of its y-span, e.g. x = tile[2] + 500 passes even if y is far off; with any
		// other tile count it always shows.
		boolean show = NaviManager.getInstance().getMap().getTileCount(tile) == 1 ? ((position.x <= tile[2] + 1000 && position.x > tile[0] - 1000) || (position.y <= tile[3] + 1000 && position.y >= tile[1] - 1000)) : true;
		// geoToScreen writes screenPoint; when it returns false nothing is drawn and onTouch keeps
		// testing the previous point.
		if (show && map.geoToScreen(position.m_mapPoint, screenPoint)) {

			// The accuracy radius in pixels is only computed in lite mode; otherwise it stays 0
			// and addPoint gets radius 0.
			double accuRadius = 0;
			if (FeatureFlags.isLiteMode()) {
				if (lastLocation != null
						&& lastLocation.hasAccuracy()) {
					// A zero accuracy is treated as 200 m, a fix without accuracy as 30 m, and no
					// fix at all as 200 m.
					if (lastLocation.getAccuracy() != 0) {
						int mapAccuRadius = (int) (lastLocation.getAccuracy());
						accuRadius = map.getController().getProjection()
								.metersToPixels(mapAccuRadius);
					} else {
						accuRadius = map.getController().getProjection()
								.metersToPixels(200.0f);
					}
				} else if (lastLocation != null) {
					accuRadius = map.getController().getProjection()
							.metersToPixels(30.0f);
				} else {
					accuRadius = map.getController().getProjection()
							.metersToPixels(200.0f);
				}

				// Caps the circle at 800 pixels; the negated comparison also turns NaN into 800.
				if (!(accuRadius < 800))
					accuRadius = 800;	
			}
			

			
			canvas.save();
			circlePaint.setAlpha(25);
			circlePaint.setAntiAlias(true);
			
			circlePaint.setColor(context.getResources().getColor(R.color.pos_circle_fill));
			circlePaint.setStyle(Paint.Style.FILL);
			canvas.translate(screenPoint.pixelX, screenPoint.pixelY);
			canvas.restore();
			
			NaviManager.getInstance().getMap().getController().getTilt();

			paint.setAntiAlias(true);
			// Recovers the application from the map's context when the constructor's lookup left
			// it null.
			if (app == null) {
				app = (EnaviAplication)(NaviManager.getInstance().getMap().getContext().getApplicationContext());
			}
			// The sensor-derived bearing is the default heading.
			float angle = bearing;
			

			
			// rotate with movement
			if (lastLocation != null
					&& lastLocation.getProvider().equals(
							LocationManager.GPS_PROVIDER)) {
				// Above 3 m/s a GPS fix's own bearing, shifted by the map angle, replaces the
				// sensor heading.
				if (lastLocation.getSpeed() > 3) {
					float bear = lastLocation.getBearing();
					bear += NaviManager.getInstance().getMap().getController().getAngle();
					angle = bear;
				}
			}
		
			BitmapDrawable drawable;
			Bitmap bitmap;
			// Each switch between having and lacking a recent location flips mode and picks the
			// matching drawable; the first draw always switches away from UI_NONE.
			if (app != null && app.getRecentLocation() != null) {
				if (UiState.UI_NONE == mode || UiState.UI_NAVIGATE_PRE == mode) {
					mode = UiState.UI_NAVIGATE;
					pendingDraw = true;
				}
				
				drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.ui_navigate);
			}
			else {
				if (UiState.UI_NONE == mode || UiState.UI_NAVIGATE == mode) {
					mode = UiState.UI_NAVIGATE_PRE;
					pendingDraw = true;
				}
				
				drawable = (BitmapDrawable)context.getResources().getDrawable(R.drawable.ui_navigate_pre);
			}
			bitmap = drawable.getBitmap();
			int width = bitmap.getWidth();
			int height = bitmap.getHeight();
			matrix.reset();				
			// Negative headings, such as -20 from updateRotation, are logged and then rotated by
			// their absolute value.
			if (angle < 0) {
				NaviManager.getInstance().writeNavitoLog(" Angle = NULL");
			}
			matrix.setRotate(Math.abs(angle), bitmap.getWidth() / 2, bitmap.getHeight() / 2);
			if (width >= 0 && height >= 0) {
				try{
					Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix,	true);
					// The icon is added only right after a mode switch, with the map tilt passed
					// as 90 minus tilt.
					if (pendingDraw) {
						map.addIcon(longitude, latitude, drawable, 90.0f - NaviManager.getInstance().getMap().getController().getTilt(), angle, -1);

						pendingDraw = false;
					}
					// Radii of 15 pixels or less are passed to addPoint as 0.
					if (accuRadius > 15) 
					{
						map.addPoint(longitude, latitude, 90.0f
								- NaviManager.getInstance().getMap().getController().getTilt(), angle, (float)accuRadius);
					}
					else 
					{
						map.addPoint(longitude, latitude, 90.0f
								- NaviManager.getInstance().getMap().getController().getTilt(), angle, 0);
					}
				}
				catch(Exception ex)
				{
					// Any failure is logged with its message, its type and each stack frame on its
					// own line, and draw then returns normally.
					ex.printStackTrace();
					NaviManager.getInstance().writeNavitoLog(" Pos NULL = " + ex.getMessage());
					NaviManager.getInstance().writeNavitoLog(" Pos NULL = " + ex.toString());
					StringBuffer sBuf = new StringBuffer();
					StackTraceElement[] ars = ex.getStackTrace();
					if(ars != null)
					{
						for(int i = 0;i<ars.length;i++)
						{
							sBuf.append( ars[i].toString()+"\n");
						}
						NaviManager.getInstance().writeNavitoLog(" Pos NULL = " + sBuf.toString());
					}
				}
			} else {
				NaviManager.getInstance().writeNavitoLog(" Log Add Pos < 0");
			}
		}
	}

	@Override
	public void setPriority(OverlayPriority priority) {
		super.setPriority(priority);
	}
	
	SensorEventListener sensorListener = new SensorEventListener() {
		// -1 marks that no reading has been accepted yet, so the first reading always passes.
		float lastAzimuth = -1;

		@Override
		public void onSensorChanged(SensorEvent event) {
			float azimuth = event.values[0];
			// lastAzimuth moves only when a reading is accepted, so slow drift builds up: from
			// 100, readings 105 and 108 are dropped and 112 is accepted; the difference does not
			// wrap, so 355 then 3 counts as 352.
			if (-1 != lastAzimuth) {
				float diff = Math.abs(azimuth - lastAzimuth);
				if (diff < 10.0f) {
					// bearing smooth out
					return;
				}
			}
			lastAzimuth = azimuth;
			sensorAzimuth = azimuth; 
			updateRotation();
		}

		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}
	};
	
	private float mapAngle = 0.0f;
	private float sensorAzimuth = 0.0f;
	
	private void updateRotation() {
		// Turns the compass azimuth into a heading relative to the rotated map.
		bearing = (sensorAzimuth - mapAngle) % 360;
	}
	/**
	 * Pairs with onPause: the overlay joins the shared map and user data is paused.
	 */
	public void onResume(Activity activity) {
		NaviManager.getInstance().getMap().addOverlay(this);
		NaviManager.getInstance().getMap().pauseUserData();
	}

	public void onPause(Activity activity) {
		NaviManager.getInstance().getMap().removeOverlay(this);
	}

	private BroadcastReceiver locationReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Both actions carry the fix in the curloc extra and update the same fields that the
			// next draw reads.
			if (intent == null) {
				return;
			}

			if (intent.getAction().equals("cur_loc")) {
				Location location = intent.getParcelableExtra("curloc");
				lastLocation = location;
				longitude = (int) location.getLongitude();
				latitude = (int) location.getLatitude();
			} else if (intent.getAction().equals("gps_loc")) {
				Location location = intent.getParcelableExtra("curloc");
				lastLocation = location;
				longitude = (int) location.getLongitude();
				latitude = (int) location.getLatitude();
			}
		}

	};
	@Override
	public void onMapStatusChanged(int type, int value) {
		// Only type 2, the type registered in the constructor, updates mapAngle and re-derives
		// bearing.
		if (type == 2)
		{
			mapAngle = NaviManager.getInstance().getMap().getController().getAngle();
			updateRotation();
		}
	}
}
