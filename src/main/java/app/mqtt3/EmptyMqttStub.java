/*
 * Declares an empty class with no fields or methods.
 */
package app.mqtt3;

public class EmptyMqttStub {
}
