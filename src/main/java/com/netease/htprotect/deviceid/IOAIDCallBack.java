/*
 * Both ends of a result callback. A Stub subclass registers itself under the interface's class
 * name and receives calls in onTransact, while asInterface wraps a remote binder in a proxy that
 * writes the same arguments. Both sides must keep one field order: code, long, boolean as 1 or 0,
 * float, double, then string for transaction 1, and code then bundle for transaction 2. Proxy
 * calls are one-way, so they return at once and use no reply parcel.
 */
package com.netease.htprotect.deviceid;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The callback an id service answers through: onResult (code 1) or onBundleResult (code 2).
 */
public interface IOAIDCallBack extends IInterface {
    void onResult(int code, long longValue, boolean booleanValue, float floatValue, double doubleValue, String stringValue) throws RemoteException;

    void onBundleResult(int code, Bundle bundle) throws RemoteException;

    abstract class Stub extends Binder implements IOAIDCallBack {
        private static final String DESCRIPTOR = IOAIDCallBack.class.getName();

        public Stub() {
            // Registers this object so queryLocalInterface finds it, and asInterface within the
            // same process returns it directly, skipping marshalling.
            attachInterface(this, DESCRIPTOR);
        }

        public static IOAIDCallBack asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOAIDCallBack) {
                return (IOAIDCallBack) local;
            }
            return new IOAIDCallBack() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public void onResult(int code, long l, boolean b, float f, double d, String s) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(code);
                        data.writeLong(l);
                        data.writeInt(b ? 1 : 0);
                        data.writeFloat(f);
                        data.writeDouble(d);
                        data.writeString(s);
                        // With FLAG_ONEWAY the caller does not wait, and exceptions thrown by the
                        // receiver never come back here.
                        binder.transact(1, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }

                @Override
                public void onBundleResult(int code, Bundle bundle) throws RemoteException {
                    Parcel data = Parcel.obtain();
                    try {
                        data.writeInterfaceToken(DESCRIPTOR);
                        data.writeInt(code);
                        data.writeBundle(bundle);
                        binder.transact(2, data, null, IBinder.FLAG_ONEWAY);
                    } finally {
                        data.recycle();
                    }
                }
            };
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == 1) {
                // enforceInterface rejects a parcel whose token is not this descriptor by throwing
                // SecurityException.
                data.enforceInterface(DESCRIPTOR);
                onResult(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                return true;
            }
            if (code == 2) {
                data.enforceInterface(DESCRIPTOR);
                // This class's loader lets the bundle unparcel values of classes from this app.
                onBundleResult(data.readInt(), data.readBundle(getClass().getClassLoader()));
                return true;
            }
            // Other codes, including the system's interface queries, go to Binder's default
            // handling.
            return super.onTransact(code, data, reply, flags);
        }
    }
}
