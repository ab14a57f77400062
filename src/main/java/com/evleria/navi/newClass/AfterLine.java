/*
 * Holds one block of short counters, a charge flag and seven lists of names, and converts it
 * between bytes and fields. Analytical fills the fields from a buffer already positioned past the
 * block's type byte. getResult writes the type byte and then the same fields, in the same order,
 * into a buffer sized by getLength, so getLength and getResult must change together. The put
 * methods build the block one field at a time, and Free resets the counters and drops most of the
 * lists.
 */
package com.evleria.navi.newClass;

import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.pub.ByteBuffer;

import java.util.ArrayList;
import java.util.List;

public class AfterLine {
	public byte m_bDataType = 0x4;			// 唯一标识 	1 字节, the block type LineInfo reads
	/**
	 * Set only by the double constructor, so it stays 0 after the no-argument constructor, and
	 * then Analytical never reads the trailing limit word.
	 */
	public float m_bDataFloat;					// 数据格式版本号
	public short m_rLightNum;						// 灯数
	public short m_rChargeMoney;				// 收费道金额
	public short m_rChargeNum;					// 收费的数目
	/**
	 * Stored inverted on the wire: byte 0 means true and any other byte means false, both in
	 * Analytical and in getResult.
	 */
	public boolean m_oChargeExits;				// 收费道是否存在
	public short m_rChargeRoadNum;				// 是否需要切换路
	public short m_rBridgeNum;					// 隧道或者桥的凯乐连线的条数
	public short m_rServerNum;					// 服务区数目
	public short m_rParking;					// 停车场数目
	public short m_rGasStationNum;				// 加油站数目
	
