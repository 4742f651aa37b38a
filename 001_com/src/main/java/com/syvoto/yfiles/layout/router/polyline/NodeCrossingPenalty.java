/*
 * Adds a node-crossing cost to the path search. initialize supplies the grouping, and
 * initializeCurrentPathRequest reads the penalty for the current edge. Each cell entrance is then
 * priced by comparing the nodes stored on the previous cell with those on the entered cell.
 * Entering a plain node usually counts as a crossing, and so, in some cases while heading towards
 * the target, does leaving one. A heuristic estimates further cost from the pre-routing result,
 * and cleanUp drops the per-run references.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.Arrays;
import java.util.Iterator;
import java.util.List;

/**
 * Penalizes edge paths that cross nodes.
 */
class NodeCrossingPenalty extends PathSearchExtension {
  /**
   * Margin added on every side of a node's box in isInsideNodeBounds, so that a rectangle lying
   * exactly on the node border still counts as inside.
   */
  private static final double EPSILON = 0.000001;

  private double nodeCrossingPenalty;
  private YRectangle targetBounds;
  private GroupingSupport grouping;
  /**
   * True only when the configured penalty is above zero; while false, both entrance-cost methods
   * return before comparing any nodes.
   */
  private boolean penaltyEnabled;

  @Override
  protected void cleanUp() {
    super.cleanUp();
    targetBounds = null;
    grouping = null;
  }

  @Override
  protected void initialize(PathSearchConfiguration configuration) {
    super.initialize(configuration);
    grouping = configuration.getGrouping();
  }

  @Override
  protected void initializeCurrentPathRequest(PathSearchContext context) {
    super.initializeCurrentPathRequest(context);
    nodeCrossingPenalty = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings().getNodeCrossingPenalty();
    penaltyEnabled = nodeCrossingPenalty > 0;
    if(penaltyEnabled) {
      // Bounds are only read when enabled; containsTargetBounds is reached only from the two
      // entrance-cost methods, which return early when disabled.
      targetBounds = context.getCombinedTargetCell().getBounds();
    }
  }

  @Override
  protected double calculateStartEntranceCost(CellEntrance startEntrance) {
    if(!penaltyEnabled) { return 0; }
    double startCost = 0;
    // A start entrance without a predecessor has no previous cell to compare against, so it costs
    // nothing.
    if(startEntrance.getPreviousEntrance() != null) {
      PartitionCell currCell = startEntrance.getCell();
      List prevNodes = getNodes(startEntrance.getPreviousEntrance().getCell());
      List currNodes = getNodes(currCell);

      boolean crossing = isNodeCrossing(startEntrance.getPreviousEntrance(), prevNodes, currNodes);
      if(crossing) {
        startCost += nodeCrossingPenalty;
      }
    }
    return startCost;
  }

  @Override
  void calculateEntranceCosts(CellEntrance prev, PartitionCell cell, OrthogonalInterval[] forbidden, EdgeCellInfo[] costPairs, double[] slopes, double[] costAdd) {
    if(!penaltyEnabled) {
      c("punish node crossing", 0, false);
      return;
    }
    double costs = 0;
    boolean crossing = crossesNodes(prev, cell);
    if(crossing) {
      costs = nodeCrossingPenalty;
    }

    // Every entry of slopes is set to the penalty; with no crossing the array is left as passed
    // in.
    if(costs > 0) {
      // set all costs to 'costs'
      Arrays.fill(slopes, costs);
    }
    c("punish node crossing", costs, false);
  }

  @Override
  protected double calculateHeuristicCosts(CellEntrance entrance) {
    PathSearchContext context = getContext();
    PreRoutingResult result = context.getPreRoutingResult();
    double maybeCost = 0;
    if(!context.isTargetCell(entrance.getCell()) && result.isOnRoute(entrance.getCell())) {
      PenaltySettings ps = context.getCurrentEdgeLayoutDescriptor().getPenaltySettings();
      // Counts are charged at the node penalty only when it is at most both label penalties, so
      // the estimate never exceeds what a crossing of any of these kinds would cost.
      if(nodeCrossingPenalty <= ps.getNodeLabelCrossingPenalty() && nodeCrossingPenalty <= ps.getEdgeLabelCrossingPenalty()) {
        int cnLabels = result.getCrossingCount(entrance.getCell());
        // For example, a penalty of 3 and a crossing count of 2 give an estimate of 6.
        maybeCost = nodeCrossingPenalty * cnLabels;
      }
    }
    if(maybeCost > 0) {
      b("HEUR node crossing penalty", maybeCost, true);
    }
    return maybeCost;
  }

  private boolean crossesNodes(CellEntrance prevEntrance, PartitionCell cell) {
    return isNodeCrossing(prevEntrance, getNodes(prevEntrance.getCell()), getNodes(cell));
  }

