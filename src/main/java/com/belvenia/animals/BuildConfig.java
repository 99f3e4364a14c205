package com.belvenia.animals;

public final class BuildConfig {
  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.belvenia.animals.lite";
  public static final String BUILD_TYPE = "release";
  public static final String FLAVOR = "LiteVersion";
  public static final int VERSION_CODE = 15;
  public static final String VERSION_NAME = "1.0.9";
}
