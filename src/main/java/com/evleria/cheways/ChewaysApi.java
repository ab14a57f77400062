/*
 * Wraps the vehicle terminal web service as static blocking calls. Each method builds its URL from
 * the configured server base plus an endpoint name, posts its arguments as form fields through
 * HttpHelper.postForm, and turns the reply into model objects. fetchUserToken trades a SIM IMSI
 * for a token, and every other call except fetchShareUrl sends that token as the terminalToken
 * field. Parse failures are printed and end in a null result instead of being thrown, so callers
 * must check for null. Each call does network I/O on the calling thread, so the screens run them
 * from AsyncTask workers.
 */
package com.evleria.cheways;

import android.util.Log;

import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.RouteSettings;
import unnamed.ShareRecord;
import unnamed.TerminalCommand;
import unnamed.TrafficPoint;

/**
 * 车载终端服务接口，均以表单方式提交
 */
public class ChewaysApi {

    /**
     * Endpoint names appended to the server base URL. Several methods also use them as the Log
     * tag, so renaming one changes both the request path and the log tag.
     */
    private static String userTokenEndpoint = "GetUserTokenByImsi";
    private static String lastGpsEndpoint = "GetLastGpsItemByMoreArgs";
    private static String gpsListEndpoint = "GetGpsItemListFilterRetSections";
    private static String onlineEndpoint = "TerminalIsOnline";
    private static String lastMediaEndpoint = "SearchLastMediaFile";
    private static String mediaListEndpoint = "SearchMediaFiles";
    private static String shareUrlEndpoint = "GetShareUrl";
    private static String sendCommandEndpoint = "SendCommand";
    private static String cmdResultEndpoint = "GetCmdExecuteResult";
    private static String navigationEndpoint = "SendDstNavigationInfo";
    
    /**
     * Account fields posted along with the IMSI; only fetchUserToken sends them.
     */
    private static String userName = "example_user";
    private static String password = "PASSWORD_PLACEHOLDER";
    
