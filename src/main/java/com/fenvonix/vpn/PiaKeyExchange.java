/*
 * Registers a freshly generated WireGuard public key with a remote server and turns the reply into
 * a wg-quick style config string. buildConfig validates the token, creates the key pair and calls
 * addKey. addKey opens a TLS socket through piaContext, sends one raw HTTP/1.0 GET and parses the
 * JSON reply. piaContext trusts only the bundled root certificate, and readAll collects the whole
 * reply before any parsing. Nothing is cached between calls, so each call builds its own context,
 * socket and key pair.
 */
package com.fenvonix.vpn;

import android.util.Base64;

import com.wireguard.crypto.KeyPair;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;

import javax.net.ssl.SNIHostName;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * WireGuard key exchange with a Private Internet Access (PIA) server.
 *
 * A WireGuard keypair is generated locally, the public key is registered
 * with the server's /addKey endpoint over TLS (trusting only the bundled
 * PIA root CA), and the JSON reply is turned into a wg-quick style config.
 */
public final class PiaKeyExchange {

    /** The PIA root CA certificate, Base64 DER X.509. */
    private static final String CA_B64 =
        "MIIHqzCCBZOgAwIBAgIJAJ0u+vODZJntMA0GCSqGSIb3DQEBDQUAMIHoMQswCQ" +
        "YDVQQGEwJVUzELMAkGA1UECBMCQ0ExEzARBgNVBAcTCkxvc0FuZ2VsZXMxIDAe"+
        "BgNVBAoTF1ByaXZhdGUgSW50ZXJuZXQgQWNjZXNzMSAwHgYDVQQLExdQcml2YX"+
        "RlIEludGVybmV0IEFjY2VzczEgMB4GA1UEAxMXUHJpdmF0ZSBJbnRlcm5ldCBB"+
        "Y2Nlc3MxIDAeBgNVBCkTF1ByaXZhdGUgSW50ZXJuZXQgQWNjZXNzMS8wLQYJKo"+
        "ZIhvcNAQkBFiBzZWN1cmVAcHJpdmF0ZWludGVybmV0YWNjZXNzLmNvbTAeFw0x"+
        "NDA0MTcxNzQwMzNaFw0zNDA0MTIxNzQwMzNaMIHoMQswCQYDVQQGEwJVUzELMA"+
        "kGA1UECBMCQ0ExEzARBgNVBAcTCkxvc0FuZ2VsZXMxIDAeBgNVBAoTF1ByaXZh"+
        "dGUgSW50ZXJuZXQgQWNjZXNzMSAwHgYDVQQLExdQcml2YXRlIEludGVybmV0IE"+
        "FjY2VzczEgMB4GA1UEAxMXUHJpdmF0ZSBJbnRlcm5ldCBBY2Nlc3MxIDAeBgNV"+
        "BCkTF1ByaXZhdGUgSW50ZXJuZXQgQWNjZXNzMS8wLQYJKoZIhvcNAQkBFiBzZW"+
        "N1cmVAcHJpdmF0ZWludGVybmV0YWNjZXNzLmNvbTCCAiIwDQYJKoZIhvcNAQEB"+
        "BQADggIPADCCAgoCggIBALVkhjumaqBbL8aSgj6xbX1QPTfTd1qHsAZd2B97m8" +
        "Vw31c/2yQgZNf5qZY0+jOIHULNDe4R9TIvyBEbvnAg/OkPw8n/+ScgYOeH876V"+
        "UXzjLDBnDb8DLr/+w9oVsuDeFJ9KV2UFM1OYX0SnkHnrYAN2QLF98ESK4NCSU0"+
        "1h5zkcgmQ+qKSfA9Ny0/UpsKPBFqsQ25NvjDWFhCpeqCHKUJ4Be27CDbSl7lAk"+
        "BuHMPHJs8f8xPgAbHRXZOxVCpayZ2SNDfCwsnGWpWFoMGvdMbygngCn6jA/W1V"+
        "SFOlRlfLuuGe7QFfDwA0jaLCxuWt/BgZylp7tAzYKR8lnWmtUCPm4+BtjyVDYt"+
        "DCiGBD9Z4P13RFWvJHw5aapx/5W/CuvVyI7pKwvc2IT+KPxCUhH1XI8ca5RN3C"+
        "9NoPJJf6qpg4g0rJH3aaWkoMRrYvQ+5PXXYUzjtRHImghRGd/ydERYoAZXuGSb"+
        "Pkm9Y/p2X8unLcW+F0xpJD98+ZI+tzSsI99Zs5wijSUGYr9/j18KHFTMQ8n+1j"+
        "auc5bCCegN27dPeKXNSZ5riXFL2XX6BkY68y58UaNzmeGMiUL9BOV1iV+PMb7B"+
        "7PYs7oFLjAhh0EdyvfHkrh/ZV9BEhtFa7yXp8XR0J6vz1YV9R6DYJmLjOEbhU8"+
        "N0gc3tZm4Qz39lIIG6w3FDAgMBAAGjggFUMIIBUDAdBgNVHQ4EFgQUrsRtyWJf"+
        "tjpdRM0+925Y6Cl08SUwggEfBgNVHSMEggEWMIIBEoAUrsRtyWJftjpdRM0+92"+
        "5Y6Cl08SWhge6kgeswgegxCzAJBgNVBAYTAlVTMQswCQYDVQQIEwJDQTETMBEG"+
        "A1UEBxMKTG9zQW5nZWxlczEgMB4GA1UEChMXUHJpdmF0ZSBJbnRlcm5ldCBBY2"+
        "Nlc3MxIDAeBgNVBAsTF1ByaXZhdGUgSW50ZXJuZXQgQWNjZXNzMSAwHgYDVQQD"+
        "ExdQcml2YXRlIEludGVybmV0IEFjY2VzczEgMB4GA1UEKRMXUHJpdmF0ZSBJbn"+
        "Rlcm5ldCBBY2Nlc3MxLzAtBgkqhkiG9w0BCQEWIHNlY3VyZUBwcml2YXRlaW50"+
        "ZXJuZXRhY2Nlc3MuY29tggkAnS7684Nkme0wDAYDVR0TBAUwAwEB/zANBgkqhk"+
        "iG9w0BAQ0FAAOCAgEAJsfhsPk3r8kLXLxY+v+vHzbr4ufNtqnL9/1Uuf8NrsCt"+
        "pXAoyZ0YqfbkWx3NHTZ7OE9ZRhdMP/RqHQE1p4N4Sa1nZKhTKasV6KhHDqSCt/"+
        "dvEm89xWm2MVA7nyzQxVlHa9AkcBaemcXEiyT19XdpiXOP4Vhs+J1R5m8zQOxZ"+
        "lV1GtF9vsXmJqWZpOVPmZ8f35BCsYPvv4yMewnrtAC8PFEK/bOPeYcKN50bol2"+
        "2QYaZuLfpkHfNiFTnfMh8sl/ablPyNY7DUNiP5DRcMdIwmfGQxR5WEQoHL3yPJ"+
        "42LkB5zs6jIm26DGNXfwura/mi105+ENH1CaROtRYwkiHb08U6qLXXJz80mWJk"+
        "T90nr8Asj35xN2cUppg74nG3YVav/38P48T56hG1NHbYF5uOCske19F6wi9maU"+
        "oto/3vEr0rnXJUp2KODmKdvBI7co245lHBABWikk8VfejQSlCtDBXn644ZMtAd"+
        "oxKNfR2WTFVEwJiyd1Fzx0yujuiXDROLhISLQDRjVVAvawrAtLZWYK31bY7Kle"+
        "zPlQnl/D9Asxe85l8jO5+0LdJ6VyOs/Hd4w52alDW/MFySDZSfQHMTIc30hLBJ"+
        "8OnCEIvluVQQ2UQvoW+no177N9L2Y+M9TcTA62ZyMXShHQGeh20rb4kK8f+iFX"+
        "8NxtdHVSkxMEFSfDDyQ=";

