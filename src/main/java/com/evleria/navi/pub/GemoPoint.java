/*
 * Represents a point with integer map coordinates, optional name, address and phone text, an ID,
 * and GPS speed, accuracy, bearing and time. Each coordinate setter keeps x, y, m_mapPoint and
 * m_ierrorCode in step, and getPointStatus reads them to judge whether the point is usable. Speed
 * is taken in km/h and held in m_Speed divided by 3.6.
 */
package com.evleria.navi.pub;

import com.evleria.maplet.Point2;

import java.io.Serializable;

public class GemoPoint implements Serializable {
	public static final int POINT_ERROR_CODE_1 = 1; // 点异常
	public static final int POINT_ERROR_CODE_0 = 0;// 点为上限 0

	public int m_iProcess;// 来源

	public int m_iType; // 类型(电子眼内核需要该参数,请不要做特殊修改,请不要做特殊修改)

	public Point2 m_mapPoint; // 地图点

	public String m_sName = "";// ""

	public String m_sAdress = "";

	public String m_sTel = "";

	public int m_ID;

	public double m_Speed;

	public float m_Accuracy;

	public float m_Bearing;

	public long m_Timer;

	public boolean simPoint = false;

	public int m_ierrorCode;

	public int x;
	public int y;
	public int mapid; //数据包id
	public int linkid;
	
	/**
	 * Speed is scaled back up by 3.6 because SetGemoPointProcess divides again, so m_Speed copies
	 * unchanged; mapid and linkid are not copied, and a null source leaves every field at its Java
	 * default, so the point reports as unusable.
	 */
	public GemoPoint(GemoPoint point) {
		if (point != null) {
			SetMapCoordinate(point.x, point.y, point.m_iType, point.m_iProcess);
			SetGemoPointSetNameL(point.m_sName, point.m_sAdress, point.m_sTel,
					point.m_ID);
			SetGemoPointProcess(point.m_Speed * 3600 / 1000, point.m_Accuracy,
					point.m_Bearing, point.m_Timer);
			simPoint = point.simPoint;
		}
	}

	/** 填充默认值 */
	public GemoPoint() {
		m_iType = 0;

		// -1 means no error is recorded, but getPointStatus still rejects the point while x and y
		// are 0.
		m_ierrorCode = -1;

	}
	public void clearData(){
		m_iType = 0;

		m_iProcess = 0;
		
		m_mapPoint = null; // 地图点
		x = 0;
		y = 0;
		// Code 0 makes a cleared point report as unusable; m_ID, m_Timer, simPoint, mapid and
		// linkid keep their values.
		m_ierrorCode = 0;
		m_sAdress = "";
		m_sName = "";
		m_sTel = "";
		m_Speed = 0;
		m_Accuracy = 0;
		m_Bearing = 0;
		
	}
	public GemoPoint(Point2 point) {

		m_iType = 0;

		m_ierrorCode = -1;

		this.SetMapCoordinate(point, 0, 0);
	}

	public GemoPoint(int x, int y) {

		m_iType = 0;

		m_ierrorCode = -1;

		this.SetMapCoordinate(x, y, 0, 0);
	}

	public GemoPoint(Point2 point, int iType, int iProgress) {
		m_iType = 0;
		m_ierrorCode = -1;

		this.SetMapCoordinate(point, iType, iProgress);
	}

	public GemoPoint(int x, int y, int iType, int iProgress) {

		m_iType = 0;

		m_ierrorCode = -1;

		this.SetMapCoordinate(x, y, iType, iProgress);
	}

	public Point2 getMapCoordinateToGemo() {
		if (m_mapPoint != null) {
			return m_mapPoint;
		}
		return null;
	}

	public void SetGemoPointSetNameL(String name, String Adress, String tel,
			int ntype) {
		if (name != null) {
			this.m_sName = name;
		}
		if (Adress != null) {
			this.m_sAdress = Adress;
		}
		if (tel != null) {
			this.m_sTel = tel;
		}
		// An ID of 0 keeps the current m_ID instead of clearing it.
		if (ntype != 0) {
			this.m_ID = ntype;
		}
	}

	public void SetGemoPointProcess(double speedgps, float Accuracygps,
			float Bearinggps, long timer) {
		double dGpsSpeed = speedgps * 1000 / 3600.0f;

		this.m_Speed = dGpsSpeed;
		this.m_Accuracy = Accuracygps;
		this.m_Bearing = Bearinggps;
		this.m_Timer = timer;
	}

	public void SetMapCoordinate(Point2 point2, int type, int progress) {

		this.m_iProcess = progress;
		m_ierrorCode = -1;
		this.m_iType = type;

		// A null point leaves the previous coordinates but still resets the error code to -1.
		if (point2 != null) {
			if (point2.x == 0 || point2.y == 0) {
				m_ierrorCode = POINT_ERROR_CODE_0;
			}
			// Negative coordinates are checked last so code 1 wins: (0, -5) gives 1.
			if (point2.x < 0 || point2.y < 0) {
				m_ierrorCode = POINT_ERROR_CODE_1;
			}
			m_mapPoint = new Point2(point2.x, point2.y);
			x = point2.x;
			y = point2.y;
		}

	}

	public void SetMapCoordinate(int nX, int nY, int type, int progress) {

		this.m_iProcess = progress;

		this.m_iType = type;
		m_ierrorCode = -1;
		if (nX == 0 || nY == 0) {
			m_ierrorCode = POINT_ERROR_CODE_0;
		}
		if (nX < 0 || nY < 0) {
			m_ierrorCode = POINT_ERROR_CODE_1;
		}
		m_mapPoint = new Point2(nX, nY);
		x = nX;
		y = nY;
	}

	public void SetMapFlowSource(int iLength,int iType) {
		this.m_iProcess = iLength;

		this.m_iType = iType;
	}

	public boolean getPointStatus() {

		if (m_ierrorCode == POINT_ERROR_CODE_0 || m_ierrorCode == POINT_ERROR_CODE_1) {
			return false;
		}

		// x and y are public and written directly elsewhere, such as by
		// GisToolSet.GetPointLineDist, so they are checked as well as the code.
		if (x <= 0 || y <= 0) {
			return false;
		}

		return true;
	}
	
	/**
	 * 
	 * equals A == B
	 * 
	 */
	public boolean equals(GemoPoint gemo){
		// This overloads rather than overrides equals(Object), so collections and Object-typed
		// calls do not use it; only x and y are compared.
		boolean same = false;
		if(gemo != null){
			if(gemo.x == x && gemo.y == y){
				same = true;
			}
		}
		
		return same;
	}

}
