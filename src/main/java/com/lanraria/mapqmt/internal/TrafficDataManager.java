/*
 * Keeps traffic data current for the map tiles in use by running a background worker that fetches
 * updates from a server. setActiveTiles keeps a map of active tile ids with their last update
 * times, and wakes the worker when a tile is new or stale. Each round, the worker sends the stale
 * ids by HTTP POST and passes each returned block to mapView. It then stamps the update times and
 * calls every listener with -1.
 */
package com.lanraria.mapqmt.internal;

import android.annotation.SuppressLint;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

import com.evleria.maplet.DataListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.EOFException;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.GZIPInputStream;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

@SuppressLint("UseSparseArrays") 
public class TrafficDataManager {

	private boolean running;
	private String serverUrl = "http://127.0.0.1:8080";
	/**
	 * Monitor the worker waits on; setActiveTiles notifies it to start a round early.
	 */
	private Object wakeSignal = new Object();
	private Context context;
	/**
	 * Active tile id to the time of its last update in milliseconds; 0 means never fetched, so the
	 * next round picks it up. Both this map and inactiveTimes are guarded by this map's monitor.
	 */
	private Map<Integer, Long> lastUpdateTimes = new HashMap<Integer, Long>();
	/**
	 * Tiles that left the active set keep their last time here, so a tile that returns soon is not
	 * fetched again at once.
	 */
	private Map<Integer, Long> inactiveTimes = new HashMap<Integer, Long>();
	private List<DataListener> listeners = new ArrayList<DataListener>();
	
	private NativeMapView mapView;
	
	public TrafficDataManager(Context context, String srvURL, NativeMapView mapView){
		this.mapView = mapView;
		running = true;
		this.context = context;
		if(srvURL != null && srvURL.length() != 0)
			serverUrl = srvURL;
		new Thread() {
			public void run() {
				int COLLECT_TIME = 10*1000;
				int INTERVAL = 5*60*1000;
				while (true) {
					synchronized (wakeSignal) {
						try {
							// Ends after ten seconds or on notify, so a round runs at least every
							// ten seconds while running stays true.
							wakeSignal.wait(COLLECT_TIME);
						}catch(Exception ex){ex.printStackTrace();}
					}
					if(!running)
						break;
					if(TrafficDataManager.this.context != null){
						ConnectivityManager cm = (ConnectivityManager) TrafficDataManager.this.context.getSystemService(Context.CONNECTIVITY_SERVICE); 
						NetworkInfo netInfo = cm.getActiveNetworkInfo();
						// With no active network the round is skipped, and the worker goes back to
						// waiting.
						if(netInfo == null){
							try{
							Thread.sleep(100);
						} catch(Exception ex){}
							continue;
						}
					}
					// Ids are copied under the lock so the HTTP request runs without holding it.
					List<Integer> needs = new ArrayList<Integer>();
					synchronized (lastUpdateTimes) {
						long currentTime = System.currentTimeMillis();
						Set<Integer> tiles = lastUpdateTimes.keySet();
						for(int tileId : tiles){
							// A tile updated at time t qualifies once more than 300000 ms have
							// passed; a tile stamped 0 qualifies immediately.
							if(currentTime - lastUpdateTimes.get(tileId) > INTERVAL){
								needs.add(tileId);
							}
						}
					}
					if(!needs.isEmpty()){
						HttpClient httpClient = null;
						try {
							ByteArrayOutputStream baos = new ByteArrayOutputStream();
							DataOutputStream dos = new DataOutputStream(baos);
							// Request body is the count followed by each id, all as big-endian
							// 32-bit ints.
							dos.writeInt(needs.size());
							for(int i = 0; i < needs.size(); ++i)
								dos.writeInt(needs.get(i));
							dos.close();
							baos.flush();
							baos.close();
							httpClient = new DefaultHttpClient();
							HttpParams httpParameters = httpClient.getParams();
							HttpConnectionParams.setConnectionTimeout(httpParameters, 3000);
							HttpConnectionParams.setSoTimeout(httpParameters, 5000);
							HttpPost httpPost = new HttpPost(serverUrl+"/RTIC/RTIC?pv=1");
							if(TileDownloader.authToken != null && TileDownloader.authToken.length() != 0) {
								httpPost.addHeader("Authorization",TileDownloader.authToken);
							}
							httpPost.setEntity(new ByteArrayEntity(baos.toByteArray()));
							HttpResponse response = httpClient.execute(httpPost);
							if (response != null && HttpStatus.SC_OK == response.getStatusLine().getStatusCode()) {
								byte[] result = EntityUtils.toByteArray(response.getEntity());
								if(result != null && result.length > 4 ){
									Log.d("TrafficDebug","Traffic Data Size:"+result.length);
									List<Integer> dataIds = new ArrayList<Integer>();
									// The first four bytes must equal the length of the rest; for
									// a 104-byte response they must read 100. The rest is a gzip
									// stream.
									if(ByteBuffer.wrap(result).getInt() == result.length - 4){
										//验证通过
										DataInputStream dis = new DataInputStream(new GZIPInputStream(new ByteArrayInputStream(result, 4, result.length)));
										// Decompressed layout: item count, then for each item its
										// id, its size and that many bytes.
										int nItems = dis.readInt();
										int totalSize = 0;
										for(int i = 0; i < nItems; ++i){
											dataIds.add(dis.readInt());
											int size = dis.readInt();
											totalSize += size;
											byte[] tileData = readBlock(dis, size);
											mapView.setTrafficDataRTIC(tileData, 0, size);
										}
										if(totalSize > 0)
											mapView.onTrafficInfoUpdated();
										dis.close();
										long cur = System.currentTimeMillis();
										// Only ids still active are stamped, so a tile deactivated
										// during the request keeps its old time.
										synchronized (lastUpdateTimes) {
											for(int id : dataIds){
												if(lastUpdateTimes.containsKey(id))
													lastUpdateTimes.put(id, cur);
											}
										}
										synchronized (listeners) {
											for (int i = 0; i < listeners.size(); ++i)
												listeners.get(i).onData(-1);
										}
										// Moves on to the next wait; the finally block still shuts
										// the client down.
										continue;
									}else{
										Log.d("TrafficDebug","Traffic Data Error");
									}
								}
								continue;
							}
							//错误
							httpClient.getConnectionManager().shutdown();
							httpClient = null;
							try{
								Thread.sleep(200);
							}catch(Exception ex){}
							Log.e( "TIServer","Error：" + response.getStatusLine().getStatusCode());
						} catch (ClientProtocolException e) {
							e.printStackTrace();
						} catch (IOException e) {
							e.printStackTrace();
						} catch (Exception e) {
							e.printStackTrace();
						} catch (Error e) {
							e.printStackTrace();
						} finally {
							if(httpClient != null)
								httpClient.getConnectionManager().shutdown();
						}
					}
				}
			}
		}.start();
	}

