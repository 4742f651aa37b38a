/*
 * Adds a fixed penalty to path-search steps that bring the current edge within the minimum
 * node-to-edge distance of a node other than its own endpoints. initialize takes the grouping, and
 * initializeCurrentEdge reads the penalty; only when the penalty is positive does it cache the
 * endpoints, the target cell bounds and the port candidates that the cost methods then read. Every
 * check works on per-cell node lists: the cell's own nodes and the nodes whose enlarged shapes
 * touch the cell, as stored by NodeToEdgeObstacleProvider. Nodes that enclose the target cell or
 * contain a target port candidate are treated as terminal and are penalized only in narrower
 * cases.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * A {@link com.syvoto.yfiles.layout.router.polyline.PathSearchExtension} implementation that adds penalty costs
 * to searched paths that violate the minimal node to edge distance.
 * This extension has no effect if the corresponding penalty is set to 0.
 */
class NodeToEdgeDistancePenalty extends PathSearchExtension {
  /**
   * Per-edge penalty from the edge's layout descriptor; penaltyEnabled is true only when it is
   * above zero, and the checks of this class run only then.
   */
  private double distancePenalty;
  private Node sourceNode;
  private Node targetNode;
  private YRectangle targetCellBounds;
  private GroupingSupport grouping;
  private boolean penaltyEnabled;
  /**
   * Port candidates of the current edge; the false argument used throughout selects the target
   * side's candidates.
   */
  private EdgePortCandidates portInfo;
  private boolean hasDirectedPorts;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    sourceNode = targetNode = null;
    targetCellBounds = null;
    grouping = null;
    portInfo = null;
    hasDirectedPorts = false;
  }

  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    this.grouping = configuration.getGrouping();
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    distancePenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings()
        .getMinimumNodeToEdgeDistancePenalty();
    penaltyEnabled = distancePenalty > 0;

    if (penaltyEnabled) {
      Edge currentEdge = getContext().getCurrentEdge();
      sourceNode = currentEdge.source();
      targetNode = currentEdge.target();
      targetCellBounds = context.getCombinedTargetCell().getBounds();
      portInfo = getConfiguration().getState(currentEdge);
      hasDirectedPorts = hasDirectedPorts(portInfo);
    }
  }

  /**
   * True as soon as any non-null target candidate has a direction other than ANY; an empty list or
   * only ANY candidates give false. When true, b hands the whole cost calculation to the
   * superclass.
   */
  private static boolean hasDirectedPorts(EdgePortCandidates portInfo) {
    List<PortCandidate> candidates = (List) portInfo.getCandidates(false);
    for (PortCandidate candidate : candidates) {
      if (candidate != null) {
        if (candidate.getDirection().value() != PortDirections.ANY.value()) {
          return true;
        }
      }
    }
    return false;
  }

  @Override
  protected double calculateStartEntranceCost(CellEntrance entrance) {
    double cost = 0;
    if (penaltyEnabled) {
      CellEntrance previousEntrance = entrance.getPreviousEntrance();
      // An entrance without a predecessor costs nothing here. Otherwise both checks add
      // independently, so with a penalty of 5 an entrance whose cell has a blocking node and that
      // also crosses the distance costs 10.
      if (previousEntrance != null) {
        if (hasBlockingNode(entrance.getCell())) {
          cost += distancePenalty;
        }
        if (crossesNodeToEdgeDistance(entrance.getPreviousEntrance(), entrance.getCell(),
            entrance.getEnterInterval())) {
          cost += distancePenalty;
        }
      }
    }
    return cost;
  }

  /**
   * Takes only the first non-group node near the cell that is neither endpoint, and counts it as
   * blocking unless a target port candidate lies inside it or its enlarged box encloses the target
   * cell; later nodes in the list are not examined.
   */
  private boolean hasBlockingNode(PartitionCell cell) {
    List nodes = getNodesInDistance(cell);
    Node blockingNode = null;
    for (Iterator iterator = nodes.iterator(); iterator.hasNext(); ) {
      Node node = (Node) iterator.next();
      if (!grouping.isGroupNode(node) && node != sourceNode && node != targetNode) {
        blockingNode = node;
        break;
      }
    }
    return blockingNode != null && !hasPortInNode(blockingNode) && !isNodeInTargetCell(blockingNode);
  }

  @Override
  void b(CellEntrance cellEntrance,
         PartitionCell cell,
         OrthogonalInterval[] intervals,
         EdgeCellInfo[] entranceInfos,
         double[] defaultCosts,
         double[] positionDependentCosts) {
    double penalty = 0;
    if (hasDirectedPorts) {
      super.b(cellEntrance, cell, intervals, entranceInfos, defaultCosts,
          positionDependentCosts);
      return;
    }
    if (penaltyEnabled) {
      // The null interval skips the transition test in crossesNodeToEdgeDistance, so a node
      // enclosing the target cell cannot trigger the penalty through that branch here.
      if (crossesNodeToEdgeDistance(cellEntrance, cell, null)) {
        penalty = distancePenalty;
      }
    }
    if (penalty > 0) {
      // A positive penalty overwrites every slot of defaultCosts.
      Arrays.fill(defaultCosts, penalty);
    }
    c("punish minimal node to edge distance", penalty, false);
  }

  @Override
  protected double calculateCosts(CellEntrance cellEntrance,
                                  PartitionCell cell,
                                  OrthogonalInterval enterInterval,
                                  EdgeCellInfo entranceInfo,
                                  double freeSpaceLength) {
    double penalty = 0;
    if (penaltyEnabled) {
      // Unlike b, this check gets the entered interval, so it can also penalize approaching a node
      // that encloses the target cell when no target port candidate is reachable across that
      // interval.
      if (crossesNodeToEdgeDistance(cellEntrance, cell, enterInterval)) {
        penalty = distancePenalty;
      }
    }
    b("punish minimal node to edge distance", penalty, false);
    return penalty;
  }

  private boolean crossesNodeToEdgeDistance(CellEntrance cellEntrance, PartitionCell cell,
                                            OrthogonalInterval interval) {
    // A node near the entered cell but not near the cell being left is one the path is moving
    // toward; a node near the cell being left but not near the entered one is being left behind.
    PartitionCell entranceCell = cellEntrance.getCell();
    List blockedEntranceNodes = getNodes(entranceCell);
    List blockedEntranceWithDistance = getNodesInDistance(entranceCell);
    List blockedNodes = getNodesInDistance(cell);
    Node blockingNode = findBlockingNode(blockedEntranceWithDistance, blockedNodes,
        blockedEntranceNodes);
    // A newly approached node counts right away unless it is terminal; a node enclosing the target
    // cell counts only when an interval is given and no target port candidate lies between the two
    // cells over it.
    if (blockingNode != null && !isNodeInTargetCell(blockingNode) && !hasPortInNode(blockingNode)) {
      return true;
    } else if (blockingNode != null && isNodeInTargetCell(blockingNode) && interval != null
        && !allowsTransition(entranceCell, cell, interval)) {
      return true;
    }
    // search for a node close to the previous cell that is neither close to nor inside the entered cell
    Node unrelatedNode = findUnrelatedNode(blockedEntranceWithDistance, blockedNodes,
        getNodes(cell));
    if (unrelatedNode != null) {
      // A node left behind that is not terminal gives no penalty; a terminal one gives the penalty
      // only when the path, walked back, is neither wholly source-related nor wholly
      // target-related.
      boolean nodeInTerminalCell = isNodeInTargetCell(unrelatedNode)
          || hasPortInNode(unrelatedNode);
      if (!nodeInTerminalCell) {
        return false;
      }
      // no penalty while the path stays close to the source or the target
      return !onlyTouchesEndpoints(cellEntrance);
    }
    return false;
  }

  /**
   * Walks back toward the path start, keeping one flag per endpoint that stays true only while
   * every visited cell is that endpoint's cell or lies within its distance zone; the walk stops
   * once both flags are false, and the result is true if either flag survives.
   */
  private boolean onlyTouchesEndpoints(CellEntrance cellEntrance) {
    boolean sourceRelated = true, targetRelated = true;
    PathSearchContext context = getContext();
    CellEntrance ce = cellEntrance;
    while ((sourceRelated || targetRelated) && ce != null) {
      PartitionCell cell = ce.getCell();
      sourceRelated = sourceRelated && (context.isSourceCell(cell)
          || getNodesInDistance(cell).contains(sourceNode));
      targetRelated = targetRelated && (context.isTargetCell(cell)
          || getNodesInDistance(cell).contains(targetNode));
      ce = ce.getPreviousEntrance();
    }
    return !(!sourceRelated && !targetRelated);
  }

  private boolean isNodeInTargetCell(Node node) {
    return isCellWithinNodeDistance(targetCellBounds, node);
  }

  private boolean allowsTransition(PartitionCell sourceCell, PartitionCell targetCell,
                                   OrthogonalInterval interval) {
    // With no target candidates any transition is allowed; otherwise at least one candidate must
    // be reported for this pair of cells and interval.
    List candidates = portInfo.getCandidates(false);
    if (candidates.size() != 0) {
      List candidatesBetween =
          portInfo.getCandidates(sourceCell, targetCell, interval, false);
      return candidatesBetween.size() != 0;
    }
    return true;
  }

  private boolean hasPortInNode(Node blockingNode) {
    // Only specified target candidates are tested, against the node's plain bounding box without
    // distance or halo; an empty list gives false.
    List candidates = portInfo.getSpecifiedCandidates(false);
    if (!candidates.isEmpty()) {
      YRectangle cellBounds = getConfiguration().getGraph().getBoundingBox(blockingNode);
      for (Iterator iterator = candidates.iterator(); iterator.hasNext(); ) {
        PortCandidate pc = (PortCandidate) iterator.next();
        boolean contains = cellBounds.contains(portInfo.getAbsolutePoint(pc, false));
        if (contains) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isCellWithinNodeDistance(YRectangle targetCellBounds, Node n) {
    double minDistance = getConfiguration().getEdgeRouter().getMinimumNodeToEdgeDistance();
    YRectangle nodeBounds = getConfiguration().getGraph().getBoundingBox(n);
    NodeHalo halo = NodeHalo.getHalo(getConfiguration().getGraph(), n);
    // Grows the box by the minimum distance on each side plus the matching halo side, the same
    // shape NodeToEdgeObstacleProvider builds. For a node at x 10 with width 20, distance 5, halo
    // left 2 and right 3, the box spans x 3 to 38 (width 35).
    YRectangle enlarged = new YRectangle(nodeBounds.getX() - minDistance - halo.left,
        nodeBounds.getY() - minDistance - halo.top,
        nodeBounds.getWidth() + 2 * minDistance + halo.left + halo.right,
        nodeBounds.getHeight() + 2 * minDistance + halo.top + halo.bottom);
    return enlarged.contains(targetCellBounds);
  }

  private Node findBlockingNode(List blockedEntranceWithDistance, List blockedNodes,
                                List blockedEntranceNodes) {
    // Skips group nodes and nodes already near the cell being left, then returns the first node
    // not inside that cell. A node inside it still counts when that cell also holds the source
    // node and more than one node lies near the entered cell.
    for (Iterator iterator = blockedNodes.iterator(); iterator.hasNext(); ) {
      Node n = (Node) iterator.next();
      if (grouping.isGroupNode(n) || blockedEntranceWithDistance.contains(n)) {
        continue;
      }
      if (!blockedEntranceNodes.contains(n)) {
        return n;
      } else if (blockedEntranceNodes.contains(sourceNode) && blockedNodes.size() > 1) {
        return n;
      }
    }
    return null;
  }

  private Node findUnrelatedNode(List blockedEntranceWithDistance, List blockedNodes,
                                 List n) {
    // Returns the first non-group node near the cell being left that is neither near nor inside
    // the entered cell, or null.
    for (Iterator iterator = blockedEntranceWithDistance.iterator(); iterator.hasNext(); ) {
      Node node = (Node) iterator.next();
      if (!grouping.isGroupNode(node) && !blockedNodes.contains(node) && !n
          .contains(node)) {
        return node;
      }
    }
    return null;
  }

  /**
   * Reads the list that NodeToEdgeObstacleProvider.onCellFinalized stores under this key, so it
   * only holds data after that provider has finalized the cell.
   */
  private List<Object> getNodesInDistance(PartitionCell cell) {
    return (List)cell.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private List<Object> getNodes(PartitionCell cell) {
    return (List)cell.getData(PartitionCellKeys.NODES_KEY);
  }
}
