package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeDpKey;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortConstraint;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes the self-loops of a node orthogonally around it. A loop leaves its source port at a right
 * angle, runs around the node at some distance from its sides, and enters its target port at a
 * right angle: along one side if both ports are on the same side, around the corner between two
 * neighboring sides, and along the side in between for opposite sides. The loops of a node nest:
 * each one keeps its edge distance from the node's border lines and from the loops routed before.
 */
class SelfLoopCalculator {
  /**
   * Key of the provider of the minimum distance between a loop and the next one (per edge).
   */
  static final EdgeDpKey<Double> MINIMUM_EDGE_DISTANCE_DPKEY =
      new EdgeDpKey<Double>(Double.class, SelfLoopCalculator.class, "MinimumEdgeDistanceDpKey");

  /**
   * Key of the provider of the minimum length of the last segment of a loop (per edge).
   */
  static final EdgeDpKey<Double> MINIMUM_LAST_SEGMENT_LENGTH_DPKEY =
      new EdgeDpKey<Double>(Double.class, SelfLoopCalculator.class, "MinimumLastSegmentLengthDpKey");

  /**
   * Key of the provider of the minimum distance between a node and its loops along the sides
   * without ports (per node).
   */
  static final NodeDpKey<Double> MINIMUM_NODE_DISTANCE_DPKEY =
      new NodeDpKey<Double>(Double.class, SelfLoopCalculator.class, "MinimumNodeDistanceDpKey");

  /**
   * Key of the provider of the minimum length of the first segment of a loop (per edge).
   */
  static final EdgeDpKey<Double> MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY =
      new EdgeDpKey<Double>(Double.class, SelfLoopCalculator.class, "MinimumFirstSegmentLengthDpKey");

  /**
   * Key of the provider that marks the loops whose corners are cut by octilinear segments.
   */
  static final EdgeDpKey<Boolean> OCTILINEAR_EDGES_DPKEY =
      new EdgeDpKey<Boolean>(Boolean.class, SelfLoopCalculator.class, "OctilinearEdgesDpKey");

  /**
   * Key of the provider of the preferred length of the octilinear segments of a loop (per edge).
   */
  static final EdgeDpKey<Double> MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY =
      new EdgeDpKey<Double>(Double.class, SelfLoopCalculator.class, "MinimumOctilinearSegmentLengthDpKey");

  /**
   * Without providers this one value serves as first segment length, last segment length and node
   * distance.
   */
  private final double defaultSpacing;
  private final double defaultEdgeDistance;
  private ILayoutDataProvider layoutDataProvider;
  private byte orientation;
  private int routingMode;

  /**
   * @param defaultSpacing the segment lengths and node distance without a provider
   * @param defaultEdgeDistance the edge distance without a provider
   */
  SelfLoopCalculator(double defaultSpacing, double defaultEdgeDistance) {
    this.defaultSpacing = defaultSpacing;
    this.defaultEdgeDistance = defaultEdgeDistance;
  }

  void setLayoutDataProvider(ILayoutDataProvider layoutDataProvider) {
    this.layoutDataProvider = layoutDataProvider;
  }

  void setOrientation(byte orientation) {
    this.orientation = orientation;
  }

  void setRoutingMode(int routingMode) {
    this.routingMode = routingMode;
  }

