// Plain stand-in for the AdMob mediation adapter class: only names the adapter whose extras bundle an
// AdRequest carries (e.g. "npa").
package com.google.ads.mediation.admob;

public final class AdMobAdapter {
    private AdMobAdapter() {
    }
}
