/*
 * Shows an interstitial at launch and then opens MainActivity, or opens MainActivity after 5000 ms
 * if no ad has appeared by then. The Started flag is shared by the ad listener and the delayed
 * runnable, so whichever runs first wins and the other does nothing.
 */
package ru.garlerio.reallaserflashlightjoke;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.WindowManager;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

public class SplashActivity extends AppCompatActivity {

    InterstitialAd mInterstitialAd;
    /**
     * Set by whichever of onAdLoaded or the timeout runs first.
     */
    boolean Started;
    Handler DelayedStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        //Load the interstitial ad
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        mInterstitialAd.loadAd(adRequest);

        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                // An ad that loads after the timeout finds Started already true and is never
                // shown.
                if (!Started){
                    Started = true;
                    mInterstitialAd.show();

                }
            }

            @Override
            public void onAdClosed() {
                // Reached only after the ad was shown, so the timeout path has already been
                // blocked by Started.
                startActivity(new Intent(SplashActivity.this, MainActivity.class));
                finish();
            }
        });

        // Go on to the main screen if no ad has been shown within the delay
        DelayedStart = new Handler();
        Runnable r = new Runnable() {
            @Override
            public void run() {
                if (!Started){
                    Started = true;

                    startActivity(new Intent(SplashActivity.this, MainActivity.class));
                    finish();
                }
            }
        };

        // After 5000 ms the main screen opens, unless an ad already set Started or the splash is gone.
        DelayedStart.postDelayed(r, 5000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Passing a null token removes every pending callback on this Handler, so the delayed
        // start cannot fire after the splash is destroyed.
        DelayedStart.removeCallbacksAndMessages(null);
    }
}
