package app.scene;

import async.AsyncTaskRunner;

import io.reactivex.Observable;

public class ApiResult<T> {

    private T data;

    private int errorCode = -99;

    private String errorMessage = "";

    public ApiResult () {
        this.errorCode = -99;
        this.errorMessage = "No error message";
    }

    /**
     * Stores the failure; errorCode keeps whatever the caller passes, including 0.
     */
    public void setError(int errorCode, String errorMessage) {
        this.errorMessage = errorMessage;
        this.errorCode = errorCode;
    }

    /**
     * Setting data marks success by forcing errorCode to 0.
     */
    public void setData(T data) {
        this.data = data;
        this.errorCode = 0;
    }

    /**
     * Runs a service call on the I/O pool and delivers its result on the main thread.
     */
    public static <R> Observable<R> wrap(Observable<R> observable) {
        return AsyncTaskRunner.run(observable);
    }
}
