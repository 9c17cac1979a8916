// Stand-in for Play Billing (not served here); see BillingClient. A purchase; the stand-in never makes one.
package com.android.billingclient.api;

public final class Purchase
{
}
