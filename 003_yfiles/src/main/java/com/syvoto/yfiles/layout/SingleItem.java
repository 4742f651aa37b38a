package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IMapper;

import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nullable;

/**
 * Specifies a single item: directly, by a predicate (the first matching item), or by a source of
 * items (the first one that is among the considered items).
 */
public class SingleItem<TItem> {

  @Nullable
  private TItem item;
  @Nullable
  private Predicate<TItem> predicate;
  @Nullable
  private Iterable<TItem> source;

  public SingleItem() {
  }

  /**
   * Only one of item, predicate and source is in effect: each setter clears the others, so the
   * last call wins. Setting null leaves nothing specified.
   */
  private void reset() {
    item = null;
    predicate = null;
    source = null;
  }

  /** Specifies the item directly. */
  public final void setItem(@Nullable TItem item) {
    reset();
    this.item = item;
  }

  /** Specifies the item as the first considered item that matches the predicate. */
  public final void setPredicate(@Nullable Predicate<TItem> predicate) {
    reset();
    this.predicate = predicate;
  }

  /** Specifies the item as the first item of the source that is among the considered items. */
  public final void setSource(@Nullable Iterable<TItem> source) {
    reset();
    this.source = source;
  }

  /**
   * Returns the specified item among the considered items, or <code>null</code> if nothing is
   * specified or the specified item is not among them.
   */
  @Nullable
  public final TItem resolve(Iterable<TItem> candidates) {
    if (item != null) {
      // A directly set item is returned only when it is among the candidates.
      return contains(candidates, item) ? item : null;
    }
    if (predicate != null) {
      for (TItem candidate : candidates) {
        if (predicate.test(candidate)) {
          return candidate;
        }
      }
      // With a predicate, the order of the candidates decides which match wins.
      return null;
    }
    if (source != null) {
      // With a source, the order of the source decides, not the order of the candidates.
      for (TItem candidate : source) {
        if (contains(candidates, candidate)) {
          return candidate;
        }
      }
    }
    return null;
  }

  private static <T> boolean contains(Iterable<T> items, T item) {
    for (T candidate : items) {
      // Membership is by identity; an equal but distinct object does not count.
      if (candidate == item) {
        return true;
      }
    }
    return false;
  }

  /**
   * Provides a mapper that is <code>true</code> for the specified item among the given items, or
   * <code>null</code> if there is no such item.
   */
  @Nullable
  final IMapper<TItem, Boolean> b(Iterable<TItem> values) {
    final TItem resolved = resolve(values);
    if (resolved == null) {
      return null;
    }
    return IMapper.fromFunction(new Function<TItem, Boolean>() {
      @Override
      public Boolean apply(TItem candidate) {
        // The mapper is true only for the very object resolved, compared by identity.
        return candidate == resolved;
      }
    });
  }
}
