/*
 * Estimates, before the detailed routing of one edge, how costly it is to reach the edge's target
 * from each side of each partition cell. Each cell lazily gets a CellState with eight port nodes
 * in a private SearchGraph: corner ports are entries and side ports are exits, joined by bend and
 * length edges, and neighbouring cells are joined by side-to-corner edges. routeRequest updates
 * costs that depend on penalties, spacing and queued paths, then zeroes some costs for the current
 * endpoints and links a virtual start node to the target cells. It then runs a bounded
 * shortest-path search outward until the source cells are reached, stores the port distances in
 * each cell and undoes the per-request changes. getEntranceCost reads those distances, so it only
 * returns non-zero values after a successful routeRequest, and dispose releases the node maps.
 */
package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.DoubleNodePriorityQueue;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphElementInsertion;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.SimpleList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortDirections;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import javax.annotation.Nonnull;

/**
 * A pre-routing search that estimates the costs of entering the cells of a partition.
 * Path search maps the partition structure to a search graph. The basis for the
 * mapping are "cell states", which represent individual partition cells. A cell state is mapped to ports
 * of the search graph in order to represent physical connections between the ports of different cells. The
 * ports model which sides of a cell can be reached. Penalty costs can be attached to these connections in order to
 * flag critical regions on the connections, like node labels or already existing edges.
 */
class PolylinePathSearch {
  /**
   * Supplies the layout graph, the grouping support and the edge router that owns the partition.
   */
  private final PathSearchConfiguration configuration;
  private final GraphPartition partition;
  private SearchNode startNode;
  private SearchGraph searchGraph;
  /**
   * Holds the PartitionCell objects, not their CellStates, for every cell that has been given a
   * state; rebuildCellCosts, updateEdgeToEdgeCosts and computeDistances walk this list.
   */
  private SimpleList cellStates;
  /**
   * Maps a group node to the cell states registered for it by initEdgeCostsForNodes;
   * markNodesInside reads it to release cells of group nodes that enclose an endpoint.
   */
  private INodeMap nodeAssignments;
  /**
   * Group nodes, rebuilt for each request, whose bounding box contains the source or target
   * bounds; these count as passable in the node and group checks.
   */
  private HashSet blockedNodes;
  /**
   * Maps a node label layout to the list of cell states whose cells contain that label as an
   * obstacle.
   */
  private HashMap labelStates;
  /**
   * Labels of the current edge's source and target nodes; only created when node label
   * consideration is enabled on the edge router.
   */
  private HashSet visibleLabels;
  /**
   * Cell states whose group nodes are all passable for the current request, so their node-distance
   * edges are zeroed and the delay in resetPositiveEdgesCost is skipped.
   */
  private HashSet processedStates;
  /**
   * Maps each node to every cell state whose cell contains it, filled in createCellState and used
   * by processNodeCells.
   */
  private INodeMap nodeStateLists;
  /**
   * Edges whose nodeDistanceCost was zeroed for the current request; routeRequest restores them
   * after the search.
   */
  private EdgeList flaggedEdges;
  /**
   * Edges whose obstacleCost was zeroed for the current request; routeRequest restores each to its
   * baseObstacleCost.
   */
  private EdgeList positiveEdges;
  /**
   * Edges that received a port violation cost for the current request; routeRequest resets them to
   * zero after the search.
   */
  private EdgeList cellEdges;
  /**
   * Paths handed in through queuePath; they are drained at the start of the next routeRequest to
   * add crossing and spacing costs.
   */
  private YList pendingPaths;

  private PathSearchContext context;
  /**
   * Settings that the current edge costs were built with; null until the first request, which is
   * how the isSame checks detect the first call.
   */
  private PenaltySettings penaltySettings;
  private EdgeLayoutDescriptor edgeDescriptor;
  private double cellScale;
  /**
   * False while a request is being prepared or was skipped, so getEntranceCost returns zero
   * instead of stale distances.
   */
  private boolean searchValid;

  /**
   * Search cutoff set in computeDistances: the distance at which the first source port was popped
   * plus two bend penalties.
   */
  private double currentDistance;

  /**
   * Tolerance in computeDistances so that relaxations that only improve a distance by rounding
   * noise do not requeue a node.
   */
  private static final double EPSILON = 1.0E-7;

  // indices of the eight ports of a cell state
  static final int PORT_TOP_LEFT = 0;
  static final int PORT_TOP = 1;
  static final int PORT_TOP_RIGHT = 2;
  static final int PORT_RIGHT = 3;
  static final int PORT_BOTTOM_RIGHT = 4;
  static final int PORT_BOTTOM = 5;
  static final int PORT_BOTTOM_LEFT = 6;
  /**
   * PORT_LEFT + 1 is eight, the size of the per-cell distance array allocated in computeDistances.
   */
  static final int PORT_LEFT = 7;

  /**
   * Only the partition and the pending path list are set up here, so queuePath works before the
   * first request; the search graph and node maps are built lazily by initialize.
   */
  PolylinePathSearch(PathSearchConfiguration configuration) {
    this.configuration = configuration;
    this.partition = configuration.getEdgeRouter().getPartition();
    pendingPaths = new YList();
  }

  private void initialize() {
    // Sizes the cell list at 30 percent of the decomposition size when available, e.g. 1000 cells
    // give a capacity of 300, and otherwise uses 50.
    int cellMapCapacity = partition.getPartition() instanceof DynamicObstacleDecomposition
        ? (int)(((DynamicObstacleDecomposition)partition.getPartition()).size() * 0.3)
        : 50;

    cellStates = new SimpleList(cellMapCapacity);
    searchGraph = new SearchGraph();
    // The start node is created with the graph and reused for every request; routeRequest removes
    // its edges after each search.
    startNode = searchGraph.createSearchNode();

    // Both node maps live on the layout graph and must be released through dispose or
    // rebuildCellCosts.
    nodeAssignments = configuration.getGraph().createNodeMap();
    nodeStateLists = configuration.getGraph().createNodeMap();

    labelStates = new HashMap();
  }

  /**
   * Adds two directed edges between neighbouring cells, one each way, each leading from a side
   * port of one cell to a corner entry port of the other. The corner chosen encodes the direction
   * of travel: BOTTOM_RIGHT is entered when moving up, TOP_LEFT when moving down, BOTTOM_LEFT when
   * moving right and TOP_RIGHT when moving left, matching the straight edges built in
   * initializeEdges. The final branch handles LEFT and any other direction value.
   */
  private void addCellConnections(CellState start, CellState end) {
    Direction direction = PathSearch.directionBetween(start.cell, end.cell);

    if(direction.equals(Direction.UP)) {
      connectPorts(end, PORT_BOTTOM, start, PORT_TOP_LEFT);
      connectPorts(start, PORT_TOP, end, PORT_BOTTOM_RIGHT);
    } else if(direction.equals(Direction.DOWN)) {
      connectPorts(end, PORT_TOP, start, PORT_BOTTOM_RIGHT);
      connectPorts(start, PORT_BOTTOM, end, PORT_TOP_LEFT);
    } else if(direction.equals(Direction.RIGHT)) {
      connectPorts(end, PORT_LEFT, start, PORT_TOP_RIGHT);
      connectPorts(start, PORT_RIGHT, end, PORT_BOTTOM_LEFT);
    } else {
      connectPorts(end, PORT_RIGHT, start, PORT_BOTTOM_LEFT);
      connectPorts(start, PORT_LEFT, end, PORT_TOP_RIGHT);
    }
  }

