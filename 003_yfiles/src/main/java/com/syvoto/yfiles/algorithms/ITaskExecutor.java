package com.syvoto.yfiles.algorithms;

import java.util.List;

/**
 * Runs tasks, possibly in parallel.
 */
public interface ITaskExecutor {
  /**
   * Runs all tasks and returns when they are finished.
   */
  void execute(List<? extends Runnable> tasks);

  /**
   * Releases the threads of the executor; it must not be used afterwards.
   */
  void dispose();
}
