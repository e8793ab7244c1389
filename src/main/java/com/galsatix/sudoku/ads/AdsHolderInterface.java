/*
 * Callbacks that an ads helper uses to report banner results to its host; AdsHelperBase checks
 * isActive before forwarding any load outcome.
 */
package com.galsatix.sudoku.ads;

import android.view.View;

import com.galsatix.sudoku.MainActivity;

public interface AdsHolderInterface {
    public void runOnUIThread(Runnable runnable);
    public boolean isActive();
    public void ReCreateAdView(View oldAdView);
    public void onAdsLoaded(View view);
    public void onAdFailedToLoad2(View view, boolean checkTimer);
    public MainActivity getContext1();
}
