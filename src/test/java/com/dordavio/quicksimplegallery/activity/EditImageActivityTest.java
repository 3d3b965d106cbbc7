package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dordavio.quicksimplegallery.classes.CommonFunctions;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class EditImageActivityTest {

    @Test
    public void savesTheEditedImageAsANewFileNextToTheOriginal() throws Exception {
        PurchasePremiumActivity caller = Robolectric.setupActivity(PurchasePremiumActivity.class);
        File folder = new File(caller.getExternalFilesDir(null), "Pictures");
        folder.mkdirs();
        File image = new File(folder, "sample.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        Intent editIntent = CommonFunctions.getOneImageEditIntent(image.getAbsolutePath(), caller).setClass(caller, EditImageActivity.class);

        EditImageActivity editor = Robolectric.buildActivity(EditImageActivity.class, editIntent).setup().get();
        editor.findViewById(com.dordavio.quicksimplegallery.R.id.flipHorizontalButton).performClick();
        editor.onSaveImage(0.5f, Bitmap.CompressFormat.PNG, 100, false);

        File saved = new File(folder, "sample~(1).png");
        assertTrue(editor.isFinishing());
        assertEquals(saved.getAbsolutePath(), shadowOf(editor).getResultIntent().getData().getPath());
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(saved.getAbsolutePath(), options);
        assertEquals(20, options.outWidth);
        assertEquals(15, options.outHeight);
    }
}
