package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.BorderLine;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This class is responsible for placing the labels at a certain node.
 */
class LabelPlacer {
  // Slots. The direction of a node will determine where to place
  // an edge label with respect to the distance of the node's layout.
  private static final int SLOT_0 = 0;
  private static final int SLOT_1 = 1;
  private static final int SLOT_2 = 2;
  private static final int SLOT_3 = 3;
  private static final int SLOT_4 = 4;

  // Control parameter for the label placement
  private static final int MODE_1 = 1; // label box of the component is placed below the node
  private static final int MODE_2 = 2; // label box of the component is placed around the node
  private static final int MODE_3 = 3; // label box of the component is placed above the node

  // The node that is managed by this label placer
  private final Node node;
  // The graph this label placer is used on
  private final LayoutGraph graph;
  // Link to the node mapping
  private final IDataProvider mapping;
  // Link to flag edge map.
  private final IEdgeMap edgeFlags;

  /**
   * Instantiates a new label placer for the given node.
   * @param node the node to manage
   * @param graph the graph to use
   * @param mapping the mapping between nodes
   * @param edgeFlags the table with edge flags
   */
  LabelPlacer(Node node, LayoutGraph graph, IDataProvider mapping, IEdgeMap edgeFlags) {
    this.node = node;
    this.graph = graph;
    this.mapping = mapping;
    this.edgeFlags = edgeFlags;
  }

  /**
   * Places free-floating edge labels.
   * @param borders the resulting component borders
   * @param context the layout context
   * @param split list of split edges
   * @param fork list of edges starting at a fork node
   */
  void placeLabels(ComponentBorders borders,
      SeriesParallelContext context,
      List<Object> split, List<Object> fork) {
    // This flag is read once. When it is set and this node stands for an original edge, only the
    // mapped labels are placed and incident-edge labels are skipped.
    boolean xxx = EdgeLayoutDescriptor.isPlaceMappedOnly();
    IDataProvider edgeLabelLayoutDpKey = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    // Without label data, or for an isolated node, nothing is placed and the borders stay
    // unchanged.
    if (edgeLabelLayoutDpKey == null || node.degree() == 0) {
      return;
    }

    // Labels of the original edge are centered vertically on this node (MODE_2).
    if (isEdgeLabelOwner()) {
      placeNodeMappedEdgeLabels(borders, edgeLabelLayoutDpKey, context);
      if (xxx) {
        return;
      }
    }
    // Incoming-edge labels are stacked above the component (MODE_3) and outgoing-edge labels below
    // it (MODE_1).
    if (node.inDegree() > 0) {
      placeIncidentEdgeLabels(borders, edgeLabelLayoutDpKey, split, fork, context, true);
    }
    if (node.outDegree() > 0) {
      placeIncidentEdgeLabels(borders, edgeLabelLayoutDpKey, split, fork, context, false);
    }
  }

  /**
   * Checks if this LabelPlacer has to handle the label placement of an original edge.
   * @return true if this LabelPlacer has to handle the label placement of an original edge
   */
  private boolean isEdgeLabelOwner() {
    // The node stands for an original edge exactly when its mapping entry is OriginalEdgeData.
    return mapping.get(node) instanceof SeriesParallelLayout.OriginalEdgeData;
  }

