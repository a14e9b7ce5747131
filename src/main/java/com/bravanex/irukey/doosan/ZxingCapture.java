package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.os.Bundle;

import com.journeyapps.barcodescanner.CaptureActivity;

/**
 * The QR scanner screen; contexta holds the latest instance so that other screens can close it.
 */
public class ZxingCapture extends CaptureActivity {
    public static Activity contexta = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contexta = this;
    }
}
