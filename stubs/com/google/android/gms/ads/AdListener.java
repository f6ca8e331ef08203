// Stand-in for the ad service's listener (Google Mobile Ads): the stand-in never calls it.
package com.google.android.gms.ads;

public abstract class AdListener
{
    public void onAdLoaded()
    {
    }
}
