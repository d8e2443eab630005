package graphics;

/** Base of the GL data buffers; the buffers themselves hold and expose their data. */
public abstract class BaseBuffer {
}
