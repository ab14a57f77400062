/*
 * Plain mutable holder for a route's flow type, three endpoint types keyed by source (start, end,
 * via), a priority, a weight and a public active flag. Flow codes run from 300001 to 300008 and
 * endpoint codes from 400000 to 400014, so the two ranges never overlap. setRoute does the work of
 * setFlowType and setSourceType in one call. toString reports the flow and endpoint types but not
 * priority, weight or active.
 */
package unnamed;

/** 表示，路线的参数 */
public class RouteFlags {
	private static final int FLOW_CODE_BASE = 300000;
	private static final int ENDPOINT_CODE_BASE = 400000;
	public static final int FLOW_CODE_1 = FLOW_CODE_BASE + 1;
	public static final int FLOW_CODE_2 = FLOW_CODE_BASE + 2;
	public static final int FLOW_CODE_3 = FLOW_CODE_BASE + 3;
	public static final int FLOW_CODE_4 = FLOW_CODE_BASE + 4;
	public static final int FLOW_CODE_5 = FLOW_CODE_BASE + 5;
	public static final int FLOW_CODE_6 = FLOW_CODE_BASE + 6;
	public static final int FLOW_CODE_7 = FLOW_CODE_BASE + 7;
	public static final int FLOW_CODE_8 = FLOW_CODE_BASE + 8;

	public static final int ENDPOINT_CODE_0 = ENDPOINT_CODE_BASE + 0;
	public static final int ENDPOINT_CODE_1 = ENDPOINT_CODE_BASE + 1;
	public static final int ENDPOINT_CODE_2 = ENDPOINT_CODE_BASE + 2;
	public static final int ENDPOINT_CODE_3 = ENDPOINT_CODE_BASE + 3;
	public static final int ENDPOINT_CODE_4 = ENDPOINT_CODE_BASE + 4;
	public static final int ENDPOINT_CODE_5 = ENDPOINT_CODE_BASE + 5;
	public static final int ENDPOINT_CODE_6 = ENDPOINT_CODE_BASE + 6;
	public static final int ENDPOINT_CODE_7 = ENDPOINT_CODE_BASE + 7;
	public static final int ENDPOINT_CODE_8 = ENDPOINT_CODE_BASE + 8;
	public static final int ENDPOINT_CODE_9 = ENDPOINT_CODE_BASE + 9;
	public static final int ENDPOINT_CODE_10 = ENDPOINT_CODE_BASE + 10;
	public static final int ENDPOINT_CODE_11 = ENDPOINT_CODE_BASE + 11;
	public static final int ENDPOINT_CODE_12 = ENDPOINT_CODE_BASE + 12;
	public static final int ENDPOINT_CODE_13 = ENDPOINT_CODE_BASE + 13;
	public static final int ENDPOINT_CODE_14 = ENDPOINT_CODE_BASE + 14;

	public static final int SOURCE_TYPE_START = 1;
	public static final int SOURCE_TYPE_END = 2;
	public static final int SOURCE_TYPE_VIA = 3;

	/**
	 * -1 marks a type that has not been assigned.
	 */
	private int flowType = -1;
	private int sourceStartType = -1;
	private int sourceEndType = -1;
	private int sourceViaType = -1;

	private int priority = 0;
	private int weight = 0;

	/**
	 * Public and true by default; no method in this class reads it.
	 */
	public boolean active = true;

	public void setFlowType(int type) {
		flowType = type;
	}

	/**
	 * For example, setSourceType(SOURCE_TYPE_VIA, ENDPOINT_CODE_2) stores 400002 in sourceViaType.
	 * Any src other than 1, 2 or 3 is ignored and all three types stay unchanged.
	 */
	public void setSourceType(int src, int type) {
		switch (src) {
		case SOURCE_TYPE_START:
			sourceStartType = type;
			break;
		case SOURCE_TYPE_END:
			sourceEndType = type;
			break;
		case SOURCE_TYPE_VIA:
			sourceViaType = type;
			break;
		default:
			break;
		}
	}

	public void setPriority(int pro) {
		priority = pro;
	}

	public int getPriority() {
		return priority;
	}

	public void setWeight(int w) {
		weight = w;
	}

	public int getWeight() {
		return weight;
	}

	/**
	 * Unlike setSourceType, this always sets flowType, even when src is unknown and no endpoint
	 * type changes.
	 */
	public void setRoute(int flow, int src, int endPoint) {
		flowType = flow;
		switch (src) {
		case SOURCE_TYPE_START:
			sourceStartType = endPoint;
			break;
		case SOURCE_TYPE_END:
			sourceEndType = endPoint;
			break;
		case SOURCE_TYPE_VIA:
			sourceViaType = endPoint;
			break;
		default:
			break;
		}
	}

	public int getFlowType() {
		return flowType;
	}

	public int getSourceStartType() {
		return sourceStartType;
	}

	public int getSourceEndType() {
		return sourceEndType;
	}

	public int getSourceViaType() {
		return sourceViaType;
	}
	
	@Override
	public String toString(){
		return "FlowType="+this.flowType+",SourceStartType="+sourceStartType+",SourceEndType="+sourceEndType+",SourceViaType="+sourceViaType;
	}
}
