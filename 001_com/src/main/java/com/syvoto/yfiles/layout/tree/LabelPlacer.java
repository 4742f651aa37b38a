/*
 * Places the labels of a tree node's incoming edge around a subtree shape and grows that shape by
 * node labels and the node halo. Both edge-label methods take the first in-edge of the node,
 * settle a connector direction (from its target port constraint when the given direction is
 * negative), and sort the labels so those at the target come first. Each label is stacked outward
 * from the shape's connector point in that direction, and the connector is pushed past the label.
 * The node and graph fields, fixed at construction, are the only state shared by all methods.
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
 * Utility class that places node and edge labels connected with one node.
 */
class LabelPlacer
{

  /**
   * Side codes returned by getPlacementSide: which side of the connector line a label goes on,
   * with ON_EDGE meaning centered on the line.
   */
  private static final int TOP = 0;
  private static final int BOTTOM = 1;
  private static final int RIGHT = 2;
  private static final int LEFT = 3;
  private static final int ON_EDGE = 4;

  /**
   * The node whose labels are placed and the graph whose node and edge layouts are read; both are
   * fixed for the life of the instance.
   */
  private Node node;
  private LayoutGraph layoutGraph;

  /**
   * Creates a new instance of LabelPlacer that will place labels for the given node
   * @param node the node
   * @param layoutGraph the layout graph to which the node belongs
   */
  LabelPlacer(Node node, LayoutGraph layoutGraph)
  {
    this.node = node;
    this.layoutGraph = layoutGraph;
  }

