/*
 * Full-screen viewer that builds a list of ImageAdapterItem from the starting intent and pages
 * through it with a ViewPager of ImageViewerFragment pages. The list can come from a file path, a
 * content uri, or a list left in Globals. ImageManager holds that list, the current index and a
 * bitmap cache. A TileReader thread lives from onCreate to onDestroy, and every page is redrawn
 * through invalidatePages when a bitmap or tile arrives. Across a configuration change, the cached
 * bitmaps, the item list, the selected index and the toolbar state pass to the next instance
 * through onRetainCustomNonConfigurationInstance. Delete, recycle-bin and copy/move work runs in
 * LongTaskService, and its results come back as local broadcasts that are received only between
 * onResume and onPause.
 */
package com.dordavio.quicksimplegallery.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.PopupMenu;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.viewpager.widget.ViewPager;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.adapters.ImageViewerPagerAdapter;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.CustomMenuManager;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.ImageManager;
import com.dordavio.quicksimplegallery.classes.ImageReaderHelperInfo;
import com.dordavio.quicksimplegallery.classes.OrientationManager;
import com.dordavio.quicksimplegallery.classes.ThemeManager;
import com.dordavio.quicksimplegallery.classes.TileReader;
import com.dordavio.quicksimplegallery.fragments.CustomizableDialogFragment;
import com.dordavio.quicksimplegallery.fragments.ImageDetailsDialogFragment;
import com.dordavio.quicksimplegallery.fragments.ImageViewerFragment;
import com.dordavio.quicksimplegallery.fragments.InfoPanelSettingsDialogFragment;
import com.dordavio.quicksimplegallery.fragments.PinPatternDialogFragment;
import com.dordavio.quicksimplegallery.metadata.MetadataManager;
import com.dordavio.quicksimplegallery.services.LongTaskService;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.views.MyAppToolbar;
import com.dordavio.quicksimplegallery.views.MyViewPager;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Random;
import java.util.UUID;

/**
 * Implements OrientationListener so that, in the follow-sensor rotation mode, the
 * OrientationManager created in setActivityOrientation can report turns back to
 * onOrientationChange.
 */
public class ViewImageActivity extends BaseActivity implements OrientationManager.OrientationListener {
    /**
     * Duration in milliseconds of the top toolbar fade in showActionBar and hideActionBar. The
     * bottom bar fade in animateBottomAppBarVisibility uses its own 250.
     */
    public final int ANIMATION_SPEED = 300;

    MyViewPager mViewPager;
    ImageViewerPagerAdapter mPagerAdapter;
    /**
     * One reader thread per activity instance, handed to the pager adapter in setupViewPager. It
     * is started in onCreate and quit in onDestroy.
     */
    TileReader mTileReader;
    /**
     * The page last told it is centered. Pages are told when the pager settles on them.
     */
    ImageViewerFragment mCenteredFragment;
    /**
     * Holds the item list, the current index and the bitmap cache. Its list is what setPagerItems
     * hands to the pager adapter, so changes to it show only after setPagerItems runs again.
     */
    public ImageManager mImageManager;
    /**
     * Cache of the blurred backgrounds (background type 6), filled by the pages.
     */
    public ImageManager mBlurredImageManager;
    /**
     * Checked by the slideshow runnable on each tick; once false, the runnable returns without
     * posting again. It is cleared in onPause and stopSlideshow, and set by the extra or the
     * slideshow menu item.
     */
    public boolean mIsSlideshow = false;
    /**
     * Built once, on the first startSlideshow, and kept so that removeCallbacks and the
     * videoPlayFinished broadcast refer to the same instance that was posted.
     */
    Runnable mSlideshowRunnable;
    /**
     * Set through setBrightnessChanged; once true, every later onResume applies
     * Globals.customBrightnessValue to the window.
     */
    boolean mBrightnessChanged = false;
    /**
     * Path of the image to open first. It is cleared in onCreate once found in the list; if it is
     * still set, the foldersScanned handler uses it when there is no current item.
     */
    String mImagePath = null;
    BroadcastReceiver mBroadcastReceiver;
    /**
     * Folder whose images are reloaded when the foldersScanned broadcast arrives; while null, that
     * broadcast is ignored.
     */
    String mShowingFolderPath;
    public boolean mActionBarVisible = true;
    Handler mHandler = new Handler();
    /**
     * True when setActivityOrientation forced portrait or landscape; it is also stored in the
     * retained state.
     */
    public boolean mChangedOrientation = false;
    /**
     * After setDataSource, the parent folder of a file opened by uri. It then takes the place of
     * the folderPath extra as mShowingFolderPath.
     */
    String mPathFromActionView = null;
    /**
     * Cleared only for a content uri that could not be resolved to a file, where imagePath is a
     * generated key rather than a path. It keeps the bottom toolbar hidden.
     */
    boolean mShowActions = true;
    /**
     * From the isRecycleBin extra: when true, delete removes the image from the recycle bin
     * instead of deleting it or moving it there.
     */
    boolean mIsRecycleBin = false;
    MyAppToolbar mBottomAppBar; // the main toolbar at the bottom

    protected Toolbar mToolbar;

    // onOrientationChange is in OrientationManager.OrientationListener
    @Override
    public void onOrientationChange(OrientationManager.ScreenOrientation screenOrientation) {
        // Reversed portrait requests plain portrait, while reversed landscape keeps its own
        // reverse request, so the screen flips only between the two landscape sides.
        switch (screenOrientation) {
            case PORTRAIT:
            case REVERSED_PORTRAIT:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                break;
            case LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                break;
            case REVERSED_LANDSCAPE:
                setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The short-edges cutout mode exists only from API 28, so the mode is set there. On older
        // versions the attributes are written back unchanged.
        if(Globals.useNotchAreaInImageViewer) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            }
            getWindow().setAttributes(lp);
        }

        // Non-null only when an earlier instance of this activity was destroyed by a configuration
        // change. In that case it is the NonConfigurationObject built in
        // onRetainCustomNonConfigurationInstance.
        final Object data = getLastCustomNonConfigurationInstance();
        // Runs before the layout is set, so a forced orientation is requested before anything is
        // drawn.
        mChangedOrientation = setActivityOrientation();

        boolean resurrect = false;

        NonConfigurationObject retainedState = null;
        if(data != null) {
            retainedState = (NonConfigurationObject)data;
            // resurrect is true only when a previous instance existed and its toolbar was hidden,
            // so the new instance starts with the bars already hidden instead of showing them and
            // fading them out.
            resurrect = !retainedState.toolbarVisible;
        }

        // Done before setContentView, so the first frame already has the system bars hidden.
        hideSystemUIOnStart(resurrect); // hide the system UI if needed by resurrect from the state

        setWindowFlags();
        setBackgroundDrawable();
        setContentView(R.layout.image_view_activity_new);

        mToolbar = findViewById(R.id.toolbarAB);
        setSupportActionBar(mToolbar);

        mViewPager = findViewById(R.id.viewPager);
        // Two separate managers: this one for the pages' bitmaps, the second for the blurred
        // backgrounds. Each has its own cache, and each cache is retained on its own.
        mImageManager = new ImageManager(this);
        mBlurredImageManager = new ImageManager(this);
        mBottomAppBar = findViewById(R.id.myAppToolbar);

