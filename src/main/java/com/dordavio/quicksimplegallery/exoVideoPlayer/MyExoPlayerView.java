/*
 * Extends the ExoPlayer PlayerView with touch gestures on the video. Every touch event first goes
 * to a ScaleGestureDetector. Pinches, one-finger drags and double-taps then update a shared zoom
 * factor and translation, which applyZoomTransform clamps and writes onto the content frame.
 * Events outside a pinch also go to a GestureDetector built with a ViewGestureListener that is
 * given this view. The VideoGestureListener callbacks here seek the player or change window
 * brightness and music volume, and they do nothing while zoomed. The brightness and volume overlay
 * exists only after setRootView is called, and the hosting context must be an Activity.
 */
package com.dordavio.quicksimplegallery.exoVideoPlayer;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.android.exoplayer2.ui.PlayerView;
import com.dordavio.quicksimplegallery.R;

public class MyExoPlayerView extends PlayerView implements VideoGestureListener {
    // 缩放相关参数
    private static final float MINIMUM_ZOOM = 1.0f;      // 最小缩放比例
    private static final float MAXIMUM_ZOOM = 8.0f;      // 最大缩放比例
    private static final float DOUBLE_TAP_ZOOM = 2.5f;   // 双击放大到的比例
    
    // 缩放手势检测器
    private ScaleGestureDetector mScaleGestureDetector;
    /**
     * Every zoom path keeps this within MINIMUM_ZOOM..MAXIMUM_ZOOM. Any value above 1 switches
     * double-taps and scrolls from player controls to zoom handling.
     */
    private float mZoom = MINIMUM_ZOOM;                  // 当前缩放比例
    /**
     * Offset of the content frame from its laid-out position, in pixels. applyZoomTransform clamps
     * it, which forces it back to 0 at zoom 1.
     */
    private float mZoomTranslationX = 0f;                // X轴平移距离
    private float mZoomTranslationY = 0f;                // Y轴平移距离
    /**
     * Anchor that turns each ACTION_MOVE into an incremental pan delta.
     */
    private float mLastTouchX;                           // 上次触摸X坐标
    private float mLastTouchY;                           // 上次触摸Y坐标

    Activity mContext;
    View mRootView;

    private AudioManager mAudioManager;
    private GestureDetector mGestureDetector;

    private View mCenterLayout;
    private ImageView mCenterImage;
    private ProgressBar mCenterProgress;
    private int mMaxVolume;
    /**
     * A value of -1 means no swipe is in progress. The first brightness or volume update of a
     * swipe captures the starting level here, so later percents apply relative to that start
     * instead of adding up. ACTION_UP and ACTION_CANCEL set it back to -1.
     */
    private float mCurBrightness = -1f;
    private int mCurVolume = -1;

    private boolean isTouching = false;
    VideoGestureListener mVideoGestureListener;

    public MyExoPlayerView(Context context) {
        super(context);
        init(context);
    }

    public MyExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public MyExoPlayerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    
    private void init(Context context) {
        // The cast requires an Activity context, because brightness changes go through its window
        // attributes.
        mContext = (Activity) context;
        setGestureListener();
        // 初始化缩放手势检测器
        mScaleGestureDetector = new ScaleGestureDetector(context, new VideoScaleGestureListener());
    }

