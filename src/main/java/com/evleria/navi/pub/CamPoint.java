/*
 * Holds one camera point record with a type, a position ID and a list of numeric voice IDs, and
 * converts it to and from a byte layout. Analytical fills the fields from a stream, and getResult
 * writes the same layout back: a type byte, a 4-byte position ID, a count byte, then each voice ID
 * as a length byte followed by its decimal digits. getLength sizes the output array for getResult,
 * so the two must agree on this layout.
 */
package com.evleria.navi.pub;

import android.util.Log;

import com.evleria.NaviManager;
import com.evleria.navi.dataprocessing.NaviEngineInterface;
import com.evleria.navi.newClass.ByteTools;

import java.io.UnsupportedEncodingException;

public class CamPoint {

	public int x;

	public int y;

	public int m_iPosID;

	public int m_iIcon;

	public int m_iSpeed;

	public int m_iLength;

	public int[] m_iSoundList;

	public byte m_iType;

	public void Free() {
		m_iPosID = 0;

		m_iType = 0;

		m_iSoundList = null;
		m_iLength = 0;
		m_iSpeed = 0;
		m_iIcon = 0;
		x = 0;
		y = 0;
	}
	
	/**
	 * The header is 6 bytes, and each voice ID adds its decimal string length plus one length
	 * byte, so IDs 315 and 7 give 6 + 4 + 2 = 12.
	 */
	public int getLength() {  //电子眼传输至内核长度。
		int length = 1+4+1;//地图传来的电子眼语音数量

		for (int i = 0; i < m_iLength; i++) {

			String hex = m_iSoundList[i] + "";
			if (hex == null || hex.equals("")) {
				length++;// 为了语音无需播报也必须传一个标记无语音的 1 字节
			} else {
				length += hex.length() + 1;
			}
		}
		return length;
	}

	public boolean Analytical(ByteBuffer dis, NaviEngineInterface engine) {
		try {
			Log.d("navidev" ," camera start");
			m_iType = (byte) (dis.get() );
			m_iPosID = dis.getInt();
			m_iLength = dis.get();

			// A count of 0 returns at once and leaves m_iSoundList as it was.
			if (m_iLength == 0) {
				return true;
			}

			m_iSoundList = new int[m_iLength];
			
			StringBuffer sb = new StringBuffer();
			
			for (int i = 0; i < m_iLength; i++) {
				int textLen = dis.get();
				String soundText = dis.getUTF(textLen);
				
				m_iSoundList[i] = Integer.parseInt(soundText);
				sb.append(" " + m_iSoundList[i]);
			}
			Log.d("navidev", " Sound = " + sb.toString());
		} catch (Exception e) {
			// Any read or parse failure, such as non-digit text, lands here and returns false with
			// the fields partly filled.
			NaviManager.getInstance().writeNaviPathLog("CameraPoint toMath Analytical NO.0 ");
			
			e.printStackTrace();
			return false;
		}
		return true;
	}
	
	public byte[] getResult(){     //传至内核
		byte[] fin_arr = new byte[getLength()];
		ByteBuffer byteBuffer = ByteBuffer.wrap(fin_arr);
		byteBuffer.order(ByteOrder.LITTLE_ENDIAN);
		
		byteBuffer.put(m_iType);
		
		byteBuffer.putInt(m_iPosID);
		
		byteBuffer.put(m_iLength);

		// Each ID is written as a UTF-8 digit string with its byte count in front, matching what
		// Analytical reads.
		for (int i = 0; i < m_iLength; i++){
			String hex = m_iSoundList[i] + "";
			if (hex == null || hex.equals("")) {
				byteBuffer.put(0);// 无语音值处理
			} else {
				byte[] temp = null;
				try {
					temp = hex.getBytes("UTF-8");
				} catch (UnsupportedEncodingException e1) {
					e1.printStackTrace();
				}
				byteBuffer.put((byte) temp.length);
				byteBuffer.put(temp);
			}
			
		}
		return ByteTools.ByteBufferToByte(byteBuffer);
	}
}
