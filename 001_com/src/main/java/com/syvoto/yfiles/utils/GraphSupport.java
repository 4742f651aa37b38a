package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.function.Function;

/**
 * Sequence helpers used by the graph and table helpers.
 */
@Internal
public final class GraphSupport {
  private GraphSupport() {
  }

  /**
   * Copies the items into a new list, so that later changes of the source do not affect it.
   */
  public static <T> ArrayList<T> toList(Iterable<? extends T> items) {
    return IterableExtensions.toArrayList(items);
  }

  /**
   * Returns the first item; an empty sequence throws a NoSuchElementException.
   */
  public static <T> T first(Iterable<T> items) {
    return IterableExtensions.first(items);
  }

  /**
   * Returns the last item; an empty sequence throws a NoSuchElementException.
   */
  public static <T> T last(Iterable<? extends T> items) {
    return IterableExtensions.last(items);
  }

  /**
   * Returns the item at the given zero-based index.
   */
  public static <T> T get(Iterable<? extends T> items, int index) {
    return IterableExtensions.elementAt(items, index);
  }

  /**
   * Returns the first item that satisfies the predicate, or null if there is none.
   */
  public static <T> T findFirst(Iterable<T> items, Function<T, Boolean> predicate) {
    return IterableExtensions.firstOrDefault(items, predicate);
  }

  /**
   * Returns a live view of the items that satisfy the predicate.
   */
  public static <T> GA<T> filter(Iterable<? extends T> items, final Function<? super T, Boolean> predicate) {
    // A predicate returning null Boolean throws NullPointerException on unboxing. The view re-runs
    // the predicate on each walk.
    return GA.ā(items, item -> predicate.apply(item));
  }

  /**
   * Returns a live view of the items of <code>first</code> followed by those of <code>second</code>.
   */
  public static <T> GA<T> concat(Iterable<? extends T> first, Iterable<? extends T> second) {
    // Neither source is copied; changes to either show in later walks.
    return GA.ā(first, second);
  }

  /**
   * Returns the items as a sequence that can be enumerated repeatedly.
   */
  public static <T> GA<T> asIterable(Iterable<? extends T> items) {
    // A GA is returned unchanged; any other iterable is wrapped and read again on each walk.
    return GA.ā(items);
  }
}
