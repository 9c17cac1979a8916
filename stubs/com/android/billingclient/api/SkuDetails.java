// Stand-in for Play Billing (not served here); see BillingClient. A product offer; the stand-in never has one.
package com.android.billingclient.api;

public final class SkuDetails
{
}
