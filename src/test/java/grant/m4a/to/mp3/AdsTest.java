/*
 * Robolectric tests for ad display and the remove-ads purchase. A shadow replaces
 * StartAppAd.showAd to count interstitial requests, and main resets that count, along with the
 * app's ad and dismiss counters, after building the main activity. The first test checks that with
 * ads on, tab changes and player-dialog dismissals request interstitials at a fixed rhythm. The
 * second checks that the purchase menu needs Play services, that a failed offer leaves ads on, and
 * that a reported purchase removes banners, interstitials and the player Mrec.
 */
package grant.m4a.to.mp3;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.view.View;
import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.startapp.sdk.adsbase.StartAppAd;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import app.state.DismissCounter;
import grant.m4a.to.mp3.revenue.AdMobInAppBillingActivity;
import grant.m4a.to.mp3.slidingtab.SlidingTabLayout;
import state.AdCounter;

import static grant.m4a.to.mp3.PlayerTest.idle;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = AdsTest.ShadowStartAppAd.class, instrumentedPackages = "com.startapp.sdk.adsbase")
public class AdsTest {

    /** Counts the interstitials the app asks StartApp to show. */
    @Implements(value = StartAppAd.class, isInAndroidSdk = false)
    public static class ShadowStartAppAd {
        static int shown;

        @Implementation
        protected boolean showAd() {
            // The count is the whole check; no real ad is loaded.
            shown++;
            return false;
        }
    }

    static BaseActivity main() {
        BaseActivity base = Robolectric.buildActivity(BaseActivity.class).setup().get();
        idle();
        // Counters are zeroed after setup and idle, so nothing triggered while the activity starts
        // is counted by the tests.
        AdCounter.getInstance().count = 0;
        DismissCounter.getInstance().count = 0;
        ShadowStartAppAd.shown = 0;
        return base;
    }

    static void switchTabs(BaseActivity base, int[] shownAfter) {
        SlidingTabLayout tabs = base.findViewById(R.id.tab);
        for (int i = 0; i < shownAfter.length; i++) {
            // (i + 1) % 2 alternates between tab 1 and tab 0, starting with tab 1, so each click
            // is a real page change: five clicks go 1, 0, 1, 0, 1.
            tabs.strip.getChildAt((i + 1) % 2).performClick();
            idle();
            // Records the running total after each switch, which is why the expected arrays never
            // decrease.
            shownAfter[i] = ShadowStartAppAd.shown;
        }
    }

