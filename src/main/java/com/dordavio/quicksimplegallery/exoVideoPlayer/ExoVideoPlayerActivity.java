/*
 * Full-screen video player screen. It plays the intent's URI with ExoPlayer, choosing HLS for
 * playlist URIs and progressive loading otherwise; http sources get a bearer token header when a
 * token exists. The player is created and released at start/stop on API 24+, and at resume/pause
 * below that. Position, window and play state are saved on release and restored on the next
 * initialize, and the position is kept in a ViewModel. A single tap toggles immersive mode
 * together with the toolbar and controls, a double tap seeks ten seconds by screen half, and the
 * screen goes fullscreen by itself three seconds after creation.
 */
package com.dordavio.quicksimplegallery.exoVideoPlayer;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.RelativeLayout;

import androidx.core.view.OnApplyWindowInsetsListener;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.google.android.exoplayer2.DefaultLoadControl;
import com.google.android.exoplayer2.MediaItem;
import com.google.android.exoplayer2.Player;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.source.MediaSource;
import com.google.android.exoplayer2.source.ProgressiveMediaSource;
import com.google.android.exoplayer2.source.hls.HlsMediaSource;
import com.google.android.exoplayer2.ui.PlayerControlView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.google.android.exoplayer2.upstream.DefaultHttpDataSource;
import com.google.android.exoplayer2.util.Util;
import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.NavigationDrawerBaseActivity;

import java.util.HashMap;
import java.util.Map;

public class ExoVideoPlayerActivity extends NavigationDrawerBaseActivity implements VideoGestureListener {

    MyExoPlayerView mPlayerView;

    private Uri mUri;

    /**
     * Saved from the player on release and reapplied on the next initialize, so a paused video
     * stays paused.
     */
    private boolean playWhenReady = true;

    /**
     * Window index restored together with the ViewModel position in initializePlayer.
     */
    private int currentWindow = 0;

    private VideoViewModel mViewModel;

    private PlaybackStateListener playbackStateListener;

    private SimpleExoPlayer player;

    PlayerControlView mControls;

    /**
     * Tracks the current branch of toggleSystemUI; onSingleTap and goFullScreen read it after or
     * before toggling.
     */
    private boolean mIsFullscreen=false;

    String mToken = null;

    @Override
    public boolean mayCreateNavigationDrawer() {
        return false;
    }



    @Override
    public void onHorizontalScroll(boolean isLeft, int speed) {

    }

    @Override
    public void onVerticalScroll(float amount, int originY) {

    }

    /**
     * toggleSystemUI flips mIsFullscreen before it is read here, so entering fullscreen hides the
     * controls and leaving it shows them, keeping controls and toolbar in step.
     */
    @Override
    public void onSingleTap() {
        toggleSystemUI();
        if (mIsFullscreen) {
            hideControls();
        } else {
            showControls();
        }
    }

    @Override
    public void onDoubleTap(MotionEvent event) {
        if (mPlayerView == null)
            return;
        // A tap on the left half seeks back 10000 ms and a tap on the right half seeks forward; at
        // 25 s, a left double tap goes to 15 s.
        if (event.getX()<mPlayerView.getWidth()/2d) {
            player.seekTo(player.getCurrentPosition() - 10000);
        } else {
            player.seekTo(player.getCurrentPosition() + 10000);
        }
    }

    private class PlaybackStateListener implements Player.Listener {

