/*
 * Places the labels of the edge entering a tree node beside the connector on one side of the
 * node's subtree shape, and grows that shape to cover them. Each placement method first picks a
 * side, deriving it from the target port constraint when the given direction is negative. It maps
 * that side to an edge flow direction with toLabelDirection, keeps the non-empty labels as
 * LabelCandidate objects and sorts them. It then stacks each label outward from the shape while a
 * bend point moves along the main axis. getPlacementSide turns each label's preferred placement
 * into one of the side constants used to offset labels across the edge. The other methods add the
 * node's own label boxes and its halo to the shape.
 */
package com.syvoto.yfiles.layout.tree;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * Place the labels of the connecting edge above, below, or beside the node.
 */
class ParentLabelPlacer {

  
  /**
   * Side codes returned by getPlacementSide. ON_EDGE, and any code that does not fit the current
   * connector side, makes the callers center the label on the bend point along the cross axis.
   */
  private static final int ABOVE = 0;
  private static final int BELOW = 1;
  private static final int RIGHT = 2;
  private static final int LEFT = 3;
  private static final int ON_EDGE = 4;
  
  /**
   * Node whose incoming edge labels are placed; its first incoming edge is treated as the parent
   * edge, and its layout anchors label coordinates.
   */
  private Node node;
  private LayoutGraph layoutGraph;
  
  ParentLabelPlacer(com.syvoto.yfiles.algorithms.Node node, LayoutGraph layoutGraph) {
    this.node = node;
    this.layoutGraph = layoutGraph;
  }
  
