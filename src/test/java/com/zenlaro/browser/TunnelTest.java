/*
 * Tests the SSH tunnel that carries the browser's traffic to the user's server: bringing it up,
 * sending pages through its proxy, and the dialogs shown when it fails. Most tests start from
 * usualState and then break something, such as the key, the SSH port, the server itself, the
 * tunnel or the network. They then wait for need_to_restart_dialog or show_ok_dialog, whose
 * positive button rebuilds the tunnel and the http.proxyHost and http.proxyPort properties or, for
 * a burned server, asks for a location. The TaskService polling thread's looper is read by
 * reflection to see when the next status check is due.
 */
package com.zenlaro.browser;

import static android.content.DialogInterface.BUTTON_POSITIVE;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.SystemClock;

import com.google.gson.Gson;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.KeyPair;
import com.sun.net.httpserver.HttpServer;
import com.zenlaro.browser.service.response.Credentials;
import com.zenlaro.browser.service.TaskService;
import com.zenlaro.browser.service.response.ServerStatusResponse;
import com.zenlaro.browser.ui.activity.MainActivity;

import java.io.ByteArrayOutputStream;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ServerSocket;
import java.net.URL;
import java.time.Duration;
import java.util.Scanner;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

public class TunnelTest extends ServerTestCase {
    @Test
    public void aRunningServerBringsUpTheTunnelAndPagesGoThroughItsProxy() throws Exception {
        AtomicReference<String> connection = new AtomicReference<>();
        // A page server on a free loopback port records each request's Connection header and
        // answers with hello. This lets the test see what the proxy forwarded.
        HttpServer page = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        page.createContext("/", ex -> {
            connection.set(ex.getRequestHeaders().getFirst("Connection"));
            ex.sendResponseHeaders(200, 5);
            ex.getResponseBody().write("hello".getBytes());
            ex.close();
        });
        page.start();
        try {
            usualState();
            // The app points the JVM-wide proxy properties at the local end of the tunnel, whose
            // port differs from the server's own proxy port.
            String port = System.getProperty("http.proxyPort");
            assertEquals("127.0.0.1", System.getProperty("https.proxyHost"));
            assertNotEquals(settings.getServerSettings(app).getProxyport(), port);
            // The request goes explicitly through that local port, which proves that the forward
            // reaches the server's proxy and comes back to the page.
            HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + page.getAddress().getPort() + "/")
                    .openConnection(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", Integer.parseInt(port))));
            assertEquals("hello", new Scanner(c.getInputStream()).next());
            // the stand-in's proxy asks for one exchange per connection
            assertEquals("close", connection.get());
        } finally {
            // Stopped in finally so that a failed assertion still frees the port.
            page.stop(0);
        }
    }

    @Test
    public void aRefusedKeyOrASilentServerAsksToRestart() throws Exception {
        login();
        // The test keeps its own token for api calls while the app's stored token is cleared.
        settings.setCurrentToken(app, null);
        relaunch("London");
        // Polls until the server reports RUNNING, then parses its credentials so the test can
        // start the tunnel by hand.
        waitUntil(() -> api("mobile-app/server", null).contains("RUNNING"));
        Credentials credentials = new Gson().fromJson(api("mobile-app/server", null), ServerStatusResponse.class).getCredentials();
        MainActivity activity = startMain().get();

        ByteArrayOutputStream key = new ByteArrayOutputStream();
        // A freshly generated 2048-bit RSA key that the server does not know replaces the real
        // one, so the login is refused.
        KeyPair.genKeyPair(new JSch(), KeyPair.RSA, 2048).writePrivateKey(key);
        String realKey = credentials.getSshkey();
        credentials.setSshkey(key.toString());
        tunnel.startTunnel(credentials, false);
        waitUntil(() -> restart(activity) != null);
        // The refusal shows the restart dialog with the server_not_reachable message, and no
        // tunnel is left up.
        assertEquals(app.getString(R.string.server_not_reachable), text(restart(activity), android.R.id.message));
        assertFalse(tunnel.isTunnelAlive());
        restart(activity).getButton(BUTTON_POSITIVE).performClick();
        idle();

        // a server that takes the connection and never answers: the main thread is not held while it waits
        try (ServerSocket silent = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            credentials.setSshkey(realKey);
            // The SSH port now points at a socket with a backlog of one. accept returns once the
            // tunnel has connected, and nothing is ever written back.
            credentials.setSshport(String.valueOf(silent.getLocalPort()));
            tunnel.startTunnel(credentials, false);
            silent.accept();
            long start = System.currentTimeMillis();
            assertFalse(tunnel.isTunnelAlive());
            // isTunnelAlive must answer within 5 s even while the handshake hangs.
            assertTrue(System.currentTimeMillis() - start < 5000);
            waitUntil(() -> restart(activity) != null);
        }
    }

