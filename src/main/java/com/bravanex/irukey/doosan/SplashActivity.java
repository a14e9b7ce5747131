/*
 * Startup screen. It checks camera, phone state and storage permissions and requests any that are
 * missing; once they are settled, appInit initialises RainpassJNIWrapper with a string of device
 * settings. On API 29+ or with the stored QSync_Flag set, it uses inner_1_Q and, once
 * HeartbitCheckService is running, waits one second and picks Passlock mode 2 or MainActivity from
 * inner_10. Otherwise it uses inner_1_pie and runs a one-time data sync that stores the flag and
 * finishes so the user relaunches.
 */
package com.bravanex.irukey.doosan;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import com.solvelin.rainpass.RainpassJNIWrapper;

public class SplashActivity extends AppCompatActivity {
    private final String TAG = SplashActivity.class.getSimpleName();   // Simple Name for Logging
    private final String dataScheme = "irukey";

    /**
     * Static reference to a live instance; onDestroy clears it only while it still points at that
     * instance.
     */
    public static Activity contexta;
    //SharedPreferences for QSync Flag
    private SharedPreferences.Editor pref_editor;
    private SharedPreferences pref;

    /**
     * Read from the Q_Sync preferences and forced true on API 29+, so the sync branch runs only
     * below API 29.
     */
    private Boolean QSyncFlag;

    /*
        configure permissions
     */
    private int Request_Permission_Count = -1;
    /**
     * Request_Permission_Count is the index of the last filled slot (-1 when none is missing);
     * three slots fit all three permissions.
     */
    private String[] Request_Permission = new String[3];

    private static final String cameraPerm = Manifest.permission.CAMERA;
    private static final String statePerm = Manifest.permission.READ_PHONE_STATE;
    private static final String storagePerm = Manifest.permission.WRITE_EXTERNAL_STORAGE;

    private boolean hasCameraPermission = false;
    private boolean hasStatePermission = false;
    private boolean hasStoragePermission = false;


    private AppM appManager;
    private AccM accountManager;

    private RainpassJNIWrapper jniWrapper;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Holds the most recently created instance until it is destroyed; each onCreate replaces it.
        contexta = this;
        getSupportActionBar().hide();
        setContentView(R.layout.activity_splash);

        hasCameraPermission = ActivityCompat.checkSelfPermission(this, cameraPerm) ==
                PackageManager.PERMISSION_GRANTED;
        hasStatePermission = ActivityCompat.checkSelfPermission(this, statePerm) ==
                PackageManager.PERMISSION_GRANTED;
        hasStoragePermission = ActivityCompat.checkSelfPermission(this, storagePerm) ==
                PackageManager.PERMISSION_GRANTED;

        if (!hasCameraPermission) {
            // Pre-increment puts the first missing permission in slot 0. For example, with only
            // camera granted, phone state lands in slot 0, storage in slot 1, and the count ends
            // at 1.
            Request_Permission[++Request_Permission_Count] = cameraPerm;
        }
        if (!hasStatePermission) {
            Request_Permission[++Request_Permission_Count] = statePerm;
        }

        if (!hasStoragePermission) {
            Request_Permission[++Request_Permission_Count] = storagePerm;
        }

        pref = getSharedPreferences("Q_Sync", MODE_PRIVATE);
        pref_editor = pref.edit();
        QSyncFlag = pref.getBoolean("QSync_Flag", false);

