package com.garbelix.wrapper.unity;

import android.content.Intent;

/**
 * A dialog or panel that wants the main activity's results.
 */
public interface IOnActivityLifeCycle {
    /**
     * Takes the same arguments the main activity received in its own onActivityResult.
     */
    void onActivityResult(int requestCode, int resultCode, Intent data);
}
