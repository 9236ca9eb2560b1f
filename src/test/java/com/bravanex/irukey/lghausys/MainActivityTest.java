/*
 * Starts MainActivity and checks its layout: the custom action bar title with no start inset,
 * three tabs with the first page selected, and whether the empty-account guide or the account list
 * is shown. Which of the two is visible depends only on whether any account exists when the screen
 * starts.
 */
package com.bravanex.irukey.lghausys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.gigamole.navigationtabbar.ntb.NavigationTabBar;

import org.junit.Test;

import java.util.HashSet;
import java.util.Set;

public class MainActivityTest extends AppTest {

    @Test
    public void startShowsActionBarTabsAndListPage() {
        MainActivity main = startMain(new Intent()).get();

        View custom = main.getSupportActionBar().getCustomView();
        assertEquals(main.getString(R.string.app_name), ((TextView) custom).getText().toString());
        // The Toolbar holding the title view must have a zero start inset, so the custom view
        // begins at the left edge.
        assertEquals(0, ((Toolbar) custom.getParent()).getContentInsetStart());
        assertEquals(3, ((NavigationTabBar) main.findViewById(R.id.ntb_horizontal)).getModels().size());
        assertEquals(0, ((ViewPager) main.findViewById(R.id.vp_horizontal_ntb)).getCurrentItem());
        assertNotNull(main.findViewById(R.id.list_account));
    }

    @Test
    public void emptyListShowsGuideThatFlips() {
        MainActivity main = startMain(new Intent()).get();

        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_vp).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.add_item).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_list).getVisibility());
        ViewPager guide = main.findViewById(R.id.vp_empty_account);
        // Guide pages are gathered into a set because the pager's child order need not match page
        // order.
        Set<String> steps = new HashSet<>();
        for (int i = 0; i < guide.getChildCount(); i++) {
            steps.add(((TextView) guide.getChildAt(i).findViewById(R.id.text_no)).getText().toString());
        }
        assertEquals(Set.of("STEP1", "STEP2"), steps);

        // The right arrow steps forward and wraps from the last of the two pages back to the
        // first; the left arrow wraps from the first page to the last.
        main.findViewById(R.id.layout_right).performClick();
        assertEquals(1, guide.getCurrentItem());
        main.findViewById(R.id.layout_right).performClick();
        assertEquals(0, guide.getCurrentItem());
        main.findViewById(R.id.layout_left).performClick();
        assertEquals(1, guide.getCurrentItem());
    }

    @Test
    public void accountsShowTheListInstead() {
        addAccount("Mail", null, 30);
        MainActivity main = startMain(new Intent()).get();

        assertEquals(View.GONE, main.findViewById(R.id.layout_vp).getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_list).getVisibility());
        ListView list = main.findViewById(R.id.list_account);
        assertEquals(1, list.getCount());
        // The adapter count alone would pass even with nothing drawn; child views show that at
        // least one row was laid out.
        assertTrue(list.getChildCount() > 0);
        assertEquals("Mail", ((TextView) list.getChildAt(0).findViewById(R.id.text_name)).getText().toString());
    }
}
