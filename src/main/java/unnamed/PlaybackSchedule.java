package unnamed;

import com.evleria.topwidget.service.TIMsgList;

/**
 * The traffic broadcast of a channel as TrafficRequester loads it: the traffic server's message
 * list (read by TIMsgList), its texts in the order they are read out, and the traffic index of the
 * whole broadcast (0 to 5).
 */
public class PlaybackSchedule {

	private TIMsgList messages = null;

	public void load(byte[] data) {
		messages = new TIMsgList(data);
	}

	public int getCount() {
		return messages == null ? 0 : messages.size();
	}

	public String getText(int index) {
		return messages.get(index).msg;
	}

	public int getMaxLevel() {
		return messages == null ? 0 : messages.getTrafIndex();
	}
}
