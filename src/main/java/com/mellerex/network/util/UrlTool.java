/*
 * Builds the key=value&key=value parameter strings for four batch uploads. Each starts with a
 * method name, then the app id and device fields read from NetStat, and ends with the JSON text
 * from JsonTool. Values are appended as their plain string form with no encoding, so a null field
 * shows up as null and JSON quotes and braces go through unchanged. NetStat.baseInfo must be set
 * before any call.
 */
package com.mellerex.network.util;

import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.model.Flow;
import com.mellerex.network.stat.NetStat;

import java.util.List;

public final class UrlTool
{
	private static final String TAG = "UrlTool";
	
	public static String getAppUseBatchUrlParams(List<AppUseInfo> mAppUseInfos){
		StringBuilder sBuilder = new StringBuilder();
		// Only the base batch also sends pixel, sdkVersion and a userNumber that is always empty.
		sBuilder.append("method=baseBatch").append("&applicationID=").append(NetStat.appId).append("&clientImei=")
				.append(NetStat.baseInfo.imei).append("&clientImsi=").append(NetStat.baseInfo.imsi).
				append("&clientType=").append(NetStat.baseInfo.model).append("&clientOsVersion=").
				append(NetStat.baseInfo.osVersion).append("&userNumber=").append("").append("&version=")
				.append(NetStat.baseInfo.appVersion).append("&pixel=").append(NetStat.baseInfo.pixel).append("&sdkVersion=").
				append(Constants.SDK_VERSION).append("&bases=").append(JsonTool.appUsesConvertJson(mAppUseInfos));
		// The bases value is the last parameter, so its JSON text runs to the end of the string.
		return sBuilder.toString();
	}

	public static String getEventBatchUrlParams(List<Event> mEvents){
		StringBuilder sBuilder = new StringBuilder();
		// Same device fields as the flow batch, in the same order, with the payload under events.
		sBuilder.append("method=eventBatch").append("&applicationID=").append(NetStat.appId).append("&clientImei=")
				.append(NetStat.baseInfo.imei).append("&clientImsi=").append(NetStat.baseInfo.imsi).
				append("&version=")
				.append(NetStat.baseInfo.appVersion).
				append("&clientOsVersion=").append(NetStat.baseInfo.osVersion).
				append("&clientType=").append(NetStat.baseInfo.model).
				append("&events=").append(JsonTool.eventsConvertJson(mEvents));
		return sBuilder.toString();
	}

	public static String getFlowBatchUrlParams(List<Flow> mFlows){
		StringBuilder sBuilder = new StringBuilder();
		sBuilder.append("method=flowBatch").append("&applicationID=").append(NetStat.appId).append("&clientImei=")
				.append(NetStat.baseInfo.imei).append("&clientImsi=").append(NetStat.baseInfo.imsi).
				append("&version=")
				.append(NetStat.baseInfo.appVersion).
				append("&clientOsVersion=").append(NetStat.baseInfo.osVersion).
				append("&clientType=").append(NetStat.baseInfo.model).
				append("&flows=").append(JsonTool.flowsConvertJson(mFlows));
		return sBuilder.toString();
	}

	public static String getActBatchUrlParams(List<ActInfo> mActInfos){
		StringBuilder sBuilder = new StringBuilder();
		// The activity batch leaves out clientOsVersion and clientType.
		sBuilder.append("method=activityBatch").append("&applicationID=").append(NetStat.appId).append("&clientImei=")
				.append(NetStat.baseInfo.imei).append("&clientImsi=").append(NetStat.baseInfo.imsi).
				append("&version=")
				.append(NetStat.baseInfo.appVersion).
				append("&activities=").append(JsonTool.actInfosConvertJson(mActInfos));
		return sBuilder.toString();
	}
}
