// Stand-in for Play Core's SplitInstallRequest: the languages and modules one install asks for.
package com.google.android.play.core.splitinstall;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

public final class SplitInstallRequest {
    private final List<Locale> languages;
    private final List<String> moduleNames;

    private SplitInstallRequest(Builder b) {
        languages = Collections.unmodifiableList(new ArrayList<>(b.languages));
        moduleNames = Collections.unmodifiableList(new ArrayList<>(b.moduleNames));
    }

    public static Builder newBuilder() { return new Builder(); }

    public List<Locale> getLanguages() { return languages; }

    public List<String> getModuleNames() { return moduleNames; }

    public static class Builder {
        private final List<Locale> languages = new ArrayList<>();
        private final List<String> moduleNames = new ArrayList<>();

        private Builder() {}

        public Builder addLanguage(Locale language) { languages.add(language); return this; }

        public Builder addModule(String moduleName) { moduleNames.add(moduleName); return this; }

        public SplitInstallRequest build() { return new SplitInstallRequest(this); }
    }
}
