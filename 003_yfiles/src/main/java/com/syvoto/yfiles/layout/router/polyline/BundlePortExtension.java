package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleList;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.Direction;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.NodeHalo;
import com.syvoto.yfiles.layout.PortCandidate;
import com.syvoto.yfiles.layout.PortCandidateSet;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortDirections;
import com.syvoto.yfiles.layout.PortSide;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Extension of the polyline edge router that handles edge bundles.
 */
class BundlePortExtension extends PathSearchExtension {
  private static final double EPSILON = 1.0E-6d;
  private boolean bundlingEnabled;
  private ec currentBundle;
  private Set<Object> processedEntrances;
  private List<Object> pendingEntrances;
  private boolean currentEdgeIsNotLoop;

  @Override
  protected void initialize(PathSearchConfiguration config) {
    super.initialize(config);
    x routeContext = config.b();
    // Bundling state is only created when the context enables it; every other hook returns early
    // otherwise, so these sets stay null.
    if (bundlingEnabled = routeContext.h()) {
      processedEntrances = new HashSet<Object>();
      pendingEntrances = new ArrayList<Object>();
      // assign artificial port candidates for bundles
      for (Object o : routeContext.e()) {
        ec bundle = (ec) o;
        if (bundle.g()) {
          assignBundlePortCandidates(config, routeContext, bundle);
        }
      }
    }
  }

