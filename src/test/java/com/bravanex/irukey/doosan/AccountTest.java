/*
 * Drives the account screens under Robolectric from a fresh first start. It covers adding an
 * account through the add tab, the scanner result and the PIN keypad; wrong PINs, the delete key,
 * rescans and a PIN screen closed early; bookmarking and deleting rows; the empty-list help pager;
 * and the detail screen's code, countdown, speech and menu. Each test builds its state with
 * AppTestBase's openList and qr, types on the keypad through typePin and reads the list back
 * through rows.
 */
package com.bravanex.irukey.doosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowTextToSpeech;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;

public class AccountTest extends AppTestBase {

    /**
     * Keys '1' to '9' are grid children 0 to 8, '0' is child 10 and 'x' is child 11, which deletes
     * a digit; for example, "12x" clicks children 0, 1 and 11.
     */
    private static void typePin(PinActivity pin, String digits) {
        GridView keys = pin.findViewById(R.id.gridview);
        for (char c : digits.toCharArray()) {
            keys.getChildAt(c == '0' ? 10 : c == 'x' ? 11 : c - '1').performClick();
        }
    }

    /**
     * Builds the PIN screen the way a scan result would open it, with the QR text in the
     * RESULT_QRCODE extra.
     */
    private PinActivity scanned(String qr) {
        return Robolectric.buildActivity(PinActivity.class,
                new Intent(app, PinActivity.class).putExtra(Utils.RESULT_QRCODE_EXTRA, qr)).setup().get();
    }