  /**
   * Constructs a penalty cost for entrances into a partition cell.
   */
  double getEntranceCost(CellEntrance cellEntrance) {
    // Before a completed search for the current request, every entrance costs nothing.
    if(!searchValid) {
      return 0;
    }

    Direction enterDirection = cellEntrance.getEnterDirection();
    PartitionCell cell = cellEntrance.getCell();
    // A cell the search never created a state for gets an estimate from its obstacles and the
    // search cutoff instead of a stored distance.
    if(cell.cellState == null) {
      return computeCellPenalty(cell);
    }

    if(cell.distances == null) {
      return 0;
    }

    // Entering while moving up crosses the cell's bottom side, so the distance of the bottom side
    // port is used; the other directions map likewise to the opposite side. Because the search
    // runs outward from the target cells, that distance estimates the cost between this side and
    // the target.
    if(enterDirection.equals(Direction.UP)) {
      return cell.distances[PORT_BOTTOM];
    } else if(enterDirection.equals(Direction.DOWN)) {
      return cell.distances[PORT_TOP];
    } else if(enterDirection.equals(Direction.RIGHT)) {
      return cell.distances[PORT_LEFT];
    } else {
      return cell.distances[PORT_RIGHT];
    }
  }

  /**
   * Constructs a penalty cost for entering or leaving a partition cell that has no cell state yet.
   * Only those penalties are considered that are actually associated with the cell.
   * @param cell the cell to handle
   * @return the current distance reduced by the penalty of the cell, but at least 0.
   */
  private double computeCellPenalty(PartitionCell cell) {
    // Computes the cheapest crossing penalty among the cell's obstacles and subtracts it from the
    // search cutoff. Group nodes count only when not blocked, ordinary nodes only when they are
    // not the request's endpoints, and node labels only when they belong to the current edge's end
    // nodes. Example: cutoff 100, a node costing 30 and a visible label costing 10 give 100 - 10 =
    // 90.
    double minPenalty = 0.0;
    double nodeNodeCost = penaltySettings.getNodeCrossingPenalty();
    double nodeLabelCost = penaltySettings.getNodeLabelCrossingPenalty();
    double edgeLabelCost = penaltySettings.getEdgeLabelCrossingPenalty();
    double groupNodeCost = penaltySettings.getGroupNodeCrossingPenalty();

    PathRequest request = context.getCurrentRequest();
    Object sourceData = request.getSource().getData();
    Object targetData = request.getTarget().getData();

    if(nodeNodeCost > 0.0 || nodeLabelCost > 0 || edgeLabelCost > 0 || groupNodeCost > 0) {

      minPenalty = Double.MAX_VALUE;
      for(Obstacle obstacle : partition.getObstacles(cell)) {
        Object data = obstacle.getData();

        if(data instanceof Node) {
          Node node = (Node)data;

          if(configuration.getGrouping().isGroupNode(node) && groupNodeCost > 0.0 && !blockedNodes.contains(node)) {
            minPenalty = Math.min(minPenalty, groupNodeCost);
          } else if(nodeNodeCost > 0.0 && sourceData != node && targetData != node) {
            minPenalty = Math.min(minPenalty, nodeNodeCost);
          }
        } else if(nodeLabelCost > 0.0 && data instanceof NodeLabelObstacles.LabelObstacleData) {
          NodeLabelObstacles.LabelObstacleData labelData = (NodeLabelObstacles.LabelObstacleData)data;
          if(visibleLabels.contains(labelData.getLabelLayout())) {
            minPenalty = Math.min(minPenalty, nodeLabelCost);
          }
        } else if(edgeLabelCost > 0.0 && data instanceof EdgeLabelObstacles.EdgeLabelData) {
          minPenalty = Math.min(minPenalty, edgeLabelCost);
        }
      }

      // No obstacle contributed, so the cell is treated as penalty free and yields the full
      // cutoff.
      if(minPenalty == Double.MAX_VALUE) {
        minPenalty = 0.0;
      }
    }

    // Apply minimum distance between node and edges penalty
    double nodeDistPenalty = penaltySettings.getMinimumNodeToEdgeDistancePenalty();

    // The node-to-edge distance penalty takes over only when it exceeds the crossing minimum and
    // the cell holds a node that is neither blocked nor an endpoint; e.g. cutoff 100 and distance
    // penalty 15 give 85.
    if(nodeDistPenalty > minPenalty && nodeDistPenalty > 0) {
      List<Node> nodes = PartitionCell.getCellNodes(cell);
      if(nodes != null && !nodes.isEmpty()) {
        for(Node node : nodes) {
          if(!blockedNodes.contains(node) && node != sourceData && node != targetData) {
            return Math.max(0.0, currentDistance - nodeDistPenalty);
          }
        }
      }
    }

    // Constructs a penalty for an intruding cell: substracts the minimum penalty from current distance.
    // This penalty applies minimum node to edge distance and label costs.
    return Math.max(0.0, currentDistance - minPenalty);
  }

  /**
   * Starts search cycle.
   */
  void routeRequest(PathSearchContext searchContext) {
    context = searchContext;
    // Cleared first so that every early return below leaves getEntranceCost answering zero.
    searchValid = false;

    // Requests that are not searchable, blocked, already done, looping, degenerate, anchored on
    // group-content markers or whose combined source and target cells overlap get no pre-routing.
    if(!context.getSearchState().isSearchable()
        || context.getSearchState().isBlocked()
        || context.isDone()) {
      return;
    }

    PathRequest currentRequest = context.getCurrentRequest();
    if(currentRequest.getSource() == currentRequest.getTarget()) {
      return;
    }

    if(currentRequest.isDegenerate()) {
      return;
    }

    Object sourceData = currentRequest.getSource().getData();
    Object targetData = currentRequest.getTarget().getData();

    if(isCellData(sourceData) || isCellData(targetData)) {
      return;
    }

    if(cellsOverlap(context)) {
      return;
    }

    // Builds the search graph on the first request and again after dispose.
    if(searchGraph == null) {
      initialize();
    }

    EdgeLayoutDescriptor edgeDescriptor = context.getCurrentRequest().getDescriptor();
    PenaltySettings penalties = edgeDescriptor.getPenaltySettings();

    // The update methods compare against the settings stored in the fields, so they must run
    // before the fields are overwritten below; on the first request the isSame checks return true
    // and nothing is updated because no edges exist yet.
    if(!isSameEdgeSpacing(edgeDescriptor, this.edgeDescriptor)) {
      updateEdgeToEdgeCosts(edgeDescriptor);
    }

    if(!isSamePenalties(penalties, this.penaltySettings)) {
      updateCrossingCosts(penalties);
      updateNodeToEdgeCosts(penalties);
      updateBendCosts(penalties);
      updateEdgeLengthCosts(penalties);
      updateMinEdgeToEdgeCosts(penalties);
      rebuildCellCosts(penalties);
    }

    this.edgeDescriptor = edgeDescriptor;
    this.penaltySettings = penalties;

    // Value written back to node-distance edges after the search; it equals the value connectPorts
    // gives such edges.
    double positiveEdgeCost = Math.min(penaltySettings.getMinimumNodeToEdgeDistancePenalty(),
      penaltySettings.getMinimumGroupNodeToEdgeDistancePenalty());

    this.cellScale = context.getCellScale();

    // Each queued path recounts crossings and spacing for the cells it passed, so later searches
    // see earlier routes.
    while(!pendingPaths.isEmpty()) {
      Path path = (Path)pendingPaths.pop();
      updatePathCosts(path);
    }

    // Fresh undo lists for this request; every cost change made before the search is recorded in
    // one of them.
    flaggedEdges = new EdgeList();
    positiveEdges = new EdgeList();
    cellEdges = new EdgeList();

    // Cost added to leaving a target cell through a side not allowed by the port candidates.
    double unconstrainedCost = penaltySettings.getPortViolationPenalty();

    processedStates = new HashSet();
    blockedNodes = new HashSet();

    // Cells covered by the labels of the edge's own end nodes get their obstacle costs zeroed, so
    // crossing them is free for this request.
    if(configuration.getEdgeRouter().isNodeLabelConsiderationEnabled()) {
      visibleLabels = new HashSet();
      registerNodeLabels(context.getCurrentEdge().source());
      registerNodeLabels(context.getCurrentEdge().target());
    }

    // Group nodes that enclose an endpoint become blocked, which makes their cells passable.
    markNodesInside(context.getCurrentRequest().getSource().getBounds());
    markNodesInside(context.getCurrentRequest().getTarget().getBounds());

    processNodeCells(context.getCurrentEdge().source());
    processNodeCells(context.getCurrentEdge().target());

    EdgeList extraEdges = new EdgeList();
    // A null result means every side of the target cells is allowed.
    boolean[] openDirections = getPortDirections(context);

    // Each target cell has its obstacle costs zeroed, is linked from the start node through
    // zero-cost edges to its four side ports, and gets violation costs on disallowed sides. The
    // port directions stay on the state so connectPorts applies them to edges created during
    // expansion.
    for(int i = 0; i < context.targetCellCount(); ++i) {
      CellState state = context.getTargetCell(i).cellState;
      if(state == null) {
        state = createCellState(context.getTargetCell(i));
      }

      state.portDirections = openDirections;
      processCell(state);

      extraEdges.add(searchGraph.createCostEdge(startNode, state.ports[PORT_TOP]));
      extraEdges.add(searchGraph.createCostEdge(startNode, state.ports[PORT_BOTTOM]));
      extraEdges.add(searchGraph.createCostEdge(startNode, state.ports[PORT_LEFT]));
      extraEdges.add(searchGraph.createCostEdge(startNode, state.ports[PORT_RIGHT]));

      collectOpenEdges(state, openDirections, cellEdges, unconstrainedCost);
    }

    // Marks the source cells so computeDistances can tell when the search has reached the source
    // and set its cutoff.
    for(int i = 0; i < context.sourceCellCount(); ++i) {
      CellState state = context.getSourceCell(i).cellState;
      if(state == null) {
        state = createCellState(context.getSourceCell(i));
      }
      state.isSource = true;
      processCell(state);
    }

    computeDistances(searchGraph, startNode);

    // From here the per-request changes are undone in turn: port violation costs, source and
    // direction flags, start node edges, zeroed node distances and zeroed obstacle costs.
    for(IEdgeCursor ec = cellEdges.edges(); ec.ok(); ec.next()) {
      CostEdge edge = (CostEdge)ec.edge();
      edge.portViolationCost = 0;
    }

    for(int i = 0; i < context.sourceCellCount(); ++i) {
      CellState state = context.getSourceCell(i).cellState;
      state.isSource = false;
    }

    for(int i = 0; i < context.targetCellCount(); ++i) {
      CellState state = context.getTargetCell(i).cellState;
      state.portDirections = null;
    }

    // Without this removal the start node would keep linking to old target cells in later
    // searches.
    for(IEdgeCursor ec = extraEdges.edges(); ec.ok(); ec.next()) {
      searchGraph.removeEdge(ec.edge());
    }

    for(IEdgeCursor ec = flaggedEdges.edges(); ec.ok(); ec.next()) {
      CostEdge edge = (CostEdge)ec.edge();
      edge.nodeDistanceCost = positiveEdgeCost;
    }

    for(IEdgeCursor ec = positiveEdges.edges(); ec.ok(); ec.next()) {
      CostEdge edge = (CostEdge)ec.edge();
      edge.obstacleCost = edge.baseObstacleCost;
    }

    searchValid = true;
  }

