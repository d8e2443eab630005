/*
 * Adds getValueAt to Queue, which reads an int by index. No bounds rule is declared here.
 */
package app.queue;

public interface IndexedQueue<T> extends Queue<T> {
    int getValueAt(int index);
}