    /**
     * 根据终端sim卡imsi获取终端token
     * 
     * @return 返回为空或解析失败时为null
     */
    public static RouteSettings fetchUserToken(String imsi) {
        // The endpoint is appended with no separator, so the base from ServerUrls has to supply
        // the trailing one.
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + userTokenEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("userName", userName));
        paramsList.add(new BasicNameValuePair("password", password));
        paramsList.add(new BasicNameValuePair("imsi", imsi));
        Log.d(userTokenEndpoint, "imsi=" + imsi);
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        Log.d(userTokenEndpoint, "" + jsonResult);
        // A null or empty reply skips parsing and returns null. Text that is not a JSON object
        // throws JSONException, which is printed and also ends in null.
        if (jsonResult != null && !jsonResult.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject != null) {
                    // The reply envelope is stored by key: Result into startName, Success into
                    // voiceEnabled, Message into endName, SessionState into highway,
                    // ExceptionMessage into endAddress. ChewaysManualBindAct reads isVoiceEnabled
                    // as the success flag and getStartName as the device id, so these pairings
                    // must stay in step with that reader. Missing keys become "" or false through
                    // the opt getters.
                    RouteSettings item = new RouteSettings();
                    item.setStartName(jsonObject.optString("Result"));
                    item.setVoiceEnabled(jsonObject.optBoolean("Success"));
                    item.setEndName(jsonObject.optString("Message"));
                    item.setHighway(jsonObject.optBoolean("SessionState"));
                    item.setEndAddress(jsonObject.optString("ExceptionMessage"));
                    return item;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 取得终端最后一个GPS定位点
     */
    public static TrafficPoint fetchLastGpsItem(String token) {
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + lastGpsEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("terminalToken", token));
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        if (jsonResult != null && !jsonResult.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject != null) {
                    // Reply keys go into TrafficPoint setters with different names, e.g. Speed to
                    // level, Mileage to speed, ReceivedTime to street, LocateTime to city,
                    // OffsetLon to altitude, OffsetLat to accuracy. fetchGpsItemList repeats the
                    // same mapping, so a change here must be made there too. Absent numeric keys
                    // give NaN from optDouble and 0 from optInt.
                    TrafficPoint item = new TrafficPoint();
                    item.setLatitude(jsonObject.optDouble("Lat"));
                    item.setLongitude(jsonObject.optDouble("Lon"));
                    item.setAddress(jsonObject.optString("City"));
                    item.setType(jsonObject.optInt("Rotation"));
                    item.setStreet(jsonObject.optString("ReceivedTime"));
                    item.setCity(jsonObject.optString("LocateTime"));
                    item.setDistrict(jsonObject.optString("Direction"));
                    item.setLevel(jsonObject.optInt("Speed"));
                    item.setEnabled(jsonObject.optBoolean("ACCOn"));
                    item.setSpeed(jsonObject.optDouble("Mileage"));
                    item.setCode(jsonObject.optString("TerminalNo"));
                    item.setText(jsonObject.optString("LocationInfo"));
                    item.setMark(jsonObject.optString("Status"));
                    item.setRemark(jsonObject.optString("LocationModel"));
                    item.setAltitude(jsonObject.optDouble("OffsetLon"));
                    item.setAccuracy(jsonObject.optDouble("OffsetLat"));
                    return item;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 按起止时间和最小速度查询GPS定位点列表
     */
    public static ArrayList<TrafficPoint> fetchGpsItemList(String token, String startTime, String endTime, int speed) {
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + gpsListEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("terminalToken", token));
        paramsList.add(new BasicNameValuePair("StartTime", startTime));
        paramsList.add(new BasicNameValuePair("EndTime", endTime));
        // The speed is sent as a decimal string, e.g. 30 becomes "30".
        paramsList.add(new BasicNameValuePair("Speed", "" + speed));
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        if (jsonResult != null && !jsonResult.isEmpty()) {
            try {
                // The reply must be a JSON array. An empty array returns null rather than an empty
                // list, so callers see "no points" and a failed request the same way.
                JSONArray jsonArray = new JSONArray(jsonResult);
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<TrafficPoint> list = new ArrayList<TrafficPoint>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        // getJSONObject throws if any element is not an object, which drops the
                        // whole list and returns null.
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        if (jsonObject != null) {
                            TrafficPoint item = new TrafficPoint();
                            item.setLatitude(jsonObject.optDouble("Lat"));
                            item.setLongitude(jsonObject.optDouble("Lon"));
                            item.setAddress(jsonObject.optString("City"));
                            item.setType(jsonObject.optInt("Rotation"));
                            item.setStreet(jsonObject.optString("ReceivedTime"));
                            item.setCity(jsonObject.optString("LocateTime"));
                            item.setDistrict(jsonObject.optString("Direction"));
                            item.setLevel(jsonObject.optInt("Speed"));
                            item.setEnabled(jsonObject.optBoolean("ACCOn"));
                            item.setSpeed(jsonObject.optDouble("Mileage"));
                            item.setCode(jsonObject.optString("TerminalNo"));
                            item.setText(jsonObject.optString("LocationInfo"));
                            item.setMark(jsonObject.optString("Status"));
                            item.setRemark(jsonObject.optString("LocationModel"));
                            item.setAltitude(jsonObject.optDouble("OffsetLon"));
                            item.setAccuracy(jsonObject.optDouble("OffsetLat"));
                            list.add(item);
                        }
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 判断终端是否在线
     */
    public static boolean isTerminalOnline(String token) {
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + onlineEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("terminalToken", token));
        Log.d(onlineEndpoint, paramsList.toString());
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        Log.d(onlineEndpoint, "" + jsonResult);
        // The reply is read as plain text, not JSON. Boolean.parseBoolean is true only for "true"
        // in any letter case, so "True" gives true, while "1", "" or a quoted "\"true\"" give
        // false. A null reply also gives false.
        if (jsonResult != null) {
            return Boolean.parseBoolean(jsonResult);
        }
        return false;
    }

    /**
     * 取得终端最近的媒体文件
     */
    public static ShareRecord fetchLastMediaFile(String token, int type) {
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + lastMediaEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("terminalToken", token));
        Log.d(lastMediaEndpoint, paramsList.toString());
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        Log.d(lastMediaEndpoint, "" + jsonResult);
        if (jsonResult != null && !jsonResult.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject != null) {
                    // Field extraction is left to the ShareRecord constructor, which receives the
                    // whole reply object.
                    return new ShareRecord(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 查询终端的媒体文件列表
     */
    public static ArrayList<ShareRecord> fetchMediaFiles(String token, String startTime, String endTime,
            int page, int size) {
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + mediaListEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("terminalToken", token));
        paramsList.add(new BasicNameValuePair("StartTime", startTime));
        paramsList.add(new BasicNameValuePair("EndTime", endTime));
        // Page and Size are sent unchanged as decimal strings; nothing here checks their range.
        paramsList.add(new BasicNameValuePair("Page", "" + page));
        paramsList.add(new BasicNameValuePair("Size", "" + size));
        Log.d("", paramsList.toString());
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        Log.d("", "" + jsonResult);
        // Only null is screened here. An empty reply therefore reaches new JSONArray and ends as a
        // printed JSONException and a null result. An empty array also returns null.
        if (jsonResult != null) {
            try {
                JSONArray jsonArray = new JSONArray(jsonResult);
                if (jsonArray != null && jsonArray.length() > 0) {
                    ArrayList<ShareRecord> list = new ArrayList<ShareRecord>();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = jsonArray.getJSONObject(i);
                        // Each element goes straight to ShareRecord. A non-object element makes
                        // getJSONObject throw, which drops the whole list and returns null.
                        list.add(new ShareRecord(jsonObject));
                    }
                    return list;
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 取得媒体文件共享链接
     */
    public static String fetchShareUrl(String key) {
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + shareUrlEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("key", key));
        Log.d("", paramsList.toString());
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        // The raw reply text is returned as it is, null included, with no JSON parsing.
        return jsonResult;
    }

    /**
     * 下发终端指令
     */
    public static TerminalCommand sendCommand(String token, int commandType, String json) {
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + sendCommandEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("terminalToken", token));
        paramsList.add(new BasicNameValuePair("commandType", "" + commandType));
        // json travels as one string field, so callers pass already-serialized JSON.
        // ChewaysTrackplaybackAct passes "" for its photo command.
        paramsList.add(new BasicNameValuePair("json", json));
        Log.d("", paramsList.toString());
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        Log.d("", "" + jsonResult);
        // As in fetchMediaFiles, only null is screened. An empty or non-object reply ends as a
        // printed JSONException and null.
        if (jsonResult != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject != null) {
                    return new TerminalCommand(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * 查询终端指令执行结果
     */
    public static TerminalCommand fetchCommandResult(String token, int commandType) {
        // Posts the same token and commandType fields as sendCommand and parses the reply the same
        // way, so both return a TerminalCommand or null.
        String requestUrl = ServerUrls.getInstance().getChewaysServer() + cmdResultEndpoint;
        List<NameValuePair> paramsList = new ArrayList<NameValuePair>();
        paramsList.add(new BasicNameValuePair("terminalToken", token));
        paramsList.add(new BasicNameValuePair("commandType", "" + commandType));
        Log.d("", paramsList.toString());
        String jsonResult = HttpHelper.postForm(paramsList, requestUrl);
        Log.d("", "" + jsonResult);
        if (jsonResult != null) {
            try {
                JSONObject jsonObject = new JSONObject(jsonResult);
                if (jsonObject != null) {
                    return new TerminalCommand(jsonObject);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
