// Plain stand-in for the Play Billing Library's PurchasesUpdatedListener (end of a purchase flow).
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
