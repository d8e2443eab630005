/*
 * Optional hooks that can replace RxJava schedulers. initScheduler turns a Callable into a
 * Scheduler, either by calling it directly or by giving it to onCallableScheduler. wrapScheduler
 * passes an existing scheduler through onScheduler. When a hook is unset, the input is used
 * unchanged. Throwables from callables or hooks are rethrown through Exceptions.propagate, which
 * wraps checked exceptions in a RuntimeException.
 */
package rx.schedulers;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.Scheduler;

import io.reactivex.exceptions.Exceptions;
import io.reactivex.functions.Function;

public final class SchedulerPlugins {
    // optional hooks; when unset, schedulers are used as given
    private static volatile Function<Scheduler, Scheduler> onScheduler;
    private static volatile Function<Callable<Scheduler>, Scheduler> onCallableScheduler;

    public static Scheduler initScheduler(Callable<Scheduler> defaultScheduler) {
        Objects.requireNonNull(defaultScheduler, "scheduler == null");
        // The volatile field is read once into a local, so the null check and the call see the
        // same hook.
        Function<Callable<Scheduler>, Scheduler> f = onCallableScheduler;
        if (f == null) {
            return defaultScheduler(defaultScheduler);
        }
        return applyCallableHandler(f, defaultScheduler);
    }

    static Scheduler defaultScheduler(Callable<Scheduler> defaultScheduler) {
        try {
            // A callable that returns null fails with a NullPointerException carrying this
            // message.
            return (Scheduler) Objects.requireNonNull(defaultScheduler.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    static Scheduler applyCallableHandler(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> defaultValue) {
        // A null Scheduler from the hook is rejected with the same message.
        return (Scheduler) Objects.requireNonNull(applyOrThrow(f, defaultValue), "Scheduler Callable returned null");
    }

    static <T, R> R applyOrThrow(Function<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler wrapScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        // If onScheduler is unset, the given scheduler is returned as it is.
        Function<Scheduler, Scheduler> f = onScheduler;
        if (f == null) {
            return scheduler;
        }
        return (Scheduler) applyOrThrow(f, scheduler);
    }
}
