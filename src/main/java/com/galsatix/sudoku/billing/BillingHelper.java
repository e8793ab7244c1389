/*
 * init stores the activity and makes this object the shared instance that every static entry point
 * reads, then builds the client and connects; a successful connection loads prices and purchases.
 * Static calls made before init or after dispose find no instance and return "", 0 or nothing.
 * Store answers arrive on client callbacks and go through handlePurchase into MainActivity.
 */
package com.galsatix.sudoku.billing;

import android.util.Log;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.galsatix.sudoku.MainActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Google Play purchases: connects to the store, loads the products' prices (then tells native code
 * with cppPricesLoaded), starts a purchase, hands each purchase to MainActivity.BuyResult (the native
 * check), acknowledges what it accepts, and re-checks purchases on resume; when a check finds none,
 * MainActivity.onNonBuys.
 * Products: getPrices/getPriceMicros/getSkuString index the in-app products, then the subscriptions;
 * doBuy(index, isSubs) indexes the in-app list, or the subscription list when isSubs is 1.
 */
public class BillingHelper implements PurchasesUpdatedListener {
    private static final String TAG = "BillingHelper";

    /**
     * A product's place in these lists is its index for getPrices, getPriceMicros, getSkuString
     * and doBuy, so reordering them changes what native code addresses.
     */
    public static final List<String> INAPP_SKUS = Arrays.asList("XXXXXXXXXXXXXXXX.remove_ads");
    public static final List<String> SUBS_SKUS = Arrays.asList("XXXXXXXXXXXXXXXX.no_ads_subscription");

    private static BillingHelper instance;

    private MainActivity activity;
    private BillingClient billingClient;
    // Loaded product details by product id (replaced whole, read from native threads).
    private volatile SkuDetails[] details = new SkuDetails[INAPP_SKUS.size() + SUBS_SKUS.size()];

    public void init(MainActivity activity) {
        this.activity = activity;
        instance = this;
        billingClient = BillingClient.newBuilder(activity).setListener(this).enablePendingPurchases().build();
        connect();
    }