    /**
     * Reads each laid-out row as name/desc, in list order.
     */
    private static List<String> rows(MainActivity main) {
        ListView list = main.findViewById(R.id.list_account);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            rows.add(((TextView) list.getChildAt(i).findViewById(R.id.text_name)).getText() + "/"
                    + ((TextView) list.getChildAt(i).findViewById(R.id.text_desc)).getText());
        }
        return rows;
    }

    @Test
    public void addTabScansAndSixKeysAddTheAccount() throws Exception {
        MainActivity main = openList();
        View tabs = main.findViewById(R.id.ntb_horizontal);
        long now = SystemClock.uptimeMillis();
        // With three equal tabs, the third one's centre lies at 5/6 of the bar's width, halfway
        // between 2/3 and 1; that tab is the add tab.
        float x = tabs.getWidth() * 5 / 6f;
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, 10, 0));
        tabs.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, 10, 0));
        // The tab opens the scanner for a result rather than a page.
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(31337, scan.requestCode);
        assertEquals(ZxingCapture.class.getName(), scan.intent.getComponent().getClassName());

        // Hands back a scan the way the scanner would, under its SCAN_RESULT extra.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK,
                new Intent().putExtra("SCAN_RESULT", qr("Mail", "work", "secret-one", PIN)));
        PinActivity pin = follow(main, PinActivity.class);
        typePin(pin, PIN);
        // Idling 600 ms lets whatever the sixth key posted run before the checks.
        idle(600);
        assertTrue(pin.isFinishing());
        assertEquals(1, AccM.getInstance(app).getCount());
        assertEquals("Mail", AccM.getInstance(app).getAccountInfo(0).getTitle());
        // The new MainActivity is asked for tab 0.
        assertEquals(0, follow(pin, MainActivity.class).getIntent().getIntExtra("TabInit", -1));
    }

    @Test
    public void pinEntryWrongPinDeleteKeyAndRescan() throws Exception {
        openList();
        String qr = qr("Mail", "work", "secret-one", PIN);
        PinActivity pin = scanned(qr);
        // 1, 2 and then delete leave "1" in the field.
        typePin(pin, "12x");
        assertEquals("1", ((EditText) pin.findViewById(R.id.edit_pin)).getText().toString());
        // Five more ones make the six digits 111111, a wrong PIN, so the dialog shows and nothing
        // is stored.
        typePin(pin, "11111");
        idle(600);
        AlertDialog wrong = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(pin.getString(R.string.pin_dialog_message), shadowOf(wrong).getMessage().toString());
        assertEquals(0, AccM.getInstance(app).getCount());

        typePin(scanned(qr), PIN);
        idle(600);
        // The same scan with only the description changed updates the stored account rather than
        // adding a second one.
        PinActivity again = scanned(qr.replace("D|work", "D|home"));
        typePin(again, PIN);
        idle(600);
        assertEquals(again.getString(R.string.pin_toast_updated), lastToast());
        assertEquals(1, AccM.getInstance(app).getCount());
        assertEquals("home", AccM.getInstance(app).getAccountInfo(0).getDesc());

        // This PIN screen is destroyed straight after the sixth key, before any idling, and its
        // account must not be added.
        ActivityController<PinActivity> left = Robolectric.buildActivity(PinActivity.class,
                new Intent(app, PinActivity.class).putExtra(Utils.RESULT_QRCODE_EXTRA, qr("Bank", "home", "secret-two", PIN))).setup();
        typePin(left.get(), PIN);
        left.pause().stop().destroy();
        idle(600);
        assertEquals(1, AccM.getInstance(app).getCount());
    }

    @Test
    public void listBookmarksFirstAndDeletesOnlyTheConfirmedRow() throws Exception {
        MainActivity main = openList(qr("Mail", "work", "secret-one", PIN), qr("Bank", "home", "secret-two", PIN));
        assertEquals(List.of("Mail/work", "Bank/home"), rows(main));

        ListView list = main.findViewById(R.id.list_account);
        // Starring the second row moves it to the top.
        list.getChildAt(1).findViewById(R.id.image_star).performClick();
        idle(100);
        assertEquals(List.of("Bank/home", "Mail/work"), rows(main));

        list.getChildAt(1).findViewById(R.id.image_delete).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // Cancel keeps both accounts; the second press is confirmed.
        confirm.findViewById(R.id.btn_delete_cancle).performClick();
        assertEquals(2, AccM.getInstance(app).getCount());
        list.getChildAt(1).findViewById(R.id.image_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_ok).performClick();
        idle(100);
        // Only Mail/work, the confirmed row, is gone.
        assertEquals(List.of("Bank/home"), rows(main));
    }

    @Test
    public void emptyListShowsTheHelpPagerAndItsAddButton() {
        MainActivity main = openList();
        ViewPager help = main.findViewById(R.id.vp_empty_account);
        assertTrue(help.isShown());
        // The help pager has five pages and takes the place of the hidden list.
        assertEquals(5, help.getAdapter().getCount());
        assertFalse(main.findViewById(R.id.layout_list).isShown());
        main.findViewById(R.id.add_item).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(31337, scan.requestCode);
    }

    @Test
    public void detailShowsTheCodeAndItsMenuWorks() throws Exception {
        // P|60 gives a 60-second period, and the m line must show in the details dialog.
        openList(qr("Mail", "work", "secret-one", PIN, "P|60", "m|https://m.example.com/login"));
        ActivityController<DetailActivity> screen = Robolectric.buildActivity(DetailActivity.class,
                new Intent(app, DetailActivity.class).putExtra("position", 0)).setup();
        DetailActivity detail = screen.get();
        // Codes taken before and after the idle bracket the read, so a period boundary in between
        // still passes.
        String before = totp("secret-one", 60);
        idle(300);
        String after = totp("secret-one", 60);
        String shown = text(detail.findViewById(R.id.layout_code1)) + text(detail.findViewById(R.id.layout_code2));
        // The six digits are split three and three across two rows.
        assertEquals(3, ((LinearLayout) detail.findViewById(R.id.layout_code1)).getChildCount());
        assertTrue(shown, shown.equals(before) || shown.equals(after));
        String time = ((TextView) detail.findViewById(R.id.text_time)).getText().toString();
        // With a 60-second period, the countdown reads 00:00 to 00:59 or exactly 01:00.
        assertTrue(time, time.matches("0[01]:[0-5][0-9]") && (time.startsWith("00") || time.equals("01:00")));

        // Standard output is captured to check that speaking the code doesn't print it.
        ByteArrayOutputStream console = new ByteArrayOutputStream();
        PrintStream out = System.out;
        System.setOut(new PrintStream(console));
        try {
            detail.findViewById(R.id.speaker_Button).performClick();
        } finally {
            System.setOut(out);
        }
        assertFalse(console.toString().contains(shown));
        ShadowTextToSpeech speech = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // The last spoken text is the fixed prefix followed by the code's sixth digit.
        assertEquals("숫자" + shown.charAt(5), speech.getLastSpokenText());
        // After a stop and a restart, the speaker must still work and the speech engine must not
        // be shut down.
        screen.pause().stop().start().resume();
        speech.clearLastSpokenText();
        detail.findViewById(R.id.speaker_Button).performClick();
        assertFalse(speech.isShutdown());
        assertTrue(speech.getLastSpokenText().startsWith("숫자"));

        detail.findViewById(R.id.menubutton_right).performClick();
        // Menu item 0 opens the details dialog.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        AlertDialog details = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(View.VISIBLE, details.findViewById(R.id.layout_url).getVisibility());
        assertEquals("https://m.example.com/login", ((TextView) details.findViewById(R.id.text_url)).getText().toString());

        detail.findViewById(R.id.menubutton_right).performClick();
        // Menu item 1 edits the name and the description; the positive button saves them.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
        AlertDialog edit = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) edit.findViewById(R.id.edit_name)).setText("Tom's mail");
        ((EditText) edit.findViewById(R.id.edit_desc)).setText("desk");
        edit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertEquals("Tom's mail", AccM.getInstance(app).getAccountInfo(0).getTitle());
        assertEquals("desk", AccM.getInstance(app).getAccountInfo(0).getDesc());

        detail.findViewById(R.id.menubutton_right).performClick();
        // Menu item 2, once confirmed, deletes the account and closes the screen.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_ok).performClick();
        assertTrue(detail.isFinishing());
        assertEquals(0, AccM.getInstance(app).getCount());
        // The screen is destroyed and the looper idled so its pending work runs before the test
        // ends.
        screen.pause().stop().destroy();
        idle(300);
    }

    /**
     * Joins the digit views of one row of the code.
     */
    private static String text(LinearLayout row) {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < row.getChildCount(); i++) s.append(((TextView) row.getChildAt(i)).getText());
        return s.toString();
    }
}
