package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;

/**
 Determines bundles of parallel and overlapping segments of grouped edges that are not affected and
 stores the resulting edge infos in the path search result.
 */
class SegmentBundleExtension extends PathSearchExtension {

  /**
   * Looked up lazily on first use and dropped in cleanUp, so each routing run reads the provider
   * of the graph it works on.
   */
  private IDataProvider bundleProvider;

  private IDataProvider getBundleProvider() {
    if (bundleProvider == null) {
      bundleProvider = getConfiguration().getGraph().getDataProvider(EdgeRouter.EDGE_GROUP_DPKEY);
    }
    return bundleProvider;
  }

  @Override
  protected void cleanUp() {
    bundleProvider = null;
  }

  @Override
  protected void initializeEdges(PathSearchContext context) {
    super.initializeEdges(context);

    LayoutGraph graph = getConfiguration().getGraph();
    IDataProvider bundleProvider = getBundleProvider();
    // Only the bundle of the first edge in the context is considered; edges outside any group
    // leave the result untouched.
    GroupedEdgeExtension.EdgeGroup bundle = bundleProvider != null ? (GroupedEdgeExtension.EdgeGroup) bundleProvider.get(context.getEdges().edge()) : null;
    if (bundle == null) {
      return;
    }
    // collect the edges in the bundle which are not affected and have a valid path
    EdgeList affectedBundleEdges = new EdgeList();
    int affectedEdgesCount;
    for (int i = 0; i < bundle.getEdges().size(); i++) {
      Edge bundleEdge = (Edge) bundle.getEdges().get(i);
      // Despite the list's name, it keeps edges that are not affected and already have a valid
      // path; their fixed paths are what the bundle splitting works on.
      if (!getConfiguration().getEdgeRouter().isAffected(bundleEdge, graph) && EdgeRouter.hasOrthogonalShape(bundleEdge, graph)) {
        affectedBundleEdges.add(bundleEdge);
      }
    }
    affectedEdgesCount = affectedBundleEdges.size();
    // With zero or one such edge nothing can overlap, so no edge infos are stored.
    if (affectedEdgesCount <= 1) {
      // there is no bundle to split
      return;
    }

    // determine the segment bundles
    // put all edge segments into intervals and collect them for bundle splitting
    ArrayList bundles = new ArrayList(affectedBundleEdges.size());
    IEdgeCursor ec = affectedBundleEdges.edges();
    for (; ec.ok(); ec.next()) {
      BundleSegment segmentInfo = new BundleSegment(ec.edge(), graph);
      bundles.add(segmentInfo);
    }

    // recursively split the bundles level by level as long as the segments have segments on that level
    splitBundles(bundles, 0);

    for (int i = 0; i < bundles.size(); i++) {
      BundleSegment curBundle = (BundleSegment) bundles.get(i);
      EdgeInfo edgeInfo = curBundle.toEdgeInfo(getConfiguration());
      getContext().getPathSearchResult().storeEdgeInfo(curBundle.edge, edgeInfo);
    }
  }

  // split bundle segments into non overlapping bundles
  private void splitBundles(ArrayList bundles, int level) {
    // Groups of fewer than two segments are dropped here, so recursion ends once no two edges
    // share a segment at this level.
    ArrayList list = groupByCoordinate(bundles, level);
    // unify the intervals of each group and split it on the next level
    for (Iterator it = list.iterator(); it.hasNext();) {
      ArrayList bundle = (ArrayList) it.next();
      unifyIntervals(bundle, level);
      splitBundles(bundle, level + 1);
    }
  }

  // groups the segments in the bundle by their kind and coordinate
  private ArrayList groupByCoordinate(ArrayList bundle, final int coordinateIndex) {
    // copy the segments of the bundle that have a segment at the given index
    ArrayList unsorted = new ArrayList(bundle.size());
    for (int i = 0; i < bundle.size(); i++) {
      BundleSegment bundleSegment = (BundleSegment) bundle.get(i);
      // Edges whose path has no segment at this index fall out of this branch of the recursion.
      if (bundleSegment.segments.length > coordinateIndex) {
        unsorted.add(bundleSegment);
      }
    }

    // sort the copy ascending, first by kind, then by coordinate
    Comparators.sort(unsorted, new SegmentOrderComparator(coordinateIndex));

    ArrayList list = new ArrayList();
    BundleSegment last = null;
    ArrayList current = new ArrayList();
    for (Iterator it = unsorted.iterator(); it.hasNext();) {
      BundleSegment segmentInfo = (BundleSegment) it.next();
      // Sorted input means equal kind and coordinate are adjacent; coordinates closer than 1.0E-6
      // count as the same line.
      if (last != null
              && (segmentInfo.kinds[coordinateIndex] != last.kinds[coordinateIndex] || Math.abs(segmentInfo.coordinates[coordinateIndex] - last.coordinates[coordinateIndex]) >= 1.0E-6)) {
        // A run of a single segment is discarded rather than kept as a bundle of one.
        if (current.size() >= 2) {
          list.add(current);
          current = new ArrayList();
        }
        else {
          current.clear();
        }
      }
      current.add(segmentInfo);
      last = segmentInfo;
    }
    if (current.size() >= 2) {
      list.add(current);
    }
    return list;
  }

