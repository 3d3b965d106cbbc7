// Stand-in for the Ananas image editor's EditImageActivity (iamutkarshtiwari.github.io.ananas.editimage), an
// outside editor screen. Only its start call is used: it opens the editor intent through the caller's
// result launcher. The editor itself is not part of this build (the app's builder call never yields an
// intent, see ImageEditorIntentBuilder).
package iamutkarshtiwari.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

public class EditImageActivity extends AppCompatActivity {
    public static void start(ActivityResultLauncher<Intent> launcher, Intent intent, Context context) {
        launcher.launch(intent);
    }
}
