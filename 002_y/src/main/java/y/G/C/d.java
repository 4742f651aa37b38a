/*
 * Collects segments per edge or per group into items, each recording its extent along the channel
 * and, for every endpoint, whether it lies past the low side, past the high side or within the
 * span. Track assignment builds ordering constraints between items, then fills tracks one at a
 * time, packing non-overlapping items first-fit in order of their low end. Track numbers become
 * coordinates across the channel by spreading trackCount tracks evenly between min and max. ā(min,
 * max, orientation) resets everything, and Ă() must run after the segments are added; until then
 * every track reads -1.
 */
package y.G.C;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * A routing channel: a strip between two lines in which the connecting segments of edges are
 * placed on parallel tracks. A horizontal channel (orientation 1) spans the y range from min to
 * max and its segments run along x; a vertical channel (orientation 0) spans an x range and its
 * segments run along y.
 * <p>
 * Each edge enters the channel at its start point and leaves it at its end point. A point beyond
 * the low side of the channel (y or x below min) connects the segment to that side, a point beyond
 * max to the high side. Track 0 lies next to the low side. Segments that overlap get different
 * tracks; a segment that connects to the low side at the same place where another one connects to
 * the high side gets the lower track, so the two connections do not overlap. All edges of one
 * group share a track.
 */
public class d {
  /**
   * Tolerance for comparing positions along the channel, used both for overlap and for matching
   * connection points.
   */
  private static final double EPSILON = 1e-6;

  private double min;
  private double max;
  private byte orientation;

  // edge -> item (shared by the edges of a group)
  private final LinkedHashMap edgeItems = new LinkedHashMap();
  // group -> item
  private final HashMap groupItems = new HashMap();
  /**
   * Every item once, in insertion order; the edge map can point many edges of one group at the
   * same item.
   */
  private final List items = new ArrayList();
  /**
   * Zero until the first assignment, and set back to zero by a reset.
   */
  private int trackCount;

  /**
   * Creates a horizontal channel spanning from min to max.
   */
  public d(double min, double max) {
    this.min = min;
    this.max = max;
    this.orientation = 1;
  }

  /**
   * Clears the channel and sets its span and orientation (1 horizontal, 0 vertical).
   */
  public void ā(double min, double max, byte orientation) {
    this.min = min;
    this.max = max;
    this.orientation = orientation;
    edgeItems.clear();
    groupItems.clear();
    items.clear();
    trackCount = 0;
  }

  /**
   * Adds the segment of the given edge from start to end.
   */
  public void ā(y.A.J edge, y.I.O start, y.I.O end) {
    ā(edge, null, start, end);
  }

  /**
   * Adds the segment of the given edge from start to end; all edges of one non-null group are
   * placed on the same track.
   */
  public void ā(y.A.J edge, Object group, y.I.O start, y.I.O end) {
    Item item = null;
    if (group != null) {
      item = (Item) groupItems.get(group);
    }
    // An edge without a group, or the first edge of a new group, gets a fresh item; later edges of
    // the group extend that same item.
    if (item == null) {
      item = new Item();
      items.add(item);
      if (group != null) {
        groupItems.put(group, item);
      }
    }
    // Both ends feed the item's range and side lists, so a group item spans the union of its
    // edges' segments.
    item.add(position(start), side(start));
    item.add(position(end), side(end));
    // Adding the same edge again points it at the new item; the earlier item stays in the item
    // list.
    edgeItems.put(edge, item);
  }

  private double position(y.I.O p) {
    // Takes p.Ą for a vertical channel (orientation 0) and p.ā otherwise.
    return orientation == 0 ? p.Ą : p.ā;
  }

  private int side(y.I.O p) {
    // Across the channel. Example: horizontal channel from 10 to 20: cross coordinate 5 gives -1,
    // 25 gives 1, and 15, or exactly 10 or 20, gives 0.
    final double c = orientation == 0 ? p.ā : p.Ą;
    if (c < min) {
      return -1;
    } else if (c > max) {
      return 1;
    }
    return 0;
  }