  /**
   * Endpoints carrying an ObstacleMarker are not pre-routed.
   */
  private static boolean isCellData(Object data) {
    return data instanceof GroupContentPathSearchExtension.ObstacleMarker;
  }

  /**
   * Runs only when a node, node label, edge label or group crossing penalty changed; the old
   * settings are still in the field at this point. It replaces the group and label registries and
   * recomputes every known cell with labelsOnly false, so no cell is processed during the rebuild.
   */
  private void rebuildCellCosts(PenaltySettings newPenalties) {
    boolean rebuild = !isSameCrossingPenalties(newPenalties, this.penaltySettings);
    if(!rebuild) {
      return;
    }

    if(nodeAssignments != null) {
      configuration.getGraph().disposeNodeMap(nodeAssignments);
    }
    nodeAssignments = configuration.getGraph().createNodeMap();
    labelStates = new HashMap();
    for(int i = 0; i < cellStates.getCount(); ++i) {
      PartitionCell cell = (PartitionCell)cellStates.getItem(i);
      computeCellCrossings(cell, newPenalties, false);
    }
  }

  /**
   * Collects the cell's obstacles whose crossing penalty is positive, stores the smallest penalty
   * in minPenalty and applies it as obstacle cost to all out-edges of the four side ports.
   * Example: a node costing 50 and a label costing 20 give 20. The collected set becomes labelSet,
   * so hasLabels is true for any costed obstacle, not only labels. When called from
   * createCellState the side ports have no out-edges yet, so the cost reaches the new edges
   * through connectPorts instead.
   */
  private void computeCellCrossings(PartitionCell cell, PenaltySettings penalties, boolean labelsOnly) {
    double nodeNodeCost = penalties.getNodeCrossingPenalty();
    double nodeLabelCost = penalties.getNodeLabelCrossingPenalty();
    double edgeLabelCost = penalties.getEdgeLabelCrossingPenalty();
    double groupNodeCost = penalties.getGroupNodeCrossingPenalty();

    CellState state = cell.cellState;
    NodeList groupNodes = new NodeList();
    HashSet nodeSet = new HashSet();
    double minPenalty = Double.MAX_VALUE;
    for(Obstacle obstacle : partition.getObstacles(cell)) {
      Object data = obstacle.getData();

      if(data instanceof Node) {
        Node node = (Node)data;

        if(configuration.getGrouping().isGroupNode(node)) {
          if(groupNodeCost > 0.0) {
            groupNodes.add(node);
            nodeSet.add(node);
            minPenalty = Math.min(minPenalty, groupNodeCost);
          }
        } else if(nodeNodeCost > 0.0) {
          nodeSet.add(node);
          minPenalty = Math.min(minPenalty, nodeNodeCost);
        }
      } else if(nodeLabelCost > 0.0 && data instanceof NodeLabelObstacles.LabelObstacleData) {
        NodeLabelObstacles.LabelObstacleData labelData = (NodeLabelObstacles.LabelObstacleData)data;
        initEdgeCostsForLabel(state, labelData.getLabelLayout(), labelsOnly);
        nodeSet.add(labelData);
        minPenalty = Math.min(minPenalty, nodeLabelCost);
      } else if(edgeLabelCost > 0.0 && data instanceof EdgeLabelObstacles.EdgeLabelData) {
        EdgeLabelObstacles.EdgeLabelData labelData = (EdgeLabelObstacles.EdgeLabelData)data;
        nodeSet.add(labelData);
        minPenalty = Math.min(minPenalty, edgeLabelCost);
      }
    }

    double penalty = nodeSet.size() > 0 ? minPenalty : 0.0;

    if(penalty > 0) {
      state.minPenalty = minPenalty;
      setCellEdgeCosts(state, penalty);

      // Only cells whose costed obstacles are all group nodes are registered for group handling.
      if(nodeSet.size() == groupNodes.size()) {
        initEdgeCostsForNodes(state, groupNodes, labelsOnly);
      }
    } else {
      state.minPenalty = 0.0;
      setCellEdgeCosts(state, 0.0);
    }

    state.labelSet = nodeSet;
  }

  /**
   * Recomputes the straight edges' length cost; a straight edge leaving TOP_RIGHT or BOTTOM_LEFT
   * runs horizontally and uses the width. Example: width 40, cell scale 10, penalty 2 give 40 / 10
   * * 2 = 8. The cell scale used here is the one stored by the previous request.
   */
  private void updateEdgeLengthCosts(PenaltySettings penalties) {
    double newLengthPenalty = penalties.getEdgeLengthPenalty();
    if(newLengthPenalty != penaltySettings.getEdgeLengthPenalty()) {
      for(IEdgeCursor ec = searchGraph.getEdgeCursor(); ec.ok(); ec.next()) {
        CostEdge edge = (CostEdge)ec.edge();
        if(edge.isLengthEdge) {
          SearchNode sourcePort = (SearchNode)edge.source();
          CellState state = sourcePort.cellState;
          boolean horizontal = state.ports[PORT_TOP_RIGHT] == sourcePort || state.ports[PORT_BOTTOM_LEFT] == sourcePort;
          double portDistance = horizontal ? state.cell.getWidth() : state.cell.getHeight();
          edge.lengthCost = portDistance / cellScale * newLengthPenalty;
        }
      }
    }
  }

