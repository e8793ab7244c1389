// Plain stand-in for Google Mobile Ads' LoadAdError: the error a failed load reports.
package com.google.android.gms.ads;

public class LoadAdError extends AdError {
    public LoadAdError(int code) {
        super(code, code == AdRequest.ERROR_CODE_NETWORK_ERROR ? "Network error" : "Load failed with code " + code);
    }
}
