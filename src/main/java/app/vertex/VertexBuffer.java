package app.vertex;

import graphics.BaseBuffer;
import graphics.VertexTemplates;

import java.nio.FloatBuffer;

/**
 * A vertex buffer that has an FloatBuffer.
 *
 */
public abstract class VertexBuffer extends BaseBuffer {

    /**
     * Each instance gets its own copy of the template values, so writes through getValues never
     * reach the shared defaults.
     */
    private final float[] values = VertexTemplates.DEFAULT_VALUES.clone();
    private int offset;

    public VertexBuffer() throws CloneNotSupportedException {
    }

    /**
     * @return number of components (dimensions) in one value
     */
    public abstract int getComponentCount();

    public abstract void flush();

    /**
     * @return a array of float values
     */
    public final float[] getValues() {
        // Returns the live array, not a copy; callers modify this buffer's state.
        return values;
    }

    /**
     * @return the FloatBuffer filed with the data
     */
    public abstract FloatBuffer getBuffer();

    public final int getOffset() {
        return offset;
    }

    /**
     * Counts whole values: a limit of 12 with 3 components gives 4.
     */
    public int getCount() {
        return getBuffer().limit() / getComponentCount();
    }

    public int getStride() {
        // Four bytes per float component, so 3 components give a stride of 12.
        return getComponentCount() * 4;
    }

}
