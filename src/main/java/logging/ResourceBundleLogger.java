/*
 * Logs through java.util.logging with message text taken from a resource bundle. Each public log
 * method maps to an integer level, logAtLevel or logAtLevelLocalized checks that level against the
 * named Logger, and publish looks up and formats the text and emits a LogRecord. initialize must
 * run before any logging call, because the Logger and the bundles are only assigned there.
 */
package logging;

import java.text.MessageFormat;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public class ResourceBundleLogger implements LogFacade {
    private Logger logger;
    private ResourceBundle bundle;
    private ResourceBundle fallbackBundle;
    private String defaultMessage;
    private String prefix;
    private String loggerName;

    public ResourceBundleLogger() {
        this.logger = null;
        this.bundle = null;
        this.fallbackBundle = null;
        this.defaultMessage = null;
        this.prefix = null;
        this.loggerName = null;
    }

    /**
     * Returns the bundle's text for resourceId, or the id itself when the key is missing, so an
     * unknown id is still formatted and logged as its own pattern.
     */
    private String localize(final ResourceBundle resourceBundle, final String resourceId) {
        String formatString = resourceId;
        try {
            formatString = resourceBundle.getString(resourceId);
        } catch (final MissingResourceException x) {
        }
        return formatString;
    }

    /**
     * Maps the facade's integer levels 1 to 7 onto SEVERE, WARNING, INFO, CONFIG, FINE, FINER and
     * FINEST in that order; any other value yields null.
     */
    private Level toLevel(final int level) {
        Level lvl = null;
        switch (level) {
            case 7: {
                lvl = Level.FINEST;
                break;
            }
            case 1: {
                lvl = Level.SEVERE;
                break;
            }
            case 2: {
                lvl = Level.WARNING;
                break;
            }
            case 3: {
                lvl = Level.INFO;
                break;
            }
            case 4: {
                lvl = Level.CONFIG;
                break;
            }
            case 5: {
                lvl = Level.FINE;
                break;
            }
            case 6: {
                lvl = Level.FINER;
                break;
            }
        }
        return lvl;
    }

    /**
     * Builds the record text as prefix, a colon and the formatted message. For example, prefix
     * Net, a bundle entry Connected to {0} and params {a} give Net: Connected to a. The prefix
     * goes through String.valueOf, so a null prefix prints as null.
     */
    private void publish(final Level level, final String sourceClass, final String methodName, final String defaultMessage, final ResourceBundle resourceBundle, final String resourceId, final Object[] params, final Throwable throwable) {
        String message = resourceId;
        // ids containing "=====" are logged as given, without lookup or formatting
        if (message.indexOf("=====") == -1) {
            message = MessageFormat.format(this.localize(resourceBundle, resourceId), params);
        }
        final LogRecord record = new LogRecord(level, String.valueOf(this.prefix) + ": " + message);
        record.setSourceClassName(sourceClass);
        record.setSourceMethodName(methodName);
        record.setLoggerName(this.loggerName);
        if (throwable != null) {
            record.setThrown(throwable);
        }
        this.logger.log(record);
    }

    /**
     * Checks the level first, so a disabled level costs no bundle lookup or MessageFormat work;
     * ids resolve against the primary bundle.
     */
    public void logAtLevel(final int level, final String sourceClass, final String method, final String resourceId, final Object[] params, final Throwable thrown) {
        final Level lvl = this.toLevel(level);
        if (this.logger.isLoggable(lvl)) {
            this.publish(lvl, sourceClass, method, this.defaultMessage, this.bundle, resourceId, params, thrown);
        }
    }

    /**
     * Same flow as logAtLevel, but ids resolve against fallbackBundle, which initialize points at
     * the same bundle.
     */
    public void logAtLevelLocalized(final int level, final String sourceClass, final String method, final String resourceId, final Object[] params, final Throwable thrown) {
        final Level lvl = this.toLevel(level);
        if (this.logger.isLoggable(lvl)) {
            this.publish(lvl, sourceClass, method, this.defaultMessage, this.fallbackBundle, resourceId, params, thrown);
        }
    }

    /**
     * Logs at level 6, FINER, with no params and no throwable.
     */
    @Override
    public void logFiner(final String sourceClass, final String methodName, final String resourceId) {
        this.logAtLevelLocalized(6, sourceClass, methodName, resourceId, null, null);
    }

    /**
     * Gets the shared java.util.logging Logger for loggerName and points both bundles at
     * resourceBundle. The bundle must contain the key 0, since getString throws
     * MissingResourceException otherwise and that escapes initialize.
     */
    @Override
    public void initialize(final ResourceBundle resourceBundle, final String loggerName, final String loggerPrefix) {
        this.fallbackBundle = this.bundle;
        this.prefix = loggerPrefix;
        this.loggerName = loggerName;
        this.logger = Logger.getLogger(loggerName);
        this.bundle = resourceBundle;
        this.fallbackBundle = resourceBundle;
        this.defaultMessage = resourceBundle.getString("0");
    }

    /**
     * Logs at level 5, FINE, with no params and no throwable.
     */
    @Override
    public void logFine(final String sourceClass, final String methodName, final String resourceId) {
        this.logAtLevelLocalized(5, sourceClass, methodName, resourceId, null, null);
    }

    @Override
    public void setPrefix(final String prefix) {
        this.prefix = prefix;
    }

    @Override
    public void logFineWithThrown(final String sourceClass, final String methodName, final String resourceId, final Object[] params, final Throwable throwable) {
        this.logAtLevelLocalized(5, sourceClass, methodName, resourceId, params, throwable);
    }

    /**
     * The only method here that goes through logAtLevel and the primary bundle, at level 1,
     * SEVERE.
     */
    @Override
    public void logSevere(final String sourceClass, final String methodName, final String resourceId, final Object[] params) {
        this.logAtLevel(1, sourceClass, methodName, resourceId, params, null);
    }

    @Override
    public void logFineArgs(final String sourceClass, final String methodName, final String resourceId, final Object[] params) {
        this.logAtLevelLocalized(5, sourceClass, methodName, resourceId, params, null);
    }

    /**
     * Converts the integer level with toLevel before asking the Logger.
     */
    @Override
    public boolean isLoggable(final int level) {
        return this.logger.isLoggable(this.toLevel(level));
    }
}
