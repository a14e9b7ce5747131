/*
 * Tests app start. A first start asks for a new password. A storage permission denied for good
 * still reaches the password screen. A restart in a new process reads the password and the
 * accounts back. An account's clock offset shifts its code, and a database row without a matching
 * entry is left out with a toast.
 */
package com.bravanex.irukey.doosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.pm.PackageManager;
import android.widget.TextView;

import com.solvelin.rainpass.RainpassJNIWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksForANewPassword() {
        SplashActivity splash = startApp();
        Passlock passlock = follow(splash, Passlock.class);
        assertEquals(passlock.getString(R.string.passlock_new),
                ((TextView) passlock.findViewById(R.id.text_passlock)).getText().toString());
        assertTrue(passlock.findViewById(R.id.edit_password).isShown());
        // Also checks that a message row can be created, with a positive id, and then updated at
        // id 1.
        assertTrue(Accdb.getInstance(app).createMessageItem("Mail", "user", "http://127.0.0.1/", "cd") > 0);
        assertTrue(Accdb.getInstance(app).updateMessageItem(1, "Accept"));
    }

    @Test
    public void aStoragePermissionDeniedForGoodStillStartsTheApp() {
        shadowOf(app).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Answers the splash's request code 100 with a denial; the idle lets the delayed move to
        // Passlock run.
        splash.onRequestPermissionsResult(100, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                new int[]{PackageManager.PERMISSION_DENIED});
        idle(1100);
        follow(splash, Passlock.class);
    }

    @Test
    public void restartReadsTheSettingsBackAndOpensTheList() throws Exception {
        openList(qr("Mail", "work", "secret-one", PIN));
        // The stored password and the account must survive the end of the old process.
        endProcess();
        newProcess();
        SplashActivity splash = startApp();
        follow(splash, MainActivity.class);
        assertEquals(PASSWORD, AppM.getInstance(app).getOldPassword());
        assertEquals("Mail", AccM.getInstance(app).getAccountInfo(0).getTitle());
    }

    @Test
    public void codesFollowTheAccountsClockOffsetAndABrokenRowIsLeftOut() throws Exception {
        // "a|30" gives the account an offset of 30, and the expected code is computed with the
        // same offset.
        openList(qr("Mail", "work", "secret-one", PIN, "a|30"));
        assertEquals(totp("secret-one", 30, 30), AccM.getInstance(app).getRid(0));

        // A row written straight to the database with a key the engine never stored.
        AccM.accountDb.createAccount("not-a-stored-account", "1");
        AccM.getInstance(app).refreshInfoList();
        assertEquals(app.getString(R.string.err_jni1), lastToast());
        // The refresh shows err_jni1 and keeps only the good account, while the engine's fn_6
        // still returns 2.
        assertEquals(1, AccM.getInstance(app).getCount());
        assertEquals(2, RainpassJNIWrapper.getInstance().fn_6());
    }
}
