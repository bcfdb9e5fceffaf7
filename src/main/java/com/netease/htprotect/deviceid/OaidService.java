/*
 * Defines a Binder IPC contract for an identifier service, split into a client proxy and a server
 * stub. Its methods register and unregister callbacks, apply a configuration, report a track-limit
 * flag and return an identifier. asInterface picks a local implementation or wraps a remote binder
 * in the proxy. Each proxy method marshals its arguments behind the descriptor token and sends
 * them with a fixed code, and onTransact unmarshals them in the same order and calls the abstract
 * method. The codes do not follow declaration order: configure is 1, registerCallback 2,
 * unregisterCallback 3, getOaid 4 and isTrackLimited 5, and both sides must keep that mapping.
 */
package com.netease.htprotect.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OaidService extends IInterface {
    void registerCallback(IOAIDCallBack iOAIDCallBack) throws RemoteException;

    void unregisterCallback(IOAIDCallBack iOAIDCallBack) throws RemoteException;

    void configure(int i, long j, boolean z, float f, double d, String str) throws RemoteException;

    boolean isTrackLimited() throws RemoteException;

    String getOaid() throws RemoteException;

    public abstract static class OaidServiceStub extends Binder implements OaidService {
        static final class OaidServiceProxy implements OaidService {
            /**
             * Shared fallback, used by the proxy only when transact returns false and this field
             * is non-null.
             */
            public static OaidService sDefaultImpl;
            private IBinder mRemote;

            OaidServiceProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final void registerCallback(IOAIDCallBack iOAIDCallBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    // The callback crosses as a strong binder, or as a null binder when no
                    // callback is given. The stub rebuilds an IOAIDCallBack from it with
                    // IOAIDCallBack.Stub.asInterface.
                    data.writeStrongBinder(iOAIDCallBack != null ? iOAIDCallBack.asBinder() : null);
                    // Void calls still pass flags 0 and wait for the reply, so readException can
                    // rethrow a server-side failure.
                    if (this.mRemote.transact(2, data, reply, 0)
                            || OaidServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    OaidServiceStub.getDefaultImpl().registerCallback(iOAIDCallBack);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void unregisterCallback(IOAIDCallBack iOAIDCallBack) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    data.writeStrongBinder(iOAIDCallBack != null ? iOAIDCallBack.asBinder() : null);
                    // Same encoding as registerCallback, but sent with code 3.
                    if (this.mRemote.transact(3, data, reply, 0)
                            || OaidServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    OaidServiceStub.getDefaultImpl().unregisterCallback(iOAIDCallBack);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void configure(int i, long j, boolean z, float f, double d, String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    // Field order is int, long, boolean as int, float, double, string, and the
                    // stub reads them back in exactly that order. Changing either side shifts
                    // every later value.
                    data.writeInt(i);
                    data.writeLong(j);
                    // false is sent as 0 and true as 1. The stub treats any nonzero int as true.
                    data.writeInt(!z ? 0 : 1);
                    data.writeFloat(f);
                    data.writeDouble(d);
                    data.writeString(str);
                    if (this.mRemote.transact(1, data, reply, 0)
                            || OaidServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        return;
                    }
                    OaidServiceStub.getDefaultImpl().configure(i, j, z, f, d, str);
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isTrackLimited() throws RemoteException {
                boolean z = false;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    // Code 5 carries only the token. The reply holds the exception header followed
                    // by an int flag.
                    if (this.mRemote.transact(5, data, reply, 0)
                            || OaidServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        // Any nonzero reply int, such as the 1 the stub writes for true, becomes
                        // true.
                        z = reply.readInt() != 0;
                    } else {
                        z = OaidServiceStub.getDefaultImpl().isTrackLimited();
                    }
                    return z;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.hihonor.cloudservice.oaid.IOAIDService");
                    // Code 4 carries only the token. Parcel strings may be null, so a null
                    // returned by the server arrives here as null.
                    if (this.mRemote.transact(4, data, reply, 0)
                            || OaidServiceStub.getDefaultImpl() == null) {
                        reply.readException();
                        String readString = reply.readString();
                        return readString;
                    }
                    String oaid = OaidServiceStub.getDefaultImpl().getOaid();
                    return oaid;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * A null binder gives null. An in-process OaidService registered under the descriptor is
         * returned directly, and any other binder gets a new proxy.
         */
        public static OaidService asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.hihonor.cloudservice.oaid.IOAIDService");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OaidService)) {
                return new OaidServiceProxy(iBinder);
            }
            return (OaidService) queryLocalInterface;
        }

        public static OaidService getDefaultImpl() {
            return OaidServiceProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Holds the int encoding of isTrackLimited. It starts at 0 and becomes 1 only when the
            // flag is true.
            int z = 0;
            if (code == 1) {
                data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                // Java evaluates arguments left to right, so these reads happen in the order the
                // configure proxy wrote the fields.
                configure(data.readInt(), data.readLong(), data.readInt() != 0, data.readFloat(), data.readDouble(), data.readString());
                reply.writeNoException();
                return true;
            } else if (code == 2) {
                data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                // The strong binder read here is the one the proxy wrote for the callback.
                registerCallback(IOAIDCallBack.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == 3) {
                data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                unregisterCallback(IOAIDCallBack.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            } else if (code == 4) {
                data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                String oaid = getOaid();
                reply.writeNoException();
                reply.writeString(oaid);
                return true;
            } else if (code == 5) {
                data.enforceInterface("com.hihonor.cloudservice.oaid.IOAIDService");
                boolean isTrackLimited = isTrackLimited();
                reply.writeNoException();
                if (isTrackLimited) {
                    z = 1;
                }
                reply.writeInt(z);
                return true;
            } else if (code != 1598968902) {
                return super.onTransact(code, data, reply, flags);
            } else {
                reply.writeString("com.hihonor.cloudservice.oaid.IOAIDService");
                return true;
            }
        }
    }
}
