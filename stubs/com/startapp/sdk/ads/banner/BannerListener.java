// Stand-in for the StartApp BannerListener: the banner stand-in only ever calls onFailedToReceiveAd.
package com.startapp.sdk.ads.banner;

import android.view.View;

public interface BannerListener {
    void onReceiveAd(View banner);

    void onFailedToReceiveAd(View banner);

    void onImpression(View banner);

    void onClick(View banner);
}
