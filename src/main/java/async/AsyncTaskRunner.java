/*
 * Wraps a stream without subscribing to it: the subscription work runs on the I/O pool, and items,
 * errors and completion arrive on the main thread.
 */
package async;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs a stream's work on the I/O pool and hands its results back on the Android main thread.
 */
public class AsyncTaskRunner {

    public static <T> Observable<T> run(Observable<T> observable) {
        return observable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
