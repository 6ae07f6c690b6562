/*
 * When the AdMob ad in a dialog fails to load, the dialog's Mrec view is made visible instead. The
 * dialog's layout must contain R.id.mrec, or findViewById yields null here.
 */
package app.listeners;

import android.app.Dialog;
import android.view.View;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.LoadAdError;
import com.startapp.sdk.ads.banner.Mrec;

import grant.m4a.to.mp3.R;

// Mrec Ad Listener
public final class MrecAdListener extends AdListener {
    public final Dialog dialog;

    public MrecAdListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onAdFailedToLoad(LoadAdError adError) {
        Mrec mrec = dialog.findViewById(R.id.mrec);
        mrec.setVisibility(View.VISIBLE);
    }
}
