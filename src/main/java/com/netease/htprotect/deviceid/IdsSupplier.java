/*
 * Binder contract for five identifier calls to a remote supplier: a support check, OAID, VAID, and
 * the package-keyed AAID and package ID. Stub dispatches incoming codes to the abstract methods.
 * Proxy2 makes each call the same way: it writes the DESCRIPTOR token and an optional package-name
 * string, transacts with the method's code, checks for a remote exception and reads the result.
 * Both sides rely on the TRANSACTION_ constants and on DESCRIPTOR. These must match whatever
 * service answers, because a code mismatch invokes a different method on the remote side.
 */
package com.netease.htprotect.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * com.android.creator.IdsSupplier 的 Binder 接口，包含服务端桩与客户端代理
 */
public interface IdsSupplier extends IInterface {

    /**
     * 判断是否支持
     *
     * @return true 是；false 不是
     * @throws RemoteException 远程调用的接口
     */
    boolean isSupported() throws RemoteException;

    /**
     * 获取OAID
     *
     * @return OAID
     * @throws RemoteException 远程调用的接口
     */
    String getOaid() throws RemoteException;


    /**
     * 获取应用组织ID
     *
     * @param packageName 包名
     * @return 应用组织ID
     * @throws RemoteException 远程调用的接口
     */
    String getPackageId(String packageName) throws RemoteException;


    /**
     * 获取 AAID
     *
     * @return 获取 AAID
     * @throws RemoteException 远程调用的接口
     */
    String getAaid(String pkgName) throws RemoteException;


    /**
     * 获取 VAID
     *
     * @return 获取 VAID
     * @throws RemoteException 远程调用的接口
     */
    String getVaid() throws RemoteException;

    /**
     * 内部类
     */
    abstract class Stub extends Binder implements IdsSupplier {

        /**
         * Cast an IBinder object into an com.android.creator.IdsSupplier interface, generating a proxy if needed.
         */
        public static IdsSupplier asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy.
            if ((obj == null)) {
                return null;
            }
            // A non-null match means the service lives in this process, so calls skip parceling
            // entirely.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IdsSupplier))) {
                return (IdsSupplier) iin;
            }
            return new Stub.Proxy2(obj);
        }


        /**
         * Each case checks the token, calls the local method, writes the no-exception marker and
         * then the result, so the proxy can call readException before reading the value.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            String descriptor = DESCRIPTOR;
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(descriptor);
                    return true;
                case TRANSACTION_isSupported:
                    data.enforceInterface(descriptor);
                    boolean _result = this.isSupported();
                    reply.writeNoException();
                    // The boolean is sent as int 1 or 0; the proxy treats any nonzero value as
                    // true.
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                case TRANSACTION_getOaid:
                    data.enforceInterface(descriptor);
                    String result = this.getOaid();
                    reply.writeNoException();
                    reply.writeString(result);
                    return true;
                case TRANSACTION_getPackageId:
                    data.enforceInterface(descriptor);
                    // The single package-name argument is read before the call, in the order the
                    // proxy wrote it.
                    String _arg0 = data.readString();
                    String _result2 = this.getPackageId(_arg0);
                    reply.writeNoException();
                    reply.writeString(_result2);
                    return true;
                case TRANSACTION_getVaid:
                    data.enforceInterface(descriptor);
                    String _result1 = this.getVaid();
                    reply.writeNoException();
                    reply.writeString(_result1);
                    return true;
                case TRANSACTION_getAaid:
                    data.enforceInterface(descriptor);
                    // AAID takes the package name the same way getPackageId does.
                    String _arg2 = data.readString();
                    String _result3 = this.getAaid(_arg2);
                    reply.writeNoException();
                    reply.writeString(_result3);
                    return true;

                // An empty default falls out of the switch to Binder.onTransact, which handles
                // system codes and returns false otherwise.
                default: {
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        static final class Proxy2 implements IdsSupplier {
            /**
             * Fallback implementation used when transact returns false; it stays null unless code
             * elsewhere sets it.
             */
            public static IdsSupplier defaultImpl;

            private IBinder remote;

            Proxy2(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final boolean isSupported() throws RemoteException {
                // Parcels are pooled and returned in finally, including when the fallback returns
                // early or an exception is thrown.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                boolean _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // When transact returns false and no fallback exists, the method still reads
                    // the reply and returns whatever it holds.
                    boolean _status = remote.transact(Stub.TRANSACTION_isSupported, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().isSupported();
                    }
                    reply.readException();
                    // Any nonzero int counts as true, matching the stub's 1 or 0 encoding.
                    _result = (0 != reply.readInt());
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final String getOaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getOaid, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getOaid();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final String getAaid(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The package name goes directly after the token, as the stub's single
                    // readString expects.
                    data.writeString(pkgName);
                    boolean _status = remote.transact(Stub.TRANSACTION_getAaid, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getAaid(pkgName);
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            @Override
            public final String getVaid() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    boolean _status = remote.transact(Stub.TRANSACTION_getVaid, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getVaid();
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

            //获取应用组织ID
            @Override
            public final String getPackageId(String pkgName) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                String _result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same layout as getAaid: token, then the package name, then the transact.
                    data.writeString(pkgName);
                    boolean _status = remote.transact(Stub.TRANSACTION_getPackageId, data, reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        return Stub.getDefaultImpl().getPackageId(pkgName);
                    }
                    reply.readException();
                    _result = reply.readString();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return _result;
            }

        }

        /**
         * Returns the fallback that every Proxy2 method consults when transact returns false.
         */
        public static IdsSupplier getDefaultImpl() {
            return Stub.Proxy2.defaultImpl;
        }

        /**
         * The codes do not follow declaration order: isSupported is +0, getPackageId +1, getOaid
         * +2, getVaid +3 and getAaid +4. The numbers, not the method order, have to match the
         * remote service.
         */
        static final int TRANSACTION_isSupported = (IBinder.FIRST_CALL_TRANSACTION);
        static final int TRANSACTION_getOaid = (IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getPackageId = (IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getVaid = (IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getAaid = (IBinder.FIRST_CALL_TRANSACTION + 4);
    }

    /**
     * Interface fields are implicitly public static final. This one serves as the parcel token,
     * the queryLocalInterface key and the INTERFACE_TRANSACTION reply.
     */
    String DESCRIPTOR = "com.android.creator.IdsSupplier";
}
