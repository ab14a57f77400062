/*
 * Downloads navigation route data and route-name data over HTTP into public byte arrays that
 * callers read afterwards. onLineNaviData fills pbRes and dataLength, and onLineRouteName fills
 * routeName. Each first tries an HttpClient GET and, on a non-200 status or any exception, retries
 * the same URL through the matching URLConnection method, which reports its own failures to the
 * VNInterface callback. The URL prefix comes from GetDataAddress or GetVoiceAddress, which use
 * selectAddress as host when it is set and a built-in server otherwise. stopVNaviThread clears
 * both arrays and sets stopState, which NaviEngineGetNaviData checks between its steps.
 */
package com.evleria.navi.data.VNaviThread;

import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.MainInfo;
import com.evleria.navi.data.MapFormBase;
import com.evleria.navi.data.VNInterface;

import java.io.BufferedInputStream;
import java.io.InputStream;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpParams;

/*
 * 作用： 直接取得网络数据获取到程序中
 */

public class VNaviThread {

	/**
	 * Null before a fetch, after stopVNaviThread, and when a fetch fails before the buffer is
	 * allocated; NaviEngineGetNaviData treats null as a failed download.
	 */
	public byte[] pbRes = null;// 数据存储
	
	/**
	 * Set only by the HttpClient path of onLineNaviData, to the number of bytes read;
	 * NaviEngineGetNaviData passes it to the parser together with pbRes.
	 */
	public int dataLength = 0;// 数据长度
	
	public byte[] routeName = null;// 路径名称

	
	public String selectAddress = null;
	
	/**
	 * Reset to false at the start of onLineNaviData and onLineNaviData_URL; when
	 * NaviEngineGetNaviData finds it true, it discards the result and returns null.
	 */
	public boolean stopState = false; // 判断是否停止网络连接
	
	/**
	 * Drops both buffers and raises stopState so the next check in NaviEngineGetNaviData abandons
	 * the request; no connection is closed here.
	 */
	public void stopVNaviThread() {
		pbRes = null;
		stopState = true;
		routeName = null;
	}

	/*
	 * 作用：通过HttpClient方式获取数据
	 * 参数： RouteLayout 代表路径信息
	 */
	public void onLineNaviData(String RouteLayout, boolean reNavi) {
		// Clearing the previous body first means a failed fetch leaves pbRes null, which the
		// caller reports as a failure.
		if (pbRes != null) {
			pbRes = null;
		}
		stopState = false;
		try {
			MainInfo.GetInstance().LogAdd(
					"HttpClient Net VNaviThread  url = "
							+ GetDataAddress(reNavi,selectAddress) + RouteLayout);
			/*
			 * 向服务器发送HTTP方式请求数据，获取返回内容
			 */
			HttpGet httpGet = new HttpGet(GetDataAddress(reNavi,selectAddress)
					+ RouteLayout);
			
			
			if (httpGet == null) {
				onLineNaviData_URL(GetDataAddress(reNavi,selectAddress) + RouteLayout);
			} else {
				HttpParams hp = httpGet.getParams();
				hp.getParameter("true");
				HttpClient httpclient = new DefaultHttpClient();

				// Runs on the calling thread; any exception drops to the catch below, which
				// retries through onLineNaviData_URL.
				HttpResponse ht = httpclient.execute(httpGet);

				// Only status 200 is read here; any other status falls back to the URLConnection
				// method with the same URL.
				if (ht.getStatusLine().getStatusCode() == 200) {

					HttpEntity he = ht.getEntity();
					InputStream is = he.getContent();

					// The body is read into an 8192-byte array that grows by 4096 whenever it is
					// full; e.g. a 10000-byte body fills 8192, grows to 12288, reads 1808 more,
					// then hits end of stream with nCount 10000.
					int nSize = 8192;
					int nCount = 0;
					int nRes = 0;
					BufferedInputStream buffer = new BufferedInputStream(is,
							nSize);
					pbRes = new byte[nSize];
					nRes = buffer.read(pbRes, nCount, nSize);
					while (nRes != -1) {
						nCount += nRes;

						// read never returns more than the space requested, so nCount can only
						// reach nSize exactly, and growing here keeps the next read length nSize -
						// nCount above zero.
						if (nCount >= nSize) {
							nSize += 4096;
							byte[] dataT = new byte[nSize];
							ByteBuffer buf = ByteBuffer.wrap(dataT);
							buf.put(pbRes, 0, nCount);
							pbRes = dataT;
						}

						nRes = buffer.read(pbRes, nCount, nSize - nCount);
					}

					if (pbRes != null) {
						dataLength = nCount;
						// Trimming makes pbRes.length equal dataLength; in the example above, the
						// 12288-byte array is copied into a 10000-byte one.
						if (nCount < pbRes.length) {
							byte[] dataT = new byte[nCount];
							ByteBuffer buf = ByteBuffer.wrap(dataT);
							buf.put(pbRes, 0, nCount);
							pbRes = dataT;
						}
						is.close();
						buffer.close();
					}
					return;
				} else {
					onLineNaviData_URL(GetDataAddress(reNavi,selectAddress) + RouteLayout);
				}
			}

		} catch (Exception e) {
			onLineNaviData_URL(GetDataAddress(reNavi,selectAddress) + RouteLayout);
		}
	}

