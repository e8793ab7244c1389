/*
 * Contract for an ads helper covering its type, start and finish of the input view, view release,
 * load requests and load failures; AdsHelperBase implements each method, most with empty bodies.
 */
package com.galsatix.sudoku.ads;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

public interface AdsInterface {

    AdsType getAdsType();


    void onAdsLoaded(Context context);
    void onStartInputView(Context context);
    void onFinishInputView(Context context);

    void freeView();

    boolean onAdFailedToLoad(AdsHolderInterface adsHolder);
    void callRequest(AdsHolderInterface adsHolder, AdRequest adRequest);
}
