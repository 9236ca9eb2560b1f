/*
 * Tests the two web log-in paths that MainActivity takes from its PassMode and PassItem extras,
 * against a local HTTP server. Mobile opens a browser on a javascript: URL that posts the
 * account's code to its stored URL. PC starts a scan for a URL and posts the code to it as JSON.
 * The server puts each request's method, content type and body into a queue, so the test can wait
 * for the POST made in the background.
 */
package com.bravanex.irukey.lghausys;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

public class WebLoginTest extends AppTest {
    private HttpServer server;
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the system pick a free port, which url() reads back.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/login", exchange -> answer(exchange, 200));
        // The /broken path answers 500 to trigger the error toast.
        server.createContext("/broken", exchange -> answer(exchange, 500));
        server.start();
    }

    private void answer(HttpExchange exchange, int status) throws IOException {
        received.add(exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("Content-Type") + " "
                + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        // Declares a two-byte body to match the "ok" written next.
        exchange.sendResponseHeaders(status, 2);
        exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
        exchange.close();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    private static Intent login(String mode, int position) {
        return new Intent().putExtra("PassMode", mode).putExtra("PassItem", position);
    }

    @Test
    public void mobileLoginOpensFormPostingTheCode() {
        // LONG_PERIOD keeps the code fixed during the test, so a later getRid call equals the code
        // that was posted.
        addAccount("Mail", null, LONG_PERIOD);
        addAccount("Web", "http://127.0.0.1/login", LONG_PERIOD);

        MainActivity main = startMain(login("Mobile", 1)).get();
        Intent view = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        String script = view.getDataString();
        assertTrue(script.startsWith("javascript:"));
        assertTrue(script.contains("var to = 'http://127.0.0.1/login';"));
        assertTrue(script.contains("var p = {\"rid\":\"" + accounts().getRid(1) + "\"};"));

        // Account 0 has no URL, so no activity starts and a not-found toast is shown instead.
        main = startMain(login("Mobile", 0)).get();
        assertNull(shadowOf(main).getNextStartedActivity());
        assertEquals(main.getString(R.string.str_context_menu_login_not_found_url), ShadowToast.getTextOfLatestToast());

        // With activity checking on, starting the view intent fails because no browser is
        // registered, and that must give the no-browser toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        main = startMain(login("Mobile", 1)).get();
        assertEquals(main.getString(R.string.str_context_menu_login_no_browser), ShadowToast.getTextOfLatestToast());
    }

    private MainActivity scanLoginUrl(String url) {
        MainActivity main = startMain(login("PC", 0)).get();
        ShadowActivity.IntentForResult scan = shadowOf(main).getNextStartedActivityForResult();
        // The scan must be requested with request code 31338, and its result is fed back against
        // that same request.
        assertEquals(31338, scan.requestCode);
        // The scanned URL arrives in the SCAN_RESULT extra, the way a scanner returns it.
        shadowOf(main).receiveResult(scan.intent, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", url));
        return main;
    }

    @Test
    public void pcLoginPostsCodeToScannedUrlOfTheAccountsHost() throws Exception {
        addAccount("Mail", url("/mobile"), LONG_PERIOD);

        scanLoginUrl(url("/login"));

        // The POST runs in the background, so the test waits up to ten seconds for the server to
        // record it.
        assertEquals("POST application/json; charset=UTF-8 {\"rid\":\"" + accounts().getRid(0) + "\"}",
                received.poll(10, TimeUnit.SECONDS));

        MainActivity main = scanLoginUrl(url("/login").replace("127.0.0.1", "localhost"));
        assertEquals(main.getString(R.string.str_context_menu_login_wrong_url), ShadowToast.getTextOfLatestToast());
        assertNull(received.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void pcLoginErrorStatusToasts() throws Exception {
        addAccount("Mail", url("/mobile"), LONG_PERIOD);

        MainActivity main = scanLoginUrl(url("/broken"));

        received.poll(10, TimeUnit.SECONDS);
        // The error toast appears only after the background request returns, so the looper is
        // drained every 50 ms, up to 100 times or five seconds, until a toast shows.
        for (int i = 0; i < 100 && ShadowToast.getTextOfLatestToast() == null; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(main.getString(R.string.str_context_menu_login_error_url), ShadowToast.getTextOfLatestToast());
    }
}