  /**
   * Places the labels of the incoming edge and extends the given shape.
   * @param shape the shape
   * @param direction the connector direction
   * @param labelDistanceToParent the distance to the parent
   * @param extraSpace the extra space
   * @param edgeLabelOrientationSupport the edge label orientation support
   * @param labelLayoutData the label layout data
   * @param reversedEdge the reversed edge
   */
  void placeLabels(TreeLayout.SubtreeShape shape, ParentConnectorDirection direction, double labelDistanceToParent,
                           double extraSpace, EdgeLabelOrientationSupport edgeLabelOrientationSupport,
                           IDataProvider labelLayoutData, IEdgeMap reversedEdge) {
    // Only the first incoming edge is handled here, so a node with no in-edge or a missing label
    // provider leaves the shape unchanged.
    Edge parentEdge = node.firstInEdge();
    if (parentEdge == null || labelLayoutData == null) {
      return;
    }
    LabelLayoutData[] labelData = (LabelLayoutData[])labelLayoutData.get(parentEdge);
    // A lone label of zero width counts as having nothing to place, so the method returns before
    // touching the shape.
    if (labelData == null || labelData.length == 0 || (labelData.length == 1 && labelData[0].getWidth() == 0)) {
      return;
    }
    
    // A negative value means no side was chosen. The side then comes from the edge's target port
    // constraint, and a missing constraint or side ANY falls to NORTH through the default branch.
    if (direction.value() < 0) {
      // derive the direction from the target port constraint
      PortConstraint pc = PortConstraint.getTPC(layoutGraph, parentEdge);
      if (pc == null) {
        pc = PortConstraint.create(PortSide.ANY, false);
      }
      switch (pc.getSide()) {
        default:
          direction = ParentConnectorDirection.NORTH;
          break;
        case EAST:
          direction = ParentConnectorDirection.EAST;
          break;
        case SOUTH:
          direction = ParentConnectorDirection.SOUTH;
          break;
        case WEST:
          direction = ParentConnectorDirection.WEST;
          break;
      }
    }

    // the first bend point starts at the connector
    double startBendPointX = shape.getConnectorX();
    double startBendPointY = shape.getConnectorY();
    // The start point stays fixed so the closing segment can run from the connector. bendPointX/Y
    // advance outward once per label and end at the last bend.
    double bendPointX = startBendPointX;
    double bendPointY = startBendPointY;
    
    // The node layout origin converts between the absolute coordinates used for the shape and the
    // node-relative coordinates stored in the label data.
    INodeLayout nodeLayout = layoutGraph.getNodeLayout(node); 
    
    // Label side decisions depend on the edge's flow direction rather than on the connector side
    // itself; see toLabelDirection.
    com.syvoto.yfiles.layout.Direction placerDirection = toLabelDirection(parentEdge, direction, reversedEdge);
    
    // Put the candidate labels in a list
    YList labelCandidates = new YList();
    for (int i = 0; i < labelData.length; i++) {
      LabelLayoutData data = labelData[i];
      
      // Every label is preprocessed for the flow direction, including labels the size check below
      // then drops.
      edgeLabelOrientationSupport.preProcessLabel(layoutGraph, data, placerDirection);
      
      // only place labels with non-empty content
      if (data.getBounds().getWidth() > 0 &&
          data.getBounds().getHeight() > 0) {
        // The index is the label's position in the original array. Every candidate shares the
        // parent edge's reversed flag, which inverts the sort order in compareTo.
        labelCandidates.add(new LabelCandidate(data, i, reversedEdge.getBool(parentEdge)));
      }
    }
    // sort labels so that labels positioned at the target inner side are positioned further from the parent node
    labelCandidates.sort();

    Iterator labelIterator = labelCandidates.iterator();
    while (labelIterator.hasNext()) {
      LabelCandidate labelCandidate = (LabelCandidate)labelIterator.next();
      LabelLayoutData data = labelCandidate.labelData;
      
      // Only the last label gets the extra push along the main axis after the switch.
      boolean lastLabel = !labelIterator.hasNext();
      double labelWidth = data.getWidth();
      double labelHeight = data.getHeight();
      // A negative preferred distance to the edge is clamped to zero, so a label never overlaps
      // the edge line from that setting.
      double labelDistanceToEdge = Math.max(0, data.getPreferredPlacementDescriptor().getDistanceToEdge());
      int labelPlacement = getPlacementSide(data, placerDirection);
      double labelPlacementX, labelPlacementY;
      // Each case puts the label just outside the current shape bound on the connector side,
      // offset by labelDistanceToParent. It then moves only the main-axis bend coordinate beyond
      // the label plus extraSpace, so all bends stay on one straight line through the connector.
      // Example for NORTH: minY 100, label height 20, distance 5 and extraSpace 3 give a label top
      // of 75 and a bend Y of 72. With bend X 50, width 40 and edge distance 2, LEFT gives x 8,
      // RIGHT gives 52 and any other side gives 30.
      switch (direction) {
      case NORTH: {
        // first put the current label
        labelPlacementY = shape.getMinY() - labelHeight - labelDistanceToParent;
        if (labelPlacement == LEFT) {
          labelPlacementX = bendPointX - labelWidth - labelDistanceToEdge;
        } else if (labelPlacement == RIGHT) {
          labelPlacementX = bendPointX + labelDistanceToEdge;
        } else {
          labelPlacementX = bendPointX - labelWidth * 0.5;
        }
        // update new point added with this label
        bendPointY = shape.getMinY() - labelHeight - labelDistanceToParent - extraSpace;
        shape.addTargetPoint(bendPointX, bendPointY);
        break;
      } 
      case EAST: {
        // Worked case for EAST: maxX 200, distance 5, width 40 and extraSpace 3 place the label at
        // x 205 and move bend X to 248. ABOVE or BELOW shifts the label off the bend's Y by the
        // edge distance.
        labelPlacementX = shape.getMaxX() + labelDistanceToParent;
        if (labelPlacement == ABOVE) {
          labelPlacementY = bendPointY - labelHeight - labelDistanceToEdge;
        } else if (labelPlacement == BELOW) {
          labelPlacementY = bendPointY + labelDistanceToEdge;
        } else {
          labelPlacementY = bendPointY - labelHeight * 0.5;
        }
        // update new point added with this label
        bendPointX = shape.getMaxX() + labelWidth + labelDistanceToParent + extraSpace;
        shape.addTargetPoint(bendPointX, bendPointY);
        break;
      }
      case SOUTH: {
        labelPlacementY = shape.getMaxY() + labelDistanceToParent;
        if (labelPlacement == RIGHT) {
          labelPlacementX = bendPointX + labelDistanceToEdge;
        } else if (labelPlacement == LEFT) {
          labelPlacementX = bendPointX - labelWidth - labelDistanceToEdge;
        } else {
          labelPlacementX = bendPointX - labelWidth * 0.5;
        }
        // update new point added with this label
        bendPointY = shape.getMaxY() + labelHeight + labelDistanceToParent + extraSpace;
        shape.addTargetPoint(bendPointX, bendPointY);
        break;
      }
      case WEST: {
        // The label's right edge sits labelDistanceToParent left of the shape. Example: minX 0,
        // width 40 and distance 5 give x -45, and bend X becomes -48 with extraSpace 3.
        labelPlacementX = shape.getMinX() - labelWidth - labelDistanceToParent;
        if (labelPlacement == BELOW) {
          labelPlacementY = bendPointY + labelDistanceToEdge;
        } else if (labelPlacement == ABOVE) {
          labelPlacementY = bendPointY - labelHeight - labelDistanceToEdge;
        } else {
          labelPlacementY = bendPointY - labelHeight * 0.5;
        }
        bendPointX = shape.getMinX() - labelWidth - labelDistanceToParent - extraSpace;
        shape.addTargetPoint(bendPointX, bendPointY);
        break;
      }
      default:
        // Reached only when the resolved direction is none of the four sides.
        throw new IllegalStateException("Should not reach");
      }
      // place the label
      data.setLocation(labelPlacementX - nodeLayout.getX(), labelPlacementY - nodeLayout.getY());
      // The bounds are copied and moved back into absolute coordinates before being handed to the
      // shape.
      YOrientedRectangle labelBounds = new YOrientedRectangle(data.getBounds());
      labelBounds.moveBy(nodeLayout.getX(), nodeLayout.getY());
      shape.b(labelBounds);
 
      // push the bend point further along the main axis after the last label
      if (lastLabel) {
        // After the last label, both the label box and the final bend move one more
        // labelDistanceToParent outward on the connector side. The moved box is passed to the
        // shape a second time, which keeps that gap in front of the label stack.
        double offsetX = 0;
        double offsetY = 0;
        switch (direction) {
        case NORTH:
          offsetY = -labelDistanceToParent;
          break;
        case EAST:
          offsetX = labelDistanceToParent;
          break;
        case SOUTH:
          offsetY = labelDistanceToParent;
          break;
        case WEST:
          offsetX = -labelDistanceToParent;
          break;
        }
        labelBounds.moveBy(offsetX, offsetY);
        shape.b(labelBounds);
        bendPointX += offsetX;
        bendPointY += offsetY;
      }
    }
    // finally add a line segment from the connector to the last bend point
    shape.addLineSegment(startBendPointX, startBendPointY, bendPointX, bendPointY);
  }
  
