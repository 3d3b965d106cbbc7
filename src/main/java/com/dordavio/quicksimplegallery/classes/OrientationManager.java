/*
 * Turns raw device rotation angles into four screen orientations and tells an optional listener
 * only when the orientation changes. The instance keeps the last orientation in screenOrientation,
 * which stays null until the first known angle arrives. The listener may be given in the
 * constructor or later through setListener; without one, changes are still tracked but nobody is
 * told. Two static helpers read the current activity's display separately, without using the
 * sensor state.
 */
package com.dordavio.quicksimplegallery.classes;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.util.Log;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

public class OrientationManager extends OrientationEventListener {
    private OrientationListener listener;


    public enum ScreenOrientation {
        REVERSED_LANDSCAPE,
        LANDSCAPE,
        PORTRAIT,
        REVERSED_PORTRAIT
    }

    public ScreenOrientation screenOrientation;

    public OrientationManager(Context context, int rate, OrientationListener listener) {
        super(context, rate);

        setListener(listener);

    }

    public OrientationManager(Context context, int rate) {
        super(context, rate);
    }

    public OrientationManager(Context context) {
        super(context);
    }

    @Override
    public void onOrientationChanged(int orientation) {
        Log.i("BI", "orientation=" + orientation);

        // Angles are reported as unknown when the device lies roughly flat; in that case the
        // previous orientation is kept.
        if(orientation == OrientationEventListener.ORIENTATION_UNKNOWN){
            //Do Nothing
            return;
        }

        // Shared bounds go to the earlier branch: 140 is REVERSED_LANDSCAPE, 220 is
        // REVERSED_PORTRAIT and 300 is LANDSCAPE, while 301 to 359 and 0 to 59 fall through to
        // PORTRAIT.
        ScreenOrientation newOrientation;


        // Determines whether rotation is nearest to REVERSED_LANDSCAPE, LANDSCAPE, REVERSED_PORTRAIT or PORTRAIT,
        if (orientation >= 60 && orientation <= 140) {
            newOrientation = ScreenOrientation.REVERSED_LANDSCAPE;
        } else if (orientation >= 140 && orientation <= 220) {
            newOrientation = ScreenOrientation.REVERSED_PORTRAIT;
        } else if (orientation >= 220 && orientation <= 300) {
            newOrientation = ScreenOrientation.LANDSCAPE;
        } else {
            newOrientation = ScreenOrientation.PORTRAIT;
        }

        // Notify the listener only when the orientation changes.
        if (newOrientation != screenOrientation) {
            // Because screenOrientation starts null, the first known angle always counts as a
            // change and notifies.
            screenOrientation = newOrientation;

            if (listener != null) {
                listener.onOrientationChange(screenOrientation);
            }
        }
    }

    /**
     * Compares the default display's width and height, so a wider-than-tall display reports
     * Configuration.ORIENTATION_LANDSCAPE and equal sides report ORIENTATION_SQUARE; this is
     * unrelated to the sensor-based enum.
     */
    public static int getScreenOrientation(Activity activity)
    {
        int orientation;
        Display defaultDisplay = activity.getWindowManager().getDefaultDisplay();

        if(defaultDisplay.getWidth() == defaultDisplay.getHeight()){
            orientation = Configuration.ORIENTATION_SQUARE;
        } else{
            if(defaultDisplay.getWidth() < defaultDisplay.getHeight()){
                orientation = Configuration.ORIENTATION_PORTRAIT;
            }else {
                orientation = Configuration.ORIENTATION_LANDSCAPE;
            }
        }
        return orientation;
    }

    public static int getCurrentScreenOrientation(Activity activity) {

        int orientation;
        // Rotation 0 or 90 maps to the normal form of the configured orientation, and 180 or 270
        // to the reversed form; for example, landscape at ROTATION_270 gives
        // SCREEN_ORIENTATION_REVERSE_LANDSCAPE, and any other configuration value gives
        // UNSPECIFIED.
        int rotation = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation();

        switch (activity.getResources().getConfiguration().orientation)
        {
            case Configuration.ORIENTATION_PORTRAIT:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                    orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                else
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
                break;
            case Configuration.ORIENTATION_LANDSCAPE:
                if (rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_90)
                    orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
                else
                    orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
                break;
            default:
                orientation = ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED;
        }

        return orientation;
    }


    public void setListener(OrientationListener listener) {
        this.listener = listener;
    }

    /**
     * Returns the last sensor-derived orientation, or null before any known angle has been
     * reported.
     */
    public ScreenOrientation getScreenOrientation() {
        return screenOrientation;
    }

    public interface OrientationListener {
        void onOrientationChange(ScreenOrientation screenOrientation);
    }
}
