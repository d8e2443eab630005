package aa;

/** A device controlled through the plant-light (Flutter) control page. */
public interface PlantLightDevice {
}