  /**
   * Places free-floating edge labels for the node of an original edge.
   * @param borders the result of the component layout
   * @param edgeLabelLayoutDpKey data provider containing the label layout data for the edges
   * @param context the layout context
   */
  private void placeNodeMappedEdgeLabels(ComponentBorders borders,
          IDataProvider edgeLabelLayoutDpKey, SeriesParallelContext context) {
    SeriesParallelLayout.OriginalEdgeData handler = (SeriesParallelLayout.OriginalEdgeData) mapping.get(node);
    boolean xxx = EdgeLayoutDescriptor.isInterrupted();

    // The original edge
    Edge originalEdge = handler.getOriginalEdge();
    boolean isAtCenter;

    // Collect the necessary edge labels that have to be handled at this node.
    Map labelPoints = new HashMap();
    List labels = new ArrayList();
    LabelLayoutData[] edgeLabels = (LabelLayoutData[]) edgeLabelLayoutDpKey.get(originalEdge);
    if (edgeLabels != null) {
      for (int j = 0; j < edgeLabels.length; j++) {
        LabelLayoutData label = edgeLabels[j];
        YOrientedRectangle rect = label.getBounds();
        context.getLabelOrientationSupport().preProcessLabel(graph, label, Direction.DOWN);
        isAtCenter = label.getPreferredPlacementDescriptor().isAtCenter();
        if (xxx) {
          break;
        }
        // Process only free-floating, visible labels
        if (isAtCenter && rect.getWidth() > 0 && rect.getHeight() > 0) {
          labels.add(label);
          // The node center serves as anchor; arrangeLabels only uses its x coordinate.
          labelPoints.put(label, graph.getCenter(node));
        }
        if (xxx) {
          break;
        }
      }
    }

    // The variable is reused as an emptiness flag, so arrangeLabels is only called with at least
    // one label.
    isAtCenter = labels.isEmpty();
    if (!isAtCenter) {
      arrangeLabels(borders, labels, labelPoints, MODE_2, context);
    }
  }