  /**
   * Assigns the tracks to the segments added so far.
   */
  public void Ă() {
    // an item has to lie above (on a lower track than) each item in its "below" list
    for (int i = 0; i < items.size(); i++) {
      final Item a = (Item) items.get(i);
      // Resetting the tracks and constraint lists lets a repeated call start from scratch.
      a.track = -1;
      a.above.clear();
    }
    for (int i = 0; i < items.size(); i++) {
      final Item a = (Item) items.get(i);
      for (int j = 0; j < items.size(); j++) {
        final Item b = (Item) items.get(j);
        // If a connects low where b connects high, a must take a lower track than b, so a goes
        // into b's list.
        if (a != b && a.connectsLowWhereHigh(b)) {
          b.above.add(a);
        }
      }
    }

    final List remaining = new ArrayList(items);
    // Sorting by low end, then high end, makes each pass below a left-to-right first-fit.
    Collections.sort(remaining, new Comparator() {
      public int compare(Object o1, Object o2) {
        final Item i1 = (Item) o1;
        final Item i2 = (Item) o2;
        if (i1.lo != i2.lo) {
          return i1.lo < i2.lo ? -1 : 1;
        }
        return i1.hi < i2.hi ? -1 : (i1.hi > i2.hi ? 1 : 0);
      }
    });

    int track = 0;
    while (!remaining.isEmpty()) {
      double lastHi = Double.NEGATIVE_INFINITY;
      boolean placed = false;
      for (Iterator it = remaining.iterator(); it.hasNext();) {
        final Item item = (Item) it.next();
        // An item fits if it starts more than EPSILON past the end of the last item placed on this
        // track and every item it must lie below is already on a lower track. Example: items
        // spanning 0 to 5 and 5 to 9 touch, so the second waits for the next track.
        if (item.lo > lastHi + EPSILON && item.abovePlaced(track)) {
          item.track = track;
          lastHi = item.hi;
          placed = true;
          it.remove();
        }
      }
      // Without this fallback a cycle would stop all progress; forcing one item removes at least
      // one item per pass, so there are at most as many tracks as items.
      if (!placed) {
        // the constraints form a cycle; the leftmost item breaks it
        final Item item = (Item) remaining.remove(0);
        item.track = track;
      }
      track++;
    }
    // The count equals the number of passes, forced ones included.
    trackCount = track;
  }

  /**
   * The number of tracks the last assignment used.
   */
  public int getTrackCount() {
    return trackCount;
  }

  /**
   * The edges added since the last reset, in the order they were added.
   */
  public Iterator Ą() {
    // The view is read-only, so the iterator cannot remove edges; adding edges while iterating
    // makes the map's iterator fail with ConcurrentModificationException.
    return Collections.unmodifiableSet(edgeItems.keySet()).iterator();
  }

  /**
   * The track of the given edge, or -1 if the edge is not in the channel or no track is assigned.
   */
  public int Ă(y.A.J edge) {
    final Item item = (Item) edgeItems.get(edge);
    return item != null ? item.track : -1;
  }

  /**
   * The coordinate across the channel of the track of the given edge: the tracks of the last
   * assignment are spread evenly between min and max, track 0 next to min. An edge without a track
   * lies in the middle of the channel.
   */
  public double ā(y.A.J edge) {
    final int track = Ă(edge);
    if (track < 0) {
      return (min + max) * 0.5;
    }
    // Example: channel from 0 to 30 with 2 tracks: track 0 at 10, track 1 at 20, never on the
    // sides themselves.
    return min + (track + 1) * (max - min) / (trackCount + 1);
  }

  /**
   * True when the given group has been assigned a track.
   */
  public boolean ă(Object group) {
    final Item item = (Item) groupItems.get(group);
    // A group that exists but has not been through an assignment still has track -1 and gives
    // false.
    return item != null && item.track >= 0;
  }

  /**
   * The track of the given group, or -1 if it has none.
   */
  public int ą(Object group) {
    final Item item = (Item) groupItems.get(group);
    return item != null ? item.track : -1;
  }

  /**
   * The segments of one edge or group: the covered range along the channel and the places where
   * they connect to the sides.
   */
  private static final class Item {
    double lo = Double.POSITIVE_INFINITY;
    double hi = Double.NEGATIVE_INFINITY;
    final List positions = new ArrayList();
    final List sides = new ArrayList();
    final List above = new ArrayList();
    int track = -1;

    void add(double position, int side) {
      // Starting from the infinities, the first add sets both lo and hi to that position.
      lo = Math.min(lo, position);
      hi = Math.max(hi, position);
      positions.add(new Double(position));
      sides.add(new Integer(side));
    }

    /**
     * True when this item connects to the low side at a place where the other one connects to
     * the high side.
     */
    boolean connectsLowWhereHigh(Item other) {
      for (int i = 0; i < positions.size(); i++) {
        // Only low-side connections of this item are tested against high-side connections of the
        // other.
        if (((Integer) sides.get(i)).intValue() != -1) {
          continue;
        }
        final double p = ((Double) positions.get(i)).doubleValue();
        for (int j = 0; j < other.positions.size(); j++) {
          if (((Integer) other.sides.get(j)).intValue() == 1
              && Math.abs(((Double) other.positions.get(j)).doubleValue() - p) < EPSILON) {
            return true;
          }
        }
      }
      return false;
    }

    /**
     * True when every item that has to lie above this one is on a track before the given one.
     */
    boolean abovePlaced(int track) {
      for (int i = 0; i < above.size(); i++) {
        final int t = ((Item) above.get(i)).track;
        // A required item that is still unplaced (-1), or sits on this track or a later one,
        // blocks placement on this track.
        if (t < 0 || t >= track) {
          return false;
        }
      }
      return true;
    }
  }
}
