/*
 * Keeps the last route-planning error code in one shared instance, created on first use, and turns
 * that code into a user-facing Chinese message. SetPathFinderErrorCode stores the code together
 * with a flag, and the flag picks which of two code tables GetPathFinderErrorStr uses. Reading the
 * string resets the stored code to -1, so each stored code yields its own message only once.
 */
package com.evleria.navi.pub;

/*
 * 内部参数传递
 * */
public class InternalParamterPass {
	
	private static InternalParamterPass m_pInterParamPass = null;
	
	private boolean m_CodeType = false;						//错误编码规则
	
	private int		m_iPathFinderErrorCode;
	
	/**
	 * Creates the instance on the first call and returns that same instance on every later call.
	 */
	public static InternalParamterPass getInstance(){
		if(m_pInterParamPass == null)
			m_pInterParamPass = new InternalParamterPass();
		return m_pInterParamPass;
	}
	
	public void SetPathFinderErrorCode(int iErrorCode, boolean CodeType){
		m_CodeType = CodeType;
		m_iPathFinderErrorCode = iErrorCode;
	}
	
	public int GetPathFinderErrorCode(){
		return m_iPathFinderErrorCode;
	}
	
	public String GetPathFinderErrorStr(){
		String PathFinderErrorStr = null;
		// True selects the table for code 0 and codes 103 to 121, and false selects the table for
		// codes 2205 to 2403. Any code the chosen table does not list, including -1, falls to the
		// generic failure text.
		if(m_CodeType == true){
			switch( m_iPathFinderErrorCode ){
				case 0:
					PathFinderErrorStr = "路线计算成功";
					break;
				case 103:
					PathFinderErrorStr = "服务端数据更新中,请稍后再试";
					break;
				case 104:
					PathFinderErrorStr = "客户端版本过低,请更新至最新版本后重试";
					break;
				case 105:
					PathFinderErrorStr = "当前请求的数据不存在";
					break;
				case 106:
					PathFinderErrorStr = "您所选起点经纬度错误,请重新选择";
					break;
				case 107:
					PathFinderErrorStr = "您所选途经点经纬度错误,请重新选择";
					break;
				case 108:
					PathFinderErrorStr = "您所选终点经纬度错误,请重新选择";
					break;
				case 109:
					PathFinderErrorStr = "您所选起点超出路线规划有效范围，无法规划路线";
					break;
				case 110:
					PathFinderErrorStr = "您所选目的地超出路线规划有效范围，无法规划路线";
					break;
				case 111:
					PathFinderErrorStr = "您所选途经点超出路线规划有效范围，无法规划路线";
					break;
				case 114:
					PathFinderErrorStr = "您所选起点终点距离过近,请重新选择";
					break;
				case 115:
					PathFinderErrorStr = "您所选起点途经点距离过近,请重新选择";
					break;
				case 116:
					PathFinderErrorStr = "您所选途经点终点距离过近,请重新选择";
					break;
				case 120:
					PathFinderErrorStr = "您当前版本不支持多个途经点规划,请重新选择";
					break;
				case 121:
					PathFinderErrorStr = "您当前版本请求平台错误,请更新版本";
					break;
				default:
					PathFinderErrorStr = "路线计算失败,请重新尝试!";
					break;
			}
		}else{
			switch( m_iPathFinderErrorCode ){
				case 2205:
					PathFinderErrorStr = "您所选出发地超出路线规划有效范围，无法规划路线";
					break;
				case 2206:
					PathFinderErrorStr = "您所选目的地超出路线规划有效范围，无法规划路线";
					break;
				case 2207:
					PathFinderErrorStr = "您所选途经点超出路线规划有效范围，无法规划路线";
					break;
				case 2401:
					PathFinderErrorStr = "您所选起点经纬度错误,请重新选择";
					break;
				case 2402:
					PathFinderErrorStr = "您所选终点经纬度错误,请重新选择";
					break;
				case 2403:
					PathFinderErrorStr = "您所选途经点经纬度错误,请重新选择";
					break;
				default:
					PathFinderErrorStr = "路线计算失败,请重新尝试!";
					break;
			}
		}
		// For example, code 108 with flag true gives the end-point coordinate message once. A
		// second read without a new Set call then gives the generic failure text.
		m_iPathFinderErrorCode = -1;
		return PathFinderErrorStr;
	}

}
