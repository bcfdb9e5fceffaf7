package com.garbelix.operations.migrate.utils.modules.matcher;

import com.garbelix.operations.migrate.SDKConstant;

/**
 * Tells a URL matcher which family's domain its URL is under.
 */
public interface URLMatcherProvider {
    /**
     * The family picks which domain the matcher's URL is built under.
     */
    SDKConstant.Family getFamily();
}
