/*
 * Builds the request URL when the thread is constructed. run then opens the stream, hands it to
 * RouteXmlParser and turns the parsed error code into handler messages. Messages with what 3859
 * carry an error constant or text, 3845 follows a stored success, and 3842 is sent at the end when
 * not cancelled, and by cancel itself. cancel clears keepRunning, which run checks after opening
 * the stream and after parsing, so a request cancelled before those checks neither stores a result
 * nor reports one.
 */
package unnamed;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.evleria.R;
import com.evleria.base.EnaviAplication;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.tools.HttpHelper;

import java.io.InputStream;

/**
 * Fetches a foot route over HTTP on its own thread and reports through handler. The result is
 * stored in WalkRouteManager before the success message is sent.
 */
public class RouteRequestThread extends Thread {
	private Activity activity;
	private Handler handler;
	private String requestUrl;

	public boolean keepRunning = true;

	private boolean valid = true;

	GemoPoint startPoint = null;
	GemoPoint endPoint = null;

	public RouteRequestThread(Activity activity, Handler handler,
			GemoPoint startPoint, GemoPoint endPoint, String baseUrl) {
		// On a null argument the constructor returns early with valid false, leaving handler,
		// activity and requestUrl unset.
		if (baseUrl == null || startPoint == null || endPoint == null) {
			valid = false;
			return;
		}
		this.startPoint = startPoint;
		this.endPoint = endPoint;
		this.activity = activity;
		this.handler = handler;

		buildRequestUrl(startPoint, endPoint, baseUrl);
	}

	public boolean isValid() {
		return valid;
	}

	public Activity getActivity() {
		return activity;
	}

	private void buildRequestUrl(GemoPoint fromPoint, GemoPoint toPoint,
			String baseUrl) {
		
		// x and y are divided by 3600000, so x = 419400000 becomes 116.5. x is sent as SX/DX and y
		// as SY/DY.
		double dstartLat = fromPoint.x / 3600000d;
		double dstartLon = fromPoint.y / 3600000d;
		double qdestLat = toPoint.x / 3600000d;
		double qdestLon = toPoint.y / 3600000d;
		
		StringBuffer sBuffer = new StringBuffer();
		sBuffer.append(baseUrl).append("busproject/FootNaviInfo?ID=76");
		sBuffer.append("&SX=").append(dstartLat); // 以度记的起点经度
		sBuffer.append("&SY=").append(dstartLon); // 以度记的起点纬度
		sBuffer.append("&DX=").append(qdestLat); // 以度记的目的地经度
		sBuffer.append("&DY=").append(qdestLon); // 以度记的目的地纬度
		requestUrl = sBuffer.append("").toString();
	}

	@Override
	public void run() {
		HttpHelper helper = new HttpHelper(); // http请求类

		// A null stream is reported as MSG_ROUTE_ERROR_2 unless the request was cancelled.
		InputStream ins = com.evleria.tools.HttpHelper.openStream(requestUrl); // 获取返回数据的输入流

		if (ins == null) {
			if (!keepRunning) // 取消
			{
				helper.shutdownClient(); // 释放资源
				return;
			}
			// 向handler发出错误的消息

			handler.sendMessage(handler.obtainMessage(
					3859,
					WalkRouteManager.MSG_ROUTE_ERROR_2));
		} else {
			// parseRoute returns null on any exception, which is handled in the else branch below
			// as MSG_ROUTE_ERROR_1.
			WalkRouteResult route = RouteXmlParser
					.parseRoute(ins); // 解析xml数据

			if (!keepRunning) // 取消
			{
				helper.shutdownClient(); // 释放资源
				return;
			}
			if (route != null) {
				// The requested endpoints are kept on the result so isSameRoute can compare later
				// requests against them.
				route.setEndpoints(startPoint, endPoint); // 记录请求的起点与终点
														 
				// 判断返回的错误码
				if (route.errorCode != 0) {
					if (route.errorCode == 1) {
						handler.sendMessage(handler.obtainMessage(
								3859,
								WalkRouteManager.MSG_ROUTE_ERROR_1));
					} else if (route.errorCode == 2) {
						handler.sendMessage(handler.obtainMessage(
								3859,
								WalkRouteManager.MSG_ROUTE_ERROR_1));
					} else if (route.errorCode == 3) {
						handler.sendMessage(handler.obtainMessage(
								3859,
								WalkRouteManager.MSG_ROUTE_ERROR_1));
					} else if (route.errorCode == 4) {
						handler.sendMessage(handler.obtainMessage(
								3859,
								WalkRouteManager.MSG_ROUTE_ERROR_1));
					} else if (route.errorCode == 5) {
						handler.sendMessage(handler.obtainMessage(
								3859,
								WalkRouteManager.MSG_ROUTE_ERROR_1));
					} else if (route.errorCode == 6) {
						handler.sendMessage(handler
								.obtainMessage(
										3859,
										WalkRouteManager.MSG_ROUTE_ERROR_4));
					} else if (route.errorCode == 7) {
						handler.sendMessage(handler
								.obtainMessage(
										3859,
										WalkRouteManager.MSG_ROUTE_ERROR_5));
					}else if(!TextUtils.isEmpty(route.errorInfo)){
						handler.sendMessage(handler
								.obtainMessage(
										3859,
										route.errorInfo));
					}
					else {
						handler.sendMessage(handler
								.obtainMessage(
										3859,
										EnaviAplication.getInstance()
												.getString(
														R.string.footplan_not_result)
										));
					}
					
					// Every error clears the manager's stored route.
					WalkRouteManager.getInstance().setCurrentResult(null); // 错误的路径
				} else {
					
					// The route is stored before the success message, so a handler that calls
					// getCurrentResult sees the new route.
					WalkRouteManager.getInstance().setCurrentResult(route); // 正确的路径
					// 向handler发出正确的消息
					handler.sendEmptyMessage(3845);
				}
			} else {
				WalkRouteManager.getInstance().setCurrentResult(null);
				handler.sendMessage(handler.obtainMessage(
						3859,
						WalkRouteManager.MSG_ROUTE_ERROR_1));
			}
		}

		helper.shutdownClient(); // 释放资源

		if (keepRunning)
			// 向handler发出view - update消息
			handler.sendEmptyMessage(3842);
	}

	/**
	 * 取消路径请求
	 */
	public void cancel() {

		// run may still be inside the network read when this is called; the flag takes effect at
		// its next check.
		keepRunning = false;
		handler.sendEmptyMessage(3842);

	}
}