    private void connect() {
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.i(TAG, "onBillingSetupFinished: " + billingResult.getDebugMessage());
                // Queries run only after a successful setup. After a disconnect nothing reconnects
                // here; restore calls connect again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    queryPrices();
                    queryPurchases();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                Log.i(TAG, "onBillingServiceDisconnected");
            }
        });
    }

    private static List<String> allSkus() {
        List<String> all = new ArrayList<>(INAPP_SKUS);
        all.addAll(SUBS_SKUS);
        return all;
    }

    // In-app prices, then the subscriptions' prices; native code is told when both are in.
    private void queryPrices() {
        // Built separately and assigned to details in one step, so native readers see either the
        // old array or the complete new one, never a half-filled one.
        final SkuDetails[] loaded = new SkuDetails[details.length];
        billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(INAPP_SKUS)
                .setType(BillingClient.SkuType.INAPP).build(), (inappResult, inappList) -> {
            // billingClient is null after dispose, so a late answer stops here.
            if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK || billingClient == null)
                return;
            billingClient.querySkuDetailsAsync(SkuDetailsParams.newBuilder().setSkusList(SUBS_SKUS)
                    .setType(BillingClient.SkuType.SUBS).build(), (subsResult, subsList) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;
                List<String> all = allSkus();
                List<SkuDetails> found = new ArrayList<>(inappList);
                found.addAll(subsList);
                for (SkuDetails d : found) {
                    // A product the store does not return leaves its slot null, so its price reads
                    // as "" and 0.
                    int i = all.indexOf(d.getSku());
                    if (i >= 0)
                        loaded[i] = d;
                }
                details = loaded;
                Log.i(TAG, "prices loaded: " + found.size());
                // Sent only when both queries succeed; if either fails, the previous prices stay
                // and native code gets no notice.
                MainActivity.cppPricesLoaded();
            });
        });
    }

    // Purchases of both kinds; each one goes to the native check, and none at all → onNonBuys.
    private void queryPurchases() {
        billingClient.queryPurchasesAsync(BillingClient.SkuType.INAPP, (inappResult, inappList) -> {
            if (inappResult.getResponseCode() != BillingClient.BillingResponseCode.OK || billingClient == null)
                return;
            billingClient.queryPurchasesAsync(BillingClient.SkuType.SUBS, (subsResult, subsList) -> {
                if (subsResult.getResponseCode() != BillingClient.BillingResponseCode.OK)
                    return;
                boolean found = false;
                // |= rather than || so every purchase is still handled after one has been found.
                for (Purchase p : inappList)
                    found |= handlePurchase(p);
                for (Purchase p : subsList)
                    found |= handlePurchase(p);
                // handlePurchase returns true for every completed purchase, accepted or refused.
                // So onNonBuys comes only when there is no completed purchase at all; pending ones
                // count as none.
                if (!found && activity != null)
                    activity.onNonBuys();
            });
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        Log.i(TAG, "onPurchasesUpdated: " + billingResult.getDebugMessage());
        if (code == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (Purchase p : purchases)
                handlePurchase(p);
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED && billingClient != null) {
            // The already owned item is not in this callback's list, so purchases are queried
            // again to send it through the native check.
            queryPurchases();
        }
    }

    // A paid purchase: the native check decides; accepted → acknowledged, refused → logged as fake.
    private boolean handlePurchase(Purchase purchase) {
        if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED || activity == null)
            return false;
        // Only the first product id is used. An id not in SUBS_SKUS, including "" when there is
        // none, counts as in-app.
        String sku = purchase.getSkus().isEmpty() ? "" : purchase.getSkus().get(0);
        boolean subs = SUBS_SKUS.contains(sku);
        // Set before BuyResult runs, so it already holds this purchase's order id during the
        // check.
        MainActivity.LastOrderId = purchase.getOrderId();
        if (!activity.BuyResult(BillingClient.BillingResponseCode.OK, purchase.getOriginalJson(), sku, subs)) {
            MainActivity.logFakeBuy(subs, purchase);
        } else if (!purchase.isAcknowledged() && billingClient != null) {
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                            .setPurchaseToken(purchase.getPurchaseToken()).build(),
                    r -> Log.i(TAG, "acknowledged: " + r.getDebugMessage()));
        }
        return true;
    }

    private static SkuDetails detailsAt(int i) {
        BillingHelper helper = instance;
        // Bounds-checked, so a bad index from native code yields null instead of an exception.
        if (helper == null || i < 0 || i >= helper.details.length)
            return null;
        return helper.details[i];
    }

    public static String getPrices(int i) {
        SkuDetails d = detailsAt(i);
        return d == null ? "" : d.getPrice();
    }

    public static long getPriceMicros(int i) {
        SkuDetails d = detailsAt(i);
        return d == null ? 0 : d.getPriceAmountMicros();
    }

    public static String getSkuString(int i) {
        List<String> all = allSkus();
        // Read from the static lists, so it works before prices load and after dispose.
        return i >= 0 && i < all.size() ? all.get(i) : "";
    }

    // Prices and purchases again; reconnects first when the connection is gone.
    public static void restore() {
        final BillingHelper helper = instance;
        if (helper == null || helper.activity == null)
            return;
        // The client calls run on the UI thread, whatever thread restore is called from.
        helper.activity.runOnUiThread(() -> {
            if (helper.billingClient == null)
                return;
            // A lost connection is re-established instead; its setup callback then queries prices
            // and purchases.
            if (!helper.billingClient.isReady()) {
                helper.connect();
            } else {
                helper.queryPrices();
                helper.queryPurchases();
            }
        });
    }

    public static void doBuy(int index, int isSubs) {
        BillingHelper helper = instance;
        if (helper == null || helper.billingClient == null)
            return;
        // With one product per list, doBuy(0, 1) is in range and reads slot 1 + 0 = 1, the
        // subscription. doBuy(1, 0) is out of range for the single in-app product and only logs.
        boolean inRange = index >= 0 && index < (isSubs == 1 ? SUBS_SKUS : INAPP_SKUS).size();
        SkuDetails d = inRange ? detailsAt(isSubs == 1 ? INAPP_SKUS.size() + index : index) : null;
        if (d == null) {
            Log.i(TAG, "doBuy: no product " + index + " (subs " + isSubs + ") loaded");
            return;
        }
        // The store's purchase screen is a hand-off: no app-open ad on the way back.
        helper.activity.isSkeepOpenAd = true;
        // The result only reports whether the purchase screen opened; the purchase itself arrives
        // later in onPurchasesUpdated.
        BillingResult result = helper.billingClient.launchBillingFlow(helper.activity,
                BillingFlowParams.newBuilder().setSkuDetails(d).build());
        Log.i(TAG, "launchBillingFlow: " + result.getDebugMessage());
    }

    public static void onResume() {
        BillingHelper helper = instance;
        // Unlike restore, this does not reconnect; if the client is not ready, it does nothing.
        if (helper != null && helper.billingClient != null && helper.billingClient.isReady())
            helper.queryPurchases();
    }

    public static void dispose() {
        BillingHelper helper = instance;
        if (helper == null)
            return;
        if (helper.billingClient != null)
            helper.billingClient.endConnection();
        // Clearing the fields and the instance makes later static calls return defaults and lets
        // late callbacks stop at their null checks.
        helper.billingClient = null;
        helper.activity = null;
        instance = null;
    }
}
