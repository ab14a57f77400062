/*
 * Serializable share entry with public display fields, a map of member contacts and a title that
 * may carry a suffix after a "*".
 */
package unnamed;

import java.io.Serializable;
import java.util.HashMap;

public class ShareItem implements Serializable {
	private static final long serialVersionUID = 1L;
	public int type;
	public int count;
	public String source;
	public int position;
	public String prefix = "";
	public String caption = "";
	public String author;
	public String link;
	public boolean enabled = true;
	public String thumb;
	public String desc;
	public boolean pinned;
	public boolean hidden;
	public boolean locked;
	public HashMap<String, ChatContact> contacts = new HashMap<String, ChatContact>();
	public String fullName;
	public boolean localFlag;
	protected String title;
	private String suffix;// 标题中 "*" 之后的部分

	public void setTitle(String str) {
		title = str;
		if ((title != null) && title.contains("*"))
			splitTitle();
	}

	public String getTitle() {
		if ((title != null) && title.contains("*"))
			splitTitle();
		return title;
	}

	/**
	 * Ignores null and empty values, so an existing suffix is never cleared through this method.
	 */
	public void setSuffix(String str) {
		if (!"".equals(str) && str != null)
			suffix = str;
	}

	/**
	 * With no suffix set, it first tries to split the current title; the result is still null if
	 * that split does not apply.
	 */
	public String getSuffix() {
		if ("".equals(suffix) || suffix == null) {
			splitTitle();
		}
		return suffix;
	}

	/**
	 * Splits only when the title yields exactly two parts: "Trip*2" gives title "Trip" and suffix
	 * "2", while "a*b*c" has three parts and stays unchanged, "*" included.
	 */
	public void splitTitle() {
		if ((title != null) && title.contains("*")) {
			String[] strs = title.split("\\*");
			if (strs.length == 2) {
				title = strs[0];
				setSuffix(strs[1]);
			}
		}
	}

	public void setDescription(String description) {
		desc = description;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}
}
