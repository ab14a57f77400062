/*
 * Runs one background worker thread that batches queued map-data requests, POSTs them to the map
 * server as a binary packet, and writes the returned records into the engine's local database.
 * Requests enter a deduplicated, bounded to-do list through IMWAddRequest, either directly or via
 * checkNativeTodoList, which reads the engine's native queue. The to-do list object is the lock
 * shared by producers and the worker. IMWNotify wakes the worker, and run then moves a
 * size-limited batch into the doing list and hands it to IMWWebRoutine. The response header
 * carries theme and data versions that can queue a theme download or wipe the database. Listeners
 * registered through the NetStateSubject methods receive reports tagged MAP.
 */
package com.evleria.maplet.mapex;

import android.content.Context;
import android.util.Log;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.MapletEngine;
import com.evleria.maplet.drawer.MapThemeMgr;
import com.evleria.maplet.tools.ByteBuffer;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

/**
 * 地图网络数据请求类
 * 主要处理从服务器下载矢量地图数据，并写入本地数据库。该类是一个线程类
 */
public class MapWebServer extends Thread implements NetStateSubject {
	/**
	 * Chunk size for reading the response body, and the upper limit for the initial capacity of
	 * the stream that collects it.
	 */
	private static final int DEFAULT_WEB_CAP = 10240;
	private static final String TAG = "MapWebServer";
	private static final String protocol = "v2";
	/**
	 * Read again by every batch, so a change made by setServerAddr applies to the next request
	 * sent.
	 */
	private static String serverAddr = "http://map-engine.example/Maper/MaperOnline?type="+protocol;
	
	// 设置服务器地址
	public static void setServerAddr(String domain) {
		// A null or blank domain is ignored and the previous address stays in use.
		if(domain == null || "".equalsIgnoreCase(domain.trim()))
			return;
		serverAddr = "http://"+domain+"/Maper/MaperOnline?type="+protocol;
	}
	
	private static Context m_context = null;			// 系统Context
	/**
	 * Static, so it holds the listeners of the single instance.
	 */
	private static List<NetStateListener> m_netStaListenerList = new ArrayList<NetStateListener>();

	/**
	 * Byte budget for one batch: IMWRefleshDoingList stops collecting once the sum of request
	 * sizes reaches it.
	 */
	private int m_iCapability = 1024 * 10; // 默认10K
	/**
	 * Requests of the batch in flight; only the worker thread fills and clears it.
	 */
	private com.evleria.maplet.tools.ArrayList m_pDoingList = new com.evleria.maplet.tools.ArrayList(10);
	/**
	 * Pending requests; this object is also the monitor the worker waits on and that producers
	 * hold while adding.
	 */
	private final com.evleria.maplet.tools.ArrayList m_pToDoList = new com.evleria.maplet.tools.ArrayList(10);
	/**
	 * Running size total of the to-do list, raised on append and lowered on removal;
	 * IMWRefleshDoingList compares it with 2048.
	 */
	private int m_iToDoSize = 0;
	private final static int MAX_QUEUE_LEN = 100;

	private int m_iUsrID[];
	/**
	 * False until the first batch is built, so that batch carries the 28-byte extended header and
	 * every later one the 12-byte header.
	 */
	private boolean m_bUsrInfoSent;
	private int m_iBsnNum;
	private byte m_pReqHeader[];
	
	private byte m_pReqHeaderEx[];
	/**
	 * Volatile so that run sees a stop requested from another thread.
	 */
	private volatile boolean m_bStoped = false;					//线程停止标志
	
	private static int mydatasize = 0;
	
	private MapWebServer() {
	}
	
	/**
	 * Returns the live list, which the worker locks and waits on, so callers touching it should
	 * synchronize on it.
	 */
	public com.evleria.maplet.tools.ArrayList getCurToDolist(){
	    return m_pToDoList;
	}
	private static MapWebServer m_hInst = null;		//本类的单态实例

