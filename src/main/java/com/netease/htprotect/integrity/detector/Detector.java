package com.netease.htprotect.integrity.detector;

import com.netease.htprotect.integrity.DetectionContext;

/**
 * One integrity check over a detection context; true means the check found a problem.
 */
public abstract class Detector {
    /**
     * Exceptions reach the caller instead of being turned into a result.
     */
    public abstract boolean detect(DetectionContext detectionContext) throws Exception;
}
