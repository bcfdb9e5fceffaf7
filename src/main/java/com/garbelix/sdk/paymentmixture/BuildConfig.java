package com.garbelix.sdk.paymentmixture;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final long BUILD_TIMESTAMP = 1774236655494L;
  public static final String BUILD_TYPE = "release";
  public static final String BUILD_TIME = "Mon Mar 23 11:30:55 CST 2026";
  public static final String LIBRARY_PACKAGE_NAME = "com.garbelix.sdk.paymentmixture";
}