  /**
   * Places the labels of all incoming edges, the direction being given by its ordinal.
   * 
   * @param shape the shape
   * @param direction the connector direction
   * @param labelDistanceToParent the label distance to the parent
   * @param labelOrientationSupport the label orientation support
   * @param closeRouting if true, the last bend point and the line segment to it are added to the shape
   * @param labelLayoutData the labels
   * @param reversedEdge an edge map indicating whether an edge was conceptually reversed for layout
   */
  void placeLabelsByOrdinal(TreeLayout.SubtreeShape shape, byte direction, double labelDistanceToParent,
                           EdgeLabelOrientationSupport labelOrientationSupport, boolean closeRouting,
                           IDataProvider labelLayoutData, IEdgeMap reversedEdge) {
    
    // The parent edge is still the first in-edge and decides the port constraint and the reversed
    // flag. Labels, however, are gathered from every incoming edge.
    Edge parentEdge = node.firstInEdge();
    if (parentEdge == null || labelLayoutData == null) {
      return;
    }

    ArrayList labels = new ArrayList();
    // Label arrays of all in-edges are concatenated in cursor order; edges without label data add
    // nothing.
    for (IEdgeCursor ieta = node.getInEdgeCursor((Edge) null); ieta.ok(); ieta.next()) {
      LabelLayoutData[] labelData = (LabelLayoutData[])labelLayoutData.get(ieta.edge());
      if (labelData != null) {
        labels.addAll(Arrays.asList(labelData));
      }
    }

    // Returns when the combined list is empty or holds a single zero-width label.
    if (labels.isEmpty() || labels.size() == 1 && ((LabelLayoutData)labels.get(0)).getWidth() == 0) {
      return;
    }

    // Same fallback as in placeLabels, but the resolved side is stored back as its byte value and
    // converted with fromOrdinal wherever it is used.
    if (direction < 0) {
      // derive the direction from the target port constraint
      PortConstraint pc = PortConstraint.getTPC(layoutGraph, parentEdge);
      if (pc == null) {
        pc = PortConstraint.create(PortSide.ANY, false);
      }
      switch (pc.getSide()) {
        default:
          direction = (byte)ParentConnectorDirection.NORTH.value();
          break;
        case EAST:
          direction = (byte)ParentConnectorDirection.EAST.value();
          break;
        case SOUTH:
          direction = (byte)ParentConnectorDirection.SOUTH.value();
          break;
        case WEST:
          direction = (byte)ParentConnectorDirection.WEST.value();
          break;
      }
    }

    // the first bend point starts at the connector
    double startBendPointX = shape.getConnectorX();
    double startBendPointY = shape.getConnectorY();
    double bendPointX = startBendPointX;
    double bendPointY = startBendPointY;

    INodeLayout nodeLayout = layoutGraph.getNodeLayout(node);

    com.syvoto.yfiles.layout.Direction placerDirection = toLabelDirection(parentEdge,
        ParentConnectorDirection.fromOrdinal(direction), reversedEdge);

    // Put the candidate labels in a list
    YList labelCandidates = new YList();
    // The index counts positions across the combined list of all in-edges, not within a single
    // edge's array.
    int candidateIndex = 0;
    for (Iterator labelIter = labels.iterator(); labelIter.hasNext(); candidateIndex++) {
      LabelLayoutData data = (LabelLayoutData)labelIter.next();

      labelOrientationSupport.preProcessLabel(layoutGraph, data, placerDirection);

      // only place labels with non-empty content
      if (data.getBounds().getWidth() > 0 &&
          data.getBounds().getHeight() > 0) {
        // Candidates from every in-edge take the parent edge's reversed flag.
        labelCandidates.add(new LabelCandidate(data, candidateIndex, reversedEdge.getBool(parentEdge)));
      }
    }
    // sort labels so that labels positioned at the target inner side are positioned further from the parent node
    labelCandidates.sort();

    Iterator labelIterator = labelCandidates.iterator();
    while (labelIterator.hasNext()) {
      final LabelCandidate labelCandidate = (LabelCandidate)labelIterator.next();
      LabelLayoutData data = labelCandidate.labelData;

      boolean lastLabel = !labelIterator.hasNext();
      double labelWidth = data.getWidth();
      double labelHeight = data.getHeight();
      double labelDistanceToEdge = Math.max(0, data.getPreferredPlacementDescriptor().getDistanceToEdge());
      int labelPlacement = getPlacementSide(data, placerDirection);
      double labelPlacementX, labelPlacementY;
      // Unlike placeLabels, no extraSpace is added and no target point is recorded per label. The
      // bend point only tracks the outer edge of the latest label.
      switch (ParentConnectorDirection.fromOrdinal(direction)) {
      case NORTH: {
        // first put the current label
        labelPlacementY = shape.getMinY() - labelHeight - labelDistanceToParent;
        if (labelPlacement == LEFT) {
          labelPlacementX = bendPointX - labelWidth - labelDistanceToEdge;
        } else if (labelPlacement == RIGHT) {
          labelPlacementX = bendPointX + labelDistanceToEdge;
        } else {
          labelPlacementX = bendPointX - labelWidth * 0.5;
        }
        // update new point added with this label
        bendPointY = shape.getMinY() - labelHeight - labelDistanceToParent;
        break;
      }
      case EAST: {
        labelPlacementX = shape.getMaxX() + labelDistanceToParent;
        if (labelPlacement == ABOVE) {
          labelPlacementY = bendPointY - labelHeight - labelDistanceToEdge;
        } else if (labelPlacement == BELOW) {
          labelPlacementY = bendPointY + labelDistanceToEdge;
        } else {
          labelPlacementY = bendPointY - labelHeight * 0.5;
        }
        // update new point added with this label
        bendPointX = shape.getMaxX() + labelWidth + labelDistanceToParent;
        break;
      }
      case SOUTH: {
        labelPlacementY = shape.getMaxY() + labelDistanceToParent;
        if (labelPlacement == RIGHT) {
          labelPlacementX = bendPointX + labelDistanceToEdge;
        } else if (labelPlacement == LEFT) {
          labelPlacementX = bendPointX - labelWidth - labelDistanceToEdge;
        } else {
          labelPlacementX = bendPointX - labelWidth * 0.5;
        }
        // update new point added with this label
        bendPointY = shape.getMaxY() + labelHeight + labelDistanceToParent;
        break;
      }
      case WEST: {
        labelPlacementX = shape.getMinX() - labelWidth - labelDistanceToParent;
        if (labelPlacement == BELOW) {
          labelPlacementY = bendPointY + labelDistanceToEdge;
        } else if (labelPlacement == ABOVE) {
          labelPlacementY = bendPointY - labelHeight - labelDistanceToEdge;
        } else {
          labelPlacementY = bendPointY - labelHeight * 0.5;
        }
        bendPointX = shape.getMinX() - labelWidth - labelDistanceToParent;
        break;
      }
      default:
        throw new IllegalStateException("Should not reach");
      }
      // place the label
      data.setLocation(labelPlacementX - nodeLayout.getX(), labelPlacementY - nodeLayout.getY());
      // As in placeLabels, the node-relative location is stored and the absolute copy of the
      // bounds goes to the shape.
      YOrientedRectangle labelBounds = new YOrientedRectangle(data.getBounds());
      labelBounds.moveBy(nodeLayout.getX(), nodeLayout.getY());
      shape.b(labelBounds);
 
      // push the bend point further along the main axis after the last label
      if (lastLabel) {
        // Same push as in placeLabels: one more labelDistanceToParent outward for the last label
        // and the final bend.
        double offsetX = 0;
        double offsetY = 0;
        switch (ParentConnectorDirection.fromOrdinal(direction)) {
        case NORTH:
          offsetY = -labelDistanceToParent;
          break;
        case EAST:
          offsetX = labelDistanceToParent;
          break;
        case SOUTH:
          offsetY = labelDistanceToParent;
          break;
        case WEST:
          offsetX = -labelDistanceToParent;
          break;
        }
        labelBounds.moveBy(offsetX, offsetY);
        shape.b(labelBounds);
        bendPointX += offsetX;
        bendPointY += offsetY;
      }
    }

    // finally add a line segment from the connector to the last bend point
    if (closeRouting) {
      // With closeRouting false, the shape gets no bend point and no segment, although the labels
      // are still placed and added.
      shape.addTargetPoint(bendPointX, bendPointY);
      shape.addLineSegment(startBendPointX, startBendPointY, bendPointX, bendPointY);
    }
  }

