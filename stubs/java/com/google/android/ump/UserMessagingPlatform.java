package com.google.android.ump;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for Google's User Messaging Platform (UMP) consent SDK: the consent status the
 * service reports and the user's answer on its form are set by the run or test
 * (setConsentStatus, setUserAnswer); by default consent is not required. Answers come later on
 * the main looper, as the real service's do.
 */
public class UserMessagingPlatform {

    public interface OnConsentFormLoadSuccessListener {
        void onConsentFormLoadSuccess(ConsentForm form);
    }

    public interface OnConsentFormLoadFailureListener {
        void onConsentFormLoadFailure(FormError formError);
    }

    /** Run/test control: the status the consent service reports on the next update. */
    public static void setConsentStatus(int status) {
        ConsentInformation.status = status;
    }

    /**
     * Run/test control: what the user answers on the form, as the TCF purpose-consent bit string
     * ("1111111111" accepts all ten purposes); null or "" declines.
     */
    public static void setUserAnswer(String purposeConsents) {
        ConsentForm.answer = purposeConsents;
    }

    public static ConsentInformation getConsentInformation(Context context) {
        return new ConsentInformation();
    }

    public static void loadConsentForm(Context context, OnConsentFormLoadSuccessListener success,
                                       OnConsentFormLoadFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> success.onConsentFormLoadSuccess(new ConsentForm()));
    }
}
