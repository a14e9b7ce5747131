package com.bravanex.irukey.doosan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/** PC login and web push against a small HTTP server on loopback. */
public class LoginTest extends AppTestBase {
    /**
     * The server thread adds while the test thread reads, hence a copy-on-write list. Each entry
     * reads "METHOD URI CONTENT-TYPE BODY"; a GET with no Content-Type and no body shows as "...
     * null " with a trailing space.
     */
    private final List<String> received = new CopyOnWriteArrayList<>();
    private HttpServer server;
    /**
     * Read by the handler on every request, so changing it in the middle of a test only affects
     * later requests, as the 500 case relies on.
     */
    private int status = 200;

    private String serve() throws Exception {
        // Port 0 lets the system pick a free port, and the returned URL carries the real one; a
        // backlog of 0 takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            received.add(exchange.getRequestMethod() + " " + exchange.getRequestURI() + " "
                    + exchange.getRequestHeaders().getFirst("Content-Type") + " " + new String(body, StandardCharsets.UTF_8));
            // A fixed length of 2 matches the two bytes of "ok" written next.
            exchange.sendResponseHeaders(status, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // server stays null in tests that never call serve().
        if (server != null) server.stop(0);
    }

    /** Lets the sending thread finish and what it posts run, until the expected toast shows. */
    private static void awaitToast(String text) throws Exception {
        // Gives up after 100 rounds, about five seconds of sleeping, and then the assertEquals
        // reports the last toast seen.
        for (int i = 0; i < 100 && !text.equals(lastToast()); i++) {
            Thread.sleep(50);
            idle(10);
        }
        assertEquals(text, lastToast());
    }

    private ExtensionMainActivity push(String url, String name) {
        // The URL and name go into the query unencoded, which these loopback URLs and plain names
        // survive.
        Uri uri = Uri.parse("doosanwebtoapp://login?PuserURL=" + url + "&ApplicationNM=" + name);
        return Robolectric.buildActivity(ExtensionMainActivity.class, new Intent(Intent.ACTION_VIEW, uri)).setup().get();
    }

    @Test
    public void webPushPostsTheCodeOfTheOneAccountOfThatName() throws Exception {
        // The names differ, so only one account matches "Bank" and the code is sent without a
        // choice.
        openList(qr("Mail", "work", "secret-one", PIN), qr("Bank", "home", "secret-two", PIN));
        ExtensionMainActivity extension = push(serve() + "/push/", "Bank");
        awaitToast(extension.getString(R.string.str_toast_success_to_pass_code));
        // Exactly one request is expected, at /push without the trailing slash of the pushed URL,
        // carrying the second account's code as JSON.
        assertEquals(List.of("POST /push application/json; charset=utf-8 "
                + new JSONObject().put("code", totp("secret-two", 30))), received);
    }

    @Test
    public void webPushWithTwoAccountsOfThatNamePostsTheChosenOne() throws Exception {
        openList(qr("Mail", "work", "secret-one", PIN), qr("Mail", "home", "secret-two", PIN));
        ExtensionMainActivity extension = push(serve() + "/push/", "Mail");
        RecyclerView list = extension.findViewById(R.id.extension_list_account);
        // Lets the RecyclerView lay out its rows, since findViewHolderForAdapterPosition returns
        // null for a row that has not been bound.
        idle(100);
        // Position 1 is the second "Mail" account, so its code (secret-two) must be the one
        // posted.
        list.findViewHolderForAdapterPosition(1).itemView.performClick();
        awaitToast(extension.getString(R.string.str_toast_success_to_pass_code));
        assertTrue(received.toString(), received.get(0).endsWith("{\"code\":\"" + totp("secret-two", 30) + "\"}"));
    }

    @Test
    public void webPushWithoutSuchAccountOrWithARefusingServerSaysSo() throws Exception {
        openList(qr("Mail", "work", "secret-one", PIN));
        String url = serve();
        // A launch with no link data also ends in the no-account toast.
        Robolectric.buildActivity(ExtensionMainActivity.class, new Intent(app, ExtensionMainActivity.class)).setup();
        assertEquals(app.getString(R.string.str_toast_doesnt_account), lastToast());
        ExtensionMainActivity none = push(url + "/push/", "Bank");
        assertEquals(none.getString(R.string.str_toast_doesnt_account), lastToast());
        // Neither case may reach the server.
        assertTrue(received.isEmpty());

        status = 500;
        push(url + "/push/", "Mail");
        awaitToast(none.getString(R.string.str_toast_fail_to_pass_code));
    }

    /**
     * row indexes the visible rows of the list; the button leads through a Passlock, and after the
     * right password it goes back to a MainActivity, which is returned.
     */
    private MainActivity pcLoginOfRow(int row) throws Exception {
        MainActivity main = openList(qr("Mail", "work", "secret-one", PIN), qr("Bank", "home", "secret-two", PIN));
        ((android.widget.ListView) main.findViewById(R.id.list_account)).getChildAt(row)
                .findViewById(R.id.btn_pc_login).performClick();
        Passlock lock = follow(main, Passlock.class);
        enter(lock, PASSWORD);
        return follow(lock, MainActivity.class);
    }

    @Test
    public void pcLoginSendsTheCodeOfThePressedRowToTheScannedUrl() throws Exception {
        MainActivity pc = pcLoginOfRow(1);
        ShadowActivity.IntentForResult scan = shadowOf(pc).getNextStartedActivityForResult();
        // The returned MainActivity starts a scan for a result with this request code; the test
        // answers it as if the scan read the server URL.
        assertEquals(31338, scan.requestCode);
        shadowOf(pc).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", serve() + "/pc"));
        // Only the server thread has to run here, so plain sleeping is enough, for up to about
        // five seconds.
        for (int i = 0; i < 100 && received.isEmpty(); i++) Thread.sleep(50);
        assertEquals(List.of("GET /pc?code=" + totp("secret-two", 30) + " null "), received);
    }

    @Test
    public void pcLoginToAServerThatIsDownSaysSo() throws Exception {
        MainActivity pc = pcLoginOfRow(0);
        String url = serve() + "/pc";
        // The port is reserved and then closed, so the connection is refused and the app must show
        // the network error toast.
        server.stop(0);
        ShadowActivity.IntentForResult scan = shadowOf(pc).getNextStartedActivityForResult();
        shadowOf(pc).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
        awaitToast(pc.getString(R.string.err_network_connection_fail));
    }
}
