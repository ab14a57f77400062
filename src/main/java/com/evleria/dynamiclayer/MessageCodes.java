/*
 * Named integer status codes a layer service response can carry; zero is the success value and
 * each other constant is a distinct error number.
 */
package com.evleria.dynamiclayer;

public class MessageCodes {

    public static final int CODE_ZERO = 0; // 解析成功
    public static final int CODE_101 = 101; // 没有图层信息
    public static final int CODE_102 = 102; // 查询失败
    public static final int CODE_105 = 105; // 参数异常
    public static final int CODE_119 = 119; // 服务异常
    public static final int CODE_120 = 120; // 系统错误
    public static final int CODE_510 = 510; // 密钥有误
    public static final int CODE_511 = 511; // 签名有误
    public static final int CODE_512 = 512; // 密钥对应app不对

}