    @Test
    public void theTunnelCheckRepeatsWhileReachableAndABurnedServerAsksToRestart() throws Exception {
        MainActivity activity = usualState().get();
        // The polling thread's looper holds the scheduled status check.
        Looper looper = ((HandlerThread) ReflectionHelpers.getField(service, "pollingThread")).getLooper();
        // Idling the main looper for 5 s lets the first check run.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // reachable: the next check is due 45 s on
        waitUntil(() -> shadowOf(looper).getNextScheduledTaskTime().toMillis() >= SystemClock.uptimeMillis() + 40000);
        assertNull(restart(activity));

        // Once the backend has burned the server, 45 s more of main-looper time brings the next
        // check, which finds the server gone.
        api("mobile-app/server/burn", "{}");
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(45));
        waitUntil(() -> restart(activity) != null);
        restart(activity).getButton(BUTTON_POSITIVE).performClick();
        // For a burned server, restart asks for a location. By then the tunnel is down and the
        // proxy property has been cleared.
        waitUntil(() -> dialog(activity, "need_set_location") != null);
        assertFalse(tunnel.isTunnelAlive());
        assertNull(System.getProperty("http.proxyHost"));
    }

    @Test
    public void aServiceCreatedAgainRunsAndStopsItsOwnStatusLoop() throws Exception {
        login();
        HandlerThread first = ReflectionHelpers.getField(service, "pollingThread");
        ((TaskService.BBinder) service.onBind(null)).startCheckServerStatus();
        // onDestroy must end this service's polling thread. join waits at most 5 s for it.
        service.onDestroy();
        first.join(5000);
        assertFalse(first.isAlive());

        // A second service instance gets its own polling thread and binder.
        service = Robolectric.buildService(TaskService.class).create().get();
        TaskService.BBinder binder = (TaskService.BBinder) service.onBind(null);
        binder.startCheckServerStatus();
        Looper looper = ((HandlerThread) ReflectionHelpers.getField(service, "pollingThread")).getLooper();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        // the check ran, and the next one is due on this service's looper
        waitUntil(() -> shadowOf(looper).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // Stopping removes the pending check. Duration.ZERO means nothing is left scheduled on
        // that looper.
        binder.stopCheckServerStatus();
        assertEquals(Duration.ZERO, shadowOf(looper).getNextScheduledTaskTime());
    }

    @Test
    public void aDroppedTunnelClearsTheProxyAndRestartBuildsItAgain() throws Exception {
        MainActivity activity = usualState().get();
        // Stops the tunnel directly, as a dropped link would. The next check notices this, clears
        // the proxy property and asks to restart.
        tunnel.stopTunnel();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> restart(activity) != null);
        assertNull(System.getProperty("http.proxyHost"));
        restart(activity).getButton(BUTTON_POSITIVE).performClick();
        // Restart brings back the tunnel, the proxy and the URL input screen.
        waitUntil(() -> tunnel.isTunnelAlive() && System.getProperty("http.proxyHost") != null
                && activity.getSupportFragmentManager().findFragmentByTag("url_input") != null);
    }

    @Test
    public void offlineTheTunnelStopsAndOkStartsItAgain() throws Exception {
        MainActivity activity = usualState().get();
        // Kept to show that the tunnel built after going offline uses a new local port.
        String port = System.getProperty("http.proxyPort");
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        // No active network from here on.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        // the tunnel check's request, made offline
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(5));
        waitUntil(() -> dialog(activity, "show_ok_dialog") != null);
        assertEquals("Please, check internet connection", text(dialog(activity, "show_ok_dialog"), android.R.id.message));
        // The offline report alone leaves the tunnel up; it is the connectivity broadcast that
        // stops it.
        assertTrue(tunnel.isTunnelAlive());

        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertFalse(tunnel.isTunnelAlive());
        assertNull(System.getProperty("http.proxyHost"));
        // Coming back online does not restore the proxy while the tunnel is down.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertNull(System.getProperty("http.proxyHost"));
        // one dialog, however many offline reports came
        assertEquals(1, activity.getSupportFragmentManager().getFragments().stream()
                .filter(f -> "show_ok_dialog".equals(f.getTag())).count());

        // OK rebuilds the tunnel, and it comes up on a different local port.
        dialog(activity, "show_ok_dialog").getButton(BUTTON_POSITIVE).performClick();
        waitUntil(() -> tunnel.isTunnelAlive() && System.getProperty("http.proxyPort") != null);
        assertNotEquals(port, System.getProperty("http.proxyPort"));
        // back online with the tunnel alive: the proxy is set again
        tunnel.clearProxy(app);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("127.0.0.1", System.getProperty("http.proxyHost"));
    }
}
