/*
 * Plays one file through a MediaPlayer onto this TextureView and implements MediaPlayerControl so
 * a MediaController can drive it. setVideoPath calls openVideo, which frees any earlier player,
 * builds a new one whose listeners update the shared state fields, and starts async preparation.
 * mCurrentState follows the player, while mTargetState keeps what start() or pause() asked for
 * until preparation ends. The texture callbacks attach or detach the output Surface, and detaching
 * from the window frees the player.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.widget.MediaController;

import java.io.IOException;

/**
 * Video view of the viewer pages: the android.widget.VideoView API over a MediaPlayer drawing on
 * a TextureView, so it can sit under the page's image and fade like any other view. The player is
 * prepared as soon as a path is set; the picture goes to the texture once it is available.
 */
public class TextureVideoView extends TextureView implements MediaController.MediaPlayerControl, TextureView.SurfaceTextureListener {
    /**
     * isInPlaybackState treats PREPARED, PLAYING, PAUSED and PLAYBACK_COMPLETED as states in which
     * the player may be queried or controlled.
     */
    static final int STATE_ERROR = -1;
    static final int STATE_IDLE = 0;
    static final int STATE_PREPARING = 1;
    static final int STATE_PREPARED = 2;
    static final int STATE_PLAYING = 3;
    static final int STATE_PAUSED = 4;
    static final int STATE_PLAYBACK_COMPLETED = 5;

    int mCurrentState = STATE_IDLE;
    /**
     * State asked for by start() and pause(); reached when the player is prepared.
     */
    int mTargetState = STATE_IDLE;

    String mPath;
    MediaPlayer mMediaPlayer;
    /**
     * This Surface is built from the current SurfaceTexture and is not cleared by release(), so a
     * re-opened player can draw at once. It is null while no texture exists.
     */
    Surface mSurface;
    MediaController mMediaController;
    MediaPlayer.OnCompletionListener mOnCompletionListener;
    boolean mShouldRequestAudioFocus = true;
    int mVideoWidth = 0;
    int mVideoHeight = 0;
    int mBufferPercentage = 0;

    public TextureVideoView(Context context) {
        super(context);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setSurfaceTextureListener(this);
    }

