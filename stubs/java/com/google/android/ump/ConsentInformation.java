package com.google.android.ump;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Plain stand-in for UMP's consent information: an update takes the status the consent service
 * holds (UserMessagingPlatform.setConsentStatus, or OBTAINED once the user accepted on the form).
 */
public class ConsentInformation {

    public static final class ConsentStatus {
        public static final int UNKNOWN = 0;
        public static final int NOT_REQUIRED = 1;
        public static final int REQUIRED = 2;
        public static final int OBTAINED = 3;
    }

    public interface OnConsentInfoUpdateSuccessListener {
        void onConsentInfoUpdateSuccess();
    }

    public interface OnConsentInfoUpdateFailureListener {
        void onConsentInfoUpdateFailure(FormError formError);
    }

    /** The consent service's record for this device. */
    static int status = ConsentStatus.NOT_REQUIRED;
    private boolean updated = false;

    public void requestConsentInfoUpdate(Activity activity, ConsentRequestParameters params,
                                         OnConsentInfoUpdateSuccessListener success,
                                         OnConsentInfoUpdateFailureListener failure) {
        new Handler(Looper.getMainLooper()).post(() -> {
            updated = true;
            success.onConsentInfoUpdateSuccess();
        });
    }

    public int getConsentStatus() {
        return updated ? status : ConsentStatus.UNKNOWN;
    }

    public boolean isConsentFormAvailable() {
        return updated;
    }
}
