/*
 * Builds LogFacade instances by class name: getLogger picks a logger class and loads the named
 * resource bundle, and createLogger instantiates that class reflectively and initializes it. Any
 * failure to load or construct the class surfaces as a MissingResourceException.
 */
package logging;

import java.util.MissingResourceException;
import java.util.ResourceBundle;

public class LoggerFactory {
    private static final String factoryClassName = "bh.c";
    private static String customLoggerClass;
    private static String defaultLoggerClass;

    public LoggerFactory() {
    }

    /**
     * Uses customLoggerClass when it is non-null, else the default set in the static block, and
     * always passes a null prefix. ResourceBundle.getBundle itself throws MissingResourceException
     * when the bundle name cannot be found.
     */
    public static LogFacade getLogger(final String bundleName, final String loggerName) {
        String loggerClass;
        if (customLoggerClass != null) {
            loggerClass = customLoggerClass;
        } else {
            loggerClass = defaultLoggerClass;
        }
        final LogFacade logger = createLogger(loggerClass, ResourceBundle.getBundle(bundleName), loggerName, null);
        if (logger == null) {
            throw new MissingResourceException("Error locating the logging class", factoryClassName, loggerName);
        }
        return logger;
    }

    /**
     * Returns null instead of throwing for each class-loading or construction failure caught
     * below, so getLogger reports them all as one exception. The class needs an accessible no-arg
     * constructor and must implement LogFacade for the cast to succeed.
     */
    private static LogFacade createLogger(final String className, final ResourceBundle resourceBundle, final String loggerName, final String loggerPrefix) {
        Class logClass = null;
        try {
            logClass = Class.forName(className);
        } catch (NoClassDefFoundError x1) {
            return null;
        } catch (ClassNotFoundException x2) {
            return null;
        }
        LogFacade logger;
        try {
            logger = (LogFacade) logClass.newInstance();
        } catch (IllegalAccessException x3) {
            return null;
        } catch (InstantiationException x4) {
            return null;
        } catch (ExceptionInInitializerError e) {
            return null;
        } catch (SecurityException x5) {
            return null;
        }
        logger.initialize(resourceBundle, loggerName, loggerPrefix);
        return logger;
    }

    static {
        defaultLoggerClass = ResourceBundleLogger.class.getName();
    }
}
