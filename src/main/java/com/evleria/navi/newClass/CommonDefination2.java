/*
 * Shared byte and int constants for the route protocol: result codes from route calculation,
 * content tags and bit-flag request codes a client sends, type bytes of the blocks sent back,
 * route-preference flags, lane arrow codes, camera kinds and single-display point kinds. Nothing
 * is computed here. The block type codes line up with the parsers in this package: CameraInfo
 * defaults its type byte to 5 and LaneInfo to 9.
 */
package com.evleria.navi.newClass;

/**
 * Result codes are 0 for success and 101 to 116 or 120 to 121 for failures, all within a signed
 * byte. Route type flags use the bits 0x1 to 0x20 and the property flags 0x100 to 0x400, so one
 * type and several properties can be ORed into one int without overlap; for example 0x2 | 0x400 =
 * 0x402.
 */
public class CommonDefination2
{
    /**
     * 路径计算结果成功
     */
    public static final byte RETURN_SUCCESS = 0;

    /**
     * 无路径引导
     */
    public static final byte RETURN_PATH_ERROR = 101;

    /**
     * 输入参数错误
     */
    public static final byte RETURN_PARAMETERS_ERROR = 102;

    /**
     * 数据已经重置
     */
    public static final byte RETURN_DATA_RESET = 103;

    /**
     * 客户端低版本
     */
    public static final byte RETURN_CLIENT_VERSION_LOW = 104;

    /**
     * 数据不存在
     */
    public static final byte RETURN_DATA_NOT_EXIST = 105;

    /**
     * 起点错误
     */
    public static final byte RETURN_START_ERROR = 106;

    /**
     * 途经点错误
     */
    public static final byte RETURN_VIA_ERROR = 107;

    /**
     * 终点错误
     */
    public static final byte RETURN_END_ERROR = 108;

    /**
     * 起点正好过路口
     */
    public static final byte RETURN_START_CROSS = 109;

    /**
     * 目的地正好过路口
     */
    public static final byte RETURN_END_CROSS = 110;

    /**
     * 途经点一正好过路口
     */
    public static final byte RETURN_VIA_1_CROSS = 111;

    /**
     * 途经点二正好过路口
     */
    public static final byte RETURN_VIA_2_CROSS = 112;

    /**
     * 途经点三正好过路口
     */
    public static final byte RETURN_VIA_3_CROSS = 113;

    /**
     * 起点和重点过近
     */
    public static final byte RETURN_START_END_NEAR = 114;

    /**
     * 起点和某一途经点过近
     */
    public static final byte RETURN_START_VIA_NEAR = 115;

    /**
     * 终点和某一途经点过近
     */
    public static final byte RETURN_END_VIA_NEAR = 116;

    /**
     * 高速路网不支持多点路径
     */
    public static final byte RETURN_DOES_NOT_SUPPORT_MANYVIA = 120;

    /**
     * 平台不支持
     */
    public static final byte RETURN_PLATFORM_ERROR = 121;

    /**
     * Content tags numbered 1 to 5; they are plain values, not bit flags.
     */
    public static final byte REQUEST_CONTENT_START = 1;
    public static final byte REQUEST_CONTENT_VIA = 2;
    public static final byte REQUEST_CONTENT_END = 3;
    public static final byte REQUEST_CONTENT_TIME = 4;
    public static final byte REQUEST_CONTENT_SPEED = 5;

    /**
     * Every request code after BASE is a distinct power of two, so several can be ORed into one
     * int and tested with a mask, while BASE, being 0, sets no bit. For example CAMERA | LANE =
     * 4096 + 65536 = 69632.
     */
    public static final int REQUEST_CODE_BASE = 0;
    public static final int REQUEST_CODE_DEFAULT = 1;
    public static final int REQUEST_CODE_ALONE_TRAFFIC_ROAD = 2;
    /**
     * Declared out of numeric order: the single-route values are 2 and 4, the multi-route values 8
     * and 16.
     */
    public static final int REQUEST_CODE_MANY_TRAFFIC_ROAD = 8;
    public static final int REQUEST_CODE_ALONE_PATH_ROAD = 4;
    public static final int REQUEST_CODE_MANY_PATH_ROAD = 16;
    public static final int REQUEST_CODE_PATH_DEFAULT = 32;
    public static final int REQUEST_CODE_PATH_CONFIG = 64;
    public static final int REQUEST_CODE_NAVI = 128;
    public static final int REQUEST_CODE_NAVI_ROUTEBOOK = 256;
    public static final int REQUEST_CODE_ROUTEBOOK_SECTION = 512;
    public static final int REQUEST_CODE_ROUTEBOOK = 1024;

    /**
     * Each flag from here to ALONEDISPLAY has an issued block code below with the same suffix,
     * such as REQUEST_CODE_CAMERA and LSSUED_CODE_CAMERA.
     */
    public static final int REQUEST_CODE_AFTER = 2048;
    public static final int REQUEST_CODE_CAMERA = 4096;
    public static final int REQUEST_CODE_TRFCSIGN = 8192;
    public static final int REQUEST_CODE_LIGHTS = 16384;
    public static final int REQUEST_CODE_CITY = 32768;
    public static final int REQUEST_CODE_LANE = 65536;
    public static final int REQUEST_CODE_ROADNETWORK = 131072;
    public static final int REQUEST_CODE_ALONEDISPLAY = 262144;

