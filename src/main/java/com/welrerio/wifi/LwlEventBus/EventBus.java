/*
 * A singleton reached through getInstance or getDefault holds three concurrent structures: the
 * subscriber list, the annotated methods cached per subscriber, and the last event of each class.
 * register scans the class hierarchy once, stores the methods and then replays every sticky event;
 * post records the event as sticky first and then walks the subscribers. Each matching method is
 * scheduled on its ThreadMode scheduler, and invoke rechecks registration when it runs, so
 * unregister also stops deliveries already queued. Exceptions thrown by subscriber methods are
 * logged and never reach the poster.
 */
package com.welrerio.wifi.LwlEventBus;

import android.util.Log;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Delivers each posted event to the {@link Subscribe} methods of the registered objects whose
 * parameter type accepts it, on the scheduler of the method's {@link ThreadMode}. The last event
 * of each class is kept as sticky and handed to objects that register later, until
 * {@link #clearSticky()}.
 */
public class EventBus {
    private static final String TAG = "EventBus";

    /**
     * volatile makes the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile EventBus defaultInstance;

    private final List<Object> subscribers = new CopyOnWriteArrayList<>();
    /**
     * Keyed by the subscriber object, so its equals and hashCode decide identity: two equal
     * objects count as one registration.
     */
    private final Map<Object, List<Method>> methodsBySubscriber = new ConcurrentHashMap<>();
    /**
     * One slot per exact runtime class; a later post of the same class replaces the earlier event.
     */
    private final Map<Class<?>, Object> stickyEvents = new ConcurrentHashMap<>();

    public static EventBus getInstance() {
        if (defaultInstance == null) {
            synchronized (EventBus.class) {
                if (defaultInstance == null) {
                    defaultInstance = new EventBus();
                }
            }
        }
        return defaultInstance;
    }

    public static EventBus getDefault() {
        return getInstance();
    }

    /**
     * Registering an object that is already registered changes nothing.
     */
    public void register(Object subscriber) {
        if (methodsBySubscriber.containsKey(subscriber)) {
            return;
        }
        List<Method> methods = findSubscribeMethods(subscriber.getClass());
        methodsBySubscriber.put(subscriber, methods);
        subscribers.add(subscriber);
        // Replay order follows the map, not the order of posting.
        for (Object event : stickyEvents.values()) {
            deliver(subscriber, methods, event);
        }
    }

    public void unregister(Object subscriber) {
        subscribers.remove(subscriber);
        methodsBySubscriber.remove(subscriber);
    }

    public void post(Object event) {
        // post(null) throws NullPointerException here, before anything is delivered.
        stickyEvents.put(event.getClass(), event);
        for (Object subscriber : subscribers) {
            // The list is iterated as a snapshot, so a subscriber unregistered meanwhile can still
            // appear here and gets null methods.
            List<Method> methods = methodsBySubscriber.get(subscriber);
            if (methods != null) {
                deliver(subscriber, methods, event);
            }
        }
    }

    public void clearSticky() {
        stickyEvents.clear();
    }

    private void deliver(Object subscriber, List<Method> methods, Object event) {
        for (Method method : methods) {
            // isInstance also matches subclasses: a method taking Object receives every event, and
            // one event can reach several methods of one subscriber.
            if (method.getParameterTypes()[0].isInstance(event)) {
                // The annotation is present because findSubscribeMethods keeps only annotated
                // methods.
                ThreadMode mode = method.getAnnotation(Subscribe.class).thread();
                ThreadMode.getScheduler(mode).scheduleDirect(() -> invoke(subscriber, method, event));
            }
        }
    }

    private void invoke(Object subscriber, Method method, Object event) {
        // An object unregistered after the post but before a scheduled delivery gets nothing.
        if (!methodsBySubscriber.containsKey(subscriber)) {
            return;
        }
        try {
            method.invoke(subscriber, event);
        } catch (InvocationTargetException e) {
            // getCause logs the subscriber's own exception rather than the reflection wrapper.
            Log.e(TAG, "subscriber " + method + " failed", e.getCause());
        } catch (IllegalAccessException e) {
            Log.e(TAG, "subscriber " + method + " not accessible", e);
        }
    }

    private static List<Method> findSubscribeMethods(Class<?> type) {
        List<Method> methods = new ArrayList<>();
        Set<String> seen = new HashSet<>();
        // The walk starts at the subclass and stops before Object, so a subclass's version of a
        // method is seen first.
        for (Class<?> c = type; c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.isAnnotationPresent(Subscribe.class) && method.getParameterTypes().length == 1
                        // a method overridden in a subclass is called once, as the subclass's
                        && seen.add(method.getName() + "(" + method.getParameterTypes()[0].getName() + ")")) {
                    // Lets private subscriber methods be invoked.
                    method.setAccessible(true);
                    methods.add(method);
                }
            }
        }
        return methods;
    }
}
