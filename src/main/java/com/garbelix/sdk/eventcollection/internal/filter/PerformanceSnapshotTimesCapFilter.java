/*
 * Lets every event through except "_.performance_snapshot", which passes only while a counter
 * stays below the instance's timesCap. The counter is a static field, so all filter instances in
 * the process share it, and this class never resets it.
 */
package com.garbelix.sdk.eventcollection.internal.filter;

import com.garbelix.sdk.eventcollection.internal.bean.EventPacket;
import com.garbelix.wrapper.util.LogUtils;

import org.jetbrains.annotations.NotNull;

public class PerformanceSnapshotTimesCapFilter implements EventFilter {

    private static final String TAG = "PerformanceSnapshotFilt";
    private static int sCount = 0;

    public int timesCap;

    public PerformanceSnapshotTimesCapFilter(int timesCap)
    {
        this.timesCap = timesCap;
    }

    @Override
    public boolean isAcceptable(@NotNull EventPacket packet)
    {
        String eventName = packet.getEvent().getName();
        if("_.performance_snapshot".equals(eventName))
        {
            // With timesCap 3, snapshots see counts 0, 1 and 2 and pass. The fourth sees 3 and is
            // dropped.
            int counter = getCount();
            // Each snapshot let through is counted here, through CountAdded().
            if(counter < this.timesCap)
            {
                CountAdded();
                return true;
            }
            else
            {
                LogUtils.i(TAG, "performance_snapshot come up to timesCap.");
                return false;
            }
        }
        else
        {
            return true;
        }
    }

    public static synchronized void CountAdded()
    {
        sCount++;

        LogUtils.d(TAG, "performance_snapshot sCount:" + sCount);
    }

    public static synchronized int getCount()
    {
        return sCount;
    }
}
