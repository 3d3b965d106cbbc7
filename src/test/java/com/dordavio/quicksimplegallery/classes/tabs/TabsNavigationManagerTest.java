/*
 * Checks that TabsNavigationManager builds its tab list from the JSON saved under "tabItems" in
 * the "preferences" shared preferences. Default tabs absent from the saved list are placed ahead
 * of the saved ones, which keep their saved order.
 */
package com.dordavio.quicksimplegallery.classes.tabs;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.dordavio.quicksimplegallery.Globals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class TabsNavigationManagerTest {
    @Test
    public void tabsMissingFromTheSavedOrderComeBeforeTheSavedOnes() {
        Globals.mApplicationContext = RuntimeEnvironment.getApplication();
        // folders, then all media were saved; the other default tabs are not in the saved list
        Globals.mApplicationContext.getSharedPreferences("preferences", Context.MODE_PRIVATE).edit()
                .putString("tabItems", "{\"tabItems\":[{\"id\":2,\"visible\":true},{\"id\":0,\"visible\":true}]}").commit();

        ArrayList<Integer> ids = new ArrayList<>();
        // commit above writes synchronously, so the saved list is in place when getInstance reads
        // the tabs.
        for (NavigationTabItem tab : TabsNavigationManager.getInstance().getTabs())
            ids.add(tab.id);

        // Only the last two ids are checked: the saved ids 2 and 0 must match TAB_FOLDERS and
        // TAB_ALL_MEDIA, whatever the missing tabs before them are.
        assertEquals(Arrays.asList(TabsNavigationManager.TAB_FOLDERS, TabsNavigationManager.TAB_ALL_MEDIA),
                ids.subList(ids.size() - 2, ids.size()));
    }
}
