/*
 * Defines the Binder interface that client apps use to register ITIObserver callbacks and query
 * playback state. The Stub side decodes incoming transactions and calls the implementation, which
 * in the shown code is TIDataService. The Proxy side marshals calls for a remote service. Unlike
 * the observer interface, every call here is synchronous: the Proxy waits for a reply parcel and
 * rethrows any service-side exception through readException before reading a result. Arguments and
 * results must be written and read in matching order on both sides.
 */
package com.evleria.topwidget.service;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 客户应用获取直播信息使用此服务
 * 
 */
public interface ITIService extends IInterface {
	// Declare the interface methods.
	public void registerListener(ITIObserver cb) throws RemoteException;

	/**
	 * Must be passed the same observer instance used with registerListener, because the binder
	 * identity decides which entry is removed.
	 */
	public void unregisterListener(ITIObserver cb) throws RemoteException;

	/**
	 * 当前是否在播放
	 */
	public boolean TIServiceIsPlaying() throws RemoteException;

	/**
	 * The channel identifier comes straight from the service's current player state.
	 */
	public long getCurrentPlayedChannelID() throws RemoteException;

	/**
	 * Local-side IPC implementation stub class.
	 */
	public static abstract class Stub extends Binder implements ITIService {
		/**
		 * This string is written as the interface token by the Proxy and checked by
		 * enforceInterface in onTransact, so both ends must agree on it.
		 */
		private static final String DESCRIPTOR = "com.evleria.topwidget.service.ITIService";

		/** Construct the stub at attach it to the interface. */
		public Stub() {
			// Attaching under DESCRIPTOR is what lets asInterface hand back this object directly
			// to same-process callers.
			this.attachInterface(this, DESCRIPTOR);
		}

		/**
		 * Cast an IBinder object into an ITIService
		 * interface, generating a proxy if needed.
		 */
		public static ITIService asInterface(IBinder obj) {
			// A null binder gives a null service instead of a Proxy.
			if ((obj == null)) {
				return null;
			}
			// A local binder yields the implementation itself; anything else is wrapped in a Proxy
			// that sends transactions.
			IInterface iin = (IInterface) obj.queryLocalInterface(DESCRIPTOR);
			if (((iin != null) && (iin instanceof ITIService))) {
				return ((ITIService) iin);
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
			// Returns the descriptor so the framework can identify which interface this binder
			// serves.
			case INTERFACE_TRANSACTION: {
				reply.writeString(DESCRIPTOR);
				return true;
			}
			case TRANSACTION_registerListener: {
				data.enforceInterface(DESCRIPTOR);
				ITIObserver _arg0;
				// The observer arrives as a strong binder and is rebuilt through
				// ITIObserver.Stub.asInterface, giving a Proxy for a remote client; a null binder
				// becomes a null observer, which TIDataService ignores.
				_arg0 = ITIObserver.Stub
						.asInterface(data.readStrongBinder());
				this.registerListener(_arg0);
				// The reply must begin with the no-exception marker, because the Proxy calls
				// readException before reading anything else.
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_unregisterListener: {
				data.enforceInterface(DESCRIPTOR);
				ITIObserver _arg0;
				_arg0 = ITIObserver.Stub
						.asInterface(data.readStrongBinder());
				this.unregisterListener(_arg0);
				reply.writeNoException();
				return true;
			}
			case TRANSACTION_TIServiceIsPlaying: {
				data.enforceInterface(DESCRIPTOR);
				boolean res = this.TIServiceIsPlaying();
				reply.writeNoException();
				// The boolean travels as an int, 1 or 0; the Proxy treats any non-zero value as
				// true.
				reply.writeInt((res ? 1 : 0));
				return true;
			}
			case	TRANSACTION_getCurrentPlayedChannelID: {
				data.enforceInterface(DESCRIPTOR);
				long res = this.getCurrentPlayedChannelID();
				reply.writeNoException();
				// The result follows the exception marker, matching the Proxy's readException then
				// readLong.
				reply.writeLong(res);
				return true;
			}
			}
			// Unrecognised codes go to Binder's default handling.
			return super.onTransact(code, data, reply, flags);
		}

		private static class Proxy implements ITIService {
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

			/**
			 * 注册交通播放事件回调函数
			 */
			@Override
			public void registerListener(ITIObserver cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					// A null callback is sent as a null binder, which the Stub turns back into
					// null.
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
							: (null)));
					// Flags 0 make this a blocking call that waits for the reply, unlike the
					// observer's one-way callbacks.
					mRemote.transact(Stub.TRANSACTION_registerListener, _data,
							_reply, 0);
					// Rethrows any exception recorded by the service side before the call returns.
					_reply.readException();
				} finally {
					// Both parcels are recycled in finally so they return to the pool even if
					// transact or readException throws.
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * 注销交通播放事件回调函数
			 */
			@Override
			public void unregisterListener(ITIObserver cb)
					throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					_data.writeStrongBinder((((cb != null)) ? (cb.asBinder())
							: (null)));
					mRemote.transact(Stub.TRANSACTION_unregisterListener, _data,
							_reply, 0);
					_reply.readException();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
			}

			/**
			 * 交通说是否在播放
			 */
			@Override
			public boolean TIServiceIsPlaying() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				boolean _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_TIServiceIsPlaying,
							_data, _reply, 0);
					_reply.readException();
					// Decodes the int written by the Stub: 0 gives false, anything else true.
					_result = (0 != _reply.readInt());
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

			@Override
			public long getCurrentPlayedChannelID() throws RemoteException {
				Parcel _data = Parcel.obtain();
				Parcel _reply = Parcel.obtain();
				long _result;
				try {
					_data.writeInterfaceToken(DESCRIPTOR);
					mRemote.transact(Stub.TRANSACTION_getCurrentPlayedChannelID,
							_data, _reply, 0);
					_reply.readException();
					// Reads the channel identifier written after the exception marker.
					_result = _reply.readLong();
				} finally {
					_reply.recycle();
					_data.recycle();
				}
				return _result;
			}

		}

		/**
		 * Codes are offsets from FIRST_CALL_TRANSACTION and must match between Stub and Proxy.
		 */
		static final int TRANSACTION_registerListener = (IBinder.FIRST_CALL_TRANSACTION + 0); // 添加一个观察者
		static final int TRANSACTION_unregisterListener = (IBinder.FIRST_CALL_TRANSACTION + 1); // 注销一个观察者
		static final int TRANSACTION_TIServiceIsPlaying = (IBinder.FIRST_CALL_TRANSACTION + 2); // 当前是否在播放
		static final int TRANSACTION_getCurrentPlayedChannelID = (IBinder.FIRST_CALL_TRANSACTION + 3); // 取得当前频道ID
	}

}
