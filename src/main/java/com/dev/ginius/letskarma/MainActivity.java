package com.dev.ginius.letskarma;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;

/**
 * Hosts VolumeKnob, saves the level it reports for readData and toggles the power button.
 */
public class MainActivity extends FragmentActivity implements VolumeKnob.OnVolumeChangeListener {
    private VolumeKnob volumeKnob = null;
    private boolean powerOn = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A restored activity gets its fragment back, so a new one is added only on a first start.
        volumeKnob = (VolumeKnob) getSupportFragmentManager().findFragmentById(android.R.id.content);
        if (volumeKnob == null) {
            volumeKnob = VolumeKnob.newInstance(null, null);
            getSupportFragmentManager().beginTransaction().add(android.R.id.content, volumeKnob).commit();
        }
        // Set on both paths, so a restored fragment also reports to this new activity.
        volumeKnob.setOnVolumeChangeListener(this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The fragment's view, and so its power button, exists from here on.
        volumeKnob.setPowerButtonListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag starts false, so the first click shows the clicked state, and a new
                // activity starts unclicked again.
                powerOn = !powerOn;
                if (powerOn)
                    volumeKnob.setPowerButtonToClickedState();
                else
                    volumeKnob.setPowerButtonToUnClickedState();
            }
        });
    }

    @Override
    public void OnVolumeChangeListener(float volume) {
        // No player is set here, so the level has nothing to turn; onDataChangedListener saves it.
    }

    /**
     * Saves what readData restores. The volume goes from 0 to 1, as readData's default 0.5 does.
     */
    @Override
    public void onDataChangedListener(float volume, Double rawAngle, Double rotationAngle) {
        // The knob reports 0 to 100, so dragging to 80 stores 0.8. Mode 0 is MODE_PRIVATE, and
        // apply() writes to disk in the background.
        getSharedPreferences("letsKarmaData", 0).edit()
                .putFloat("volume", volume / 100)
                .putFloat("raw_angle", rawAngle.floatValue())
                .putFloat("rotation_angle", rotationAngle.floatValue())
                .apply();
    }
}
