package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.Arrays;
import java.util.List;

/**
 * Adds penalty costs for crossing of edge paths and nodes.
 */
class NodeCrossingPenaltyExtension extends PathSearchExtension {
  private static final double EPSILON = 1e-6;

  /** The penalty cost for crossing a node. */
  private double nodeCrossingPenalty;

  /** The bounds of the combined target cell for the current edge. */
  private YRectangle combinedTargetBounds;

  private GroupingSupport grouping;
  private boolean nodeCrossingPenaltyEnabled;

  protected void cleanUp() {
    super.cleanUp();
    combinedTargetBounds = null;
    grouping = null;
  }

  protected void initialize(final PathSearchConfiguration configuration) {
    super.initialize(configuration);

    grouping = configuration.getGrouping();
  }

  protected void initializeCurrentEdge(final PathSearchContext currentEdgeContext) {
    super.initializeCurrentEdge(currentEdgeContext);
    nodeCrossingPenalty = currentEdgeContext.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getNodeCrossingPenalty();
    // A penalty of zero or below turns off every cost in this extension for the current edge, and
    // the target bounds are then left unset.
    nodeCrossingPenaltyEnabled = nodeCrossingPenalty > 0;
    if (nodeCrossingPenaltyEnabled) {
      combinedTargetBounds = currentEdgeContext.getCombinedTargetCell().getBounds();
    }
  }

  protected double calculateStartEntranceCost(final CellEntrance startEntrance) {
    if (!nodeCrossingPenaltyEnabled) {
      return 0;
    }

    double startCost = 0;
    // Penalise the path if it seemingly traverses a node.
    if (startEntrance.getPreviousEntrance() != null) {
      final PartitionCell startNodeCell = startEntrance.getCell();
      final List startNodeCellNodes = getCellNodes(startEntrance.getPreviousEntrance().getCell());
      final List currentNodeCellNodes = getCellNodes(startNodeCell);
      // The start cell and the previous entrance's cell are passed as toNodes and fromNodes, so
      // this is the same test as entering a node from the previous cell.
      if (crossesNodes(startEntrance.getPreviousEntrance(), startNodeCellNodes, currentNodeCellNodes)) {
        startCost += nodeCrossingPenalty;
      }
    }
    return startCost;
  }

  @Override
  void assignCrossingCosts(final CellEntrance previousEntrance, final PartitionCell cell, final OrthogonalInterval[] freeIntervals, final EdgeCellInfo[] edgeCellInfos, final double[] costs, final double[] normalCosts) {
    if (!nodeCrossingPenaltyEnabled) {
      c("punish node crossing", 0, false);
      return;
    }

    // Check if the edge would cross a node.
    double nodeCrossingCost = 0;
    if (entersNodeCell(previousEntrance, cell)) {
      nodeCrossingCost = nodeCrossingPenalty;
    }

    // Add penalty costs.
    if (nodeCrossingCost > 0) {
      // Every interval gets the same cost because the node test depends only on the cell pair, not
      // on where the path enters.
      Arrays.fill(costs, nodeCrossingCost);
    }

    c("punish node crossing", nodeCrossingCost, false);
  }

  private boolean entersNodeCell(final CellEntrance previousEntrance, final PartitionCell cell) {
    final PartitionCell prevCell = previousEntrance.getCell();

    final List fromNodes = getCellNodes(prevCell);
    final List toNodes = getCellNodes(cell);

    return crossesNodes(previousEntrance, fromNodes, toNodes);
  }

  /**
   * Determines whether an edge would intersect a node.
   * Entering or leaving a node is detected by comparing the nodes of the previous cell
   * with the nodes of the next cell.
   */
  private boolean crossesNodes(final CellEntrance previousEntrance, final List fromNodes, final List toNodes) {
    // Intersects node?
    final Node enteredNode = findEnteredNode(fromNodes, toNodes);
    // At a terminal entrance, entering a node is allowed when that node encloses the combined
    // target cell or holds a port point of the edge.
    if (enteredNode != null && (!previousEntrance.isTerminalEntrance()
        || !coversTargetBounds(enteredNode) && !hasPortInNode(enteredNode))) {
      // edge enters a node cell
      return true;
    }

    // leaves node
    final Node leftNode = findLeftNode(fromNodes, toNodes);
    if (leftNode != null) {
      // only leaving a node that covers the target bounds or holds a port candidate is considered
      if (!(previousEntrance.isTerminalEntrance() && (coversTargetBounds(leftNode) || hasPortInNode(leftNode)))) {
        return false;
      }

      // A path whose entrances all lie in source cells, or all in target cells, only pierces the
      // node's border and is not penalised.
      if(!reachesOuterCell(previousEntrance)) {
        // puncture node
        return false;
      }

      // leaves node
      return true;
    }

    return false;
  }