    /** Interstitials asked for by each of three player-dialog dismissals. */
    static List<Integer> dismissThrice(JoinerActivity joiner) {
        List<Integer> shown = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            Dialog player = PlayerTest.play(joiner);
            // Counts only what the dismissal asks for, not what opening the player asked for.
            int before = ShadowStartAppAd.shown;
            player.dismiss();
            idle();
            shown.add(ShadowStartAppAd.shown - before);
        }
        return shown;
    }

    @Test
    public void bannersMrecAndInterstitialsEveryFourthTabChangeAndThirdPlayerDismiss() throws Exception {
        BaseActivity base = main();
        assertEquals(1, ((ViewGroup) base.findViewById(R.id.ad_layout)).getChildCount());
        int[] shownAfter = new int[5];
        switchTabs(base, shownAfter);
        // Running totals: the first switch asks for one interstitial, the next three ask for none,
        // and the fifth asks for the second.
        assertArrayEquals(new int[]{1, 1, 1, 1, 2}, shownAfter);

        JoinerActivity joiner = PlayerTest.joiner(TestMedia.tone(PlayerTest.dir(), "a.m4a", 1).getPath());
        assertEquals(1, ((ViewGroup) joiner.findViewById(R.id.ad_layout)).getChildCount());
        // Zeroed again so the dismiss rhythm starts fresh after the joiner's own setup.
        DismissCounter.getInstance().count = 0;
        // Only the third dismissal asks for an interstitial.
        assertEquals(Arrays.asList(0, 0, 1), dismissThrice(joiner));
        // No native ad loads, so the StartApp Mrec takes its place in the player dialog.
        assertEquals(View.VISIBLE, PlayerTest.play(joiner).findViewById(R.id.mrec).getVisibility());
    }

    /** Play services and the Play Store as on a device: recent, signed with a certificate the library accepts. */
    static void installPlayServices() throws Exception {
        // Reads the first certificate the library accepts from its internal classes by reflection,
        // so the fake packages below carry a signature that the library's check passes.
        Field certificates = Class.forName("com.google.android.gms.common.zzl").getDeclaredField("zza");
        certificates.setAccessible(true);
        Method bytes = Class.forName("com.google.android.gms.common.zzi").getDeclaredMethod("zzc");
        bytes.setAccessible(true);
        Signature google = new Signature((byte[]) bytes.invoke(((Object[]) certificates.get(null))[0]));
        for (String name : new String[]{"com.google.android.gms", "com.android.vending"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = name;
            // Using the library's own required version code keeps the availability check from
            // reporting an outdated install.
            info.versionCode = GoogleApiAvailabilityLight.GOOGLE_PLAY_SERVICES_VERSION_CODE;
            info.signatures = new Signature[]{google};
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = name;
            shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        }
    }

    @Test
    public void removeAdsOpensThePurchaseScreenWithPlayServicesAndOnlyAPurchaseHidesAds() throws Exception {
        BaseActivity base = main();
        // Without Play services, the menu item starts no activity.
        shadowOf(base).clickMenuItem(R.id.remove_ads);
        assertNull(shadowOf(base).getNextStartedActivity());

        installPlayServices();
        shadowOf(base).clickMenuItem(R.id.remove_ads);
        Intent intent = shadowOf(base).getNextStartedActivity();
        // Built from the intent the menu started, so it runs as the app would launch it.
        AdMobInAppBillingActivity billing = Robolectric.buildActivity(AdMobInAppBillingActivity.class, intent).setup().get();
        idle();
        // No store billing service here: the offer is not available and the app stays unpaid.
        billing.findViewById(R.id.buy).performClick();
        idle();
        assertEquals(billing.getString(R.string.billing_unavailable), ShadowToast.getTextOfLatestToast());
        assertTrue(AdMobInAppBillingActivity.shouldShowAds(billing));

        // What billing reports after a purchase of the product.
        billing.onPurchasesUpdated(BillingResult.newBuilder().setResponseCode(BillingClient.BillingResponseCode.OK).build(),
                Collections.singletonList(new Purchase("{\"productId\":\"remove_ads\",\"purchaseState\":0}", "")));
        // The simulated purchase names remove_ads and save counts it as purchased, so the toast,
        // finish and stored flag all follow.
        assertEquals(billing.getString(R.string.ads_removed), ShadowToast.getTextOfLatestToast());
        assertTrue(billing.isFinishing());
        assertTrue(AdMobInAppBillingActivity.isAdFree(billing));

        // A fresh main activity reads the stored flag and adds no banner.
        base = main();
        assertEquals(0, ((ViewGroup) base.findViewById(R.id.ad_layout)).getChildCount());
        int[] shownAfter = new int[5];
        switchTabs(base, shownAfter);
        // All zeros: no tab change asks for an interstitial.
        assertArrayEquals(new int[5], shownAfter);
        JoinerActivity joiner = PlayerTest.joiner(TestMedia.tone(PlayerTest.dir(), "a.m4a", 1).getPath());
        assertEquals(0, ((ViewGroup) joiner.findViewById(R.id.ad_layout)).getChildCount());
        assertEquals(Arrays.asList(0, 0, 0), dismissThrice(joiner));
        assertEquals(0, ShadowStartAppAd.shown);
        // The player's Mrec slot stays hidden when the app is ad-free.
        assertEquals(View.GONE, PlayerTest.play(joiner).findViewById(R.id.mrec).getVisibility());
    }
}
