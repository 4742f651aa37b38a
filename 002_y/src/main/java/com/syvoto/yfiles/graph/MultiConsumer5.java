package com.syvoto.yfiles.graph;

/**
 * An operation that takes 5 arguments and returns no result.
 */
@FunctionalInterface
public interface MultiConsumer5<T1, T2, T3, T4, T5> {
  /**
   * Performs the operation.
   */
  void accept(T1 arg1, T2 arg2, T3 arg3, T4 arg4, T5 arg5);
}
