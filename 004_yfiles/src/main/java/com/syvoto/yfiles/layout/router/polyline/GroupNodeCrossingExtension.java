/*
 * Raises path-search costs for steps that cross a group node border. initialize takes the grouping
 * from the configuration. initializeCurrentEdge reads the edge's group crossing penalty and, when
 * it is positive, records the source and target nodes and the bounds of their combined cells. The
 * cost hooks then compare the node lists stored on partition cells: calculateStartEntranceCost
 * looks for group nodes that do not enclose the source, and assignCrossingCosts looks for a group
 * node entered or left between a cell and its neighbour. Both add nothing while the penalty is
 * zero or negative.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 Adds a penalty during path search if a path crosses the border of a group node.
 If an edge enters a group node that does not contain the target, a penalty is added.
 */

class GroupNodeCrossingExtension extends PathSearchExtension {

  /** Tolerance for inclusion test. */
  private static final double TOLERANCE = 1.0E-6d;

  /**
   * Group node crossing penalty of the current edge; a value of zero or less switches off every
   * cost this extension adds, via penaltyActive.
   */
  private double groupCrossingPenalty;

  private Node sourceNode;
  private Node targetNode;
  private YRectangle sourceBounds;
  private YRectangle targetBounds;
  private GroupingSupport grouping;
  private boolean penaltyActive;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    // Only references are cleared here; penaltyActive and the penalty keep their last values until
    // the next initializeCurrentEdge.
    sourceNode = null;
    targetNode = null;
    sourceBounds = null;
    targetBounds = null;
    grouping = null;
  }

  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    // Every group test below needs the grouping, so initialize must run before any cost hook.
    grouping = configuration.getGrouping();
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    groupCrossingPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getGroupNodeCrossingPenalty();
    penaltyActive = groupCrossingPenalty > 0;
    // Nodes and bounds are refreshed only when the penalty is active; both cost hooks return early
    // otherwise, so values left from an earlier edge are not read.
    if (penaltyActive) {
      sourceNode = context.getCurrentEdge().source();
      targetNode = context.getCurrentEdge().target();
      sourceBounds = context.getCombinedSourceCell().getBounds();
      targetBounds = context.getCombinedTargetCell().getBounds();
    }
  }

  @Override
  protected double calculateStartEntranceCost(CellEntrance entrance) {
    if (!penaltyActive) {
      return 0;
    }
    double cost = 0;
    // The first entrance of a search has no predecessor and costs nothing; a later one pays the
    // penalty once, even when both cells hold foreign group nodes.
    if (entrance.getPreviousEntrance() != null) {
      PartitionCell cell = entrance.getCell();
      PartitionCell prevCell = entrance.getPreviousEntrance().getCell();
      boolean g1 = containsForeignGroupNode(cell);
      boolean g2 = containsForeignGroupNode(prevCell);
      if (g1 || g2) {
        cost += groupCrossingPenalty;
      }
    }
    return cost;
  }

  @Override
  void assignCrossingCosts(CellEntrance entrance, PartitionCell neighbour, OrthogonalInterval[] ranges, EdgeCellInfo[] crossingInformations, double[] crossingCosts, double[] bendCosts) {
    if (!penaltyActive) {
      //profiling
      c("punish group node crossing", 0, false);
      return;
    }
    double crossingCost = 0;
    if (crossesGroupNode(entrance, neighbour)) {
      crossingCost = groupCrossingPenalty;
    }
    if (crossingCost > 0) {
      // Every crossing cost slot gets the same penalty, whatever the ranges are.
      Arrays.fill(crossingCosts, crossingCost);
    }
    //profiling
    c("punish group node crossing", crossingCost, false);
  }

  private boolean containsForeignGroupNode(PartitionCell cell) {
    List nodes = getCellNodes(cell);
    for (Iterator iterator = nodes.iterator(); iterator.hasNext();) {
      Node node = (Node) iterator.next();
      // The source node itself, or a group that encloses it, is expected around the start, so only
      // other group nodes count.
      if (grouping.isGroupNode(node) && !isAncestorOfSource(node)) {
        return true;
      }
    }
    return false;
  }

  private boolean crossesGroupNode(CellEntrance entrance, PartitionCell neighbour) {
    List cellNodes = getCellNodes(entrance.getCell());
    List neighbourNodes = getCellNodes(neighbour);

    // Entering a group whose bounds enclose the target cell bounds is free, so a path can reach a
    // nested target; in that case the check falls through to the group being left.
    Node entered = findEnteredGroupNode(cellNodes, neighbourNodes);
    if (entered != null && !isInsideTargetBounds(entered)) {
      return true;
    }

    Node left = findLeftGroupNode(cellNodes, neighbourNodes);
    if (left != null) {
      boolean leftIsSource = isInsideSourceBounds(left);
      boolean leftIsTarget = isInsideTargetBounds(left);
      // This reduces to: the left group encloses the target bounds and is not the source node, and
      // if it also encloses the source bounds, it is not the target node.
      return leftIsTarget && (!leftIsTarget || left != sourceNode) && (!leftIsSource || left != targetNode);
    }
    return false;
  }

  private boolean isInsideTargetBounds(Node node) {
    return nodeContains(targetBounds, node);
  }

  private boolean isInsideSourceBounds(Node node) {
    return nodeContains(sourceBounds, node);
  }

  private boolean nodeContains(YRectangle bounds, Node node) {
    YRectangle nodeBounds = getConfiguration().getGraph().getBoundingBox(node);
    // The node box grows by the tolerance on every side, so bounds that touch the border still
    // count as inside; a box at (0, 0) of size 100 by 50 is tested as (-1e-6, -1e-6) with size
    // 100.000002 by 50.000002.
    YRectangle nodeBounds2 = new YRectangle(nodeBounds.getX() - TOLERANCE, nodeBounds.getY() - TOLERANCE, nodeBounds.getWidth() + 2 * TOLERANCE, nodeBounds.getHeight() + 2 * TOLERANCE);
    return nodeBounds2.contains(bounds);
  }

  private Node findEnteredGroupNode(List cellNodes, List neighbourNodes) {
    for (Iterator iterator = neighbourNodes.iterator(); iterator.hasNext();) {
      Node node = (Node) iterator.next();
      // Only the first matching group node in list order is returned; any other group entered in
      // the same step is not examined.
      if (grouping.isGroupNode(node) && !cellNodes.contains(node)) {
        return node;
      }
    }
    return null;
  }

  private Node findLeftGroupNode(List cellNodes, List neighbourNodes) {
    for (Iterator iterator = cellNodes.iterator(); iterator.hasNext();) {
      Node node = (Node) iterator.next();
      if (grouping.isGroupNode(node) && !neighbourNodes.contains(node)) {
        return node;
      }
    }
    return null;
  }

  private boolean isAncestorOfSource(Node node) {
    return isAncestor(node, sourceNode);
  }

  private boolean isAncestor(Node ancestor, Node node) {
    // The walk up the parent chain stops at the root, so the root never counts as an ancestor,
    // while the node itself does.
    while (node != grouping.getRoot()) {
      if (node == ancestor) {
        return true;
      }
      node = grouping.getParent(node);
    }
    return false;
  }

  private List getCellNodes(PartitionCell cell) {
    // NodeObstacleExtension.onCellFinalized stores the cell's node list under this key.
    return (List) cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
