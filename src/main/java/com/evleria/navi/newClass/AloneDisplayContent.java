/*
 * Holds a list of display records and converts them between bytes and objects. Each record has a
 * type, position, title, detail, icon and distance. Analytical reads a short count and then parses
 * that many AloneDisplay records in turn. getResult writes the type byte, the count and each
 * record's bytes into a little-endian buffer sized by getLength.
 */
package com.evleria.navi.newClass;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;

import java.util.ArrayList;
import java.util.List;

public class AloneDisplayContent {
	public byte m_bDataType = 0xB; // the block type LineInfo reads before the count
	/**
	 * Holds the count that Analytical reads and getResult writes; nothing here updates it from the
	 * list size.
	 */
	public short m_rLen;
	public List<AloneDisplay> m_ArrayAloneDisplay = null;
	class AloneDisplay {
		public byte m_bType;
		public short m_rPos;  // 弹窗提示的点
		public String m_uTitle;
		public String m_uDetail;
		public byte m_bIcon;
		public short m_rDistance;
		public void Free() {
			m_bType = 0;
		    m_rPos = 0; 
		    m_uTitle = null; 

		    m_uDetail = null; 

		    m_bIcon = 0; 

		    m_rDistance = 0; 

		}
		/**
		 * The 8 fixed bytes are type 1, position 2, two length bytes, icon 1 and distance 2. E.g.
		 * title "ab" and detail "xyz", one byte per character, give 8+2+3 = 13.
		 */
		public int getLength() {
			int iTotalLen = 8;
			
		    if(m_uTitle != null)
		    	iTotalLen += m_uTitle.getBytes().length;
		    if(m_uDetail  != null)
		    	iTotalLen += m_uDetail.getBytes().length;
		    
			return iTotalLen;
		}
		/**
		 * Reads the fields in the order getAloneDisplayComper writes them, in whatever byte order
		 * the caller's buffer uses.
		 */
		public boolean Analytical(ByteBuffer abysBuffer,
		NaviEngineInterface enginenif) {
			int len;
			boolean brel = false;
			
			try{
				m_bType = (byte)abysBuffer.get();
				
				m_rPos =  (short)abysBuffer.getShort();
						 
				len = abysBuffer.get();
				
				// get() reads the length byte unsigned (0 to 255). A zero length skips the text, and
				// the field keeps its previous value.
				if (len > 0) {
					m_uTitle = abysBuffer.getUTF(len);
				}	
				
				len = abysBuffer.get();
				if (len > 0) {
					m_uDetail = abysBuffer.getUTF(len);
				}
				m_bIcon =  (byte)abysBuffer.get();
				m_rDistance = (short)abysBuffer.getShort();
				brel = true;
			
				
			}catch (Exception e) {
				NaviManager.getInstance().writeNaviPathLog("AloneDisplay toMath Analytical NO.0 ");
				brel = false;
				e.printStackTrace();
			}
			
			return brel;
		}
		
		public byte[] getAloneDisplayComper() {
			// Sized by getLength, so the fixed bytes and text lengths written below must stay in
			// step with that method.
			ByteBuffer abyBuffer = ByteBuffer.wrap(new byte[getLength()]);
			abyBuffer.order(ByteOrder.LITTLE_ENDIAN);
			abyBuffer.put(m_bType);
			abyBuffer.putShort(m_rPos);
			
			
			if(m_uTitle != null) {
				abyBuffer.put(m_uTitle.getBytes().length);
				abyBuffer.put(m_uTitle.getBytes());
			}
			else {
				abyBuffer.put((byte)0);
			}
			
			if(m_uDetail != null) {
				abyBuffer.put(m_uDetail.getBytes().length);
				abyBuffer.put(m_uDetail.getBytes());
			}
			else {
				abyBuffer.put((byte)0);
			}
			
			abyBuffer.put(m_bIcon);
			
			abyBuffer.putShort(m_rDistance);
			
			return ByteTools.ByteBufferToByte(abyBuffer);
		}
		
	};
	public void Free() {
		m_bDataType = 0;
		m_rLen = 0;
		for (int i = 0; i < m_rLen; i++) {
			m_ArrayAloneDisplay.get(i).Free();
		}

		if(m_rLen > 0)
			m_ArrayAloneDisplay.clear();
		m_ArrayAloneDisplay = null;
	}
	/**
     * 获取本地的数据的总长度
     * @return
     */
    public int getLength()
    {
    	int len = 3;//数据类别，弹窗数目
    	// E.g. two records of 13 and 8 bytes give 3+13+8 = 24.
    	if(m_ArrayAloneDisplay != null) {
    		for(int i = 0; i < m_ArrayAloneDisplay.size();i++){
    			len += m_ArrayAloneDisplay.get(i).getLength() ;
    		}
    	}
    	return len;
    }
    /**
     * 把Byte解析成AloneDisplayContent的数据
     * @param abysBuffer
     * @param enginenif
     * @return
     */
	public boolean Analytical(ByteBuffer abysBuffer,
			NaviEngineInterface enginenif) {
		boolean brel = false;
		try{
			// The list is replaced on each call, and the records parsed before a failing one stay
			// in it.
			m_ArrayAloneDisplay = new ArrayList<AloneDisplay>(4);
			m_rLen = (short)abysBuffer.getShort();
						 
			for (int i = 0; i < m_rLen; i++) {
				AloneDisplay day = new AloneDisplay();
				brel = day.Analytical(abysBuffer, enginenif);
				// The first record that fails stops parsing and returns false without reading the
				// rest of the buffer.
				if(!brel){
					return brel;
				}
				m_ArrayAloneDisplay.add(day);			
			}
			brel = true;
		}catch (Exception e) {
			NaviManager.getInstance().writeNaviPathLog("AloneDisplayContent toMath Analytical NO.0 ");
			brel = false;
			e.printStackTrace();
		}
		return brel;
	
	}
	
	/**
     * 获取到byte 的AloneDisplayContent 数据
     * @return
     */
    public byte[] getResult() {
    	ByteBuffer abyBuffer = ByteBuffer.wrap(new byte[getLength()]);       
    	abyBuffer.order(ByteOrder.LITTLE_ENDIAN);
    	abyBuffer.put(m_bDataType);
    	// Writes m_rLen, not the list size, so the two must match for Analytical to read the same
    	// number of records back.
    	abyBuffer.putShort(m_rLen);
    	if(m_ArrayAloneDisplay != null){
    		for(int i = 0; i < m_ArrayAloneDisplay.size();i++){
    			abyBuffer.put(m_ArrayAloneDisplay.get(i).getAloneDisplayComper());
    		}
    	}  
		return ByteTools.ByteBufferToByte(abyBuffer);
	}
}
