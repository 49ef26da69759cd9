package com.google.android.gms.ads;

/**
 * Stand-in for AdMob's ad request; no ad is ever served here.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