  /**
   * Scales each edge by its stored bend count, so straight and connection edges with count zero
   * stay at zero.
   */
  private void updateBendCosts(PenaltySettings penalties) {
    double newBendPenalty = penalties.getBendPenalty();
    if(newBendPenalty != penaltySettings.getBendPenalty()) {
      for(IEdgeCursor ec = searchGraph.getEdgeCursor(); ec.ok(); ec.next()) {
        CostEdge edge = (CostEdge)ec.edge();
        edge.bendCost = newBendPenalty * edge.bendCount;
      }
    }
  }

  /**
   * Node-distance edges keep their flag, so only the cost value is rewritten.
   */
  private void updateNodeToEdgeCosts(PenaltySettings penalties) {
    if(penalties.getMinimumNodeToEdgeDistancePenalty() == this.penaltySettings.getMinimumNodeToEdgeDistancePenalty()
       && penalties.getMinimumGroupNodeToEdgeDistancePenalty() == this.penaltySettings.getMinimumGroupNodeToEdgeDistancePenalty()) {
      return;
    }

    double nodePenalty = penalties.getMinimumNodeToEdgeDistancePenalty();
    for(IEdgeCursor ec = searchGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      CostEdge edge = (CostEdge)ec.edge();
      if(edge.isNodeDistanceEdge) {
        edge.nodeDistanceCost = nodePenalty;
      }
    }
  }

  /**
   * Clears every edge-to-edge spacing flag and recomputes the flags per cell with the new minimum
   * distance, using the penalty stored in the field.
   */
  private void updateEdgeToEdgeCosts(EdgeLayoutDescriptor edgeDescriptor) {
    for(IEdgeCursor ec = searchGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      CostEdge edge = (CostEdge)ec.edge();
      if(edge.isEdgeDistanceEdge) {
        edge.isEdgeDistanceEdge = false;
        edge.edgeDistanceCost = 0.0;
      }
    }

    // update edge-to-edge penalty
    for(int i = 0; i < cellStates.getCount(); ++i) {
      PartitionCell cell = (PartitionCell)cellStates.getItem(i);
      CellState state = cell.cellState;
      applySpacingCosts(cell, state, edgeDescriptor.getMinimumEdgeToEdgeDistance(), penaltySettings.getMinimumEdgeToEdgeDistancePenalty());
    }
  }

  /**
   * Rewrites the cost of already flagged spacing edges when only the penalty changed.
   */
  private void updateMinEdgeToEdgeCosts(PenaltySettings penalties) {
    if(penalties.getMinimumEdgeToEdgeDistancePenalty() != penaltySettings.getMinimumEdgeToEdgeDistancePenalty()) {
      double minEdgePenalty = penalties.getMinimumEdgeToEdgeDistancePenalty();
      for(IEdgeCursor ec = searchGraph.getEdgeCursor(); ec.ok(); ec.next()) {
        CostEdge edge = (CostEdge)ec.edge();
        if(edge.isEdgeDistanceEdge) {
          edge.edgeDistanceCost = minEdgePenalty;
        }
      }
    }
  }

  /**
   * Crossing costs are the stored crossing counts times the cheapest edge crossing penalty.
   */
  private void updateCrossingCosts(PenaltySettings penalties) {
    if(getMinCrossingPenalty(penalties) != getMinCrossingPenalty(penaltySettings)) {
      double newCrossingPenalty = getMinCrossingPenalty(penalties);
      for(IEdgeCursor ec = searchGraph.getEdgeCursor(); ec.ok(); ec.next()) {
        CostEdge edge = (CostEdge)ec.edge();
        edge.crossingCost = edge.crossingCount * newCrossingPenalty;
      }
    }
  }

  /**
   * Example: edge crossing 5, adjacent crossing 3 and self crossing 10 give 3.
   */
  private static double getMinCrossingPenalty(PenaltySettings penalties) {
    return Math.min(
      Math.min(penalties.getEdgeCrossingPenalty(), penalties.getAdjacentEdgeCrossingPenalty()),
      penalties.getSelfCrossingPenalty());
  }

  /**
   * Marks each label visible and processes every cell already registered for it, zeroing the
   * obstacle costs of edges leaving those cells.
   */
  private void registerNodeLabels(Node node) {
    LayoutGraph graph = configuration.getGraph();

    INodeLabelLayout[] labelLayouts = graph.getNodeLabelLayout(node);
    for(int i = 0; i < labelLayouts.length; ++i) {
      INodeLabelLayout labelLayout = labelLayouts[i];
      visibleLabels.add(labelLayout);
      SimpleList states = (SimpleList)labelStates.get(labelLayout);
      if(states != null) {
        for(int j = 0; j < states.getCount(); ++j) {
          CellState state = (CellState)states.getItem(j);
          processCell(state);
        }
      }
    }
  }

  /**
   * Only out-edges of the four side ports are touched; these are the connections to neighbouring
   * cells, so the change affects leaving this cell. The processed flag is also set when no edge
   * exists yet, which lets expandSearchNode repeat the call once edges are added.
   */
  private void processCell(CellState state) {
    final SearchNode[] ports = state.ports;
    resetPositiveEdges(ports[PORT_TOP]);
    resetPositiveEdges(ports[PORT_BOTTOM]);
    resetPositiveEdges(ports[PORT_LEFT]);
    resetPositiveEdges(ports[PORT_RIGHT]);
    state.processed = true;
  }

  /**
   * Edges with a positive base cost are zeroed and recorded so routeRequest can restore them.
   */
  private void resetPositiveEdges(SearchNode node) {
    for(IEdgeCursor ec = node.getOutEdgeCursor(null); ec.ok(); ec.next()) {
      CostEdge edge = (CostEdge)ec.edge();
      if(edge.baseObstacleCost > 0.0) {
        edge.obstacleCost = 0.0;
        positiveEdges.add(edge);
      }
    }
  }

  /**
   * Sets both the base and the current obstacle cost, so a later restore returns to this price.
   */
  private void setCellEdgeCosts(CellState state, double price) {
    final SearchNode[] ports = state.ports;
    setEdgeCosts(ports[PORT_TOP], price);
    setEdgeCosts(ports[PORT_BOTTOM], price);
    setEdgeCosts(ports[PORT_LEFT], price);
    setEdgeCosts(ports[PORT_RIGHT], price);
  }

  private void setEdgeCosts(SearchNode port, double price) {
    for(IEdgeCursor ec = port.getOutEdgeCursor(null); ec.ok(); ec.next()) {
      CostEdge edge = (CostEdge)ec.edge();
      edge.baseObstacleCost = price;
      edge.obstacleCost = price;
    }
  }

  /**
   * A group node found near the bounds is blocked only when its bounding box fully contains them,
   * that is, when the endpoint lies inside the group.
   */
  private void markNodesInside(YRectangle bounds) {
    HashSet nodes = getGroupNodesIn(bounds);
    for(Node node : (HashSet<Node>)nodes) {
      YRectangle nodeBounds = configuration.getGraph().getBoundingBox(node);
      if(nodeBounds.contains(bounds)) {
        blockedNodes.add(node);
        SimpleList states = (SimpleList)nodeAssignments.get(node);
        if(states != null) {
          for(int i = 0; i < states.getCount(); ++i) {
            CellState state = (CellState)states.getItem(i);
            processCell(state);
          }
        }

        processNodeCells(node);
      }
    }
  }

  /**
   * The set removes duplicates when one group node spans several cells.
   */
  private HashSet getGroupNodesIn(YRectangle bounds) {
    List cells = partition.getCells(bounds);
    HashSet selectedNodes = new HashSet();
    GroupingSupport grouping = configuration.getGrouping();
    for(int i = 0; i < cells.size(); ++i) {
      List groupNodes = PartitionCell.getGroupNodes((PartitionCell)cells.get(i));
      for(int j = 0; j < groupNodes.size(); ++j) {
        Node node = (Node)groupNodes.get(j);
        if(grouping.isGroupNode(node)) {
          selectedNodes.add(node);
        }
      }
    }

    return selectedNodes;
  }

