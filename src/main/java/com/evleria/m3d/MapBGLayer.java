/*
 * Background tile layer with engine layer id 0, backed by a 256 by 256 RGB_565 bitmap handed to
 * the engine as its tile buffer, plus a night mode switch that resets the engine's tiles for this
 * layer.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public class MapBGLayer extends MapTilesLayer
{	
	int m_iMapOpt = 9;
	boolean bNightMode;
	
	public MapBGLayer(M3DSurface surf)
	{
		super(surf);
		layerid = 0;
		bNightMode = false;
	}

	public void onSurfaceChanged(GL10 gl, int w, int h)
	{
		
	}
	
	public void beforeRender(GL10 gl)
	{		
		if (buffer == null)
		{
			buffer = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
			M3DEngine.setTilesLayerMap(layerid, buffer, 256, 256); 
		}
	}

	public void onRenderReady(GL10 gl)
	{
		if (buffer == null)
		{
			buffer = Bitmap.createBitmap(256, 256, Bitmap.Config.RGB_565);
		}
		
		M3DEngine.setTilesLayerMap(layerid, buffer, 256, 256); 
	}

	public void setNightMode(boolean flag)
	{
		// Only a real change resets the layer, so repeated calls with the same flag do nothing.
		if (bNightMode != flag)
		{
			bNightMode = flag;
			if (bNightMode)
				m_iMapOpt = 9 + 64;
			else
				m_iMapOpt = 9;
			M3DEngine.resetTilesLayer(layerid);
		}
	}
	
	/**
	 * Returns true without drawing, so the base thread reports every requested tile as updated.
	 */
	public boolean getTile(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int mapopt, Bitmap res)
	{
		return true;
	}
	
	public void onRemoveFromSurface()
	{

	}	
}
