/*
 * Runs the laser screen: a toggle button switches a coloured light overlay, a looping sound and,
 * where the device has a flash, the camera torch, while a touch slider sets the overlay's opacity
 * as laser power. Almost all shared state sits in static fields of MainActivity: the chosen
 * colour, the unlock flags, the sound pool and stream ID, and the ad click counter. Until power is
 * unlocked, the slider stops at mid-screen and a panel offers a rewarded video; MainActivity's
 * video callback sets the unlock flag, and onResume applies it. Leaving goes through
 * onBackPressed, which may first show a full-screen ad whose close handler finishes the activity.
 * The camera is opened in onResume and released in onPause, so flash calls only act between those
 * two.
 */
package ru.garlerio.reallaserflashlightjoke;

import android.hardware.Camera;
import android.os.Bundle;
import android.support.percent.PercentRelativeLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.appache.appacheads.AdsDialog;
import com.appache.appacheads.AppAcheAdsListener;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.unity3d.ads.UnityAds;

public class GameActivity extends AppCompatActivity {

    ImageButton ImageButtonLaser;
    ImageView ImageViewLight;

    RelativeLayout RelativeLayoutRoot;
    ImageView ImageViewBar;
    ImageView ImageViewSliderBar;
    ImageView ImageViewFillBar;
    ImageView ImageViewLockBar;

    boolean LaserOn;
    /**
     * Lets onResume size the power bar and slider only once, so later resumes leave the slider
     * where the user left it.
     */
    boolean FirstTimeResume = true;

    /**
     * Filled in onCreate from the default display; every slider size and position below is a
     * fraction of its widthPixels.
     */
    DisplayMetrics DisplayMetrics = new DisplayMetrics();
    /**
     * Power from 0 to 1, used both as the light overlay's alpha and as the fill bar's layout
     * weight.
     */
    float LaserPower = 0.5f;