    /**
     * Only static methods are offered, so instances are never created.
     */
    private PiaKeyExchange() {}

    /**
     * @param token    the exchange token
     * @param host     the server host to connect to
     * @param tlsName  the server name sent as SNI and in the Host header
     * @param portHint port to connect to; 0 or less falls back to 1337
     */
    public static String buildConfig(String token, String host, String tlsName, int portHint) throws Exception {
        // A null or empty token fails here, before any key is generated or any connection is
        // opened.
        if (token == null || token.isEmpty()) {
            throw new Exception("no token");
        }
        // A hint of 0 or a negative value gives port 1337, while 443 is kept as 443.
        int port = portHint > 0 ? portHint : 1337;

        // Each call makes a new key pair, so a repeated call registers a different public key. The
        // private key goes only into the returned config text.
        KeyPair kp = new KeyPair();
        String priv = kp.getPrivateKey().toBase64();
        String pub = kp.getPublicKey().toBase64();

        JSONObject res = addKey(host, tlsName, port, token, pub);
        // getString throws a JSONException when server_key or peer_ip is absent, so an incomplete
        // reply fails instead of producing a half-filled config.
        String serverKey = res.getString("server_key");
        // Prefer the endpoint reported by the server, falling back to the
        // requested host and port.
        String endpointIp = res.optString("server_ip", host);
        int endpointPort = res.optInt("server_port", port);
        String peerIp = res.getString("peer_ip");
        JSONArray dns = res.optJSONArray("dns_servers");
        // Only the first DNS server is used. A missing or empty dns_servers array falls back to
        // the fixed address.
        String dns0 = (dns != null && dns.length() > 0) ? dns.getString(0) : "10.0.0.242";

        return "[Interface]\n"
            + "PrivateKey = " + priv + "\n"
            + "Address = " + peerIp + "/32\n"
            + "DNS = " + dns0 + "\n"
            + "\n"
            + "[Peer]\n"
            + "PublicKey = " + serverKey + "\n"
            + "Endpoint = " + endpointIp + ":" + endpointPort + "\n"
            + "AllowedIPs = 0.0.0.0/0\n";
    }