  /**
   * Routes the loops of the node in the order of the cells. The ports of the loops are already
   * set; their sides are given by the port constraints of the providers. The border lines of the
   * node (north, east, south, west; an entry may be <code>null</code>) are kept clear and are not
   * changed.
   */
  void calculateSelfLoops(LayoutGraph graph, Node node, ListCell firstEdgeCell,
                          IDataProvider sourceConstraints, IDataProvider targetConstraints,
                          BorderLine[] borders, LabelPlacer labelPlacer, LayoutContext context) {
    final double x = graph.getX(node);
    final double y = graph.getY(node);
    final double w = graph.getWidth(node);
    final double h = graph.getHeight(node);
    final BorderLine[] lines = new BorderLine[4];
    for (int i = 0; i < 4; i++) {
      // The copies grow with every routed loop, while the caller's border lines stay unchanged.
      lines[i] = borders[i] != null ? borders[i].createCopy(false, false) : null;
    }
    final IDataProvider edgeDistances = graph.getDataProvider(MINIMUM_EDGE_DISTANCE_DPKEY);
    final IDataProvider firstLengths = graph.getDataProvider(MINIMUM_FIRST_SEGMENT_LENGTH_DPKEY);
    final IDataProvider lastLengths = graph.getDataProvider(MINIMUM_LAST_SEGMENT_LENGTH_DPKEY);
    final IDataProvider nodeDistances = graph.getDataProvider(MINIMUM_NODE_DISTANCE_DPKEY);
    final IDataProvider octilinear = graph.getDataProvider(OCTILINEAR_EDGES_DPKEY);
    final IDataProvider octilinearLengths = graph.getDataProvider(MINIMUM_OCTILINEAR_SEGMENT_LENGTH_DPKEY);
    // Only used for the middle side of loops between opposite sides.
    final double nodeDistance = nodeDistances != null ? nodeDistances.getDouble(node) : defaultSpacing;

    for (ListCell cell = firstEdgeCell; cell != null; cell = cell.succ()) {
      final Edge edge = (Edge) cell.getInfo();
      // Without a side the loop runs from south (2) to north (0), which is the opposite-sides case
      // around west.
      final int sourceSide = side(sourceConstraints.get(edge), 2);
      final int targetSide = side(targetConstraints.get(edge), 0);
      final double edgeDistance = edgeDistances != null ? edgeDistances.getDouble(edge) : defaultEdgeDistance;
      final double first = firstLengths != null ? firstLengths.getDouble(edge) : defaultSpacing;
      final double last = lastLengths != null ? lastLengths.getDouble(edge) : defaultSpacing;
      // The loop leaves at least the first segment length, and at least edgeDistance beyond
      // whatever already occupies that side. With first 10, clearance 15 and edge distance 5, the
      // distance is 20.
      final double sourceDistance = Math.max(first, clearance(lines, sourceSide, x, y, w, h) + edgeDistance);
      final double targetDistance = Math.max(last, clearance(lines, targetSide, x, y, w, h) + edgeDistance);
      final YPoint source = graph.getSourcePointAbs(edge);
      final YPoint target = graph.getTargetPointAbs(edge);

      final List<YPoint> bends = new ArrayList<YPoint>();
      // Number of clockwise steps from source side to target side: 0 same side, 1 or 3 neighboring
      // sides, 2 opposite sides. From west (3) to north (0) it is 1.
      switch ((4 + targetSide - sourceSide) & 3) {
        case 0: {
          // Both bends use one distance, so the segment between them runs parallel to the side.
          final double distance = Math.max(sourceDistance, targetDistance);
          bends.add(out(source, sourceSide, distance, x, y, w, h));
          bends.add(out(target, targetSide, distance, x, y, w, h));
          break;
        }
        case 2: {
          // The loop passes the side clockwise after the source side.
          final int middleSide = (sourceSide + 1) & 3;
          final double middleDistance = Math.max(nodeDistance, clearance(lines, middleSide, x, y, w, h) + edgeDistance);
          bends.add(out(source, sourceSide, sourceDistance, x, y, w, h));
          bends.add(corner(sourceSide, sourceDistance, middleSide, middleDistance, x, y, w, h));
          bends.add(corner(middleSide, middleDistance, targetSide, targetDistance, x, y, w, h));
          bends.add(out(target, targetSide, targetDistance, x, y, w, h));
          break;
        }
        // Neighboring sides in either direction need a single corner bend.
        default: {
          bends.add(out(source, sourceSide, sourceDistance, x, y, w, h));
          bends.add(corner(sourceSide, sourceDistance, targetSide, targetDistance, x, y, w, h));
          bends.add(out(target, targetSide, targetDistance, x, y, w, h));
          break;
        }
      }

      // The path holds only bends; the ports stay where they are. Without a length provider the
      // length is 0, so the corners are kept.
      final List<YPoint> path = octilinear != null && octilinear.getBool(edge)
          ? cutCorners(source, bends, target, octilinearLengths != null ? octilinearLengths.getDouble(edge) : 0)
          : bends;
      final YList points = new YList();
      for (YPoint p : path) {
        points.add(p);
      }
      graph.setPoints(edge, points);

      // the next loops keep their distance from this one
      YPoint previous = source;
      for (YPoint p : path) {
        addSegment(lines, previous, p, edgeDistance);
        previous = p;
      }
      addSegment(lines, previous, target, edgeDistance);
    }
  }

  private static int side(Object constraint, int defaultSide) {
    return PortSides.toIndex(constraint instanceof PortConstraint ? ((PortConstraint) constraint).getSide() : null,
        defaultSide);
  }

