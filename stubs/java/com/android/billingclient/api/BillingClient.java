// Plain stand-in for the Google Play Billing Library 4 client (com.android.billingclient:billing):
// no store can be reached here, so this client answers from products and prices that a run or test
// publishes (publish), and it answers unpaid: a purchase flow ends with USER_CANCELED and a purchase
// query finds nothing, unless a test's own call sets a purchase (setPurchase). clear() empties the
// store. Answers arrive later on the main looper, as the real client's do.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {

    public static final class SkuType {
        public static final String INAPP = "inapp";
        public static final String SUBS = "subs";
    }

    public static final class BillingResponseCode {
        public static final int SERVICE_DISCONNECTED = -1;
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_UNAVAILABLE = 4;
        public static final int ITEM_ALREADY_OWNED = 7;
    }

    // The store: published products (sku -> details) and purchases a test set (sku -> purchase).
    private static final Map<String, SkuDetails> products = new LinkedHashMap<>();
    private static final Map<String, Purchase> purchases = new LinkedHashMap<>();

    /** Publishes a product (run/test control, playing the Play Console). */
    public static synchronized void publish(String sku, String skuType, String price, long priceAmountMicros) {
        products.put(sku, new SkuDetails(sku, skuType, price, priceAmountMicros));
    }

    /** Sets a paid purchase of a published product (test control only). */
    public static synchronized Purchase setPurchase(String sku, String orderId) {
        if (!products.containsKey(sku))
            throw new IllegalStateException("not published: " + sku);
        try {
            JSONObject json = new JSONObject().put("orderId", orderId)
                    .put("productIds", new JSONArray().put(sku))
                    .put("purchaseToken", "token-" + orderId)
                    .put("purchaseState", Purchase.PurchaseState.PURCHASED)
                    .put("acknowledged", false);
            Purchase purchase = new Purchase(json.toString());
            purchases.put(sku, purchase);
            return purchase;
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Whether the app acknowledged the purchase of this product (test check). */
    public static synchronized boolean acknowledged(String sku) {
        Purchase purchase = purchases.get(sku);
        return purchase != null && purchase.isAcknowledged();
    }

    /** Removes all products and purchases (run/test control). */
    public static synchronized void clear() {
        products.clear();
        purchases.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            if (listener == null)
                throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
            return new BillingClient(listener);
        }
    }

    private final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener purchasesListener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        purchasesListener = listener;
    }

    public boolean isReady() {
        return connected;
    }

    public void startConnection(BillingClientStateListener listener) {
        connected = true;
        main.post(() -> listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public void endConnection() {
        connected = false;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener) {
        BillingResult result = check();
        List<SkuDetails> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (String sku : params.skus) {
                SkuDetails details = products.get(sku);
                if (details != null && details.getType().equals(params.type))
                    found.add(details);
            }
        }
        main.post(() -> listener.onSkuDetailsResponse(result, result.getResponseCode() == BillingResponseCode.OK ? found : null));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        BillingResult result = check();
        if (result.getResponseCode() != BillingResponseCode.OK)
            return result;
        Purchase purchase;
        synchronized (BillingClient.class) {
            purchase = purchases.get(params.skuDetails.getSku());
        }
        // Unpaid unless a test set this purchase: the user "leaves" the flow without paying. A
        // purchase the app already acknowledged is owned: it is not sold again.
        List<Purchase> list = new ArrayList<>();
        int code = BillingResponseCode.USER_CANCELED;
        if (purchase != null && purchase.isAcknowledged()) {
            code = BillingResponseCode.ITEM_ALREADY_OWNED;
        } else if (purchase != null) {
            code = BillingResponseCode.OK;
            list.add(purchase);
        }
        BillingResult end = new BillingResult(code);
        main.post(() -> purchasesListener.onPurchasesUpdated(end, list.isEmpty() ? null : list));
        return result;
    }

    public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener) {
        BillingResult result = check();
        List<Purchase> found = new ArrayList<>();
        synchronized (BillingClient.class) {
            for (Map.Entry<String, Purchase> e : purchases.entrySet())
                if (products.get(e.getKey()).getType().equals(skuType))
                    found.add(e.getValue());
        }
        main.post(() -> listener.onQueryPurchasesResponse(result, found));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener listener) {
        BillingResult result = check();
        int code = BillingResponseCode.ITEM_UNAVAILABLE;
        if (result.getResponseCode() == BillingResponseCode.OK) {
            synchronized (BillingClient.class) {
                for (Map.Entry<String, Purchase> e : purchases.entrySet()) {
                    if (e.getValue().getPurchaseToken().equals(params.purchaseToken)) {
                        e.setValue(e.getValue().acknowledged());
                        code = BillingResponseCode.OK;
                    }
                }
            }
        } else {
            code = result.getResponseCode();
        }
        BillingResult end = new BillingResult(code);
        main.post(() -> listener.onAcknowledgePurchaseResponse(end));
    }

    private BillingResult check() {
        return new BillingResult(connected ? BillingResponseCode.OK : BillingResponseCode.SERVICE_DISCONNECTED);
    }
}
