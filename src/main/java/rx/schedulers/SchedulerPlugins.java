package rx.schedulers;

import java.util.Objects;
import java.util.concurrent.Callable;

import concurrency.TaskScheduler;

import functional.IoFunction;

public final class SchedulerPlugins {
    // optional hooks; when unset, schedulers are used as given
    private static volatile IoFunction<TaskScheduler, TaskScheduler> onScheduler;
    private static volatile IoFunction<Callable<TaskScheduler>, TaskScheduler> onCallableScheduler;

    public static TaskScheduler initScheduler(Callable<TaskScheduler> defaultScheduler) {
        Objects.requireNonNull(defaultScheduler, "scheduler == null");
        IoFunction<Callable<TaskScheduler>, TaskScheduler> f = onCallableScheduler;
        if (f == null) {
            return defaultScheduler(defaultScheduler);
        }
        return applyCallableHandler(f, defaultScheduler);
    }

    static TaskScheduler defaultScheduler(Callable<TaskScheduler> defaultScheduler) {
        try {
            return (TaskScheduler) Objects.requireNonNull(defaultScheduler.call(), "Scheduler Callable returned null");
        } catch (Throwable ex) {
            throw errors.ErrorWrapper.wrap(ex);
        }
    }

    static TaskScheduler applyCallableHandler(IoFunction<Callable<TaskScheduler>, TaskScheduler> f, Callable<TaskScheduler> defaultValue) {
        return (TaskScheduler) Objects.requireNonNull(applyOrThrow(f, defaultValue), "Scheduler Callable returned null");
    }

    static <T, R> R applyOrThrow(IoFunction<T, R> f, T t) {
        try {
            return f.apply(t);
        } catch (Throwable ex) {
            throw errors.ErrorWrapper.wrap(ex);
        }
    }

    public static TaskScheduler wrapScheduler(TaskScheduler scheduler) {
        Objects.requireNonNull(scheduler, "scheduler == null");
        IoFunction<TaskScheduler, TaskScheduler> f = onScheduler;
        if (f == null) {
            return scheduler;
        }
        return (TaskScheduler) applyOrThrow(f, scheduler);
    }
}
