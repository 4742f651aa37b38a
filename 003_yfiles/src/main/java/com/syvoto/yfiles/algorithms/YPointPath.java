package com.syvoto.yfiles.algorithms;

import java.util.List;

/**
 * An immutable path of points; consecutive points are connected by line segments.
 */
public class YPointPath {
  /**
   * Only copies leave or enter this array, so outside code cannot change a path.
   */
  private final YPoint[] points;

  /**
   * Creates an empty path.
   */
  public YPointPath() {
    this.points = new YPoint[0];
  }

  /**
   * Creates a path through the points of the list (which holds {@link YPoint}s) in list order.
   */
  public YPointPath(List<?> list) {
    // Every element must be a YPoint, otherwise the typed toArray throws ArrayStoreException.
    this.points = list.toArray(new YPoint[list.size()]);
  }

  /**
   * Creates a path through the points of the array.
   */
  public YPointPath(YPoint[] points) {
    // The array is cloned, so later changes to the caller's array do not reach the path.
    this.points = points.clone();
  }

  /**
   * Returns the number of points.
   */
  public int length() {
    return points.length;
  }

  /**
   * Returns the number of line segments (one less than the number of points, at least 0).
   */
  public int getLineSegmentCount() {
    return Math.max(0, points.length - 1);
  }

  /**
   * Returns the first point.
   */
  public YPoint getFirst() {
    // On an empty path this throws ArrayIndexOutOfBoundsException.
    return points[0];
  }

  /**
   * Returns the last point.
   */
  public YPoint getLast() {
    // On an empty path this throws ArrayIndexOutOfBoundsException.
    return points[points.length - 1];
  }

  /**
   * Returns the line segment from point <code>i</code> to point <code>i + 1</code>.
   */
  public LineSegment getLineSegment(int i) {
    return new LineSegment(points[i], points[i + 1]);
  }

  /**
   * Returns the sum of the lengths of all line segments.
   */
  public double calculateLength() {
    double length = 0;
    // Paths with fewer than two points have length 0.
    for (int i = 1; i < points.length; i++) {
      length += YPoint.distance(points[i - 1], points[i]);
    }
    return length;
  }

  /**
   * Returns the path with the points in reverse order.
   */
  public YPointPath createReverse() {
    YPoint[] reversed = new YPoint[points.length];
    for (int i = 0; i < points.length; i++) {
      reversed[i] = points[points.length - 1 - i];
    }
    return new YPointPath(reversed);
  }

  /**
   * Returns the points as a new array.
   */
  public YPoint[] toArray() {
    return points.clone();
  }

  /**
   * Returns the points as a new list.
   */
  public YList toList() {
    return new YList(points);
  }

  /**
   * Returns a cursor over the points.
   */
  public IPointCursor points() {
    return new PointCursor();
  }

  /**
   * Same as {@link #points()}.
   */
  public IPointCursor cursor() {
    return points();
  }

  /**
   * Returns a cursor over the line segments.
   */
  public ILineSegmentCursor lineSegments() {
    return new SegmentCursor();
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder("YPointPath[");
    for (int i = 0; i < points.length; i++) {
      if (i > 0) {
        sb.append(", ");
      }
      sb.append('(').append(points[i].x).append(", ").append(points[i].y).append(')');
    }
    return sb.append(']').toString();
  }

  /**
   * Cursor over an index range.
   */
  private abstract static class IndexCursor implements ICursor {
    /**
     * The cursor starts at 0. prev from 0 and next from the end both leave the range, where ok
     * turns false.
     */
    int i;

    @Override
    public boolean ok() {
      return i >= 0 && i < size();
    }

    @Override
    public void next() {
      i++;
    }

    @Override
    public void prev() {
      i--;
    }

    @Override
    public void toFirst() {
      i = 0;
    }

    @Override
    public void toLast() {
      i = size() - 1;
    }
  }

  private final class PointCursor extends IndexCursor implements IPointCursor {
    @Override
    public YPoint point() {
      return points[i];
    }

    @Override
    public Object current() {
      return point();
    }

    @Override
    public int size() {
      return points.length;
    }
  }

  private final class SegmentCursor extends IndexCursor implements ILineSegmentCursor {
    @Override
    public LineSegment lineSegment() {
      return getLineSegment(i);
    }

    @Override
    public Object current() {
      return lineSegment();
    }

    @Override
    public int size() {
      // This uses the segment count, so a path with one point or none has an empty segment cursor.
      return getLineSegmentCount();
    }
  }
}
