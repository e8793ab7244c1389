package com.google.android.ump;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;

/**
 * Plain stand-in for UMP's consent form: showing it gives the answer set by
 * UserMessagingPlatform.setUserAnswer, writes the IABTCF_* values for that answer into the
 * default shared preferences (Google is vendor 755), and reports the dismissal on the main looper.
 * Accepting records OBTAINED; declining leaves the status as it was.
 */
public class ConsentForm {

    public interface OnConsentFormDismissedListener {
        void onConsentFormDismissed(FormError formError);
    }

    static String answer = null;
    private static final int GOOGLE_VENDOR_ID = 755;

    public void show(Activity activity, OnConsentFormDismissedListener listener) {
        String purposes = answer == null ? "" : answer;
        boolean accepted = !purposes.isEmpty();
        StringBuilder vendors = new StringBuilder();
        for (int i = 1; accepted && i <= GOOGLE_VENDOR_ID; i++) {
            vendors.append(i == GOOGLE_VENDOR_ID ? '1' : '0');
        }
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(activity);
        prefs.edit()
                .putInt("IABTCF_gdprApplies", 1)
                .putString("IABTCF_PurposeConsents", purposes)
                .putString("IABTCF_PurposeLegitimateInterests", purposes)
                .putString("IABTCF_VendorConsents", vendors.toString())
                .putString("IABTCF_VendorLegitimateInterests", vendors.toString())
                .apply();
        if (accepted) {
            ConsentInformation.status = ConsentInformation.ConsentStatus.OBTAINED;
        }
        new Handler(Looper.getMainLooper()).post(() -> listener.onConsentFormDismissed(null));
    }
}
