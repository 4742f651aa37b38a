package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.DoubleObjectPriorityQueue;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.ICursor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.ShortestPaths;
import com.syvoto.yfiles.algorithms.SimpleList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.PortCandidate;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Routes edges using simple search algorithms that take into account
 * penalties e.g. from node crossings.
 */
class PenaltyPathRouter {
  private final PathSearchConfiguration configuration;
  private final GraphPartition partition;

  // reused algorithm data
  private PathSearchContext context;
  private PenaltySettings lastPenaltySettings; // penalty settings of the last routed request
  private HashMap cellObstacleSets; // maps PartitionCell to the Set of obstacle data that causes its penalties
  private Graph searchGraph; // currently active search graph
  private boolean cellMapsDirty = true; // indicates whether the searchGraph, cellNodes, and nodeCells maps need to be recomputed
  private IEdgeMap edgeWeights; // maps edges of search graph to weights
  private IDataMap cellNodes; // maps Object (equivalence class) to corresponding Node
  private HashMap cellGroupKeys; // maps PartitionCell to the key of their equivalence class
  private INodeMap nodeCells; // maps Node to the YList of its cells

  private int searchCounter; // counts the neighbor visits of the cell search

  PenaltyPathRouter(PathSearchConfiguration configuration) {
    this.configuration = configuration;
    partition = configuration.getEdgeRouter().getPartition();
    cellObstacleSets = new HashMap();
    cellGroupKeys = new HashMap();
  }

  /**
   * Routes a single request.
   */
  void routeRequest(PathSearchContext context) {
    this.context = context;

    // The state object receives all results of this request: whether it is direct, the first
    // source and target cells, the obstacles and the equivalence numbers.
    n state = context.f();
    PathRequest currentRequest = context.getCurrentRequest();
    PenaltySettings currentPenaltySettings = currentRequest.getDescriptor().getPenaltySettings();
    // Cached obstacle sets and group keys depend on which penalties are non-zero. They are
    // discarded when the settings differ from those of the previous request, and on the first
    // request lastPenaltySettings is still null.
    if (penaltiesChanged(currentPenaltySettings)) {
      // penalties have changed -> need to regenerate all maps
      cellObstacleSets = new HashMap();
      resetGroups();
      cellMapsDirty = true;
    }
    // This must be assigned before findCellPath runs, because computePenalties and
    // collectTargetCells read lastPenaltySettings.
    lastPenaltySettings = currentPenaltySettings;

    // The cell search runs from the target side and registers its result on the state. Only when
    // it is exhausted is the search graph built and the group-level path search done.
    boolean direct = findCellPath(true);
    state.b(direct);
    if (!direct) {
      // rebuild the search graph if the cell maps were reset
      if (cellMapsDirty) {
        // The search graph is reused across requests until penalties change. Groups and nodes are
        // created from the reachable region of the first source cell of the request that triggered
        // the rebuild.
        buildSearchGraph(collectReachableCells());
        cellMapsDirty = false;
      }
      // Both lookups depend on state.h() and state.i() having a group key in the current search
      // graph. A cell outside the collected region would give a null node here.
      Node source = (Node) cellNodes.get(groupOf(state.h()));
      Node target = (Node) cellNodes.get(groupOf(state.i()));

      // determine the shortest paths among the first 10 candidates
      List shortestPaths = new ArrayList();
      int currentDistance = Integer.MAX_VALUE;
      // At most 10 candidate paths are examined.
      for (ICursor pathCursor = ShortestPaths.kShortestPathsCursor(searchGraph, edgeWeights, source, target, 10); pathCursor.ok(); pathCursor.next()) {
        EdgeList shortestPath = (EdgeList) pathCursor.current();
        int pathDistance = 0;
        for (IEdgeCursor edgeCursor = shortestPath.edges(); edgeCursor.ok(); edgeCursor.next()) {
          Edge edge = edgeCursor.edge();
          pathDistance += edgeWeights.getInt(edge);
        }
        // Only paths whose weight does not exceed the best one so far are kept. The cursor yields
        // paths in non-decreasing weight order, so the first heavier path ends the loop and every
        // path in the list has the minimal weight. Example: weights 2, 2, 3 keep the first two.
        if (pathDistance <= currentDistance) {
          currentDistance = pathDistance;
          shortestPaths.add(shortestPath);
        } else {
          break;
        }
      }

      // assign equivalence numbers and record obstacles along each path found
      for (Iterator pathIter = shortestPaths.iterator(); pathIter.hasNext();) {
        EdgeList shortestPath = (EdgeList) pathIter.next();
        // Every step between groups uses two arcs of the search graph, so the number of steps is
        // half the edge count. The source group gets the highest number and the target group 0.
        // Example: a path of 6 edges gives the source number 3, and the cells in between count
        // down to 0.
        int equivalenceNo = shortestPath.size() / 2; // size is the number of edges
        state.b(groupOf(state.h()), equivalenceNo);
        state.b(groupOf(state.i()), 0);
        equivalenceNo--;
        boolean secondHalfOfEdge = false;
        // The flag flips after every edge, so it is true on the 2nd, 4th and further edges. The
        // equivalence number therefore drops once per pair of edges.
        for (IEdgeCursor edgeCursor = shortestPath.edges(); edgeCursor.ok(); edgeCursor.next(), secondHalfOfEdge = !secondHalfOfEdge) {
          Edge currentEdge = edgeCursor.edge();
          Node classNode = currentEdge.target();
          // The target group already got number 0 above, so its cells are neither recorded nor
          // renumbered here.
          if (classNode != target) {
            // transfer obstacles to current equivalence map
            for (Iterator cellIter = ((YList) nodeCells.get(classNode)).iterator(); cellIter.hasNext();) {
              PartitionCell destinationCell = (PartitionCell) cellIter.next();
              state.d(destinationCell);
              recordObstacles(state, destinationCell, true);
              state.b(groupOf(destinationCell), equivalenceNo);
            }
            if (secondHalfOfEdge) {
              equivalenceNo--; // lowered after every second edge
            }
          }
        }
      }
    }
  }

