// Plain stand-in for AdColony's AdColonyAppOptions: keeps the privacy frameworks and consent strings set.
package com.adcolony.sdk;

import java.util.HashMap;
import java.util.Map;

/**
 * Stores each framework's required flag and consent string in maps; unlike AdColony's class, this
 * stub has no getters to read them back.
 */
public class AdColonyAppOptions {
    public static final String GDPR = "GDPR";
    public static final String CCPA = "CCPA";

    private final Map<String, Boolean> frameworkRequired = new HashMap<>();
    private final Map<String, String> consentStrings = new HashMap<>();

    public AdColonyAppOptions setPrivacyFrameworkRequired(String framework, boolean required) {
        frameworkRequired.put(framework, required);
        return this;
    }

    public AdColonyAppOptions setPrivacyConsentString(String framework, String consent) {
        consentStrings.put(framework, consent);
        return this;
    }
}
