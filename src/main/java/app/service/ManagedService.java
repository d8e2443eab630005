/*
 * Contract for long-lived services that ServiceManager registers by class and destroys together.
 */
package app.service;

public interface ManagedService {
    void destroy();

    boolean isActive();
}
