/*
 * Checks that RxHttp's asResult turns replies from a loopback HttpServer into APIResult objects or
 * failures. Before each test, a server on a free loopback port gets one fixed reply per path. The
 * helper post sends a form with contentId=7 to a path and blocks for the first emitted value, so
 * every test reads a finished result. Well-formed replies must keep their code, message, data and
 * the requested URL. A non-JSON page or an HTTP error status must surface as a ParseException with
 * error code "-1".
 */
package app.support;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.sun.net.httpserver.HttpServer;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import rxhttp.RxHttp;
import rxhttp.wrapper.exception.ParseException;
import xyz.alvomex.wuster.bean.APIResult;

/** The {code,msg,data} replies as RxHttp's asResult hands them to ApiResultConverter. */
@RunWith(RobolectricTestRunner.class)
public class ApiResultConverterTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick any free port, so no fixed port can clash; a backlog of 0
        // leaves the queue length to the system default.
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        reply("/like", 200, "{\"code\":0,\"msg\":\"ok\",\"data\":{\"liked\":true}}");
        reply("/list", 200, "{\"code\":0,\"msg\":\"ok\",\"data\":[1,2]}");
        // A refusal comes with HTTP 200, a negative code and null data, and must still parse into
        // a result rather than an error.
        reply("/login", 200, "{\"code\":-23,\"msg\":\"教务密码错误\",\"data\":null}");
        // An HTML page with status 200 does not have the JSON shape and must fail as a parse
        // error.
        reply("/page", 200, "<html><body>维护中</body></html>");
        // Valid-looking JSON behind status 502 must still fail, so the status counts as well as
        // the body.
        reply("/down", 502, "{\"code\":0,\"msg\":\"ok\"}");
        server.start();
        // The expected result URL is this base plus the path, built from the port the system
        // picked.
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * Answers every request on the path with the fixed status and UTF-8 body; the length sent is
     * the byte count, which differs from the character count for the Chinese text.
     */
    private void reply(String path, int status, String body) {
        server.createContext(path, exchange -> {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, bytes.length);
            exchange.getResponseBody().write(bytes);
            exchange.close();
        });
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private APIResult post(String path) {
        // blockingFirst waits for the first emitted result; on failure the test expects the
        // ParseException as the cause of a RuntimeException.
        return RxHttp.postForm(base + path).add("contentId", 7).asResult(null).blockingFirst();
    }

    @Test
    public void aReplyBecomesAnApiResult() throws Exception {
        APIResult liked = post("/like");
        assertTrue(liked.isSuccessful());
        // An object under data is exposed as a parsed object whose fields can be read directly.
        assertTrue(liked.getData().getBoolean("liked"));
        assertEquals(base + "/like", liked.getUrl());

        // Data that is not an object stays text only.
        APIResult list = post("/list");
        assertNull(list.getData());
        assertEquals("[1,2]", list.getDataString());

        APIResult refused = post("/login");
        assertFalse(refused.isSuccessful());
        assertEquals(-23, refused.getCode());
        assertEquals("教务密码错误", refused.getMsg());
        // A null data field gives a null string, not the text null.
        assertNull(refused.getDataString());
    }

    @Test
    public void aBodyThatIsNotTheJsonShapeOrAnHttpErrorFails() {
        // Each failure kind has its own message, and the exact text is compared.
        assertParseError("/page", "解析失败");
        assertParseError("/down", "网络错误");
    }

    private void assertParseError(String path, String message) {
        try {
            post(path);
            // fail throws an AssertionError, which is an Error and so passes the RuntimeException
            // catch below, failing the test.
            fail(path + " gave a result");
        } catch (RuntimeException e) {
            // If the cause is not a ParseException, this cast throws ClassCastException, which
            // also fails the test.
            ParseException cause = (ParseException) e.getCause();
            assertEquals("-1", cause.getErrorCode());
            assertEquals(message, cause.getMessage());
        }
    }
}
