/*
 * Drives the start screen through Robolectric with drawn gestures, menu items and the lifecycle. A
 * drawn stroke from the app's own gesture library should open login, preferences or info, or close
 * the screen. Preferences turned off in the preferences screen should stop the start animation,
 * the music and gesture handling on the next start. The start sound should play again after a
 * pause and resume.
 */
package com.valrelin.miphoto.view;

import android.app.Activity;
import android.gesture.GestureLibraries;
import android.gesture.GestureLibrary;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.valrelin.miphoto.R;
import com.valrelin.miphoto.TestSupport;
import com.valrelin.miphoto.utils.MyMediaPlayer;
import com.valrelin.miphoto.view.ui.preferences.PreferenciasPreferenceFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.Random;

import static com.valrelin.miphoto.TestSupport.next;
import static com.valrelin.miphoto.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class StartScreenTest {

    private static MainActivity start() {
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** A finger draws on the start screen the stored stroke, moved by 20, 35 px and shaken by up to 3 px a point. */
    private static void draw(MainActivity a, String name) {
        // The stroke to draw is the first stroke of the first gesture stored under name, in the
        // same raw resource the app recognises from.
        GestureLibrary stored = GestureLibraries.fromRawResource(a, R.raw.gestures);
        stored.load();
        float[] p = stored.getGestures(name).get(0).getStrokes().get(0).points;
        View overlay = a.findViewById(R.id.gestures);
        long t = SystemClock.uptimeMillis();
        // A fixed seed gives the same jitter on every run, so a pass or failure can be repeated.
        Random shake = new Random(7);
        for (int i = 0; i < p.length; i += 2) {
            // The points are x, y pairs: the first pair goes down, the last pair goes up, and
            // every pair between them moves, each 20 ms after the one before.
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == p.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            overlay.dispatchTouchEvent(MotionEvent.obtain(t, t + 10L * i, action, p[i] + 20 + shake.nextInt(7) - 3, p[i + 1] + 35 + shake.nextInt(7) - 3, 0));
        }
        // Idling two seconds of looper time lets delayed recognition work and the activity start
        // run before the test checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void gesturesOpenLoginPreferencesInfoOrClose() {
        // Each row holds the gesture name, the class expected from next(a) (null for none), and
        // whether the start screen is finishing.
        String[][] cases = {{"play", LoginActivity.class.getName(), "true"},
                {"configurar", PreferenciasPreferenceFragment.class.getName(), "false"},
                {"acerca_de", InfoActivity.class.getName(), "false"},
                {"cancelar", null, "true"}};
        for (String[] c : cases) {
            MainActivity a = start();
            draw(a, c[0]);
            assertEquals(c[0], c[1], next(a));
            assertEquals(c[0], Boolean.parseBoolean(c[2]), a.isFinishing());
        }
    }

    @Test
    public void preferencesTurnedOffAreObeyedOnNextStart() {
        int[] players = {0};
        // Counts every MediaPlayer created from here on, so the second start can be shown to
        // create none.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players[0]++);
        // Only create runs, which is enough to make the player and start the logo animation.
        MainActivity first = Robolectric.buildActivity(MainActivity.class).create().get();
        assertEquals(1, players[0]);
        assertNotNull(first.findViewById(R.id.iv_logo_main).getAnimation());

        first.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_preferences));
        Activity prefs = Robolectric.buildActivity(PreferenciasPreferenceFragment.class,
                shadowOf(first).getNextStartedActivity()).setup().get();
        TestSupport.idle();
        ListView list = prefs.findViewById(android.R.id.list);
        // The first three rows are clicked to turn the three switches off; the loop below checks
        // their keys.
        for (int row = 0; row < 3; row++) {
            shadowOf(list).performItemClick(row);
        }
        for (String key : new String[]{"animacion_inicial", "musica_inicial", "gesture"}) {
            assertFalse(key, TestSupport.prefs().getBoolean(key, true));
        }

        ActivityController<MainActivity> next = Robolectric.buildActivity(MainActivity.class).create();
        MainActivity again = next.get();
        // The count is still one: no second player was created on the second start.
        assertEquals(1, players[0]);
        assertNull(again.findViewById(R.id.iv_logo_main).getAnimation());
        // The screen is made visible before drawing, so the only reason "play" does nothing is
        // that gestures are switched off.
        next.start().resume().visible();
        draw(again, "play");
        assertNull(next(again));
        assertFalse(again.isFinishing());
    }

    @Test
    public void startSoundPlaysAgainWhenTheStartScreenComesBack() {
        // Any media source reports a 60-second length, so the player can be prepared and started
        // under the shadow.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<MainActivity> start = Robolectric.buildActivity(MainActivity.class).setup();
        MediaPlayer sound = MyMediaPlayer.mediaPlayer;
        // EMULATE makes a call in the wrong state behave as it does on a device, instead of
        // throwing, so the state after resume shows what the app really did.
        shadowOf(sound).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE); // as a device does
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
        start.pause().resume(); // back from the preferences screen
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(sound).getState());
    }

    @Test
    public void infoOpensFromMenu() {
        MainActivity a = start();
        a.onOptionsItemSelected(new RoboMenuItem(R.id.menu_item_info));
        Activity info = Robolectric.buildActivity(InfoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        // The info screen must show the app's info text resource unchanged.
        assertEquals(info.getString(R.string.info_text), text(info, R.id.TV_info));
    }
}
