package com.garbelix.sdk.service.helper.prefixengine;

/** GENERAL: the prefixes by weight. PICK_OVER: a prefix picked before goes first. */
public enum SALRuleMode {
    /**
     * ServerListModelLinkImpl starts in GENERAL, so a stored pick is ignored until PICK_OVER is
     * set.
     */
    GENERAL, PICK_OVER
}