  /**
   * Returns how far the border line of the side reaches beyond the side of the node.
   */
  private static double clearance(BorderLine[] lines, int side, double x, double y, double w, double h) {
    final BorderLine line = lines[side];
    if (line == null) {
      return 0;
    }
    final double reach;
    switch (side) {
      case 0:
        // North looks at the line's smallest value over the node's x range, south at the largest;
        // east and west do the same over the y range.
        reach = y - line.getMinValue(x, x + w);
        break;
      case 1:
        reach = line.getMaxValue(y, y + h) - (x + w);
        break;
      case 2:
        reach = line.getMaxValue(x, x + w) - (y + h);
        break;
      default:
        reach = x - line.getMinValue(y, y + h);
        break;
    }
    // An infinite or NaN reach, or a line inside the side, counts as no clearance.
    return Double.isInfinite(reach) || Double.isNaN(reach) ? 0 : Math.max(0, reach);
  }

  /**
   * Returns the coordinate of the line the given distance outside of the side: a y for north and
   * south, an x for east and west.
   */
  private static double lineCoordinate(int side, double distance, double x, double y, double w, double h) {
    switch (side) {
      case 0:
        return y - distance;
      case 1:
        return x + w + distance;
      case 2:
        return y + h + distance;
      default:
        return x - distance;
    }
  }

  /**
   * Returns the point of the port moved straight out of its side to the given distance.
   */
  private static YPoint out(YPoint port, int side, double distance, double x, double y, double w, double h) {
    final double c = lineCoordinate(side, distance, x, y, w, h);
    // Even sides (north, south) keep the port's x and move y; odd sides keep y and move x.
    return (side & 1) == 0 ? new YPoint(port.getX(), c) : new YPoint(c, port.getY());
  }

  /**
   * Returns the corner where the lines outside of two neighboring sides meet.
   */
  private static YPoint corner(int side1, double distance1, int side2, double distance2,
                               double x, double y, double w, double h) {
    final double c1 = lineCoordinate(side1, distance1, x, y, w, h);
    final double c2 = lineCoordinate(side2, distance2, x, y, w, h);
    // Only valid for neighboring sides, where one side gives the y and the other the x.
    return (side1 & 1) == 0 ? new YPoint(c2, c1) : new YPoint(c1, c2);
  }

  /**
   * Replaces each bend by two points on its segments, so that the corner is cut by a diagonal
   * segment of about the given length (at most half of each of the two segments).
   */
  private static List<YPoint> cutCorners(YPoint source, List<YPoint> bends, YPoint target, double length) {
    final List<YPoint> result = new ArrayList<YPoint>();
    for (int i = 0; i < bends.size(); i++) {
      final YPoint before = i == 0 ? source : bends.get(i - 1);
      final YPoint bend = bends.get(i);
      final YPoint after = i == bends.size() - 1 ? target : bends.get(i + 1);
      final double lengthBefore = YPoint.distance(before, bend);
      final double lengthAfter = YPoint.distance(bend, after);
      // cut is the leg along each segment, and legs of length/√2 make a diagonal of length. The
      // leg is capped at half of each segment so the two cuts on one segment never overlap. Length
      // 10 with segments 8 and 20 gives legs of 4 and a diagonal of about 5.66.
      final double cut = Math.min(length / Math.sqrt(2), Math.min(lengthBefore, lengthAfter) * 0.5);
      // A zero-length neighbor segment makes cut 0, so the divisions below never divide by zero.
      if (cut <= 0) {
        result.add(bend);
        continue;
      }
      result.add(new YPoint(bend.getX() + (before.getX() - bend.getX()) * cut / lengthBefore,
          bend.getY() + (before.getY() - bend.getY()) * cut / lengthBefore));
      result.add(new YPoint(bend.getX() + (after.getX() - bend.getX()) * cut / lengthAfter,
          bend.getY() + (after.getY() - bend.getY()) * cut / lengthAfter));
    }
    return result;
  }

  /**
   * Adds the box of the segment, grown by the distance, to the border lines.
   */
  private static void addSegment(BorderLine[] lines, YPoint p1, YPoint p2, double distance) {
    // The box covers both endpoints plus the distance on every side, and each line records the box
    // edge that faces away from the node.
    final double minX = Math.min(p1.getX(), p2.getX()) - distance;
    final double maxX = Math.max(p1.getX(), p2.getX()) + distance;
    final double minY = Math.min(p1.getY(), p2.getY()) - distance;
    final double maxY = Math.max(p1.getY(), p2.getY()) + distance;
    if (lines[0] != null) {
      lines[0].setMinValue(minX, maxX, minY);
    }
    if (lines[1] != null) {
      lines[1].setMaxValue(minY, maxY, maxX);
    }
    if (lines[2] != null) {
      lines[2].setMaxValue(minX, maxX, maxY);
    }
    if (lines[3] != null) {
      lines[3].setMinValue(minY, maxY, minX);
    }
  }
}
