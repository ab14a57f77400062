/*
 * Sends the phone's contacts to a contact-matching server and parses the reply. buildBookList
 * reads each cursor row as number (spaces removed), display name and primary sort key, skipping
 * the user's own number. buildPayload wraps that with "type" and optionally DES-encrypts it, and
 * encodeCursorJson posts it gzip-compressed. parseSearchResult decodes the reply into a map and
 * orders contacts as non-friends ("0"), then friends ("1"), then "-1". Two regex checks validate
 * phone numbers and emails.
 */
package com.evleria.chat.addfriend;

import android.database.Cursor;
import android.provider.ContactsContract;
import android.util.Log;

import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import unnamed.AppState;
import unnamed.ChatContact;

/**
 * 搜索好友 Json构建和解析Json数据 
 *
 */
public class FriendSearchJson {
	
	public static final int TYPE_PLAIN = 0;
	public static final int TYPE_ENCRYPTED = 1;
	
	public static final String KEY_RESULT = "result";
	public static final String KEY_TYPE = "type";
	public static final String KEY_FLAG = "flag";
	public static final String KEY_DATA = "data";
	public static final String KEY_DES = "des";
	
//	data 下的数据;
	public static final String KEY_URL = "url";
	public static final String KEY_BOOKLIST = "booklist";
	public static final String KEY_MDN = "mdn";
	public static final String KEY_NAME = "name";
	public static final String KEY_SORT_KEY = "sort_key";
	
	public static final String KEY_NICKNAME = "nickname";
	public static final String KEY_FRIEND = "friend";
	public static final String KEY_PHOTONAME ="photoname"; 
	public static final String KEY_PHOTOURL ="photourl"; 
	public static final String KEY_AREAINFO ="areainfo"; 
	public static final String KEY_SIGN ="sign"; 
	public static final String KEY_IS_SMS ="is_sms"; 
	
	public static final String KEY_IS_FRIEND ="is_friend"; 
	
	public static final String KEY_IS_NOT_FRIEND ="is_not_friend"; 
	