  private void unifyIntervals(ArrayList bundle, final int coordinateIndex) {
    // Only slanted segments carry intervals; axis-parallel segments are left as they are. All
    // members of a group share one kind, so checking the first is enough.
    if (!((BundleSegment) bundle.get(0)).isSlanted(coordinateIndex)) return;

    Interval intersection = null;

    // find intersection
    for (Iterator it = bundle.iterator(); it.hasNext(); ) {
      Interval interval = ((BundleSegment) it.next()).intervals[coordinateIndex];
      // Keeps the narrowest interval seen so far, so that after the loop every member's slope is
      // placed inside the common range, e.g. [0,10] and [4,12] give [4,10].
      if (intersection == null || interval.coveredBy(intersection)) {
        intersection = interval;
      }
      else if (!intersection.coveredBy(interval)) {
        intersection = Interval.calculateIntersection(intersection, interval);
      }
    }
    // set the intersection as interval of all segments in the bundle
    for (Iterator it = bundle.iterator(); it.hasNext(); ) {
      ((BundleSegment) it.next()).intervals[coordinateIndex] = intersection;
    }
  }

  private static final class SegmentOrderComparator implements Comparator<Object> {
    private final int coordinateIndex;

    public SegmentOrderComparator(int coordinateIndex) {
      this.coordinateIndex = coordinateIndex;
    }

    @Override
    public final int compare(Object o1, Object o2) {
      BundleSegment i1 = (BundleSegment) o1;
      BundleSegment i2 = (BundleSegment) o2;
      int b = i1.kinds[coordinateIndex] - i2.kinds[coordinateIndex];
      if (b != 0) {
        return b;
      }
      double d = i1.coordinates[coordinateIndex] - i2.coordinates[coordinateIndex];
      // Returns the sign of the difference rather than a cast, so small fractional differences do
      // not collapse to 0.
      return d == 0.0 ? 0 : (d < 0.0 ? -1 : 1);
    }
  }

  /**
   Keeps track of segment bundles along the adjacent segments
   of the corresponding Edge.
   */
  static class BundleSegment {
    // kinds of segments
    static final byte VERTICAL = 0;
    static final byte HORIZONTAL = 1;
    static final byte SLOPE_HORIZONTAL = 2;
    static final byte SLOPE_VERTICAL = 3;

    // the edge represented by this BundleSegment
    final Edge edge;
    // segments of the edge path
    final LineSegment[] segments;
    // kinds of segments
    final byte[] kinds;
    // covering intervals of slanted segments
    final Interval[] intervals;
    // coordinates of the segment along the path depending on its kind
    final double[] coordinates;

    BundleSegment(Edge edge, LayoutGraph graph) {
      this.edge = edge;
      this.segments = EdgeRouter.getPathSegments(edge, graph);
      kinds = new byte[segments.length];
      intervals = new Interval[segments.length];
      coordinates = new double[segments.length];

      // classify the segments and store their coordinates
      for (int i = 0; i < segments.length; i++) {
        LineSegment segment = segments[i];
        if (EdgeRouter.isHorizontal(segment) || EdgeRouter.isVertical(segment)) {
          // The labels are swapped: a horizontal segment gets VERTICAL and its y as coordinate, so
          // the kind names the axis the coordinate is measured on. Later checks depend on this
          // mapping.
          kinds[i] = EdgeRouter.isHorizontal(segment) ? VERTICAL : HORIZONTAL;
          coordinates[i] = EdgeRouter.isHorizontal(segment) ? segment.getFirstEndPoint().getY() : segment.getFirstEndPoint().getX();
          // get the interval if vertical or horizontal
          setCoveringInterval(i);
        }
        else {
          // differentiate between positively or negatively slanted segments
          if (EdgeRouter.hasPositiveSlope(segment.getSlope())) {
            kinds[i] = SLOPE_HORIZONTAL;
          }
          else {
            kinds[i] = SLOPE_VERTICAL;
          }
          // Reads the previous kind, so a slanted first segment would index -1; paths are expected
          // to start axis-parallel.
          coordinates[i] = kinds[i - 1] == VERTICAL ? segment.getFirstEndPoint().getX() : segment.getFirstEndPoint().getY();
        }
      }
    }

