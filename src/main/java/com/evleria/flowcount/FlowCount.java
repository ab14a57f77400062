/*
 * Measures how many bytes named operations and the app as a whole send and receive, split between
 * mobile and Wi-Fi, and reports them to a configurable URL as a binary payload. A caller opens a
 * named measurement with addRecord, which snapshots device or per-uid counters, and closes it with
 * finishRecord, which computes the deltas, removes bytes credited to the map SDK and to
 * overlapping records, and files them through saveDailyFlow into dailyRecords by date, name and
 * hour. buildPayload serializes dailyRecords and postData sends it by HTTP POST; payloads that
 * fail to send are written to private "flowcount*.dat" files that UploadTask resends once, a
 * minute after init. The static totals, lastSnapshot, connectivityManager and uid are shared with
 * onReceive, which adds each interval of traffic to totals through updateTotals. The context
 * constructor must run first, because it calls init; shutdown2 flushes pending data and nulls the
 * shared state.
 */
package com.evleria.flowcount;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.TrafficStats;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.evleria.maplet.HelloMap;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Acts as a BroadcastReceiver whose onReceive only updates the shared static totals, so it does
 * nothing until an instance built with the context constructor has run init.
 */
public class FlowCount extends BroadcastReceiver {
	/**
	 * These values match ConnectivityManager.TYPE_MOBILE and TYPE_WIFI, so they are compared
	 * directly with NetworkInfo.getType().
	 */
	public static final int TYPE_MOBILE = 0;
	public static final int TYPE_WIFI = 1;

	/**
	 * Static, so the context constructor's assignment changes it for every instance; buildPayload
	 * writes it as a single byte.
	 */
	private static int sdkVersion = Build.VERSION.SDK_INT;
	/**
	 * Written into every payload header as a length byte followed by its characters.
	 */
	private final String version = "1.0";

	/**
	 * Scheduled once by init; on each run it resends every cached payload file and deletes those
	 * the server accepts with status 200.
	 */
	class UploadTask extends TimerTask {
		@Override
		public void run() {
			int networkType = FlowCount.TYPE_WIFI;
			
			// stopped is set by shutdown2, so a run that starts after shutdown exits before
			// touching any files.
			if(null == reportUrl || 0 == reportUrl.length() || null == context || stopped)
				return;
			
			String[] fileNames = context.fileList();
			if(null == fileNames || fileNames.length <= 0)
				return;
			
			try {
				// Files are only sent while a network is active; its type decides which bucket the
				// upload's own traffic is charged to, and any failure of the lookup skips the
				// whole run.
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if(null == networkInfo || !networkInfo.isAvailable())
					return;
				else
					networkType = (TYPE_WIFI == networkInfo.getType()) ? FlowCount.TYPE_WIFI : FlowCount.TYPE_MOBILE;
			} catch(Exception e) {
				return;
			}
			
			for(int i=0; i<fileNames.length; i++) {
				if(null != fileNames[i] && fileNames[i].startsWith("flowcount")) {
					byte[] data = readFile(fileNames[i]);
					if(null != data && data.length > 0) {
						// A failed post leaves the file in place, so only a later UploadTask run
						// can pick it up again.
						if(postData(data, data.length)) {
							// Rechecked after the network call because shutdown2 can null context
							// or set stopped while the post is in progress.
							if(null == context || stopped)
								return;
							// The upload's own cost is recorded under the report URL as upstream
							// bytes equal to the payload length plus the URL length, with zero
							// down; a 300-byte file and a 30-character URL record 330 bytes up.
							saveDailyFlow( reportUrl, networkType, data.length + reportUrl.length(), 0, false);
							context.deleteFile(fileNames[i]);
						}
					}
				}
			}
		}
	}
	
	/**
	 * Used both as an absolute traffic snapshot and as a running sum of deltas, depending on where
	 * it is held.
	 */
	class FlowCounter {
		long wifiUp = 0;
		long wifiDown = 0;
		long mobileUp = 0;
		long mobileDown = 0;
		/**
		 * Per-uid receive and transmit counts, filled only by readUidTraffic when per-uid stats
		 * are available.
		 */
		long uidRx = 0;
		long uidTx = 0; 
		
		/**
		 * Clears only the four network counters; uidRx and uidTx keep their values.
		 */
		public void reset() {
			this.wifiUp = 0;
			this.wifiDown = 0;
			this.mobileUp = 0;
			this.mobileDown = 0;
		}
	}
	
	/**
	 * One open measurement, created by addRecord and consumed by finishRecord.
	 */
	class FlowRecord {
		String name = null;
		/**
		 * When true and per-uid stats are supported, finishRecord measures with the app's uid
		 * counters instead of device-wide counters.
		 */
		boolean uidBased = false;
		/**
		 * Passed through unchanged to DayCounter.addFlow when the flow is saved.
		 */
		boolean keepAll = false;
		/**
		 * Set only for records named "getVideo"; such records can also add to the shared totals.
		 */
		boolean countVideo = false;
		
		/**
		 * Traffic reading taken when the record was opened.
		 */
		FlowCounter startSnapshot;
		/**
		 * Bytes already credited to other records that finished while this one was open;
		 * finishRecord subtracts it from this record's delta.
		 */
		FlowCounter accumulated;
		
		public FlowRecord(final String name, final boolean keepall, final boolean uid) {
			this.name = name;
			this.keepAll = keepall;
			this.uidBased = uid;
			this.startSnapshot = new FlowCounter();
			this.accumulated = new FlowCounter();
		}
	}

	/**
	 * Set at the end of the context constructor, returned by getInstance, and cleared by
	 * shutdown2.
	 */
	private static FlowCount instance = null;
	/**
	 * Open records in the order addRecord added them; finishRecord treats records before and after
	 * the finishing one differently.
	 */
	private ArrayList<FlowRecord> records = null;
    
    /**
     * Keyed by local date as "yyyy-MM-dd"; each DayCounter maps a flow name to a ProtocolCounter
     * whose entries are keyed by hour.
     */
    private Map<String, com.evleria.flowcount.DayCounter> dailyRecords = null;
	