    LinearLayout LinearLayoutAds;
    private Camera camera;
    /**
     * Last parameters read from the camera; turnOnFlash and turnOffFlash do nothing unless both
     * this and camera are set.
     */
    Camera.Parameters params;
    AdsDialog mAdsDialog = new AdsDialog();
    InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        // Remove notification bar
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_game);

        AdView AdViewBanner = findViewById(R.id.AdCustomView);
        AdRequest adRequest = new AdRequest.Builder().build();
        AdViewBanner.loadAd(adRequest);

        ImageButtonLaser = findViewById(R.id.imageButton_laser);

        ImageViewLight = findViewById(R.id.imageView_light);
        // If more than one flag is set, the later check wins; with none set the light keeps the
        // layout's image.
        if (MainActivity.Laser1Chosen) {
            ImageViewLight.setImageResource(R.mipmap.color_1);
        }
        if (MainActivity.Laser2Chosen) {
            ImageViewLight.setImageResource(R.mipmap.color_2);
        }
        if (MainActivity.Laser3Chosen) {
            ImageViewLight.setImageResource(R.mipmap.color_3);
        }
        if (MainActivity.Laser4Chosen) {
            ImageViewLight.setImageResource(R.mipmap.color_4);
        }
        if (MainActivity.Laser5Chosen) {
            ImageViewLight.setImageResource(R.mipmap.color_5);
        }
        if (MainActivity.Laser6Chosen) {
            ImageViewLight.setImageResource(R.mipmap.color_6);
        }
        if (MainActivity.Laser7Chosen) {
            ImageViewLight.setImageResource(R.mipmap.color_7);
        }
        ImageViewLight.setAlpha(LaserPower);

        ImageViewBar = findViewById(R.id.imageView_bar);
        ImageViewSliderBar = findViewById(R.id.imageView_slider);
        ImageViewFillBar = findViewById(R.id.imageView_fill);
        ImageViewLockBar = findViewById(R.id.imageView_lock);
        // Controls start dimmed at half alpha because the laser starts off; Laser raises them to
        // full alpha.
        ImageViewBar.setAlpha(0.5f);
        ImageViewFillBar.setAlpha(0.5f);
        ImageViewSliderBar.setAlpha(0.5f);
        ImageViewLockBar.setAlpha(0.5f);

        ImageViewBar.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // A down event starts a drag only while the laser is on and the offer panel is
                // hidden, and it counts toward the interstitial. An up event restores the slider
                // image without moving it. A move event falls through to the position update, and
                // any other action is consumed.
                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        if (LaserOn && LinearLayoutAds.getVisibility() != View.VISIBLE) {
                            MainActivity.InterstitialCounter++;
                            ImageViewSliderBar.setImageResource(R.mipmap.bar_slider_pushed);
                        } else {
                            return true;
                        }
                        break;
                    case MotionEvent.ACTION_UP:
                        if (LaserOn) {
                            ImageViewSliderBar.setImageResource(R.mipmap.bar_slider);
                        }
                        return true;
                    case MotionEvent.ACTION_MOVE:
                        break;

                    default:
                        return true;
                }

                // Worked example with widthPixels 1000 and a touch at x 500: power is (500 - 90) /
                // 1000 / 0.82 = 0.5. The slider, 242 wide, goes to 500 - 121 = 379, centred under
                // the finger.
                if (LaserOn && LinearLayoutAds.getVisibility() != View.VISIBLE) {

                    // Map the touch position onto the bar's usable width
                    LaserPower = (event.getX() - DisplayMetrics.widthPixels * 0.09f) / DisplayMetrics.widthPixels / 0.82f;

                    //set new slider position
                    ImageViewSliderBar.setX(event.getX() - DisplayMetrics.widthPixels * 0.242f / 2);

                    // Power limit for usual laser
                    if (!MainActivity.LaserPowerUnlocked)
                        if (ImageViewSliderBar.getX() > (DisplayMetrics.widthPixels / 2)) {

                            // Showing request to watch video ads in order to unlock laser power
                            LaserPower = 0.65f;
                            // At width 1000, a touch at x 700 puts the slider at 579, past 500. It
                            // is held at 500 with power 0.65 and the offer panel shown, and the
                            // panel then blocks further drags until it is hidden.
                            ImageViewSliderBar.setX(DisplayMetrics.widthPixels / 2);
                            LinearLayoutAds.setVisibility(View.VISIBLE);
                            ImageViewSliderBar.setImageResource(R.mipmap.bar_slider);
                        }

                    // Interval limits
                    if (ImageViewSliderBar.getX() < 0) {
                        // Clamping runs after the lock: a touch at x 100 gives -21, so the slider
                        // pins to 0 with power 0.
                        ImageViewSliderBar.setX(0);
                        LaserPower = 0;
                    } else if (ImageViewSliderBar.getX() + DisplayMetrics.widthPixels * 0.242f > DisplayMetrics.widthPixels) {
                        // A touch at x 900 gives 779, whose right edge 1021 passes 1000, so the
                        // slider pins to 758 with power 1.
                        ImageViewSliderBar.setX(DisplayMetrics.widthPixels - DisplayMetrics.widthPixels * 0.242f);
                        LaserPower = 1;
                    }

                    //change color bar
                    ImageViewFillBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, LaserPower));

                    //change laser light
                    ImageViewLight.setAlpha(LaserPower);
                }
                return true;
            }
        });

        RelativeLayoutRoot = findViewById(R.id.RelativeLayoutRoot);

        // The metrics are read after the slider listener is attached, but touches only arrive
        // after onCreate returns, so the listener sees the filled widths.
        getWindowManager().getDefaultDisplay().getMetrics(DisplayMetrics);

        TextView TextViewAdsQuestion = findViewById(R.id.textView_ads_question);
        TextViewAdsQuestion.setTypeface(MainActivity.UI_Font);

        LinearLayoutAds = findViewById(R.id.LinearLayout_ads);

        // Consumes every touch so taps on the offer panel stop there instead of reaching views
        // beneath it.
        LinearLayoutAds.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        LinearLayout LinearLayoutPowerBar = findViewById(R.id.LinearLayout_power_bar);

        // Consumes touches on the bar container so they stop there.
        LinearLayoutPowerBar.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return true;
            }
        });

        mAdsDialog.setListener(new AppAcheAdsListener()
        {
            @Override
            public void onAdLoaded() {}

            @Override
            public void onFailed() {}

            @Override
            public void onAdClosed()
            {

                // Closing this dialog resets the counter and marks it shown, so the next
                // onBackPressed tries the interstitial first.
                MainActivity.InterstitialCounter = 0;
                MainActivity.AppacheAdsShown = true;
                GameActivity.this.finish();
            }
        });

        mAdsDialog.LoadAd("00000000-0000-0000-0000-000000000000", getApplicationContext());
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the loop but leaves the stream ID nonzero, which onResume takes as the sign to
        // restart the sound.
        if (MainActivity.LaserSoundStreamID != 0)
            MainActivity.SP.stop(MainActivity.LaserSoundStreamID);

        if (MainActivity.FlashlightEnabled) {
            if (LaserOn) {
                turnOffFlash();
            }
            // Released here and reopened by getCamera in onResume.
            if (camera != null) {
                camera.release();
                camera = null;
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (MainActivity.LaserSoundStreamID != 0) {
            MainActivity.SP.stop(MainActivity.LaserSoundStreamID);
            // Zeroed so the shared static no longer names a stopped stream.
            MainActivity. LaserSoundStreamID = 0;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();


        AdRequest adRequest = new AdRequest.Builder().build();
        // A fresh interstitial is built and loaded on each resume. Closing it resets the counter,
        // clears AppacheAdsShown so the dialog is tried first next time, and finishes the
        // activity.
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        mInterstitialAd.loadAd(adRequest);
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
            }

            @Override
            public void onAdClosed() {
                MainActivity.InterstitialCounter = 0;
                MainActivity.AppacheAdsShown = false;
                GameActivity.this.finish();
            }
        });





        // Restarts the loop only when onPause left a nonzero stream ID; play returns the new
        // stream ID that replaces it.
        if (LaserOn && MainActivity.LaserSoundStreamID != 0)
            MainActivity.LaserSoundStreamID = MainActivity.SP.play(MainActivity.LaserSoundID, 1, 1, 0, -1, 1);

        if (MainActivity.FlashlightEnabled) {
            getCamera();
            if (LaserOn)
                turnOnFlash();
        }

        // Sizes the bar to the full screen width and 40% of that width in height. It makes the
        // slider a square 24.2% of the width, centres it (at 379 for width 1000) and sets the fill
        // weight from LaserPower.
        if (FirstTimeResume) {
            FirstTimeResume = false;

            LinearLayout LinearLayoutPowerBar = findViewById(R.id.LinearLayout_power_bar);

            LinearLayoutPowerBar.setLayoutParams(new LinearLayout.LayoutParams(DisplayMetrics.widthPixels, (int) (DisplayMetrics.widthPixels * 0.4f)));

            ImageViewSliderBar.setLayoutParams(new PercentRelativeLayout.LayoutParams
                    (
                            (int) (DisplayMetrics.widthPixels * 0.242f),
                            (int) (DisplayMetrics.widthPixels * 0.242f)
                    ));

            ImageViewSliderBar.setX((DisplayMetrics.widthPixels / 2) - (DisplayMetrics.widthPixels * 0.242f) / 2);



            ImageViewFillBar.setLayoutParams(new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, LaserPower));
        }

        // Checked on every resume, so a power unlock earned from the video while paused takes
        // effect here: the panel and lock icon go away and the midpoint limit in the slider
        // listener no longer applies.
        if (MainActivity.LaserPowerUnlocked) {
            LinearLayoutAds.setVisibility(View.GONE);
            ImageViewLockBar.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onBackPressed() {


        // The press is counted first, so one earlier counted tap is enough for the count to pass 1
        // and allow an ad.
        MainActivity.InterstitialCounter++;

        // The order depends on which ad closed last: after the dialog the interstitial is tried
        // first, otherwise the dialog is. With neither loaded, or the count at 1 or below, the
        // activity just finishes.
        if (!MainActivity.AppacheAdsShown) {
            if (mAdsDialog.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mAdsDialog.show(getSupportFragmentManager(), "tag");
            }
            else if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1) {
                mInterstitialAd.show();

            }
            else
                this.finish();
        }
        else
        if (mInterstitialAd.isLoaded() && MainActivity.InterstitialCounter > 1){
            mInterstitialAd.show();

        } else if (mAdsDialog.isLoaded() && MainActivity.InterstitialCounter > 1)
            mAdsDialog.show(getSupportFragmentManager(), "tag");
        else
            this.finish();

    }


    /**
     * Opens the camera once; a RuntimeException leaves camera null, which turns both flash methods
     * into no-ops.
     */
    private void getCamera() {
        if (camera == null) {
            try {
                camera = Camera.open();
                params = camera.getParameters();
            } catch (RuntimeException e) {
            }
        }

    }

    private void turnOnFlash() {
        if (camera != null && params != null) {
            // Parameters are read again before torch mode is set, and the preview starts only
            // after the new mode is applied.
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);
            camera.setParameters(params);
            camera.startPreview();
        }
    }

    private void turnOffFlash() {
        if (camera != null && params != null) {
            params = camera.getParameters();
            params.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);
            camera.setParameters(params);
            camera.stopPreview();
        }
    }

    /**
     * Toggles the laser: the switch sound plays once, and on turning on the laser sound loops
     * (loop -1) with its stream ID stored for pause, resume and stop.
     */
    public void Laser(View view) {
        MainActivity.InterstitialCounter++;
        MainActivity.SP.play(MainActivity.SwitchLaserSoundID, 1, 1, 0, 0, 1);
        LaserOn = !LaserOn;
        if (LaserOn) {
            MainActivity.LaserSoundStreamID = MainActivity.SP.play(MainActivity.LaserSoundID, 1, 1, 0, -1, 1);

            ImageViewBar.setAlpha(1f);
            ImageViewFillBar.setAlpha(1f);
            ImageViewSliderBar.setAlpha(1f);
            ImageViewLockBar.setAlpha(1f);

            ImageButtonLaser.setImageResource(R.drawable.btn_laser_on);
            ImageViewLight.setVisibility(View.VISIBLE);
            RelativeLayoutRoot.setBackgroundResource(R.mipmap.bg_laser_screen_active);
            if (MainActivity.FlashlightEnabled) {
                turnOnFlash();
            }
        } else {
            // A zero ID means no loop is playing, so nothing is stopped.
            if (MainActivity.LaserSoundStreamID != 0) {
                MainActivity.SP.stop(MainActivity.LaserSoundStreamID);
                MainActivity.LaserSoundStreamID = 0;
            }

            ImageViewBar.setAlpha(0.5f);
            ImageViewFillBar.setAlpha(0.5f);
            ImageViewSliderBar.setAlpha(0.5f);
            ImageViewLockBar.setAlpha(0.5f);

            ImageButtonLaser.setImageResource(R.drawable.btn_laser_off);
            ImageViewLight.setVisibility(View.INVISIBLE);
            RelativeLayoutRoot.setBackgroundResource(R.mipmap.bg_laser_screen_inactive);
            if (MainActivity.FlashlightEnabled) {
                turnOffFlash();
            }
        }
    }

    /**
     * Declines the offer by hiding the panel, which lets the slider drag again up to the midpoint.
     */
    public void AdsNo(View view) {
        MainActivity.InterstitialCounter++;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
        LinearLayoutAds.setVisibility(View.GONE);
    }

    /**
     * Sets LaserPowerUnlocking so that MainActivity's video finish callback grants the power
     * unlock rather than laser unlocks. If the video is not ready, a toast shows the error and
     * nothing is unlocked.
     */
    public void AdsYes(View view) {
        MainActivity.InterstitialCounter++;
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);

        MainActivity.LaserPowerUnlocking = true;

        if (UnityAds.isInitialized() & UnityAds.isReady())
            UnityAds.show(GameActivity.this);
        else
            Toast.makeText(GameActivity.this, getString(R.string.video_ads_error), Toast.LENGTH_SHORT).show();
    }

    /**
     * Routes the on-screen back button through the same ad logic as the system back key.
     */
    public void Back(View view) {
        MainActivity.SP.play(MainActivity.ClickSoundID, 1, 1, 0, 0, 1);
        onBackPressed();
    }
}
