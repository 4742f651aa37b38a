package com.syvoto.yfiles.layout.router;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Geom;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.Point2D;
import com.syvoto.yfiles.algorithms.Timer;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.CurveFittingLayoutStage;
import com.syvoto.yfiles.layout.EdgeBundleDescriptor;
import com.syvoto.yfiles.layout.EdgeBundling;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.RemoveCollinearBendsStage;

import java.util.ArrayList;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Implements <em>Force-Directed Edge Bundling</em>.
 * <p>
 * With <em>edge bundling</em>, the original routing of edges as computed by another layout algorithm
 * is altered so that edges are grouped. With edge bundling,
 * edges do not connect their two nodes directly but typically have additional bend points.
 * </p>
 */
public class EdgeBundlingStage extends AbstractLayoutStage {

  // global parameters
  // maximal number of iteration cycles
  private static final int maxCycles = 6;
  //initial number of sub points
  private static final int initialSubdivisions = 1;
  // the initial number of steps per cycle
  private static final int maxStepCount = 90;
  // the factor relating the number of steps in one cycle to the number of iteration cycles
  private static final double stepShrinkFactor = 0.6666667;
  // the factor relating the number of sub points between iterations
  private static final int subdivisionGrowthFactor = 2;
  //the size of the compatibility interval
  private static final double stepSizeScale = 0.1;
  //an epsilon
  private static final double epsilon = 1.0e-6;

  // global attributes
  private long maximumDuration = 2147483647;
  // measures the elapsed time of the run
  private Timer timer;
  private Point2D[][] controlPoints;
  private int[][] compatibleEdgeIndices;
  private EdgeBundling edgeBundling = new EdgeBundling(0.4, 1.0);

  /**
   * Creates a new instance of EdgeBundlingStage without core layout.
   */
  public EdgeBundlingStage() {
    this(null);
  }

  /**
   * Creates a new instance of EdgeBundlingStage using the given core layout.
   */
  public EdgeBundlingStage(@Nullable ILayoutAlgorithm layoutAlgorithm) {
    super(layoutAlgorithm);
    edgeBundling.getDefaultBundleDescriptor().setBundled(true);
  }

  /**
   * Gets the maximum duration allowed for the whole {@link #applyLayout(LayoutGraph) run}.
   */
  public long getMaximumDuration() {
    return maximumDuration;
  }

  /**
   * Sets the maximum duration allowed for the whole {@link #applyLayout(LayoutGraph) run}.
   */
  public void setMaximumDuration(long value) {
    if (value < 0) {
      throw new IllegalArgumentException("Negative maximum duration: " + value);
    }
    this.maximumDuration = value;
  }

  /**
   * Returns the configuration settings for this edge bundling stage.
   */
  @Nonnull
  public EdgeBundling getEdgeBundling() {
    return edgeBundling;
  }

  @Override
  public void applyLayout(@Nonnull LayoutGraph graph) {
    // run the core layout first
    applyLayoutCore(graph);

    // Returning here leaves the core layout result unchanged.
    if (edgeBundling.getBundlingStrength() == 0.0) {
      // no bundling required, no need to continue
      return;
    }
    if (edgeBundling.getBundlingQuality() == 0.0) {
      // bundling quality is zero, no need to continue
      return;
    }

    // Hidden edges drop out of getEdgeArray below, so they keep their core layout path. They come
    // back only at the very end, after curve fitting, so curve fitting sees bundled edges only.
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    IDataProvider bundleDescriptorDp =
        graph.getDataProvider(EdgeBundling.EDGE_BUNDLE_DESCRIPTOR_DPKEY);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (edge.isSelfLoop()) {
        hider.hide(edge);
        continue;
      }

      EdgeBundleDescriptor descriptor = getEdgeBundleDescriptor(edge, bundleDescriptorDp);
      // Hide edges that are not bundled and edges whose end nodes share the same center
      Node source = edge.source();
      Node target = edge.target();
      if (!descriptor.isBundled()) {
        hider.hide(edge);
      } else if (Math.abs(graph.getCenterX(source) - graph.getCenterX(target)) < epsilon) {
        if (Math.abs(graph.getCenterY(source) - graph.getCenterY(target)) < epsilon) {
          hider.hide(edge);
        }
      }
    }

