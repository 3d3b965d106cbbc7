/*
 * Lets the user edit either the included-folders list or the excluded-folders list, chosen by the
 * "isIncludedFolders" intent extra, which defaults to included. The floating button adds a folder.
 * In excluded mode it uses the app's own picker, handled in onActivityResult. In included mode it
 * uses the system document-tree picker, handled by mActivityLauncher. The adapter holds the
 * working list, loaded from the database in onCreate and written back in onDestroy. Checkboxes
 * write straight into Globals fields and persist them at once.
 */
package com.dordavio.quicksimplegallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.DocumentsContract;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.IncludedExcludedFoldersAdapter;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.PreferencesManager;
import com.dordavio.quicksimplegallery.classes.StorageUtils;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.database.DatabaseCreator;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;

import java.util.ArrayList;

public class IncludedExcludedFoldersActivity extends BaseActivity {
    boolean mIsIncludedFolders = true;
    public IncludedExcludedFoldersAdapter mAdapter;
    RecyclerView mRecyclerView;
    CheckBox mIgnoreCommonNotWantedFoldersCheckBox, mIgnoreFilesStartingWithDotCheckBox;
    FloatingActionButton mFloatingActionButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_included_excluded_folders);
        if (getIntent() != null && getIntent().getExtras() != null)
            mIsIncludedFolders = getIntent().getExtras().getBoolean("isIncludedFolders", true);

        Toolbar toolbar = findViewById(R.id.toolbarAB);
        setSupportActionBar(toolbar);
        CommonFunctions.setToolbarBackground(toolbar, this);

        // The same screen serves both lists, so the title and the two mode-specific sections below
        // are chosen from mIsIncludedFolders.
        setTitle(mIsIncludedFolders ? R.string.includedFolders_titleIncluded : R.string.includedFolders_titleExcluded);

        LinearLayout excludedFoldersSettingsLinearLayout = findViewById(R.id.excludedFoldersSettingsLinearLayout);
        if (mIsIncludedFolders) excludedFoldersSettingsLinearLayout.setVisibility(View.GONE);

        LinearLayout additionalIncludedFoldersLinearLayout = findViewById(R.id.additionalIncludedFoldersLinearLayout);
        if (!mIsIncludedFolders) additionalIncludedFoldersLinearLayout.setVisibility(View.GONE);

        mFloatingActionButton = findViewById(R.id.floatingActionButton);
        mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getAccentColor(this)));
        BitmapDrawable bitmapDrawable = SvgIconManager.getSvgIcon(this, R.raw.svg_add, Color.WHITE);
        mFloatingActionButton.setImageDrawable(bitmapDrawable);
        mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Excluded folders are picked as plain paths, while included folders go through
                // the storage access framework so that a persistable tree permission can be taken
                // on the result.
                if (!mIsIncludedFolders) {
                    Intent i = new Intent(IncludedExcludedFoldersActivity.this, FileFolderPickerActivity.class);
                    IncludedExcludedFoldersActivity.this.startActivityForResult(i, Globals.ACTIVITY_REQUEST_PICK_FOLDER);
                } else {
                    Intent i = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
                    // Opens the system picker at the internal storage root instead of wherever it
                    // last was.
                    i.putExtra(DocumentsContract.EXTRA_INITIAL_URI, FolderPermissionsHelper.getExactUriForFolderPath(StorageUtils.getInternalStorageRoot()));
                    mActivityLauncher.launch(i);
                }
            }
        });

        mRecyclerView = findViewById(R.id.mainRecyclerView);

        CheckBox removeDuplicatedFoldersCheckBox = findViewById(R.id.removeDuplicatedFoldersCheckBox);
        // The initial state is set before the listener is attached, so loading the saved value
        // does not trigger a save.
        removeDuplicatedFoldersCheckBox.setChecked(Globals.removeDuplicatedFolders);
        removeDuplicatedFoldersCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Globals.removeDuplicatedFolders = isChecked;
                PreferencesManager.saveRemoveDuplicatedFoldersToPreferences();
            }
        });

        // The adapter gets the permissions launcher so that its rows can re-request tree access,
        // with the result handled by mFolderPermissionsChangedActivityLauncher.
        mAdapter = new IncludedExcludedFoldersAdapter(this, mFolderPermissionsChangedActivityLauncher, mIsIncludedFolders);
        if (mIsIncludedFolders) {
            // The first argument selects the included list here and the excluded list in the else
            // branch, and it matches the flag passed to updateIncludedExcludedFolders in
            // onDestroy.
            ArrayList<DatabaseCreator.TableIncludedExcludedFolder> items = Globals.mDatabaseWrapper.getIncludedExcludedFoldersFromDB(true, true, true);
            mAdapter.setIncludedExcludedFolderItems(items);
        } else {
            ArrayList<DatabaseCreator.TableIncludedExcludedFolder> items = Globals.mDatabaseWrapper.getIncludedExcludedFoldersFromDB(false, true, true);
            mAdapter.setIncludedExcludedFolderItems(items);
        }

        mIgnoreCommonNotWantedFoldersCheckBox = findViewById(R.id.ignoreCommonNotWantedFoldersCheckBox);
        mIgnoreFilesStartingWithDotCheckBox = findViewById(R.id.ignoreFilesStartingWithDotCheckBox);
        // Both checkboxes are initialised before their listeners are set, for the same reason as
        // the duplicate-folders box.
        mIgnoreCommonNotWantedFoldersCheckBox.setChecked(Globals.ignoreCommonNotWantedFolders);
        mIgnoreFilesStartingWithDotCheckBox.setChecked(Globals.ignoreFilesStartingWithDot);
        mIgnoreCommonNotWantedFoldersCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            Globals.ignoreCommonNotWantedFolders = mIgnoreCommonNotWantedFoldersCheckBox.isChecked();
            CommonFunctions.savePreferences(this);
        });
        mIgnoreFilesStartingWithDotCheckBox.setOnCheckedChangeListener((compoundButton, b) -> {
            Globals.ignoreFilesStartingWithDot = mIgnoreFilesStartingWithDotCheckBox.isChecked();
            CommonFunctions.savePreferences(this);
        });

        // A one-column grid behaves as a vertical list.
        mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
        mRecyclerView.setHasFixedSize(true);
        mRecyclerView.setAdapter(mAdapter);

        BitmapDrawable drawable = SvgIconManager.getSvgIcon(this, R.raw.svg_folder, Globals.mThemeItems.getToolbarIconColor(this));
        mAdapter.setFolderDrawable(drawable);

        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Scrolling the content down hides the button and scrolling back up shows it. The
                // visibility checks stop repeated hide or show calls on every scroll frame.
                if (dy > 0 && mFloatingActionButton.getVisibility() == View.VISIBLE) {
                    mFloatingActionButton.hide();
                } else if (dy < 0 && mFloatingActionButton.getVisibility() != View.VISIBLE) {
                    mFloatingActionButton.show();
                }
            }
        });
        // This adds a second trigger alongside the scroll listener: a finger drag upward of more
        // than 20 dp within one gesture toggles the button. This still fires when the list is too
        // short to scroll.
        mRecyclerView.setOnTouchListener(new View.OnTouchListener() {
            float startY;
            boolean performedAction = false;
            boolean fabVisible = true;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction() & MotionEvent.ACTION_MASK) {
                    case MotionEvent.ACTION_DOWN:
                        // Resetting on ACTION_DOWN limits the toggle to once per gesture. For
                        // example, a long upward drag passes the 20 dp threshold on many MOVE
                        // events but flips the button only on the first.
                        performedAction = false;
                        startY = event.getY();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        float currentY = event.getY();
                        if (startY - currentY > CommonFunctions.getPixelsFromDip(20)) {
                            if (!performedAction) {
                                if (mFloatingActionButton.getVisibility() == View.VISIBLE)
                                    mFloatingActionButton.hide(listener);
                                else mFloatingActionButton.show(listener);
                                performedAction = true;
                            }
                        }
                        break;
                }
                // Returning false leaves the event unconsumed, so the RecyclerView still scrolls
                // and the item clicks still work.
                return false;
            }

            FloatingActionButton.OnVisibilityChangedListener listener = new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onShown(FloatingActionButton fab) {
                    super.onShown(fab);
                    fabVisible = true;
                }

                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    fabVisible = false;
                }
            };
        });
    }

    /**
     * Registered as a field initializer so that registration happens during construction, before
     * the activity is started, as the Activity Result API requires.
     */
    ActivityResultLauncher<Intent> mActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    Uri uri = data.getData();
                    // Persisting the read and write grant keeps access to the chosen tree across
                    // restarts. The URI string, not a file path, is what gets stored as the
                    // included folder.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    mAdapter.addItem(uri.toString());
                    // Permission state is recomputed after each change so that rows can show
                    // whether access is currently held.
                    mAdapter.setPermissions();
                    mAdapter.notifyDataSetChanged();
                }
            });

    ActivityResultLauncher<Intent> mFolderPermissionsChangedActivityLauncher = registerForActivityResult(
            new ActivityResultContracts.StartActivityForResult(),
            result -> {
                if (result.getResultCode() == Activity.RESULT_OK) {
                    Intent data = result.getData();
                    Uri uri = data.getData();
                    // Unlike mActivityLauncher, this adds no item. It only records the renewed
                    // grant for a folder already in the list and refreshes the rows.
                    getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    mAdapter.setPermissions();
                    mAdapter.notifyDataSetChanged();
                }
            });

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == Globals.ACTIVITY_REQUEST_PICK_FOLDER && resultCode == RESULT_OK) {
            String filePath = data.getStringExtra("path");
            // A missing "path" extra is ignored rather than adding a null entry.
            if (filePath == null) return;
            mAdapter.addItem(filePath);
            mAdapter.setPermissions();
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Saving here means every edit made while the screen was open, including additions and
        // removals in the adapter, reaches the database only when the activity is destroyed.
        Globals.mDatabaseWrapper.updateIncludedExcludedFolders(mAdapter.getItems(), mIsIncludedFolders);
    }
}