  /**
   * A cell holding more than one node is processed only when every one of them is blocked or an
   * endpoint; a cell holding a single node is processed at once, as this method is only called for
   * endpoint and blocked nodes.
   */
  private void processNodeCells(Node node) {
    SimpleList list = (SimpleList)nodeStateLists.get(node);
    if(list == null) {
      return;
    }
    for(int j = 0; j < list.getCount(); ++j) {
      CellState state = (CellState)list.getItem(j);
      if(!processedStates.contains(state)) {
        boolean triggerProcess = true;
        HashSet nodeSet = state.getNodeSet();

        if(nodeSet.size() > 1) {
          Object sourceData = context.getCurrentRequest().getSource().getData();
          Object targetData = context.getCurrentRequest().getTarget().getData();
          for(Node groupNode : (HashSet<Node>)nodeSet) {
            boolean passable = blockedNodes.contains(groupNode)
                || sourceData == groupNode || targetData == groupNode;

            if(!passable) {
              triggerProcess = false;
              break;
            }
          }
        }

        if(triggerProcess) {
          collectCellEdges(state);
          processedStates.add(state);
        }
      }
    }
  }

  /**
   * Zeroes the node-distance costs of edges leaving the cell through its side ports, recording
   * them for restoration.
   */
  private void collectCellEdges(CellState state) {
    final SearchNode[] nodes = state.ports;
    collectFlaggedEdges(nodes[PORT_TOP]);
    collectFlaggedEdges(nodes[PORT_BOTTOM]);
    collectFlaggedEdges(nodes[PORT_LEFT]);
    collectFlaggedEdges(nodes[PORT_RIGHT]);
  }

  private void collectFlaggedEdges(SearchNode port) {
    for(IEdgeCursor ec = port.getOutEdgeCursor(null); ec.ok(); ec.next()) {
      CostEdge edge = (CostEdge)ec.edge();
      if(edge.isNodeDistanceEdge) {
        edge.nodeDistanceCost = 0.0;
        flaggedEdges.add(edge);
      }
    }
  }

  /**
   * The order matters: ports must point to the state and the cell to its state before crossing
   * costs run, initializeEdges must create the straight edges that initEdgeCosts looks up, and
   * registration in nodeStateLists comes last. It reads the current request from the context, so
   * it is only valid during routeRequest.
   */
  private CellState createCellState(PartitionCell cell) {
    CellState state = new CellState(cell, searchGraph);
    for(int i = 0; i < state.ports.length; ++i) {
      state.ports[i].cellState = state;
    }

    cell.cellState = state;
    computeCellCrossings(cell, penaltySettings, true);

    state.initializeEdges(searchGraph, penaltySettings, cellScale);
    cellStates.add(cell);

    initEdgeCosts(cell, state, getMinCrossingPenalty(penaltySettings));

    List<Node> groupNodes = PartitionCell.getCellNodes(cell);
    if(groupNodes != null && !groupNodes.isEmpty()) {
      state.containsGroups = true;
      boolean isProcessed = true;
      Object sourceData = context.getCurrentRequest().getSource().getData();
      Object targetData = context.getCurrentRequest().getTarget().getData();
      for(int i = 0; i < groupNodes.size(); ++i) {
        Node node = groupNodes.get(i);
        SimpleList list = (SimpleList)nodeStateLists.get(node);
        if(list == null) {
          list = new SimpleList();
          nodeStateLists.set(node, list);
        }
        list.add(state);

        boolean passable = blockedNodes.contains(node) || node == sourceData || node == targetData;
        if(!passable) {
          isProcessed = false;
        }
      }

      // A cell whose group nodes are all passable starts out as processed for this request.
      if(isProcessed) {
        processedStates.add(state);
      }
    }

    return state;
  }

  /**
   * Recounts, for each of the four straight edges, how many existing routes of type STRAIGHT or
   * STRAIGHT_BENDING pass through the cell crosswise. Example: two vertical routes and one
   * horizontal route give the two horizontal straight edges a count of 2 and the vertical ones 1;
   * with crossing cost 3 the costs are 6 and 3. Counts are reset first so repeated calls do not
   * accumulate.
   */
  private void initEdgeCosts(PartitionCell cell, CellState state, double crossingCost) {
    YList cells = cell.getOwner().getEdgeCellInfos();
    if(cells != null && !cells.isEmpty()) {
      CostEdge top = state.getEdge(PORT_BOTTOM_LEFT, PORT_RIGHT);
      top.crossingCount = 0;

      CostEdge bottom = state.getEdge(PORT_TOP_RIGHT, PORT_LEFT);
      bottom.crossingCount = 0;

      CostEdge left = state.getEdge(PORT_TOP_LEFT, PORT_BOTTOM);
      left.crossingCount = 0;

      CostEdge right = state.getEdge(PORT_BOTTOM_RIGHT, PORT_TOP);
      right.crossingCount = 0;

      for(ListCell lc = cells.firstCell(); lc != null; lc = lc.succ()) {
        EdgeCellInfo info = (EdgeCellInfo)lc.getInfo();

        final byte routingType = (byte)info.getType().value();
        if(routingType == (byte)RoutingType.STRAIGHT_BENDING.value() || routingType == (byte)RoutingType.STRAIGHT.value()) {
          if(info.getExitDirection().isVertical()) {
            ++top.crossingCount;
            ++bottom.crossingCount;
          } else {
            ++left.crossingCount;
            ++right.crossingCount;
          }
        }
      }

      top.crossingCost = top.crossingCount * crossingCost;
      bottom.crossingCost = bottom.crossingCount * crossingCost;
      left.crossingCost = left.crossingCount * crossingCost;
      right.crossingCost = right.crossingCount * crossingCost;
    }
  }

  /**
   * When called with labelsOnly and the label is visible, the cell is processed at once; the state
   * is always registered so later requests can find it.
   */
  private void initEdgeCostsForLabel(CellState state, INodeLabelLayout label, boolean labelsOnly) {
    if(labelsOnly && visibleLabels.contains(label)) {
      processCell(state);
    }

    SimpleList states = (SimpleList)labelStates.get(label);
    if(states == null) {
      states = new SimpleList();
      labelStates.put(label, states);
    }

    states.add(state);
  }

  /**
   * Keeps only the innermost group nodes: any node that is the parent of another node in the list
   * is skipped. Example: for a group B nested in group A, A is the parent of B, so only B is
   * registered for this cell.
   */
  private void initEdgeCostsForNodes(CellState state, NodeList groupNodes, boolean labelsOnly) {
    GroupingSupport grouping = configuration.getGrouping();
    HashSet set = new HashSet();
    for(INodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Node group = grouping.getParent(node);
      set.add(group);
    }

    for(INodeCursor nc = groupNodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      if(!set.contains(node)) {
        SimpleList cellList = (SimpleList)nodeAssignments.get(node);
        if(cellList == null) {
          cellList = new SimpleList();
          nodeAssignments.set(node, cellList);
        }

        cellList.add(state);
        if(labelsOnly && blockedNodes.contains(node)) {
          processCell(state);
        }
      }
    }
  }

  /**
   * Index 0 to 3 stand for north, east, south and west. A candidate allowing any direction, or an
   * empty or missing candidate list, returns null meaning unconstrained.
   */
  private boolean[] getPortDirections(PathSearchContext context) {
    EdgePortCandidates portCandidates = context.getCurrentRequest().getPortCandidates();
    List candidateList = portCandidates.getCandidates(false);
    if(candidateList != null && !candidateList.isEmpty()) {
      boolean[] dirs = new boolean[4];
      for(int i = 0; i < candidateList.size(); ++i) {
        PortCandidate candidate = (PortCandidate)candidateList.get(i);
        if(candidate.getDirection().value() == PortDirections.ANY.value()) {
          return null;
        }

        if(candidate.isInDirection(PortDirections.NORTH)) {
          dirs[0] = true;
        }

        if(candidate.isInDirection(PortDirections.EAST)) {
          dirs[1] = true;
        }

        if(candidate.isInDirection(PortDirections.SOUTH)) {
          dirs[2] = true;
        }

        if(candidate.isInDirection(PortDirections.WEST)) {
          dirs[3] = true;
        }
      }

      return dirs;
    } else {
      return null;
    }
  }

