package com.garbelix.wrapper.sdk.service.request;

/**
 * The base of the wrapper's services that talk to the SDK's servers.
 */
public abstract class GPCService {
}