	private Context context = null;
	/**
	 * Fallback source of device-wide counters when per-uid TrafficStats are unavailable.
	 */
	private String netDevPath = "/proc/self/net/dev";
	/**
	 * Written into every payload; a fixed default replaces it when it is missing.
	 */
	private String subscriberId = null;
	private String reportUrl = null;
	private String appId = null;
	private String channelId = null;
	private boolean reportEnabled = true;
	/**
	 * Map SDK counters at the last finishRecord; finishRecord subtracts the growth since then so
	 * map traffic is not charged to a record.
	 */
	private FlowCounter baseline = null;
	/**
	 * Traffic reading at the last buildPayload; each payload reports the device traffic since this
	 * point.
	 */
	private FlowCounter reportBaseline = null;
	/**
	 * Running totals returned by the getters; null before init and after shutdown2, and onReceive
	 * checks for that.
	 */
	private static FlowCounter totals = null;
	/**
	 * Reading from the previous updateTotals call; the next call adds the difference to totals.
	 */
	private static FlowCounter lastSnapshot = null;
	private static ConnectivityManager connectivityManager = null;
	private static int uid = 0;
	private Timer timer;
	/**
	 * Network type seen at the previous updateTotals; the next interval is charged to it.
	 */
	private static int currentNetworkType = FlowCount.TYPE_WIFI;
	/**
	 * True when the platform is FROYO or newer and getUidRxBytes does not return the unsupported
	 * value -1.
	 */
	private boolean uidStatsSupported = false;
	/**
	 * Counts finished measurements and map traffic since start; shutdown2 only uploads or caches a
	 * payload when it is positive.
	 */
	private int dirtyCount = 0;
	private boolean stopped = false;

    /**
     * A receiver created through this constructor has no context and no maps; it sets only uid and
     * uidStatsSupported, so onReceive depends on the static state left by an instance built with
     * the context constructor.
     */
    public FlowCount()
    {
	    uid = android.os.Process.myUid();
	
	    if (Build.VERSION_CODES.FROYO <= sdkVersion && -1 != TrafficStats.getUidRxBytes(uid))
		    uidStatsSupported = true;
    }
    
	/**
	 * init calls context.getSystemService, so a non-null context is required even though this
	 * constructor checks it for null.
	 */
	public FlowCount(final Context context, final int sdkVersion, final String appId, final String channelId) {
		this.context = context;
		if(null != this.context) {
			TelephonyManager telephonyManager;
			telephonyManager = (TelephonyManager)this.context.getSystemService(Context.TELEPHONY_SERVICE);
			if(null != telephonyManager.getSubscriberId()) {
				this.subscriberId = telephonyManager.getSubscriberId();
			}
		}

		uid = android.os.Process.myUid();
		// Assigns the static field, so the check below and every payload use the caller's value
		// rather than Build.VERSION.SDK_INT.
		this.sdkVersion = sdkVersion;
		this.appId = appId;
		this.channelId = channelId;
		
		if (Build.VERSION_CODES.FROYO <= FlowCount.sdkVersion && -1 != TrafficStats.getUidRxBytes(uid))
			uidStatsSupported = true;
		
		// instance is published only after init has created the maps and scheduled the upload
		// task.
		init();
		
		instance = this;
	}
	
	public static FlowCount getInstance() {
		return instance;
	}
    
    /**
     * Deletes every cached payload file, discarding data that has not been sent.
     */
    public void clearCacheFiles() {
    	String[] fileNames = context.fileList();
		if(null != fileNames && fileNames.length > 0) {
			for(int i=0; i<fileNames.length; i++)
				if(null != fileNames[i] && fileNames[i].startsWith("flowcount"))
					context.deleteFile(fileNames[i]);
		}
    }

	/**
	 * Creates empty maps, takes the starting snapshots, detects the current network and schedules
	 * one UploadTask run.
	 */
	public void init() {
		dailyRecords = new HashMap<String, com.evleria.flowcount.DayCounter>();
		this.records = new ArrayList<FlowRecord>();

        connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        
        reportBaseline = new FlowCounter();
        baseline = new FlowCounter();
        
		// If no HelloMap instance exists the baseline stays all zero, so the first finishRecord
		// subtracts all map traffic counted so far.
		readMapStats(baseline);
		readCurrentTraffic(reportBaseline);
		
		// Both fields refer to one object; neither is changed in place, because buildPayload and
		// updateTotals replace them with new snapshots.
		lastSnapshot = reportBaseline;
		totals = new FlowCounter();
        
        try {
            NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
            // An available non-Wi-Fi network switches to mobile; with no network the previous
            // value is kept, and a failed lookup forces mobile.
            if(null != networkInfo && networkInfo.isAvailable() && TYPE_WIFI != networkInfo.getType())
            	currentNetworkType = FlowCount.TYPE_MOBILE;
        } catch(Exception e) {
        	currentNetworkType = FlowCount.TYPE_MOBILE;
        }
        
        UploadTask timerTask = new UploadTask();
        // Sixty seconds; schedule with a single delay runs the task only once.
        long delay = 60 * 1000;
        timer = new Timer();
        timer.schedule(timerTask, delay);
        
        stopped = false;
	}
	
	/**
	 * updateTotals runs first so lastSnapshot moves to the present; the later traffic is then
	 * counted from zero instead of reappearing in totals.
	 */
	public void resetTotals() {
		this.updateTotals();
		this.totals.mobileDown = 0;
		this.totals.mobileUp = 0;
		this.totals.wifiDown = 0;
		this.totals.wifiUp = 0;
	}
	
