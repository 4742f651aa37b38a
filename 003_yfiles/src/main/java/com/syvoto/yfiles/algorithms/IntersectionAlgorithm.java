package com.syvoto.yfiles.algorithms;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 * Finds the pairs of plane objects whose bounding boxes intersect.
 */
public final class IntersectionAlgorithm {

  private IntersectionAlgorithm() {
  }

  /**
   * Receives the candidate pairs found by {@link IntersectionAlgorithm#intersect}; the handler
   * decides whether the objects really intersect.
   */
  public interface IIntersectionHandler {
    /**
     * Called once for each pair of objects whose bounding boxes intersect.
     */
    void checkIntersection(Object o1, Object o2);
  }

  /**
   * Calls the handler for each pair of the {@link IPlaneObject}s whose bounding boxes have a
   * common point. A sweep line over the x-axis keeps only the objects that can still overlap.
   */
  public static void intersect(Collection<?> planeObjects, IIntersectionHandler handler) {
    final List<Object[]> items = new ArrayList<Object[]>(planeObjects.size());
    for (Object o : planeObjects) {
      // Each bounding box is computed once and kept beside its object for the sort and the sweep.
      items.add(new Object[]{o, ((IPlaneObject) o).getBoundingBox()});
    }
    // Sorted by left edge, so every later object starts at or after r.x and an object that ends
    // before r.x can be dropped for good.
    items.sort(new Comparator<Object[]>() {
      @Override
      public int compare(Object[] a, Object[] b) {
        return Double.compare(((YRectangle) a[1]).x, ((YRectangle) b[1]).x);
      }
    });
    List<Object[]> active = new ArrayList<Object[]>();
    for (Object[] item : items) {
      YRectangle r = (YRectangle) item[1];
      for (Iterator<Object[]> it = active.iterator(); it.hasNext(); ) {
        Object[] other = it.next();
        YRectangle o = (YRectangle) other[1];
        // The test is strict, so a box that only touches r at x stays active and is reported.
        if (o.x + o.width < r.x) {
          // ends before this and all later objects start
          it.remove();
        } else if (o.y <= r.y + r.height && r.y <= o.y + o.height) {
          // Each pair is reported once, with the earlier-sorted object first.
          handler.checkIntersection(other[0], item[0]);
        }
      }
      active.add(item);
    }
  }
}
