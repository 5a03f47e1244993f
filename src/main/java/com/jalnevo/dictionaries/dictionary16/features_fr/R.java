package com.jalnevo.dictionaries.dictionary16.features_fr;

public final class R {
  private R() {}
}
