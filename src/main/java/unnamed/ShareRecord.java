/*
 * Holds one share record, built either empty for use with the setters or from a JSON object whose
 * keys are read with org.json's opt methods. Missing string keys become empty strings and missing
 * numbers become 0, while a null JSON object leaves every field at its Java default.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

public class ShareRecord implements Serializable {

	private static final long	serialVersionUID	= -7817167087299055614L;
	private String				terminalKey; 					// 终端标识
	private String				fileTime; 						// 文件时间
	private String				receiveTime; 					// 接收时间
	private int					length; 						// 长度
	private String				fileUrl; 						// 文件网址
	private String				shareShortUrl; 				// 分享短网址
	private int					statusType; 					// 状态类型
	/**
	 * Stays null unless the JSON carries an "Item" object. TrafficEvent is Serializable, which the
	 * record needs in order to serialize as a whole.
	 */
	private TrafficEvent		item; 							// 事件信息

	public ShareRecord() {

	}

	public ShareRecord(JSONObject json) {

		if (json != null) {
			setTerminalKey(json.optString("TerminalKey"));
			setFileTime(json.optString("FileTime"));
			setReceiveTime(json.optString("ReceiveTime"));
			setLength(json.optInt("Length"));
			setFileUrl(json.optString("FileUrl"));
			setShareShortUrl(json.optString("ShareShortUrl"));
			setStatusType(json.optInt("StatusType"));
			// optJSONObject returns null for a missing key or a non-object value, so item is set
			// only when there is a real nested object.
			JSONObject itemObj = json.optJSONObject("Item");
			if (itemObj != null) {
				setItem(new TrafficEvent(itemObj));
			}
		}
	}

	public String getTerminalKey() {

		return terminalKey;
	}

	public void setTerminalKey(String terminalKey) {

		this.terminalKey = terminalKey;
	}

	public String getFileTime() {

		return fileTime;
	}

	public void setFileTime(String fileTime) {

		this.fileTime = fileTime;
	}

	public String getReceiveTime() {

		return receiveTime;
	}

	public void setReceiveTime(String receiveTime) {

		this.receiveTime = receiveTime;
	}

	public int getLength() {

		return length;
	}

	public void setLength(int length) {

		this.length = length;
	}

	public String getFileUrl() {

		return fileUrl;
	}

	public void setFileUrl(String fileUrl) {

		this.fileUrl = fileUrl;
	}

	public String getShareShortUrl() {

		return shareShortUrl;
	}

	public void setShareShortUrl(String shareShortUrl) {

		this.shareShortUrl = shareShortUrl;
	}

	public int getStatusType() {

		return statusType;
	}

	public void setStatusType(int statusType) {

		this.statusType = statusType;
	}

	public TrafficEvent getItem() {

		return item;
	}

	public void setItem(TrafficEvent item) {

		this.item = item;
	}
}
