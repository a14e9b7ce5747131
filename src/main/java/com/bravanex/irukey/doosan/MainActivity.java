/*
 * Hosts a three-tab pager whose third tab opens the QR scanner, and acts on launch extras.
 * onCreate builds the action bar and the pager. If the PassMode extra is Mobile, PC or Detail, it
 * then runs one action for the account at index PassItem: opening the account's mobile URL with a
 * script that posts a login form, scanning a QR code whose text becomes the URL of a background PC
 * login request, or opening DetailActivity. Results from both scan request codes come back through
 * onActivityResult. The TabInit extra picks the starting tab in initUI and again on every
 * onResume.
 */
package com.bravanex.irukey.doosan;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.google.zxing.integration.android.IntentIntegrator;

import devlight.io.library.ntb.NavigationTabBar;

import java.util.ArrayList;

public class MainActivity extends AppCompatActivity {

    private ViewPager viewPager;
    private AccM AC_MANAGER;
    private int InitTab;
    private String enterItemMode;
    private int enterItemPosition;
    public static Activity contexta;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Set to the current instance on each creation so other code can reach it statically.
        MainActivity.contexta = MainActivity.this;
        setActionBar();
        initUI();
        // Must be assigned before the PassMode actions below, which read account data through it.
        AC_MANAGER = AccM.getInstance(this);
        enterItemMode = getIntent().getStringExtra("PassMode");
                // A null or empty PassMode skips every action, and an unrecognised value also does
                // nothing. PassItem defaults to 0, the first account.
                if (enterItemMode != null && !enterItemMode.isEmpty()) {
                    Intent intent = getIntent();
                    enterItemPosition = intent.getIntExtra("PassItem", 0);
                    Log.d("SGTEST", "PassMode"+enterItemMode);
                    switch (enterItemMode) {
                        case "Mobile":
                            startMobileLogin();
                            break;
                        case "PC":
                            startPCLogin();
                            break;
                        case "Detail":
                            startDetail();
                            break;
                    }
                }
    }

    @Override
    public void onResume() {
        super.onResume();
        // getIntent() still returns the launching intent here, so a TabInit of 0 or 1 reselects
        // that tab on every resume. Any other value leaves the current page as it is.
        InitTab = getIntent().getIntExtra("TabInit", 0);
        switch (InitTab) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }
    }

    private void setActionBar() {
        ActionBar actionBar = getSupportActionBar();
        try {
            // getSupportActionBar() returns null when the theme has no action bar. The resulting
            // NullPointerException is caught below and reported with a toast.
            actionBar.setCustomView(R.layout.custom_actionbar_main);
            actionBar.setDisplayShowTitleEnabled(false);
            actionBar.setDisplayUseLogoEnabled(false);
            actionBar.setDisplayShowHomeEnabled(false);
            actionBar.setDisplayShowCustomEnabled(true);
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                //noinspection deprecation
                actionBar.setBackgroundDrawable(getApplication().getResources().getDrawable(R.drawable.navi_bg));
            } else {
                actionBar.setBackgroundDrawable(getDrawable(R.drawable.navi_bg));
            }
            // Zeroing the toolbar's content insets lets the custom layout span the full width
            // instead of starting after the default inset.
            Toolbar parent = (Toolbar) actionBar.getCustomView().getParent();
            parent.setContentInsetsAbsolute(0, 0);
        } catch (NullPointerException e) {
            Toast.makeText(this, R.string.err_main2, Toast.LENGTH_LONG).show();
        }
    }

    private void initUI() {
        viewPager = findViewById(R.id.vp_horizontal_ntb);
        viewPager.setAdapter(new TabPagerAdapter(getSupportFragmentManager()));
        final NavigationTabBar navigationTabBar = findViewById(R.id.ntb_horizontal);
        final ArrayList<NavigationTabBar.Model> models = new ArrayList<>();

        // The three models map to the pager's pages in order: list, setting, add.
        final Drawable pre_list = getResources().getDrawable(R.drawable.tab_list);
        final Drawable pre_setting = getResources().getDrawable(R.drawable.tab_setting);
        final Drawable pre_add = getResources().getDrawable(R.drawable.tab_add);
        models.add(
                new NavigationTabBar.Model.Builder(
                        pre_list,
                        Color.WHITE
                ).title(getString(R.string.tap_list)).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        pre_setting,
                        Color.WHITE
                ).title(getString(R.string.tap_setting)).build()
        );
        models.add(
                new NavigationTabBar.Model.Builder(
                        pre_add,
                        Color.WHITE
                ).title(getString(R.string.tap_add)).build()
        );

        navigationTabBar.setModels(models);
        navigationTabBar.setViewPager(viewPager, 0);

        // TabInit is applied after binding, because setViewPager(viewPager, 0) has just selected
        // the first page.
        InitTab = getIntent().getIntExtra("TabInit", 0);
        switch (InitTab) {
            case 0:
                viewPager.setCurrentItem(0);
                break;
            case 1:
                viewPager.setCurrentItem(1);
                break;
        }

        // Set on the bar, which is bound to the pager. Reaching page 2, the add tab, launches the
        // scanner with request code 31337, which onActivityResult routes to pinShow.
        navigationTabBar.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                switch (position) {
                    case 2:
                        IntentIntegrator scanIntegrator = new IntentIntegrator(MainActivity.this);
                        scanIntegrator.setCaptureActivity(ZxingCapture.class);
                        scanIntegrator.setRequestCode(31337);
                        scanIntegrator.setOrientationLocked(false);
                        scanIntegrator.setBeepEnabled(false);
                        scanIntegrator.setPrompt("QR Code를 비춰주세요.");
                        scanIntegrator.initiateScan();
                        break;
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        // After 500 ms, each model's badge is shown, staggered by 100 ms per index. With three
        // models, the badges appear about 500, 600 and 700 ms after this call.
        navigationTabBar.postDelayed(new Runnable() {
            @Override
            public void run() {
                for (int i = 0; i < navigationTabBar.getModels().size(); i++) {
                    final NavigationTabBar.Model model = navigationTabBar.getModels().get(i);
                    navigationTabBar.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                                model.showBadge();
                        }
                    }, i * 100);
                }
            }
        }, 500);
    }

    private void startMobileLogin() {
        // getAccountInfo and getRid both use the PassItem index, so both refer to the same
        // account.
        String url = AC_MANAGER.getAccountInfo(enterItemPosition).getMurl();

        if (url == null || url.equals("")) {
            Toast.makeText(MainActivity.this, R.string.str_context_menu_login_not_found_url, Toast.LENGTH_LONG).show();
        } else {
            String uid = AC_MANAGER.getRid(enterItemPosition);
            ChangeType changeType = new ChangeType();
            String json = changeType.AutoLoginToJson(uid);
            // The URI is a javascript: script. It builds a POST form aimed at the account URL,
            // adds one text input for each key of the JSON object from AutoLoginToJson, submits
            // the form and then removes it. For example, JSON of {"k":"v"} yields one input named
            // k with value v.
            String loginScript = "javascript:" +
                    "var to = '" + url + "';" +
                    "var p = " + json + ";" +
                    "var myForm = document.createElement('form');" +
                    "myForm.method='post' ;" +
                    "myForm.action = to;" +
                    "for (var k in p) " +
                    "{var myInput = document.createElement('input') ;" +
                    "myInput.setAttribute('type', 'text');" +
                    "myInput.setAttribute('name', k) ;" +
                    "myInput.setAttribute('value', p[k]);" +
                    "myForm.appendChild(myInput) ;" +
                    "}" +
                    "document.body.appendChild(myForm) ;" +
                    "myForm.submit() ;" +
                    "document.body.removeChild(myForm) ;";
            // Sent as an ACTION_VIEW intent, so whichever app handles the URI runs the script.
            Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(loginScript));
            startActivity(i);
        }
    }

    private void startPCLogin() {
        IntentIntegrator scanIntegrator = new IntentIntegrator(MainActivity.this);
        scanIntegrator.setCaptureActivity(ZxingCapture.class);
        // Request code 31338 routes this scan's result to loginPCWeb instead of to the PIN screen.
        scanIntegrator.setRequestCode(31338);
        scanIntegrator.setOrientationLocked(false);
        scanIntegrator.setPrompt("QR Code를 비춰주세요.");
        scanIntegrator.setBeepEnabled(false);
        scanIntegrator.initiateScan();
    }

    private void loginPCWeb(String url) {
        // Only null counts as missing here. Any other scanned text is used as the URL.
        if (url == null) {
            Toast.makeText(this, R.string.str_context_menu_login_not_found_url, Toast.LENGTH_LONG).show();
        } else {
            String uid = AC_MANAGER.getRid(enterItemPosition);
            // The request runs on its own thread, so no network work happens on the UI thread.
            Thread thread = new PCLoginThread(url, uid);
            thread.start();
        }
    }

    private void startDetail() {
        Intent intent = new Intent(this, DetailActivity.class);
        intent.putExtra("position", enterItemPosition);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with non-null data is acted on; cancelled scans and other request codes
        // fall through. SCAN_RESULT is the extra in which the ZXing scanner returns the decoded
        // text.
        if (requestCode == 31338 && resultCode == RESULT_OK) {
            if (data != null) {
                String url = data.getStringExtra("SCAN_RESULT");
                loginPCWeb(url);
            }
        } else if (requestCode == 31337 && resultCode == RESULT_OK) {
            String result;
            if (data != null) {
                result = data.getStringExtra("SCAN_RESULT");
                pinShow(result);
            }
        }
    }

    private void pinShow(String result) {
        // Hands the scanned text to PinActivity under the Utils.RESULT_QRCODE_EXTRA key.
        Intent intent = new Intent(MainActivity.this, PinActivity.class);
        intent.putExtra(Utils.RESULT_QRCODE_EXTRA, result);
        startActivity(intent);
    }

    /**
     * Sends the PC login request for one scanned URL and account rid off the UI thread, and posts
     * any failure toast back to the UI thread.
     */
    public class PCLoginThread extends Thread {
        private String code;
        private String url;

        public PCLoginThread(String url, String code) {
            this.url = url;
            this.code = code;
        }

        @Override
        public void run() {
            HttpConnectToJson connection = new HttpConnectToJson();
            try {
                // A null result is treated as a network failure, and an IllegalStateException from
                // the call produces the same toast.
                String result = connection.SendGetJson(url, code);
                Log.d(Utils.TAG, "result: " + result);
                if (result == null) {
                    // Toasts are shown through runOnUiThread because this code runs on the worker
                    // thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            Toast.makeText(getBaseContext(), R.string.err_network_connection_fail, Toast.LENGTH_LONG).show();
                        }
                    });
                } else {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                        }
                    });
                }
            } catch (IllegalStateException e) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getBaseContext(), R.string.err_network_connection_fail, Toast.LENGTH_LONG).show();
                    }
                });
            }
        }
    }

}