  /**
   * Returns the group key of the specified cell, or null if it has none.
   */
  Object groupOf(PartitionCell cell) {
    return cellGroupKeys.get(cell);
  }

  /**
   * Sets the group key for the specified cell
   */
  private void setGroup(PartitionCell cell, Object groupKey) {
    cellGroupKeys.put(cell, groupKey);
  }

  /**
   * Clears the group key map.
   */
  private void resetGroups() {
    cellGroupKeys = new HashMap();
  }

  /**
   * Compares the given penalty settings with the last instance. Returns true if they are not equal.
   */
  private boolean penaltiesChanged(PenaltySettings currentPenaltySettings) {
    // Returns false on the very first request because there is nothing to compare with. Only the
    // three crossing penalties count; other settings such as the port violation penalty do not
    // trigger a reset.
    return lastPenaltySettings != null &&
        (currentPenaltySettings.getNodeCrossingPenalty() != lastPenaltySettings.getNodeCrossingPenalty()
            || currentPenaltySettings.getNodeLabelCrossingPenalty() != lastPenaltySettings.getNodeLabelCrossingPenalty()
            || currentPenaltySettings.getEdgeLabelCrossingPenalty() != lastPenaltySettings.getEdgeLabelCrossingPenalty());
  }

  /**
   * Builds a search graph with one node per group of the given cells, edges in both directions between
   * neighboring groups and weights on the edges that lead into groups with penalties.
   */
  private void buildSearchGraph(YList cellList) {
    edgeWeights = Maps.createHashedEdgeMap();

    cellNodes = Maps.createHashedDataMap();
    nodeCells = Maps.createHashedNodeMap();
    searchGraph = new Graph();
    INodeMap nodeHasWeight = Maps.createHashedNodeMap();

    // one node for each group of cells
    for (Iterator cellIter = cellList.iterator(); cellIter.hasNext();) {
      PartitionCell cell = (PartitionCell) cellIter.next();
      Object group = groupOf(cell);
      Node cellNode = (Node) cellNodes.get(group);
      if (cellNode == null) {
        // There is exactly one search graph node per distinct group key. A cell without a group
        // key would map every such cell to the node stored under the null key.
        cellNode = searchGraph.createNode(); // create a valid node for group
        cellNodes.set(group, cellNode);

        // remember cells of each node
        YList cellsOfNode = new YList();
        nodeCells.set(cellNode, cellsOfNode);
        cellsOfNode.add(cell);
        // The penalty flag of a node is taken from the first cell of its group. This relies on
        // expandRegion only merging cells with the same penalty state.
        nodeHasWeight.setBool(cellNode, hasPenalty(cell));
      } else {
        ((YList)nodeCells.get(cellNode)).add(cell);
      }
    }

    // build arcs between groups based on the neighborship of their cells
    for (INodeCursor nc = searchGraph.getNodeCursor(); nc.ok(); nc.next()) {
      Node source = nc.node();
      YList nodeCell = (YList)nodeCells.get(source);

      Set handledNodes = new HashSet();
      for (Iterator cellIter = nodeCell.iterator(); cellIter.hasNext();) {
        PartitionCell sourceCell = (PartitionCell) cellIter.next();

        List neighbors = partition.getNeighbors(sourceCell);
        for (Iterator neighborIter = neighbors.iterator(); neighborIter.hasNext();) {
          PartitionCell destinationCell = (PartitionCell) neighborIter.next();
          Object groupKey = groupOf(destinationCell);
          // handledNodes is per source node, so each neighboring group is examined at most once
          // per node, however many of its cells touch the group.
          if (handledNodes.add(groupKey)) {
            // add "both-directions" edges if source group differs from destination
            Object sourceKey = groupOf(sourceCell);
            // This throws if the source cell has no group key, so every cell of the search graph
            // must have been grouped beforehand.
            if (!sourceKey.equals(groupKey)) {
              // This is null if the neighbor's group has no node, that is, if none of its cells
              // was collected.
              Node destination = (Node) cellNodes.get(groupKey);

              // add edges if not already existing
              if (destination.getEdgeFrom(source) == null) {
                searchGraph.createEdge(source, destination);
                searchGraph.createEdge(destination, source);
              }
            }
          }
        }
      }
    }

    // edges into groups with penalties cost 1, all others 0
    for (IEdgeCursor ec = searchGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      boolean targetSignalsPenalty = nodeHasWeight.getBool(e.target());
      if (targetSignalsPenalty) {
        // Weights count penalized groups entered, not penalty size. Example: a path through two
        // penalized groups weighs 2, whatever the penalty values are.
        edgeWeights.setInt(e, 1);
      } else {
        edgeWeights.setInt(e, 0);
      }
    }
  }