  /**
   * Maps the connector side to the flow direction of the parent edge. Without reversal the result
   * points away from the connector side (NORTH gives DOWN, EAST gives LEFT). A conceptually
   * reversed edge gets the opposite direction.
   */
  private com.syvoto.yfiles.layout.Direction toLabelDirection(Edge parentEdge, ParentConnectorDirection direction, IEdgeMap reversedEdge) {
    boolean conceptuallyReversed = reversedEdge.getBool(parentEdge);
    switch (direction) {
    case NORTH:
      return conceptuallyReversed ? com.syvoto.yfiles.layout.Direction.UP : com.syvoto.yfiles.layout.Direction.DOWN;
    case EAST:
      return conceptuallyReversed ? com.syvoto.yfiles.layout.Direction.RIGHT : com.syvoto.yfiles.layout.Direction.LEFT;
    case SOUTH:
      return conceptuallyReversed ? com.syvoto.yfiles.layout.Direction.DOWN : com.syvoto.yfiles.layout.Direction.UP;
    case WEST:
      return conceptuallyReversed ? com.syvoto.yfiles.layout.Direction.LEFT : com.syvoto.yfiles.layout.Direction.RIGHT;
    default:
      throw new IllegalStateException("Unknown node placer direction " + direction);
    }
  }

