/*
 * Exercises the account detail screen: the coloured code and its countdown, the menu's details,
 * edit and delete dialogs, the spoken code and the back button. Each test starts DetailActivity
 * for a list position and advances the main looper in short ticks so its timed updates run, then
 * pauses it afterwards. Codes are compared with AccM.getRid, which works out the same value from
 * the clock.
 */
package com.bravanex.irukey.lghausys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DetailActivityTest extends AppTest {
    private ActivityController<DetailActivity> controller;

    @After
    public void stopCodeScreen() {
        // Restores the default locale, which one test switches to Korean, so the next test starts
        // from US.
        Locale.setDefault(Locale.US);
        if (controller != null) {
            controller.pause();
        }
    }

    private DetailActivity startDetail(int position) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DetailActivity.class).putExtra("position", position);
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        // One tick lets the first code and time appear before the test reads them.
        tick();
        return controller.get();
    }

    private static void tick() {
        // Moves the main-looper clock on by 200 ms, running whatever is posted or delayed within
        // that span.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
    }

    private static LinearLayout codeLayout(DetailActivity detail) {
        return detail.findViewById(R.id.layout_code2);
    }

    private static String shownCode(DetailActivity detail) {
        StringBuilder code = new StringBuilder();
        for (int i = 0; i < codeLayout(detail).getChildCount(); i++) {
            // The code is drawn as one TextView per character, so it is rebuilt by joining the
            // children's text.
            code.append(((TextView) codeLayout(detail).getChildAt(i)).getText());
        }
        return code.toString();
    }

    private static AlertDialog chooseMenu(DetailActivity detail, int item) {
        // Opens the right-hand action bar menu, clicks the item at the given index, and returns
        // the dialog that the item opened.
        detail.getSupportActionBar().getCustomView().findViewById(R.id.menubutton_right).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        return (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void codeScreenShowsCurrentCodeAndChangesEachPeriod() throws Exception {
        addAccount("Mail", null, 1);
        DetailActivity detail = startDetail(0);
        String before = accounts().getRid(0);
        tick();
        String first = shownCode(detail);
        // With a one-second period the code can roll over between getRid and the display, so
        // either the code before or the code after is accepted.
        assertTrue(first.equals(before) || first.equals(accounts().getRid(0)));
        assertEquals(8, first.length());
        // With a one-second period the countdown can only read 00:00 or 00:01.
        assertTrue(((TextView) detail.findViewById(R.id.text_time)).getText().toString().matches("00:0[01]"));

        // Sleeping for more than one whole period makes sure the clock is in a new period, so the
        // next tick shows that period's code.
        Thread.sleep(1100);
        tick();
        assertNotEquals(first, shownCode(detail));
    }

    @Test
    public void codeColoursFollowCharacterClassAndTimeIsMinutesSeconds() {
        // The second account is only used for the countdown check later in this test.
        addAccount("Mixed", null, LONG_PERIOD);
        addAccount("Ninety", null, 90);
        DetailActivity detail = startDetail(0);
        List<Integer> colours = new ArrayList<>();
        for (int i = 0; i < codeLayout(detail).getChildCount(); i++) {
            TextView character = (TextView) codeLayout(detail).getChildAt(i);
            char ch = character.getText().charAt(0);
            // Expected colour for each class: digits black, upper case code_alphabetA, lower case
            // code_alphabeta, and anything else code_special.
            int colour = Character.isDigit(ch) ? R.color.colorBlack : Character.isUpperCase(ch) ? R.color.code_alphabetA
                    : Character.isLowerCase(ch) ? R.color.code_alphabeta : R.color.code_special;
            assertEquals(detail.getColor(colour), character.getCurrentTextColor());
            colours.add(colour);
        }
        // Fails unless all four colours actually occur, so every branch of the colouring is
        // exercised.
        assertTrue(colours.containsAll(List.of(R.color.colorBlack, R.color.code_alphabetA, R.color.code_alphabeta, R.color.code_special)));

        controller.pause();
        detail = startDetail(1);
        long before = System.currentTimeMillis();
        tick();
        String time = ((TextView) detail.findViewById(R.id.text_time)).getText().toString();
        // The time may be read just before or just after a second rolls over, so both values are
        // accepted.
        assertTrue(time, time.equals(minutesSeconds(before)) || time.equals(minutesSeconds(System.currentTimeMillis())));
    }

    private static String minutesSeconds(long millis) {
        // Seconds left in the current 90-second period. For example, at 100000 ms, 100000 % 90000
        // = 10000 and (90000 - 10000) / 1000 = 80, which is shown as 01:20.
        long left = (90000 - millis % 90000) / 1000;
        return String.format(Locale.US, "%02d:%02d", left / 60, left % 60);
    }

    @Test
    public void detailsShowUrlRowOnlyWhenSet() {
        addAccount("Mail", null, 30);
        addAccount("Web", "http://127.0.0.1/login", 30);

        AlertDialog details = chooseMenu(startDetail(0), 0);
        assertEquals("Mail", ((TextView) details.findViewById(R.id.text_name)).getText().toString());
        assertEquals("Mail desc", ((TextView) details.findViewById(R.id.text_desc)).getText().toString());
        // With no URL the whole URL row is hidden, not left blank.
        assertEquals(View.GONE, details.findViewById(R.id.layout_url).getVisibility());

        controller.pause();
        details = chooseMenu(startDetail(1), 0);
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_url).getVisibility());
        assertEquals("http://127.0.0.1/login", ((TextView) details.findViewById(R.id.text_url)).getText().toString());
    }

    @Test
    public void editSavesUnlessTitleBelongsToAnother() {
        addAccount("Mail", null, 30);
        addAccount("Bank", null, 30);
        DetailActivity detail = startDetail(0);

        AlertDialog edit = chooseMenu(detail, 1);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Bank");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertEquals("Mail", accounts().getAccountInfo(0).getTitle());

        edit = chooseMenu(detail, 1);
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Work mail");
        ((EditText) edit.findViewById(R.id.edit_desc)).setText("office");
        edit.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        // Reloaded so that the assertions read what the database holds.
        accounts().refreshInfoList();
        assertEquals("Work mail", accounts().getAccountInfo(0).getTitle());
        assertEquals("office", accounts().getAccountInfo(0).getDesc());
    }

    @Test
    public void deleteFromMenuDeletesAndFinishes() {
        addAccount("Mail", null, 30);
        DetailActivity detail = startDetail(0);

        // Menu item 2 opens the delete confirmation, and its positive button removes the account.
        chooseMenu(detail, 2).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();

        assertEquals(0, accounts().getCount());
        assertTrue(detail.isFinishing());
    }

    @Test
    public void speakerReadsEachCharacterKoreanWithItsType() {
        addAccount("Mixed", null, LONG_PERIOD);
        DetailActivity detail = startDetail(0);
        TextToSpeech tts = ShadowTextToSpeech.getLastTextToSpeechInstance();
        // Fires the speech engine's init callback with SUCCESS by hand before anything is spoken.
        shadowOf(tts).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        String code = shownCode(detail);

        List<String> english = new ArrayList<>();
        List<String> korean = new ArrayList<>();
        for (char ch : code.toCharArray()) {
            english.add(String.valueOf(ch));
            // In a Korean locale each character is spoken after the Korean word for its class;
            // otherwise only the bare character is spoken.
            korean.add((Character.isUpperCase(ch) ? "대문자" : Character.isLowerCase(ch) ? "소문자"
                    : Character.isDigit(ch) ? "숫자" : "특수문자") + ch);
        }
        detail.findViewById(R.id.speaker_Button).performClick();
        assertEquals(english, shadowOf(tts).getSpokenTextList());

        Locale.setDefault(Locale.KOREA);
        detail.findViewById(R.id.speaker_Button).performClick();
        // Spoken texts pile up across presses, so the second press's eight entries sit at indices
        // 8 to 15.
        assertEquals(korean, shadowOf(tts).getSpokenTextList().subList(8, 16));

        // After a pause, stop and restart, the same engine must still speak and must not be shut
        // down.
        controller.pause().stop().restart().resume();
        tick();
        detail.findViewById(R.id.speaker_Button).performClick();
        assertFalse(shadowOf(tts).isShutdown());
        // The third press fills indices 16 to 23 and is still Korean, since the locale has not
        // been restored yet.
        assertEquals(korean, shadowOf(tts).getSpokenTextList().subList(16, 24));
    }

    @Test
    public void backButtonFinishes() {
        addAccount("Mail", null, 30);
        DetailActivity detail = startDetail(0);
        assertFalse(detail.isFinishing());

        // The left action bar button closes the screen.
        detail.getSupportActionBar().getCustomView().findViewById(R.id.menubutton_left).performClick();
        assertTrue(detail.isFinishing());
    }
}