        // The bottom toolbar is set up here, before setDataSource can clear mShowActions; that is
        // why visibility is checked again at the end of onCreate.
        setupBottomToolbar();

        int baseColor = ThemeManager.getPrimaryColor(this);
        // With transparent toolbars (the setting), the theme primary at alpha 128 of 255, about half
        // transparent: 0xFF3F51B5 becomes 0x803F51B5, so the image shows through both bars.
        int newColor = Globals.mTransparentToolbarInMediaViewer ? Color.argb(128, Color.red(baseColor), Color.green(baseColor), Color.blue(baseColor)) : baseColor;
        mBottomAppBar.setBackgroundColor(newColor);
        mToolbar.setBackgroundColor(newColor);

        // Reusing the previous instance's caches and list means the images already read are not
        // decoded again after a rotation.
        if(retainedState != null) {
            mImageManager.mCachedBitmaps = retainedState.cachedBitmaps;
            mBlurredImageManager.mCachedBitmaps = retainedState.cachedBlurredBitmaps;
            mImageManager.mImageItems = retainedState.imageItems;
        }

        // Null on a fresh start, and also after a change whose previous list was null. The intent
        // is read only in those cases.
        if(mImageManager.mImageItems == null) {
            // when resurrecting, we will take the files from the image viewer itself
            // no need to read the data again
            setDataSource(getIntent());
        }

        Bundle bundle = getIntent().getExtras();
        int selected = 0;

        if(bundle != null){
            // ImagePath is read only when setDataSource did not already set mImagePath; a file uri
            // sets it to the full file path.
            if(mImagePath == null) mImagePath = bundle.getString("ImagePath");
            mIsSlideshow = bundle.getBoolean("IsSlideshow", false);
            mIsRecycleBin = bundle.getBoolean("isRecycleBin", false);
            mShowingFolderPath = bundle.getString("folderPath");
        }

        if(mPathFromActionView != null) {
            // means from action_view intent, that way we get image path instead of index in
            // image viewer
            mShowingFolderPath = mPathFromActionView;
        }

        // A retained index wins over the path lookup. For example, with index 4 retained, page 4
        // shows again even if ImagePath names another file.
        if(data != null) {
            // means we are resurrecting, return saved data
            selected = ((NonConfigurationObject) data).selectedIndex;
        } else {
            // If the path is not in the list, selected stays 0 and mImagePath is kept.
            int index = getIndexByPath(mImageManager, mImagePath);
            if( index != -1 ) {
                // the requested image was found in the list
                selected = index;
                mImagePath = null;
            }
        }

        // The reader is created and started before setupViewPager, because the adapter is given
        // it.
        mTileReader = new TileReader(this);
        mTileReader.start();
        mTileReader.init();
        // setupViewPager must come first, since setPagerItems uses mPagerAdapter.
        setupViewPager();
        setPagerItems(selected);

        // Runs after the pager is set up. On a fresh start it schedules the auto-hide; on
        // resurrect it hides the toolbar at once.
        hideActionBarOnStart(resurrect);

        Globals.calculateCachePreviewImageSize(this);

        if(mIsSlideshow) {
            startSlideshow();
        }

        // keep the bottom panel above the navigation bar
        setBottomPanelOffset();

