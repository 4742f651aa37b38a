package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.SimpleList;
import com.syvoto.yfiles.layout.Direction;

import java.util.Comparator;

/**
 * Used to compare segments inside a channel.
 */
class SegmentComparator implements Comparator<Object> {
  private final PathSearchResult searchResult;
  private final IDataMap levels;
  private boolean reversed;
  private int mode;

  private static final int ORDER_CENTER = 0;
  private static final int ORDER_MIN = 1;
  private static final int ORDER_MAX = 2;

  static final int CENTER = ORDER_CENTER;
  static final int MIN = ORDER_MIN;
  static final int MAX = ORDER_MAX;


  /**
   * Creates a new comparator for segments.
   * @param searchResult the search result
   */
  SegmentComparator(final PathSearchResult searchResult) {
    this.searchResult = searchResult;
    this.levels = Maps.createHashedDataMap();
    this.mode = MIN;
  }

  /**
   * Determines whether the order should be reversed.
   * If so, the segments are ordered primarily by level.
   * @return <code>true</code> if the order is reversed, <code>false</code> otherwise
   */
  boolean isReversed() {
    return reversed;
  }

  /**
   * Configures whether the order of segments should be reversed.
   * If so, the segments are ordered primarily by level.
   * @param reversed <code>true</code> if the order is reversed, <code>false</code> otherwise
   */
  void setReversed(final boolean reversed) {
    this.reversed = reversed;
  }

  /**
   * Determines the initial strategy of the sort order.
   * @return the initial strategy
   */
  int getMode() {
    return mode;
  }


  /**
   * Sets the strategy to sort orders.
   * @param i the mode
   */
  void setMode(final int i) {
    this.mode = i;
  }

  /**
   * Assign levels to the segments of a channel, based on the directions of the adjacent segments.
   * @param segments the channel whose segments are processed
   */
  void assignLevels(Channel segments) {
    // Levels are kept per segment across calls; segments not assigned here read as 0 (CENTER) in
    // compare only if the map returns 0 for missing keys.
    SimpleList list = segments.getSegmentList();
    for (int i = 0; i < list.getCount(); i++) {
      SegmentInfo info = (SegmentInfo) list.getItem(i);
      int level = 0;
      // A segment without an edge has no neighbours to inspect, so it stays at the center level.
      if (info.getEdge() == null) {
        levels.setInt(info, 0);
      } else {
        EdgeInfo edgeInfo = searchResult.getEdgeInfo(info.getEdge());

        final SegmentInfo previousSegment = edgeInfo.getPreviousSegment(info);
        final SegmentInfo nextSegment = edgeInfo.getNextSegment(info);

        // reversing pairs get the highest or middle level depending on their sense, all others the lowest
        if (previousSegment == null || nextSegment == null) {
          if (previousSegment != null) {
            if (previousSegment.getDirection() == Direction.UP || previousSegment.getDirection() == Direction.LEFT) {
              level = ORDER_MAX;
            } else {
              level = ORDER_MIN;
            }
          }
          // When only the next segment exists its direction decides; the mapping is the mirror of
          // the previous-segment case, so UP/LEFT gives MIN here but MAX above.
          if (nextSegment != null) {
            if (nextSegment.getDirection() == Direction.UP || nextSegment.getDirection() == Direction.LEFT) {
              level = ORDER_MIN;
            } else {
              level = ORDER_MAX;
            }
          }
        } else {
          // Neighbours pointing opposite ways form a U-turn; UP then DOWN or LEFT then RIGHT goes
          // to MAX, the inverse turn to MIN, anything else to CENTER.
          if (previousSegment.getDirection() == Direction.UP && nextSegment.getDirection() == Direction.DOWN
              || previousSegment.getDirection() == Direction.LEFT && nextSegment.getDirection() == Direction.RIGHT) {
            level = ORDER_MAX;
          } else if (previousSegment.getDirection() == Direction.DOWN && nextSegment.getDirection() == Direction.UP
              || previousSegment.getDirection() == Direction.RIGHT && nextSegment.getDirection() == Direction.LEFT) {
            level = ORDER_MIN;
          } else {
            level = ORDER_CENTER;
          }
        }
        levels.setInt(info, level);
      }

    }
  }

