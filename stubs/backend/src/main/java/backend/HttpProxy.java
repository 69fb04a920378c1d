// Part of the backend stand-in: plays a deployed server's plain HTTP proxy (proxyport, torproxyport).
// It forwards absolute-URI requests and CONNECT tunnels to loopback hosts only (others get 403), one
// request per connection; while its gate is shut (the Tor proxy with no exit set) it answers 503.
package backend;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.BooleanSupplier;

final class HttpProxy {
    private final ServerSocket server;
    private final BooleanSupplier open;
    private final Set<Socket> sockets = ConcurrentHashMap.newKeySet();

    HttpProxy(BooleanSupplier open) throws IOException {
        this.open = open;
        server = new ServerSocket(0, 50, InetAddress.getLoopbackAddress());
        daemon(this::accept);
    }

    int port() {
        return server.getLocalPort();
    }

    void close() {
        closeQuietly(server);
        for (Socket s : sockets) {
            closeQuietly(s);
        }
    }

    static boolean isLoopback(String host) {
        try {
            return host != null && InetAddress.getByName(host).isLoopbackAddress();
        } catch (IOException e) {
            return false;
        }
    }

    private void accept() {
        while (!server.isClosed()) {
            try {
                Socket client = server.accept();
                sockets.add(client);
                daemon(() -> serve(client));
            } catch (IOException e) {
                return;
            }
        }
    }

    private void serve(Socket client) {
        Socket upstream = null;
        try {
            InputStream in = new BufferedInputStream(client.getInputStream());
            OutputStream out = client.getOutputStream();
            String[] request = readLine(in).split(" ");
            StringBuilder headers = new StringBuilder();
            for (String h = readLine(in); !h.isEmpty(); h = readLine(in)) {
                String name = h.substring(0, Math.max(0, h.indexOf(':'))).trim().toLowerCase();
                if (!name.startsWith("proxy-") && !name.equals("connection") && !name.equals("keep-alive")) {
                    headers.append(h).append("\r\n");
                }
            }
            if (!open.getAsBoolean()) {
                reply(out, "503 Service Unavailable");
                return;
            }
            if (request.length != 3) {
                reply(out, "400 Bad Request");
                return;
            }
            boolean connect = request[0].equals("CONNECT");
            URI uri = URI.create(connect ? "//" + request[1] : request[1]);
            if (uri.getHost() == null || (connect && uri.getPort() < 0)) {
                reply(out, "400 Bad Request");
                return;
            }
            if (!isLoopback(uri.getHost())) {
                reply(out, "403 Forbidden");
                return;
            }
            try {
                upstream = new Socket(uri.getHost(), uri.getPort() < 0 ? 80 : uri.getPort());
            } catch (IOException e) {
                reply(out, "502 Bad Gateway");
                return;
            }
            sockets.add(upstream);
            OutputStream up = upstream.getOutputStream();
            if (connect) {
                out.write("HTTP/1.1 200 Connection established\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1));
                out.flush();
            } else {
                String path = (uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath())
                        + (uri.getRawQuery() == null ? "" : "?" + uri.getRawQuery());
                up.write((request[0] + " " + path + " " + request[2] + "\r\n" + headers + "Connection: close\r\n\r\n")
                        .getBytes(StandardCharsets.ISO_8859_1));
                up.flush();
            }
            Socket target = upstream;
            daemon(() -> {
                pipe(in, up);
                try {
                    target.shutdownOutput();
                } catch (IOException ignored) {
                    // closed already
                }
            });
            pipe(upstream.getInputStream(), out);
        } catch (IOException | IllegalArgumentException e) {
            // a broken request or connection ends this exchange
        } finally {
            closeQuietly(client);
            sockets.remove(client);
            if (upstream != null) {
                closeQuietly(upstream);
                sockets.remove(upstream);
            }
        }
    }

    private static void reply(OutputStream out, String status) throws IOException {
        out.write(("HTTP/1.1 " + status + "\r\nContent-Length: 0\r\nConnection: close\r\n\r\n")
                .getBytes(StandardCharsets.ISO_8859_1));
        out.flush();
    }

    private static String readLine(InputStream in) throws IOException {
        StringBuilder line = new StringBuilder();
        for (int c = in.read(); c != '\n'; c = in.read()) {
            if (c < 0) {
                throw new IOException("connection closed");
            }
            if (c != '\r') {
                line.append((char) c);
            }
        }
        return line.toString();
    }

    private static void pipe(InputStream in, OutputStream out) {
        byte[] buffer = new byte[8192];
        try {
            for (int n = in.read(buffer); n >= 0; n = in.read(buffer)) {
                out.write(buffer, 0, n);
                out.flush();
            }
        } catch (IOException ignored) {
            // either side closed
        }
    }

    private static void daemon(Runnable r) {
        Thread t = new Thread(r, "proxy");
        t.setDaemon(true);
        t.start();
    }

    private static void closeQuietly(AutoCloseable c) {
        try {
            c.close();
        } catch (Exception ignored) {
            // already closed
        }
    }
}
