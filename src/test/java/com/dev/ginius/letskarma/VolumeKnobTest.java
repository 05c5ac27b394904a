/*
 * Robolectric tests that drive VolumeKnob through MainActivity with synthetic touches and check
 * what it shows. Each test runs start() first; drag() touches the knob at chosen angles, and
 * dotAngles() and every30() turn the dot ring into angle sets so that assertLevel() can compare
 * the lit dots with getProgress(). The track runs clockwise from 240 degrees (level 0) through 90
 * (level 50) to 300 (level 100), so a touch at angle a reads (240 - a) / 3, with angles past 0
 * counted as negative.
 */
package com.dev.ginius.letskarma;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class VolumeKnobTest {
    private MainActivity activity;
    private VolumeKnob knob;

    /** Creates MainActivity and lets the first layout pass draw the dots and restore the level. */
    @Before
    public void start() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        knob = (VolumeKnob) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    /** Touches the knob at each raw angle in turn: DOWN first, UP last, MOVE between. */
    private void drag(double... angles) {
        View knobButton = activity.findViewById(R.id.knobButton);
        // The touch lands 80 pixels from the knob's centre at (r, r); y is subtracted because
        // screen y grows downward, so angles run counterclockwise from the right.
        float r = knobButton.getWidth() / 2f;
        for (int i = 0; i < angles.length; i++) {
            // A single angle sends only ACTION_DOWN, and levelComesBackInNewActivity shows that
            // this alone sets the level.
            int action = i == 0 ? MotionEvent.ACTION_DOWN
                    : i == angles.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            double angle = Math.toRadians(angles[i]);
            knobButton.dispatchTouchEvent(MotionEvent.obtain(0, 0, action,
                    r + 80 * (float) Math.cos(angle), r - 80 * (float) Math.sin(angle), 0));
        }
    }

    /** The angles of the visible dots drawn with the given drawable, read from where they sit. */
    private Set<Long> dotAngles(int drawable) {
        ViewGroup container = activity.findViewById(R.id.containerLayout);
        Drawable.ConstantState state = activity.getResources().getDrawable(drawable).getConstantState();
        float r = activity.findViewById(R.id.knobButton).getWidth() / 2f;
        Set<Long> angles = new TreeSet<>();
        for (int i = 0; i < container.getChildCount(); i++) {
            View dot = container.getChildAt(i);
            // Dots are matched by their drawable's constant state; each angle is measured at the
            // point 7.5 pixels right of and below the dot's corner, and adding 360 before the
            // modulo keeps the result from 0 to 359.
            if (dot.getVisibility() == View.VISIBLE && dot.getBackground() != null
                    && dot.getBackground().getConstantState() == state)
                angles.add((Math.round(Math.toDegrees(Math.atan2(r - dot.getY() - 7.5, dot.getX() + 7.5 - r))) + 360) % 360);
        }
        return angles;
    }

    /** Every 30 degrees from one angle counterclockwise to another, both included. */
    private static Set<Long> every30(int from, int to) {
        Set<Long> angles = new TreeSet<>();
        // Steps wrap past 0, so every30(300, 240) gives 300, 330, 0, ..., 240, eleven angles; to
        // must be reachable from from in 30-degree steps, or the loop never ends.
        for (int a = from; a != (to + 30) % 360; a = (a + 30) % 360)
            angles.add((long) a);
        return angles;
    }

    private void assertLevel(double progress, int litFrom) {
        assertEquals(progress, knob.getProgress(), 0.01);
        assertEquals(every30(litFrom, 240), dotAngles(R.drawable.light_active));
    }

    private void assertShows(int drawable, ImageButton button) {
        assertSame(activity.getResources().getDrawable(drawable).getConstantState(),
                button.getDrawable().getConstantState());
    }

    @Test
    public void startDrawsTrackAndDefaultLevel() {
        // The inactive ring holds every 30 degrees except 270, the gap at the bottom.
        assertEquals(every30(300, 240), dotAngles(R.drawable.light_inactive));
        // With no level saved yet, the knob starts at 50, with dots 90 through 240 lit.
        assertLevel(50, 90);
    }

    @Test
    public void dragSetsLevelForListener() {
        drag(90, 45, 0);
        assertLevel(80, 0);
        // MainActivity stores volume / 100, so level 80 is saved as 0.8.
        assertEquals(0.8f, activity.getSharedPreferences("letsKarmaData", 0).getFloat("volume", 0), 0.001f);
    }

    @Test
    public void levelComesBackInNewActivity() {
        drag(0);
        // A second activity gets a new fragment, so the 80 it shows can only come from the saved
        // preferences.
        start();
        assertLevel(80, 0);
    }

    @Test
    public void linkButtonsShowPressedImageOpenTheirPagesAndReleaseClicks() {
        List<ShadowMediaPlayer> clicks = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> clicks.add(shadow));
        // Giving the click sound a 30 ms duration lets the shadow player play it.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://"
                + activity.getPackageName() + "/" + R.raw.click_sound), new ShadowMediaPlayer.MediaInfo(30, 0));
        Object[][] buttons = {
                {R.id.facebookButton, R.drawable.facebook, R.drawable.facebook_pressed, "https://www.facebook.com/sample-music-pair/"},
                {R.id.facebookButton2, R.drawable.facebook, R.drawable.facebook_pressed, "https://www.facebook.com/studio-sample/"},
                {R.id.webButton, R.drawable.web, R.drawable.web_pressed, "https://studio-sample.example/"}};
        for (Object[] b : buttons) {
            ImageButton button = activity.findViewById((Integer) b[0]);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
            assertShows((Integer) b[2], button);
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 5, 5, 0));
            assertShows((Integer) b[1], button);
            // Idling lets the main-thread work queued by the UP run before the started intent is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, intent.getAction());
            assertEquals(b[3], intent.getDataString());
        }
        // After 30 ms every click sound has ended, and each of the three players must be in END.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(30));
        assertEquals(3, clicks.size());
        for (ShadowMediaPlayer click : clicks)
            assertEquals(ShadowMediaPlayer.State.END, click.getState());
    }

    @Test
    public void powerButtonToggles() {
        ImageButton power = activity.findViewById(R.id.powerButton);
        // The click goes through the listener MainActivity sets in onStart, which flips powerOn.
        power.performClick();
        assertShows(R.drawable.on_buton_clicked, power);
        power.performClick();
        assertShows(R.drawable.on_buton_normal, power);
        knob.setPowerButtonEnabled(false);
        assertFalse(power.isEnabled());
    }

    @Test
    public void knobSnapsAtEndsAndIgnoresDeadZone() {
        // 225 is 15 degrees inside the low end, where (240 - 225) / 3 would give 5, yet the level
        // snaps to 0; 315 likewise gives 100, not 95.
        drag(225);
        assertLevel(0, 240);
        drag(315);
        assertLevel(100, 300);
        drag(0);
        // 270 lies in the gap, so the level keeps the 80 set by the touch at 0.
        drag(270);
        assertLevel(80, 0);
    }

    @Test
    public void touchAngleInEachQuadrantAndOnAxis() {
        // 50 degrees gives (240 - 50) / 3 = 190/3, and the lit dots start at 60, the first dot
        // past the touch on the way to 240.
        drag(50);
        assertLevel(190 / 3.0, 60);
        drag(110);
        assertLevel(130 / 3.0, 120);
        drag(200);
        assertLevel(40 / 3.0, 210);
        // 325 counts as -35, so (240 + 35) / 3 = 275/3, with the lit dots running from 330 through
        // 0 to 240.
        drag(325);
        assertLevel(275 / 3.0, 330);
        drag(180);
        assertLevel(20, 180);
    }
}
