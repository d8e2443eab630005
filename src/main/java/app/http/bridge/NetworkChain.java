/*
 * Passes one request through a list of interceptors. Each step builds a new chain whose index
 * points one further along the list. The stream allocator, HTTP stream, connection, call and event
 * listener travel unchanged, so later interceptors can read them from the chain. Timeouts are kept
 * in milliseconds. The three with…Timeout methods return a copy with one value replaced and leave
 * this chain as it is.
 */
package app.http.bridge;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.TimeUnit;

import httpconnection.StreamAllocator;

import okhttp3.Call;
import okhttp3.Connection;
import okhttp3.EventListener;
import okhttp3.Interceptor;
import okhttp3.Request;
import okhttp3.Response;

/** An interceptor chain carrying the stream and the connection a call's request is sent on. */
public final class NetworkChain implements Interceptor.Chain {
  /**
   * One list is shared by every chain of a call; chains only index into it and never modify it.
   */
  private final List<Interceptor> interceptors;
  private final StreamAllocator streamAllocation;
  private final HttpStream httpStream;
  private final Connection connection;
  /**
   * Position of the interceptor that proceed calls next; the chain handed to that interceptor
   * carries index + 1.
   */
  private final int index;
  private final Request request;
  private final Call call;
  private final EventListener eventListener;
  private final int connectTimeout;
  private final int readTimeout;
  private final int writeTimeout;

  public NetworkChain(List<Interceptor> interceptors, StreamAllocator streamAllocation,
      HttpStream httpStream, Connection connection, int index, Request request, Call call,
      EventListener eventListener, int connectTimeout, int readTimeout, int writeTimeout) {
    this.interceptors = interceptors;
    this.streamAllocation = streamAllocation;
    this.httpStream = httpStream;
    this.connection = connection;
    this.index = index;
    this.request = request;
    this.call = call;
    this.eventListener = eventListener;
    this.connectTimeout = connectTimeout;
    this.readTimeout = readTimeout;
    this.writeTimeout = writeTimeout;
  }

  public HttpStream httpStream() {
    return httpStream;
  }

  public StreamAllocator streamAllocation() {
    return streamAllocation;
  }

  public EventListener eventListener() {
    return eventListener;
  }

  @Override public Connection connection() {
    return connection;
  }

  @Override public Request request() {
    return request;
  }

  @Override public Call call() {
    return call;
  }

  @Override public int connectTimeoutMillis() {
    return connectTimeout;
  }

  @Override public int readTimeoutMillis() {
    return readTimeout;
  }

  @Override public int writeTimeoutMillis() {
    return writeTimeout;
  }

  /**
   * The timeout is converted to milliseconds and cast to int; every other field is copied over as
   * it is.
   */
  @Override public Interceptor.Chain withConnectTimeout(int timeout, TimeUnit unit) {
    return new NetworkChain(interceptors, streamAllocation, httpStream, connection, index, request,
        call, eventListener, (int) unit.toMillis(timeout), readTimeout, writeTimeout);
  }

  @Override public Interceptor.Chain withReadTimeout(int timeout, TimeUnit unit) {
    return new NetworkChain(interceptors, streamAllocation, httpStream, connection, index, request,
        call, eventListener, connectTimeout, (int) unit.toMillis(timeout), writeTimeout);
  }

  @Override public Interceptor.Chain withWriteTimeout(int timeout, TimeUnit unit) {
    return new NetworkChain(interceptors, streamAllocation, httpStream, connection, index, request,
        call, eventListener, connectTimeout, readTimeout, (int) unit.toMillis(timeout));
  }

  /** Hands {@code request} to the interceptor at this chain's index. */
  @Override public Response proceed(Request request) throws IOException {
    // The index reaches the list size when the last interceptor calls proceed instead of returning
    // a response. For example, with three interceptors the chain at index 3 has nothing left to
    // call.
    if (index >= interceptors.size()) throw new AssertionError("no interceptor left");
    // The next chain carries the request passed in here, which may differ from this chain's own
    // request, so an interceptor can hand a rewritten request down the list.
    NetworkChain next = new NetworkChain(interceptors, streamAllocation, httpStream, connection,
        index + 1, request, call, eventListener, connectTimeout, readTimeout, writeTimeout);
    Interceptor interceptor = interceptors.get(index);
    Response response = interceptor.intercept(next);
    // A null response is stopped here with the interceptor named in the message, so earlier
    // interceptors never receive it.
    if (response == null) {
      throw new NullPointerException("interceptor " + interceptor + " returned null");
    }
    return response;
  }
}
