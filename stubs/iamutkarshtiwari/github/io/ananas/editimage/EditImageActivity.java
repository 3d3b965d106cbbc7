// Stand-in for the Ananas image editor's EditImageActivity (iamutkarshtiwari.github.io.ananas.editimage), an
// outside editor screen; it stands for the whole editor. It is a plain screen with no editing features: it
// shows the image at the intent's source path (a URI) under a Save key, which writes the image unchanged to
// the output path and returns OK. start() opens the editor intent through the caller's result launcher.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.appcompat.app.AppCompatActivity;

import org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;

public class EditImageActivity extends AppCompatActivity {
    public static void start(ActivityResultLauncher<Intent> launcher, Intent intent, Context context) {
        launcher.launch(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Uri source = Uri.parse(getIntent().getStringExtra(ImageEditorIntentBuilder.SOURCE_PATH));
        String output = getIntent().getStringExtra(ImageEditorIntentBuilder.OUTPUT_PATH);

        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Button save = new Button(this);
        save.setText("Save");
        save.setOnClickListener(v -> {
            try (InputStream in = getContentResolver().openInputStream(source)) {
                FileUtils.copyInputStreamToFile(in, new File(output));
                setResult(RESULT_OK);
            } catch (IOException e) {
                e.printStackTrace();
            }
            finish();
        });
        layout.addView(save);
        ImageView image = new ImageView(this);
        image.setImageURI(source);
        layout.addView(image, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(layout);
    }
}
