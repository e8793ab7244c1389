// Plain stand-in for Google Mobile Ads' NativeAd: the stand-in has no ad inventory, so an ad's headline
// names its ad unit, with a fixed body, call to action and a solid-colour icon.
package com.google.android.gms.ads.nativead;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;

public class NativeAd {
    final String adUnitId;
    private final String headline;
    private final Image icon;
    private boolean destroyed;

    public NativeAd(Context context, String adUnitId) {
        this.adUnitId = adUnitId;
        this.headline = "Ad " + adUnitId.substring(adUnitId.lastIndexOf('/') + 1);
        final Drawable drawable = new ColorDrawable(Color.rgb(0xF2, 0xA9, 0x00));
        this.icon = new Image() {
            @Override
            public Drawable getDrawable() {
                return drawable;
            }
        };
    }

    public String getHeadline() {
        return headline;
    }

    public String getBody() {
        return "Native ad served by the Mobile Ads stand-in";
    }

    public Image getIcon() {
        return icon;
    }

    public String getCallToAction() {
        return "Open";
    }

    public void destroy() {
        destroyed = true;
    }

    boolean isDestroyed() {
        return destroyed;
    }

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd nativeAd);
    }

    public abstract static class Image {
        public abstract Drawable getDrawable();
    }
}