  @Override
  protected void initializeCurrentEdge(PathSearchContext pathSearchContext) {
    if (!bundlingEnabled) {
      return;
    }
    x routeContext = this.getConfiguration().b();

    ec bundle = routeContext.d(pathSearchContext.getCurrentEdge());
    if (bundle == null || !bundle.g()) {
      currentBundle = null;
      return;
    }
    currentEdgeIsNotLoop = !pathSearchContext.getCurrentEdge().isSelfLoop();

    // Entrance sets are rebuilt only when the bundle changes, so consecutive edges of one bundle
    // share the entrances collected so far.
    if (bundle != currentBundle) {
      currentBundle = bundle;
      // clear the entrance handling for this edge
      pendingEntrances.clear();
      processedEntrances.clear();

      if (currentBundle != null) {
        if (currentBundle.i()) {
          // nothing to do
          return;
        }
        // collect the entrances of the already known paths of the bundled edges
        for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          // Only unflipped edges of this same bundle contribute their existing paths as start
          // entrances.
          if (!routeContext.f(edge) && routeContext.d(edge) == bundle) {
            Path path = null;
            if (bundle.f(edge) != null) {
              path = bundle.f(edge);
            } else {
              EdgeInfo edgeInfo = pathSearchContext.getPathSearchResult().getEdgeInfo(edge);
              if (edgeInfo != null) {
                path = edgeInfo.path;
              }
            }
            if (path != null) {
              // Only paths starting at the bundle source are used; their entrances become free
              // starting points for the next edge.
              if (edge.source() == bundle.e()) {
                // this is a source bundle
                List<CellEntrance> entrances = path.b();
                for (int i = 0; i < entrances.size(); ++i) {
                  CellEntrance entrance = entrances.get(i);
                  PartitionCell sourceCell = entrance.getCell();
                  // let this entrance be a start point for the path search
                  entrance.c(false);
                  entrance.setCosts(0);

                  // check whether the entrance is not in the goal cell
                  boolean notInGoalCell = !isNodeInCell(sourceCell, edge.target());
                  // processedEntrances.add is last, so an entrance is recorded only when it passes
                  // the other tests and each one is queued once.
                  if (notInGoalCell && entrance.getEnterInterval() != null && entrance.getPreviousEntrance() != null
                      && processedEntrances.add(entrance))
                  {
                    pendingEntrances.add(entrance);
                  }
                }
              }
            }
          }
        }
      }
    }
  }

  /**
   * Returns true if the partition cell contains the given node.
   */
  private boolean isNodeInCell(PartitionCell cell, Node node) {
    List gn = PartitionCell.b(cell);
    if (gn != null && gn.contains(node)) {
      return true;
    }
    gn = PartitionCell.c(cell);
    return gn != null && gn.contains(node);
  }

  /**
   * Assigns the representative edge of the bundle floating port candidates and removes the port candidates
   * and port constraints of the bundled edges.
   */
  private static void assignBundlePortCandidates(PathSearchConfiguration config, x routeContext,
                                                 ec bundle)
  {
    Edge repr = bundle.f();
    // the representative edge is completely anchorless
    routeContext.b(repr, createAnyDirectionCandidates(), false);

    // remove any previous group or port constraints assigned to the edges
    List candidates = new ArrayList();
    for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      EdgeState epc = config.b(edge);
      // The end at the bundle node (or the source node) is treated as the target side when reading
      // and clearing candidates.
      boolean isTarget = edge.source() == bundle.h() || edge.source() == bundle.e();
      List edgeCandidates = epc.c(isTarget);
      // Only lists with a fixed or directed candidate are worth moving to the representative;
      // floating ones are dropped with the rest.
      if (hasNonFloatingCandidate(edgeCandidates)) {
        // add port candidate so it can be transferred to the representative edge
        candidates.add(edgeCandidates);
      }
      routeContext.b(edge, (Collection)null, isTarget);
      routeContext.b(edge, (PortConstraint)null, isTarget);
    }

    if (!candidates.isEmpty()) {
      // choose the candidate list with the most number of candidates
      Comparators.sort(candidates, new ListSizeComparator());
      // set the port candidates for the representative bundle
      routeContext.b(repr, (Collection)candidates.get(0), true);
    }
  }

  /** Returns true if the given list contains a candidate that is fixed or has a direction. */
  private static boolean hasNonFloatingCandidate(List candidates) {
    if (candidates == null) {
      return false;
    }
    for (Iterator it = candidates.iterator(); it.hasNext(); ) {
      if (!isFloatingCandidate((PortCandidate)it.next())) {
        return true;
      }
    }
    return false;
  }

  private static boolean isFloatingCandidate(PortCandidate candidate) {
    return !candidate.isFixed() && candidate.getDirection().value() == PortDirections.ANY.value();
  }

  @Override
  protected void appendStartEntrances(List<Object> entrances) {
    if (!bundlingEnabled || currentBundle == null) {
      return;
    }
    // Self-loops are never started from shared entrances.
    if (!currentEdgeIsNotLoop) {
      return;
    }

    PathSearchContext context = this.getContext();
    Object target = context.getCurrentRequest().getSource().getData();
    // Only the edge whose source data is the bundle node may start from the pending entrances.
    if (currentBundle.h() != target) {
      // this edge is not a representative
      return;
    }

    boolean isDestinationGroup = context.getCurrentRequest().getDescriptor().isDirectGroupContentEdgeRoutingEnabled();
    // With direct group content routing, only bundles where d() holds use shared entrances.
    if (!currentBundle.d() && isDestinationGroup) {
      return;
    }

    for (Iterator it = pendingEntrances.iterator(); it.hasNext(); ) {
      CellEntrance entrance = (CellEntrance)it.next();
      PartitionCell cell = entrance.getCell();

      boolean isSource = context.isSourceCell(cell);
      boolean isTarget = context.isTargetCell(cell);
      // Entrances in the source or target cell are skipped, except with direct group content
      // routing when only one of the two holds.
      if ((isSource || isTarget) && (!isDestinationGroup || (isSource && isTarget))) {
        // this entrance lies in the source or target cell
        continue;
      }

      entrances.add(entrance);
      // reset the visited flag and the costs of the entrance
      entrance.c(false);
      entrance.setCosts(0);
    }
  }

  @Override
  protected void cleanUp() {
    super.cleanUp();
    currentBundle = null;
    pendingEntrances = null;
    processedEntrances = null;
  }

  /**
   * Clusters the edges in SUB GROUPS of equal allowed entrance cells and entrance directions.
   * Each group with more than one edge is then divided further.
   */
  private void groupEdgesByEntrance(PathSearchContext context, ec bundle) {
    Grid grid = this.getConfiguration().getEdgeRouter().getGrid();
    // create pairs of edges and paths
    List edgePaths = new ArrayList(context.getEdges().size());
    for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      // the edge must have a path in the path search
      Path path = context.getPathSearch().getFinalizedPath(edge);
      if (path == null) {
        path = context.getPathSearchResult().getPath(edge);
      }
      if (path != null) {
        EdgePath edgePath = new EdgePath(edge, path);
        edgePaths.add(edgePath);
      }
    }

    // now compare the entrances and check which edges can be compared to each other
    while (!edgePaths.isEmpty()) {
      // find the groups of edges that allow the same entrance
      List combinedEdges = new ArrayList(edgePaths.size());
      List prefixPaths = new ArrayList(edgePaths.size());
      CellEntrance commonEntrance = null;

      for (int i = 0; i < edgePaths.size(); ++i) {
        EdgePath ep = (EdgePath)edgePaths.get(i);
        CellEntrance entrance = ep.path.getEntrance(0);
        if (commonEntrance == null) {
          // add the common entrance for simple comparison
          commonEntrance = entrance;
          combinedEdges.add(ep);
          // get edge info for the prefixPaths
          EdgeInfo ei = context.getPathSearchResult().getEdgeInfo(ep.edge);
          prefixPaths.add(ei);
        } else {
          // check whether the two entrances point to the same sub path
          if (!commonEntrance.equals(entrance) &&
              (!commonEntrance.getCell().equals(entrance.getCell()) ||
              commonEntrance.getEnterDirection() != entrance.getEnterDirection() ||
              (commonEntrance.getEnterDirection() != null &&
              !commonEntrance.getEnterInterval().hasSameRange(entrance.getEnterInterval())))) {
            // Edges not matching the first entrance stay in edgePaths for a later round.
            continue;
          }
          // so we have a group;
          // add the edge to a group and retrieve the original path
          EdgeInfo ei = context.getPathSearchResult().getEdgeInfo(ep.edge);
          prefixPaths.add(ei);
          combinedEdges.add(ep);
        }
      }

      if (prefixPaths.size() > 1) {
        // divide the group until no more sub groups are created
        YList splitters = new YList();
        splitters.add(new SegmentLine(prefixPaths, 0, grid));
        // Splitters are processed breadth-first; each one either yields sub groups to process or
        // ends its branch.
        while (!splitters.isEmpty()) {
          YList subGroups = ((SegmentLine) splitters.remove(0)).split();
          if (subGroups.size() > 0) {
            splitters.splice(subGroups);
          }
        }
      }

      // Every round removes at least the first edge, so the loop always ends.
      if (combinedEdges.size() == edgePaths.size()) {
        edgePaths.clear();
      } else {
        edgePaths.removeAll(combinedEdges);
        // iterate to find the remaining groups
      }
    }
  }

  @Override
  protected void finalizeEdges(PathSearchContext context) {
    if (!bundlingEnabled) {
      return;
    }
    x routeContext = this.getConfiguration().b();

    Set paths = new HashSet();
    IEdgeCursor ec = context.getEdges();
    while (ec.ok()) {
      Edge e = ec.edge();
      ec bundle = routeContext.d(e);
      if (bundle != null) {
        // paths.add keeps each bundle from being grouped twice when several of its edges are in
        // the batch.
        if (bundle.g() && !bundle.i() && paths.add(bundle)) {
          // group the bundled edges according to their entrances (if the bundle is to be routed)
          groupEdgesByEntrance(context, bundle);
        }
      }
      ec.next();
    }
  }

  @Override
  protected void finalizeCurrentEdge(PathSearchContext context) {
    if (!bundlingEnabled || currentBundle == null) {
      return;
    }

    Edge edge = context.getCurrentEdge();
    Path path = context.getPathSearch().getFinalizedPath(edge);
    if (path == null) {
      // no route
      return;
    }

    // The representative's last entrance direction becomes the preferred port direction of all
    // bundled edges; turning 90 degrees costs one bend penalty.
    if (currentBundle.f() == edge) {
      // remember the port candidates for the bundled edges
      Direction enterDir = path.getEntrance(path.length() - 1).getEnterDirection();
      for (IEdgeCursor ec = currentBundle.j().edges(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // Edges leaving the bundle node get candidates at their source, the others at their
        // target.
        boolean asSource = e.source() == currentBundle.h();
        List candidates = createCandidatesForDirection(e, enterDir);
        EdgePathRequest epd = context.b(e);
        if (asSource) {
          epd.setSourcePortCandidates(candidates);
        } else {
          epd.setTargetPortCandidates(candidates);
        }
      }
      return;
    }

    // register the entrances of this path as start entrances for the other bundled edges
    EdgeLayoutDescriptor descriptor = context.getCurrentEdgeLayoutDescriptor();
    boolean allowDirectGroupContent = descriptor.isDirectGroupContentEdgeRoutingEnabled();
    List<CellEntrance> entrances = path.b();
    for (int i = 0; i < entrances.size(); ++i) {
      CellEntrance entrance = entrances.get(i);
      PartitionCell sourceCell = entrance.getCell();
      // let this entrance be a start point for the path search
      entrance.c(false);
      entrance.setCosts(0);

      // check whether the entrance is not in the goal cell
      boolean isSource = context.isSourceCell(sourceCell);
      boolean isTarget = context.isTargetCell(sourceCell);
      // Entrances in the source or target cell are excluded, unless direct group content routing
      // allows a cell that is only one of the two.
      boolean notInGoalCell = !isSource && !isTarget || allowDirectGroupContent && (!isSource || !isTarget);
      if (notInGoalCell && entrance.getEnterInterval() != null && entrance.getPreviousEntrance() != null &&
          processedEntrances.add(entrance))
      {
        pendingEntrances.add(entrance);
      }
    }
  }

  /**
   * Creates a new list of port candidates for the given enter direction.
   */
  private List createCandidatesForDirection(Edge edge, Direction enterDir) {
    List candidates = new ArrayList();
    double bendPenalty = this.getConfiguration().b().j(edge)
          .getPenaltySettings().getBendPenalty();
    if (enterDir == Direction.UP) {
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.NORTH, 0));
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.EAST, bendPenalty));
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.WEST, bendPenalty));
    }
    if (enterDir == Direction.RIGHT) {
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.EAST, 0));
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.NORTH, bendPenalty));
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.SOUTH, bendPenalty));
    }
    if (enterDir == Direction.DOWN) {
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.SOUTH, 0));
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.EAST, bendPenalty));
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.WEST, bendPenalty));
    }
    if (enterDir == Direction.LEFT) {
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.WEST, 0));
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.NORTH, bendPenalty));
      candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.SOUTH, bendPenalty));
    }
    return candidates;
  }

  private static List createAnyDirectionCandidates() {
    List candidates = new ArrayList();
    candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.ANY, 0));
    return candidates;
  }

  /**
   * Groups the edges at each node by their group ids and creates bundles for the groups that contain
   * at least two edges.
   */
  static final ArrayList buildNodeBundles(LayoutGraph graph, x context, IEdgeMap targetGroupMap) {
    ArrayList bundles = new ArrayList();
    for (Node source : graph.getNodeArray()) {
      List sourceToGroup = new ArrayList();
      HashMap groupToEdges = new HashMap();
      // group ids that are shared by at least two edges
      Set targetGroups = new HashSet();

      // collect the out-edges by their source group id
      for (IEdgeCursor edges = source.getOutEdgeCursor((Edge) null); edges.ok(); edges.next()) {
        Edge e = edges.edge();
        Object edgeGroupKey = context.e(e, true);
        if (edgeGroupKey != null) {
          if (!groupToEdges.containsKey(edgeGroupKey)) {
            groupToEdges.put(edgeGroupKey, new EdgeList());
            // add N(v) to the set of affected groups
            sourceToGroup.add(edgeGroupKey);
          } else {
            // we have at least two edges with the same group id
            targetGroups.add(edgeGroupKey);
          }
          EdgeList l = (EdgeList) groupToEdges.get(edgeGroupKey);
          l.add(e);
        }
      }
      // collect the in-edges by their target group id
      for (IEdgeCursor edges = source.getInEdgeCursor((Edge) null); edges.ok(); edges.next()) {
        Edge e = edges.edge();
        Object edgeGroupKey = context.e(e, false);
        if (edgeGroupKey != null) {
          // A self-loop whose two ends carry the same key was already added as an out-edge, so it
          // only marks the key as shared.
          if (!e.isSelfLoop() || !edgeGroupKey.equals(context.e(e, true))) {
            if (!groupToEdges.containsKey(edgeGroupKey)) {
              groupToEdges.put(edgeGroupKey, new EdgeList());
              // add N(v) to the set of affected groups
              sourceToGroup.add(edgeGroupKey);
            } else {
              // we have at least two edges with the same group id
              targetGroups.add(edgeGroupKey);
            }
            EdgeList l = (EdgeList) groupToEdges.get(edgeGroupKey);
            l.add(e);
          } else {
            // a self-loop with the same group id at both ends was already collected as out-edge
            targetGroups.add(edgeGroupKey);
          }
        }
      }

      // partition the sourceToGroup ids based on the possible existence of bundles
      for (Iterator it = sourceToGroup.iterator(); it.hasNext();) {
        Object groupKey = it.next();

        // ignore group keys with a single edge
        if (!targetGroups.contains(groupKey)) {
          continue;
        }

        EdgeList group = (EdgeList) groupToEdges.get(groupKey);
        EdgeList nodeToGroup = new EdgeList();
        EdgeList nodeToNode = new EdgeList();
        for (IEdgeCursor edges = group.edges(); edges.ok(); edges.next()) {
          Edge edge = edges.edge();
          f mapping = targetGroupMap != null ? (f)targetGroupMap.get(edge) : null;
          // Edges whose target group mapping returns to this node form a separate parallel bundle.
          if (mapping != null && mapping.d() == source) {
            nodeToNode.add(edge);
          } else {
            nodeToGroup.add(edge);
          }
        }

        if (nodeToGroup.size() > 1) {
          // Bundles whose edges are all short get port groups instead of a separate bundle.
          if (isShortBundle(nodeToGroup, graph, context)) {
            // replace the group ids of the edges by port group ids
            for (IEdgeCursor edges = nodeToGroup.edges(); edges.ok(); edges.next()) {
              Edge edge = edges.edge();
              Object gid = context.e(edge, true);
              // Only the ends carrying this group key are rewritten from edge group to port group,
              // end by end.
              if (groupKey.equals(gid)) {
                context.c(edge, null, true);
                context.b(edge, gid, true);
              }
              gid = context.e(edge, false);
              if (groupKey.equals(gid)) {
                context.c(edge, null, false);
                context.b(edge, gid, false);
              }
            }
          } else {
            ec bundle = createBundle(context, source, nodeToGroup, false, false, groupKey);
            if (bundle != null) {
              bundles.add(bundle);
            }
          }
        }

        // create the other parallel edge bundle
        if (nodeToNode.size() > 1) {
          ec bundle = createBundle(context, source, nodeToNode, true, false, groupKey);
          if (bundle != null) {
            bundles.add(bundle);
          }
        }
      }
    }

    if (!bundles.isEmpty()) {
      GroupingSupport groups = new GroupingSupport(graph);

      // keep the bundles that can be kept, reverse the others if they end at their bundle node
      ArrayList newBundles = new ArrayList();
      for (Iterator bit = bundles.iterator(); bit.hasNext();) {
        ec bundle = (ec) bit.next();

        if (!canKeepBundle(bundle, context, groups, graph, targetGroupMap)) {
          // A dropped bundle whose first non-loop edge enters the bundle node gets its edges'
          // descriptors reversed.
          if (isTargetNode(firstNonLoopEdge(bundle), bundle.e())) {
            reverseBundleDescriptors(bundle, context);
          }
        } else {
          newBundles.add(bundle);
        }
      }
      groups.dispose();
      return newBundles;
    }

    return bundles;
  }

  private static Edge firstNonLoopEdge(ec bundle) {
    for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if(!e.isSelfLoop()) {
        return e;
      }
    }
    return bundle.j().firstEdge();
  }

  private static boolean isShortBundle(EdgeList nodeToGroup, LayoutGraph graph, x context) {
    // is the bundle distance less than this threshold?
    double threshold = 150;
    for (IEdgeCursor ec = nodeToGroup.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      double distance = NodeHalo.getHaloBox(graph, edge.source()).getManhattanDistance(NodeHalo.getHaloBox(graph, edge.target()));

      EdgeLayoutDescriptor ld = context.j(edge);
      if (ld != null) {
        distance = distance - ld.getMinimumFirstSegmentLength() - ld.getMinimumLastSegmentLength();
      }
      if (distance > threshold) {
        return false;
      }
    }
    return true;
  }

  private static void reverseBundleDescriptors(ec bundle, x context) {
    // we have to create new descriptors
    for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      EdgeLayoutDescriptor ld = context.j(e).createCopy();
      reverseEdgeDescriptor(e, bundle, ld, context);
      context.c(e, ld);
    }
  }

  private static void reverseEdgeDescriptor(Edge e, ec bundle, EdgeLayoutDescriptor ld,
      x context) {
    // The edge's direction state is switched in the context and both bundle records before the
    // segment lengths are swapped.
    context.l(e);
    bundle.e(e);
    ec secPath = context.b(e);
    if (secPath != null) {
      secPath.e(e);
    }

    EdgeLayoutDescriptor other = context.j(e);
    // The descriptor in the context still holds the old values, so first and last lengths swap
    // across the two descriptors.
    ld.setMinimumLastSegmentLength(other.getMinimumFirstSegmentLength());
    ld.setMinimumFirstSegmentLength(other.getMinimumLastSegmentLength());

    List otherPoints = other.getIntermediateRoutingPoints();
    if (otherPoints != null && !otherPoints.isEmpty()) {
      YList reversePoints = new YList();
      for (Iterator it = otherPoints.iterator(); it.hasNext();) {
        Object next = it.next();
        // addFirst reverses the intermediate points to match the new direction.
        reversePoints.addFirst(next);
      }
      ld.setIntermediateRoutingPoints(reversePoints);
    }
  }

  private static boolean canKeepBundle(ec bundle, x context, GroupingSupport groups,
      LayoutGraph graph, IEdgeMap targetGroupMap) {
    // The bundle is kept outright when d() holds.
    if (bundle.d()) {
      return true;
    }

    // first try a group constraint
    Node bundleNode = bundle.e();
    // For group nodes, one edge whose candidates all fit the group box is enough to keep the
    // bundle.
    if (groups.isGroupNode(bundleNode)) {
      for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
        Edge checkEdge = ec.edge();
        if (allCandidatesFitRectangle(checkEdge, bundleNode, graph.getBoundingBox(bundleNode), context)) {
          return true;
        }
      }
    }

    Edge firstNonLoop = firstNonLoopEdge(bundle);

    boolean bundleAtSource = isSourceNode(firstNonLoop, bundleNode);

    Set<Object> sourcePortGroups = new HashSet<Object>();

    for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (targetGroupMap != null && targetGroupMap.get(edge) != null) {
        return true;
      }

      if (!context.f(edge)) {
        return true;
      }

      // all edges must connect to different opposite nodes
      if (!sourcePortGroups.add(edge.opposite(bundleNode))) {
        return true;
      }

      if (bundleAtSource && !isSourceNode(edge, bundleNode) || !bundleAtSource && !isTargetNode(edge, bundleNode)) {
        // the bundle node is an endnode of the first edge, this one should be an endnode too
        return true;
      }

      if (context.d(edge) != bundle) {
        return true;
      }
    }

    // Only an edge set that passes every test is dropped.
    return false;
  }

  private static boolean allCandidatesFitRectangle(Edge checkEdge, Node bundleNode, YRectangle bundleBox,
      x context) {
    // check whether all port candidates of the edge at the bundle node are valid for the given box
    EdgeState epc = context.h(checkEdge);
    boolean isSource = isSourceNode(checkEdge, bundleNode);
    List candidates = epc.b(isSource);
    // An edge without candidates at the bundle node never fits the box.
    if (candidates == null || candidates.isEmpty()) {
      return false;
    }
    for (Iterator cit = candidates.iterator(); cit.hasNext();) {
      if (!GroupContentPathSearchExtension.isCandidateFree(bundleBox, epc,
          (PortCandidate) cit.next(), isSource)) {
        return false;
      }
    }
    return true;
  }

  private static boolean isSourceNode(Edge e, Node node){
    return e.source() == node;
  }

  private static boolean isTargetNode(Edge e, Node node){
    return e.target() == node;
  }

  private static byte getPortSideBetween(YPoint p1, YPoint p2) {
    // Ties go to the vertical sides; with equal offsets the result is SOUTH or NORTH.
    if(Math.abs(p1.getY() - p2.getY()) < Math.abs(p1.getX() - p2.getX())) {
      return p1.getX() < p2.getX() ? (byte) PortSide.EAST.value() : (byte) PortSide.WEST.value();
    }
    return p1.getY() < p2.getY() ? (byte) PortSide.SOUTH.value() : (byte) PortSide.NORTH.value();
  }

  /**
   * Maps the nodes to the groups of their incident edges that share a port group identifier.
   * Only groups with at least two edges are kept.
   */
  static final HashMap collectNodeEdgeGroups(LayoutGraph graph, x context) {
    Node[] nodes = graph.getNodeArray();
    // maps nodes to lists of groups
    HashMap node2groups = new HashMap();

    for (int i = 0; i < nodes.length; ++i) {
      Node node = nodes[i];
      List neighborhood = new ArrayList();
      // the affected groups for this node
      HashMap groups = new HashMap();
      Set partnerSet = new HashSet();

      // collect the out-edges by their source port group id
      for (IEdgeCursor edges = node.getOutEdgeCursor((Edge) null); edges.ok(); edges.next()) {
        Edge e = edges.edge();
        Object edgeGroupKey = context.f(e, true);
        if (edgeGroupKey != null) {
          if (!groups.containsKey(edgeGroupKey)) {
            EdgeGroup bundle = new EdgeGroup(edgeGroupKey);
            groups.put(edgeGroupKey, bundle);
            // add N(v) to the set of affected groups
            neighborhood.add(bundle);
          } else {
            // we have at least two edges with the same group id
            partnerSet.add(edgeGroupKey);
          }
          ((EdgeGroup)groups.get(edgeGroupKey)).edges.add(e);
        }
      }
      // collect the in-edges by their target port group id
      for (IEdgeCursor edges = node.getInEdgeCursor((Edge) null); edges.ok(); edges.next()) {
        Edge e = edges.edge();
        Object edgeGroupKey = context.f(e, false);
        if (edgeGroupKey != null) {
          if (!e.isSelfLoop() || !edgeGroupKey.equals(context.f(e, true))) {
            if (!groups.containsKey(edgeGroupKey)) {
              EdgeGroup bundle = new EdgeGroup(edgeGroupKey);
              groups.put(edgeGroupKey, bundle);
              // add N(v) to the set of affected groups
              neighborhood.add(bundle);
            } else {
              // we have at least two edges with the same group id
              partnerSet.add(edgeGroupKey);
            }
            ((EdgeGroup)groups.get(edgeGroupKey)).edges.add(e);
          } else {
            // a self-loop with the same port group id at both ends was already collected as out-edge
            partnerSet.add(edgeGroupKey);
          }
        }
      }

      // partition the neighborhood based on the possible existence of bundles
      for (Iterator git = neighborhood.iterator(); git.hasNext();) {
        EdgeGroup bundle = (EdgeGroup) git.next();
        // remove groups with a single edge
        if (partnerSet.contains(bundle.key)) {
          continue;
        }
        // Groups whose key was seen once are removed here, so only shared keys remain.
        git.remove();
      }
      if (!neighborhood.isEmpty()) {
        node2groups.put(node, neighborhood);
      }
    }

    return node2groups;
  }

  /**
   * Assigns artificial port candidates to edge endpoints.
   */
  static final void assignNodePortCandidates(LayoutGraph graph, EdgeRouter edgeRouter,
                                             x context, IEdgeMap targetGroupMap,
                                             HashMap node2Groups, ArrayList bundles)
  {
    if (node2Groups.isEmpty()) {
      return;
    }
    IDataProvider node_pc_map = graph.getDataProvider(PortCandidateSet.NODE_PORT_CANDIDATE_SET_DPKEY);
    s portCandidateFactory = new s(edgeRouter, node_pc_map);
    for (INodeCursor sources = graph.getNodeCursor(); sources.ok(); sources.next()) {
      Node source = sources.node();
      ArrayList groups = (ArrayList) node2Groups.get(source);
      if (groups == null) {
        continue;
      }
      // for each relevant group, try to create a common port candidate
      for (Iterator bit = groups.iterator(); bit.hasNext();) {
        EdgeGroup edgeSet = (EdgeGroup) bit.next();
        Object groupKey = edgeSet.key;

        EdgeList group = edgeSet.edges;
        // Null means no candidate fits the whole group, and the edges are split into bundles
        // instead.
        PortCandidate pc = portCandidateFactory.b(group, source, graph, context, groupKey);
        if (pc != null) {
          Collection bundlePcs = new YList();
          bundlePcs.add(pc);

          // assign the new port candidate set for source and target endpoint
          for (IEdgeCursor ec = group.edges(); ec.ok(); ec.next()) {
            Edge groupEdge = ec.edge();
            // Only edges flagged by f receive the shared candidate.
            if (context.f(groupEdge)) {
              boolean isGroupSource = groupEdge.source() == source
                  && groupKey.equals(context.f(groupEdge, true));
              // remove any port constraint that is set for the edge endpoint
              context.b(groupEdge, (PortConstraint) null, isGroupSource);
              context.b(groupEdge, bundlePcs, isGroupSource);
              // A self-loop with this key at both ends gets the candidate at its target too.
              if (isGroupSource && groupEdge.target() == source
                  && groupKey.equals(context.f(groupEdge, false))) {
                context.b(groupEdge, (PortConstraint) null, isGroupSource);
                context.b(groupEdge, bundlePcs, false);
              }
            }
          }
        } else {
          // no common port candidate
          // create bundles that partition the grouped edges
          EdgeList sourceToTarget = new EdgeList();
          EdgeList sourceToTargetGroup = new EdgeList();
          for (IEdgeCursor edges = group.edges(); edges.ok(); edges.next()) {
            Edge tail = edges.edge();
            f mapping = targetGroupMap != null ? (f) targetGroupMap.get(tail) : null;
            if (mapping != null && mapping.d() == source) {
              sourceToTargetGroup.add(tail);
            } else {
              sourceToTarget.add(tail);
            }
          }

          // only bundles with more than one edge are kept
          ec first = createBundle(context, source, sourceToTarget, false, true, groupKey);
          // Bundles with a single edge are not kept, although createBundle has already registered
          // them.
          if (first != null && sourceToTarget.size()>1) {
            bundles.add(first);
          }
          ec second = createBundle(context, source, sourceToTargetGroup, true, true, groupKey);
          if (second != null && sourceToTargetGroup.size()>1) {
            bundles.add(second);
          }
        }
      }
    }
  }

  /**
   * Routes the bundled edges before path search.
   */
  static final void routeBundles(LayoutGraph graph, GroupingSupport groups,
                                 EdgeRouter edgeRouter, x context,
                                 IEdgeMap targetGroupMap, ArrayList bundles) {
    if (bundles.isEmpty()) {
      return;
    }
    d planner = new d(graph, groups, edgeRouter);
    for (Iterator bit  = bundles.iterator(); bit.hasNext();) {
      ec group = (ec) bit.next();
      rerouteBundle(graph, edgeRouter, context, group, planner, targetGroupMap);
    }
    // The planner finishes after all bundles are rerouted.
    planner.b(graph);
  }

  /**
   * Creates a new bundle for the given set of nodes and edges. If none of the edges is flipped,
   * <strong>null</strong> is returned.
   *
   * @param context The combined configuration for this graph.
   * @param source The common endpoint for the list of edges.
   * @param edges The non-trivial bundle set of edges.
   * @param isParallel Whether the bundle contains all parallel edges.
   * @param comp Whether this bundle stems from port group ids.
   * @param groupKey The identifier of the bundle group.
   * @return A new bundle or <strong>null</strong>.
   */
  private static ec createBundle(x context, Node source, EdgeList edges,
                                 boolean isParallel, boolean comp, Object groupKey) {
    if (edges.isEmpty()) {
      return null;
    }

    // check if we have flipped edges
    boolean hasFlip = false;

    for (IEdgeCursor edgeCursor = edges.edges(); edgeCursor.ok(); edgeCursor.next()) {
      Edge edge = edgeCursor.edge();
      if (context.f(edge)) {
        hasFlip = true;
        break;
      }
    }

    // Bundles are built only when at least one edge is flipped and then registered with the
    // context.
    if (hasFlip) {
      ec collection = new ec(source, edges, isParallel, comp, groupKey, context);
      context.b(collection);
      return collection;
    }
    return null;
  }

  private static EdgeList collectNonFlippedEdges(ec group, x context) {
    EdgeList allowedEdges = new EdgeList();
    for (IEdgeCursor edges = group.j().edges(); edges.ok(); edges.next()) {
      Edge item = edges.edge();
      if (context.f(item)) {
        // flipped edges are skipped
        continue;
      }
      allowedEdges.add(item);
    }
    return allowedEdges;
  }

  /**
   * Computes a new path for the given bundle. The bundled edges are connected to a new bundle node
   * that is linked to the bundle's source node by a new bundle edge.
   * <p><strong>Note:</strong> After this method completes, the method {@link #mergeBundleNodes(LayoutGraph, x)}
   * must be invoked to cleanup the temporary bundle objects.</p>
   *
   * @param graph The layout graph to reroute the bundles
   * @param edgeRouter The current edge router.
   * @param context The current extended edge descriptor map.
   * @param group The group data of this bundle.
   */
  private static void rerouteBundle(LayoutGraph graph, EdgeRouter edgeRouter, x context,
                                    ec group, d planner, IEdgeMap targetGroupMap) {
    // Returns when no edge is flipped, since there is nothing to redirect over a chain node.
    EdgeList allowedEdges = collectNonFlippedEdges(group, context);
    if (allowedEdges.size() == group.j().size()) {
      return;
    }

    // reuse the dynamic obstacle partition if possible
    IObstaclePartition part = edgeRouter.getPartition().getPartition();
    DynamicObstacleDecomposition dynamics = part instanceof DynamicObstacleDecomposition ? (DynamicObstacleDecomposition) part : null;

    Node source = group.e();
    // the minimum length assigned to the first segment of this bundle
    double minFirstSegment = 0;
    // The chain edge must honour the largest minimum segment length among the flipped edges at the
    // bundle end, first or last depending on which end touches it.
    for (IEdgeCursor ec = group.j().edges(); ec.ok(); ec.next()) {
      Edge flipEdge = ec.edge();
      if (!context.f(flipEdge)) {
        continue;
      }
      EdgeLayoutDescriptor ld = context.j(flipEdge);

      if (group.d(flipEdge)) {
        minFirstSegment = Math.max(minFirstSegment, ld.getMinimumFirstSegmentLength());
      }
      if (group.b(flipEdge)) {
        minFirstSegment = Math.max(minFirstSegment, ld.getMinimumLastSegmentLength());
      }
    }

    // compute the chain node positions along the routes
    int direction = PortDirections.ANY.value();
    // contains the chain nodes inserted afterwards
    List routingPoints;

    if (!allowedEdges.isEmpty()) {
      // some of the bundled edges are not flipped, use their routes
      routingPoints = new ArrayList();
      List bundleRoute = collectPathPoints(group, new GraphPathSource(graph, context));
      YRectangle innerBox = computeBundleRectangle(group, graph, targetGroupMap);

      // Falls back to a short stub toward the closest edge when the common route has no inner
      // bend, its first segment is too short, or the edges end in target groups.
      if (bundleRoute.size() <= 2 || firstSegmentLength(bundleRoute) < minFirstSegment || innerBox != null) {
        double minDistance = Double.MAX_VALUE;
        // find the closest point of one of the bundled edges and return its port side
        for (IEdgeCursor ec = allowedEdges.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          // use the routing points of the input graph
          YList parent = graph.getPathList(edge);
          // points[0] is the point nearest the bundle node because toPointArray orders points
          // outward from the bundle.
          YPoint[] points = toPointArray(edge, group, parent);
          // clamp the selected bundle point to the group border
          YPoint bundleSide = clampToRectangle(points[1], innerBox);
          double testDist = YPoint.distance(points[0], bundleSide);

          if (testDist < minDistance) {
            minDistance = testDist;
            routingPoints.clear();
            routingPoints.add(points[0]);
            // With an inner group box the chain node goes halfway to the clamped point, keeping it
            // off the group border.
            if (points.length > 2 && innerBox == null) {
              routingPoints.add(bundleSide);
            } else {
              routingPoints.add(YPoint.midPoint(points[0], bundleSide));
            }
            direction = getPortSideBetween(points[0], bundleSide);
          }
        }
      } else {
        // take at most the first four points of the bundle route
        int max = Math.min(4, bundleRoute.size() - 1);
        double space = 100;
        // size the box of this group node by the space
        YRectangle nodeBox = graph.getBoundingBox(source);
        YRectangle expanded = new YRectangle(nodeBox.getX() - space,nodeBox.getY() - space,
            nodeBox.getWidth() + 2 * space,nodeBox.getHeight() + 2 * space);
        for (Iterator pit = bundleRoute.iterator(); routingPoints.size() < max && pit.hasNext();) {
          YPoint next = (YPoint) pit.next();
          // Once two points are taken, a point more than 100 from the source box ends the prefix;
          // it will become the chain node.
          if (routingPoints.size() >= 2 && !expanded.contains(next)) {
            // last point is bundle node
            break;
          }
          routingPoints.add(next);
        }
      }
    } else {
      // all bundled edges are flipped, use the common prefix of their intermediate routing points
      routingPoints = collectPathPoints(group, new ConfigPathSource(context));
    }

    YPoint bundlePort;
    YPoint lastPort = null;
    if (routingPoints.isEmpty()) {
      // let the planner compute the location of the bundle node
      bundlePort = planner.c(group, graph, context, minFirstSegment);
    } else {
      // trim the routing points of the edges and remove the last point (will be the chain node)
      trimRoutingPoints(context, group, routingPoints);
      // The last routing point becomes the chain node location and is no longer a routing point of
      // the chain edge.
      lastPort = (YPoint) routingPoints.remove(routingPoints.size() - 1);
      bundlePort = lastPort;
    }

    // add the chain bundle node
    Node routeNode = context.b(bundlePort);
    // The chain node is registered with the planner and the obstacle partition before any edge is
    // attached to it.
    planner.b(routeNode, graph, dynamics);

    // keep a reference to the chain node for its removal after edge routing
    group.b(routeNode);
    double segLength = firstSegmentLength(routingPoints);

    // assign direction
    List candidates = new YList();
    candidates.add(PortCandidate.createCandidate(0, 0, PortDirections.fromOrdinal(direction), 0));

    for (IEdgeCursor ec = group.j().edges(); ec.ok(); ec.next()) {
      Edge flip = ec.edge();

      if (context.f(flip)) {
        // get the descriptor of this bended edge
        EdgeLayoutDescriptor oldDescriptor = context.j(flip);
        EdgeLayoutDescriptor descr = oldDescriptor.createCopy();
        // set the inner minimum first/last segment distance
        if (group.d(flip)) {
          // okay this is a bundle edge so direct it over the bundle node
          graph.changeEdge(flip, routeNode, flip.target());

          double minLength = 0;
          if (!allowedEdges.isEmpty()) {
            // reduce this length by the length of the first bundle segment
            minLength = Math.max(0, oldDescriptor.getMinimumFirstSegmentLength() - segLength);
          }
          descr.setMinimumFirstSegmentLength(minLength);
          // set the port candidates for source port
          if (minLength > 0) {
            context.b(flip, candidates, true);
          }

          // A self-loop can touch the bundle node with both ends, so the target end is redirected
          // to the chain node as well.
          boolean bundleEnd = group.b(flip);
          if (bundleEnd) {
            graph.changeEdge(flip, flip.source(), routeNode);
            minLength = 0;
            if (!allowedEdges.isEmpty()) {
              minLength = Math.max(0, oldDescriptor.getMinimumLastSegmentLength() - segLength);
            }
            descr.setMinimumLastSegmentLength(minLength);
            if (minLength > 0) {
              // set the port candidates for target port
              context.b(flip, candidates, false);
            }
          }
        } else {
          // just connect the edge to the bundle node
          graph.changeEdge(flip, flip.source(), routeNode);
          double minLength = 0;
          if (!allowedEdges.isEmpty()) {
            minLength = Math.max(0, oldDescriptor.getMinimumLastSegmentLength() - segLength);
          }
          // Edges whose bundle is this group get their descriptor reversed, so the old
          // last-segment limit now belongs to the first segment at the chain node.
          if (context.d(flip) == group) {
            // reverse also the other property of the edge for this bundle
            reverseEdgeDescriptor(flip, group, descr, context);
            descr.setMinimumFirstSegmentLength(minLength);
            if (minLength > 0) {
              // flip this candidate to start
              context.b(flip, candidates, true);
            }
          } else {
            descr.setMinimumLastSegmentLength(minLength);
            if (minLength > 0) {
              // flip this candidate to the regular target
              context.b(flip, candidates, false);
            }
          }
        }
        context.c(flip, descr);
      }
    }

    // finally add the new chain bundle edge from the source node to the bundle node
    Edge bundleEdge = context.c(source, routeNode);
    // When every edge is flipped the chain edge has no input route and is flagged for routing;
    // otherwise it keeps the shared prefix as a fixed path.
    if (allowedEdges.isEmpty()) {
      context.c(bundleEdge, true);
    } else {
      context.c(bundleEdge, false);
      // copy the routing points and add the center of the chain node as path of the bundle edge
      YList path = new YList(routingPoints);
      path.add(graph.getCenter(routeNode));
      graph.setPath(bundleEdge, path);
    }

    group.c(bundleEdge);

    context.c(bundleEdge, group);

    if (allowedEdges.isEmpty()) {
      // new descriptor
      EdgeLayoutDescriptor ld = edgeRouter.getEdgeLayoutDescriptor(group.j().firstEdge()).createCopy();
      ld.setMinimumFirstSegmentLength(minFirstSegment);
      ld.setDirectGroupContentEdgeRoutingEnabled(group.d());

      // Bends on the chain edge cost 10 and short first/last segments half that.
      double penalty = 10;
      ld.getPenaltySettings().setBendPenalty(penalty);
      ld.getPenaltySettings().setMinimumFirstLastSegmentLengthPenalty(0.5 * penalty);

      // Without routing points the chain edge is limited to a monotonic path in both directions.
      if (routingPoints.isEmpty()) {
        ld.setIntermediateRoutingPoints(null);
        // restrict the path
        ld.setMonotonicPathRestriction(MonotonicPathRestriction.BOTH);
      } else {
        ld.setIntermediateRoutingPoints(routingPoints);
      }

      context.c(bundleEdge, ld);

      // Moves the target-group mapping from the bundled edges to the chain edge, so only the chain
      // edge enters the source group directly.
      if (group.d()) {
        targetGroupMap.set(bundleEdge, new f(source));
        for (IEdgeCursor ec = group.j().edges(); ec.ok(); ec.next()) {
          targetGroupMap.set(ec.edge(), null);
        }
      }
    }
  }

  /**
   * Needs two points; shorter lists give length 0 so the subtraction of segment lengths below has
   * nothing to remove.
   */
  private static double firstSegmentLength(List routingPoints) {
    if (routingPoints.size() < 2) {
      return 0;
    }
    return YPoint.distance((YPoint) routingPoints.get(0), (YPoint) routingPoints.get(1));
  }

  /**
   * Moves a point outside the rectangle to its nearest border point axis by axis; a null rectangle
   * leaves the point unchanged.
   */
  private static YPoint clampToRectangle(YPoint point, YRectangle rect) {
    if (rect == null || rect.contains(point)) {
      return point;
    }
    double x = point.getX(), y = point.getY();
    double nx = x;
    if (x < rect.getX()) {
      nx = rect.getX();
    } else if (x > rect.getX() + rect.getWidth()) {
      nx = rect.getX() + rect.getWidth();
    }
    double ny = y;
    if (y < rect.getY()) {
      ny = rect.getY();
    } else if (y > rect.getY() + rect.getHeight()) {
      ny = rect.getY() + rect.getHeight();
    }
    return new YPoint(nx, ny);
  }

  private static YInsets getGroupInsets(Node groupNode, LayoutGraph graph) {
    IDataProvider insetsProvider = graph.getDataProvider(GroupingKeys.GROUP_NODE_INSETS_DPKEY);
    if (insetsProvider == null) {
      return null;
    }
    return (YInsets) insetsProvider.get(groupNode);
  }

  private static YRectangle getGroupInnerBox(Node groupNode, LayoutGraph graph) {
    YRectangle innerBox = graph.getBoundingBox(groupNode);
    YInsets insets = getGroupInsets(groupNode, graph);
    if (insets == null) {
      return innerBox;
    }
    // Shrinks the bounding box by the group insets; with width 100 and left/right insets 10 and 20
    // the inner width is 70.
    return new YRectangle(innerBox.x + insets.left, innerBox.y + insets.top,
        innerBox.width - insets.left - insets.right,
        innerBox.height - insets.top - insets.bottom);
  }

  private static YRectangle computeBundleRectangle(ec bundle, LayoutGraph graph, IDataProvider targetGroupMap) {
    if (bundle.d() || targetGroupMap == null) {
      return null;
    }
    // intersect the inner boxes of the target groups of the bundled edges
    double maxx = -Double.MAX_VALUE, minx = Double.MAX_VALUE, maxy = -Double.MAX_VALUE, miny = Double.MAX_VALUE;
    for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();

      f map = (f) targetGroupMap.get(e);
      if (map != null) {
        YRectangle r = getGroupInnerBox(map.d(), graph);
        maxx = Math.max(maxx, r.getX());
        maxy = Math.max(maxy, r.getY());
        minx = Math.min(minx, r.getX() + r.getWidth());
        miny = Math.min(miny, r.getY() + r.getHeight());
      }
    }
    // maxx is only raised above its start value when at least one edge has a target group mapping,
    // so null means no mapped edge.
    if (maxx > -Double.MAX_VALUE) {
      return new YRectangle(maxx, maxy, minx - maxx, miny - maxy);
    }
    return null;
  }

  /**
   * Must run before the last routing point is removed, because the prefix length it skips still
   * includes the point that becomes the chain node.
   */
  private static void trimRoutingPoints(x context, ec bundle, List routingPoints) {
    EdgeList edges = bundle.j();
    int i = 0;
    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next(), ++i) {
      Edge triple = ec.edge();
      if (context.f(triple)) {
        EdgeLayoutDescriptor descriptor = context.j(triple);
        List itr = descriptor.getIntermediateRoutingPoints();
        if (itr != null && !itr.isEmpty()) {
          // keep only the points after the common bundle points
          YPoint[] points = toPointArray(triple, bundle, itr);
          List yList = new ArrayList();
          if (triple.source() == bundle.e()) {
            // For edges starting at the bundle source, the first routingPoints.size() points are
            // the shared prefix and only the later ones are kept.
            for (int j = routingPoints.size(); j < points.length; j++) {
              yList.add(points[j]);
            }
          } else {
            // Edges ending at the bundle source hold their points in reverse, so the kept tail is
            // written back in the edge's own order.
            for (int j = points.length - 1; j >= routingPoints.size(); --j) {
              yList.add(points[j]);
            }
          }

          EdgeLayoutDescriptor layoutDescriptor = descriptor.createCopy();
          layoutDescriptor.setIntermediateRoutingPoints(yList);
          context.c(triple, layoutDescriptor);
        }
      }
    }
  }

  private static List<Object> collectPathPoints(ec bundle, PathPointSource context) {
    List<Object> routePoints = new ArrayList<Object>();
    // collect the common prefix of the routing points of the routable edges
    for (IEdgeCursor ec = bundle.j().edges(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (!context.isRoutable(e)) {
        continue;
      }
      List path = context.getRoutingPoints(e);
      // One routable edge without points makes the common prefix undefined, so the result is empty
      // rather than a partial prefix.
      if (path == null || path.isEmpty()) {
        // if the path is undefined for one edge, it is undefined for the current bundle group
        routePoints.clear();
        break;
      }
      YPoint[] points = toPointArray(e, bundle, path);
      if (routePoints.isEmpty()) {
        // set points
        for (int i = 0; i < points.length; ++i) {
          routePoints.add(points[i]);
        }
      } else {
        // cut the common prefix at the first point that differs
        for (int i = 0; i < routePoints.size(); ++i) {
          YPoint p = (YPoint) routePoints.get(i);
          if (p == null) {
            break;
          }
          // A shorter path ends the common prefix too: once i passes its last index the sequence
          // counts as different and the rest of the prefix is cut.
          boolean equalPathSequence = i <= points.length - 1 && pointsEqual(p, points[i]);
          if (!equalPathSequence) {
            // Marks the cut tail with null instead of removing it, so the loop bound stays valid
            // and later edges can only shorten the prefix further.
            for (int j = i; j < routePoints.size(); ++j) {
              routePoints.set(j, null);
            }
            break;
          }
        }
      }

      if (routePoints.isEmpty()) {
        continue;
      }
      // A null at index 0 means no point is shared by all routable edges, so the whole prefix is
      // dropped and the search stops early.
      if (routePoints.get(0) == null) {
        // no common path
        routePoints.clear();
        break;
      }
    }

    // Strips the null markers left by the cut, leaving only the common prefix in bundle order.
    if (!routePoints.isEmpty()) {
      // remove these null points from the collection
      for (Iterator it = routePoints.iterator(); it.hasNext();) {
        if (it.next() == null) {
          it.remove();
        }
      }
    }
    return routePoints;
  }

  /**
   * Converts the list of routing points to an array of points in bundle coordinates.
   * The points are reversed for edges that do not start at the bundle node.
   *
   * @param edge The current bundle edge
   * @param bundle The current bundle information
   * @param itr The list of intermediate points.
   * @return A new array of these points.
   */
  private static YPoint[] toPointArray(Edge edge, ec bundle, List itr) {
    YPoint[] points = new YPoint[itr.size()];
    boolean startAtBundle = bundle.d(edge);
    // if the edge does not start at the bundle, then we have to reverse the list of points
    int index = startAtBundle ? 0 : itr.size() - 1;
    // Fills the array from the far end when the edge does not start at the bundle, so index 0 is
    // always the point nearest the bundle node; for three points the targets are 2, 1, 0.
    for (Iterator pit = itr.iterator(); pit.hasNext(); index += (startAtBundle ? 1 : -1)) {
      YPoint p = (YPoint) pit.next();
      points[index] = p;
    }
    return points;
  }

  private static boolean pointsEqual(YPoint p1, YPoint p2) {
    return Math.abs(p1.getX() - p2.getX()) < EPSILON && Math.abs(p1.getY() - p2.getY()) < EPSILON;
  }

  /**
   * Reconnects the edges of each routable bundle from its bundle node to the bundle's source node,
   * merging their routes with the route of the representative edge, and removes the bundle node.
   * @param graph The layout graph.
   * @param context The context that holds the bundles.
   */
  static final void mergeBundleNodes(LayoutGraph graph, x context) {
    if (!context.h()) {
      return;
    }
    for (Iterator it = context.e().iterator(); it.hasNext();) {
      ec bundle = (ec) it.next();
      if (!bundle.g()) {
        continue;
      }

      Node source = bundle.e();
      Node bundleNode = bundle.h();
      Edge repr = bundle.f();
      YList reprRoute = graph.getPathList(repr);

      // replace each of the bundle node edges by the respective source or target edge
      EdgeList incidentEdges = new EdgeList(bundleNode.getEdgeCursor());
      for (IEdgeCursor ec = incidentEdges.edges(); ec.ok(); ec.next()) {
        Edge tail = ec.edge();

        // The representative edge is skipped; its route is merged into the others instead.
        if (tail == repr) {
          // we have the bundle-bundle node edge so just continue
          continue;
        }

        // merge the representative route with the bundle edge route set
        YList route = graph.getPathList(tail);
        // Edges leaving the bundle node get the representative route in front; edges entering it
        // get the route reversed at the end, so each path runs from its new endpoint at the
        // source.
        boolean isSource = tail.source() == bundleNode;
        if (isSource) {
          // prepend the representative route and connect the edge to the bundle source
          YList mergedRoute = new YList(reprRoute);
          mergedRoute.splice(route);
          graph.changeEdge(tail, source, tail.target());
          graph.setPath(tail, mergedRoute);
        } else {
          // append the reversed representative route and connect the edge to the bundle source
          graph.changeEdge(tail, tail.source(), source);
          // Walks the representative route backward from its last cell so the appended points lead
          // back to the source.
          ListCell lc = reprRoute.lastCell();
          while (lc != null) {
            route.add(lc.getInfo());
            lc = lc.pred();
          }
          graph.setPath(tail, route);
        }
      }
      // finally remove the bundle node that is now detached from the graph
      graph.removeNode(bundleNode);
    }
  }

  /**
   * The edges at a node that share a group key.
   */
  private static class EdgeGroup {
    Object key;
    EdgeList edges;

    EdgeGroup(Object groupKey) {
      key = groupKey;
      edges = new EdgeList();
    }
  }

  /**
   * Orders lists by descending size.
   */
  private static class ListSizeComparator implements Comparator<Object> {
    @Override
    public int compare(Object o1, Object o2) {
      List first = (List) o1;
      List second = (List) o2;
      // Negated so larger lists sort first.
      return - Comparators.compare(first.size(), second.size());
    }
  }

  private static class EdgePath {
    Edge edge;
    Path path;

    EdgePath(Edge edge, Path path) {
      this.edge = edge;
      this.path = path;
    }
  }

  private interface PathPointSource {
    List<Object> getRoutingPoints(Edge currentEdge);
    boolean isRoutable(Edge currentEdge);
  }

  private static class GraphPathSource implements PathPointSource {
    private final LayoutGraph graph;
    private final x configuration;

    GraphPathSource(LayoutGraph graph, x configuration) {
      this.graph = graph;
      this.configuration = configuration;
    }

    @Override
    public List<Object> getRoutingPoints(Edge currentEdge) {
      return graph.getPathList(currentEdge);
    }

    @Override
    public boolean isRoutable(Edge currentEdge) {
      // flipped edges are ignored
      return !configuration.f(currentEdge);
    }
  }

  private static class ConfigPathSource implements PathPointSource {
    private final x configuration;

    ConfigPathSource(x configuration) {
      this.configuration = configuration;
    }

    @Override
    public List<Object> getRoutingPoints(Edge currentEdge) {
      EdgeLayoutDescriptor descriptor = configuration.j(currentEdge);
      return descriptor==null ? null : descriptor.getIntermediateRoutingPoints();
    }

    @Override
    public boolean isRoutable(Edge currentEdge) {
      // all edges are routable here
      return true;
    }
  }
}