    // initialize parameters for first iteration cycle
    double step = maxStepCount;

    // With quality 1, s starts at 0.1 and halves every cycle.
    double s = stepSizeScale * edgeBundling.getBundlingQuality();

    int subdivisions = initialSubdivisions;

    // Array position i indexes every per-edge array and controlPoints. accumulateAttractionForce
    // looks partners up by Edge.index(), so the two must agree for the visible edges.
    Edge[] edges = graph.getEdgeArray();
    double[] lengths = new double[edges.length];
    YPoint[] sourcePoints = new YPoint[edges.length];
    YPoint[] targetPoints = new YPoint[edges.length];

    for (int i = 0; i < edges.length; i++) {
      //cache source and target points of edges
      sourcePoints[i] = graph.getCenter(edges[i].source());
      targetPoints[i] = graph.getCenter(edges[i].target());
      //cache lengths of edges
      lengths[i] = edgeLength(sourcePoints[i], targetPoints[i]);
    }

    timer = new Timer();
    AbortHandler abortHandler = AbortHandler.getFromGraph(graph);
    // Add resulting bend points in a first subdivision
    resamplePolylines(subdivisions, sourcePoints, targetPoints);
    // Find compatible edges
    computeCompatibleEdges(edges, lengths, sourcePoints, targetPoints,
        abortHandler);

    double[][] dx = new double[edges.length][];
    double[][] dy = new double[edges.length][];
    // Displacements of all edges are computed before any are applied. Every step therefore reads
    // the positions of the previous step, and the edge order has no effect.
    Point2D tmpPoint = new Point2D();
    // here begins the main loop:
    // with any further finer sub-division of polyline repeat this steps
    for (int m = 0; m < maxCycles; m++) {
      for (int p = 0; p < step; p++) {
        for (int i = 0; i < edges.length; i++) {
          // compute the displacements of the inner control points

          tmpPoint.setLocation(0, 0);
          // Reallocated every step because the number of inner points grows each cycle.
          dx[i] = new double[subdivisions + 1];
          dy[i] = new double[subdivisions + 1];
          //compute next step of positions
          computeControlPointStep(i, subdivisions, s, tmpPoint, dx, dy,
              lengths);
        }
        for (int i = 0; i < edges.length; i++) {
          for (int k2 = 0; k2 < (subdivisions + 1); k2++) {
            //apply step of control points and push computed points to respective edges
            Point2D t = controlPoints[i][k2];
            // Only inner points move. The first point gets no displacement here, and the last
            // point, index subdivisions + 1, is not reached by this loop, so edges stay attached
            // to their node centers.
            double dxSum = (k2 == 0) || ((k2) == (subdivisions + 1))
                ? 0
                : dx[i][k2];
            double dySum = (k2 == 0) || ((k2) == (subdivisions + 1))
                ? 0
                : dy[i][k2];
            t.setLocation(t.getX() + dxSum, t.getY() + dySum);
          }
        }
        //check after each step if maximum duration has been exceeded or the run was aborted
        if (timer.getElapsedTime() > maximumDuration
            || abortHandler.check()) {
          break;
        }
      }
      //check after each cycle if maximum duration has been exceeded
      if (timer.getElapsedTime() > maximumDuration || abortHandler.check()) {
        break;
      }

      // Schedule per cycle: s halves, subdivisions go 1, 2, 4, 8, 16, 32, and step is about 90,
      // 60, 40, 26.7, 17.8, 11.9. The inner loop runs while p < step, so a fractional step counts
      // as one more pass.
      s = s / 2;
      subdivisions = subdivisions * subdivisionGrowthFactor;
      step = stepShrinkFactor * step;
      // This also runs after the last cycle, so a full run ends with 64 subdivisions. A break at
      // the checks above skips it and keeps the current sampling.
      resamplePolylines(subdivisions, sourcePoints, targetPoints);
    }