  /**
   * Returns ON_EDGE at once for on-edge placement. Otherwise it combines the flow direction with
   * the descriptor's side mode (relative to flow, or absolute with left or right in north) and its
   * left/right flag.
   */
  private int getPlacementSide(LabelLayoutData labelData, com.syvoto.yfiles.layout.Direction labelEdgeDirection) {
    final PreferredPlacementDescriptor placementDescriptor = labelData.getPreferredPlacementDescriptor();

    if (placementDescriptor.isOnEdge()) {
      return ON_EDGE;
    }

    // Vertical flows can only yield LEFT or RIGHT, and horizontal flows only ABOVE or BELOW. Every
    // other combination ends in ON_EDGE.
    final boolean horizontal = labelEdgeDirection == Direction.LEFT || labelEdgeDirection == Direction.RIGHT;
    final boolean vertical = labelEdgeDirection == Direction.UP || labelEdgeDirection == Direction.DOWN;
    final boolean relative = placementDescriptor.isSideRelativeToEdgeFlow();
    final boolean leftInNorth = placementDescriptor.isSideAbsoluteWithLeftInNorth();
    final boolean rightInNorth = placementDescriptor.isSideAbsoluteWithRightInNorth();

    // In relative mode a downward flow swaps sides. Example: DOWN with right-of-edge gives LEFT,
    // while UP with left-of-edge also gives LEFT.
    if (relative && labelEdgeDirection == Direction.UP && placementDescriptor.isLeftOfEdge()
        || relative && labelEdgeDirection == Direction.DOWN && placementDescriptor.isRightOfEdge()
        || leftInNorth && vertical && placementDescriptor.isLeftOfEdge()
        || rightInNorth && vertical && placementDescriptor.isLeftOfEdge()) {
      return LEFT;

    } else if (relative && labelEdgeDirection == Direction.UP && placementDescriptor.isRightOfEdge()
        || relative && labelEdgeDirection == Direction.DOWN && placementDescriptor.isLeftOfEdge()
        || leftInNorth && vertical && placementDescriptor.isRightOfEdge()
        || rightInNorth && vertical && placementDescriptor.isRightOfEdge()) {
      return RIGHT;

    } else if (relative && labelEdgeDirection == Direction.LEFT && placementDescriptor.isRightOfEdge()
        || relative && labelEdgeDirection == Direction.RIGHT && placementDescriptor.isLeftOfEdge()
        || leftInNorth && horizontal && placementDescriptor.isLeftOfEdge()
        || rightInNorth && horizontal && placementDescriptor.isRightOfEdge()) {
      // Relative mode with flow LEFT and right-of-edge, or flow RIGHT and left-of-edge, puts the
      // label above a horizontal edge.
      return ABOVE;

    } else if (relative && labelEdgeDirection == Direction.LEFT && placementDescriptor.isLeftOfEdge()
        || relative && labelEdgeDirection == Direction.RIGHT && placementDescriptor.isRightOfEdge()
        || leftInNorth && horizontal && placementDescriptor.isRightOfEdge()
        || rightInNorth && horizontal && placementDescriptor.isLeftOfEdge()) {
      return BELOW;

    } else {
      // No matching mode or direction leaves the label centered on the bend point.
      return ON_EDGE;
    }
  }

