/*
 * Lets the user browse folders on internal storage or an SD card, or choose a folder through the
 * system document-tree picker, and returns the choice to the caller. FileFolderPickerAdapter lists
 * the current folder and reports each folder entered through onFolderChanged, which extends the
 * breadcrumb trail. Breadcrumb clicks and back presses move the adapter back up. mRootFolder is
 * the folder behind the first, null-tagged crumb. mCustomUri, when set, replaces the adapter's
 * path in the result that the floating button returns with RESULT_OK.
 */
package com.dordavio.quicksimplegallery.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.documentfile.provider.DocumentFile;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.FileFolderPickerAdapter;
import com.dordavio.quicksimplegallery.classes.BreadcrumbItem;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.StorageUtils;
import com.dordavio.quicksimplegallery.classes.SvgIconManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.views.BreadcrumbLayout;

import java.io.File;
import java.util.ArrayList;

public class FileFolderPickerActivity extends BaseActivity
		implements BreadcrumbLayout.OnBreadcrumbItemClickListener, FileFolderPickerAdapter.OnFileFolderPickerListener {

	private Toolbar mToolbar;
	private FloatingActionButton mFloatingActionButton;
	BreadcrumbLayout mBreadcrumbLayout;
	RecyclerView mRecyclerView;
	TextView mCustomUriTextView;

	FileFolderPickerAdapter mAdapter;
	/**
	 * Set only after a document-tree pick; the internal-storage and SD-card menu items clear it,
	 * so the result falls back to the adapter's current path.
	 */
	Uri mCustomUri = null;
	/**
	 * Folder the adapter reopens when the first crumb, which carries a null tag, is clicked.
	 */
	String mRootFolder = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_file_folder_picker);

		// get intent extras
		String initialPath = getIntent().getStringExtra("initialPath");
		String title = getIntent().getStringExtra("title");
		// Callers that pass no title get the generic pick-folder title.
		if (title == null)
			title = CommonFunctions.getString(R.string.fileFolderPicker_titlePickFolder);

		// customize the views
		{
			FrameLayout breadcrumbFrameLayout = findViewById(R.id.breadcrumbFrameLayout);
			breadcrumbFrameLayout.setBackgroundColor(ThemeManager.getPrimaryColor(this));

			mFloatingActionButton = findViewById(R.id.floatingActionButton);
			mFloatingActionButton.setBackgroundTintList(ColorStateList.valueOf(ThemeManager.getAccentColor(this)));

			BitmapDrawable drawable = SvgIconManager.getSvgIcon(this, R.raw.svg_check_bold, Color.WHITE);
			mFloatingActionButton.setImageDrawable(drawable);
			mFloatingActionButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent resultIntent = new Intent();
					// Copy and move callers get their "isCopy" back with the target folder.
					resultIntent.putExtra("isCopy", getIntent().getBooleanExtra("isCopy", true));
					// A picked document tree takes priority over the browsed folder: "path" holds
					// the URI string in that case and a file path otherwise, and "isCustomUri"
					// tells the caller which.
					if (mCustomUri != null) {
						resultIntent.putExtra("path", mCustomUri.toString());
						resultIntent.putExtra("isCustomUri", true);
					} else {
						resultIntent.putExtra("path", mAdapter.getCurrentPath());
						resultIntent.putExtra("isCustomUri", false);
					}
					setResult(RESULT_OK, resultIntent);
					finish();
				}
			});
		}

		// setup breadcrumb controls
		mBreadcrumbLayout = findViewById(R.id.breadcrumbLayout);
		// A single internal-storage crumb is the default trail; when an initial path is given,
		// setBreadcrumbsForFolder clears it and builds the full trail instead.
		mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(
				CommonFunctions.getString(R.string.fileFolderPicker_internalStorage), null));
		mBreadcrumbLayout.setLastItemAsSelected();
		setBreadcrumbsForFolder(initialPath);

		// With an initial path the root is that path itself rather than its storage root, so a
		// click on the first crumb returns the adapter to the initial folder.
		mRootFolder = initialPath != null ? initialPath : StorageUtils.getInternalStorageRoot();

		// setup adapter
		mAdapter = new FileFolderPickerAdapter(this);
		mAdapter.init(mRootFolder);
		mAdapter.setOnFileFolderPickerListener(this);
		{
			BitmapDrawable folderDrawable = SvgIconManager.getSvgIcon(this,
					R.raw.svg_folder, Globals.mThemeItems.getToolbarIconColor(this));
			mAdapter.setFolderDrawable(folderDrawable);
			BitmapDrawable fileDrawable = SvgIconManager.getSvgIcon(this,
					R.raw.svg_file, Globals.mThemeItems.getToolbarIconColor(this));
			mAdapter.setFileDrawable(fileDrawable);
		}

		// setup other controls
		mRecyclerView = findViewById(R.id.mainRecyclerView);
		mCustomUriTextView = findViewById(R.id.customUriTextView);

		// setup recycler view
		mRecyclerView.setLayoutManager(new GridLayoutManager(this, 1));
		mRecyclerView.setHasFixedSize(true);
		mRecyclerView.setAdapter(mAdapter);

		// setup toolbar
		mToolbar = findViewById(R.id.toolbarAB);
		CommonFunctions.setToolbarBackground(mToolbar, this);
		setSupportActionBar(mToolbar);
		// setDisplayHomeAsUpEnabled shows the up arrow, whose android.R.id.home click finishes the
		// activity in onOptionsItemSelected.
		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setDisplayShowHomeEnabled(true);
		}
		setTitle(title);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.file_folder_picker_menu, menu);

		setToolbarIcons(menu);
		hideShowSDCardMenuItem(menu);

		return super.onCreateOptionsMenu(menu);
	}

	void setToolbarIcons(Menu menu) {
		MenuItem sdCardMenuItem = menu.findItem(R.id.sdCardMenuItem);
		if (sdCardMenuItem != null)
			sdCardMenuItem.setIcon(SvgIconManager.getSvgIcon(this,
					R.raw.svg_sd, Globals.mThemeItems.getToolbarIconColor(this)));
		
		MenuItem internalStorageMenuItem = menu.findItem(R.id.internalStorageMenuItem);
		if (internalStorageMenuItem != null)
			internalStorageMenuItem.setIcon(SvgIconManager.getSvgIcon(this,
					R.raw.svg_storage, Globals.mThemeItems.getToolbarIconColor(this)));
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The base activity gets the item first; only items it does not consume reach the switch.
		if (super.onOptionsItemSelected(item))
			return true;

		switch (item.getItemId()) {
			case android.R.id.home:
				finish();
				break;

			case R.id.internalStorageMenuItem: {
				// Switching storage resets all three pieces of state together: adapter root,
				// breadcrumb trail and the custom URI with its text view.
				mRootFolder = StorageUtils.getInternalStorageRoot();
				mAdapter.init(mRootFolder);

				// reset the breadcrumb
				mBreadcrumbLayout.clearAll();
				mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(
						CommonFunctions.getString(R.string.fileFolderPicker_internalStorage), null));
				mBreadcrumbLayout.setLastItemAsSelected();

				// reset ui
				mCustomUriTextView.setVisibility(View.INVISIBLE);
				mRecyclerView.setVisibility(View.VISIBLE);

				// reset custom uri
				mCustomUri = null;

				break;
			}

			case R.id.sdCardMenuItem: {
				// get the primary sd card
				ArrayList<String> sdCards = StorageUtils.getSDAndUSBCardRoots(null);
				// Only the first root returned is used; a null or empty list shows a toast and
				// leaves the current folder, trail and custom URI unchanged.
				if ((sdCards == null) || (sdCards.size() <= 0))
					Toast.makeText(this, R.string.fileFolderPicker_sdCardNotFound, Toast.LENGTH_LONG).show();
				else {
					mRootFolder = sdCards.get(0);
					mAdapter.init(mRootFolder);

					// reset the breadcrumb
					mBreadcrumbLayout.clearAll();
					mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(
							CommonFunctions.getString(R.string.fileFolderPicker_sdCard), null));
					mBreadcrumbLayout.setLastItemAsSelected();

					// reset ui
					mCustomUriTextView.setVisibility(View.INVISIBLE);
					mRecyclerView.setVisibility(View.VISIBLE);

					// reset custom uri
					mCustomUri = null;
				}

				break;
			}

			case R.id.otherStorageMenuItem: {
				pickOtherStorage();
				break;
			}

			default:
				return false;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		if (mBreadcrumbLayout.setPreviousItemAsSelected()) {		// setPreviousItemAsSelected returns false if first node has been reached
			// Each back press moves the adapter one folder up, in step with the crumb that was
			// just selected.
			mAdapter.goUp();
		}
		else {
			setResult(Activity.RESULT_CANCELED);
			finish();
		}
	}

	@Override
	public void onBreadcrumbItemClicked(Object breadcrumbTag) {
		// The first crumb of every trail is tagged null and maps to mRootFolder; every other crumb
		// carries the File it stands for.
		if (breadcrumbTag == null)
			mAdapter.init(mRootFolder);
		else {
			File file = (File) breadcrumbTag;
			mAdapter.init(file.getAbsolutePath());
		}
	}

	@Override
	public void onFirstBreadcrumbReClicked(Object breadcrumbTag) {

	}

	@Override
	public void onFolderChanged(File file) {
		// Crumbs after the selected one are dropped first, so entering a folder after going back
		// replaces the old branch. Example: Root > A > B with A selected, then opening C, gives
		// Root > A > C.
		mBreadcrumbLayout.removeAllAfterSelected();
		mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(file.getName(), file));
		mBreadcrumbLayout.setLastItemAsSelected();

		// technique to scroll the breadcrumb layout to correctly show the last added item (need to call it during the
		// next message loop because we added a new item and it needs to be measured after that)
		mBreadcrumbLayout.post(new Runnable() {
			@Override
			public void run() {
				mBreadcrumbLayout.arrowScroll(View.FOCUS_RIGHT);
			}
		});
	}

	/**
	 * Rebuilds the whole trail for a path by walking up its parents until an absolute path equals
	 * an entry of the storage path list, then adds the collected crumbs in reverse. Example: if
	 * /storage/emulated/0 is listed as internal storage, /storage/emulated/0/DCIM/Camera yields
	 * the internal-storage crumb > DCIM > Camera.
	 */
	public void setBreadcrumbsForFolder(String folderPath) {

		if (folderPath == null)
			return;

		mBreadcrumbLayout.clearAll();

		// create breadcrumb items
		ArrayList<String> externalCardRoots = StorageUtils.getStoragePathsAsStringArray();
		ArrayList<BreadcrumbItem> breadcrumbItems = new ArrayList<>();

		// walk up from the folder until a storage root is reached
		File folder = new File(folderPath);
		// If no storage path matches, the walk runs up to the filesystem root and every folder on
		// the way becomes a crumb tagged with its File.
		do {
			// The match is an exact string comparison of absolute paths against the list entries.
			if (externalCardRoots.contains(folder.getAbsolutePath())) {
				// we've reached a root folder, take that as a root item and stop processing
				String storageName = StorageUtils.isPathInternalStorageRoot(folder.getAbsolutePath()) ?
						CommonFunctions.getString(R.string.fileFolderPicker_internalStorage) :
						CommonFunctions.getString(R.string.fileFolderPicker_sdCard);
				breadcrumbItems.add(new BreadcrumbItem(storageName, null));
				break;
			}

			breadcrumbItems.add(new BreadcrumbItem(folder.getName(), folder));
			folder = folder.getParentFile();		// get the parent folder

		} while (folder != null);

		// add the breadcrumb items, from top to bottom
		for (int i = breadcrumbItems.size()-1; i >= 0; i--) {
			BreadcrumbItem breadcrumbItem = breadcrumbItems.get(i);
			mBreadcrumbLayout.addBreadcrumbItem(breadcrumbItem);
		}

		mBreadcrumbLayout.setLastItemAsSelected();
	}

	// hide the internal storage and sd card menu items when no sd card is available
	void hideShowSDCardMenuItem(Menu menu) {
		// This check runs each time the options menu is created; the other-storage item stays
		// visible whether or not an SD card root is found.
		String primarySDCard = StorageUtils.getSDCardRoot();
		if (primarySDCard == null) {
			MenuItem sdCardMenuItem = menu.findItem(R.id.sdCardMenuItem);
			if (sdCardMenuItem != null)
				sdCardMenuItem.setVisible(false);
			MenuItem internalStorageMenuItem = menu.findItem(R.id.internalStorageMenuItem);
			if (internalStorageMenuItem != null)
				internalStorageMenuItem.setVisible(false);
		}
	}

	void pickOtherStorage() {

		// The picked tree comes back in onActivityResult under the same request code.
		Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);
		intent.putExtra("android.content.extra.SHOW_ADVANCED", true);		// not sure if this works
		startActivityForResult(intent, Globals.ACTIVITY_REQUEST_OPEN_DOCUMENT_TREE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A canceled pick changes nothing, so the current folder and trail stay as they were.
		if ((requestCode == Globals.ACTIVITY_REQUEST_OPEN_DOCUMENT_TREE) && (resultCode == Activity.RESULT_OK)) {
			// Get the URI to the selected folder
			Uri treeUri = data.getData();

			// Persist access permissions
			final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
			// Taking persistable read and write permission keeps access to the tree URI after this
			// activity ends, when the caller uses the returned path.
			getContentResolver().takePersistableUriPermission(treeUri, takeFlags);

			// Start accessing the selected folder
			DocumentFile selectedFolder = DocumentFile.fromTreeUri(this, treeUri);

			// The file list is hidden and the picked tree's path is shown in its place, with the
			// trail collapsed to a single custom-URI crumb.
			mCustomUriTextView.setText(treeUri.getPath());
			mCustomUriTextView.setVisibility(View.VISIBLE);
			mRecyclerView.setVisibility(View.INVISIBLE);

			mBreadcrumbLayout.clearAll();
			mBreadcrumbLayout.addBreadcrumbItem(new BreadcrumbItem(
					CommonFunctions.getString(R.string.fileFolderPicker_customUri), null));
			mBreadcrumbLayout.setLastItemAsSelected();

			// Stored last; the floating button returns this URI until a storage menu item clears
			// it.
			mCustomUri = treeUri;
		}
	}
}
