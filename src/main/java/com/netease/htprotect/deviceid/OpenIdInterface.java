/*
 * Defines a single-method Binder IPC contract that sends three strings and receives one string
 * back, with a proxy for remote callers and a stub for the serving side. asInterface chooses
 * between a local implementation and a new proxy. The proxy writes the descriptor token and the
 * three strings, then sends code 1. onTransact checks the token, reads the strings in the same
 * order and replies with the result.
 */
package com.netease.htprotect.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface OpenIdInterface extends IInterface {
    String getOpenId(String pkg, String signature, String id) throws RemoteException;

    public abstract static class OpenIdInterfaceStub extends Binder implements OpenIdInterface {
        static final class OpenIdInterfaceProxy implements OpenIdInterface {
            /**
             * Shared fallback, consulted only when transact returns false and this field is
             * non-null.
             */
            public static OpenIdInterface sDefaultImpl;
            private IBinder mRemote;

            OpenIdInterfaceProxy(IBinder iBinder) {
                mRemote = iBinder;
            }

            @Override
            public final IBinder asBinder() {
                return mRemote;
            }

            @Override
            public final String getOpenId(String pkg, String signature, String id) throws RemoteException {
                String result = null;
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken("com.heytap.openid.IOpenID");
                    // The argument order pkg, signature, id must match the three readString calls
                    // in onTransact.
                    data.writeString(pkg);
                    data.writeString(signature);
                    data.writeString(id);
                    // If transact returns false and a default implementation is set, the call goes
                    // there. Otherwise the exception header and the string are read from the
                    // reply.
                    if (this.mRemote.transact(1, data, reply, 0)
                            || OpenIdInterfaceStub.getDefaultImpl() == null) {
                        reply.readException();
                        result = reply.readString();
                    } else {
                        result = OpenIdInterfaceStub.getDefaultImpl().getOpenId(pkg, signature, id);
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                // Returned after the finally block, so both Parcels are already recycled and only
                // the read string is kept.
                return result;
            }
        }

        /**
         * A null binder gives null. A same-process OpenIdInterface registered under the descriptor
         * is returned as is, and any other binder is wrapped in a new proxy.
         */
        public static OpenIdInterface asInterface(IBinder iBinder) {
            if (iBinder == null) {
                return null;
            }
            IInterface queryLocalInterface = iBinder.queryLocalInterface("com.heytap.openid.IOpenID");
            if (queryLocalInterface == null || !(queryLocalInterface instanceof OpenIdInterface)) {
                return new OpenIdInterfaceProxy(iBinder);
            }
            return (OpenIdInterface) queryLocalInterface;
        }

        public static OpenIdInterface getDefaultImpl() {
            return OpenIdInterfaceProxy.sDefaultImpl;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            // Code 1 is the only method call. IBinder.INTERFACE_TRANSACTION gets the descriptor,
            // and all other codes fall to Binder's default handling.
            if (code != 1) {
                if (code != 1598968902) {
                    return super.onTransact(code, data, reply, flags);
                }
                reply.writeString("com.heytap.openid.IOpenID");
                return true;
            }
            data.enforceInterface("com.heytap.openid.IOpenID");
            // The three reads run left to right, matching the proxy's pkg, signature, id order.
            String openId = getOpenId(data.readString(), data.readString(), data.readString());
            reply.writeNoException();
            reply.writeString(openId);
            return true;
        }
    }
}
