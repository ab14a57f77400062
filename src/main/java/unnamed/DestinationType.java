/*
 * Names the home and company places; each key doubles as preference key.
 */
package unnamed;

/**
 * 地址类型
 * 
 *
 */
public enum DestinationType {

	HOME("home"), COMPANY("company");
	private String key = null;

	private DestinationType(String key) {
		this.key = key;
	}

	public String getKey() {
		return key;
	}
}
