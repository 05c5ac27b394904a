package com.dev.ginius.letskarma;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.FileOutputStream;

/**
 * Starts the app under Robolectric, its host here: prints the level the knob shows and saves a
 * picture of the screen to target/screen.png. Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
public class AppStart {
    @Test
    public void start() throws Exception {
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Runs work posted during setup, so the knob has restored its level before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        VolumeKnob knob = (VolumeKnob) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
        System.out.println("Volume: " + Math.round(knob.getProgress()));

        View root = activity.getWindow().getDecorView();
        // createBitmap rejects a zero width or height, so this needs the laid-out window that
        // setup() gives.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