	/**
	 * Same HttpClient-then-URLConnection flow as onLineNaviData, but the body goes into routeName;
	 * it clears pbRes first, does nothing for a null id, and leaves stopState unchanged.
	 */
	public void onLineRouteName(String RouteNameID) {
		if (pbRes != null) {
			pbRes = null;
		}
		if (RouteNameID != null) {
			 try {
				 MainInfo.GetInstance().LogAdd(
							"HttpClient Net VNaviThread url= "+ GetVoiceAddress(selectAddress) + RouteNameID);
				// 通过HTTP-GET方式获取数据
				HttpGet httpGet = new HttpGet(GetVoiceAddress(selectAddress)
						+ RouteNameID);
				
				if (httpGet == null) {
					onLineRouteName_URL(GetVoiceAddress(selectAddress) + RouteNameID);
				} else {

					HttpParams hp = httpGet.getParams();
					hp.getParameter("true");
					HttpClient httpclient = new DefaultHttpClient();
				
					HttpResponse ht = httpclient.execute(httpGet);
							

					if (ht.getStatusLine().getStatusCode() == 200) {

						HttpEntity he = ht.getEntity();
						InputStream is = he.getContent();

						int nSize = 8192;
						int nCount = 0;
						int nRes = 0;
						BufferedInputStream buffer = new BufferedInputStream(
								is, nSize);
						// This array is not trimmed afterwards, so routeName.length is 8192 plus a
						// multiple of 4096 rather than the byte count, and bytes past the data
						// stay zero.
						routeName = new byte[nSize];
						nRes = buffer.read(routeName, nCount, nSize);
						while (nRes != -1) {
							nCount += nRes;

							if (nCount >= nSize) {
								nSize += 4096;
								byte[] dataT = new byte[nSize];
								ByteBuffer buf = ByteBuffer.wrap(dataT);
								buf.put(routeName, 0, nCount);
								routeName = dataT;
							}

							nRes = buffer.read(routeName, nCount, nSize
									- nCount);
						}

						if (routeName != null) {
							is.close();
							buffer.close();
						}
						return;
					} else {
						onLineRouteName_URL(GetVoiceAddress(selectAddress) + RouteNameID);
					}
				}
			} catch (Exception ee) {
				// The fallback runs before the trace is printed; onLineRouteName_URL reports its
				// own failures through the callback.
				onLineRouteName_URL(GetVoiceAddress(selectAddress) + RouteNameID);
				ee.printStackTrace();
			}
		}
	}

	
	/*
	 * 作用：通过http方式获取数据
	 * 参数： navithread_url 代表请求地址
	 */
	public void onLineNaviData_URL(String navithread_url) {
		// This fallback fetch goes through URLConnection and, unlike the HttpClient path, reports
		// failures with VNCallBack(0, 4) instead of retrying.
		if (pbRes != null) {
			pbRes = null;
		}
		stopState = false;
		try {
			MainInfo.GetInstance().LogAdd("URL Net VNaviThread url = " + navithread_url);
			URL url = new URL(navithread_url);
			if (url == null) {
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null) {
					mapbase.VNCallBack(0, 4);
					return;
				}
			}
			URLConnection conn = url.openConnection();
			InputStream is = null;
			try {
				conn.setDoInput(true);
				conn.setDoOutput(true);
				is = conn.getInputStream();
			} catch (SocketException e) {
				// A socket error while connecting is reported and ends the call, with pbRes still
				// null from the reset above.
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null) {
					mapbase.VNCallBack(0, 4);
				}
				e.printStackTrace();
				return;
			}

