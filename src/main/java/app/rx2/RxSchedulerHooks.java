/*
 * Creates and wraps RxJava schedulers through optional hook functions. Each call reads a volatile
 * hook into a local once, so a concurrent change cannot split a single call between two hooks.
 * With no hook (null), initScheduler calls the supplier directly and decorateScheduler returns its
 * argument. A null scheduler from the supplier or the supplier hook ends in a
 * NullPointerException.
 */
package app.rx2;

import java.util.Objects;
import java.util.concurrent.Callable;

import io.reactivex.exceptions.Exceptions;

import io.reactivex.functions.Function;

import io.reactivex.Scheduler;

public final class RxSchedulerHooks {

    /**
     * When set, receives the supplier itself and decides how the scheduler is obtained.
     */
    private static volatile Function<Callable<Scheduler>, Scheduler> schedulerSupplierHook;

    private static volatile Function<Scheduler, Scheduler> schedulerHook;

    static <T, R> R applyHook(Function<T, R> f, T t) {
        try {
            // RuntimeExceptions and Errors thrown by the hook pass through unchanged.
            return f.apply(t);
        } catch (Throwable ex) {
            // Checked exceptions from a hook are rethrown through Exceptions.propagate.
            throw Exceptions.propagate(ex);
        }
    }

    static Scheduler applyCallableHook(Function<Callable<Scheduler>, Scheduler> f, Callable<Scheduler> t) {
        Scheduler r = applyHook(f, t);
        Objects.requireNonNull(r, "Scheduler Callable returned null");
        return r;
    }

    static Scheduler callSupplier(Callable<Scheduler> s) {
        try {
            Scheduler scheduler = s.call();
            // The check is inside the try, so this NullPointerException is passed through
            // Exceptions.propagate and rethrown unchanged.
            if (scheduler == null) {
                throw new NullPointerException("Scheduler Callable returned null");
            }
            return scheduler;
        } catch (Throwable ex) {
            throw Exceptions.propagate(ex);
        }
    }

    public static Scheduler initScheduler(Callable<Scheduler> supplier) {
        Objects.requireNonNull(supplier, "scheduler == null");
        Function<Callable<Scheduler>, Scheduler> f = schedulerSupplierHook;
        if (f == null) {
            return callSupplier(supplier);
        }
        return applyCallableHook(f, supplier);
    }

    /**
     * The hook's result is returned without a null check, unlike initScheduler's paths.
     */
    public static Scheduler decorateScheduler(Scheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        Function<Scheduler, Scheduler> f = schedulerHook;
        if (f == null) {
            return scheduler;
        }
        return applyHook(f, scheduler);
    }
}
