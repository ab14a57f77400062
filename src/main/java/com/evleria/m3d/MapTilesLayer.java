/*
 * Base for tile layers that fill a shared bitmap on a background thread. On each frame onRender
 * asks the engine for the next tile, storing longitude, latitude and zoom in todrawtile, and wakes
 * the thread. The thread copies those values and lets the subclass draw into buffer through
 * getTile. It then tells the engine the tile is updated and requests a render before it sleeps
 * again. finalize stops the thread and recycles the buffer.
 */
package com.evleria.m3d;

import android.graphics.Bitmap;

import javax.microedition.khronos.opengles.GL10;

public abstract class MapTilesLayer implements M3DSurface.M3DLayer
{
	protected Bitmap buffer;
	private M3DSurface map3d;
	private boolean isRunning = false;
	private Object toDrawCond = new Object();
	private int []todrawtile = new int[3];	
	protected int layerid = -1;
	private Thread bgDrawThread;

	public MapTilesLayer(M3DSurface surf)
	{
		map3d = surf;
		bgDrawThread = new Thread()
		{
			public void run()
			{
				boolean needrender = false;
				isRunning = true;
				while (isRunning)
				{
					synchronized(toDrawCond)
					{
						if (needrender)
						{
							map3d.requestRender();						
						}
						needrender = false;
						
						try {
							toDrawCond.wait();
						} catch (Exception e) {
							
						}						
					}
					if (!isRunning)
						return;
					
					if (buffer == null)
						continue;
					
					int z, lon, lat;
					synchronized(todrawtile)
					{
						z = todrawtile[2];
						lon = todrawtile[0];
						lat = todrawtile[1];
					}				
				
					// A zero in any of the three values skips the draw, so an unfilled todrawtile
					// does nothing.
					if (lon == 0 || lat == 0 || z == 0)
						continue;
					
					if (buffer == null)
						continue;
					
					// Locking buffer keeps finalize from recycling it while getTile draws into it.
					synchronized(buffer)
					{
						if (getTile(256, 256, lon, lat, z, 0, buffer))
						{
							needrender = true;
							M3DEngine.updateTilesLayerMap(layerid, lon, lat, z, 0);
						}
					}
				}
			}
		};
		bgDrawThread.start();
	}
	
	public void finalize()
	{
		isRunning = false;
		synchronized(toDrawCond)
		{
			toDrawCond.notify();
		}		
		if (buffer == null)
			return;
		synchronized(buffer)
		{
			buffer.recycle();
			buffer = null;
		}
	}
	
	public void onRender(GL10 gl, int ret)
	{
		int res = 0;
		synchronized(todrawtile)
		{
			res = M3DEngine.getToDrawTile(layerid, todrawtile);
		}
		if (res > 0)
		{
			synchronized(toDrawCond)
			{
				toDrawCond.notify();
			}
		}
	}

	public abstract boolean getTile(int sizew, int sizeh, int cenlon, int cenlat, int zoom, int mapopt, Bitmap res);
}
