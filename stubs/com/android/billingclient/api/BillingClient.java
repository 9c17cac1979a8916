// Stand-in for Play Billing (not served here): a device without Google Play's billing service.
// It connects, finds no purchases and offers no products, so every user stays unpaid. Only the
// members that the app calls.
package com.android.billingclient.api;

import android.content.Context;

import java.util.Collections;

public final class BillingClient
{
  public static final class BillingResponseCode
  {
    public static final int OK = 0;
    public static final int ITEM_UNAVAILABLE = 4;
  }

  public static final class SkuType
  {
    public static final String SUBS = "subs";
  }

  public static final class Builder
  {
    private PurchasesUpdatedListener listener;

    public Builder setListener(PurchasesUpdatedListener listener)
    {
      this.listener = listener;
      return this;
    }

    public Builder enablePendingPurchases()
    {
      return this;
    }

    public BillingClient build()
    {
      if (listener == null)
        throw new IllegalArgumentException("Please provide a valid listener for purchases updates.");
      return new BillingClient();
    }
  }

  public static Builder newBuilder(Context context)
  {
    return new Builder();
  }

  public void startConnection(BillingClientStateListener listener)
  {
    listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
  }

  public void endConnection()
  {
  }

  public void queryPurchasesAsync(String skuType, PurchasesResponseListener listener)
  {
    listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), Collections.emptyList());
  }

  public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener listener)
  {
    listener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.ITEM_UNAVAILABLE), Collections.emptyList());
  }
}
