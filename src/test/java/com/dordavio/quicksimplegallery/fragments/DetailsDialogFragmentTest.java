package com.dordavio.quicksimplegallery.fragments;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.os.Looper;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.activity.PurchasePremiumActivity;
import com.dordavio.quicksimplegallery.classes.ExifField;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class DetailsDialogFragmentTest {

    @Test
    public void showsTheBasicDataOfAnImage() throws Exception {
        PurchasePremiumActivity activity = Robolectric.setupActivity(PurchasePremiumActivity.class);
        File image = new File(activity.getCacheDir(), "sample.jpg");
        try (FileOutputStream out = new FileOutputStream(image)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }

        DetailsDialogFragment dialog = DetailsDialogFragment.newInstance(image.getAbsolutePath());
        dialog.show(activity.getFragmentManager(), "details");
        for (int i = 0; i < 100 && !dialog.mMetadataRead; i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }

        RecyclerView basic = dialog.mBasicView.findViewById(R.id.basicRecyclerView);
        assertEquals(dialog.mListOfBasicInfo.size(), basic.getAdapter().getItemCount());
        ExifField fullPath = dialog.mListOfBasicInfo.get(0);
        assertEquals(image.getAbsolutePath(), fullPath.fieldValue);
    }
}
