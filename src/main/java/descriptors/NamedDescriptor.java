package descriptors;

/**
 * A declaration descriptor that also has a name and annotations.
 */
public interface NamedDescriptor<T> extends DeclarationDescriptor, Annotated {
    String getName();
}
