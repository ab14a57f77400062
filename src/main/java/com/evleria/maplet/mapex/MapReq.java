package com.evleria.maplet.mapex;

/**
 * Describes one map data request. The byte constants name the kinds of data that can be requested.
 */
public class MapReq {
		public static final byte MGR	= 0x01;  // 管理信息: 地图版本号、几何数据的层数．．
		public static final byte LAYER  = 0x02;  // 层次信息: 该层次投影参数、结构描述．．
		public static final byte UNIT  =  0x03;  // 单元信息，单元范围、属性项描述
		
		public static final byte STR  	=  0x04;  // 单元数据，地图单元的层次结构关系.
		public static final byte MSHDATA  =  0x05;  // 矢量数据结构，矢量地图的几何图形数据
		
		public static final byte STRDATA  =  0x06;  // 注记数据结构，注记实体的层次结构信息
		public static final byte MTHDATA  =  0x07;  // 纹理数据，印刷符号\纹理图案像元
		
		/**
		 * Declared as int, so it can hold the byte codes above without casts.
		 */
		int	m_ReqType;			// 请求地图数据类型
		int	m_iLayerID;			// 请求地图所在的图层ID号
		int	m_iObjID;			// 地图对象ID号
		short m_iObjAssID;		// 与该地图对象关联的Part号
		int	m_iSize;			//  数据块的大小
}
