package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

/**
 * Creates {@link ITaskExecutor}s.
 */
public abstract class TaskExecutorFactory {

  /**
   * Creates executors that run the tasks one after the other in the calling thread.
   */
  public static final TaskExecutorFactory SINGLE_THREADED = new TaskExecutorFactory() {
    @Override
    public ITaskExecutor createExecutor() {
      return new ITaskExecutor() {
        @Override
        public void execute(List<? extends Runnable> tasks) {
          // An exception from one task ends the loop, so the tasks after it do not run.
          for (Runnable task : tasks) {
            task.run();
          }
        }

        @Override
        public void dispose() {
        }
      };
    }
  };

  /**
   * Creates executors that run the tasks in parallel, with one thread per available processor.
   */
  private static final TaskExecutorFactory MULTI_THREADED = new TaskExecutorFactory() {
    @Override
    public ITaskExecutor createExecutor() {
      // Each executor gets its own pool. Its threads are non-daemon and live until dispose is
      // called, so an executor that is not disposed keeps them alive.
      final ExecutorService service = Executors.newFixedThreadPool(Math.max(1, Runtime.getRuntime().availableProcessors()));
      return new ITaskExecutor() {
        @Override
        public void execute(List<? extends Runnable> tasks) {
          List<Future<?>> futures = new ArrayList<Future<?>>(tasks.size());
          for (Runnable task : tasks) {
            futures.add(service.submit(task));
          }
          try {
            // The futures are waited on in submission order. The first failure is thrown, and the
            // futures after it are not waited on.
            for (Future<?> future : futures) {
              future.get();
            }
          } catch (InterruptedException e) {
            // The interrupt flag is restored before the exception is thrown.
            Thread.currentThread().interrupt();
            throw new IllegalStateException("Interrupted while waiting for the tasks.", e);
          } catch (ExecutionException e) {
            // The cause is unwrapped so that callers see the same unchecked exception or error as
            // with the single-threaded executor. Other throwables are wrapped.
            Throwable cause = e.getCause();
            if (cause instanceof RuntimeException) {
              throw (RuntimeException) cause;
            }
            if (cause instanceof Error) {
              throw (Error) cause;
            }
            throw new IllegalStateException(cause);
          }
        }

        @Override
        public void dispose() {
          // shutdown lets submitted tasks finish but accepts no new ones, so the executor cannot
          // be used after dispose.
          service.shutdown();
        }
      };
    }
  };

  /**
   * Creates a new executor.
   */
  public abstract ITaskExecutor createExecutor();

  /**
   * Returns the factory for executors that run tasks in parallel on the available processors (or
   * one after the other on a single processor).
   */
  public static TaskExecutorFactory getDefault() {
    // Decided on each call from the processor count at that moment.
    return Runtime.getRuntime().availableProcessors() > 1 ? MULTI_THREADED : SINGLE_THREADED;
  }
}
