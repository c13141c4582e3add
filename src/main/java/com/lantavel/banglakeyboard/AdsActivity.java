/*
 * Fills the screen with a single ad view: it gives the view the app's ad unit id and a full-width
 * size whose height the ads library chooses, makes it the whole content, then requests an ad with
 * default options.
 */
package com.lantavel.banglakeyboard;

import android.app.Activity;
import android.os.Bundle;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.kannadatyping.wallpapers.keyboard.R;

/** The full-screen ad that the keyboard opens every tenth time it is shown. */
public class AdsActivity extends Activity
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        AdView adView = new AdView(this);
        adView.setAdUnitId(getString(R.string.admob_id));
        adView.setAdSize(new AdSize(AdSize.FULL_WIDTH, AdSize.AUTO_HEIGHT));
        setContentView(adView);

        adView.loadAd(new AdRequest.Builder().build());
    }
}
