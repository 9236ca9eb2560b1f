/*
 * Drives the main screen's account list. Tapping the star swaps its image and stores the bookmark.
 * Confirming the delete icon empties both the database and the list and brings the empty-list
 * guide back.
 */
package com.bravanex.irukey.lghausys;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

public class AccountListTest extends AppTest {

    private static int starResource(ListView list) {
        ImageView star = list.getChildAt(0).findViewById(R.id.image_star);
        // Reads which drawable resource the star image was created from, so the test compares
        // resource ids rather than bitmaps.
        return shadowOf(star.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void starSwapsAndSavesTheBookmark() {
        addAccount("Mail", null, 30);
        ListView list = startMain(new Intent()).get().findViewById(R.id.list_account);
        assertEquals(R.drawable.bookmark_off, starResource(list));

        list.getChildAt(0).findViewById(R.id.image_star).performClick();
        // Runs the posted UI work so the star image is updated before it is checked.
        idle();
        assertEquals(R.drawable.bookmark_on, starResource(list));
        // The bookmark edit leaves AccM's cached list stale, so it is reloaded before iconName is
        // read; "0" is the bookmarked value.
        accounts().refreshInfoList();
        assertEquals("0", accounts().getAccountInfo(0).getIconName());

        list.getChildAt(0).findViewById(R.id.image_star).performClick();
        idle();
        assertEquals(R.drawable.bookmark_off, starResource(list));
    }

    @Test
    public void deleteIconRemovesRowAndGuideReturns() {
        addAccount("Mail", null, 30);
        MainActivity main = startMain(new Intent()).get();
        ListView list = main.findViewById(R.id.list_account);

        list.getChildAt(0).findViewById(R.id.image_delete).performClick();
        ((AlertDialog) ShadowAlertDialog.getLatestAlertDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, accounts().getCount());
        assertEquals(0, list.getCount());
        assertEquals(View.VISIBLE, main.findViewById(R.id.layout_vp).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.layout_list).getVisibility());
    }
}
