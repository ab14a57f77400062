/*
 * Describes a subway line and its stations; reset nulls the name, zeroes the counters, swaps in a
 * new empty station list and leaves lineId unchanged.
 */
package com.evleria.subway;

import java.util.ArrayList;
import java.util.List;

public class SubwayLine {
	public String name;
	public int stationCount;
	public int direction;
	public int status;
	public List<StationInfo> stations;	
	public int lineId;
	
	public SubwayLine()
	{
		reset();
	}
	public void reset()
	{
		name = null;
		stationCount = 0;
		direction = 0;
		status = 0;		
		stations = new ArrayList<StationInfo>();
	}
}
