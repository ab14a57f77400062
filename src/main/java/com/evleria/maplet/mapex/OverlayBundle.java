/*
 * A view that draws its overlays in list order, skipping null entries and passing the map with
 * false. Add, remove and draw lock the list, but getOverlays returns the list itself, so callers
 * iterating it should lock it too.
 */
package com.evleria.maplet.mapex;

import android.content.Context;
import android.graphics.Canvas;
import android.view.View;

import com.evleria.maplet.HelloMap;
import com.evleria.maplet.Overlay;

import java.util.ArrayList;
import java.util.List;

public class OverlayBundle extends View {

	HelloMap map;
	private List<Overlay> overlays = new ArrayList<Overlay>();
	
	public OverlayBundle(Context context,HelloMap map) {
		super(context);
		
		this.map = map;
	}

	@Override
	public void draw(Canvas canvas) {
		synchronized(overlays) {
			for(Overlay it:overlays) {
				if(it != null)
					it.draw(canvas,map,false);
			}
		}
	}

	public final List<Overlay> getOverlays() {
		return overlays;
	}
	
	public boolean addOverlay(Overlay item)
	{
		synchronized(overlays) {
			// Nulls and duplicates are accepted, and the result is true in every case.
			overlays.add(item);
			return true;
		}
	}
	
	public boolean removeOverlay(Overlay overlay)
	{
		synchronized(overlays) {
			overlays.remove(overlay);
			return true;
		}
	}
}
