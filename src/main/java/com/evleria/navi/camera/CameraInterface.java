/*
 * Singleton that turns a stream of positions into camera warnings for registered listeners.
 * SetCurPoint records distinct positions and, once five are held, calls startCamera. startCamera
 * builds a search box ahead of the 5th-latest position, aimed through the 2nd-latest, and queries
 * the TrafficCamera loaded by init. It picks the camera nearest that position and hands it to
 * initVoice. initVoice sends a type and value to every listener and, when the distance sound ID or
 * the camera changes, a line of spoken text. start, pause and finish gate this through CameraStart
 * and reset the announcement memory.
 */
package com.evleria.navi.camera;

import android.text.TextUtils;

import com.evleria.maplet.Point2;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.GisToolSet;
import com.evleria.navi.pub.MapEnvelope;
import com.evleria.navi.soundplayer.VNSoundTools;

import java.util.ArrayList;
import java.util.List;

/**
 * 摄像头接口
 */
public class CameraInterface {
	/**
	 * Camera type codes as stored in TrafficCameraInfo.type; initVoice picks its text from them
	 * and adds no type phrase for CAMERA_DEFAULT.
	 */
	public final static int CAMERA_DEFAULT = 0;		// 系统默认参数
	public final static int CAMERA_SPEED = 1; 		// 限速
	public final static int CAMERA_TRAFFIC = 2; 	// 闯红灯摄像头
	public final static int CAMERA_ONLINE_LINE = 3;	// 单行线
	public final static int CAMERA_CAR_NOT = 4; 	// 非机动车
	public final static int CAMERA_HIGH_IN_OUT = 5;	// 高速出入口
	public final static int CAMERA_BUS = 6;			// 公交车路
	public final static int CAMERA_TURN_NOT = 7;	// 禁止转向
	public final static int CAMERA_OTHER = 8; 		//其它摄像头
	
	TrafficCamera m_TrafficCamera = null;	//本地摄像头
	/**
	 * Recent distinct positions, copied on entry; cleared after a gap of over 100 seconds and
	 * after each announcement.
	 */
	List<GemoPoint> gemoPoints = new ArrayList<GemoPoint>();
	List<CameraListener> cameraListeners = new ArrayList<CameraListener>();
	
	/**
	 * Time of the previous SetCurPoint call in milliseconds, used for the 100-second gap check.
	 */
	long time = 0;
	boolean CameraStart = true;	//摄像头解析是否打开
	/**
	 * Last announced camera ID and distance sound ID; an announcement is repeated only when one of
	 * them changes, and pause and finish reset both to -1.
	 */
	private int mCameraID = -1;
	private int mCameraDisID = -1;
	private boolean isRunning = false;
	
	private static CameraInterface cameraInterface = null;
	
	public static CameraInterface getInterface(){
		if (cameraInterface == null) {
			cameraInterface = new CameraInterface();
		}
		return cameraInterface;
	}
	
	public int getVersion() {
		if (m_TrafficCamera != null) {
			return m_TrafficCamera.getVersion();
		}
		return 0;
	}
	
	/**
	 * Frees any previously loaded file first; m_TrafficCamera ends null if the new file cannot be
	 * loaded, which makes startCamera return false.
	 */
	public void init(String cameraFile) {
		if (m_TrafficCamera != null) {
			m_TrafficCamera.TrafficCameraFree(m_TrafficCamera);
		}
		m_TrafficCamera = new TrafficCamera();
		m_TrafficCamera = m_TrafficCamera.TrafficCameraNew(cameraFile);		
	}
	
	public void SetCurPoint(GemoPoint gemoPoint) {
		if (gemoPoint == null){
			return;
		}
		// 100000 ms: after a pause of more than 100 s the old track is dropped, so stale points do
		// not shape the search box.
		long timeLimi = (100000);
		if (System.currentTimeMillis() - time > timeLimi) {
			gemoPoints.clear();
		}
		time = System.currentTimeMillis();
		// Consecutive duplicate positions are ignored, so a stationary device does not fill the
		// history.
		if (gemoPoints.size() > 0) {
			GemoPoint gemoPoint2 = gemoPoints.get(gemoPoints.size() - 1);
			if (gemoPoint.equals(gemoPoint2)) {
				return;
			}
		}
		gemoPoints.add(new GemoPoint(gemoPoint));
		// Every new distinct point after the fifth triggers another search.
		if (gemoPoints.size() >= 5) {
			startCamera();
		}
	}
	
	private boolean startCamera(){
		if (!CameraStart || m_TrafficCamera == null)
		{
			return false;			
		}
		isRunning = true;
		
		// The 5th-latest and 2nd-latest points give the travel direction; with p1..p6 held, size 6
		// gives indexes 1 and 4, that is p2 and p5.
		GemoPoint gemoPointStart = gemoPoints.get(gemoPoints.size() - 5);
		GemoPoint gemoPointEnd= gemoPoints.get(gemoPoints.size() - 2);
		
		Point2 pointStartMap = gemoPointStart.getMapCoordinateToGemo();
		Point2 pointEndMap = gemoPointEnd.getMapCoordinateToGemo();
	
		com.evleria.navi.pub.ArrayList arrayList = new com.evleria.navi.pub.ArrayList(8);
		MapEnvelope mapEnvelope = m_TrafficCamera.GetMapEnvelope(pointStartMap, pointEndMap);	
		m_TrafficCamera.TrafficCameraGetPoints(m_TrafficCamera, mapEnvelope, arrayList);
		// Nearest-camera scan measured from the start point; if no camera beats the initial bound,
		// index stays 0 and the first result is used.
		double dDistOld = 16777215;
		int index = 0;
		
		for (int i = 0; i < arrayList.size(); i++) {
			TrafficCameraInfo info = (TrafficCameraInfo)arrayList.get(i);
			double lDistNew = GisToolSet.GetLonLatDist(info.iX, info.iY,
					pointStartMap.x, pointStartMap.y);
			if (lDistNew < dDistOld) {
				dDistOld = lDistNew;
				index = i;
			}
		}
		
		TrafficCameraInfo info = null;
		if (arrayList.size() > 0) {
			info = (TrafficCameraInfo) arrayList.get(index);
			
			if (info != null) {
				initVoice(gemoPointStart, info);
				isRunning = false;
				return true;
			}
			else{
				for (int i = 0; i < cameraListeners.size(); i++) {
					cameraListeners.get(i).onCameraViewData(0, 0);
				}
			}
		}
		else{
			// No camera in the box: every listener gets type 0 and value 0.
			for (int i = 0; i < cameraListeners.size(); i++) {
				cameraListeners.get(i).onCameraViewData(0, 0);
			}
		}
		
		isRunning = false;
		return false;
	}
	
