/*
 * Receives the outcome of fingerprint authentication, either failure or success.
 */
package com.dordavio.quicksimplegallery.interfaces;

public interface FingerprintAuthListener {
    void onFingerprintAuthFail();
    void onFingerprintAuthSuccess();
}
