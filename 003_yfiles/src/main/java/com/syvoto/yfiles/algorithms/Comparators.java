package com.syvoto.yfiles.algorithms;

import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.ListIterator;

/**
 * Helpers for comparing numbers and for sorting with comparators, including comparators that only
 * define a partial order.
 */
public final class Comparators {

  private Comparators() {
  }

  /**
   * Marker for comparators that define only a partial order (elements may be incomparable, or the
   * results may not be transitive). Sorting with such a comparator uses a merge sort that relies on
   * nothing but the individual comparison results.
   */
  public interface IPartialOrder {
  }

  /**
   * Compares two integers: negative, zero or positive if <code>i1</code> is smaller, equal or
   * greater.
   */
  public static int compare(int i1, int i2) {
    return i1 < i2 ? -1 : (i1 > i2 ? 1 : 0);
  }

  /**
   * Compares two long values: negative, zero or positive if <code>l1</code> is smaller, equal or
   * greater.
   */
  public static int compare(long l1, long l2) {
    return l1 < l2 ? -1 : (l1 > l2 ? 1 : 0);
  }

  /**
   * Compares two doubles: negative, zero or positive if <code>d1</code> is smaller, equal or
   * greater. Unlike {@link Double#compare(double, double)}, <code>0.0</code> and <code>-0.0</code>
   * are equal.
   */
  public static int compare(double d1, double d2) {
    // With NaN both tests fail, so NaN compares equal to any value.
    return d1 < d2 ? -1 : (d1 > d2 ? 1 : 0);
  }

  /**
   * Sorts the array with the given comparator. The sort is stable.
   */
  public static void sort(Object[] data, Comparator c) {
    sort(data, 0, data.length, c);
  }

  /**
   * Sorts the range <code>[fromIndex, toIndex)</code> of the array with the given comparator. The
   * sort is stable.
   */
  public static void sort(Object[] data, int fromIndex, int toIndex, Comparator c) {
    // Arrays.sort may throw when a comparator breaks its contract; the merge sort never does.
    if (c instanceof IPartialOrder) {
      // Ranges of 0 or 1 elements are already sorted.
      if (toIndex - fromIndex > 1) {
        Object[] buffer = Arrays.copyOfRange(data, fromIndex, toIndex);
        // The copy serves as source and the sorted result lands in data. Buffer index plus
        // fromIndex gives the data index, hence the offset -fromIndex.
        mergeSort(buffer, data, fromIndex, toIndex, -fromIndex, c);
      }
    } else {
      Arrays.sort(data, fromIndex, toIndex, c);
    }
  }

  /**
   * Sorts the list by the natural order of its elements. The sort is stable.
   */
  public static void sort(List list) {
    sort(list, null);
  }

  /**
   * Sorts the list with the given comparator (by natural order for <code>null</code>). The sort is
   * stable.
   */
  public static void sort(List list, Comparator c) {
    Object[] data = list.toArray();
    if (c == null) {
      Arrays.sort(data);
    } else {
      sort(data, c);
    }
    // The sorted array is written back through the list iterator, so the list object and its type
    // stay the same.
    ListIterator it = list.listIterator();
    for (Object o : data) {
      it.next();
      it.set(o);
    }
  }

  /**
   * Top-down merge sort from <code>src</code> into <code>dest[low, high)</code>; <code>src</code>
   * holds the same elements at indices shifted by <code>off</code>. Only the comparator results
   * are used, so no exception is raised for inconsistent comparators.
   */
  private static void mergeSort(Object[] src, Object[] dest, int low, int high, int off, Comparator c) {
    int length = high - low;
    // Ranges shorter than 7 are sorted in place by insertion, which keeps equal elements in order.
    if (length < 7) {
      // insertion sort for short ranges
      for (int i = low; i < high; i++) {
        for (int j = i; j > low && c.compare(dest[j - 1], dest[j]) > 0; j--) {
          Object t = dest[j];
          dest[j] = dest[j - 1];
          dest[j - 1] = t;
        }
      }
      return;
    }
    int destLow = low;
    int destHigh = high;
    // Indices are moved into src coordinates. The recursion swaps the roles of src and dest, so
    // the offset is negated.
    low += off;
    high += off;
    int mid = (low + high) >>> 1;
    mergeSort(dest, src, low, mid, -off, c);
    mergeSort(dest, src, mid, high, -off, c);
    // If the halves are already in order, they are copied in one step.
    if (c.compare(src[mid - 1], src[mid]) <= 0) {
      System.arraycopy(src, low, dest, destLow, length);
      return;
    }
    for (int i = destLow, p = low, q = mid; i < destHigh; i++) {
      // Ties take the left element, which keeps the sort stable.
      if (q >= high || p < mid && c.compare(src[p], src[q]) <= 0) {
        dest[i] = src[p++];
      } else {
        dest[i] = src[q++];
      }
    }
  }

  /**
   * Returns a comparator that orders objects by the integer values the data provider returns for
   * them.
   */
  public static Comparator createIntDataComparator(final IDataProvider dp) {
    return new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        // Compares with tests rather than subtraction, so large values cannot overflow.
        return Comparators.compare(dp.getInt(o1), dp.getInt(o2));
      }
    };
  }

  /**
   * Returns a comparator that orders objects by the double values the data provider returns for
   * them.
   */
  public static Comparator createDoubleDataComparator(final IDataProvider dp) {
    return new Comparator() {
      @Override
      public int compare(Object o1, Object o2) {
        return Comparators.compare(dp.getDouble(o1), dp.getDouble(o2));
      }
    };
  }
}
