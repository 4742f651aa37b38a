package com.syvoto.A;

import org.jetbrains.annotations.NonNls;
import org.jetbrains.annotations.NotNull;

/**
 * An unexpected failure in a part of the application, named by the area it happened in. It
 * carries the original failure as its cause.
 */
public class Y_2 extends RuntimeException {
  /**
   * Private so that these failures are only built through ā, which fixes the message format.
   */
  private Y_2(@NotNull String message, Throwable cause) {
    super(message, cause);
  }

  /**
   * Returns the failure to throw for the given cause in the named area, for example
   * <code>throw Y_2.ā("CONTEXT_VIEW", e)</code>.
   */
  @NotNull
  public static Y_2 ā(@NonNls @NotNull String area, @NotNull Throwable cause) {
    // For example, "CONTEXT_VIEW: java.io.IOException: disk full". The cause's toString gives its
    // class name and message.
    return new Y_2(area + ": " + cause, cause);
  }
}
