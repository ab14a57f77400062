/*
 * A station with an id, map position, name and the lines through it; reset, which the constructor
 * runs, clears every field except id and gives it a fresh empty line list.
 */
package com.evleria.subway;

import java.util.ArrayList;
import java.util.List;

public class Station {
	public int id;

	public int x;

	public int y;

	public String name;

	public List<SubwayLine> lines = null;

	public Station() {
		reset();
	}
	
	public void reset() {
		this.x=0;
		this.y=0;
		this.name = null;
		this.lines = new ArrayList<SubwayLine>();
	}
}