  /**
   * Compares two segments.
   * @param a The first object to be compared.
   * @param b The second object to be compared.
   * @return a negative integer, zero, or a positive integer as the
   *         first argument is less than, equal to, or greater than the
   *         second.
   */
  @Override
  public int compare(Object a, Object b) {
    final SegmentInfo first = (SegmentInfo) a;
    final SegmentInfo second = (SegmentInfo) b;

    final int levelA = levels.getInt(first);
    final int levelB = levels.getInt(second);

    // Reversed order sorts by level first and only falls back to extensions and then location; the
    // normal order sorts by location first.
    if (isReversed()) {
      if (levelA == levelB) {
        int i = compareExtensions(first, second);
        if (i==0) {
          return compareLocation(first, second);
        }else{
          return i;
        }
      } else {
        // Lower level sorts first, so MIN (1) precedes MAX (2) and CENTER (0) precedes both.
        return Comparators.compare(levelA, levelB);
      }
    } else {
      int i = compareLocation(first, second);
      if (i == 0) {
        if (levelA == levelB) {
          return compareExtensions(first, second);
        } else {
          return Comparators.compare(levelA, levelB);
        }
      } else {
        return i;
      }
    }
  }

  /**
   * Ties on the primary key break on the other bound, e.g. in MIN mode [2,5] sorts before [2,7].
   */
  private int compareLocation(SegmentInfo a, SegmentInfo b) {
    final Interval firstRange = a.getLocationRange();
    final Interval secondRange = b.getLocationRange();
    if (getMode() == ORDER_CENTER) {
      int i = Comparators.compare(firstRange.getCenter(), secondRange.getCenter());
      if (i != 0) {
        return i;
      } else {
        return Comparators.compare(firstRange.getSize(), secondRange.getSize());
      }
    } else if (getMode() == ORDER_MIN) {
      int i = Comparators.compare(firstRange.getMin(), secondRange.getMin());
      if (i != 0) {
        return i;
      } else {
        return Comparators.compare(firstRange.getMax(), secondRange.getMax());
      }
    } else if (getMode() == ORDER_MAX) {
      int i = Comparators.compare(firstRange.getMax(), secondRange.getMax());
      if (i != 0) {
        return i;
      } else {
        return Comparators.compare(firstRange.getMin(), secondRange.getMin());
      }
    }
    // An unknown mode treats all locations as equal, leaving the order to levels and extensions.
    return 0;
  }

  /**
   * A missing extension counts as zero length.
   */
  private static double extent(final Interval range) {
    if (range == null) {
      return 0;
    } else {
      return range.getMax() - range.getMin();
    }
  }

  /**
   * Only the level of the first segment is read; callers reach this only when both levels are
   * equal.
   */
  private int compareExtensions(SegmentInfo a, SegmentInfo b) {
    final int levelA = levels.getInt(a);

    if (levelA == ORDER_MIN || levelA == ORDER_MAX) {
      final double extentA;
      final double extentB;
      // Min extensions are compared whenever either segment has one; max extensions only when
      // neither does.
      if (a.getMinExtension() == null && b.getMinExtension() == null) {
        extentA = extent(a.getMaxExtension());
        extentB = extent(b.getMaxExtension());
      } else {
        extentA = extent(a.getMinExtension());
        extentB = extent(b.getMinExtension());
      }

      // At MIN, shorter extensions come first; at MAX the result is negated, so longer extensions
      // come first.
      return levelA == ORDER_MIN ? Comparators.compare(extentA, extentB) : -Comparators.compare(extentA, extentB);
    } else {
      // CENTER segments are not ordered by extension.
      return 0;
    }
  }

}
