// Part of the backend stand-in: plays the server the vendor's backend deploys for a user. An SSH server
// (Apache MINA sshd) on 127.0.0.1 that takes public-key login for its one user with the key pair made
// here (the private key is the credentials' sshkey), allows local port forwarding to loopback targets and
// runs the Tor commands (Backend.TOR_STATUS_COMMAND, Backend.TOR_START_COMMAND); and two HTTP proxies,
// at proxyport and at torproxyport, the latter answering only while a Tor exit is set.
package backend;

import org.apache.sshd.common.config.keys.KeyUtils;
import org.apache.sshd.common.config.keys.writer.openssh.OpenSSHKeyPairResourceWriter;
import org.apache.sshd.common.keyprovider.KeyPairProvider;
import org.apache.sshd.common.session.Session;
import org.apache.sshd.common.util.net.SshdSocketAddress;
import org.apache.sshd.server.Environment;
import org.apache.sshd.server.ExitCallback;
import org.apache.sshd.server.SshServer;
import org.apache.sshd.server.channel.ChannelSession;
import org.apache.sshd.server.command.Command;
import org.apache.sshd.server.forward.StaticDecisionForwardingFilter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.Set;

final class DeployedServer {
    final String user;
    final String proxyUser;
    final String proxyPass;
    final String privateKeyPem;
    final HttpProxy proxy;
    final HttpProxy torProxy;
    volatile String torExit;
    private final Set<String> exits;
    private final SshServer sshd;

    DeployedServer(Set<String> exits) throws IOException {
        this.exits = exits;
        SecureRandom random = new SecureRandom();
        user = "u" + hex(random, 4);
        proxyUser = "p" + hex(random, 4);
        proxyPass = hex(random, 8);
        KeyPair userKey;
        KeyPair hostKey;
        ByteArrayOutputStream pem = new ByteArrayOutputStream();
        try {
            KeyPairGenerator rsa = KeyPairGenerator.getInstance("RSA");
            rsa.initialize(2048);
            userKey = rsa.generateKeyPair();
            KeyPairGenerator ec = KeyPairGenerator.getInstance("EC");
            ec.initialize(256);
            hostKey = ec.generateKeyPair();
            new OpenSSHKeyPairResourceWriter().writePrivateKey(userKey, user, null, pem);
        } catch (GeneralSecurityException e) {
            throw new IOException(e);
        }
        privateKeyPem = pem.toString(StandardCharsets.US_ASCII);

        proxy = new HttpProxy(() -> true);
        torProxy = new HttpProxy(() -> torExit != null);

        sshd = SshServer.setUpDefaultServer();
        sshd.setHost("127.0.0.1");
        sshd.setPort(0);
        sshd.setKeyPairProvider(KeyPairProvider.wrap(hostKey));
        sshd.setPasswordAuthenticator(null);
        sshd.setKeyboardInteractiveAuthenticator(null);
        sshd.setPublickeyAuthenticator((name, key, session) ->
                user.equals(name) && KeyUtils.compareKeys(userKey.getPublic(), key));
        sshd.setForwardingFilter(new StaticDecisionForwardingFilter(false) {
            @Override
            public boolean canConnect(Type type, SshdSocketAddress address, Session session) {
                return type == Type.Direct && HttpProxy.isLoopback(address.getHostName());
            }
        });
        sshd.setCommandFactory((channel, line) -> new TorCommand(line));
        sshd.start();
    }

    int sshPort() {
        return sshd.getPort();
    }

    void stop() {
        try {
            sshd.stop(true);
        } catch (IOException ignored) {
            // already down
        }
        proxy.close();
        torProxy.close();
    }

    private static String hex(SecureRandom random, int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    /** Runs one exec request: the Tor status or a new Tor exit. */
    private final class TorCommand implements Command {
        private final String line;
        private OutputStream out;
        private ExitCallback exit;

        TorCommand(String line) {
            this.line = line.trim();
        }

        @Override
        public void setInputStream(InputStream in) {
        }

        @Override
        public void setOutputStream(OutputStream out) {
            this.out = out;
        }

        @Override
        public void setErrorStream(OutputStream err) {
        }

        @Override
        public void setExitCallback(ExitCallback exit) {
            this.exit = exit;
        }

        @Override
        public void start(ChannelSession channel, Environment env) {
            Thread t = new Thread(this::run, "tor-command");
            t.setDaemon(true);
            t.start();
        }

        @Override
        public void destroy(ChannelSession channel) {
        }

        private void run() {
            String[] args = line.split("\\s+");
            int status = 0;
            String output;
            if (args.length == 1 && args[0].equals(Backend.TOR_STATUS_COMMAND)) {
                String exitNode = torExit;
                output = exitNode == null ? "Disconnected\n" : "Connected:" + exitNode + "\n";
            } else if (args.length == 2 && args[0].equals(Backend.TOR_START_COMMAND)
                    && exits.contains(args[1].toUpperCase())) {
                torExit = args[1].toUpperCase();
                output = "OK\n";
            } else if (args[0].equals(Backend.TOR_START_COMMAND)) {
                status = 1;
                output = "No Tor exit for " + line.substring(args[0].length()).trim() + "\n";
            } else {
                status = 127;
                output = "Unknown command: " + line + "\n";
            }
            try {
                out.write(output.getBytes(StandardCharsets.UTF_8));
                out.flush();
            } catch (IOException ignored) {
                // the client went away
            }
            exit.onExit(status);
        }
    }
}
