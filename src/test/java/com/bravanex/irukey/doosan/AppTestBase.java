/*
 * Base class for the app tests under Robolectric. Each test starts as a new process would, with
 * the singletons and the activities' contexta fields cleared through reflection, and the engine
 * instance is closed and cleared afterwards. startApp, follow and openList walk the app's own
 * start path from SplashActivity through Passlock to MainActivity, adding accounts through AccM on
 * the way. qr, totp and hmac build the scan texts and the codes the tests compare against, while
 * enrolFinger, enter and message drive the password screen.
 */
package com.bravanex.irukey.doosan;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.solvelin.rainpass.RainpassJNIWrapper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * Starts the app as a device would and follows the screens it opens. The app's singletons live
 * for the whole JVM, so each test begins with them cleared, as a new process would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {
    protected Application app;

    @Before
    public void newProcess() throws Exception {
        clearStatics();
        app = RuntimeEnvironment.getApplication();
        // Granted up front, as on a device where the user has already allowed them.
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.READ_PHONE_STATE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The engine's memory ends with the process too. */
    @After
    public void endProcess() throws Exception {
        // Runs only when the test created an engine instance.
        if (RainpassJNIWrapper.getInstance() != null) RainpassJNIWrapper.getInstance().fn_2();
        clearStatics();
    }

    private static void clearStatics() throws Exception {
        // The names must match the declared fields; renaming one makes getDeclaredField throw
        // NoSuchFieldException, which fails every test.
        setStatic(RainpassJNIWrapper.class, "manager", null);
        setStatic(RainpassJNIWrapper.class, "context", null);
        setStatic(AccM.class, "manager", null);
        setStatic(AppM.class, "instance_", null);
        setStatic(Accdb.class, "instance_", null);
        for (Class<?> c : new Class<?>[]{SplashActivity.class, MainActivity.class, DetailActivity.class,
                GuideActivity.class, Passlock.class, PinActivity.class, ZxingCapture.class,
                ExtensionMainActivity.class, AppToAppActivity.class}) {
            // Each listed activity must declare a static contexta field.
            setStatic(c, "contexta", null);
        }
    }

    protected static void setStatic(Class<?> c, String name, Object value) throws Exception {
        Field field = c.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    /** Runs the launcher activity and what it posts for the next second. */
    protected SplashActivity startApp() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // 1100 ms is 100 ms past one second, so a post delayed by a full second still runs.
        idle(1100);
        return splash;
    }

    protected static void idle(long millis) {
        ShadowLooper.idleMainLooper(millis, java.util.concurrent.TimeUnit.MILLISECONDS);
    }

    /** Builds and shows the activity that {@code from} started last. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T follow(Activity from, Class<T> expected) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails with the starting activity named when nothing was started, then checks the started
        // class.
        org.junit.Assert.assertNotNull("nothing was started from " + from, intent);
        org.junit.Assert.assertEquals(expected.getName(), intent.getComponent().getClassName());
        // Built from the started intent itself, so its extras reach the new activity.
        ActivityController<T> controller = Robolectric.buildActivity(expected, intent).setup();
        return controller.get();
    }

    /**
     * Six digits, one for each keypad press in typePin.
     */
    protected static final String PIN = "123456";
    protected static final String PASSWORD = "4321";

    /**
     * A first start: sets the app password, adds the given accounts through the account manager
     * and opens the list.
     */
    protected MainActivity openList(String... qrs) {
        SplashActivity splash = startApp();
        // At a first start, SplashActivity asks Passlock for a result.
        ShadowActivity.IntentForResult asked = shadowOf(splash).getNextStartedActivityForResult();
        Passlock lock = Robolectric.buildActivity(Passlock.class, asked.intent).setup().get();
        enter(lock, PASSWORD);
        // Accounts go straight to AccM with the PIN, skipping the scanner and the keypad, before
        // SplashActivity gets its result, so MainActivity lists them.
        for (String qr : qrs) AccM.getInstance(app).addAccount(PIN, qr);
        // Passlock's own result code goes back to SplashActivity, which then starts MainActivity.
        shadowOf(splash).receiveResult(asked.intent, shadowOf(lock).getResultCode(), null);
        return follow(splash, MainActivity.class);
    }

    /** A fingerprint sensor with one finger enrolled. */
    protected ShadowFingerprintManager enrolFinger() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager fingerprints = Shadow.extract(app.getSystemService(FingerprintManager.class));
        fingerprints.setIsHardwareDetected(true);
        // With the feature, the hardware and one finger set, Utils.isFingerprintAuthAvailable
        // answers true.
        fingerprints.setDefaultFingerprints(1);
        return fingerprints;
    }

    /** Types into Passlock's field and presses OK. */
    protected static void enter(Passlock lock, String password) {
        ((EditText) lock.findViewById(R.id.edit_password)).setText(password);
        lock.findViewById(R.id.btn_passlock_ok).performClick();
    }

    protected static String message(Passlock lock) {
        return ((TextView) lock.findViewById(R.id.text_passlock)).getText().toString();
    }

    /** The account's current code by RFC 6238 (HMAC-SHA1, 6 digits) for its ASCII secret. */
    protected static String totp(String secret, int period) throws Exception {
        return totp(secret, period, 0);
    }

    protected static String totp(String secret, int period, int offset) throws Exception {
        // The time step: for example, at 125 s with period 60 and offset 0, the counter is 2;
        // offset shifts the clock in seconds.
        long counter = (System.currentTimeMillis() / 1000 + offset) / period;
        byte[] mac = hmac(secret.getBytes(StandardCharsets.US_ASCII), java.nio.ByteBuffer.allocate(8).putLong(counter).array());
        // A SHA-1 MAC has 20 bytes; the low four bits of the last byte pick a start from 0 to 15,
        // so the four bytes read end at index 18 at most.
        int at = mac[19] & 0xf;
        // The top bit is masked so the 31-bit value is never negative.
        int binary = ((mac[at] & 0x7f) << 24) | ((mac[at + 1] & 0xff) << 16) | ((mac[at + 2] & 0xff) << 8) | (mac[at + 3] & 0xff);
        // Kept to six digits with leading zeros; for example, 4321 gives 004321.
        return String.format("%06d", binary % 1000000);
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** A QR code's text for an account, with the PIN check the engine expects. */
    protected static String qr(String name, String desc, String secret, String pin, String... more) throws Exception {
        // The c line is the first eight hex digits, four bytes, of an HMAC-SHA1 keyed by the PIN
        // over the secret.
        StringBuilder text = new StringBuilder("N|" + name + "\nD|" + desc + "\nr|" + secret
                + "\nc|" + hex(hmac(pin.getBytes(StandardCharsets.UTF_8), secret.getBytes(StandardCharsets.UTF_8))).substring(0, 8));
        // Extra key|value lines follow, one for each argument.
        for (String line : more) text.append('\n').append(line);
        return text.toString();
    }

    protected static byte[] hmac(byte[] key, byte[] message) throws Exception {
        Mac mac = Mac.getInstance("HmacSHA1");
        mac.init(new SecretKeySpec(key, "HmacSHA1"));
        return mac.doFinal(message);
    }

    protected static String hex(byte[] bytes) {
        StringBuilder s = new StringBuilder();
        // Two lowercase hex digits per byte, so 20 bytes give 40.
        for (byte b : bytes) s.append(String.format("%02x", b));
        return s.toString();
    }
}
