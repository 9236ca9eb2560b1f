/*
 * Checks that DeleteDialog shows its message and connects the listeners passed to its constructors
 * to the OK and cancel buttons.
 */
package com.bravanex.irukey.lghausys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

public class DeleteDialogTest extends AppTest {
    /**
     * Records, in order, which listener fired; it is checked once at the end.
     */
    private final List<String> clicks = new ArrayList<>();

    private View.OnClickListener record(final String name) {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clicks.add(name);
            }
        };
    }

    @Test
    public void buttonsFireTheConstructorsListeners() {
        DeleteDialog single = new DeleteDialog(RuntimeEnvironment.getApplication(), "Delete it?", record("single"));
        single.show();
        assertEquals("Delete it?", ((TextView) single.findViewById(R.id.text_delete)).getText().toString());
        single.findViewById(R.id.btn_delete_ok).performClick();
        // With only one listener, cancel has no click listener, so performClick returns false and
        // nothing is recorded.
        assertFalse(single.findViewById(R.id.btn_delete_cancle).performClick());

        DeleteDialog pair = new DeleteDialog(RuntimeEnvironment.getApplication(), "Delete it?", record("left"), record("right"));
        pair.show();
        pair.findViewById(R.id.btn_delete_cancle).performClick();
        pair.findViewById(R.id.btn_delete_ok).performClick();

        // The order shows that in the two-listener form the second listener belongs to OK and the
        // first to cancel.
        assertEquals(List.of("single", "right", "left"), clicks);
    }
}
