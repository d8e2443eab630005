/*
 * Holds only the Type enum; the private constructor prevents instances.
 */
package shader;

/** A named variable of a GL shader program. */
public final class ShaderVariable {

    /** Whether the variable is a per-vertex attribute or a uniform. */
    public enum Type {
        ATTRIB,
        UNIFORM
    }

    private ShaderVariable() {
    }
}
