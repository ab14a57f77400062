/*
 * Looks up the city name and area code for the map's current centre on a background worker thread
 * and passes the result to registered listeners. Map status events schedule a delayed handler
 * message, which notifies the shared lock and wakes the worker. The worker reads the centre, sends
 * an HTTP GET to the position service and parses the reply into areaCode and cityName. It then
 * posts a second message so that listeners are called on the handler's thread. setMapView must be
 * called before the first wake-up, and stop ends the worker.
 */
package com.lanraria.mapqmt.internal;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import com.evleria.maplet.OnValueListener;
import com.evleria.maplet.mapex.MapController;
import com.lanraria.mapqmt.IntPair;
import unnamed.DesCipher2;

public class CityLookup implements MapController.MapStatusListener {
	private MapController mapView = null;
	private Context context = null;
	private boolean running = false;
	private Object lock = new Object();
	private String serverUrl = "http://127.0.0.1:8082";

	
	public CityLookup(Context context, String serverUrl) {
		this.context = context;
		if (serverUrl != null && serverUrl.length()!=0)
			this.serverUrl = serverUrl;
		running = true;
		Thread thread = new Thread() {
			public void run() {
				HttpClient httpClient = null;
				while(true) {
					synchronized (lock) {
						try {
							// Checking running while holding the lock means a stop that came
							// earlier is not missed: the worker skips the wait and returns below.
							if (running)
								lock.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (!running)
						return;
					
					if (context != null) {
						ConnectivityManager conManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
						// With no active network the worker sleeps briefly and loops back to
						// waiting, so this lookup is dropped until the next map movement wakes the
						// worker again.
						if (conManager.getActiveNetworkInfo() == null) {
							try {
								Thread.sleep(100);
							} catch (Exception e){
							}
							continue;
						}
					}

					StringBuffer sb = null;
					try {
						IntPair ip = mapView.getCenter();
						// The centre is in millionths of a degree with latitude first, so a second
						// value of 116397000 becomes a longitude of 116.397.
						double lon = ip.getSecond() / 1000000.0d;
						double lat = ip.getFirst() / 1000000.0d;
						sb = new StringBuffer()
							.append(CityLookup.this.serverUrl)
							.append("/PositionService/InverseComplexServlet?")
							.append("lon=");
						try {
							// If encryption throws, the plain number is sent instead.
							sb.append(DesCipher2.encrypt("" + lon));
						} catch (Exception e) {
							sb.append(lon);
						}
						sb.append("&lat=");
						try {
							sb.append(DesCipher2.encrypt("" + lat));
						} catch (Exception e) {
							sb.append(lat);
						}
						
					} catch (Exception e) {
						e.printStackTrace();
					}
					try {
						httpClient = new DefaultHttpClient();
						final HttpParams httpParams = httpClient.getParams();
						// The connect timeout is 3 s and the socket read timeout is 5 s.
						HttpConnectionParams.setConnectionTimeout(
							httpParams, 3000);
						HttpConnectionParams.setSoTimeout(httpParams, 5000);
						HttpGet httpget = new HttpGet(sb.toString());
						HttpResponse base = httpClient.execute(httpget);
						if (base != null && HttpStatus.SC_OK == base.getStatusLine()
								.getStatusCode()) {
							String resString = EntityUtils.toString(
									base.getEntity(), "UTF-8");
							if (resString != null && resString.length()>0) {
								// The body is read as key=value pairs separated by semicolons. For
								// "city=X;areacode=10", cityName becomes X and areaCode becomes
								// 10. Unknown keys are ignored, and a non-numeric area code leaves
								// the previous value.
								String[] pairs = resString.split(";");
								for (String pair : pairs) {
									String[] item = pair.split("=");
									if (item!=null && item.length>=2) {
										if (item[0].equals("city"))
											cityName = item[1];
										else
										if (item[0].equals("areacode")) {
											try {
												areaCode = Integer.parseInt(item[1]);
											} catch (Exception e) {
											}
										}
									}
								}
	
								Log.d("CityInfo", "code:"+areaCode+" name:"+cityName);
								handler.sendEmptyMessage(2);
							}
	
							httpClient.getConnectionManager().shutdown();
							httpClient = null;
							continue;
						}
						httpClient.getConnectionManager().shutdown();
						httpClient = null;
						// On a non-200 reply the worker pauses 200 ms, logs the status and goes
						// back to waiting.
						try {
							Thread.sleep(200);
						} catch (Exception ex) {
						}
						Log.e("CITYServer", "Error\uff1a"+ base.getStatusLine().getStatusCode());
					} catch (ClientProtocolException e) {
						e.printStackTrace();
					} catch (IOException e) {
						e.printStackTrace();
					} catch (Exception e) {
						e.printStackTrace();
					} catch (Error e) {
						e.printStackTrace();
					} finally {
						if (httpClient != null) {
							httpClient.getConnectionManager().shutdown();
							httpClient = null;
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * Ends the worker thread: a waiting one returns at once, a busy one when its lookup is done.
	 */
	public void stop() {
		synchronized (lock) {
			running = false;
			lock.notify();
		}
	}
	
	public void setMapView(MapController mapView) {
		this.mapView = mapView;
		this.mapView.addStatusListener(this, 1);
	}

	@Override
	public void onMapStatusChanged(int eventType, int statusType) {
		// Only events with bit 1 set trigger a lookup. Removing any pending message first
		// collapses a burst of events, so the lookup runs 700 ms after the last one.
		if ((eventType & 1) != 0) {
	  		handler.removeMessages(1);
    		handler.sendEmptyMessageDelayed(1, 700);
		}
	}
	
	private List<OnValueListener> listeners = new ArrayList<OnValueListener>();
	private int areaCode = 0;
	private String cityName = "";
	
	
	/**
	 * The Handler is created without a looper argument, so it runs on the looper of the thread
	 * that constructs this object. Message 1 wakes the worker, and message 2 passes the latest
	 * result to the listeners.
	 */
	private Handler handler = new Handler() {
	    public void handleMessage(android.os.Message msg) {
	    	if (1 == msg.what) {
				synchronized (lock) {
					lock.notify();
				}
			} else
			if (2 == msg.what) {
				synchronized (listeners) {
					for (int i=0; i<listeners.size(); i++)
						listeners.get(i).onValue(areaCode, cityName);
				}
			}
	    }
	};

	public void addListener(OnValueListener listener) {
		synchronized (listeners) {
			listeners.add(listener);
			// A new listener immediately receives the last result. An area code of 0 means no
			// result has arrived yet.
			if (areaCode!=0)
				listener.onValue(areaCode, cityName);
		}
	}

	public void removeListener(OnValueListener listener) {
		synchronized (listeners) {
			listeners.remove(listener);
		}
	}
}
