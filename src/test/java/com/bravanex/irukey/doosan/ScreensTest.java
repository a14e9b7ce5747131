/*
 * Tests screens besides login and password. Mobile login turns the code into a javascript: URL
 * that posts a form to the account's URL. App-to-app answers with result code 100 and the code
 * under ATA_OTID, or 200 when no account matches, and shows a chooser when several do. The
 * settings page shows the version, deletes all accounts after a confirmation and shows five help
 * pages, and its switch writes the fingerprint flag. The guide, scan and seqSync checks close the
 * file.
 */
package com.bravanex.irukey.doosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.ListView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.solvelin.rainpass.RainpassJNIWrapper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

public class ScreensTest extends AppTestBase {

    @Test
    public void mobileLoginPostsTheCodeToTheAccountsUrl() throws Exception {
        // The fifth qr argument gives this account a mobile login URL; the Bank account added
        // later has none.
        openList(qr("Mail", "work", "secret-one", PIN, "m|https://m.example.com/login"));
        MainActivity mobile = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("PassMode", "Mobile").putExtra("PassItem", 0)).setup().get();
        Intent view = shadowOf(mobile).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String script = view.getData().toString();
        // The URL embeds the target and a JSON body with the current code, then submits a form by
        // POST.
        assertTrue(script, script.startsWith("javascript:var to = 'https://m.example.com/login';var p = {\"code\":\""
                + totp("secret-one", 30) + "\"};"));
        assertTrue(script, script.contains("myForm.method='post'"));