			int nSize = 8192;
			int nCount = 0;
			int nRes = 0;
			BufferedInputStream buffer = new BufferedInputStream(is, nSize);
			pbRes = new byte[nSize];
			nRes = buffer.read(pbRes, nCount, nSize);
			while (nRes != -1) {
				nCount += nRes;

				if (nCount >= nSize) {
					nSize += 4096;
					byte[] dataT = new byte[nSize];
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					buf.put(pbRes, 0, nCount);
					pbRes = dataT;
				}

				nRes = buffer.read(pbRes, nCount, nSize - nCount);
			}

			if (pbRes == null) {
				return;
			}
			// Only bodies under 4096 bytes are trimmed, and dataLength is not set here; e.g. 3000
			// bytes give a 3000-byte array, while 5000 bytes leave the 8192-byte array with zeros
			// after the data.
			if (nCount < 4096) {
				byte[] dataT = new byte[nCount];
				ByteBuffer buf = ByteBuffer.wrap(dataT);
				buf.put(pbRes, 0, nCount);
				pbRes = dataT;
			}

			is.close();
			buffer.close();
		} catch (Exception e) {
			// Any other failure, such as a malformed URL or a read error, is reported the same
			// way; after a read error, pbRes can still hold a partly filled array.
			MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
			if (mapbase != null) {
				mapbase.VNCallBack(0, 4);
			}
			e.printStackTrace();
		}
	}

	
	/*
	 * 作用：通过http方式获取数据
	 * 参数： lineName_url 代表路径名称请求地址
	 */
	public void onLineRouteName_URL(String lineName_url) {
		// Clears pbRes, not routeName, and for a non-null URL reads the body into routeName with
		// the same growth loop, without trimming.
		if (pbRes != null) {
			pbRes = null;
		}
		if (lineName_url != null) {
			try {
				URL urlRouteNam = new URL(lineName_url);
				MainInfo.GetInstance().LogAdd("URL Net VNaviThread  url = " + lineName_url);
				if (urlRouteNam == null) {
					MapFormBase mapbase = VNInterface.GetInstance()
							.getCallBack();
					if (mapbase != null) {
						mapbase.VNCallBack(0, 4);
						return;
					}
				}
				URLConnection conn = urlRouteNam.openConnection();
				InputStream is = null;
				try {
					conn.setDoInput(true);
					conn.setDoOutput(true);
					is = conn.getInputStream();
				} catch (SocketException e) {
					MapFormBase mapbase = VNInterface.GetInstance()
							.getCallBack();
					if (mapbase != null) {
						mapbase.VNCallBack(0, 4);
					}
					e.printStackTrace();
					return;
				}

				int nSize = 8192;
				int nCount = 0;
				int nRes = 0;
				BufferedInputStream buffer = new BufferedInputStream(is, nSize);
				routeName = new byte[nSize];
				nRes = buffer.read(routeName, nCount, nSize);
				while (nRes != -1) {
					nCount += nRes;

					if (nCount >= nSize) {
						nSize += 4096;
						byte[] dataT = new byte[nSize];
						ByteBuffer buf = ByteBuffer.wrap(dataT);
						buf.put(routeName, 0, nCount);
						routeName = dataT;
					}

					nRes = buffer.read(routeName, nCount, nSize - nCount);
				}

				if (routeName == null) {
					return;
				}

				is.close();
				buffer.close();
			} catch (Exception e) {
				MapFormBase mapbase = VNInterface.GetInstance().getCallBack();
				if (mapbase != null) {
					mapbase.VNCallBack(0, 4);
				}
				e.printStackTrace();
			}
		}
	}

	/**
	 * The prefix ends in "platform=", so the text the caller appends supplies the platform value
	 * first; reNavi plays no part in choosing the address.
	 */
	public String GetDataAddress(boolean reNavi,String selectAddress) {
		String ServerDataAddress;
			if (selectAddress != null) {
			  ServerDataAddress =  "http://"+selectAddress+"/VNavi4WD?req=true&platform=";
			} else {
				ServerDataAddress =
				"http://navidata.example/NaviTransfer/VNavi4WD?req=true&platform=";
			}
		return ServerDataAddress;
	}

	/**
	 * The prefix ends in "qid=", so the route-name id that onLineRouteName appends becomes the qid
	 * value.
	 */
	public String GetVoiceAddress(String selectAddress) {
		String ServerVoiceAddress;
		if (selectAddress != null) {
			ServerVoiceAddress =  "http://"+selectAddress+"/VNaviProxy?qid=";
		} else {
			ServerVoiceAddress =  "http://navivoice.example/androidnavi/VNaviProxy?qid=";
		}
		return ServerVoiceAddress;
	}

}
