/*
 * Holds one IM message item with its key, payload, time, display texts and state flags, and can be
 * passed between components as a Parcel or as a Serializable. Only key, data and time travel
 * through a Parcel: writeToParcel writes those three and CREATOR reads them back in the same
 * order, so every other field of the rebuilt object is at its default. copy builds a new instance
 * from the fields it assigns.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class IMMessage implements Parcelable, Serializable {
	private static final long serialVersionUID = 1L;
	public static final String KEY_NAME = "immessage.key";
	public static final String TIME_NAME = "immessage.time";
	public static final int TYPE_DEFAULT = 0;
	public static final int TYPE_ALT = 1;

	/**
	 * Starts true, so a newly built or unparceled message is enabled.
	 */
	private boolean enabled = true;
	private String key;
	private String url;
	private String icon;
	private String time;
	private String data;
	private String summary;
	private String subtitle;
	private String text;

	public String label;
	public boolean read;
	public boolean sent;
	public boolean hidden;
	public boolean starred;
	public int count;
	public int index;
	public int priority;
	public int level;

	public String getSummary() {
		return summary;
	}

	public void setSummary(String text) {
		summary = text;
	}

	public void setEnabled(boolean value) {
		enabled = value;
	}

	public boolean getEnabled() {
		return enabled;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getSubtitle() {
		return subtitle;
	}

	public void setSubtitle(String subtitle) {
		this.subtitle = subtitle;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getData() {
		return data;
	}

	public void setData(String data) {
		this.data = data;
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order here must match the reads in CREATOR: key, then data, then time.
		dest.writeString(key);
		dest.writeString(data);
		dest.writeString(time);
	}

	public final static Parcelable.Creator<IMMessage> CREATOR = new Parcelable.Creator<IMMessage>() {
		public IMMessage createFromParcel(Parcel p) {
			IMMessage msg = new IMMessage();
			msg.setKey(p.readString());
			msg.setData(p.readString());
			msg.setTime(p.readString());

			return msg;
		}

		// Required by Parcelable for creating arrays; every slot starts as null.
		public IMMessage[] newArray(int size) {
			return new IMMessage[size];
		}
	};

	/**
	 * Copies field values into a new instance; label and index are not assigned and stay at their
	 * defaults.
	 */
	public IMMessage copy() {
		IMMessage item = new IMMessage();
		item.count = count;
		item.key = key;

		item.data = data;
		item.read = read;
		item.url = url;
		item.icon = icon;
		item.priority = priority;
		item.sent = sent;
		item.hidden = hidden;
		item.starred = starred;
		item.time = time;
		item.text = text;
		item.subtitle = subtitle;
		item.summary = summary;
		item.enabled = enabled;
		item.level = level;
		return item;
	}
}
