// Stand-in for the Unity Ads video screen: a plain screen that "plays" for a few seconds, reports
// the video started and completed to the listener given to UnityAds.initialize, and closes.
package com.unity3d.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class VideoActivity extends Activity {

    static final long VIDEO_LENGTH_MS = 3000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        View Screen = new View(this);
        Screen.setBackgroundColor(Color.rgb(0, 0, 128));
        setContentView(Screen);

        UnityAds.Listener.onUnityAdsStart(UnityAds.PLACEMENT_ID);
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                UnityAds.Listener.onUnityAdsFinish(UnityAds.PLACEMENT_ID, UnityAds.FinishState.COMPLETED);
                finish();
            }
        }, VIDEO_LENGTH_MS);
    }
}
