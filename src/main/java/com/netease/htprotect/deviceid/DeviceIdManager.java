/*
 * Defines a Binder IPC contract for reading device identifiers from a system service, with a
 * client proxy and a server stub that must agree on one descriptor string and one set of
 * transaction codes. A caller passes a service IBinder to asInterface. It returns the in-process
 * implementation when one is registered under the descriptor, and otherwise wraps the binder in
 * the proxy. Each proxy method writes the descriptor and its argument into a pooled Parcel, calls
 * transact with a fixed code, then reads an exception header and the result from the reply. On the
 * serving side, onTransact dispatches the same codes to the seven abstract methods and writes
 * results back in the order the proxy reads them.
 */
package com.netease.htprotect.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface DeviceIdManager extends IInterface {
    String getDeviceId(String packageName) throws RemoteException;

    boolean isSupported() throws RemoteException;

    String getSerial() throws RemoteException;

    String getOaid(String packageName) throws RemoteException;

    String getVaid(String packageName) throws RemoteException;

    String getAaid(String packageName) throws RemoteException;

    String getUdid(String packageName) throws RemoteException;

    /**
     * Server-side base class. A concrete subclass supplies the seven getters, and Binder routes
     * each incoming call through onTransact.
     */
    public abstract static class DeviceIdManagerStub extends Binder implements DeviceIdManager {
        static final class DeviceIdManagerProxy implements DeviceIdManager {
            /**
             * Fallback implementation shared by every proxy instance. It is consulted only when
             * transact returns false and this field is non-null.
             */
            public static DeviceIdManager sDefaultImpl;
            /**
             * Remote binder that every call goes through. asBinder also returns it, so the proxy
             * can be written back into a Parcel as the original binder.
             */
            private IBinder mRemote;

            DeviceIdManagerProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final String getDeviceId(String str) throws RemoteException {
                // Both Parcels come from the platform pool. The finally block returns them on
                // every path, including when transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    // The token must equal the descriptor the stub checks with enforceInterface,
                    // otherwise the server rejects the call with a SecurityException.
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(str);
                    // Code 1 must match case 1 in onTransact. A true result means the call was
                    // delivered. If it is false and a default implementation is set, the call is
                    // rerouted there with the same argument; otherwise the reply is read as usual.
                    if (this.mRemote.transact(1, data, reply, 0)
                            || DeviceIdManagerStub.getDefaultImpl() == null) {
                        // readException consumes the header written by writeNoException, or
                        // rethrows a recorded server exception, so it must run before the result
                        // is read.
                        reply.readException();
                        str = reply.readString();
                        return str;
                    }
                    str = DeviceIdManagerStub.getDefaultImpl().getDeviceId(str);
                    return str;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getOaid(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(str);
                    // Code 2 pairs with case 2. getVaid, getAaid and getUdid repeat this exact
                    // pattern with codes 3, 4 and 5.
                    if (this.mRemote.transact(2, data, reply, 0)
                            || DeviceIdManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        str = reply.readString();
                        return str;
                    }
                    str = DeviceIdManagerStub.getDefaultImpl().getOaid(str);
                    return str;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getVaid(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(str);
                    if (this.mRemote.transact(3, data, reply, 0)
                            || DeviceIdManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        str = reply.readString();
                        return str;
                    }
                    str = DeviceIdManagerStub.getDefaultImpl().getVaid(str);
                    return str;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getAaid(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(str);
                    if (this.mRemote.transact(4, data, reply, 0)
                            || DeviceIdManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        str = reply.readString();
                        return str;
                    }
                    str = DeviceIdManagerStub.getDefaultImpl().getAaid(str);
                    return str;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getUdid(String str) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    data.writeString(str);
                    // Code 5 is the last string getter that carries the package-name argument.
                    // isSupported and getSerial send only the token.
                    if (this.mRemote.transact(5, data, reply, 0)
                            || DeviceIdManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        str = reply.readString();
                        return str;
                    }
                    str = DeviceIdManagerStub.getDefaultImpl().getUdid(str);
                    return str;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isSupported() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean z = false;
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    // The condition is inverted compared with the string getters, but the outcome
                    // is the same: the default implementation is used only when transact fails and
                    // one is set, and every other case reads the reply.
                    if (!this.mRemote.transact(6, data, reply, 0)
                            && DeviceIdManagerStub.getDefaultImpl() != null) {
                        z = DeviceIdManagerStub.getDefaultImpl().isSupported();
                        return z;
                    }
                    reply.readException();
                    // The boolean travels as an int. The stub writes 1 or 0, and any nonzero value
                    // (2, for example) would also read as true.
                    if (reply.readInt() != 0) {
                        z = true;
                    }
                    return z;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getSerial() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.coolpad.deviceidsupport.IDeviceIdManager");
                    // Code 7 sends only the token, because getSerial takes no argument. Case 7 in
                    // the stub likewise reads nothing before replying.
                    if (this.mRemote.transact(7, data, reply, 0)
                            || DeviceIdManagerStub.getDefaultImpl() == null) {
                        reply.readException();
                        String readString = reply.readString();
                        return readString;
                    }
                    String serial = DeviceIdManagerStub.getDefaultImpl().getSerial();
                    return serial;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }

        /**
         * Returns null for a null binder. queryLocalInterface finds an object only for a
         * same-process binder registered under this descriptor, which lets in-process calls skip
         * marshalling. Every other binder gets a new proxy on each call.
         */
        public static DeviceIdManager asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof DeviceIdManager)) {
                return new DeviceIdManagerProxy(iBinder);
            }
            return (DeviceIdManager) queryLocalInterface;
        }

        public static DeviceIdManager getDefaultImpl() {
            return DeviceIdManagerProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // 1598968902 is IBinder.INTERFACE_TRANSACTION. For that code the stub replies with its
            // descriptor, so a client can ask which interface the binder serves.
            if (code != 1598968902) {
                String deviceId;

                switch (code) {
                    case 1:
                        // Each case checks the token first, then reads arguments in the order the
                        // proxy wrote them. The writeNoException header is what the client's
                        // readException consumes.
                        data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                        deviceId = getDeviceId(data.readString());
                        reply.writeNoException();
                        reply.writeString(deviceId);
                        return true;
                    case 2:
                        data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                        deviceId = getOaid(data.readString());
                        reply.writeNoException();
                        reply.writeString(deviceId);
                        return true;
                    case 3:
                        data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                        deviceId = getVaid(data.readString());
                        reply.writeNoException();
                        reply.writeString(deviceId);
                        return true;
                    case 4:
                        data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                        deviceId = getAaid(data.readString());
                        reply.writeNoException();
                        reply.writeString(deviceId);
                        return true;
                    case 5:
                        data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                        deviceId = getUdid(data.readString());
                        reply.writeNoException();
                        reply.writeString(deviceId);
                        return true;
                    case 6:
                        data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                        // Encoded as 1 or 0 to match the proxy's readInt check.
                        int supported = isSupported() ? 1 : 0;
                        reply.writeNoException();
                        reply.writeInt(supported);
                        return true;
                    case 7:
                        data.enforceInterface("com.coolpad.deviceidsupport.IDeviceIdManager");
                        deviceId = getSerial();
                        reply.writeNoException();
                        reply.writeString(deviceId);
                        return true;
                    default:
                        // Codes outside 1 to 7 go to Binder's default handling, which covers the
                        // platform's own transactions and reports false for codes it does not
                        // know.
                        return super.onTransact(code, data, reply, flags);
                }
            }
            reply.writeString("com.coolpad.deviceidsupport.IDeviceIdManager");
            return true;
        }
    }
}
