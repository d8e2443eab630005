package app.http.bridge;

import java.net.ProtocolException;

import okhttp3.ResponseBody;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.ConnectionShutdownException;
import okhttp3.internal.http2.StreamResetException;

import okio.Sink;

/** An HTTP stream. This encodes outgoing requests and decodes incoming responses. */
public interface HttpStream {

  /** Returns a sink for the request body. */
  Sink createRequestBody(Request request, long contentLength);

  /** Writes the request headers. */
  void writeRequestHeaders(Request request) throws ConnectionShutdownException;

  /** Flush the request to the underlying socket. */
  void flushRequest();

  /** Finishes writing the request. */
  void finishRequest();

  /**
   * Returns the response body.
   */
  ResponseBody openResponseBody(Response response);

  /**
   * Read and return response headers.
   */
  Response.Builder readResponseHeaders(boolean expectContinue) throws ProtocolException, StreamResetException;


  /**
   * Cancel this stream.
   */
  void cancel();
}
