package com.jalnevo.dictionaries.dictionary16.features_es;

public final class R {
  private R() {}
}
