/*
 * Turns accelerometer tilt into a small x/y translation for a parallax effect. Each reading is
 * smoothed by a low-pass filter, compared with the first smoothed reading as a baseline and scaled
 * by the movement multiplier, and the public mTranslationX/Y then step at most one pixel per event
 * toward that target. After every accelerometer event a local broadcast is sent so that receivers
 * can reread the translation. init must run before registering, since registration uses the sensor
 * manager and the sensor that init looks up.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.dordavio.quicksimplegallery.Globals;

public class Parallax implements SensorEventListener {

    public static final int DEFAULT_MOVEMENT_MULTIPLIER = 3;
    public static final int DEFAULT_MIN_MOVED_PIXELS = 1;
    private static final int DEFAULT_SENSOR_DELAY = 0;
    private static final float DEFAULT_MIN_SENSIBILITY = 0;

    private Sensor mAccelerometer;
    private SensorManager mSensorManager;

    private float mSensorX;
    private float mSensorY;
    private Float mPreviousSensorY;
    private Float mPreviousSensorX;
    private Float mFirstSensorX;
    private Float mFirstSensorY;

    private float mMovementMultiplier = DEFAULT_MOVEMENT_MULTIPLIER;
    private int mSensorDelay = DEFAULT_SENSOR_DELAY;
    private int mMinMovedPixelsToUpdate = DEFAULT_MIN_MOVED_PIXELS;
    private float mMinSensibility = DEFAULT_MIN_SENSIBILITY;

    public float mTranslationX = 0;
    public float mTranslationY = 0;

    private Context mContext;

    /**
     * Seeded with the first raw reading, and that value becomes the baseline.
     */
    float[] mGravSensorVals = new float[2];
    /**
     * Scratch buffer for the latest raw x and y, overwritten on each event before filtering.
     */
    float[] mTmpSensorVals = new float[2];
    static final float ALPHA = 0.05f; // smoothing factor of the low-pass filter


    public enum SensorDelay {
        FASTEST,
        GAME,
        UI,
        NORMAL,
    }

    public Parallax(Context context) {
        super();
        mContext = context;
    }


    public void init() {
        mSensorManager = (SensorManager) mContext.getSystemService(Context.SENSOR_SERVICE);
        mAccelerometer = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

    }

    private void setNewPosition() {
        // The target offset is baseline minus current, scaled and truncated toward zero; baseline
        // 0, reading -1.2 and multiplier 3 give 3.6, so tx is 3.
        int tx = (int) ((mFirstSensorX - mSensorX) * mMovementMultiplier);
        int ty = (int) ((mFirstSensorY - mSensorY) * mMovementMultiplier);

        calculateTranslationX(tx);
        calculateTranslationY(ty);
    }

    private void calculateTranslationX(int tx) {
        // Moves only one pixel per call, and only when the target is more than
        // mMinMovedPixelsToUpdate away, so the view eases toward tx; from 0 with tx 5 and minimum
        // 1 the next value is 1.
        if (mTranslationX + mMinMovedPixelsToUpdate < tx) {
            mTranslationX = mTranslationX + 1;
        } else if (mTranslationX - mMinMovedPixelsToUpdate > tx) {
            mTranslationX = mTranslationX - 1;
        }
    }

    private void calculateTranslationY(int ty) {
        if (mTranslationY + mMinMovedPixelsToUpdate < ty) {
            mTranslationY = mTranslationY + 1;
        } else if (mTranslationY - mMinMovedPixelsToUpdate > ty) {
            mTranslationY = mTranslationY - 1;
        }
    }



    // Low-pass filter that smooths the accelerometer values in place
    protected float[] lowPass(float[] input, float[] accelVals) {
        // Blends each value ALPHA of the way toward the new input, in place; moving from 0 toward
        // 10 gives 0.5. With a null buffer the raw input passes through unfiltered.
        if ( accelVals == null ) {
            return input;
        }
        for ( int i=0; i<input.length; i++ ) {
            accelVals[i] = accelVals[i] + ALPHA * (input[i] - accelVals[i]);
        }
        return accelVals;
    }



    @Override
    public void onSensorChanged(SensorEvent event) {
        if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            mTmpSensorVals[0] = event.values[0];
            mTmpSensorVals[1] = event.values[1];
            if (mFirstSensorX == null) {
                mGravSensorVals[0] = event.values[0];
                mGravSensorVals[1] = event.values[1];
            }
            mGravSensorVals = lowPass(mTmpSensorVals, mGravSensorVals);

            mSensorX = mGravSensorVals[0];
            mSensorY = -mGravSensorVals[1];

            manageSensorValues();

            // Sent on every accelerometer event, even when the translation did not change.
            Intent localIntent = new Intent("com.dordavio.quicksimplegallery.paralaxchanged");

            // Broadcasts the Intent to receivers in this app.
            LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(localIntent);

        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    private void manageSensorValues() {
        if (mFirstSensorX == null) {
            setFirstSensorValues();
        }

        // The first event always updates because no previous reading exists; later ones update
        // only when either axis has moved beyond mMinSensibility, which at its default of 0 means
        // any change at all.
        if (mPreviousSensorX == null || isSensorValuesMovedEnough()) {
            setNewPosition();
            setPreviousSensorValues();
        }
    }

    private void setFirstSensorValues() {
        mFirstSensorX = mSensorX;
        mFirstSensorY = mSensorY;
    }

    private void setPreviousSensorValues() {
        mPreviousSensorX = mSensorX;
        mPreviousSensorY = mSensorY;
    }

    private boolean isSensorValuesMovedEnough() {
        return mSensorX > mPreviousSensorX + mMinSensibility ||
                mSensorX < mPreviousSensorX - mMinSensibility ||
                mSensorY > mPreviousSensorY + mMinSensibility ||
                mSensorY < mPreviousSensorY - mMinSensibility;
    }

    public void registerSensorListener() {
        mSensorManager.registerListener(this, mAccelerometer, mSensorDelay);
    }

    /**
     * Stores the chosen delay, which also applies to later calls of the no-argument overload, then
     * registers.
     */
    public void registerSensorListener(SensorDelay sensorDelay) {
        switch (sensorDelay) {
            case FASTEST:
                mSensorDelay = SensorManager.SENSOR_DELAY_FASTEST;
                break;
            case GAME:
                mSensorDelay = SensorManager.SENSOR_DELAY_GAME;
                break;
            case UI:
                mSensorDelay = SensorManager.SENSOR_DELAY_UI;
                break;
            case NORMAL:
                mSensorDelay = SensorManager.SENSOR_DELAY_NORMAL;
                break;
        }
        registerSensorListener();
    }

    public void unregisterSensorListener() {
        mSensorManager.unregisterListener(this);
    }

    public void setMovementMultiplier(float movementMultiplier) {
        mMovementMultiplier = movementMultiplier;
    }

    public void setMinimumMovedPixelsToUpdate(int minMovedPixelsToUpdate) {
        mMinMovedPixelsToUpdate = minMovedPixelsToUpdate;
    }

    public void setMinimumSensibility(int minSensibility) {
        mMinSensibility = minSensibility;
    }
}
