/*
 * Kept at runtime because EventBus finds these methods by reflection; methods with any other
 * parameter count are ignored.
 */
package com.welrerio.wifi.LwlEventBus;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a one-parameter method of a registered object as a receiver of posted events of that
 * parameter's type. Without a thread mode the method runs on the posting thread.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.METHOD)
public @interface Subscribe {
    /**
     * EventBus passes this mode to ThreadMode.getScheduler to choose where the method runs.
     */
    ThreadMode thread() default ThreadMode.TRAMPOLINE;
}
