package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/**
 * Stand-in for AdMob's banner view: it takes requests and shows nothing, since no ad is served.
 */
public class AdView extends View {
    private AdRequest request;

    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void loadAd(AdRequest request) {
        this.request = request;
    }

    /**
     * Whether a banner was requested; a real one would be loading it.
     */
    public boolean isLoading() {
        // Stays true after any request, unlike AdMob.
        return request != null;
    }
}
