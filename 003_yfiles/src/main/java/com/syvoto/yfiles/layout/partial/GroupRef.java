package com.syvoto.yfiles.layout.partial;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;

import java.util.Iterator;
import java.util.List;

/**
 * An item of the boundary of a set of nodes and edges: a rectangle or a line segment. The border
 * of a set of such items towards a direction is a {@link BorderLine}.
 */
final class GroupRef {
  private final double x1;
  private final double y1;
  private final double x2;
  private final double y2;
  // a rectangle spans from (x1, y1) to (x2, y2); a segment runs from (x1, y1) to (x2, y2)
  private final boolean rectangle;

  private GroupRef(double x1, double y1, double x2, double y2, boolean rectangle) {
    this.x1 = x1;
    this.y1 = y1;
    this.x2 = x2;
    this.y2 = y2;
    this.rectangle = rectangle;
  }

  /**
   * Creates the items of a boundary.
   */
  static final class ItemFactory {
    private ItemFactory() {
    }

    /**
     * Returns the item of the given rectangle.
     */
    static GroupRef ofRectangle(YRectangle box) {
      return new GroupRef(box.getX(), box.getY(), box.getX() + box.getWidth(), box.getY() + box.getHeight(), true);
    }

    /**
     * Returns the item of the line segment between the given points.
     */
    static GroupRef ofSegment(YPoint p1, YPoint p2) {
      return new GroupRef(p1.getX(), p1.getY(), p2.getX(), p2.getY(), false);
    }
  }

  /**
   * Returns the border of the given items on the side they turn towards the given direction: for
   * {@link Direction#RIGHT} the largest x of the items at each y, for {@link Direction#LEFT} the
   * smallest x, for {@link Direction#DOWN} the largest y at each x and for {@link Direction#UP}
   * the smallest y. Items without extent along the border (for example a horizontal segment for
   * a horizontal direction) add nothing.
   * @param items the {@link GroupRef} items
   * @param fixed whether the items keep their place; the line of the items that stay is built in
   *              the same way as the one of the items that move
   */
  static BorderLine fromItems(List items, Direction direction, boolean fixed) {
    final boolean horizontal = direction.isHorizontal();
    // RIGHT and DOWN keep the largest value, UP and LEFT the smallest.
    final boolean max = Direction.RIGHT.equals(direction) || Direction.DOWN.equals(direction);
    BorderLine result = null;
    for (Iterator it = items.iterator(); it.hasNext(); ) {
      final BorderLine line = ((GroupRef) it.next()).toBorderLine(horizontal, max);
      // An item without extent along the border has no first segment and is left out.
      if (line.firstSegment() == null) {
        continue;
      }
      // The first line with extent becomes the result, and the later ones are merged into it.
      if (result == null) {
        result = line;
      } else if (max) {
        result.mergeWithMax(line);
      } else {
        result.mergeWithMin(line);
      }
    }
    // without items there is no position with a value
    return result != null ? result : new BorderLine(0, 0, 0);
  }

  /**
   * Returns the border of this item: positions along y and values along x for a horizontal
   * direction, the other way around for a vertical one.
   */
  private BorderLine toBorderLine(boolean horizontal, boolean max) {
    // Positions run across the direction and values along it, so one builder serves both axes.
    final double p1 = horizontal ? y1 : x1;
    final double p2 = horizontal ? y2 : x2;
    final double v1 = horizontal ? x1 : y1;
    final double v2 = horizontal ? x2 : y2;
    if (rectangle) {
      // A rectangle gives one value over its whole span. Example: x 10..30, y 0..50 towards RIGHT
      // gives positions 0..50 at value 30.
      return new BorderLine(Math.min(p1, p2), Math.max(p1, p2), max ? Math.max(v1, v2) : Math.min(v1, v2));
    }
    // Positions are put in ascending order with the values swapped along. Example: the segment
    // (30,0)-(10,50) towards DOWN gives positions 10..30 with values 50 and 0.
    return p1 <= p2 ? new BorderLine(p1, p2, v1, v2) : new BorderLine(p2, p1, v2, v1);
  }
}
