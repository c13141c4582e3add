// Stand-in for Google Mobile Ads' AdRequest (the SDK is not served here): it only carries the
// test devices that its Builder was given.
package com.google.android.gms.ads;

import java.util.ArrayList;
import java.util.List;

public final class AdRequest
{
    private final List<String> testDevices;

    private AdRequest(List<String> testDevices)
    {
        this.testDevices = testDevices;
    }

    @Override
    public String toString()
    {
        return "testDevices=" + testDevices;
    }

    public static final class Builder
    {
        private final List<String> testDevices = new ArrayList<>();

        public Builder addTestDevice(String deviceId)
        {
            testDevices.add(deviceId);
            return this;
        }

        public AdRequest build()
        {
            return new AdRequest(new ArrayList<>(testDevices));
        }
    }
}
