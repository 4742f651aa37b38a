/*
 * Walks a bundle of WA paths element by element. At each index it buckets the paths by the cell of
 * that element and the orientation of their segment. It intersects the location ranges of each
 * bucket, snaps them to the grid if asked, and ties the segments together as a k group. Every
 * bucket of two or more paths becomes a new tA at the next index, so a caller repeats ā() on the
 * returned groups until none are left.
 */
package y.G.C.A;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A group of edge paths ({@link WA}) that run together from the path element with the given index
 * on, e.g. the paths of edges that share a port. {@link #ā()} makes the segments at that index
 * that start in the same cell and run in the same direction one segment group ({@link k}).
 */
class tA {
  private final List paths;
  private final int index;
  private final TA grid;

  /**
   * Creates the group of the given paths from the path element with the given index on; the
   * common range of a segment group is snapped to the grid lines if a grid is given.
   */
  tA(final List paths, final int index, final TA grid) {
    this.paths = paths;
    this.index = index;
    this.grid = grid;
  }

  /**
   * Groups the segments at the index of the paths and returns the groups of paths that go on
   * together with the next path element. Paths that end before the index, or whose segments have
   * no common range with the others, are left alone.
   */
  y.A.b ā() {
    final y.A.b next = new y.A.b();
    // A LinkedHashMap gives the buckets in the order their first path appears, so the groups come
    // out in a stable order.
    final Map byCell = new LinkedHashMap();
    for (Iterator it = paths.iterator(); it.hasNext();) {
      final WA path = (WA) it.next();
      // Paths that are null or too short, or that have no cell at this index, drop out of the
      // bundle from here on.
      if (path == null || index >= path.Ă().length || path.ĉ[index] == null) {
        continue;
      }
      // A list key compares by its elements, so paths share a bucket exactly when the cell and the
      // segment orientation are both equal.
      final List key = Arrays.asList(new Object[] {path.ĉ[index],
          Boolean.valueOf(path.ā(index).Ć())});
      List group = (List) byCell.get(key);
      if (group == null) {
        group = new ArrayList();
        byCell.put(key, group);
      }
      group.add(path);
    }

    for (Iterator it = byCell.values().iterator(); it.hasNext();) {
      final List group = (List) it.next();
      // A lone path has nothing to be grouped with and gets no follow-up group.
      if (group.size() < 2) {
        continue;
      }
      final List segments = new ArrayList(group.size());
      o range = null;
      boolean common = true;
      boolean vertical = false;
      for (int j = 0; j < group.size(); j++) {
        final XA segment = ((WA) group.get(j)).ā(index);
        segments.add(segment);
        vertical = segment.Ć();
        if (segment.getLocationRange() != null) {
          // Narrows the range one segment at a time, and segments with no location range add no
          // constraint. Example: [0,10], [4,12] and [6,8] give [4,10] and then [6,8]. A disjoint
          // range gives null and ends the bucket.
          range = range == null ? segment.getLocationRange() : o.ā(range, segment.getLocationRange());
          common &= range != null;
          if (!common) {
            break;
          }
        }
      }
      if (!common) {
        continue;
      }
      // a vertical segment is placed at an x coordinate, so it snaps to the vertical grid lines
      if (range != null && grid != null && grid.ā(range, vertical)) {
        range = grid.Ă(range, vertical);
      }
      // The constructor links the group into each segment, so the new object need not be kept
      // here. If no segment had a range, the group's range is null.
      new k(range, segments);
      // Continues with the same paths one element further on.
      next.add(new tA(group, index + 1, grid));
    }
    return next;
  }
}
