/*
 * Supplies the settings for the Support6 ad setup to its base class. Interstitial and banner ids
 * both come from lists held on MainActivity, and a preference key with a starting value of 2 is
 * given for a stored current rating.
 */
package com.galsatix.sudoku.ads;

import com.galsatix.sudoku.MainActivity;

import java.util.List;

public class Ads6Helper extends AdsNHelper {

    /**
     * The preference key for this helper's current rating, returned by getPrefCurrentRating.
     */
    public static final String Ads6CurrentRating = "Ads6CurrentRating";

    @Override
    List<String> getInterstitialIds() {
        return MainActivity.InterstitialIds;
    }

    public Ads6Helper(boolean isLandscape) {
        super(isLandscape);
    }

    @Override
    public AdsType getAdsType() {
        return AdsType.Support6;
    }

    @Override
    List<String> getCurrentList() {
        if (MainActivity.isAdaptiveBanner(null)) {
            return MainActivity.BannerList;
        } else {
            return MainActivity.BannerList;
        }
    }

    @Override
    String getPrefCurrentRating() {
        return Ads6CurrentRating;
    }

    @Override
    int getStartCurrentRating() {
        return 2;
    }


}
