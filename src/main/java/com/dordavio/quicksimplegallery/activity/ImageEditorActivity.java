/*
 * Shows the image from the intent's data URI in a PhotoEditorView and builds a PhotoEditor on that
 * view with brush drawing turned on, so touches draw on the image. The undo button calls undo on
 * that same editor, so strokes are undone from the most recent one back.
 */
package com.dordavio.quicksimplegallery.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.dordavio.quicksimplegallery.R;

import ja.burhanrashid52.photoeditor.PhotoEditor;
import ja.burhanrashid52.photoeditor.PhotoEditorView;

public class ImageEditorActivity extends AppCompatActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_editor);

		Intent intent = getIntent();
		// With no intent, none of the views are set up and the layout stays empty.
		if (intent != null) {
			Uri imageUri = intent.getData();

			PhotoEditorView photoEditorView = findViewById(R.id.photoEditorView);
			photoEditorView.getSource().setImageURI(imageUri);

			PhotoEditor photoEditor = new PhotoEditor.Builder(this, photoEditorView)
					.setPinchTextScalable(true) // set flag to make text scalable when pinch
					.setClipSourceImage(true)
					.build();

			photoEditor.setBrushDrawingMode(true);

			Button undoButton = findViewById(R.id.undoButton);
			// The click listener captures the photoEditor built above, so undo acts on the editor
			// attached to this view.
			undoButton.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					photoEditor.undo();
				}
			});



		}

	}
}
