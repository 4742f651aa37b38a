/*
 * Two helpers for lists that take a Predicate: one removes every match, the other finds the first
 * match.
 */
package com.syvoto.yfiles.utils;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

@Internal
@Deprecated
public class ListExtensions
{
  private ListExtensions() {
  }

  public static <T> void removeAll(List<T> list, Predicate<? super T> predicate) {
    // Matches are gathered first and removed afterwards, because removing from list inside the
    // for-each loop would break its iterator.
    List toDel = new ArrayList();

    for (T t : list) {
      boolean matched = predicate.test(t);
      if (matched) {
        toDel.add(t);
      }
    }

    list.removeAll(toDel);
  }

  @Internal
  public static <T> int findIndex(List<T> source, Predicate<T> match)
  {
    int idx = 0;
    for (T t : source) {
      boolean matched = match.test(t);
      if (matched) {
        return idx;
      }
      ++idx;
    }
    // For example, [3, 5, 8] with an even test returns 2.
    return -1;
  }
}
