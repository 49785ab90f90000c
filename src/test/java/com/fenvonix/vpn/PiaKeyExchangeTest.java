/*
 * Checks that PiaKeyExchange.buildConfig rejects an empty token with the message "no token". It
 * also checks that the TLS handshake fails against a local server presenting only the certificate
 * from the test resource /tls/localhost.p12. The second test serves a single connection on an
 * ephemeral port from a background thread, so the call under test has a peer to reach.
 */
package com.fenvonix.vpn;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLHandshakeException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

@RunWith(RobolectricTestRunner.class)
public class PiaKeyExchangeTest {

    @Test
    public void noTokenFailsBeforeConnecting() {
        // The empty token must be reported as "no token" even though port 1 is passed, which
        // places the token check ahead of any connection attempt.
        assertEquals("no token", assertThrows(Exception.class,
                () -> PiaKeyExchange.buildConfig("", "localhost", "localhost", 1)).getMessage());
    }

    @Test
    public void serverWithoutPiaCertificateIsRefused() throws Exception {
        char[] password = "changeit".toCharArray();
        KeyStore keys = KeyStore.getInstance("PKCS12");
        keys.load(getClass().getResourceAsStream("/tls/localhost.p12"), password);
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keys, password);
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        // Port 0 lets the system choose a free port, which is read back through getLocalPort for
        // the client call.
        try (SSLServerSocket server = (SSLServerSocket) tls.getServerSocketFactory().createServerSocket(0)) {
            Thread peer = new Thread(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    // The server side's handshake failure is expected and ignored, because only
                    // the client's exception is asserted.
                    socket.startHandshake();
                } catch (Exception expected) {
                }
            });
            peer.start();
            assertThrows(SSLHandshakeException.class,
                    () -> PiaKeyExchange.buildConfig("token", "localhost", "localhost", server.getLocalPort()));
            // Waits up to five seconds for the server thread before try-with-resources closes the
            // socket.
            peer.join(5000);
        }
    }
}
