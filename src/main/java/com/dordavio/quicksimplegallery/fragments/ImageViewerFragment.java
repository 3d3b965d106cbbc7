/*
 * Shows one gallery item, either an image or a video, inside ViewImageActivity, and builds an info
 * panel of text lines over it. onCreateView inflates the layout and registers a local broadcast
 * receiver, and onActivityCreated then takes the item from a fragment-scoped view model and calls
 * init to wire the views. notifyCentered and notifyNotCentered start and stop animation and video
 * playback for this page; they share mHandler, so a delayed video start can be cancelled.
 * fillInfoPanel reads file dimensions, size and metadata on a worker thread once per item, then
 * adds the text views on the UI thread.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.github.ogapants.playercontrolview.PlayerControlView;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.ViewImageActivity;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.ImageAdapterItem;
import com.dordavio.quicksimplegallery.classes.MetadataInformation;
import com.dordavio.quicksimplegallery.classes.TileReader;
import com.dordavio.quicksimplegallery.infoPanel.InfoPanelItem;
import com.dordavio.quicksimplegallery.infoPanel.InfoPanelManager;
import com.dordavio.quicksimplegallery.viewModels.ViewImageViewModel;
import com.dordavio.quicksimplegallery.views.MyImageView;
import com.dordavio.quicksimplegallery.views.TextureVideoView;

import java.io.File;

public class ImageViewerFragment extends Fragment {
    View mLayout;
    /**
     * Holds the displayed item; because it is scoped to this fragment, the item survives
     * recreation of the fragment's view and configuration changes.
     */
    ViewImageViewModel mViewModel;

    TextureVideoView mVideoView;
    PlayerControlView mPlayerControlView;
    public MyImageView mImageView;
    LinearLayout mInfoPanelLinearLayout;

    BroadcastReceiver mBroadcastReceiver;

    /**
     * Bound to the looper of the thread that creates the fragment; notifyCentered posts its
     * delayed video start here, and notifyNotCentered clears every pending callback.
     */
    Handler mHandler = new Handler();

    /**
     * Read only once, when the view model is first created; on later recreations the view model
     * already has the item.
     */
    ImageAdapterItem mInitImageItem;
    TileReader mTileReader;

    /**
     * The public no-argument constructor lets the framework recreate the fragment; in that case
     * mInitImageItem and mTileReader stay null.
     */
    public ImageViewerFragment(){
        super();
    }

    public ImageViewerFragment(ImageAdapterItem imageItem, TileReader tileReader) {
        mInitImageItem = imageItem;
        mTileReader = tileReader;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mViewModel = ViewModelProviders.of(this).get(ViewImageViewModel.class);
        // The flag keeps the constructor's item from being copied more than once. After recreation
        // mInitImageItem is null and would otherwise overwrite the stored item.
        if(mViewModel.isFirstTime){
            mViewModel.isFirstTime = false;
            mViewModel.mImageItem = mInitImageItem;
        }
        ImageAdapterItem imageItem = mViewModel.mImageItem;

        // init looks up views in mLayout, which onCreateView has already set before this callback
        // runs.
        init();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mLayout =  inflater.inflate(R.layout.fragment_image_viewer, container, false);
        // One receiver is registered per created view, and onDestroyView unregisters it.
        registerBroadcastReceivers();

        return mLayout;
    }

    @Override
    public void onPause(){
        super.onPause();

        pauseVideo();
    }

    public void init(){
        mImageView = mLayout.findViewById(R.id.imageView);
        mVideoView = mLayout.findViewById(R.id.videoView);
        mVideoView.setShouldRequestAudioFocus(false);
        mInfoPanelLinearLayout =  mLayout.findViewById(R.id.infoPanelLinearLayout);
        mImageView.setImageAdapterItem(mViewModel.mImageItem);
        mImageView.serTileReader(mTileReader);
        // The image managers come from the host activity; when the host is not ViewImageActivity
        // they are left unset.
        ViewImageActivity activity = getViewImageActivity();
        if(activity != null){
            mImageView.setImageManager(activity.mImageManager);
            mImageView.setBlurredImageManager(activity.mBlurredImageManager);
        }
        setBitmap();

        // When GIFs should animate on every page, they start here; otherwise only notifyCentered
        // starts them.
        if(!Globals.mAnimateGifOnlyInCenteredImage){
            mImageView.playGif();
            mImageView.playAnimatedWebp();
        }

        // Only video items get a player control view, so mPlayerControlView stays null for images
        // and is only touched in video branches.
        if (mViewModel.mImageItem != null && mViewModel.mImageItem.isVideo == 1) {
            mPlayerControlView = new PlayerControlView(getActivity());
            mVideoView.setMediaController(mPlayerControlView.getMediaControllerWrapper());
            // On completion in a slideshow, a videoPlayFinished broadcast is sent only if full
            // playback is enabled; otherwise nothing happens. Outside a slideshow the video
            // restarts only when looping is enabled.
            mVideoView.setOnCompletionListener((MediaPlayer player) -> {
                boolean isSlideshow = false;
                ViewImageActivity viewImageActivity = getViewImageActivity();
                if(viewImageActivity != null){
                    isSlideshow = viewImageActivity.mIsSlideshow;
                }

                if (isSlideshow) {
                    if(Globals.playFullVideoInSlideshow) {
                        Intent intent = new Intent("com.dordavio.quicksimplegallery.videoPlayFinished");
                        LocalBroadcastManager.getInstance(Globals.mApplicationContext).sendBroadcast(intent);
                    }
                } else if (Globals.loopVideosInImageViewer) {
                    mVideoView.start();
                }
            });

            mPlayerControlView.setAlwaysShow(true);

            // Keeps the action bar in step with the player controls: showing the controls shows
            // the bar, and hiding them hides it. Each call checks the current state first.
            mPlayerControlView.setOnVisibilityChangedListener(new PlayerControlView.OnVisibilityChangedListener() {
                @Override
                public void onShown(PlayerControlView playerControlView) {
                    ViewImageActivity viewImageActivity = getViewImageActivity();
                    if(viewImageActivity != null){
                        if(!viewImageActivity.mActionBarVisible){
                            viewImageActivity.showActionBar();
                        }
                    }
                }

                @Override
                public void onHidden(PlayerControlView playerControlView) {
                    ViewImageActivity viewImageActivity = getViewImageActivity();
                    if(viewImageActivity != null){
                        if(viewImageActivity.mActionBarVisible){
                            viewImageActivity.hideActionBar();
                        }
                    }
                }
            });

            // While the video plays the image above it is invisible, so a tap reaches the page:
            // it toggles the player controls, and with them the bars.
            mLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mPlayerControlView.getVisibility() == View.VISIBLE) {
                        mPlayerControlView.getMediaControllerWrapper().hide();
                    } else mVideoView.showMediaController();
                }
            });
        }


        // The margin is set before filling so that the panel lines sit above the activity's bottom
        // offset.
        fixInfoPanelOffset();

        fillInfoPanel();
    }

    /**
     * Asks the activity's image manager to load the bitmap only when nothing is cached for the
     * item's path, then redraws the image view if it exists yet.
     */
    public void setBitmap(){
        if(mViewModel.mImageItem == null){
            return;
        }

        ViewImageActivity activity = getViewImageActivity();
        if(activity != null) {
            if (activity.mImageManager.getCachedBitmap(mViewModel.mImageItem.imagePath) == null) {
                activity.mImageManager.getBitmapIfNeeded(mViewModel.mImageItem);
            }
        }

        if(mImageView != null){
            mImageView.invalidate();
        }

    }



    /**
     * Returns null when the fragment is detached or hosted by another activity, so every caller
     * checks the result.
     */
    ViewImageActivity getViewImageActivity() {
        Activity activity;
        activity = getActivity();

        if(activity instanceof ViewImageActivity){
            return (ViewImageActivity)activity;
        }

        return null;
    }

    public ImageAdapterItem getImageItem(){
        if(mViewModel == null){
            return null;
        }

        return mViewModel.mImageItem;
    }

    /**
     * mImageView is null until init runs, so this method and the wrappers below do nothing before
     * then.
     */
    public void initializeTileManager(boolean showLoadingText){
        if(mImageView == null){
            return;
        }

        mImageView.initializeTileManager(showLoadingText);
    }

    public void invalidate() {
        if(mImageView == null){
            return;
        }

        mImageView.invalidate();
    }

    /**
     * Called when this page becomes the centered one. It starts GIF and WebP animation, schedules
     * the video start and refreshes tiles, the image and the activity's favorite icon.
     */
    public void notifyCentered(){
        if(mViewModel == null){
            return;
        }

        if(mViewModel.mImageItem == null){
            return;
        }

        if (mImageView != null) {
            mImageView.playGif();
            mImageView.playAnimatedWebp();
        }

        if (mViewModel.mImageItem.isVideo == 1) {
            // After a 700 ms delay, a paused video is resumed with the image hidden. Otherwise the
            // path is loaded, the controls are placed above the bottom toolbar, and the video
            // autostarts if that setting is on. notifyNotCentered can cancel the delay first.
            mHandler.postDelayed(() -> {
                if (mVideoView.isPaused()) {
                    mImageView.setVisibility(View.INVISIBLE);
                    mVideoView.start();
                    mPlayerControlView.updatePausePlayImage();
                } else {
                    mVideoView.setVideoPath(mViewModel.mImageItem.imagePath);

                    RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)mPlayerControlView.getLayoutParams();
                    ViewImageActivity parentActivity = (ViewImageActivity)getActivity();
                    if(parentActivity != null && params != null){
                        params.setMargins(0, 0, 0, parentActivity.getBottomToolbarOffset());
                        mPlayerControlView.setLayoutParams(params);

                        if(Globals.autoStartVideosInImageViewer){
                            startVideo();
                        }

                        // The controls are shown only when the bars are visible, so the two stay
                        // consistent.
                        if(parentActivity.mActionBarVisible) {
                            mVideoView.showMediaController();
                        }
                    }
                }
            }, 700);
        }

        if (mImageView != null) {
            // false is passed as showLoadingText, so no loading text appears while tiles are
            // prepared.
            mImageView.initializeTileManager(false);
        }
        invalidate();

        setFavoriteIcon();
    }

    public void notifyNotCentered(){
        // Removing all callbacks drops a delayed video start scheduled by notifyCentered, so a
        // page scrolled past quickly never starts playing.
        mHandler.removeCallbacksAndMessages(null);

        // Animations are stopped here only when they run just for the centered image; otherwise
        // they keep playing on other pages.
        if(Globals.mAnimateGifOnlyInCenteredImage){
            if (mImageView != null) {
                mImageView.killGifAnimationThread();
                mImageView.stopAnimatedWebp();
            }
        }

        // Unless rotation is kept or best fit is used, leaving the page resets the item's rotation
        // to its original orientation and restores the default zoom.
        if(mImageView != null && !Globals.keepRotationInImageViewer && !Globals.useBestFit) {
            mImageView.mImageItem.rotationInImageViewer = mImageView.mImageItem.originalOrientation;
            mImageView.setDefaultImageZoomMatrix(true);
            mImageView.invalidate();
        }

        pauseVideo();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();

        mImageView.killGifAnimationThread();
        mImageView.stopAnimatedWebp();

        // Unregistering is wrapped so that any exception is printed instead of propagating out of
        // the lifecycle callback.
        try {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(mBroadcastReceiver);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    public void fitImage(){
        if(mImageView == null){
            return;
        }

        mImageView.setImageFitMatrix(true);
    }

    public void setDefaultZoom(){
        if(mImageView == null){
            return;
        }

        mImageView.setDefaultImageZoomMatrix(true);
    }

    /**
     * With no image view yet, paging is always allowed; otherwise the image view decides from the
     * touch event.
     */
    public boolean allowPaging(MotionEvent event) {
        if(mImageView == null){
            return true;
        }

        return mImageView.allowPaging(event);
    }

    public void startVideo() {
        if(mViewModel.mImageItem.isVideo != 1){
            return;
        }

        // The image view is drawn over the video, so it is hidden for the video to be seen.
        mImageView.setVisibility(View.INVISIBLE);
        mVideoView.start();
    }

    public void fixInfoPanelOffset(){
        RelativeLayout.LayoutParams relativeLayoutParams = (RelativeLayout.LayoutParams) mInfoPanelLinearLayout.getLayoutParams();
        ViewImageActivity activity = (ViewImageActivity)getActivity();
        if(activity == null) {
            return;
        }

        // setMargins takes pixels: 20 on each side, and a bottom margin taken from the activity.
        relativeLayoutParams.setMargins(20, 0, 20,
                activity.getOffsetForInfoPanel());

        mInfoPanelLinearLayout.setLayoutParams(relativeLayoutParams);
    }

    public void fillInfoPanel(){
        // With the panel turned off, it is hidden and no file data is read.
        if(!Globals.showInfoPanel){
            mInfoPanelLinearLayout.setVisibility(View.GONE);
            return;
        } else{
            mInfoPanelLinearLayout.setVisibility(View.VISIBLE);
        }

        // Clearing immediately removes the previous item's lines while the worker thread is still
        // loading.
        mInfoPanelLinearLayout.removeAllViews();

        new Thread(() -> {
            if(mImageView != null && mImageView.mImageItem != null){
                boolean dataLoaded = mImageView.mImageItem.infoPanelDataLoaded;
                // The infoPanelDataLoaded flag makes the file reads happen once per item; later
                // fills reuse the stored values.
                if(!dataLoaded){
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // inJustDecodeBounds reads only the image header into options, so width and
                    // height are filled without decoding any pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(mImageView.mImageItem.imagePath, options);

                    mImageView.mImageItem.width = options.outWidth;
                    mImageView.mImageItem.height = options.outHeight;

                    File file = new File(mImageView.mImageItem.imagePath);
                    mImageView.mImageItem.size = file.length();

                    MetadataInformation metadata = new MetadataInformation();
                    CommonFunctions.readMetadata(mImageView.mImageItem.imagePath, metadata);
                    mImageView.mImageItem.metadataInformation = metadata;

                    mImageView.mImageItem.infoPanelDataLoaded = true;
                }

                try{

                    Activity activity = getActivity();
                    // If the fragment is detached, getActivity returns null; the exception is
                    // caught below and printed, and nothing is added.
                    getActivity().runOnUiThread(() -> {
                            // Clearing again on the UI thread keeps two overlapping fills, such as
                            // one from a refill broadcast, from stacking duplicate lines.
                            mInfoPanelLinearLayout.removeAllViews();
                            // Adds one line per visible item, in InfoPanelManager's order; hidden
                            // items are skipped.
                            for (InfoPanelItem item : InfoPanelManager.mItems) {
                                if(!item.isVisible){
                                    continue;
                                }

                                String infoPanelText = getTextForInfoPanel(item);

                                TextView textView = new TextView(activity);
                                textView.setTextColor(Color.WHITE);
                                textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                                // White text with a black shadow keeps the lines readable over
                                // both light and dark images.
                                textView.setShadowLayer(2, 2, 2, Color.BLACK);
                                textView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                                textView.setText(infoPanelText);
                                mInfoPanelLinearLayout.addView(textView);
                            }
                        });
                }
                catch (Exception ex){
                    ex.printStackTrace();
                }
            }
        }).start();


    }

    /**
     * Returns an empty string when there is no item or the id is not matched. For example, a
     * rating of 3 gives "3", and a rating of 0 or a missing date gives "".
     */
    String getTextForInfoPanel(InfoPanelItem item){
        String infoPanelText = "";
        if(mImageView == null || mImageView.mImageItem == null){
            return infoPanelText;
        }

        ImageAdapterItem activeItem = mImageView.mImageItem;
        switch (item.id){
            case InfoPanelItem.PANEL_ITEM_FILENAME: { // name
                infoPanelText = activeItem.imageName;
                break;
            }
            case InfoPanelItem.PANEL_ITEM_FULL_PATH: { // path
                infoPanelText = activeItem.imagePath;
                break;
            }
            case InfoPanelItem.PANEL_ITEM_LAST_MODIFICATION_DATE: { // last modified date
                // A modification date of 0 means no date is known, so the line is left empty.
                if(activeItem.lastModificationDate != 0){
                    infoPanelText = CommonFunctions.getFormattedDate(activeItem.lastModificationDate);
                }

                break;
            }
            case InfoPanelItem.PANEL_ITEM_DIMENSIONS: { // size and dimensions
                infoPanelText = CommonFunctions.getMediaSizeString(mImageView.mImageItem.size, mImageView.mImageItem.width,
                        mImageView.mImageItem.height, null, null, false);
                break;
            }
            case InfoPanelItem.PANEL_ITEM_TITLE: { // title
                infoPanelText = activeItem.metadataInformation.getTitle();
                break;
            }
            case InfoPanelItem.PANEL_ITEM_RATING: { // rating
                if (activeItem.metadataInformation != null && activeItem.metadataInformation.rating > 0) {
                    infoPanelText = Integer.toString(activeItem.metadataInformation.rating);
                }

                break;
            }
        }

        return infoPanelText;
    }


    /**
     * Called from onCreateView with the activity as context. The refill action resets
     * InfoPanelManager, then recomputes the margin and rebuilds the panel.
     */
    private void registerBroadcastReceivers(){
        IntentFilter intentFilterInfoPanel = new IntentFilter("com.dordavio.quicksimplegallery.refillInfoPanel");

        mBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if(intent == null || intent.getAction() == null){
                    return;
                }

                String action = intent.getAction();
                switch (action) {
                    case "com.dordavio.quicksimplegallery.refillInfoPanel":
                        InfoPanelManager.reset();

                        fixInfoPanelOffset();
                        fillInfoPanel();
                        break;
                }
            }
        };

        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(mBroadcastReceiver, intentFilterInfoPanel);
    }

    public void pauseVideo() {
        // Every reference is checked because this runs from onPause and notifyNotCentered, which
        // can happen for image items or before init.
        if(mVideoView != null && mViewModel != null && mViewModel.mImageItem != null && mViewModel.mImageItem.isVideo == 1){
            if(mVideoView.isPlaying()){
                mVideoView.pause();
            }
        }
    }

    /**
     * The favorite icon belongs to the activity's toolbar, so the call is passed on whenever the
     * host is ViewImageActivity.
     */
    public void setFavoriteIcon() {
        ViewImageActivity activity = getViewImageActivity();
        if(activity != null){
            activity.setFavoriteIcon();
        }
    }
}
