package com.rennero.locationtracker;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("false");

  public static final String BUILD_TYPE = "release";

  public static final String APP_ID = "com.rennero.locationtracking";

  public static final String LIBRARY_PACKAGE_NAME = "com.rennero.locationtracker";
  public static final boolean HIDDEN_APP = false;
}
