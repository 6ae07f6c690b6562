/*
 * Sells the one-time remove_ads product through the Play billing client and records ownership in
 * the "billing" preferences, which isAdFree reads from any screen. onCreate builds the client and
 * connects; once setup reports OK, the owned in-app purchases are queried and save overwrites the
 * stored flag, so it can be set or cleared. A tap on buy asks for the product details, and
 * onSkuDetailsResponse starts the purchase flow with the first result. The outcome arrives in
 * onPurchasesUpdated, which saves it and closes the screen only when the product was bought.
 */
package grant.m4a.to.mp3.revenue;

import android.content.Context;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;

import java.util.Collections;
import java.util.List;

import grant.m4a.to.mp3.R;

/**
 * The remove-ads purchase screen. The ad-free state is stored only from what the billing client
 * reports: a purchase of PRODUCT, or the purchase query (which also clears it when none is held).
 */
public final class AdMobInAppBillingActivity extends AppCompatActivity implements BillingClientStateListener,
        PurchasesUpdatedListener, PurchasesResponseListener, SkuDetailsResponseListener {
    public static final String PRODUCT = "remove_ads";
    public BillingClient client;

    /**
     * Reads the flag that save writes; it is false until billing has reported the product as
     * purchased.
     */
    public static boolean isAdFree(Context context) {
        return context.getSharedPreferences("billing", Context.MODE_PRIVATE).getBoolean(PRODUCT, false);
    }

    public static boolean shouldShowAds(Context context) {
        return !isAdFree(context);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_billing);
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setTitle(R.string.remove_ads);
        // Pending purchases are enabled, but a pending purchase still stores false because save
        // needs the PURCHASED state.
        client = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        client.startConnection(this);
        // The click is wired without waiting for setup; any non-OK details result ends in the
        // billing_unavailable toast.
        findViewById(R.id.buy).setOnClickListener(v -> client.querySkuDetailsAsync(SkuDetailsParams.newBuilder()
                .setSkusList(Collections.singletonList(PRODUCT)).setType(BillingClient.SkuType.INAPP).build(), this));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the billing connection opened in onCreate.
        client.endConnection();
    }

    @Override
    public void onBillingSetupFinished(BillingResult result) {
        // Only a successful connection triggers the ownership check; on failure the stored flag
        // keeps its last value.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
            client.queryPurchasesAsync(BillingClient.SkuType.INAPP, this);
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
    }

    @Override
    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
        // An OK result with no matching purchase makes save store false, so ads come back on.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) save(purchases);
    }

    /** The product offer: starts the purchase flow, or says purchases are not available. */
    @Override
    public void onSkuDetailsResponse(BillingResult result, List<SkuDetails> details) {
        // The conditions short-circuit: the flow launches only when details came back OK and
        // non-empty, and the toast covers each failure, including a refused launch. With one SKU
        // requested, details.get(0) is the remove_ads offer.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK || details.isEmpty()
                || client.launchBillingFlow(this, BillingFlowParams.newBuilder().setSkuDetails(details.get(0)).build())
                .getResponseCode() != BillingClient.BillingResponseCode.OK) {
            Toast.makeText(this, R.string.billing_unavailable, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancel or error code leaves the flag untouched, while an OK list without PRODUCT
        // stores false and keeps the screen open.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null && save(purchases)) {
            Toast.makeText(this, R.string.ads_removed, Toast.LENGTH_SHORT).show();
            finish();
        }
    }

    /** Stores whether the purchases hold PRODUCT as purchased, and returns it. */
    boolean save(List<Purchase> purchases) {
        // One matching purchase is enough; later entries cannot reset paid to false.
        boolean paid = false;
        for (Purchase purchase : purchases) {
            if (purchase.getSkus().contains(PRODUCT) && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) paid = true;
        }
        // The result is always written, so false overwrites an earlier true.
        getSharedPreferences("billing", Context.MODE_PRIVATE).edit().putBoolean(PRODUCT, paid).apply();
        return paid;
    }
}