  /**
   * Add the labelBounds
   * @param shape the shape
   * @param labelLayoutData the label layout data
   */
  void addLabelBoundsToShape(TreeLayout.SubtreeShape shape, IDataProvider labelLayoutData) {
    // Unlike the edge labels, node label bounds are read as offsets from the node center.
    INodeLayout nodePl = layoutGraph.getNodeLayout(node);
    if (labelLayoutData != null) {
      LabelLayoutData[] labelLayoutDatas = (LabelLayoutData[])labelLayoutData.get(node);
      if (labelLayoutDatas != null) {
        // Example: a node at (10, 20) of size 40×30 has center (30, 35), so a label box at x -5 is
        // added at absolute x 25.
        double cx = nodePl.getX() + nodePl.getWidth() / 2;
        double cy = nodePl.getY() + nodePl.getHeight() / 2;
        for (int i = 0; i < labelLayoutDatas.length; i++) {
          LabelLayoutData datas = labelLayoutDatas[i];
          // Labels with zero width or height are skipped, matching the filter used for edge
          // labels.
          if (datas.getBounds().getWidth() > 0 && datas.getBounds().getHeight() > 0) {
            YRectangle rec = datas.getBounds().getBoundingBox();
            shape.addBoundsToShape(rec.x + cx, rec.y + cy, rec.width, rec.height);
          }
        }
      }
    }
  }

