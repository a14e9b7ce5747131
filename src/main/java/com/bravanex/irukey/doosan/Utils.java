/*
 * Holds the database file name, the QR result extra key and the log tag, and tells whether
 * fingerprint sign-in can be offered.
 */
package com.bravanex.irukey.doosan;

import android.content.Context;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

public class Utils {
    public static final String DATABASE_NAME = "irukey_doosan.db";
    public static final String RESULT_QRCODE_EXTRA = "RESULT_QRCODE";
    public static final String TAG = "IRUKEY";

    public static FingerprintManagerCompat getFingerprintManagerCompat(Context context) {
        return FingerprintManagerCompat.from(context);
    }

    /**
     * True when the device has a fingerprint sensor and at least one finger enrolled.
     */
    public static boolean isFingerprintAuthAvailable(Context context) {
        FingerprintManagerCompat manager = getFingerprintManagerCompat(context);
        // Both must hold, so a sensor with no enrolled finger answers false.
        return manager.isHardwareDetected() && manager.hasEnrolledFingerprints();
    }
}
