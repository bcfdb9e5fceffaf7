/*
 * Gets an id over Binder from a bound service. getId runs queryService and returns the id from its
 * IdResult, or null on any exception. queryService must run off the main thread and checks that
 * the providing package has the system flag. It then binds with an Intent and waits up to
 * timeoutMillis for the connection callback to hand over the IBinder through a one-slot queue. It
 * makes two transactions through BinderIdProxy and always unbinds afterwards. decodeChars rebuilds
 * the interface tokens, the intent action and the package names at run time.
 */
package com.netease.htprotect.deviceid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

import java.io.IOException;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public final class ServiceIdLookup {
	public static String getId(Context context) {
		try {
			IdResult result = queryService(context);
			String str = result.id;
			return str;
		} catch (Exception exception) {
			return null;
		}
	}

	/**
	 * Hand-written client for the remote interface. Each call writes the interface token and any
	 * arguments into a data Parcel and transacts by code. readException rethrows any remote
	 * exception, and finally recycles both parcels.
	 */
	static final class BinderIdProxy implements IInterface {
		private final IBinder binder;

		public BinderIdProxy(IBinder binder) {
			this.binder = binder;
		}

		@Override
		public final IBinder asBinder() {
			return this.binder;
		}

		public final String getId()
				throws RemoteException {
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(decodeChars(new char[] {}, ""));
				// Transaction code 1 with flags 0 is a synchronous call, and the reply carries the
				// id as a string.
				this.binder.transact(1, data, reply, 0);
				reply.readException();
				String str = reply.readString();
				return str;
			} finally {
				reply.recycle();
				data.recycle();
			}
		}

		public final boolean isEnabled()
				throws RemoteException {
			boolean enabled = false;
			Parcel data = Parcel.obtain();
			Parcel reply = Parcel.obtain();
			try {
				data.writeInterfaceToken(decodeChars(new char[] { 131, 192, 104, 22, 86, 115, 3, 193, 136, 144, 37, 138, 226, 225, 185, 207, 20, 84, 170, 193, 24, 46, 212, 106, 99, 63, 64, 206, 22, 213, 162, 159, 106, 15, 12, 44, 224, 150, 90, 14, 213, 20, 224, 158, 91, 47, 21, 135, 254, 33, 200, 112, 118, 211, 193, 190, 42, 239, 175, 87, 99, 202, 154, 110, 52, 178, 130, 0 }, ""));
				// Writes an int argument of 1 before transaction code 2. A nonzero reply int is
				// read as true.
				data.writeInt(1);
				this.binder.transact(2, data, reply, 0);
				reply.readException();
				int boolInt = reply.readInt();
				if (boolInt != 0)
					enabled = true;
				return enabled;
			} finally {
				reply.recycle();
				data.recycle();
			}
		}
	}

	/**
	 * Carries the IBinder from the connection callback to the waiting caller through a queue of
	 * capacity 1. bound stops one connection from being waited on twice.
	 */
	static final class BoundServiceConnection implements ServiceConnection {
		final LinkedBlockingQueue binderQueue = new LinkedBlockingQueue(1);

		boolean bound = false;

		long timeoutMillis = 2000L;

		public BoundServiceConnection() {
		}

		@Override
		public final void onServiceConnected(ComponentName name, IBinder binder) {
			try {
				// put blocks if a binder is already queued, because the queue holds only one
				// element.
				this.binderQueue.put(binder);
			} catch (InterruptedException interruptedException) {
			}
		}

		@Override
		public final void onServiceDisconnected(ComponentName name) {
		}
	}

	/**
	 * limited holds the isEnabled result from queryService. Only id is read in this file.
	 */
	public static final class IdResult {
		final String id;

		private final boolean limited;

		IdResult(String id, boolean limited) {
			this.id = id;
			this.limited = limited;
		}
	}

	/**
	 * Uses the same per-char index and key scheme as the other rewriting helper, but with the
	 * constants 166 and -90 in the byte path, so the same input gives a different result.
	 */
	public static String decodeChars(char[] chars, String key) {
		int keyLength = key.length();
		for (int i = 0; i < chars.length; i++) {
			char ch = chars[i];
			if (ch > '\u00ff') {
				ch = (char)((ch ^ 0xFF & key.charAt(i % keyLength)) & 0xFFFF);
			} else {
				char value = (char)((ch << '\007' | ch >> '\001') & 0xFF);
				value = (char)((value + i & 0xFF ^ i) & 0xFF);
				value = (char)((value + 166 & 0xFF));
				value = (char)((value << '\007' & 0xFF ^ value >> '\001' & 0xFF) & 0xFF);
				value = (char)((value - 90 & 0xFF));
				value = (char)((value << '\005' & 0xFF | value >> '\003' & 0xFF) & 0xFF);
				value = (char)((value ^ key.charAt(i % keyLength)) & 0xFF);
				ch = (char)(value & 0xFF);
			}
			chars[i] = ch;
		}
		return new String(chars);
	}

	private static IdResult queryService(Context context)
			throws Exception {
		// onServiceConnected is delivered on the main thread, so waiting on the queue there would
		// block that callback. Calls made from the main looper are refused.
		if (Looper.myLooper() == Looper.getMainLooper())
			throw new IllegalStateException(decodeChars(new char[] {}, ""));
		// the package providing the service has to be a system app
		if ((context.getPackageManager().getPackageInfo(decodeChars(new char[] {}, ""), 0).applicationInfo.flags & 0x1) == 0)
			throw new IllegalStateException(decodeChars(new char[] {}, ""));
		BoundServiceConnection boundServiceConnection = new BoundServiceConnection();
		Intent intent = new Intent(decodeChars(new char[] {}, ""));
		intent.setPackage(decodeChars(new char[] {}, ""));
		// Flag 1 is Context.BIND_AUTO_CREATE, which starts the service if needed. A false return
		// means nothing could be bound and is reported as an IOException.
		if (!context.bindService(intent, boundServiceConnection, 1))
			throw new IOException(decodeChars(new char[] {}, ""));
		try {
			if (boundServiceConnection.bound)
				throw new IllegalStateException();
			boundServiceConnection.bound = true;
			// Waits at most 2000 ms for the callback. If it times out, poll returns null.
			IBinder binder = (IBinder)boundServiceConnection.binderQueue.poll(boundServiceConnection.timeoutMillis, TimeUnit.MILLISECONDS);
			BinderIdProxy proxy = new BinderIdProxy(binder);
			String id = proxy.getId();
			boolean enabled = proxy.isEnabled();
			IdResult idResult = new IdResult(id, enabled);
			return idResult;
		} finally {
			// Unbinding in finally releases the connection whether the transactions succeed or
			// throw.
			context.unbindService(boundServiceConnection);
		}
	}
}
