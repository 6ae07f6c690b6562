package ads;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import com.startapp.sdk.adsbase.StartAppAd;

import app.util.AppUtils;
import grant.m4a.to.mp3.revenue.AdMobInAppBillingActivity;

/**
 * Banner and interstitial of one screen, through StartApp. Nothing shows once enabled is false or
 * the remove-ads purchase was made.
 */
public final class AdManager {
    public final Activity activity;
    public final LinearLayout adLayout;
    public LinearLayout adSpace;
    public boolean enabled = true;
    /** The loaded banner under the three names the activities forward their lifecycle to; null without one. */
    public Banner banner, adView, lifecycle;

    public AdManager(Activity activity, LinearLayout adLayout) {
        this.activity = activity;
        this.adLayout = adLayout;
    }

    /** Puts a banner into the ad layout. */
    public void load() {
        if (!allowed()) return;
        banner = adView = lifecycle = new Banner(new com.startapp.sdk.ads.banner.Banner(activity, AppUtils.INSTANCE));
        adLayout.addView(banner.view);
    }

    public void start() {
        load();
    }

    /** Shows an interstitial if one is there to show. */
    public void show() {
        if (allowed()) new StartAppAd(activity).showAd();
    }

    public void showAd() {
        show();
    }

    public void showInterstitial() {
        show();
    }

    /** The user leaves the screen. */
    public void onLeave() {
        show();
    }

    boolean allowed() {
        return enabled && AdMobInAppBillingActivity.shouldShowAds(activity);
    }

    /** The banner view; the StartApp banner needs no pause or resume, only removal at the end. */
    public static final class Banner {
        public final View view;

        public Banner(View view) {
            this.view = view;
        }

        public void onStart() {
        }

        public void onResume() {
        }

        public void onPause() {
        }

        public void onStop() {
        }

        public void onDestroy() {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }
}
