package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YVector;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.NodeHalo;

/**
 * A stage that removes self-intersections of the edge paths, taking the minimum first and last
 * segment lengths and node halos into account, and optionally introduces bends at crossings.
 */
class HaloAwareEdgeStage extends AbstractLayoutStage {

  /**
   * The edge layout descriptors key used in this stage.
   */
  public static final EdgeDpKey<EdgeLayoutDescriptor> LAYOUT_DESCRIPTOR_KEY =
      new EdgeDpKey<>(HaloAwareEdgeStage.class, "LayoutDescriptorDpKey");

  private final boolean bendAtCrossings;

  /**
   * Instantiates a new instance of the {@code HaloAwareEdgeStage}.
   * @param bendAtCrossings indicates whether edge crossings should be marked with bends
   */
  HaloAwareEdgeStage(boolean bendAtCrossings) {
    this.bendAtCrossings = bendAtCrossings;
  }


  @SuppressWarnings("unchecked")
  @Override
  public void applyLayout(LayoutGraph graph) {
    // The core layout runs first, so this stage works on the paths it produced; without a core
    // layout it works on the existing paths.
    if (getCoreLayout() != null) {
      getCoreLayout().applyLayout(graph);
    }

    IEdgeCursor edges = graph.getEdgeCursor();
    while (edges.ok()) {
      // Each edge is shortcut repeatedly until a run reports at most one intersection; only after
      // that are crossing bends inserted, on the final path.
      Edge edge = edges.edge();
      // shortcut self-intersections as long as more than one is found
      while (splitPathAtIntersections(edge, graph)) {}

      // if the edges cross we introduce bends at the crossings if wanted
      if(bendAtCrossings) {
        insertCrossingBend(edge, graph);
      }
      edges.next();
    }
  }

  /**
   * Replaces the first crossing of a segment with the segment after next by a single bend at the
   * crossing point.
   */
  private void insertCrossingBend(Edge edge, LayoutGraph graph) {
    YPoint[] path = graph.getPath(edge).toArray();

    // Each step compares segment i to i+1 with segment i+2 to i+3, so paths with fewer than four
    // points are never changed.
    for (int i = 0; i <= path.length - 4; i++) {
      LineSegment ls1 = new LineSegment(path[i], path[i + 1]);
      LineSegment ls2 = new LineSegment(path[i + 2], path[i + 3]);

      LineSegment hsegment = null;
      LineSegment vsegment = null;

      // If both segments pass the same test, the first one is taken for that role. The other role
      // may then stay null, and the pair is skipped.
      if (EdgeRouter.isHorizontal(ls1)) {
        hsegment = ls1;
      } else if (EdgeRouter.isHorizontal(ls2)) {
        hsegment = ls2;
      }

      if (EdgeRouter.isVertical(ls1)) {
        vsegment = ls1;
      } else if (EdgeRouter.isVertical(ls2)) {
        vsegment = ls2;
      }

      if (hsegment == null || vsegment == null) {
        continue;
      }

      double hseg_left = Math.min(hsegment.getFirstEndPoint().x, hsegment.getSecondEndPoint().x);
      double hseg_right = Math.max(hsegment.getFirstEndPoint().x, hsegment.getSecondEndPoint().x);
      double hseg_y = hsegment.getFirstEndPoint().y;

      double vseg_left = Math.min(vsegment.getFirstEndPoint().y, vsegment.getSecondEndPoint().y);
      double vseg_right = Math.max(vsegment.getFirstEndPoint().y, vsegment.getSecondEndPoint().y);
      double vseg_x = vsegment.getFirstEndPoint().x;

      // Strict comparisons mean contact exactly at an end coordinate does not count as a crossing.
      if ((hseg_left < vseg_x && hseg_right > vseg_x)
          && (vseg_left < hseg_y && vseg_right > hseg_y)) {
        // crossing found
        YList newpath = new YList();

        // keep the path up to the start of the first segment
        for (int j = 0; j <= i; j++) {
          newpath.add(path[j]);
        }
        YPoint crossing = new YPoint(vseg_x, hseg_y);
        newpath.add(crossing);

        // continue with the path after the second segment's start
        for (int j = i + 3; j < path.length; j++) {
          newpath.add(path[j]);
        }

        graph.setPath(edge, newpath);

        // bend created, return
        return;
      }
    }
  }

