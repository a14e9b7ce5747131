/*
 * Tests the password screen that stands in front of account rows. A first start stores PASSWORD.
 * Empty and wrong entries show their own messages, and the fifth wrong entry locks input so that
 * even the right password is refused. Settings can change the password, and a recognised finger
 * opens the detail without typing. tapRow taps the first row and follows to the Passlock it
 * starts.
 */
package com.bravanex.irukey.doosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowFingerprintManager;

public class PasslockTest extends AppTestBase {

    private Passlock tapRow(MainActivity main) {
        ListView list = main.findViewById(R.id.list_account);
        // getChildAt(0) is the first visible row, so the test must have opened the list with at
        // least one account.
        list.getChildAt(0).performClick();
        return follow(main, Passlock.class);
    }

    @Test
    public void firstStartSetsThePasswordAndReachesTheList() {
        MainActivity main = openList();
        assertTrue(AppM.getInstance(app).isPasswordEnabled());
        assertEquals(PASSWORD, AppM.getInstance(app).getOldPassword());
        assertTrue(main.findViewById(R.id.add_item).isShown());
    }

    @Test
    public void rightPasswordOnARowOpensItsDetail() throws Exception {
        MainActivity main = openList(qr("Mail", "work", "secret-one", PIN));
        Passlock lock = tapRow(main);
        // An empty entry only shows a message and does not count toward the lock.
        enter(lock, "");
        assertEquals(lock.getString(R.string.passlock_empty), message(lock));
        enter(lock, PASSWORD);
        MainActivity detailMode = follow(lock, MainActivity.class);
        // The detail-mode MainActivity starts DetailActivity with the tapped row's position, 0
        // here.
        assertEquals(0, follow(detailMode, DetailActivity.class).getIntent().getIntExtra("position", -1));
    }

    @Test
    public void fiveWrongPasswordsLockEntry() throws Exception {
        MainActivity main = openList(qr("Mail", "work", "secret-one", PIN));
        Passlock lock = tapRow(main);
        // Four wrong entries each give the plain wrong message; the fifth switches to retry10.
        for (int i = 0; i < 4; i++) {
            enter(lock, "0000");
            assertEquals(lock.getString(R.string.passlock_wrong), message(lock));
        }
        enter(lock, "0000");
        assertEquals(lock.getString(R.string.passlock_retry10), message(lock));
        enter(lock, PASSWORD);
        // After the lock, even the right password keeps the retry10 message and the screen does
        // not close.
        assertEquals(lock.getString(R.string.passlock_retry10), message(lock));
        assertFalse(lock.isFinishing());
    }

    @Test
    public void settingsChangeThePassword() throws Exception {
        MainActivity main = openList(qr("Mail", "work", "secret-one", PIN));
        ((androidx.viewpager.widget.ViewPager) main.findViewById(R.id.vp_horizontal_ntb)).setCurrentItem(1);
        idle(100);
        main.findViewById(R.id.layout_passlock).performClick();
        Passlock change = follow(main, Passlock.class);
        // The old password comes first, then the screen asks for the new one, and a valid new one
        // closes it.
        enter(change, PASSWORD);
        assertEquals(change.getString(R.string.passlock_new), message(change));
        enter(change, "9999");
        assertTrue(change.isFinishing());

        Passlock check = tapRow(main);
        enter(check, PASSWORD);
        // The old password is now wrong and only 9999 opens the row.
        assertEquals(check.getString(R.string.passlock_wrong), message(check));
        enter(check, "9999");
        follow(check, MainActivity.class);
    }

    @Test
    public void recognisedFingerOpensTheDetailWithoutTyping() throws Exception {
        ShadowFingerprintManager fingerprints = enrolFinger();
        MainActivity main = openList(qr("Mail", "work", "secret-one", PIN));
        // Fingerprint use is switched on after the list is open, so the Passlock started by the
        // tap tries the finger.
        AppM.getInstance(app).setSpassEnable(true);

        Passlock lock = tapRow(main);
        idle(100);
        fingerprints.authenticationSucceeds();
        // A long idle lets any delayed start after the success run before the started intent is
        // read.
        idle(1500);
        Intent detail = shadowOf(lock).getNextStartedActivity();
        assertEquals("Detail", detail.getStringExtra("PassMode"));
    }
}
