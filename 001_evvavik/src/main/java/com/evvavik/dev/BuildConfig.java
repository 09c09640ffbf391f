package com.evvavik.dev;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "evvavik.ou8001an";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "IRT_Acme";
  public static final int VERSION_CODE = 17;
  public static final String VERSION_NAME = "1.0.3 (2019.02.23.0940)";
}
