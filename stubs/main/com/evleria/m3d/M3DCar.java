// Stand-in for the 3D map engine's car model (com.evleria.m3d.M3DCar, a model drawn by the m3d
// renderer over the native m5/t2 engines, which are not rebuilt). It draws nothing: the running
// map shows its own car (HelloMap.setShowCar), which MapAddons switches on and off in its place.
package com.evleria.m3d;

import android.content.Context;

public class M3DCar {
	public M3DCar(Context context, int modelResId, int scale) {
	}

	public void setPosition(int x, int y, short height, int angle) {
	}
}