  private boolean isNodeCrossing(CellEntrance prevEntrance, List<Object> prevNodes, List<Object> currNodes) {
    PreRoutingResult preRoutingResult = getContext().getPreRoutingResult();
    if(preRoutingResult.ignoresNodes(currNodes)) {
      // entering such a cell is free of a node crossing penalty
      return false;
    }
    Node insertedNode = findCrossedNode(prevNodes, currNodes);
    if(insertedNode != null) {
      // An entered node is a crossing unless the entrance heads towards the target and the node is
      // the target node or holds a target port location. In that case the check falls through to
      // the node being left.
      if(!prevEntrance.isTowardsTarget() || (!insertedNode.equals(getContext().getCurrentRequest().getTarget().getData()) && !containsTargetPort(insertedNode))) {
        return true;
      }
    }
    Node excludedNode = findExcludedNode(prevNodes, currNodes);
    if(excludedNode != null) {
      // Leaving a node is penalized only while heading towards the target, when the node encloses
      // the target bounds or a target port, and when the earlier entrances are not all in the
      // source cell or all in the target cell.
      if(!prevEntrance.isTowardsTarget() || (!containsTargetBounds(excludedNode) && !containsTargetPort(excludedNode))) {
        return false;
      }
      if(!isIntermediate(prevEntrance)) {
        return false;
      }
      return true;
    }
    return false;
  }

  private boolean isIntermediate(CellEntrance prevEntrance) {

    // checks whether the previous entrances lie all in the source cell or all in the target cell
    boolean fromSource = true;
    boolean continueLoops = PathSearchExtension.continueLoops();
    boolean fromTarget = true;
    CellEntrance prev = prevEntrance;
    // The loop ends once both flags are false or the chain runs out; when continueLoops() is
    // false, only prevEntrance itself is checked.
    while (fromSource || fromTarget) {
      if(prev != null) {
        fromSource &= getContext().isSourceCell(prev.getCell());
        fromTarget &= getContext().isTargetCell(prev.getCell());
        prev = prev.getPreviousEntrance();
        if(!continueLoops) {
          break;
        }
      } else {
        break;
      }
    }
    // If every checked cell is a source cell, fromSource stays true and the result is false; the
    // same holds for target cells.
    return !fromSource && !fromTarget;
  }

  private boolean containsTargetBounds(Node n) {
    return isInsideNodeBounds(targetBounds, n);
  }

  private boolean containsTargetPort(Node n) {
    EdgeState edgeState = getContext().getCurrentRequest().getEdgeState();
    boolean breakLoops = PathSearchExtension.breakLoops();

    List targetPortCandidates = edgeState.getPortCandidateList(false);
    if(!targetPortCandidates.isEmpty()) {
      YRectangle r = getConfiguration().getGraph().getBoundingBox(n);
      for (Iterator it = targetPortCandidates.iterator(); it.hasNext();) {
        PortCandidate targetPC = (PortCandidate) it.next();
        // With breakLoops() true, only the first candidate decides the result.
        boolean contains = r.contains(edgeState.getPortLocation(targetPC, false));
        if(breakLoops) {
          return contains;
        }
        if(contains) {
          return true;
        }
      }
    }
    return false;
  }

  private boolean isInsideNodeBounds(YRectangle rectangle, Node node) {
    YRectangle nodeRect = getConfiguration().getGraph().getBoundingBox(node);
    // Example: a node at x 10 with width 20 becomes x 9.999999 with width 20.000002.
    nodeRect = new YRectangle(nodeRect.getX() - EPSILON, nodeRect.getY() - EPSILON, nodeRect.getWidth() + 2 * EPSILON, nodeRect.getHeight() + 2 * EPSILON);
    if(nodeRect.contains(rectangle)) {
      return true;
    }
    return false;
  }

  private Node findCrossedNode(List<Object> prevNodes, List<Object> currNodes) {
    boolean continueLoops = PathSearchExtension.continueLoops();
    for (Iterator it = currNodes.iterator(); it.hasNext();) {
      Node node = (Node) it.next();
      if(!grouping.isGroupNode(node)) {
        // A node absent from the previous cell is being entered. A node present in both cells is
        // still reported when the previous cell also holds the source node and this node is not
        // the source.
        boolean newNode = !prevNodes.contains(node);
        if(newNode) {
          return node;
        } else {
          Object sourceNode = getContext().getCurrentRequest().getSource().getData();
          if(node != sourceNode) {
            if(prevNodes.contains(sourceNode)) {
              return node;
            }
          }
        }
      }
      if(!continueLoops) {
        break;
      }
    }
    return null;
  }

  private Node findExcludedNode(List<Object> prevNodes, List<Object> currNodes) {
    boolean breakLoops = PathSearchExtension.breakLoops();
    for (Iterator it = prevNodes.iterator(); it.hasNext();) {
      Node node = (Node) it.next();
      // Group nodes are skipped, so leaving a group never counts; the first plain node missing
      // from the current cell is the one being left.
      if(!grouping.isGroupNode(node)) {
        boolean exluddedNode = !currNodes.contains(node);
        if(exluddedNode) {
          return node;
        }
      }
      if(breakLoops) {
        break;
      }
    }
    return null;
  }

  private List<Object> getNodes(PartitionCell cell) {
    // Unchecked cast of the node list stored on the cell under NODES_KEY; both node comparisons
    // rely on contains over these lists.
    return (List<Object>) cell.getData(PartitionCellKeys.NODES_KEY);
  }

}
