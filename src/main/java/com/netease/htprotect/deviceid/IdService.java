/*
 * Declares eight remote operations and the Binder plumbing that carries them: a version number,
 * four identifier strings, disabling tracking, resetting the identifier, and a support flag.
 * Stub.asInterface hands back a same-process implementation when the binder offers one, and
 * otherwise wraps the binder in Proxy2. Proxy2 turns each call into a transact with a fixed code,
 * and Stub.onTransact maps the same codes back onto the abstract methods. When a transact returns
 * false, Proxy2 delegates to Proxy2.defaultImpl if that field has been set.
 */
package com.netease.htprotect.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * 设备标识服务接口
 */
public interface IdService extends IInterface {
    /**
     * The transaction codes are getVersion 1, getOaid 2, getAaid 3, getVaid 4, getUdid 5,
     * disableTracking 6, resetId 7 and isSupported 8. Stub and Proxy2 both hard-code this table,
     * and it does not follow the declaration order here, so any change must be made on both sides.
     */
    int getVersion() throws RemoteException;

    String getOaid() throws RemoteException;

    String getVaid() throws RemoteException;

    String getAaid() throws RemoteException;

    String getUdid() throws RemoteException;

    void disableTracking() throws RemoteException;

    void resetId() throws RemoteException;

    boolean isSupported() throws RemoteException;

    /**
     * Server side: a concrete subclass implements the eight methods, and onTransact decodes
     * incoming parcels into calls on them.
     */
    abstract class Stub extends Binder implements com.netease.htprotect.deviceid.IdService {
        /**
         * Each proxy method writes its interface token, and onTransact checks it with
         * enforceInterface against this value, so the two must stay equal.
         */
        private static final String DESCRIPTOR = "";
        /**
         * A null binder gives null, so callers must check the result before use.
         */
        public static com.netease.htprotect.deviceid.IdService asInterface(IBinder paramIBinder) {
            if (paramIBinder == null)
                return null;
            IInterface iInterface = paramIBinder.queryLocalInterface(DESCRIPTOR);
            // A local IdService is returned directly, with no parceling. Anything else is wrapped
            // in a Proxy2 that reaches the binder through transact.
            if (iInterface != null && iInterface instanceof com.netease.htprotect.deviceid.IdService)
                return (com.netease.htprotect.deviceid.IdService)iInterface;
            return new com.netease.htprotect.deviceid.IdService.Stub.Proxy2(paramIBinder);
        }

        /**
         * Returns Proxy2.defaultImpl, which Proxy2 consults only after a transact returns false.
         */
        public static com.netease.htprotect.deviceid.IdService getDefaultImpl() {
            return com.netease.htprotect.deviceid.IdService.Stub.Proxy2.defaultImpl;
        }

        @Override
        public boolean onTransact(int paramInt1, Parcel paramParcel1, Parcel paramParcel2, int paramInt2) throws RemoteException {
            // 1598968902 为接口描述查询事务
            if (paramInt1 != 1598968902) {
                // Shared by the four cases that return a string.
                String str;
                // Unknown codes fall to Binder's default handling. Case 1 only breaks, so
                // getVersion is handled after the switch.
                switch (paramInt1) {
                    default:
                        return super.onTransact(paramInt1, paramParcel1, paramParcel2, paramInt2);
                    case 8:
                        paramParcel1.enforceInterface(DESCRIPTOR);
                        boolean bool = isSupported();
                        // writeNoException must come before the result, because the proxy calls
                        // readException before reading the value.
                        paramParcel2.writeNoException();
                        // The boolean travels as an int, 1 or 0, and Proxy2.isSupported decodes
                        // it.
                        paramParcel2.writeInt(bool ? 1 : 0);
                        return true;
                    case 7:
                        paramParcel1.enforceInterface(DESCRIPTOR);
                        resetId();
                        paramParcel2.writeNoException();
                        return true;
                    case 6:
                        paramParcel1.enforceInterface(DESCRIPTOR);
                        disableTracking();
                        paramParcel2.writeNoException();
                        return true;
                    case 5:
                        paramParcel1.enforceInterface(DESCRIPTOR);
                        str = getUdid();
                        paramParcel2.writeNoException();
                        paramParcel2.writeString(str);
                        return true;
                    case 4:
                        paramParcel1.enforceInterface(DESCRIPTOR);
                        str = getVaid();
                        paramParcel2.writeNoException();
                        paramParcel2.writeString(str);
                        return true;
                    case 3:
                        paramParcel1.enforceInterface(DESCRIPTOR);
                        str = getAaid();
                        paramParcel2.writeNoException();
                        paramParcel2.writeString(str);
                        return true;
                    case 2:
                        paramParcel1.enforceInterface(DESCRIPTOR);
                        str = getOaid();
                        paramParcel2.writeNoException();
                        paramParcel2.writeString(str);
                        return true;
                    case 1:
                        break;
                }
                // Case 1, getVersion: same pattern as the other cases, with an int result.
                paramParcel1.enforceInterface(DESCRIPTOR);
                int version = getVersion();
                paramParcel2.writeNoException();
                paramParcel2.writeInt(version);
                return true;
            }
            // The descriptor query is answered with DESCRIPTOR alone, with no enforceInterface
            // call and no exception header.
            paramParcel2.writeString(DESCRIPTOR);
            return true;
        }

