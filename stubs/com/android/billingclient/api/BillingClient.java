// Stand-in for the Google Play Billing Library (com.android.billingclient). Nothing is billed;
// the app only declares a field of this type.
package com.android.billingclient.api;

public abstract class BillingClient {
}
