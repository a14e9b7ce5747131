/*
 * Stand-in for Samsung's Pass SDK (com.samsung.android.sdk.pass), a device SDK that no registry
 * serves. It behaves as a device without Samsung's fingerprint feature: the app then uses the
 * Android fingerprint API instead.
 */
package com.samsung.android.sdk.pass;

import android.content.Context;

public class Spass {
    public static final int DEVICE_FINGERPRINT = 0;

    public void initialize(Context context) {
    }

    public boolean isFeatureEnabled(int type) {
        return false;
    }
}