  /**
   * Arranges free-floating edge labels at the border of the final component.
   * @param borders the result of the component layout
   * @param edgeLabelLayoutDpKey data provider containing the label layout data for the edges
   * @param split list of split edges
   * @param fork list of edges starting at a fork node
   * @param context the layout context
   * @param isInEdgeLabel whether label placement should be performed for incoming edges labels
   */
  private void placeIncidentEdgeLabels(ComponentBorders borders,
      IDataProvider edgeLabelLayoutDpKey,
      List<Object> split,
      List<Object> fork,
      SeriesParallelContext context,
      boolean isInEdgeLabel) {
    // The final positions of the free-floating labels
    Map labelPoints = new HashMap();

    boolean xxx = EdgeLayoutDescriptor.isInterrupted();

    // Collect the necessary edge labels that have to be handled at this node.
    List labels = new ArrayList();

    // Special handling of free-floating edge labels at a fork node.
    Iterable edgePoints = isInEdgeLabel ? split : fork;
    double dn = isInEdgeLabel ? node.inDegree() : node.outDegree();
    // Fork handling needs the at-node fork style, a split or fork list, and more than one edge on
    // this side. Otherwise labels are anchored at the edge ends on this node.
    if (context.hasAtNodeForkStyle(node) && edgePoints != null && dn > 1) {
      for (Iterator edgeIter = edgePoints.iterator(); edgeIter.hasNext(); ) {
        ComponentBorders.EdgePoint edgePoint = (ComponentBorders.EdgePoint) edgeIter.next();
        Edge edge = edgePoint.getEdge();
        if (xxx) {
          break;
        }

        // this is the forked node
        Node currentNode = isInEdgeLabel ? edge.source() : edge.target();

        // get the reference to the original edge (if we have the one)
        if (mapping.get(currentNode) instanceof SeriesParallelLayout.OriginalEdgeData) {
          edge = ((SeriesParallelLayout.OriginalEdgeData) mapping.get(currentNode)).getOriginalEdge();
        }

        // the current free-floating labels
        LabelLayoutData[] edgeLabels = (LabelLayoutData[]) edgeLabelLayoutDpKey.get(edge);
        if (edgeLabels != null) {
          for (int i = 0; i < edgeLabels.length; i++) {
            LabelLayoutData label = edgeLabels[i];

            // get the bounds of the label
            YOrientedRectangle rect = label.getBounds();

            context.getLabelOrientationSupport().preProcessLabel(graph, label, Direction.DOWN);

            // preferred placement
            PreferredPlacementDescriptor plcDesc = label.getPreferredPlacementDescriptor();

            // process the label if the label is at source or target and
            // an edge does not lead to a fork node. Also respect the label's orientation.
            if (isCandidate(rect, plcDesc, edge, isInEdgeLabel)) {
              labels.add(label);

              // get the anchor point of the edge at this node
              YPoint anchor = getAnchorPoint(edge, isInEdgeLabel);

              // this point will be used as edge label anchor (near the fork node)
              YPoint search = edgePoint.toPoint();

              // The segment lengths are taken from the descriptor of the possibly replaced edge.
              EdgeLayoutDescriptor desc = context.getEdgeLayoutDescriptor(edge);

              // offset from node before and after edge
              double dist = isInEdgeLabel ? desc.getMinimumLastSegmentLength()
                      : desc.getMinimumFirstSegmentLength();

              // the layout of this labeler's node
              INodeLayout cl = graph.getNodeLayout(node);

              // get the target position for the label
              if (anchor.getX() > search.getX()) {
                labelPoints.put(label, new YPoint(
                        Math.min(cl.getX() - dist, search.getX()),
                        search.getY()));
                if (!xxx) {
                  // The continue keeps the next branch from overwriting this point.
                  continue;
                }
              }
              // When the anchor lies left of the search point, the label point goes at least dist
              // right of the node. For example, with x 100, width 40, dist 10 and search x 160,
              // max(150, 160) gives 160.
              if (anchor.getX() < search.getX()) {
                labelPoints.put(label, new YPoint(
                        Math.max(cl.getX() + cl.getWidth() + dist, search.getX()),
                        search.getY()));
                if (xxx) {
                  labelPoints.put(label, search);
                }
              } else {
                // place the label at the search point if the x-coordinates of search and anchor are equal
                labelPoints.put(label, search);
              }
            }
            if (xxx) {
              break;
            }
          }
        }
        if (xxx) {
          break;
        }
      }
    } else {
      // Else, place the free-floating labels near the anchor points at the node.
      IEdgeCursor adjEdges = getEdgeCursor(isInEdgeLabel);
      for (; adjEdges.ok(); adjEdges.next()) {
        Edge edge = adjEdges.edge();

        // the current free-floating labels
        LabelLayoutData[] edgeLabels = (LabelLayoutData[]) edgeLabelLayoutDpKey.get(edge);
        if (xxx) {
          return;
        }
        if (edgeLabels != null) {
          for (int i = 0; i < edgeLabels.length; i++) {
            LabelLayoutData label = edgeLabels[i];

            // get the bounds of the label
            YOrientedRectangle rect = label.getBounds();

            context.getLabelOrientationSupport().preProcessLabel(graph, label, Direction.DOWN);

            // preferred placement
            PreferredPlacementDescriptor plcDesc = label.getPreferredPlacementDescriptor();

            // process the label if the label is at source or target and an edge does not
            // lead to a fork node - check if the label should be placed at source or at target
            if (isCandidate(rect, plcDesc, edge, isInEdgeLabel)) {
              labels.add(label);
              // Labels are anchored at the end of the edge on this node: the target point for
              // incoming edges, the source point for outgoing ones.
              labelPoints.put(label, getAnchorPoint(edge, isInEdgeLabel));
            }
            if (xxx) {
              break;
            }
          }
        }
        if (xxx) {
          break;
        }
      }
    }
    boolean isEmpty = labels.isEmpty();
    if (!isEmpty) {
      // The mode selects the stacking direction: in-edge labels go above, out-edge labels go
      // below.
      arrangeLabels(borders, labels, labelPoints, isInEdgeLabel ? MODE_3 : MODE_1, context);
    }
  }

