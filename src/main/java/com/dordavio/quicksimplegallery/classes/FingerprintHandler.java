/*
 * Begins a cancellable authentication with this object as the callback, then forwards each
 * callback to the listener as a success or a failure. The listener should be set before startAuth,
 * because callbacks that arrive while it is null are dropped. The cancellation signal is the one
 * piece of state shared between startAuth and cancelAuthentication.
 */
package com.dordavio.quicksimplegallery.classes;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.CancellationSignal;

import androidx.core.app.ActivityCompat;

import com.dordavio.quicksimplegallery.interfaces.FingerprintAuthListener;

/**
 * Listens for one fingerprint authentication and reports its result to the listener. A rejected
 * finger and an error that ends the listening both count as a failure.
 */
public class FingerprintHandler extends FingerprintManager.AuthenticationCallback {
    private Context mContext;
    private CancellationSignal mCancellationSignal;
    private FingerprintAuthListener mFingerprintAuthListener;

    public FingerprintHandler(Context context) {
        mContext = context;
    }

    public void setFingerprintAuthListener(FingerprintAuthListener fingerprintAuthListener) {
        mFingerprintAuthListener = fingerprintAuthListener;
    }

    public void startAuth(FingerprintManager manager, FingerprintManager.CryptoObject cryptoObject) {
        // Without the permission the method returns quietly and no callback ever fires, so the
        // listener hears neither success nor failure.
        if (ActivityCompat.checkSelfPermission(mContext, Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        // A new signal for each attempt, because a signal stays cancelled once cancel() has been
        // called on it.
        mCancellationSignal = new CancellationSignal();
        manager.authenticate(cryptoObject, mCancellationSignal, 0, this, null);
    }

    public void cancelAuthentication() {
        if (mCancellationSignal != null) {
            mCancellationSignal.cancel();
            // Cleared so that a second cancel, or a cancel before any start, does nothing.
            mCancellationSignal = null;
        }
    }

    @Override
    public void onAuthenticationError(int errorCode, CharSequence errString) {
        // The error code and text are not used; every error reaches the listener as a plain
        // failure.
        if (mFingerprintAuthListener != null) {
            mFingerprintAuthListener.onFingerprintAuthFail();
        }
    }

    @Override
    public void onAuthenticationFailed() {
        if (mFingerprintAuthListener != null) {
            mFingerprintAuthListener.onFingerprintAuthFail();
        }
    }

    @Override
    public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
        if (mFingerprintAuthListener != null) {
            mFingerprintAuthListener.onFingerprintAuthSuccess();
        }
    }
}
