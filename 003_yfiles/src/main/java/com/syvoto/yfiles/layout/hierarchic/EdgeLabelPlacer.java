/*
 * Moves edge labels at a normal node's end of an edge onto the first nearly vertical path segment
 * that crosses the top or bottom border of the group node returned by the layering, just outside
 * that border plus its halo, and then undoes shifts that cause collisions. Labels become
 * candidates through addLabel before placeLabels runs. placeLabels calls placeEdgeLabels for the
 * outgoing and incoming side of each eligible node. placeEdgeLabels shifts qualifying labels and
 * records each one as a MovableLabel with its offset and a LabelObstacle for the place it left.
 * Node boxes, edge segment boxes and unshifted labels are then passed as obstacles to
 * IntersectionAlgorithm with an OverlapCollector, whose three lists decide which shifted labels
 * applyOffset returns.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.HashSet;

final class EdgeLabelPlacer {
  /**
   * Largest gap between a label's measured distance to a segment and the wanted distance that
   * still counts as a match in findCrossedSegment.
   */
  private static final double TOLERANCE = 0.01;
  /**
   * A segment counts as nearly vertical when its end points differ in x by less than this: (10, 0)
   * to (10.5, 40) qualifies, (10, 0) to (11, 40) does not.
   */
  private static final double NEAR_VERTICAL_LIMIT = 0.99;
  private final LayoutGraph layoutGraph;
  private final TabularGroupManager layering;
  /**
   * Labels registered through addLabel; placeEdgeLabels considers only these for shifting.
   */
  private final HashSet addedLabels;
  private final GroupingSupport grouping;
  
  
  EdgeLabelPlacer(final LayoutGraph layoutGraph, final TabularGroupManager layering, 
                  final GroupingSupport grouping) {
    this.layoutGraph = layoutGraph;
    this.layering = layering;
    this.addedLabels = new HashSet(layoutGraph.edgeCount());
    this.grouping = grouping;
  }

  /**
   * Must be called before placeLabels for a label to be shifted; adding the same label again
   * leaves a single entry in the set.
   */
  final void addLabel(final LabelLayoutData label) {
    // marks the label as pre-assigned
    addedLabels.add(label);
  }

  /**
   * Works in two phases. First it shifts candidate labels node by node; then, only if at least one
   * label was shifted, it collects every obstacle, runs one intersection pass and resolves the
   * reported conflicts in order: blockers, then overlapping shifted pairs, then chains of labels
   * standing on vacated places. The two node maps are disposed on both exit paths.
   */
  final void placeLabels(final ILayoutDataProvider layoutDataProvider) {
    final IDataProvider labels = 
        layoutGraph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    final IDataProvider nodeHalos = 
        layoutGraph.getDataProvider(NodeHalo.NODE_HALO_DPKEY);

    boolean haveToPlaceConnectedLabels = false;
    // Despite its name this list gathers every kind of obstacle: node boxes, edge segment boxes,
    // fixed labels, shifted labels and the places shifted labels left.
    final YList allReallyCrossingEdgeSegments = new YList();
    // Labels shifted in this run; they are kept out of the fixed label obstacles below because
    // they already have their own MovableLabel and LabelObstacle.
    final HashSet allPlacedLabels = new HashSet(layoutGraph.edgeCount());
    final INodeMap upperBounds = layoutGraph.createNodeMap();
    final INodeMap lowerBounds = layoutGraph.createNodeMap();

    for (int i = 0; i < layering.tabularGroups.length; ++i) {
      final Node groupNode = layering.tabularGroups[i].groupNode;
      final INodeLayout nodeLayout = layoutGraph.getNodeLayout(groupNode);
      final NodeHalo halo = NodeHalo.getHalo(layoutGraph, groupNode);

      // The upper bound lies one unit above the group's top halo edge and the lower bound one unit
      // below its bottom halo edge; y 100, height 50 and a halo of 5 on both sides give 94 and
      // 156. Only tabular group nodes get values here.
      upperBounds.setDouble(groupNode, nodeLayout.getY() - halo.top - 1.0d);
      lowerBounds.setDouble(groupNode, nodeLayout.getY() + nodeLayout.getHeight() +
                                       halo.bottom + 1.0d);
    }

    // place the connected labels and add all node bounds as obstacles
    for (final INodeCursor nc = layoutGraph.getNodeCursor(); nc.ok(); nc.next()) {
      final Node node = nc.node();
      final INodeData nodeData = layoutDataProvider.getNodeData(node);
      final byte nodeType = (byte) nodeData.getType().value();

      // only normal nodes that have a resolvable group node
      if (nodeType == (byte) NodeDataType.NORMAL.value() &&
          layering.hasResolvableGroupNode(node, nodeData)) {
        // place connected labels for group nodes
        final boolean sourcePlaced = placeEdgeLabels(node, true, labels, allPlacedLabels,
                                                     upperBounds, lowerBounds,
                                                     allReallyCrossingEdgeSegments);
        final boolean targetPlaced = placeEdgeLabels(node, false, labels, allPlacedLabels,
                                                     upperBounds, lowerBounds,
                                                     allReallyCrossingEdgeSegments);

        // Stays true once any side of any node has shifted a label.
        haveToPlaceConnectedLabels = haveToPlaceConnectedLabels || sourcePlaced || targetPlaced;
      }

      // Every node becomes an obstacle, whether or not it was processed above, using its plain
      // bounding box without the halo.
      allReallyCrossingEdgeSegments.add(
          new NodeObstacle(node, layoutGraph.getBoundingBox(node)));
    }

    // With nothing shifted there are no conflicts to resolve, so the obstacle pass is skipped and
    // all labels keep their positions.
    if (!haveToPlaceConnectedLabels) {
      // everything's done
      layoutGraph.disposeNodeMap(lowerBounds);
      layoutGraph.disposeNodeMap(upperBounds);
      return;
    }

    // add all lineSegment-bounds and other labels
    for (final IEdgeCursor ec = layoutGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();

      // Each segment of every edge's path becomes an obstacle; OverlapCollector later ignores
      // those of the label's own edge.
      for (final ILineSegmentCursor sc = layoutGraph.getPath(edge).lineSegments(); sc.ok(); sc.next()) {
        allReallyCrossingEdgeSegments.add(
            new EdgeSegmentObstacle(edge, sc.lineSegment()));
      }

      final LabelLayoutData[] labelsForEdge =
          (LabelLayoutData[]) labels.get(edge);
      if (labelsForEdge != null) {
        for (int labelIndex = 0; labelIndex < labelsForEdge.length; ++labelIndex) {
          final LabelLayoutData label = labelsForEdge[labelIndex];
          // Checked against allPlacedLabels rather than addedLabels, so a registered label that
          // was not shifted still counts as a fixed obstacle.
          final boolean labelPreassigned = allPlacedLabels.contains(label);

          if (!labelPreassigned) {
            // A null movable marks a fixed label, which OverlapCollector treats as a hard blocker.
            final LabelObstacle labelObstacle =
                new LabelObstacle(label, label.getBounds(), null);
            allReallyCrossingEdgeSegments.add(labelObstacle);
          }
        }
      }
    }

    // find and resolve label intersections
    final OverlapCollector overlapProcessor = new OverlapCollector(grouping);
    // OverlapCollector only sorts the reported pairs into its lists; no label moves during this
    // call.
    IntersectionAlgorithm.intersect(allReallyCrossingEdgeSegments,  overlapProcessor);

    // moved labels that collide with nodes, foreign segments or fixed labels are moved back
    for (int i = 0; i < overlapProcessor.blockers.size(); ++i) {
      // A label may appear several times in blockers; the later calls do nothing because
      // applyOffset zeroes its offset.
      applyOffset((MovableLabel) overlapProcessor.blockers.get(i));
    }

    // of two overlapping moved labels, the first one is moved back
    for (int i = 0; i < overlapProcessor.overlapPairs.size(); ++i) {
      final LabelPair labelPair = (LabelPair) overlapProcessor.overlapPairs.get(i);

      // Pairs in which either label is already back are left alone, so each overlap costs at most
      // one label its shift.
      if (!labelPair.first.moved && !labelPair.second.moved) {
        applyOffset(labelPair.first);
      }
    }

    // a label overlapping the original place of a label that was moved back is moved back too;
    // repeat until no more labels are moved back
    boolean offsetForThirdPlaced;
    // Moving a label back can make another pair's condition true, so the scan repeats until a full
    // pass resolves no pair.
    do {
      offsetForThirdPlaced = false;
      for (int i = 0; i < overlapProcessor.pairedBlockers.size(); ++i) {
        final LabelPair labelPair = (LabelPair) overlapProcessor.pairedBlockers.get(i);

        if (labelPair.second.moved && !labelPair.first.moved) {
          applyOffset(labelPair.first);
          offsetForThirdPlaced = true;
        }
      }
    } while (offsetForThirdPlaced);

    layoutGraph.disposeNodeMap(lowerBounds);
    layoutGraph.disposeNodeMap(upperBounds);
  }
  

  /**
   * Undoes a shift by subtracting the stored offset, then zeroes the offset and sets moved, which
   * placeLabels reads as returned to its original place. A label whose offset is already zero is
   * left untouched, and its moved flag is not set.
   */
  private void applyOffset(final MovableLabel label) {
    if (label.dx != 0.0d || label.dy != 0.0d) {
      final LabelLayoutData labelLayoutData = label.labelData;

      labelLayoutData.setLocation(labelLayoutData.getX() - label.dx,
                                  labelLayoutData.getY() - label.dy);
      label.dx = 0.0d;
      label.dy = 0.0d;
      label.moved = true;
    }
  }

  
  /**
   * Handles one side of a node: out-edges when sourceGroup is true, in-edges otherwise. Per edge
   * it gathers the registered labels preferring that end; they must all match the same segment,
   * else none of them is shifted. It then shifts them toward the first segment crossing the group
   * border, against the upper or lower bound, and keeps each label only if it now matches that
   * segment. Returns true if at least one label was kept.
   */
  private boolean placeEdgeLabels(final Node node, final boolean sourceGroup, 
                                  final IDataProvider labels, final HashSet allPlacedLabels, 
                                  final INodeMap upperBounds, final INodeMap lowerBounds, 
                                  final YList allReallyCrossingEdgeSegments) {
    boolean result = false;

    if (sourceGroup && node.outDegree() == 0) {
      // there's nothing to do
      return result;
    }

    if (!sourceGroup && node.inDegree() == 0) {
      // there's nothing to do
      return result;
    }

    // Supplies both the border that the path must cross and the key for the upper and lower
    // bounds.
    final Node groupNode = layering.getGroupNode(node);

    // out-edges for the source side, in-edges for the target side
    for (final IEdgeCursor ec = sourceGroup ? node.getOutEdgeCursor((Edge) null) : 
                                              node.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      final Edge edge = ec.edge();
      final LabelLayoutData[] labelsForEdge =
          (LabelLayoutData[]) labels.get(edge);
      if (labelsForEdge != null) {
        final YPoint[] path = layoutGraph.getPath(edge).toArray();
        final ArrayList labelsToAdd = new ArrayList(labelsForEdge.length);
        int involvedSegment = -1;

        for (int labelIndex = 0; labelIndex < labelsForEdge.length; ++labelIndex) {
          final LabelLayoutData label = labelsForEdge[labelIndex];
          final boolean labelPreassigned = addedLabels.contains(label);

          if (labelPreassigned) {
            final PreferredPlacementDescriptor pref =
              label.getPreferredPlacementDescriptor();

            if ((sourceGroup && (pref.isAtSource() || pref.isAtSourcePort())) ||
                (!sourceGroup && (pref.isAtTarget() || pref.isAtTargetPort()))) {

              // Only nearly vertical segments can match, so a label beside a slanted or horizontal
              // segment yields -1 and cancels the whole edge.
              final int lineSegment = findCrossedSegment(path, label);

              if (lineSegment < 0) {
                labelsToAdd.clear();
                break;
              }

              if (involvedSegment != -1) {
                if (involvedSegment != lineSegment) {
                  // the labels belong to different segments
                  labelsToAdd.clear();
                  break;
                }
              }

              involvedSegment = lineSegment;
              labelsToAdd.add(label);
            }
          }
        }

        if (labelsToAdd.size() > 0) {
          LineSegment firstSegment = null;
          int firstPoint = -1;

          // A two-point edge has one segment, which is used whole; involvedSegment is then 0 as
          // well, so the fit check and the x shift below never apply.
          if (path.length == 2) {
            firstPoint = 0;
            firstSegment = new LineSegment(path[0], path[1]);
          } else {
            final INodeLayout nodeLayout = layoutGraph.getNodeLayout(groupNode);
            final YPoint upperLeft = new YPoint(nodeLayout.getX(), nodeLayout.getY());
            final YPoint upperRight = new YPoint(nodeLayout.getX() + nodeLayout.getWidth(),
                                                 nodeLayout.getY());
            final YPoint lowerLeft =
              new YPoint(nodeLayout.getX(), nodeLayout.getY() + nodeLayout.getHeight());
            final YPoint lowerRight = new YPoint(nodeLayout.getX() + nodeLayout.getWidth(),
                                nodeLayout.getY() + nodeLayout.getHeight());

            // The first nearly vertical segment that crosses the top border, or else the bottom
            // border, wins; if none crosses, firstSegment stays null and the edge is skipped.
            for (int i = 0; i < path.length - 1; ++i) {
              final YPoint point1 = path[i];
              final YPoint point2 = path[i + 1];
              boolean nearlyVertical =
                  isNearlyVertical(point1, point2);

              if (nearlyVertical) {
                // search for a horizontal crossing of upper or lower border
                YPoint crossingPoint = horizontalCrossing(upperLeft, upperRight,
                                                                 point1, point2);

                if (crossingPoint == null) {
                  crossingPoint = horizontalCrossing(lowerLeft,
                                                                     lowerRight, point1, point2);
                }

                if (crossingPoint != null) {
                  firstPoint = i;

                  // On the source side the piece runs from the crossing to the segment's end, on
                  // the target side from its start to the crossing.
                  if (sourceGroup) {
                    firstSegment = new LineSegment(crossingPoint, point2);
                  } else {
                    firstSegment = new LineSegment(point1, crossingPoint);
                  }

                  break;
                }
              }
            }
          }

          if (firstSegment != null) {
            // True when y grows from the first to the second end point of firstSegment.
            final boolean upWards = firstSegment.getDeltaY() > 0.0d;
            final YRectangle bounds = unionBounds(labelsToAdd);

            // Labels sitting on another segment must fit within firstSegment's height, and their
            // segment must run in the same y direction as firstSegment; otherwise the edge is
            // skipped.
            if ((involvedSegment != firstPoint) &&
                ((bounds.getHeight() > Math.abs(firstSegment.getDeltaY())) ||
                ((path[involvedSegment + 1].y - path[involvedSegment].y > 0.0d) != upWards))) {
              // the labels don't fit on the first segment
              continue;
            }

            double dX = 0.0d;

            // Shifts sideways by the x difference between the start of firstSegment and the start
            // of the segment the labels currently sit on.
            if (involvedSegment != firstPoint) {
              dX = firstSegment.getFirstEndPoint().x - path[involvedSegment].x;
            }

            double dY = 0.0d;

            // Aligns the union's bottom with the upper bound or its top with the lower bound; a
            // union at y 60 with height 20 gives dY 14 against an upper bound of 94, or 96 against
            // a lower bound of 156.
            if (upWards != sourceGroup) {
              dY = upperBounds.getDouble(groupNode) -
                   (bounds.getY() + bounds.getHeight());
            } else {
              dY = lowerBounds.getDouble(groupNode) - bounds.getY();
            }

            for (int i = 0; i < labelsToAdd.size(); ++i) {
              final LabelLayoutData label = (LabelLayoutData) labelsToAdd.get(i);
              // Each label gets its own MovableLabel with the shared offset, so applyOffset can
              // later return it alone.
              final MovableLabel theLabel = new MovableLabel(edge, label, node, dX, dY);
              // Built from the bounds before setLocation, so it stands for the place the label
              // leaves; its movable link lets OverlapCollector tie a label covering this place to
              // this label.
              final LabelObstacle labelObstacle =
                  new LabelObstacle(label, new YOrientedRectangle(label.getBounds()),
                                theLabel);

              label.setLocation(label.getX() + dX, label.getY() + dY);
              // check whether the moved label now belongs to the first segment
              final int crossedSegment =
                  findCrossedSegment(path, label);

              if (crossedSegment == firstPoint) {
                // place it to the free spot now
                allPlacedLabels.add(label);
                allReallyCrossingEdgeSegments.add(theLabel);
                allReallyCrossingEdgeSegments.add(labelObstacle);
                result = true;
              } else {
                // move back to original location
                label.setLocation(label.getX() - dX, label.getY() - dY);
              }
            }
          }
        }
      }
    }

    return result;
  }

  /**
   * Treats point1-point2 as a horizontal border at point1.y and point3-point4 as a vertical
   * segment at point3.x. Returns their meeting point if point3.x lies within the border's x range
   * and point1.y within the segment's y range, ends included. Border (0,100)-(200,100) and segment
   * (50,80)-(50,120) give (50,100); point4.x is never read.
   */
  private static YPoint horizontalCrossing(final YPoint point1, 
                                              final YPoint point2, final YPoint point3, 
                                              final YPoint point4)
  {
    if ((point3.getX() >= Math.min(point1.x, point2.x)) &&
        (point3.getX() <= Math.max(point1.x, point2.x)) &&
        (point1.getY() >= Math.min(point3.y, point4.y)) &&
        (point1.getY()<= Math.max(point3.y, point4.y))) {
      return new YPoint(point3.x, point1.y);
    }

    return null;
  }
  
  private static boolean isNearlyVertical(final YPoint point1, 
                                             final YPoint point2) {
    // Only the x difference is tested, so a segment of zero length also counts as nearly vertical.
    return (Math.abs(point1.getX() - point2.getX()) < NEAR_VERTICAL_LIMIT);
  }

  /**
   * Returns the first line segment with EPS 'nearness' to the label.
   * @return -1, if none was found, else the index of the first segment.
   */ 
  private int findCrossedSegment(final YPoint[] path, 
                                 final LabelLayoutData label) {
    // A nearly vertical segment matches when the label touches it, is on-edge and has its centre
    // on it. It also matches when the label's y range overlaps the segment's and the distance is
    // near zero for an on-edge or negative-distance preference, or within TOLERANCE of the
    // preferred distance.
    final YOrientedRectangle bounds = label.getBounds();
    final YRectangle box = bounds.getBoundingBox();

    PreferredPlacementDescriptor pref =
        label.getPreferredPlacementDescriptor();

    for (int i = 0; i < path.length - 1; ++i) {
      final YPoint point1 = path[i];
      final YPoint point2 = path[i + 1];
      final boolean nearlyVertical =
          isNearlyVertical(point1, point2);

      if (!nearlyVertical) {
        continue;
      }

      final double distance = distanceToRectangle(bounds,
                                                        point1, point2);

      // The centre test uses a 0.02 square, so an on-edge label that only touches the segment at a
      // corner does not match here.
      if ((distance == 0.0d) &&
          pref.isOnEdge() &&
          segmentHitsBox(point1, point2, bounds.getCenter())) {
        return i;
      }

      final double minY = Math.min(point1.y, point2.y);
      final double maxY = Math.max(point1.y, point2.y);
      // A box starting above minY must reach down to at least minY; otherwise the segment must
      // extend past the box's top. A segment from y 50 to 100 and a box at y 30 with height 15
      // give no overlap.
      final boolean overlaps = box.getY() < minY ?
                               (box.getY() + box.getHeight()) >= minY :
                               maxY > box.getY();

      if (!overlaps) {
        continue;
      }

      // checks if an on-edge label is close to the lineSegment
      if (pref.isOnEdge() && (distance < TOLERANCE)) {
        return i;
      }

      // For a preferred distance of 5, a measured distance of 5.005 matches and 5.02 does not.
      final double offset = pref.getDistanceToEdge();

      // negative desired distance: label must be close to the lineSegment
      if ((offset < 0.0d) && (Math.abs(distance) < TOLERANCE)) {
        return i;
      }

      // checks if label's distances to edge is reasonably close to the desired one
      if (Math.abs(distance - offset) < TOLERANCE) {
        return i;
      }
    }

    return -1;
  }
  
  private static boolean segmentHitsBox(final YPoint point1, 
                                     final YPoint point2, final YPoint point3) {
    // point3 is one corner of the test box, which extends 0.02 in positive x and y.
    return LineSegment.boxIntersectsSegment(
        point3.x, point3.y, point3.x + 0.02d, point3.y + 0.02d, point1.x, point1.y, point2.x, point2.y);
  }
  
  
  private double distanceToRectangle(final YOrientedRectangle rectangle,
                                        final YPoint point1, 
                                        final YPoint point2) {
    // Returns 0 when the segment crosses the oriented rectangle; otherwise it returns the least
    // distance from the four corners to the infinite line through the segment, not to the segment
    // itself.
    if (YOrientedRectangle.intersects(rectangle, point1, point2, 0.0d)) {
      // segment intersects the rectangle
      return 0;
    }

    // else use the smallest distance of the corners to the line
    final double width = rectangle.getWidth();
    final double height = rectangle.getHeight();
    final double upX = rectangle.getUpX();
    final double yUx = rectangle.getUpY();
    final double anchorX = rectangle.getAnchorX();
    final double anchorY = rectangle.getAnchorY();

    // The corners are the anchor and the anchor moved by height along the up vector, each of these
    // also moved by width along (-upY, upX); up (0,-1), anchor (10,50), width 30 and height 20
    // give (10,50), (10,30), (40,30) and (40,50).
    final double d1 = distanceFromLine(point1, point2, anchorX, anchorY);
    final double d2 =
        distanceFromLine(point1, point2, anchorX + (upX * height),
                                     anchorY + (yUx * height));
    final double d3 =
        distanceFromLine(point1, point2,
                                     anchorX + (upX * height) - (yUx * width),
                                     anchorY + (yUx * height) + (upX * width));
    final double d4 =
        distanceFromLine(point1, point2, anchorX - (yUx * width),
                                     anchorY + (upX * width));

    return Math.min(Math.min(Math.min(d1, d2), d3), d4);
  }

  
  /**
   * Perpendicular distance from (x, y) to the line through point1 and point2: the squared offset
   * length minus the squared projection onto the line direction. Line (0,0)-(0,10) and point (3,4)
   * give 25 - 40²/100 = 9, so 3.
   */
  private double distanceFromLine(final YPoint point1, final YPoint point2,
                                  final double x, 
                                  final double y) {
    final double xd = point2.x - point1.x;
    final double yd = point2.y - point1.y;
    final double xPd = x - point1.x;
    final double yPd = y - point1.y;

    final double scaledProduct = (xPd * xd) + (yPd * yd);
    double distanceSquare = (xPd * xPd) + (yPd * yPd) -
                                 ((scaledProduct * scaledProduct) /
                                  ((xd * xd) + (yd * yd)));

    // Rounding can leave the difference slightly below zero, which would make the square root NaN.
    if (distanceSquare < 0) {
      distanceSquare = 0.0d;
    }

    return Math.sqrt(distanceSquare);
  }

  
  /**
   * Axis-aligned box covering all the labels' bounding boxes; boxes (0,0,10,5) and (4,8,10,5) give
   * (0,0,14,13). placeEdgeLabels calls it only with a non-empty list.
   */
  private YRectangle unionBounds(final ArrayList labels) {
    double minY = java.lang.Double.MAX_VALUE;
    double maxY = -java.lang.Double.MAX_VALUE;
    double minX = java.lang.Double.MAX_VALUE;
    double maxX = -java.lang.Double.MAX_VALUE;

    for (int i = 0; i < labels.size(); ++i) {
      final YRectangle bounds =
        ((LabelLayoutData) labels.get(i)).getBounds().getBoundingBox();

      minY = Math.min(minY, bounds.getY());
      maxY = Math.max(maxY, bounds.getY() + bounds.getHeight());
      minX = Math.min(minX, bounds.getX());
      maxX = Math.max(maxX, bounds.getX() + bounds.getWidth());
    }

    return new YRectangle(minX, minY, maxX - minX, maxY - minY);
  }

  /**
   * Obstacle for one path segment, given by the segment's bounding box; the edge is kept so that
   * OverlapCollector can ignore a label's own edge.
   */
  private static final class EdgeSegmentObstacle implements IPlaneObject {
    private final YRectangle boundingBox;
    final Edge edge;

    EdgeSegmentObstacle(final Edge edge, final LineSegment lineSegment) {
      this.edge = edge;
      this.boundingBox = lineSegment.getBoundingBox();
    }

    @Override
    public final YRectangle getBoundingBox() {
      return boundingBox;
    }
  }

  /**
   * A shifted label in the intersection pass. Its box is read from the label on each call, so it
   * shows the shifted place. dx and dy hold the shift still to undo, and moved becomes true once
   * applyOffset has returned the label.
   */
  private static final class MovableLabel implements IPlaneObject {
    final Edge edge;
    final LabelLayoutData labelData;
    /**
     * The normal node whose side was processed; OverlapCollector uses it to let the label sit
     * inside that node's own group.
     */
    final Node node;
    double dx;
    double dy;
    boolean moved;

    MovableLabel(final Edge edge, 
                            final LabelLayoutData labelData, 
                            final Node node, final double dx, 
                            final double dy) {
      this.edge = edge;
      this.labelData = labelData;
      this.node = node;
      this.dx = dx;
      this.dy = dy;
    }

    @Override
    public final YRectangle getBoundingBox() {
      return labelData.getBounds().getBoundingBox();
    }
  }

  /**
   * Two labels in a conflict; in pairedBlockers, first is the shifted label and second the label
   * whose original place it covers.
   */
  private static final class LabelPair {
    final MovableLabel first;
    final MovableLabel second;

    LabelPair(final MovableLabel first, 
                 final MovableLabel second) {
      this.first = first;
      this.second = second;
    }
  }

  /**
   * Obstacle for a node's bounding box as read in placeLabels.
   */
  private static final class NodeObstacle implements IPlaneObject {
    final Node node;
    private final YRectangle bounds;

    NodeObstacle(final Node node, final YRectangle bounds) {
      this.node = node;
      this.bounds = bounds;
    }

    @Override
    public final YRectangle getBoundingBox() {
        return bounds;
    }
  }

  /**
   * Sorts the reported pairs into three lists. blockers gets labels that hit a node, a foreign
   * segment or a fixed label; overlapPairs gets two shifted labels whose rectangles really
   * intersect; pairedBlockers gets a shifted label covering another shifted label's original
   * place. Pairs without a MovableLabel are ignored.
   */
  private final static class OverlapCollector implements IntersectionAlgorithm.IIntersectionHandler {
    private final GroupingSupport grouping;
    final ArrayList blockers;
    final ArrayList pairedBlockers;
    final ArrayList overlapPairs;

    OverlapCollector(final GroupingSupport grouping) {
      this.grouping = grouping;
      this.blockers = new ArrayList(20);
      this.pairedBlockers = new ArrayList(20);
      this.overlapPairs = new ArrayList(20);
    }

    @Override
    public final void checkIntersection(final Object obj1, final Object obj2) {
      if (obj1 instanceof MovableLabel || obj2 instanceof MovableLabel) {
        if (obj1 instanceof MovableLabel && obj2 instanceof MovableLabel) {
          final MovableLabel label1 = (MovableLabel) obj1;
          final MovableLabel label2 = (MovableLabel) obj2;

          if (YOrientedRectangle.intersects(label1.labelData.getBounds(),
                                            label2.labelData.getBounds(), 0.0d)) {
            overlapPairs.add(new LabelPair (label1, label2));
          }
        } else {
          // order of objects can vary
          final MovableLabel labelObj =
              (MovableLabel) ((obj1 instanceof MovableLabel) ? obj1 : obj2);
          final Object otherObj = (obj1 instanceof MovableLabel) ? obj2 : obj1;

          if (otherObj instanceof NodeObstacle) {
            // affected node
            final Node obstacleNode = ((NodeObstacle) otherObj).node;
            if (grouping.isGroupNode(obstacleNode)) {
              // a group node blocks the label unless the label's node lies within it
              if (!grouping.isDescendant(labelObj.node, obstacleNode)) {
                blockers.add(labelObj);
              }
            } else {
              // any other node blocks the label
              blockers.add(labelObj);
            }
          }

          if (otherObj instanceof EdgeSegmentObstacle) {
            // segments of the label's own edge are ignored
            if (((EdgeSegmentObstacle) otherObj).edge != labelObj.edge) {
              blockers.add(labelObj);
            }
          }

          if (otherObj instanceof LabelObstacle) {
            // there's already a label at that place
            final LabelObstacle obst = (LabelObstacle) otherObj;

            // A label's own original place has the same labelData and is skipped. Oriented
            // rectangles are tested exactly here, while node and segment obstacles block as soon
            // as the pair is reported.
            if ((obst.labelData != labelObj.labelData) &&
                YOrientedRectangle.intersects(labelObj.labelData.getBounds(), obst.bounds, 0.0d)) {
              if (obst.movable != null) {
                pairedBlockers.add(new LabelPair(labelObj, obst.movable));
              } else {
                blockers.add(labelObj);
              }
            }
          }
        }
      }
    }
  }

  /**
   * A label place: a fixed label when movable is null, otherwise the place a shifted label left.
   */
  private static final class LabelObstacle implements IPlaneObject {
    final LabelLayoutData labelData;
    final YOrientedRectangle bounds;
    final MovableLabel movable;

    LabelObstacle(final LabelLayoutData labelData, 
                        final YOrientedRectangle bounds, 
                        final MovableLabel movable) {
      this.labelData = labelData;
      this.bounds = bounds;
      this.movable = movable;
    }

    @Override
    public final YRectangle getBoundingBox() {
      return bounds.getBoundingBox();
    }
  }
  
}
