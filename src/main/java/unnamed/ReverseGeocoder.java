/*
 * Checks a coordinate pair against fixed bounds and runs one ReverseGeocodeThread for it,
 * replacing any thread already held. Results reach the caller through the Handler given to the
 * constructor. setCoordinates must come before startLookup, since both values start at -1, which
 * fails the latitude check.
 */
package unnamed;

import android.content.Context;
import android.location.Address;
import android.os.Handler;

import java.util.Locale;

/**
 * 地址解析器，根据经纬度在线程中异步解析地址
 */
public class ReverseGeocoder {
	/**
	 * 0x2 << 8 is 512, so the message codes run from 513 to 518.
	 */
	private static final int MSG_BASE = 0x2 << 8;
	public static final int MSG_RESULT_1 = MSG_BASE + 1;
	public static final int MSG_RESULT_2 = MSG_BASE + 2;
	public static final int MSG_RESULT_3 = MSG_BASE + 3;
	public static final int MSG_RESULT_4 = MSG_BASE + 4;
	public static final int MSG_RESULT_5 = MSG_BASE + 5;
	public static final int MSG_RESULT_6 = MSG_BASE + 6;
	// 中国范围
	private final static double LON_MAX = 145;
	private final static double LON_MIN = 50;
	private final static double LAT_MAX = 65;
	private final static double LAT_MIN = 1;

	private Context context = null; // activity
	private Handler handler = null; // 处理线程发送出来的消息
	private double longitude = -1; // 经度
	private double latitude = -1; // 纬度
	// 地址解析线程类
	private ReverseGeocodeThread lookupTask = null;

	/**
	 * 构造函数
	 * 
	 * @param context activity
	 * @param handler handler，处理收到消息
	 */
	public ReverseGeocoder(Context context, Handler handler) {
		this.context = context;
		this.handler = handler;
	}

	/**
	 * 设置查询的经纬度
	 * 
	 * @param longitude 经度
	 * @param latitude 纬度
	 */
	public void setCoordinates(double longitude, double latitude) {
		this.longitude = longitude;
		this.latitude = latitude;
	}

	/**
	 * 设置经纬度信息后就可以开始查询
	 */
	public void startLookup() {

		// 经度超出范围时，只有handler不为空才拦截
		if (latitude < LAT_MIN || latitude > LAT_MAX
				|| ((longitude < LON_MIN || longitude > LON_MAX) && handler != null)) {
			handler.sendEmptyMessage(MSG_RESULT_4);
			return;
		}

		// The earlier thread is cancelled before its reference is replaced. The coordinates are
		// passed as given, without the 3600000 division that GeocodeLauncher applies.
		if (lookupTask != null) {
			lookupTask.cancel();
			lookupTask = null;
		}
		// 启动一个线程进行解析地址
		lookupTask = new ReverseGeocodeThread(context, handler, longitude,
				latitude);

		lookupTask.start();
	}

	/**
	 * 创建一个地址对象 地址的国家是默认的中国
	 * 
	 * @return 默认的国家地址
	 */
	public static Address createDefaultAddress() {
		// Only the locale and country fields are set; every other Address field is left empty.
		Address address = new Address(Locale.CHINA); // 国家是默认的中国
		address.setCountryCode("CN");
		address.setCountryName("中国");
		return address;
	}

	/**
	 * 停止查询
	 */
	public void stopLookup() {
		if (lookupTask != null) {
			lookupTask.cancel();
			lookupTask = null;
		}
	}
}
