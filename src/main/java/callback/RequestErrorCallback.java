/*
 * Lets subscribers deal with a single error type: accept maps any Throwable onto a
 * RequestErrorException and hands it to onError.
 */
package callback;

import com.welrerio.wifi.WebService.NewHttp.RequestErrorException;

import java.io.IOException;

import io.reactivex.functions.Consumer;

/**
 * Error half of a request subscription: whatever the stream fails with reaches {@link #onError}
 * as a RequestErrorException. A RequestErrorException passes through as it is; an I/O failure
 * becomes code -1 (no connection) and any other failure code -99 (unknown error).
 */
public abstract class RequestErrorCallback implements Consumer<Throwable> {

    @Override
    public void accept(Throwable throwable) {
        RequestErrorException error;
        if (throwable instanceof RequestErrorException) {
            error = (RequestErrorException) throwable;
        } else {
            // For example, a socket timeout (an IOException) gives -1, and a NullPointerException
            // with no message gives -99 with its toString() as the message.
            int code = throwable instanceof IOException ? -1 : -99;
            String message = throwable.getMessage() != null ? throwable.getMessage() : throwable.toString();
            error = new RequestErrorException(code, message);
            // Keeps the original failure as the cause for stack traces.
            error.initCause(throwable);
        }
        onError(error);
    }

    public abstract void onError(RequestErrorException error);
}
