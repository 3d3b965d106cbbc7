/*
 * Loads the image named by the intent's URI into the edit view, which holds the bitmap, its
 * display matrix and the flip flags; the crop grid holds the crop rectangle in view pixels, and
 * the two views are linked both ways. Flips only change the view's flags, while rotation replaces
 * the bitmap. On save, the crop's size in bitmap pixels sizes the save dialog. Its choices come
 * back in onSaveImage, which renders the crop through the view matrix into a new bitmap, writes
 * it, can copy EXIF tags, and returns the file.
 */
package com.dordavio.quicksimplegallery.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.CommonFunctions;
import com.dordavio.quicksimplegallery.classes.FileUtilsApiHelper;
import com.dordavio.quicksimplegallery.fragments.SaveImageAsDialog;
import com.dordavio.quicksimplegallery.interfaces.SaveImageDialogProcessor;
import com.dordavio.quicksimplegallery.views.CropGridView;
import com.dordavio.quicksimplegallery.views.EditImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Edits the image of an ACTION_EDIT intent: crop with the grid, flip, rotate, and save the result
 * as a new file next to the original ("name~(n).ext"), or in the temp folder when the original has
 * no known path. The saved file comes back as the result's data.
 */
public class EditImageActivity extends BaseActivity implements SaveImageDialogProcessor {
	// EXIF tags copied to a saved JPEG when the metadata is kept. The orientation is not copied:
	// the pixels are saved as shown here.
	static final String[] EXIF_TAGS_TO_KEEP = {ExifInterface.TAG_DATETIME, ExifInterface.TAG_DATETIME_ORIGINAL,
			ExifInterface.TAG_DATETIME_DIGITIZED, ExifInterface.TAG_MAKE, ExifInterface.TAG_MODEL,
			ExifInterface.TAG_GPS_LATITUDE, ExifInterface.TAG_GPS_LATITUDE_REF, ExifInterface.TAG_GPS_LONGITUDE,
			ExifInterface.TAG_GPS_LONGITUDE_REF, ExifInterface.TAG_GPS_ALTITUDE, ExifInterface.TAG_GPS_ALTITUDE_REF,
			ExifInterface.TAG_EXPOSURE_TIME, ExifInterface.TAG_F_NUMBER, ExifInterface.TAG_ISO_SPEED_RATINGS,
			ExifInterface.TAG_FOCAL_LENGTH, ExifInterface.TAG_FLASH, ExifInterface.TAG_WHITE_BALANCE};

