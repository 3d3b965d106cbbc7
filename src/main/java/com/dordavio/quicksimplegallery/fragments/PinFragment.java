/*
 * Collects a PIN on a keypad with indicator dots and hands it to the enclosing
 * PinPatternDialogFragment. When checking an existing password, onComplete forwards the PIN as
 * soon as it reaches full length and then clears the keypad. The check button drives a two-step
 * entry: the first press stores the PIN and asks for it again, the second forwards it only if both
 * entries match, and a mismatch restarts from the first step. setMode must run before input begins
 * for onComplete to take the checking path.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andrognito.pinlockview.IndicatorDots;
import com.andrognito.pinlockview.PinLockListener;
import com.andrognito.pinlockview.PinLockView;
import com.dordavio.quicksimplegallery.R;

public class PinFragment extends Fragment {
    private static final int STATE_INPUTTING_FIRST_PIN = 1;
    private static final int STATE_INPUTTING_CONFIRMATION_PIN = 2;
    TextView mDescriptionView;
    PinLockView mPinLockView;
    int mInputState = STATE_INPUTTING_FIRST_PIN;
    /**
     * Defaults to creating a new password, unlike PatternFragment; the parent dialog sets it
     * explicitly in either case.
     */
    int mMode = PinPatternDialogFragment.MODE_INPUT_NEW_PASSWORD;

    /**
     * Hold the two check-button entries; mFirstPin is overwritten on each new first step.
     */
    String mFirstPin = "";
    String mSecondPin ="";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.pin_fragment, container, false);

        IndicatorDots indicatorDots = layout.findViewById(R.id.indicatorDots);
        mPinLockView = layout.findViewById(R.id.pinLockView);
        mPinLockView.attachIndicatorDots(indicatorDots);

        mPinLockView.setPinLockListener(new PinLockListener() {
            @Override
            public void onComplete(String pin) {
                if(mMode == PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD) {
                    onPinEntered(pin);
                    // Resetting after forwarding leaves a blank keypad, so a wrong PIN can be
                    // retried straight away.
                    resetPinLockView();
                }
            }

            @Override public void onCheckClicked(String pin) {
                if (mInputState == STATE_INPUTTING_FIRST_PIN) {
                    mFirstPin = pin;
                    mInputState = STATE_INPUTTING_CONFIRMATION_PIN;
                    setSecondDescription();
                    resetPinLockView();
                }else {
                    mSecondPin = pin;
                    // Equal strings pass, for example 1234 twice; 1234 followed by 4321 restarts
                    // the two steps.
                    if (mSecondPin.equals(mFirstPin)) {
                        onPinCreated(pin);
                    } else{
                        mInputState = STATE_INPUTTING_FIRST_PIN;
                        setFirstDescription();
                        resetPinLockView();
                    }
                }
            }

            @Override public void onEmpty() { }
            @Override public void onPinChange(int pinLength, String intermediatePin) { }
        });


        mDescriptionView = layout.findViewById(R.id.descriptionTextView);

        // Only the first-step prompt is set here; a view built during the confirmation step keeps
        // the layout's text.
        if(mInputState == STATE_INPUTTING_FIRST_PIN){
            mDescriptionView.setText(R.string.pinPattern_inputPin);
        }

        return layout;
    }

    private void setFirstDescription(){
        mDescriptionView.setText(R.string.pinPattern_inputPin);
    }

    private void setSecondDescription(){
        mDescriptionView.setText(R.string.pinPattern_inputPinAgain);
    }

    private void resetPinLockView(){
        mPinLockView.resetPinLockView();
    }

    public void setMode(int mode){
        this.mMode = mode;
    }

    void onPinCreated(String pin){
        Fragment fragment = getParentFragment();
        if(fragment instanceof PinPatternDialogFragment){
            ((PinPatternDialogFragment) fragment).onPinCreated(pin);
        }
    }

    void onPinEntered(String pin){
        Fragment fragment = getParentFragment();
        if(fragment instanceof PinPatternDialogFragment){
            ((PinPatternDialogFragment) fragment).onPinEntered(pin);
        }
    }
}