	public void initVoice(GemoPoint gemoPoint, TrafficCameraInfo info){
		if (gemoPoint == null || info == null) {
			for (int i = 0; i < cameraListeners.size(); i++) {
				cameraListeners.get(i).onCameraViewData(0, 0);
			}
			return;
		}
		// Distance is measured from the 5th-latest position that startCamera passes in, not from
		// the newest one.
		double dist = GisToolSet.GetLonLatDist(gemoPoint, new GemoPoint(info.iX, info.iY));
		// Cameras more than 1500 away report type 0 and value 0 and skip the announcement.
		if (dist > 1500) {
			for (int i = 0; i < cameraListeners.size(); i++) {
				cameraListeners.get(i).onCameraViewData(0, 0);
			}
			return;
		}
		// A stored limit of 60 (km/h) gives data 6; other types report the distance.
		int data = (int)dist;
		if (info.type == CameraInterface.CAMERA_SPEED) {
			data = info.speed / 10;
		}
		for (int i = 0; i < cameraListeners.size(); i++) {
			cameraListeners.get(i).onCameraViewData(info.type, data);
		}
		
		// VNSoundTools derives the sound ID from the distance; -1 suppresses speech, and otherwise
		// text is built only when the ID or the camera ID differs from the last announced pair.
		int soundID = VNSoundTools.VNSoundPlayerGetSoundID((int)dist, 0);
		if (soundID != -1 && (soundID != mCameraDisID || mCameraID != info.iPosid)) {
			mCameraDisID = soundID;
			mCameraID = info.iPosid;
			String RoadName = VNSoundTools.VNSoundPlayerGetStr(soundID, false);
			
			StringBuffer bufData = new StringBuffer();
			bufData.append("前方,");
			// The road name is optional; without it the text goes straight from the prefix to the
			// type phrase.
			if (!TextUtils.isEmpty(RoadName)) {
				bufData.append(RoadName);
			}
			bufData.append("有");
			if (info.type == CameraInterface.CAMERA_SPEED) {
				
				
				// Here the full stored speed is spoken, whereas onCameraViewData received speed /
				// 10.
				bufData.append("限速摄像头,限速"+info.speed+"公里");
				
			} else if(info.type == CameraInterface.CAMERA_ONLINE_LINE){
				bufData.append("单行线摄像头");
				
			} else if(info.type == CameraInterface.CAMERA_BUS){
				bufData.append("公交车道摄像头");
				
			} else if(info.type == CameraInterface.CAMERA_CAR_NOT){
				bufData.append("非机动车道摄像头");
				
			} else if(info.type == CameraInterface.CAMERA_HIGH_IN_OUT){
				bufData.append("高速出入口摄像头");
				
			} else if(info.type == CameraInterface.CAMERA_TURN_NOT){
				bufData.append("禁止转向摄像头");
				
			} else if(info.type == CameraInterface.CAMERA_TRAFFIC){
				bufData.append("闯红灯照相");
				
			} else if(info.type == CameraInterface.CAMERA_OTHER){
				bufData.append("摄像头");
			}
			
			for (int i = 0; i < cameraListeners.size(); i++) {
				cameraListeners.get(i).onCameraData(bufData.toString());
			}

			// Clearing the track means five new distinct points are needed before the next search.
			gemoPoints.clear();
		}
	}
	
	/**
	 * A null listener counts as removed; otherwise the result says whether the listener was
	 * registered.
	 */
	public boolean clearCamera(CameraListener cameraListener){
		if (cameraListener == null ) {
			return true;
		}
		return cameraListeners.remove(cameraListener);
	}
	
	/**
	 * Duplicates are not checked, so a listener registered twice is called twice per event.
	 */
	public boolean InitCamera(CameraListener cameraListener)
	{
		if (cameraListener == null) {
			return false;			
		}
		cameraListeners.add(cameraListener);
		return true;
	}
	
	/**
	 * 打开解析开关
	 */
	public void start() {
			CameraStart = true;
	}

	/**
	 * Resetting the last-announced IDs makes the next camera be announced again after start.
	 */
	public void pause() {
		CameraStart = false;
		mCameraDisID = -1;
		mCameraID = -1;
	}

	/**
	 * Frees the camera file and index but leaves m_TrafficCamera set; searches on it then find
	 * nothing until init loads a file again.
	 */
	public void finish() {
		mCameraDisID = -1;
		mCameraID = -1;
		CameraStart = false;
		if (m_TrafficCamera != null) {
			m_TrafficCamera.TrafficCameraFree(m_TrafficCamera);			
		}
	}
}
