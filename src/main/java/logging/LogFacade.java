/*
 * Logging contract keyed by resource ids instead of literal text: an implementation is set up
 * through initialize with a bundle, logger name and prefix, then each log method writes at a fixed
 * severity.
 */
package logging;

import java.util.ResourceBundle;

public interface LogFacade {
    void logFiner(String sourceClass, String methodName, String resourceId);

    void initialize(final ResourceBundle resourceBundle, final String loggerName, final String loggerPrefix);

    void logFine(String sourceClass, String methodName, String resourceId);

    void setPrefix(final String prefix);

    void logFineWithThrown(String sourceClass, String methodName, String resourceId, Object[] params, Throwable throwable);

    void logSevere(String sourceClass, String methodName, String resourceId, Object[] params);

    void logFineArgs(String sourceClass, String methodName, String resourceId, Object[] params);

    boolean isLoggable(final int level);
}