    /**
     * Finds the centered overlay (icon and progress bar) in a layout supplied from outside and
     * hides it. Until this runs, vertical scrolls return early because they have nothing to show.
     */
    public void setRootView(View rootView) {
        mRootView = rootView;
        if (mRootView != null) {
            mCenterLayout = mRootView.findViewById(R.id.layout_center);
            mCenterLayout.setVisibility(GONE);
            mCenterImage = mRootView.findViewById(R.id.image_center_bg);
            mCenterProgress = mRootView.findViewById(R.id.progress_center);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // 首先让缩放手势检测器处理触摸事件
        mScaleGestureDetector.onTouchEvent(event);
        
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // 记录触摸位置
                mLastTouchX = event.getX();
                mLastTouchY = event.getY();
                // When already zoomed, one finger pans, so the parent must not take over the drag.
                if (mZoom > MINIMUM_ZOOM && getParent() != null) {
                    // 如果已经放大，请求父视图不要拦截触摸事件
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                break;
                
            case MotionEvent.ACTION_POINTER_DOWN:
                // 多指触摸时，请求父视图不要拦截触摸事件
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(true);
                break;
                
            case MotionEvent.ACTION_POINTER_UP:
                // 有手指抬起时，以剩余手指的位置作为上次触摸位置
                final int pointerIndex = event.getActionIndex();
                final int newPointerIndex = pointerIndex == 0 ? 1 : 0;
                if (newPointerIndex < event.getPointerCount()) {
                    mLastTouchX = event.getX(newPointerIndex);
                    mLastTouchY = event.getY(newPointerIndex);
                }
                break;
                
            case MotionEvent.ACTION_MOVE:
                // 单手指拖动放大后的视频（缩放过程中不处理）
                if (!mScaleGestureDetector.isInProgress() && mZoom > MINIMUM_ZOOM && event.getPointerCount() == 1) {
                    final float x = event.getX();
                    final float y = event.getY();
                    
                    // 更新平移距离
                    final float dx = x - mLastTouchX;
                    final float dy = y - mLastTouchY;
                    
                    mZoomTranslationX += dx;
                    mZoomTranslationY += dy;
                    
                    // 应用变换
                    applyZoomTransform();
                    
                    // 记录当前位置
                    mLastTouchX = x;
                    mLastTouchY = y;
                }
                break;
                
            case MotionEvent.ACTION_UP:
                //当手指从屏幕上离开，重置亮度、音量的起始值并隐藏提示
                mCurVolume = -1;
                mCurBrightness = -1f;
                if (mCenterLayout != null) {
                    mCenterLayout.setVisibility(GONE);
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                break;
                
            case MotionEvent.ACTION_CANCEL:
                mCurVolume = -1;
                mCurBrightness = -1f;
                if (mCenterLayout != null) {
                    mCenterLayout.setVisibility(GONE);
                }
                if (getParent() != null) getParent().requestDisallowInterceptTouchEvent(false);
                break;
        }
        
        // 处理其他手势（如双击、滑动等）
        if (!mScaleGestureDetector.isInProgress()) {
            if (mGestureDetector != null) {
                mGestureDetector.onTouchEvent(event);
            }
        }

        // Consuming every event, ACTION_DOWN included, keeps the rest of the gesture stream coming
        // to this view.
        return true;
    }

    /**
     * 缩放手势监听器
     */
    private class VideoScaleGestureListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        /**
         * Claims the gesture for this view as soon as a pinch starts.
         */
        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            // 请求父视图不要拦截触摸事件
            if (getParent() != null) {
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            return true;
        }
        
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            final float previousZoom = mZoom;
            
            // 计算新的缩放比例
            float newZoom = Math.max(MINIMUM_ZOOM, Math.min(MAXIMUM_ZOOM, previousZoom * detector.getScaleFactor()));
            
            // 获取当前视频容器的几何中心（应用变换之前）
            float containerCenterX = getVideoContentCenterX();
            float containerCenterY = getVideoContentCenterY();
            
            // 计算 pinch 焦点相对于容器中心的偏移（应用变换之前）
            float focusOffsetX = detector.getFocusX() - containerCenterX - mZoomTranslationX;
            float focusOffsetY = detector.getFocusY() - containerCenterY - mZoomTranslationY;
            
            // 计算平移调整以保持点在同一位置
            float scaleRatio = 1 - newZoom / previousZoom;
            mZoomTranslationX += focusOffsetX * scaleRatio;
            mZoomTranslationY += focusOffsetY * scaleRatio;
            
            mZoom = newZoom;
            applyZoomTransform();
            return true;
        }
    }
    
    /**
     * 以指定点为中心缩放
     */
    private void zoomTo(float targetZoom, float focusX, float focusY) {
        final float previousZoom = mZoom;
        targetZoom = Math.max(MINIMUM_ZOOM, Math.min(MAXIMUM_ZOOM, targetZoom));

        // 获取当前视频容器的几何中心（应用变换之前）
        float containerCenterX = getVideoContentCenterX();
        float containerCenterY = getVideoContentCenterY();
        
        // 计算焦点相对于容器中心的偏移（应用变换之前）
        float focusOffsetX = focusX - containerCenterX - mZoomTranslationX;
        float focusOffsetY = focusY - containerCenterY - mZoomTranslationY;
        
        // 计算平移调整以保持点在同一位置
        float scaleRatio = 1 - targetZoom / previousZoom;
        mZoomTranslationX += focusOffsetX * scaleRatio;
        mZoomTranslationY += focusOffsetY * scaleRatio;
        
        mZoom = targetZoom;
        
        // 应用变换
        applyZoomTransform();
    }
    
