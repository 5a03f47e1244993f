package com.jalnevo.dictionaries.dictionary16.features_it;

public final class R {
  private R() {}
}
