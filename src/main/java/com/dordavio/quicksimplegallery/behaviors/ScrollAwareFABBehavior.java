/*
 * Hides a FloatingActionButton while content scrolls down and shows it again when content scrolls
 * up. CoordinatorLayout creates this behavior through the (Context, AttributeSet) constructor when
 * it is named in a layout. The dependency callbacks only log and report a change for
 * FastScrollView dependencies. All the visibility work happens in onNestedScroll.
 */
package com.dordavio.quicksimplegallery.behaviors;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.dordavio.quicksimplegallery.views.FastScrollView;
import com.dordavio.quicksimplegallery.views.ListOfFoldersView;

public class ScrollAwareFABBehavior extends CoordinatorLayout.Behavior<FloatingActionButton> {

    public ScrollAwareFABBehavior(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean layoutDependsOn(@NonNull CoordinatorLayout parent, @NonNull FloatingActionButton child, @NonNull View dependency) {
        // Only ListOfFoldersView children are reported as dependencies, so CoordinatorLayout calls
        // the changed and removed callbacks only for views of that type.
        boolean dependsOn =  dependency instanceof ListOfFoldersView;
        Log.i("BI", "DEPENDS ON!!!!!!!!!!!! = "+dependsOn);
        return dependsOn;
    }

    @Override
    public boolean onDependentViewChanged(@NonNull CoordinatorLayout parent, @NonNull FloatingActionButton child, @NonNull View dependency) {
        // Returning true tells CoordinatorLayout that the child's size or position changed;
        // nothing is moved here.
        if (dependency instanceof FastScrollView) {
            Log.i("BI", "CHANGED!!!!!!!!!!!!!!!!!");
            return true;
        }
        return false;
    }

    @Override
    public void onDependentViewRemoved(@NonNull CoordinatorLayout parent, @NonNull FloatingActionButton child, @NonNull View dependency) {
        super.onDependentViewRemoved(parent, child, dependency);
        if (dependency instanceof FastScrollView) {
            Log.i("BI", "REMOVED!!!!!!!!!!!!!!!!!");
        }
    }

    @Override
    public void onNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
        super.onNestedScroll(coordinatorLayout, child, target, dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed);
        // Only the consumed vertical distance is used: a positive value means content moved down,
        // and a negative value means it moved back up.
        if (dyConsumed > 0 && child.getVisibility() == View.VISIBLE) {
            child.hide(new FloatingActionButton.OnVisibilityChangedListener() {
                @Override
                public void onHidden(FloatingActionButton fab) {
                    super.onHidden(fab);
                    // Keeps the button INVISIBLE rather than the GONE that hide() leaves by
                    // default. CoordinatorLayout skips GONE children when it starts a nested
                    // scroll, so the show branch would never run.
                    fab.setVisibility(View.INVISIBLE);
                }
            });
        } else if (dyConsumed < 0 && child.getVisibility() != View.VISIBLE) {
            child.show();
        }
    }

    @Override
    public boolean onStartNestedScroll(@NonNull CoordinatorLayout coordinatorLayout, @NonNull FloatingActionButton child, @NonNull View directTargetChild, @NonNull View target, int axes) {
        // Accepts every nested scroll on any axis. Horizontal scrolls reach onNestedScroll too but
        // change nothing, because only dyConsumed is checked.
        return true;
    }
}
