package y.G.I.B;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import y.A.F;
import y.A.K;
import y.A.L;
import y.E.g;

/**
 * Compares elements by the priority derived from the filter's groups,
 * ties are delegated to the secondary comparator.
 */
class PriorityComparator extends p {

  private final L provider;

  PriorityComparator(final Z filter) {
    provider = buildProvider(filter);
  }

  /**
   * Returns null when the filter has no groups; compare then relies on the secondary comparator
   * alone.
   */
  static L buildProvider(final Z filter) {
    if (filter.ć.isEmpty()) {
      return null;
    }

    // do a descending sort, to get the most important
    // groups first
    sortDescending(filter.ć);

    final K tmp = g.ă();
    // Priorities start at 1 and rise per group, so after the descending sort the first group gets
    // the lowest value.
    int priority = 1;
    for (final Q q : (List<Q>) filter.ć) {
      // A node listed in several groups keeps the priority of the last group that stores it.
      for (final F adj = q.Ă(); adj.ă(); adj.Ă()) {
        tmp.ā(adj.ĉ(), priority);
      }
      priority++;
    }
    return tmp;
  }

  private static void sortDescending(final List list) {
    Collections.sort(list, new Comparator() {
      public int compare(final Object o1, final Object o2) {
        final Q p1 = (Q) o1;
        final Q p2 = (Q) o2;
        // Negated to reverse the order, putting the largest keys first.
        return -y.E.Z.ā(p1.ā(), p2.ā());
      }
    });
  }

  public int compare(final Object o1, final Object o2) {
    // With no provider every pair counts as equal here, so the secondary comparator alone decides.
    int result = provider == null ? 0 : y.E.Z.ā(provider.ā(o1), provider.ā(o2));
    if (result == 0 && getSecondary() != null) {
      result = getSecondary().compare(o1, o2);
    }
    return result;
  }
}
