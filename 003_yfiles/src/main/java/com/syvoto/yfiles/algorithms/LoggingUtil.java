package com.syvoto.yfiles.algorithms;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Debug output of the algorithms, written to the logger of this package at a fine level.
 */
public final class LoggingUtil {
  private static final Logger LOGGER = Logger.getLogger("com.syvoto.yfiles.algorithms");

  private LoggingUtil() {
  }

  /**
   * Logs the message.
   */
  public static void log(String message) {
    LOGGER.fine(message);
  }

  /**
   * Logs the message with the given detail level (0 is the most important; higher levels are
   * logged at finer logger levels).
   */
  public static void log(int level, String message) {
    // Negative levels log like 0 at FINE, 1 logs at FINER, and 2 and above log at FINEST.
    LOGGER.log(level <= 0 ? Level.FINE : (level == 1 ? Level.FINER : Level.FINEST), message);
  }

  /**
   * Logs the message, prefixed with the simple class name of the object that reports it.
   */
  public static void log(Object source, String message) {
    // With a null source the message is logged without a prefix.
    log(source == null ? message : source.getClass().getSimpleName() + ": " + message);
  }
}