    // sets the interval of the slanted segment before the given index if the segment before it is not slanted
    private void setCoveringInterval(int index) {
      // Needs a slope at index-1 with an axis-parallel segment before it; runs of consecutive
      // slopes get no interval here.
      if (index <= 1 || !isSlanted(index - 1) || isSlanted(index - 2)) return;

      double loc;
      // the segments before and after the slanted segment are of the same kind
      if (kinds[index] == kinds[index - 2]) {
        // set covering interval from slope to axis-parallel segment
        LineSegment slope = segments[index - 1];
        if (kinds[index] == VERTICAL) {
          intervals[index - 1] = new Interval(slope.getFirstEndPoint().getX(), slope.getSecondEndPoint().getX());
        }
        else {
          intervals[index - 1] = new Interval(slope.getFirstEndPoint().getY(), slope.getSecondEndPoint().getY());
        }
      }
      else {
        // the segments before and after the slanted segment are of different kinds
        loc = kinds[index] == VERTICAL ? segments[index].getFirstEndPoint().getY() : segments[index].getFirstEndPoint().getX();
        intervals[index - 1] = new Interval(loc, loc);
      }
    }

    public boolean isSlanted(int segmentIndex) {
      return kinds[segmentIndex] == SLOPE_HORIZONTAL || kinds[segmentIndex] == SLOPE_VERTICAL;
    }


    final EdgeInfo toEdgeInfo(PathSearchConfiguration configuration) {
      List coordinatesInterval = new ArrayList(segments.length);
      ArrayList lineSegments = new ArrayList(segments.length);
      YPoint start = segments[0].getFirstEndPoint();
      // Rebuilds the path from the kinds and coordinates, so edges in one bundle get the same bend
      // positions.
      for (int i = 1; i < segments.length; i++) {
        YPoint end = segments[i].getFirstEndPoint();
        YPoint slopeEnd;
        switch (kinds[i]) {
          case VERTICAL:
            // create a bend only if there is no slanted segment before the next segment
            if (!isSlanted(i - 1) || kinds[i - 2] != HORIZONTAL) {
              slopeEnd = new YPoint(start.getX(), end.getY());
              lineSegments.add(new LineSegment(start, slopeEnd));
              // Records how far the bend moved from the original point for each new segment.
              coordinatesInterval.add(Double.valueOf(Math.abs(start.getX() - end.getX())));
              start = slopeEnd;
            }
            break;
          case HORIZONTAL:
            // create a bend only if there is no slanted segment before the next segment
            if (!isSlanted(i - 1) || kinds[i - 2] != VERTICAL) {
              slopeEnd = new YPoint(end.getX(), start.getY());
              lineSegments.add(new LineSegment(start, slopeEnd));
              coordinatesInterval.add(Double.valueOf(Math.abs(start.getY() - end.getY())));
              start = slopeEnd;
            }
            break;
          default:
            // compute intersection point between the slanted segment and
            // the covering interval
            double location = intervals[i].getCenter();
            boolean horizontalSlope = kinds[i - 1] == VERTICAL;
            slopeEnd = horizontalSlope ? new YPoint(location, start.getY()) : new YPoint(start.getX(), location);
            lineSegments.add(new LineSegment(start, slopeEnd));
            coordinatesInterval.add(Double.valueOf(Math.abs(horizontalSlope ? location - end.getX() : location - end.getY())));
            start = slopeEnd;
            break;
        }
      }
      // The final segment always ends at the original path end.
      lineSegments.add(new LineSegment(start, segments[segments.length - 1].getSecondEndPoint()));

      return new EdgeInfo(edge, (LineSegment[]) lineSegments.toArray(new LineSegment[lineSegments.size()]),
              coordinatesInterval, configuration);
    }
  }
}
