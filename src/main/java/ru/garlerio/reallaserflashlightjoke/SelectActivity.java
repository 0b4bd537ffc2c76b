/*
 * Lets the user pick one of seven lasers, mixing ads into the path to GameActivity. Each Laser
 * handler adds to the shared MainActivity.InterstitialCounter and marks its laser in the
 * MainActivity LaserNChosen flags. An unlocked pick then either shows the interstitial, once the
 * counter exceeds 1, or goes through CheckPermissionsAndStart; a locked pick reveals the video-ad
 * prompt panel instead. The interstitial's close listener reads GoBack to choose between entering
 * the game and leaving this screen. onBackPressed picks between the AdsDialog and the interstitial
 * according to MainActivity.AppacheAdsShown, and it relies on onResume having already created
 * mInterstitialAd.
 */
package ru.garlerio.reallaserflashlightjoke;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

public class SelectActivity extends AppCompatActivity {

    /**
     * Request code passed to requestPermissions and matched in onRequestPermissionsResult; results
     * with any other code are ignored.
     */
    final int MY_PERMISSIONS_REQUEST_CAMERA = 0;

    /**
     * Set true just before an interstitial is shown from onBackPressed, so its close callback
     * finishes the activity instead of starting the game; the laser handlers leave it at its
     * default false.
     */
    boolean GoBack;

    /**
     * Loaded once in onCreate and shown only from onBackPressed; closing it ends this screen.
     */
    AdsDialog mAdsDialog = new AdsDialog();

    /**
     * Recreated on every onResume, so each return to this screen starts a fresh load; it is null
     * until the first onResume.
     */
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Flags are set before super.onCreate and setContentView so the window is fullscreen from
        // its first layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_select);

        AdView AdViewBanner = findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdViewBanner.loadAd(adRequest);

        TextView TextViewAdsQuestion = findViewById(R.id.textView_ads_question);
        TextViewAdsQuestion.setTypeface(MainActivity.UI_Font);

