package com.dordavio.quicksimplegallery;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.os.storage.StorageManager;
import android.view.View;
import android.widget.TextView;

import com.android.externalstorage.ExternalStorageProvider;
import com.android.providers.media.MediaProvider;
import com.dordavio.quicksimplegallery.activity.MainFragmentActivity;
import com.dordavio.quicksimplegallery.classes.FolderAdapterItem;
import com.dordavio.quicksimplegallery.fragments.BaseFragment;
import com.google.android.material.tabs.TabLayout;

import org.apache.commons.io.FileUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.StorageVolumeBuilder;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import messageserver.MessageServer;

/**
 * The start command (README), not a test: does the host's part. It shows a copy of the media
 * under the folder -Dmedia.root names (default: samples) through the media stand-in, starts the launcher
 * activity, runs the IntentServices the app starts, prints what the screen shows (with the message of
 * the message server's stand-in, which serves stubs/messageserver) and writes the screenshot to
 * target/start-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {
    @Test
    public void start() throws Exception {
        // The media goes into the internal storage's Pictures, as on a phone: elsewhere the app
        // marks the folders as being on an SD card.
        File media = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        FileUtils.copyDirectory(new File(System.getProperty(MediaProvider.ROOT_PROPERTY, "samples")), media);
        setUpMedia(media);
        MessageServer messageServer = new MessageServer(new File(MessageServer.FOLDER));
        System.setProperty("serverMessage.host", messageServer.getAddress());
        MainFragmentActivity activity = Robolectric.buildActivity(MainFragmentActivity.class,
                new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)).setup().get();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        // Drawing asks for the thumbnails: the started service makes the missing ones on its
        // worker threads, the thumbnail reader loads them on its own thread for a later drawing.
        for (int round = 0; round < 4; round++) {
            runStartedServices();
            screen.draw(new Canvas(bitmap));
            Thread.sleep(500);
        }

        System.out.println("Title: " + activity.getTitle());
        TabLayout tabs = activity.findViewById(R.id.tabLayout);
        for (int i = 0; i < tabs.getTabCount(); i++)
            System.out.println("Tab: " + tabs.getTabAt(i).getText() + (tabs.getTabAt(i).isSelected() ? " (shown)" : ""));
        BaseFragment shown = activity.getCurrentFragment();
        if (shown.getListOfFoldersView() != null && !shown.mIsListOfImages)
            for (Object item : shown.getListOfFoldersView().getItems())
                System.out.println("Folder: " + ((FolderAdapterItem) item).getTitle() + " (" + ((FolderAdapterItem) item).mImages.size() + ")");
        AlertDialog message = ShadowAlertDialog.getLatestAlertDialog();
        if (message != null && message.findViewById(R.id.messageBodyTextView) != null)
            System.out.println("Server message: " + shadowOf(message).getTitle() + ": " + ((TextView) message.findViewById(R.id.messageBodyTextView)).getText());
        messageServer.stop();
        File png = new File("target/start-screen.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + png.getAbsolutePath());
    }

    /**
     * Points the MediaStore stand-in at the media folder, mounts the primary volume it answers for and
     * registers the documents stand-in that serves that volume to folder grants.
     */
    public static void setUpMedia(File mediaRoot) {
        System.setProperty(MediaProvider.ROOT_PROPERTY, mediaRoot.getAbsolutePath());
        Robolectric.setupContentProvider(MediaProvider.class, "media");
        // Robolectric keeps Downloads outside its external storage directory; on a device it lies within.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getParentFile().toPath());
        Application application = RuntimeEnvironment.getApplication();
        shadowOf(application.getSystemService(StorageManager.class)).addStorageVolume(
                new StorageVolumeBuilder("primary", Environment.getExternalStorageDirectory(), "Internal storage",
                        Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Robolectric.setupContentProvider(ExternalStorageProvider.class, ExternalStorageProvider.AUTHORITY);
    }

    /**
     * The folder of the shown folder list with the given title, or null.
     */
    public static FolderAdapterItem folder(MainFragmentActivity activity, String title) {
        for (Object item : activity.getCurrentFragment().getListOfFoldersView().getItems())
            if (((FolderAdapterItem) item).getTitle().equals(title))
                return (FolderAdapterItem) item;
        return null;
    }

    /**
     * Runs each IntentService started so far, as the system would, and returns how many ran.
     */
    @SuppressWarnings("unchecked")
    public static int runStartedServices() throws ClassNotFoundException {
        Application application = RuntimeEnvironment.getApplication();
        int count = 0;
        Intent intent;
        while ((intent = shadowOf(application).getNextStartedService()) != null) {
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            count++;
        }
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return count;
    }
}