  /**
   * Shortcuts the path of the given edge at the intersection of the two segments that are farthest
   * apart, where the first and last segments are shortened by the minimum segment lengths and
   * node halos, and updates the graph with the new edge path.
   * @param currentEdge the edge to modify
   * @param graph The underlying graph that contains the edge
   * @return whether more than one intersection was found
   */
  private boolean splitPathAtIntersections(Edge currentEdge, LayoutGraph graph) {
    // Indices and points below come from this clipped path, and the spliced result is built from
    // its points.
    YPointPath path = LayoutGraphUtilities.clipEdgePathOnBounds(graph, currentEdge);

    // paths with fewer than four segments are left unchanged
    final int numberOfBends = path.length() - 1;
    // Paths where this value is below 4 are left unchanged and end the repeat loop in applyLayout.
    if (numberOfBends < 4) {
      return false;
    }

    // get user defined constraints for edge
    IDataProvider dp = graph.getDataProvider(LAYOUT_DESCRIPTOR_KEY);
    // Without a descriptor, neither end segment is changed.
    EdgeLayoutDescriptor descriptor = dp == null
        ? null
        : (EdgeLayoutDescriptor) dp.get(currentEdge);

    // create an IList of segments - for easier processing, with the first / last segment
    // shortened if needed
    YList segmentsToMerge = new YList();

    int counter = 1;
    ILineSegmentCursor cursor = path.lineSegments();
    while (cursor.ok()) {
      LineSegment seg = cursor.lineSegment();

      // The first segment is tested only if it can be shortened. If the extra length is not
      // positive, or is not below the segment length, the segment is left out of the intersection
      // test.
      if (counter == 1 && descriptor != null) {
        // min first line
        double minFirstLen = descriptor.getMinimumFirstSegmentLength();
        NodeHalo halo = NodeHalo.getHalo(graph, currentEdge.source());
        // Deltas within 1e-06 count as zero, so a segment that leaves the source rightwards adds
        // the right halo. A zero-length segment falls through to the top halo.
        if (seg.getDeltaX() > 1e-06) {
          minFirstLen += halo.right;
        } else if (seg.getDeltaX() < -1e-06) {
          minFirstLen += halo.left;
        } else if (seg.getDeltaY() > 1e-06) {
          minFirstLen += halo.bottom;
        } else {
          minFirstLen += halo.top;
        }

        // Example: minimum length 10 and right halo 5 on a 40-long segment heading right. The
        // tested part starts 15 in and is 25 long.
        if (minFirstLen > 0 && minFirstLen < seg.length()) {
          YVector mv = seg.toYVector();
          mv.norm();
          mv.scale(minFirstLen);

          YPoint newStart = YVector.add(seg.getFirstEndPoint(), mv);
          IndexedSegment newSegment =
              new IndexedSegment(newStart, seg.getSecondEndPoint(), counter);
          segmentsToMerge.add(newSegment);
        }
      } else if (counter == numberOfBends && descriptor != null) {
        // min last line
        double minLastLen = descriptor.getMinimumLastSegmentLength();
        NodeHalo halo = NodeHalo.getHalo(graph, currentEdge.target());

        // The halo side is the one the segment enters the target from: moving right means entering
        // at the target's left side.
        if (seg.getDeltaX() > 1e-06) {
          minLastLen += halo.left;
        } else if (seg.getDeltaX() < -1e-06) {
          minLastLen += halo.right;
        } else if (seg.getDeltaY() > 1e-06) {
          minLastLen += halo.top;
        } else {
          minLastLen += halo.bottom;
        }

        if (minLastLen < seg.length() && minLastLen > 0) {
          YVector mv = new YVector(seg.getFirstEndPoint(), seg.getSecondEndPoint());
          mv.norm();
          mv.scale(minLastLen);

          YPoint newEnd = YVector.add(seg.getSecondEndPoint(), mv);
          IndexedSegment newSegment =
              new IndexedSegment(seg.getFirstEndPoint(), newEnd, counter);
          segmentsToMerge.add(newSegment);
        }
      } else {
        // Each segment keeps its position in the path as its index, so the splice can refer to
        // path points even after end segments are shortened or left out.
        segmentsToMerge.add(new IndexedSegment(seg, counter));
      }
      counter++;
      cursor.next();
    }

    // create an instance of an IIntersectionHandler
    IntersectionCollector intersectionCollector = new IntersectionCollector();

    // start the IntersectionAlgorithm with the list of segments and our IntersectionHandler
    IntersectionAlgorithm.intersect(segmentsToMerge, intersectionCollector);

    // if IntersectionHandler reported any intersections, we fall into the IF statement and modify
    // the path.
    // First save all path vertices.
    IntersectionResult found = intersectionCollector.found;
    if (found != null) {
      YPoint[] points = path.toArray();
      YList newPath = new YList();
      int i;
      // Example: segments 2 and 5 intersect. The new path is points[0], points[1], the
      // intersection, then points[5] onward, so the loop between them is cut out.
      for (i = 0; i < found.getMinIndex(); i++) {
        newPath.add(points[i]);
      }
      // Now insert the intersection point
      newPath.add(found.point);
      // And finally save the rest of the path.
      for (i = found.getMaxIndex(); i < points.length; i++) {
        newPath.add(points[i]);
      }
      // Now set the new path
      graph.setPath(currentEdge, newPath);
    }

    // Returns true only if this run saw a second intersection. The applyLayout loop then runs
    // again on the path that was just spliced.
    return intersectionCollector.multiple;
  }

