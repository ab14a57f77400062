package com.evleria.topwidget.service;

import android.os.RemoteCallbackList;
import android.os.RemoteException;

import java.io.IOException;
import java.io.RandomAccessFile;

class TIDataService extends ITIService.Stub 
{
	private final RemoteCallbackList<ITIObserver> mCallbacks = new RemoteCallbackList<ITIObserver>();
	private int	callbackCnt = 0;
	private TIService m_service;
	
	public TIDataService(TIService service)
	{
		m_service = service;
	}
	
	public void close()
	{
		// After kill, all registrations are dropped and later register calls return false.
		mCallbacks.kill();
		callbackCnt = 0;
	}
	
	public boolean hasClients()
	{
		return (callbackCnt > 0);
	}
	
	public void notifyCallbacks(String msg, int lon, int lat, int locType)
	{
		// Broadcast to all clients the new value.
		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) 
		{
			try
			{
				mCallbacks.getBroadcastItem(i).onTrafficPlayChanged(msg, lon, lat, locType);
			}
			catch (RemoteException e)
			{
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		mCallbacks.finishBroadcast();
	}
	
	public void onChannelPlayerStatusChanged(int changeCode, long cid)
	{
		// beginBroadcast must be paired with finishBroadcast, and no second broadcast may begin
		// before the first finishes.
		final int N = mCallbacks.beginBroadcast();
		for (int i = 0; i < N; i++) 
		{
			try
			{
				mCallbacks.getBroadcastItem(i).onPlayStatusChanged(changeCode, cid);
			}
			catch (RemoteException e)
			{
				// The RemoteCallbackList will take care of removing
				// the dead object for us.
			}
		}
		mCallbacks.finishBroadcast();
		
	}
	
	/**
	 * Add a new listener to be notified of traffic play events.
	 */
	@Override
	public void registerListener(ITIObserver cb) throws RemoteException 
	{
		if (cb != null) 
		{
			// The count changes only when register succeeds. Registering the same observer twice
			// counts once, and after close nothing is added.
			if (mCallbacks.register(cb)) 
			{
				callbackCnt++;
			}
		}
	}
	
	/**
	 * Remove a listener.
	 */
	@Override
	public void unregisterListener(ITIObserver cb) throws RemoteException 
	{
		if (cb != null) 
		{
			if (mCallbacks.unregister(cb)) 
			{
				callbackCnt--;
			}
		}
	}
	
	/**
	 * 交通数据是否在播放
	 */
	@Override
	public boolean TIServiceIsPlaying() throws RemoteException 
	{
		return m_service.isPlaying();
	}
	
	@Override
	public long getCurrentPlayedChannelID() throws RemoteException
	{
		return m_service.getCurrentPlayingChannelID();
	}
	
	byte[]	getFavoritesData(String appPageName)
	{
		byte[]	res = null;
		try
		{
	
			// Returns null if the file cannot be opened or read. Otherwise the whole file is held
			// in one array.
			RandomAccessFile raf = new RandomAccessFile("/data/data/" + appPageName + "/databases/com.evleria.channel.db", "r");
			res = new byte[(int) raf.length()];
			raf.readFully(res);
			raf.close();
					
		}
		catch(IOException e) {}
		return res;
	}
}
