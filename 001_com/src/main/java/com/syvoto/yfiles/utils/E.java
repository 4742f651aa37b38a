package com.syvoto.yfiles.utils;

import java.util.ArrayList;

/**
 * Takes snapshots of sequences.
 */
@Internal
public final class E
{
  private E() {
  }

  /**
   * Copies the items of the given iterable into a new list, e.g. so that the source can be changed
   * while the copy is walked.
   */
  public static <T> ArrayList<T> ā(Iterable<? extends T> items) {
    // A null source fails with IllegalArgumentException naming items.
    if (items == null) {
      throw ExceptionHelper.createArgumentNullException("items");
    }
    return ArrayListHelper.createArrayList(items);
  }
}