        @Override
        public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        }
    }

    @Override
    public int getResourceLayoutId() {
        return R.layout.activity_exo_video_player;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Translucent status and navigation bars let the video extend under them; the toolbar
        // margin set below keeps the toolbar clear of the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS |
                        WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS | WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);

        playbackStateListener = new PlaybackStateListener();

        mPlayerView = findViewById(R.id.video_view);
        mControls = findViewById(R.id.controls);
        // Gesture events from the player view are routed back to this activity's callbacks.
        mPlayerView.setVideoGestureListener(this);
        mPlayerView.setRootView(findViewById(R.id.rootView));

        // The provider returns the same VideoViewModel for this activity across configuration
        // changes, so currentPosition survives a rotation.
        mViewModel = new ViewModelProvider(this, new ExoVideoPlayerActivity.ViewModelFactory())
                .get(VideoViewModel.class);

        Intent intent = getIntent();
        mUri =null;
        // With no intent data mUri stays null; buildMediaSource then returns null and
        // initializePlayer stops before preparing.
        if (intent!=null)
            mUri = intent.getData();

        mToolbar.setBackgroundColor(Color.TRANSPARENT);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0,getStatusBarHeight(),0,0);

        mToolbar.setLayoutParams(layoutParams);


        WindowManager.LayoutParams attributesV28 = getWindow().getAttributes();
        // On API 28 and above, content may extend into a display cutout on the short edges.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            attributesV28.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
        }
        getWindow().setAttributes(attributesV28);

        goFullscreenDelayed();
        setBottomPanelOffset();
    }

    @Override
    public void onStart() {
        super.onStart();
        // From API 24 (N) an activity can be visible while paused in multi-window mode, so there
        // the player lives from start to stop; below that it lives from resume to pause.
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            initializePlayer();

        }
    }

    @Override
    public void onResume() {
        super.onResume();
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        // Also covers API 24+ when onStart did not leave a player, so there is always one after
        // resume.
        if (Util.SDK_INT < Build.VERSION_CODES.N || player == null) {
            initializePlayer();

        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (Util.SDK_INT < Build.VERSION_CODES.N) {
            releasePlayer();

        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (Util.SDK_INT >= Build.VERSION_CODES.N) {
            releasePlayer();

        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // The toolbar's home button closes the player.
            case android.R.id.home:
                finish();

                return true;
        }

        return super.onOptionsItemSelected(item);
    }

    private void initializePlayer() {
        mPlayerView.resetZoom();

        setupPlayer();

        // Repeat mode is only set when looping is enabled; otherwise the player keeps its default.
        if (Globals.loopVideosInVideoPlayer) {
            player.setRepeatMode(Player.REPEAT_MODE_ALL);
        }


        mPlayerView.setPlayer(player);
        mControls.setPlayer(player);
        mPlayerView.setPlayer(player);



        MediaSource mediaSource = buildMediaSource(mUri);

        // The player is already built and attached at this point, so releasePlayer can still
        // release it.
        if (mediaSource==null)
            return;

        player.addListener(playbackStateListener);
        player.setPlayWhenReady(playWhenReady);
        player.setMediaSource(mediaSource);
        player.prepare();

        // On the first start both the window and the position are 0, so playback begins at the
        // start of the first item.
        player.seekTo(currentWindow, mViewModel.currentPosition);
    }

    private MediaSource buildMediaSource(Uri uri) {
        if (uri==null)
            return null;

        // Any URI containing ".m3u" (which includes ".m3u8") is treated as an HLS playlist.
        if (uri.toString().contains(".m3u")) { //hls
            DefaultDataSourceFactory dataSourceFactory = new DefaultDataSourceFactory(ExoVideoPlayerActivity.this, "exoplayer-codelab");
            HlsMediaSource.Factory hlsMediaSourceFactory = new HlsMediaSource.Factory(dataSourceFactory);
            MediaItem mediaItem = MediaItem.fromUri(uri);
            return hlsMediaSourceFactory.createMediaSource(mediaItem);
        } else {
            ProgressiveMediaSource.Factory dataSourceFactory;
            MediaItem mediaItem;
            // The prefix check matches both http and https.
            if (uri.toString().startsWith("http")) { //use token!!
                // Set a custom authentication request header.
                DefaultHttpDataSource.Factory dataSourceFactoryHttp= new DefaultHttpDataSource.Factory();

                if (Globals.mGoogleDriveToken!=null) {
                    Map<String, String> requestProperties = new HashMap<>();
                    // Sent as an Authorization header on every request from this data source, but
                    // only when the token is non-null.
                    requestProperties.put("Authorization", "Bearer "+Globals.mGoogleDriveToken);
                    dataSourceFactoryHttp.setDefaultRequestProperties(requestProperties);
                }
                dataSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactoryHttp);

            } else {
                // Non-http URIs such as file or content URIs go through the default data source.
                DefaultDataSourceFactory dataSourceFactoryFile= new DefaultDataSourceFactory(this, "exoplayer-codelab");
                dataSourceFactory = new ProgressiveMediaSource.Factory(dataSourceFactoryFile);
            }
            mediaItem = MediaItem.fromUri(uri);
            return dataSourceFactory.createMediaSource(mediaItem);
        }
    }

    private void releasePlayer() {
        if (player != null) {
            player.removeListener(playbackStateListener);

            // State is read before release because the player can't be queried afterwards; nulling
            // player lets onResume and onStart know to create a new one.
            playWhenReady = player.getPlayWhenReady();
            mViewModel.currentPosition = player.getCurrentPosition();
            currentWindow = player.getCurrentWindowIndex();
            player.release();
            player = null;
        }
    }

    @SuppressLint("InlinedApi")
    private void hideSystemUI() {
        getWindow().getDecorView().setSystemUiVisibility(
                      View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                      | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }

    /**
     * Entering fullscreen fades the toolbar out and hides the status and navigation bars in
     * immersive mode. Leaving keeps the layout flags but drops FULLSCREEN and HIDE_NAVIGATION, so
     * the bars return without the content being laid out again.
     */
    private void toggleSystemUI() {
       if (!mIsFullscreen) {
                View decorView = getWindow().getDecorView();
                ViewAnimator
                        .putOn(mToolbar)
                        .animate()
                        .alpha(1.0f,0f)
                        .duration(250)
                        .start(null);

               int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide navigation bar
                        | View.SYSTEM_UI_FLAG_IMMERSIVE;

               decorView.setSystemUiVisibility(uiOptions);

               mIsFullscreen = true;
           } else {
               View decorView = getWindow().getDecorView();
               ViewAnimator
                       .putOn(mToolbar)
                       .animate()
                       .alpha(0f,1f)
                       .duration(250)
                       .start(null);

               int uiOptions =
                       View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                       | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                       | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                       | View.SYSTEM_UI_FLAG_IMMERSIVE;

               decorView.setSystemUiVisibility(uiOptions);

               mIsFullscreen = false;

           }
    }

    /**
     * Moves the control bar up by the bottom system inset so it stays above the translucent
     * navigation bar; the insets are returned unchanged so other views still receive them.
     */
    void setBottomPanelOffset() {
        ViewCompat.setOnApplyWindowInsetsListener(
                (RelativeLayout)findViewById(R.id.video_container),
                new OnApplyWindowInsetsListener() {
                    @Override
                    public WindowInsetsCompat onApplyWindowInsets(View v, WindowInsetsCompat insets) {
                        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) mControls.getLayoutParams();

                        layoutParams.setMargins(0,0,0,insets.getSystemWindowInsetBottom());
                        mControls.setLayoutParams(layoutParams);
                        return insets;
                    }
                });


    }
    /**
     * Always creates a VideoViewModel, whatever class is requested; the cast is unchecked.
     */
    public static class ViewModelFactory implements ViewModelProvider.Factory {

        @Override
        public <T extends ViewModel> T create(Class<T> modelClass) {
            return (T) new VideoViewModel();
        }
    }

    public static class VideoViewModel extends ViewModel {
        /**
         * Playback position in milliseconds, written on release and read in initializePlayer.
         */
        long currentPosition;
    }

    public void hideControls() {
        ViewAnimator
                .putOn(mControls)
                .animate()
                .alpha(1.0f,0f)
                .duration(250)
                .start(null);

    }

    public void showControls() {
        ViewAnimator
                .putOn(mControls)
                .animate()
                .alpha(0f,1f)
                .duration(250)
                .start(null);
    }

    void goFullscreenDelayed() {
        // The Handler is created on the main thread in onCreate, so goFullScreen runs there after
        // 3000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                goFullScreen();
            }
        }, 3000);

    }

    void goFullScreen() {
        // If a tap already entered fullscreen, toggling here would leave it, so the delayed call
        // does nothing.
        if (mIsFullscreen)
            return;

        toggleSystemUI();
        hideControls();

    }

    void setupPlayer() {

        // The buffer keeps 15000 to 50000 ms of media; playback starts once 1500 ms is buffered
        // and resumes after a rebuffer at 2000 ms.
        DefaultLoadControl loadControl = new DefaultLoadControl.Builder()
                .setBufferDurationsMs(15000, 50000, 1500, 2000)
                .createDefaultLoadControl();

        player = new SimpleExoPlayer
                .Builder(this)
                .setLoadControl(loadControl)
                .build();
    }

}
