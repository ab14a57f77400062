package unnamed;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns an object's public String fields into a JSON object and back.
 */
public class JsonParser {
	public String toJson(Object object) {
		JSONObject json = new JSONObject();
		try {
			for (Field field : object.getClass().getFields()) {
				if (!Modifier.isStatic(field.getModifiers())) {
					json.put(field.getName(), field.get(object));
				}
			}
		} catch (JSONException | IllegalAccessException e) {
			e.printStackTrace();
		}
		return json.toString();
	}

	/** Null when the text is not a JSON object or the class can't be built. */
	public <T> T fromJson(String text, Class<T> type) {
		try {
			JSONObject json = new JSONObject(text);
			T object = type.newInstance();
			for (Field field : type.getFields()) {
				if (!Modifier.isStatic(field.getModifiers()) && json.has(field.getName())) {
					field.set(object, json.getString(field.getName()));
				}
			}
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