        // mShowActions may have been cleared by setDataSource after setupBottomToolbar already
        // made the bar visible.
        if(!mShowActions) mBottomAppBar.setVisibility(View.GONE);
    }

    /**
     * The listener runs each time window insets reach the main layout, so the bottom margin
     * follows the navigation bar. For example, a bottom inset of 126 px gives a 126 px margin. The
     * insets are returned unconsumed so the views below still receive them.
     */
    void setBottomPanelOffset() {
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.mainRelativeLayout), new OnApplyWindowInsetsListener() {
            @Override
            public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mBottomAppBar.getLayoutParams();
                params.setMargins(0, 0, 0, insets.getSystemWindowInsetBottom());
                mBottomAppBar.setLayoutParams(params);
                return insets;
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Paired with the unregister in onPause, so task results, folder scans and video-end
        // events are handled only while this activity is in front.
        registerBroadcastReceivers();
        if(Globals.keepScreenOnInMediaViewer) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }

        // Full brightness is applied first. The custom brightness below is set afterwards, so it
        // replaces full brightness when both apply.
        if(Globals.maximumBrightness) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = WindowManager.LayoutParams.BRIGHTNESS_OVERRIDE_FULL;
            getWindow().setAttributes(lp);
        }

        // A brightness set by the gesture, now or remembered from before, wins.
        if(mBrightnessChanged || (Globals.useGesturesForCustomBrightness && Globals.rememberCustomBrightness)) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.screenBrightness = Globals.customBrightnessValue;
            getWindow().setAttributes(lp);
        }
    }

    @Override
    public void onPause() {
        super.onPause();

        try {
            // Any exception from unregistering is printed and the pause continues.
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mBroadcastReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }

        ImageViewerFragment fragment = getCurrentFragment();
        // Only the current page's GIF thread is stopped here.
        if(fragment != null && fragment.mImageView != null) fragment.mImageView.killGifAnimationThread();
        // A running slideshow ends on pause. The next posted tick returns without posting again,
        // and onResume does not restart it.
        mIsSlideshow = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // each instance starts its own tile reader in onCreate
        mTileReader.quit();
    }

    public void setWindowFlags() {
        // Mask and value are the same, so all three flags are set: full screen, and translucent
        // status and navigation bars.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION, WindowManager.LayoutParams.FLAG_FULLSCREEN | WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
    }

    /**
     * Linear scan returning the first item whose imagePath equals path, counting items with a null
     * path too. For example, with paths [a, null, b], "b" gives 2. A missing path, a null path or
     * a null list gives -1.
     */
    public int getIndexByPath(ImageManager imageManager, String path) {
        if(imageManager.mImageItems == null) return -1;

        int index = 0;
        for(ImageAdapterItem item : imageManager.mImageItems) {
            if(item.imagePath != null) {
                if(item.imagePath.equals(path)) {
                    return index;
                }
            }

            ++index;
        }

        return -1;
    }

    /**
     * Picks one of three sources. With no uri, it uses the list in Globals. A uri that is or
     * resolves to a file opens that file's folder. Any other uri is shown as a single item read
     * through the content resolver.
     */
    public void setDataSource(Intent intent) {
        Uri imageUri = intent.getData();
        boolean isFileUri = false;
        if(imageUri != null) {
            // first check if data is a file itself
            String scheme = imageUri.getScheme();
            if(scheme != null && scheme.equals("file")) {
                isFileUri = true;
            }

            // For a non-file scheme, the uri is resolved through MediaStore. A SecurityException
            // is printed and treated like an unresolved uri.
            if(!isFileUri) {
                // try to resolve the content uri to a real file path
                String uriPath = null;
                try {
                    uriPath = CommonFunctions.getRealPathFromMediaStoreURI(this, imageUri);
                } catch (SecurityException e) {
                    e.printStackTrace();
                }
                if(uriPath != null) {
                    imageUri = Uri.parse(uriPath);
                    scheme = imageUri.getScheme();
                    if(scheme != null && scheme.equals("file")) {
                        isFileUri = true;
                    }
                }

                // After resolution, whether a path came back is what decides the file branch
                // below.
                isFileUri = uriPath != null;
            }
        }

        if(imageUri == null) {
            // Uses the list the caller left in Globals.mTempListOfImages. If that is null,
            // mImageItems stays null.
            setDataSource(Globals.mTempListOfImages);
        } else if(isFileUri) {
            // For example, /sdcard/DCIM/a.jpg sets mImagePath to that path and mPathFromActionView
            // to /sdcard/DCIM. The list becomes that folder's images from the scanner data, or
            // stays empty if the folder is not known yet.
            mPathFromActionView = imageUri.getPath();
            if(mPathFromActionView != null) {
                mImagePath = mPathFromActionView;
                File imageFile = new File(mPathFromActionView);
                mPathFromActionView = imageFile.getParent();

                ArrayList<ImageAdapterItem> images = Globals.mFolderScannerData.getImagesForFolder(imageFile.getParent());
                mImageManager.mImageItems = new ArrayList<>();
                if(images != null) {
                    mImageManager.mImageItems.addAll(images);
                }
            }

            // when opening image from file manager or any outside source, load all the folders in background
            // in that way, when exiting from image viewer, all the folders will be there
            Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
        } else {
            // A random UUID serves as imagePath so the bitmap cache has a unique key for this
            // item. The bitmap is read right here, on the main thread, through loadImage.
            ImageAdapterItem item = new ImageAdapterItem();
            item.imagePath = UUID.randomUUID().toString();
            item.uri = imageUri;

            ArrayList<ImageAdapterItem> items = new ArrayList<>();
            items.add(item);

            mImageManager.mImageItems = new ArrayList<>();
            mImageManager.mImageItems.addAll(items);

            Point imageDimensions = new Point();
            Bitmap bitmap = loadImage(imageUri, imageDimensions);

            onImageLoaded(bitmap, item.imagePath, imageDimensions, false, item);

            // Commands that act on imagePath have no real path here, so the bottom toolbar stays
            // hidden.
            mShowActions = false;
        }
    }

    /**
     * A null list leaves the current list in place. Otherwise the items are copied into a new
     * list, so removals made later in this activity do not change the caller's list.
     */
    public void setDataSource(ArrayList<ImageAdapterItem> images) {
        if(images == null) return;
        ArrayList<ImageAdapterItem> items = images;
        mImageManager.mImageItems = new ArrayList<>();
        mImageManager.mImageItems.addAll(items);
    }

    /**
     * Stores the bitmap in the manager, then redraws every page so whichever page shows it picks
     * it up.
     */
    public void onImageLoaded(Bitmap bitmap, String imagePath, Point imageDimensions, Boolean isCachedBitmap, ImageAdapterItem item) {
        mImageManager.onImageLoaded(bitmap, imagePath, imageDimensions, isCachedBitmap, item);
        invalidatePages();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // Right and space call moveToNextImage, which goes to the lower index; left goes to the
        // higher index. The event is still passed to super.
        switch (keyCode) {
            case KeyEvent.KEYCODE_DPAD_RIGHT:
                moveToNextImage();
                break;
            case KeyEvent.KEYCODE_SPACE:
                moveToNextImage();
                break;
            case KeyEvent.KEYCODE_DPAD_LEFT:
                moveToPreviousImage();
                break;
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the toolbar with a fade only when it was hidden, then clears the system UI flags. The
     * flags are cleared on the decor view for a KitKat-or-later device owner, otherwise on the
     * inner layout. The bottom bar fades in too, and mActionBarVisible is updated last so the
     * check above sees the old state.
     */
    public void showActionBar() {
        ActionBar ab = getSupportActionBar();
        if(ab != null) {
            ab.show();

            if(!mActionBarVisible) {
                final ActionBar actionBar = ab;
                final Toolbar toolbar = findViewById(R.id.toolbarAB);
                AlphaAnimation anim = new AlphaAnimation(0.0f, 1.0f);
                anim.setDuration(ANIMATION_SPEED);
                anim.setFillAfter(true);
                anim.setFillBefore(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toolbar.clearAnimation();
                        actionBar.show();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // The toolbar is made visible before the fade starts; fill-before keeps it at
                // alpha 0 until the animation begins.
                toolbar.setVisibility(View.VISIBLE);
                toolbar.startAnimation(anim);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CommonFunctions.isCurrentUserDeviceOwner(this)) {
                getWindow().getDecorView().setSystemUiVisibility(0);
            } else {
                RelativeLayout mainLayout = findViewById(R.id.relativeLayout);
                mainLayout.setSystemUiVisibility(0);
            }
        }

        animateBottomAppBarVisibility(true);

        mActionBarVisible = true;
    }

    /**
     * Mirrors showActionBar. The action bar is hidden, the toolbar fades from opaque to
     * transparent, and the system bars are hidden with flags chosen by API level. Immersive mode
     * is used for a KitKat-or-later device owner, full screen with hidden navigation from Jelly
     * Bean, and low profile on Ice Cream Sandwich.
     */
    public void hideActionBar() {
        ActionBar ab = getSupportActionBar();

        if(ab != null) {
            ab.hide();

            if(mActionBarVisible) {
                final ActionBar actionBar = ab;
                final Toolbar toolbar = findViewById(R.id.toolbarAB);
                AlphaAnimation anim = new AlphaAnimation(1.0f, 0.0f);
                anim.setDuration(ANIMATION_SPEED);
                anim.setFillAfter(true);
                anim.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        toolbar.clearAnimation();
                        actionBar.hide();
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {

                    }
                });

                // The toolbar is kept visible so the fade-out can be seen. Fill-after holds it
                // transparent until onAnimationEnd clears the animation.
                toolbar.setVisibility(View.VISIBLE);
                toolbar.startAnimation(anim);
            }
        }

        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT && CommonFunctions.isCurrentUserDeviceOwner(this)) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        } else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            RelativeLayout mainLayout = findViewById(R.id.relativeLayout);
            mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION); // hide status bar and navigation buttons
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            RelativeLayout mainLayout = findViewById(R.id.relativeLayout);
            mainLayout.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LOW_PROFILE);
        }

        animateBottomAppBarVisibility(false);

        mActionBarVisible = false;
    }

    /**
     * On resurrect, the toolbar is hidden at once with no animation. On a fresh start, the hide
     * runs 700 ms later and only if auto-hide is enabled. Because mActionBarVisible is still true
     * then, hideActionBar plays its fade.
     */
    public void hideActionBarOnStart(boolean resurrect) {

        if(resurrect) {
            mToolbar.setVisibility(View.INVISIBLE);
            mActionBarVisible = false;
        }

        if(!resurrect) {
            // Hide the action bar as default
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if(Globals.mediaViewerAutoHideToolbar) {
                        hideActionBar();
                    }
                }
            }, 700);
        }
    }

    /**
     * Only the resurrect case changes anything; a fresh start leaves the system bars as they are
     * until hideActionBar runs.
     */
    public void hideSystemUIOnStart(boolean resurrect) {
        if(resurrect) {
            getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * State handed from an instance destroyed by a configuration change to the one that replaces
     * it. onCreate reads toolbarVisible, selectedIndex, both caches and imageItems.
     */
    static class NonConfigurationObject {
        boolean toolbarVisible = true;
        int selectedIndex;
        HashMap<String, Bitmap> cachedBitmaps = new HashMap<>();
        HashMap<String, Bitmap> cachedBlurredBitmaps = new HashMap<>();
        boolean changedOrientation = false;
        ArrayList<ImageAdapterItem> imageItems = null;
    }

    @Override
    public Object onRetainCustomNonConfigurationInstance() {
        // The maps and the list are passed by reference, not copied, so the new instance keeps
        // using the very same caches and item list.
        NonConfigurationObject c = new NonConfigurationObject();
        c.selectedIndex = mImageManager.getCurrentIndex();
        c.toolbarVisible = mActionBarVisible;
        c.cachedBitmaps = mImageManager.mCachedBitmaps;
        c.cachedBlurredBitmaps = mBlurredImageManager.mCachedBitmaps;
        c.changedOrientation = mChangedOrientation;
        c.imageItems = mImageManager.mImageItems;
        return c;
    }

    /**
     * Applies the rotation setting and returns true only when it forces portrait or landscape.
     * Follow-sensor enables an OrientationManager that calls onOrientationChange. Do-not-rotate
     * requests the orientation OrientationManager reports as current, which locks the screen
     * there. Any other value requests nothing.
     */
    public boolean setActivityOrientation() {
        int screenOrientation = OrientationManager.getCurrentScreenOrientation(this);

        if(Globals.rotationInImageViewer == Globals.ROTATION_FOLLOW_SENSOR) { // sensor
            OrientationManager orientationManager;
            orientationManager = new OrientationManager(this, SensorManager.SENSOR_DELAY_NORMAL, this);
            orientationManager.enable();
            return false;
        }

        if(Globals.rotationInImageViewer == Globals.ROTATION_DO_NOT_ROTATE) { // system
            this.setRequestedOrientation(screenOrientation);
            return false;
        }

        if(Globals.rotationInImageViewer == Globals.ROTATION_PORTRAIT) { // portrait
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            return true;
        }

        if(Globals.rotationInImageViewer == Globals.ROTATION_LANDSCAPE) { // landscape
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            return true;
        }

        return false;
    }

    /**
     * A tap toggles the bars, then redraws the pages against the new toolbar state.
     */
    public void onClickOnImage() {
        if(mActionBarVisible) {
            hideActionBar();
        } else showActionBar();

        invalidatePages();
    }

    /**
     * Redraws the pages, so the tile that was read shows.
     */
    public void onTileLoaded() {
        invalidatePages();
    }

    /**
     * The pager pages through ImageViewerPagerAdapter. A page is asked before a swipe whether it
     * may page (not while zoomed in). Each settled page is told it is centered once its view
     * exists, and the page it replaces is told it is not.
     */
    void setupViewPager() {
        // finishUpdate runs after each pager update, including the first one after the adapter is
        // set. Hooking onPageCentered there notifies a page once its view exists, not just when it
        // is selected.
        mPagerAdapter = new ImageViewerPagerAdapter(getSupportFragmentManager(), mTileReader) {
            @Override
            public void finishUpdate(ViewGroup container) {
                super.finishUpdate(container);
                onPageCentered();
            }
        };
        mViewPager.setPagingEnabled(true);
        // Before a swipe, the current page decides whether the pager may move. With no current
        // page, paging is allowed.
        mViewPager.setAllowPagingProcessor(event -> {
            ImageViewerFragment fragment = getCurrentFragment();
            return fragment == null || fragment.allowPaging(event);
        });
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Keeps the manager's current index in step with the pager, so getCurrentItem in
                // the menu commands refers to the page on screen.
                mImageManager.centerOnIndex(position);
                setFavoriteIcon();
            }
        });
        mViewPager.setAdapter(mPagerAdapter);
    }

    /**
     * Gives the pager the image manager's list again and shows the item at index.
     */
    void setPagerItems(int index) {
        // A null list leaves the adapter's items as they were. setCurrentItem jumps without
        // scrolling.
        if(mImageManager.mImageItems != null) mPagerAdapter.setItems(mImageManager.mImageItems);
        mPagerAdapter.notifyDataSetChanged();
        mViewPager.setCurrentItem(index, false);
        // The manager is centred directly because the pager fires no onPageSelected when the index
        // does not change.
        mImageManager.centerOnIndex(index);
    }

    ImageViewerFragment getCurrentFragment() {
        // The adapter may have no current page yet, so callers check for null.
        return (ImageViewerFragment) mPagerAdapter.getCurrentFragment();
    }

    /**
     * Each page is told it is centred once per arrival. For example, going from page A to page B
     * calls A.notifyNotCentered, then B.notifyCentered. Further updates while still on B return at
     * the first check.
     */
    void onPageCentered() {
        ImageViewerFragment fragment = getCurrentFragment();
        // a page whose view is not created yet is told on a later update
        if(fragment == mCenteredFragment || fragment == null || fragment.getImageItem() == null) return;
        if(mCenteredFragment != null) mCenteredFragment.notifyNotCentered();
        mCenteredFragment = fragment;
        fragment.notifyCentered();
    }

    void invalidatePages() {
        // Redraws every ImageViewerFragment the fragment manager holds, not only the current one,
        // so neighbouring pages show new bitmaps and tiles too.
        for(Fragment fragment : getSupportFragmentManager().getFragments()) {
            if(fragment instanceof ImageViewerFragment) ((ImageViewerFragment) fragment).invalidate();
        }
    }

    /**
     * Moves one page toward the start of the list, the page on the left; past the first page
     * only when the viewer is endless.
     */
    public void moveToNextImage() {
        // For example, with 5 pages at page 0, an endless viewer goes to page 4; otherwise nothing
        // happens.
        int index = mViewPager.getCurrentItem() - 1;
        if(index < 0) {
            if(!Globals.isImageViewerEndless) return;
            index = mPagerAdapter.getCount() - 1;
        }
        mViewPager.setCurrentItem(index);
    }

    /**
     * Moves one page toward the end of the list, the page on the right; past the last page only
     * when the viewer is endless.
     */
    public void moveToPreviousImage() {
        // For example, with 5 pages at page 4, an endless viewer goes to page 0; otherwise nothing
        // happens.
        int index = mViewPager.getCurrentItem() + 1;
        if(index >= mPagerAdapter.getCount()) {
            if(!Globals.isImageViewerEndless) return;
            index = 0;
        }
        mViewPager.setCurrentItem(index);
    }

    /**
     * Moves one page every Globals.slideshowInterval seconds until mIsSlideshow is cleared. On
     * a video, when the whole video is to be played, it starts the video and waits for the
     * videoPlayFinished broadcast instead.
     */
    void startSlideshow() {
        if(mSlideshowRunnable == null) {
            mSlideshowRunnable = () -> {
                if(!mIsSlideshow) return;

                // The next page in the order the slideshow settings give; past either end only
                // when it loops.
                int count = mPagerAdapter.getCount();
                // In shuffle mode the random page may be the current one, in which case the page
                // does not change on that tick.
                int index = Globals.mShuffleSlideshow ? new Random().nextInt(count)
                        : mViewPager.getCurrentItem() + (Globals.mIsSlideshowReversed ? -1 : 1);
                if(index < 0 || index >= count) {
                    if(!Globals.loopSlideshow) {
                        stopSlideshow();
                        return;
                    }
                    // Wraps past either end. For example, with count 5, -1 becomes 4 and 5 becomes
                    // 0.
                    index = (index + count) % count;
                }
                mViewPager.setCurrentItem(index);

                ImageAdapterItem item = mImageManager.getCurrentItem();
                // For a video that is to play in full, the tick is not posted again. The
                // videoPlayFinished broadcast runs the runnable once the video has ended.
                if(item != null && item.isVideo == 1 && Globals.playFullVideoInSlideshow) {
                    startVideo();
                    return;
                }

                // slideshowInterval is in seconds. Multiplying by 1000L gives milliseconds in long
                // arithmetic, so large values do not overflow int.
                mHandler.postDelayed(mSlideshowRunnable, Globals.slideshowInterval * 1000L);
            };
        }

        // The first move happens one interval after the start, not at once.
        mHandler.postDelayed(mSlideshowRunnable, Globals.slideshowInterval * 1000L);
    }

    public void stopSlideshow() {
        mIsSlideshow = false;
        // Removes a tick already posted, so the slideshow stops right away rather than after the
        // next check of mIsSlideshow.
        mHandler.removeCallbacks(mSlideshowRunnable);
        Toast.makeText(this, R.string.imageViewer_slideshowStopped, Toast.LENGTH_SHORT).show();
    }

    /**
     * Plays the current page's video in the viewer.
     */
    public void startVideo() {
        ImageViewerFragment fragment = getCurrentFragment();
        if(fragment != null) fragment.startVideo();
    }

    /**
     * The brightness set by the gesture is kept when the viewer resumes.
     */
    public void setBrightnessChanged() {
        mBrightnessChanged = true;
    }

    /**
     * Shows in the bottom toolbar whether the current image is a favourite.
     */
    public void setFavoriteIcon() {
        ImageAdapterItem item = mImageManager.getCurrentItem();
        if(item == null) return;
        // The icon state comes from MetadataManager for the current item's path. With no current
        // item, the icon is left as it is.
        mBottomAppBar.setIconForItem(R.id.toggleImageFavoriteMenuItem, MetadataManager.isFavoriteImage(item.imagePath));
    }

    /**
     * Fills the page with the colour of background type, at alpha (0..255). The pages draw it, so
     * the fade between two background types shows.
     */
    public void drawSolidBackgroundIfNeeded(Canvas canvas, Paint paint, int type, int alpha) {
        // Alpha 0 draws nothing. setColor also sets the paint's alpha from the colour, so the
        // alpha has to be set after it. It is reset to 255 at the end so the caller's paint is
        // opaque again.
        if(alpha == 0) return;
        paint.setColor(getBackgroundColor(type));
        paint.setAlpha(alpha);
        canvas.drawRect(0, 0, canvas.getWidth(), canvas.getHeight(), paint);
        paint.setAlpha(255);
    }

    /**
     * Space the bottom toolbar takes at the bottom of the screen, in pixels.
     */
    public int getBottomToolbarOffset() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) mBottomAppBar.getLayoutParams();
        // The margin is the bottom inset set by setBottomPanelOffset. For example, a 126 px margin
        // and a 168 px toolbar give 294 while shown and 126 while gone.
        if(mBottomAppBar.getVisibility() == View.GONE) return params.bottomMargin;
        return params.bottomMargin + mBottomAppBar.getHeight();
    }

    public int getOffsetForInfoPanel() {
        return getBottomToolbarOffset();
    }

    /**
     * The file was rotated: the page shows it again as the file now is, with the orientation read
     * from the file.
     */
    void reloadRotatedImage(ImageAdapterItem item) {
        // Videos are not reloaded; a toast says they cannot be rotated.
        if(item.isVideo == 1) {
            Toast.makeText(this, R.string.imageViewer_cantRotateVideos, Toast.LENGTH_LONG).show();
            return;
        }
        ImageReaderHelperInfo info = new ImageReaderHelperInfo();
        CommonFunctions.fillImageReaderHelperInfoFromFile(item.imagePath, item, info);
        // The orientation is read again from the rotated file. The viewer's own rotation is reset,
        // and the cached bitmap is dropped so getBitmapIfNeeded reads the file again instead of
        // returning the old bitmap.
        item.originalOrientation = info.orientation;
        item.rotationInImageViewer = null;
        mImageManager.mCachedBitmaps.remove(item.imagePath);
        mImageManager.getBitmapIfNeeded(item);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // The top toolbar is filled from the custom menu with the viewer's icon colour. Returning
        // true keeps the menu.
        CustomMenuManager.addMenuItemsToTopToolbar(CustomMenuManager.getImageViewerTopMenu(), mToolbar.getMenu(), 3, Globals.mThemeItems.getMediaViewerToolbarIconColor(this), this);

        return true;
    }

    /**
     * Sets the bottom margin to the navigation bar size from CommonFunctions, a fixed alternative
     * to the insets listener.
     */
    void setBottomToolbarPosition() {
        RelativeLayout.LayoutParams rlp = (RelativeLayout.LayoutParams)mBottomAppBar.getLayoutParams();
        rlp.setMargins(0, 0, 0, CommonFunctions.getNavigationBarSize(this));
        mBottomAppBar.setLayoutParams(rlp);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The base class handles the item first, and only items it leaves are passed on.
        if(super.onOptionsItemSelected(item)) {
            return true;
        }

        return onOptionsItemSelectedInternal(item.getItemId());
    }

    /**
     * Used by both the top menu and the bottom toolbar. It returns true when a permission request
     * stopped the command or when there is no current item, and false otherwise, including after a
     * command ran.
     */
    public boolean onOptionsItemSelectedInternal(int itemID) {
        // Rename and rotate first ask for access to the image's folder; when asked, the command stops.
        if ((itemID == R.id.renameImageMenuItem || itemID == R.id.rotate90Clockwise || itemID == R.id.rotate90CounterClockwise || itemID == R.id.rotate180)
                && mImageManager.getCurrentItem() != null && CommonFunctions.checkPermissionsForImages(new ArrayList<>(Collections.singletonList(mImageManager.getCurrentItem().imagePath)), this))
            return true;
        switch(itemID) {
            case R.id.setAsMenuItem: {
                setImageAs();
            } break;
            case R.id.shareImagesMenuItem: {
                ImageAdapterItem item = mImageManager.getCurrentItem();
                if(item == null) return true;
                CommonFunctions.shareOneImage(item.imagePath, this);
            } break;
            case R.id.detailsMenuItem: {
                showDetails();
            } break;
            case R.id.renameImageMenuItem: {
                renameImage();
            } break;
            case R.id.editImageMenuItem: {
                editImage();
            } break;
            case R.id.deleteImageMenuItem: {
                deleteImage();
            } break;
            case R.id.previousImageMenuItem: {
                // Previous goes to the higher index and next to the lower one, matching the arrow
                // keys.
                moveToPreviousImage();
            } break;
            case R.id.nextImageMenuItem: {
                moveToNextImage();
            } break;
            case R.id.zoomInMenuItem:
                if (getCurrentFragment() != null) getCurrentFragment().mImageView.processZoomIn();
                break;
            case R.id.zoomOutMenuItem:
                if (getCurrentFragment() != null) getCurrentFragment().mImageView.processZoomOut();
                break;
            case R.id.copyImagesToMenuItem:
                // copyMoveImages runs when onActivityResult receives ACTIVITY_REQUEST_PICK_FOLDER
                // with the chosen path and the isCopy flag.
                CommonFunctions.askForCopyFolder(this, true);
                break;
            case R.id.moveImagesToMenuItem:
                CommonFunctions.askForCopyFolder(this, false);
                break;
            case R.id.toggleImageFavoriteMenuItem: {
                ImageAdapterItem item = mImageManager.getCurrentItem();
                if(item == null) return true;
                // The favourite state is stored by path, then the bottom icon and the pages are
                // refreshed.
                MetadataManager.toggleFavoriteImage(item.imagePath);
                setFavoriteIcon();
                invalidatePages();
            } break;
            case R.id.infoPanelMenuItem:
                InfoPanelSettingsDialogFragment.newInstance().show(getFragmentManager(), "infoPanelSettings");
                break;
            case R.id.slideshowMenuItem:
                // The check stops a second posting chain from starting while a slideshow already
                // runs.
                if(!mIsSlideshow) {
                    hideActionBar();
                    mIsSlideshow = true;
                    Toast.makeText(ViewImageActivity.this, R.string.imageViewer_slideshowStarted, Toast.LENGTH_SHORT).show();
                    startSlideshow();
                }
                break;
            // Rotates the file on disk, then shows it again as it now is.
            case R.id.rotate90Clockwise: {
                ImageAdapterItem item = mImageManager.getCurrentItem();
                if(item == null) return true;
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(item.imagePath);
                CommonFunctions.rotateImages(paths, Globals.RotateType.ROTATE_RIGHT);
                reloadRotatedImage(item);
            } break;
            case R.id.rotate90CounterClockwise: {
                ImageAdapterItem item = mImageManager.getCurrentItem();
                if(item == null) return true;
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(item.imagePath);
                CommonFunctions.rotateImages(paths, Globals.RotateType.ROTATE_LEFT);
                reloadRotatedImage(item);
            } break;
            case R.id.rotate180: {
                ImageAdapterItem item = mImageManager.getCurrentItem();
                if(item == null) return true;
                ArrayList<String> paths = new ArrayList<String>();
                paths.add(item.imagePath);
                CommonFunctions.rotateImages(paths, Globals.RotateType.ROTATE_180);
                reloadRotatedImage(item);
            } break;
        };

        return false;
    }

    void showDetails() {
        ImageAdapterItem item = mImageManager.getCurrentItem();
        if(item == null) return;
        // With no current item, no dialog is shown.
        ImageDetailsDialogFragment.newInstance(item.imagePath).show(getFragmentManager(), "folderDetails");
    }

    void renameImage() {
        // The current item is passed as it is, even when null.
        CommonFunctions.openRenameImageDialog(mImageManager.getCurrentItem(), this);
    }

    /**
     * Does nothing while actions are hidden. If the user turned the bottom menu off, the bar is
     * set gone. Otherwise it fades over 250 ms, and its final visibility is set only when the fade
     * ends.
     */
    void animateBottomAppBarVisibility(boolean isShowing) {
        if(!mShowActions) return; // don't show

        if(!CustomMenuManager.getImageViewerBottomMenu().mIsVisible) {
            mBottomAppBar.setVisibility(View.GONE);
            return;
        }

        AlphaAnimation alphaAnimation;
        if(isShowing) {
            alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // final state of visible animation
                    mBottomAppBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            alphaAnimation = new AlphaAnimation(1.0f, 0.0f);
            alphaAnimation.setDuration(250);
            alphaAnimation.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // final state of invisible animation
                    mBottomAppBar.setVisibility(View.GONE);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }

        mBottomAppBar.startAnimation(alphaAnimation);
    }

    void setupBottomToolbar() {
        // Visibility is set before the menu is attached; setMenu is followed by reLayout so the
        // bar is measured with the new items.
        setBottomToolbarVisibility();

        mBottomAppBar.setMenu(CustomMenuManager.getImageViewerBottomMenu());
        mBottomAppBar.reLayout();

        mBottomAppBar.setMyAppToolbarOnClickListener(new MyAppToolbar.MyAppToolbarOnClickListener() {
            @Override
            public void onMyToolbarItemClick(int itemID, View myView) {
                // An item with a submenu opens a popup whose choices go through the same handler.
                // Other items are handled directly.
                PopupMenu popupMenu = CustomMenuManager.processItemWithSubmenu(itemID, myView, ViewImageActivity.this);
                if(popupMenu != null) {
                    popupMenu.setOnMenuItemClickListener(item -> {
                        return onOptionsItemSelectedInternal(item.getItemId());
                    });
                    return;
                }

                onOptionsItemSelectedInternal(itemID);
            }
        });
    }

    public void setBottomToolbarVisibility() {
        // The bar is shown only when the bottom menu is enabled and actions are allowed for this
        // source.
        boolean isVisible = CustomMenuManager.getImageViewerBottomMenu().mIsVisible && mShowActions;
        if(isVisible) {
            mBottomAppBar.setVisibility(View.VISIBLE);
        } else mBottomAppBar.setVisibility(View.GONE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The folder picker returns the target path and whether to copy; isCopy defaults to true
        // when missing.
        if(requestCode == Globals.ACTIVITY_REQUEST_PICK_FOLDER && resultCode == RESULT_OK) {
            boolean isCopy = data.getBooleanExtra("isCopy", true);
            copyMoveImages(data.getStringExtra("path"), isCopy);
        } else if(requestCode == Globals.ACTIVITY_REQUEST_EDIT_IMAGE && resultCode == RESULT_OK) {
            // The editor saved the image as a new file.
            Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
        } else if(requestCode == Globals.ACTIVITY_REQUEST_OPEN_DOCUMENT_TREE && resultCode == RESULT_OK) {
            // need for SAF
            Uri treeUri = data.getData();
            // Keeps read and write access to the chosen tree after restarts. This is done only on
            // Lollipop and later.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                final int takeFlags = Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                getContentResolver().takePersistableUriPermission(treeUri, takeFlags);
            }
        }
    }

    /**
     * Copies or moves only the current image. It returns early on a null path, when there is no
     * current item, or when a permission request had to be raised; in that last case the user has
     * to start the command again.
     */
    void copyMoveImages(String path, boolean isCopy) {
        if(path == null) return;
        if(mImageManager.getCurrentItem() == null) return;

        ArrayList<String> images = new ArrayList<String>();
        images.add(mImageManager.getCurrentItem().imagePath);

        // ask for Storage Access Framework permission on the target, and for a move on the image's folder, if needed
        ArrayList<String> onlyUris = new ArrayList<>();
        onlyUris.add(path);
        // A move also needs write access to the image's own folder, since the file leaves it; a
        // copy checks only the target.
        if(!isCopy)
            onlyUris.addAll(FolderPermissionsHelper.getUniqueFoldersAsStringArray(images));
        if(CommonFunctions.checkPermissionsForFolders(onlyUris, this)) {
            return;
        }

        if(images.size() == 0) return;

        // The work runs in LongTaskService. Its end comes back as the longtaskservice.finished
        // broadcast handled in onLongTaskServiceCompleted.
        Intent serviceIntent = new Intent(Globals.mApplicationContext, LongTaskService.class);
        Bundle b = new Bundle();
        b.putInt("taskType", LongTaskService.TASK_COPY_MOVE_IMAGES);
        b.putString("targetPath", path);
        b.putStringArrayList("selectedImages", images);
        b.putBoolean("isCopy", isCopy);
        serviceIntent.putExtras(b);
        Globals.mApplicationContext.startService(serviceIntent);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Permission results are handed to CommonFunctions together with this activity and its
        // fragment manager.
        CommonFunctions.onRequestPermissionsResult(requestCode, permissions, grantResults, this, getSupportFragmentManager());
    }

    /**
     * When PIN/pattern protection covers deleting, the delete runs only after the correct code is
     * entered. Cancelling does nothing.
     */
    void deleteImageWithProtection() {
        if (Globals.usePinPatternProtection && Globals.protectDeletingFiles) {
            PinPatternDialogFragment fragment = PinPatternDialogFragment.newInstance(PinPatternDialogFragment.MODE_GET_CURRENT_PASSWORD,
                    Globals.currentProtectionString, Globals.isUsingPin);
            fragment.setOnExistingPinPatternListener(new PinPatternDialogFragment.OnExistingPinPatternListener() {
                @Override
                public void onPinPatternCorrect() {
                    deleteImageOrMoveToRecycleBin();
                }

                @Override
                public void onDialogCanceled() {
                }
            });
            fragment.show(getSupportFragmentManager(), "pin pattern");
            return;
        }

        deleteImageOrMoveToRecycleBin();
    }

    /**
     * The chain is: confirmation dialog (if enabled), then protection, then
     * deleteImageOrMoveToRecycleBin. The confirmation text says "move to recycle bin" only when
     * the bin is used and this is not the bin itself.
     */
    void deleteImage() {
        if(Globals.deleteConfirmationInImageViewer) {
            final CustomizableDialogFragment fragment = (CustomizableDialogFragment)CustomizableDialogFragment.newInstance(CommonFunctions.getString(R.string.general_confirm),
                    CommonFunctions.getString(Globals.useRecycleBin && !mIsRecycleBin ? R.string.imageViewer_confirmMoveToRecycleBin : R.string.imageViewer_confirmImageDelete));

            fragment.addPositiveButton(R.string.general_confirm, () -> {
                deleteImageWithProtection();
                fragment.dismiss();
            });

            fragment.addNeutralButton(R.string.general_cancel, () -> {
                fragment.dismiss();
            });

            fragment.show(getSupportFragmentManager(), "customizable_dialog");

            return;
        }

        deleteImageWithProtection();
    }

    void deleteImageOrMoveToRecycleBin() {
        // Outside the bin, the image is moved to the bin when it is enabled and deleted when it is
        // not. Inside the bin, it is removed from the bin whatever the setting.
        if (Globals.useRecycleBin && !mIsRecycleBin) {
            moveImageToRecycleBinInternal();
        } else if (!mIsRecycleBin) {
            deleteImageInternal();
        } else removeImageFromRecycleBinInternal();
    }

    /**
     * Moves the current image into the recycle bin through SAF; without a current item it does
     * nothing.
     */
    void moveImageToRecycleBinInternal() {
        final ArrayList<String> images = new ArrayList<String>();

        if(mImageManager.getCurrentItem() == null) return;
        images.add(mImageManager.getCurrentItem().imagePath); // currentImage should not be null

        // If access still has to be granted, the grant screen (or the SD card picker) is shown and nothing is moved this time.
        if(CommonFunctions.checkPermissionsForImages(images, this)) {
            return;
        }

        if(images.size() == 0) return;

        CommonFunctions.moveImagesToRecycleBinUsingSAF(images);
    }

    /**
     * Passes the current item itself, not its path, to the recycle-bin removal.
     */
    void removeImageFromRecycleBinInternal() {
        final ArrayList<String> images = new ArrayList<String>();

        if(mImageManager.getCurrentItem() == null) return;
        ArrayList<ImageAdapterItem> onlyInternalImages = new ArrayList<>();
        onlyInternalImages.add(mImageManager.getCurrentItem());

        CommonFunctions.removeImagesFromRecycleBin(onlyInternalImages);
    }

    /**
     * Deletes the current image file after the same permission check as the move to the bin.
     */
    void deleteImageInternal() {
        final ArrayList<String> images = new ArrayList<String>();

        if(mImageManager.getCurrentItem() == null) return;
        images.add(mImageManager.getCurrentItem().imagePath); // currentImage should not be null

        if(CommonFunctions.checkPermissionsForImages(images, this)) {
            return;
        }

        if(images.size() == 0) return;

        CommonFunctions.deleteImages(images);
    }

    /**
     * Handles the end of a LongTaskService job. For the three delete-type tasks it shows the
     * result, rescans, removes the current item from the list and shows the page that takes its
     * place. A copy or move only shows the result and rescans.
     */
    public void onLongTaskServiceCompleted(int taskType, String errorMessage) {
        // 3 = delete files, 7 = move to recycle bin, 8 = remove from recycle bin, 4 = copy / move files
        if(taskType == LongTaskService.TASK_DELETE_IMAGES ||
                taskType == LongTaskService.TASK_MOVE_TO_RECYCLE_BIN ||
                taskType == LongTaskService.TASK_REMOVE_FROM_RECYCLE_BIN) {
            int stringID = R.string.listOfImages_finishedDeletingFiles;
            if(taskType == LongTaskService.TASK_MOVE_TO_RECYCLE_BIN) {
                stringID = R.string.listOfImages_finishedMovingMediaToRecycleBin;
            } else if (taskType == LongTaskService.TASK_REMOVE_FROM_RECYCLE_BIN) {
                stringID = R.string.listOfImages_finishedRemovingMediaFromRecycleBin;
            }

            if(errorMessage == null) {
                // The success text depends on the task type. An error message from the service
                // replaces it.
                Toast.makeText(this, getResources().getString(stringID), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }

            Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
            // after deleting, goto next image, running on main thread
            int currentIndex = mImageManager.getCurrentIndex();
            mImageManager.mImageItems.remove(mImageManager.getCurrentItem());

            int index;
            // For example, with 5 items and the last one (index 4) deleted, 4 items remain, so
            // index 3 is shown. Deleting index 2 keeps index 2, which now holds the item that
            // followed.
            if(currentIndex > mImageManager.mImageItems.size() - 1) {
                // this will happen if the removed item was the last item
                index = currentIndex - 1;
            } else index = currentIndex;

            setPagerItems(index);
        } else if(taskType == LongTaskService.TASK_COPY_MOVE_IMAGES) {
            if(errorMessage == null) {
                Toast.makeText(this, getResources().getString(R.string.listOfImages_finishedCopyingMovingFiles), Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(this, errorMessage, Toast.LENGTH_LONG).show();
            }

            Globals.mFolderScannerData.restartFolderScannerService(Globals.ReloadFolderDataType.rfdReloadAlways);
        }
    }

    /**
     * A new receiver is made on each resume and registered with LocalBroadcastManager, so only
     * broadcasts sent inside this app are received.
     */
    private void registerBroadcastReceivers() {

        // Register the receiver
        IntentFilter filter = new IntentFilter("com.dordavio.quicksimplegallery.longtaskservice.finished");
        filter.addAction("com.dordavio.quicksimplegallery.foldersScanned");
        filter.addAction("com.dordavio.quicksimplegallery.videoPlayFinished");
        mBroadcastReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                if(intent == null) return;
                if(intent.getAction() == null) return;

                switch(intent.getAction()) {
                    case "com.dordavio.quicksimplegallery.longtaskservice.finished": {
                        // A missing taskType arrives as -1, which matches none of the task checks.
                        int taskType = intent.getIntExtra("taskType", -1);
                        String errorMessage = intent.getStringExtra("errorMessage");

                        onLongTaskServiceCompleted(taskType, errorMessage);
                    } break;
                    case "com.dordavio.quicksimplegallery.videoPlayFinished": {
                        // the slideshow goes on after a video played to its end
                        if(mIsSlideshow) mSlideshowRunnable.run();
                    } break;
                    // Reloads the shown folder from the new scan data and tries to stay on the
                    // same image by path. If the folder is not in the scan data, the list is kept
                    // and only re-centred.
                    case "com.dordavio.quicksimplegallery.foldersScanned": {
                        // reload the folder
                        if(mShowingFolderPath != null) {
                            ImageAdapterItem previousImage = mImageManager.getCurrentItem();
                            int currentIndex = mImageManager.getCurrentIndex();
                            // Without a current item, the path first requested is used instead.
                            String currentPath = previousImage != null ? previousImage.imagePath : mImagePath;
                            FolderAdapterItem showingFolder = Globals.mFolderScannerData.getFolderByPath(mShowingFolderPath);
                            if(showingFolder != null) {
                                setDataSource(showingFolder.mImages);
                            }

                            // center on the previous image
                            int index = getIndexByPath(mImageManager, currentPath);
                            // For example, if b.jpg was at index 3 and is now at 5, index 5 is
                            // shown. If it is gone and 3 items remain, index 2 is shown.
                            if(index == -1) {
                                // if for example the image was deleted
                                // the new index will be the current index or the last item if
                                // index is > last item index
                                if(currentIndex >= mImageManager.mImageItems.size()) {
                                    index = mImageManager.mImageItems.size() - 1;
                                } else index = currentIndex;
                            }
                            setPagerItems(index);
                        }
                    } break;
                }


            }
        };
        LocalBroadcastManager.getInstance(this).registerReceiver(mBroadcastReceiver, filter);
    }

    public int getBackgroundColor(){
        // Uses the viewer background type chosen in the settings.
        return getBackgroundColor(Globals.backgroundInImageViewer);
    }

    public int getBackgroundColor(int type){
        // The starting value is replaced by every branch of the switch.
        int color = Color.WHITE;

        // Values 2, 3 and 4 are fixed colours, 5 the custom one. Any other value takes the theme's
        // viewer background.
        switch (type) {
            case ThemeManager.IMAGE_VIEWER_BACKGROUND_BLACK: // black
                color = Color.BLACK;
                break;
            case ThemeManager.IMAGE_VIEWER_BACKGROUND_50_GRAY: // gray
                color = 0xff7d7d7d;
                break;
            case ThemeManager.IMAGE_VIEWER_BACKGROUND_WHITE: // white
                color = Color.WHITE;
                break;
            case ThemeManager.IMAGE_VIEWER_BACKGROUND_CUSTOM: // custom
                color = Globals.customImageViewerBackgroundColor;
                break;
            default:
                color = Globals.mThemeItems.getImageViewerBackgroundColor(this);
                break;
        }

        return color;
    }

    /**
     * Set on the window before setContentView, so any area the pages do not cover shows the viewer
     * background colour.
     */
    public void setBackgroundDrawable() {
        getWindow().setBackgroundDrawable(new ColorDrawable(getBackgroundColor()));
    }

    /**
     * ActivityNotFoundException means no app can edit the image, and a toast says so. A saved edit
     * comes back through ACTIVITY_REQUEST_EDIT_IMAGE and triggers a rescan.
     */
    public void editImage() {
        try {
            ImageAdapterItem item = mImageManager.getCurrentItem();
            if(item == null) return;
            CommonFunctions.editOneImage(item.imagePath, this);
        } catch(ActivityNotFoundException e) {
            Toast.makeText(this, R.string.general_noAppToEdit, Toast.LENGTH_LONG).show();
        }
    }

    void setImageAs() {
        ImageAdapterItem item = mImageManager.getCurrentItem();
        if(item == null) return;
        // With no current item, nothing is passed to CommonFunctions.setAs.
        CommonFunctions.setAs(item.imagePath, this);
    }

    // copy the content of the uri to a temp file and then get the bitmap from that file
    public Bitmap loadImage(Uri uri, Point imageDimensions) {
        // The temp folder is created first, since the copy below writes into it.
        Globals.createFolder(Globals.getTempFolder());

        try {
            // The same temp.jpg is overwritten on each call.
            String outPath = Globals.getTempFolder() + "temp.jpg";

            // If the stream cannot be opened or turns out null, the exception reaches one of the
            // handlers below and the method returns null.
            InputStream input = getContentResolver().openInputStream(uri);
            FileOutputStream fos;
            try {
                fos = new FileOutputStream(new File(outPath));
            } catch (FileNotFoundException e) {
                if (input != null) input.close();
                throw e;
            }

            byte[] buffer = new byte[1024];
            int bytesRead = 0;
            try {
                // Copies in 1 KB chunks until read returns -1 at the end of the stream. A read
                // error is printed, and the copied part is then decoded.
                while ((bytesRead = input.read(buffer))>0) {
                    fos.write(buffer, 0, bytesRead);
                }

                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }

            input.close();

            // Only the bitmap from the returned pair is kept. imageDimensions is passed to
            // getBitmapNew.
            return (Bitmap) CommonFunctions.getBitmapNew(this, outPath, imageDimensions, false, null).first;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (Exception e2) {
            e2.printStackTrace();
        }

        return null;
    }

    public void onImageChanged(int index) {

    }

    public void onThumbnailSelected(int index) {

    }
}
