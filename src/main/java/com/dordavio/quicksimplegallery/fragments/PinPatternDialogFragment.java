/*
 * Shows a dialog that either creates a new PIN or pattern or checks one the user already set.
 * newInstance stores the mode, the expected password and the PIN-or-pattern choice as arguments.
 * onCreateView reads them and fills a view pager with PinFragment, PatternFragment or both. Those
 * children call back the package-private onPinCreated, onPatternCreated, onPinEntered and
 * onPatternEntered, which notify the registered listener and dismiss the dialog. In checking mode,
 * setupFingerprint can also start fingerprint authentication with a cipher keyed from the Android
 * keystore, and success there counts as a correct entry.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.Manifest;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;

import com.google.android.material.tabs.TabLayout;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.PinPatternTabAdapter;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FingerprintHandler;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.interfaces.FingerprintAuthListener;
import com.dordavio.quicksimplegallery.views.MyViewPager;

import java.io.IOException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.ProviderException;
import java.security.UnrecoverableKeyException;
import java.security.cert.CertificateException;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;

public class PinPatternDialogFragment  extends DialogFragment implements FingerprintAuthListener {
    public static final int MODE_INPUT_NEW_PASSWORD = 1;
    public static final int MODE_GET_CURRENT_PASSWORD = 2;

    /**
     * Chooses whether the checking path compares against a PIN or a pattern; it is read from the
     * arguments in onCreateView.
     */
    private boolean mIsInputPin = true;
    private int mMode = MODE_GET_CURRENT_PASSWORD;

    /**
     * Expected value for checking mode; only the field matching mIsInputPin is filled, and the
     * other stays null.
     */
    private String mCorrectPin = null;
    private String mCorrectPattern = null;

    /**
     * Create mode reports through the new-password listener and checking mode through the existing
     * one. Either may be unset, and then a result only dismisses the dialog.
     */
    private OnNewPinPatternListener mOnNewPinPatternListener = null;
    private OnExistingPinPatternListener mOnExistingPinPatternListener = null;

    /**
     * Key and cipher state for fingerprint authentication, filled by generateKey and then
     * initCipher, in that order.
     */
    private KeyStore mKeyStore;
    private KeyGenerator mKeyGenerator;

    private FingerprintManager.CryptoObject mCryptoObject;
    private FingerprintManager mFingerprintManager;
    private KeyguardManager mKeyguardManager;
    private Cipher mCipher;
    /**
     * Current fingerprint listening session; it is kept so it can be cancelled before a new one
     * starts and when the fragment is destroyed.
     */
    FingerprintHandler mHelper;

    /**
     * A recognized fingerprint has the same effect as a correct PIN or pattern: notify the
     * listener, then dismiss.
     */
    @Override
    public void onFingerprintAuthSuccess() {
        if(mOnExistingPinPatternListener != null){
            mOnExistingPinPatternListener.onPinPatternCorrect();
        }
        dismiss();
    }

    public interface OnNewPinPatternListener {
        void onPinCreated(String pin);
        void onPatternCreated(String pattern);
    }

    public interface OnExistingPinPatternListener {
        void onPinPatternCorrect();
        void onDialogCanceled();
    }

    /**
     * Packs every input into the arguments bundle so the values survive the fragment being
     * recreated; mode should be one of the two MODE constants.
     */
    public static PinPatternDialogFragment newInstance(int mode, String currentPassword, boolean isInputPin) {
        PinPatternDialogFragment pinPatternDialogFragment = new PinPatternDialogFragment();

        Bundle args = new Bundle();
        args.putInt("mode", mode);
        args.putString("currentPassword", currentPassword);
        args.putBoolean("isInputPin", isInputPin);

        pinPatternDialogFragment.setArguments(args);

        return pinPatternDialogFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Retaining the instance keeps the listeners and the fingerprint session across
        // configuration changes.
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Clearing the dismiss message keeps the retained dialog from being closed when its view
        // is torn down on a configuration change.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMode = getArguments().getInt("mode");
        if(mMode == MODE_INPUT_NEW_PASSWORD){
            // Create mode shows a title. Checking mode drops the title bar, which has to be
            // requested before the dialog's content is set, so it is done here in onCreateView.
            getDialog().setTitle(R.string.pinPattern_createNewPinPattern);
        } else {
            getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        }

        mIsInputPin = getArguments().getBoolean("isInputPin");

        if(mIsInputPin){
            mCorrectPin = getArguments().getString("currentPassword");
        } else {
            mCorrectPattern = getArguments().getString("currentPassword");
        }

        View layout = inflater.inflate(R.layout.pin_pattern_dialog, container);

        MyViewPager viewPager = layout.findViewById(R.id.viewPager);
        TabLayout tabLayout = layout.findViewById(R.id.tabLayout);

        PinPatternTabAdapter adapter = new PinPatternTabAdapter(getChildFragmentManager());

        // Checking mode needs only the one input method that was set up, so the tab strip is
        // hidden and the pager holds a single page.
        if(mMode == MODE_GET_CURRENT_PASSWORD){
            tabLayout.setVisibility(View.GONE);

            if(mIsInputPin){
                PinFragment pinFragment = new PinFragment();
                pinFragment.setMode(MODE_GET_CURRENT_PASSWORD);
                adapter.addFragment(pinFragment, CommonFunctions.getString(R.string.pinPattern_pinTab));
            } else {
                PatternFragment patternFragment = new PatternFragment();
                patternFragment.setMode(MODE_GET_CURRENT_PASSWORD);
                adapter.addFragment(patternFragment, CommonFunctions.getString(R.string.pinPattern_patternTab));
            }
        } else {
            // Create mode offers both methods as tabs, PIN first; each child runs its own two-step
            // confirmation.
            PinFragment pinFragment = new PinFragment();
            PatternFragment patternFragment = new PatternFragment();
            pinFragment.setMode(MODE_INPUT_NEW_PASSWORD);
            patternFragment.setMode(MODE_INPUT_NEW_PASSWORD);

            adapter.addFragment(pinFragment, CommonFunctions.getString(R.string.pinPattern_pinTab));
            adapter.addFragment(patternFragment, CommonFunctions.getString(R.string.pinPattern_patternTab));
        }

        viewPager.setAdapter(adapter);
        // Opens on the first page, which is the PIN tab in create mode.
        viewPager.setCurrentItem(0);
        viewPager.setPagingEnabled(false);
        viewPager.setWrapToBiggestChild(true);

        tabLayout.setupWithViewPager(viewPager);

        Button cancelButton = layout.findViewById(R.id.cancelButtonView);
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel dismisses first, then tells only the existing-password listener; a
                // create-mode caller gets no callback.
                dismiss();

                if(mOnExistingPinPatternListener != null){
                    mOnExistingPinPatternListener.onDialogCanceled();
                }
            }
        });

        //setup fingerprint
        setupFingerprint(layout);

        return layout;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Stops any running fingerprint session so it does not outlive the dialog.
        if(mHelper != null)
            mHelper.cancelAuthentication();
    }

    /**
     * A failed fingerprint read leaves the dialog open for another try or for manual entry.
     */
    @Override
    public void onFingerprintAuthFail() {

    }

    @Override
    public void onResume() {
        super.onResume();
    }

    //Called from PinFragment
    void onPinCreated(String pin){
        // Reached only after the PIN child has matched both entries; the PIN string is passed on
        // unchanged.
        if(mOnNewPinPatternListener != null){
            mOnNewPinPatternListener.onPinCreated(pin);
        }
        dismiss();
    }

    //Called from PatternFragment
    void onPatternCreated(String pattern){
        if(mOnNewPinPatternListener != null){
            mOnNewPinPatternListener.onPatternCreated(pattern);
        }
        dismiss();
    }

    //Called from PinFragment
    void onPinEntered(String pin){
        // Compares against the PIN from the arguments. A wrong PIN only shows a message and leaves
        // the dialog open, and the PIN child clears its keypad right after this returns.
        if(mCorrectPin.equals(pin)){
            if(mOnExistingPinPatternListener != null){
                mOnExistingPinPatternListener.onPinPatternCorrect();
            }

            dismiss();
        } else {
            Toast.makeText(getActivity(), R.string.pinPattern_WrongPin, Toast.LENGTH_LONG).show();
        }
    }

    //Called from PatternFragment
    void onPatternEntered(String pattern){
        // Same flow as onPinEntered, comparing the digit strings built by PatternFragment, such as
        // "159".
        if(mCorrectPattern.equals(pattern)){
            if(mOnExistingPinPatternListener != null){
                mOnExistingPinPatternListener.onPinPatternCorrect();
            }

            dismiss();
        } else {
            Toast.makeText(getActivity(), R.string.pinPattern_WrongPattern, Toast.LENGTH_LONG).show();
        }
    }

    public void setOnNewPinPatternListener(OnNewPinPatternListener onNewPinPatternListener){
        mOnNewPinPatternListener = onNewPinPatternListener;
    }

    public void setOnExistingPinPatternListener(OnExistingPinPatternListener onExistingPinPatternListener){
        mOnExistingPinPatternListener = onExistingPinPatternListener;
    }

    /**
     * Returns false and leaves fingerprint unused when the global setting is off, in create mode,
     * or when the device has no fingerprint service, no sensor, no permission or no enrolled
     * fingerprints; the last three also set a status message. Otherwise it builds the key and
     * cipher, starts listening, and shows the fingerprint row unless key generation failed.
     */
    protected boolean setupFingerprint(View layout){
        if(!Globals.useFingerprintSensor) {
            return false;
        }

        if(mMode == MODE_INPUT_NEW_PASSWORD){
            return false;
        }

        // setupFingerprint runs on every view creation, so these services are fetched again each
        // time.
        mKeyguardManager = (KeyguardManager) getActivity().getSystemService(Context.KEYGUARD_SERVICE);
        mFingerprintManager = (FingerprintManager) getActivity().getSystemService(Context.FINGERPRINT_SERVICE);

        //disable fingerprint method
        if(mFingerprintManager == null){
            return false;
        }

        TextView fingerprintStatusTextView = layout.findViewById(R.id.fingerprintStatusTextView);

        ImageView fingerprintImageView = layout.findViewById(R.id.fingerprintImageView);
        Drawable fingerprintIcon = SvgIconManager.getSvgIcon(getActivity(), R.raw.svg_fingerprint, 0xFFAAAAAA, (int)CommonFunctions.getPixelsFromDip(15));
        fingerprintImageView.setImageDrawable(fingerprintIcon);

        if (!mFingerprintManager.isHardwareDetected()) {
            fingerprintStatusTextView.setText(R.string.pinPattern_deviceDoesNotSupportFingerprintAuthentication);

            return false;
        }

        // The USE_FINGERPRINT permission is checked at runtime before the manager is used for
        // enrolment checks or authentication.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
            fingerprintStatusTextView.setText(R.string.pinPattern_setupFingerprint);
            return false;
        }

        if (!mFingerprintManager.hasEnrolledFingerprints()) {
            fingerprintStatusTextView.setText(R.string.pinPattern_setupFingerprint);
            return false;
        }

        boolean failedFingerprintCrypto = false;
        try {
            generateKey();
            // A false result, which comes from a permanently invalidated key, skips starting
            // authentication; the row below is still shown and true is returned.
            boolean cipherInitialized = initCipher();

            if (cipherInitialized) {
                mCryptoObject = new FingerprintManager.CryptoObject(mCipher);

                // Cancelling the previous session first keeps two listeners from running when the
                // view is rebuilt.
                if(mHelper != null)
                    mHelper.cancelAuthentication();
                mHelper = new FingerprintHandler(getActivity());
                mHelper.setFingerprintAuthListener(this);
                mHelper.startAuth(mFingerprintManager, mCryptoObject);
            }
        } catch (FingerprintException e){
            e.printStackTrace();
            failedFingerprintCrypto = true;
        }

        // Only failures from generateKey set the flag; errors inside initCipher surface as
        // RuntimeException and are not caught here.
        if(Globals.useFingerprintSensor && !failedFingerprintCrypto){
            LinearLayout fingerprintLinearLayout = layout.findViewById(R.id.fingerprintLinearLayout);
            fingerprintLinearLayout.setVisibility(View.VISIBLE);
        }

        return true;
    }

    /**
     * Creates an AES key in the Android keystore under a fixed alias, for CBC with PKCS7 padding.
     * Because user authentication is required, a cipher using the key works only once a
     * fingerprint authenticates it. Every checked failure is wrapped in FingerprintException, so
     * setupFingerprint catches a single type.
     */
    private void generateKey() throws FingerprintException {
        try {
            mKeyStore = KeyStore.getInstance("AndroidKeyStore");
            mKeyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");

            // A keystore instance must be loaded before use; null means no input stream and no
            // password.
            mKeyStore.load(null);

            mKeyGenerator.init(
                    new KeyGenParameterSpec.Builder("SimpleQuickGalleryFingerprintKey",
                            KeyProperties.PURPOSE_ENCRYPT |
                                    KeyProperties.PURPOSE_DECRYPT)
                            .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                            .setUserAuthenticationRequired(true)
                            .setEncryptionPaddings(
                                    KeyProperties.ENCRYPTION_PADDING_PKCS7)
                            .build());

            mKeyGenerator.generateKey();
        } catch (ProviderException
                | KeyStoreException
                | NoSuchAlgorithmException
                | NoSuchProviderException
                | InvalidAlgorithmParameterException
                | CertificateException
                | IOException exc) {
            exc.printStackTrace();
            throw new FingerprintException(exc);
        }
    }

    /**
     * Builds the transformation AES/CBC/PKCS7Padding from the keystore constants, looks up the key
     * that generateKey stored under the same alias, and prepares it for encryption; this cipher is
     * what the fingerprint scan unlocks. A permanently invalidated key, as after the enrolled
     * fingerprints change, returns false, and any other failure becomes a RuntimeException.
     */
    public boolean initCipher() {
        try {
            mCipher = Cipher.getInstance(
                    KeyProperties.KEY_ALGORITHM_AES + "/"
                            + KeyProperties.BLOCK_MODE_CBC + "/"
                            + KeyProperties.ENCRYPTION_PADDING_PKCS7);
        } catch (NoSuchAlgorithmException
                | NoSuchPaddingException e) {
            throw new RuntimeException("Failed to get Cipher", e);
        }

        try {
            mKeyStore.load(null);
            SecretKey key = (SecretKey) mKeyStore.getKey("SimpleQuickGalleryFingerprintKey",
                    null);
            mCipher.init(Cipher.ENCRYPT_MODE, key);

            return true;
        } catch (KeyPermanentlyInvalidatedException e) {
            return false;
        } catch (KeyStoreException
                | CertificateException
                | UnrecoverableKeyException
                | IOException
                | NoSuchAlgorithmException
                | InvalidKeyException e) {
            throw new RuntimeException("Failed to init Cipher", e);
        }
    }

    /**
     * Checked wrapper that lets setupFingerprint handle every key-generation failure the same way.
     */
    private class FingerprintException extends Exception {

        public FingerprintException(Exception e) {
            super(e);
        }
    }
}
