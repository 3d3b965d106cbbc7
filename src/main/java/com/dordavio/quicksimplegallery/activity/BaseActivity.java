package com.dordavio.quicksimplegallery.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.format.DateUtils;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.database.DatabaseWrapper;
import com.dordavio.quicksimplegallery.fragments.PinPatternDialogFragment;
import com.dordavio.quicksimplegallery.infoPanel.InfoPanelManager;
import com.dordavio.quicksimplegallery.services.RecycleBinCleanerService;

/**
 * Base of every screen. Whichever screen the app is entered through does the start-up work once
 * per application, then every screen takes the chosen theme.
 */
public class BaseActivity extends AppCompatActivity {
    public static final int PICK_INTENT_NO = 0;
    public static final int PICK_INTENT_SINGLE = 1;
    public static final int PICK_INTENT_MULTIPLE = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        boolean isFirstScreen = Globals.mApplicationContext != getApplicationContext();
        if (isFirstScreen)
            initApplication(getApplicationContext());
        setTheme(ThemeManager.getThemeResourceId());
        super.onCreate(savedInstanceState);

        if (isFirstScreen) {
            // Without the permission the scan finds nothing; a grant restarts it (onRequestPermissionsResult).
            CommonFunctions.askForWriteExternalStoragePermissions(this);
            Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
            // Once a day the recycle bin drops what it has kept longer than the retention period.
            if (System.currentTimeMillis() - Globals.lastRecycleBinClearDate > DateUtils.DAY_IN_MILLIS) {
                Globals.lastRecycleBinClearDate = System.currentTimeMillis();
                CommonFunctions.savePreferences(this);
                startService(new Intent(this, RecycleBinCleanerService.class));
            }
        }
        if (Globals.usePinPatternProtection && Globals.protectWholeApp && !Globals.mAppIsUnlocked)
            askToUnlockApp();
    }

    /**
     * The layout's toolbar (toolbarAB) becomes the action bar, in the theme's toolbar colour.
     */
    void setUpToolbar() {
        Toolbar toolbar = findViewById(R.id.toolbarAB);
        setSupportActionBar(toolbar);
        CommonFunctions.setToolbarBackground(toolbar, this);
    }

    /**
     * The whole-app lock: the PIN or pattern opens the app for the rest of its run, cancelling leaves it.
     */
    void askToUnlockApp() {
        PinPatternDialogFragment dialog = PinPatternDialogFragment.newInstance(PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD, Globals.currentProtectionString, Globals.isUsingPin);
        dialog.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
            @Override
            public void onPinPatternCorrect() {
                Globals.mAppIsUnlocked = true;
            }

            @Override
            public void onDialogCanceled() {
                finish();
            }
        });
        dialog.setCancelable(false);
        dialog.show(getSupportFragmentManager(), "pinPatternDialog");
    }

    static void initApplication(Context context) {
        Globals.mApplicationContext = context;
        Globals.mDatabaseWrapper = new DatabaseWrapper(Globals.getFullDBPath(context));
        Globals.mDateFormatter = android.text.format.DateFormat.getDateFormat(context);
        CommonFunctions.loadPreferences();
        CommonFunctions.loadDefaultSharedPreferences();
        Globals.mDatabaseWrapper.reloadPinnedFolders();
        Globals.mDatabaseWrapper.reloadLockedFolders();
        InfoPanelManager.init();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        CommonFunctions.onRequestPermissionsResult(requestCode, permissions, grantResults, this, getSupportFragmentManager());
    }
}
