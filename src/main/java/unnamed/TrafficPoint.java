/*
 * Plain mutable bean for one marked map point, holding its position, address parts, display text
 * and GPS readings. It has no explicit constructor and does no parsing, so each field keeps its
 * Java default until a setter runs: null for the boxed Doubles and strings, 0 for type and level,
 * and false for enabled. It is Serializable, and every field type is too.
 */
package unnamed;

import java.io.Serializable;

public class TrafficPoint implements Serializable {

	private static final long	serialVersionUID	= -2138360161729072700L;
	/**
	 * Coordinates and the other measured values use Double rather than double, so a point that was
	 * never measured can be told apart from one at 0.
	 */
	private Double latitude;
	private Double longitude;
	private String address; 						// 标注完整地址
	private int type; 							// 标注类型
	private String street; 						// 所在街道
	private String city; 						// 所在城市
	private int level; 							// 当前地图缩放级别
	/**
	 * Starts false, so a new point counts as not valid until setEnabled(true) is called.
	 */
	private boolean enabled;						// 是否有效
	private Double speed; 						// 驾驶速度
	private String code; 							// 区域代码
	private String text; 							// 标注显示文本
	private String mark; 							// 标注代码
	private String remark; 						// 备注名称
	private Double altitude; 						// 海拔
	private Double accuracy; 						// 精度
	private String district;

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

	public String getAddress() {
		return address;
	}

	public void setAddress(String address) {
		this.address = address;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getStreet() {
		return street;
	}

	public void setStreet(String street) {
		this.street = street;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getDistrict() {
		return district;
	}

	public void setDistrict(String district) {
		this.district = district;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	public Double getSpeed() {
		return speed;
	}

	public void setSpeed(Double speed) {
		this.speed = speed;
	}

	public String getCode() {
		return code;
	}

	public void setCode(String code) {
		this.code = code;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getMark() {
		return mark;
	}

	public void setMark(String mark) {
		this.mark = mark;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public Double getAltitude() {
		return altitude;
	}

	public void setAltitude(Double altitude) {
		this.altitude = altitude;
	}

	public Double getAccuracy() {
		return accuracy;
	}

	public void setAccuracy(Double accuracy) {
		this.accuracy = accuracy;
	}
}