	/**
	 * Only the first call creates the instance, stores the context and starts the worker; later
	 * calls return the same instance and ignore their argument.
	 */
	public static MapWebServer getInstance(Context context) {
		if (m_hInst == null) {
			m_hInst = new MapWebServer();
			m_context = context;
			int domainID = 98765;
			int domainID2 = 43210;
			
			// Both headers begin with the same 12 bytes: a short equal to the array length minus
			// two (10 of 12, 26 of 28), the business number as a short, then the two user ids as
			// ints; the extended header's last 16 bytes stay zero.
			m_hInst.m_pReqHeader = new byte[12];
			m_hInst.m_pReqHeaderEx = new byte[28];
			
			ByteBuffer mybuffer = ByteBuffer.wrap(m_hInst.m_pReqHeaderEx);
			m_hInst.m_iUsrID = new int[2];
			m_hInst.m_iUsrID[0] = domainID;
			m_hInst.m_iUsrID[1] = domainID2;
			m_hInst.m_iBsnNum = 1001;
			
			mybuffer.putShort((short) 26);
			mybuffer.putShort((short) m_hInst.m_iBsnNum);		// bsn num
			mybuffer.putInt((int) m_hInst.m_iUsrID[0]);			// usr id1
			mybuffer.putInt((int) m_hInst.m_iUsrID[1]);			// usr id2
			
			mybuffer = ByteBuffer.wrap(m_hInst.m_pReqHeader);
			mybuffer.putShort((short) 10);
			mybuffer.putShort((short) m_hInst.m_iBsnNum);		// bsn num
			mybuffer.putInt((int) m_hInst.m_iUsrID[0]);			// usr id1
			mybuffer.putInt((int) m_hInst.m_iUsrID[1]);			// usr id2
			
			m_hInst.start();
		}

		return m_hInst;
	}

	public static void startNet() {
		// Starts the worker only if it exists and has never been started, since a Thread can be
		// started just once.
		if (m_hInst != null && m_hInst.getState() == Thread.State.NEW) {
			m_hInst.start();
		}
	}

	/**
	 * Rebuilds both headers with the new business number in the same layout as getInstance; does
	 * nothing before the instance exists.
	 */
	static public void IMWSetDataSrcCode(int src) {
		if (m_hInst != null) {
			m_hInst.m_iBsnNum = src;

			m_hInst.m_pReqHeader = new byte[12];
			m_hInst.m_pReqHeaderEx = new byte[28];
			
			ByteBuffer mybuffer = ByteBuffer.wrap(m_hInst.m_pReqHeaderEx);
			m_hInst.m_iUsrID = new int[2];
			m_hInst.m_iUsrID[0] = 98765;
			m_hInst.m_iUsrID[1] = 43210;
			mybuffer.putShort((short) 26);
			mybuffer.putShort((short) m_hInst.m_iBsnNum); 		// bsn num
			mybuffer.putInt((int) m_hInst.m_iUsrID[0]); 		// usr id1
			mybuffer.putInt((int) m_hInst.m_iUsrID[1]); 		// usr id2
			
			mybuffer = ByteBuffer.wrap(m_hInst.m_pReqHeader);
			mybuffer.putShort((short) 10);
			mybuffer.putShort((short) m_hInst.m_iBsnNum); 		// bsn num
			mybuffer.putInt((int) m_hInst.m_iUsrID[0]); 		// usr id1
			mybuffer.putInt((int) m_hInst.m_iUsrID[1]); 		// usr id2
			
		}
	}

