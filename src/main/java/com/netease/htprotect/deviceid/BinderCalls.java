/*
 * Marshalling shared by the id-service proxies: call writes the descriptor as interface token,
 * makes a synchronous transaction, and rethrows any exception the remote side wrote, before
 * callString or callBoolean read the single value. The data parcel is recycled inside call. The
 * reply is recycled there only on failure, and otherwise by the caller's finally after reading.
 */
package com.netease.htprotect.deviceid;

import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * One call without arguments to a remote id service, and its String or boolean answer.
 */
final class BinderCalls {
    private BinderCalls() {
    }

    static String callString(IBinder binder, String descriptor, int code) throws RemoteException {
        Parcel reply = call(binder, descriptor, code);
        try {
            return reply.readString();
        } finally {
            reply.recycle();
        }
    }

    static boolean callBoolean(IBinder binder, String descriptor, int code) throws RemoteException {
        Parcel reply = call(binder, descriptor, code);
        try {
            // Any non-zero int in the reply counts as true.
            return reply.readInt() != 0;
        } finally {
            reply.recycle();
        }
    }

    private static Parcel call(IBinder binder, String descriptor, int code) throws RemoteException {
        Parcel data = Parcel.obtain();
        Parcel reply = Parcel.obtain();
        try {
            data.writeInterfaceToken(descriptor);
            binder.transact(code, data, reply, 0);
            reply.readException();
            return reply;
        } catch (RemoteException | RuntimeException e) {
            reply.recycle();
            throw e;
        } finally {
            data.recycle();
        }
    }
}
