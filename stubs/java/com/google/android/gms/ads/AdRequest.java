/*
 * Stand-in for Google's ad request (com.google.android.gms.ads.AdRequest); the AdView stand-in
 * loads nothing with it.
 */
package com.google.android.gms.ads;

public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
