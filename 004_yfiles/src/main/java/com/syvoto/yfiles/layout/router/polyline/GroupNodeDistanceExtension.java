/*
 * Adds a cost when a path gets within node-to-edge distance of a group node that the edge has no
 * reason to reach. initialize takes the grouping, and initializeCurrentEdge stores the edge's end
 * nodes, the bounds of the combined source and target cells, and the penalty.
 * calculateStartEntranceCost charges the first step, and b charges each following cell through
 * isGroupNodeBlocking. Both return 0 unless the penalty is positive, and cleanUp drops the stored
 * references.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.NodeHalo;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Path search extension that punishes edge-group node crossings.
 */
class GroupNodeDistanceExtension
  extends PathSearchExtension {

  /**
   * Read per edge from the penalty settings; hasGroupPenalty is true only when it is above 0.
   */
  private double groupNodeToEdgePenalty;
  private Node sourceNode;
  private Node targetNode;
  /**
   * Bounds of the combined end cells; isNodeHaloContained tests whether they lie inside a group
   * node's enlarged box.
   */
  private YRectangle sourceBounds;
  private YRectangle targetBounds;
  private GroupingSupport grouping;
  private boolean hasGroupPenalty;

  protected void cleanUp() {
    super.cleanUp();
    this.sourceNode = null;
    this.targetNode = null;
    this.sourceBounds = null;
    this.targetBounds = null;
    this.grouping = null;
  }

  protected void initialize(PathSearchConfiguration config) {
    super.initialize(config);
    // The grouping is needed by every group-node test, so initialize must run before the cost
    // methods.
    grouping = config.getGrouping();
  }

  protected void initializeCurrentEdge(PathSearchContext context) {
    super.initializeCurrentEdge(context);
    this.sourceNode = context.getCurrentEdge().source();
    this.targetNode = context.getCurrentEdge().target();
    this.sourceBounds = context.getCombinedSourceCell().getBounds();
    this.targetBounds = context.getCombinedTargetCell().getBounds();
    this.groupNodeToEdgePenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getMinimumGroupNodeToEdgeDistancePenalty();
    this.hasGroupPenalty = this.groupNodeToEdgePenalty > 0.0d;
  }

  /**
   * Charges the penalty at most once, even if both cells contain group nodes. For example, a
   * penalty of 4 gives 4. A start entrance with no previous entrance costs 0.
   */
  protected double calculateStartEntranceCost(CellEntrance startCorridor) {
    if (!hasGroupPenalty) {
      return 0.0d;
    }
    double result = 0.0d;
    if (startCorridor.getPreviousEntrance() != null) {
      PartitionCell sourceCell = startCorridor.getCell();
      PartitionCell oppositeCell = startCorridor.getPreviousEntrance().getCell();
      boolean firstSideAffected = hasGroupNodeInCell(sourceCell);
      boolean secondSideAffected = hasGroupNodeInCell(oppositeCell);
      if (firstSideAffected || secondSideAffected) {
        result += this.groupNodeToEdgePenalty;
      }
    }
    return result;
  }

  void b(CellEntrance nextEntrance,
                              PartitionCell nextCell,
                              OrthogonalInterval[] nextCellIntervals,
                              EdgeCellInfo[] info,
                              double[] estimationTable,
                              double[] routeTable) {
    if (!hasGroupPenalty) {
      c("punish minimal group node to edge distance", 0.0d, false);
      return;
    }
    double result = 0.0d;
    if (isGroupNodeBlocking(nextEntrance, nextCell)) {
      result = this.groupNodeToEdgePenalty;
    }
    if (result > 0.0d) {
      // The fill replaces every entry of estimationTable with the penalty rather than adding to
      // it; for a cost of 0 the table is left unchanged.
      Arrays.fill(estimationTable, result);
    }
    c("punish minimal group node to edge distance", result, false);
  }

  /**
   * Only the edge's source node is ignored here; a target group node still counts.
   */
  private boolean hasGroupNodeInCell(PartitionCell cellData) {
    for (Iterator it = getNodesInNodeToEdgeDistance(cellData).iterator(); it.hasNext(); ) {
      Node node = (Node)it.next();
      if (grouping.isGroupNode(node) && node != this.sourceNode) {
        return true;
      }
      if (z) {
        break;
      }
    }
    return false;
  }

  private boolean isGroupNodeBlocking(CellEntrance sourceCorridor, PartitionCell crossedCell) {
    final PartitionCell sourceCell = sourceCorridor.getCell();
    List validGroupNodes2Parent = getNodes(sourceCell);
    List validGroupNodes2EdgeDistance1 = getNodesInNodeToEdgeDistance(sourceCell);
    List validGroupNodes2EdgeDistance2 = getNodesInNodeToEdgeDistance(crossedCell);
    // First check: a group node near the crossed cell but neither near the source cell nor among
    // its nodes, meaning the edge moves into its distance zone. It blocks unless the target bounds
    // lie inside that node's enlarged box.
    Node obstructingNode = findBlockingGroupNode(validGroupNodes2EdgeDistance1, validGroupNodes2EdgeDistance2, validGroupNodes2Parent);
    if (obstructingNode != null && !fitsTargetBounds(obstructingNode)) {
      return true;
    }
    // The source cell's distance list is passed first, so the check is for a group node near the
    // source cell that is neither near the crossed cell nor among its nodes: the edge leaves it.
    obstructingNode = findBlockingGroupNodeInSource(
      validGroupNodes2EdgeDistance1,
      validGroupNodes2EdgeDistance2,
      getNodes(crossedCell));
    if (obstructingNode != null) {
      boolean fitsIntoSource = fitsSourceBounds(obstructingNode);
      boolean fitsIntoTarget = fitsTargetBounds(obstructingNode);
      boolean startsWithSharedEndPoint = !sourceCorridor.e();
      // A node found by the second check blocks only when the target bounds lie inside its
      // enlarged box, except when e() returns false and the node is the source, or when e()
      // returns false, the node is the target and the source bounds also lie inside its box.
      if (fitsIntoTarget && !((startsWithSharedEndPoint && fitsIntoTarget && obstructingNode == this.sourceNode)
                               || (startsWithSharedEndPoint && fitsIntoSource && obstructingNode == this.targetNode))) {
        return true;
      }
    }
    return false;
  }

  private boolean fitsTargetBounds(Node node) {
    return isNodeHaloContained(targetBounds, node);
  }

  private boolean fitsSourceBounds(Node node) {
    return isNodeHaloContained(sourceBounds, node);
  }

  /**
   * The node box grows by the minimum distance on each side plus its halo. For example, a box at
   * (10,10) of size 20×20 with distance 5 and no halo becomes (5,5) of size 30×30, and rect must
   * lie fully inside it.
   */
  private boolean isNodeHaloContained(YRectangle rect, Node node) {
    double minDist = getConfiguration().getEdgeRouter().getMinimumNodeToEdgeDistance();
    YRectangle bb = getConfiguration().getGraph().getBoundingBox(node);
    NodeHalo halo = NodeHalo.getHalo(getConfiguration().getGraph(), node);
    return new YRectangle(
      bb.getX() - minDist - halo.left,
      bb.getY() - minDist - halo.top,
      bb.getWidth() + 2 * minDist + halo.left + halo.right,
      bb.getHeight() + 2 * minDist + halo.top + halo.bottom).contains(rect);
  }

  /**
   * Returns the first group node of the second distance list that is in neither of the other
   * lists, so list order decides which node is reported; returns null if none qualifies.
   */
  private Node findBlockingGroupNode(List validGroupNodes2EdgeDistance1, List validGroupNodes2EdgeDistance2, List validGroupNodes2Parent) {
    for (Iterator it = validGroupNodes2EdgeDistance2.iterator(); it.hasNext(); ) {
      Node obstructingNode = (Node)it.next();
      if (grouping.isGroupNode(obstructingNode) && !validGroupNodes2EdgeDistance1.contains(obstructingNode) && !validGroupNodes2Parent.contains(obstructingNode)) {
        return obstructingNode;
      }
      if (z) {
        break;
      }
    }
    return null;
  }

  /**
   * Iterates the first argument and rejects nodes found in either of the other two lists.
   */
  private Node findBlockingGroupNodeInSource(List validGroupNodes, List validGroupNodes2EdgeDistance1, List validGroupNodes2EdgeDistance2) {
    for (Iterator it = validGroupNodes.iterator(); it.hasNext(); ) {
      Node obstructingNode = (Node)it.next();
      if (grouping.isGroupNode(obstructingNode) &&
          !validGroupNodes2EdgeDistance1.contains(obstructingNode) && !validGroupNodes2EdgeDistance2.contains(obstructingNode)) {
        return obstructingNode;
      }
      if (z) {
        break;
      }
    }
    return null;
  }

  private List<Object> getNodesInNodeToEdgeDistance(PartitionCell cellData) {
    return (List<Object>)cellData.getData(PartitionCellKeys.NODES_IN_NODE_TO_EDGE_DISTANCE_KEY);
  }

  private List<Object> getNodes(PartitionCell cellData) {
    return (List<Object>)cellData.getData(PartitionCellKeys.NODES_KEY);
  }
}
