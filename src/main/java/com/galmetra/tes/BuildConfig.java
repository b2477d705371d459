package com.galmetra.tes;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.galmetra.tes.easylearn";
  public static final String BUILD_TYPE = "release";
  public static final int VERSION_CODE = 70226;
  public static final String VERSION_NAME = "7.2.26";
}
