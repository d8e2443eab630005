package app.http.bridge;

import java.net.Proxy;

import okhttp3.HttpUrl;
import okhttp3.Request;

/** Builds HTTP/1.1 request lines. */
public final class RequestLine {

  /**
   * Returns the request status line, like "GET / HTTP/1.1".
   */
  public static String buildRequestLine(Request request, Proxy.Type proxyType) {
    StringBuilder result = new StringBuilder();
    result.append(request.method());
    result.append(' ');
    if (useAbsoluteForm(request, proxyType)) {
      result.append(request.url());
    } else {
      result.append(requestPath(request.url()));
    }
    result.append(" HTTP/1.1");
    return result.toString();
  }

  /**
   * Returns true if the request line should contain the full URL with host and port (like "GET
   * http://android.com/foo HTTP/1.1") or only the path (like "GET /foo HTTP/1.1").
   */
  private static boolean useAbsoluteForm(Request request, Proxy.Type proxyType) {
    // The absolute form is used only with an HTTP proxy and only when request.isHttps() is false. Every
    // other case sends the path form.
    return !request.isHttps() && proxyType == Proxy.Type.HTTP;
  }

  public static String requestPath(HttpUrl url) {
    String path = url.encodedPath();
    String query = url.encodedQuery();
    // For example, path "/a" with query "x=1" gives "/a?x=1". A null query adds no "?", but an
    // empty one does.
    return query != null ? (path + '?' + query) : path;
  }
}