	/**
	 * Loops because read may return fewer bytes than asked. A negative size or an early end of
	 * stream throws, and the worker's catch ends that round.
	 */
	private static byte[] readBlock(DataInputStream dis, int size) throws IOException {
		if(size < 0)
			throw new IOException("Invalid block size:" + size);
		ByteArrayOutputStream out = new ByteArrayOutputStream(Math.min(size, 8192));
		byte[] buf = new byte[8192];
		int remaining = size;
		while(remaining > 0){
			int n = dis.read(buf, 0, Math.min(buf.length, remaining));
			if(n < 0)
				throw new EOFException();
			out.write(buf, 0, n);
			remaining -= n;
		}
		return out.toByteArray();
	}

	/**
	 * New ids enter with time 0 and force a wake. Ids coming back from inactiveTimes keep their
	 * old time and force a wake only if it is over five minutes old. Active ids missing from the
	 * set move to inactiveTimes; null moves them all.
	 */
	public void setActiveTiles(Set<Integer> tileIds){
		boolean found = false;
		synchronized (lastUpdateTimes) {
			if(tileIds != null){
				Long value;
				for(int id:tileIds){
					if(lastUpdateTimes.get(id) == null){
						if(inactiveTimes.containsKey(id)){
							value = inactiveTimes.remove(id);
							lastUpdateTimes.put(id, value);
							if(System.currentTimeMillis() - value > 5*60*1000){
								found = true;
							}
							continue;
						}
						lastUpdateTimes.put(id, 0l);
						found = true;
					}
				}
				boolean deleted = true;
				// Removes one id per pass and restarts the iteration, because removing through the
				// map while iterating its key set would throw ConcurrentModificationException.
				while(deleted){
					deleted = false;
					Iterator<Integer> iterator = lastUpdateTimes.keySet().iterator();
					while(iterator.hasNext()){
						int id = iterator.next();
						if(!tileIds.contains(id)){
							value = lastUpdateTimes.remove(id);
							inactiveTimes.put(id, value);
							deleted = true;
							break;
						}
					}
				}
			}else{
				inactiveTimes.putAll(lastUpdateTimes);
				lastUpdateTimes.clear();
			}
		}
		if(found){
			// Notifies after releasing the lastUpdateTimes lock, so the woken worker can take it
			// straight away.
			synchronized (wakeSignal) {
				wakeSignal.notify();
			}
		}
	}
	
	public void addListener(DataListener listener){
		synchronized(listeners){
			listeners.add(listener);
			// A new listener gets an immediate onData(-1), the same call made after each update.
			listener.onData(-1);
		}
	}
	
	public void removeListener(DataListener listener){
		synchronized(listeners){
			listeners.remove(listener);
		}
	}
}
