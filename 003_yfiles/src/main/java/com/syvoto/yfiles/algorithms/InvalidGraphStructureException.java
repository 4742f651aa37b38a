package com.syvoto.yfiles.algorithms;

/**
 * Thrown when a graph does not have the structure an algorithm requires (for example, when it is
 * not a tree).
 */
public class InvalidGraphStructureException extends IllegalArgumentException {
  /**
   * Creates the exception with the given message.
   */
  public InvalidGraphStructureException(String message) {
    // Code that catches IllegalArgumentException also catches this exception.
    super(message);
  }
}
