/*
 * Stand-in for DSBridge's wendu.dsbridge.CompletionHandler (DSBridge-Android is not served here):
 * the handle an asynchronous JavaScript-callable method answers through. A small working
 * replacement used with DWebView.
 */
package wendu.dsbridge;

public interface CompletionHandler<T> {
    /** Sends the final result to the page and ends the call. */
    void complete(T retValue);

    /** Ends the call without a result. */
    void complete();

    /** Sends an intermediate result to the page; the call stays open. */
    void setProgressData(T value);
}
