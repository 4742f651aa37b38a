package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IPoint;
import com.syvoto.yfiles.geometry.PointD;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;

/**
 * The control points of an edge path: the source port location, the bend locations and the target
 * port location, in this order. The bends are read when the points are accessed, so later moves of
 * the bends show up.
 */
public final class EdgeControlPoints implements IListEnumerable<IPoint> {
  private final IListEnumerable<IBend> bends;
  /**
   * The end locations are fixed when the object is created, while the bend locations are read at
   * each access.
   */
  private final PointD sourceLocation;
  private final PointD targetLocation;

  /**
   * Creates the control points of a path with the given bends between the given end points.
   */
  public EdgeControlPoints(@Nonnull IListEnumerable<IBend> bends, @Nonnull PointD sourceLocation, @Nonnull PointD targetLocation) {
    this.bends = bends;
    this.sourceLocation = sourceLocation;
    this.targetLocation = targetLocation;
  }

  /**
   * Gets the number of control points: the number of bends plus two.
   */
  @Override
  public int size() {
    return bends.size() + 2;
  }

  /**
   * Gets the control point at the given index: 0 is the source location, <code>size() - 1</code> the
   * target location and the ones in between are the bend locations.
   */
  @Override
  public IPoint getItem(int i) {
    if (i < 0 || i >= size()) {
      throw new IndexOutOfBoundsException("Index " + i + ", size " + size());
    }
    if (i == 0) {
      return sourceLocation;
    }
    if (i == size() - 1) {
      return targetLocation;
    }
    // The offset of one skips the source location. For example, with 3 bends the size is 5 and
    // indices 1 to 3 map to bends 0 to 2.
    return bends.getItem(i - 1).getLocation();
  }

  @Override
  public IEnumerator<IPoint> enumerator() {
    return new IEnumerator<IPoint>() {
      private int index = -1;

      @Override
      public IPoint current() {
        // Before the first moveNext and after the last, index is out of range and getItem throws.
        return getItem(index);
      }

      @Override
      public boolean moveNext() {
        // The index stops at size(), so further calls after the end keep returning false instead
        // of counting on.
        if (index < size()) {
          index++;
        }
        return index < size();
      }

      @Override
      public void reset() {
        index = -1;
      }
    };
  }
}
