/*
 * Collects image export options: output scale, format, quality, and whether to copy metadata from
 * the original. The source width and height arrive in the arguments and are used only to preview
 * the resulting pixel size. setControls starts both seek bars at 100 and keeps the status texts in
 * step with them, while choosing PNG or WebP disables the quality bar. On OK the choices go to the
 * SaveImageDialogProcessor, if one was set, and the dialog closes.
 */
package com.dordavio.quicksimplegallery.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.interfaces.SaveImageDialogProcessor;

public class SaveImageAsDialog extends DialogFragment {
    SaveImageDialogProcessor mSaveImageDialogProcessor;

    /**
     * Width and height are stored in the arguments so they survive fragment recreation;
     * onCreateDialog reads them back.
     */
    public static SaveImageAsDialog newInstance(int width, int height) {
        SaveImageAsDialog frag = new SaveImageAsDialog();
        Bundle args = new Bundle();
        args.putInt("width", width);
        args.putInt("height", height);
        frag.setArguments(args);
        return frag;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }

    @Override
    public void onDestroyView() {
        // Under a retained instance, clearing the dismiss message stops view teardown from closing
        // the dialog across a rotation.
        if (getDialog() != null && getRetainInstance())
            getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    View mLayout;
    TextView mQualityStatusTextView;
    TextView mSizeStatusTextView;
    int mWidth;
    int mHeight;
    SeekBar mQualitySeekBar;
    SeekBar mSizeSeekBar;
    RadioButton mJpgRadioButton;
    RadioButton mPngRadioButton;
    RadioButton mWebpRadioButton;
    CheckBox mCopyMetadataFromOriginalFileCheckBox;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        mWidth = getArguments().getInt("width");
        mHeight = getArguments().getInt("height");
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        mLayout = getActivity().getLayoutInflater().inflate(R.layout.save_image_as_layout, null);

        mQualityStatusTextView = mLayout.findViewById(R.id.qualityStatusTextView);
        mSizeStatusTextView = mLayout.findViewById(R.id.sizeStatusTextView);
        mQualitySeekBar = mLayout.findViewById(R.id.qualitySeekBar);
        mSizeSeekBar = mLayout.findViewById(R.id.sizeSeekBar);
        mJpgRadioButton = mLayout.findViewById(R.id.jpgRadioButton);
        mPngRadioButton = mLayout.findViewById(R.id.pngRadioButton);
        mWebpRadioButton = mLayout.findViewById(R.id.webpRadioButton);
        mCopyMetadataFromOriginalFileCheckBox = mLayout.findViewById(R.id.copyMetadataFromOriginalFileCheckBox);
        // setControls works on the fields directly, so every findViewById above must run first.
        setControls(mLayout);

        builder.setView(mLayout);
        builder.setTitle(R.string.saveImageDialog_title);
        builder.setPositiveButton(R.string.general_ok, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (mSaveImageDialogProcessor != null) {
                    // JPEG is used unless the PNG or WebP button is checked.
                    Bitmap.CompressFormat compressFormat = Bitmap.CompressFormat.JPEG;
                    if (mPngRadioButton.isChecked())
                        compressFormat = Bitmap.CompressFormat.PNG;
                    if (mWebpRadioButton.isChecked())
                        compressFormat = Bitmap.CompressFormat.WEBP;

                    // Scale is the size progress divided by 100 as a float, e.g. 75 becomes 0.75;
                    // quality is the raw 0 to 100 progress and is passed even when its bar is
                    // disabled.
                    mSaveImageDialogProcessor.onSaveImage((float)mSizeSeekBar.getProgress() / 100, compressFormat,
                            mQualitySeekBar.getProgress(), mCopyMetadataFromOriginalFileCheckBox.isChecked());
                }
                // Dismisses whether or not a processor was set, so without one OK only closes the
                // dialog.
                dismiss();
            }
        });

        builder.setNegativeButton(R.string.general_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dismiss();
            }
        });

        return builder.create();
    }

    /**
     * Both bars span 0 to 100 and start at 100, meaning full quality and original size; the status
     * texts are filled right away so they show before any drag.
     */
    public void setControls(View layout) {
        mQualitySeekBar.setMax(100);
        mQualitySeekBar.setProgress(100);
        setQualityStatusText();

        mSizeSeekBar.setMax(100);
        mSizeSeekBar.setProgress(100);
        setSizeStatusText();

        mQualitySeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setQualityStatusText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        mSizeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                setSizeStatusText();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {}

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {}
        });

        mPngRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // PNG and WebP disable the quality bar and hide its value (INVISIBLE keeps its
                // layout space); only the JPEG button turns them back on.
                mQualitySeekBar.setEnabled(false);
                mQualityStatusTextView.setVisibility(View.INVISIBLE);
            }
        });

        mWebpRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQualitySeekBar.setEnabled(false);
                mQualityStatusTextView.setVisibility(View.INVISIBLE);
            }
        });

        mJpgRadioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mQualitySeekBar.setEnabled(true);
                mQualityStatusTextView.setVisibility(View.VISIBLE);
            }
        });
    }

    public void setQualityStatusText() {
        mQualityStatusTextView.setText(Integer.toString(mQualitySeekBar.getProgress()));
    }

    public void setSizeStatusText() {
        // Example: a 999 x 600 image at 50 shows "499 x 300 (50%)", since each product is cast to
        // int and so truncated toward zero.
        float size = (float)mSizeSeekBar.getProgress() / 100;
        mSizeStatusTextView.setText(((int)(mWidth * size)) + " x " +
                (int)(mHeight * size) + " (" + mSizeSeekBar.getProgress() + "%)");
    }

    /**
     * Must be set before OK is pressed; without it OK only closes the dialog.
     */
    public void setSaveImageDialogProcessor(SaveImageDialogProcessor processor) {
        mSaveImageDialogProcessor = processor;
    }
}
