package com.syvoto.yfiles.graph;

/**
 * A callback that takes three arguments, as the obfuscated code refers to it; see
 * {@link MultiConsumer3} for the readable form.
 */
@FunctionalInterface
public interface k<T1, T2, T3> {
  /**
   * Performs the callback with the given arguments.
   */
  void ā(T1 arg1, T2 arg2, T3 arg3);
}
