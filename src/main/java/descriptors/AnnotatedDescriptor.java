/*
 * Descriptor marker that adds nothing beyond the annotation list of Annotated.
 */
package descriptors;

public interface AnnotatedDescriptor extends Annotated {
}
