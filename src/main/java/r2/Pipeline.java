/*
 * Wraps a source in an Observable whose subscribe work runs on the io scheduler and whose
 * emissions are delivered on the Android main thread.
 */
package r2;

import io.reactivex.Observable;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

/**
 * Runs blocking work as an Observable on a background thread and hands its results to the main
 * thread, where the callers' screens take them.
 */
public final class Pipeline {
    private Pipeline() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static Observable create(ObservableOnSubscribe source) {
        // Nothing runs until someone subscribes, and each subscription runs the source again.
        return Observable.create(source).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }
}