	/**
	 * Stops timing, records map SDK traffic, then uploads and caches whatever is left before
	 * dropping all state; open records are discarded unsaved.
	 */
	public void shutdown2() {
		clearRecords();
		
		if(null != timer) {
	        timer.cancel();
	        stopped = true;
	        timer = null;
		}
        
        /* check mapsdk statistics */
        FlowCounter counter = new FlowCounter();
        // Map counters are saved as absolute values under "mapdata"; a direction pair is only
        // saved when its downstream count is positive, so upload-only map traffic is skipped.
        if(readMapStats(counter)) {
        	long dataDown = 0, dataUp = 0;
        	dataDown = counter.mobileDown; dataUp = counter.mobileUp;
        	if(0 < dataDown) this.saveDailyFlow("mapdata", FlowCount.TYPE_MOBILE, dataUp, dataDown, false);
        	dataDown = counter.wifiDown; dataUp = counter.wifiUp;
        	if(0 < dataDown) this.saveDailyFlow("mapdata", FlowCount.TYPE_WIFI, dataUp, dataDown, false);
        	dataDown = counter.mobileDown + counter.wifiDown;
        	if(0 < dataDown) this.dirtyCount++;
        }
        
        if(dirtyCount > 0) {
        	if(reportEnabled && reportUrl != null && reportUrl.length() > 0) {
    	        // The upload runs inside its own uid-based record so its traffic is itself saved
    	        // under the report URL.
    	        this.addRecord(reportUrl, false, true);
    	        uploadPending(true);
    	        this.finishRecord(reportUrl);
        	}
        	
            int maxSize = 10240;
        	byte[] buff = new byte[maxSize];
    		// A second payload is built after the upload, so the upload's own traffic and any
    		// hours left after pruning are cached to a file for a later run.
    		int size = buildPayload(buff, true);
    		saveToFile(buff, size);
        }
        
        if(null != dailyRecords) {
            // With resetAll true every entry is removed, so nothing remains in memory before the
            // map is dropped.
            pruneRecords(true);
            dailyRecords.clear();
        }
        dailyRecords = null;
        
		records.clear();
		records = null;
		totals = null;
		context = null;
		instance = null;
	}

    /**
     * Removes hourly entries from dailyRecords, then any name or date left empty; keys are
     * gathered into lists and removed after each loop so the keySet iterators are not modified
     * while in use.
     */
    private void pruneRecords(boolean resetAll) {
        if(null == dailyRecords || 0 == dailyRecords.size())
            return;
        
        try {
            Set<String> keyDateSet = dailyRecords.keySet();
            Iterator<String> keyDatePair  = keyDateSet.iterator();
            ArrayList<String> removeDateKeyList = new ArrayList<String>();
            
            while(keyDatePair.hasNext()) {
                String keyDate = (String)keyDatePair.next();
                com.evleria.flowcount.DayCounter dayCounter = dailyRecords.get(keyDate);
                if(null == dayCounter)
                    continue;
                
                if(dayCounter.counters.size() > 0) {
                    ArrayList<String> removeProtocolKeyList = new ArrayList<String>();
                    Set<String> keyProtocolSet = dayCounter.counters.keySet();
                    Iterator<String> keyProtocolPair = keyProtocolSet.iterator();
                    
                    while(keyProtocolPair.hasNext()) {
                        String keyProtocol = (String)keyProtocolPair.next();
                        com.evleria.flowcount.ProtocolCounter protoCounter = dayCounter.counters.get(keyProtocol);
                        if(null == protoCounter)
                            continue;
                        
                        if(protoCounter.counters.size() > 0) {
                            ArrayList<Integer> removeStatsKeyList = new ArrayList<Integer>();
                            Set<Integer> keyStatsSet = protoCounter.counters.keySet();
                            Iterator<Integer> keyStatPair = keyStatsSet.iterator();
                            
                            while(keyStatPair.hasNext()) {
                                Integer keyStat = (Integer)keyStatPair.next();
                                FlowStats stats = protoCounter.counters.get(keyStat);
                                if(null == stats)
                                    continue;
                                
                                // resetAll removes every entry; otherwise only entries that
                                // buildPayload marked as written through enabled.
                                if(resetAll || stats.enabled)
                                    removeStatsKeyList.add(keyStat);
                            }
                            
                            for(int i = 0; i < removeStatsKeyList.size(); i++)
                                protoCounter.counters.remove(removeStatsKeyList.get(i));
                            removeStatsKeyList.clear();
                        }

                        if(protoCounter.counters.size() == 0)
                            removeProtocolKeyList.add(keyProtocol);
                    }
                    
                    for(int p = 0; p < removeProtocolKeyList.size(); p++)
                        dayCounter.counters.remove(removeProtocolKeyList.get(p));
                    removeProtocolKeyList.clear();
                }
                
                if(dayCounter.counters.size() == 0)
                    removeDateKeyList.add(keyDate);
            }
            
            for(int j = 0; j < removeDateKeyList.size(); j++)
                dailyRecords.remove(removeDateKeyList.get(j));
            removeDateKeyList.clear();
        } catch(Exception e) {
        }
    }
	
	/**
	 * postData only sends when the URL has at least six characters, and UploadTask skips a null or
	 * empty URL.
	 */
	public void setReportUrl(final String url) {
		this.reportUrl = url;
	}
	
	public void setReportEnabled(boolean enabled) {
		this.reportEnabled = enabled;
	}
	
	/**
	 * A zero size writes nothing; write errors are swallowed, so that payload is lost.
	 */
	private void saveToFile(byte[] data, int size)
	{
		if(0 == size)
			return; 

		try {
			// The "flowcount" prefix is what UploadTask and clearCacheFiles look for; the
			// millisecond timestamp keeps names distinct between saves.
			String fileName = "flowcount" + System.currentTimeMillis() + ".dat";
			FileOutputStream dataFile = context.openFileOutput(fileName,  Context.MODE_PRIVATE);
			if(null != dataFile) {
				dataFile.write(data, 0, size);
				dataFile.close();
			}
		} catch(Exception e) {
		}
	}

	/**
	 * Returns null for a missing or empty file; the buffer is sized from available() and filled
	 * with a single read call.
	 */
	private byte[] readFile(final String fileName) {
		byte[] data = (byte[])null;
		
		try {
			FileInputStream dataFile = context.openFileInput(fileName);
			if(null != dataFile && 0 < dataFile.available()) {
				data = new byte[dataFile.available()];
				dataFile.read(data, 0, dataFile.available());
				dataFile.close();
			}
		} catch(Exception e) {
		}

		return data;
	}

	/**
	 * Drops everything from the first '?', so "list?page=2" and "list?page=3" are both counted as
	 * "list"; null is returned unchanged.
	 */
	private String stripQuery(final String name)
	{
		if(null != name && -1 != name.indexOf('?'))
			return name.substring(0, name.indexOf('?'));
		else
			return name;
	}
	
