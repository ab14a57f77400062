/*
 * Lazily created singleton that owns the current foot-route request thread and the last
 * WalkRouteResult. startRouteRequest cancels any running thread and starts a new
 * RouteRequestThread, which later writes its outcome back through setCurrentResult. isSameRoute
 * compares requested endpoints with those stored on that result.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;

import com.evleria.navi.pub.GemoPoint;

/** 负责维护路径方面 */
public class WalkRouteManager {
	private static WalkRouteManager instance = null;

	/**
	 * 0x08000000 is 134217728, so the error codes run from 134217729 to 134217733. They travel as
	 * the obj of 3859 messages.
	 */
	private static final int MSG_BASE = 0x08000000;
	public static final int MSG_ROUTE_ERROR_1 = MSG_BASE + 1;
	public static final int MSG_ROUTE_ERROR_2 = MSG_BASE + 2;
	public static final int MSG_ROUTE_ERROR_3 = MSG_BASE + 3;
	public static final int MSG_ROUTE_ERROR_4 = MSG_BASE + 4;
	public static final int MSG_ROUTE_ERROR_5 = MSG_BASE + 5;

	WalkRouteResult currentResult = null;
	RouteRequestThread currentThread = null;

	public static WalkRouteManager getInstance() {
		if (instance == null)
			instance = new WalkRouteManager();
		return instance;
	}

	/**
	 * 取消当前http请求
	 */
	public void cancelCurrent() {
		if (currentThread != null) {
			currentThread.cancel();
		}
	}

	public WalkRouteResult getCurrentResult() {
		return currentResult;
	}

	public void setCurrentResult(WalkRouteResult result) {
		currentResult = result;
	}

	/**
	 * 判断是否是同一条路线
	 * 
	 * @param fromPoint 起点
	 * @param toPoint 终点
	 * @return true路径存在，false路径不存在
	 */
	public boolean isSameRoute(GemoPoint fromPoint, GemoPoint toPoint) {
		// Returns false when any of the four points is null; otherwise both pairs must match by
		// GemoPoint.equals.
		if (currentResult != null && currentResult.fromPoint != null
				&& currentResult.toPoint != null && fromPoint != null
				&& toPoint != null) {
			return currentResult.fromPoint.equals(fromPoint)
					&& currentResult.toPoint.equals(toPoint);
		}
		return false;
	}

	/**
	 * 开始请求算路
	 * 
	 * @param activity Activity
	 * @param handler Handler
	 * @param fromPoint 起点
	 * @param toPoint 终点
	 * @param baseUrl url
	 */
	public void startRouteRequest(Activity activity, Handler handler,
			GemoPoint fromPoint, GemoPoint toPoint, String baseUrl) {
		// The old thread's cancel also sends 3842 through its own handler before the new thread
		// starts.
		if (currentThread != null) {
			currentThread.cancel();
		}
		currentThread = null;
		// 路径请求
		currentThread = new RouteRequestThread(activity, handler, fromPoint,
				toPoint, baseUrl);
		currentThread.start();
	}
}
