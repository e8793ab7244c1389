// Plain stand-in for Meta Audience Network's AudienceNetworkAds: initialize() marks the SDK
// initialised (once per process) and tells the init listener it succeeded.
package com.facebook.ads;

import android.content.Context;

public final class AudienceNetworkAds {
    private static volatile boolean initialized;

    private AudienceNetworkAds() {
    }

    public static boolean isInitialized(Context context) {
        return initialized;
    }

    public static InitSettingsBuilder buildInitSettings(Context context) {
        return new InitSettingsBuilder();
    }

    public interface InitListener {
        void onInitialized(InitResult result);
    }

    /**
     * Offers only toString; the library's InitResult also has isSuccess and getMessage.
     */
    public static final class InitResult {
        private final boolean success;

        InitResult(boolean success) {
            this.success = success;
        }

        @Override
        public String toString() {
            return "InitResult{success=" + success + "}";
        }
    }

    public static final class InitSettingsBuilder {
        private InitListener listener;

        public InitSettingsBuilder withInitListener(InitListener listener) {
            this.listener = listener;
            return this;
        }

        public void initialize() {
            initialized = true;
            if (listener != null)
                listener.onInitialized(new InitResult(true));
        }
    }
}
