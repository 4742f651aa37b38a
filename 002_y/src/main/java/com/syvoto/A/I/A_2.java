package com.syvoto.A.I;

import java.util.logging.Logger;

import org.jetbrains.annotations.NotNull;

/**
 * The log of the application for messages that concern developers rather than users.
 */
public class A_2 {
  private static final Logger LOG = Logger.getLogger("com.syvoto.A");

  /**
   * Returns the shared instance.
   */
  @NotNull
  public static A_2 ā() {
    return com.syvoto.A.a.M.ĩ().ā(A_2.class);
  }

  /**
   * Logs the given message.
   */
  public void ā(@NotNull String message) {
    // Every message is logged at warning level, which the default logging configuration prints.
    LOG.warning(message);
  }
}
