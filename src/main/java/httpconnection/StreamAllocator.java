/*
 * Pairs one connection with a one-way switch that stops it from taking new exchanges.
 */
package httpconnection;

import okhttp3.internal.connection.RealConnection;

/**
 * The connection a call's HTTP streams run on. Once {@link #noNewStreams()} is called the
 * connection takes no further exchanges.
 */
public final class StreamAllocator {
  private final RealConnection connection;
  private boolean noNewStreams;

  public StreamAllocator(RealConnection connection) {
    this.connection = connection;
  }

  public synchronized RealConnection connection() {
    return connection;
  }

  /** Forbids new streams on the connection of this allocation. */
  public void noNewStreams() {
    // The flag is set under the lock, so only the first call goes on to the connection, and that
    // call runs outside the lock; with a null connection only the flag is set.
    synchronized (this) {
      if (noNewStreams) return;
      noNewStreams = true;
    }
    if (connection != null) connection.noNewExchanges();
  }
}