  /**
   * Each side not allowed gets the violation cost on the edges leaving through that side port.
   */
  private static void collectOpenEdges(CellState state, boolean[] directions, EdgeList cellEdges, double unconstrainedCost) {
    if(directions == null) {
      return;
    }

    if(!directions[0]) {
      addUnsetEdges(state.ports[PORT_TOP].getOutEdgeCursor(null), cellEdges, unconstrainedCost);
    }

    if(!directions[1]) {
      addUnsetEdges(state.ports[PORT_RIGHT].getOutEdgeCursor(null), cellEdges, unconstrainedCost);
    }

    if(!directions[2]) {
      addUnsetEdges(state.ports[PORT_BOTTOM].getOutEdgeCursor(null), cellEdges, unconstrainedCost);
    }

    if(!directions[3]) {
      addUnsetEdges(state.ports[PORT_LEFT].getOutEdgeCursor(null), cellEdges, unconstrainedCost);
    }
  }

  /**
   * Only edges still at zero are charged and recorded, so an edge is never added twice and the
   * later reset to zero is exact.
   */
  private static void addUnsetEdges(IEdgeCursor ec, EdgeList cellEdges, double unconstrainedCost) {
    while(ec.ok()) {
      CostEdge edge = (CostEdge)ec.edge();
      if(edge.portViolationCost == 0.0) {
        edge.portViolationCost = unconstrainedCost;
        cellEdges.add(edge);
      }

      ec.next();
    }
  }

  /**
   * Queued paths are ignored when rerouting is enabled.
   */
  void queuePath(Path path) {
    if(configuration.getEdgeRouter().isReroutingEnabled()) {
      return;
    }

    pendingPaths.add(path);
  }

  /**
   * For each entrance that has a previous entrance and previous edge cell info, the cell left
   * before it gets its crossing counts recomputed and, when both the spacing penalty and the
   * minimum distance are positive, its spacing costs. Returns early when neither crossing nor
   * spacing carries a penalty.
   */
  private void updatePathCosts(Path path) {
    double edgeCrossing = getMinCrossingPenalty(penaltySettings);
    double minEdgeDistance = edgeDescriptor.getMinimumEdgeToEdgeDistance();

    if(edgeCrossing <= 0 && penaltySettings.getMinimumEdgeToEdgeDistancePenalty() <= 0) {
      return;
    }

    ArrayList entrances = path.getEntrances();
    for(int i = 0; i < entrances.size(); ++i) {
      CellEntrance entrance = (CellEntrance) entrances.get(i);
      CellEntrance prevCell = entrance.getPreviousEntrance();
      EdgeCellInfo prevInfo = entrance.getPreviousEdgeCellInfo();
      if(prevCell == null || prevInfo == null) {
        continue;
      }

      CellState state = prevCell.getCell().cellState;
      if(state == null) {
        continue;
      }
      
      PartitionCell cell = prevCell.getCell();
      if(edgeCrossing > 0.0) {
        initEdgeCosts(cell, state, edgeCrossing);
      }

      if(penaltySettings.getMinimumEdgeToEdgeDistancePenalty() <= 0.0 || minEdgeDistance <= 0) {
        continue;
      }

      applySpacingCosts(cell, state, minEdgeDistance, penaltySettings.getMinimumEdgeToEdgeDistancePenalty());
    }
  }

  /**
   * Counts per side how many routes use it and flags the side as crowded when the count exceeds
   * what fits at the minimum distance. Example: width 30 and minimum distance 10 allow 1 + 3 = 4
   * routes on the top or bottom side, so a fifth one flags that side.
   */
  private void applySpacingCosts(PartitionCell cell, CellState state, double minDistance, double penalty) {
    int[] directionCounts = new int[4];
    HashSet[] rangeSets = new HashSet[] {new HashSet(), new HashSet(), new HashSet(), new HashSet()};

    YList cells = cell.getOwner().getEdgeCellInfos();
    if(cells == null || cells.isEmpty()) {
      return;
    }

    for(ListCell lc = cells.firstCell(); lc != null; lc = lc.succ()) {
      EdgeCellInfo eci = (EdgeCellInfo) lc.getInfo();

      Direction direction = eci.getEnterDirection();
      if(direction != null) {
        // An entry direction is mirrored because moving up into the cell uses its bottom side.
        int dir = direction.getMirror().getDirection();
        // Compute number of edges that enter this cell on same side but do not overlap
        if(eci.getEnterInterval().getSize() > 0 || rangeSets[dir].add(eci.getEnterInterval().getRange())) {
          directionCounts[dir]++;
        }
      }

      direction = eci.getExitDirection();
      if(direction != null) {
        int dir = direction.getDirection();
        // Compute number of edges that exit this cell on same side but do not overlap
        if(eci.getExitInterval().getSize() > 0 || rangeSets[dir].add(eci.getExitInterval().getRange())) {
          directionCounts[dir]++;
        }
      }
    }

    // Top and bottom sides are as long as the width, left and right sides as long as the height.
    int horitzontalMax = 1 + (int)Math.floor(cell.getWidth() / minDistance);
    int verticalMax = 1 + (int)Math.floor(cell.getHeight() / minDistance);

    if(directionCounts[Direction.UP.getDirection()] > horitzontalMax) {
      addOpenEdges(penalty, state.ports[PORT_TOP]);
    }

    if(directionCounts[Direction.DOWN.getDirection()] > horitzontalMax) {
      addOpenEdges(penalty, state.ports[PORT_BOTTOM]);
    }

    if(directionCounts[Direction.RIGHT.getDirection()] > verticalMax) {
      addOpenEdges(penalty, state.ports[PORT_RIGHT]);
    }

    if(directionCounts[Direction.LEFT.getDirection()] > verticalMax) {
      addOpenEdges(penalty, state.ports[PORT_LEFT]);
    }
  }

  /**
   * The in-edges of a side port are the turn and straight edges inside the cell, so the penalty
   * applies to leaving through that side.
   */
  private void addOpenEdges(double penalty, SearchNode port) {
    for(IEdgeCursor ec= port.getInEdgeCursor(null); ec.ok(); ec.next()) {
      CostEdge target = (CostEdge)ec.edge();
      target.edgeDistanceCost = penalty;
      target.isEdgeDistanceEdge = true;
    }
  }

