package com.garbelix.wrapper.unity;

/**
 * The main activity that hands its results to registered IOnActivityLifeCycle objects.
 */
public interface IUSDKActivity {
    void addOnActivityLifeCycle(IOnActivityLifeCycle lifeCycle);

    /**
     * Once removed, the object gets no further results.
     */
    void removeOnActivityLifeCycle(IOnActivityLifeCycle lifeCycle);
}
