package com.evleria.maplet.mapex;

import com.evleria.maplet.BoundsProvider;
import com.evleria.maplet.GeoBounds;
import com.evleria.maplet.RemoteRecord;

import unnamed.EndianByteBuffer;

public class OverlayItem extends RemoteRecord implements BoundsProvider {

	/**
	 * Leaves bounds null, so getBounds returns null until it is assigned.
	 */
	public OverlayItem(){}
	
	public OverlayItem(int level,int offsetX,String name,int id,int zoom)
	{
		this.zoom = zoom;
		this.bounds = new GeoBounds();
		this.id = id;
		this.level = level;
		this.offsetX = offsetX;
		this.name = name;
		bounds.extend(this.level, this.offsetX);
	}
	
	public OverlayItem(EndianByteBuffer eb) {
		super(eb);

		bounds = new GeoBounds();
		// Reads the fields filled by super(eb). The box is a single point with min equal to max,
		// level on the lon side and offsetX on the lat side.
		bounds.minLon = level;
		bounds.minLat = offsetX;

		bounds.maxLon = level;
		bounds.maxLat = offsetX;
	}

	public OverlayItem(RemoteRecord rr) {
		// cellX and cellY are not copied and stay 0.
		zoom = rr.zoom;
		level = rr.level;
		offsetX = rr.offsetX;
		id = rr.id;
		name =  rr.name;
		
		bounds = new GeoBounds();
		bounds.minLon = level;
		bounds.minLat = offsetX;

		bounds.maxLon = level;
		bounds.maxLat = offsetX;
	}
	
	public short cellX;
	public short cellY;
	
	public GeoBounds bounds;
	@Override
	public GeoBounds getBounds() {
		return bounds;
	}
	
}