	/**
	 * An open record with the same name is replaced, so its start snapshot restarts from now.
	 */
	public void addRecord(final String name, final boolean keepAll, final boolean uidBased) {
		removeRecord(name);

		if(null != records) {
			FlowRecord record = new FlowRecord(name, keepAll, uidBased);
			records.add(record);

			if("getVideo".equals(name))
				record.countVideo = true;		
	
			readCurrentTraffic(record.startSnapshot);
		}
	}
	
	/**
	 * Returns the position of the first record with this name, or -1 when none is open.
	 */
	private int indexOfRecord(String name) {
		int index = -1;

		if(null == records || records.size() <= 0)
			return index;

		for(int i=0; i<records.size(); i++) {
			try {
				FlowRecord record = records.get(i);
				if(null != record && record.name.equals(name)) {
					index = i;
					break;
				}
			} catch (IndexOutOfBoundsException e) {
				break;
			}
		}
		
		return index;
	}
	
	/**
	 * Closes the named record and saves its traffic under the name with the query removed; calling
	 * it for a name that is not open only attempts a removal.
	 */
	public void finishRecord(final String name) {
		FlowRecord checkRecord = null;
		
		try {
			int index = indexOfRecord(name);
			if(0 > index || null == records)
				checkRecord = null;
			else
				try {
					checkRecord = records.get(index);
				} catch(IndexOutOfBoundsException e) {
					checkRecord = null;
				}
		} catch (Exception e) {
			removeRecord(name);
			return;
		}

		if(null != checkRecord) {
			int networkType;
			try {
				// The network active when the record closes decides whether the whole interval is
				// charged to Wi-Fi or mobile; no active network counts as Wi-Fi, and a failed
				// lookup returns early with the record still open.
				NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
				if(null != networkInfo && networkInfo.isAvailable()) {
					if(TYPE_WIFI == networkInfo.getType())
						networkType = FlowCount.TYPE_WIFI;
					else
						networkType = FlowCount.TYPE_MOBILE;
				} else
					networkType = FlowCount.TYPE_WIFI;
			} catch (Exception e1) {
				return;
			}

			try {
				long mapDeltaDown = 0, mapDeltaUp = 0, mapMobileDown = 0, mapMobileUp = 0, mapWifiDown = 0, mapWifiUp = 0;

				FlowCounter mapCounter = new FlowCounter();
				boolean mapStatsSupported = readMapStats(mapCounter);
				// Map SDK bytes since the last finish are computed so they can be taken out of
				// this record's deltas.
				if(mapStatsSupported) {
					mapMobileDown = mapCounter.mobileDown - baseline.mobileDown;
					mapMobileUp = mapCounter.mobileUp - baseline.mobileUp;
					mapWifiDown = mapCounter.wifiDown - baseline.wifiDown;
					mapWifiUp = mapCounter.wifiUp - baseline.wifiUp;
				}

				FlowCounter endSnapshot = new FlowCounter();
				readCurrentTraffic(endSnapshot);

				long rxBytes = 0, txBytes = 0, tcpRxBytes = 0, tcpTxBytes = 0;

				// Device-wide counters are used without per-uid support or for records that are
				// not uid-based; only the current network's pair is measured.
				if(!uidStatsSupported || !checkRecord.uidBased) {
					if(FlowCount.TYPE_WIFI == networkType) {
						// A counter lower than at the start means it was reset, so the end value
						// is used; start 5000 and end 1200 count 1200 bytes.
						if(endSnapshot.wifiDown >= checkRecord.startSnapshot.wifiDown)
							tcpRxBytes = endSnapshot.wifiDown - checkRecord.startSnapshot.wifiDown;
						else
							tcpRxBytes = endSnapshot.wifiDown;

						if(endSnapshot.wifiUp >= checkRecord.startSnapshot.wifiUp)
							tcpTxBytes = endSnapshot.wifiUp - checkRecord.startSnapshot.wifiUp;
						else
							tcpTxBytes = endSnapshot.wifiUp;
					} else {
						if(endSnapshot.mobileDown >= checkRecord.startSnapshot.mobileDown)
							rxBytes = endSnapshot.mobileDown - checkRecord.startSnapshot.mobileDown;
						else
							rxBytes = endSnapshot.mobileDown;

						if(endSnapshot.mobileUp >= checkRecord.startSnapshot.mobileUp)
							txBytes = endSnapshot.mobileUp - checkRecord.startSnapshot.mobileUp;
						else
							txBytes = endSnapshot.mobileUp;
					}
				} else {
					// Per-uid counts cover all networks, so the totals are moved into the Wi-Fi
					// variables when the current network is Wi-Fi.
					rxBytes = endSnapshot.uidRx - checkRecord.startSnapshot.uidRx;
					txBytes = endSnapshot.uidTx - checkRecord.startSnapshot.uidTx;

					if(FlowCount.TYPE_WIFI == networkType) {
						tcpRxBytes = rxBytes;
						tcpTxBytes = txBytes;
						rxBytes = 0;
						txBytes = 0;
					}
				}

				// Subtracting accumulated removes bytes already credited to records that finished
				// while this one was open; with rxBytes 10000, accumulated 4000 and 1000 map
				// bytes, 5000 remain.
				long deltaRxBytes = rxBytes - checkRecord.accumulated.mobileDown;
				long deltaTxBytes = txBytes - checkRecord.accumulated.mobileUp;
				long deltaTcpRxBytes = tcpRxBytes - checkRecord.accumulated.wifiDown;
				long deltaTcpTxBytes = tcpTxBytes - checkRecord.accumulated.wifiUp;

				mapDeltaDown = deltaRxBytes - mapMobileDown;
				mapDeltaUp = deltaTxBytes - mapMobileUp;
				deltaTcpRxBytes -= mapWifiDown;
				deltaTcpTxBytes -= mapWifiUp;

				deltaRxBytes = mapDeltaDown;
				deltaTxBytes = mapDeltaUp;
				// Clamped to zero, because the subtractions can exceed the measured value when
				// counters reset or map traffic is counted twice.
				if(deltaRxBytes < 0)
					deltaRxBytes = 0;
				if(deltaTxBytes < 0)
					deltaTxBytes = 0;
				if(deltaTcpRxBytes < 0)
					deltaTcpRxBytes = 0;
				if(deltaTcpTxBytes < 0)
					deltaTcpTxBytes = 0;

				String flowName = stripQuery(name);

				// Only the current network's pair is saved, and only when its sum is positive.
				if(FlowCount.TYPE_WIFI == networkType) {
					if(0 < deltaTcpRxBytes + deltaTcpTxBytes)
						saveDailyFlow(flowName, FlowCount.TYPE_WIFI, deltaTcpTxBytes, deltaTcpRxBytes, checkRecord.keepAll);
				} else {
					if(0 < deltaRxBytes + deltaTxBytes)
						saveDailyFlow(flowName, FlowCount.TYPE_MOBILE, deltaTxBytes, deltaRxBytes, checkRecord.keepAll);
				}

				// Totals grow here only for the video record, and only when per-uid stats exist
				// but this record was measured device-wide.
				if(checkRecord.countVideo) {
					if(uidStatsSupported && !checkRecord.uidBased) {
						totals.wifiDown += deltaTcpRxBytes;
						totals.wifiUp += deltaTcpTxBytes;
						totals.mobileDown += deltaRxBytes;
						totals.mobileUp += deltaTxBytes;
					}
				}

				/* update the accumulated counters of the other open records */
				int index = indexOfRecord(name);
				// Records opened earlier still include this record's traffic in their own window,
				// so its deltas go into their accumulated counters to be subtracted later.
				for(int i=0; i<index; i++) {
					try {
						FlowRecord record = records.get(i);
						if(null != record) {
							record.accumulated.mobileDown += deltaRxBytes;
							record.accumulated.mobileUp += deltaTxBytes;
							record.accumulated.wifiDown += deltaTcpRxBytes;
							record.accumulated.wifiUp += deltaTcpTxBytes;
						}
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}

				// Later records receive the device-wide traffic since their own start, whichever
				// network carried it.
				for(int i=index+1; i<records.size(); i++) {
					try {
						FlowRecord record = records.get(i);
						if(null != record) {
							record.accumulated.mobileDown += endSnapshot.mobileDown - record.startSnapshot.mobileDown;
							record.accumulated.mobileUp += endSnapshot.mobileUp - record.startSnapshot.mobileUp;
							record.accumulated.wifiDown += endSnapshot.wifiDown - record.startSnapshot.wifiDown;
							record.accumulated.wifiUp += endSnapshot.wifiUp - record.startSnapshot.wifiUp;
						}
					} catch (IndexOutOfBoundsException e) {
						break;
					}
				}

				// Moves the map baseline forward so the next finish subtracts only new map
				// traffic; if no HelloMap instance exists, mapCounter is all zero and becomes the
				// baseline.
				baseline = mapCounter;
				// Counted on every successful finish, even when nothing was saved.
				dirtyCount++;
			} catch (Exception e) {
			}
		}

		// The record is removed on every path except a failed network lookup.
		removeRecord(name);
	}
	
	private void clearRecords() {
		if(null != records)
			records.clear();
	}
	
	/**
	 * Removes the record without saving any traffic.
	 */
	public void discardRecord(final String name) {
		removeRecord(name);
	}
	
	/**
	 * Removes only the first record with the name, and stops at the first exception.
	 */
	private void removeRecord(final String name) {
		if(null == records || records.size() <= 0)
			return;

		for(int i=0; i<records.size(); i++) {
			try {
				FlowRecord record = records.get(i);
				if(null != record && record.name.equals(name)) {
					records.remove(i);
					return;
				}
			} catch (Exception e) {
				return;
			}
		}
	}
	
	/**
	 * Ignored when both directions are zero or after shutdown2 has nulled dailyRecords; the entry
	 * is keyed by today's local date and the current hour (0 to 23).
	 */
	public void saveDailyFlow(final String name, int networkType, long up, long down, boolean keepAll)
	{
		if(0 == up && 0 == down)
			return;

		if(null == dailyRecords)
			return;

		Date date = new Date();
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
		String keyDate = dateFormat.format(date);

		try {
			com.evleria.flowcount.DayCounter itemDayCounter;
			if(dailyRecords.containsKey(keyDate)) {
				itemDayCounter = dailyRecords.get(keyDate);
			} else {
				// A new DayCounter is created the first time a date is seen and keeps the date
				// string as its name.
				itemDayCounter = new com.evleria.flowcount.DayCounter();
				itemDayCounter.name = keyDate;
				dailyRecords.put(keyDate, itemDayCounter);
			}
			
			if(null != itemDayCounter)
				itemDayCounter.addFlow(name, date.getHours(), networkType, up, down, keepAll);
		} catch(Exception e) {
		}
	}
	
	/**
	 * Sends without resetAll, so the current hour's entries stay in memory; reportEnabled is not
	 * checked on this path.
	 */
	public void resendPending() {
		if(null != this.reportUrl) {
			this.addRecord(reportUrl, false, true);
	        uploadPending(false);
	        this.finishRecord(reportUrl);
        }
	}
	
	/**
	 * Sends one payload of up to 10240 bytes, trying at most three times, and caches it to a file
	 * if every attempt fails.
	 */
	private void uploadPending(boolean resetAll) {
		boolean success = false;
		int maxSize = 10240;
		byte[] buff = new byte[maxSize];
		int size = buildPayload(buff, resetAll);
		
		if(size > 0) {
            // Runs before the post, so entries marked as written leave memory whether or not the
            // post succeeds; on failure they survive only in the saved file.
            pruneRecords(false);
			for(int i = 0; i < 3; i++) {
				if(postData(buff, size)) {
					success = true;
					break;
				}
			}
			
			if(!success)
				saveToFile(buff, size);
		}
	}
	
	/**
	 * Returns true only for HTTP status 200; short URLs, other status codes and any exception all
	 * give false.
	 */
	private boolean postData(byte[] data, int size) {
		boolean success = false;
		
		try {
			if(null != reportUrl && 6 <= reportUrl.length()) {
				HttpClient httpClient = new DefaultHttpClient();
				HttpPost httpPost = new HttpPost(reportUrl);
				httpPost.addHeader("Content-Type", "application/octet-stream");

				// Copies exactly size bytes so the unused tail of the 10240-byte buffer is not
				// sent.
				byte[] postData = new byte[size];
				System.arraycopy(data, 0, postData, 0, size);
	
				httpPost.setEntity(new ByteArrayEntity(postData));
				int statusCode= httpClient.execute(httpPost).getStatusLine().getStatusCode();
				httpClient.getConnectionManager().shutdown();
				if(statusCode == 200)
					success = true;
			}
		} catch(Exception e) {
		}
		
		return success;
	}
	
	/**
	 * Writes the header, the device traffic since the last payload, then days, names and hourly
	 * entries, returning the number of bytes written or 0 when there is nothing to report. Every
	 * multi-byte number is big-endian and every string is written one byte per character.
	 */
	private int buildPayload(byte[] data, boolean resetAll) {
        Calendar cal = null;
        int payloadOffset = 0;

        if(null == dailyRecords || 0 == dailyRecords.size() || null == data)
            return 0;

        // The payload starts with the eight ASCII characters "FLOWDATA".
        for(int i = 0; i < "FLOWDATA".length(); i++) {
            data[payloadOffset] = (byte) "FLOWDATA".charAt(i);
            payloadOffset++;
        }
        data[payloadOffset++] = (byte)version.length();
        for(int i = 0; i < version.length(); i++)
            data[payloadOffset++] = (byte)version.charAt(i);

        data[payloadOffset++] = (byte)sdkVersion;

        // A missing value is replaced with "unknown" and stored back into the field, so later
        // payloads reuse it.
        if(null == appId || 0 == appId.length())
        appId = "unknown";
        data[payloadOffset++] = (byte)appId.length();
        for(int i = 0; i < appId.length(); i++)
        data[payloadOffset++] = (byte)appId.charAt(i);

        if(null == channelId || 0 == channelId.length())
            channelId = "unknown";
        data[payloadOffset++] = (byte)channelId.length();
        for(int i = 0; i < channelId.length(); i++)
            data[payloadOffset++] = (byte)channelId.charAt(i);

        if(null == subscriberId || 0 == subscriberId.length())
            subscriberId = "000000000000000";
        data[payloadOffset++] = (byte)subscriberId.length();
        for(int i = 0; i < subscriberId.length(); i++)
            data[payloadOffset++] = (byte)subscriberId.charAt(i);

        FlowCounter latest = new FlowCounter();
        readCurrentTraffic(latest);

        long mobileDown = 0, mobileUp = 0, wifiDown = 0, wifiUp = 0;
        // A counter lower than the baseline means it was reset, so the whole current value is
        // reported.
        if(latest.mobileDown >= reportBaseline.mobileDown)
            mobileDown = latest.mobileDown - reportBaseline.mobileDown;
        else
            mobileDown = latest.mobileDown;
        
        if(latest.mobileUp >= reportBaseline.mobileUp)
            mobileUp = latest.mobileUp - reportBaseline.mobileUp;
        else
            mobileUp = latest.mobileUp;

        if(latest.wifiDown >= reportBaseline.wifiDown)
            wifiDown = latest.wifiDown - reportBaseline.wifiDown;
        else
            wifiDown = latest.wifiDown;

        if(latest.wifiUp >= reportBaseline.wifiUp)
            wifiUp = latest.wifiUp - reportBaseline.wifiUp;
        else
            wifiUp = latest.wifiUp;

        // Only the low 32 bits are sent; 70000 bytes becomes 00 01 11 70.
        data[payloadOffset++] = (byte)((mobileDown >> 24) & 0xFF);
        data[payloadOffset++] = (byte)((mobileDown >> 16) & 0xFF);
        data[payloadOffset++] = (byte)((mobileDown >> 8) & 0xFF);
        data[payloadOffset++] = (byte)(mobileDown & 0xFF);

        data[payloadOffset++] = (byte)((mobileUp >> 24) & 0xFF);
        data[payloadOffset++] = (byte)((mobileUp >> 16) & 0xFF);
        data[payloadOffset++] = (byte)((mobileUp >> 8) & 0xFF);
        data[payloadOffset++] = (byte)(mobileUp & 0xFF);

        data[payloadOffset++] = (byte)((wifiDown >> 24) & 0xFF);
        data[payloadOffset++] = (byte)((wifiDown >> 16) & 0xFF);
        data[payloadOffset++] = (byte)((wifiDown >> 8) & 0xFF);
        data[payloadOffset++] = (byte)(wifiDown & 0xFF);
        
        data[payloadOffset++] = (byte)((wifiUp >> 24) & 0xFF);
        data[payloadOffset++] = (byte)((wifiUp >> 16) & 0xFF);
        data[payloadOffset++] = (byte)((wifiUp >> 8) & 0xFF);
        data[payloadOffset++] = (byte)(wifiUp & 0xFF);

        // The baseline moves even if this payload is never sent, so those bytes then exist only in
        // a saved file.
        reportBaseline = latest;

        cal = Calendar.getInstance();
        int nowYear = cal.get(Calendar.YEAR);
        int nowMonth = cal.get(Calendar.MONTH) + 1;
        int nowDay = cal.get(Calendar.DATE);
        int nowHour = cal.get(Calendar.HOUR_OF_DAY);

        int dayCountOffset = payloadOffset;
        int dayCount = 0;
        // Placeholder, overwritten at the end with the number of days actually written.
        data[payloadOffset++] = (byte)dailyRecords.size();
        
        Set<String> keyDateSet = dailyRecords.keySet();
        Iterator<String> keyDatePair  = keyDateSet.iterator();
        while(keyDatePair.hasNext()) {
            String keyDate = (String)keyDatePair.next();
            com.evleria.flowcount.DayCounter dayCounter = dailyRecords.get(keyDate);
            if(null == dayCounter)
                continue;
            
            // Five bytes are needed for the date and the name count; days that do not fit are left
            // out.
            if(payloadOffset + 5 > data.length)
                break;
            dayCount++;
            
            // The key is parsed back from "yyyy-MM-dd"; "2024-03-07" gives year 2024, month 3 and
            // day 7.
            String[] dateItems = dayCounter.name.split("-");
            int year = Integer.parseInt(dateItems[0]);
            int month = Integer.parseInt(dateItems[1]);
            int day = Integer.parseInt(dateItems[2]);

            data[payloadOffset++] = (byte)((year >> 8) & 0xFF);
            data[payloadOffset++] = (byte)(year & 0xFF);
            
            data[payloadOffset++] = (byte)(month & 0xFF);
            data[payloadOffset++] = (byte)(day & 0xFF);
            int protoCountOffset = payloadOffset;
            int protoCount = 0;
            data[payloadOffset++] = (byte)dayCounter.counters.size();
            
            if(dayCounter.counters.size() > 0) {
                Set<String> keyProtocolSet = dayCounter.counters.keySet();
                Iterator<String> keyProtocolPair = keyProtocolSet.iterator();
                
                while(keyProtocolPair.hasNext()) {
                    String keyProtocol = (String)keyProtocolPair.next();
                    com.evleria.flowcount.ProtocolCounter protoCounter = dayCounter.counters.get(keyProtocol);
                    if(null == protoCounter)
                        continue;
                    
					int protocolNameSize = (null == protoCounter.name) ? 0 : protoCounter.name.length();
					// Three bytes cover the two-byte name length and the entry count byte; a name
					// that does not fit ends this day's list.
					if(payloadOffset + 3 + protocolNameSize > data.length)
						break;
					protoCount++;
					data[payloadOffset++] = (byte)((protocolNameSize >> 8) & 0xFF);
					data[payloadOffset++] = (byte)(protocolNameSize & 0xFF);
                    for(int i = 0; i < protocolNameSize; i++)
                    	data[payloadOffset++] = (byte)protoCounter.name.charAt(i);

					// reserve one byte for the number of hourly entries actually written
					int countOffset = payloadOffset++;

					if(protoCounter.counters.size() > 0) {
                        Set<Integer> keyStatsSet = protoCounter.counters.keySet();
                        Iterator<Integer> keyStatPair = keyStatsSet.iterator();
						int statsCount = 0;

						while(keyStatPair.hasNext()) {
                            Integer keyStat = (Integer)keyStatPair.next();
							FlowStats stats = protoCounter.counters.get(keyStat);
							if(null == stats)
								continue;

							// Unless resetAll is set, the current hour is held back because it is
							// still filling; at 14:35 today the hour-14 entry waits.
							if((!resetAll) && year == nowYear && month == nowMonth && day == nowDay && nowHour == stats.key)
								continue;

							// Each entry takes 21 bytes: the hour plus five four-byte counts.
							if(payloadOffset + 21 > data.length)
								break;

							statsCount++;
							data[payloadOffset++] = (byte)stats.key;
							data[payloadOffset++] = (byte)((stats.count >> 24) & 0xFF);
							data[payloadOffset++] = (byte)((stats.count >> 16) & 0xFF);
							data[payloadOffset++] = (byte)((stats.count >> 8) & 0xFF);
							data[payloadOffset++] = (byte)(stats.count & 0xFF);

							data[payloadOffset++] = (byte)((stats.type1Bytes >> 24) & 0xFF);
							data[payloadOffset++] = (byte)((stats.type1Bytes >> 16) & 0xFF);
							data[payloadOffset++] = (byte)((stats.type1Bytes >> 8) & 0xFF);
							data[payloadOffset++] = (byte)(stats.type1Bytes & 0xFF);

							data[payloadOffset++] = (byte)((stats.type1Packets >> 24) & 0xFF);
							data[payloadOffset++] = (byte)((stats.type1Packets >> 16) & 0xFF);
							data[payloadOffset++] = (byte)((stats.type1Packets >> 8) & 0xFF);
							data[payloadOffset++] = (byte)(stats.type1Packets & 0xFF);

							data[payloadOffset++] = (byte)((stats.type0Bytes >> 24) & 0xFF);
							data[payloadOffset++] = (byte)((stats.type0Bytes >> 16) & 0xFF);
							data[payloadOffset++] = (byte)((stats.type0Bytes >> 8) & 0xFF);
							data[payloadOffset++] = (byte)(stats.type0Bytes & 0xFF);

							data[payloadOffset++] = (byte)((stats.type0Packets >> 24) & 0xFF);
							data[payloadOffset++] = (byte)((stats.type0Packets >> 16) & 0xFF);
							data[payloadOffset++] = (byte)((stats.type0Packets >> 8) & 0xFF);
							data[payloadOffset++] = (byte)(stats.type0Packets & 0xFF);

							// Marks the entry as sent so pruneRecords(false) removes it.
							stats.enabled = true;
						}

						// When a name has no entries this byte is not written and keeps the zero
						// of the newly allocated buffer.
						data[countOffset] = (byte)statsCount;
					}
				}
				data[protoCountOffset] = (byte)protoCount;
			}
		}
		// Days skipped because they had no DayCounter or did not fit are left out of this count.
		data[dayCountOffset] = (byte)dayCount;

		return payloadOffset;
	}

	/**
	 * Adds the receive and transmit byte totals of each interface line to counter, so the counter
	 * must start at zero; it returns false when the file cannot be read.
	 */
	private boolean readNetDev(FlowCounter counter) {
		boolean success = false;
		
		try
		{
			FileReader netDevFileReader = new FileReader(this.netDevPath);
			if(null != netDevFileReader)
			{
				BufferedReader netDevReader = new BufferedReader(netDevFileReader, 500);
				if(null != netDevReader)
				{
					String lineBuffer = null;
					do
					{
						lineBuffer = netDevReader.readLine();
						if(null != lineBuffer)
						{
							// Interface names containing "rmnet" or "ppp" count as mobile, "wlan"
							// or "eth" as Wi-Fi, and every other line is skipped.
							if(-1 != lineBuffer.indexOf("rmnet") || -1 != lineBuffer.indexOf("ppp"))
							{
								// After the colon the non-empty fields are the receive columns
								// then the transmit columns; field 0 is received bytes and field 8
								// is transmitted bytes, so "wlan0: 1234 10 0 0 0 0 0 0 5678" adds
								// 1234 down and 5678 up.
								String[] items = lineBuffer.trim().split(":");
								String[] args = items[1].trim().split(" ");
								int ai = 0;
								for(int i=0; i<args.length; i++)
								{
									if(args[i].length() <= 0)
										continue;
	
									if(0 == ai)
										counter.mobileDown += Long.parseLong(args[i]);
									else if(8 == ai)
										counter.mobileUp += Long.parseLong(args[i]);
									ai++;
								}
							}
							else if(-1 != lineBuffer.indexOf("wlan") || -1 != lineBuffer.indexOf("eth"))
							{
								String[] items = lineBuffer.trim().split(":");
								String[] args = items[1].trim().split(" ");
								int ai = 0;
								for(int i=0; i<args.length; i++)
								{
									if(args[i].length() <= 0)
										continue;
									
									if(0 == ai)
										counter.wifiDown += Long.parseLong(args[i]);
									else if(8 == ai)
										counter.wifiUp += Long.parseLong(args[i]);
									ai++;
								}
							}
						}
					}
					while(null != lineBuffer);
					
					netDevReader.close();
					netDevFileReader.close();
					
					success = true;
				}
			}
		}
		catch(FileNotFoundException e)
		{
		}
		catch(IOException e)
		{
		}
		
		return success;
	}
	
	/**
	 * Wi-Fi is taken as total minus mobile; when per-uid stats are unsupported it falls back to
	 * readNetDev but still returns false.
	 */
	private boolean readUidTraffic(FlowCounter counter, int uid) {
		boolean success = false;
		
		if(-1 != TrafficStats.getUidRxBytes(uid))
		{
			counter.mobileDown = TrafficStats.getMobileRxBytes();
			counter.mobileUp = TrafficStats.getMobileTxBytes();
			counter.wifiDown = TrafficStats.getTotalRxBytes() - counter.mobileDown;
			counter.wifiUp = TrafficStats.getTotalTxBytes() - counter.mobileUp;
			counter.uidRx = TrafficStats.getUidRxBytes(uid);
			counter.uidTx = TrafficStats.getUidTxBytes(uid);
			
			success = true;
		}
		else
		{
			readNetDev(counter);
		}
		
		return success;
	}

	/**
	 * Copies the map SDK's absolute counters; returns false and leaves counter untouched when
	 * HelloMap has no instance.
	 */
	private boolean readMapStats(FlowCounter counter) {
		boolean success = false;
		
		HelloMap helloMap = HelloMap.getInstance();
		if(null != helloMap) {
			counter.mobileDown = helloMap.getMobileFlowDown();
			counter.mobileUp = helloMap.getMobileFlowUp();
			counter.wifiDown = helloMap.getWifiFlowDown();
			counter.wifiUp = helloMap.getWifiFlowUp();
			
			success = true;
		}

		return success;
	}
	
    /**
     * Fills counter from TrafficStats when per-uid stats were detected, otherwise from the
     * interface file.
     */
    private boolean readCurrentTraffic(FlowCounter counter) {
        if (uidStatsSupported)
        	return readUidTraffic(counter, uid);
        else
        	return readNetDev(counter);
    }
    
	/**
	 * The intent is ignored; any broadcast this receiver gets just adds the traffic since the last
	 * update to totals.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		if(null != totals)
		{
			// A receiver created by the no-argument constructor may run before connectivityManager
			// is set, so the receiver's own context supplies it.
			if(null == connectivityManager)
				connectivityManager = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
			
			updateTotals();
		}
	}
	
	/**
	 * The traffic since lastSnapshot is charged to the network seen at the previous call, then the
	 * network type is refreshed for the next interval; if Wi-Fi was active, 800 new downstream
	 * bytes are added to wifiDown even if mobile is now active.
	 */
	public void updateTotals() {
		FlowCounter counter = new FlowCounter();
		readCurrentTraffic(counter);

		// Device-wide counters are used without per-uid support; otherwise the app's uid totals
		// are used for both networks.
		if(!uidStatsSupported || -1 == TrafficStats.getUidRxBytes(uid)) {
			if(FlowCount.TYPE_WIFI == currentNetworkType) {
				totals.wifiDown += (counter.wifiDown >= lastSnapshot.wifiDown) ? (counter.wifiDown - lastSnapshot.wifiDown) : counter.wifiDown;
				totals.wifiUp += (counter.wifiUp >= lastSnapshot.wifiUp) ? (counter.wifiUp - lastSnapshot.wifiUp) : counter.wifiUp;
			} else {
				totals.mobileDown += (counter.mobileDown >= lastSnapshot.mobileDown) ? (counter.mobileDown - lastSnapshot.mobileDown) : counter.mobileDown;
				totals.mobileUp += (counter.mobileUp >= lastSnapshot.mobileUp) ? (counter.mobileUp - lastSnapshot.mobileUp) : counter.mobileUp;
			}

		} else {
			if(FlowCount.TYPE_WIFI == currentNetworkType) {
				totals.wifiDown += (counter.uidRx >= lastSnapshot.uidRx) ? (counter.uidRx - lastSnapshot.uidRx) : counter.uidRx;
				totals.wifiUp += (counter.uidTx >= lastSnapshot.uidTx) ? (counter.uidTx - lastSnapshot.uidTx) : counter.uidTx;
			} else {
				totals.mobileDown += (counter.uidRx >= lastSnapshot.uidRx) ? (counter.uidRx - lastSnapshot.uidRx) : counter.uidRx;
				totals.mobileUp += (counter.uidTx >= lastSnapshot.uidTx) ? (counter.uidTx - lastSnapshot.uidTx) : counter.uidTx;
			}

		}
		
		lastSnapshot = counter;
		
		// No available network counts as Wi-Fi, and a failed lookup keeps the previous type.
		try {
	        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
	        if(null != networkInfo && networkInfo.isAvailable() && TYPE_WIFI != networkInfo.getType())
	            currentNetworkType = FlowCount.TYPE_MOBILE;
	        else
	            currentNetworkType = FlowCount.TYPE_WIFI;
        } catch(Exception e) {
        }
	}
	
	/**
	 * Returns the bytes accumulated since init or the last resetTotals.
	 */
	public long getWifiUpBytes() {
		return this.totals.wifiUp;
	}
	
	public long getWifiDownBytes() {
		return this.totals.wifiDown;
	}
	
	public long getMobileUpBytes() {
		return this.totals.mobileUp;
	}
	
	public long getMobileDownBytes() {
		return this.totals.mobileDown;
	}
}
