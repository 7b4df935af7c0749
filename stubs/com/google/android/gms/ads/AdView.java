package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for the ad banner view of the mobile ads library: ads are not rebuilt here and no
 * registry serves that library. It is a plain empty View, and loadAd fetches and shows nothing.
 */
public class AdView extends View
{
    public AdView(Context context, AttributeSet attrs)
    {
        super(context, attrs);
    }

    /**
     * Takes no AdRequest and does nothing, unlike the library's loadAd(AdRequest), which requests
     * an ad.
     */
    public void loadAd()
    {
    }
}