  /**
   * Places the labels of the node's first in-edge beyond the shape in the given direction, then
   * adds a target point for each label and one line segment from the old connector to the new one.
   * Labels are laid out in sort order, each taking the shape's current extent as its base, and the
   * connector moves labelDistance past each label.
   */
  void placeLabels(TreeLayout.SubtreeShape treeLevelShape,
                   ParentConnectorDirection direction,
                   double labelMargin,
                   double labelDistance,
                   EdgeLabelOrientationSupport elos,
                   IDataProvider edgeLabelLayouts,
                   IEdgeMap reversalMap)
  {
    // The loop variable is never advanced and the body ends in a break, so it runs at most once,
    // for the first in-edge; with no in-edge nothing is placed.
    for (Edge e0 = node.firstInEdge(); e0 != null; ) {
      // No label data, no labels, or a single zero-width label means there is nothing to place, so
      // the shape stays unchanged.
      if (edgeLabelLayouts == null) {
        return;
      }
      LabelLayoutData[] labels = (LabelLayoutData[])edgeLabelLayouts.get(e0);
      if (labels == null || labels.length == 0) {
        return;
      }
      if (labels.length == 1 && labels[0].getWidth() == 0) {
        return;
      }

      // A negative direction means none was given, so it is taken from the target port constraint
      // of the edge; a missing constraint or an ANY or NORTH side falls to the default, NORTH.
      if (direction.value()<0) {
        PortConstraint pc = PortConstraint.getTPC(layoutGraph, e0);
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

      // The connector point is the start of the segment added at the end, and the cut coordinates
      // move outward as each label is placed.
      double cutX = treeLevelShape.getConnectorX();
      double cutY = treeLevelShape.getConnectorY();

      double startX = cutX;
      double startY = cutY;
      INodeLayout nodeLayout = layoutGraph.getNodeLayout(node);

      // The orientation support turns each label using this direction, which also decides the
      // placement side below.
      Direction labelDirection = getLabelDirection(e0, direction, reversalMap);

      // use a sorted list to specify the order of placement
      YList sorted = new YList();
      for (int i = 0; i < labels.length; i++) {
        LabelLayoutData layout = labels[i];

        // change orientation according to node orientation
        elos.preProcessLabel(layoutGraph, layout, labelDirection);

        // Labels whose bounds are not strictly positive in both width and height (including NaN)
        // are left where they are and add nothing to the shape.
        if (!(layout.getBounds().getWidth() > 0) || !(layout.getBounds().getHeight() > 0)) {
          continue;
        }
        sorted.add(new LabelEntry(layout,i,reversalMap.getBool(e0)));
      }
      // Sorted by LabelEntry.compareTo: for a non-reversed edge, labels at the target come first,
      // then centered ones, then all others; reversal turns this around.
      sorted.sort();

      for (Iterator sit = sorted.iterator(); sit.hasNext();) {
        LabelLayoutData layout = ((LabelEntry) sit.next()).label;
        // Only the last label placed gets the extra margin shift below.
        boolean last = !sit.hasNext();

        double labelWidth = layout.getWidth();
        double labelHeight = layout.getHeight();
        double labelX;
        double labelY;
        // A negative distance to the edge counts as zero.
        double parentDist = Math.max(0, layout.getPreferredPlacementDescriptor().getDistanceToEdge());

        // Only the two sides across the connector line matter for each direction; any other side,
        // including ON_EDGE, centers the label on the cut.
        int side = getPlacementSide(layout, labelDirection);

        switch (direction) {
          case NORTH:
            // place label on top of treeLevelShape - cut
            labelY = treeLevelShape.getMinY() - labelHeight - labelMargin;
            if (side==LEFT) {
              labelX = cutX - labelWidth - parentDist;
            } else if (side==RIGHT) {
              labelX = cutX + parentDist;
            } else {
              labelX = cutX - labelWidth*0.5;
            }

            // The cut moves beyond the label by labelDistance, so the connector line leaves room
            // between this label and whatever comes next.
            cutY = treeLevelShape.getMinY() - labelHeight - labelMargin - labelDistance;

            treeLevelShape.addTargetPoint(cutX, cutY);
            break;
          case EAST:
            // place label on the right of treeLevelShape - cut
            labelX = treeLevelShape.getMaxX() + labelMargin;
            if (side==TOP) {
              labelY = cutY - labelHeight - parentDist;
            } else if (side==BOTTOM) {
              labelY = cutY + parentDist;
            } else {
              labelY = cutY - labelHeight*0.5;
            }

            // The x cut moves right past the label's width plus margin and distance; cutY is
            // unchanged, so the connector stays horizontal.
            cutX = treeLevelShape.getMaxX() + labelWidth + labelMargin + labelDistance;

            treeLevelShape.addTargetPoint(cutX, cutY);
            break;
          case SOUTH:
            // place label on the bottom of treeLevelShape - cut
            labelY = treeLevelShape.getMaxY() + labelMargin;
            if (side==RIGHT) {
              labelX = cutX + parentDist;
            } else if (side==LEFT) {
              labelX = cutX - labelWidth - parentDist;
            } else {
              labelX = cutX - labelWidth*0.5;
            }

            cutY = treeLevelShape.getMaxY() + labelHeight + labelMargin + labelDistance;

            treeLevelShape.addTargetPoint(cutX, cutY);
            break;
          case WEST:
            // place label on the left of treeLevelShape - cut
            labelX = treeLevelShape.getMinX() - labelWidth - labelMargin;
            if (side==BOTTOM) {
              labelY = cutY + parentDist;
            } else if (side==TOP) {
              labelY = cutY - labelHeight - parentDist;
            } else {
              labelY = cutY - labelHeight*0.5;
            }
          
            cutX = treeLevelShape.getMinX() - labelWidth - labelMargin - labelDistance;

            treeLevelShape.addTargetPoint(cutX, cutY);
            break;
          default:
            throw new IllegalStateException("Should not reach");
        }
        // The label location is stored relative to the node's top-left corner, while the shape
        // works in absolute coordinates. Example: node at x 100 and label at absolute x 80 store
        // -20, and the moveBy restores 80 for the shape.
        layout.setLocation(labelX - nodeLayout.getX(), labelY - nodeLayout.getY());
        YOrientedRectangle labelShape = new YOrientedRectangle(layout.getBounds());
        labelShape.moveBy(nodeLayout.getX(), nodeLayout.getY());

        treeLevelShape.b(labelShape);

        // The last label is passed again shifted outward by labelMargin, and the cut follows by
        // the same amount, leaving a margin between the outermost label and the rest of the tree.
        if (last) {
          double deltaX = 0;
          double deltaY = 0;
          switch (direction) {
            case NORTH:
              deltaY = -labelMargin;
              break;
            case EAST:
              deltaX = labelMargin;
              break;
            case SOUTH:
              deltaY = labelMargin;
              break;
            case WEST:
              deltaX = -labelMargin;
              break;
          }
          labelShape.moveBy(deltaX, deltaY);
          treeLevelShape.b(labelShape);
          cutX = cutX + deltaX;
          cutY = cutY + deltaY;
        }
      }

      // One segment covers the full stretch from the original connector to the final cut, across
      // all placed labels.
      treeLevelShape.addLineSegment(startX, startY, cutX, cutY);

      // Ends the single pass over the first in-edge.
      break;
    }

  }

  /**
   * Like placeLabels, but collects the labels of every in-edge of the node into one list and
   * stacks them as one group. The direction is a byte value, the cut moves no extra labelDistance,
   * and the target point and line segment are added only when port assignment is active.
   */
  void placeMergedLabels(TreeLayout.SubtreeShape shape,
                   byte direction,
                   double labelMargin,
                   EdgeLabelOrientationSupport elos,
                   boolean portAssignmentActive,
                   IDataProvider edgeLabelLayouts,
                   IEdgeMap reversalMap)
  {
    for (Edge e0 = node.firstInEdge(); e0 != null; ) {
      if (edgeLabelLayouts == null) {
        return;
      }
      java.util.List<LabelLayoutData> entries = new ArrayList<LabelLayoutData>();
      // In-edges with no label array are skipped; the labels of all other in-edges are
      // concatenated in cursor order.
      for (IEdgeCursor ec = node.getInEdgeCursor((Edge) null);ec.ok(); ec.next()) {
        LabelLayoutData[] labels = (LabelLayoutData[])edgeLabelLayouts.get(ec.edge());
        if (labels != null) {
          entries.addAll(Arrays.asList(labels));
        }
      }

      // Returns when no in-edge has labels, or when the only label gathered has zero width.
      if (entries.isEmpty()) {
        return;
      }
      if (entries.size() == 1 && entries.get(0).getWidth() == 0) {
        return;
      }

      // The port constraint is read from the first in-edge only, even though labels of every
      // in-edge are placed.
      if (direction<0) {
        PortConstraint pc = PortConstraint.getTPC(layoutGraph, e0);
        if (pc == null) {
            pc = PortConstraint.create(PortSide.ANY, false);
        }
        switch (pc.getSide()) {
          default:
            direction = (byte) ParentConnectorDirection.NORTH.value();
            break;
          case EAST:
            direction = (byte) ParentConnectorDirection.EAST.value();
            break;
          case SOUTH:
            direction = (byte) ParentConnectorDirection.SOUTH.value();
            break;
          case WEST:
            direction = (byte) ParentConnectorDirection.WEST.value();
            break;
        }
      }

      double cutX = shape.getConnectorX();
      double cutY = shape.getConnectorY();

      double startX = cutX;
      double startY = cutY;
      INodeLayout nodeLayout = layoutGraph.getNodeLayout(node);

      // The label direction and, below, the reversal flag of every entry come from the first
      // in-edge, so all merged labels share one orientation and one sort order.
      Direction labelDirection = getLabelDirection(e0, ParentConnectorDirection.fromOrdinal(direction), reversalMap);

      // use a sorted list to specify the order of placement
      YList sorted = new YList();
      for (int i = 0; i < entries.size(); i++) {
        LabelLayoutData layout = entries.get(i);

        // change orientation according to node orientation
        elos.preProcessLabel(layoutGraph, layout, labelDirection);

        if (!(layout.getBounds().getWidth() > 0) || !(layout.getBounds().getHeight() > 0)) {
          continue;
        }
        sorted.add(new LabelEntry(layout,i,reversalMap.getBool(e0)));
      }
      sorted.sort();

      boolean last = false;
      for (Iterator sit = sorted.iterator(); sit.hasNext();) {
        LabelLayoutData layout = ((LabelEntry) sit.next()).label;
        last = !sit.hasNext();

        double labelWidth = layout.getWidth();
        double labelHeight = layout.getHeight();
        double labelX;
        double labelY;
        double parentDist = Math.max(0, layout.getPreferredPlacementDescriptor().getDistanceToEdge());

        int side = getPlacementSide(layout, labelDirection);

        switch (ParentConnectorDirection.fromOrdinal(direction)) {
          case NORTH:
            // place label on top of treeLevelShape - cut
            labelY = shape.getMinY() - labelHeight - labelMargin;
            if (side==LEFT) {
              labelX = cutX - labelWidth - parentDist;
            } else if (side==RIGHT) {
              labelX = cutX + parentDist;
            } else {
              labelX = cutX - labelWidth*0.5;
            }

            // Unlike placeLabels, the cut stops at the label's outer edge with no labelDistance
            // added, and no target point is added per label.
            cutY = shape.getMinY() - labelHeight - labelMargin;
            break;
          case EAST:
            // place label on the right of treeLevelShape - cut
            labelX = shape.getMaxX() + labelMargin;
            if (side==TOP) {
              labelY = cutY - labelHeight - parentDist;
            } else if (side==BOTTOM) {
              labelY = cutY + parentDist;
            } else {
              labelY = cutY - labelHeight*0.5;
            }

            cutX = shape.getMaxX() + labelWidth + labelMargin;
            break;
          case SOUTH:
            // place label on the bottom of treeLevelShape - cut
            labelY = shape.getMaxY() + labelMargin;
            if (side==RIGHT) {
              labelX = cutX + parentDist;
            } else if (side==LEFT) {
              labelX = cutX - labelWidth - parentDist;
            } else {
              labelX = cutX - labelWidth*0.5;
            }

            cutY = shape.getMaxY() + labelHeight + labelMargin;
            break;
          case WEST:
            // place label on the left of treeLevelShape - cut
            labelX = shape.getMinX() - labelWidth - labelMargin;
            if (side==BOTTOM) {
              labelY = cutY + parentDist;
            } else if (side==TOP) {
              labelY = cutY - labelHeight - parentDist;
            } else {
              labelY = cutY - labelHeight*0.5;
            }
          
            cutX = shape.getMinX() - labelWidth - labelMargin;
            break;
          default:
            throw new IllegalStateException("Should not reach");
        }
        layout.setLocation(labelX - nodeLayout.getX(), labelY - nodeLayout.getY());
        YOrientedRectangle labelShape = new YOrientedRectangle(layout.getBounds());
        labelShape.moveBy(nodeLayout.getX(), nodeLayout.getY());

        shape.b(labelShape);

        if (last) {
          double deltaX = 0;
          double deltaY = 0;
          switch (ParentConnectorDirection.fromOrdinal(direction)) {
            case NORTH:
            // NORTH shares its case with default, so a direction value not matched here also
            // shifts the last label upward.
            default:
              deltaY = -labelMargin;
              break;
            case EAST:
              deltaX = labelMargin;
              break;
            case SOUTH:
              deltaY = labelMargin;
              break;
            case WEST:
              deltaX = -labelMargin;
              break;
          }
          labelShape.moveBy(deltaX, deltaY);
          shape.b(labelShape);
          cutX = cutX + deltaX;
          cutY = cutY + deltaY;
        }
      }

      // Without active port assignment the labels are still positioned, but the connector is not
      // extended to the cut.
      if (portAssignmentActive) {
        shape.addTargetPoint(cutX, cutY);

        shape.addLineSegment(startX, startY, cutX, cutY);
      }

      break;
    }

  }


  /**
   * Maps the connector direction and the reversal flag of the edge to the direction used to orient
   * its labels. For a non-reversed edge each direction maps to the opposite one (NORTH gives DOWN,
   * EAST gives LEFT, SOUTH gives UP, WEST gives RIGHT); a reversed edge keeps the same-named one.
   * Any other value throws.
   */
  private Direction getLabelDirection(Edge edge, ParentConnectorDirection direction, IEdgeMap reversalMap) {
    boolean reversed = reversalMap.getBool(edge);
    Direction labelDirection;
    switch (direction) {
      case NORTH:
        labelDirection = reversed ? Direction.UP : Direction.DOWN;
        break;
      case EAST:
        labelDirection = reversed ? Direction.RIGHT : Direction.LEFT;
        break;
      case SOUTH:
        labelDirection =  reversed ? Direction.DOWN : Direction.UP;
        break;
      case WEST:
        labelDirection =  reversed ? Direction.LEFT : Direction.RIGHT;
        break;
      default:
        throw new IllegalStateException("Unknown node placer direction " + direction);
    }
    return labelDirection;
  }

  /**
   * Turns a label's preferred placement into a side code. On-edge labels, and any combination
   * matched by none of the four groups, yield ON_EDGE.
   */
  private int getPlacementSide(LabelLayoutData layout, Direction labelDirection) {
    PreferredPlacementDescriptor placeDescr = layout.getPreferredPlacementDescriptor();
    if (placeDescr.isOnEdge()) {
      return ON_EDGE;
    }
    // 1 if the label direction is LEFT or RIGHT, else 0
    int horizontal = labelDirection==Direction.LEFT || labelDirection==Direction.RIGHT ? 1 : 0;
    // 1 if the label direction is UP or DOWN, else 0
    int vertical = labelDirection==Direction.UP || labelDirection==Direction.DOWN ? 1 : 0;
    // With sides relative to edge flow, left and right swap between UP and DOWN. With either
    // absolute mode and a vertical direction, left of edge always gives LEFT and right gives
    // RIGHT. With a horizontal direction the two absolute modes differ: left of edge gives TOP
    // when left is in north, while right of edge gives TOP when right is in north.
    if ((placeDescr.isSideRelativeToEdgeFlow() && labelDirection==Direction.UP && placeDescr.isLeftOfEdge()) ||
        (placeDescr.isSideRelativeToEdgeFlow() && labelDirection==Direction.DOWN && placeDescr.isRightOfEdge()) ||
        (placeDescr.isSideAbsoluteWithLeftInNorth() && vertical!=0 && placeDescr.isLeftOfEdge()) ||
        (placeDescr.isSideAbsoluteWithRightInNorth() && vertical!=0 && placeDescr.isLeftOfEdge())) {
      return LEFT;
    } else if ((placeDescr.isSideRelativeToEdgeFlow() && labelDirection==Direction.UP && placeDescr.isRightOfEdge()) ||
        (placeDescr.isSideRelativeToEdgeFlow() && labelDirection==Direction.DOWN && placeDescr.isLeftOfEdge()) ||
        (placeDescr.isSideAbsoluteWithLeftInNorth() && vertical!=0 && placeDescr.isRightOfEdge()) ||
        (placeDescr.isSideAbsoluteWithRightInNorth() && vertical!=0 && placeDescr.isRightOfEdge())) {
      return RIGHT;
    } else if ((placeDescr.isSideRelativeToEdgeFlow() && labelDirection==Direction.LEFT && placeDescr.isRightOfEdge()) ||
        (placeDescr.isSideRelativeToEdgeFlow() && labelDirection==Direction.RIGHT && placeDescr.isLeftOfEdge()) ||
        (placeDescr.isSideAbsoluteWithLeftInNorth() && horizontal!=0 && placeDescr.isLeftOfEdge()) ||
        (placeDescr.isSideAbsoluteWithRightInNorth() && horizontal!=0 && placeDescr.isRightOfEdge())) {
      return TOP;
    } else if ((placeDescr.isSideRelativeToEdgeFlow() && labelDirection==Direction.LEFT && placeDescr.isLeftOfEdge()) ||
        (placeDescr.isSideRelativeToEdgeFlow() && labelDirection==Direction.RIGHT && placeDescr.isRightOfEdge()) ||
        (placeDescr.isSideAbsoluteWithLeftInNorth() && horizontal!=0 && placeDescr.isRightOfEdge()) ||
        (placeDescr.isSideAbsoluteWithRightInNorth() && horizontal!=0 && placeDescr.isLeftOfEdge())) {
      return BOTTOM;
    }
    // Reached also when no side flag matches, so the label is centered on the connector.
    return ON_EDGE;
  }

  /**
   * Adds the bounding boxes of the node's own labels, read with the node as key, to the shape.
   * Each box is offset by the node's center, so the label bounds are taken as relative to the
   * center. Zero-sized labels are skipped, and a null provider or missing array adds nothing.
   */
  void addLabelBounds(TreeLayout.SubtreeShape shape, IDataProvider edgeLabelLayouts) {
    INodeLayout nodeLayout = layoutGraph.getNodeLayout(node);
    if (edgeLabelLayouts != null) {
      LabelLayoutData[] labels = (LabelLayoutData[])edgeLabelLayouts.get(node);
      if (labels == null) {
        return;
      }

      // Example: a node at (10, 20) of size 40 by 30 has its center at (30, 35), which is added to
      // each label box's x and y.
      double nx = nodeLayout.getX() + nodeLayout.getWidth()/2;
      double ny = nodeLayout.getY() + nodeLayout.getHeight()/2;
      for (int i = 0; i < labels.length; i++) {
        LabelLayoutData layout = labels[i];
        if (!(layout.getBounds().getWidth() > 0) || !(layout.getBounds().getHeight() > 0)) {
          continue;
        }
        YRectangle bounds = layout.getBounds().getBoundingBox();
        shape.addBoundsToShape(bounds.x + nx, bounds.y + ny, bounds.width, bounds.height);
      }

    }
  }

  /**
   * Grows the shape by the node's bounding box widened by its halo on each side. Example: box (10,
   * 20, 30, 40) with halo left 2, top 3, right 4, bottom 5 adds (8, 17, 36, 48).
   */
  void addHaloBounds(TreeLayout.SubtreeShape shape, IDataProvider nodeHalos) {
    NodeHalo halo = getHalo(nodeHalos);
    // getHalo falls back to ZERO_HALO, so this check always passes and the plain node box is added
    // when no halo is set.
    if (halo != null) {
      YRectangle box = layoutGraph.getBoundingBox(node);
      shape.addBoundsToShape(box.getX() - halo.left, box.getY() - halo.top,
          box.getWidth() + halo.left + halo.right, box.getHeight() + halo.top + halo.bottom);
    }
  }
  /**
   * Returns the node's halo from the provider, or ZERO_HALO when the provider is null or has no
   * entry for the node, so callers never get null.
   */
  private NodeHalo getHalo(IDataProvider haloDP) {
    NodeHalo halo = null;
    if (haloDP != null) {
      halo = (NodeHalo)haloDP.get(node);
    }
    if(halo == null) {
      halo = NodeHalo.ZERO_HALO;
    }
    return halo;
  }


  /**
   * Helper class for placement of edge labels
   */
  private static final class LabelEntry implements Comparable {
    /**
     * The corresponding label layout
     */
    LabelLayoutData label;

    /**
     * The original position of the label added to the sorted list
     */
    int index;

    /**
     * Whether the label's edge is reversed; it inverts the rank used in compareTo.
     */
    private boolean reversed;

    /**
     * Creates a new instance with the given properties
     * @param label the label
     * @param index the original index
     * @param reversed whether the edge is to be reversed
     */
    LabelEntry(LabelLayoutData label, int index, boolean reversed) {
      this.label = label;
      this.index = index;
      this.reversed = reversed;
    }

    /**
     * Ranks a label as -1 at target, 0 at center and 1 otherwise, negated when this entry is
     * reversed. Only this entry's flag is read for both ranks, which matches the other entry in
     * both methods because every entry in one list gets the same flag.
     */
    @Override
    public final int compareTo(Object o) {
      LabelEntry le2 = (LabelEntry) o;
      PreferredPlacementDescriptor desc1 = label.getPreferredPlacementDescriptor();
      PreferredPlacementDescriptor desc2 = le2.label.getPreferredPlacementDescriptor();

      int t1 = desc1.isAtTarget() ? -1 : desc1.isAtCenter() ? 0 : 1;
      if (reversed) {
        t1 *= -1;
      }
      int t2 = desc2.isAtTarget() ? -1 : desc2.isAtCenter() ? 0 : 1;
      if (reversed) {
        t2 *= -1;
      }

      // The difference is between -2 and 2. Example: not reversed, target vs. other gives -1 - 1 =
      // -2, so the target label sorts first; reversed, the same pair gives 2.
      return t1 - t2;
    }
  }
}
