/*
 * Exercises MainActivity's billing through a BillingClient test double whose products and
 * purchases the tests publish, and through NativeSide, which records native callbacks and decides
 * whether a purchase is accepted. Each test resets both, publishes one in-app and one subscription
 * product, launches the activity and initialises billing. Tests check that prices reach native
 * code, that a purchase is saved and acknowledged only when native code accepts it, and how
 * restore treats one-time and subscription purchases.
 */
package com.galsatix.sudoku.billing;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingClient;
import com.galsatix.sudoku.AppApplication;
import com.galsatix.sudoku.MainActivity;
import com.galsatix.sudoku.host.NativeSide;
import com.google.firebase.analytics.FirebaseAnalytics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class BillingHelperTest {
    private static final String REMOVE_ADS = BillingHelper.INAPP_SKUS.get(0);
    private static final String SUBSCRIPTION = BillingHelper.SUBS_SKUS.get(0);

    private MainActivity activity;

    @Before
    public void startBilling() {
        // Resetting makes every NativeSide count start at zero for this test.
        NativeSide.reset();
        BillingClient.clear();
        // The last argument is the price in micros: 2_990_000 stands for $2.99.
        BillingClient.publish(REMOVE_ADS, BillingClient.SkuType.INAPP, "$2.99", 2_990_000);
        BillingClient.publish(SUBSCRIPTION, BillingClient.SkuType.SUBS, "$0.99", 990_000);
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        // Billing starts only after the activity exists and its startup work has run.
        MainActivity.initBilling();
        ShadowLooper.idleMainLooper();
    }

    /**
     * isSubs is an int flag: 0 buys from the in-app list, 1 from subscriptions.
     */
    private void buy(int index, int isSubs) {
        MainActivity.doBuy(index, isSubs);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void publishedPricesReachNativeCode() {
        // One cppPricesLoaded after initBilling; index 1 is the subscription, so in-app products
        // come first.
        assertEquals(1, NativeSide.count("cppPricesLoaded"));
        assertEquals("$2.99", MainActivity.getPrice(0));
        assertEquals(990_000, MainActivity.getPriceMicros(1));
        assertEquals(SUBSCRIPTION, MainActivity.getSku(1));
    }

    @Test
    public void buyingWithoutPaymentLeavesAds() {
        // With no purchase set, the flow returns nothing, so native code is never asked and ads
        // stay.
        int checks = NativeSide.count("cppBuyResult");
        buy(0, 0);
        assertFalse(MainActivity.isBuy(activity));
        assertEquals(checks, NativeSide.count("cppBuyResult"));
        assertNotNull(AppApplication.appOpenManager);
    }

    @Test
    public void acceptedPurchaseIsSavedAcknowledgedAndStopsAppOpenAds() {
        // Native code will accept the check, so the purchase is saved and acknowledged.
        NativeSide.acceptPurchases(true);
        BillingClient.setPurchase(REMOVE_ADS, "GPA.accepted");
        buy(0, 0);
        assertTrue(MainActivity.isBuy(activity));
        assertEquals("GPA.accepted", MainActivity.LastOrderId);
        // The fourth argument of cppBuyResult is the sku bought.
        assertEquals(REMOVE_ADS, NativeSide.last("cppBuyResult")[3]);
        assertTrue(BillingClient.acknowledged(REMOVE_ADS));
        assertNull(AppApplication.appOpenManager);
        assertFalse(MainActivity.javaIsSubscription());

        // Once bought, a re-check on resume does not ask native code again.
        int checks = NativeSide.count("cppBuyResult");
        activity.onResume();
        ShadowLooper.idleMainLooper();
        assertEquals(checks, NativeSide.count("cppBuyResult"));
        assertTrue(MainActivity.isBuy(activity));
    }

    @Test
    public void refusedPurchaseIsLoggedAsFakeAndNotAcknowledged() {
        // Without acceptPurchases(true) native code refuses, so the order id is logged under
        // FAKE_BUY.
        BillingClient.setPurchase(REMOVE_ADS, "GPA.refused");
        buy(0, 0);
        assertFalse(MainActivity.isBuy(activity));
        assertFalse(BillingClient.acknowledged(REMOVE_ADS));
        assertTrue(FirebaseAnalytics.lastParams("FAKE_BUY")
                .getString(FirebaseAnalytics.Param.ITEM_NAME).contains("GPA.refused"));
    }

    @Test
    public void restoreFindingNoneClearsThePurchase() {
        // A stored purchase flag that restore should clear.
        PreferenceManager.getDefaultSharedPreferences(activity).edit().putBoolean("prefIsBuy", true).apply();
        MainActivity.javaRestorePurchase();
        ShadowLooper.idleMainLooper();
        // Finding no purchase, restore reports -2, -2 and two empty strings to native code and
        // clears the flag.
        assertArrayEquals(new Object[]{-2, -2, "", ""}, NativeSide.last("cppBuyResult"));
        assertFalse(MainActivity.isBuy(activity));
    }

    @Test
    public void subscriberKeepsNoAdsWhenRestoreFindsNone() {
        NativeSide.acceptPurchases(true);
        BillingClient.setPurchase(SUBSCRIPTION, "GPA.subs");
        buy(0, 1);
        assertTrue(MainActivity.javaIsSubscription());

        // Removing every purchase; restore then makes no native call and the subscriber keeps
        // no-ads.
        BillingClient.clear();
        int checks = NativeSide.count("cppBuyResult");
        MainActivity.javaRestorePurchase();
        ShadowLooper.idleMainLooper();
        assertEquals(checks, NativeSide.count("cppBuyResult"));
        assertTrue(MainActivity.isBuy(activity));
    }
}
