package com.lantavel.banglakeyboard.analytics;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;

/** Hands the keyboard's usage events to the analytics service. */
public class AnalyticsHelper
{
    private final FirebaseAnalytics analytics;

    public AnalyticsHelper(Context context)
    {
        analytics = FirebaseAnalytics.getInstance(context);
    }

    public void logEvent(String name, String value)
    {
        Bundle params = new Bundle();
        params.putString("value", value);
        // event names may hold only letters, digits and underscores
        analytics.logEvent(name.replace(' ', '_'), params);
    }
}
