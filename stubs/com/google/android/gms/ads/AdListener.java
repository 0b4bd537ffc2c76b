// Stand-in for the AdMob SDK's ad listener: the app overrides the callbacks it needs.
package com.google.android.gms.ads;

public abstract class AdListener {

    public void onAdLoaded() {
    }

    public void onAdClosed() {
    }
}
