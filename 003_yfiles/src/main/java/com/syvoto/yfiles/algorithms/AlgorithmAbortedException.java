package com.syvoto.yfiles.algorithms;

/**
 * Thrown by {@link AbortHandler#check()} when the running algorithm was asked to terminate
 * immediately.
 */
public class AlgorithmAbortedException extends RuntimeException {
  /**
   * Creates the exception with the given message.
   */
  public AlgorithmAbortedException(String message) {
    // Unchecked, so it passes through algorithm code that declares no throws clauses.
    super(message);
  }
}
