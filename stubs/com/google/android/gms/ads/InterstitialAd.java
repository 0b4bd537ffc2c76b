// Stand-in for the AdMob SDK's interstitial ad: an ad is always available. Loading completes on
// the main thread; showing uses the ad up and, as nothing is displayed, reports it closed.
package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

public class InterstitialAd {

    private final Handler MainHandler = new Handler(Looper.getMainLooper());
    private AdListener Listener;
    private boolean Loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener adListener) {
        Listener = adListener;
    }

    public void loadAd(AdRequest adRequest) {
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                Loaded = true;
                if (Listener != null) {
                    Listener.onAdLoaded();
                }
            }
        });
    }

    public boolean isLoaded() {
        return Loaded;
    }

    public void show() {
        if (!Loaded) {
            return;
        }
        Loaded = false;
        MainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (Listener != null) {
                    Listener.onAdClosed();
                }
            }
        });
    }
}
