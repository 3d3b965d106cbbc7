/*
 * The four constructors pass their arguments straight to PreferenceCategory, so the class can be
 * declared in preference XML like its parent; the only change is in binding.
 */
package com.dordavio.quicksimplegallery.classes;

import android.content.Context;
import android.util.AttributeSet;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

// Preference category whose item view has no background
public class MyPreferenceCategory extends PreferenceCategory {

    public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MyPreferenceCategory(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MyPreferenceCategory(Context context) {
        super(context);
    }

    @Override
    public void onBindViewHolder(PreferenceViewHolder holder) {
        super.onBindViewHolder(holder);

        // Runs after the parent binding so it overrides whatever background that set; row views
        // are recycled, so the background is cleared on every bind.
        holder.itemView.setBackground(null);
    }

}