  /**
   * Collects all cells that can be reached from the first source cell and assigns each of them
   * the group key of its region.
   *
   * @return the list of the collected cells
   */
  private YList collectReachableCells() {
    YList reachableCells = new YList();

    PartitionCell sourceCell = context.getSourceCell(0);
    // The call is made for its side effect of filling cellObstacleSets, so that sharesObstacles
    // can compare the source cell with its neighbors during the expansion.
    hasPenalty(sourceCell); // computes and registers the penalties of the source cell
    setGroup(sourceCell, Integer.valueOf(sourceCell.getId()));

    YList toDo = new YList();
    toDo.add(sourceCell);
    while (!toDo.isEmpty()) {
      PartitionCell current = (PartitionCell)toDo.pop();
      // expand only if the cell has not been expanded yet or is the source
      if (groupOf(current) == null || sourceCell.equals(current)) {
        expandRegion(reachableCells, toDo, current);
      }
    }
    return reachableCells;
  }

  /**
   * Starting from given cell, expands a region of cells with the same penalty state, assigns them the
   * group key of the given cell and collects them into cells. Neighbors that cannot join the region
   * are added to inspect.
   */
  private void expandRegion(YList cells, YList inspect, PartitionCell expandRoot) {
    YList openCells = new YList();
    Set registeredCells = new HashSet();
    openCells.add(expandRoot);
    registeredCells.add(expandRoot);
    // If the root already has a key, the region is grown under that key. Otherwise the root's id
    // becomes a new key.
    Object expandKey = groupOf(expandRoot);
    if (expandKey == null) {
      expandKey = Integer.valueOf(expandRoot.getId());
      setGroup(expandRoot, expandKey);
    }
    while (!openCells.isEmpty()) {
      PartitionCell current = (PartitionCell)openCells.pop();
      cells.add(current);
      boolean hasPenalty = hasPenalty(current);
      for (Iterator nit = partition.getNeighbors(current).iterator(); nit.hasNext();) {
        PartitionCell neighbor = (PartitionCell) nit.next();
        boolean firstVisit = registeredCells.add(neighbor);
        if (firstVisit) {
          // Expand neighbor in current expansion or divert neighbor into the next expansion group.
          Object neighborKey = groupOf(neighbor);
          // Neighbors that already belong to this group are walked through again without any
          // penalty check.
          if (expandKey.equals(neighborKey)) {
            // expand
            openCells.add(neighbor);
          } else {
            // divert or register with current group
            if (neighborKey == null) {
              boolean canTraverse = false;
              // Penalized neighbors join only if the current cell is also penalized and both have
              // identical obstacle sets. Mixed penalty states never share a group.
              if (hasPenalty(neighbor)) { // neighbors with penalty need the same obstacles as the current cell
                if (hasPenalty && sharesObstacles(current, neighbor)) {
                  canTraverse = true;
                }
              } else {
                if (!hasPenalty) { // both cells have no penalty -> can be traversed
                  canTraverse = true;
                }
              }

              if (canTraverse) {
                setGroup(neighbor, expandKey); // register
                openCells.add(neighbor); // expand
              } else {
                // The neighbor stays ungrouped, so collectReachableCells will start a new region
                // from it. registeredCells keeps it from being queued twice in this expansion.
                inspect.add(neighbor); // do not register and inspect for next
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns whether the request is considered direct: either its source or target obstacle data is a
   * tb._b, or one of its source or target port candidates passes tb.b for the
   * source or target bounds respectively.
   */
  private static boolean hasDirectPortAccess(PathRequest request) {
    Obstacle source = request.getSource();
    Obstacle target = request.getTarget();
    if (isPortOwner(source.getData())) {
      return true;
    }
    if (isPortOwner(target.getData())) {
      return true;
    }
    oc epc = request.l();
    List sourceCandidates = (List) epc.b(true);
    for (Iterator iterator = sourceCandidates.iterator(); iterator.hasNext();) {
      PortCandidate candidate = (PortCandidate) iterator.next();
      if (tb.b(source.getBounds(), candidate)) {
        return true;
      }
    }
    List targetCandidates = (List) epc.b(false);
    for (Iterator iterator = targetCandidates.iterator(); iterator.hasNext();) {
      PortCandidate candidate = (PortCandidate) iterator.next();
      if (tb.b(target.getBounds(), candidate)) {
        return true;
      }
    }
    return false;
  }

  private static boolean isPortOwner(Object data) {
    return data instanceof GroupContentPathSearchExtension.ObstacleMarker;
  }

  /**
   * Utility method for determining if the target cell has obstacles that the source cell does not have.
   */
  private boolean hasDifferentObstacles(PartitionCell sourceCell, PartitionCell targetCell) {
    // Equal sets mean nothing new is entered, which also covers empty obstacle sets on both sides.
    if (sharesObstacles(sourceCell, targetCell)) {
      return false;
    }
    // A target with no entry has no new obstacles, whatever the source has.
    if (cellObstacleSets.containsKey(targetCell)) {
      if (!cellObstacleSets.containsKey(sourceCell)) {
        // target has obstacles, source has none
        return true;
      }
      Set sourceObstacles = (Set) cellObstacleSets.get(sourceCell);
      for (Iterator targetIterator = ((Set) cellObstacleSets.get(targetCell)).iterator(); targetIterator.hasNext();) {
        Object targetObstacle = targetIterator.next();
        if (!sourceObstacles.contains(targetObstacle)) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Utility method for determining if the obstacles of the source and target cells are equal.
   */
  private boolean sharesObstacles(PartitionCell sourceCell, PartitionCell targetCell) {
    return cellObstacleSets.containsKey(sourceCell) && cellObstacleSets.containsKey(targetCell) &&
        setsEqual((Set) cellObstacleSets.get(sourceCell), (Set) cellObstacleSets.get(targetCell));
  }

  /**
   * Returns true if the given sets contain the same Object elements or false otherwise.
   */
  private static boolean setsEqual(Set<Object> a, Set<Object> b) {
    // Comparing sizes first means the one-way containment loop below is enough to prove that the
    // sets are equal.
    if (a.size() != b.size()) {
      return false;
    }
    for (Iterator it = a.iterator(); it.hasNext();) {
      Object o = it.next();
      if (!b.contains(o)) {
        // mismatch found
        return false;
      }
    }
    return true;
  }

  /**
   * Performs the cell traversal search for PenaltyPathRouter#routeRequest().<br>
   * Returns true if the request is direct, has no candidate cells, is a self-loop or a candidate cell
   * was reached, and false if the search was exhausted.
   */
  private boolean findCellPath(boolean autoRegisterGroups) {
    n resultExporter = context.f();

    // This is the first of the early exits, where the request counts as direct and no cell search
    // is done.
    if (context.getCurrentRequest().c()) {
      return true;
    }
    if (hasDirectPortAccess(context.getCurrentRequest())) {
      return true;
    }
    // A one-element array is used as an out-parameter. collectTargetCells leaves it true only when
    // penalty-free sink cells were found.
    boolean[] disjointTargetCandidates = new boolean[1];
    HashSet sinkObstacles = new HashSet();
    SimpleList targetCandidateCells = collectTargetCells(autoRegisterGroups, disjointTargetCandidates, sinkObstacles);
    if (targetCandidateCells.isEmpty()) {
      return true;
    }
    PartitionCell firstTargetCell = (PartitionCell)targetCandidateCells.getItem(0);
    resultExporter.h(firstTargetCell);
    if (context.getCurrentEdge().isSelfLoop()) {
      return true;
    }
    // This is the single reference cell used for the distance-based queue priority.
    PartitionCell targetPoint = PartitionCell.b(targetCandidateCells);

    IDataMap entranceData = Maps.createHashedDataMap();
    DoubleObjectPriorityQueue openCells = new DoubleObjectPriorityQueue(100, entranceData, entranceData);
    Set targetCandidateKeys = null;
    if (disjointTargetCandidates[0]) {
      // create a set of group keys for the target cells
      targetCandidateKeys = new HashSet();
      for (int i = 0; i < targetCandidateCells.getCount(); ++i) {
        PartitionCell targetCell = (PartitionCell) targetCandidateCells.getItem(i);
        Object groupKey = groupOf(targetCell);
        if (groupKey != null) {
          targetCandidateKeys.add(groupKey); // register
        }
      }
    }
    // The list is reused as the frontier of reached cells. Its first entry becomes the first
    // source cell exported below.
    targetCandidateCells = new SimpleList(); // re-init for re-use
    HashSet visitedCells = new HashSet();
    enqueueBoundaryCells(openCells, targetPoint, visitedCells, targetCandidateCells, autoRegisterGroups);
    if (targetCandidateCells.getCount() == 0) {
      return true;
    }
    PartitionCell firstSourceCell = (PartitionCell) targetCandidateCells.getItem(0);
    resultExporter.e(firstSourceCell);
    // once a cell without penalty was taken from the queue, only cells without penalty are enqueued
    boolean exhaustedSearch = false;
    while (!openCells.isEmpty()) {
      CellEntrance currentEntrance = (CellEntrance) openCells.removeMin();
      PartitionCell current = currentEntrance.getCell();
      if (!exhaustedSearch) {
        exhaustedSearch = !hasPenalty(current);
      }
      if (autoRegisterGroups && context.getPathSearch().b(context, true)) {
        currentEntrance.setEnterDirection(PathSearch.b(currentEntrance.getPreviousEntrance(), current));
        List successors = new ArrayList(targetCandidateCells.getCount());
        for (int i = 0; i < targetCandidateCells.getCount(); ++i) {
          PartitionCell destinationCell = (PartitionCell) targetCandidateCells.getItem(i);
          CellEntrance successorEntrance = new CellEntrance(destinationCell);
          successors.add(successorEntrance);
        }
        context.getPathSearch().b(currentEntrance, null, successors, null, context, null, new int[] { 0 }, searchCounter, true);
      }
      List neighbors = partition.getNeighbors(current);
      for (Iterator neighborIt = neighbors.iterator(); neighborIt.hasNext();) {
        PartitionCell neighbor = (PartitionCell) neighborIt.next();
        // Cells of the starting side are never re-entered. The roles of source and target cells
        // swap with autoRegisterGroups.
        if (autoRegisterGroups ? !context.isSourceCell(neighbor) : !context.isTargetCell(neighbor)) {
          ++searchCounter;
          boolean firstReachable = visitedCells.add(neighbor);
          if (firstReachable) {
            targetCandidateCells.add(neighbor);
            if (sinkObstacles.contains(neighbor)) {
              // target search success
              if (autoRegisterGroups && context.getPathSearch().b(context, true)) {
                CellEntrance sucessorEntrance = new CellEntrance(neighbor);
                sucessorEntrance.setPreviousEntrance(currentEntrance);
                sucessorEntrance.setEnterDirection(PathSearch.b(currentEntrance, sucessorEntrance.getCell()));
                context.getPathSearch().b(sucessorEntrance, null, null, null, context, null, new int[] { 0 }, searchCounter, true);
              }
              return true;
            } else if (targetCandidateKeys != null) {
              Object groupKey = groupOf(neighbor);
              // An ungrouped cell cannot match when target keys exist, and a grouped cell cannot
              // match when there are none. In both cases the neighbor is dropped without being
              // enqueued.
              if (((groupKey == null) && (!targetCandidateKeys.isEmpty())) || ((groupKey != null) && (targetCandidateKeys.isEmpty()))) {
                continue; // no compatible match possible
              }
              if (groupKey != null) {
                if (targetCandidateKeys.contains(groupKey)) {
                  return true; // search ends in a target group
                }
                // A grouped neighbor outside the target groups is not expanded further.
                continue;
              }
            }

            if (!exhaustedSearch || !hasPenalty(neighbor)) {
              CellEntrance neighborEntrance = new CellEntrance(neighbor);
              neighborEntrance.setPreviousEntrance(currentEntrance);
              double distance = cellDistance(targetPoint, neighbor);
              openCells.add(neighborEntrance, distance);
            }
          }
        }
      }
    }
    // The queue ran empty without reaching a sink, so the caller falls back to the search graph.
    return false;
  }

  private void enqueueBoundaryCells(DoubleObjectPriorityQueue openCells, PartitionCell sink, HashSet exploreddNodes, SimpleList frontCells, boolean sinkIsTarget) {
    for (int sourceIndex = 0; sourceIndex < (sinkIsTarget ? context.sourceCellCount() : context.targetCellCount()); ++sourceIndex) {
      PartitionCell sourceCell = sinkIsTarget ? context.getSourceCell(sourceIndex) : context.getTargetCell(sourceIndex);
      List neighbors = partition.getNeighbors(sourceCell);
      for (Iterator neighborIt = neighbors.iterator(); neighborIt.hasNext();) {
        PartitionCell neighbor = (PartitionCell) neighborIt.next();
        boolean isRequestCell = sinkIsTarget ? context.isSourceCell(neighbor) : context.isTargetCell(neighbor);
        if (!exploreddNodes.contains(neighbor) && !isRequestCell) {
          // add all neighbor cells of given cell to consideration
          CellEntrance neighborEntrance = new CellEntrance(neighbor);
          neighborEntrance.setPreviousEntrance(new CellEntrance(sourceCell));
          double distance = cellDistance(sink, neighbor);
          openCells.add(neighborEntrance, distance);
          // Marking the cell here keeps a neighbor that is shared by several starting cells from
          // being enqueued more than once.
          exploreddNodes.add(neighbor); // register
          frontCells.add(neighbor);
        }
      }
    }
  }

  /**
   * Returns the sum of the penalties of the given cell, computing and caching them in cellPenalty if needed.
   */
  private double getCellPenalty(PartitionCell cell, Map<Object, Object> cellPenalty) {
    double[] penalties;
    // Cached null results are not stored as hits, so a penalty-free cell is recomputed on each
    // call. That is cheap because computePenalties registers obstacles only once.
    if (cellPenalty.get(cell) != null)
    {
      penalties = (double[]) cellPenalty.get(cell);
    } else {
      penalties = computePenalties(cell);
      cellPenalty.put(cell, penalties);
    }
    double penalty = 0.0;
    if (penalties != null) {
      for (int i = 0; i < penalties.length; i++) {
        penalty += penalties[i];
      }
    }
    return penalty;
  }

  /**
   * Collects the neighbors of the target cells (of the source cells if autoRegisterGroups is false) that
   * can be entered without penalty. If there are none, the cheapest penalized cells are chosen via shortest
   * paths, their obstacles are recorded and disjointTargetCandidates[0] is set to false.
   */
  private SimpleList collectTargetCells(boolean autoRegisterGroups, boolean[] disjointTargetCandidates, HashSet sinkObstacles) {
    SimpleList resultList = new SimpleList();
    disjointTargetCandidates[0] = true;
    YList allTargetCells = new YList();
    HashSet reachedTargetGroups = new HashSet();
    HashMap sourcePenaltyMap = new HashMap();
    HashSet hasTransition = new HashSet();

    // determine sink
    for (int sinkIndex = 0; sinkIndex < (autoRegisterGroups ? context.targetCellCount() : context.sourceCellCount()); ++sinkIndex) {
      PartitionCell sinkCell = autoRegisterGroups ? context.getTargetCell(sinkIndex) : context.getSourceCell(sinkIndex);
      List neighbors = partition.getNeighbors(sinkCell);
      for (Iterator neighborIt = neighbors.iterator(); neighborIt.hasNext();) {
        PartitionCell neighbor = (PartitionCell) neighborIt.next();
        boolean isRequestCell = autoRegisterGroups ? context.isTargetCell(neighbor) : context.isSourceCell(neighbor);
        if (!sinkObstacles.contains(neighbor) && !isRequestCell) {
          double neighborPenalty = getCellPenalty(neighbor, sourcePenaltyMap);
          boolean inTransition = canTransition(sinkCell, neighbor, !autoRegisterGroups);
          if (inTransition) {
            hasTransition.add(neighbor);
          }
          // A neighbor counts as a boundary cell if it is penalized, or if its port constraints
          // forbid entering it from the sink cell.
          if (neighborPenalty > 0.0 || !inTransition) { // penalized or not enterable: boundary cell
            if (!reachedTargetGroups.contains(neighbor)) {
              allTargetCells.add(neighbor); // consider all boundaries first
              reachedTargetGroups.add(neighbor);
            }
          } else { // penalty-free and enterable
            sinkObstacles.add(neighbor); // exact matches
            resultList.add(neighbor); // return candidates
          }
        }
      }
    }
    if (resultList.isEmpty()) {
      disjointTargetCandidates[0] = false;
      n resultExporter = context.f();
      IDataMap stringPenaltyLookup = Maps.createHashedDataMap();
      INodeMap partitionNodes = Maps.createHashedNodeMap();
      IEdgeMap distances = Maps.createHashedEdgeMap();
      Graph cellGraph = new Graph();
      Node candidateCellNode = buildCellGraph(cellGraph, allTargetCells, stringPenaltyLookup, partitionNodes, distances, sourcePenaltyMap, autoRegisterGroups);
      // Boundary cells are ranked by the cheapest weighted path from the neutral start node. All
      // paths that tie at the best cost are kept.
      double bestPenalty = Double.MAX_VALUE; // determine optimum penalties
      YList acceptedPaths = new YList();

      LayoutGraphHider hider = new LayoutGraphHider(cellGraph);
      for (Iterator boundaryIterator = allTargetCells.iterator(); boundaryIterator.hasNext();) {
        PartitionCell target = (PartitionCell) boundaryIterator.next();
        Node sinkNode = (Node) stringPenaltyLookup.get(target);
        int limit = 16;
        // examine at most 16 paths, hiding the first edge of each examined path
        for (EdgeList connectingPath = ShortestPaths.singleSourceSingleSink(cellGraph, candidateCellNode, sinkNode, true, distances);
             limit-- > 0 && !connectingPath.isEmpty();
             connectingPath = ShortestPaths.singleSourceSingleSink(cellGraph, candidateCellNode, sinkNode, true, distances))
        {
          double pathCost = pathWeight(connectingPath, distances);
          // Entering a boundary cell that allows no valid transition costs the port violation
          // penalty in addition to the path weight.
          if (!hasTransition.contains(target)) { // the boundary cell cannot be entered from the sink
            pathCost += lastPenaltySettings.getPortViolationPenalty();
          }
          if (pathCost < bestPenalty) { // renew optimum
            bestPenalty = pathCost;
            acceptedPaths.clear();
            acceptedPaths.add(connectingPath);
          } else if (pathCost == bestPenalty) { // register
            acceptedPaths.add(connectingPath);
          } else {
            break;
          }
          // Hiding the first edge, which leaves the neutral start node, forces the next search
          // onto a different entry cell. unhideAll restores the graph before the next boundary
          // cell.
          hider.hide(connectingPath.firstEdge());
        }
        hider.unhideAll();
      }
      // collect the cells of the accepted paths and record their penalties and obstacles
      for (Iterator pathIterator = acceptedPaths.iterator(); pathIterator.hasNext();) {
        EdgeList connectingPath = (EdgeList) pathIterator.next();
        for (IEdgeCursor edges = connectingPath.edges(); edges.ok(); edges.next()) {
          Edge traversion = edges.edge();
          PartitionCell sinkCell = (PartitionCell) partitionNodes.get(traversion.target());
          boolean added = sinkObstacles.add(sinkCell);
          if (added) {
            resultList.add(sinkCell);
            double[] penalties = (double[]) sourcePenaltyMap.get(sinkCell);
            if (penalties != null) {
              // The exporter keeps the per-class maximum over all accepted cells. The indices are
              // node, node label and edge label, as set by computePenalties.
              resultExporter.c(Math.max(resultExporter.g(), penalties[0]));
              resultExporter.d(Math.max(resultExporter.b(), penalties[1]));
              resultExporter.b(Math.max(resultExporter.c(), penalties[2]));
            }
            resultExporter.b(sinkCell);
            recordObstacles(resultExporter, sinkCell, false);
          }
        }
      }
    }
    return resultList;
  }

  /**
   * Sum up the edge weights along the path.
   */
  private double pathWeight(EdgeList acceptedPaths, IEdgeMap distances) {
    double pathWeight = 0.0;
    for (IEdgeCursor traversionCursor = acceptedPaths.edges(); traversionCursor.ok(); traversionCursor.next()) {
      Edge traversion = traversionCursor.edge();
      double weight = distances.getDouble(traversion);
      pathWeight += weight;
    }
    return pathWeight;
  }

  /**
   * Builds a graph of the given cells and of all penalized cells reachable from them. Cells next to a
   * penalty-free cell are linked from the returned start node with their own penalty as weight.
   */
  private Node buildCellGraph(Graph cellGraph, List<Object> targetCells, IDataMap stringPenaltyLookup, INodeMap partitionNodes, IEdgeMap localWeights, HashMap cellPenalty, boolean sourceTransition) {
    YList openPartitionCells = new YList();
    for (Iterator exitIterator = targetCells.iterator(); exitIterator.hasNext();) {
      PartitionCell exitCell = (PartitionCell) exitIterator.next();
      Object targetKey = stringPenaltyLookup.get(exitCell);
      if (targetKey == null) {
        // create a node for each new cell
        Node targetNode = cellGraph.createNode();
        stringPenaltyLookup.set(exitCell, targetNode); // associate
        partitionNodes.set(targetNode, exitCell);
        openPartitionCells.add(exitCell);
      }
    }
    // This is the virtual start node. It has an edge into every cell that touches a penalty-free
    // cell, weighted with that cell's own penalty.
    Node neutralGoal = cellGraph.createNode();
    while (!openPartitionCells.isEmpty()) {
      PartitionCell current = (PartitionCell) openPartitionCells.pop();
      Node currentStringNode = (Node) stringPenaltyLookup.get(current);
      boolean hasDirectEdge = false;
      List childs = partition.getNeighbors(current);
      for (Iterator neighborIterator = childs.iterator(); neighborIterator.hasNext();) {
        PartitionCell neighbor = (PartitionCell) neighborIterator.next();
        boolean isRequestCell = sourceTransition ? context.isTargetCell(neighbor) : context.isSourceCell(neighbor);
        if (!isRequestCell) {
          double penaltyLevel = getCellPenalty(neighbor, cellPenalty);
          if (penaltyLevel == 0.0) {
            // Only one start edge is created per cell, however many penalty-free neighbors it has.
            if (!hasDirectEdge) {
              hasDirectEdge = true;
              double selfWeight = getCellPenalty(current, cellPenalty);
              Edge autoTransition = cellGraph.createEdge(neutralGoal, currentStringNode);
              localWeights.setDouble(autoTransition, selfWeight);
            }
          } else {
            Node neighborNode = (Node) stringPenaltyLookup.get(neighbor);
            if (neighborNode == null) {
              neighborNode = cellGraph.createNode();
              stringPenaltyLookup.set(neighbor, neighborNode);
              partitionNodes.set(neighborNode, neighbor);
              openPartitionCells.add(neighbor);
            }

            // link the cells in both directions, weighted only where new obstacles are entered
            if (neighborNode.getEdgeTo(currentStringNode) == null) {
              Edge successorEntrance = cellGraph.createEdge(currentStringNode, neighborNode);
              if (hasDifferentObstacles(current, neighbor)) {
                localWeights.setDouble(successorEntrance, penaltyLevel);
              }
              Edge predecessorEntrance = cellGraph.createEdge(neighborNode, currentStringNode);
              if (hasDifferentObstacles(neighbor, current)) {
                localWeights.setDouble(predecessorEntrance, getCellPenalty(current, cellPenalty));
              }
            }
          }
        }
      }
    }
    return neutralGoal;
  }

  /**
   * Use this method to record the obstacles of the given cell on the given search state object.
   */
  private void recordObstacles(n state, PartitionCell cell, boolean primary) {
    for (Iterator it = partition.getObstacles(cell).iterator(); it.hasNext();) {
      Obstacle obstacle = (Obstacle) it.next();
      Object userData = obstacle.getData();
      // Node obstacles are recorded as the node itself, and label obstacles as their label layout
      // when one is present. primary selects which of the two state methods records them.
      if (userData instanceof Node) {
        if (primary) {
          state.b(userData);
        } else {
          state.d(userData);
        }
      } else {
        if (userData instanceof NodeLabelObstacles.LabelObstacleData) {
          INodeLabelLayout nl = ((NodeLabelObstacles.LabelObstacleData) userData).getLabelLayout();
          if (nl != null) {
            if (primary) {
              state.b(nl);
            } else {
              state.d(nl);
            }
          }
        } else {
          if (userData instanceof EdgeLabelObstacles.EdgeLabelData) {
            IEdgeLabelLayout el = ((EdgeLabelObstacles.EdgeLabelData) userData).getLabelLayout();
            if (el != null) {
              if (primary) {
                state.b(el);
              } else {
                state.d(el);
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns whether transitions between sourceCell and targetCell are possible or not.
   */
  private boolean canTransition(PartitionCell sourceCell, PartitionCell targetCell, boolean sourceCandidates) {
    return context.getCurrentRequest().l().b(PathSearch.c(sourceCell, targetCell), sourceCandidates);
  }

  /**
   * The Manhattan distance between the bounds of cell A and B.
   */
  private static double cellDistance(PartitionCell cellA, PartitionCell cellB) {
    return cellB.getBounds().getManhattanDistance(cellA.getBounds());
  }

  private boolean hasPenalty(PartitionCell x) {
    boolean hasPenalty;
    // A cached but empty set means the cell was examined and had no penalized obstacle.
    if (cellObstacleSets.containsKey(x)) {
      hasPenalty = !((Set) cellObstacleSets.get(x)).isEmpty();
    } else {
      hasPenalty = computePenalties(x) != null;
    }
    return hasPenalty;
  }

  /**
   * Computes the node, node label and edge label crossing penalties of the given cell. If the cell has no
   * entry in cellObstacleSets yet, its penalized obstacles are registered there.
   *
   * @return The penalties or <code>null</code> if the cell has no penalties.
   */
  private double[] computePenalties(PartitionCell cell) {
    double nodePenalty = lastPenaltySettings.getNodeCrossingPenalty();
    double nodeLabelPenalty = lastPenaltySettings.getNodeLabelCrossingPenalty();
    double edgeLabelPenalty = lastPenaltySettings.getEdgeLabelCrossingPenalty();

    // When all three penalties are zero, no cell is ever penalized and nothing is registered, so
    // regions contain penalty-free cells only.
    if (nodePenalty == 0.0 && nodeLabelPenalty == 0.0 && edgeLabelPenalty == 0.0) {
      return null; // shortcut
    }

    Set obstacleRegistry;
    if (!cellObstacleSets.containsKey(cell)) {
      obstacleRegistry = new HashSet();
      cellObstacleSets.put(cell, obstacleRegistry);
    } else {
      // With a null registry, an existing obstacle set is kept unchanged and only the penalty
      // values are recomputed.
      obstacleRegistry = null;
    }

    // examine penalties by obstacle class (node, node label, edge label)
    boolean hasPenalty = false;
    double penalties[] = new double[3];

    Iterable obstacles = partition.getObstacles(cell);
    x graph = configuration.b();
    for (Iterator it = obstacles.iterator(); it.hasNext();) {
      Obstacle obstacle = (Obstacle) it.next();
      Object userData = obstacle.getData();
      // Only nodes for which graph.b is false are considered as node obstacles.
      if (nodePenalty > 0 && userData instanceof Node && !graph.b((Node) userData)) {
        Node node = (Node) userData;

        // group nodes are not treated as obstacles here
        if (!configuration.getGrouping().isGroupNode(node)) {
          // Each slot holds the configured penalty once, no matter how many obstacles of that
          // class lie in the cell. Example: two nodes in one cell still give penalties[0] equal to
          // the node crossing penalty.
          penalties[0] = nodePenalty;
          hasPenalty = true;
          if (obstacleRegistry != null) {
            obstacleRegistry.add(node);
          }
        }
      }
      if (nodeLabelPenalty > 0 && userData instanceof NodeLabelObstacles.LabelObstacleData) {
        penalties[1] = nodeLabelPenalty;
        hasPenalty = true;
        if (obstacleRegistry != null) {
          obstacleRegistry.add(userData);
        }
      }
      if (edgeLabelPenalty > 0 && userData instanceof EdgeLabelObstacles.EdgeLabelData) {
        penalties[2] = edgeLabelPenalty;
        hasPenalty = true;
        if (obstacleRegistry != null) {
          obstacleRegistry.add(userData);
        }
      }
    }

    if (hasPenalty) {
      return penalties;
    }
    return null;
  }
}
