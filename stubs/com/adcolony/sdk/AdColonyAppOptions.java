// Stand-in for AdColony's AdColonyAppOptions: keeps the privacy settings the app gives (no AdColony SDK here).
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    private final Map<String, Object> privacy = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        privacy.put(framework + "_required", required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        privacy.put(framework + "_consent_string", consent);
        return this;
    }

    /** The consent string last set for the framework, or null. */
    public String getPrivacyConsentString(String framework) { return (String) privacy.get(framework + "_consent_string"); }
}
