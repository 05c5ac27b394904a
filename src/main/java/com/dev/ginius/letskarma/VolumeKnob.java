/*
 * Turns drags on a round knob image into a 0–100 volume. Each touch point becomes an angle around
 * the knob's centre, which is mapped to a clockwise rotation from a fixed start angle, applied as
 * an instant rotation animation, and mirrored by a ring of active dots drawn over a ring of
 * inactive ones. Rotation state lives in fields shared by rotateKnob and drawCircles, so
 * drawCircles must run after rotateKnob for the same touch. Dot positions need measured view
 * widths, so saved angles are restored from SharedPreferences only after the first layout pass.
 * Progress and angles go out through OnVolumeChangeListener, and the fragment also wires a power
 * button and three link buttons.
 */
package com.dev.ginius.letskarma;

import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.RequiresApi;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

/**
 * Angles are in degrees. Raw angles count counterclockwise from the knob's right side; screen y
 * points down, so straight up is 90. Rotation angles count clockwise from the start raw angle.
 */
public class VolumeKnob extends Fragment {
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String SHAREDPREF = "ANGLES";
    private ImageButton knobImageButton = null;
    private ImageButton powerButton = null;
    private ImageButton facebookButton = null;
    private ImageButton facebookButton2 = null;
    private ImageButton websiteButton = null;
    private RelativeLayout containerLayout = null;
    private RelativeLayout containerLayoutInner = null;
    /**
     * Boxed rotation state shared by rotateKnob and drawCircles: previousRotationAngle is the last
     * applied rotation and drives the dot count, and fromDegrees is where the next animation
     * starts. maxRotationAngle and circleDotInterval stay null until their setters run in
     * onCreateView.
     */
    private Float fromDegrees = Float.valueOf(0), previousRotationAngle =
            Float.valueOf(0), previousFromDegrees =
            Float.valueOf(0), maxRotationAngle, circleDotInterval;
    /**
     * knobStartRawAngle and knobEndRawAngle bound the usable arc. currentRawAngle and
     * currentRotationAngle hold the last accepted values after snapping, and they are what
     * getProgress and the listener report.
     */
    private Double knobStartRawAngle, knobEndRawAngle, currentRotationAngle =
            Double.valueOf(0), currentRawAngle = Double.valueOf(0);
    /**
     * Filled only by addCircleAtSinglePoint.
     */
    private ArrayList<View> allCircleDots = new ArrayList<>();
    /**
     * Active dots are keyed by the integer part of their raw angle, so 89.9 and 89.1 share key 89.
     * Dots are hidden and shown again rather than removed from the layout.
     */
    private HashMap<Integer, View> circlesMap = new HashMap<>();
    private String path = Environment.getExternalStorageDirectory()
            .getAbsolutePath() + "/letsKarma";
    private OnVolumeChangeListener mListener;
    CustomExoPlayer customExoPlayer;

