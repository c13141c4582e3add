// Stand-in for Google Mobile Ads' AdSize (the SDK is not served here): a width and a height in dp.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.DisplayMetrics;

public final class AdSize
{
    public static final int FULL_WIDTH = -1;
    public static final int AUTO_HEIGHT = -2;

    private final int width;
    private final int height;

    public AdSize(int width, int height)
    {
        this.width = width;
        this.height = height;
    }

    /** The given width, and a height of 15% of the screen's, kept between 50 and 90 dp. */
    public static AdSize getCurrentOrientationAnchoredAdaptiveBannerAdSize(Context context, int width)
    {
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        int screenHeight = (int) (metrics.heightPixels / metrics.density);
        return new AdSize(width, Math.max(50, Math.min(90, screenHeight * 15 / 100)));
    }

    @Override
    public String toString()
    {
        return width + "x" + height;
    }
}
