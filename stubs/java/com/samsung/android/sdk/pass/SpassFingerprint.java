/*
 * Stand-in for Samsung's Pass SDK fingerprint class: a device without Samsung's fingerprint
 * feature has no registered finger and never identifies one.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class SpassFingerprint {
    public static final int STATUS_AUTHENTIFICATION_SUCCESS = 0;

    public interface IdentifyListener {
        void onFinished(int eventStatus);
    }

    public SpassFingerprint(Context context) {
    }

    public boolean hasRegisteredFinger() {
        return false;
    }

    public void startIdentifyWithDialog(Context context, IdentifyListener listener, boolean enablePassword) {
        throw new IllegalStateException("No Samsung fingerprint feature on this device");
    }
}
