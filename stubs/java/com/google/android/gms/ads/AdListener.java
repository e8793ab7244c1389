// Plain stand-in for Google Mobile Ads' AdListener: hears a banner's or native loader's outcome.
package com.google.android.gms.ads;

public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(LoadAdError error) {
    }
}
