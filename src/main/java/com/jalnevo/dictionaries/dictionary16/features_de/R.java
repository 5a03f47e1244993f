package com.jalnevo.dictionaries.dictionary16.features_de;

public final class R {
  private R() {}
}
