package com.evleria.navi.camera;

/**
 * One decoded 21-byte camera record; search results are copies of the cached ones.
 */
class TrafficCameraInfo {
	int iPosid;
	short type;		//cam type
	short speed;	//cam speeed
	int iX;
	int iY;
	
	int angle;
	int dir;
	int level;
	int roadtype;
}
