package com.jalnevo.dictionaries.dictionary16.features_ru;

public final class R {
  private R() {}
}
