/*
 * Plain mutable record for one camera point: coordinates, type, speed limit, position along a line
 * and sound list.
 */
package com.evleria.navi.camera;

public class CamPoint{
	public int				x;						// 摄像头点x
	public int				y;						// 摄像头点y
	public int				type;					// 摄像头类型
	public short			z;
	public int				speed;					// 限速摄像头最大速度
	public int				pos;					// 当前点在当前线形成中的位置
	public int				prop;					// 当前点定位信息中的属性
	public int				SoundList[];
	public int				nLength;
};
