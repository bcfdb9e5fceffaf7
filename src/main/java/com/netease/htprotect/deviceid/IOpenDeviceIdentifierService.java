/*
 * Binder client for a remote service that reports an id string (getOaid) and whether that id is
 * supported. Stub.asInterface turns an IBinder into this interface: an object living in the same
 * process is returned as it is, and otherwise an anonymous proxy sends each call through
 * BinderCalls, using this interface's class name as the descriptor.
 */
package com.netease.htprotect.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of a vendor's id service.
 */
public interface IOpenDeviceIdentifierService extends IInterface {
    String getOaid() throws RemoteException;

    boolean isSupported() throws RemoteException;

    abstract class Stub {
        /**
         * The fully qualified class name serves both as the local lookup key and as the descriptor
         * sent with each remote call.
         */
        private static final String DESCRIPTOR = IOpenDeviceIdentifierService.class.getName();

        public static IOpenDeviceIdentifierService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            // A non-null result means the service runs in this process, so its methods are called
            // directly with no transaction.
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IOpenDeviceIdentifierService) {
                return (IOpenDeviceIdentifierService) local;
            }
            return new IOpenDeviceIdentifierService() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public String getOaid() throws RemoteException {
                    // The transaction code picks the remote method: 1 is getOaid and 2 is
                    // isSupported.
                    return BinderCalls.callString(binder, DESCRIPTOR, 1);
                }

                @Override
                public boolean isSupported() throws RemoteException {
                    return BinderCalls.callBoolean(binder, DESCRIPTOR, 2);
                }
            };
        }
    }
}
