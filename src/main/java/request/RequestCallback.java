/*
 * The callback that a Starter completes to release the wait in execute.
 */
package request;

/**
 * Completes a {@link BlockingRequest} once; later completions are ignored.
 */
public interface RequestCallback<T> {
    void complete(T value);

    boolean isCompleted();
}
