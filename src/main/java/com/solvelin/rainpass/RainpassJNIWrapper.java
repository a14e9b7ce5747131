/*
 * Holds a process-wide singleton that loads the rainpass-jni native library and forwards calls to
 * its native methods, keeping the last token string they return. initContext must run first,
 * because getInstance returns null while the static context is unset; the constructor then loads
 * the library and overwrites that context with the one it was given. The inner_1 variants pass a
 * license string to native code, with either a hardware serial or a UUID persisted in app-private
 * storage as the identifier, and store the result in mytoken_, which getMyToken exposes. The
 * remaining inner methods each delegate to one native function.
 */
package com.solvelin.rainpass;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.util.Log;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;

import com.bravanex.irukey.doosan.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.UUID;

public class RainpassJNIWrapper {
    /**
     * Shared by every method and by native calls that take a Context; set by initContext and again
     * by the constructor.
     */
    public static Context context;
    /**
     * Last token from native code; the boolean-returning methods report true exactly when the call
     * that set it returned non-null.
     */
    private String mytoken_;

    /**
     * Created lazily; both creation and lookup happen inside the synchronized getInstance, so only
     * one instance is built.
     */
    private static RainpassJNIWrapper manager = null;

    public static void initContext(Context c) {
        context = c;
    }

    /**
     * Returns null instead of creating an instance while initContext has not been called, so
     * callers must check the result.
     */
    public synchronized static RainpassJNIWrapper getInstance() {
        if (context == null) return null;
        if (manager == null) {
            manager = new RainpassJNIWrapper(context);
        }
        return manager;
    }

