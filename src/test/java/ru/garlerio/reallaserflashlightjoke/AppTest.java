/*
 * Drives the app through its own screens under Robolectric. Most tests start from main(), select()
 * or game(), which click through the menus and use follow() to start whichever activity the
 * previous screen asked for. The main looper is paused, so idle() must run after clicks that post
 * work, such as an interstitial's load and close callbacks, before the next launch can be seen.
 * resetSharedState() clears MainActivity's static flags and counters before every test.
 * playVideo() runs an unlock video and then hands control back to the screen that opened it.
 */
package ru.garlerio.reallaserflashlightjoke;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import com.unity3d.ads.UnityAds;
import com.unity3d.ads.VideoActivity;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSoundPool;
import org.robolectric.shadows.ShadowToast;

/** The app's jobs, run from its own activities as the phone would join them. */
@RunWith(RobolectricTestRunner.class)
public class AppTest {

    /**
     * Screen width in pixels, used to turn slider positions given as fractions of the screen into
     * touch x coordinates.
     */
    private int width;

    @Before
    public void resetSharedState() throws IllegalAccessException {
        // MainActivity's static state outlives each test in this JVM
        for (Field field : MainActivity.class.getDeclaredFields()) {
            // Every static boolean field is set to false, which covers the unlock flags and the
            // ad-turn flag. The two int fields below are reset by name.
            if (Modifier.isStatic(field.getModifiers()) && field.getType() == boolean.class) {
                field.setBoolean(null, false);
            }
        }
        MainActivity.InterstitialCounter = 0;
        MainActivity.LaserSoundStreamID = 0;
        width = RuntimeEnvironment.getApplication().getResources().getDisplayMetrics().widthPixels;
    }

    private static void idle() {
        // Runs every task on the paused main looper that is due now, such as posted ad callbacks.
        // Delayed tasks, like the video's timer, stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Starts the activity that {@code from} asked for, as the phone does. */
    private static <T extends Activity> ActivityController<T> follow(Activity from, Class<T> type) {
        // Takes the oldest started intent that has not yet been consumed, so each call consumes
        // one launch. If nothing was started, the intent is null and the next line throws a
        // NullPointerException.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        // Building with the caller's intent lets the new activity read any extras the caller set.
        // setup() then takes it through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        idle();
        return controller;
    }

    private static void flashDevice() {
        // Declares a flash but grants no camera permission, so the app must ask for it.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
    }

    private static void withFlash() {
        flashDevice();
        // With the permission already granted, game() reaches the game directly and a camera is
        // opened that tests can inspect.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
    }

    private static MainActivity main() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        idle();
        return main;
    }

    private static ActivityController<SelectActivity> select() {
        MainActivity main = main();
        main.findViewById(R.id.button_start).performClick();
        return follow(main, SelectActivity.class);
    }

    private static ActivityController<GameActivity> game() {
        SelectActivity select = select().get();
        select.findViewById(R.id.imageButton_laser1).performClick();
        // Lets any interstitial that the click triggered run its posted callbacks; only after that
        // is the game launch queued.
        idle();
        return follow(select, GameActivity.class);
    }

    /** Plays the video that {@code caller} opened, with the caller behind it. */
    private static void playVideo(ActivityController<? extends Activity> caller) {
        // Pauses the caller first, as on the phone, where it leaves the foreground while the video
        // plays.
        caller.pause();
        ActivityController<VideoActivity> video = follow(caller.get(), VideoActivity.class);
        // Advances through every queued task, including the video's delayed completion callback
        // and finish.
        shadowOf(Looper.getMainLooper()).runToEndOfTasks();
        assertTrue(video.get().isFinishing());
        // Resuming hands control back to the caller, whose updated layout the tests then check.
        caller.resume();
    }

