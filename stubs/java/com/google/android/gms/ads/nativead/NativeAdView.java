// Plain stand-in for Google Mobile Ads' NativeAdView: hosts the views that show a native ad's assets;
// setNativeAd counts the ad as shown (see MobileAds.shown()) unless the ad was destroyed.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.view.View;
import android.widget.FrameLayout;

import com.google.android.gms.ads.MobileAds;

public class NativeAdView extends FrameLayout {
    private View headlineView;
    private View bodyView;
    private View iconView;
    private View callToActionView;

    public NativeAdView(Context context) {
        super(context);
    }

    public void setHeadlineView(View view) {
        headlineView = view;
    }

    public void setBodyView(View view) {
        bodyView = view;
    }

    public void setIconView(View view) {
        iconView = view;
    }

    public void setCallToActionView(View view) {
        callToActionView = view;
    }

    public void setNativeAd(NativeAd nativeAd) {
        if (nativeAd.isDestroyed() || headlineView == null)
            return;
        MobileAds.recordShown("native", nativeAd.adUnitId);
    }
}