        // Started intents are queued for the whole test, so the queue is cleared and the null
        // assertion only sees what noUrl started.
        shadowOf(mobile).clearNextStartedActivities();
        // Added straight through AccM as index 1, with no login URL.
        AccM.getInstance(app).addAccount(PIN, qr("Bank", "home", "secret-two", PIN));
        MainActivity noUrl = Robolectric.buildActivity(MainActivity.class, new Intent(app, MainActivity.class)
                .putExtra("PassMode", "Mobile").putExtra("PassItem", 1)).setup().get();
        assertEquals(noUrl.getString(R.string.str_context_menu_login_not_found_url), lastToast());
        assertNull(shadowOf(noUrl).getNextStartedActivity());
    }

    private AppToAppActivity appToApp(String name) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("doosanapptoapp://code")).putExtra("ApplicationNM", name);
        return Robolectric.buildActivity(AppToAppActivity.class, intent).setup().get();
    }

    @Test
    public void appToAppAnswersTheCodeOfTheOneMatchingAccountOrNone() throws Exception {
        openList(qr("Mail", "work", "secret-one", PIN), qr("Bank", "home", "secret-two", PIN));
        AppToAppActivity one = appToApp("Bank");
        // One matching account answers at once with 100 and closes; a name with no account gives
        // 200.
        assertEquals(100, shadowOf(one).getResultCode());
        assertEquals(totp("secret-two", 30), shadowOf(one).getResultIntent().getStringExtra("ATA_OTID"));
        assertTrue(one.isFinishing());

        AppToAppActivity none = appToApp("Shop");
        assertEquals(200, shadowOf(none).getResultCode());
    }

    @Test
    public void appToAppWithTwoOfThatNameAnswersTheTappedRow() throws Exception {
        // VPN comes first in storage, so the two Mail accounts are storage indexes 1 and 2 but
        // positions 0 and 1 in the chooser, which lists only the matching name.
        openList(qr("VPN", "office", "secret-zero", PIN), qr("Mail", "work", "secret-one", PIN),
                qr("Mail", "home", "secret-two", PIN));
        AppToAppActivity choose = appToApp("Mail");
        assertFalse(choose.isFinishing());
        RecyclerView list = choose.findViewById(R.id.list_account);
        idle(100);
        assertEquals(2, list.getAdapter().getItemCount());
        // The click goes to the row's title layout, not to the row itself.
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.layout_title).performClick();
        assertEquals(100, shadowOf(choose).getResultCode());
        assertEquals(totp("secret-one", 30), shadowOf(choose).getResultIntent().getStringExtra("ATA_OTID"));
    }

    @Test
    public void settingsShowVersionDeleteAllHelpAndFingerprintSwitch() throws Exception {
        enrolFinger();
        MainActivity main = openList(qr("Mail", "work", "secret-one", PIN));
        ((ViewPager) main.findViewById(R.id.vp_horizontal_ntb)).setCurrentItem(1);
        idle(100);
        assertEquals("2.3", ((TextView) main.findViewById(R.id.txt_version)).getText().toString());

        main.findViewById(R.id.layout_delaccount).performClick();
        // Cancel keeps the one account; only OK empties the store and shows the empty-list view.
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_cancle).performClick();
        assertEquals(1, AccM.getInstance(app).getCount());
        main.findViewById(R.id.layout_delaccount).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_delete_ok).performClick();
        assertEquals(0, AccM.getInstance(app).getCount());
        idle(100);
        assertEquals(View.VISIBLE, main.findViewById(R.id.vp_empty_account).getVisibility());
        assertEquals(0, ((ListView) main.findViewById(R.id.list_account)).getCount());

        main.findViewById(R.id.layout_help).performClick();
        ViewPager help = ShadowDialog.getLatestDialog().findViewById(R.id.vp_help);
        assertEquals(5, help.getAdapter().getCount());

        // The switch writes the fingerprint flag in AppM both ways; a finger is enrolled at the
        // top of the test.
        Switch fingerprint = main.findViewById(R.id.spass_switch);
        fingerprint.setChecked(true);
        assertTrue(AppM.getInstance(app).isSpassEnabled());
        fingerprint.setChecked(false);
        assertFalse(AppM.getInstance(app).isSpassEnabled());
    }

    @Test
    public void guideStartOpensTheListAndScanBackCloses() {
        GuideActivity guide = Robolectric.buildActivity(GuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_guide_start).performClick();
        // Start opens the list with TabInit 0 and closes the guide.
        assertEquals(0, shadowOf(guide).getNextStartedActivity().getIntExtra("TabInit", -1));
        assertTrue(guide.isFinishing());

        ScanActivity scan = Robolectric.buildActivity(ScanActivity.class).setup().get();
        // The left menu button closes the scan screen.
        scan.findViewById(R.id.menubutton_left).performClick();
        assertTrue(scan.isFinishing());
    }

    @Test
    public void seqSyncRewritesTheDatabaseFromTheEngineWithCyclingIcons() throws Exception {
        String[] qrs = new String[8];
        // Eight accounts outnumber the seven icons, so i % 7 + 1 cycles: i = 0..6 give 1..7 and i
        // = 7 gives 1 again.
        for (int i = 0; i < 8; i++) qrs[i] = qr("Account" + i, "", "secret-" + i, PIN);
        openList(qrs);
        AccM accounts = AccM.getInstance(app);
        // Account 0's bookmark is set to "0" before the sync.
        accounts.editAccout_bookmark(Integer.toString(accounts.getAccountInfo(0).getColumnId()), "0");
        assertTrue(accounts.seqSync());
        RainpassJNIWrapper engine = RainpassJNIWrapper.getInstance();
        for (int i = 0; i < 8; i++) {
            // engine.fn_9(i) supplies the database key for the i-th entry, whose icon must follow
            // the cycle.
            assertEquals(String.valueOf(i % 7 + 1), AccM.accountDb.getIcon(engine.fn_9(i)));
        }
        // Read back after a refresh, the list gives the icons as 1, 1, 2, ... 7, with two accounts
        // sharing icon 1.
        assertEquals(List.of("1", "1", "2", "3", "4", "5", "6", "7"), icons(accounts));
    }

    private static List<String> icons(AccM accounts) {
        // Refreshes first so the list reflects the rewritten database, not the list loaded before
        // the sync.
        accounts.refreshInfoList();
        List<String> icons = new java.util.ArrayList<>();
        for (AccI account : accounts.getAccountInfoList()) icons.add(account.getIconName());
        return icons;
    }
}