  private boolean reachesOuterCell(final CellEntrance entrance) {
    final boolean stop = PathSearchExtension.stopFlag;
    boolean onlyInSourceCells = true;
    boolean onlyInTargetCells = true;

    // search for an entrance without source/targetcell predecessors
    CellEntrance cur = entrance;
    // Walks back over earlier entrances until the path has left both the source cells and the
    // target cells, or the chain ends; a chain that never leaves them counts as not reaching an
    // outer cell.
    while (onlyInSourceCells || onlyInTargetCells) {
      if(stop) break;
      if (cur == null) {
        break;
      }
      onlyInSourceCells = onlyInSourceCells && getContext().isSourceCell(cur.getCell());
      onlyInTargetCells = onlyInTargetCells && getContext().isTargetCell(cur.getCell());
      cur = cur.getPreviousEntrance();
    }

    // the path reaches an outer cell if it is neither only in source cells nor only in target cells
    return !(onlyInSourceCells || onlyInTargetCells);
  }

  private boolean coversTargetBounds(final Node enteredNode) {
    return boundsContain(combinedTargetBounds, enteredNode);
  }

  private boolean hasPortInNode(final Node node) {
    final boolean stopped = PathSearchExtension.stopFlag;

    // fetch the port candidates of the current edge
    final EdgePortCandidates edgePortCandidates = getConfiguration().getState(getContext().getCurrentEdge());
    final List portCandidates = edgePortCandidates.getCandidates(false);
    if (!portCandidates.isEmpty()) {
      final YRectangle bb = getConfiguration().getGraph().getBoundingBox(node);

      for (final Object portCandidate : portCandidates) {
        if(stopped) break;
        final PortCandidate pc = (PortCandidate) portCandidate;
        if(bb.contains(edgePortCandidates.getPortPoint(pc, false))) {
          return true;
        }
      }
    }

    return false;
  }

  private boolean boundsContain(final YRectangle bounds, final Node node) {
    final YRectangle bb = getConfiguration().getGraph().getBoundingBox(node);
    // The node box is widened by EPSILON on each side so that target bounds matching the node
    // exactly, apart from rounding, still count as covered.
    return new YRectangle(bb.getX() - EPSILON, bb.getY() - EPSILON, bb.getWidth() + 2 * EPSILON, bb.getHeight() + 2 * EPSILON).
        contains(bounds);
  }

  private Node findEnteredNode(final List fromNodes, final List toNodes) {
    final boolean stop = PathSearchExtension.stopFlag;

    for (final Object toNode : toNodes) {
      if(stop) {
        break;
      }

      final Node node = (Node) toNode;

      // Group nodes are skipped, so moving inside a group never counts as entering or leaving a
      // node.
      if (!grouping.isGroupNode(node)) {
        if (!fromNodes.contains(node)) {
          return node;
        } else {
          // A node shared by both cells still counts as entered when the previous cell holds the
          // edge's source node.
          if (fromNodes.contains(getContext().getCurrentEdge().source())) {
            return node;
          }
        }
      }
    }

    return null;
  }

  private Node findLeftNode(final List fromNodes, final List toNodes) {
    final boolean stop = PathSearchExtension.stopFlag;

    for (final Object fromNode : fromNodes) {
      if(stop) {
        break;
      }

      final Node node = (Node) fromNode;
      if (!grouping.isGroupNode(node)) {
        if (!toNodes.contains(node)) {
          return node;
        }
      }
    }

    return null;
  }

  private List<Object> getCellNodes(final PartitionCell cell) {
    // Unchecked cast; the cell's node data is assumed to be a list of Node objects.
    return (List<Object>) cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
