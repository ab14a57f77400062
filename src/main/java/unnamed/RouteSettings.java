/*
 * Serializable holder of route options: voice prompts on or off, highway use, and the start name,
 * end name and end address. Booleans start false and strings null. The fixed serialVersionUID lets
 * stored instances still deserialize after compatible field changes.
 */
package unnamed;

import java.io.Serializable;

public class RouteSettings implements Serializable {

	private static final long serialVersionUID = 7481395639054271279L;
	/** 	语音提示标识*/
	private boolean voiceEnabled;
	private boolean highway;
	/**起点名字 **/
	private String startName;
	/**终点名字**/
	private String endName;
	/**终点地址 **/
	private String endAddress;

	public boolean isVoiceEnabled() {
		return voiceEnabled;
	}

	public void setVoiceEnabled(boolean voiceEnabled) {
		this.voiceEnabled = voiceEnabled;
	}

	public String getStartName() {
		return startName;
	}

	public void setStartName(String startName) {
		this.startName = startName;
	}

	public String getEndName() {
		return endName;
	}

	public void setEndName(String endName) {
		this.endName = endName;
	}

	public String getEndAddress() {
		return endAddress;
	}

	public void setEndAddress(String endAddress) {
		this.endAddress = endAddress;
	}

	public boolean isHighway() {
		return highway;
	}

	/**
	 * @param i the highway to set
	 */
	public void setHighway(boolean i) {
		this.highway = i;
	}
}