    /**
     * Block type bytes are sequential values 1 to 12, not flags, so a block carries exactly one.
     */
    public static final byte LSSUED_CODE_PATH = 1;// 路径（平台）
    public static final byte LSSUED_CODE_NAVI = 2; // 导航
    public static final byte LSSUED_CODE_ROUTEBOOK = 3;// 导航
    public static final byte LSSUED_CODE_AFTER = 4; // 仿真
    /**
     * CameraInfo's default type byte is this value.
     */
    public static final byte LSSUED_CODE_CAMERA = 5;// 电子眼（出现在 拼屏）
    public static final byte LSSUED_CODE_TRFCSIGN = 6;// 交通标志
    public static final byte LSSUED_CODE_LIGHTS = 7;// 路口灯光信息
    public static final byte LSSUED_CODE_CITY = 8;// 城市信息
    /**
     * LaneInfo's default type byte is this value.
     */
    public static final byte LSSUED_CODE_LANE = 9;// 车道信息
    public static final byte LSSUED_CODE_ROADNETWORK = 10;// 路网视口接口
    public static final byte LSSUED_CODE_ALONEDISPLAY = 11;// 单个显示接口
    /**
     * Has no request flag of the same name among the codes above.
     */
    public static final byte LSSUED_CODE_NAVIROUTE_MERGE = 12;

    /**
     * 高速优先
     */
    public static final int PATH_TYPE_HIGHTSPEED_PRIORITY = 0x20;

    /**
     * 时间优先
     */
    public static final int PATH_TYPE_TIME_SHORTEST = 0x2;

    /**
     * 距离最短
     */
    public static final int PATH_TYPE_ROUTE_SHORTEST = 0x4;

    /**
     * 系统推荐
     */
    public static final int PATH_TYPE_SYSTEM_RECOMMEND = 0x1;

    /**
     * 避免堵车
     */
    public static final int PATH_TYPE_AVOID_CONGESTION = 0x8;
    /**
     * 成本最低
     */
    public static final int PATH_TYPE_COST_LAST = 0x10;

    /**
     * 避免拥堵
     */
    public static final int PATH_PROPERTY_AVOID_CONGESTION = 0x100;

    /**
     * 成本最低
     */
    public static final int PATH_PROPERTY_COST_LAST = 0x200;

    /**
     * 不走高速
     */
    public static final int PATH_PROPERTY_NOT_GO_HIGHSPEED = 0x400;

    /**
     * 直行
     */
    public static final byte LANE_0 = 1;

    /**
     * 小左
     */
    public static final byte LANE_30 = 2;

    /**
     * 左
     */
    public static final byte LANE_60 = 3;

    /**
     * 大左
     */
    public static final byte LANE_90 = 4;

    /**
     * 掉头
     */
    public static final byte LANE_120 = 5;

    /**
     * Lane codes run 1 to 12, and the name suffix rises by 30 per step, so code n is named LANE_
     * followed by (n - 1) × 30; code 6 gives 150.
     */
    public static final byte LANE_150 = 6;

    /**
     * 小右
     */
    public static final byte LANE_180 = 7;

    /**
     * 大右
     */
    public static final byte LANE_210 = 8;

    /**
     * 右
     */
    public static final byte LANE_240 = 9;

    public static final byte LANE_270 = 10;

    public static final byte LANE_300 = 11;

    /**
     * Ends the lane codes at 12. The camera kinds that follow are a separate range, 1 to 4, and
     * the single-display kinds 1 to 9 are declared out of numeric order, so look them up by name.
     */
    public static final byte LANE_330 = 12;

    /**
     * 报警非法
     */
    public static final byte CAMERA_LLLEGAL = 1;

    /**
     * 监控摄像头
     */
    public static final byte CAMERA_MONITOR = 2;

    /**
     * 车道落摄像头
     */
    public static final byte CAMERA_LANE = 3;

    /**
     * 限速摄像头
     */
    public static final byte CAMERA_SPEED = 4;

    /**
     * 景点显示
     */
    public static final byte ALONEDISPLAY_SCENICSPOT = 8;

    /**
     * 桥梁
     */
    public static final byte ALONEDISPLAY_BRIDGE = 6;

    /**
     * 隧道
     */
    public static final byte ALONEDISPLAY_ENTANCE = 7;

    /**
     * 高速口
     */
    public static final byte ALONEDISPLAY_HIGHSPEEDROAD = 5;

    /**
     * 加油站
     */
    public static final byte ALONEDISPLAY_GASSTATION = 4;

    /**
     * 服务区
     */
    public static final byte ALONEDISPLAY_SERVICE = 3;

    /**
     * 停车场
     */
    public static final byte ALONEDISPLAY_PARKCAR = 2;

    /**
     * 收费站
     */
    public static final byte ALONEDISPLAY_TOLL = 1;

    /***
     * 搜索
     */
    public static final byte ALONEDISPLAY_PLACE = 9;
}
