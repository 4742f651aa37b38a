package com.syvoto.yfiles.utils;

/**
 * A query on a sequence of items.
 * @param <T> The type of the items.
 */
@Internal
public final class Sequences<T> {
  private final Iterable<T> items;

  private Sequences(Iterable<T> items) {
    // The iterable is kept as given and is neither read nor checked for null here.
    this.items = items;
  }

  /**
   * Creates a query on the given items.
   */
  public static <T> Sequences<T> of(Iterable<T> items) {
    return new Sequences<T>(items);
  }

  /**
   * Whether the sequence has at least one item.
   */
  public boolean any() {
    return IterableExtensions.any(items);
  }
}
