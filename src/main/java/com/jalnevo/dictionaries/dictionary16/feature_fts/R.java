package com.jalnevo.dictionaries.dictionary16.feature_fts;

public final class R {
  private R() {}

  public static final class raw {
    private raw() {}

    public static final int fts = 0x77010000;
  }
}