    /**
     * Packs the two strings into the argument bundle, which the framework restores when it
     * recreates the fragment.
     */
    public static VolumeKnob newInstance(String param1, String param2) {
        VolumeKnob fragment = new VolumeKnob();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Fragments need a public no-argument constructor so the framework can recreate them from
     * saved state.
     */
    public VolumeKnob() {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.fragment_volume_knob, container, false);

        knobImageButton = view.findViewById(R.id.knobButton);

        containerLayout = view.findViewById(R.id.containerLayout);
        containerLayoutInner = view.findViewById(R.id.containerLayoutInner);

        powerButton = view.findViewById(R.id.powerButton);

        facebookButton = view.findViewById(R.id.facebookButton);
        facebookButton2 = view.findViewById(R.id.facebookButton2);

        websiteButton = view.findViewById(R.id.webButton);

        addSocialMediaListeners();

        // View widths are zero until layout completes, and both dot positions and the rotation
        // pivot depend on them, so restoring saved angles waits for a global layout pass. While
        // the knob is not visible, the listener stays registered and tries again on the next pass.
        containerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (knobImageButton.getVisibility() == View.VISIBLE) {
                    // Removing the listener first makes the restore run only once instead of on
                    // every later layout pass.
                    containerLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                    // readData returns {volume, raw angle, rotation angle}, and only indexes 1 and
                    // 2 are used. Inactive dots are drawn first, so the active dots added
                    // afterwards with bringToFront sit on top of them.
                    float[] angles = readData();
                    drawInitialCircles();
                    loadInitialCircles(angles[1], angles[2]);
                }
            }
        });

        // These setters run before the layout callback can fire, and that callback needs them. The
        // start raw angle is 240 (360 - 120), so the usable arc runs clockwise from 240 through 90
        // to the end at 300, spanning 300 degrees.
        setMaxRotationAngle(300f);
        setCircleDotInterval(30f);
        setknobStartRawAngle((double) 360 - 120);
        setknobEndRawAngle(300d);

        knobImageButton.setOnTouchListener(new View.OnTouchListener() {
            @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Keeps parent views, such as a scrolling container, from intercepting the drag
                // until the finger lifts.
                if (v.getId() == R.id.knobButton) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Every event, including ACTION_DOWN, moves the knob, so a tap jumps straight to
                // the tapped angle.
                Double angle = getCurrentTouchAngle(v, event);

                rotateKnob(angle);

                // drawCircles reads the previousRotationAngle that rotateKnob just set, so this
                // order matters. If rotateKnob rejects the angle, the dots and the listener
                // reflect the last accepted rotation.
                drawCircles();

                triggerOnVolumeChangeListener(getProgress().floatValue());

                if (event.getAction() == MotionEvent.ACTION_UP) {
                    v.getParent().requestDisallowInterceptTouchEvent(false);
                }

                // Returning true keeps this view receiving the rest of the gesture.
                return true;
            }
        });


        return view;
    }

    /**
     * The power-button methods use views assigned in onCreateView, so calling them before the view
     * exists throws NullPointerException.
     */
    public void setPowerButtonListener(View.OnClickListener listener) {

        powerButton.setOnClickListener(listener);

    }

    public void setPowerButtonEnabled(boolean b) {
        powerButton.setEnabled(b);
    }

    public void setPowerButtonToClickedState() {
        powerButton.setImageDrawable(getResources().getDrawable(R.drawable.on_buton_clicked));
    }

    public void setPowerButtonToUnClickedState() {
        powerButton.setImageDrawable(getResources().getDrawable(R.drawable.on_buton_normal));
    }

    public interface OnStateChangedListener {

        public void OnPlayListener();

        public void OnPauseListener();
    }

    private void addSocialMediaListeners() {
        facebookButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent facebookIntent = openFacebook();
                startActivity(facebookIntent);
            }
        });

        // Returning false lets the button's own handling continue, so the click listener above
        // still fires after ACTION_UP. Each press creates a new MediaPlayer for the click sound,
        // which releases itself when playback completes.
        facebookButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                // Only DOWN and UP change the image: the pressed image on DOWN, the normal one on
                // UP.
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.click_sound);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                    facebookButton.setImageDrawable(getResources().getDrawable(R.drawable.facebook_pressed));
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    facebookButton.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                }
                return false;
            }
        });

        facebookButton2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent facebookIntent = openFacebook2();
                startActivity(facebookIntent);
            }
        });

        // Same press feedback as the first link button, with sound and image swap.
        facebookButton2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.click_sound);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                    facebookButton2.setImageDrawable(getResources().getDrawable(R.drawable.facebook_pressed));
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    facebookButton2.setImageDrawable(getResources().getDrawable(R.drawable.facebook));
                }
                return false;
            }
        });

        websiteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent webSiteIntent = openWebPage();
                // openWebPage returns null after showing a toast when building the intent threw,
                // and the click then does nothing.
                if (webSiteIntent != null)
                    startActivity(webSiteIntent);
            }
        });

        // Same press feedback with the web images.
        websiteButton.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    MediaPlayer mp = MediaPlayer.create(getContext(), R.raw.click_sound);
                    mp.setOnCompletionListener(MediaPlayer::release);
                    mp.start();
                    websiteButton.setImageDrawable(getResources().getDrawable(R.drawable.web_pressed));
                }
                if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                    websiteButton.setImageDrawable(getResources().getDrawable(R.drawable.web));
                }
                return false;
            }
        });
    }

    private Intent openFacebook() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/sample-music-pair/"));
    }

    private Intent openFacebook2() {
        return new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.facebook.com/studio-sample/"));
    }

    /**
     * Any exception while parsing the address or building the intent becomes a toast and a null
     * return.
     */
    private Intent openWebPage() {
        try {
            return new Intent(Intent.ACTION_VIEW, Uri.parse("https://studio-sample.example/"));
        } catch (Exception ex) {
            Toast.makeText(getContext(), "Cannot open page \"https://studio-sample.example//\"", Toast.LENGTH_LONG).show();
            return null;
        }

    }

    /**
     * intValue truncates toward zero, so 59.9 looks up key 59.
     */
    private Boolean isCircleAdded(Double angle) {
        Integer key = Integer.valueOf(angle.intValue());
        return circlesMap.containsKey(key);
    }

    private View getCircle(Integer key) {
        return circlesMap.get(key);
    }

    /**
     * A new key stores the view. An existing key makes the stored dot visible instead, and the
     * passed view is not kept in the map.
     */
    private void addCircleInMap(Double angle, View view) {
        Integer key = Integer.valueOf(angle.intValue());
        if (!isCircleAdded(angle)) {
            circlesMap.put(key, view);
        } else {
            View circle = getCircle(key);
            circle.setVisibility(View.VISIBLE);
        }
    }

    private void showCircleDot(Double angle) {
        Integer key = Integer.valueOf(angle.intValue());
        if (isCircleAdded(angle)) {
            View circle = getCircle(key);
            circle.setVisibility(View.VISIBLE);

        }
    }

    /**
     * Absent keys are ignored. Found dots are hidden with GONE but stay in the layout for reuse.
     */
    private void removeCircle(Double angle) {
        Integer key = Integer.valueOf(angle.intValue());
        if (!isCircleAdded(angle)) return;
        View circle = getCircle(key);
        circle.setVisibility(View.GONE);
    }

    /**
     * The key must be present, because an absent key yields a null view and a
     * NullPointerException. Callers pass keys taken from the map's own key set.
     */
    private void removeCircleInt(int key) {
        View circle = getCircle(key);
        circle.setVisibility(View.GONE);
    }

    /**
     * Hides every mapped dot whose key is strictly greater than the truncated angle.
     */
    private void removeCirclesAfterAngle(Double angle) {
        Integer key = Integer.valueOf(angle.intValue());

        Integer k = null;
        Set<Integer> set = circlesMap.keySet();
        Iterator<Integer> itr = set.iterator();

        while (itr.hasNext()) {
            k = itr.next();
            if (k.intValue() > key.intValue()) {
                removeCircleInt(k.intValue());
            }
        }

    }

    /**
     * Keeps visible only keys from the truncated angle up to the start raw angle (240), inclusive,
     * and hides the rest. When angle is above 240, as after wrapping past 360, that range is empty
     * and every dot is hidden, leaving addCircleDots to show again the ones it visits.
     */
    private void removeCirclesBeforeAngle(Double angle) {
        Integer key = Integer.valueOf(angle.intValue());

        Integer k = null;
        Set<Integer> set = circlesMap.keySet();
        Iterator<Integer> itr = set.iterator();

        while (itr.hasNext()) {
            k = itr.next();
            if (k.intValue() >= key.intValue() && k.intValue() <= knobStartRawAngle.intValue())
                continue;
            removeCircleInt(k.intValue());
        }
    }

    public void setCustomExoPlayer(CustomExoPlayer customExoPlayer) {
        this.customExoPlayer = customExoPlayer;
    }


    /**
     * Converts a raw touch angle to a rotation and rejects anything past maxRotationAngle. It
     * snaps 20 degrees or less to 0 at the start angle, records the result as the current values,
     * and applies it as an animation. Example: raw 90 gives rotation 150, while raw 270 gives 330
     * and is ignored.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void rotateKnob(Double currentAngle) {
        Double rotationAngle = getRotationAngleFromRawAngle(currentAngle);

        // return if move pointer across maxRotationAngle
        if (rotationAngle > maxRotationAngle) return;

        // return if angle is the same as previous one
        if (previousRotationAngle.floatValue() == rotationAngle.floatValue() &&
                previousFromDegrees == fromDegrees)
            return;

        // update 'from' angle
        fromDegrees = previousRotationAngle;

        // A rotation of 0 to 20 is stored as 0 with the raw angle moved to the start, so small
        // turns read as progress 0.
        if (rotationAngle <= 20) {
            currentAngle = knobStartRawAngle;
            rotationAngle = Double.valueOf(0);
        }

        // Recorded after snapping, so getProgress and the listener see the snapped values.
        currentRotationAngle = rotationAngle;
        currentRawAngle = currentAngle;

        if (rotationAngle <= maxRotationAngle) {


            // rotate around the knob's center
            RotateAnimation rotateAnimation = new RotateAnimation(fromDegrees, rotationAngle.floatValue(), knobImageButton.getWidth() / 2, knobImageButton.getWidth() / 2);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            // Duration 0 with fillAfter makes the knob jump to the new angle and stay there rather
            // than springing back when the animation ends.
            rotateAnimation.setDuration(0);
            rotateAnimation.setFillAfter(true);
            knobImageButton.startAnimation(rotateAnimation);
        }

        // remember values for the next call
        previousRotationAngle = rotationAngle.floatValue();
        // previousFromDegrees now refers to the same Float object as fromDegrees, so on the next
        // call the reference comparison above holds and only the rotation values decide the early
        // return.
        previousFromDegrees = fromDegrees;
    }

    /**
     * Derives the active arc from previousRotationAngle as n = floor(rotation / 30) intervals back
     * from start angle 240. Rotation 150 gives n = 5 and an arc start of 90, so addCircleDots(90,
     * 240, 5) lights 90, 120, 150, 180, 210 and 240.
     */
    private void drawCircles() {

        Double circleStartAngle, currentAngle, diff, diff2, angle;
        Float intervals;
        int numberOfCircleDots;

        circleStartAngle = knobStartRawAngle;
        currentAngle = knobEndRawAngle;


        // diff turns negative once rotation passes 240, meaning the arc's far end has crossed raw
        // angle 0/360.
        diff = circleStartAngle - previousRotationAngle;

        intervals = previousRotationAngle / circleDotInterval;
        numberOfCircleDots = intervals.intValue();

        angle = circleStartAngle - numberOfCircleDots * circleDotInterval;
        if (diff < 0) {
            // Example: rotation 270 gives n = 9 and angle -30, which becomes 330, so the arc wraps
            // from 330 through 360 to 240.
            if (angle < 0) {
                angle = 360 + angle;
            }
            // diff2 equals 300 minus rotation, so it is below 20 for rotations above 280. Those
            // snap to end raw angle 300 and full rotation, mirroring the 20-degree snap to zero in
            // rotateKnob.
            diff2 = 360 + diff - currentAngle;
            if (diff2 < 20) {
                currentRawAngle = knobEndRawAngle;
                currentRotationAngle = maxRotationAngle.doubleValue();
                // Raw 300 yields rotation 300, so this call animates the knob to the end stop and
                // updates previousRotationAngle. The full arc of 10 intervals is then lit and the
                // listener notified here, before the caller notifies again.
                rotateKnob(currentRawAngle);
                intervals = maxRotationAngle / circleDotInterval;
                numberOfCircleDots = intervals.intValue();
                addCircleDots(knobEndRawAngle, knobStartRawAngle, numberOfCircleDots);
                triggerOnVolumeChangeListener(getProgress().floatValue());
                return;
            }
        }

        addCircleDots(angle, circleStartAngle, numberOfCircleDots);
    }

    public void setCircleDotInterval(Float circleDotInterval) {
        this.circleDotInterval = circleDotInterval;
    }

    public void setMaxRotationAngle(Float maxRotationAngle) {
        this.maxRotationAngle = maxRotationAngle;
    }

    public void setknobStartRawAngle(Double knobStartRawAngle) {
        this.knobStartRawAngle = knobStartRawAngle;
    }

    public void setknobEndRawAngle(Double knobEndRawAngle) {
        this.knobEndRawAngle = knobEndRawAngle;
    }

    /**
     * Rotation as a percentage of the maximum, so 150 of 300 gives 50.0. maxRotationAngle must be
     * set first.
     */
    public Double getProgress() {
        return getCurrentRotationAngle() / getMaxRotationAngle() * 100;
    }

    public Double getCurrentRotationAngle() {
        return currentRotationAngle;
    }

    public Float getMaxRotationAngle() {
        return maxRotationAngle;
    }

    /**
     * Measures clockwise from the start raw angle. Below the start it is the plain difference, so
     * 240 - 90 = 150. At or above the start it wraps through 360: raw 300 gives 240 + 60 = 300,
     * and raw 250 gives 350, which rotateKnob rejects.
     */
    private Double getRotationAngleFromRawAngle(Double rawAngle) {
        Double rotationAngle = Double.valueOf(0);

        if (rawAngle < knobStartRawAngle)
            rotationAngle = knobStartRawAngle - rawAngle;
        else
            rotationAngle = (knobStartRawAngle + (360 - rawAngle));

        return rotationAngle;
    }


    /**
     * Returns the touch's angle around the knob's pivot, counterclockwise from the right, in the
     * range 0 to 360. Because screen y grows downward, a negative height means the touch is above
     * the centre.
     */
    private Double getCurrentTouchAngle(View v, MotionEvent event) {
        Float width, height;
        Double angle;
        int location;

        // The signed offsets pick the quadrant. The mix of <= and < assigns each axis point to one
        // quadrant, and the exact centre falls through to the else and counts as top right.
        width = getTouchLocationWidthWithoutAbs(event);
        height = getTouchLocationHeightWithoutAbs(event);

        // calculate point location
        if (width > 0 && height <= 0)      // top right
            location = 0;
        else if (width <= 0 && height < 0) // top left
            location = 1;
        else if (width < 0 && height >= 0) // bottom left
            location = 2;
        else if (width >= 0 && height > 0) // bottom right
            location = 3;
        else
            location = 0;


        // The base angle comes from absolute offsets, so it lies within 0 to 90, and the quadrant
        // decides how it is extended. A touch straight above or below the centre (width 0) divides
        // by zero to infinity, giving 90 degrees.
        width = getTouchLocationWidth(event);
        height = getTouchLocationHeight(event);

        // calculate angle
        angle = Math.toDegrees(Math.atan(Math.abs(height) / Math.abs(width)));

        // complete angle
        switch (location) {
            case 0: // top right
                angle = angle;
                break;

            case 1: // top left
                // Example: a touch 10 left of and 10 above the centre gives base 45 and a final
                // angle of 135.
                angle = 90 + (90 - angle);
                break;

            case 2: // bottom left
                angle = 180 + angle;
                break;

            case 3: // bottom right
                // Bottom right is 360 minus the base, so base 30 gives 330.
                angle = 270 + (90 - angle);
                break;
            default:
                angle = angle;
        }

        return angle;
    }

    /**
     * Offsets are measured from the knob's pivot, which defaults to the view centre, using the
     * coordinates the event reports for this view.
     */
    private Float getTouchLocationWidth(MotionEvent event) {
        return Math.abs(event.getX() - knobImageButton.getPivotX());
    }

    private Float getTouchLocationHeight(MotionEvent event) {
        return Math.abs(event.getY() - knobImageButton.getPivotY());
    }

    private Float getTouchLocationWidthWithoutAbs(MotionEvent event) {
        return event.getX() - knobImageButton.getPivotX();
    }

    private Float getTouchLocationHeightWithoutAbs(MotionEvent event) {
        return event.getY() - knobImageButton.getPivotY();
    }

    /**
     * Straight-line distance from the pivot, so offsets 3 and 4 give 5.
     */
    private Double getTouchLocationRadius(MotionEvent event) {
        Double radius;
        Float width, height;

        height = getTouchLocationHeight(event);
        width = getTouchLocationWidth(event);

        radius = Math.sqrt(Math.pow(height.doubleValue(), 2) + Math.pow(width.doubleValue(), 2));

        return radius;
    }

    /**
     * Places a dot at a raw angle on a circle whose radius lies two thirds of the way from the
     * knob edge to half the container width. A container of 900 with a knob of 600 gives 450 -
     * 150/3 = 400. Returns {dx, dy} with dy positive downward.
     */
    private Double[] getDotCircleLocationByAngle(Double angle) {
        Double width, height, result[];
        Integer radius;
        int region;

        radius = getKnobRadius();

        width = Double.valueOf(containerLayout.getWidth() / 2 - (containerLayout.getWidth() / 2 - radius) / 3.0);

        // Each quadrant folds the angle into 0 to 90 for sin and cos, and the signs are restored
        // below: up is negative y and left is negative x. Exactly 90 and values above 360 reach
        // the final else and use region 0.
        if (angle < 90)
            region = 0;
        else if ((angle > 90 && angle < 180) || angle == 180) {
            region = 1;
            angle = 180 - angle;
        } else if ((angle > 180 && angle < 270) || angle == 270) {
            region = 2;
            angle = angle - 180;
        } else if ((angle > 270 && angle < 360) || angle == 360) {
            region = 3;
            angle = 360 - angle;
        } else
            region = 0;


        // Example: raw 240 is region 2 with folded angle 60, giving dx = -0.5 and dy = +0.87 times
        // the dot radius, down and to the left.
        height = Math.abs(Math.sin(Math.toRadians(angle))) * width;
        width = Math.abs(Math.cos(Math.toRadians(angle))) * width;

        switch (region) {
            case 0:
                height = 0 - height;
                break;

            case 1:
                width = 0 - width;
                height = 0 - height;
                break;

            case 2:
                width = 0 - width;
                break;
        }

        result = new Double[]{width, height};

        return result;
    }

    /**
     * Adds a 30-pixel active dot and records it only in allCircleDots, never in circlesMap, so the
     * show and hide logic does not touch it.
     */
    private void addCircleAtSinglePoint(Double angle) {
        Double[] location;
        Float x, y;
        int width;

        location = getDotCircleLocationByAngle(angle);

        View v = makeCircleDot();

        width = 30;

        // define layout
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);

        // add layout
        containerLayout.addView(v, lp);

        // width / 2 is integer division here and gives 15.
        x = Float.valueOf(location[0].floatValue()) + getKnobRadius() - width / 2;
        y = Float.valueOf(location[1].floatValue()) + getKnobRadius() - width / 2;

        // display dot
        v.setX(x);
        v.setY(y);
        v.bringToFront();

        // add to All-Dots list
        allCircleDots.add(v);
    }

    /**
     * Lights points evenly spaced from circleStartAngle to currentAngle with both ends included,
     * reusing mapped dots and creating 15-pixel ones for new keys. When the start exceeds the end,
     * the range wraps. Example (330, 240, 9): the interval is (240 + 30) / 9 = 30, lighting 330
     * and 360, then 30 through 240.
     */
    private void addCircleDots(Double circleStartAngle, Double currentAngle, int numberOfCircleDots) {


        Double interval, angle, q;
        View v;
        Double[] location;
        Float x, y;
        int width;

        // hide dots outside the new range
        removeCirclesBeforeAngle(circleStartAngle);

        // calculate interval
        if (circleStartAngle > currentAngle)
            interval = (currentAngle + (360 - circleStartAngle)) / numberOfCircleDots;
        else
            interval = (currentAngle - circleStartAngle) / numberOfCircleDots;

        // set interval angle
        angle = circleStartAngle;

        // range wraps past 360: loop up to 360 first, then continue from 0 to currentAngle

        if (circleStartAngle > currentAngle) {
            // first loop
            q = circleStartAngle;
            while (q <= 360) {
                if (isCircleAdded(q)) {
                    showCircleDot(q);
                } else {
                    location = getDotCircleLocationByAngle(q);

                    v = makeCircleDot();

                    width = 15;

                    // define layout
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);

                    // add layout
                    containerLayout.addView(v, lp);

                    // Centres the 15-pixel dot on the computed point, offset from (knob radius,
                    // knob radius) in the container's coordinates.
                    x = Float.valueOf(location[0].floatValue()) + getKnobRadius() - width / 2f;
                    y = Float.valueOf(location[1].floatValue()) + getKnobRadius() - width / 2f;

                    // display dot
                    v.setX(x);
                    v.setY(y);
                    v.bringToFront();

                    // Only reached for keys not yet in the map, so the view is always stored and
                    // later calls can reuse it.
                    addCircleInMap(q, v);
                }

                q = q + interval;
            }

            // second loop
            q = q - 360;
            // q arrives one interval past 360, minus 360, so the spacing continues across 0. Zero
            // itself is not revisited, because the dot at 360 sits at the same point.
            while (q <= currentAngle) {
                if (isCircleAdded(q)) {
                    showCircleDot(q);
                } else {
                    location = getDotCircleLocationByAngle(q);

                    v = makeCircleDot();

                    width = 15;

                    // define layout
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);

                    // add layout
                    containerLayout.addView(v, lp);

                    x = Float.valueOf(location[0].floatValue()) + getKnobRadius() - width / 2f;
                    y = Float.valueOf(location[1].floatValue()) + getKnobRadius() - width / 2f;

                    // display dot
                    v.setX(x);
                    v.setY(y);
                    v.bringToFront();

                    addCircleInMap(q, v);
                }

                q = q + interval;
            }
        } else {
            // calculate all dots and add them on knob's border

            while (angle <= currentAngle) {
                if (isCircleAdded(angle)) {
                    showCircleDot(angle);
                } else {
                    location = getDotCircleLocationByAngle(angle);

                    v = makeCircleDot();

                    width = 15;

                    // define layout
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);

                    // add layout
                    containerLayout.addView(v, lp);

                    x = Float.valueOf(location[0].floatValue()) + getKnobRadius() - width / 2f;
                    y = Float.valueOf(location[1].floatValue()) + getKnobRadius() - width / 2f;

                    // display dot
                    v.setX(x);
                    v.setY(y);
                    v.bringToFront();

                    addCircleInMap(angle, v);
                }

                // increment 'angle'
                angle = angle + interval;
            }
        }
    }

    /**
     * Uses the same stepping as addCircleDots but creates inactive-style dots and never stores
     * them in circlesMap, so they remain a fixed background track. Where an active dot already has
     * the key, that dot is shown instead.
     */
    private void addInactiveCircleDots(Double circleStartAngle, Double currentAngle, int numberOfCircleDots) {


        Double interval, angle, q;
        View v;
        Double[] location;
        Float x, y;
        int width;

        // calculate interval
        if (circleStartAngle > currentAngle)
            interval = (currentAngle + (360 - circleStartAngle)) / numberOfCircleDots;
        else
            interval = (currentAngle - circleStartAngle) / numberOfCircleDots;

        // set interval angle
        angle = circleStartAngle;

        // range wraps past 360: loop up to 360 first, then continue from 0 to currentAngle

        if (circleStartAngle > currentAngle) {
            // first loop
            q = circleStartAngle;
            while (q <= 360) {
                if (isCircleAdded(q)) {
                    showCircleDot(q);
                } else {
                    location = getDotCircleLocationByAngle(q);

                    v = makeInactiveCircleDot();

                    width = 15;

                    // define layout
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);

                    // add layout
                    containerLayout.addView(v, lp);

                    x = Float.valueOf(location[0].floatValue()) + getKnobRadius() - width / 2f;
                    y = Float.valueOf(location[1].floatValue()) + getKnobRadius() - width / 2f;

                    // display dot
                    v.setX(x);
                    v.setY(y);
                    v.bringToFront();
                }

                q = q + interval;
            }

            // second loop
            q = q - 360;
            while (q <= currentAngle) {
                if (isCircleAdded(q)) {
                    showCircleDot(q);
                } else {
                    location = getDotCircleLocationByAngle(q);

                    v = makeInactiveCircleDot();

                    width = 15;

                    // define layout
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);

                    // add layout
                    containerLayout.addView(v, lp);

                    x = Float.valueOf(location[0].floatValue()) + getKnobRadius() - width / 2f;
                    y = Float.valueOf(location[1].floatValue()) + getKnobRadius() - width / 2f;

                    // display dot
                    v.setX(x);
                    v.setY(y);
                    v.bringToFront();
                }

                q = q + interval;
            }
        } else {
            // calculate all dots and add them on knob's border

            while (angle <= currentAngle) {
                if (isCircleAdded(angle)) {
                    showCircleDot(angle);
                } else {
                    location = getDotCircleLocationByAngle(angle);

                    v = makeInactiveCircleDot();

                    width = 15;

                    // define layout
                    RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(width, width);

                    // add layout
                    containerLayout.addView(v, lp);

                    x = Float.valueOf(location[0].floatValue()) + getKnobRadius() - width / 2f;
                    y = Float.valueOf(location[1].floatValue()) + getKnobRadius() - width / 2f;

                    // display dot
                    v.setX(x);
                    v.setY(y);
                    v.bringToFront();
                }

                // increment 'angle'
                angle = angle + interval;
            }
        }
    }

    /**
     * Half the knob's measured width, so it is zero until layout has run.
     */
    private int getKnobRadius() {
        return knobImageButton.getWidth() / 2;
    }

    /**
     * setBackground needs API 16, hence the annotation.
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN)
    private View makeCircleDot() {

        View circleDot = new View(getContext());
        circleDot.setBackground(getResources().getDrawable(R.drawable.light_active));
        return circleDot;
    }

    private View makeInactiveCircleDot() {
        View circleDot = new View(getContext());
        circleDot.setBackground(getResources().getDrawable(R.drawable.light_inactive));
        return circleDot;
    }

    /**
     * Sends the percentage to both callbacks together with the stored raw and rotation angles, and
     * does nothing when no listener is set.
     */
    private void triggerOnVolumeChangeListener(float volume) {

        if (mListener != null) {
            mListener.OnVolumeChangeListener(volume);
            mListener.onDataChangedListener(volume, currentRawAngle, currentRotationAngle);
        }
    }

    /**
     * Only one listener is kept, and a later call replaces the earlier one.
     */
    public void setOnVolumeChangeListener(OnVolumeChangeListener listener) {
        mListener = listener;
    }

    public interface OnVolumeChangeListener {
        public void OnVolumeChangeListener(float volume);

        public void onDataChangedListener(float volume, Double rawAngle,
                                          Double rotationAngle);
    }

    // Load initial data
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    public void drawInitialCircles() {
        // maxRotationAngle 300 divided by interval 30 gives 10 steps. The wrapping range (300,
        // 240) places inactive dots at 300, 330, 360 and 30 through 240, covering every position
        // an active dot can take.
        Float intervals = maxRotationAngle / circleDotInterval;
        int numberOfCircleDots = intervals.intValue();
        addInactiveCircleDots(knobEndRawAngle, knobStartRawAngle, numberOfCircleDots);
    }

    public void loadInitialCircles(Float currentRawAngle, Float currentRotationAngle) {
        // rotateKnob recomputes both fields from the raw angle unless it returns early, in which
        // case these passed values remain. A saved raw 240 with rotation 0, as stored after the
        // snap to zero, maps to 360 and is rejected, so the passed 0 stays.
        this.currentRawAngle = currentRawAngle.doubleValue();
        this.currentRotationAngle = currentRotationAngle.doubleValue();
        rotateKnob(this.currentRawAngle);
        drawCircles();
        triggerOnVolumeChangeListener(getProgress().floatValue());
    }

    /**
     * Reads the private-mode (0) preferences file letsKarmaData. The defaults, raw 90 and rotation
     * 150, match each other and the middle position, which is progress 50.
     */
    private float[] readData() {
        float[] data = new float[3];
        SharedPreferences prefs = getActivity().getSharedPreferences("letsKarmaData", 0);
        data[0] = prefs.getFloat("volume", 0.5f);
        data[1] = prefs.getFloat("raw_angle", 90f);
        data[2] = prefs.getFloat("rotation_angle", 150f);
        return data;
    }

}
