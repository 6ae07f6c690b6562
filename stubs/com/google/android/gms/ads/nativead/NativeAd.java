// Stand-in for the Google Mobile Ads NativeAd: never created, as no ad ever loads.
package com.google.android.gms.ads.nativead;

public abstract class NativeAd {

    public interface OnNativeAdLoadedListener {
        void onNativeAdLoaded(NativeAd ad);
    }
}
