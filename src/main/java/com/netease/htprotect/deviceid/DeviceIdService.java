/*
 * asInterface gives null for a null binder, and the object itself when the binder is local and
 * implements this interface. Otherwise it gives a proxy whose getDeviceId sends transaction 1 with
 * the class's full name as descriptor and reads one string back through BinderCalls.
 */
package com.netease.htprotect.deviceid;

import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/**
 * Client side of a vendor's id service.
 */
public interface DeviceIdService extends IInterface {
    String getDeviceId() throws RemoteException;

    abstract class Stub {
        private static final String DESCRIPTOR = DeviceIdService.class.getName();

        public static DeviceIdService asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof DeviceIdService) {
                return (DeviceIdService) local;
            }
            return new DeviceIdService() {
                @Override
                public IBinder asBinder() {
                    return binder;
                }

                @Override
                public String getDeviceId() throws RemoteException {
                    return BinderCalls.callString(binder, DESCRIPTOR, 1);
                }
            };
        }
    }
}
