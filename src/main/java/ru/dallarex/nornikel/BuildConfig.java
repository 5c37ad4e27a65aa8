package ru.dallarex.nornikel;

public final class BuildConfig {
  public static final boolean DEBUG = Boolean.parseBoolean("true");
  public static final String APPLICATION_ID = "ru.dallarex.nornikel.debug";
  public static final String BUILD_TYPE = "debug";
  public static final String FLAVOR = "";
  public static final int VERSION_CODE = 39;
  public static final String VERSION_NAME = "1.2.289";
}
