package com.drarator.aurora.engine;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Simple logger class that provides a simple C-like api for calling the java slf4j logging api.
 *
 * aurora engine groups logs into logger "categories".
 * each category has its own logger instance.
 *
 */
public class AuroraEngineLogger {

    /**
     * names of logger categories and their corresponding logger instances.
     */
    private static final Map<String,Logger> loggers = new HashMap<String,Logger>();

    /**
     * gets or creates a new logger for the given category.
     * @param category the category to get a logger for.
     * @return the logger associated with the given category.
     */
    private static Logger getLogger(String category) {
        // A category with no entry yet gets a logger created and cached here, so later calls reuse
        // it; the map is a plain HashMap with no locking.
        Logger log= loggers.get(category);
        if(log == null) {
            //no logger exists yet for the given category
            loggers.put(category, log=LoggerFactory.getLogger(category));
        }
        return log;
    }

    /**
     * the levels that can be passed in by number
     */
    private enum LogLevel {
        ERROR_LEVEL,
        WARN_LEVEL,
        INFO_LEVEL,
        DEBUG_LEVEL,
        TRACE_LEVEL;
    }

    private static LogLevel getLevel(int levelNumber) {
        LogLevel[] levels = LogLevel.values();
        // Numbers out of range are clamped rather than rejected: -3 becomes 0 (error) and 9
        // becomes 4 (trace).
        levelNumber = Math.max(0,Math.min(levelNumber,levels.length-1));
        return levels[levelNumber];
    }

    /**
     * determines if the specified log level is enabled for the given category's logger.
     * @param levelNumber the level to check, clamped to the known levels
     * @param category the log category to check
     * @return true if the level is enabled for the category's logger
     */
    public static boolean isLogLevelEnabled(int levelNumber, String category) {
        Logger logger = getLogger(category);
        LogLevel level = getLevel(levelNumber);
        // The level order follows the enum declaration, so 0 is error through 4 is trace;
        // reordering the enum changes what every caller's number means.
        switch(level) {
            case ERROR_LEVEL:
                return logger.isErrorEnabled();
            case WARN_LEVEL:
                return logger.isWarnEnabled();
            case INFO_LEVEL:
                return logger.isInfoEnabled();
            case DEBUG_LEVEL:
                return logger.isDebugEnabled();
            case TRACE_LEVEL:
            default:
                return logger.isTraceEnabled();
        }
    }

    /**
     * logs a string to the appropriate log at the appropriate level.
     * does nothing if the log level is not currently enabled.
     * @param levelNumber the level to log the string
     * @param category the log category that the string is associated with.
     * @param message the message to actually log.
     */
    public static void logString(int levelNumber, String category, String message) {
        Logger logger = getLogger(category);
        LogLevel level = getLevel(levelNumber);
        // Whether the level is enabled is left to the underlying slf4j logger, which discards the
        // message itself.
        switch(level) {
            case ERROR_LEVEL:
                logger.error(message);
                break;
            case WARN_LEVEL:
                logger.warn(message);
                break;
            case INFO_LEVEL:
                logger.info(message);
                break;
            case DEBUG_LEVEL:
                logger.debug(message);
                break;
            case TRACE_LEVEL:
            default:
                logger.trace(message);
                break;
        }
    }

}
