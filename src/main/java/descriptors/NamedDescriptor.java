/*
 * Named Kotlin declaration container that also exposes its annotations.
 */
package descriptors;

import kotlin.reflect.KDeclarationContainer;

public interface NamedDescriptor<T> extends KDeclarationContainer, Annotated {
    String getName();
}
