// Stand-in for the Google Mobile Ads SDK (not served; no ad network here): every load fails with no fill.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
