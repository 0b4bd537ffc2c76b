// Stand-in for the Unity Ads SDK: once initialized a video is always ready, and showing it opens
// VideoActivity, a plain screen of its own on top of the calling activity.
package com.unity3d.ads;

import android.app.Activity;
import android.content.Intent;

public class UnityAds {

    public enum FinishState { COMPLETED }

    public enum UnityAdsError {}

    static final String PLACEMENT_ID = "video";
    static IUnityAdsListener Listener;

    public static boolean isSupported() {
        return true;
    }

    public static void initialize(Activity activity, String gameId, IUnityAdsListener listener) {
        Listener = listener;
    }

    public static boolean isInitialized() {
        return Listener != null;
    }

    public static boolean isReady() {
        return isInitialized();
    }

    public static void show(Activity activity) {
        activity.startActivity(new Intent(activity, VideoActivity.class));
    }
}
