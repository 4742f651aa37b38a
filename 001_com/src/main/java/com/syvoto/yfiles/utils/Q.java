package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Views arrays, lists and sequences as {@link GA} sequences or lists.
 */
@Internal
public final class Q
{
  private Q() {
  }

  /**
   * Views the given iterable as a sequence of a wider item type. The iterable is read each time the
   * result is walked.
   */
  public static <T> GA<T> ā(Iterable<? extends T> items) {
    return GA.ā(items);
  }

  /**
   * Copies the items of the given array into a new list.
   */
  @SafeVarargs
  public static <T> List<T> ā(T... items) {
    // Arrays.asList alone would be fixed-size and write through to the array, so the items are
    // copied into an ArrayList that can grow.
    return new ArrayList<T>(Arrays.asList(items));
  }

  /**
   * Views the given list as a sequence. Changes to the list are seen through the view.
   */
  public static <T> GA<T> Ă(List<? extends T> list) {
    return GA.ā(list);
  }
}
