/*
 * Persists one home and one company place in the private preference file enavi_destination, as
 * text of the form name#address#x#y under the type's key. Clearing stores an empty string, which
 * reading maps back to null, as it does for a key never written. The singleton keeps the
 * preferences from the first Context given.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import com.evleria.pubobj.PoiBase;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 强化的SharedPreference 完成对PoiBase对象的读取或保存
 * 
 *
 */
public class PoiPrefs {
	private final String prefName = "enavi_destination";
	private static PoiPrefs instance = null;
	private SharedPreferences prefs = null;

	private PoiPrefs(Context context) {
		prefs = context.getSharedPreferences(prefName, Context.MODE_PRIVATE);
	}

	public static PoiPrefs getInstance(Context context) {
		if (null == instance) {
			instance = new PoiPrefs(context);
		}
		return instance;
	}

	// 保存地址
	public void saveDestination(DestinationType type, PoiBase poiBase) {
		writeDestination(type, poiBase);
	}

	// 清空地址
	public void clearDestination(DestinationType type) {
		writeDestination(type, null);
	}
	
	
	/**
	 * Same effect as saveDestination.
	 */
	public void saveDestination2(DestinationType type, PoiBase poiBase) {
		writeDestination( type,  poiBase) ;
	}
	
	// 获取地址
	public PoiBase loadDestination(DestinationType type) {
		return readDestination(type);
	}

	private void writeDestination(DestinationType type, PoiBase poiBase) {
		SharedPreferences.Editor editor = prefs.edit();
		if (poiBase != null) {
			String basetest = toText(poiBase);
			editor.putString(type.getKey(), basetest);
		}
		else {
			editor.putString(type.getKey(), "");

		}
		// commit blocks until the preference file is written.
		editor.commit();
	}

	private PoiBase readDestination(DestinationType type) {
		String basetest = prefs.getString(type.getKey(), "");

		if ("".equals(basetest)) {
			return null;
		}
		return fromText(basetest);
	}

	/**
	 * Name A, address B#C, x 10, y 20 gives A#B#C#10#20, which fromText splits back correctly
	 * because only the name is cut at the first '#'; a '#' inside the name shifts the split. A
	 * null name or address is written as the text null.
	 */
	private String toText(PoiBase poiBase) {
		StringBuffer buffer = new StringBuffer();
		buffer.append(poiBase.name).append("#").append(poiBase.address)
				.append("#").append(poiBase.x).append("#").append(poiBase.y);
		return buffer.toString();
	}

	/**
	 * Expects at least four '#'-separated fields whose last two are integers; the name ends at the
	 * first '#', and the address takes the rest. Anything else throws instead of returning null.
	 */
	private PoiBase fromText(String basetest) {
		PoiBase poi = null;
		int yAt = basetest.lastIndexOf('#');
		int xAt = basetest.lastIndexOf('#', yAt - 1);
		int nameEnd = basetest.indexOf('#');
		poi = new PoiBase(basetest.substring(0, nameEnd), basetest.substring(nameEnd + 1, xAt),
				Integer.parseInt(basetest.substring(xAt + 1, yAt)),
				Integer.parseInt(basetest.substring(yAt + 1)));
		return poi;
	}

	/**
	 * Java-serializes the place and Base64-encodes the bytes; any failure is printed and gives
	 * null.
	 */
	private String serializeBase64(PoiBase poiBase) {
		String baseStr = null;
		ByteArrayOutputStream byteOS = new ByteArrayOutputStream();
		ObjectOutputStream oos = null;
		try {
			oos = new ObjectOutputStream(byteOS);
			oos.writeObject(poiBase);
			baseStr = new String(Base64.encode(byteOS.toByteArray(),
					Base64.DEFAULT));
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (oos != null) {
				try {
					oos.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return baseStr;
	}

	/**
	 * Reverse of serializeBase64; a bad payload or one that is not a PoiBase is printed and gives
	 * null, while a null argument throws on getBytes.
	 */
	private PoiBase deserializeBase64(String baseStr) {
		PoiBase poi = null;
		byte[] encodeBa = Base64.decode(baseStr.getBytes(), Base64.DEFAULT);
		ByteArrayInputStream bais = new ByteArrayInputStream(encodeBa);
		ObjectInputStream ois = null;
		try {
			ois = new ObjectInputStream(bais);
			poi = (PoiBase) ois.readObject();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (ois != null) {
				try {
					ois.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return poi;
	}
}
