package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * A server that cannot read the encrypted form answers without "encrypted: 1"; the interceptor
 * then sends the same form again in plain.
 */
@RunWith(RobolectricTestRunner.class)
public class EncryptionInterceptorTest {
    private HttpServer server;
    private int port;
    /**
     * Requests in arrival order, each as the header value (null when absent) and the body text.
     * The list is guarded by its own lock because the handler runs on the server's thread.
     */
    private final List<String[]> seen = new ArrayList<>();

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", exchange -> {
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = exchange.getRequestBody()) {
                // The whole body is read before replying, so the recorded text is complete.
                in.transferTo(body);
            }
            synchronized (seen) {
                seen.add(new String[]{exchange.getRequestHeaders().getFirst("encrypted"),
                        body.toString(StandardCharsets.UTF_8)});
            }
            // The reply never carries encrypted: 1, which is what makes a trusted-host request go
            // out twice.
            byte[] reply = "{\"code\":0,\"msg\":\"ok\"}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, reply.length);
            exchange.getResponseBody().write(reply);
            exchange.close();
        });
        server.start();
        port = server.getAddress().getPort();
        EncryptionInterceptor.trustedHosts.add("127.0.0.1");
    }

    @After
    public void stopServer() {
        server.stop(0);
        // Removing the entry restores the shared set for any later test.
        EncryptionInterceptor.trustedHosts.remove("127.0.0.1");
    }

    private String post(String host) throws Exception {
        OkHttpClient client = new OkHttpClient.Builder().addInterceptor(new EncryptionInterceptor()).build();
        // The path is fixed; only the host changes between tests, and the host decides whether
        // encryption applies.
        Request request = new Request.Builder().url("http://" + host + ":" + port + "/community/like")
                .post(new FormBody.Builder().add("contentId", "7").build()).build();
        try (Response response = client.newCall(request).execute()) {
            return response.body().string();
        }
    }

    @Test
    public void aReplyWithoutEncryptedOneIsAskedForAgainInPlain() throws Exception {
        // The caller gets an ordinary body even though two requests went out.
        assertEquals("{\"code\":0,\"msg\":\"ok\"}", post("127.0.0.1"));
        assertEquals(2, seen.size());
        assertEquals("1", seen.get(0)[0]);
        // The encrypted body carries the form only inside data, so the plain field name must not
        // appear in it.
        assertTrue(seen.get(0)[1].startsWith("data="));
        assertFalse(seen.get(0)[1].contains("contentId"));
        // The retry drops the header and sends the original form unchanged.
        assertNull(seen.get(1)[0]);
        assertEquals("contentId=7", seen.get(1)[1]);
    }

    @Test
    public void otherHostsGoOutOnceAsTheyAre() throws Exception {
        post("localhost");
        // localhost is not in trustedHosts, so one unmarked plain request is expected.
        assertEquals(1, seen.size());
        assertNull(seen.get(0)[0]);
        assertEquals("contentId=7", seen.get(0)[1]);
    }
}
