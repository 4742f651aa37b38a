package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

/**
 * This extension implements the functionality for parallel edge routing.
 * Defines different classes for orthogonal segments with equal orientation which overlap.
 * The classes are determined by their indices in the collection of all segments and their absolute distance.
 * For every collection of the different classes the original collection is split into sub-groups.
 * This is done by calculating the parallel segment groups containing the same index.
 * This is a recursion that is finished if no group with at least two segments remains.
 */
class ParallelEdgeRouter
    extends PathSearchExtension {
  private HashSet processedGroups;

  protected void initialize( PathSearchConfiguration pathsearch ) {
    super.initialize( pathsearch );
    processedGroups = new HashSet();
  }

  protected void cleanUp() {
    super.cleanUp();
    processedGroups = null;
  }

  protected void initializeCurrentEdge( PathSearchContext context ) {
    PathSearchConfiguration configuration = context.getConfiguration();
    boolean flagC = PathSearchExtension.c();
    PathSearchResult r;
    x routingContext = configuration.b();
    if (!routingContext.h())
      return;
    ec currentGroup = routingContext.d(context.getCurrentEdge());
    if (currentGroup != null && !currentGroup.i()) {
      // A group is handled only on the first of its edges; later edges of the same group find it
      // in processedGroups and skip this work.
      if (processedGroups.add(currentGroup)) {
        EdgeList gridRoutingEdges = new EdgeList();
        LayoutGraph graph = configuration.getGraph();
        for (IEdgeCursor ec = currentGroup.j().edges(); ec.ok(); ec.next()) {
          Edge currentEdge = ec.edge();

          boolean flagged = routingContext.f(currentEdge);
          if (!flagC) break;

          // Edges already flagged, edges belonging to another group, and edges whose path fails
          // the EdgeRouter check are left out of the shared routing.
          if (flagged || routingContext.d(currentEdge) != currentGroup
              || !EdgeRouter.isOrthogonalPolyline(EdgeRouter.getDistinctPoints(currentEdge, graph), true))
            continue;

          gridRoutingEdges.add(currentEdge);
          if (currentGroup.g()) {
            // The path is walked from the source if the group's shared end is the source,
            // otherwise backwards, so the split always starts at the common node.
            boolean outdegreeIsOne = currentEdge.source() == currentGroup.e();
            //split the path at the center of the group's node
            LineSegment[] segments = splitAtPoint(
              currentEdge,
              graph,
              outdegreeIsOne,
              graph.getCenter(currentGroup.h())
            );
            //if the first segment is neither horizontal nor vertical, align it with its neighbour segment
            if (!EdgeRouter.isHorizontal(segments[0]) && !EdgeRouter.isVertical(segments[0]))
              fixFirstBend(segments);
            //create the edge info from the segments and pass its data to the group for the current edge.
            EdgeInfo eig = new EdgeSegmentInfo(currentEdge, segments).toEdgeInfo(configuration);
            currentGroup.b(currentEdge, eig.path);
          }
        }
        // Aligning needs at least two edges; a single edge keeps its own result.
        if (gridRoutingEdges.size() > 1) {
          ArrayList segmentInfos = new ArrayList(gridRoutingEdges.size());
          for (IEdgeCursor ec = gridRoutingEdges.edges(); ec.ok(); ec.next()) {
            Edge eg = ec.edge();
            segmentInfos.add(new EdgeSegmentInfo(eg, EdgeRouter.getPathSegments(eg, graph)));
          }
          //group the segments by their kind (horizontal or vertical or slopes)
          processGroups(segmentInfos, 0);
          r = getContext().getPathSearchResult();
          for (int i = 0; i < segmentInfos.size(); ++i) {
            EdgeSegmentInfo esi = (EdgeSegmentInfo) segmentInfos.get(i);
            EdgeInfo eig = esi.toEdgeInfo(configuration);
            r.storeEdgeInfo(esi.edge, eig);
          }
        }
      }
    }
  }

  /**
   * Recursive method for grouping the segments and compare them by similar kinds and position index.
   * Segments of different kinds will never be compared.
   */
  private void processGroups(
    ArrayList segmentInfos,
    int index
  ) {
    // Each group found at depth index is recursed into at index + 1, so only edges that were
    // parallel at every earlier index are compared further.
    ArrayList groups = groupByPosition(segmentInfos, index);
    boolean flagB = PathSearchExtension.b();
    Iterator edgeSegmentGroupIt = groups.iterator();
    while (edgeSegmentGroupIt.hasNext()) {
      ArrayList group = (ArrayList) edgeSegmentGroupIt.next();
      unifyIntervals(group, index);
      processGroups(group, index + 1);
      if (flagB) break;
    }
  }

  /**
   * Group the segments by their kinds and position index and then return them as array lists.
   */
  private ArrayList groupByPosition(
    ArrayList segmentInfos,
    int index
  ) {
    ArrayList result = new ArrayList( segmentInfos.size() );
    boolean flagB = PathSearchExtension.b();
    for (int i = 0; i < segmentInfos.size(); ++i) {
      EdgeSegmentInfo current = (EdgeSegmentInfo) segmentInfos.get( i );
      if (flagB) break;
      // Paths shorter than the current depth drop out here, which is what makes the recursion in
      // processGroups end.
      if (current.segments.length > index)
        result.add( current );
    }

    // Sorting by kind then position puts segments that may be parallel next to each other, so a
    // single linear scan can split the runs.
    Comparators.sort( result, new SegmentIndexComparator( index ) );

    ArrayList currentGroupList = new ArrayList();
    EdgeSegmentInfo previous = null;
    ArrayList parallelSegmentList = new ArrayList();
    for (Object aResult : result) {
      EdgeSegmentInfo current = (EdgeSegmentInfo) aResult;
      byte kind = current.kinds[index];
      // A run ends when the kind changes or the position moves by 1e-06 or more; runs with fewer
      // than two segments are dropped because nothing remains to align.
      if (previous != null
          && (kind != previous.kinds[index]
          || Math.abs( current.positions[index] - previous.positions[index] ) >= 1e-06)) {
        if (parallelSegmentList.size() >= 2) {
          currentGroupList.add( parallelSegmentList );
          parallelSegmentList = new ArrayList();
          if (flagB) parallelSegmentList.clear();
        } else
          parallelSegmentList.clear();
      }
      parallelSegmentList.add( current );
      previous = current;
      if (flagB) break;
    }
    if (parallelSegmentList.size() >= 2)
      currentGroupList.add( parallelSegmentList );
    return currentGroupList;
  }

  /**
   * Narrows the intervals of the specified list of edge segments down to a common interval.
   * <p>
   * Note: The edge segments are modified in place. After this method has finished, the common interval
   * will be assigned to all of the specified list of edge segments.
   * </p>
   */
  private void unifyIntervals(
    ArrayList segmentInfos,
    int index
  ) {
    boolean flagB = PathSearchExtension.b();
    // Orthogonal segments keep their own positions; only slanted segments in a group get a shared
    // interval.
    if (!((EdgeSegmentInfo) segmentInfos.get( 0 )).isSlanted( index ))
      return;
    Interval union = null;
    for (int i = 0; i < segmentInfos.size(); ++i) {
      EdgeSegmentInfo eig = (EdgeSegmentInfo) segmentInfos.get( i );
      Interval i2 = eig.intervals[index];
      if (flagB) break;
      // Each interval covered by the current union replaces it, and partial overlaps shrink it to
      // the intersection; disjoint intervals leave the union unchanged, so the result can be
      // narrower than some members without covering all of them.
      if (union == null || i2.coveredBy( union, 1e-06 ))
        union = i2;
      else if (!union.coveredBy( i2, 1e-06 )) {
        Interval intersection = Interval.calculateIntersection( union, i2 );
        if (intersection != null)
          union = intersection;
      }
    }

    for (int i = 0; i < segmentInfos.size(); ++i) {
      ((EdgeSegmentInfo) segmentInfos.get( i )).intervals[index] = union;
      if (flagB) break;
    }
  }

  private static LineSegment[] splitAtPoint(
    Edge edge,
    LayoutGraph graph,
    boolean outdegreeIsOne,
    YPoint localPort
  ) {
    LineSegment[] segments = EdgeRouter.getPathSegments(edge, graph);
    ArrayList result = new ArrayList();

    boolean hitSegments = false;
    boolean interrupted = false;

    boolean flagB = PathSearchExtension.b();
    for (int i = 0; i < segments.length; ++i) {
      if (flagB) {
        interrupted = true;
        break;
      }
      // When walking backwards, segments after the split are reversed so the returned path still
      // runs away from the split point.
      LineSegment current = outdegreeIsOne ? segments[i] : segments[segments.length - 1 - i];

      if (hitSegments) {
        //add the remaining segments behind the split point
        if (outdegreeIsOne) result.add( current );
        else {
          //swap the end points so the start point will be the last end point and vice versa.
          current = new LineSegment( current.getSecondEndPoint(), current.getFirstEndPoint() );
          result.add( current );
        }
        continue;
      }

      if (!current.intersects( localPort ))
        continue;
      hitSegments = true;

      //if the split part of the segment has a length greater than zero, add it to the result.
      LineSegment localLastSegment = null;

      if (outdegreeIsOne) {
        // The segment hit by the split point is replaced by an orthogonal piece from that point to
        // the far end of the segment; a zero-length piece is dropped.
        localLastSegment = createOrthogonalSegment( localPort, current.getSecondEndPoint() );
        if (flagB) localLastSegment = createOrthogonalSegment( localPort, current.getFirstEndPoint() );
      } else
        localLastSegment = createOrthogonalSegment( localPort, current.getFirstEndPoint() );

      if (localLastSegment.length() > 0) result.add( localLastSegment );
    }
    boolean result1 = interrupted ? outdegreeIsOne : result.isEmpty();

    // If no segment contained the point, the result falls back to the last segment (or the first
    // when walking backwards) so it is never empty.
    if (result1) {
      result.add( outdegreeIsOne ? segments[segments.length - 1] : segments[0] );
    }

    return (LineSegment[]) result.toArray( new LineSegment[result.size()] );
  }

  /**
   * Creates an orthogonal segment that ends at the second point.
   *
   * @param firstPoint  the point that determines the start of the segment to be created.
   * @param secondPoint the end point of the segment to be created.
   * @return a horizontal or vertical segment that ends at the second point.
   */
  private static LineSegment createOrthogonalSegment(
    YPoint firstPoint,
    YPoint secondPoint
  ) {
    boolean flagC = PathSearchExtension.c();
    YPoint newPoint;
    // The new bend takes the first point's coordinate along the smaller offset, so the larger
    // offset becomes the segment's length.
    if (Math.abs( firstPoint.getY() - secondPoint.getY() ) < Math.abs( firstPoint.getX() - secondPoint.getX() )) {
      newPoint = new YPoint( firstPoint.getX(), secondPoint.getY() );
      if (!flagC) newPoint = new YPoint( secondPoint.getX(), firstPoint.getY() );
    } else
      newPoint = new YPoint( secondPoint.getX(), firstPoint.getY() );
    return new LineSegment( newPoint, secondPoint );
  }

  /**
   * Replaces the first segment by an orthogonal one and connects the second segment to the new bend.
   *
   * @param segment the segments to fix
   */
  private static void fixFirstBend( /* modifiable */LineSegment[] segment ) {
    LineSegment line0 = segment[0];
    boolean flagB = PathSearchExtension.b();
    YPoint first = line0.getFirstEndPoint();
    YPoint second = line0.getSecondEndPoint();
    // A single slanted segment becomes horizontal at the start point's height; the end point
    // shifts in y.
    if (segment.length == 1) {
      segment[0] = new LineSegment( first, new YPoint( second.getX(), first.getY() ) );
      return;
    }
    LineSegment line1 = segment[1];
    YPoint newBend;

    // The new bend keeps the start point and meets the next segment along its axis, and that
    // segment is then rejoined from the bend so the path stays connected.
    if (EdgeRouter.isVertical(line1)) {
      double x = line1.getFirstEndPoint().getX();
      double y = line0.getFirstEndPoint().getY();
      if (flagB) {
        x = line0.getFirstEndPoint().getX();
        y = line1.getFirstEndPoint().getY();
      }
      newBend = new YPoint( x, y );
    } else {
      double x = line0.getFirstEndPoint().getX();
      double y = line1.getFirstEndPoint().getY();
      newBend = new YPoint( x, y );
    }

    segment[0] = new LineSegment( first, newBend );
    segment[1] = new LineSegment( newBend, line1.getSecondEndPoint() );
  }

  /**
   * Holds information about an edge, its current path and the calculated direction of its
   * segments.
   */
  static class EdgeSegmentInfo {
    static final byte HORIZONTAL = 0;
    static final byte VERTICAL = 1;
    static final byte DIAGONAL_A = 2;
    static final byte DIAGONAL_B = 3;

    final Edge edge;
    final LineSegment[] segments;
    final byte[] kinds;
    final Interval[] intervals;
    final double[] positions;

    /**
     * Instantiates a new edge segment info instance.
     *
     * @param edge     the edge
     * @param segments the segments
     */
    EdgeSegmentInfo( Edge edge, LineSegment[] segments ) {
      boolean flagC = PathSearchExtension.c();
      this.edge = edge;
      this.segments = segments;
      kinds = new byte[segments.length];
      intervals = new Interval[segments.length];
      positions = new double[segments.length];

      for (int i = 0; i < segments.length; ++i) {
        LineSegment lineSegment = segments[i];
        boolean horizontalSegment = EdgeRouter.isHorizontal(lineSegment);
        if (horizontalSegment || EdgeRouter.isVertical(lineSegment)) {
          kinds[i] = horizontalSegment ? HORIZONTAL : VERTICAL;
          positions[i] = horizontalSegment ? lineSegment.getFirstEndPoint().getY() : lineSegment.getFirstEndPoint().getX();
          computeInterval(i);
          if (flagC) continue;
        }
        if (EdgeRouter.hasPositiveSlope(lineSegment.getSlope())) {
          kinds[i] = DIAGONAL_A;
          if (!flagC) kinds[i] = DIAGONAL_B;
        } else
          kinds[i] = DIAGONAL_B;
        positions[i] = kinds[i - 1] == HORIZONTAL
            ? lineSegment.getFirstEndPoint().getX()
            : lineSegment.getFirstEndPoint().getY();
        // The kind check reads the previous entry, so a slanted segment at index 0 would index out
        // of bounds; paths are expected to start with an orthogonal segment.
        if (!flagC) break;
      }
    }

    private void computeInterval(int i) {
      boolean flagB = PathSearchExtension.b();
      // A slanted segment is given an interval only once the orthogonal segment after it is seen,
      // because the interval depends on whether both of its neighbours share a kind.
      if (i > 1 && isSlanted( i - 1 ) && !isSlanted( i - 2 )) {
        // Both neighbours are horizontal (or both vertical): the slant is a jog between two
        // parallel runs, so its interval spans its extent along the runs, e.g. x from 10 to 30.
        if (kinds[i] == kinds[i - 2]) {
          LineSegment joiningSegment = segments[i - 1];
          if (kinds[i] == HORIZONTAL) {
            intervals[i - 1] = new Interval(
                joiningSegment.getFirstEndPoint().getX(),
                joiningSegment.getSecondEndPoint().getX()
            );
            if (flagB) intervals[i - 1] = new Interval(
                joiningSegment.getFirstEndPoint().getY(),
                joiningSegment.getSecondEndPoint().getY()
            );
          } else {
            intervals[i - 1] = new Interval(
                joiningSegment.getFirstEndPoint().getY(),
                joiningSegment.getSecondEndPoint().getY()
            );
          }
          if (!flagB) return;
        }

        // Neighbours differ (an L-turn): the slant collapses to a single coordinate taken from the
        // following segment, giving a zero-width interval such as [50, 50].
        double value = kinds[i] == HORIZONTAL
            ? segments[i].getFirstEndPoint().getY()
            : segments[i].getFirstEndPoint().getX();
        intervals[i - 1] = new Interval( value, value );
      }
    }

    /**
     * Returns a value indicating whether the specified segment is a diagonal segment.
     *
     * @param i the segment's index
     * @return <code>true</code> if the specified segment is a diagonal segment,
     *         <code>false</code> otherwise
     */
    public boolean isSlanted( final int i ) {
      return kinds[i] == DIAGONAL_A || kinds[i] == DIAGONAL_B;
    }

    /**
     * Creates the edge info for an orthogonal path derived from the edge segments.
     *
     * @return the edge info for the derived path
     */
    final EdgeInfo toEdgeInfo( PathSearchConfiguration configuration ) {
      List weights = new ArrayList( segments.length );
      boolean flagC = PathSearchExtension.c();
      ArrayList newSegments = new ArrayList( segments.length );
      YPoint currentPoint = segments[0].getFirstEndPoint();

      for (int i = 1; i < segments.length; ++i) {
        YPoint nextPoint = segments[i].getFirstEndPoint();
        byte kind = kinds[i];
        if (!flagC) break;
        switch (kind) {
          case HORIZONTAL: {
            // When a slant joins two segments of different kinds, the slant's own step already
            // turned the corner, so no extra bend is emitted here.
            if (isSlanted( i - 1 ) && kinds[i - 2] == VERTICAL) continue;
            YPoint bendPoint = new YPoint( currentPoint.getX(), nextPoint.getY() );
            newSegments.add( new LineSegment( currentPoint, bendPoint ) );
            weights.add( Math.abs( currentPoint.getX() - nextPoint.getX() ) );
            currentPoint = bendPoint;
            continue;
          }
          case VERTICAL: {
            if (isSlanted( i - 1 ) && kinds[i - 2] == HORIZONTAL) continue;
            YPoint bendPoint = new YPoint( nextPoint.getX(), currentPoint.getY() );
            newSegments.add( new LineSegment( currentPoint, bendPoint ) );
            weights.add( Math.abs( currentPoint.getY() - nextPoint.getY() ) );
            currentPoint = bendPoint;
            continue;
          }
        }

        // A slanted segment is replaced by a step at the center of its interval; after
        // unifyIntervals all parallel edges in a group share that center, so their jogs line up.
        double averagePoint = intervals[i].getCenter();
        boolean XIsInMiddle = kinds[i - 1] == HORIZONTAL;
        YPoint bend1 = XIsInMiddle
            ? new YPoint( averagePoint, currentPoint.getY() )
            : new YPoint( currentPoint.getX(), averagePoint );
        newSegments.add( new LineSegment( currentPoint, bend1 ) );
        weights.add(
            Math.abs(
                XIsInMiddle
                ? averagePoint - nextPoint.getX()
                : averagePoint - nextPoint.getY()
            )
        );

        currentPoint = bend1;
      }

      // The final point is always appended, so even a single-segment path yields one segment
      // ending at the original target.
      newSegments.add( new LineSegment(
          currentPoint,
          segments[segments.length - 1].getSecondEndPoint()
      ) );

      LineSegment[] path = (LineSegment[]) newSegments.toArray( new LineSegment[newSegments.size()] );

      return new EdgeInfo( edge, path, weights, configuration );
    }
  }

  private static final class SegmentIndexComparator
      implements Comparator {
    private final int index;

    public SegmentIndexComparator( int index ) {
      this.index = index;
    }

    public final int compare( Object s0, Object s1 ) {
      EdgeSegmentInfo info0 = (EdgeSegmentInfo) s0;
      EdgeSegmentInfo info1 = (EdgeSegmentInfo) s1;
      int kind0 = info0.kinds[index];
      int kind1 = info1.kinds[index];
      if (kind0 != kind1) return kind0 - kind1;
      double position0 = info0.positions[index];
      double position1 = info1.positions[index];
      double difference = position0 - position1;
      // Positions are compared exactly here; the 1e-06 tolerance is applied only when grouping.
      return difference == 0.0 ? 0 : difference < 0.0 ? -1 : 1;
    }
  }
}
