// Stand-in for the ad service's full-screen ad (Google Mobile Ads): no network, show() shows nothing.
package com.google.android.gms.ads;

import android.content.Context;

public class InterstitialAd
{
    public InterstitialAd(Context context)
    {
    }

    public void setAdUnitId(String adUnitId)
    {
    }

    /**
     * This stub skips the check the real InterstitialAd makes that an ad unit ID was set before
     * loading.
     */
    public void loadAd(AdRequest request)
    {
    }

    public void setAdListener(AdListener listener)
    {
    }

    public void show()
    {
    }
}
