/*
 * Holds app-wide security state as a singleton around the native RainpassJNIWrapper. init() loads
 * a settings bundle from the Accdb settings row, falling back once to SharedPreferences, and hands
 * it to the wrapper. Password status, failure count, lockout time and the fingerprint flag are
 * then read and written through inner_10 calls. Each change ends in saveSettings(), which takes
 * the bundle back from the wrapper and stores it in Accdb. Fingerprint support comes from the
 * Spass library and is checked in initSpass.
 */
package com.bravanex.irukey.doosan;

import android.content.Context;
import android.content.SharedPreferences;

import com.solvelin.rainpass.RainpassJNIWrapper;
import com.samsung.android.sdk.pass.Spass;
import com.samsung.android.sdk.pass.SpassFingerprint;

import java.util.Date;

public class AppM {
    private Context ctx;
    private static AppM instance_;
    private boolean isSpassAvailable_ = false;
    private SpassFingerprint fingerprint;
    private Spass spass_;
    /**
     * Used both as the SharedPreferences file name and as the key inside it.
     */
    final private String packageName = "com.solvelin.rainpass.demo";
    private static Accdb accountDB;

    public static synchronized AppM getInstance(Context c)
    {
        if (instance_ == null)
        {
            instance_ = new AppM(c);
        }
        return instance_;
    }

    private AppM(Context c) {
        ctx = c;
    }

    private String getBundleSP() {
        SharedPreferences prefs = ctx.getSharedPreferences(packageName, Context.MODE_PRIVATE);
        String restoredText = prefs.getString(packageName, "");
        return restoredText;
    }

    /**
     * A null from getSetting means there is no settings row yet. The SharedPreferences value, or
     * "" when absent, is then copied into the database so later starts read only from there.
     */
    private String getBundle() {
        accountDB = Accdb.getInstance(ctx);
        String data = accountDB.getSetting();
        if(data == null) {
            data = getBundleSP();
            accountDB.updateSetting(data);
        }
        return data;
    }

    private void initBundle(String data) {
        RainpassJNIWrapper.getInstance().inner_10(3, 0, data);
    }

    /**
     * initBundle(getBundle()) evaluates getBundle first, which creates Accdb and so gives the
     * native wrapper a context before initBundle calls getInstance().
     */
    public void init() {
        initSpass();
        initBundle(getBundle());
    }

    public void markFirstStartDone() {
        RainpassJNIWrapper.getInstance().inner_10(2, 6, "true");
        saveSettings();
    }

    public void saveSettings() {
        String data = RainpassJNIWrapper.getInstance().inner_10(1, 3, "300");
        accountDB = Accdb.getInstance(ctx);
        accountDB.updateSetting(data);
    }

    /**
     * An empty stored value becomes 0, which never counts as locked. Otherwise the value is read
     * as milliseconds and reports locked while it is later than now. Long.parseLong throws on
     * non-numeric text.
     */
    public boolean isLockedOut() {
        String start = RainpassJNIWrapper.getInstance().inner_10(0, 0, "300");
        if(start.length() == 0) start = "0";
        long start_i = Long.parseLong(start);
        Date now = new Date();
        if(now.getTime() < start_i) return true;
        return false;
    }

    /**
     * Only the three retry values that passwordFail writes map to messages; 0 or any other value
     * gives "".
     */
    public String getLockOutMessage() {
        String retry = RainpassJNIWrapper.getInstance().inner_10(0, 1, "202");
        if(retry.length() == 0) retry = "0";
        long retry_i = Long.parseLong(retry);
        if(retry_i == 10000) {
            return getString(R.string.passlock_retry10);
        }
        if(retry_i == 60000) {
            return getString(R.string.passlock_retry60);
        }
        if(retry_i == 300000) {
            return getString(R.string.passlock_retry300);
        }
        return "";
    }

