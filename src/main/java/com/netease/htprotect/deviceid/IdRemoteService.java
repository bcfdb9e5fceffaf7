/*
 * Binder contract for a single remote call that sends three strings and receives one string back.
 * Stub is the receiving side: onTransact checks the interface token, reads the three arguments in
 * order, runs queryId and writes a no-exception marker followed by the result. Proxy2 is the
 * calling side: it writes the token and the same three strings, transacts, then reads the marker
 * and the string. asInterface returns the in-process object when the binder holds one, and wraps
 * the binder in Proxy2 otherwise.
 */
package com.netease.htprotect.deviceid;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IdRemoteService extends IInterface {

    /**
     * The arguments travel in declaration order, and Stub.onTransact reads them back in that same
     * order.
     */
    String queryId(String name, String androidId, String serial) throws RemoteException;

    abstract class Stub extends Binder implements IdRemoteService {
        /**
         * The proxy sends this code and the stub's switch matches on it, so both sides must agree
         * on its value.
         */
        static final int TRANSACTION_QUERY = FIRST_CALL_TRANSACTION;

        /**
         * Returns the fallback that Proxy2.queryId uses when transact reports the code unhandled;
         * nothing in this file assigns it.
         */
        public static IdRemoteService getDefaultImpl() {
            return Proxy2.defaultImpl;
        }

        public static IdRemoteService asInterface(IBinder iBinder) {

            if (iBinder == null) {
                return null;
            }

            // queryLocalInterface yields an object only when the binder was attached in this
            // process under the same descriptor.
            IInterface iInterface = iBinder.queryLocalInterface("");

            if (iInterface == null || !(iInterface instanceof IdRemoteService)) {
                return new IdRemoteService.Stub.Proxy2(iBinder);
            }

            return (IdRemoteService) iInterface;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_QUERY:
                    // enforceInterface throws SecurityException unless the caller wrote the
                    // matching token first.
                    data.enforceInterface("");

                    // Java evaluates the three readString calls left to right, which matches the
                    // proxy's write order.
                    String string = queryId(data.readString(), data.readString(), data.readString());
                    reply.writeNoException();
                    reply.writeString(string);

                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString("");
                    return true;

                default:
                    // Binder handles standard system codes here and returns false for any other
                    // code.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        static final class Proxy2 implements IdRemoteService {
            public static IdRemoteService defaultImpl;

            private IBinder remote;

            Proxy2(IBinder iBinder2) {
                this.remote = iBinder2;
            }

            @Override
            public final IBinder asBinder() {
                return this.remote;
            }

            @Override
            public final String queryId(String name, String androidId, String serial) throws RemoteException {

                // Both parcels come from the shared pool and are recycled in finally on every
                // exit, including the fallback return and thrown exceptions.
                Parcel data = Parcel.obtain();

                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("");

                    data.writeString(name);
                    data.writeString(androidId);
                    data.writeString(serial);

                    // A false result means the remote did not handle the code. Without a fallback,
                    // control falls through and reads the reply anyway.
                    if (!remote.transact(TRANSACTION_QUERY, data, reply, 0)) {
                        if (Stub.getDefaultImpl() != null) {
                            return Stub.getDefaultImpl().queryId(name, androidId, serial);
                        }
                    }

                    // Rethrows any exception the remote side wrote into the reply; otherwise the
                    // result string follows.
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
