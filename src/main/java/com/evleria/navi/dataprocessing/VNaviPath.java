/*
 * Keeps the latest parsed BeamClass for each navigation ID, built by DatResult from a binary
 * reply. The reply is read in little-endian order: an int m_Time, a short record count, then that
 * many records of an int m_iDest and a byte m_iEvtCode, with m_Dest set to the sum of the m_iDest
 * values. A successful parse replaces the stored entry for the ID. A zero count, a non-positive
 * sum or an exception removes it. getBeamClass reads the map.
 */
package com.evleria.navi.dataprocessing;

import com.evleria.navi.pub.BeamClass;
import com.evleria.navi.pub.ByteBuffer;
import com.evleria.navi.pub.ByteOrder;
import com.evleria.navi.pub.GemoPoint;
import com.evleria.navi.pub.Tmc;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * VNaviPath.java
 * 文件描述：VNaviPath 类型
 */
public class VNaviPath{	
	/**
	 * One BeamClass per navigation ID; DatResult replaces or removes the entry.
	 */
	private Map<String, BeamClass>	m_BeamList		= new HashMap<String, BeamClass>(2,2);			//波分表
	private double				m_ndataVersion;			//数据版本号

	/**
	 * 构造函数
	 * @param strDataVersion
	 *            数据版本
	 */
	public VNaviPath(String strDataVersion) {
		// Throws NumberFormatException when the version text is not numeric, so the object is not
		// created.
		this.m_ndataVersion = Double.parseDouble(strDataVersion);
	}
	
	/********************************
	 *删除波分表
	 * @param nnaviID
	 ******************************/
	public void DeleteBeamClass(String nnaviID){
		if(m_BeamList.containsKey(nnaviID)){
			m_BeamList.remove(nnaviID);
		}
	}
	
	/********************************
	 *获得波分表
	 ******************************/
	public BeamClass getBeamClass(String key){
		return m_BeamList==null?null:m_BeamList.get(key);
	}
	
	/********************************
	 *解析波分数据
	 * @param data
	 * @return 
	 ******************************/
	public boolean DatResult(String nnaviID, GemoPoint oStartPos, GemoPoint oEndPos,byte[] data){
			try{
				// Only replies shorter than 32 bytes are checked for error text; longer ones go
				// straight to parsing.
				if(data.length >= 32){
				}else{
					String str = new String(data);
					if (str != null && str.startsWith("error=")) {	
						// This early return leaves any stored entry for nnaviID in place.
						return false;
					}
				}
				BeamClass beamClass = new BeamClass();
				beamClass.m_StartPos = oStartPos;
				beamClass.m_EndPos = oEndPos;
				ByteBuffer bf = ByteBuffer.wrap(data);
				bf.order(ByteOrder.LITTLE_ENDIAN);
				beamClass.m_PathTime=System.currentTimeMillis();
				beamClass.m_Time = bf.getInt();
				//几波
				beamClass.m_Len = bf.getShort();
				beamClass.mTmcList = new ArrayList<Tmc>(4);
				// A count of 0 means there are no records, so the old entry is dropped and
				// getBeamClass returns null for this ID.
				if (beamClass.m_Len != 0) {
					for (int i = 0; i < beamClass.m_Len; i++) {
						Tmc tmc = new Tmc();
						tmc.m_iDest = bf.getInt();
						tmc.m_iEvtCode = bf.get();
						// Example: two records with m_iDest 300 and 200 give m_Dest 500.
						beamClass.m_Dest += tmc.m_iDest;
						beamClass.mTmcList.add(tmc);
					}
				} else {// 长度为0时视为无效数据
					if (m_BeamList.containsKey(nnaviID)) {
						m_BeamList.remove(nnaviID);
					}
					return false;
				}
				// A sum of 0 or less is rejected the same way as a zero count.
				if(beamClass.m_Dest <= 0){
					if (m_BeamList.containsKey(nnaviID)) {
						m_BeamList.remove(nnaviID);
					}
					return false;
				}
				if (m_BeamList.containsKey(nnaviID)) {
					m_BeamList.remove(nnaviID);
				}
				this.m_BeamList.put(nnaviID, beamClass);
				return true;
			} catch (Exception e) {
				// Any exception while reading, such as data shorter than the count implies, also
				// drops the stored entry.
				e.printStackTrace();
				if (m_BeamList.containsKey(nnaviID)) {
					m_BeamList.remove(nnaviID);
				}
			}
			return false;
	}
}
