// Plain stand-in for Google Mobile Ads' AdView: a banner view as big as its AdSize; loadAd answers on
// the main looper (see MobileAds) and a loaded banner counts as shown and paid. As with the real view,
// the ad unit id can be set once only, and a destroyed view reports nothing.
package com.google.android.gms.ads;

import android.content.Context;
import android.widget.FrameLayout;

public class AdView extends FrameLayout {
    private AdSize adSize;
    private String adUnitId;
    private AdListener adListener;
    private OnPaidEventListener onPaidEventListener;
    private boolean destroyed;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
        float density = getResources().getDisplayMetrics().density;
        setMinimumWidth((int) (adSize.getWidth() * density));
        setMinimumHeight((int) (adSize.getHeight() * density));
    }

    public void setAdUnitId(String adUnitId) {
        if (this.adUnitId != null)
            throw new IllegalStateException("The ad unit ID can only be set once on AdView.");
        this.adUnitId = adUnitId;
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void setOnPaidEventListener(OnPaidEventListener listener) {
        this.onPaidEventListener = listener;
    }

    public void loadAd(AdRequest adRequest) {
        if (adSize == null || adUnitId == null)
            throw new IllegalStateException("The ad size and ad unit ID must be set before loadAd is called.");
        final String id = adUnitId;
        MobileAds.answerLoad(id, () -> {
            if (destroyed)
                return;
            AdValue value = MobileAds.recordShown("banner", id);
            if (adListener != null)
                adListener.onAdLoaded();
            if (onPaidEventListener != null)
                onPaidEventListener.onPaidEvent(value);
        }, error -> {
            if (!destroyed && adListener != null)
                adListener.onAdFailedToLoad(error);
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
