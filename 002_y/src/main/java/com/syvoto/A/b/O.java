package com.syvoto.A.b;

/**
 * Thrown when an object cannot be created, see {@link T}.
 */
public class O extends Exception {
  public O(String message) {
    super(message);
  }

  /**
   * Keeps the underlying failure as the cause, so its stack trace is reported with this one.
   */
  public O(String message, Throwable cause) {
    super(message, cause);
  }
}
