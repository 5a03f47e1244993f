package com.jalnevo.dictionaries.dictionary16.feature_fts;

public final class BuildConfig {

  public static final boolean DEBUG = false;
  public static final String APPLICATION_ID = "com.jalnevo.dictionaries.dictionary16";
  public static final String BUILD_TYPE = "release";
}
