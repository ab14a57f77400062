/*
 * Hosts the map as an Android view: the constructor builds a MapCore, ThemeManager, MapDrawer2D,
 * MapLabelDrawer and MapRenderer, giving MapCore the same ViewBounds2 and Scene it keeps and the
 * renderer the same Scene, then installs the renderer and registers SceneEffects as a render
 * listener. Mode changes for night mode, traffic and tile display are kept in fields and pushed to
 * M3DEngine, and syncEngineState replays nightMode and trafficOn whenever the renderer calls back
 * through SurfaceSyncListener. Object calls are split between the ObjectManager and M3DEngine,
 * while onDraw paints ObjectManager content and RenderFlags overlays on the view's canvas.
 * getPointsAt merges hits from ObjectManager and MapLabelDrawer and orders them by distance from
 * the given position.
 */
package com.evleria.m3d;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapDrawer2D;
import com.evleria.maplet.MapLabelDrawer;
import com.evleria.maplet.Overlay;
import com.evleria.maplet.RenderFlags;
import com.evleria.maplet.ViewBounds2;
import com.evleria.maplet.mapex.MapCore;
import com.evleria.maplet.mapex.MapExPoi;
import com.evleria.maplet.mapex.ThemeManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import javax.microedition.khronos.opengles.GL10;

import unnamed.TrafficInfo;

@SuppressLint("WrongCall")
public class M3DSurface extends BaseSurface implements MapRenderer.SurfaceSyncListener {
	
	/**
	 * Static and therefore shared by every instance; it stays -1 until the first onDraw stores the
	 * canvas density.
	 */
	public static int density = -1;
	
	public static interface RenderListener {
		void onFrameStart();
        void onLayerChanged(GL10 gl, int layer);
        void onDrawFrame(GL10 gl);
        void onSurfaceCreated(GL10 gl);
        void onSurfaceChanged(GL10 gl, int width, int height);
    }
	
	public static interface ObjectClickListener {
		void onObjectClick(MapExPoi poi);
	}
	