  /**
   * Checks that the given label should be processed during free-floating placement.
   * @param rect the position of the label
   * @param plcDesc the preferred placement descriptor for the label
   * @param edge the edge
   * @param isTarget whether to check for target or for source
   * @return <code>true</code> if the label should be processed, <code>false</code> otherwise
   */
  private boolean isCandidate(YOrientedRectangle rect,
            PreferredPlacementDescriptor plcDesc, Edge edge,
            boolean isTarget) {
    // Labels with non-positive width or height are never candidates.
    if (rect.getWidth() > 0 && rect.getHeight() > 0) {
      if (isTarget) {
        // For incoming edges, only labels preferring the target end are handled at this node.
        return plcDesc.isAtTarget();
      } else {
        Object flag = edgeFlags.get(edge);
        // true unless the edge is flagged as leading to a fork
        boolean fp = !(flag instanceof SeriesParallelLayout.SplitEdgeInfo)
                || !((SeriesParallelLayout.SplitEdgeInfo) flag).leadsToFork();

        // Since && binds tighter than ||, this reads: at-source labels always qualify, and center
        // labels qualify only when the edge is not flagged as leading to a fork.
        return plcDesc.isAtSource() || fp && plcDesc.isAtCenter();
      }
    }
    return false;
  }

  /**
   * Return the cursor to the incoming or outgoing edges of this labeler's node.
   * @param isTargetEdgeCursor if <code>true</code>, the incoming edges are returned, if <code>false</code>,
   *   the outgoing edges are returned
   * @return the cursor to the incoming or outgoing edges
   */
  private IEdgeCursor getEdgeCursor(boolean isTargetEdgeCursor) {
    return isTargetEdgeCursor ? node.getInEdgeCursor((Edge) null) : node.getOutEdgeCursor((Edge) null);
  }

  /**
   * Returns the absolute anchor point of the given incoming or outgoing edge.
   * @param edge the edge to retrieve the anchor point of.
   * @param isTargetEdge whether <code>edge</code> is an incoming edge
   * @return the absolute anchor point of the edge
   */
  private YPoint getAnchorPoint(Edge edge, boolean isTargetEdge) {
    return (isTargetEdge ? graph.getTargetPointAbs(edge) : graph.getSourcePointAbs(edge));
  }

