/*
 * Holds a LookupResult that two binder callbacks fill in. FlagCallback sets its value from the
 * "oa_id_flag" string, and LimitStateCallback sets enabled from the "oa_id_limit_state" boolean,
 * each only when the result code is 0. Every onBundleResult call counts down the shared latch in
 * its finally block, whatever the outcome. A thread waiting on the latch is therefore released
 * after two bundle results, one per callback or two from one. onResult neither stores anything nor
 * counts down.
 */
package com.netease.htprotect.deviceid;

import android.os.Bundle;
import android.os.RemoteException;

import java.util.concurrent.CountDownLatch;

public final class OaidResultHolder {
    /**
     * Must be assigned before results arrive; while null, results are dropped but the latch still
     * counts down.
     */
    public DeviceIdHelper.LookupResult idInfo;
    public final FlagCallback flagCallback = new FlagCallback();
    public final LimitStateCallback limitCallback = new LimitStateCallback();
    public final CountDownLatch latch = new CountDownLatch(2);

    public final class LimitStateCallback extends IOAIDCallBack.Stub {
        @Override
        public final void onResult(int i, long j, boolean z, float f, double d, String str) throws RemoteException {
        }

        @Override
        public final void onBundleResult(int i, Bundle bundle) throws RemoteException {
            try {
                if (i == 0) {
                    if (idInfo != null) {
                        // A missing key makes getBoolean return false, and a null bundle throws
                        // and is swallowed, leaving enabled unchanged.
                        idInfo.enabled = bundle.getBoolean("oa_id_limit_state");
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    latch.countDown();
                } catch (Exception ignored) {
                }
            }
        }
    }

    public final class FlagCallback extends IOAIDCallBack.Stub {
        @Override
        public final void onResult(int i, long j, boolean z, float f, double d, String str) throws RemoteException {
        }

        @Override
        public final void onBundleResult(int i, Bundle bundle) throws RemoteException {
            try {
                if (i == 0) {
                    if (idInfo != null) {
                        idInfo.value = bundle.getString("oa_id_flag");
                    }
                }
            } catch (Exception e) {
            } finally {
                try {
                    latch.countDown();
                } catch (Exception ignored) {
                }
            }
        }
    }
}