    //simplify and update the polylines of all edges
    for (int i = 0; i < edges.length; i++) {
      Point2D[] points = controlPoints[i];
      Edge e = edges[i];
      ArrayList simplified = simplifyPolyline(points, 0, points.length
          - 1, 1.0f);
      Node target = e.target();
      double targetX = graph.getCenterX(target);
      double targetY = graph.getCenterY(target);
      double smallestDistance = Double.MAX_VALUE;
      YList newPoints = new YList();
      // A point is kept only if it is strictly closer to the target center than every point kept
      // before it. This drops backtracking points and the duplicate split points that
      // simplifyPolyline returns. The first point is always kept.
      for (int j = 0; j < simplified.size(); j++) {
        Point2D pt = (Point2D) simplified.get(j);
        double distance = pt.distance(targetX, targetY);
        if (distance < smallestDistance) {
          smallestDistance = distance;
          newPoints.add(new YPoint(pt.getX(), pt.getY()));
        }
      }
      graph.setPoints(e, newPoints);
    }

    // This runs on every visible edge, not only the ones changed here.
    new RemoveCollinearBendsStage().applyLayout(graph);

    // if 'bezierFitting' is enabled, apply a cubic Bezier curve fitting to the edge paths
    applyCurveFitting(graph, bundleDescriptorDp);
    // unhide the previously hidden edges
    hider.unhideEdges();
  }

  private void applyCurveFitting(LayoutGraph graph, IDataProvider bundleDescriptorDp) {
    CurveFittingLayoutStage curveFittingLayout = new CurveFittingLayoutStage((ILayoutAlgorithm) null);
    Object dpkey = curveFittingLayout.getAffectedEdgesDpKey();
    IEdgeMap affectedEdgesDp = Maps.createHashedEdgeMap();
    boolean isAnyEdgeAffected = false;
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeBundleDescriptor descriptor = getEdgeBundleDescriptor(e, bundleDescriptorDp);
      if (descriptor.isBezierFittingEnabled()) {
        affectedEdgesDp.setBool(e, true);
        isAnyEdgeAffected = true;
      }
    }
    if (isAnyEdgeAffected) {
      // The provider is registered only for this run and removed right after it.
      graph.addDataProvider(dpkey, affectedEdgesDp);
      curveFittingLayout.applyLayout(graph);
      graph.removeDataProvider(dpkey);
    }
  }

  /**
   * Performs the linear re-sampling of the given edge polylines and create a new control point polyline
   * metric representation which is one level deeper.
   */
  private void resamplePolylines(int subdivisions, YPoint[] sourcePoints, YPoint[] targetPoints) {
    // The first call discards the core layout routes: every edge restarts as source center,
    // midpoint and target center.
    if (subdivisions == 1) {
      controlPoints = new Point2D[sourcePoints.length][];
    }

    ArrayList newPoints = new ArrayList();
    for (int i = 0; i < sourcePoints.length; i++) {
      YPoint source = sourcePoints[i];
      YPoint target = targetPoints[i];
      if (subdivisions == 1) {
        controlPoints[i] = new Point2D[3];
        controlPoints[i][0] = new Point2D(source.x, source.y);
        controlPoints[i][1] = new Point2D((source.x + target.x) / 2,
            (source.y + target.y) / 2);
        controlPoints[i][2] = new Point2D(target.x, target.y);
      } else {
        Point2D[] points = controlPoints[i];
        //the total length of the polyline
        double length = 0.0;
        for (int j = 1; j < points.length; j++) {
          Point2D point = points[j];
          length += point.distance(points[j - 1].getX(),
              points[j - 1].getY());
        }

        //the length of one distance between two uniformly sampled points
        double distance = length / (subdivisions + 1);
        // carry is the arc length still to go until the next sample. Example: a path of length 100
        // with subdivisions 2 gives samples at 33.3 and 66.7.
        double carry = distance;
        newPoints.clear();
        newPoints.add(new Point2D(source.x, source.y));
        for (int j = 1; j < points.length; j++) {
          double x1 = points[j - 1].getX();
          double y1 = points[j - 1].getY();
          double segmentLength = points[j].distance(x1, y1);
          // Several samples can fall on one long segment. After each one, the rest of the segment
          // is measured from the new sample.
          while (segmentLength > carry) {
            double frac = carry / segmentLength;
            double px = x1 + frac
                * (points[j].getX() - x1);
            double py = y1 + frac
                * (points[j].getY() - y1);
            newPoints.add(new Point2D(px, py));
            segmentLength = segmentLength - carry;
            carry = distance;
            // continue sampling from the point just added
            x1 = px;
            y1 = py;
          }
          carry -= segmentLength;
        }

        //update the control point polylines
        newPoints.add(new Point2D(target.x, target.y));
        // Later steps read indices 0 to subdivisions + 1, so the array is meant to hold
        // subdivisions + 2 points with the node centers at both ends.
        controlPoints[i] = (Point2D[]) newPoints.toArray(new Point2D[newPoints.size()]);
      }
    }
  }

  /**
   * Tests whether the two given edges are compatible or not.
   * Here the compatibility criteria of force-directed edge bundling are applied.
   */
  private boolean areEdgesCompatible(int i, int j, YPoint[] sourcePoints, YPoint[] targetPoints, double[] lengths) {
    //get source and target of both edges
    YPoint source0 = sourcePoints[i];
    YPoint target0 = targetPoints[i];
    YPoint source1 = sourcePoints[j];
    YPoint target1 = targetPoints[j];
    double l0 = lengths[i];
    double l1 = lengths[j];
    double result = angleCompatibility(source0, target0, source1, target1, l0, l1) *
        scaleCompatibility(l0, l1)
        * positionCompatibility(source0, target0, source1, target1, l0, l1)
        * visibilityCompatibility(source0, target0, source1, target1);
    // Every factor lies in [0, 1], so a strength of 1 makes every pair compatible and smaller
    // strengths demand a higher product.
    return result >= (1.0 - edgeBundling.getBundlingStrength());
  }

  /**
   * Computes the compatibility of two edges according
   * to the <em>angle compatibility criterion</em>.
   */
  private double angleCompatibility(YPoint source0, YPoint target0, YPoint source1, YPoint target1, double l0, double l1) {
    //first edge - straight vector
    double ax = target0.x - source0.x;
    double ay = target0.y - source0.y;

    //second edge - straight vector
    double bx = target1.x - source1.x;
    double by = target1.y - source1.y;
    double dot = ax * bx + ay * by;
    // Absolute cosine: parallel and antiparallel edges score 1, perpendicular ones 0.
    return Math.abs(dot / (l0 * l1));
  }

  /**
   * Computes the compatibility of two edges according
   * to the <em>scale compatibility criterion</em>.
   */
  private double scaleCompatibility(double l0, double l1) {
    // Example: lengths 100 and 50 give lavg 75 and 2 / (1.5 + 1.333) = 0.71. Equal lengths give 1.
    double lavg = (l0 + l1) / 2.0;
    return 2.0
        / ((lavg / Math.min(l0, l1)) + (Math.max(l0, l1) / lavg));
  }

  /**
   * Computes the compatibility of two edges according
   * to the <em>position compatibility criterion</em>.
   */
  private double positionCompatibility(YPoint source0, YPoint target0, YPoint source1, YPoint target1, double l0, double l1) {
    double lavg = (l0 + l1) / 2.0;
    YPoint midEdge0 = new YPoint((source0.x + target0.x) / 2,
        (source0.y + target0.y) / 2);
    YPoint midEdge1 = new YPoint((source1.x + target1.x) / 2,
        (source1.y + target1.y) / 2);
    // Example: midpoints 75 apart with lavg 75 give 0.5.
    return lavg / (lavg + midEdge0.distanceTo((midEdge1)));
  }

  /**
   * Computes the compatibility of two edges according
   * to the <em>visibility compatibility criterion</em>.
   */
  private double visibilityCompatibility(YPoint source0, YPoint target0, YPoint source1, YPoint target1) {
    return Math.min(visibilityOneSided(source0, target0, source1,
        target1), visibilityOneSided(source1, target1, source0,
        target0));
  }

  /**
   * Computes the compatibility of two edges according
   * to the <em>visibility compatibility criterion</em>.
   */
  private double visibilityOneSided(YPoint source0, YPoint target0, YPoint source1, YPoint target1) {
    // The result is 1 when the projection of the other edge is centered on this edge's midpoint.
    // It falls to 0 once the midpoint is half the projection length away.
    YPoint pq0 = projectPointOntoLine(source0, target0, source1);
    YPoint pq1 = projectPointOntoLine(source0, target0, target1);
    YPoint midpq =
        new YPoint((pq0.x + pq1.x) / 2, (pq0.y + pq1.y) / 2);
    YPoint i0 = new YPoint((source0.x + target0.x) / 2,
        (source0.y + target0.y) / 2);
    return Math
        .max(0.0, 1 - ((2 * i0.distanceTo(midpq)) / pq0.distanceTo(pq1)));
  }

  /**
   * Projects the given q point onto the line between
   * the given p and r points.
   */
  private YPoint projectPointOntoLine(YPoint p, YPoint r, YPoint q) {
    double x1 = p.x;
    double y1 = p.y;
    double x2 = r.x;
    double y2 = r.y;
    double length = Math.sqrt((x2 - x1) * (x2 - x1) + (y2 - y1)
        * (y2 - y1));
    // u is not clamped, so the projection can lie outside the segment.
    double u = 1
        * ((x1 - q.x) * (x1 - x2) + (y1 - q.y) * (y1 - y2))
        / (length * length);
    return new YPoint(x1 + u * (x2 - x1), y1 + u * (y2 - y1));
  }

  /**
   * Computes for each edge all compatible edges for the given edge list and stores
   * the results in edge ids. The information is later used
   * to resolve the spring forces acting on each control point.
   */
  private void computeCompatibleEdges(Edge[] edges, double[] lengths, YPoint[] sourcePoints, YPoint[] targetPoints, AbortHandler handler) {
    EdgeList[] tmpCompatibleEdgeIds = new EdgeList[edges.length];
    compatibleEdgeIndices = new int[edges.length][];
    for (int i = 0; i < edges.length; i++) {
      tmpCompatibleEdgeIds[i] = new EdgeList();
    }
    // Each unordered pair is tested once and recorded on both sides, so this loop is quadratic in
    // the edge count.
    for (int i = 0; i < edges.length - 1; i++) {
      Edge ei = edges[i];
      //big limit for computing compatible edges: 80% of overall duration
      // or aborted
      if (timer.getElapsedTime() > 0.8 * maximumDuration
          || handler.check()) {
        break;
      }
      for (int j = i + 1; j < edges.length; j++) {
        boolean isCompatible = areEdgesCompatible(i, j, sourcePoints,
            targetPoints, lengths);
        if (isCompatible) {
          tmpCompatibleEdgeIds[i].add(edges[j]);
          tmpCompatibleEdgeIds[j].add(ei);
        }
      }
    }
    for (int i = 0; i < tmpCompatibleEdgeIds.length; i++) {
      EdgeList el = tmpCompatibleEdgeIds[i];
      if (el != null) {
        compatibleEdgeIndices[i] = new int[el.size()];
        int j = 0;
        for (ListCell lc = el.firstCell(); lc != null; lc = lc.succ()) {
          Edge edge = (Edge) lc.getInfo();
          compatibleEdgeIndices[i][j++] = edge.index();
        }
      }
    }
  }

  /**
   * Computes all spring force acting on the control points on the given edge and
   * stores the resulting displacement of each inner control point in the given arrays.
   */
  private void computeControlPointStep(int edgeIndex, int subdivisions, double s, Point2D tmpPoint,
                                       double[][] dx, double[][] dy, double[] lengths) {
    // Spring stiffness falls with edge length and segment count. Example: length 200 with 4
    // subdivisions gives k = 0.1 / 1000 = 0.0001.
    double k = (stepSizeScale)
        / (lengths[edgeIndex] * (subdivisions + 1));
    for (int p = 1; p < subdivisions + 1; p++) {
      tmpPoint.setLocation(0.0, 0.0);
      // applySpringForce overwrites tmpPoint and the attraction adds to it, so this order is
      // required.
      applySpringForce(edgeIndex, p, k, s, tmpPoint);
      accumulateAttractionForce(edgeIndex, p, s, tmpPoint);
      dx[edgeIndex][p] = tmpPoint.getX();
      dy[edgeIndex][p] = tmpPoint.getY();
    }
  }

  /**
   * Computes the spring force acting on the i-th control point
   * of the given edge and translate the result to the given temporary point.
   */
  private void applySpringForce(int edgeIndex, int controlPointIndex, double k, double s, Point2D tmpPoint) {
    Point2D prev = controlPoints[edgeIndex][controlPointIndex - 1];
    Point2D current = controlPoints[edgeIndex][controlPointIndex];
    Point2D next = controlPoints[edgeIndex][controlPointIndex + 1];
    tmpPoint.setLocation(
        s
            * (k * (prev.getX() - current.getX()
            + next.getX() - current.getX())),
        s
            * (k * (prev.getY() - current.getY()
            + next.getY() - current.getY())));
  }

  /**
   * Accumulates all attraction force acting on the i-th control point
   * of the given edge and translate the result to the given temporary point.
   */
  private void accumulateAttractionForce(int edgeIndex, int controlPointIndex, double s, Point2D tmpPoint) {
    Point2D current = controlPoints[edgeIndex][controlPointIndex];
    double dxTmp = 0;
    double dyTmp = 0;
    for (int j = 0; j < compatibleEdgeIndices[edgeIndex].length; j++) {
      int eid = compatibleEdgeIndices[edgeIndex][j];
      if (edgeIndex == eid) {
        continue;
      }
      // Partners are matched by control point index along each edge's source-to-target direction,
      // which needs the same subdivision count on all edges.
      Point2D q = controlPoints[eid][controlPointIndex];
      double dxQ = q.getX() - current.getX();
      double dyQ = q.getY() - current.getY();
      // Coincident points are skipped to avoid dividing by zero. Every other partner adds a unit
      // vector toward its point, so the pull is at most s per partner.
      if (Math.abs(dxQ) > epsilon
          || Math.abs(dyQ) > epsilon) {
        double denom = 1 / current.distance(q.getX(), q.getY());
        dxTmp = dxTmp + dxQ * denom;
        dyTmp = dyTmp + dyQ * denom;
      }
    }
    tmpPoint.setLocation(tmpPoint.getX() + s * dxTmp, tmpPoint.getY()
        + s * dyTmp);
  }

  /**
   * Returns the euclidean distance between the given points.
   **/
  private static double edgeLength(YPoint source, YPoint target) {
    // The length is clamped to epsilon so the divisions by length in the compatibility and spring
    // terms stay finite.
    return Math.max(source.distanceTo(target), epsilon);
  }

  /**
   * Returns a simplified polyline between the start and end index
   * based upon the <em>Ramer-Douglas-Peucker</em> algorithm.
   */
  private static ArrayList simplifyPolyline(Point2D[] edgePath, int start, int end, float epsilon) {
    float dmax = 0;
    int index = 0;

    ArrayList result = new ArrayList();
    // With end == start + 1 the loop is empty, dmax stays 0 and the pair is returned as is.
    for (int i = start + 1; i < end; i++) {
      //compute the height of the triangle
      float d = (float) Geom.distanceToLineSegment(edgePath[i].getX(),
          edgePath[i].getY(), edgePath[start].getX(),
          edgePath[start].getY(), edgePath[end].getX(),
          edgePath[end].getY());
      if (d > dmax) {
        index = i;
        dmax = d;
      }
    }
    //check if the maximum height of the triangle exceeded the threshold
    if (dmax > epsilon) {
      //recursive call of the routine
      ArrayList partResult1 = simplifyPolyline(edgePath, start, index,
          epsilon);
      // The split point ends the first part and starts the second, so it appears twice in the
      // result.
      ArrayList partResult2 = simplifyPolyline(edgePath, index, end,
          epsilon);
      result.addAll(partResult1);
      result.addAll(partResult2);
    } else {
      result.add(edgePath[start]);
      result.add(edgePath[end]);
    }
    return result;
  }

  /**
   * Edges without their own descriptor, or with no provider at all, share the default descriptor,
   * which the constructor marks as bundled.
   */
  private EdgeBundleDescriptor getEdgeBundleDescriptor(Edge edge, IDataProvider bundleDescriptorDp) {
    EdgeBundleDescriptor descriptor = null;
    if (bundleDescriptorDp != null) {
      descriptor = (EdgeBundleDescriptor) bundleDescriptorDp.get(edge);
    }
    if (descriptor == null) {
      descriptor = getEdgeBundling().getDefaultBundleDescriptor();
    }
    return descriptor;
  }
}
