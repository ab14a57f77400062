/*
 * Immutable pair of a route point index and its text, built by TrafficClient.query from each reply
 * line that has a comma.
 */
package unnamed;

/**
 * 路线上的一条路况信息：所在路线点下标与播报文字（TrafficClient.getMessages 返回，按点下标排序）。
 */
public class TrafficMessage {
	private final int pointIndex;
	private final String text;

	public TrafficMessage(int pointIndex, String text) {
		this.pointIndex = pointIndex;
		this.text = text;
	}

	public int getPointIndex() {
		return pointIndex;
	}

	public String getText() {
		return text;
	}
}
