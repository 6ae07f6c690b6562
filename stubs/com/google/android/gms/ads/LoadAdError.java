// Stand-in for the Google Mobile Ads LoadAdError: the "no ad" every load of the stand-in ends with.
package com.google.android.gms.ads;

public final class LoadAdError {

    LoadAdError() {
    }
}
