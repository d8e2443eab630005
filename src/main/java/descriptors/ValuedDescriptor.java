/*
 * Root descriptor for any Kotlin callable that produces a value of type V.
 */
package descriptors;

import kotlin.reflect.KCallable;

public interface ValuedDescriptor<V> extends KCallable<V> {
}
