/*
 * Runs an OkHttp client whose PersistentCookieJar pairs a SetCookieCache with the app's "cookies"
 * SharedPreferences against a loopback server. /login sets a session cookie plus a second cookie
 * with Max-Age=0. /me echoes the Cookie header it received, or the text null when there was none.
 * The tests log in, then call /me to see which cookies are sent. They do this through the same
 * jar, through a new jar over the same preferences, and after clearAll.
 */
package app.support;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.content.SharedPreferences;

import com.franmontiel.persistentcookiejar.cache.SetCookieCache;
import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The academic system keeps its login in a session cookie; the jar must send it back. */
@RunWith(RobolectricTestRunner.class)
public class PersistentCookieJarTest {
    private HttpServer server;
    private String base;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/login", exchange -> {
            exchange.getResponseHeaders().add("Set-Cookie", "JSESSIONID=s1; Path=/");
            // A cookie that expires at once must be neither kept nor sent, so /me should see only
            // the session cookie.
            exchange.getResponseHeaders().add("Set-Cookie", "old=x; Path=/; Max-Age=0");
            // A length of -1 tells HttpServer the response has no body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.createContext("/me", exchange -> {
            String cookie = exchange.getRequestHeaders().getFirst("Cookie");
            // String.valueOf turns a missing header into the text null, which the clearAll test
            // compares against.
            byte[] body = String.valueOf(cookie).getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("cookies", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String get(OkHttpClient client, String url) throws Exception {
        try (Response response = client.newCall(new Request.Builder().url(url).build()).execute()) {
            return response.body().string();
        }
    }

    private OkHttpClient client() {
        // Each call builds a new in-memory cache, so any cookie this client sends must come from
        // prefs.
        return new OkHttpClient.Builder().cookieJar(new PersistentCookieJar(new SetCookieCache(), prefs)).build();
    }

    @Test
    public void theSessionCookieIsSentBackAndOutlivesTheJar() throws Exception {
        OkHttpClient client = client();
        get(client, base + "/login");
        // Only name=value is sent back, without the Path attribute.
        assertEquals("JSESSIONID=s1", get(client, base + "/me"));
        // A new jar over the same preferences, as after a restart of the app.
        assertEquals("JSESSIONID=s1", get(client(), base + "/me"));
    }

    @Test
    public void clearAllEndsTheSession() throws Exception {
        PersistentCookieJar jar = new PersistentCookieJar(new SetCookieCache(), prefs);
        OkHttpClient client = new OkHttpClient.Builder().cookieJar(jar).build();
        get(client, base + "/login");
        // clearAll must empty both the cache and the preferences: neither the same client nor a
        // new jar over prefs may send a cookie afterwards.
        jar.clearAll();
        assertEquals("null", get(client, base + "/me"));
        assertEquals("null", get(client(), base + "/me"));
    }
}