	Uri mImageUri;
	EditImageView mEditImageView;
	CropGridView mCropGridView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_image);

		setUpToolbar();
		setTitle(R.string.imageViewer_edit);

		mEditImageView = findViewById(R.id.editImageView);
		mCropGridView = findViewById(R.id.cropGridView);
		mEditImageView.setCropView(mCropGridView);
		mCropGridView.setEditImageView(mEditImageView);

		mImageUri = getIntent().getData();
		Bitmap bitmap = null;
		if (mImageUri != null) {
			// A missing or unreadable URI, a refused permission, or data BitmapFactory cannot
			// decode all leave bitmap null.
			try (InputStream inputStream = getContentResolver().openInputStream(mImageUri)) {
				bitmap = BitmapFactory.decodeStream(inputStream);
			} catch (IOException | SecurityException e) {
				e.printStackTrace();
			}
		}

		// With no image to edit the screen closes with a message and sets no result, so the caller
		// sees a cancel.
		if (bitmap == null) {
			Toast.makeText(this, R.string.editImage_cannotOpenImage, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		mEditImageView.setBitmap(bitmap);
	}

	public void onFlipHorizontalClick(View view) {
		mEditImageView.flipHorizontal();
	}

	public void onFlipVerticalClick(View view) {
		mEditImageView.flipVertical();
	}

	public void onRotateClick(View view) {
		Bitmap bitmap = mEditImageView.mBitmap;
		Matrix matrix = new Matrix();
		// A quarter turn clockwise. createBitmap with this matrix returns a new bitmap with width
		// and height swapped, so 4000×3000 becomes 3000×4000, and the filter flag smooths the
		// resampling.
		matrix.postRotate(90);
		mEditImageView.setBitmap(Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true));
		// The new shape needs a new fit, so the image position is reset for the view's current
		// size.
		mEditImageView.resetImagePosition(mEditImageView.getWidth(), mEditImageView.getHeight());
	}

	public void onSaveClick(View view) {
		Rect cropRect = getCropRectInBitmap();
		// The dialog is given the output size at full scale; its choice comes back to onSaveImage
		// through this activity as the processor.
		SaveImageAsDialog dialog = SaveImageAsDialog.newInstance(cropRect.width(), cropRect.height());
		dialog.setSaveImageDialogProcessor(this);
		dialog.show(getFragmentManager(), "saveImageAsDialog");
	}

	// The crop grid's rectangle measured in bitmap pixels.
	Rect getCropRectInBitmap() {
		// Dividing view pixels by the display scale gives bitmap pixels. A 600×400 grid over an
		// image shown at scale 0.5 covers 1200×800 of the bitmap. Only the size is used, so the
		// rectangle starts at 0,0.
		float viewScale = mEditImageView.getMatrixScale(mEditImageView.mCurrentMatrix);
		Rect cropRect = mCropGridView.mDrawingRect;
		return new Rect(0, 0, Math.round(cropRect.width() / viewScale), Math.round(cropRect.height() / viewScale));
	}

	/**
	 * Draws the part of the image inside the crop grid, flipped as shown, at the given fraction of
	 * its size in bitmap pixels.
	 */
	Bitmap getEditedBitmap(float scale) {
		Rect cropRect = mCropGridView.mDrawingRect;
		Rect cropRectInBitmap = getCropRectInBitmap();
		// The output is the crop's bitmap size times the chosen scale, never below one pixel.
		// factor maps view pixels to output pixels: a 600-pixel-wide grid saved 1200 pixels wide
		// gives 2.
		int width = Math.max(1, Math.round(cropRectInBitmap.width() * scale));
		int height = Math.max(1, Math.round(cropRectInBitmap.height() * scale));
		float factor = (float) width / cropRect.width();

		// A copy of the matrix that puts the bitmap on screen, so the drawing matches what the
		// user sees.
		Matrix matrix = new Matrix(mEditImageView.mCurrentMatrix);
		// The flips mirror about the view's centre, as they are shown.
		if (mEditImageView.getFlippedHorizontal())
			matrix.postScale(-1, 1, mEditImageView.getWidth() / 2, mEditImageView.getHeight() / 2);
		if (mEditImageView.getFlippedVertical())
			matrix.postScale(1, -1, mEditImageView.getWidth() / 2, mEditImageView.getHeight() / 2);
		// Moving the grid's top-left corner to the origin and then scaling by factor maps the crop
		// onto the whole canvas; anything outside the crop falls off it.
		matrix.postTranslate(-cropRect.left, -cropRect.top);
		matrix.postScale(factor, factor);

		Bitmap result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		// FILTER_BITMAP_FLAG smooths the bitmap where it is scaled.
		new Canvas(result).drawBitmap(mEditImageView.mBitmap, matrix, new Paint(Paint.FILTER_BITMAP_FLAG));
		return result;
	}

	@Override
	public void onSaveImage(float scale, Bitmap.CompressFormat format, int quality, boolean keepExif) {
		// Any format other than JPEG or PNG gets the webp extension.
		String extension = format == Bitmap.CompressFormat.JPEG ? "jpg" : format == Bitmap.CompressFormat.PNG ? "png" : "webp";
		// A null path means no location next to the original could be found from the URI. The temp
		// folder is used instead, and its parent folders are made first.
		String outputPath = CommonFunctions.getOutputPathFromMediaStoreUriForSaveEditedImage(mImageUri, extension, this);
		if (outputPath == null) {
			outputPath = CommonFunctions.getFilenameInTempLocationForSaveEditedImage(extension);
			new File(outputPath).getParentFile().mkdirs();
		}

		// A write failure shows the error and keeps the screen open, with no result set.
		try (OutputStream outputStream = new FileOutputStream(outputPath)) {
			getEditedBitmap(scale).compress(format, quality, outputStream);
		} catch (IOException e) {
			e.printStackTrace();
			CommonFunctions.showErrorMessage(e.getMessage(), getSupportFragmentManager());
			return;
		}

		// Only JPEG output gets the EXIF copy, and only when the dialog asked to keep it.
		if (keepExif && format == Bitmap.CompressFormat.JPEG)
			copyExif(outputPath);

		// The media scanner is told about the new file so the media store can list it.
		CommonFunctions.notifyMediaScannerToRescanFile(outputPath);
		Toast.makeText(this, outputPath, Toast.LENGTH_LONG).show();
		// The caller gets a file URI of the saved image.
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(new File(outputPath))));
		finish();
	}

	void copyExif(String outputPath) {
		try (InputStream inputStream = getContentResolver().openInputStream(mImageUri)) {
			// Tags are read from the original through its URI and written into the new file; tags
			// absent in the original are skipped. An IOException anywhere leaves the saved image
			// without the copied tags.
			ExifInterface source = FileUtilsApiHelper.createExifInterface(inputStream);
			ExifInterface target = new ExifInterface(outputPath);
			for (String tag : EXIF_TAGS_TO_KEEP) {
				String value = source.getAttribute(tag);
				if (value != null)
					target.setAttribute(tag, value);
			}
			target.saveAttributes();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
