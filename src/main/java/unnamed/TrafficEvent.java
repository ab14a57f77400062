/*
 * Holds the event details nested in a share record, either filled from JSON by key with org.json's
 * opt methods or left empty for the setters. A missing string key gives an empty string, and a
 * missing CityCode gives 0.
 */
package unnamed;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * 事件信息
 */
public class TrafficEvent implements Serializable {

	private static final long	serialVersionUID		= -4985901565579382963L;

	public TrafficEvent() {
	}

	public TrafficEvent(JSONObject json) {

		if (json != null) {
			// optDouble returns NaN for a missing or non-numeric "Lat" or "Lon". A parsed event
			// therefore has non-null coordinates that may be NaN, and only the no-argument
			// constructor leaves them null.
			setLatitude(json.optDouble("Lat"));
			setLongitude(json.optDouble("Lon"));
			setFileType(json.optString("FileType"));
			setStatusType(json.optString("StatusType"));
			setTextLocation(json.optString("TextLocation"));
			setCity(json.optString("City"));
			setCityCode(json.optInt("CityCode"));
			setRoadType(json.optString("RoadType"));
		}
	}

	/**
	 * Latitude and longitude are boxed, so null can mean unset, unlike the int cityCode, which
	 * defaults to 0.
	 */
	private Double	latitude; 								// 纬度
	private Double	longitude; 								// 经度
	private String	fileType; 								// 文件类型
	private String	statusType; 							// 状态类型
	private String	city; 									// 城市
	private String	textLocation; 							// 文本位置
	private int		cityCode; 								// 城市代码
	private String	roadType; 								// 道路类型

	public Double getLatitude() {

		return latitude;
	}

	public void setLatitude(Double latitude) {

		this.latitude = latitude;
	}

	public Double getLongitude() {

		return longitude;
	}

	public void setLongitude(Double longitude) {

		this.longitude = longitude;
	}

	public String getFileType() {

		return fileType;
	}

	public void setFileType(String fileType) {

		this.fileType = fileType;
	}

	public String getStatusType() {

		return statusType;
	}

	public void setStatusType(String statusType) {

		this.statusType = statusType;
	}

	public String getCity() {

		return city;
	}

	public void setCity(String city) {

		this.city = city;
	}

	public String getTextLocation() {

		return textLocation;
	}

	public void setTextLocation(String textLocation) {

		this.textLocation = textLocation;
	}

	public int getCityCode() {

		return cityCode;
	}

	public void setCityCode(int cityCode) {

		this.cityCode = cityCode;
	}

	public String getRoadType() {

		return roadType;
	}

	public void setRoadType(String roadType) {

		this.roadType = roadType;
	}
}