        // Swallow touches so the views under the ads panel can't be pressed
        LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
        LinearLayoutAds.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        mAdsDialog.setListener(new AppAcheAdsListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onFailed() {
            }

            // Resets the counter, so another ad needs the counter to climb past 1 again, and sets
            // AppacheAdsShown so the next back press tries the interstitial first.
            @Override
            public void onAdClosed() {
                MainActivity.InterstitialCounter = 0;
                MainActivity.AppacheAdsShown = true;
                finish();
            }
        });


        // Loading starts here so the dialog may be ready by the time back is pressed;
        // onBackPressed checks isLoaded before showing it.
        mAdsDialog.LoadAd("YOUR_APPACHE_AD_ID", getApplicationContext());
    }

    @Override
    protected void onResume() {
        // A new ad object and listener are built on each resume, replacing the one from the
        // previous visit.
        AdRequest adRequest = new AdRequest.Builder().build();
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("YOUR_ADMOB_INTERSTITIAL_ID");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            // With GoBack false, the close came from a laser pick, so the game start continues
            // through the permission check. With GoBack true, AppacheAdsShown is cleared so the
            // next back press tries the dialog first again, and the screen closes.
            @Override
            public void onAdClosed() {
                MainActivity.InterstitialCounter = 0;
                if (!GoBack) {
                    CheckPermissionsAndStart();
                } else {
                    MainActivity.AppacheAdsShown = false;
                    finish();
                }
            }
        });

        // The prompt panel is hidden again on every resume, for example after coming back from the
        // game or the video ad.
        LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
        LinearLayoutAds.setVisibility(View.GONE);


        // Only unlocked lasers get their image swapped here; locked ones keep the image set in the
        // layout.
        if (MainActivity.Laser2Unlocked) {
            ImageButton ImageButton_laser2 = findViewById(R.id.imageButton_laser2);
            ImageButton_laser2.setImageResource(R.drawable.btn_laser2);
        }

        if (MainActivity.Laser3Unlocked) {
            ImageButton ImageButton_laser3 = findViewById(R.id.imageButton_laser3);
            ImageButton_laser3.setImageResource(R.drawable.btn_laser3);
        }

        if (MainActivity.Laser4Unlocked) {

            ImageButton ImageButton_laser4 = findViewById(R.id.imageButton_laser4);
            ImageButton_laser4.setImageResource(R.drawable.btn_laser4);
        }

        if (MainActivity.Laser5Unlocked) {

            ImageButton ImageButton_laser5 = findViewById(R.id.imageButton_laser5);
            ImageButton_laser5.setImageResource(R.drawable.btn_laser5);
        }

        if (MainActivity.Laser6Unlocked) {

            ImageButton ImageButton_laser6 = findViewById(R.id.imageButton_laser6);
            ImageButton_laser6.setImageResource(R.drawable.btn_laser6);
        }

        if (MainActivity.Laser7Unlocked) {

            ImageButton ImageButton_laser7 = findViewById(R.id.imageButton_laser7);
            ImageButton_laser7.setImageResource(R.drawable.btn_laser7);
        }

        super.onResume();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String permissions[], int[] grantResults) {
        // Only a grant starts the game. A denial, or an empty result array from a cancelled
        // request, leaves the user on this screen.
        switch (requestCode) {
            case MY_PERMISSIONS_REQUEST_CAMERA: {
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    startActivity(new Intent(SelectActivity.this, GameActivity.class));
                }
                return;
            }

        }
    }

    /**
     * The counter is incremented first, then checked. From 0, a first back press makes it 1, which
     * is not above 1, so the screen just finishes. From 1 (after one laser tap), it becomes 2 and
     * a loaded ad is shown. The two outer branches differ only in which ad is tried first; if
     * neither is loaded, the screen finishes.
     */
    @Override
    public void onBackPressed() {
        MainActivity.InterstitialCounter += 1;

        if (!MainActivity.AppacheAdsShown) {
            if (mAdsDialog.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mAdsDialog.show(getSupportFragmentManager(), "tag");

            } else if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                // GoBack must be set before show() so the close callback finishes the screen
                // rather than starting the game.
                GoBack = true;
                mInterstitialAd.show();

            } else {
                finish();
            }

        } else if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
            GoBack = true;
            mInterstitialAd.show();

        } else if (mAdsDialog.isLoaded() && MainActivity.InterstitialCounter > 1) {
            mAdsDialog.show(getSupportFragmentManager(), "tag");

        } else {
            finish();
        }
    }

    /**
     * Camera permission is requested only when it is missing and MainActivity.FlashlightEnabled is
     * true; otherwise the game starts at once. When a request is made, the game start moves to
     * onRequestPermissionsResult.
     */
    public void CheckPermissionsAndStart() {
        if (ContextCompat.checkSelfPermission(SelectActivity.this, Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED && MainActivity.FlashlightEnabled) {

            ActivityCompat.requestPermissions(SelectActivity.this,
                    new String[]{Manifest.permission.CAMERA},
                    MY_PERMISSIONS_REQUEST_CAMERA);
        } else {
            startActivity(new Intent(SelectActivity.this, GameActivity.class));
        }
    }

    /**
     * Laser1 has no unlock check. Example: with the counter at 1, this tap makes it 2 and a loaded
     * interstitial is shown; its close callback then calls CheckPermissionsAndStart because GoBack
     * is false.
     */
    public void Laser1(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        // Every flag is written so that only the tapped laser stays marked as chosen.
        MainActivity.Laser1Chosen = true;
        MainActivity.Laser2Chosen = false;
        MainActivity.Laser3Chosen = false;
        MainActivity.Laser4Chosen = false;
        MainActivity.Laser5Chosen = false;
        MainActivity.Laser6Chosen = false;
        MainActivity.Laser7Chosen = false;

        if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
            mInterstitialAd.show();

        } else {
            CheckPermissionsAndStart();
        }
    }

    /**
     * Same flow as Laser1, except the choice is recorded even when the laser is locked; a locked
     * laser opens the prompt panel instead of starting the game.
     */
    public void Laser2(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        MainActivity.Laser1Chosen = false;
        MainActivity.Laser2Chosen = true;
        MainActivity.Laser3Chosen = false;
        MainActivity.Laser4Chosen = false;
        MainActivity.Laser5Chosen = false;
        MainActivity.Laser6Chosen = false;
        MainActivity.Laser7Chosen = false;

        if (MainActivity.Laser2Unlocked) {

            if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mInterstitialAd.show();

            } else {
                CheckPermissionsAndStart();

            }
        } else {
            // The panel swallows touches (see onCreate), so the buttons beneath it stay blocked
            // until AdsNo hides it or the next onResume does.
            LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
            LinearLayoutAds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors Laser2 for laser 3 and its unlock flag.
     */
    public void Laser3(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        MainActivity.Laser1Chosen = false;
        MainActivity.Laser2Chosen = false;
        MainActivity.Laser3Chosen = true;
        MainActivity.Laser4Chosen = false;
        MainActivity.Laser5Chosen = false;
        MainActivity.Laser6Chosen = false;
        MainActivity.Laser7Chosen = false;

        if (MainActivity.Laser3Unlocked) {

            if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mInterstitialAd.show();

            } else {
                CheckPermissionsAndStart();

            }
        } else {
            LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
            LinearLayoutAds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors Laser2 for laser 4.
     */
    public void Laser4(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        MainActivity.Laser1Chosen = false;
        MainActivity.Laser2Chosen = false;
        MainActivity.Laser3Chosen = false;
        MainActivity.Laser4Chosen = true;
        MainActivity.Laser5Chosen = false;
        MainActivity.Laser6Chosen = false;
        MainActivity.Laser7Chosen = false;

        if (MainActivity.Laser4Unlocked) {

            if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mInterstitialAd.show();

            } else {
                CheckPermissionsAndStart();

            }
        } else {
            LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
            LinearLayoutAds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors Laser2 for laser 5.
     */
    public void Laser5(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        MainActivity.Laser1Chosen = false;
        MainActivity.Laser2Chosen = false;
        MainActivity.Laser3Chosen = false;
        MainActivity.Laser4Chosen = false;
        MainActivity.Laser5Chosen = true;
        MainActivity.Laser6Chosen = false;
        MainActivity.Laser7Chosen = false;

        if (MainActivity.Laser5Unlocked) {

            if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mInterstitialAd.show();

            } else {
                CheckPermissionsAndStart();

            }
        } else {
            LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
            LinearLayoutAds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors Laser2 for laser 6.
     */
    public void Laser6(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        MainActivity.Laser1Chosen = false;
        MainActivity.Laser2Chosen = false;
        MainActivity.Laser3Chosen = false;
        MainActivity.Laser4Chosen = false;
        MainActivity.Laser5Chosen = false;
        MainActivity.Laser6Chosen = true;
        MainActivity.Laser7Chosen = false;

        if (MainActivity.Laser6Unlocked) {

            if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mInterstitialAd.show();

            } else {
                CheckPermissionsAndStart();

            }
        } else {
            LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
            LinearLayoutAds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Mirrors Laser2 for laser 7.
     */
    public void Laser7(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        MainActivity.Laser1Chosen = false;
        MainActivity.Laser2Chosen = false;
        MainActivity.Laser3Chosen = false;
        MainActivity.Laser4Chosen = false;
        MainActivity.Laser5Chosen = false;
        MainActivity.Laser6Chosen = false;
        MainActivity.Laser7Chosen = true;

        if (MainActivity.Laser7Unlocked) {

            if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mInterstitialAd.show();

            } else {
                CheckPermissionsAndStart();

            }
        } else {
            LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
            LinearLayoutAds.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Declining still counts as a tap toward the interstitial counter.
     */
    public void AdsNo(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        LinearLayout LinearLayoutAds = findViewById(R.id.LinearLayout_ads);
        LinearLayoutAds.setVisibility(View.GONE);
    }

    /**
     * Clears MainActivity.LaserPowerUnlocking before the video. The video is shown only when the
     * SDK is both initialized and ready; otherwise a short toast is shown and the prompt panel
     * stays open.
     */
    public void AdsYes(View v) {
        MainActivity.InterstitialCounter += 1;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        MainActivity.LaserPowerUnlocking = false;

        if (UnityAds.isInitialized() & UnityAds.isReady()) {
            UnityAds.show(this);
        } else {
            Toast.makeText(this, getString(R.string.video_ads_error), Toast.LENGTH_SHORT).show();
        }
    }
}
