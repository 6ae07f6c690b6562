// Stand-in for Play Billing's Purchase: the stand-in client never reports one.
package com.android.billingclient.api;

import java.util.ArrayList;

public class Purchase {
    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public ArrayList<String> getSkus() {
        return new ArrayList<>();
    }

    public int getPurchaseState() {
        return 0;
    }
}