  /**
   * Describes an intersection of two indexed segments.
   */
  private static class IntersectionResult {
    final IndexedSegment first;
    final IndexedSegment second;
    final YPoint point;
    final int indexGap;

    /**
     * Instantiates the IntersectionResult with the given intersecting segments.
     */
    IntersectionResult(IndexedSegment first, IndexedSegment second, YPoint point, int indexGap) {
      this.first = first;
      this.second = second;
      this.point = point;
      this.indexGap = indexGap;
    }

    /**
     * Pairs may be reported in either order, so min and max recover the path order.
     */
    public int getMinIndex() {
      return Math.min(first.index, second.index);
    }

    public int getMaxIndex() {
      return Math.max(first.index, second.index);
    }
  }

  /**
   * A subclass of LineSegment that additionally contains an index.
   */
  private static class IndexedSegment extends LineSegment {
    final int index;

    /**
     * Instantiates the segment from the given segment and index.
     */
    IndexedSegment(LineSegment seg, int index) {
      this(seg.getFirstEndPoint(), seg.getSecondEndPoint(), index);
    }

    /**
     * Instantiates the segment from the given points and index.
     */
    IndexedSegment(YPoint startPoint, YPoint endPoint, int index) {
      super(startPoint, endPoint);
      this.index = index;
    }
  }

  /**
   * Implementation of IIntersectionHandler to collect found intersections.
   */
  private static class IntersectionCollector implements IntersectionAlgorithm.IIntersectionHandler {
    IntersectionResult found = null;
    boolean multiple = false;

    @Override
    public void checkIntersection(Object o1, Object o2) {
      IndexedSegment segment = (IndexedSegment) o1;
      IndexedSegment other = (IndexedSegment) o2;
      YPoint point = LineSegment.getIntersection(segment, other);
      // consecutive segments always share their common point, which is no self-crossing
      if (point != null && Math.abs(other.index - segment.index) > 1) {
        int indexGap = Math.abs(other.index - segment.index);
        if (found != null) {
          multiple = true;
        }
        // keep the results that are farthest apart regarding the index difference
        if (found == null || indexGap > found.indexGap) {
          found = new IntersectionResult(segment, other, point, indexGap);
        }
      }
    }
  }
}
