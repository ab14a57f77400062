package com.lanraria.mapqmt;

/**
 * Two ints; the map controller keeps a centre in it as (latitude, longitude).
 */
public class IntPair {
	private final int first;
	private final int second;

	public IntPair(int first, int second) {
		this.first = first;
		this.second = second;
	}

	public int getFirst() {
		return first;
	}

	public int getSecond() {
		return second;
	}
}
