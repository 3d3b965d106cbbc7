// Stand-in for PinLockView (com.andrognito.pinlockview), as the app's copy has it: a PIN pad with keys
// 0-9, delete and check. Each change is reported through the listener; a PIN of the full length is
// reported through onComplete, and the check key reports a full PIN through onCheckClicked. The attached
// IndicatorDots fill as digits are typed. The keys are built in code; it uses no library resources.
package com.andrognito.pinlockview;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.Button;
import android.widget.LinearLayout;

public class PinLockView extends LinearLayout {
    // The library's default PIN length.
    private static final int PIN_LENGTH = 4;
    private static final String DELETE_KEY = "\u232B";
    private static final String CHECK_KEY = "\u2713";
    private static final String[][] KEYS = {
            {"1", "2", "3"},
            {"4", "5", "6"},
            {"7", "8", "9"},
            {DELETE_KEY, "0", CHECK_KEY}};

    private String mPin = "";
    private IndicatorDots mIndicatorDots;
    private PinLockListener mPinLockListener;

    public PinLockView(Context context) {
        this(context, null);
    }

    public PinLockView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        for (String[] row : KEYS) {
            LinearLayout rowLayout = new LinearLayout(context);
            rowLayout.setOrientation(HORIZONTAL);
            for (String key : row) {
                Button button = new Button(context);
                button.setText(key);
                button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 24);
                if (key.equals(DELETE_KEY))
                    button.setContentDescription("Delete");
                else if (key.equals(CHECK_KEY))
                    button.setContentDescription("Done");
                button.setOnClickListener(v -> onKey(key));
                rowLayout.addView(button, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
            }
            addView(rowLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1));
        }
    }

    private void onKey(String key) {
        if (key.equals(CHECK_KEY)) {
            if (mPin.length() == PIN_LENGTH && mPinLockListener != null)
                mPinLockListener.onCheckClicked(mPin);
        } else if (key.equals(DELETE_KEY)) {
            if (mPin.isEmpty())
                return;
            setPin(mPin.substring(0, mPin.length() - 1));
            if (mPinLockListener != null) {
                if (mPin.isEmpty())
                    mPinLockListener.onEmpty();
                else
                    mPinLockListener.onPinChange(mPin.length(), mPin);
            }
        } else if (mPin.length() < PIN_LENGTH) {
            setPin(mPin + key);
            if (mPinLockListener != null) {
                if (mPin.length() == PIN_LENGTH)
                    mPinLockListener.onComplete(mPin);
                else
                    mPinLockListener.onPinChange(mPin.length(), mPin);
            }
        }
    }

    private void setPin(String pin) {
        mPin = pin;
        if (mIndicatorDots != null)
            mIndicatorDots.updateDots(mPin.length());
    }

    public void attachIndicatorDots(IndicatorDots indicatorDots) {
        mIndicatorDots = indicatorDots;
        mIndicatorDots.setPinLength(PIN_LENGTH);
        mIndicatorDots.updateDots(mPin.length());
    }

    public void setPinLockListener(PinLockListener pinLockListener) {
        mPinLockListener = pinLockListener;
    }

    public void resetPinLockView() {
        setPin("");
    }
}
