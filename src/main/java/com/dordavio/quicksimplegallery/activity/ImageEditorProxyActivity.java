package com.dordavio.quicksimplegallery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;

import org.apache.commons.io.FilenameUtils;

import iamutkarshtiwari.github.io.ananas.editimage.EditImageActivity;
import iamutkarshtiwari.github.io.ananas.editimage.ImageEditorIntentBuilder;

/**
 * Starts the image editor on the intent's data URI, then finishes itself.
 */
public class ImageEditorProxyActivity extends AppCompatActivity {

	// This class will launch the actual editor

	ActivityResultLauncher<Intent> editResultLauncher;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launcher is registered in onCreate because result launchers must be registered
		// before the activity starts.
		setupActivityResultLaunchers();

		Intent intent = getIntent();
		Uri imageUri = null;
		if (intent != null)
			imageUri = intent.getData();

		// Without a URI, nothing is launched and the method returns before reaching finish().
		if (imageUri == null)
			return;

		try {
			// The edited image goes beside the source, as "name~(n).ext" like the app's own saved edits.
			String outputPath = CommonFunctions.getOutputPathFromMediaStoreUriForSaveEditedImage(imageUri,
					FilenameUtils.getExtension(CommonFunctions.getRealPathFromMediaStoreURI(this, imageUri)), this);
			Intent editImage = new ImageEditorIntentBuilder(this, imageUri.toString(), outputPath)
					.withAddText() // Add text features
					.withPaintFeature() // Paint features
					.withFilterFeature() // Add filter features
					.withRotateFeature() // Rotation features
					.withCropFeature() // Cropping Features
					.withBrightnessFeature() // Brightness features
					.withSaturationFeature() // Saturation features
					.withBeautyFeature() // Beauty features
					.withStickerFeature() // Add a sticker
					.withEditorTitle("Photo Editor") // Editor title
					.forcePortrait(true) // Force portrait mode
					.setSupportActionBarVisibility(true) // Action bar visibility
					.build();

			EditImageActivity.start(editResultLauncher, editImage, this);
		} catch (Exception e) {
			Toast.makeText(this, R.string.iamutkarshtiwari_github_io_ananas_not_selected, Toast.LENGTH_SHORT).show();
			Log.e("Demo App", String.valueOf(e.getMessage()), e);
		}
		// finish() runs right after the launch, whether it succeeded or failed.
		finish();
	}

	private void setupActivityResultLaunchers() {
		this.editResultLauncher = registerForActivityResult(
				new ActivityResultContracts.StartActivityForResult(),
				result -> {
					if (result.getResultCode() == RESULT_OK) {
						Intent data = result.getData();
					}
				});
	}
}
