package y.E;

import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Comparison helpers: three-way comparison of numbers, sorting of arrays and lists, and
 * comparators that order graph elements by the values a data provider holds for them.
 */
public class Z {
  private Z() {
  }

  /**
   * Marks a comparator of this library.
   */
  public interface E {
  }

  /** Compares two ints: negative, zero or positive as the first is smaller, equal or greater. */
  public static int ā(int a, int b) {
    // Comparing explicitly avoids the overflow of a - b. For example, MIN_VALUE - 1 wraps to a
    // positive value.
    return a < b ? -1 : (a == b ? 0 : 1);
  }

  /** Compares two doubles: negative, zero or positive as the first is smaller, equal or greater. */
  public static int ā(double a, double b) {
    // NaN is neither smaller nor greater here, so it compares equal to every value.
    return a < b ? -1 : (a > b ? 1 : 0);
  }

  /** Sorts the array with the given comparator; the sort is stable. */
  public static void ā(Object[] array, Comparator c) {
    // Arrays.sort on objects is a stable merge sort, so equal elements keep their order.
    Arrays.sort(array, c);
  }

  /** Sorts the part of the array from index <code>from</code> (inclusive) to <code>to</code> (exclusive). */
  public static void ā(Object[] array, int from, int to, Comparator c) {
    // from must not exceed to, and both must lie within the array, or Arrays.sort throws.
    Arrays.sort(array, from, to, c);
  }

  /** Sorts the list with the given comparator; the sort is stable. */
  public static void ā(List list, Comparator c) {
    Collections.sort(list, c);
  }

  /** Returns a comparator that orders elements by the int value the provider holds for them. */
  public static Comparator ā(final y.A.L provider) {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        return ā(provider.ā(o1), provider.ā(o2));
      }
    };
  }

  /** Returns a comparator that orders elements by the double value the provider holds for them. */
  public static Comparator Ă(final y.A.L provider) {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        return ā(provider.ă(o1), provider.ă(o2));
      }
    };
  }

  /**
   * Returns a comparator that orders edges by the int value the provider holds for their target
   * nodes.
   */
  public static Comparator ć(final y.A.L provider) {
    return new Comparator() {
      public int compare(Object o1, Object o2) {
        // Both arguments are cast to y.A.J, so anything that is not an edge throws
        // ClassCastException.
        return ā(provider.ā(((y.A.J) o1).target()), provider.ā(((y.A.J) o2).target()));
      }
    };
  }
}
