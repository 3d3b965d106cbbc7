/*
 * Collects an unlock pattern on a 3x3 grid and hands it to the enclosing PinPatternDialogFragment
 * as a string of digits. Each completed drawing goes through onComplete, where
 * getStringFromPattern turns the dots into digits and mMode chooses the path. When checking an
 * existing password, one drawing is forwarded at once. When creating one, mInputState moves to a
 * confirmation step, and only a second drawing equal to the first is forwarded; a mismatch returns
 * to the first step. setMode must be called before the view is created for the chosen path to
 * apply.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.andrognito.patternlockview.PatternLockView;
import com.andrognito.patternlockview.listener.PatternLockViewListener;
import com.dordavio.quicksimplegallery.R;

import java.util.List;

public class PatternFragment extends Fragment {
    private static final int STATE_INPUTTING_FIRST_PATTERN = 1;
    private static final int STATE_INPUTTING_CONFIRMATION_PATTERN = 2;
    private TextView mDescriptionView;
    /**
     * Which of the two drawings the next completion fills; onComplete switches it, and the prompt
     * text follows it.
     */
    int mInputState = STATE_INPUTTING_FIRST_PATTERN;
    PatternLockView mPatternLockView;
    String mFirstPattern;
    String mSecondPattern;

    /**
     * Defaults to checking an existing password; the parent dialog overrides it through setMode
     * right after construction.
     */
    int mMode = PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.pattern_fragment, container, false);

        mPatternLockView = layout.findViewById(R.id.patternLockView);
        mPatternLockView.addPatternLockListener(new PatternLockViewListener() {
            @Override
            public void onStarted() {

            }

            @Override
            public void onProgress(List<PatternLockView.Dot> progressPattern) {

            }

            @Override
            public void onComplete(List<PatternLockView.Dot> pattern) {
                // Only the two known states are handled, and the confirmation step is reached only
                // in create mode.
                if(mInputState == STATE_INPUTTING_FIRST_PATTERN){
                    mFirstPattern = getStringFromPattern(pattern);
                    if(mMode == PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD){
                        // Clearing before forwarding leaves an empty grid, so after a wrong
                        // pattern the user can draw again without clearing it by hand.
                        mPatternLockView.clearPattern();
                        onPatternEntered(mFirstPattern);
                    } else {
                        mPatternLockView.clearPattern();
                        mInputState = STATE_INPUTTING_CONFIRMATION_PATTERN;
                        setSecondDescription();
                    }
                } else if(mInputState == STATE_INPUTTING_CONFIRMATION_PATTERN){
                    mSecondPattern = getStringFromPattern(pattern);

                    // Digit strings compare by value, so only the same dots in the same order
                    // match; for example, 1-5-9 and 9-5-1 differ.
                    if(mSecondPattern.equals(mFirstPattern)){
                        onPatternCreated(mSecondPattern);
                    } else {
                        // A mismatch discards both steps: the next drawing overwrites
                        // mFirstPattern and must be confirmed again.
                        mInputState = STATE_INPUTTING_FIRST_PATTERN;
                        mPatternLockView.clearPattern();
                        setFirstDescription();
                    }
                }
            }

            @Override
            public void onCleared() {

            }
        });

        mDescriptionView = layout.findViewById(R.id.descriptionTextView);
        // Only the first-step prompt is set here; a view built while in the confirmation step
        // keeps the text from the layout.
        if(mInputState == STATE_INPUTTING_FIRST_PATTERN){
            mDescriptionView.setText(R.string.pinPattern_inputPattern);
        }

        return layout;
    }

    private void setFirstDescription(){
        mDescriptionView.setText(R.string.pinPattern_inputPattern);
    }

    private void setSecondDescription(){
        mDescriptionView.setText(R.string.pinPattern_inputPatternAgain);
    }

    public void setMode(int mode){
        this.mMode = mode;
    }

    /**
     * Forwarding happens only when the parent is a PinPatternDialogFragment; any other host gets
     * nothing.
     */
    private void onPatternCreated(String pattern){
        Fragment fragment = getParentFragment();
        if(fragment instanceof PinPatternDialogFragment){
            ((PinPatternDialogFragment) fragment).onPatternCreated(pattern);
        }
    }

    private void onPatternEntered(String pattern){
        Fragment fragment = getParentFragment();
        if(fragment instanceof PinPatternDialogFragment){
            ((PinPatternDialogFragment) fragment).onPatternEntered(pattern);
        }
    }

    /**
     * Numbers the grid row by row from 1 to 9, so each dot adds the digit row*3+column+1; dots
     * (0,0), (1,1), (2,2) give "159". An empty list gives an empty string, and a dot outside rows
     * and columns 0 to 2 adds nothing.
     */
    private String getStringFromPattern(List<PatternLockView.Dot> pattern){
        String patternString = "";

        for(PatternLockView.Dot p : pattern){
            if(p.getRow() == 0 && p.getColumn() == 0)
                patternString += "1";

            if(p.getRow() == 0 && p.getColumn() == 1)
                patternString += "2";

            if(p.getRow() == 0 && p.getColumn() == 2)
                patternString += "3";

            if(p.getRow() == 1 && p.getColumn() == 0)
                patternString += "4";

            if(p.getRow() == 1 && p.getColumn() == 1)
                patternString += "5";

            if(p.getRow() == 1 && p.getColumn() == 2)
                patternString += "6";

            if(p.getRow() == 2 && p.getColumn() == 0)
                patternString += "7";

            if(p.getRow() == 2 && p.getColumn() == 1)
                patternString += "8";

            if(p.getRow() == 2 && p.getColumn() == 2)
                patternString += "9";
        }

        return patternString;
    }
}