  /**
   * Runs a shortest path search from the start node and stores the resulting port distances in the cells.
   */
  private void computeDistances(Graph graph, SearchNode startNode) {
    if(graph.nodeCount() == 0) {
      return;
    }

    // A Dijkstra-style search over the lazily expanded graph, starting from the virtual start node
    // that links to the target cells.
    DoubleNodePriorityQueue q = new DoubleNodePriorityQueue(graph);
    startNode.distance = 0.0;
    q.add(startNode, 0.0);

    boolean sourceReached = false;
    currentDistance = Double.MAX_VALUE;

    while(!q.isEmpty()) {
      SearchNode curr = (SearchNode)q.removeMin();
      curr.inQueue = false;
      double distance = curr.distance;

      if(distance > currentDistance) {
        break;
      }

      // The first source port popped fixes the cutoff; example: reached at 40 with bend penalty 5
      // gives a cutoff of 50, and the loop stops once a popped distance exceeds it.
      if(!sourceReached && curr != startNode && curr.cellState.isSource) {
        sourceReached = true;
        currentDistance = distance + 2 * penaltySettings.getBendPenalty();
      }

      // A cell's neighbours are connected only when one of its ports is first popped, so unreached
      // parts of the partition are never built.
      if(curr != startNode && !curr.cellState.expanded) {
        expandSearchNode(curr);
      }

      for(Edge adj = curr.firstOutEdge(); adj != null; adj = adj.nextOutEdge()) {
        SearchNode neighbour = (SearchNode) adj.target();
        CostEdge edge = (CostEdge) adj;
        double alt = distance + edge.getTotalCost();

        if(!neighbour.visited && neighbour != startNode) {
          neighbour.distance = alt;
          // The queue priority adds the delay from resetPositiveEdgesCost while the stored
          // distance does not, so ports of unprocessed obstacle cells are popped later without
          // changing their distance.
          q.add(neighbour, alt + resetPositiveEdgesCost(neighbour));
          neighbour.inQueue = true;
          neighbour.visited = true;

        } else if(alt + EPSILON < neighbour.distance) {
          neighbour.distance = alt;
          // Shift neighbour into correct position in the queue
          if(q.contains(neighbour)) {
            q.decreasePriority(neighbour, alt + resetPositiveEdgesCost(neighbour));
          } else {
            // A node already removed from the queue is added back when a shorter path to it is
            // found.
            q.add(neighbour, alt + resetPositiveEdgesCost(neighbour));
          }
          neighbour.visited = true;
        }
      }
    }

    if(!sourceReached) {
      throw new IllegalStateException("Did not reach source cell in pre-routing.");
    }

    // Ports beyond the cutoff or still queued get the cutoff, reduced by their delay cost and not
    // below zero; others keep their exact distance. All port search fields and the processed flag
    // are reset for the next request.
    for(int k = 0; k < cellStates.getCount(); ++k) {
      PartitionCell pCell = (PartitionCell) cellStates.getItem(k);
      if(pCell.distances == null) {
        pCell.distances = new double[PORT_LEFT + 1];
      }

      CellState cell = pCell.cellState;
      for(int i = 0; i < cell.ports.length; ++i) {
        final SearchNode node = cell.ports[i];
        if(node.distance > currentDistance || (node.visited && node.inQueue)) {
          double positiveCost = resetPositiveEdgesCost(node);
          if(positiveCost > 0.0) {
            pCell.distances[i] = Math.max(0.0, currentDistance - positiveCost);
          } else {
            pCell.distances[i] = currentDistance;
          }
        } else {
          pCell.distances[i] = node.distance;
        }

        node.distance = Double.MAX_VALUE;
        node.visited = false;
        node.inQueue = false;
      }

      cell.processed = false;
    }
  }

  /**
   * Example: node distance penalty 10, group penalty 6 and minPenalty 20 give 6 for an unprocessed
   * group cell plus 20 when the cell also has unprocessed obstacles, 26 in all.
   */
  private double resetPositiveEdgesCost(SearchNode node) {
    CellState state = node.cellState;

    double adjustedCost = 0;
    if(state.containsGroups && !processedStates.contains(state)) {
      double penalty = Math.min(penaltySettings.getMinimumNodeToEdgeDistancePenalty(),
        penaltySettings.getMinimumGroupNodeToEdgeDistancePenalty());
      adjustedCost += penalty;
    }

    if(state.hasLabels() && !state.processed) {
      adjustedCost += state.minPenalty;
    }

    return adjustedCost;
  }

  private void expandSearchNode(SearchNode node) {
    CellState state = node.cellState;
    state.expanded = true;

    List neighbours = partition.getNeighbors(state.cell);
    for(int i = 0; i < neighbours.size(); ++i) {
      PartitionCell neighbourCell = (PartitionCell) neighbours.get(i);
      CellState neighbourState = neighbourCell.cellState;
      if(neighbourState == null) {
        neighbourState = createCellState(neighbourCell);
      }
      // An expanded neighbour already connected itself to this cell in both directions when it was
      // expanded.
      if(neighbourState.expanded) {
        continue;
      }

      addCellConnections(state, neighbourState);
      // New connection edges start with their default costs, so the per-request zeroing is applied
      // again to both cells.
      if(state.processed) {
        processCell(state);
      }
      
      if(neighbourState.processed) {
        processCell(neighbourState);
      }
      
      if(processedStates.contains(state)) {
        collectCellEdges(state);
      }
      
      if(processedStates.contains(neighbourState)) {
        collectCellEdges(neighbourState);
      }
    }
  }

  private void connectPorts(CellState source, int sourcePort, CellState target, int targetPort) {
    CostEdge edge = searchGraph.createCostEdge(source.ports[sourcePort], target.ports[targetPort]);
    // Leaving a group cell for a cell with a different node set costs the smaller of the two node
    // distance penalties; leaving a cell with costed obstacles for a cell without the same ones
    // costs its minPenalty.
    if(source.containsGroups && !haveSameNodes(source, target)) {
      edge.nodeDistanceCost = Math.min(penaltySettings.getMinimumNodeToEdgeDistancePenalty(),
        penaltySettings.getMinimumGroupNodeToEdgeDistancePenalty());
      edge.isNodeDistanceEdge = true;
    }

    if(source.hasLabels() && (!target.hasLabels() || !haveSameLabels(source, target))) {
      edge.obstacleCost = source.minPenalty;
      edge.baseObstacleCost = source.minPenalty;
    }

    if(target.portDirections != null) {
      collectOpenEdges(target, target.portDirections, cellEdges, penaltySettings.getPortViolationPenalty());
    }
  }

  /**
   * Returns false whenever the target holds no group nodes, otherwise compares the two node sets
   * for equality.
   */
  private static boolean haveSameNodes(CellState source, CellState target) {
    if(target.containsGroups) {
      HashSet sourceSet = source.getNodeSet();
      HashSet targetSet = target.getNodeSet();
      if(sourceSet.size() != targetSet.size()) {
        return false;
      } else {
        for(Object aSourceSet : sourceSet) {
          if(!targetSet.contains(aSourceSet)) {
            return false;
          }
        }
      }
    } else {
      return false;
    }

    return true;
  }

  private static boolean haveSameLabels(CellState source, CellState target) {
    HashSet labelSet1 = source.labelSet;
    HashSet labelSet2 = target.labelSet;
    if(labelSet1.size() != labelSet2.size()) {
      return false;
    }
    else {
      for(Object i : labelSet1) {
        if(!labelSet2.contains(i)) {
          return false;
        }
      }
    }

    return true;
  }

  /**
   * With no previous descriptor the spacing counts as unchanged.
   */
  private static boolean isSameEdgeSpacing(EdgeLayoutDescriptor descriptor, EdgeLayoutDescriptor oldDescriptor) {
    if(oldDescriptor == null) {
      return true;
    }

    if(descriptor.getMinimumEdgeToEdgeDistance() != oldDescriptor.getMinimumEdgeToEdgeDistance()) {
      return false;
    }

    return true;
  }

  /**
   * With no previous settings the penalties count as unchanged; otherwise any differing crossing,
   * distance, bend, edge crossing or length penalty makes them differ.
   */
  private static boolean isSamePenalties(PenaltySettings settings, PenaltySettings oldSettings) {
    if(oldSettings == null) {
      return true;
    }

    if(!isSameCrossingPenalties(settings, oldSettings)) {
      return false;
    }

    if(settings.getMinimumGroupNodeToEdgeDistancePenalty()
        != oldSettings.getMinimumGroupNodeToEdgeDistancePenalty()) {
      return false;
    }

    if(settings.getMinimumNodeToEdgeDistancePenalty()
        != oldSettings.getMinimumNodeToEdgeDistancePenalty()) {
      return false;
    }

    if(settings.getMinimumEdgeToEdgeDistancePenalty()
        != oldSettings.getMinimumEdgeToEdgeDistancePenalty()) {
      return false;
    }

    if(settings.getBendPenalty() != oldSettings.getBendPenalty()) {
      return false;
    }

    if(getMinCrossingPenalty(settings) != getMinCrossingPenalty(oldSettings)) {
      return false;
    }

    if(settings.getEdgeLengthPenalty() != oldSettings.getEdgeLengthPenalty()) {
      return false;
    }

    return true;
  }

  private static boolean isSameCrossingPenalties(PenaltySettings settings, PenaltySettings oldSettings) {
    if(settings.getNodeCrossingPenalty() != oldSettings.getNodeCrossingPenalty()) {
      return false;
    }

    if(settings.getNodeLabelCrossingPenalty() != oldSettings.getNodeLabelCrossingPenalty()) {
      return false;
    }

    if(settings.getEdgeLabelCrossingPenalty() != oldSettings.getEdgeLabelCrossingPenalty()) {
      return false;
    }

    if(settings.getGroupNodeCrossingPenalty() != oldSettings.getGroupNodeCrossingPenalty()) {
      return false;
    }

    return true;
  }

