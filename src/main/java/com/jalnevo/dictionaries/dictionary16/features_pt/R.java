package com.jalnevo.dictionaries.dictionary16.features_pt;

public final class R {
  private R() {}
}
