package com.dorrivan.urecord;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.dorrivan.urecord.v3588";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "v3588";
  public static final int VERSION_CODE = 21260322;
  public static final String VERSION_NAME = "21260322";
}
