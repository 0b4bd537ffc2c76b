/*
 * Runs the start screen and holds, in static fields, the state the other screens share: chosen and
 * unlocked lasers, power unlock flags, the sound pool with its sound IDs, the flash flag and the
 * ad counter. onCreate sets up the rewarded video listener, banner, sounds, font and flash check,
 * and onResume loads an interstitial. Start moves on to SelectActivity, either directly or once
 * that interstitial closes.
 */
package ru.garlerio.reallaserflashlightjoke;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Typeface;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;

public class MainActivity extends AppCompatActivity{

    static UnityAds mUnityAds;
    static Typeface UI_Font;

    // Click counter; an interstitial is shown once it exceeds 1
    static int InterstitialCounter = 0;
    // Whether the Appache ad was already shown
    static boolean AppacheAdsShown;

    static boolean Laser1Chosen = false;
    static boolean Laser2Chosen = false;
    static boolean Laser3Chosen = false;
    static boolean Laser4Chosen = false;
    static boolean Laser5Chosen = false;
    static boolean Laser6Chosen = false;
    static boolean Laser7Chosen = false;

    InterstitialAd mInterstitialAd;

    static boolean Laser2Unlocked = false;
    static boolean Laser3Unlocked = false;
    static boolean Laser4Unlocked = false;
    static boolean Laser5Unlocked = false;
    static boolean Laser6Unlocked = false;
    static boolean Laser7Unlocked = false;

    static boolean LaserPowerUnlocking = false;
    static boolean LaserPowerUnlocked = false;

    static SoundPool SP;
    static int SwitchLaserSoundID;
    static int LaserSoundID;
    static int ClickSoundID;
    static int LaserSoundStreamID;

    static boolean FlashlightEnabled;


    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);


        // load Unity ads
        mUnityAds = new UnityAds();

        // The finish callback ignores the finish state. With LaserPowerUnlocking false it unlocks
        // each laser from 2 to 7 whose chosen flag is set; with it true it sets LaserPowerUnlocked
        // instead, which GameActivity.onResume applies.
        IUnityAdsListener UnityAdsListener = new IUnityAdsListener() {
            @Override
            public void onUnityAdsReady(String s) {
            }

            @Override
            public void onUnityAdsStart(String s) {

            }

            @Override
            public void onUnityAdsFinish(String s, UnityAds.FinishState finishState) {

                // Don't unlock laser power if unlock power button on lightbar is pressed
                if (!LaserPowerUnlocking) {


                    if (Laser2Chosen) {
                        Laser2Unlocked = true;
                    }
                    if (Laser3Chosen) {
                        Laser3Unlocked = true;
                    }
                    if (Laser4Chosen) {
                        Laser4Unlocked = true;
                    }
                    if (Laser5Chosen) {
                        Laser5Unlocked = true;
                    }
                    if (Laser6Chosen) {
                        Laser6Unlocked = true;
                    }
                    if (Laser7Chosen) {
                        Laser7Unlocked = true;
                    }
                } else
                    LaserPowerUnlocked = true;
            }

            @Override
            public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String s) {
            }
        };


        // Video ads are initialised only on devices the library reports as supported.
        if (UnityAds.isSupported()) {
            UnityAds.initialize(this, "0000000", UnityAdsListener);
        }


        AdView AdViewBanner = findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdViewBanner.loadAd(adRequest);

        // A recreated main screen first releases the pool that the last one built.
        if (SP != null) {
            SP.release();
        }
        // Devices above API 21 build the pool with game sonification attributes, and older ones
        // use the legacy constructor on the music stream. Both allow two simultaneous streams,
        // room for the laser loop plus one click or switch sound.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            SoundPool.Builder SPBuilder = new SoundPool.Builder();
            AudioAttributes AudioAttr = new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_GAME)
                    .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                    .build();
            SPBuilder.setAudioAttributes(AudioAttr);
            SPBuilder.setMaxStreams(2);
            SP = SPBuilder.build();
        } else {
            SP = new SoundPool(2, AudioManager.STREAM_MUSIC, 0);
        }
        // play takes these returned sound IDs; SoundPool loads them in the background.
        ClickSoundID = SP.load(this, R.raw.click, 1);
        SwitchLaserSoundID = SP.load(this, R.raw.switch_laser, 1);
        LaserSoundID = SP.load(this, R.raw.laser, 1);

        // Kept static so GameActivity can reuse the font for its offer text.
        UI_Font = Typeface.createFromAsset(getAssets(), "fonts/" + "intro_cond_black_free.otf");
        Button ButtonStart = findViewById(R.id.button_start);
        ButtonStart.setTypeface(UI_Font);
        Button ButtonMoreGames = findViewById(R.id.button_more_games);
        ButtonMoreGames.setTypeface(UI_Font);

        // Only ever set to true here; every camera call in GameActivity is guarded by this flag.
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH)) {
            FlashlightEnabled = true;
        }
    }


    @Override
    protected void onResume() {

        AdRequest adRequest = new AdRequest.Builder().build();
        // Rebuilt on each resume; closing it resets the counter and then opens SelectActivity, so
        // Start's navigation completes after the ad.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                MainActivity.InterstitialCounter=0;
                startActivity(new Intent(MainActivity.this, SelectActivity.class));
            }
        });
        super.onResume();
    }


    /**
     * The first tap after a reset brings the count to 1 and goes straight on. From the second
     * counted tap, a loaded interstitial is shown instead, and its close handler does the
     * navigation.
     */
    public void Start(View view) {
        InterstitialCounter++;
        SP.play(ClickSoundID, 1, 1, 0, 0, 1);

        if (mInterstitialAd.isLoaded() && InterstitialCounter > 1){
            mInterstitialAd.show();
        }
        else {
            startActivity(new Intent(this, SelectActivity.class));
        }
    }

    /**
     * Counts toward the interstitial as well, then opens the store page in an external viewer.
     */
    public void MoreGames(View view) {
        InterstitialCounter++;
        SP.play(ClickSoundID, 1, 1, 0, 0, 1);
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/developer?id=example_developer"));
        startActivity(browserIntent);
    }
}