    /**
     * 应用缩放和平移变换
     */
    private void applyZoomTransform() {
        // 确保有内容可缩放
        if (getWidth() > 0 && getHeight() > 0) {
            View videoView = getVideoContentView();
            
            // 限制最大移动范围，防止视频完全移出屏幕
            float maxTransX = videoView.getWidth() * (mZoom - 1f) / 2f;
            float maxTransY = videoView.getHeight() * (mZoom - 1f) / 2f;
            
            mZoomTranslationX = Math.max(-maxTransX, Math.min(maxTransX, mZoomTranslationX));
            mZoomTranslationY = Math.max(-maxTransY, Math.min(maxTransY, mZoomTranslationY));
            
            // 以视图中心为枢轴点进行缩放，而不是左上角
            videoView.setPivotX(videoView.getWidth() / 2f);
            videoView.setPivotY(videoView.getHeight() / 2f);
            
            // 应用变换
            videoView.setScaleX(mZoom);
            videoView.setScaleY(mZoom);
            videoView.setTranslationX(mZoomTranslationX);
            videoView.setTranslationY(mZoomTranslationY);
        }
    }
    
    private View mVideoContentView;

    /**
     * 获取包含视频内容的视图
     */
    private View getVideoContentView() {
        // Resolved once and cached. If the layout has no exo_content_frame, the whole view is
        // transformed instead.
        if (mVideoContentView == null) {
            // 尝试通过ID查找exo_content_frame（通常是包含视频的容器）
            mVideoContentView = findViewById(R.id.exo_content_frame);
            if (mVideoContentView == null) {
                mVideoContentView = this; // 如果找不到，使用自身作为变换目标
            }
        }
        return mVideoContentView;
    }
    
    /**
     * 获取视频内容视图的几何中心X坐标
     */
    private float getVideoContentCenterX() {
        View videoContentView = getVideoContentView();
        // getLeft is the layout position in the parent and ignores translation, so this is the
        // untranslated center. Callers subtract the pan offset themselves.
        return videoContentView.getLeft() + videoContentView.getWidth() / 2f;
    }
    
    /**
     * 获取视频内容视图的几何中心Y坐标
     */
    private float getVideoContentCenterY() {
        View videoContentView = getVideoContentView();
        return videoContentView.getTop() + videoContentView.getHeight() / 2f;
    }
    
    /**
     * 重置缩放状态
     */
    public void resetZoom() {
        // Writes the view properties directly instead of going through applyZoomTransform, so the
        // reset also takes effect before layout.
        mZoom = MINIMUM_ZOOM;
        mZoomTranslationX = 0f;
        mZoomTranslationY = 0f;
        
        // 重置视图变换
        View videoView = getVideoContentView();
        videoView.setScaleX(MINIMUM_ZOOM);
        videoView.setScaleY(MINIMUM_ZOOM);
        videoView.setTranslationX(0f);
        videoView.setTranslationY(0f);
    }

    private void setGestureListener() {
        // The maximum music-stream volume is read once and used to scale swipe percents to volume
        // steps.
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        mMaxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        // Gesture detection
        mGestureDetector = new GestureDetector(mContext, new ViewGestureListener(mContext, this));
    }

    /**
     * 滑动改变亮度
     */
    private void updateBrightness(float percent) {
        if (mCenterLayout == null) return;
        if (mCurBrightness == -1) {//尚未记录起始亮度
            mCurBrightness = mContext.getWindow().getAttributes().screenBrightness;//动态获取初始值
            // A negative window value means no override. In that case the system setting is scaled
            // from 0-255 to 0-1, so 128 gives about 0.50.
            if (mCurBrightness <= 0.01f) { //窗口未设置有效亮度时，改用系统亮度
                try {
                    mCurBrightness = (float) Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS) / 255; //系统亮度0-255
                } catch (Settings.SettingNotFoundException e) {
                    e.printStackTrace();
                }
                if (mCurBrightness <= 0.01f)
                    mCurBrightness = 0.01f; //保证起始值不低于最小亮度
            }
        }

