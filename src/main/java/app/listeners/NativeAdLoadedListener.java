/*
 * Fills a dialog's native ad template once AdMob delivers a native ad. A white-background style is
 * applied, the ad is bound to the TemplateView and the view is made visible. The dialog's layout
 * must contain R.id.my_template, and nothing in this listener reacts to a failed load.
 */
package app.listeners;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;

import com.google.android.ads.nativetemplates.NativeTemplateStyle;
import com.google.android.ads.nativetemplates.TemplateView;
import com.google.android.gms.ads.nativead.NativeAd;

import grant.m4a.to.mp3.R;

// Native Ad Listener
public final class NativeAdLoadedListener implements NativeAd.OnNativeAdLoadedListener {
    public final Dialog dialog;

    public NativeAdLoadedListener(Dialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onNativeAdLoaded(NativeAd nativeAd) {
        NativeTemplateStyle styles = new NativeTemplateStyle.Builder().withMainBackgroundColor(new ColorDrawable(Color.WHITE)).build();
        TemplateView template = dialog.findViewById(R.id.my_template);
        template.setStyles(styles);
        template.setNativeAd(nativeAd);
        template.setVisibility(View.VISIBLE);
    }
}
