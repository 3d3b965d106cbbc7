// Stand-in for the Ananas image editor's ImageEditorIntentBuilder (iamutkarshtiwari.github.io.ananas.editimage):
// builds the intent that opens EditImageActivity on a source image with the chosen tools. Like the real
// builder, build() refuses a missing source or output path by throwing.
package iamutkarshtiwari.github.io.ananas.editimage;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import java.util.ArrayList;

public class ImageEditorIntentBuilder {
    static final String SOURCE_PATH = "source_path";
    static final String OUTPUT_PATH = "output_path";
    private static final String FEATURES = "features";
    private static final String EDITOR_TITLE = "editor_title";
    private static final String FORCE_PORTRAIT = "force_portrait";
    private static final String SUPPORT_ACTION_BAR_VISIBILITY = "support_action_bar_visibility";

    private final Context mContext;
    private final String mSourcePath;
    private final String mOutputPath;
    private final ArrayList<String> mFeatures = new ArrayList<>();
    private String mEditorTitle;
    private boolean mForcePortrait;
    private boolean mSupportActionBarVisible;

    public ImageEditorIntentBuilder(Context context, String sourcePath, String outputPath) {
        mContext = context;
        mSourcePath = sourcePath;
        mOutputPath = outputPath;
    }

    private ImageEditorIntentBuilder with(String feature) {
        mFeatures.add(feature);
        return this;
    }

    public ImageEditorIntentBuilder withAddText() {
        return with("add_text");
    }

    public ImageEditorIntentBuilder withPaintFeature() {
        return with("paint");
    }

    public ImageEditorIntentBuilder withFilterFeature() {
        return with("filter");
    }

    public ImageEditorIntentBuilder withRotateFeature() {
        return with("rotate");
    }

    public ImageEditorIntentBuilder withCropFeature() {
        return with("crop");
    }

    public ImageEditorIntentBuilder withBrightnessFeature() {
        return with("brightness");
    }

    public ImageEditorIntentBuilder withSaturationFeature() {
        return with("saturation");
    }

    public ImageEditorIntentBuilder withBeautyFeature() {
        return with("beauty");
    }

    public ImageEditorIntentBuilder withStickerFeature() {
        return with("sticker");
    }

    public ImageEditorIntentBuilder withEditorTitle(String title) {
        mEditorTitle = title;
        return this;
    }

    public ImageEditorIntentBuilder forcePortrait(boolean forcePortrait) {
        mForcePortrait = forcePortrait;
        return this;
    }

    public ImageEditorIntentBuilder setSupportActionBarVisibility(boolean visible) {
        mSupportActionBarVisible = visible;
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
        intent.putStringArrayListExtra(FEATURES, mFeatures);
        intent.putExtra(EDITOR_TITLE, mEditorTitle);
        intent.putExtra(FORCE_PORTRAIT, mForcePortrait);
        intent.putExtra(SUPPORT_ACTION_BAR_VISIBILITY, mSupportActionBarVisible);
        return intent;
    }
}
