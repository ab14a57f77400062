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
	
	public OverlayItem(int x,int y,String name,int id,int zoom)
	{
		this.zoom = zoom;
		this.bounds = new GeoBounds();
		this.id = id;
		this.x = x;
		this.y = y;
		this.name = name;
		bounds.extend(this.x, this.y);
	}
	
	public OverlayItem(EndianByteBuffer eb) {
		super(eb);

		bounds = new GeoBounds();
		// Reads the fields filled by super(eb). The box is a single point with min equal to max,
		// x on the lon side and y on the lat side.
		bounds.minLon = x;
		bounds.minLat = y;

		bounds.maxLon = x;
		bounds.maxLat = y;
	}

	public OverlayItem(RemoteRecord rr) {
		// cellX and cellY are not copied and stay 0.
		zoom = rr.zoom;
		x = rr.x;
		y = rr.y;
		id = rr.id;
		name =  rr.name;
		
		bounds = new GeoBounds();
		bounds.minLon = x;
		bounds.minLat = y;

		bounds.maxLon = x;
		bounds.maxLat = y;
	}
	
	public short cellX;
	public short cellY;
	
	public GeoBounds bounds;
	@Override
	public GeoBounds getBounds() {
		return bounds;
	}
	
}