  /**
   * This method places free-floating labels of edges leading to one node. The <code>placementMode</code>
   * can be used to position the free-floating labels in different manners: it can either place the
   * label around the node, or below, or above. This behavior can be used to place the labels
   * of outgoing edges below the node or the labels of incoming edges above the node.
   * The resulting component borders will be updated.
   * Note that the label positions are altered and hence, the label placement has to be executed
   * before setting the component borders of the current component and the positions of the labeled
   * elements.
   * @param borders the result of the component layout
   * @param labelList list of LabelLayoutData objects
   * @param labelPoints map that maps labels to new anchor points
   * @param placementMode the placement mode
   * @param context the layout context
   */
  private void arrangeLabels(ComponentBorders borders,
          List labelList,
          Map labelPoints,
          int placementMode,
          SeriesParallelContext context) {
    // Node layout of this labeler's node
    INodeLayout cl = graph.getNodeLayout(node);
    // The orientation is fixed to DOWN, so getSideFor can only return SLOT_2, SLOT_3 or SLOT_4
    // here; SLOT_0 and SLOT_1 need LEFT or RIGHT.
    Direction nodeOrientation = Direction.DOWN;

    boolean xxx = EdgeLayoutDescriptor.isInterrupted();
    // Sort the labels by their preferred placement.
    Comparators.sort(labelList, new PlacementComparator());

    // MODE_1 and MODE_2 stack labels downward from the component bottom. MODE_3 stacks them upward
    // from the top.
    boolean isTarget = placementMode == MODE_1 || placementMode == MODE_2;

    // The overall width and height (max - min) values of labels that will
    // be used to anchor and center the label(s) after all labels that
    // will be arranged at one node have been placed accordingly.
    // In order to prevent overlaps of the resulting general label box,
    // we include each processed label's bounds to that box.
    // These are also used for not overlapping the labels with each other.
    double minValue = Double.MAX_VALUE;
    double maxValue = -Double.MAX_VALUE;

    BorderLine borderLine;
    if (isTarget) {
      // The resulting label box
      borderLine = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, borders.getBottom());
      // Only the side matching the stacking direction is seeded. The other extreme is filled in by
      // the merges in the loop, and MODE_2 needs both to compute its middle.
      minValue = borders.getBottom();
      if (xxx) {
        borderLine = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, borders.getTop());
        maxValue = borders.getTop();
      }
    } else {
      borderLine = new BorderLine(-Double.MAX_VALUE, Double.MAX_VALUE, borders.getTop());
      maxValue = borders.getTop();
    }

    // The end result of every label arrangement
    double result = 0.0;

    // A small offset that will separate the edge label box from the node
    double factor = context.getDefaultFactor();

    // Used to check if the preferred placement orientation of the
    // previous label is different from the current one.
    PreferredPlacementDescriptor prevPlcDesc = null;

    // Place the labels now, first round
    for (Iterator labelIter = labelList.iterator(); labelIter.hasNext(); ) {
      LabelLayoutData label = (LabelLayoutData) labelIter.next();
      // The current anchor point
      double px = ((YPoint) labelPoints.get(label)).getX();
      // Determine preferred placement
      PreferredPlacementDescriptor plcDesc = label.getPreferredPlacementDescriptor();
      if (xxx) {
        break;
      }
      // Check if necessary to reset the label box heights
      if (prevPlcDesc != null
          && (byte) prevPlcDesc.getPlaceAlongEdge().value()
              != (byte) plcDesc.getPlaceAlongEdge().value()) {
        if (isTarget) {
          borderLine.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, borderLine.getMaxValue());
          if (xxx) {
            borderLine.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, borderLine.getMinValue());
          }
        } else {
          borderLine.setValue(-Double.MAX_VALUE, Double.MAX_VALUE, borderLine.getMinValue());
        }
      }
      // A negative distance to the edge is treated as 0.
      double offset = Math.max(0, plcDesc.getDistanceToEdge());
      // The side on which the current label has to be placed
      int side = getSideFor(label, nodeOrientation);
      double w = label.getWidth();
      // The label is placed left of the anchor, right of it, or centered on it. For example, with
      // px 50, width 20 and offset 5, SLOT_3 gives x 25, SLOT_2 gives x 55, and a centered label
      // gets x 40.
      if (side == SLOT_3) {
        label.setLocation(px - w - offset, label.getY());
        if (xxx) {
          label.setLocation(px - w * 0.5, label.getY());
        }
      } else {
        if (side == SLOT_2) {
          label.setLocation(px + offset, label.getY());
        } else {
          label.setLocation(px - w * 0.5, label.getY());
        }
      }

      YOrientedRectangle rect = label.getBounds();

      // The resulting offset used to push the label's y position to
      // the correct, preferred position and detect overlaps using the current, overall label boxes of
      // previous, arranged labels.
      double dist;
      if (isTarget) {
        // The label is shifted vertically so that it clears the current border line, with factor
        // as extra spacing.
        dist = -borderLine.getDistanceTo(RectangleBorders.createUpperBorder(rect)) + factor;
        if (xxx) {
          dist = RectangleBorders.createLowerBorder(rect).getDistanceTo(borderLine) - factor;
        }
      } else {
        dist = RectangleBorders.createLowerBorder(rect).getDistanceTo(borderLine) - factor;
      }

      label.setLocation(label.getX(), label.getY() + dist);

      if (isTarget) {
        {
          // Merging the label's lower border lets later labels of the same group stack beneath it
          // where they overlap in x.
          borderLine.mergeWithMax(RectangleBorders.createLowerBorder(rect));
          maxValue = borderLine.getMaxValue();
          if (xxx) {
            borderLine.mergeWithMin(RectangleBorders.createUpperBorder(rect));
            minValue = borderLine.getMinValue();
          }
        }
      } else {
        borderLine.mergeWithMin(RectangleBorders.createUpperBorder(rect));
        minValue = borderLine.getMinValue();
      }
      prevPlcDesc = plcDesc;
      if (xxx) {
        break;
      }
    }
    // MODE_2 centers the whole label stack vertically on the node. For example, with minValue 100,
    // maxValue 160 and a node centerY of 80, middle is 130 and every label moves up by 50.
    if (placementMode == MODE_2) {
      double middle = (maxValue + minValue) * 0.5;
      result = graph.getCenterY(node) - middle;
    }

    // Place the labels
    // second round
    double factorY = result;
    // This second pass applies the shared vertical shift. For MODE_1 and MODE_3 the shift stays 0.
    for (Iterator labelIter = labelList.iterator(); labelIter.hasNext(); ) {
      LabelLayoutData label = (LabelLayoutData) labelIter.next();
      label.setLocation(label.getX(), label.getY() + factorY);
      borders.includeOrientedRectangle(label.getBounds());
      // make the location relative to the node layout
      label.setLocation(label.getX() - cl.getX(),
              label.getY() - cl.getY());
      if (xxx) {
        break;
      }
    }
  }

  /**
   * Determine the slot that the given label must be placed in.
   * @param label the label to determine the slot for
   * @param nodeOrientation the orientation of this labeler's node
   * @return the slot number that the given label must be placed in
   */
  private int getSideFor(LabelLayoutData label,
          Direction nodeOrientation) {
    // Determine preferred placement
    PreferredPlacementDescriptor plcDesc = label.getPreferredPlacementDescriptor();

    // Try to place the label according to the preferred placement
    // determine side to place the label at
    if (!plcDesc.isOnEdge()) {
      // n1 holds for horizontal flow and n2 for vertical flow; exactly one of them is true for
      // these four directions.
      boolean n1 = nodeOrientation == Direction.LEFT || nodeOrientation == Direction.RIGHT;
      boolean n2 = nodeOrientation == Direction.DOWN || nodeOrientation == Direction.UP;

      // The label has to be placed left of the anchor point
      if ((plcDesc.isSideRelativeToEdgeFlow() && nodeOrientation == Direction.UP
              && plcDesc.isLeftOfEdge())
          || (plcDesc.isSideRelativeToEdgeFlow() && nodeOrientation == Direction.DOWN
              && plcDesc.isRightOfEdge())
          || (plcDesc.isSideAbsoluteWithLeftInNorth()
              && n2
              && plcDesc.isLeftOfEdge())
          || (plcDesc.isSideAbsoluteWithRightInNorth()
              && n2
              && plcDesc.isLeftOfEdge())) {
        return SLOT_3;
      } else
      // The label has to be placed right of the anchor point
      if ((plcDesc.isSideRelativeToEdgeFlow() && nodeOrientation == Direction.UP
              && plcDesc.isRightOfEdge())
          || (plcDesc.isSideRelativeToEdgeFlow() && nodeOrientation == Direction.DOWN
              && plcDesc.isLeftOfEdge())
          || (plcDesc.isSideAbsoluteWithLeftInNorth()
              && n2
              && plcDesc.isRightOfEdge())
          || (plcDesc.isSideAbsoluteWithRightInNorth()
              && n2
              && plcDesc.isRightOfEdge())) {
        return SLOT_2;
      } else
      // The labels has to be placed at the node top side of the edge
      if ((plcDesc.isSideRelativeToEdgeFlow() && nodeOrientation == Direction.LEFT
              && plcDesc.isRightOfEdge())
          || (plcDesc.isSideRelativeToEdgeFlow() && nodeOrientation == Direction.RIGHT
              && plcDesc.isLeftOfEdge())
          || (plcDesc.isSideAbsoluteWithLeftInNorth()
              && n1
              && plcDesc.isLeftOfEdge())
          || (plcDesc.isSideAbsoluteWithRightInNorth()
              && n1
              && plcDesc.isRightOfEdge())) {
        return SLOT_0;
      } else
      // The labels has to be placed at the node bottom side of the edge
      if ((plcDesc.isSideRelativeToEdgeFlow() && nodeOrientation == Direction.LEFT
              && plcDesc.isLeftOfEdge())
          || (plcDesc.isSideRelativeToEdgeFlow() && nodeOrientation == Direction.RIGHT
              && plcDesc.isRightOfEdge())
          || (plcDesc.isSideAbsoluteWithLeftInNorth()
              && n1
              && plcDesc.isRightOfEdge())
          || (plcDesc.isSideAbsoluteWithRightInNorth()
              && n1
              && plcDesc.isLeftOfEdge())) {
        return SLOT_1;
      }
    }
    // On-edge labels, and side settings that match none of the cases above, are centered on the
    // anchor.
    return SLOT_4;
  }

  /**
   * Adds the bounding boxes of the labels of the node to the given borders.
   * @param borders the result of the component layout
   */
  void addNodeLabelBounds(ComponentBorders borders) {
    // Get the current layout of the node
    INodeLayout nl = graph.getNodeLayout(node);
    boolean xxx = EdgeLayoutDescriptor.isInterrupted();
    IDataProvider labelDP = graph.getDataProvider(LabelLayoutKeys.NODE_LABEL_LAYOUT_DPKEY);
    if (labelDP != null) {
      // Returns the list of proxies of every label.
      LabelLayoutData[] labels = (LabelLayoutData[]) labelDP.get(node);
      if (labels != null) {
        YRectangle curBounds;
        // Node label bounds are offset by the node center. For example, a node at (10, 20) with
        // size 40x30 has its center at (30, 35).
        double xc = nl.getX() + nl.getWidth() / 2.0;
        double yc = nl.getY() + nl.getHeight() / 2.0;

        for (int i = 0; i < labels.length; i++) {
          LabelLayoutData label = labels[i];
          // Get the bounds of the label
          curBounds = label.getBounds().getBoundingBox();
          // Each label's bounding box, shifted by the node center, is added to the borders.
          borders.setBorders(curBounds.x + xc, curBounds.y + yc, curBounds.width, curBounds.height);
          if (xxx) {
            break;
          }
        }
      }
    }
  }

  /**
   * Adds the bounds of the halo of the node to the given borders.
   * @param borders the result of the component layout
   */
  void addNodeHaloBounds(ComponentBorders borders) {
    NodeHalo halo = NodeHalo.getHalo(graph, node);
    if (halo != null) {
      // The halo widens the bounding box by its four margins. For example, box (0, 0, 30, 20) with
      // left and right 5 and top and bottom 2 becomes (-5, -2, 40, 24).
      YRectangle bounds = graph.getBoundingBox(node);
      borders.setBorders(bounds.getX() - halo.left, bounds.getY() - halo.top,
          bounds.getWidth() + halo.left + halo.right, bounds.getHeight() + halo.top + halo.bottom);
    }
  }

  /**
   * Special comparator.
   */
  private static final class PlacementComparator implements Comparator<Object>{
    /**
     * Compares two label layout data (proxies).
     * Labels with the same placement along the edge are ordered by their side (on edge, left, right),
     * other labels are ordered by their placement along the edge (source, center, target).
     * @param o1 the first label
     * @param o2 the second label
     * @return -1, 0 or 1
     */
    @Override
    public final int compare (Object o1, Object o2){
      LabelLayoutData l1 = (LabelLayoutData) o1;
      LabelLayoutData l2 = (LabelLayoutData) o2;
      PreferredPlacementDescriptor orDesc1 = l1.getPreferredPlacementDescriptor();
      PreferredPlacementDescriptor orDesc2 = l2.getPreferredPlacementDescriptor();
      // The place-along-edge values are compared as bytes.
      if ((byte) orDesc1.getPlaceAlongEdge().value()
              == (byte) orDesc2.getPlaceAlongEdge().value()) {
        // On-edge ranks -1, left 0 and right 1, so on-edge labels sort first.
        int b1 = orDesc1.isOnEdge() ? -1 : (orDesc1.isLeftOfEdge() ? 0 : 1);
        int b2 = orDesc2.isOnEdge() ? -1 : (orDesc2.isLeftOfEdge() ? 0 : 1);
        return Comparators.compare(b1, b2);
      } else {
        // At-source ranks -1, center 0 and target 1.
        int o = orDesc1.isAtTarget() ? 1 : (orDesc1.isAtCenter() ? 0 : -1);
        int place = orDesc2.isAtTarget() ? 1 : (orDesc2.isAtCenter() ? 0 : -1);
        return Comparators.compare(o, place);
      }
    }
  }
}
