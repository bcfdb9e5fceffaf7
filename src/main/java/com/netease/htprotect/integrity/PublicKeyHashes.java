package com.netease.htprotect.integrity;

import java.util.Collections;
import java.util.Set;

/**
 * The attestation root keys that DetectionContext classifies a chain by. The key data is not part
 * of this tree, so these hold none and every chain is of type 0 (unknown).
 */
public final class PublicKeyHashes {
    /**
     * All empty, so no key can match and every chain is classified as type 0.
     */
    public static final byte[] TYPE1_ROOT_KEY = new byte[0];
    public static final byte[] TYPE1_ALT_ROOT_KEY = new byte[0];
    public static final byte[] TYPE2_ROOT_KEY = new byte[0];
    public static final byte[] TYPE3_ROOT_KEY = new byte[0];
    public static final byte[] TYPE5_ROOT_KEY = new byte[0];
    /**
     * Type 4 is matched by membership in a set of strings, not by a single key.
     */
    public static final Set<String> TYPE4_ROOT_KEYS = Collections.emptySet();

    private PublicKeyHashes() {
    }
}
