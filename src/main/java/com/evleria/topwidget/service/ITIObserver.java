/*
 * Defines a Binder callback channel through which a service pushes playback events to observers in
 * other processes or in its own. A caller turns an IBinder into an ITIObserver with asInterface,
 * which returns the local object itself or wraps the binder in a Proxy. The Proxy writes each
 * call's arguments into a Parcel in a fixed order and sends it one-way. The Stub's onTransact
 * reads the arguments back in that same order and invokes the matching abstract method.
 */
package com.evleria.topwidget.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 *
 * 直播观察者
 *
 */

public interface ITIObserver extends IInterface {
	/**
	 * 当前播放的文本变化了
	 */
	public void onTrafficPlayChanged(String msg, int lon, int lat, int locType)
			throws RemoteException;

	/**
	 * 直播状态发生变化
	 * 
	 * @param changeCode
	 */
	public void onPlayStatusChanged(int changeCode, long cid)
			throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements ITIObserver {
		/**
		 * Every Proxy call writes this string as its interface token, and onTransact checks it
		 * with enforceInterface, so both sides must carry the identical value.
		 */
		private static final String DESCRIPTOR = "com.evleria.topwidget.service.ITIObserver";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Registering itself under DESCRIPTOR lets queryLocalInterface in asInterface find
			// this object when caller and stub share a process.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ITIObserver
		 * interface, generating a proxy if needed.
		 */
		public static ITIObserver asInterface(IBinder obj) {
			// A null binder yields a null observer rather than a proxy around nothing.
			if ((obj == null)) {
				return null;
			}
			// A same-process binder returns the stub itself, so calls become direct Java calls
			// with no parceling; any other binder is wrapped in a Proxy.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ITIObserver))) {
				return ((ITIObserver) iin);
			}
			return new Proxy(obj);
		}

		@Override
		public IBinder asBinder() {
			return this;
		}

		@Override
		public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
				throws RemoteException {
			switch (code) {
			// Descriptor queries are answered with DESCRIPTOR so the framework can identify the
			// interface.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			// The reads must mirror the Proxy's write order (string, then lon, lat, locType);
			// reordering would shift values into the wrong parameters. No reply is written because
			// the call arrives one-way.
			case TRANSACTION_onTrafficPlayChanged: {
				data.enforceInterface(DESCRIPTOR);
				String _arg0 = data.readString();
				int lon = data.readInt();
				int lat = data.readInt();
				int locType = data.readInt();
				this.onTrafficPlayChanged(_arg0, lon, lat, locType);
				return true;
			}
			case TRANSACTION_onPlayStatusChanged: {
				data.enforceInterface(DESCRIPTOR);
				int changeCode = data.readInt();
				long cid = data.readLong();
				this.onPlayStatusChanged(changeCode, cid);
				return true;
			}
			}
			// Unknown codes fall through to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITIObserver {
			private IBinder mRemote;

			Proxy(IBinder remote) {
				mRemote = remote;
			}

			@Override
			public IBinder asBinder() {
				return mRemote;
			}

			public String getInterfaceDescriptor() {
				return DESCRIPTOR;
			}

			@Override
			public void onTrafficPlayChanged(String msg, int lon, int lat,
					int locType) throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeString(msg);
					_data.writeInt(lon);
					_data.writeInt(lat);
					_data.writeInt(locType);
					// FLAG_ONEWAY with a null reply parcel lets the sender continue without
					// waiting, so a slow observer does not stall the broadcasting service;
					// exceptions thrown by the receiver are not reported back.
					mRemote.transact(Stub.TRANSACTION_onTrafficPlayChanged,
							_data, null, Binder.FLAG_ONEWAY);
				} finally {
					// Recycling in finally returns the parcel to the pool even when transact
					// throws.
					_data.recycle();
				}
			}

			@Override
			public void onPlayStatusChanged(int changeCode, long cid)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeInt(changeCode);
					_data.writeLong(cid);
					mRemote.transact(Stub.TRANSACTION_onPlayStatusChanged,
							_data, null, Binder.FLAG_ONEWAY);
				} finally {
					_data.recycle();
				}
			}
		}

		/**
		 * Stub and Proxy share these codes; they are offsets from FIRST_CALL_TRANSACTION, and
		 * changing one without the other misroutes calls.
		 */
		static final int TRANSACTION_onTrafficPlayChanged = (IBinder.FIRST_CALL_TRANSACTION + 0); // 交通播放开始
		static final int TRANSACTION_onPlayStatusChanged = (IBinder.FIRST_CALL_TRANSACTION + 1); // 直播状态发生变化
	}

}