  /**
   * Add the nodes halo
   * @param shape the shape
   * @param nodeHalos the node halos
   */
  void addNodeHaloToShape(TreeLayout.SubtreeShape shape, IDataProvider nodeHalos) {
    // getNodeHalo falls back to a zero halo and never returns null, so the node's box is always
    // added, grown by the halo where one exists.
    NodeHalo nodeHalo = getNodeHalo(nodeHalos);
    if (nodeHalo != null) {
      YRectangle rec = layoutGraph.getBoundingBox(node);
      // Example: a box at x 10 of width 40 with left and right halo 5 is added at x 5 with width
      // 50.
      shape.addBoundsToShape(rec.getX() - nodeHalo.left, rec.getY() - nodeHalo.top,
               rec.getWidth() + nodeHalo.left + nodeHalo.right,
               rec.getHeight() + nodeHalo.top + nodeHalo.bottom);
    }
  }

  /**
   * @param nodeHalos the node halo data provider
   * @return the node halo of the given node
   */
  private NodeHalo getNodeHalo(IDataProvider nodeHalos) {
    // A missing provider and a node without an entry both yield NodeHalo.ZERO_HALO.
    NodeHalo nodeHalo = null;
    if (nodeHalos != null) {
      nodeHalo = (NodeHalo)nodeHalos.get(node);
    }
    if (nodeHalo == null) {
      nodeHalo = NodeHalo.ZERO_HALO;
    }
    return nodeHalo;
  }
  
  /**
   * Orders one parent-edge label for placement. compareTo depends only on the preferred placement
   * descriptor and the reversed flag, not on the index.
   */
  private static final class LabelCandidate implements Comparable {
    LabelLayoutData labelData;
    /**
     * Label position within the source collection; compareTo does not use it.
     */
    int index;
    /**
     * Parent edge reversal, shared by all candidates of one call. It negates both priorities, so
     * reversed edges sort source labels ahead of target labels.
     */
    private boolean reversed;
    
    LabelCandidate(LabelLayoutData labelData, int labelIndex, boolean reversed) {
      this.labelData = labelData;
      this.index = labelIndex;
      this.reversed = reversed;
    }
    
    @Override
    public final int compareTo(Object other) {
      LabelCandidate labelCandidate = (LabelCandidate) other;
      PreferredPlacementDescriptor labelPlacement = labelData.getPreferredPlacementDescriptor();
      PreferredPlacementDescriptor otherLabelPlacement = labelCandidate.labelData.getPreferredPlacementDescriptor();
      // target labels come first, then center labels, then the rest; the order is inverted for reversed edges
      int priority = labelPlacement.isAtTarget() ? -1 : (labelPlacement.isAtCenter() ? 0 : 1);
      // Priorities are -1 for target labels, 0 for center labels and 1 for the rest. For a
      // reversed edge, target becomes 1 and the rest -1.
      if (reversed) {
        priority = -priority;
      }
      int otherPriority = otherLabelPlacement.isAtTarget() ? -1 : (otherLabelPlacement.isAtCenter() ? 0 : 1);
      if (reversed) {
        otherPriority = -otherPriority;
      }
      // Example without reversal: a target label against a source label gives -1 - 1 = -2, so the
      // target label sorts first. Two labels of equal class compare as 0.
      return priority - otherPriority;
    }
  }
}
