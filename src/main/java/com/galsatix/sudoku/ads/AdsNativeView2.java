/*
 * The constructor builds the layout once in code and registers each asset view with the
 * NativeAdView. setAds then fills those views from one NativeAd and binds it, and destroyNativeAd
 * releases it. Each view holds at most one NativeAd at a time.
 */
package com.galsatix.sudoku.ads;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galsatix.sudoku.MainActivity;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Native ad for the vertical banner beside a landscape screen: the ad's icon, headline, body and call
 * to action stacked top to bottom inside the ads SDK's native ad view. Assets the ad does not give are
 * hidden.
 */
public class AdsNativeView2 extends FrameLayout {
    private final NativeAdView nativeAdView;
    private final ImageView iconView;
    private final TextView headlineView;
    private final TextView bodyView;
    private final Button callToActionView;
    private NativeAd nativeAd;

    public AdsNativeView2(Context context) {
        this(context, LinearLayout.VERTICAL);
    }

    /**
     * Package-private so a subclass can choose the row orientation; the headline/body column stays
     * vertical either way.
     */
    AdsNativeView2(Context context, int orientation) {
        super(context);
        // 40 dp converted to pixels, e.g. 110 px at a density of 2.75.
        int iconSize = (int) (40 * getResources().getDisplayMetrics().density);

        LinearLayout box = new LinearLayout(context);
        box.setOrientation(orientation);
        box.setGravity(Gravity.CENTER);
        iconView = new ImageView(context);
        box.addView(iconView, new LinearLayout.LayoutParams(iconSize, iconSize));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        headlineView = new TextView(context);
        headlineView.setTextColor(Color.WHITE);
        texts.addView(headlineView);
        bodyView = new TextView(context);
        bodyView.setTextColor(Color.LTGRAY);
        texts.addView(bodyView);
        box.addView(texts);

        callToActionView = new Button(context);
        box.addView(callToActionView);

        nativeAdView = new NativeAdView(context);
        nativeAdView.addView(box);
        // Registering the asset views lets the SDK attribute clicks on them to the ad.
        nativeAdView.setIconView(iconView);
        nativeAdView.setHeadlineView(headlineView);
        nativeAdView.setBodyView(bodyView);
        nativeAdView.setCallToActionView(callToActionView);
        addView(nativeAdView);
    }

    public void setAds(NativeAd ad, MainActivity activity) {
        // The previous ad is released before the new one takes its place.
        destroyNativeAd();
        nativeAd = ad;
        // The headline is always shown; body, call to action and icon appear only when the ad
        // supplies them.
        headlineView.setText(ad.getHeadline());
        showText(bodyView, ad.getBody());
        showText(callToActionView, ad.getCallToAction());
        NativeAd.Image icon = ad.getIcon();
        iconView.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        iconView.setImageDrawable(icon == null ? null : icon.getDrawable());
        // Bound last, after the asset views already hold their content.
        nativeAdView.setNativeAd(ad);
    }

    private static void showText(TextView view, String text) {
        view.setVisibility(text == null ? View.GONE : View.VISIBLE);
        view.setText(text);
    }

    public void destroyNativeAd() {
        if (nativeAd != null) {
            nativeAd.destroy();
            // Cleared so a second call, or the next setAds, does not destroy the same ad twice.
            nativeAd = null;
        }
    }
}
