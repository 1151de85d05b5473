// Stand-in for the Weibo app's SSO service interface (an AIDL interface): tells which activity of
// the Weibo app runs the single sign-on. No Weibo app is installed here, so nothing binds to it.
package com.remote.sso;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface RemoteSso extends IInterface {
	String getPackageName() throws RemoteException;

	String getActivityName() throws RemoteException;

	/**
	 * Unlike an aidl-generated Stub, this one neither calls attachInterface nor overrides
	 * onTransact.
	 */
	abstract class Stub extends Binder implements RemoteSso {
		static final String DESCRIPTOR = "com.sina.sso.RemoteSSO";

		public static RemoteSso asInterface(IBinder binder) {
			if (binder == null) {
				return null;
			}
			IInterface local = binder.queryLocalInterface(DESCRIPTOR);
			if (local instanceof RemoteSso) {
				return (RemoteSso) local;
			}
			return new Proxy(binder);
		}

		private static class Proxy implements RemoteSso {
			private final IBinder remote;

			Proxy(IBinder remote) {
				this.remote = remote;
			}

			public IBinder asBinder() {
				return remote;
			}

			public String getPackageName() throws RemoteException {
				return call(IBinder.FIRST_CALL_TRANSACTION);
			}

			public String getActivityName() throws RemoteException {
				return call(IBinder.FIRST_CALL_TRANSACTION + 1);
			}

			private String call(int code) throws RemoteException {
				Parcel data = Parcel.obtain();
				Parcel reply = Parcel.obtain();
				try {
					data.writeInterfaceToken(DESCRIPTOR);
					remote.transact(code, data, reply, 0);
					reply.readException();
					return reply.readString();
				} finally {
					reply.recycle();
					data.recycle();
				}
			}
		}
	}
}
