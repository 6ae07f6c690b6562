// Stand-in for the StartApp Mrec: an empty frame; no ad ever loads.
package com.startapp.sdk.ads.banner;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class Mrec extends FrameLayout {

    public Mrec(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
