/*
 * Supplies a list of URLs, such as every matcher's URL together.
 */
package com.garbelix.sdk.utils.modules.matcher;

import java.util.List;

public interface IURLsMatcher {
    List<String> URLs();
}