	/**
	 * Built without a Looper argument, so it is bound to the looper of the thread that creates the
	 * surface; any message it receives makes the background fully transparent (alpha 0), replacing
	 * the opaque colour set by the constructor.
	 */
	private Handler messageHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {
			M3DSurface.this.setBackgroundColor(
					Color.argb(0, 252, 249, 242)
					);
		}
		
	};
	
	/**
	 * Removing pending what=1 messages before posting means repeated calls within 200 ms push the
	 * background change back, so it happens 200 ms after the last call.
	 */
	public void scheduleRedraw(){
		messageHandler.removeMessages(1);
		messageHandler.sendEmptyMessageDelayed(1, 200);
	}
	
	@SuppressLint("WrongCall")
	@Override
	public void onDraw(Canvas canvas) {
		// Written on every draw into the static field, so the value comes from whichever surface
		// drew last.
		density = canvas.getDensity();
		objectManager.draw(canvas);
		if (null != helloMap){
			helloMap.onLayout(true, 0, 0, 0, 0);
		}
		// Runs after the ObjectManager has drawn, so its painting lands on top; a true result
		// calls invalidate for another onDraw, repeating until it returns false.
		if (renderFlags.draw(canvas, helloMap, getDrawingTime())) {
			invalidate();
		}
	}
	
	private MapRenderer renderer;
	private ViewBounds2 viewBounds;
	private String mapPath;
	private MapDrawer2D mapDrawer;
	MapLabelDrawer labelDrawer;
	private int screenWidth;
	private int screenHeight;
	
	public SceneEffects getSceneEffects() {
		return sceneEffects;
	}
	@Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
	    super.onSizeChanged(w, h, oldw, oldh);
	    // viewBounds is the same object given to MapCore, so these writes update the bounds
	    // MapCore holds; for a 1080x1920 view the centre becomes (540, 960).
	    viewBounds.left = 0;
	    viewBounds.top = 0;
	    viewBounds.right = w;
	    viewBounds.bottom = h;
	    viewBounds.centerX = w/2;
	    viewBounds.centerY = h/2;
    }

	public void setMapBGTex(int day, int night, int type) {
		renderer.setMapBGTex(day, night, type);
	}

	public void sendRendererMessage(Message msg) {
		renderer.handleMessage(msg);
	}

	private SceneEffects sceneEffects;
	private boolean nightMode;
	private boolean trafficOn;
	
	public M3DSurface(Context context, HelloMap map, String szMapPath, int sx, int sy, int itz) {
		super(context);
		
		mapPath = szMapPath;
		helloMap = map;
        viewBounds = new ViewBounds2();
        scene = new Scene();
        // Construction order follows dependencies: MapCore needs viewBounds and scene,
        // ThemeManager and MapDrawer2D read MapCore's config, and MapRenderer needs both drawers,
        // so each object is created after what it consumes.
        mapCore = new MapCore(sx, sy, itz, szMapPath, viewBounds, this, scene);
        themeManager = new ThemeManager(context, mapPath, mapCore.getMapConfig(), -1);
        mapDrawer = new MapDrawer2D(context.getResources().getDisplayMetrics().density, themeManager, mapCore.getMapConfig());
        labelDrawer = new MapLabelDrawer(this, map, context, mapPath);
        renderer = new MapRenderer(this, scene, mapCore, mapDrawer, labelDrawer, szMapPath);
        overlayConfig = mapCore.getOverlayConfig();
		
		setRenderer(renderer);
        setRenderMode(0);
        objectManager = new ObjectManager(context, this);
        
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        // Sized from the display metrics rather than from this view, and registered so it receives
        // the RenderListener callbacks the renderer issues.
        sceneEffects = new SceneEffects(this, screenWidth, screenHeight);
        renderer.addRenderListener(sceneEffects);
         
        nightMode = false;
        
        renderer.setSyncListener(this);
        renderFlags = new RenderFlags();
        
		// Clears the will-not-draw flag so Android calls onDraw, which paints the ObjectManager
		// content and overlays.
		this.setWillNotDraw(false);
		this.setBackgroundColor(
				Color.argb(255, 252, 249, 242)
				);
	}
	
	@Override
	public void finalize() {
		
		// The renderer is destroyed before SceneEffects is detached, and SceneEffects and
		// MapLabelDrawer are then finalized explicitly.
		renderer.destroy();

		if (null != sceneEffects) {
			renderer.removeRenderListener(sceneEffects);
			sceneEffects.finalize();
		}
		if (null != labelDrawer) {
			labelDrawer.finalize();
		}
    }
	
	public MapCore getMapCore() {
		return mapCore;
	}
	
	public ThemeManager getTileProvider() {
		return themeManager;
	}
	
	public void addRenderListener(RenderListener l) {
		renderer.addRenderListener(l);
	}
	
	public void removeRenderListener(RenderListener l) {
		renderer.removeRenderListener(l);
		// The removed listener receives one final onFrameStart call after it is unregistered.
		l.onFrameStart();
	}	
	
	public void addObjectListener(ObjectClickListener l) {
		// The contains check uses equals, so a listener added twice is stored once and a single
		// removeObjectListener removes it.
		if (!objectListeners.contains(l)) {
			objectListeners.add(l);
		}
	}
	
	public void removeObjectListener(ObjectClickListener l) {
		objectListeners.remove(l);
	}	
	
	public void setTrafInfoStat(boolean on, TrafficInfo trafficInfo) {
		if (on) {
			trafficOn = true;
		} else {
			trafficOn  = false;
		}
		// Only the flag and a layer 0 invalidate happen here; the engine's traffic switch is set
		// from trafficOn in syncEngineState.
		M3DEngine.invalidateTilesLayer(0);
	}
	
	public boolean isTrafficOn() {
		return trafficOn;
	}
	
	public void invalidateTiles(){
		M3DEngine.invalidateTilesLayer(0);
	}
	
	public void resetMap(){
		labelDrawer.resetIcon();
		labelDrawer.reset();
		M3DEngine.resetTilesLayer(0);
	}
	
	private boolean showTiles;
	
	public void setShowTiles(boolean showTiles) {
		this.showTiles = showTiles;

		// Showing tiles turns GLM_MODEL and GLM_BD off, and hiding them turns both back on; labels
		// are then reset and a render is requested so the change shows on the next frame.
		if (showTiles){
			M3DEngine.glmDisable(M3DEngine.GLM_MODEL);
			M3DEngine.glmDisable(M3DEngine.GLM_BD);
		}else{
			M3DEngine.glmEnable(M3DEngine.GLM_MODEL);
			M3DEngine.glmEnable(M3DEngine.GLM_BD);
		}
		
		M3DEngine.setShowTiles(showTiles ? 1 : 0);
		sceneEffects.setShowTiles(showTiles);
		labelDrawer.reset();
		
		this.requestRender();
	}
	
	public boolean isShowTiles() {
		return showTiles;
	}

	public void setNightMode(boolean on) {
		// Acts only on a change, so passing the current value skips the theme, engine, effects and
		// label updates.
		if (nightMode != on) {
			nightMode = on;
			themeManager.setNightMode(on);
			if (nightMode) {
				M3DEngine.setNightMode(1);
				sceneEffects.setNightMode(true);
			} else {
				M3DEngine.setNightMode(0);
				sceneEffects.setNightMode(false);
			}
			labelDrawer.reset();
		}
	}
	
	public boolean isNightMode() {
		return nightMode;
	}
	
	//SurfaceSyncListener
	@Override
	public void syncEngineState() {
		// Both flags are pushed unconditionally, so each renderer callback brings the engine back
		// in line with nightMode and trafficOn.
		if (nightMode) {
			M3DEngine.setNightMode(1);
		} else {
			M3DEngine.setNightMode(0);
		}
		
		if (trafficOn) {
			M3DEngine.setTraffic(true);
		} else {
			M3DEngine.setTraffic(false);
		}
	}
	
	public int addPointWithText(int x, int y, short type, int lpClrValue, String text, int planeID) {
		return objectManager.addPointWithText(x, y, type, lpClrValue, text, planeID);
	}
	
	public int addPointWithIcon(int x, int y, short type, int lpClrValue, String text, Drawable icon) {
		return objectManager.addPointWithIcon(x, y, type, lpClrValue, text, icon);
	}
	
	public int addIconPoint(int layer,int iconID, int x, short y) {
		return objectManager.addIconPoint(layer, iconID, x, y);
	}
	
	public int addLayer(int layer, int priority) {
		return objectManager.addLayer(layer, priority);
	}
	
	public int addIconById(int iconID,
            Drawable icon) {
		return objectManager.addIconById(iconID, icon);
	}
	
	public int addPolyline(int[] x, int[] y, short[] z, String szName, int m_iid, boolean arrow, 
							int m_dwClr, int m_iZoom, int m_iMinZm, int m_iMaxZm) {
		return objectManager.addPolyline(x, y, z, szName, m_iid, arrow, 
				m_dwClr, m_iZoom, m_iMinZm, m_iMaxZm);
	}
	
	public void removeAllObjects() {
		// The engine's objects are cleared before the ObjectManager's own records.
		M3DEngine.removeAllObjs();	
		objectManager.removeAllObjects();
	}
	
	public void removeObject(int nobjID) {
		
		// The ObjectManager handles the id first, and the engine is asked to remove it only when
		// the ObjectManager returns false.
		if (!objectManager.removeObject(nobjID)) {
			M3DEngine.removeObj(nobjID);
		}
	}
	
	public final List<Overlay> getOverlays() {
		return renderFlags.getOverlays();
	}
	
	public boolean addOverlay(Overlay o) {
        List<Overlay> overlays = renderFlags.getOverlays();

        // Returns false when RenderFlags has no list or already holds an equal overlay.
        if (overlays != null) {
            if (overlays.contains(o)) {
                return false;
            }
            // add layer by priority
            boolean added = false;
            // The new overlay goes before the first entry whose priority ordinal is greater or
            // equal, so among equal priorities the newest comes first; with ordinals [0, 2, 2, 5],
            // a new 2 lands at index 1.
            for (int i = 0; i < overlays.size(); i++) {
                if (o.getPriority().ordinal() <= overlays.get(i).getPriority().ordinal()) {
                    overlays.add(i, o);
                    added = true;
                    break;
                }
            }
            // No entry had an ordinal at least as high, so the overlay goes last.
            if (!added) {
                overlays.add(o);
            }
            return true;
        }

        return false;
    }
    			
	public boolean removeOverlay(Overlay o) {
		return renderFlags.getOverlays().remove(o);
	}
	
	 private class PointDistanceComparator implements Comparator {
		 
		 @Override
		public int compare(Object lhs, Object rhs) {
			return distance((MapExPoi)lhs, (MapExPoi)rhs);
		}
		 
		 int targetX;
		 int targetY;
		 
		 public PointDistanceComparator(int x, int y){
			 targetX = x;
			 targetY = y;
		 }
		 
		 /**
		  * Subtracts the Manhattan distances to the target, so the result is negative when point1
		  * is closer; with target (10, 10), (12, 13) scores 5 and (10, 4) scores 6, giving -1, so
		  * point1 sorts first.
		  */
		 public int distance(MapExPoi point1, MapExPoi point2) {
			 return Math.abs(point1.posX - targetX) + Math.abs(point1.posY-targetY)
			 - Math.abs(point2.posX - targetX) - Math.abs(point2.posY-targetY);
		 }
		 
	 }
	 
	 public ArrayList<MapExPoi> getPointsAt(int posX, int posY) {
		  // Copying the ObjectManager's hits into a new ArrayList keeps the appended labels out of
		  // its collection; Collections.sort is stable, so at equal distance icons stay ahead of
		  // labels.
		  ArrayList<MapExPoi> icons = new ArrayList(objectManager.getPointsAt(posX, posY));
		  // Labels come from the static MapLabelDrawer instance, not from this view's labelDrawer
		  // field.
		  List<MapExPoi> labels = MapLabelDrawer.getInstance().getPointList(posX, posY);
		  icons.addAll(labels);
		  Collections.sort(icons, new PointDistanceComparator(posX, posY));
		  
		  return icons;
	 }
}