        mCenterLayout.setVisibility(View.VISIBLE);
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        // Example: a start of 0.50 with percent 0.1 sets 0.60 and progress 60. The result is
        // clamped to 0.01..1.0.
        lp.screenBrightness = mCurBrightness + percent;//修改的是WindowManager.LayoutParams.screenBrightness
        if (lp.screenBrightness >= 1.0f) {
            lp.screenBrightness = 1.0f;
        }else if (lp.screenBrightness <=0.01f)
            lp.screenBrightness=0.01f;

        mContext.getWindow().setAttributes(lp);

        mCenterProgress.setProgress((int) (lp.screenBrightness * 100));
    }

    /**
     * 滑动改变声音大小
     */
    private void updateVolume(float percent) {
        mCenterLayout.setVisibility(View.VISIBLE);
        if (mCurVolume == -1) {
            mCurVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mCurVolume < 0)
                mCurVolume = 0;
        }

        // The percent is truncated to whole steps. With a maximum of 15, a start of 5 and percent
        // 0.2, the index is 3 + 5 = 8 and the progress is 8 x 100 / 15 = 53.
        int index = (int) (percent * mMaxVolume) + mCurVolume;
        if (index > mMaxVolume)
            index = mMaxVolume;
        else if (index < 0)
            index = 0;

        // Flags 0 changes the volume without showing the system volume UI.
        mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, index, 0);

        mCenterProgress.setProgress((int) ((float) index * 100 / mMaxVolume));
    }

    /**
     * Receives the taps this view does not handle itself. It may be null, and every call checks
     * for that.
     */
    public void setVideoGestureListener(VideoGestureListener videoGestureListener) {
        mVideoGestureListener = videoGestureListener;
    }

    @Override
    public void onSingleTap() {
        if (mVideoGestureListener != null) mVideoGestureListener.onSingleTap();
    }

    @Override
    public void onDoubleTap(MotionEvent e) {
        // When zoomed, any double-tap restores 1x. Otherwise a tap in the middle third of the
        // width zooms to 2.5x at that point, and taps in the outer thirds go to the external
        // listener. With width 900, a tap at x 450 zooms and one at x 100 is forwarded.
        if (mZoom > MINIMUM_ZOOM) {
            resetZoom();
        }else {
            // 双击放大或重置缩放
            // 只在中间区域支持双击放大，边缘区域保留原有功能
            if (!(e.getX() < getWidth() / 3f || e.getX() > getWidth()*2f / 3f)) {
                zoomTo(DOUBLE_TAP_ZOOM, e.getX(), e.getY());
            }else {
                if (mVideoGestureListener != null) mVideoGestureListener.onDoubleTap(e);
            }
        }
    }

    @Override
    public void onHorizontalScroll(boolean left, int distance) {
        // Seeking is off while zoomed, so a drag on a zoomed video does not also seek.
        if (mZoom > MINIMUM_ZOOM) {
            return;
        }
        //快进，快退
        long seekPosition = (long) (getPlayer().getCurrentPosition() + getPlayer().getDuration() / 3000f * distance);
        if (seekPosition < 0) seekPosition = 0;
        if (seekPosition > getPlayer().getDuration())
            seekPosition = getPlayer().getDuration();

        getPlayer().seekTo(seekPosition);
        if (!isControllerVisible())
            showController();
    }

    @Override
    public void onVerticalScroll(float percent, int code) {
        //调节声音和亮度
        if (mZoom > MINIMUM_ZOOM) {
            return;
        }
        if (mCenterImage == null) return;
        // Code 1 selects brightness and its icon; any other code selects volume.
        if (code == 1) {
            mCenterImage.setImageResource(R.drawable.video_bright_bg);
            updateBrightness(percent);
        } else {
            mCenterImage.setImageResource(R.drawable.video_volume_bg);
            updateVolume(percent);
        }
    }
}
