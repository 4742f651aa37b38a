package com.syvoto.A.J;

/**
 * Thrown when the value of a property cannot be read for an item.
 */
public class T extends Exception {
  /**
   * Checked, so every reader must handle items whose value cannot be read.
   */
  public T(String message) {
    super(message);
  }

  public T(String message, Throwable cause) {
    super(message, cause);
  }
}
