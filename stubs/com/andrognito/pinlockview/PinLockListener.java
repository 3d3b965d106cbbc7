// Stand-in for PinLockView's PinLockListener (com.andrognito.pinlockview, as the app's copy has it, with
// a check key): told of each change of the entered PIN, of a full PIN and of the check key.
package com.andrognito.pinlockview;

public interface PinLockListener {
    void onComplete(String pin);

    void onCheckClicked(String pin);

    void onEmpty();

    void onPinChange(int pinLength, String intermediatePin);
}
