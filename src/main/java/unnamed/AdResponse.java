package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * The area service's answer for the current city (AreaCodeRequestThread fills it, AppState holds
 * it): the car-limit and weather texts and pages shown by the auto-info panel, and the activities
 * that AdManager lists.
 */
public class AdResponse {
	public int type;
	public String des;
	public int result;
	/** car-limit page and text */
	public String url;
	public String mainText;
	/** weather page and text */
	public String weatherUrl;
	public String alternateText;
	public List<AdItem> items = new ArrayList<AdItem>();

	public static class AdItem {
		public String title;
		public String city;
		public String date;
		public String url;
		public int id;
		public int priority;
	}

	public void reset() {
		url = null;
		mainText = null;
		weatherUrl = null;
		alternateText = null;
		items.clear();
	}

	public void addActivity(int picSize, String title, String picUrl, String province, int code, String wapUrl,
			String validTime) {
		AdItem item = new AdItem();
		item.title = title;
		item.city = province;
		item.date = validTime;
		item.url = wapUrl;
		item.id = code;
		item.priority = picSize;
		items.add(item);
	}
}
