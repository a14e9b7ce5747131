/*
 * Shows the scan layout and closes when its menubutton_left view is tapped. onClick dispatches on
 * the view id and ignores every other id. onActivityResult only forwards results to the
 * superclass.
 */
package com.bravanex.irukey.doosan;

import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Scan Activity
 * 스캔Activity
 *
 */
public class ScanActivity extends AppCompatActivity implements View.OnClickListener {

    private FragmentTransaction fragmentTransaction_;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_scan);
        findViewById(R.id.menubutton_left).setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the menubutton_left id is handled.
        switch (view.getId()){
            case R.id.menubutton_left:
                finish();
                break;
            default:
                break;
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
