/*
 * Tests the RequestLine and HttpHeaders helpers on OkHttp requests and responses built in memory,
 * so no network is used. The first test covers how the request line's target depends on proxy type
 * and scheme. The second covers Content-Length parsing, when a response has a body, integer
 * clamping and scanning.
 */
package app.http.bridge;

import static org.junit.Assert.assertEquals;

import java.net.Proxy;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Protocol;
import okhttp3.Request;
import okhttp3.Response;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HttpBridgeTest {

    @Test
    public void requestLineUsesPathOrAbsoluteForm() {
        Request get = new Request.Builder().url("http://localhost:8080/api/v1/devices?id=7&on=1").build();
        // A direct connection uses the origin form, path plus query.
        assertEquals("GET /api/v1/devices?id=7&on=1 HTTP/1.1", RequestLine.buildRequestLine(get, Proxy.Type.DIRECT));
        // A plain HTTP proxy needs the absolute URL.
        assertEquals("GET http://localhost:8080/api/v1/devices?id=7&on=1 HTTP/1.1",
                RequestLine.buildRequestLine(get, Proxy.Type.HTTP));
        Request https = new Request.Builder().url("https://localhost/login").post(
                okhttp3.RequestBody.create(null, new byte[0])).build();
        // For https the path form is kept even through an HTTP proxy, since such requests travel
        // through a CONNECT tunnel.
        assertEquals("POST /login HTTP/1.1", RequestLine.buildRequestLine(https, Proxy.Type.HTTP));
        // An empty path becomes "/".
        assertEquals("/", RequestLine.requestPath(HttpUrl.get("http://localhost")));
    }

    /**
     * Response.Builder needs a request, protocol, code and message; only the method, code and
     * headers matter to hasBody.
     */
    private static Response response(String method, int code, String... headers) {
        return new Response.Builder().request(new Request.Builder().url("http://localhost/").method(method, null).build())
                .protocol(Protocol.HTTP_1_1).code(code).message("x").headers(Headers.of(headers)).build();
    }

    @Test
    public void headersDecideLengthAndBody() {
        assertEquals(42, HttpHeaders.parseContentLength(Headers.of("Content-Length", "42")));
        // A value that is not a number gives -1 rather than an exception.
        assertEquals(-1, HttpHeaders.parseContentLength(Headers.of("Content-Length", "many")));
        // A plain GET 200 counts as having a body even with no length header.
        assertEquals(true, HttpHeaders.hasBody(response("GET", 200)));
        // HEAD never has a body, whatever Content-Length says.
        assertEquals(false, HttpHeaders.hasBody(response("HEAD", 200, "Content-Length", "5")));
        assertEquals(false, HttpHeaders.hasBody(response("GET", 204)));
        // A 304 with chunked Transfer-Encoding still counts as having a body.
        assertEquals(true, HttpHeaders.hasBody(response("GET", 304, "Transfer-Encoding", "chunked")));
        // Too large for an int clamps to Integer.MAX_VALUE; a negative value clamps to 0; a
        // non-number returns the default, 1.
        assertEquals(Integer.MAX_VALUE, HttpHeaders.parseIntClamped("99999999999", 1));
        assertEquals(0, HttpHeaders.parseIntClamped("-5", 1));
        assertEquals(1, HttpHeaders.parseIntClamped("max-age", 1));
        // Returns the index of the first character found in "=,": in "max-age=60" that is '=' at
        // index 7.
        assertEquals(7, HttpHeaders.skipUntil("max-age=60", 0, "=,"));
    }
}
