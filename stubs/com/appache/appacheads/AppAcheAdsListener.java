// Stand-in for the Appache ads SDK's listener interface.
package com.appache.appacheads;

public interface AppAcheAdsListener {

    void onAdLoaded();

    void onFailed();

    void onAdClosed();
}
