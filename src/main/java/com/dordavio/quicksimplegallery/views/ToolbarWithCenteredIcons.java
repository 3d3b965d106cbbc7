/*
 * A Toolbar that can resize its menu buttons, either to equal shares of its width or to slots as
 * wide as the toolbar is tall. setEvenlyDistributedIcons applies the choice at once when the
 * toolbar already has a width. Before the first layout, it stores the choice in
 * mSetupEvenlyDistributedIcons, and onSizeChanged posts it back through the same method once a
 * size is known. Both layouts change the LayoutParams of the ActionMenuItemView children inside
 * each ViewGroup child of the toolbar.
 */
package com.dordavio.quicksimplegallery.views;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.view.menu.ActionMenuItemView;
import androidx.appcompat.widget.ActionMenuView;
import androidx.appcompat.widget.Toolbar;

public class ToolbarWithCenteredIcons extends Toolbar {

    public ToolbarWithCenteredIcons(@NonNull Context context) {
        super(context);
    }

    public ToolbarWithCenteredIcons(@Nullable Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ToolbarWithCenteredIcons(@Nullable Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    ViewGroup.LayoutParams mOriginalParams;
    public void setEvenlyDistributedIcons(boolean evenly) {

        // Not laid out yet: remember the request and apply it in onSizeChanged
        if (getWidth() == 0) {
            mSetupEvenlyDistributedIcons = evenly;
            return;
        }

        // Cleared before applying, so a later size change does not apply a stale request again.
        mSetupEvenlyDistributedIcons = null;


        if (evenly) {
            setupEvenlyDistributedToolbar();
        } else {
            setupNotEvenlyDistributedToolbar();
        }
    }

    void setupEvenlyDistributedToolbar() {
        // Sets 10 px of content inset on both the start and the end side.
        setContentInsetsAbsolute(10, 10);

        int childCount = this.getChildCount();
        // One params object is shared by every ViewGroup child, and each such child is stretched
        // to the toolbar's full width.
        Toolbar.LayoutParams navLayoutParams = new Toolbar.LayoutParams(getWidth(), ViewGroup.LayoutParams.WRAP_CONTENT);


        for (int toolbarI = 0; toolbarI < childCount; toolbarI++) {

            View v = this.getChildAt(toolbarI);

            mOriginalParams = v.getLayoutParams();

            if (v instanceof ViewGroup) {
                // Stretch the group to the full toolbar width.
                v.setLayoutParams(navLayoutParams);

                ViewGroup group = (ViewGroup) v;
                // The divisor counts every child of the group. Children other than
                // ActionMenuItemView keep their own params but still take up a share.
                int buttons = group.getChildCount();
                if (buttons == 0) {
                    continue;
                }
                // For example, a width of 1080 and 4 items gives 270 each. A group with no
                // children is skipped above.
                int buttonWidth = getWidth() / buttons;

                // Shared by all buttons of the group, so they all get the same width.
                ActionMenuView.LayoutParams buttonLayoutParams =
                        new ActionMenuView.LayoutParams(buttonWidth,
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i < buttons; i++) {
                    View child = group.getChildAt(i);

                    if (child instanceof ActionMenuItemView) {
                        child.setLayoutParams(buttonLayoutParams);
                    }
                }
            }
        }
    }

    void setupNotEvenlyDistributedToolbar() {
        setContentInsetsAbsolute(10, 10);

        int childCount = this.getChildCount();
        Toolbar.LayoutParams overflowParams = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END);


        for (int toolbarI = 0; toolbarI < childCount; toolbarI++) {

            View v = this.getChildAt(toolbarI);

            if (v instanceof ViewGroup) {

                ViewGroup group = (ViewGroup) v;
                int buttons = group.getChildCount();

                // Each button's slot is as wide as the toolbar is tall, for example 56 px wide on
                // a 56 px high bar.
                ActionMenuView.LayoutParams buttonLayoutParams =
                        new ActionMenuView.LayoutParams(getHeight(),
                                ViewGroup.LayoutParams.WRAP_CONTENT);

                for (int i = 0; i < buttons; i++) {
                    View child = group.getChildAt(i);
                    if (child instanceof ActionMenuItemView) {
                        ActionMenuItemView actionMenuitem = (ActionMenuItemView) child;
                        Log.i("BI", "width = " + child.getWidth());
                        Log.i("BI", "height = " + child.getHeight());
                        child.setLayoutParams(buttonLayoutParams);
                    }
                }
            }
        }
    }
    /**
     * The request made before the toolbar had a width. It is null when nothing is pending.
     */
    Boolean mSetupEvenlyDistributedIcons = null;
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {

        super.onSizeChanged(w, h, oldw, oldh);
        Log.i("BI", "width" + w);
        if (mSetupEvenlyDistributedIcons != null) {
            // A Handler created on this thread's looper runs the request on a later turn of the
            // message loop, after the current layout pass, rather than inside onSizeChanged.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Checked again because a direct call to setEvenlyDistributedIcons may have
                    // cleared the request before this runs.
                    if (mSetupEvenlyDistributedIcons != null) {
                        setEvenlyDistributedIcons(mSetupEvenlyDistributedIcons);
                    }
                }
            }, 0);
        }
    }
}
