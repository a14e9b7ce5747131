package com.bravanex.irukey.doosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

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
}
