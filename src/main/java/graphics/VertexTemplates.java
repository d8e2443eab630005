/*
 * Holds one shared constant array; the private constructor stops the class from being
 * instantiated.
 */
package graphics;

/** Initial values shared by vertex buffers. */
public final class VertexTemplates {

    /** The default value of a generic GL vertex attribute: (0, 0, 0, 1). */
    public static final float[] DEFAULT_VALUES = {0f, 0f, 0f, 1f};

    private VertexTemplates() {
    }
}
