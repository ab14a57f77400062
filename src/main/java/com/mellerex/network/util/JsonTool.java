/*
 * Turns lists of statistics records into JSON text for the upload parameters that UrlTool builds,
 * each wrapped as one object holding one array under a fixed key. A null or empty list, or any
 * exception while building, gives a fixed literal string instead, so callers always get text back.
 * jsonFilter cleans string fields before they go in, and isSuccess reads a server reply.
 */
package com.mellerex.network.util;

import com.mellerex.network.model.ActInfo;
import com.mellerex.network.model.AppUseInfo;
import com.mellerex.network.model.Event;
import com.mellerex.network.model.Flow;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class JsonTool
{
	private static final String TAG = "JsonTool";
	
	public static String flowsConvertJson(List<Flow> mFlows){
		// The early return and the fallback below are literal strings with an unquoted key, not
		// output of JSONObject.
		if(mFlows == null || mFlows.size() == 0)
			return "{flows:[]}";
		
		JSONObject oJsonObject = new JSONObject();
		String sBigJson = "{flows:[]}";
		try{
			JSONArray array = new JSONArray();
			oJsonObject.put("flows", array);
			
			int sum = mFlows.size();
			for(int i=0;i<sum;i++){
				JSONObject t = new JSONObject();
				// Flow fields go in unfiltered, unlike the string fields of the other lists.
				t.put("flowType", mFlows.get(i).flowType);
				t.put("flowSendValue", mFlows.get(i).flowSendValue);
				t.put("flowRecieveValue", mFlows.get(i).flowRecieveValue);
				t.put("createTime", mFlows.get(i).createTime);
				t.put("netType", mFlows.get(i).netType);
				array.put(t);
			}
			sBigJson = oJsonObject.toString();
		}catch(Exception e){
		}
		return sBigJson;
	}

	public static String eventsConvertJson(List<Event> mEvents){
		if(mEvents == null || mEvents.size() == 0)
			return "{events:[]}";
		
		JSONObject oJsonObject = new JSONObject();
		String sBigJson = "{events:[]}";
		try{
			JSONArray array = new JSONArray();
			oJsonObject.put("events", array);
			
			int sum = mEvents.size();
			for(int i=0;i<sum;i++){
				JSONObject t = new JSONObject();
				t.put("eventID", jsonFilter(mEvents.get(i).eventID));
				t.put("eventDesc", jsonFilter(mEvents.get(i).eventDesc));
				// JSON keys differ from field names here: remark2 becomes otherMsg and remark1
				// becomes subEvent.
				t.put("otherMsg", jsonFilter(mEvents.get(i).remark2));
				t.put("createTime", jsonFilter(mEvents.get(i).createTime));
				t.put("subEvent", jsonFilter(mEvents.get(i).remark1));
				array.put(t);
			}
			sBigJson = oJsonObject.toString();
		}catch(Exception e){}
		return sBigJson;
	}

	public static String appUsesConvertJson(List<AppUseInfo> mAppUseInfos){
		
		if(mAppUseInfos == null || mAppUseInfos.size() == 0)
			return "{bases:[]}";
		
		JSONObject oJsonObject = new JSONObject();
		String sBigJson = "{bases:[]}";
		try{
			JSONArray array = new JSONArray();
			oJsonObject.put("bases", array);
			
			int sum = mAppUseInfos.size();
			for(int i=0;i<sum;i++){
				JSONObject t = new JSONObject();
				// Keys are sent exactly as spelled here, and they need not match the field names.
				t.put("runStartTtime", jsonFilter(mAppUseInfos.get(i).runStartTime));
				t.put("runEndTime", jsonFilter(mAppUseInfos.get(i).runEndTime));
				t.put("internetAsserssType", jsonFilter(mAppUseInfos.get(i).accessType));
				array.put(t);
			}
			
			sBigJson = oJsonObject.toString();
		}catch(Exception e){}
		return sBigJson;
	
	}

	public static String actInfosConvertJson(List<ActInfo> mActInfos){
		
		if(mActInfos == null || mActInfos.size() == 0)
			return "{activities:[]}";
		
		JSONObject oJsonObject = new JSONObject();
		String sBigJson = "{activities:[]}";
		try{
			JSONArray array = new JSONArray();
			oJsonObject.put("activities", array);
			
			int sum = mActInfos.size();
			for(int i=0;i<sum;i++){
				JSONObject t = new JSONObject();
				t.put("activity", jsonFilter(mActInfos.get(i).activityName));
				t.put("startTime", jsonFilter(mActInfos.get(i).startTime));
				t.put("endTime", jsonFilter(mActInfos.get(i).endTime));
				array.put(t);
			}
			
			sBigJson = oJsonObject.toString();
		}catch(Exception e){}
		return sBigJson;
	}
	
	public static boolean isSuccess(String sResult){
		boolean isSuccess = false;
		try
		{
			// Any parse error lands in the catch and yields false.
			JSONObject obj = new JSONObject(sResult);
			if(obj != null){
				// optString gives an empty string when errorcode is missing, so only an exact "00"
				// counts as success.
				String errorCode = obj.optString("errorcode");
				if(errorCode.equals("00"))
					isSuccess = true;
				else
					isSuccess = false;
			}
		}
		catch (Exception e)
		{
			isSuccess = false;
		}
		return isSuccess;
	}
	
	/**
	 * Returns an empty string for null or empty input. Otherwise it removes square brackets,
	 * braces, and double and single quotes, then swaps each ASCII comma for a full-width comma;
	 * for example, a,{b} becomes a，b.
	 */
	public static String jsonFilter(String sToFiler){
		if(sToFiler == null || "".equals(sToFiler))
			return "";
		else{
			String regEx = "[\\[\\]\\{\\}\"\"'']";
			sToFiler = sToFiler.replaceAll(regEx, "");
			sToFiler = sToFiler.replace(',', '，');
		}
		return sToFiler;
	}
}