    /**
     * From API 26 Build.getSerial needs READ_PHONE_STATE, so without it this shows a toast and
     * returns false before any native call; older releases read the static Build.SERIAL field.
     */
    public boolean inner_1_pie(String korea_license_string) {
        String id = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            // 권한 체크
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                Toast.makeText(context,"초기화 과정중 권한이 부족하여 앱이 중지 됩니다.",Toast.LENGTH_SHORT).show();
                return false;
            }
            // Android 8.0 and above
            id = Build.getSerial();
        } else {
            // Below Android 8.0
            id = Build.SERIAL;
        }
        mytoken_ = fn_1_pie(context, korea_license_string, id);
        return mytoken_ == null ? false : true;
    }

    /**
     * Uses a UUID kept in an app-private file as the identifier: the first run generates and
     * writes it, later runs read it back, so the value stays the same across launches.
     */
    public boolean inner_1_Q(String korea_license_string) {
        String androiID = null;
        androiID = UUID.randomUUID().toString();
        // A UUID's string form is 36 characters (32 hex digits plus four hyphens), which sets the
        // buffer size.
        byte[] byteArray = new byte[36];
        String[] strArray = context.fileList();

        Boolean isFile = false;

        boolean exit = false;

        // Scans the app's private file names; exit stops the loop at the first match.
        for (int i = 0; i < strArray.length && !exit; i++) {
            if (strArray[i].equals("irukey_doosan")) {
                isFile = true;
                exit = true;
            }
        }

        Log.d("SGTEST", "isFile:" + isFile);


        // If reading throws, the exception is logged and androiID keeps the freshly generated
        // UUID, so the native call still receives a value.
        if (isFile) {
            try {
                FileInputStream fis = context.openFileInput("irukey_doosan");
                fis.read(byteArray);
                androiID = new String(byteArray);
                Log.d("SGTEST", "GetID: " + androiID);
                fis.close();
            } catch (FileNotFoundException e) {
                Log.d("SGTEST", "error:" + e);
                e.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
                Log.d("SGTEST", "error:" + ie);
            }
        } else {
            try {
                // MODE_PRIVATE keeps the file readable only by this app; the UUID is written with
                // the platform default charset.
                FileOutputStream fos = context.openFileOutput("irukey_doosan", Context.MODE_PRIVATE);
                fos.write(androiID.getBytes());
                fos.close();
                Log.d("SGTEST", "UUID_Device: " + androiID);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("SGTEST", "error2:" + e);
            } catch (IOException ie) {
                ie.printStackTrace();
                Log.d("SGTEST", "error2:" + ie);
            }
        }


            mytoken_ = fn_1_pie(context, korea_license_string, androiID);
        return mytoken_ == null ? false : true;
    }

    /**
     * Same identifier handling as inner_1_Q, but the identifier goes to fn_1_crypto_pie instead of
     * fn_1_pie.
     */
    public boolean inner_1_crypto_Q(String korea_license_string) {
        String androiID = null;
        androiID = UUID.randomUUID().toString();
        byte[] byteArray = new byte[36];
        String[] strArray = context.fileList();

        Boolean isFile = false;

        boolean exit = false;

        for (int i = 0; i < strArray.length && !exit; i++) {
            if (strArray[i].equals("irukey_doosan")) {
                isFile = true;
                exit = true;
            }
        }

        Log.d("SGTEST", "isFile:" + isFile);


        if (isFile) {
            try {
                FileInputStream fis = context.openFileInput("irukey_doosan");
                fis.read(byteArray);
                androiID = new String(byteArray);
                Log.d("SGTEST", "GetID: " + androiID);
                fis.close();
            } catch (FileNotFoundException e) {
                Log.d("SGTEST", "error:" + e);
                e.printStackTrace();
            } catch (IOException ie) {
                ie.printStackTrace();
                Log.d("SGTEST", "error:" + ie);
            }
        } else {
            try {
                FileOutputStream fos = context.openFileOutput("irukey_doosan", Context.MODE_PRIVATE);
                fos.write(androiID.getBytes());
                fos.close();
                Log.d("SGTEST", "UUID_Device: " + androiID);
            } catch (FileNotFoundException e) {
                e.printStackTrace();
                Log.d("SGTEST", "error2:" + e);
            } catch (IOException ie) {
                ie.printStackTrace();
                Log.d("SGTEST", "error2:" + ie);
            }
        }


        mytoken_ = fn_1_crypto_pie(context, korea_license_string, androiID);
        return mytoken_ == null ? false : true;
    }



    /**
     * Private so instances come only from getInstance. If the library fails to load, a long toast
     * is shown and the instance is still returned; its native methods then stay unlinked and
     * calling them throws UnsatisfiedLinkError.
     */
    private RainpassJNIWrapper(Context c) {
        context = c;
        try {
            System.loadLibrary("rainpass-jni");
        } catch (UnsatisfiedLinkError e) {
            Toast.makeText(c, R.string.err_lib1, Toast.LENGTH_LONG).show();
        }
    }

    public String getMyToken() {
        return mytoken_;
    }

    /**
     * Passes only the context and license string; no identifier is supplied from Java.
     */
    public boolean inner_1(String korea_license_string) {
        mytoken_ = fn_1(context, korea_license_string);
        return mytoken_ == null ? false : true;
    }

    public void inner_2() {
        fn_2();
    }

    public String inner_3(String strToEncrypt) {
        return fn_4(strToEncrypt);
    }

    /**
     * FLAG_SECURE keeps the activity's window out of screenshots and non-secure displays; the
     * stored token is then replaced by fn_3's result.
     */
    public void inner_4(Activity act, String human_token) {
        act.getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
        mytoken_ = fn_3(human_token);
    }

    /**
     * inner_5 to inner_8 all call fn_13, with type codes 0, 1, 2 and 3 respectively; only inner_6
     * passes a destination file, the others pass null.
     */
    public String inner_5(int key_slot_idx) {
        return fn_13(0, key_slot_idx, null);
    }

    public String inner_6(int key_slot_idx, String dest_file) {
        return fn_13(1, key_slot_idx, dest_file);
    }

    public String inner_7(int key_slot_idx) {
        return fn_13(2, key_slot_idx, null);
    }

    public String inner_8(int key_slot_idx)
    {
        return fn_13(3, key_slot_idx, null);
    }

    public String inner_9(int key_slot_idx) {
        return fn_15(key_slot_idx);
    }

    /**
     * Passes all three arguments unchanged to fn_16.
     */
    public String inner_10(int key_slot_idx, int request_type, String param) {
        return fn_16(key_slot_idx, request_type, param);
    }

    /**
     * Native declarations with no Java body, bound at run time to functions in the loaded library.
     */
    public native String fn_1(Context ctx, String byp);

    public native int fn_5(String handle_secdef, String folder_path);

    public native void fn_2();

    public native String fn_3(String human_token);

    public native String fn_4(String pure_string);

    public native void fn_7(String app_name);

    public native String fn_14(int key_slot_idx);

    public native String fn_13(int type, int key_slot_idx, String dest_file);

    public native String fn_15(int key_slot_idx);

    public native String fn_1_xiaomi(Context ctx, String valueFromServer);

    public native String fn_9(int key_slot_idx);

    public native String[] fn_11(int key_slot_idx);

    public native int fn_6();

    public native void fn_8(int type);

    public native String fn_1_pie(Context ctx, String byp, String serial);
    public native String fn_1_crypto_pie(Context ctx, String byp, String serial);
    public native void fn_10(int type, String deset_file, String posfix);
    public native void fn_12();
    public native String fn_16(int key_slot_idx, int request_type, String param);

}
