// Stand-in for the Ananas image editor's ImageEditorIntentBuilder (iamutkarshtiwari.github.io.ananas.editimage):
// builds the intent that opens EditImageActivity on a source image. The editor stand-in has no tools, title
// or orientation to set, so the calls that choose them only return the builder. Like the real builder,
// build() refuses a missing source or output path by throwing.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

public class ImageEditorIntentBuilder {
    static final String SOURCE_PATH = "source_path";
    static final String OUTPUT_PATH = "output_path";

    private final Context mContext;
    private final String mSourcePath;
    private final String mOutputPath;

    public ImageEditorIntentBuilder(Context context, String sourcePath, String outputPath) {
        mContext = context;
        mSourcePath = sourcePath;
        mOutputPath = outputPath;
    }

    public ImageEditorIntentBuilder withAddText() {
        return this;
    }

    public ImageEditorIntentBuilder withPaintFeature() {
        return this;
    }

    public ImageEditorIntentBuilder withFilterFeature() {
        return this;
    }

    public ImageEditorIntentBuilder withRotateFeature() {
        return this;
    }

    public ImageEditorIntentBuilder withCropFeature() {
        return this;
    }

    public ImageEditorIntentBuilder withBrightnessFeature() {
        return this;
    }

    public ImageEditorIntentBuilder withSaturationFeature() {
        return this;
    }

    public ImageEditorIntentBuilder withBeautyFeature() {
        return this;
    }

    public ImageEditorIntentBuilder withStickerFeature() {
        return this;
    }

    public ImageEditorIntentBuilder withEditorTitle(String title) {
        return this;
    }

    public ImageEditorIntentBuilder forcePortrait(boolean forcePortrait) {
        return this;
    }

    public ImageEditorIntentBuilder setSupportActionBarVisibility(boolean visible) {
        return this;
    }

    public Intent build() throws Exception {
        if (TextUtils.isEmpty(mSourcePath))
            throw new Exception("Source image path required.");
        if (TextUtils.isEmpty(mOutputPath))
            throw new Exception("Output image path required.");

        Intent intent = new Intent(mContext, EditImageActivity.class);
        intent.putExtra(SOURCE_PATH, mSourcePath);
        intent.putExtra(OUTPUT_PATH, mOutputPath);
        return intent;
    }
}