    public TextureVideoView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setSurfaceTextureListener(this);
    }

    public void setShouldRequestAudioFocus(boolean shouldRequestAudioFocus) {
        mShouldRequestAudioFocus = shouldRequestAudioFocus;
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    /**
     * The controller controls this view and shows itself in this view's parent.
     */
    public void setMediaController(MediaController controller) {
        mMediaController = controller;
        mMediaController.setMediaPlayer(this);
        // Anchoring to the parent lets the controller place itself over the page. The view itself
        // is used only when the parent is not a View.
        mMediaController.setAnchorView(getParent() instanceof View ? (View) getParent() : this);
        // The controller stays disabled until the prepared listener enables it.
        mMediaController.setEnabled(isInPlaybackState());
    }

    public void showMediaController() {
        if (mMediaController != null) mMediaController.show();
    }

    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
        requestLayout();
        invalidate();
    }

    void openVideo() {
        if (mPath == null) return;
        // Passing false keeps mTargetState, so a start() asked for earlier still takes effect once
        // the new player is prepared.
        release(false);

        if (mShouldRequestAudioFocus) {
            AudioManager audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            audioManager.requestAudioFocus(null, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        }

        mMediaPlayer = new MediaPlayer();
        mMediaPlayer.setOnPreparedListener(player -> {
            mCurrentState = STATE_PREPARED;
            mVideoWidth = player.getVideoWidth();
            mVideoHeight = player.getVideoHeight();
            requestLayout();
            if (mMediaController != null) mMediaController.setEnabled(true);
            // A start() made during preparation is carried out here.
            if (mTargetState == STATE_PLAYING) start();
        });
        mMediaPlayer.setOnVideoSizeChangedListener((player, width, height) -> {
            mVideoWidth = width;
            mVideoHeight = height;
            requestLayout();
        });
        mMediaPlayer.setOnCompletionListener(player -> {
            mCurrentState = STATE_PLAYBACK_COMPLETED;
            mTargetState = STATE_PLAYBACK_COMPLETED;
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(player);
        });
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener. With ERROR set, isInPlaybackState refuses later control calls.
        mMediaPlayer.setOnErrorListener((player, what, extra) -> {
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            return true;
        });
        mMediaPlayer.setOnBufferingUpdateListener((player, percent) -> mBufferPercentage = percent);
        // Reset so the new file does not report the previous file's buffering.
        mBufferPercentage = 0;

        try {
            mMediaPlayer.setDataSource(mPath);
            // If the texture is not ready, preparation goes on without output, and
            // onSurfaceTextureAvailable attaches the Surface later.
            if (isAvailable()) {
                if (mSurface == null) mSurface = new Surface(getSurfaceTexture());
                mMediaPlayer.setSurface(mSurface);
            }
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
        } catch (IOException | IllegalArgumentException | IllegalStateException e) {
            e.printStackTrace();
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
        }
    }

    void release(boolean clearTargetState) {
        if (mMediaPlayer == null) return;
        // The player is reset and then released. The field is then nulled so the other methods see
        // no player.
        mMediaPlayer.reset();
        mMediaPlayer.release();
        mMediaPlayer = null;
        mCurrentState = STATE_IDLE;
        if (clearTargetState) mTargetState = STATE_IDLE;
    }

    boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState != STATE_ERROR && mCurrentState != STATE_IDLE
                && mCurrentState != STATE_PREPARING;
    }

    /**
     * Before the player is prepared this only asks for playback, which begins when it is.
     */
    @Override
    public void start() {
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
        }
        mTargetState = STATE_PLAYING;
    }

    @Override
    public void pause() {
        // The isPlaying check keeps a prepared but never started player from being marked paused,
        // so isPaused turns true only after real playback.
        if (isInPlaybackState() && mMediaPlayer.isPlaying()) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
        }
        mTargetState = STATE_PAUSED;
    }

    /**
     * True when playback was paused after it had started, so start() resumes it.
     */
    public boolean isPaused() {
        return mCurrentState == STATE_PAUSED;
    }

    @Override
    public boolean isPlaying() {
        return isInPlaybackState() && mMediaPlayer.isPlaying();
    }

    @Override
    public int getDuration() {
        return isInPlaybackState() ? mMediaPlayer.getDuration() : -1;
    }

    @Override
    public int getCurrentPosition() {
        return isInPlaybackState() ? mMediaPlayer.getCurrentPosition() : 0;
    }

    @Override
    public void seekTo(int msec) {
        if (isInPlaybackState()) mMediaPlayer.seekTo(msec);
    }

    @Override
    public int getBufferPercentage() {
        return mMediaPlayer != null ? mBufferPercentage : 0;
    }

    @Override
    public boolean canPause() {
        return true;
    }

    @Override
    public boolean canSeekBackward() {
        return true;
    }

    @Override
    public boolean canSeekForward() {
        return true;
    }

    @Override
    public int getAudioSessionId() {
        return mMediaPlayer != null ? mMediaPlayer.getAudioSessionId() : 0;
    }

    /**
     * Keeps the video's aspect ratio inside the space the layout gives.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(mVideoWidth, widthMeasureSpec);
        int height = getDefaultSize(mVideoHeight, heightMeasureSpec);
        if (mVideoWidth > 0 && mVideoHeight > 0) {
            // Cross-multiplying compares aspect ratios without dividing. For a 1920x1080 video in
            // a 1080x1920 space, 1920*1920 exceeds 1080*1080, so the video is the wider shape.
            // Height becomes 1080*1080/1920 = 607 by integer division, and width stays 1080.
            if (mVideoWidth * height > width * mVideoHeight) {
                height = width * mVideoHeight / mVideoWidth;
            } else {
                width = height * mVideoWidth / mVideoHeight;
            }
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // The player is freed whenever the view leaves the window, and true also clears any
        // pending start.
        release(true);
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int width, int height) {
        mSurface = new Surface(surfaceTexture);
        // A player created before the texture existed gets its output here.
        if (mMediaPlayer != null) mMediaPlayer.setSurface(mSurface);
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int width, int height) {
    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        // The player stops drawing before the Surface is released. Returning true lets the
        // TextureView release the SurfaceTexture itself.
        if (mMediaPlayer != null) mMediaPlayer.setSurface(null);
        mSurface.release();
        mSurface = null;
        return true;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {
    }
}
