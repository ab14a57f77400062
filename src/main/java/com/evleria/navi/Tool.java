/*
 * Fetches text and images over HTTP and turns the server's delimited reply strings into lists of
 * photo, bus-route, point and content objects. Both text fetchers attach the same identifying
 * values and use the gateway from the settings when the APN rule matches. They read the body into
 * a growing byte array that is decoded as UTF-8. The parsers split records on '|' and fields on
 * '$', and pick each field by its key prefix. parseBusMethod writes Constant.isWalk and
 * parserBusDetail reads it to choose its point layout, so a detail string must be parsed after the
 * plan list it belongs to.
 */
package com.evleria.navi;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.evleria.R;
import com.evleria.maplet.tools.ByteBuffer;
import com.evleria.navi.obj.BusDetailObj;
import com.evleria.navi.obj.ContentObj;
import com.evleria.navi.obj.PhotoBase;
import com.evleria.navi.obj.PoiBase;
import com.evleria.onenavi.MainPage;
import com.evleria.tool.ApnHelper;
import com.evleria.tool.ApnInfo;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.SocketException;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.HttpHost;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnRoutePNames;
import org.apache.http.impl.client.DefaultHttpClient;

public class Tool {
	/**
	 * Built once per Tool from the shared context; both text fetchers ask it for the network type
	 * and the default APN on every call.
	 */
	private ApnHelper apnHelper = new ApnHelper(MainInfo.m_oContext);
	/**
	 * Returns the response body as a trimmed UTF-8 string, or null when opening or reading the
	 * connection throws any exception.
	 */
	public String getInput2(String strUrl){
		try{
			String result = null;		         
	         URL url = new URL(strUrl);
	         URLConnection conn;
	         int netType = apnHelper.getNetWorkType();
	         ApnInfo apn = apnHelper.getDefaultAPN();
	         String pro = null;
	         if(apn != null){
	        	 pro = apn.getProxy();
	         }
	         // route through the carrier proxy when on a mobile APN that defines one
	         if(netType != 1 && pro != null && !pro.equals("")){
	        	 // The APN proxy value only decides whether a proxy is used; the connection always
	        	 // goes to the gateway of the settings (wap_proxy, wap_proxy_port), never to the APN's own value.
	        	 Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(MainInfo.m_oContext.getString(R.string.wap_proxy), Integer.parseInt(MainInfo.m_oContext.getString(R.string.wap_proxy_port))));
	        	 conn = url.openConnection(proxy);
	         } else {
	        	 conn = url.openConnection();
	         }
	         // Identifying values sent with each request; the IMSI is added only when it is
	         // non-empty, while the calling line id is sent as it is.
	         conn.setRequestProperty("user-agent", MainInfo.m_oContext.getString(R.string.userAgent));
	         conn.setRequestProperty("x-up-devcap-appinfo", MainInfo.m_oContext.getString(R.string.appinfo));
	         if (Constant.imsi != null && !Constant.imsi.equals("")) {
	                conn.setRequestProperty("x-up-imsi", Constant.imsi);
	        }
	         conn.setRequestProperty("x-up-calling-line-id", Constant.mdn);
	         conn.setRequestProperty("x-up-devcap-platform-id",MainPage.mobileType);	         
	         conn.setRequestProperty("x-up-devcap-brewlicense", "-1,-1,-1");	         	         
	         InputStream is = null;
	         try {
	         	is = conn.getInputStream();
	         } catch (SocketException e) {
	         	e.printStackTrace();
	         	return null;
	         }	           
	         // The read buffer starts at 8192 bytes (1024 << 3).
	         int nSize = 1024 << 3;
	         BufferedInputStream buffer = new BufferedInputStream(is, nSize);
	         int nRes,nCount = 0;	         
	         byte[] data = new byte[nSize];
	         nRes = buffer.read(data, 0, nSize);
	         // An empty first read triggers one retry on a fresh direct connection, with no proxy
	         // and none of the request properties; if that read is empty too, the loop below is
	         // skipped and only the zero-filled buffer remains.
	         if (nRes == -1){
	        	 is.close();
	               buffer.close();
	               URL urlT = new URL(strUrl); 
	               URLConnection connection = urlT.openConnection();
	               try {
	            	   is = connection.getInputStream();
			} catch (SocketException e) {
				e.printStackTrace();
		         	return null;
			}
	               buffer = new BufferedInputStream(is, nSize);
	               nRes = buffer.read(data, 0, nSize);	               
	         }	    	 
	    	 	while (nRes != -1)
	         {	           
	           nCount += nRes;	          
	           // A full array grows by 4096 bytes and keeps what was read, e.g. after 8192 bytes
	           // it becomes 12288 and the next read asks for the remaining 4096.
	           if (nCount >= nSize){
	        	   nSize += 1024 << 2;
	        	   byte[] dataT = new byte[nSize];	  
	        	   ByteBuffer buf = ByteBuffer.wrap(dataT);
	        	   buf.put(data, 0, nCount);
	        	   data = dataT;	        	   
	           }
	           nRes = buffer.read(data, nCount, nSize - nCount);
	         }
	    	 
	    	 is.close();
	    	 buffer.close();
	    	 
	         if (data == null) return null;
	         // Decodes the whole array, not just nCount bytes; the unread tail is zero bytes,
	         // which trim removes together with any leading or trailing whitespace of the body.
	         result = new String(data, 0, nSize, "UTF-8").trim();
	         return result;
		}catch(Exception e){
			try{
				e.printStackTrace();
				return null;
			}catch (Exception ex) {
				ex.printStackTrace();
				return null;
			}
		}
	}
	/**
	 * Gives the same kind of result as getInput2 but through Apache HttpClient and with no retry
	 * on an empty body; the finally block shuts the client's connection manager down on every
	 * path, including the early null returns.
	 */
	public String getInput(String strUrl) {
		HttpClient httpClient = new DefaultHttpClient();
		try {	   
	         URL url = new URL(strUrl);
	         InputStream is = null;
	         try {
	        	 	// Stores the same identifying values that getInput2 sends, here as client
	        	 	// parameters.
	        	 	httpClient.getParams().setParameter("user-agent", MainInfo.m_oContext.getString(R.string.userAgent));
	        	 	httpClient.getParams().setParameter("x-up-devcap-appinfo", MainInfo.m_oContext.getString(R.string.appinfo));           //appversion 
	        	 	if (Constant.imsi != null && !Constant.imsi.equals("")) {
	        	 		httpClient.getParams().setParameter("x-up-imsi", Constant.imsi);
	        	 	}
	        	 	httpClient.getParams().setParameter("x-up-calling-line-id", Constant.mdn);
	        	 	httpClient.getParams().setParameter("x-up-devcap-platform-id", MainPage.mobileType);
	        	 	httpClient.getParams().setParameter("x-up-devcap-brewlicense", "-1,-1,-1");
	        	 	int netType = apnHelper.getNetWorkType();        	 	
		        	ApnInfo apn= apnHelper.getDefaultAPN();		        	
		        	String pro = null;
		    		if(apn != null){
		    			pro = apn.getProxy();
		    		}
		    		// Same proxy rule as getInput2: the APN proxy only switches on the proxy of
		    		// the settings.
		    		if(netType != 1 && pro != null && !pro.equals("")){
		    			HttpHost proxy = new HttpHost(MainInfo.m_oContext.getString(R.string.wap_proxy), Integer.parseInt(MainInfo.m_oContext.getString(R.string.wap_proxy_port)));
		    			// DEFAULT_PROXY routes every request of this client through the gateway
		    			// host.
		    			httpClient.getParams().setParameter(ConnRoutePNames.DEFAULT_PROXY, proxy);
		    		}
	        	 	HttpGet pageGet = new HttpGet(url.toURI());
	        	 	HttpResponse reponse = httpClient.execute(pageGet);
	        	 	is = reponse.getEntity().getContent();
	         } catch (SocketException e) {
	          	e.printStackTrace();
	          	return null;
	         }	           
	         int nSize = 1024 << 3;
	         BufferedInputStream buffer = new BufferedInputStream(is, nSize);
	         int nRes,nCount = 0;	         
	         byte[] data = new byte[nSize];
	         nRes = buffer.read(data, 0, nSize);
	    	 while (nRes != -1)
	         {	           
	           nCount += nRes; 	          
	           // Grows by 4096 bytes when full, the same way as in getInput2.
	           if (nCount >= nSize){
	        	   nSize += 1024 << 2;
	        	   byte[] dataT = new byte[nSize];	  
	        	   ByteBuffer buf = ByteBuffer.wrap(dataT);
	        	   buf.put(data, 0, nCount);
	        	   data = dataT;
	           }
	           nRes = buffer.read(data, nCount, nSize - nCount);
	         }
	    	 is.close();
	    	 buffer.close();
	    	 
	         if (data == null) return null;
	         return new String(data, 0, nSize, "UTF-8").trim();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}finally{
			httpClient.getConnectionManager().shutdown();
		}
	}
	/**
	 * Case-insensitive regex replace: strFrom is a regular expression and strTo a replacement
	 * string in which '$' and backslash are special, e.g. ("abc", "x", "ABCabc") gives "xx". An
	 * invalid pattern throws PatternSyntaxException to the caller.
	 */
	public String eregi_replace(String strFrom, String strTo, String strTarget) 
	{ 
	    String strPattern = "(?i)" + strFrom; 
	    Pattern p = Pattern.compile(strPattern); 
	    Matcher m = p.matcher(strTarget); 
	    // The find check only avoids calling replaceAll when nothing matches; the result would be
	    // the unchanged input either way.
	    if (m.find()) 
	    { 
	        return strTarget.replaceAll(strPattern, strTo); 
	    } 
	    else 
	    { 
	        return strTarget; 
	    } 
	} 
	
	/**
	 * Downloads an image over a direct connection, with no proxy or request properties, and
	 * decodes it; returns null on any exception or when getData returns null.
	 */
	public Bitmap getPicture(String uriPic) {
		Bitmap bitmap = null;
		try {
			URL imageUrl = new URL(uriPic);
			URLConnection conn = imageUrl.openConnection();
			InputStream is = conn.getInputStream();
			BufferedInputStream buffer = new BufferedInputStream(is);
			//read data
			byte[] data = getData(buffer);
			if (data == null) bitmap = null;
			else {				
				bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);				
				buffer.close();
			}				
		} catch (Exception e) {
			e.printStackTrace();
			bitmap = null;
		}
		return bitmap;		   
	}
	
	/**
	 * Reads the stream to its end into an array that starts at 8192 bytes and grows by 8192 when
	 * full, then copies exactly nCount bytes out. An empty stream gives a zero-length array, and
	 * an IOException gives null.
	 */
	private byte[] getData(BufferedInputStream buffer) {		
		int nSize =  1024 << 3;
		int nRes,nCount = 0;
		byte[] data = new byte[nSize];
		try {
			nRes = buffer.read(data, 0, nSize);
			while (nRes != -1){
				nCount += nRes;
				if (nCount >= nSize) {
					nSize += 1024 << 3;        			   
					byte[] dataT = new byte[nSize]; 
					ByteBuffer buf = ByteBuffer.wrap(dataT);
					buf.put(data, 0, nCount);
					data = dataT;        		  
				}
				nRes = buffer.read(data, nCount, nSize - nCount);        	
			}			
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
		byte[] dataT = new byte[nCount]; 
		ByteBuffer buf = ByteBuffer.wrap(dataT);
		buf.put(data, 0, nCount);
		data = dataT;  
		return data;
	}
	
	/**
	 * Parses '|'-separated photo records whose '$'-separated fields are KEY=value pairs; returns
	 * null for null, empty or "error"-prefixed input.
	 */
	public ArrayList<PhotoBase> parser(String resultValue) { 
		if( resultValue != null && !resultValue.equals("") && !resultValue.startsWith("error")){
			ArrayList<PhotoBase> photoList = new ArrayList<PhotoBase>();
			String[] items = resultValue.split("\\|");
			int eqPos;
			int itemsLength = items.length;
			for(int i = 0; i < itemsLength;i++){
				String[] fields = items[i].split("\\$");
				int id = 0;
				String subject = null;
				String nickname = null;
				int lon = 0;
				int lat = 0;	
				int fieldsLength = fields.length;
				// j starts at 1, so the text before the first '$' of each record is never read.
				for( int j = 1; j < fieldsLength; j++){
					eqPos = fields[j].indexOf("=");
					if(eqPos != -1){
						String fieldTemp = fields[j].substring(0, eqPos);
						String valueTemp = fields[j].substring(eqPos + 1);
						// Empty values are skipped and keep their defaults. A bad ID throws
						// NumberFormatException out of the method, while bad CX or CY values are
						// swallowed and leave 0. Desription values are matched but discarded.
						if(valueTemp != null && !valueTemp.equals("")){
							if(fieldTemp.equals("ID")){
								id = Integer.parseInt(valueTemp);
							}else if(fieldTemp.equals("NICKNAME")){
								nickname = valueTemp;
							}else if(fieldTemp.equals("Desription")){
								
							}else if(fieldTemp.equals("Subject")){
								subject = valueTemp;
							}else if(fieldTemp.equals("CX")){
								try {
									lon = Integer.parseInt(valueTemp);
								} catch (Exception e) {
								}
							}else if(fieldTemp.equals("CY")){
								try {
									lat = Integer.parseInt(valueTemp);
								} catch (Exception e) {
								}
							}
						}
					}
				}
				// Every record produces a PhotoBase, even one with no recognised field, which then
				// holds id 0, null texts and 0 coordinates.
				PhotoBase photo = new PhotoBase(id,subject,nickname,lon,lat);
				photoList.add(photo);				
			}
			return photoList;
		}
		return null;
	}
	
	/**
	 * Builds one BusInfo per plan record and numbers the plans from 1 in the order they are added.
	 * Each summary label is made of the plan number, direct or transfer text, stop count and
	 * walking distance. StringTokenizer skips the empty tokens between '||'.
	 */
	public Vector<com.evleria.navi.obj.BusInfo> parseBusMethod(String result){
		Vector<com.evleria.navi.obj.BusInfo> vec = new Vector<com.evleria.navi.obj.BusInfo>();
		// <str1 #> $SX=39495299$SY=116381802$SSN=zhanwei1$DX=39532123$DY=116188423$DSN=zhanwei2|$TN1$TSN5$TWD10000$TID1708014|$TN0$TSN1$TWD434$TID0||
		StringTokenizer stk = new StringTokenizer(result, "|");
		String tmp, tmp_,tid = null;
		StringBuffer sbf;
		Vector<String> vecRD; 
		int n = 0;
		while(stk.hasMoreTokens()) {
			tmp = stk.nextToken();
			// Records without $SX set isWalk to true, but only those starting with $TID become
			// plans. Constant.isWalk is overwritten for every record, so after the loop it
			// reflects the last record, and parserBusDetail depends on it.
			if(tmp.indexOf("$SX") == -1) {
				//$TN1$TSN5$TWD10000$TID1708014
				Constant.isWalk = true;
				if(tmp.startsWith("$TID")) {
					sbf = new StringBuffer();
					sbf.append("方案").append(++n);
					tid = null;
					StringTokenizer stk_ = new StringTokenizer(tmp, "$");
					while(stk_.hasMoreTokens()) {
						tmp_ = stk_.nextToken();
						if(tmp_.startsWith("TN")) {
							// substring(3) drops the two-letter key and the character after it,
							// and substring(4) does the same for three-letter keys, e.g. TSN=5
							// gives 5. In this branch TN 0 and 1 give walk-only and direct labels,
							// and a larger value n is shown as n - 1 transfers.
							int tn = Integer.parseInt(tmp_.substring(3));
							if(tn == 0)
								sbf.append("步行直达,");
							else if(tn == 1)
								sbf.append("直达,");
							else
								sbf.append("换乘").append(tn - 1).append("次,");
						} else if(tmp_.startsWith("TSN")) {
							if(!tmp_.substring(4).equals("0"))
								sbf.append("共计").append(tmp_.substring(4)).append("站,");
						} else if(tmp_.startsWith("TWD")) {
							// Distances under 1000 are shown in metres and others in whole
							// kilometres by integer division, e.g. 2500 shows as 2.
							int twd = Integer.parseInt(tmp_.substring(4));
							if(twd < 1000)
								sbf.append("总步行距离").append(twd).append("米");
							else
								sbf.append("总步行距离").append(twd/1000).append("千米");
						} else if(tmp_.startsWith("TID"))
							tid = tmp_.substring(4);
					}
					vec.add(new com.evleria.navi.obj.BusInfo(tid,sbf.toString()));
				}
			} else {			
				Constant.isWalk = false;
				sbf = new StringBuffer();
				sbf.append("方案").append(++n);
				int num = 0;
				vecRD = new Vector<String>();
				tid = null;
				StringTokenizer stk_ = new StringTokenizer(tmp, "$");
				while(stk_.hasMoreTokens()) {
					tmp_ = stk_.nextToken();					
					if(tmp_.startsWith("TN")) {
						// Unlike the walk branch, TN 0 here means direct and any other value n is
						// shown as n transfers.
						int tn = Integer.parseInt(tmp_.substring(3));
						if(tn == 0)
							sbf.append("直达,");
						else
							sbf.append("换乘").append(tn).append("次,");
					} else if(tmp_.startsWith("TSN")) {
						// The stop counts of every TSN field in the record are summed and appended
						// once after the loop, and only when the sum is positive.
						num += Integer.parseInt(tmp_.substring(4));
					} else if(tmp_.startsWith("TWD")) {
						int twd = Integer.parseInt(tmp_.substring(4));
						if(twd < 1000)
							sbf.append("总步行距离").append(twd).append("米");
						else
							sbf.append("总步行距离").append(twd/1000).append("千米");
					} else if(tmp_.startsWith("TID"))
						tid = tmp_.substring(4);
					else if(tmp_.startsWith("RD"))
						vecRD.add(tmp_.substring(3));						
				}
				if(num > 0)
					sbf.append(",共计").append(num).append("站");				
				vec.add(new com.evleria.navi.obj.BusInfo(tid,sbf.toString(),vecRD));
			}
		}
		return vec;
	}
		
	/**
	 * Builds one BusDetailObj per '|' record that does not start with $RN. It reads keyed fields
	 * plus coordinate points, whose array layout depends on Constant.isWalk.
	 */
	public ArrayList<BusDetailObj> parserBusDetail(String result){
		ArrayList<BusDetailObj> list = new ArrayList<BusDetailObj>();
		//$RN1$RT1$RD快1(虎坊路－西二环北路船营桥西)$BN虎坊路$S101100701$SX=39882606$SY=116406764$SSN=虎坊路$DX=39940451$DY=116298457$DSN=悠乐汇$PN4$PW0 20,39882630,116406627,39882174,116406863,39882041,116406965,39881009,116407875
		StringTokenizer stk = new StringTokenizer(result, "|");
		String tmp,tmp_;
		
		while(stk.hasMoreTokens()) {
			tmp = stk.nextToken();
			if(!tmp.startsWith("$RN")) {
				StringTokenizer stk_ = new StringTokenizer(tmp, "$");
				int RT = -1;
				String RD = null;
				String BN = null;
				// Coordinates are scaled by 3600000 and truncated to int, e.g. 39.5 becomes
				// 142200000; the polyline points below use the same scale.
				int SX = 0;
				int SY = 0;
				String SSN = null;
				int DX = 0;
				int DY = 0;
				String DSN = null;
				int[] lons = null;
				int[] lats = null;
				// Write index for the points: in walk mode it starts at 1 so that slot 0 is left
				// for the start point, and in the other mode a PN field resets it to 0.
				int n = 1;
				while(stk_.hasMoreTokens()) {
					tmp_ = stk_.nextToken();
					if(tmp_.startsWith("RT"))
						RT = Integer.parseInt(tmp_.substring(3));
					else if(tmp_.startsWith("RD")) {
						RD = tmp_.substring(3);
					} else if(tmp_.startsWith("BN")) { 
						BN = tmp_.substring(3);
					} else if(tmp_.startsWith("SX"))            
						SX  = (int) (Double.parseDouble(tmp_.substring(3)) * 3600000);
					else if(tmp_.startsWith("SY")) 
						SY = (int) (Double.parseDouble(tmp_.substring(3)) * 3600000);
					else if(tmp_.startsWith("SSN"))
						SSN = tmp_.substring(4);
					else if(tmp_.startsWith("DX"))	
						DX = (int) (Double.parseDouble(tmp_.substring(3)) * 3600000);
					else if(tmp_.startsWith("DY"))
						DY = (int) (Double.parseDouble(tmp_.substring(3)) * 3600000);
					else if(tmp_.startsWith("DSN"))
						DSN = tmp_.substring(4);
					else if(tmp_.startsWith("PN")){
						// PN is the number of points, and walk mode reserves two extra slots for
						// the start and end. A point token before PN, or more points than PN
						// allows, makes the array access throw.
						int PN = Integer.parseInt(tmp_.substring(3));
						if(Constant.isWalk) {
							lons = new int[PN+2];
							lats = new int[PN+2];
						} else {
							lons = new int[PN];
							lats= new int[PN];
							n = 0;
						}
					} else if(tmp_.indexOf("=") == -1 && tmp_.indexOf(",") > 0){
						StringTokenizer stkPoi = new StringTokenizer(tmp_, ",");
						lons[n]= (int)(Double.parseDouble(stkPoi.nextToken()) * 3600000);
						lats[n]= (int)(Double.parseDouble(stkPoi.nextToken()) * 3600000);
						n++;
					}
				}
				// Walk mode fills the reserved slots, e.g. PN 3 gives arrays of 5, with the points
				// in slots 1 to 3 and the end in slot 4. Otherwise the start and end come from the
				// first and last points, and RD is replaced by an empty string.
				if(Constant.isWalk) {
					lons[0] = SX;
					lats[0] = SY;
					lons[n] = DX;
					lats[n] = DY;
					list.add(new BusDetailObj(RT,RD,BN,SX,SY,SSN,DX,DY,DSN,lons, lats));
				}else {
					SX = lons[0];
					SY = lats[0];
					DX = lons[lons.length - 1];
					DY = lats[lats.length - 1];
					list.add(new BusDetailObj(RT,"",BN,SX,SY,SSN,DX,DY,DSN,lons, lats));
				}
			}
		}
		return list;
	}
	
	/**
	 * Parses '|'-separated content records into ContentObj values, where each substring offset
	 * skips the key plus one character, e.g. NDTYPE=2 gives 2. CX and CY are scaled by 3600000
	 * like the bus coordinates. A record with no known field still yields an object, with CN null
	 * and addr and tel empty.
	 */
	public ArrayList<ContentObj> FormatResult(String result){
		ArrayList<ContentObj> conts = new ArrayList<ContentObj>();
		StringTokenizer stk = new StringTokenizer(result, "|");
		while (stk.hasMoreTokens()) {
			String str = stk.nextToken();
			StringTokenizer stk_ = new StringTokenizer(str, "$");
			int NDTYPE = 0;
			int NDID = 0;
			String CN = null;
			int lon = 0;
			int lat = 0;
			int areacode = 0;
			String addr = "";
			String tel = "";
			while(stk_.hasMoreTokens()) {
				String tmp = stk_.nextToken();
				if(tmp.startsWith("NDTYPE"))
					NDTYPE = Integer.parseInt(tmp.substring(7));
				else if(tmp.startsWith("NDID"))
					NDID = Integer.parseInt(tmp.substring(5));
				else if(tmp.startsWith("CN"))
					CN = tmp.substring(3);
				else if(tmp.startsWith("AC"))
					 areacode = Integer.parseInt(tmp.substring(3));
				else if(tmp.startsWith("CX"))
					lon = (int) (Double.parseDouble(tmp.substring(3)) * 3600000);
				else if(tmp.startsWith("CY"))
					lat = (int) (Double.parseDouble(tmp.substring(3)) * 3600000);
				else if(tmp.startsWith("ADDR"))
					addr = tmp.substring(5);
				else if(tmp.startsWith("TEL"))
					tel = tmp.substring(4);
			}
			conts.add(new ContentObj(NDTYPE,NDID,CN,lon,lat, areacode, addr,tel));
		}
		return conts;
	}
	/**
	 * Splits each point string on '^'. The delimiter "^^" is a character set, so one or more '^'
	 * in a row act as one separator. Name, longitude and latitude must be present and are used
	 * unscaled. When a fourth part exists a fifth must also exist, and the first five and first
	 * four characters of those two parts are dropped.
	 */
	public ArrayList<PoiBase> FormatResult(ArrayList<String> points){
		ArrayList<PoiBase> m_pois = new ArrayList<PoiBase>();
		int listSize = points.size();
		for (int i = 0; i < listSize; i++) {
			String tmp = points.get(i);
			StringTokenizer stk = new StringTokenizer(tmp, "^^");
			String name = stk.nextToken();
			int lon = Integer.parseInt(stk.nextToken());
			int lat = Integer.parseInt(stk.nextToken());
			String addr = "";
			String tel = "";
			if(stk.hasMoreTokens()){
				addr = stk.nextToken().substring(5);// addr
				tel = stk.nextToken().substring(4);// tel
			}			
			m_pois.add(new PoiBase(name, addr,tel, lon,lat));
		}
		return m_pois;
	}
}