  /**
   * The tolerance makes touching cells count as overlapping; example: a source from x 0 with width
   * 10 and a target starting at x 10 satisfy 10 > 10 - 1e-06.
   */
  private static boolean cellsOverlap(PathSearchContext context) {
    YRectangle source = context.getCombinedSourceCell().getBounds();
    YRectangle target = context.getCombinedTargetCell().getBounds();
    // compares the bounds of the combined source and target cells
    return source.x + source.width > target.x - 1e-06
        && source.y + source.height > target.y - 1e-06
        && source.x < target.x + target.width + 1e-06
        && source.y < target.y + target.height + 1e-06;
  }

  /**
   * Setting the graph to null makes the next routeRequest build a fresh one through initialize.
   */
  void dispose() {
    if(nodeStateLists != null) {
      context.getConfiguration().getGraph().disposeNodeMap(nodeStateLists);
    }

    if(nodeAssignments != null) {
      context.getConfiguration().getGraph().disposeNodeMap(nodeAssignments);
    }

    searchGraph = null;
  }

  static class SearchGraph extends Graph {
    SearchNode createSearchNode() {
      return new SearchNode(this);
    }

    CostEdge createCostEdge(Node source, Node target) {
      return new CostEdge(this, source, null, target, null, GraphElementInsertion.AFTER, GraphElementInsertion.AFTER);
    }
  }

  static class SearchNode extends Node {
    /**
     * distance, visited and inQueue hold search state for one computeDistances run and are reset
     * at its end; cellState stays null only for the start node.
     */
    double distance = Double.MAX_VALUE;
    boolean visited;
    boolean inQueue;
    CellState cellState;

    protected SearchNode(Graph graph) {
      super(graph);
    }
  }

  static class CellState {
    final PartitionCell cell;
    final SearchNode[] ports;
    /**
     * Set by processCell for the current search and cleared at the end of computeDistances.
     */
    boolean processed;
    /**
     * Smallest crossing penalty among the cell's costed obstacles, zero when there are none.
     */
    double minPenalty;
    /**
     * Costed obstacles of the cell as set by computeCellCrossings; it must be assigned before
     * hasLabels is called.
     */
    HashSet labelSet;
    boolean containsGroups;
    /**
     * Cached by getNodeSet and left null when the cell holds no nodes.
     */
    HashSet nodeSet;
    boolean isSource;
    boolean expanded;
    /**
     * Allowed sides for target cells during a request, null otherwise.
     */
    boolean[] portDirections;

    CellState(PartitionCell cell, SearchGraph graph) {
      this.cell = cell;
      ports = new SearchNode[8];
      for(int i = 0; i < ports.length; ++i) {
        ports[i] = graph.createSearchNode();
      }
    }

    boolean hasLabels() {
      return labelSet.size() > 0;
    }

    /**
     * Builds the node set once and then returns the cached one.
     */
    HashSet getNodeSet() {
      if(nodeSet == null) {
        List cellNodes = PartitionCell.getCellNodes(cell);
        if(!cellNodes.isEmpty()) {
          nodeSet = new HashSet(cellNodes.size());
          for(int i = 0; i < cellNodes.size(); ++i) {
            nodeSet.add(cellNodes.get(i));
          }
        }
      }

      return nodeSet;
    }

    /**
     * Creates the sixteen edges inside the cell, all from corner entry ports to side exit ports:
     * eight turns costing one bend, four U-turns costing two bends and four straight passages
     * costing length scaled by the cell scale. Example: height 20, scale 10 and length penalty 1
     * give a vertical straight passage cost of 2.
     */
    void initializeEdges(SearchGraph searchGraph, PenaltySettings penalties, double edgeToWidthRatio) {
      double bendPenalty = penalties.getBendPenalty();
      double edgeLengthPenalty = penalties.getEdgeLengthPenalty();
      double horizontalPenalty = cell.getHeight() / edgeToWidthRatio * edgeLengthPenalty;
      double verticalPenalty = cell.getWidth() / edgeToWidthRatio * edgeLengthPenalty;
      CostEdge edge;

      edge = searchGraph.createCostEdge(ports[PORT_TOP_LEFT], ports[PORT_LEFT]);
      edge.bendCount = 1;
      edge.bendCost = bendPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_TOP_LEFT], ports[PORT_RIGHT]);
      edge.bendCount = 1;
      edge.bendCost = bendPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_BOTTOM_RIGHT], ports[PORT_LEFT]);
      edge.bendCount = 1;
      edge.bendCost = bendPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_BOTTOM_RIGHT], ports[PORT_RIGHT]);
      edge.bendCount = 1;
      edge.bendCost = bendPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_BOTTOM_LEFT], ports[PORT_BOTTOM]);
      edge.bendCount = 1;
      edge.bendCost = bendPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_BOTTOM_LEFT], ports[PORT_TOP]);
      edge.bendCount = 1;
      edge.bendCost = bendPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_TOP_RIGHT], ports[PORT_BOTTOM]);
      edge.bendCount = 1;
      edge.bendCost = bendPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_TOP_RIGHT], ports[PORT_TOP]);
      edge.bendCount = 1;
      edge.bendCost = bendPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_TOP_LEFT], ports[PORT_TOP]);
      edge.bendCount = 2;
      edge.bendCost = bendPenalty * 2;

      edge = searchGraph.createCostEdge(ports[PORT_BOTTOM_RIGHT], ports[PORT_BOTTOM]);
      edge.bendCount = 2;
      edge.bendCost = bendPenalty * 2;

      edge = searchGraph.createCostEdge(ports[PORT_BOTTOM_LEFT], ports[PORT_LEFT]);
      edge.bendCount = 2;
      edge.bendCost = bendPenalty * 2;

      edge = searchGraph.createCostEdge(ports[PORT_TOP_RIGHT], ports[PORT_RIGHT]);
      edge.bendCount = 2;
      edge.bendCost = bendPenalty * 2;

      edge = searchGraph.createCostEdge(ports[PORT_BOTTOM_RIGHT], ports[PORT_TOP]);
      edge.isLengthEdge = true;
      edge.lengthCost = horizontalPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_BOTTOM_LEFT], ports[PORT_RIGHT]);
      edge.isLengthEdge = true;
      edge.lengthCost = verticalPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_TOP_RIGHT], ports[PORT_LEFT]);
      edge.isLengthEdge = true;
      edge.lengthCost = verticalPenalty;

      edge = searchGraph.createCostEdge(ports[PORT_TOP_LEFT], ports[PORT_BOTTOM]);
      edge.isLengthEdge = true;
      edge.lengthCost = horizontalPenalty;
    }

    /**
     * Returns the direct edge between two ports of this cell, relying on initializeEdges having
     * created it.
     */
    CostEdge getEdge(int port1, int port2) {
      return (CostEdge)ports[port1].getEdgeTo(ports[port2]);
    }
  }

  static class CostEdge extends Edge {
    double bendCost;
    int bendCount;
    double lengthCost;
    boolean isLengthEdge;
    double nodeDistanceCost;
    boolean isNodeDistanceEdge;
    double crossingCost;
    int crossingCount;
    double edgeDistanceCost;
    boolean isEdgeDistanceEdge;
    double portViolationCost;
    double obstacleCost;
    double baseObstacleCost;

    /**
     * Each cost component is kept separately so the update methods can rewrite one of them without
     * touching the others; the boolean flags mark which edges take part in those updates.
     */
    double getTotalCost() {
      return bendCost + lengthCost + nodeDistanceCost + crossingCost + portViolationCost + edgeDistanceCost + obstacleCost;
    }

    protected CostEdge(Graph graph, Node source, Edge _prev1, Node target, Edge _prev2, @Nonnull GraphElementInsertion positionSource, @Nonnull GraphElementInsertion positionTarget) {
      super(graph, source, _prev1, target, _prev2, positionSource, positionTarget);
    }
  }
}