	// 该类的线程函数
	public void run() {
		// Each pass either sleeps until notified or processes one batch; the stop flag is checked
		// only between passes.
		while (!m_bStoped) {			
			if (m_pToDoList.size() <= 0) {
				try {
					synchronized (m_hInst.m_pToDoList) {
						// wait requires holding the list's monitor, which IMWNotify also takes
						// before calling notifyAll.
						m_hInst.m_pToDoList.wait();
					}
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			} else {
				synchronized (m_hInst.m_pToDoList) {
					// Batch selection runs under the lock so producers cannot change the list
					// mid-scan, while the network work below runs unlocked so producers are not
					// blocked.
					IMWRefleshDoingList();
				}
				IMWWebRoutine();
				// Cleared whether the batch succeeded or returned early, so requests from a failed
				// batch are not retried unless queued again.
				m_pDoingList.clear();
			}
		}
	}

	public void interrupt() {
		// Only raises the flag and does not call Thread.interrupt, so a worker blocked in wait
		// stays there until notified.
		m_bStoped = true;
	}

	static void IMWNotify() {
		if (m_hInst != null) {
			synchronized (m_hInst.m_pToDoList) {
				m_hInst.m_pToDoList.notifyAll();
			}
		}
	}
	
	static public boolean IMWIsIdeal() {
		if(m_hInst == null)
			return true;
		// A batch still counts as busy until run clears the doing list after IMWWebRoutine
		// returns.
		if (m_hInst.m_pToDoList.size() == 0 && m_hInst.m_pDoingList.size() == 0)
			return true;
		return false;
	}
	
	// 检测引擎内的网络队列
	static public void checkNativeTodoList() {
		// Packed as an int count, then per request four ints (type, size, layer, object) and a
		// short, 18 bytes each.
		byte[] array = MapletEngine.getNetTodoList();
		if (array != null) {
			ByteBuffer myBuffer = ByteBuffer.wrap(array);
			int cnt = myBuffer.getInt();
			// The whole set is added under one lock, and a single notify then wakes the worker.
			synchronized (m_hInst.m_pToDoList) {
				for (int i = 0; i < cnt; i++) {
					MapReq req = new MapReq();
					req.m_ReqType = myBuffer.getInt();
					req.m_iSize = myBuffer.getInt();
					req.m_iLayerID = myBuffer.getInt();
					req.m_iObjID = myBuffer.getInt();
					req.m_iObjAssID = (short) myBuffer.getShort();
					IMWAddRequest(req);
				}
			}
			IMWNotify();				
		}
	}

	static void IMWAddRequest(MapReq req) {
		if (req == null)
			return;
		if (m_hInst == null)
			return;
		// A duplicate has the same type, layer, object and associated id in either queue and is
		// dropped silently.
		if (m_hInst.IMWReqInQueue(req))
			return;
		// Evicts from the head, the oldest entries, while the list holds more than MAX_QUEUE_LEN,
		// so after the append it holds at most 101.
		while (m_hInst.m_pToDoList.size() != 0) {
			if (m_hInst.m_pToDoList.size() > MAX_QUEUE_LEN) {
				m_hInst.m_pToDoList.remove(0);
				m_hInst.m_iToDoSize -= req.m_iSize;
			} else
				break;
		}
		m_hInst.m_pToDoList.append(req);
		m_hInst.m_iToDoSize += req.m_iSize;
	}
	
	private void IMWWebRoutine() {
		int i = 0;
		int totalsize = 0;
		int thmversion = 0;
		
		// 统计请求的数据量
		for (i = 0; i < m_pDoingList.size(); i++) {
			MapReq req = (MapReq) m_pDoingList.get(i);
			totalsize += req.m_iSize;
		}
		
		// 准备发送的数据流
		ByteBuffer myBuffer;
		int buffersize;
		// 20 bytes per request leaves room for the largest entry, type 6 at 4+4+4+2 = 14 bytes;
		// for example, three requests after the first batch need 12 + 4 + 60 = 76 bytes.
		if (m_bUsrInfoSent == false){
			buffersize = 0 + 4
					+ (m_pDoingList.size() * 20) + m_pReqHeaderEx.length;
		}else{
			buffersize = 0 + 4
					+ (m_pDoingList.size() * 20) + m_pReqHeader.length;
		}
		myBuffer = ByteBuffer.wrap(new byte[buffersize]);

		// 填充Buffer
		if (m_bUsrInfoSent == false) {
			myBuffer.put(m_pReqHeaderEx);
			m_bUsrInfoSent = true;
		} 
		else {
			myBuffer.put(m_pReqHeader);
		}
		
		// Counts every doing-list entry, including any null entries that the loop below skips.
		myBuffer.putInt(m_pDoingList.size());

		// 向数据流中填入需要下载的小区列表
		for (i = 0; i < m_pDoingList.size(); i++) {
			MapReq req = (MapReq) m_pDoingList.get(i);
			if(req == null)
				continue;
			myBuffer.putInt(req.m_ReqType);
			// Each entry is the type followed by type-specific fields: type 2 adds the layer,
			// types 3 to 5 add layer and object, type 6 also adds the associated id as a short;
			// other types send the type alone.
			switch (req.m_ReqType) {
			case 2:
				myBuffer.putInt(req.m_iLayerID);
				break;
			case 3:
				myBuffer.putInt(req.m_iLayerID);
				myBuffer.putInt(req.m_iObjID);
				break;
			case 4:
				myBuffer.putInt(req.m_iLayerID);
				myBuffer.putInt(req.m_iObjID);
				break;
			case 5:
				myBuffer.putInt(req.m_iLayerID);
				myBuffer.putInt(req.m_iObjID);
				break;
			case 6:
				myBuffer.putInt(req.m_iLayerID);
				myBuffer.putInt(req.m_iObjID);
				myBuffer.putShort(req.m_iObjAssID);
				break;
			default:
				break;
			}
		}

		//短链接发送
		HttpURLConnection conn = null;
		OutputStream os = null;
		DataInputStream is = null;
		
		try {
			//创建连接服务器的HTTP链接
			URL url = new URL(serverAddr);
			conn = getConnection(url);
			
			conn.setDoInput(true);
			conn.setDoOutput(true);
			conn.setUseCaches(false);
			
			//设置为发送数据方式
			conn.setRequestMethod("POST");
			
			// 将数据发送到服务器
			os = new DataOutputStream(conn.getOutputStream());
			// Sends only the bytes actually filled, up to the buffer offset, not the whole
			// over-sized array.
			os.write(myBuffer.array(), 0, myBuffer.offset());
		} catch (Exception e) {// 出错处理
			// Any failure while opening or sending drops this batch: the stream is closed, the
			// connection released and the method returns.
			if (os != null) {
				try {
					os.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
				os = null;
			}
			if (conn != null) {
				conn.disconnect();
			}
			e.printStackTrace();
			Log.e(TAG, "Request error");
			return;
		} finally {
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}// try
		
		// 开始获取数据
		int responseCode;
		try {
			responseCode = conn.getResponseCode();
		} catch (IOException e) {
			e.printStackTrace();
			conn.disconnect();
			Log.e(TAG, "get response error");
			return;
		}
		
		if(responseCode == HttpURLConnection.HTTP_OK)
		{
			// 将从服务器接收的数据写入数据库
			try {
				is = new DataInputStream(conn.getInputStream());
			} catch (IOException e) {
				e.printStackTrace();
				conn.disconnect();
				return;
			}
		
			int sizeRead = 0; // 每次读取的字节数
			int sizeTotal = 0; // 可读的总字节数
			int sizeHadRead = 0; // 累计读取的总字节数
			sizeTotal = conn.getContentLength();
			// Initial capacity is the declared content length when it lies between 1 and 10239,
			// else 10240; the stream grows as needed.
			ByteArrayOutputStream resstream = new ByteArrayOutputStream(
					(sizeTotal > 0 && sizeTotal < DEFAULT_WEB_CAP) ? sizeTotal : DEFAULT_WEB_CAP);
			byte[] readbuffer = new byte[DEFAULT_WEB_CAP];
			// Loops until read returns -1; a zero-byte read just tries again.
			while (sizeRead >= 0) {
				sizeRead = 0;
				try {
					sizeRead = is.read(readbuffer, 0, readbuffer.length);
				} catch (IOException e) {
					e.printStackTrace();
					try {
						is.close();
					} catch (IOException e1) {
						e1.printStackTrace();
					}
					conn.disconnect();
					return;
				}
				if (sizeRead > 0) {
					resstream.write(readbuffer, 0, sizeRead);
					sizeHadRead += sizeRead;
				}
			}
			byte[] resbuffer = resstream.toByteArray();
			
			try {
				if(is != null)
				{
					is.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
			if(conn != null)
			{
				conn.disconnect();
			}
			
			myBuffer = ByteBuffer.wrap(resbuffer);
			
			//数据头
			int headsize = myBuffer.getShort();
			if(6 == headsize)
			{
				thmversion = myBuffer.getShort() ;
				// A theme version that differs from the engine's queues a type 7 request, so the
				// code mapping table is fetched in a later batch.
				if(thmversion != MapletEngine.getThemeVersion())
				{//数据编码映射表版本号变化
					MapReq req = new MapReq();
					req.m_ReqType = 7;			// 编码映射表
					IMWAddRequest(req);
				}
				int dataversion = myBuffer.getInt();					// 数据版本号
				// A stored data version of 0 means none is known yet, so the server's value is
				// adopted without clearing anything.
				if(MapletEngine.getDataVersion() == 0)
				{//首次获取数据版本号(程序，一般软件重启后会触发一次)
					MapletEngine.setDataVersion(dataversion);
				}
				else
				{//数据版本号变化
					if(dataversion != MapletEngine.getDataVersion())
					{
						// On a data version change the database and pending queue are wiped and
						// the view redrawn, and returning here discards this batch's records
						// before any write.
						MapletEngine.dbClear();
						MapletEngine.setDataVersion(dataversion);
						
						// 删除网络下载队列
						synchronized (m_hInst.m_pToDoList) {
							m_hInst.m_pToDoList.clear();
						}
						
						HelloMap.getInstance().postInvalidate();
						HelloMap.getInstance().Redraw();
						
						return;
					}
				}
			}
			else
			{
				myBuffer.skip(headsize);
			}
			
			MapletEngine.writeDBBegin();
			System.currentTimeMillis();
			
			// Records are read in the order the requests were sent; each is a 1-byte type and a
			// 4-byte size followed by the payload.
			for (i = 0; i < m_pDoingList.size(); i++) {
				MapReq mapreq = (MapReq) m_pDoingList.get(i);
				if(mapreq == null)
					continue;
				// Stops once fewer than 5 bytes remain, the size of a record header.
				if (myBuffer.offset() < 0 || resbuffer.length - myBuffer.offset() < 5)
					break;
				int type = myBuffer.get();
				int size = myBuffer.getInt();
				// Rejects a size that would run past the end of the response; the remaining
				// requests are then left unwritten.
				if (size < 0 || size > resbuffer.length - myBuffer.offset())
				{
					Log.e(TAG, "ERROR: invalid mapdata size");
					break;
				}
				// A record is written only if its type matches the request and its size matches
				// the requested size, except types 1 and 7, which accept any size.
				if(mapreq.m_ReqType == type && (mapreq.m_iSize == size || 
						mapreq.m_ReqType == 1 || mapreq.m_ReqType == 7))
				{
					if (7 != mapreq.m_ReqType) {
						if(!MapletEngine.writeData(myBuffer.offset(), size, mapreq.m_iLayerID, mapreq.m_ReqType, mapreq.m_iObjID, mapreq.m_iObjAssID, myBuffer.array()))
						{
							Log.e(TAG, "ERROR: write mapdata to db");
						}
					} 
					else
					{
						// The theme table is stored only while its version still differs, and the
						// new version is recorded only after a successful write.
						if(MapletEngine.getThemeVersion() != thmversion)
						{//版本变化
							if(MapletEngine.writeData(myBuffer.offset(), size, mapreq.m_iLayerID, mapreq.m_ReqType, mapreq.m_iObjID, mapreq.m_iObjAssID, myBuffer.array()))
							{//数据库写入设定版本号
								MapletEngine.setThemeVersion(thmversion);
								MapThemeMgr.addMapTheme(myBuffer.offset(), size, myBuffer.array());
							}
							else
							{//出错
								Log.e(TAG,"ERROR : write theme to database failure");
							}
						}
					} 
					
				}
				// Skips the payload even when it was not written, keeping the reader on the next
				// record's header.
				myBuffer.skip(size);
			}//for
			
			// Pairs with writeDBBegin; every earlier exit returns before the write is opened.
			MapletEngine.writeDBCommit();

			try {
				HelloMap.getInstance().postInvalidate();
				// 更新界面
				HelloMap.getInstance().Redraw();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		else
		{
			if(conn != null)
			{
				conn.disconnect();
			}
			Log.e(TAG, "NET ERROR");
		}//if
	}
	 
	// 从待处理队列尾部取出请求放入处理队列，总量不超过m_iCapability
	private void IMWRefleshDoingList() {
		int size = 0;
		m_pDoingList.clear();

		// Takes the newest requests first, from the tail. With a 10240 budget and tail sizes 6000
		// then 5000, the first is taken; the second makes 11000 and stays queued if the remaining
		// to-do total is above 2048, otherwise it is taken too.
		for (int i = m_pToDoList.size() - 1; i >= 0; i--) {
			// Once the taken total reaches the budget no more requests are considered, even if
			// some remain.
			if (size < m_iCapability) {
				MapReq req = (MapReq) m_pToDoList.get(i);
				size += req.m_iSize;
				if (size > m_iCapability && m_pDoingList.size() != 0
						&& (m_iToDoSize > 2048)) {
					break;
				}
				m_pDoingList.append(req);
				m_pToDoList.remove(m_pToDoList.size() - 1);
				m_iToDoSize -= req.m_iSize;
			} else
				break;
		}
	}

	// 判断请求是否已在处理队列或待处理队列中
	private boolean IMWReqInQueue(MapReq req) {
		for (int i = 0; i < m_pDoingList.size(); i++) {
			MapReq qreq = (MapReq) m_pDoingList.get(i);
			if(qreq == null)
				continue;
			if (qreq.m_iLayerID == req.m_iLayerID && qreq.m_iObjID == req.m_iObjID
					&& qreq.m_iObjAssID == req.m_iObjAssID && qreq.m_ReqType == req.m_ReqType)
				return true;
		}

		for (int i = 0; i < m_pToDoList.size(); i++) {
			MapReq qreq = (MapReq) m_pToDoList.get(i);
			if(qreq == null)
				continue;
			if (qreq.m_iLayerID == req.m_iLayerID && qreq.m_iObjID == req.m_iObjID
					&& qreq.m_iObjAssID == req.m_iObjAssID && qreq.m_ReqType == req.m_ReqType)
				return true;
		}
		return false;
	}

	public void registerListener(NetStateListener lis) {
		// A listener already in the list is not added again, so each gets one call per report.
		if (!m_netStaListenerList.contains(lis)) {
			m_netStaListenerList.add(lis);
		}		
	}

	public void unRegisterListener(NetStateListener lis) {
		m_netStaListenerList.remove(lis);	
	}

	public void reportNetState(NetStateListener.NetState state) {
		for (NetStateListener listener : m_netStaListenerList) {
			// Every report is tagged with the MAP model.
			listener.onNetStateChanged(NetStateListener.MapletModel.MAP, state);
		}
	}

	private HttpURLConnection getConnection(URL url) throws IOException {
		HttpURLConnection con = null;
		// The cast holds for the http addresses that serverAddr is built from.
		con = (HttpURLConnection) url.openConnection();
		return con;
	}


}
