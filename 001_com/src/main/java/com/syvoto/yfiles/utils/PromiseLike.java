package com.syvoto.yfiles.utils;

import java.util.concurrent.CompletableFuture;
import java.util.concurrent.CompletionStage;
import java.util.function.Supplier;

/**
 * A result that is delivered later: the producer calls {@link #setResult(Object)}, consumers wait
 * on the {@link #getTask() task}.
 * @param <T> The type of the result.
 */
public class PromiseLike<T>
{
  private final CompletableFuture<T> future = new CompletableFuture<>();

  /**
   * Creates a promise without a result yet.
   */
  public PromiseLike() {
  }

  /**
   * Delivers the result. Later calls have no effect.
   */
  public void setResult(T result) {
    // complete ignores every call after the first, so the first result wins.
    future.complete(result);
  }

  /**
   * Gets the stage that completes with the result.
   */
  public CompletionStage<T> getTask() {
    return future;
  }

  /**
   * Runs <code>supplier</code> in the background; the returned stage completes with its result, or
   * exceptionally with what it throws.
   */
  public static <T> CompletionStage<T> create(Supplier<T> supplier) {
    // Runs on the common ForkJoinPool. Anything the supplier throws completes the stage
    // exceptionally instead of reaching the caller.
    return CompletableFuture.supplyAsync(supplier);
  }
}
