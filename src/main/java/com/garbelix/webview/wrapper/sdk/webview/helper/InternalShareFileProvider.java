/*
 * Inherits all behavior from FileProvider and declares no members.
 */
package com.garbelix.webview.wrapper.sdk.webview.helper;

import androidx.core.content.FileProvider;

public class InternalShareFileProvider extends FileProvider {

}
