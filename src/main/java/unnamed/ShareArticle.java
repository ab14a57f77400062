/*
 * Share item for an article that adds a brief, a page URL, a picture URL, an icon and a rank, and
 * can fill those fields from one attribute string.
 */
package unnamed;

public class ShareArticle extends ShareItem {
	private static final long serialVersionUID = 1L;
	public String brief;
	private String picUrl;
	private String url;
	public int rank;
	private String icon;

	/**
	 * Stores the title as given, without the "*" split that ShareItem.setTitle and getTitle
	 * perform.
	 */
	@Override
	public void setTitle(String str) {
		title = str;
	}

	@Override
	public String getTitle() {
		return title;
	}

	public void setBrief(String str) {
		brief = str;
	}

	public String getBrief() {
		return brief;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public void setPicUrl(String picUrl) {
		this.picUrl = picUrl;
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

	/**
	 * Parses entries separated by "#", each a key and a value joined by "*"; the keys brief, url,
	 * picurl and icon set the matching field. Example: "brief*Hi#url*x" sets brief to "Hi" and url
	 * to "x". Entries without exactly two parts or with other keys are ignored, and a string with
	 * no "#" at all changes nothing.
	 */
	public void parseAttributes(String str) {
		if ((str != null) && str.contains("#")) {
			String[] strs = str.split("\\#");
			if (strs != null) {
				for (int i = 0; i < strs.length; i++) {
					if (strs[i] != null) {
						String[] details = strs[i].split("\\*");
						if (details.length == 2) {
							if ((details[0] != null)
									&& details[0].equals("brief")) {
								setBrief(details[1]);
							} else if ((details[0] != null)
									&& details[0].equals("url")) {
								setUrl(details[1]);
							} else if ((details[0] != null)
									&& details[0].equals("picurl")) {
								setPicUrl(details[1]);
							} else if ((details[0] != null)
									&& details[0].equals("icon")) {
								setIcon(details[1]);
							}

						}
					}
				}

			}
		}
	}

}
