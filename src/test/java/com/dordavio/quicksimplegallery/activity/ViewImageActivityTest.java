/*
 * Drives the full-screen media viewer end to end under Robolectric with native graphics. setUp
 * copies sample images into Downloads and resets viewer options in Globals. openFirstImage goes
 * through the main screen to open the viewer on the first image, and each test then acts through
 * menu item ids, touches or activity results and checks files, the database, the pager and the
 * views. Background work is awaited by polling with real sleeps while idling the main looper.
 * Timed behaviour such as slideshows and video playback is advanced with fake-clock idling.
 */
package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.StartApp;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FolderScannerData;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.fragments.ImageViewerFragment;
import com.dordavio.quicksimplegallery.fragments.PinPatternDialogFragment;
import com.dordavio.quicksimplegallery.setPermissions.FolderPermissionsHelper;
import com.dordavio.quicksimplegallery.views.TextureVideoView;

import org.apache.commons.io.FileUtils;
import org.apache.commons.io.FilenameUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ViewImageActivityTest {
    /**
     * Downloads folder that holds the copied samples and any files a test adds.
     */
    File mMedia;
    /**
     * Images of the Holidays folder in the order the main screen lists them; index 0 is the one
     * the viewer opens on.
     */
    ArrayList<ImageAdapterItem> mImages;
    /**
     * Kept so a test can take the viewer through the rest of its lifecycle.
     */
    ActivityController<ViewImageActivity> mViewer;

    /**
     * A copy of the Holidays sample folder in Downloads (a folder the app may write to) is the
     * media; the main screen shows it and a tap on its first image starts the viewer.
     */
    @Before
    public void setUp() throws Exception {
        mMedia = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS);
        // The Downloads path is cached on first use; each test has its own temp folder.
        FolderPermissionsHelper.mAlwaysWriteableFolders.clear();
        // A fresh copy each time means a test that deletes, renames or rotates a file leaves the
        // samples themselves untouched.
        FileUtils.copyDirectory(new File("samples/Holidays"), new File(mMedia, "Holidays"));
        StartApp.setUpMedia(mMedia);
        // the folders of an earlier test's media are not these
        Globals.mFolderScannerData = new FolderScannerData();
        // Viewer options are global and outlive a test, so each is set to a known value here. With
        // no delete confirmation a delete acts at once, and with the recycle bin on, a deleted
        // file is expected in the bin.
        Globals.deleteConfirmationInImageViewer = false;
        Globals.useRecycleBin = true;
        Globals.mediaViewerAutoHideToolbar = false;
        Globals.showInfoPanel = false;
        Globals.usePinPatternProtection = false;
        // The slideshow starts forward and wraps around; the reversed-slideshow test changes both
        // settings.
        Globals.loopSlideshow = true;
        Globals.mIsSlideshowReversed = false;
    }

    ViewImageActivity openFirstImage() throws Exception {
        // ACTION_MAIN opens the main screen as a launcher would. The folder tap lists its images,
        // and the image tap asks to start the viewer.
        MainFragmentActivity main = Robolectric.buildActivity(MainFragmentActivity.class, new Intent(Intent.ACTION_MAIN)).setup().get();
        // Work the main screen handed to services is run here, before the Holidays folder is
        // looked up.
        StartApp.runStartedServices();
        main.processSingleTapUpOnFolder(StartApp.folder(main, "Holidays"));
        mImages = main.getCurrentFragment().getListOfImages();
        main.processSingleTapUpOnImage(mImages.get(0));
        // Robolectric records started activities but does not launch them, so the viewer is built
        // from the captured intent.
        Intent intent = shadowOf(main).getNextStartedActivity();
        mViewer = Robolectric.buildActivity(ViewImageActivity.class, intent).setup();
        ViewImageActivity viewer = mViewer.get();
        // Tests assume the first image is already decoded when they begin.
        waitForBitmap(viewer, mImages.get(0).imagePath);
        return viewer;
    }

    /**
     * Decoding runs off the main thread, so this polls for up to 250 rounds of 20 ms, about 5 s of
     * real time. Each round idles the main looper so posted results land. It returns whether or
     * not the bitmap appeared, and the caller's checks decide.
     */
    static void waitForBitmap(ViewImageActivity viewer, String path) throws InterruptedException {
        for (int i = 0; i < 250 && viewer.mImageManager.getCachedBitmap(path) == null; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // A further second of fake time lets work posted with a delay after the load run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /**
     * Lets the pager's scroll run to its end: it moves on as the screen is drawn.
     */
    static void settle(ViewImageActivity viewer) {
        // Twenty 100 ms steps give the scroll 2 s of fake time, with a draw after each step.
        View screen = viewer.getWindow().getDecorView();
        // The bitmap is only a drawing target sized to the window; its pixels are never read.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            screen.draw(new Canvas(bitmap));
        }
    }

    @Test
    public void opensOnTheTappedImageAndASwipeShowsTheNext() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        assertEquals(mImages.get(0).imagePath, viewer.mImageManager.getCurrentItem().imagePath);
        assertNotNull(viewer.mImageManager.getCachedBitmap(mImages.get(0).imagePath));

        viewer.mViewPager.beginFakeDrag();
        // Dragging left by 70% of the width passes the halfway point, so on release the pager goes
        // on to the next page. For example, on a 1080 px wide pager the drag is -756 px.
        viewer.mViewPager.fakeDragBy(-viewer.mViewPager.getWidth() * 0.7f);
        viewer.mViewPager.endFakeDrag();
        settle(viewer);

        // The pager index, the image manager and the shown fragment must all agree on the second
        // image.
        assertEquals(1, viewer.mViewPager.getCurrentItem());
        assertEquals(mImages.get(1).imagePath, viewer.mImageManager.getCurrentItem().imagePath);
        assertEquals(mImages.get(1).imagePath, ((ImageViewerFragment) viewer.mPagerAdapter.getCurrentFragment()).getImageItem().imagePath);

        // a closed viewer leaves no tile reader thread behind
        mViewer.pause().stop().destroy();
        // join waits at most 1 s, so a thread that never stops fails the next check instead of
        // hanging the test.
        viewer.mTileReader.join(1000);
        assertFalse(viewer.mTileReader.isAlive());
    }

    @Test
    public void favouriteToggleWritesTheDatabase() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        String path = mImages.get(0).imagePath;
        // Two toggles on the same image: the first adds it to the favourites, the second removes
        // it again.
        viewer.onOptionsItemSelectedInternal(R.id.toggleImageFavoriteMenuItem);
        assertTrue(Globals.mDatabaseWrapper.loadFavoriteImages().contains(path));
        viewer.onOptionsItemSelectedInternal(R.id.toggleImageFavoriteMenuItem);
        assertFalse(Globals.mDatabaseWrapper.loadFavoriteImages().contains(path));
    }

    @Test
    public void zoomInEnlargesAndZoomOutReturnsToFit() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        ImageAdapterItem item = viewer.mImageManager.getCurrentItem();
        float start = CommonFunctions.getScale(item.getMatrix());
        viewer.onOptionsItemSelectedInternal(R.id.zoomInMenuItem);
        // The idle gives the change a second of fake time to complete before the matrix is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // One zoom step is expected to multiply the scale by 1.8 within 1%. For example, from 0.5
        // the scale must land within 0.005 of 0.9.
        assertEquals(start * 1.8f, CommonFunctions.getScale(item.getMatrix()), start * 0.01f);

        // the sample is small, so half its size is within the screen: back to the fit size
        float fit = CommonFunctions.getScale(((ImageViewerFragment) viewer.mPagerAdapter.getCurrentFragment()).mImageView.getImageFitMatrix(item));

        viewer.onOptionsItemSelectedInternal(R.id.zoomOutMenuItem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The same 1% tolerance, taken relative to the fit scale.
        assertEquals(fit, CommonFunctions.getScale(item.getMatrix()), fit * 0.01f);
    }

    @Test
    public void theCustomBackgroundColourFillsAroundTheImage() throws Exception {
        // Sets the background choice 5, for which the custom colour is expected around the image.
        // The finally block puts back 1 so later tests do not inherit this choice.
        Globals.backgroundInImageViewer = 5;
        Globals.customImageViewerBackgroundColor = 0xFF00AA00;
        try {
            ViewImageActivity viewer = openFirstImage();
            View screen = viewer.getWindow().getDecorView();
            Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
            // One synchronous draw of the window into a bitmap is enough to read a pixel back.
            screen.draw(new Canvas(bitmap));
            // Between the top toolbar and the wide image, which fits the width.
            assertEquals(0xFF00AA00, bitmap.getPixel(screen.getWidth() / 2, screen.getHeight() / 6));
        } finally {
            Globals.backgroundInImageViewer = 1;
        }
    }

    @Test
    public void rotateTurnsTheFile() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        String path = mImages.get(0).imagePath;
        // Only the file's header is read, before and after, so the check sees what is on disk
        // rather than the shown bitmap.
        BitmapFactory.Options before = bounds(path);
        viewer.onOptionsItemSelectedInternal(R.id.rotate90Clockwise);
        BitmapFactory.Options after = bounds(path);
        // A quarter turn swaps the stored width and height; for example, a 400×300 file must read
        // back as 300×400.
        assertEquals(before.outWidth, after.outHeight);
        assertEquals(before.outHeight, after.outWidth);
    }

    static BitmapFactory.Options bounds(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // With inJustDecodeBounds set, decodeFile allocates no pixels and returns null, filling
        // only outWidth and outHeight.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        return options;
    }

    @Test
    public void deleteMovesTheFileToTheRecycleBinAndShowsTheNext() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        String path = mImages.get(0).imagePath;
        viewer.onOptionsItemSelectedInternal(R.id.deleteImageMenuItem);
        // The delete runs through started services, which are run here before the checks.
        StartApp.runStartedServices();

        assertFalse(new File(path).exists());
        // The first recycle bin entry must remember where the file came from.
        assertEquals(path, Globals.mDatabaseWrapper.loadRecycleBinItems().get(0).originalPath);
        // The Holidays sample has two images, so one page is left and it now shows the second
        // image.
        assertEquals(1, viewer.mPagerAdapter.getCount());
        assertEquals(mImages.get(1).imagePath, viewer.mImageManager.getCurrentItem().imagePath);
    }

    @Test
    public void protectedDeleteWaitsForThePin() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        Globals.usePinPatternProtection = true;
        Globals.protectDeletingFiles = true;
        // Services already queued are run first, so the null check below sees only what the delete
        // itself started.
        StartApp.runStartedServices();
        viewer.onOptionsItemSelectedInternal(R.id.deleteImageMenuItem);
        shadowOf(Looper.getMainLooper()).idle();
        // Nothing started means the delete is held until the PIN step succeeds.
        assertNull(shadowOf(viewer.getApplication()).peekNextStartedService());

        ((PinPatternDialogFragment) viewer.getSupportFragmentManager().findFragmentByTag("pin pattern")).onFingerprintAuthSuccess();
        // After the dialog reports success, the held delete runs and removes the file.
        StartApp.runStartedServices();
        assertFalse(new File(mImages.get(0).imagePath).exists());
    }

    @Test
    public void slideshowAdvancesEachIntervalUntilStopped() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        viewer.onOptionsItemSelectedInternal(R.id.slideshowMenuItem);
        // slideshowInterval counts seconds; one interval of fake time moves the pager from item 0
        // to item 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Globals.slideshowInterval));
        assertEquals(1, viewer.mViewPager.getCurrentItem());

        // a tap on the image stops it
        View image = ((ImageViewerFragment) viewer.mPagerAdapter.getCurrentFragment()).mImageView;
        long now = SystemClock.uptimeMillis();
        // A down and an up 50 ms apart at the image centre make a single tap.
        image.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        image.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, image.getWidth() / 2f, image.getHeight() / 2f, 0));
        assertFalse(viewer.mIsSlideshow);
        // Two more intervals with no change show that no step was left pending.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Globals.slideshowInterval * 2L));
        assertEquals(1, viewer.mViewPager.getCurrentItem());
    }

    @Test
    public void infoPanelShowsTheNameOfTheImage() throws Exception {
        Globals.showInfoPanel = true;
        ViewImageActivity viewer = openFirstImage();
        LinearLayout panel = ((ImageViewerFragment) viewer.mPagerAdapter.getCurrentFragment()).getView().findViewById(R.id.infoPanelLinearLayout);
        // The panel is filled off the main thread, so it is polled the same way as waitForBitmap,
        // for at most about 5 s.
        for (int i = 0; i < 250 && panel.getChildCount() == 0; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals(View.VISIBLE, panel.getVisibility());
        // The first child of the panel is expected to hold the file name.
        assertEquals(mImages.get(0).imageName, ((TextView) panel.getChildAt(0)).getText().toString());
    }

    /**
     * A sample video of the given length (ms) that the media player stand-in plays.
     */
    ImageAdapterItem video(int duration) throws Exception {
        File video = new File(mMedia, "clip.mp4");
        // The file only has to exist. Its length comes from the media info registered for its
        // path, with a duration in ms and no preparation delay.
        video.createNewFile();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(video.getAbsolutePath()), new ShadowMediaPlayer.MediaInfo(duration, 0));
        ImageAdapterItem item = new ImageAdapterItem();
        item.imagePath = video.getAbsolutePath();
        item.imageName = video.getName();
        // isVideo set to 1 makes the viewer treat the item as a video.
        item.isVideo = 1;
        return item;
    }

    @Test
    public void videoPageStartsByItselfAndLoops() throws Exception {
        Globals.autoStartVideosInImageViewer = true;
        Globals.loopVideosInImageViewer = true;
        ImageAdapterItem item = video(1000);
        // Here the list comes through Globals.mTempListOfImages and the start item through the
        // ImagePath extra, without the main screen.
        Globals.mTempListOfImages = new ArrayList<>();
        Globals.mTempListOfImages.add(item);

        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putExtra("ImagePath", item.imagePath)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        View page = viewer.mPagerAdapter.getCurrentFragment().getView();
        TextureVideoView videoView = page.findViewById(R.id.videoView);
        assertTrue(videoView.isPlaying());
        // While the video plays, the page's still image view is hidden.
        assertEquals(View.INVISIBLE, page.findViewById(R.id.imageView).getVisibility());

        // Another 1.5 s takes the 1 s clip past its end, so a video that is still playing must
        // have started again.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertTrue(videoView.isPlaying());
    }

    @Test
    public void aTapOnAPlayingVideoShowsItsControlsAndTheBars() throws Exception {
        Globals.autoStartVideosInImageViewer = true;
        Globals.mediaViewerAutoHideToolbar = true;
        // A 60 s clip cannot end during the test, so its playback state changes only through the
        // controls.
        ImageAdapterItem item = video(60000);
        Globals.mTempListOfImages = new ArrayList<>();
        Globals.mTempListOfImages.add(item);

        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putExtra("ImagePath", item.imagePath)).setup().get();
        // Two seconds of fake time let playback start and let auto-hide remove the bars.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextureVideoView videoView = viewer.mPagerAdapter.getCurrentFragment().getView().findViewById(R.id.videoView);
        assertTrue(videoView.isPlaying());
        assertFalse(viewer.mActionBarVisible);

        View screen = viewer.getWindow().getDecorView();
        long now = SystemClock.uptimeMillis();
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
        screen.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, screen.getWidth() / 2f, screen.getHeight() / 2f, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(viewer.mActionBarVisible);

        ArrayList<View> pause = new ArrayList<>();
        // The controls are found by their content description, and they must be on screen before
        // the click.
        screen.findViewsWithText(pause, "Play or pause", View.FIND_VIEWS_WITH_CONTENT_DESCRIPTION);
        assertTrue(pause.get(0).isShown());
        pause.get(0).performClick();
        assertFalse(videoView.isPlaying());
    }

    @Test
    public void aReversedSlideshowWrapsAroundOnlyWhenItLoops() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        Globals.mIsSlideshowReversed = true;
        viewer.onOptionsItemSelectedInternal(R.id.slideshowMenuItem);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Globals.slideshowInterval));
        // Going backwards from item 0 wraps to the last item, which is item 1 with the two
        // samples.
        assertEquals(viewer.mPagerAdapter.getCount() - 1, viewer.mViewPager.getCurrentItem());

        Globals.loopSlideshow = false;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Globals.slideshowInterval));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Globals.slideshowInterval));
        // With looping off, the next step from the last item goes back to 0. The step after that
        // would need a wrap, so the slideshow ends on 0.
        assertEquals(0, viewer.mViewPager.getCurrentItem());
        assertFalse(viewer.mIsSlideshow);
    }

    @Test
    public void slideshowPlaysAWholeVideoBeforeGoingOn() throws Exception {
        // Auto-start is off, so a playing video below can only have been started by the slideshow.
        Globals.autoStartVideosInImageViewer = false;
        Globals.playFullVideoInSlideshow = true;
        ImageAdapterItem image = new ImageAdapterItem();
        image.imagePath = new File(mMedia, "Holidays/beach.png").getAbsolutePath();
        image.imageName = "beach.png";
        Globals.mTempListOfImages = new ArrayList<>();
        Globals.mTempListOfImages.add(image);
        // The video follows the image, so the first step lands on it.
        Globals.mTempListOfImages.add(video(8000));

        ViewImageActivity viewer = Robolectric.buildActivity(ViewImageActivity.class,
                new Intent().putExtra("ImagePath", image.imagePath).putExtra("IsSlideshow", true)).setup().get();
        // One second beyond the interval lets the first step and the start of the video run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Globals.slideshowInterval + 1));
        assertEquals(1, viewer.mViewPager.getCurrentItem());
        TextureVideoView videoView = viewer.mPagerAdapter.getCurrentFragment().getView().findViewById(R.id.videoView);
        assertTrue(videoView.isPlaying());

        // it stays for the whole video, longer than the interval, then goes on
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(Globals.slideshowInterval));
        assertEquals(1, viewer.mViewPager.getCurrentItem());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Once the video has ended, the slideshow goes on and wraps to the image at 0, because
        // loopSlideshow is set in setUp.
        assertEquals(0, viewer.mViewPager.getCurrentItem());
    }

    @Test
    public void renameGivesTheFileTheTypedName() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        viewer.onOptionsItemSelectedInternal(R.id.renameImageMenuItem);
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.newFilenameEditText)).setText("sea");
        // button1 is the dialog's positive button. The typed name keeps the old extension, so sea
        // becomes sea.png.
        dialog.findViewById(android.R.id.button1).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        // Both the file on disk and the current item's name must change.
        assertTrue(new File(mMedia, "Holidays/sea.png").exists());
        assertEquals("sea.png", viewer.mImageManager.getCurrentItem().imageName);
    }

    @Test
    public void anEditedImageSavedAsANewFileJoinsTheViewer() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        viewer.onOptionsItemSelectedInternal(R.id.editImageMenuItem);
        // The edit request is captured rather than launched, then replayed into the editor.
        Intent intent = shadowOf(viewer).getNextStartedActivityForResult().intent;
        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, new Intent(intent)).setup().get();
        editor.onSaveImage(1, Bitmap.CompressFormat.PNG, 100, false);
        // The editor's result is handed back to the viewer as if the edit had returned.
        shadowOf(viewer).receiveResult(intent, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        StartApp.runStartedServices();
        // The two samples plus the newly saved file.
        assertEquals(3, viewer.mPagerAdapter.getCount());
    }

    @Test
    public void theEditorProxySavesTheEditedImageBesideTheSource() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        viewer.onOptionsItemSelectedInternal(R.id.editImageMenuItem);
        // The same edit request is redirected to the proxy, which in turn starts the library's
        // editor for a result.
        Intent edit = new Intent(shadowOf(viewer).getNextStartedActivityForResult().intent).setClass(viewer, ImageEditorProxyActivity.class);
        ImageEditorProxyActivity proxy = Robolectric.buildActivity(ImageEditorProxyActivity.class, edit).setup().get();
        Intent intent = shadowOf(proxy).getNextStartedActivityForResult().intent;
        Activity editor = Robolectric.buildActivity(iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity.class, intent).setup().get();

        ArrayList<View> save = new ArrayList<>();
        // The library editor's save control is found by its visible text.
        editor.getWindow().getDecorView().findViewsWithText(save, "Save", View.FIND_VIEWS_WITH_TEXT);
        save.get(0).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(editor).getResultCode());
        String path = mImages.get(0).imagePath;
        // The edited copy is saved beside the source with ~(1) before the extension; for example,
        // Holidays/photo.png gives Holidays/photo~(1).png.
        assertTrue(new File(FilenameUtils.removeExtension(path) + "~(1)." + FilenameUtils.getExtension(path)).exists());
    }

    @Test
    public void shareHandsTheImageToTheChooser() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        viewer.onOptionsItemSelectedInternal(R.id.shareImagesMenuItem);
        Intent chooser = shadowOf(viewer).getNextStartedActivity();
        // The chooser wraps the actual send intent in EXTRA_INTENT.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/png", send.getType());
        // The image itself travels in the EXTRA_STREAM extra.
        assertNotNull(send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void copyToThePickedFolderCopiesTheImage() throws Exception {
        ViewImageActivity viewer = openFirstImage();
        viewer.onOptionsItemSelectedInternal(R.id.copyImagesToMenuItem);
        // The copy command first opens the folder picker.
        Intent pick = shadowOf(viewer).getNextStartedActivity();
        assertEquals(PickCopyFolderActivity.class.getName(), pick.getComponent().getClassName());

        File target = new File(mMedia, "Copies");
        target.mkdirs();
        // The picker's reply is built with the same extras PickCopyFolderActivityTest sees
        // returned: the folder path and, here, isCopy true.
        shadowOf(viewer).receiveResult(pick, android.app.Activity.RESULT_OK,
                new Intent().putExtra("path", target.getAbsolutePath()).putExtra("isCopy", true));
        StartApp.runStartedServices();
        assertTrue(new File(target, mImages.get(0).imageName).exists());
        // A copy, not a move: the source file must still exist.
        assertTrue(new File(mImages.get(0).imagePath).exists());
    }
}
