package com.evleria;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String PACKAGE_NAME = "com.evleria";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "market_04";
  public static final int VERSION_CODE = 142;
  public static final String VERSION_NAME = "4.5.7";
}