        // Any missing permission defers appInit until the request result restarts this activity,
        // or goes on without a permission that can no longer be asked for.
        if (Request_Permission_Count >= 0) {
            requestPermission(this, Request_Permission_Count, Request_Permission, 100);
        } else {
            appInit();
        }
    }

    private void appInit() {
        // The context is handed over before getInstance is used.
        RainpassJNIWrapper.initContext(SplashActivity.this);
        jniWrapper = RainpassJNIWrapper.getInstance();
        boolean inited = false;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            QSyncFlag = true;
        }

        if (QSyncFlag) {
            Log.d("SGTEST", "Android 10 Init");
            inited = RainpassJNIWrapper.getInstance().inner_1_Q(getSettingsString());
        } else {
            Log.d("SGTEST", "Pie Init");
            inited = RainpassJNIWrapper.getInstance().inner_1_pie(getSettingsString());
        }

        if (!inited) {
            LogWrapper.log("sp35: initialize failed.");
            // fn_14(-1) supplies a code that is shown under the error text before the screen
            // closes.
            String errCode = jniWrapper.fn_14(-1);
            Toast.makeText(this, getString(R.string.err_splash1) + "\n" + errCode,
                    Toast.LENGTH_LONG).show();
            finish();
        } else {
            // The managers are initialised only after native init succeeds.
            accountManager = AccM.getInstance(this);
            accountManager.init();
            appManager = AppM.getInstance(this);
            appManager.init();

            if (!QSyncFlag) {
                Log.d("SGTEST", "Q DataSync");
                // accountManager 업데이트

                accountManager.refreshInfoList();
                if (RainpassJNIWrapper.getInstance().inner_1_crypto_Q(getSettingsString())) {
                    if (accountManager.seqSync()) {
                        Log.d("SGTEST", "Android 10 DataSync Success");
                        // commit() writes synchronously, so the flag is persisted before finish()
                        // and the next launch takes the Q path.
                        pref_editor.putBoolean("QSync_Flag", true);
                        pref_editor.commit();

                        LogWrapper.log("Android 10 Data Sunc Success");

                        appManager.saveSettings();
                        Toast.makeText(this, "Android 10 OS 업데이트를 위한 데이터 정보를 변경 하였습니다.\n앱을 재실행 주세요.", Toast.LENGTH_LONG).show();

                        RainpassJNIWrapper.getInstance().fn_2();
                        finish();
                    } else {
                        Toast.makeText(this, "Data Sync Fail", Toast.LENGTH_LONG).show();
                        finish();

                    }
                } else {
                    Toast.makeText(this, "Init Fail (DataSync)", Toast.LENGTH_LONG).show();
                    finish();
                }


            } else {
                /* Check Service - if service didnt' start, Start it  */
                startHeartbit();

                // MainActivity or Passlock opens one second after the service check.
                handler.postDelayed(runnableToMain, 1000);
            }
        }
    }

    Handler handler = new Handler();
    Runnable runnableToMain = new Runnable() {
        @Override
        public void run() {

            RainpassJNIWrapper jni = RainpassJNIWrapper.getInstance();

            // Boolean.parseBoolean is true only for "true" in any case; any other string, or null,
            // counts as false.
            String ret = jni.inner_10(0, 6, "");

            if (!Boolean.parseBoolean(ret)) {

                Intent passIntent = new Intent(SplashActivity.this, Passlock.class);


                // When ret is false and no password is enabled, Passlock in mode 2 is opened for
                // result 2007; otherwise MainActivity opens directly.
                if (!appManager.isPasswordEnabled()) {
                    passIntent.putExtra(Passlock.MODE, 2);
                    startActivityForResult(passIntent, 2007);
                } else
                    startMain();

            } else {
                startMain();
            }

        }
    };

    @Override
    protected void onDestroy() {
        // A splash left within the second opens no next screen.
        handler.removeCallbacks(runnableToMain);
        if (contexta == this) contexta = null;
        super.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The splash finishes on every result; only RESULT_OK for 2007 or 2017 opens MainActivity
        // first.
        if (requestCode == 2007 && resultCode == RESULT_OK) {
            startMain();
        } else if (requestCode == 2017 && resultCode == RESULT_OK) {
            startMain();
        }
        finish();
    }

    private void startMain() {
        Intent intent = new Intent(this, MainActivity.class);
        intent.putExtra("TabInit", 0);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startActivity(intent);
        finish();

    }

    /**
     * Builds "k=v|k=v|k=v|k=v|k=v" from four global settings and one secure setting; a setting
     * with no value is written as "null" by StringBuilder.append.
     */
    private String getSettingsString() {
        StringBuilder sb = new StringBuilder();
        sb.append(getGlobalSetting(MyStrings.ANDROID_GLOABLSETTINGS_AUTOTIME())).append("|");
        sb.append(getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_AUTOTIMEZONE())).append("|");
        sb.append(getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_BLUETOOTHON())).append("|");

        sb.append(getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_DEVELOPMENTSETTINGSENABLED())).append("|");

        sb.append(getSecureSetting(MyStrings.ANDROID_GLOBALSETTINGS_ANDROIDID()));

        return sb.toString();
    }

    /**
     * Same key=value form, read from Settings.System.
     */
    private String getSystemSetting(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=").append(android.provider.Settings.System.getString(
                getContentResolver(), key));
        return sb.toString();
    }

    private String getGlobalSetting(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=").append(android.provider.Settings.Global.getString(
                getContentResolver(), key));
        return sb.toString();
    }

    private String getSecureSetting(String key) {
        StringBuilder sb = new StringBuilder();
        sb.append(key).append("=").append(android.provider.Settings.Secure.getString(
                getContentResolver(), key));
        return sb.toString();
    }

    void restartActivity() {
        Intent intent = new Intent(this, SplashActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * Requests the first count + 1 entries of msg in one call; below API 23 it requests nothing.
     */
    public static void requestPermission(Activity activity, int count, String[] msg, int reqCode) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            switch (count + 1) {
                case 1:
                    activity.requestPermissions(new String[]{msg[0]}, reqCode);
                    break;
                case 2:
                    activity.requestPermissions(new String[]{msg[0], msg[1]},
                            reqCode);
                    break;
                case 3:
                    activity.requestPermissions(new String[]{msg[0], msg[1], msg[2]},
                            reqCode);
                    break;
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           String[] permissions, int[] grantResults) {
        if (requestCode == 100) {
            // An empty result array skips the loop and goes straight to restartActivity.
            if (grantResults.length > 0) {
                for (int i = 0; i < grantResults.length; i++) {
                    // A permission that the system no longer asks for (denied for good, or
                    // refused on this version) can't be had by asking again, so the start goes
                    // on without it.
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED
                            && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
                        appInit();
                        return;
                    }
                }
            }
            // Restarting re-runs the checks in onCreate, so permissions that can still be asked
            // for are requested again, and appInit runs once all three are granted.
            restartActivity();
        }
    }

    /* start HeartbitCheckService */

    public void startHeartbit() {

        // Starts the service only when isServiceRunningCheck finds no running
        // HeartbitCheckService.
        if (!isServiceRunningCheck()) {
            Intent serviceIntent = new Intent(getApplicationContext(), HeartbitCheckService.class);
            Log.d("SGTEST", "Heartbit Before");
            startService(serviceIntent);
            Log.d("SGTEST", "Heartbit Start");

        }
    }

    /* service run check */

    public boolean isServiceRunningCheck() {
        ActivityManager manager = (ActivityManager) this.getSystemService(Context.ACTIVITY_SERVICE);
        // From API 26 getRunningServices returns only this app's own services. The match is
        // against HeartbitCheckService's class name.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (HeartbitCheckService.class.getName().equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }

}
