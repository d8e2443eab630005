/*
 * Serves a response body from a given source, with its length and media type fixed at
 * construction.
 */
package app.http.bridge;

import okhttp3.MediaType;
import okhttp3.ResponseBody;

import okio.BufferedSource;

public final class ResponseBodyWrapper extends ResponseBody {
  private final String contentType;
  private final long contentLength;
  private final BufferedSource bodySource;

  public ResponseBodyWrapper(String contentType,
                        long contentLength,
                        BufferedSource source) {
    this.contentType = contentType;
    this.contentLength = contentLength;
    this.bodySource = source;
  }

  @Override
  public long contentLength() {
    return contentLength;
  }

  @Override
  public MediaType contentType() {
    // The string is parsed again on each call, and a null content type stays null.
    return contentType != null ? MediaType.parse(contentType) : null;
  }

  @Override
  public BufferedSource source() {
    return bodySource;
  }
}
