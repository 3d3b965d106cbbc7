/*
 * Checks that unticking the first tab's visibility box, then closing the screen, leaves that tab
 * stored as hidden.
 */
package com.dordavio.quicksimplegallery.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.CheckBox;

import androidx.recyclerview.widget.RecyclerView;

import com.dordavio.quicksimplegallery.R;
import com.dordavio.quicksimplegallery.classes.tabs.NavigationTabItem;
import com.dordavio.quicksimplegallery.classes.tabs.TabsNavigationManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CustomizeTabsActivityTest {

    @Test
    public void anUntickedTabIsSavedHiddenForTheMainScreen() {
        ActivityController<CustomizeTabsActivity> controller = Robolectric.buildActivity(CustomizeTabsActivity.class).setup();
        CustomizeTabsActivity activity = controller.get();
        RecyclerView list = activity.findViewById(R.id.mainRecyclerView);
        // A manual measure and layout makes the RecyclerView bind its rows, so getChildAt(0) has a
        // check box to click.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 2000);
        // The item is read before the click so the saved item can be matched by id.
        NavigationTabItem first = activity.mItems.get(0);
        ((CheckBox) list.getChildAt(0).findViewById(R.id.visibilityCheckBox)).performClick();

        // The stored list is read only after the full teardown, so the untick must be saved by
        // then.
        controller.pause().stop().destroy();

        NavigationTabItem saved = TabsNavigationManager.getItemsFromJSON().get(0);
        assertEquals(first.id, saved.id);
        assertFalse(saved.isVisible);
    }
}
