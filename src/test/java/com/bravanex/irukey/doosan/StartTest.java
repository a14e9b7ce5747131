package com.bravanex.irukey.doosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.solvelin.rainpass.RainpassJNIWrapper;

import org.junit.Test;

public class StartTest extends AppTestBase {

    @Test
    public void firstStartAsksForANewPassword() {
        SplashActivity splash = startApp();
        Passlock passlock = follow(splash, Passlock.class);
        assertEquals(passlock.getString(R.string.passlock_new),
                ((TextView) passlock.findViewById(R.id.text_passlock)).getText().toString());
        assertTrue(passlock.findViewById(R.id.edit_password).isShown());
    }

    @Test
    public void restartReadsTheSettingsBackAndOpensTheList() throws Exception {
        openList(qr("Mail", "work", "secret-one", PIN));
        endProcess();
        newProcess();
        SplashActivity splash = startApp();
        follow(splash, MainActivity.class);
        assertEquals(PASSWORD, AppM.getInstance(app).getOldPassword());
        assertEquals("Mail", AccM.getInstance(app).getAccountInfo(0).getTitle());
    }

    @Test
    public void codesFollowTheAccountsClockOffsetAndABrokenRowIsLeftOut() throws Exception {
        openList(qr("Mail", "work", "secret-one", PIN, "a|30"));
        assertEquals(totp("secret-one", 30, 30), AccM.getInstance(app).getRid(0));

        AccM.accountDb.createAccount("not-a-stored-account", "1");
        AccM.getInstance(app).refreshInfoList();
        assertEquals(app.getString(R.string.err_jni1), lastToast());
        assertEquals(1, AccM.getInstance(app).getCount());
        assertEquals(2, RainpassJNIWrapper.getInstance().fn_6());
    }
}
