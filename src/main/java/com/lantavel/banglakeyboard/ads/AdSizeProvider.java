/*
 * Turns the screen width from pixels into dp and asks the ads library for an anchored adaptive
 * banner of that width in the current orientation.
 */
package com.lantavel.banglakeyboard.ads;

import android.content.Context;
import android.util.DisplayMetrics;

import com.google.android.gms.ads.AdSize;

/** The banner size that fits the screen's width. */
public class AdSizeProvider
{
    private final Context context;

    public AdSizeProvider(Context context)
    {
        this.context = context;
    }

    public AdSize getAdSize()
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // The cast truncates: 1080 px at density 2.75 gives 392 dp.
        int widthDp = (int) (metrics.widthPixels / metrics.density);
        return AdSize.getCurrentOrientationAnchoredAdaptiveBannerAdSize(context, widthDp);
    }
}
