/*
 * Shows a color swatch beside a settings entry. Each constructor sets a custom widget layout, and
 * binding finds the swatch image and tints it with one of three global colors, chosen by the
 * preference key. Callers that change one of those colors can call changed, so the list rebinds
 * the row and setColor runs again.
 */
package com.dordavio.quicksimplegallery.preferences;

import android.content.Context;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.widget.ImageView;

import androidx.preference.Preference;
import androidx.preference.PreferenceViewHolder;

import com.dordavio.quicksimplegallery.Globals;
import com.dordavio.quicksimplegallery.R;

public class ColorPickerPreference extends Preference {

    ImageView mImageView;

    public ColorPickerPreference(Context context) {
        super(context);
        init();
    }

    public ColorPickerPreference(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ColorPickerPreference(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setWidgetLayoutResource(R.layout.preference_colorpicker);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);
        mImageView = (ImageView) holder.findViewById(R.id.colorImageView);
        setColor();
    }

    /**
     * Needs a prior bind, because mImageView is only assigned in onBindViewHolder. A key that
     * matches none of the three leaves the current tint as it is. SRC_ATOP paints the color only
     * over the swatch's non-transparent pixels.
     */
    public void setColor() {

        if ("primaryColor".equals(getKey()))
            mImageView.setColorFilter(Globals.customPrimaryColor, PorterDuff.Mode.SRC_ATOP);
        else if ("accentColor".equals(getKey()))
            mImageView.setColorFilter(Globals.customAccentColor, PorterDuff.Mode.SRC_ATOP);
        else if ("customImageViewerBackgroundColor".equals(getKey()))
            mImageView.setColorFilter(Globals.customImageViewerBackgroundColor, PorterDuff.Mode.SRC_ATOP);
    }

    public void changed() {
        notifyChanged();
    }

}
