/*
 * Runs OkHttpStack against a local JDK HttpServer that records each request, checking method
 * mapping, header cleanup and the Apache HttpResponse built from the reply. Further tests cover
 * the IOException for an unknown method code or a null shared client, and HttpsSupportStack's
 * client with its pins, DNS and proxy. The shared statics are restored after use: the holder's
 * client in finally and the pin list in stop.
 */
package app.http2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;

import android.util.Pair;

import com.sun.net.httpserver.HttpServer;

import org.apache.http.HttpResponse;
import org.apache.http.util.EntityUtils;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import app.client.HttpClientHolder;
import app.network.HttpRequest;
import okhttp3.Dns;
import okhttp3.OkHttpClient;

@RunWith(RobolectricTestRunner.class)
public class OkHttpStackTest {

    HttpServer server;
    /**
     * The server's handler fills this for the latest request: method, body, and each header's
     * first value under its lowercased name. Keys are overwritten between requests, not cleared.
     */
    final Map<String, String> seen = new HashMap<>();

    @Before
    public void startServer() throws IOException {
        // Port 0 lets the OS pick a free loopback port, which url reads back through getAddress.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            seen.put("method", exchange.getRequestMethod());
            seen.put("body", new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            exchange.getRequestHeaders().forEach((k, v) -> seen.put(k.toLowerCase(), v.get(0)));
            byte[] reply = "hi".getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", "text/plain");
            exchange.getResponseHeaders().set("X-Reply", "yes");
            // A fixed 201 with a two-byte body, so status, reason and entity can be checked
            // exactly.
            exchange.sendResponseHeaders(201, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
    }

    @After
    public void stop() {
        server.stop(0);
        // certificatePinners is static, so pins added by one test are dropped before the next.
        HttpsSupportStack.certificatePinners.clear();
    }

    static HttpRequest<Void> request(int method, String url, Map<String, String> headers) {
        return new HttpRequest<Void>() {
            public Map<String, String> headers() { return headers; }
            public String url() { return url; }
            // Method codes as these tests use them: 0 is GET with no body, 1 POST, 3 DELETE. Every
            // non-zero code sends "payload".
            public byte[] body() { return method == 0 ? null : "payload".getBytes(StandardCharsets.UTF_8); }
            public String bodyContentType() { return "text/plain"; }
            public int method() { return method; }
        };
    }

    String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/call";
    }

    @Test
    public void postAndGetReachTheServerAndComeBackAsHttpResponses() throws Exception {
        Map<String, String> headers = new HashMap<>();
        // Names and values are trimmed, so " X-Name " becomes X-Name. The extra map given to
        // performRequest then replaces it, so the server sees "extra".
        headers.put(" X-Name ", " mine ");
        headers.put("X-Kept", " caf\u00e9 ");
        HttpResponse response = new OkHttpStack().performRequest(request(1, url(), headers),
                Collections.singletonMap("X-Name", "extra"));
        assertEquals("POST", seen.get("method"));
        assertEquals("payload", seen.get("body"));
        assertEquals("extra", seen.get("x-name"));
        // With the spaces trimmed, the server receives the literal text backslash-u00e9 in place
        // of é.
        assertEquals("caf\\u00e9", seen.get("x-kept"));
        assertEquals(201, response.getStatusLine().getStatusCode());
        // The reason phrase comes from the server's status line for 201.
        assertEquals("Created", response.getStatusLine().getReasonPhrase());
        assertEquals("text/plain", response.getEntity().getContentType().getValue());
        assertEquals("hi", EntityUtils.toString(response.getEntity()));
        assertEquals("yes", response.getFirstHeader("X-Reply").getValue());
        // Response headers come only from the reply, never from the request.
        assertNull(response.getFirstHeader(" X-Name "));

        new OkHttpStack().performRequest(request(0, url(), Collections.emptyMap()), Collections.emptyMap());
        assertEquals("GET", seen.get("method"));
        new OkHttpStack().performRequest(request(3, url(), Collections.emptyMap()), Collections.emptyMap());
        assertEquals("DELETE", seen.get("method"));
    }

    @Test
    public void unknownMethodAndMissingClientThrow() {
        // Method code 5 has no mapping and fails with IOException.
        assertThrows(IOException.class, () -> new OkHttpStack().performRequest(
                request(5, url(), Collections.emptyMap()), Collections.emptyMap()));
        OkHttpClient client = HttpClientHolder.okHttpClient;
        HttpClientHolder.okHttpClient = null;
        try {
            // With no shared client the call fails before sending, so the server records nothing.
            assertThrows(IOException.class, () -> new OkHttpStack().performRequest(
                    request(1, url(), Collections.emptyMap()), Collections.emptyMap()));
            assertNull(seen.get("method"));
        } finally {
            HttpClientHolder.okHttpClient = client;
        }
    }

    @Test
    public void supportStackClientTakesPinsDnsAndNoProxy() throws Exception {
        // The pinner is built from this static list when HttpsSupportStack is constructed.
        HttpsSupportStack.certificatePinners.add(
                new Pair<>("pinned.test", "sha256/AAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAAA="));
        // Resolves rpc.test to loopback and passes every other host to the system resolver.
        Dns dns = host -> "rpc.test".equals(host)
                ? Collections.singletonList(InetAddress.getLoopbackAddress()) : Dns.SYSTEM.lookup(host);
        OkHttpClient client = new HttpsSupportStack(dns, null).getOkHttpClient();
        assertSame(Proxy.NO_PROXY, client.proxy());
        assertSame(dns, client.dns());

        TrustManagerFactory trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        trust.init((KeyStore) null);
        // Any certificate from the platform's default trust store serves as the peer chain. check
        // throws for the pinned host and passes for a host with no pin.
        Certificate cert = ((X509TrustManager) trust.getTrustManagers()[0]).getAcceptedIssuers()[0];
        assertThrows(SSLPeerUnverifiedException.class,
                () -> client.certificatePinner().check("pinned.test", Collections.singletonList(cert)));
        client.certificatePinner().check("other.test", Collections.singletonList(cert));
        // OkHttp accepts only sha1/ and sha256/ pins, so an md5/ entry makes construction throw
        // IllegalArgumentException.
        HttpsSupportStack.certificatePinners.add(new Pair<>("bad.test", "md5/AAAA"));
        assertThrows(IllegalArgumentException.class, () -> new HttpsSupportStack(dns, null));

        OkHttpClient before = HttpClientHolder.okHttpClient;
        HttpClientHolder.okHttpClient = client;
        try {
            // rpc.test resolves only through the custom Dns, so a successful GET shows OkHttpStack
            // used the client placed in HttpClientHolder.
            new OkHttpStack().performRequest(request(0, "http://rpc.test:" + server.getAddress().getPort() + "/",
                    Collections.emptyMap()), Collections.emptyMap());
            assertEquals("GET", seen.get("method"));
        } finally {
            HttpClientHolder.okHttpClient = before;
        }
    }
}
