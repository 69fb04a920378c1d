package com.zenlaro.browser.utils;

import android.content.Context;
import android.util.Log;

import com.jcraft.jsch.ChannelExec;
import com.jcraft.jsch.JSch;
import com.jcraft.jsch.JSchException;
import com.jcraft.jsch.Session;
import com.zenlaro.browser.event.SshTunnelNotStartedEvent;
import com.zenlaro.browser.event.SshTunnelStartedEvent;
import com.zenlaro.browser.service.response.Credentials;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import org.greenrobot.eventbus.EventBus;

/**
 * The SSH tunnel to the user's server: a local port on 127.0.0.1 forwarded to the server's proxy
 * (its Tor proxy when Tor is used), which the app uses as its HTTP and HTTPS proxy.
 */
public class SshTunnelHelper {

    private static final String TAG = SshTunnelHelper.class.getSimpleName();
    private static final String LOCAL_HOST = "127.0.0.1";
    private static final int TIMEOUT = 15000;
    static final String TOR_STATUS_COMMAND = "tor-status";
    static final String TOR_START_COMMAND = "tor-start";

    private static SshTunnelHelper instance;

    private Session session;
    private int localPort;

    private SshTunnelHelper() {
    }

    public static synchronized SshTunnelHelper getInstance() {
        if (instance == null) {
            instance = new SshTunnelHelper();
        }
        return instance;
    }

    /**
     * Connects off the calling thread and posts SshTunnelStartedEvent, or SshTunnelNotStartedEvent
     * when the server can't be reached or refuses the key.
     */
    public void startTunnel(final Credentials credentials, final boolean isUsingTor) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    connect(credentials, isUsingTor);
                    EventBus.getDefault().post(new SshTunnelStartedEvent());
                } catch (JSchException | RuntimeException e) {
                    Log.e(TAG, "The tunnel was not started", e);
                    stopTunnel();
                    EventBus.getDefault().post(new SshTunnelNotStartedEvent());
                }
            }
        }).start();
    }

    // Not synchronized: a connect may take up to TIMEOUT, and isTunnelAlive is asked on the main thread.
    private void connect(Credentials credentials, boolean isUsingTor) throws JSchException {
        stopTunnel();
        JSch jsch = new JSch();
        jsch.addIdentity(credentials.getSshuid(), credentials.getSshkey().getBytes(StandardCharsets.UTF_8), null, null);
        Session newSession = jsch.getSession(credentials.getSshuid(), credentials.getIpv4(),
                Integer.parseInt(credentials.getSshport()));
        // Each server is new and made for this user, so there is no known host key to check.
        newSession.setConfig("StrictHostKeyChecking", "no");
        newSession.connect(TIMEOUT);
        int remotePort = Integer.parseInt(isUsingTor ? credentials.getTorproxyport() : credentials.getProxyport());
        int port = newSession.setPortForwardingL(LOCAL_HOST, 0, LOCAL_HOST, remotePort);
        synchronized (this) {
            stopTunnel();
            localPort = port;
            session = newSession;
        }
    }

    public synchronized void stopTunnel() {
        if (session != null) {
            session.disconnect();
            session = null;
        }
    }

    public synchronized boolean isTunnelAlive() {
        return session != null && session.isConnected();
    }

    public void initLocalProxy(Context context) {
        if (isTunnelAlive()) {
            String port = String.valueOf(localPort);
            System.setProperty("http.proxyHost", LOCAL_HOST);
            System.setProperty("http.proxyPort", port);
            System.setProperty("https.proxyHost", LOCAL_HOST);
            System.setProperty("https.proxyPort", port);
        }
    }

    public void clearProxy(Context context) {
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        System.clearProperty("https.proxyHost");
        System.clearProperty("https.proxyPort");
    }

    /**
     * Asks for the backend's address through the tunnel and the server's proxy; any HTTP answer
     * means the server is reachable.
     */
    public boolean checkServerForReachable(Context context) {
        if (!isTunnelAlive()) {
            return false;
        }
        HttpURLConnection connection = null;
        try {
            Proxy proxy = new Proxy(Proxy.Type.HTTP, new InetSocketAddress(LOCAL_HOST, localPort));
            connection = (HttpURLConnection) new URL(Constants.API_BASE_URL).openConnection(proxy);
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            return connection.getResponseCode() > 0;
        } catch (IOException e) {
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    /**
     * The output of the server's Tor status command, or "" when there is no session.
     */
    public String sendGetTorStatus(Context context) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        execute(TOR_STATUS_COMMAND, out);
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * Starts Tor on the server with an exit in the given country; true when the server's command
     * ends with exit status 0.
     */
    public boolean startTor(String countryCode) {
        return execute(TOR_START_COMMAND + " " + countryCode, new ByteArrayOutputStream()) == 0;
    }

    /**
     * Runs the command over the tunnel's SSH session, its output into out: its exit status, or -1
     * when there is no session or the command could not be run.
     */
    private int execute(String command, ByteArrayOutputStream out) {
        Session current;
        synchronized (this) {
            current = session;
        }
        if (current == null || !current.isConnected()) {
            return -1;
        }
        try {
            ChannelExec channel = (ChannelExec) current.openChannel("exec");
            channel.setCommand(command);
            InputStream in = channel.getInputStream();
            channel.connect(TIMEOUT);
            try {
                byte[] buffer = new byte[1024];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
                long end = System.currentTimeMillis() + TIMEOUT;
                while (!channel.isClosed() && System.currentTimeMillis() < end) {
                    Thread.sleep(10);
                }
                return channel.getExitStatus();
            } finally {
                channel.disconnect();
            }
        } catch (JSchException | IOException | InterruptedException e) {
            return -1;
        }
    }
}
