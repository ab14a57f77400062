/*
 * Node of the spatial index read by TrafficCamera: a nonzero mesh ID marks a leaf of camera
 * records, zero an interior node; sub-nodes load lazily.
 */
package com.evleria.navi.camera;

import com.evleria.navi.pub.ArrayList;
import com.evleria.navi.pub.MapEnvelope;

class SpcSTRNode {
	int m_iMeshID;// 非0表示真实MESHID（叶节点），0表示中间节点
	int m_iPos;// 数据或子节点在文件中的位置
	int m_iSize;// 对于真实MESHID，表示数据大小，对于非真实MESHID，表示包含的子节点的数量
	MapEnvelope m_Envlope;
	ArrayList m_pSubNodeList;// 子节点列表

	@Override
	public String toString() {
		return m_iPos + "," + m_iSize + "," + m_iMeshID + ","
				+ m_Envlope.toString();
	}
}
