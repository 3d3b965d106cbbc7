/*
 * Checks that a view intent for an mp4 file resolves to ExoVideoPlayerActivity, which loads that
 * file into the player of its MyExoPlayerView, and that taps on the view seek and hide the
 * controls. Each tap is a down/up pair with explicit event times. The main looper is advanced by
 * hand so that gesture timeouts and the fade of the controls can run.
 */
package com.dordavio.quicksimplegallery.exoVideoPlayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class ExoVideoPlayerActivityTest {
    @Rule
    public TemporaryFolder mFolder = new TemporaryFolder();

    /**
     * The up event comes 50 ms after the down, making a short tap; the time argument lets two taps
     * be placed a set gap apart.
     */
    static void tap(MyExoPlayerView view, float x, float y, long time) {
        view.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void viewIntentOfAVideoPlaysItAndTapsSeekAndHideTheControls() throws Exception {
        File video = mFolder.newFile("clip.mp4");
        Intent intent = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(video), "video/mp4");
        // resolveActivity picks this activity only if the manifest declares a view filter matching
        // video/mp4.
        assertEquals(ExoVideoPlayerActivity.class.getName(),
                RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(intent, 0).activityInfo.name);

        ExoVideoPlayerActivity activity = Robolectric.buildActivity(ExoVideoPlayerActivity.class, intent).setup().get();
        MyExoPlayerView view = activity.mPlayerView;
        assertEquals(Uri.fromFile(video), view.getPlayer().getCurrentMediaItem().playbackProperties.uri);

        // a double tap on the right third seeks 10 s on
        float x = view.getWidth() * 0.9f, y = view.getHeight() / 2f;
        // Taps at now and now + 150 ms fall close enough together to form one double tap.
        long now = SystemClock.uptimeMillis();
        tap(view, x, y, now);
        tap(view, x, y, now + 150);
        // Starting from position 0, one double tap on the right third ends at 10000 ms.
        assertEquals(10000, view.getPlayer().getCurrentPosition());

        // a single tap hides the controls
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        // The 500 ms idle just before this lets the double-tap window pass, so this tap counts as
        // a single tap.
        tap(view, x, y, SystemClock.uptimeMillis());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // An alpha near 0 after one second of idling means the controls have faded out.
        assertEquals(0f, activity.mControls.getAlpha(), 0.01f);
    }
}
