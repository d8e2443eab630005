/*
 * Basic queue contract. poll is the only member declared to throw IOException.
 */
package app.queue;

import java.io.IOException;

public interface Queue<T> {
    boolean offer(T value);
    T poll() throws IOException;
    boolean isEmpty();
    void clear();
}
