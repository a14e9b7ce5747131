/*
 * Answers a request from another app that opens this activity through a URI, reading the
 * ApplicationNM extra only when the URI scheme matches. Accounts whose title equals that name are
 * counted. No match finishes with result code 200, and exactly one finishes with 100 and that
 * account's rid in ATA_OTID. Two or more keep the activity open with a list of the matching
 * accounts. Before accounts load, init() passes a string of device settings to a native check and
 * exits the process if it fails.
 */
package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.solvelin.rainpass.RainpassJNIWrapper;

import java.util.ArrayList;

public class AppToAppActivity extends AppCompatActivity {
    /**
     * Static reference, set to each newly created instance in onCreate.
     */
    public static Activity contexta;
    private AccM accountManager;
    private String ApplicationNM;
    private ArrayList<AccI> accountInfoList = new ArrayList<>();
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.activity_app_to_app);

        contexta = this;

        setActionBar();
        // init creates accountManager, so it must run before refreshInfoList.
        init();

        accountManager.refreshInfoList();

        Intent intent = getIntent();
        if(intent != null) {
            Uri uri = intent.getData();
            if(uri != null) {
                String scheme = uri.getScheme();
                Log.d("SGTEST" , "scheme : "+ scheme);
                // compareTo == 0 is an exact, case-sensitive match; otherwise ApplicationNM stays
                // null and no account matches.
                if(scheme != null &&  scheme.compareTo("doosanapptoapp") == 0) {
                    ApplicationNM = intent.getStringExtra("ApplicationNM");
                }
            }
        }

        int count = 0;
        int countfinal = 0;
        int accountCount = accountManager.getCount();

        // countfinal keeps the last matching index: titles A, B, A with ApplicationNM A give count
        // 2 and countfinal 2.
        for (int i = 0; i < accountCount; i++) {
            if( ApplicationNM != null && ApplicationNM.equals(accountManager.getAccountInfo(i).getTitle())) {

                Log.d("SGTEST1" , "ApplicationNM : "+ ApplicationNM);
                Log.d("SGTEST1" , "am : "+ accountManager.getAccountInfo(i).getTitle());

                countfinal = i;
                count++;
            }
        }

        if(count == 0) {
            Intent resultIntent = new Intent();
            setResult(200, resultIntent);
            finish();
        } else if(count == 1) {
            // With a single match, countfinal is that account's index in accountManager.
            String rid = accountManager.getRid(countfinal);
            Intent resultIntent = new Intent();
            resultIntent.putExtra("ATA_OTID",rid);
            setResult(100, resultIntent);
            finish();
        } else if(count >= 2) {
            // The adapter receives accountInfoList before addAll fills it on the next line with
            // the accounts matching ApplicationNM.
            SettingReCyclerView();
            accountInfoList.addAll(accountManager.getSameData(ApplicationNM));
        } else {
            Intent resultIntent = new Intent();
            setResult(200, resultIntent);
            finish();
        }
    }

    private void init() {
        RainpassJNIWrapper.initContext(this);

        // System.exit ends the whole process when the native check rejects the settings string,
        // before accountManager exists.
        if (!RainpassJNIWrapper.getInstance().inner_1_Q(getSettingsString())) {
            System.exit(0);
        }

        accountManager = AccM.getInstance(this);
        accountManager.init();
    }

    /**
     * Builds key=value pairs joined by "|": four Global settings, then one Secure setting. An
     * unset key appears as key=null through string concatenation.
     */
    private String getSettingsString() {
        String setting = "";
        setting += getGlobalSetting(MyStrings.ANDROID_GLOABLSETTINGS_AUTOTIME());
        setting += "|";
        setting += getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_AUTOTIMEZONE());
        setting += "|";
        setting += getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_BLUETOOTHON());
        setting += "|";
        setting += getGlobalSetting(MyStrings.ANDROID_GLOBALSETTINGS_DEVELOPMENTSETTINGSENABLED());
        setting += "|";
        setting += getSecureSetting(MyStrings.ANDROID_GLOBALSETTINGS_ANDROIDID());
        return setting;
    }

    private String getGlobalSetting(String key) {
        return  key + "=" + Settings.Global.getString(getContentResolver(), key);
    }

    private String getSecureSetting(String key) {
        return  key + "=" + Settings.Secure.getString(getContentResolver(), key);
    }

    private void SettingReCyclerView() {
        RecyclerView rv = findViewById(R.id.list_account);
        rv.setAdapter(new AppToAppAdatper(accountInfoList, this));
        LinearLayoutManager mLinearLayoutManager = new LinearLayoutManager(this);
        // Reverse layout with stack-from-end puts item 0 at the bottom and anchors the list there.
        mLinearLayoutManager.setReverseLayout(true);
        mLinearLayoutManager.setStackFromEnd(true);
        rv.setLayoutManager(mLinearLayoutManager);
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        // A null action bar or custom view throws NullPointerException, which is caught and
        // reported with a toast.
        try {
            actionBar.setCustomView(R.layout.custom_actionbar_main);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            // Context.getDrawable exists only from API 21, so older versions go through
            // Resources.getDrawable.
            if(Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                actionBar.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.navi_bg));
            } else {
                actionBar.setBackgroundDrawable(getDrawable(R.drawable.navi_bg));
            }
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            // Zero insets let the custom view span the full toolbar width.
            parent.setContentInsetsAbsolute(0, 0);
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.err_main2, Toast.LENGTH_LONG).show();
        }
    }
}