    /**
     * Reads the failure count, adds one and writes it back. Trace: failures 1 to 4 only save.
     * Failure 5 sets start to now plus 10000 ms, failure 10 to now plus 60000 ms, and every
     * failure from 15 on to now plus 300000 ms, each with the same retry value. Counts 6 to 9 and
     * 11 to 14 write the current time as start and 0 as retry.
     */
    public void passwordFail() {
        RainpassJNIWrapper instance = RainpassJNIWrapper.getInstance();
        String t = instance.inner_10(0, 2, "1938");
        if(t.length() == 0) t = "0";
        long t_i = Long.parseLong(t);
        t_i++;
        instance.inner_10(2, 2, String.valueOf(t_i));
        if(t_i < 5) {
            saveSettings();
            return;
        }
        // lock for a while after 5, 10 and 15 or more failed attempts
        long retry_i = 0;
        Date now = new Date();
        long start_i = now.getTime();
        if(t_i >= 15) { start_i += 300000; retry_i = 300000; }
        else if(t_i == 10) { start_i += 60000; retry_i = 60000; }
        else if(t_i == 5) { start_i += 10000; retry_i = 10000; }
        instance.inner_10(2, 0, String.valueOf(start_i));
        instance.inner_10(2, 1, String.valueOf(retry_i));
        saveSettings();
    }

    /**
     * Resets only the failure count; a start time already written by passwordFail is left
     * unchanged.
     */
    public void passwordSuccess() {
        RainpassJNIWrapper.getInstance().inner_10(2, 2, "0");
        saveSettings();
    }
    /**
     * status is stored as the text "true" or "false".
     */
    public void setPasswordStatus(boolean status, String stringValue) {
        RainpassJNIWrapper.getInstance().inner_10(2, 3, String.valueOf(status));
        RainpassJNIWrapper.getInstance().inner_10(2, 4, stringValue);
        saveSettings();
    }

    /**
     * Empty becomes "0", which Boolean.parseBoolean reads as false; only "true", in any case,
     * gives true.
     */
    public boolean isPasswordEnabled(){
        String status = RainpassJNIWrapper.getInstance().inner_10(0, 3, "");
        if(status.length() == 0) status = "0";
        return Boolean.parseBoolean(status);
    }

    public String getOldPassword() {
        return RainpassJNIWrapper.getInstance().inner_10(0, 4, "");
    }

    public boolean isSpassAvailable() {
        return isSpassAvailable_;
    }

    /**
     * Creates the SpassFingerprint lazily when initSpass did not, so this can be called before or
     * without initSpass.
     */
    public boolean isSpassRegistered() {
        if(fingerprint == null ) fingerprint = new SpassFingerprint(ctx);
        if(fingerprint.hasRegisteredFinger()) return true;
        return false;
    }


    /**
     * Reports available only when the fingerprint feature is enabled and a finger is registered;
     * any exception is swallowed and leaves the flag false.
     */
    private void initSpass() {
        spass_ = new Spass();
        try {
            spass_.initialize(ctx);
            if (spass_.isFeatureEnabled(Spass.DEVICE_FINGERPRINT)) {
                fingerprint = new SpassFingerprint(ctx);
                if (fingerprint != null) {
                    boolean isReady = false;
                    if (fingerprint.hasRegisteredFinger()) {
                        isReady = true;
                    }
                    if (isReady) {isSpassAvailable_ = true;}
                    else {isSpassAvailable_ = false;}
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Empty text, or any text other than "true", reads as false.
     */
    public boolean isSpassEnabled() {
        String status = RainpassJNIWrapper.getInstance().inner_10(0, 5, "");
        return Boolean.parseBoolean(status);
    }

    private String getString(int i) {
        return ctx.getString(i);
    }

    /**
     * Uses fingerprint as set by initSpass or isSpassRegistered; it is null if neither has created
     * it.
     */
    public void showSpass(SpassFingerprint.IdentifyListener listener) {
        fingerprint.startIdentifyWithDialog(ctx, listener, false);
    }

    public void setSpassEnable(boolean status) {
        RainpassJNIWrapper.getInstance().inner_10(2, 5, String.valueOf(status));
        saveSettings();
    }
}