	// 构建通讯录请求并提交到服务器，返回服务器响应
	public static String encodeCursorJson(Cursor cur , int json_type , int isSms) {
		String contentJson = null;
		JSONObject result = buildPayload(cur, json_type, isSms);
		try {
			contentJson = HttpHelper.postStringWithGzip(result.toString(), ServerUrls.getInstance().getChatContactAddFriendServer(), false);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return contentJson;
	}
	
	public static void releaseCursor(Cursor cur) {
		
	}

	/**
	 * If building or encrypting throws, the exception is caught and the request holds only "type".
	 * A null phone number in the cursor lands here as a NullPointerException from buildBookList.
	 */
	public static JSONObject buildPayload(Cursor cur , int json_type , int isSms) {
		JSONObject request = new JSONObject();
		try {
				request.put(KEY_TYPE, json_type);
				String data = null;
				
				if(json_type == TYPE_ENCRYPTED){
					data = encryptText(buildBookList(cur,isSms).toString());
				}else{
					data = buildBookList(cur, isSms).toString();
				}
				request.put(KEY_DATA, data);
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return request;
	}
	
	public static JSONObject buildBookList(Cursor cur , int isSms) {
		JSONObject request = new JSONObject();
		try {
			// "flag" carries isSms even when the booklist is empty.
			request.put(KEY_FLAG, isSms);
			JSONArray booklist = new JSONArray();
			
			// An empty cursor yields an empty booklist whether or not this block runs, since the
			// loop then has no rows.
			if(!(cur.getCount()==0&&isSms==0)){ 
				cur.moveToFirst();
				for(int i=0;i<cur.getCount();i++){
					
					cur.moveToPosition(i);
					JSONObject contactInfo = new JSONObject();
					// 排除自己的手机不做比较
					if(!AppState.routeConfig.getMdn().equals((cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "")))){
						contactInfo.put(KEY_MDN, (cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER)).replaceAll(" ", "")));
						contactInfo.put(KEY_NAME, cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME)));
						contactInfo.put(KEY_SORT_KEY, cur.getString(cur.getColumnIndex(ContactsContract.CommonDataKinds.Phone.SORT_KEY_PRIMARY)));
						//最后把json装入booklist里
						booklist.put(contactInfo);
					}
				}
			}
			
			// "booklist" is always present, possibly as an empty array.
			request.put(KEY_BOOKLIST, booklist);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return request;
	}
	
	/**
	 * 解析得到的Json
	 */
	public static HashMap<String, Object> parseSearchResult(String de) {
		HashMap<String, Object> result  = new HashMap<String, Object>();
		ArrayList<ChatContact> data = new ArrayList<ChatContact>();
		
		ArrayList<ChatContact> underUContactList = new ArrayList<ChatContact>();
		ArrayList<ChatContact> isFriendList = new ArrayList<ChatContact>();
		ArrayList<ChatContact> noFriendList = new ArrayList<ChatContact>();
		ArrayList<ChatContact> list = new ArrayList<ChatContact>();
		
		try{
			JSONObject thisJson = new JSONObject(de);
			String resultStatus = thisJson.getString(KEY_RESULT);
			// "data" is read before the status check, so a reply lacking it throws before "result"
			// is stored, leaving the map empty.
			String encryptedData = thisJson.getString(KEY_DATA);
			String type = thisJson.getString(KEY_TYPE);
			
			result.put(KEY_RESULT, resultStatus);
			if("0".equals(resultStatus)){
				String data_de = decryptIfType(type, encryptedData);
				JSONObject encryptedJson = new JSONObject(data_de);
				// Base address that is joined with each entry's photoname to form the avatar URL.
				String currentUrl = encryptedJson.getString(KEY_URL);
				result.put(KEY_URL, currentUrl);
				JSONArray jsonBookList = encryptedJson.getJSONArray(KEY_BOOKLIST);
				for(int i=0;i<jsonBookList.length();i++){
					ChatContact s = new ChatContact();
					JSONObject item = jsonBookList.getJSONObject(i);
					// Entries matching the user's own number are left out.
					if(!(AppState.routeConfig.getMdn()).equals(item.getString(KEY_MDN))){
						s.setName(item.getString(KEY_MDN));//使用mdn手机号
						s.setLabel(item.getString(KEY_NAME));
						s.setRole(item.getString(KEY_SORT_KEY));
						s.setGroup(item.getString(KEY_FRIEND));
						s.setCompany(item.getString(KEY_PHOTONAME));//保存头像名称
						s.setEmail(item.getString(KEY_AREAINFO));//手机归属地信息
						s.setAddress(item.getString(KEY_SIGN));//个性签名信息
						s.setStatus(item.getString(KEY_IS_SMS));
						//头像地址为基础地址+头像名称
						if((item.getString(KEY_PHOTONAME)!=null)&&(!"".equals(item.getString(KEY_PHOTONAME)))){
							s.setAccount(currentUrl+item.getString(KEY_PHOTONAME));
						}else{
							s.setAccount("");
						}
						
						// Friend values other than "-1", "0" and "1" fall into no list and are
						// dropped from the result.
						if("-1".equals(s.getGroup())){//将获取到的列表信息分类
							underUContactList.add(s);
						}
						
						if("0".equals(s.getGroup())){
							noFriendList.add(s);
						}
						
						if("1".equals(s.getGroup())){
							isFriendList.add(s);
						}
					}
				}
				
				
				// For example, entries with friend values 1, -1 and 0 come out ordered 0, 1, -1;
				// each group keeps its server order.
				for(int i=0; i<noFriendList.size(); i++){
					list.add(noFriendList.get(i));
				}
				for(int i=0; i<isFriendList.size(); i++){
					list.add(isFriendList.get(i));
				}
				
				for(int i=0; i<list.size(); i++){
					data.add(list.get(i));
				}
				
				for(int i=0;i<underUContactList.size();i++){
					data.add(underUContactList.get(i));
				}
				
				result.put(KEY_DATA, data);
			}else{
				String des = thisJson.getString(KEY_DES);
				Log.v("dev", "des=" + des);
				// The raw "des" is logged, then decrypted only when type is "1".
				result.put(KEY_DES, decryptIfType(type, des));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}catch (Exception e) {
			e.printStackTrace();
		}
		
		return result;
	}
	
	/**
	 * 加密数据
	 * @param text
	 * @return
	 * @throws Exception
	 */
	public static String encryptText(String text) throws Exception {
		return DesCrypto.encryptWithDefaultKey(text);
	}
	
	/**
	 * 解密数据
	 * @param type
	 * @param text
	 * @return
	 * @throws Exception
	 */
	public static String decryptIfType(String type, String text) throws Exception {
		// Only the exact string "1" triggers decryption; a null type throws NullPointerException.
		if(type.equals("1")){
			return DesCrypto.decryptWithDefaultKey(text);
		} else {
			return text;
		}
	}
	
	/**
	 * 判断手机号码
	 * 先验证是否是13 15 18这三个数字头的
	 * 再去判断后面八位是数字不。
	 * @param phoneNum
	 * @return
	 */
	public static boolean isValidPhoneNumber(String phoneNum){
		
		//过滤不规范的手机号码
		String pattern = "^((13[0-9])|(15[^4,\\D])|(18[0,5-9]))\\d{8}$";
		// Requires exactly 11 digits. A 13 prefix accepts any third digit, 15 excludes 4, and 18
		// accepts only 0 or 5 to 9, so numbers starting 154 or 181 fail. A null input throws.
		Pattern p = Pattern.compile(pattern);
		Matcher matcher = p.matcher(phoneNum);
		if (matcher.matches()) {
			return true;
		} else {
			return false;
		}
		
		
	}
	
	
	/**
	 * 判断邮箱
	 * @param bookListMail
	 * @return
	 */
	public static boolean isValidEmail(String bookListMail){
		
		String pattern = "^([-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*)?@[-_]?[a-zA-Z0-9]+([-_][a-zA-Z0-9]+)*[\\.][A-Za-z]{2,3}([\\.][A-Za-z]{2})?$";
		
		Pattern p = Pattern.compile(pattern);
		
		Matcher matcher=p.matcher(bookListMail);
		if(matcher.matches()){
			return true;
		}else{
			return false;
		}
		
		
	}
	
}
