/*
 * Builds a friend-lookup request, optionally DES-encrypts it, posts it gzip-compressed to the
 * add-friend search server, and parses the reply. The request carries "type" and a "data" string
 * holding {"query": ...}. The parsed reply becomes a map holding "result" plus either a
 * ChatContact under "data" on status "0", or a message under "des" otherwise. Parse failures are
 * caught, so callers may get a map without some or all of these keys.
 */
package com.evleria.chat.addfriend;

import com.evleria.tools.DesCrypto;
import com.evleria.tools.HttpHelper;
import com.evleria.tools.ServerUrls;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import unnamed.ChatContact;

/**
 * 查找好友Json构建与解析工具
 *
 */
public class FriendQueryJson {
	public static final int TYPE_PLAIN = 0;
	public static final int TYPE_ENCRYPTED = 1;
	public static final String KEY_RESULT ="result";
	public static final String KEY_DES ="des";
	public static final String KEY_TYPE ="type";
	public static final String KEY_DATA ="data";
	
	public static final String KEY_QUERY ="query";
	
	public static final String KEY_FRIEND ="friend";
	public static final String KEY_USERINFO ="userinfo";
	public static final String KEY_MDN ="mdn";
	public static final String KEY_NICKNAME ="nickname";
	public static final String KEY_PHOTOURL ="photourl";
	public static final String KEY_AREAINFO ="areainfo";
	public static final String KEY_SIGN ="sign";
	public static final String KEY_IS_SMS ="is_sms";
	
	/**
	 * Returns the raw response string from HttpHelper, ready for parseUserInfo.
	 */
	public static String encryptQuery(String query, int type) {
		String request = buildQueryJson(query, type);
		return HttpHelper.postStringWithGzip(request, ServerUrls.getInstance().getChatSearchAddFriendServer(), false);
	}

	public static String buildQueryJson(String query, int type) {
		JSONObject result = new JSONObject();
		try {
			result.put(KEY_TYPE, type);
			JSONObject queryItem = new JSONObject();
			queryItem.put(KEY_QUERY, query);
			// "data" is a JSON string, not a nested object. Example: query "abc" with type 0 gives
			// {"type":0,"data":"{\"query\":\"abc\"}"}. Any type other than 1 is sent unencrypted.
			// If encryption throws, the exception is caught and the request holds only "type".
			result.put(KEY_DATA, type==1?encryptText(queryItem.toString()):queryItem.toString());		
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return result.toString();
	}

	/**
	 * 解析得到的用户信息Json
	 * @param de
	 * @return
	 */
	public static HashMap<String, Object> parseUserInfo(String de) {
		HashMap<String, Object> result  = new HashMap<String, Object>();

		ArrayList<ChatContact> list = new ArrayList<ChatContact>();
		
		try{
			JSONObject thisJson = new JSONObject(de);
			String resultStatus = thisJson.getString(KEY_RESULT);
			// The type is read as a string because decryptIfType compares it with "1".
			String type = thisJson.getString(KEY_TYPE);
			result.put(KEY_RESULT, resultStatus);
			// On status "0", "data" is decrypted and parsed. Its "userinfo" value is itself JSON
			// text that is parsed a second time.
			if("0".equals(resultStatus)){
				String data = thisJson.getString(KEY_DATA);
				String data_de = decryptIfType(type, data);
				JSONObject encryptedJson = new JSONObject(data_de);
				JSONObject jsonBookList = new JSONObject(encryptedJson.getString(KEY_USERINFO));
				// All seven fields are required: a missing one throws JSONException, which is
				// caught, leaving only "result" in the map.
				String mdn = jsonBookList.getString(KEY_MDN);
				String nickname = jsonBookList.getString(KEY_NICKNAME);
				String is_friend = jsonBookList.getString(KEY_FRIEND);
				String photourl = jsonBookList.getString(KEY_PHOTOURL);
				String areainfo = jsonBookList.getString(KEY_AREAINFO);
				String sign = jsonBookList.getString(KEY_SIGN);
				String is_sms = jsonBookList.getString(KEY_IS_SMS);
				
				// ChatContact fields are reused: labelText holds the nickname, group holds the
				// friend flag, and status holds is_sms.
				ChatContact s = new ChatContact();
				s.setName(mdn);//使用mdn手机号
				s.setLabelText(nickname);
				s.setGroup(is_friend);
				s.setAccount(photourl);//保存头像地址
				s.setEmail(areainfo);//手机归属地信息
				s.setAddress(sign);//个性签名信息
				s.setStatus(is_sms);
				
				result.put(KEY_DATA, s);
			}else{
				// The fallback message is also passed through decryptIfType, so with type "1" it
				// is decrypted like a server-sent message.
				String des= thisJson.getString(KEY_DES);
				if(des.equals("") || des == null){
					des = "网络暂时无法连接，请稍后再试！";
				}
				String data_de = decryptIfType(type, des);
				data_de.replaceAll("\"", "\\\\\"");
				result.put(KEY_DES, data_de.trim());
			}
		} catch (JSONException e) {
			e.printStackTrace();
		} catch (Exception e) {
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
		// Only the exact string "1" triggers decryption; anything else is returned unchanged, and
		// a null type throws NullPointerException.
		if(type.equals("1")){
			return DesCrypto.decryptWithDefaultKey(text);
		} else {
			return text;
		}
	}
}
