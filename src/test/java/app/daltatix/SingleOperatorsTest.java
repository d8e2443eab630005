/*
 * Exercises the app's Single operators (SingleCreate, OnErrorReturn, OnErrorResumeMap and
 * SingleToObservable) through RxJava test observers. The tests cover single delivery, null values,
 * error replacement, error side effects and disposal. One test installs a global RxJava error
 * handler, so resetPlugins restores the defaults after each test; otherwise that handler would
 * stay active for later tests in the same process.
 */
package app.daltatix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.exceptions.CompositeException;
import io.reactivex.rxjava3.observers.TestObserver;
import io.reactivex.rxjava3.plugins.RxJavaPlugins;
import io.reactivex.rxjava3.subjects.SingleSubject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SingleOperatorsTest {

    @After
    public void resetPlugins() {
        RxJavaPlugins.reset();
    }

    @Test
    public void createDeliversOnceAndReleasesItsResource() {
        List<Throwable> undelivered = new ArrayList<>();
        // Errors that reach an emitter after it has terminated cannot go to the observer and go to
        // this handler instead, so the test can count them.
        RxJavaPlugins.setErrorHandler(undelivered::add);
        boolean[] cancelled = {false};
        new SingleCreate<Integer>(e -> {
            e.setCancellable(() -> cancelled[0] = true);
            e.onSuccess(5);
            // Arrives after onSuccess, so the observer never sees it; it lands in undelivered,
            // which is why that list holds exactly one entry.
            e.onError(new IOException("late"));
        }).test().assertResult(5);
        // The cancellable registered on the emitter runs once the Single has delivered its value.
        assertTrue(cancelled[0]);
        assertEquals(1, undelivered.size());

        // A null success value is not emitted; the observer gets a NullPointerException instead.
        new SingleCreate<Integer>(e -> e.onSuccess(null)).test().assertError(NullPointerException.class);
    }

    @Test
    public void errorOperatorsReplaceOrObserveErrors() {
        IOException failure = new IOException("offline");
        // The function maps the error to a value, here its message "offline".
        new OnErrorReturn<>(Single.<String>error(failure), e -> e.getMessage(), null).test().assertResult("offline");
        // With no function, the fixed fallback value is emitted.
        new OnErrorReturn<>(Single.<String>error(failure), null, "default").test().assertResult("default");
        // A function that throws ends the stream in a CompositeException, not in the function's
        // own exception.
        new OnErrorReturn<String>(Single.error(failure), e -> {
            throw new IllegalStateException();
        }, null).test().assertError(CompositeException.class);
        // With neither a function nor a fallback, the result is a NullPointerException whose cause
        // is the original failure.
        new OnErrorReturn<String>(Single.error(failure), null, null).test()
                .assertError(e -> e instanceof NullPointerException && e.getCause() == failure);

        List<Throwable> seen = new ArrayList<>();
        // The consumer sees the error, and the same error still reaches the observer.
        new OnErrorResumeMap<>(Single.error(failure), seen::add).test().assertError(failure);
        new OnErrorResumeMap<>(Single.just(1), seen::add).test().assertResult(1);
        // One entry only: the successful Single in the line above never calls the consumer.
        assertEquals(1, seen.size());
    }

    @Test
    public void toObservableEmitsTheValueThenCompletes() {
        new SingleToObservable<>(Single.just(3)).test().assertResult(3);
        new SingleToObservable<>(Single.error(new IOException())).test().assertError(IOException.class);
        SingleSubject<Integer> subject = SingleSubject.create();
        TestObserver<Integer> observer = new SingleToObservable<>(subject).test();
        assertTrue(subject.hasObservers());
        // Disposing the observer disposes the upstream subscription, so the subject is left with
        // no observers.
        observer.dispose();
        assertEquals(false, subject.hasObservers());
    }
}
