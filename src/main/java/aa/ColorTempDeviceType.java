package aa;

/** A device type whose state is shown as a colour temperature. */
public interface ColorTempDeviceType {
}
