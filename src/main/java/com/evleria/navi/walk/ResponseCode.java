/*
 * Groups integer status codes as constants: 101 to 125 for one server's specially handled states,
 * 500 to 504 for general server failures, 900 to 907 for fetch and network errors, and 1000 to
 * 1004 for authorization errors. It holds no logic; callers compare the codes they receive against
 * these values.
 */
package com.evleria.navi.walk;

/**
*
* 服务器返回异常码信息
*
*/
public class ResponseCode {
//	从市政服务器返回的状态(特殊处理)
	
	public final static int SERV_RES_101 = 101;
	/**
	 * Codes 101 to 123 carry no description in this class, unlike the 500 and 900 ranges.
	 */
	public final static int SERV_RES_102 = 102;
	public final static int SERV_RES_103 = 103;
	public final static int SERV_RES_104 = 104;
	public final static int SERV_RES_105 = 105;
	public final static int SERV_RES_106 = 106;
	public final static int SERV_RES_107 = 107;
	public final static int SERV_RES_108 = 108;
	public final static int SERV_RES_109 = 109;
	public final static int SERV_RES_110 = 110;
	
	public final static int SERV_RES_111 = 111;
	public final static int SERV_RES_112 = 112;
	public final static int SERV_RES_113 = 113;
	public final static int SERV_RES_114 = 114;
	public final static int SERV_RES_115 = 115;
	public final static int SERV_RES_116 = 116;
	public final static int SERV_RES_117 = 117;
	public final static int SERV_RES_118 = 118;
	public final static int SERV_RES_119 = 119;
	public final static int SERV_RES_120 = 120;
	
	public final static int SERV_RES_121 = 121;
	public final static int SERV_RES_122 = 122;
	public final static int SERV_RES_123 = 123;
	/**
	 * No constant exists for 124; the sequence jumps from 123 to 125.
	 */
	public final static int SERV_RES_125 = 125;
//	从新服务器器返回的状态(一般处理)
	/**
	 * 导航服务器故障
	 */
	public final static int SERV_RES_500 = 500;
	/**
	 * 无法提供服务
	 */
	public final static int SERV_RES_501 = 501;
	/**
	 * 无匹配数据
	 */
	public final static int SERV_RES_502 = 502;
	/**
	 * 无合法数据
	 */
	public final static int SERV_RES_503 = 503;
	/**
	 * 无合法起点
	 */
	public final static int SERV_RES_504 = 504;
	
//	VNaviDataFetcher
	/**
	 * 没有满足条件的结果
	 */
	public final static int SERV_RES_900 = 900;
	/**
	 * 无法连接网络
	 */
	public final static int SERV_RES_901 = 901;
	/**
	 * 网络连接超时
	 */
	public final static int SERV_RES_902 = 902;
	/**
	 * 网络包头解析出错
	 */
	public final static int SERV_RES_903 = 903;
	/**
	 * 网络包体解析出错
	 */
	public final static int SERV_RES_904 = 904;
	/**
	 * 数据不合法
	 */
	public final static int SERV_RES_905 = 905;
	/**
	 * 支持有弹出框提示
	 */
	public final static int SERV_RES_906 = 906;
	/**
	 * 没有符合条件的道路信息
	 */
	public final static int SERV_RES_907 = 907;
	
	/**
	 * Authorization codes start at 1000, above every server and fetch code here, so none of the
	 * ranges in this class overlap.
	 */
	public final static int SERV_RES_AUTH_ERROR_KEY = 1000;
	public final static int SERV_RES_AUTH_ERROR_REJECT = 1001;
	public final static int SERV_RES_AUTH_ERROR_PACKAGE_NAME = 1002;
	public final static int SERV_RES_AUTH_ERROR_SIGNATURE_SHA1 = 1003;
	public final static int SERV_RES_AUTHORIZE_ERROR_OTHER = 1004;
	
}