        /**
         * Client side: each method packs a request, sends it with its fixed code, and unpacks the
         * reply.
         */
        static final class Proxy2 implements com.netease.htprotect.deviceid.IdService {
            /**
             * An optional fallback, set from outside, that is used only when the remote side does
             * not handle a transaction.
             */
            public static com.netease.htprotect.deviceid.IdService defaultImpl;

            private IBinder remote;

            Proxy2(IBinder param2IBinder) {
                this.remote = param2IBinder;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final void disableTracking() throws RemoteException {
                // Both parcels come from the pool. The finally block recycles them on every path,
                // including the fallback return and a thrown exception.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    // Flags 0 makes a blocking call that waits for the reply. A false result leads
                    // to the fallback only when getDefaultImpl is non-null; otherwise the reply is
                    // read as usual.
                    if (!this.remote.transact(6, data, reply, 0)) {
                        com.netease.htprotect.deviceid.IdService idService = com.netease.htprotect.deviceid.IdService.Stub.getDefaultImpl();
                        if (idService != null) {
                            idService.disableTracking();
                            return;
                        }
                    }
                    // Throws any exception the remote side recorded in the reply. After
                    // writeNoException it returns normally.
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getAaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    if (!this.remote.transact(3, data, reply, 0)) {
                        com.netease.htprotect.deviceid.IdService idService = com.netease.htprotect.deviceid.IdService.Stub.getDefaultImpl();
                        if (idService != null)
                            return idService.getAaid();
                    }
                    reply.readException();
                    // The order of reads must mirror onTransact: first the exception header, then
                    // the string.
                    return reply.readString();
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
                    data.writeInterfaceToken("");
                    if (!this.remote.transact(2, data, reply, 0)) {
                        com.netease.htprotect.deviceid.IdService idService = com.netease.htprotect.deviceid.IdService.Stub.getDefaultImpl();
                        if (idService != null)
                            return idService.getOaid();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final int getVersion() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    if (!this.remote.transact(1, data, reply, 0)) {
                        com.netease.htprotect.deviceid.IdService idService = com.netease.htprotect.deviceid.IdService.Stub.getDefaultImpl();
                        if (idService != null)
                            return idService.getVersion();
                    }
                    reply.readException();
                    // Reads the int that case 1 in onTransact writes after writeNoException.
                    return reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getUdid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    if (!this.remote.transact(5, data, reply, 0)) {
                        com.netease.htprotect.deviceid.IdService idService = com.netease.htprotect.deviceid.IdService.Stub.getDefaultImpl();
                        if (idService != null)
                            return idService.getUdid();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final String getVaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    if (!this.remote.transact(4, data, reply, 0)) {
                        com.netease.htprotect.deviceid.IdService idService = com.netease.htprotect.deviceid.IdService.Stub.getDefaultImpl();
                        if (idService != null)
                            return idService.getVaid();
                    }
                    reply.readException();
                    return reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final boolean isSupported() throws RemoteException {
                // Starts as true and is cleared only when the reply int is 0, so any non-zero
                // value reads as supported.
                boolean bool = true;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    if (!this.remote.transact(8, data, reply, 0)) {
                        com.netease.htprotect.deviceid.IdService idService = com.netease.htprotect.deviceid.IdService.
                                Stub.getDefaultImpl();
                        if (idService != null)
                            return idService.isSupported();
                    }
                    reply.readException();
                    if (reply.readInt() == 0)
                        bool = false;
                    return bool;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }

            @Override
            public final void resetId() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("");
                    // Code 7 in onTransact calls resetId, and its reply carries only the exception
                    // header.
                    if (!this.remote.transact(7, data, reply, 0)) {
                        com.netease.htprotect.deviceid.IdService idService = com.netease.htprotect.deviceid.IdService.Stub.getDefaultImpl();
                        if (idService != null) {
                            idService.resetId();
                            return;
                        }
                    }
                    reply.readException();
                    return;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