    /**
     * Depth-first search that returns the first Button whose text equals the string exactly. It
     * returns null when nothing matches, and click() then throws a NullPointerException.
     */
    private static View findByText(View view, String text) {
        if (view instanceof Button && ((Button) view).getText().toString().equals(text)) {
            return view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = findByText(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    private static void click(Activity activity, int textId) {
        // Matching on the shown text finds the panel's yes, no and back buttons without needing
        // their ids.
        findByText(activity.getWindow().getDecorView(), activity.getString(textId)).performClick();
    }

    private static ShadowSoundPool sounds() {
        // The SoundPool lives in a static field of MainActivity, so playbacks from every screen
        // are recorded on this one shadow.
        return shadowOf(MainActivity.SP);
    }

    private static Camera camera(GameActivity game) throws ReflectiveOperationException {
        // The game's camera field is private, so it is read by reflection. A null value means the
        // camera has been released.
        Field field = GameActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        return (Camera) field.get(game);
    }

    private static float touchBar(GameActivity game, float x) {
        // A single ACTION_MOVE at y 10 is enough for the bar's touch handling. The light's alpha
        // is read back as the power level that was set.
        game.findViewById(R.id.imageView_bar).dispatchTouchEvent(
                MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, x, 10, 0));
        return game.findViewById(R.id.imageView_light).getAlpha();
    }

    private static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    @Test
    public void launchShowsInterstitialThenOpensMainMenu() {
        SplashActivity splash = Robolectric.setupActivity(SplashActivity.class);
        idle();
        assertTrue(splash.isFinishing());
        follow(splash, MainActivity.class);
    }

    @Test
    public void startOpensSelectScreenAndEverySecondClickAfterAnAdShowsOneFirst() {
        MainActivity main = main();
        main.findViewById(R.id.button_start).performClick();
        follow(main, SelectActivity.class);

        // With the counter past its threshold, this click shows an interstitial first, and nothing
        // is launched until its posted close callback runs.
        main.findViewById(R.id.button_start).performClick();
        assertNull(shadowOf(main).getNextStartedActivity());
        idle();
        follow(main, SelectActivity.class);
        // Closing the ad resets the counter to zero.
        assertEquals(0, MainActivity.InterstitialCounter);

        // the first click after the ad's reset goes straight on
        main.findViewById(R.id.button_start).performClick();
        follow(main, SelectActivity.class);
    }

    @Test
    public void moreGamesOpensStorePageInBrowser() {
        MainActivity main = main();
        main.findViewById(R.id.button_more_games).performClick();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // Only the host is checked, so the store page's path can change without failing the test.
        assertEquals("play.google.com", intent.getData().getHost());
    }

    @Test
    public void laserOneOpensGameWithItsColourOnceCameraIsAllowed() {
        flashDevice();
        SelectActivity select = select().get();
        select.findViewById(R.id.imageButton_laser1).performClick();
        idle(); // the counter passed 1: an interstitial comes first
        String[] asked = shadowOf(select).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        shadowOf(select).getNextStartedActivity(); // the request's own screen

        // A denial must start nothing; only the grant below leads to the game with laser 1's
        // colour.
        select.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_DENIED});
        assertNull(shadowOf(select).getNextStartedActivity());

        select.onRequestPermissionsResult(0, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        GameActivity game = follow(select, GameActivity.class).get();
        ImageView light = game.findViewById(R.id.imageView_light);
        assertEquals(R.mipmap.color_1, shadowOf(light.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void lockedLaserOpensPanelAndIsUnlockedByVideo() {
        ActivityController<SelectActivity> controller = select();
        SelectActivity select = controller.get();
        // Laser 3 starts locked, so the click opens the unlock panel instead of the game.
        select.findViewById(R.id.imageButton_laser3).performClick();
        assertEquals(View.VISIBLE, visibility(select, R.id.LinearLayout_ads));
        assertNull(shadowOf(select).getNextStartedActivity());
        click(select, R.string.no);
        assertEquals(View.GONE, visibility(select, R.id.LinearLayout_ads));

        select.findViewById(R.id.imageButton_laser3).performClick();
        click(select, R.string.yes);
        playVideo(controller);

        // The completed video unlocks only the laser that was picked; the other locks stay in
        // place.
        assertTrue(MainActivity.Laser3Unlocked);
        assertFalse(MainActivity.Laser2Unlocked || MainActivity.LaserPowerUnlocked);
        assertEquals(View.GONE, visibility(select, R.id.LinearLayout_ads));
        ImageView button = select.findViewById(R.id.imageButton_laser3);
        assertEquals(R.drawable.btn_laser3, shadowOf(button.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void videoErrorToastWhenNoVideoIsReady() throws ReflectiveOperationException {
        SelectActivity select = select().get();
        // Clearing UnityAds' static listener makes isReady() return false, so "yes" must show the
        // error toast and leave the panel open.
        Field listener = UnityAds.class.getDeclaredField("Listener");
        listener.setAccessible(true);
        listener.set(null, null);
        select.findViewById(R.id.imageButton_laser2).performClick();
        click(select, R.string.yes);
        assertEquals(select.getString(R.string.video_ads_error), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, visibility(select, R.id.LinearLayout_ads));
        assertNull(shadowOf(select).getNextStartedActivity());
    }

    @Test
    public void laserButtonTogglesSoundLightAndTorch() throws ReflectiveOperationException {
        withFlash();
        GameActivity game = game().get();
        game.findViewById(R.id.imageButton_laser).performClick();
        // A loop value of -1 means the laser sound repeats until it is stopped.
        assertEquals(-1, sounds().getResourcePlaybacks(R.raw.laser).get(0).loop);
        assertTrue(MainActivity.LaserSoundStreamID != 0);
        assertEquals(View.VISIBLE, visibility(game, R.id.imageView_light));
        Camera camera = camera(game);
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getParameters().getFlashMode());

        // The second click reverses each effect: the stream id returns to 0, the light is hidden,
        // the torch is off and the preview is stopped.
        game.findViewById(R.id.imageButton_laser).performClick();
        assertEquals(0, MainActivity.LaserSoundStreamID);
        assertEquals(View.INVISIBLE, visibility(game, R.id.imageView_light));
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.getParameters().getFlashMode());
        assertFalse(shadowOf(camera).isPreviewing());
    }

    @Test
    public void powerSliderSetsLightFromTouch() {
        GameActivity game = game().get();
        // While the laser is off, touches leave the alpha at its starting value of 0.5.
        assertEquals(0.5f, touchBar(game, width * 0.3f), 0f); // laser off: no change
        game.findViewById(R.id.imageButton_laser).performClick();
        // The expected value treats the bar as starting at 9% of the width and spanning 82% of it.
        // A touch at 30% gives (0.3 − 0.09) / 0.82 ≈ 0.256.
        assertEquals((0.3f - 0.09f) / 0.82f, touchBar(game, width * 0.3f), 0.001f);
    }

    @Test
    public void lockedPowerStopsAtHalfAndUnlockedSpansZeroToOne() {
        GameActivity game = game().get();
        game.findViewById(R.id.imageButton_laser).performClick();
        // While power is locked, a touch at 90% stops the light at 0.65, parks the slider at half
        // the width and opens the unlock panel.
        assertEquals(0.65f, touchBar(game, width * 0.9f), 0f);
        // width / 2 is integer division, so the expected x is a whole pixel.
        assertEquals(width / 2, game.findViewById(R.id.imageView_slider).getX(), 0f);
        assertEquals(View.VISIBLE, visibility(game, R.id.LinearLayout_ads));

        click(game, R.string.no);
        // Setting the flag directly skips the video. Unlocked, x = width maps to (1 − 0.09) / 0.82
        // ≈ 1.11, which is clamped to 1, and x = 0 maps below zero, which is clamped to 0.
        MainActivity.LaserPowerUnlocked = true;
        assertEquals(1f, touchBar(game, width), 0f);
        assertEquals(0f, touchBar(game, 0), 0f);
    }

    @Test
    public void fullPowerIsUnlockedByVideo() {
        ActivityController<GameActivity> controller = game();
        GameActivity game = controller.get();
        game.findViewById(R.id.imageButton_laser).performClick();
        touchBar(game, width * 0.9f);
        click(game, R.string.yes);
        playVideo(controller);

        assertTrue(MainActivity.LaserPowerUnlocked);
        assertEquals(View.GONE, visibility(game, R.id.LinearLayout_ads));
        assertEquals(View.INVISIBLE, visibility(game, R.id.imageView_lock));
        // At 85% the mapping gives (0.85 − 0.09) / 0.82 ≈ 0.93, above the locked cap of 0.65.
        assertTrue(touchBar(game, width * 0.85f) > 0.65f);
    }

    @Test
    public void backShowsDialogAndInterstitialInTurnOncePastOne() {
        SelectActivity select = select().get();
        // Sets the counter to 1 so that the next back press is past one and shows an ad.
        MainActivity.InterstitialCounter = 1;
        select.onBackPressed();
        idle();
        // On this turn a dialog ad is shown, and dismissing it closes the ad and finishes the
        // screen.
        ShadowDialog.getLatestDialog().dismiss();
        idle();
        assertTrue(select.isFinishing());
        // The flag records that this kind of ad went last, so the next back press uses the
        // interstitial.
        assertTrue(MainActivity.AppacheAdsShown);

        GameActivity game = game().get();
        MainActivity.InterstitialCounter = 1;
        click(game, R.string.back);
        // The game finishes only after the interstitial's posted close callback runs, which also
        // clears the flag.
        assertFalse(game.isFinishing());
        idle();
        assertTrue(game.isFinishing());
        assertFalse(MainActivity.AppacheAdsShown);

        game = game().get();
        // Without the counter being raised, back finishes the screen at once.
        click(game, R.string.back);
        assertTrue(game.isFinishing());
    }

    @Test
    public void pauseReleasesCameraAndResumeRestartsLaser() throws ReflectiveOperationException {
        withFlash();
        ActivityController<GameActivity> controller = game();
        GameActivity game = controller.get();
        game.findViewById(R.id.imageButton_laser).performClick();
        Camera camera = camera(game);
        controller.pause();
        // Pausing must release the camera and clear the field that refers to it.
        assertTrue(shadowOf(camera).isReleased());
        assertNull(camera(game));

        // Clearing the recorded playbacks first makes sure the playback checked below is the one
        // started on resume.
        sounds().clearPlayed();
        controller.resume();
        assertEquals(-1, sounds().getResourcePlaybacks(R.raw.laser).get(0).loop);
        // Resume opens a new camera with the torch back on.
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(game).getParameters().getFlashMode());
    }
}
