// Plain stand-in for Google Mobile Ads' RequestConfiguration: the global request settings (none set here).
package com.google.android.gms.ads;

public final class RequestConfiguration {
    private RequestConfiguration() {
    }

    public static final class Builder {
        public RequestConfiguration build() {
            return new RequestConfiguration();
        }
    }
}
