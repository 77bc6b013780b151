package de.selletro.CleverList_free;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "de.selletro.CleverList_free";
  public static final String BUILD_TYPE = "release";
  public static final String VERSION_NAME = "7.0.0";
  public static final int VERSION_CODE = 700;
}
