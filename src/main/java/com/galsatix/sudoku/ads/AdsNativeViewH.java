package com.galsatix.sudoku.ads;

import android.content.Context;
import android.widget.LinearLayout;

/**
 * Native ad in a banner's place: the same assets as AdsNativeView2, in one row (icon, headline over
 * body, call to action).
 */
public class AdsNativeViewH extends AdsNativeView2 {
    public AdsNativeViewH(Context context) {
        super(context, LinearLayout.HORIZONTAL);
    }
}
