package com.syvoto.yfiles.graph;

/**
 * An operation that takes 3 arguments and returns no result.
 */
@FunctionalInterface
public interface MultiConsumer3<T1, T2, T3> {
  /**
   * Performs the operation.
   */
  void accept(T1 arg1, T2 arg2, T3 arg3);
}