	public List<String> m_ArrayChargeName;				// 收费站点的名字
	public List<String> m_ArrayChangeRoadName;			// 切换路的名字
	public List<String> m_ArrayAfertRoadName;			// 切换路焦点顺序
	public List<String> m_ArrayBridgeName;				// 桥隧连线名字
	public List<String> m_ArrayServerName;				// 服务区的名字
	public List<String> m_ArrayParkingName;				// 停车场名字
	public List<String> m_ArrayGasStationName;			// 加油站名字
	/**
	 * Filled only by Analytical; getLength does not count it and getResult does not write it.
	 */
	public String m_LimitWord;										//限制点
	/**
	 * The version is narrowed to float, e.g. 4.6 becomes 4.6f, which passes Analytical's >= 4.6f
	 * check.
	 */
	public AfterLine(double dataFloat)
	{
		m_bDataFloat = (float)dataFloat;
	}
	public AfterLine()
	{
	}
    /**
     * Also zeroes m_bDataType, so a getResult after Free writes 0 as its first byte instead of
     * 0x4.
     */
    public void Free() {
    	m_bDataType =0;
    	m_rLightNum =0;
    	m_rChargeMoney =0;
    	m_rChargeNum =0;		
    	m_oChargeExits =false;	
    	m_rChargeRoadNum =0;	
    	m_rBridgeNum =0;		
    	m_rServerNum =0;
    	m_rParking =0;
    	m_rGasStationNum =0;			
        if(m_ArrayChargeName != null)
        	m_ArrayChargeName.clear();
        m_ArrayChargeName = null;
        if(m_ArrayChangeRoadName != null)
        	m_ArrayChangeRoadName.clear();
        m_ArrayChangeRoadName = null;
        if(m_ArrayBridgeName != null)
        	m_ArrayBridgeName.clear();
        m_ArrayBridgeName = null;
        if(m_ArrayServerName != null)
        	m_ArrayServerName.clear();
        m_ArrayServerName = null;
        if(m_ArrayParkingName != null)
        	m_ArrayParkingName.clear();
        m_ArrayParkingName = null;
        if(m_ArrayGasStationName != null)
        	m_ArrayGasStationName.clear();
        m_ArrayGasStationName = null;
    }
    /**
     * 获取本地的数据的总长度
     * @return
     */
    public int getLength()
    {
    	// 25 fixed bytes that getResult writes: type 1, eight shorts 16, flag 1, seven list-count
    	// bytes 7. Each name adds one length byte plus its encoded bytes, e.g. one name "ab" gives
    	// 25 + 3 = 28. The byte count matches the getBytes() that getResult writes.
    	int len = 25;
    	// Names are measured with getBytes(), the same call getResult uses to write them, so the
    	// counted and written sizes agree in any default charset.
    	if(m_ArrayChargeName!=null){
    		for(int i = 0; i < m_ArrayChargeName.size();i++){
    			len += 1;
    			len += m_ArrayChargeName.get(i).getBytes().length;
    		}
    	}
    
    	if(m_ArrayChangeRoadName!=null){
    		for(int i = 0; i < m_ArrayChangeRoadName.size();i++){
    			len += 1;
    			len += m_ArrayChangeRoadName.get(i).getBytes().length;
    		}
    	}
   
    	if(m_ArrayAfertRoadName!=null){
    		for(int i = 0; i < m_ArrayAfertRoadName.size();i++){
    			len += 1;
    			len += m_ArrayAfertRoadName.get(i).getBytes().length;
    		}
    	}

    	if(m_ArrayBridgeName!=null){
    		for(int i = 0; i < m_ArrayBridgeName.size();i++){
    			len += 1;
    			len += m_ArrayBridgeName.get(i).getBytes().length;
    		}
    	}

    	if(m_ArrayServerName!=null){
    		for(int i = 0; i < m_ArrayServerName.size();i++){
    			len += 1;
    			len += m_ArrayServerName.get(i).getBytes().length;
    		}
    	}
    	
    	if(m_ArrayParkingName!=null){
    		for(int i = 0; i < m_ArrayParkingName.size();i++){
    			len += 1;
    			len += m_ArrayParkingName.get(i).getBytes().length;
    		}
    	}

    	if(m_ArrayGasStationName!=null){
    		for(int i = 0; i < m_ArrayGasStationName.size();i++){
    			len += 1;
    			len += m_ArrayGasStationName.get(i).getBytes().length;
    		}
    	}   	

    	return len;
    }
    /**
     * 把Byte解析成AfertLine的数据
     * @param abysBuffer
     * @param enginenif
     * @return
     */
    public boolean Analytical(ByteBuffer abysBuffer,
			NaviEngineInterface enginenif) {
		// Reads the counters, flag and lists in the same order getResult writes them, but starts
		// after the type byte, which the caller consumes.
		int len;
		boolean brel = false;
		// Any exception, such as reading past the end of the buffer, is logged and turned into
		// false; fields read before the failure keep their new values.
		try{
			//轻次数
			m_rLightNum = (short)abysBuffer.getShort();
			//收费道金额
			m_rChargeMoney = (short)abysBuffer.getShort();
	    	//收费的数目
			m_rChargeNum = (short)abysBuffer.getShort();
    		//收费道是否存在
			m_oChargeExits = abysBuffer.get()==(byte)0?true:false;	
			//是否需要切换路
			m_rChargeRoadNum = (short)abysBuffer.getShort();
    		//隧道或者桥的凯乐连线的条数
			m_rBridgeNum = (short)abysBuffer.getShort();	
			//服务区数目
			m_rServerNum = (short)abysBuffer.getShort();
			//停车场数目
			 m_rParking = (short)abysBuffer.getShort();
			//加油站数目
			m_rGasStationNum = (short)abysBuffer.getShort();

			//收费站点名字
			len = abysBuffer.get();
			// A count of 0 leaves the list as it was. Each name is a one-byte length followed by
			// that many bytes decoded by getUTF, e.g. count 2 with lengths 3 and 6 consumes
			// 1+1+3+1+6 = 12 bytes.
			if(len > 0){
				// A fresh list replaces any earlier one, so calling Analytical twice does not
				// merge names from the two buffers.
				m_ArrayChargeName = new ArrayList<String>(4);
				for(int i = 0; i < len;i++){	
					String prestr = abysBuffer.getUTF(abysBuffer.get());
					m_ArrayChargeName.add(prestr);
				}
			}

        	//切换路的名字
			len = abysBuffer.get();
			if(len > 0){
				m_ArrayChangeRoadName = new ArrayList<String>(4);
				for(int i = 0; i < len;i++){	
					String prestr = abysBuffer.getUTF(abysBuffer.get());
					m_ArrayChangeRoadName.add(prestr);
				}
			}

			
			//切换输焦点的名字
			len = abysBuffer.get();
			if(len > 0){
				m_ArrayAfertRoadName = new ArrayList<String>(4);
				for(int i = 0; i < len;i++){	
					String prestr = abysBuffer.getUTF(abysBuffer.get());
					m_ArrayAfertRoadName.add(prestr);
				}
			}
			//桥隧连线
			len = abysBuffer.get();					
			if(len > 0){
				m_ArrayBridgeName = new ArrayList<String>(4);
		    	for(int i = 0; i < len;i++){
		    		String prestr = abysBuffer.getUTF(abysBuffer.get());
		    		m_ArrayBridgeName.add(prestr);

		    	}
			}
			//服务区
			len = abysBuffer.get();				
			if(len > 0){
				m_ArrayServerName = new ArrayList<String>(4);
				for(int i = 0; i < len;i++){	
					String prestr = abysBuffer.getUTF(abysBuffer.get());
					m_ArrayServerName.add(prestr);
				}
			}
		
			//停车场
			len = abysBuffer.get();				
			if(len > 0){
				m_ArrayParkingName = new ArrayList<String>(4);
				for(int i = 0; i < len;i++){	
					String prestr = abysBuffer.getUTF(abysBuffer.get());
					m_ArrayParkingName.add(prestr);
				}
			}	
						
			//加油站
			len = abysBuffer.get();				
			if(len > 0){
				m_ArrayGasStationName = new ArrayList<String>(4);
				for(int i = 0; i < len;i++){	
					String prestr = abysBuffer.getUTF(abysBuffer.get());
					m_ArrayGasStationName.add(prestr);
				}
			}				
			// From version 4.6 the block ends with a short length and that many bytes of limit
			// text; a length of 0 or less stores null.
			if(m_bDataFloat >= 4.6f)
			{
				//限制点			
				len = abysBuffer.getShort();				
				if(len > 0){		
					m_LimitWord = abysBuffer.getUTF(len);
					Log.d("navi_dev"," LimitWord = "+m_LimitWord);
				}
				else{
					m_LimitWord = null;
					Log.d("navi_dev"," LimitWord 没有");
				}
			}
			// Reached only when every read above has completed without an exception.
			brel =true;
			
		}catch (Exception e) {
				NaviManager.getInstance().writeNaviPathLog("AfterLine toMath Analytical NO.0 ");
				brel =false;
				e.printStackTrace();
		}

		return brel;
	}
    /**
     * 获取到byte 的AfertLine 数据
     * @return
     */
    public byte[] getResult() {
    	// The buffer is exactly getLength() bytes, so any field added here needs a matching term
    	// in getLength or the writes will not fit.
    	ByteBuffer abyBuffer = ByteBuffer
				.wrap(new byte[getLength()]);
    	
		abyBuffer.put(m_bDataType);

    	abyBuffer.putShort(m_rLightNum);											
    	abyBuffer.putShort(m_rChargeMoney);											
    	abyBuffer.putShort(m_rChargeNum);											
    	// Writes the inverted flag byte: true becomes 0 and false becomes 1, matching how
    	// Analytical reads it back.
    	if(m_oChargeExits){	
    		abyBuffer.put((byte)0);	
    	}else
    		abyBuffer.put((byte)1);	
    	abyBuffer.putShort(m_rChargeRoadNum);											
    	abyBuffer.putShort(m_rBridgeNum);											
    	abyBuffer.putShort(m_rServerNum);	
    	abyBuffer.putShort(m_rParking);	
    	abyBuffer.putShort(m_rGasStationNum);	
    	
    	// A null list writes a single 0 count, which fills the one count byte getLength reserves.
    	// Otherwise it writes the list size, then each name's byte length followed by its bytes.
    	if(m_ArrayChargeName != null) {
    		abyBuffer.put(m_ArrayChargeName.size());
        	for(int i = 0; i < m_ArrayChargeName.size(); i++) {
        		abyBuffer.put(m_ArrayChargeName.get(i).getBytes().length);
            	abyBuffer.put(m_ArrayChargeName.get(i).getBytes());	
        	}	
        }else {
        	abyBuffer.put((byte)0);
        }
    	
    	if(m_ArrayChangeRoadName != null) {
    		abyBuffer.put(m_ArrayChangeRoadName.size());
        	for(int i = 0; i < m_ArrayChangeRoadName.size(); i++) {
        		abyBuffer.put(m_ArrayChangeRoadName.get(i).getBytes().length);
            	abyBuffer.put(m_ArrayChangeRoadName.get(i).getBytes());	
        	}	
        }else {
        	abyBuffer.put((byte)0);
        }
    	
    	if(m_ArrayAfertRoadName != null) {
    		abyBuffer.put(m_ArrayAfertRoadName.size());
        	for(int i = 0; i < m_ArrayAfertRoadName.size(); i++) {
        		abyBuffer.put(m_ArrayAfertRoadName.get(i).getBytes().length);
            	abyBuffer.put(m_ArrayAfertRoadName.get(i).getBytes());	
        	}	
        }else {
        	abyBuffer.put((byte)0);
        }
    	
    	if(m_ArrayBridgeName != null) {
    		abyBuffer.put(m_ArrayBridgeName.size());
        	for(int i = 0; i < m_ArrayBridgeName.size(); i++) {
        		abyBuffer.put(m_ArrayBridgeName.get(i).getBytes().length);
            	abyBuffer.put(m_ArrayBridgeName.get(i).getBytes());	
        	}	
        }else {
        	abyBuffer.put((byte)0);
        }
    	
    	if(m_ArrayServerName != null) {
    		abyBuffer.put(m_ArrayServerName.size());
        	for(int i = 0; i < m_ArrayServerName.size(); i++) {
        		abyBuffer.put(m_ArrayServerName.get(i).getBytes().length);
            	abyBuffer.put(m_ArrayServerName.get(i).getBytes());	
        	}	
        }else {
        	abyBuffer.put((byte)0);
        }

    	if(m_ArrayParkingName != null) {
    		abyBuffer.put(m_ArrayParkingName.size());
        	for(int i = 0; i < m_ArrayParkingName.size(); i++) {
        		abyBuffer.put(m_ArrayParkingName.get(i).getBytes().length);
            	abyBuffer.put(m_ArrayParkingName.get(i).getBytes());	
        	}	
        }else {
        	abyBuffer.put((byte)0);
        }
    	
    	if(m_ArrayGasStationName != null) {
    		abyBuffer.put(m_ArrayGasStationName.size());
        	for(int i = 0; i < m_ArrayGasStationName.size(); i++) {
        		abyBuffer.put(m_ArrayGasStationName.get(i).getBytes().length);
            	abyBuffer.put(m_ArrayGasStationName.get(i).getBytes());	
        	}	
        }else {
        	abyBuffer.put((byte)0);
        }    
    	   
		// Returns only the bytes written so far, because ByteTools copies the backing array up to
		// the buffer's offset.
		return ByteTools.ByteBufferToByte(abyBuffer);
	}
    public byte[] getParser() {
    	return null;
    }
    //加油站的数目
    public void putGasStationNum(short snVal)
    {
    	// The count setters do not touch the matching name lists, so a count and its list size can
    	// differ; getResult writes both as they are.
    	m_rGasStationNum = snVal;
    }
    //加油站的名字
    public void putGasStationName(String name) {
    	// A null name is ignored, and the list is created on first use with an initial capacity of
    	// 4.
    	if(name != null) {
    		if(m_ArrayGasStationName == null) {
    			m_ArrayGasStationName = new ArrayList<String>(4);
    		}
    		m_ArrayGasStationName.add(name);
    	}
    }
    //停车场数目
    public void putParkingNumber(short snVal)
    {
    	m_rParking = snVal;
    }
    //停车场名字
    public void putParkingName(String name) {
    	if(name != null) {
    		if(m_ArrayParkingName == null) {
    			m_ArrayParkingName = new ArrayList<String>(4);
    		}
    		m_ArrayParkingName.add(name);
    	}
    }
    //服务区数目
    public void putServerNumber(short snVal)
    {
    	m_rServerNum = snVal;
    }
    //服务区的名字
    public void putServerName(String name) {
    	if(name != null) {
    		if(m_ArrayServerName == null) {
    			m_ArrayServerName = new ArrayList<String>(4);
    		}
    		m_ArrayServerName.add(name);
    	}
    }
    //桥隧连线的条数
    public void putBridgeNumber(short snVal)
    {
    	m_rBridgeNum = snVal;
    }
    //桥隧连线的名字
    public void putBridgeName(String name) {
    	if(name != null) {
    		if(m_ArrayBridgeName == null) {
    			m_ArrayBridgeName = new ArrayList<String>(4);
    		}
    		m_ArrayBridgeName.add(name);
    	}
    }
    //切换输焦点的名字
    public void putAfertRoadName(String name) {
    	if(name != null) {
    		if(m_ArrayAfertRoadName == null) {
    			m_ArrayAfertRoadName = new ArrayList<String>(4);
    		}
    		m_ArrayAfertRoadName.add(name);
    	}
    }
    //是否需要切换路的条数
     public void putChargeRoadNumber(short snVal)
    {
    	m_rChargeRoadNum = snVal;
    }
    //切换路的名字
    public void putChargeRoadName(String name) {
    	if(name != null) {
    		if(m_ArrayChangeRoadName == null) {
    			m_ArrayChangeRoadName = new ArrayList<String>();
    		}
    		m_ArrayChangeRoadName.add(name);
    	}
    }
    //是否有收费站点
     public void putChargeExits(boolean abVal)
    {
    	m_oChargeExits = abVal;
    }
    //收费站点的数目
     public void putChargeNumber(short snVal)
    {
    	m_rChargeNum = snVal;
    }
    //收费站点的名字
    public void putChargeName(String name) {
    	if(name != null) {
    		if(m_ArrayChargeName == null) {
    			m_ArrayChargeName = new ArrayList<String>(4);
    		}
    		m_ArrayChargeName.add(name);
    	}
    }
    //收费站点的费用
     public void putChargeMoney(short snVal)
    {
    	m_rChargeMoney = snVal;
    }
    //信号灯的数目
     public void putLightNumber(short snval)
     {
 		m_rLightNum = snval;
     }
     public void AddLightNumber()
     {
    	 // No upper bound: a short at 32767 wraps to -32768 on the next increment.
    	 m_rLightNum += 1;
     }
     public void deleteLightNumber()
     {
    	 // Floors the count at 0, e.g. 0 goes to -1 and is then reset to 0, so repeated deletes
    	 // never make it negative.
    	 m_rLightNum -= 1;
    	 if(m_rLightNum <0){
    		 m_rLightNum = 0;
    	 }
     }
}
