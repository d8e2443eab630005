package aa;

/** A light that takes warm/cool white (colour temperature) commands. */
public interface CctControlDevice {
}
