// Plain stand-in for Google Mobile Ads' AdLoader for native ads: loadAd answers on the main looper (see
// MobileAds); a loaded ad goes to the native listener, then the AdListener hears onAdLoaded.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdOptions;

public class AdLoader {
    private final Context context;
    private final String adUnitId;
    private final NativeAd.OnNativeAdLoadedListener nativeListener;
    private final AdListener adListener;
    private boolean loading;

    private AdLoader(Builder builder) {
        context = builder.context;
        adUnitId = builder.adUnitId;
        nativeListener = builder.nativeListener;
        adListener = builder.adListener;
    }

    /**
     * The request is ignored in this stub, unlike Google Mobile Ads, which sends its targeting and
     * extras with the load.
     */
    public void loadAd(AdRequest adRequest) {
        loading = true;
        MobileAds.answerLoad(adUnitId, () -> {
            loading = false;
            if (nativeListener != null)
                nativeListener.onNativeAdLoaded(new NativeAd(context, adUnitId));
            if (adListener != null)
                adListener.onAdLoaded();
        }, error -> {
            loading = false;
            if (adListener != null)
                adListener.onAdFailedToLoad(error);
        });
    }

    public boolean isLoading() {
        return loading;
    }

    public static class Builder {
        private final Context context;
        private final String adUnitId;
        private NativeAd.OnNativeAdLoadedListener nativeListener;
        private AdListener adListener;

        public Builder(Context context, String adUnitId) {
            this.context = context;
            this.adUnitId = adUnitId;
        }

        public Builder forNativeAd(NativeAd.OnNativeAdLoadedListener listener) {
            nativeListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            adListener = listener;
            return this;
        }

        /**
         * The options are ignored in this stub, unlike Google Mobile Ads, where they shape the
         * native ads loaded.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
