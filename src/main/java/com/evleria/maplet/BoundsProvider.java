/*
 * Supplies the geographic box, as a GeoBounds, that an implementer covers.
 */
package com.evleria.maplet;

public interface BoundsProvider {
	public GeoBounds getBounds();
}
