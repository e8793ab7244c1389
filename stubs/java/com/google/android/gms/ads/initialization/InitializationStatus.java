// Plain stand-in for Google Mobile Ads' InitializationStatus: the adapters MobileAds.initialize found.
package com.google.android.gms.ads.initialization;

import java.util.Collections;
import java.util.Map;

public class InitializationStatus {
    private final Map<String, AdapterStatus> adapters;

    public InitializationStatus(Map<String, AdapterStatus> adapters) {
        this.adapters = Collections.unmodifiableMap(adapters);
    }

    public Map<String, AdapterStatus> getAdapterStatusMap() {
        return adapters;
    }

    @Override
    public String toString() {
        return "InitializationStatus" + adapters.keySet();
    }
}
