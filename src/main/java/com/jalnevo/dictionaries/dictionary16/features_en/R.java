package com.jalnevo.dictionaries.dictionary16.features_en;

public final class R {
  private R() {}
}
