/*
 * Holds no state and offers only a public no-argument constructor.
 */
package data;

/**
 * Data-layer module handed to AppModule when the application component is built.
 */
public class DataModule {

    public DataModule() {
    }
}
