/*
 * Same shape for getVaid: a null binder gives null, and a local implementation is returned as is.
 * A remote binder is wrapped in a proxy that sends transaction 1 under this interface's full class
 * name and returns the reply's string.
 */
package com.netease.htprotect.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of a vendor's id service.
 */
public interface IDidAidlInterface extends IInterface {
    String getVaid() throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = IDidAidlInterface.class.getName();

        public static IDidAidlInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IDidAidlInterface) {
                return (IDidAidlInterface) local;
            }
            return new IDidAidlInterface() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public String getVaid() throws RemoteException {
                    return BinderCalls.callString(binder, DESCRIPTOR, 1);
                }
            };
        }
    }
}
