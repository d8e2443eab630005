/*
 * Marks a type that exposes its Java annotations as a list.
 */
package descriptors;

import java.lang.annotation.Annotation;
import java.util.List;

public interface Annotated {
    List<Annotation> getAnnotations();
}
