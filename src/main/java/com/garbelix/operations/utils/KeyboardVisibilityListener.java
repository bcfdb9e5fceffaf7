/*
 * Receives the keyboard's new shown state, with the root view and keyboard heights in pixels.
 */
package com.garbelix.operations.utils;

public interface KeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible, int rootViewHeight, int imeHeight);
}
