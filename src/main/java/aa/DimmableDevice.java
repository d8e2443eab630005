package aa;

/** A single-channel dimmable light. */
public interface DimmableDevice {
}
