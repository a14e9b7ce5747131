/*
 * Handles a link opened with the doosanwebtoapp scheme by reading a push URL and an application
 * name from its query, finding accounts whose title matches that name, and sending the chosen
 * account's code to the URL on a background thread. A native check on device settings must pass
 * first; then the account manager is initialised and refreshed, and the match count picks the
 * path. No match closes the app with a message, one match sends at once, and two or more show a
 * list from which the user taps one. Each path that sends or gives up calls killActivity, which
 * finishes the app's other open activities through their static contexta fields.
 */
package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvelin.rainpass.RainpassJNIWrapper;

import java.util.ArrayList;

public class ExtensionMainActivity extends AppCompatActivity {

    /**
     * Set in onCreate so killActivity, here and in other classes, can reach and finish this
     * screen.
     */
    public static Activity contexta = null;

    private AccM accountManager;

    private ArrayList<AccI> accountInfoList = new ArrayList<>();

    private String PusherURL;
    private String ApplicationNM;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_extension_main);
        contexta = ExtensionMainActivity.this;

        // init must run before refreshInfoList below because it creates accountManager, and if the
        // settings check fails it ends the whole process.
        init();

        //Create Custom Action Bar
        setActionBar();

        //Refresh Account List
        accountManager.refreshInfoList();

        Intent intent = getIntent();
        Uri uri = null;
        String appId = null;
        String puserURL = null;
        if(intent != null)
        {
            uri = intent.getData();
            if(uri != null)
            {
                String scheme = uri.getScheme();

                if(scheme != null) {
                    // Only this scheme fills ApplicationNM and PusherURL; any other link leaves
                    // both null, so no title matches and the no-account path runs.
                    if(scheme.compareTo("doosanwebtoapp") == 0)
                    {
                        String basEncURL = uri.getQuery();
                        puserURL = uri.getQueryParameter("PuserURL");
                        appId  = uri.getQueryParameter("ApplicationNM");
                        Log.d(Utils.TAG, "All DATA: " + basEncURL);
                        Log.d(Utils.TAG, "puserURL: " + puserURL);
                        Log.d(Utils.TAG, "appId: " + appId);
                        this.ApplicationNM = appId; //Set Application NM
                        this.PusherURL = puserURL; //Set Pusher URL
                    }
                }
            }
        }
        // Drops the final character of the push URL, so "abc/" becomes "abc"; the length check
        // keeps an empty string from reaching subSequence(0, -1).
        if (this.PusherURL != null && this.PusherURL.length() > 0)
            this.PusherURL = this.PusherURL.subSequence(0,this.PusherURL.length()-1).toString();
        Log.d(Utils.TAG,"PushURL(sub) : " + this.PusherURL);
        int matchCount=0;
        int matchIndex=0;
        // Counts accounts whose title equals ApplicationNM, and matchIndex keeps the last matching
        // index, which is read only when exactly one matches: for titles [A, B, A] and name B the
        // count is 1 and the index 1.
        for(int i = 0; i < accountManager.getCount(); i++) {
                AccI accountInfo = accountManager.getAccountInfo(i);
                if (this.ApplicationNM != null && this.ApplicationNM.equals(accountInfo.getTitle())) {
                    matchCount++;
                    matchIndex = i;
                } //이름이 일치하는 계정정보가 여러개일때 처리
        }
        if(matchCount == 0)
        {
            Toast.makeText(this.getBaseContext(),R.string.str_toast_doesnt_account,Toast.LENGTH_LONG).show();
            killActivity();
            finish();
        }
        else if(matchCount==1)
        {
            String temp_code = accountManager.getRid(matchIndex);
            PushLoginThread PushLoginThread = new PushLoginThread(this.PusherURL,temp_code);
            // killActivity runs right away, before the request completes, and reaches this
            // activity too through contexta; the thread still posts its toast and calls finish
            // when the request returns.
            PushLoginThread.start();
            killActivity();
        }
        else if(matchCount>=2){
            // With several matches the user picks one from the list, and the send and close then
            // happen in the click handler set in SettingListView.
            SettingListView();
            accountInfoList.addAll(accountManager.getallData());
        }
    }


    private void SettingListView() {
        RecyclerView mRecyclerView;
        mRecyclerView = findViewById(R.id.extension_list_account);
        ExtensionAdapter adapter = new ExtensionAdapter(this, ApplicationNM);
        mRecyclerView.setAdapter(adapter);

        LinearLayoutManager lm = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end draws item 0 at the bottom, so later accounts appear
        // above earlier ones.
        lm.setReverseLayout(true);
        lm.setStackFromEnd(true);
        mRecyclerView.setLayoutManager(lm);

        adapter.setItemClick(new ExtensionAdapter.ItemClick() {
            @Override
            public void onClick(View view, int position, String AccountInfo) {
                PushLoginThread PushLoginThread = new PushLoginThread(PusherURL,AccountInfo);
                PushLoginThread.start();
                killActivity();
            }
        });
    }


    private void init()
    {
        // The native wrapper gets the context first, then inner_1_Q judges the settings string; a
        // false result ends the process via System.exit.
        RainpassJNIWrapper.initContext(this);
        if(!RainpassJNIWrapper.getInstance().inner_1_Q(getSettingsString()))
            System.exit(0);
        accountManager = AccM.getInstance(this);
        accountManager.init();
    }

    /**
     * Builds five key=value pairs joined by |, in the form k1=v1|k2=v2|k3=v3|k4=v4|k5=v5, with the
     * Android ID from Settings.Secure last. An unset setting reads as null, which string
     * concatenation writes as the text null.
     */
    private String getSettingsString()
    {
        String str  = "";

        //autotime
        str += getGlobalSetting(MyStrings.ANDROID_GLOABLSETTINGS_AUTOTIME());
        //~autotime
        str += "|";

        //autotimezone
        str += getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_AUTOTIMEZONE());
        //~autotimezone
        str += "|";

        //bluetooth
        str += getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_BLUETOOTHON());
        //~bluetooth
        str += "|";

        //developer mode
        str += getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_DEVELOPMENTSETTINGSENABLED());
        //~developer mode
        str += "|";

        //androidid
        str += getSecureSetting(MyStrings.ANDROID_GLOBALSETTINGS_ANDROIDID());
        //~androidid
        return str;
    }

    private String getGlobalSetting(String key)
    {
        return key+"="+Settings.Global.getString(getContentResolver(), key);
    }

    private String getSecureSetting(String key)
    {
        return key+"="+Settings.Secure.getString(getContentResolver(), key);
    }

    /**
     * Each listed activity with a non-null static contexta gets RESULT_CANCELED and
     * finishAffinity, which also finishes activities below it in the same task; this activity is
     * among those listed.
     */
    private void killActivity(){
        MainActivity main = (MainActivity) MainActivity.contexta;
        if (main != null) {
            main.setResult(RESULT_CANCELED);
            main.finishAffinity();
        }
        DetailActivity detail = (DetailActivity) DetailActivity.contexta;
        if (detail != null) {
            detail.setResult(RESULT_CANCELED);
            detail.finishAffinity();
        }
        Passlock passlock = (Passlock) Passlock.contexta;
        if (passlock != null) {
            passlock.setResult(RESULT_CANCELED);
            passlock.finishAffinity();
        }
        PinActivity pinActivity = (PinActivity) PinActivity.contexta;
        if (pinActivity != null) {
            pinActivity.setResult(RESULT_CANCELED);
            pinActivity.finishAffinity();
        }
        ZxingCapture zxingCapture = (ZxingCapture) ZxingCapture.contexta;
        if (zxingCapture != null) {
            zxingCapture.setResult(RESULT_CANCELED);
            zxingCapture.finishAffinity();
        }
        ExtensionMainActivity extensionMainActivity = (ExtensionMainActivity) ExtensionMainActivity.contexta;
        if (extensionMainActivity != null) {
            extensionMainActivity.setResult(RESULT_CANCELED);
            extensionMainActivity.finishAffinity();
        }
        SplashActivity splashActivity = (SplashActivity) SplashActivity.contexta;
        if (splashActivity != null) {
            splashActivity.setResult(RESULT_CANCELED);
            splashActivity.finishAffinity();
        }

    }

    /**
     * A null action bar, or a custom view without a parent, makes a call here throw
     * NullPointerException, which is caught and shown as a toast.
     */
    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        try {
            actionBar.setCustomView(R.layout.custom_actionbar_main);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Context.getDrawable(int) exists only from API 21, so older versions go through
            // Resources.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
                actionBar.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.navi_bg));
            else
                actionBar.setBackgroundDrawable(getDrawable(R.drawable.navi_bg));
            // Zeroing the Toolbar's content insets lets the custom view start at the left edge
            // instead of after the default inset.
            Toolbar parent = (Toolbar)actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0,0);
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.err_main2, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Sends one code to one URL off the main thread, since Android forbids network calls on it,
     * then reports the outcome and closes the app's activities.
     */
    public class PushLoginThread extends Thread {

        private String code;
        private String url;


        public PushLoginThread(String url, String code) {
            this.url = url;
            this.code = code;
        }

        @Override
        public void run() {
            HttpConnectToJson SendHttp = new HttpConnectToJson();

            try {
                String result=SendHttp.SendHttpJson(this.url, this.code);

                Log.d(Utils.TAG, "result : " + result);

                // A null reply counts as failure, and any non-null reply, whatever its content,
                // counts as success. Toasts go through runOnUiThread because this code runs on a
                // worker thread.
                if(result == null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), R.string.str_toast_fail_to_pass_code, Toast.LENGTH_SHORT).show();
                        }
                    });
                }
                else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), R.string.str_toast_success_to_pass_code, Toast.LENGTH_SHORT).show();
                        }
                    });
                }

                killActivity();
                finish();

            }catch(IllegalStateException e){
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(),e.getMessage(),  Toast.LENGTH_SHORT).show();
                    }
                });

            }
        }

    }
}
