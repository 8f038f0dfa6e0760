package com.galnero.hidden.object.difference.clue.cn;

/**
 * Automatically generated file. DO NOT MODIFY
 */
public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");
  public static final String APPLICATION_ID = "com.galnero.hidden.object.difference.clue.cn";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "Oppo";
  public static final int VERSION_CODE = 198;
  public static final String VERSION_NAME = "3.0.8";
}
