/*
 * An abstract Activity base that holds two sets of integer result codes and two callback type
 * codes, which subclasses receive through one abstract callback.
 */
package com.evleria.navi.data;

import android.app.Activity;

public abstract class MapFormBase extends Activity
{
    /**
     * Both code sets start at 0 and reuse values, so a result code alone is ambiguous.
     */
    public static final int NAVI_PATHFIND_START = 0;
    public static final int NAVI_PATHFIND_SUCCESS = 1;
    public static final int NAVI_PATHFIND_TOO_CLOSE = 2;
    public static final int NAVI_PATHFIND_ERROR = 3;
    public static final int NAVI_PATHFIND_NETWORK = 4;
    public static final int NAVI_PATHFIND_RN = 5;
    public static final int NAVI_PATHFIND_CANCELED = 6; // 路线规划取消

    public static final int NAVI_BIND_END = 0;
    public static final int NAVI_BIND_OK = 1;
    public static final int NAVI_BIND_OFFROUTE = 2;
    public static final int NAVI_BIND_RENAVI = 3;
    public static final int NAVI_BIND_GPSFAIL = 4;
    
    public static final int NAVI_CB_TYPE_PATH = 0;
    public static final int NAVI_CB_TYPE_BIND = 1;
    
    /**
     * Subclasses implement this; the type argument tells which set to read the result code
     * against.
     */
    public abstract void VNCallBack(int type, int result);
}