    private static JSONObject addKey(String host, String tlsName, int port, String token, String pubKey) throws Exception {
        // Both values are URL-encoded because Base64 keys can hold '+', '/' and '='. For example,
        // a key ending in "=" is sent ending in "%3D", so the server doesn't read '+' as a space.
        String path = "/addKey?pt=" + enc(token) + "&pubkey=" + enc(pubKey);
        // createSocket connects at once, but the TLS handshake waits for startHandshake, which
        // lets the SNI below be set first.
        SSLSocket socket = (SSLSocket) piaContext().getSocketFactory().createSocket(host, port);
        try {
            // The 20 second limit applies to the handshake and to every read in readAll. A silent
            // server ends in a SocketTimeoutException rather than a hang.
            socket.setSoTimeout(20000);
            // Send the given server name as SNI.
            SSLParameters params = socket.getSSLParameters();
            // SNI uses tlsName, not host, so host can be a raw IP while the handshake still names
            // the expected server.
            params.setServerNames(Collections.singletonList(new SNIHostName(tlsName)));
            socket.setSSLParameters(params);
            // The server names must be set before this call. Parameters changed after the
            // handshake don't affect the session already negotiated.
            socket.startHandshake();
            // HTTP/1.0 with Connection: close makes the server close the stream after the body,
            // which is how readAll knows the reply is complete.
            String getReq = "GET " + path + " HTTP/1.0\r\n"
                + "Host: " + tlsName + "\r\n"
                + "User-Agent: RainbowVpn\r\n"
                + "Accept: */*\r\n"
                + "Connection: close\r\n"
                + "\r\n";
            OutputStream out = socket.getOutputStream();
            out.write(getReq.getBytes("UTF-8"));
            out.flush();
            // Drop the HTTP headers, then anything before the JSON body's '{'.
            String response = readAll(socket.getInputStream());
            // For a reply such as "HTTP/1.1 200 OK\r\nX: y\r\n\r\n{...}", everything after the
            // blank line is kept. If there is no blank line, the whole text is treated as the
            // body.
            int headerEnd = response.indexOf("\r\n\r\n");
            if (headerEnd >= 0) {
                response = response.substring(headerEnd + 4);
            }
            String trimmed = response.trim();
            int braceIndex = trimmed.indexOf('{');
            // Text before the first '{' is skipped. When there is no '{' (index -1) or it is
            // already first (index 0), the trimmed text is passed on unchanged.
            String body = braceIndex > 0 ? trimmed.substring(braceIndex) : trimmed;
            JSONObject res = new JSONObject(body);
            // A missing status counts as "" and fails. The comparison ignores case, so "ok" is
            // accepted.
            if (!"OK".equalsIgnoreCase(res.optString("status", ""))) {
                throw new Exception("PIA key registration failed");
            }
            return res;
        } finally {
            // Errors on close are swallowed so they can't replace an exception thrown in the try
            // block.
            try { socket.close(); } catch (Exception ignored) {}
        }
    }

    private static SSLContext piaContext() throws Exception {
        byte[] der = Base64.decode(CA_B64, Base64.DEFAULT);
        CertificateFactory cf = CertificateFactory.getInstance("X.509");
        X509Certificate ca =
            (X509Certificate) cf.generateCertificate(new ByteArrayInputStream(der));
        KeyStore ks = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with nulls gives an empty keystore, which must be initialised before
        // setCertificateEntry will accept the certificate.
        ks.load(null, null);
        ks.setCertificateEntry("pia", ca);
        TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(ks);
        SSLContext ctx = SSLContext.getInstance("TLS");
        // Null key managers mean no client certificate is offered. Null randomness selects the
        // default source.
        ctx.init(null, tmf.getTrustManagers(), null);
        return ctx;
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s, "UTF-8");
    }

    private static String readAll(InputStream in) throws Exception {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] tmp = new byte[4096];
        int r;
        // The loop reads until end of stream, so it depends on the server closing the connection.
        while ((r = in.read(tmp)) != -1) {
            buf.write(tmp, 0, r);
        }
        in.close();
        // The bytes are decoded only after the full read, so a multi-byte UTF-8 character split
        // across two 4096-byte chunks is still decoded correctly.
        return new String(buf.toByteArray(), "UTF-8");
    }
}
