// Stand-in for the StartApp interstitial StartAppAd: never has an ad to show.
package com.startapp.sdk.adsbase;

import android.content.Context;

public class StartAppAd {

    public StartAppAd(Context context) {
    }

    /** False: nothing was shown. */
    public boolean showAd() {
        return false;
    }
}
