/*
 * The final network step of the interceptor chain: it writes the request headers, optionally the
 * request body, then reads the response headers and attaches a body read from the same HttpStream.
 * The chain must be a NetworkChain, which supplies the stream, the stream allocator, the
 * connection and the event listener shared across the exchange. Event-listener callbacks bracket
 * each phase in the order the bytes move. An `Expect: 100-continue` request may end before its
 * body is sent if the server answers with something other than 100 Continue.
 */
package app.http.bridge;

import java.io.IOException;
import java.net.ProtocolException;

import okhttp3.internal.connection.RealConnection;
import httpconnection.StreamAllocator;

import okhttp3.internal.Util;
import okhttp3.internal.http.HttpMethod;

import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

import okio.Buffer;
import okio.BufferedSink;
import okio.ForwardingSink;
import okio.Okio;
import okio.Sink;

/**
 * Makes the network call to the server.
 */
public final class NetworkCallInterceptor implements Interceptor {
  /**
   * When true, a 101 Switching Protocols response gets an empty body instead of one read from the
   * stream.
   */
  private final boolean forWebSocket;

  public NetworkCallInterceptor(boolean forWebSocket) {
    this.forWebSocket = forWebSocket;
  }

  @Override public Response intercept(Interceptor.Chain chain) throws IOException {
    // Throws ClassCastException if another Chain implementation reaches this interceptor.
    NetworkChain realChain = (NetworkChain) chain;
    HttpStream httpStream = realChain.httpStream();
    StreamAllocator streamAllocation = realChain.streamAllocation();
    RealConnection connection = (RealConnection) realChain.connection();
    Request request = realChain.request();

    // Taken before the headers are written, so the recorded send time covers the whole request.
    long sentRequestMillis = System.currentTimeMillis();

    realChain.eventListener().requestHeadersStart(realChain.call());
    httpStream.writeRequestHeaders(request);
    realChain.eventListener().requestHeadersEnd(realChain.call(), request);

    Response.Builder responseBuilder = null;
    // A body is sent only when the method allows one and the request actually carries one;
    // otherwise only the headers go out.
    if (HttpMethod.permitsRequestBody(request.method()) && request.body() != null) {
      // If there's a "Expect: 100-continue" header on the request, wait for a "HTTP/1.1 100
      // Continue" response before transmitting the request body. If we don't get that, return
      // what we did get (such as a 4xx response) without ever transmitting the request body.
      if ("100-continue".equalsIgnoreCase(request.header("Expect"))) {
        // Flushing puts the headers on the wire before blocking, since the server cannot answer an
        // expectation it has not received.
        httpStream.flushRequest();
        realChain.eventListener().responseHeadersStart(realChain.call());
        responseBuilder = httpStream.readResponseHeaders(true);
      }

      // A null builder means no early response was taken, either because there was no Expect
      // header or because the server sent 100 Continue.
      if (responseBuilder == null) {
        // Write the request body if the "Expect: 100-continue" expectation was met.
        realChain.eventListener().requestBodyStart(realChain.call());
        long contentLength = request.body().contentLength();
        // Wrapping the stream sink lets requestBodyEnd report the exact byte count written.
        CountingSink requestBodyOut =
                new CountingSink(httpStream.createRequestBody(request, contentLength));
        BufferedSink bufferedRequestBody = Okio.buffer(requestBodyOut);
        request.body().writeTo(bufferedRequestBody);
        // Closing the buffer pushes any buffered bytes through the CountingSink before its count
        // is read.
        bufferedRequestBody.close();
        realChain.eventListener().requestBodyEnd(realChain.call(), requestBodyOut.bytesWritten);
      } else if (!connection.isMultiplexed()) {
        // The server answered before the body was sent. A connection that is not multiplexed is
        // therefore barred from carrying further streams.
        streamAllocation.noNewStreams();
      }
    }

    // Runs whether or not a body was written.
    httpStream.finishRequest();

    // Headers are read here unless they were already read during the 100-continue wait.
    if (responseBuilder == null) {
      realChain.eventListener().responseHeadersStart(realChain.call());
      responseBuilder = httpStream.readResponseHeaders(false);
    }

    Response response = responseBuilder
             .request(request)
             .handshake(streamAllocation.connection().handshake())
             .sentRequestAtMillis(sentRequestMillis)
             .receivedResponseAtMillis(System.currentTimeMillis())
             .build();

    int code = response.code();
    // Only one unexpected 100 is skipped; a second 100 would be returned as the response.
    if (code == 100) {
      // server sent a 100-continue even though we did not request one.
      // try again to read the actual response
      response = httpStream.readResponseHeaders(false)
             .request(request)
             .handshake(streamAllocation.connection().handshake())
             .sentRequestAtMillis(sentRequestMillis)
             .receivedResponseAtMillis(System.currentTimeMillis())
             .build();

      code = response.code();
    }

    realChain.eventListener().responseHeadersEnd(realChain.call(), response);

    if (forWebSocket && code == 101) {
      // Connection is upgrading: use an empty response body.
      response = response.newBuilder()
             .body(Util.EMPTY_RESPONSE)
             .build();
    } else {
      // Every other response, including a 101 when forWebSocket is false, reads its body from the
      // stream.
      response = response.newBuilder()
             .body(httpStream.openResponseBody(response))
             .build();
    }

    // `Connection: close` on either the request or the response stops the allocator from reusing
    // the connection.
    if ("close".equalsIgnoreCase(response.request().header("Connection"))
            || "close".equalsIgnoreCase(response.header("Connection"))) {
      streamAllocation.noNewStreams();
    }

    // An unknown length (-1) passes. For example, a 204 with `Content-Length: 5` throws "HTTP 204
    // had non-zero Content-Length: 5".
    if ((code == 204 || code == 205) && response.body().contentLength() > 0) {
      throw new ProtocolException(
              "HTTP " + code + " had non-zero Content-Length: " + response.body().contentLength());
    }

    return response;
  }

  static final class CountingSink extends ForwardingSink {
    long bytesWritten;

    CountingSink(Sink delegate) {
      super(delegate);
    }

    /**
     * The count grows only after the delegate write returns, so bytes from a write that throws are
     * not counted.
     */
    @Override public void write(Buffer source, long byteCount) throws IOException {
      super.write(source, byteCount);
      bytesWritten += byteCount;
    }
  }
}
