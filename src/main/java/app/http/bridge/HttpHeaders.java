package app.http.bridge;

import java.net.HttpURLConnection;
import java.util.List;

import okhttp3.Cookie;
import okhttp3.CookieJar;

import okhttp3.Headers;
import okhttp3.HttpUrl;
import okhttp3.Response;

import okio.ByteString;

/** Header parsing utilities. */
public final class HttpHeaders {
  private static final ByteString QUOTED_STRING_DELIMITERS = ByteString.encodeUtf8("\"\\");
  private static final ByteString TOKEN_DELIMITERS = ByteString.encodeUtf8("\t ,=");

  /** Parses the Content-Length header, or returns -1. */
  public static long parseContentLength(Headers headers) {
    // Returns -1 for a missing header or a non-numeric or overflowing value. A negative number
    // such as "-3" is returned as is.
    return parseLongOrMinusOne(headers.get("Content-Length"));
  }

  private static long parseLongOrMinusOne(String value) {
    if (value == null) return -1L;
    try {
      return Long.parseLong(value);
    } catch (NumberFormatException e) {
      return -1L;
    }
  }

  /**
   * Returns the Content-Length of {@code response}, or {@code -1} if the response does not
   * define the length of its response body.
   */
  public static long responseContentLength(Response response) {
    return parseContentLength(response.headers());
  }

  /** Returns true if the response must have a (possibly 0-length) body. */
  public static boolean hasBody(Response response) {
    // HEAD requests never yield a body regardless of the response headers.
    if (response.request().method().equals("HEAD")) {
      return false;
    }

    int responseCode = response.code();
    // 1xx, 204 and 304 responses have no body unless the headers say otherwise.
    if ((responseCode < 100
            || responseCode >= 200)
            && responseCode != HttpURLConnection.HTTP_NO_CONTENT
            && responseCode != HttpURLConnection.HTTP_NOT_MODIFIED) {
      return true;
    }

    // If the Content-Length or Transfer-Encoding headers disagree with the
    // response code, the response is malformed. For best compatibility, we
    // honor the headers.
    if (responseContentLength(response) != -1
            || "chunked".equalsIgnoreCase(response.header("Transfer-Encoding"))) {
      return true;
    }

    return false;
  }

  /**
   * Parses a non-negative int from a header value.
   *
   * @param defaultValue the value to return if the header value is not a valid number. Note that
   *                     zero will be used as minimum value if a negative number was present as a
   *                     header value.
   */
  public static int parseIntClamped(String value, int defaultValue) {
    // Long.parseLong(null) throws NumberFormatException, so a missing value also yields
    // defaultValue.
    long result;
    try {
      result = Long.parseLong(value);
    } catch (NumberFormatException e) {
      return defaultValue;
    }
    // clamping to our accepting range integers
    if (result > Integer.MAX_VALUE) {
      return Integer.MAX_VALUE;
    } else if (result < 0) {
      return 0;
    }
    return (int) result;
  }

  public static void saveCookies(CookieJar cookieJar, HttpUrl url, Headers headers) {
    // A NONE store skips cookie parsing entirely. An empty parse result saves nothing.
    if (cookieJar == CookieJar.NO_COOKIES) return;

    List<Cookie> cookies = Cookie.parseAll(url, headers);
    if (cookies.isEmpty()) return;

    cookieJar.saveFromResponse(url, cookies);
  }

  /** Skip all whitespace chars starting from {@code pos}. */
  public static int skipWhitespace(String input, int pos) {
    // Only spaces and tabs are skipped. A pos at or past the end is returned unchanged.
    for (; pos < input.length(); pos++) {
      char c = input.charAt(pos);
      if (c != ' ' && c != '\t') break;
    }
    return pos;
  }


  /**
   * Returns the index of the first character found in characters, or input.length() if none is.
   * For example, "a=b" from 0 with "=" gives 1.
   */
  public static int skipUntil(String input, int pos, String characters) {
    for (; pos < input.length(); pos++) {
      if (characters.indexOf(input.charAt(pos)) != -1) {
        break;
      }
    }
    return pos;
  }
}
