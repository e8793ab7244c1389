// Plain stand-in for Google Mobile Ads' OnPaidEventListener: hears what a shown ad was paid.
package com.google.android.gms.ads;

public interface OnPaidEventListener {
    void onPaidEvent(AdValue adValue);
}
