// Stand-in for Play Billing's SkuDetails: the stand-in client never offers a product.
package com.android.billingclient.api;

public class SkuDetails {
}
