// Stand-in for Google Mobile Ads' AdView (the SDK is not served here): it holds what it is
// given and logs each request under the tag "Ads"; it shows and fetches no ad.
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;
import android.widget.FrameLayout;

public class AdView extends FrameLayout
{
    private String adUnitId;
    private AdSize adSize;

    public AdView(Context context)
    {
        super(context);
    }

    public void setAdUnitId(String adUnitId)
    {
        this.adUnitId = adUnitId;
    }

    public void setAdSize(AdSize adSize)
    {
        this.adSize = adSize;
    }

    public void loadAd(AdRequest request)
    {
        Log.i("Ads", "loadAd unit=" + adUnitId + " size=" + adSize + " " + request);
    }
}
