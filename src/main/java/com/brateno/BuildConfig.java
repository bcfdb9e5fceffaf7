package com.brateno;

// Field types/modifiers can be updated as desired.
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String LIBRARY_PACKAGE_NAME = "com.brateno";
  public static final String BUILD_TYPE = "release";
  public static final String SDK_VERSION_NAME = "v1.29.2-su.1";
  public static final int BUILD_ID = 237;
  public static final int SDK_VERSION_CODE = 237;
}
