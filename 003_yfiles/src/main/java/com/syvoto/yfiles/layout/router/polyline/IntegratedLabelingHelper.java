package com.syvoto.yfiles.layout.router.polyline;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.ILineSegmentCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IPlaneObject;
import com.syvoto.yfiles.algorithms.IntersectionAlgorithm;
import com.syvoto.yfiles.algorithms.LineSegment;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.NodePriorityQueue;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YOrientedRectangle;
import com.syvoto.yfiles.algorithms.YPoint;
import com.syvoto.yfiles.algorithms.YPointPath;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.IEdgeLabelLayout;
import com.syvoto.yfiles.layout.IEdgeLayout;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.INodeLabelLayout;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.labeling.GenericLabeling;
import com.syvoto.yfiles.layout.labeling.OptimizationStrategy;
import com.syvoto.yfiles.layout.router.AutoScopeInfo;
import com.syvoto.yfiles.layout.router.Scope;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Helper class for the integrated labeling extension.
 */
class IntegratedLabelingHelper {
  private IntegratedLabelingHelper() {
  }

  private static final Object ytfTestDpKey = "IntegratedLabelingPostprocessing.YTF_TEST_DPKEY";
  /**
   * Data provider key for the affected labels of the labeling layout algorithm.
   */
  private static final Object labelingDpKey = "IntegratedLabelingPostprocessing.LABELING_KEY";

  /**
   * Applies the labeling postprocessing step.
   */
  static final void applyIntegratedLabeling(LayoutGraph graph, EdgeRouter router) {
    final EdgeRouter labelingRouter;
    final HashSet routableEdges;
    final HashSet passLabelling = new HashSet();
    EdgeList edgeList;
    YList list3;
    GroupingSupport gs;
    INodeCursor nc;

    labelingRouter = createLabelingRouterCopy(router);
    labelingRouter.setScope(Scope.ROUTE_AFFECTED_EDGES);
    {
      routableEdges = collectRoutableEdges(graph, router);
      passLabelling.addAll(routableEdges);
      final GenericLabeling labeling = createLabelingLayout(router);

      /*
       * Initial placement of the labels
       */
      runLabelingPass(graph, router, labeling, routableEdges, passLabelling);

      /*
       * If there is time left, collect the conflicts of the placed labels with the other graph elements.
       */
      if(router.getRemainingTime() > 0) {
        list3 = new YList();

        gs = new GroupingSupport(graph);
        for(nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          final Node n = nc.node();
          list3.add(new PlaneObjectEntry(graph.getBoundingBox(n), n, null));

          // Node labels join the obstacles only when the labeling router considers them.
          if(labelingRouter.isNodeLabelConsiderationEnabled()) {
            INodeLabelLayout[] labels = graph.getNodeLabelLayout(n);
            if(labels != null) {
              INodeLayout owner = graph.getNodeLayout(n);
              for(int i = 0; i < labels.length; i++) {
                YOrientedRectangle box = createNodeLabelBox(labels[i], owner);
                list3.add(new PlaneObjectEntry(box.getBoundingBox(), n, box));
              }
            }
          }
        }
        /*
         * Bus edges, direct group content edges and edges whose label crossings are not more
         * expensive than bends are added to the edges that keep their labels.
         */
        passLabelling.addAll(collectGroupEdges(graph, gs, labelingRouter));

        for(final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge edge = ec.edge();
          final boolean rerouted = passLabelling.contains(edge);
          final AutoScopeInfo info = router.t(edge);
          final ArrayList edgeToRoute;
          {
            int i = 0;
            edgeToRoute = (info != null) ? info.getSegmentsToRoute() : null;
            for(ILineSegmentCursor sc = graph.getPath(edge).lineSegments(); sc.ok(); sc.next(), i++) {
              // A segment is fixed when its edge keeps its labels or when its index is not among
              // the segments to route. Fixed segments never send their edge to rerouting.
              list3.add(new PlaneObjectEntry(sc.lineSegment(), edge,
                                             rerouted ||
                                             (!rerouted && info != null && edgeToRoute != null && !edgeToRoute.contains(Integer.valueOf(i))),
                                             null));
            }
          }
          IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);

          if(labels == null) continue;
          final IEdgeLayout edgeLayout = graph.getEdgeLayout(edge);
          final INodeLayout sourceLayout = graph.getNodeLayout(edge.source());
          final INodeLayout targetLayout = graph.getNodeLayout(edge.target());

          for(int i = 0; i < labels.length; i++) {
            final IEdgeLabelLayout labelLayout = labels[i];
            final YOrientedRectangle box;
            box = EdgeLabelObstacles.getLabelBox(labelLayout, edgeLayout, sourceLayout, targetLayout);
            /*
             * Disallow edge overlaps for those labels near the selected segments as these will be routed to anyhow.
             */
            boolean preventEdgeOverlaps = rerouted || (info != null && !info.isLabelAtSelectedSegment(i));
            // A fixed label entry weighs 0 in a conflict and is skipped against nodes and node
            // labels.
            list3.add(new PlaneObjectEntry(box.getBoundingBox(), edge, preventEdgeOverlaps, box));
          }
        }
        // collect the conflicts of the plane objects
        final IntersectionCollector collector = new IntersectionCollector(graph, gs);
        IntersectionAlgorithm.intersect(list3, collector);
        // Disposed only after intersect, because the collector queries the grouping while
        // intersections are reported.
        gs.dispose();

        // the edges whose labels must be moved anyway
        edgeList = collector.getEdgesToRoute();

        for(final IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
          final Edge edge = ec.edge();
          if(!passLabelling.contains(edge) && hasEdgeLabels(edge, graph)) {
            // label crossings of this edge are much more expensive than bends
            EdgeLayoutDescriptor desc = labelingRouter.getEdgeLayoutDescriptor(edge);

            final PenaltySettings ps = desc.getPenaltySettings();
            // Such edges are rerouted even without a conflict. Example: a bend penalty of 1 and a
            // crossing penalty of 11 exceed the factor of 10.
            if(ps.getEdgeLabelCrossingPenalty() > 10.0 * ps.getBendPenalty()) {
              edgeList.add(edge);
            }
          }
        }

        List c = collector.getConflicts();
        // select an independent set in the conflict graph
        INodeMap map = Maps.createHashedNodeMap();
        INodeMap map2 = Maps.createHashedNodeMap();
        Graph g = buildConflictGraph(c, edgeList, map, graph, map2);
        // Isolated nodes are always selected, so every edge without a conflict keeps its labels.
        // The only exception is an edge from edgeList, whose node was already removed.
        Set co = collectNodeValues(g, map, map2);
        passLabelling.addAll(co);
        // A second routing run happens only when some edge has lost its labels.
        if(passLabelling.size() < graph.edgeCount()) {
          IEdgeMap old = Maps.createHashedEdgeMap();
          Rectangle2D lab = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor());
          // Width plus height of the node bounds normalizes path length in the penalty. Example:
          // bounds of 600 by 400 give 1000.
          final double labs = lab.getWidth() + lab.getHeight();
          {
            Set nodesToHelp = new HashSet();
            EdgeList filteredEdgeList = new EdgeList();
            for(IEdgeCursor ecr = graph.getEdgeCursor(); ecr.ok(); ecr.next()) {
              final Edge edge = ecr.edge();
              if(!passLabelling.contains(edge)) {
                filteredEdgeList.add(edge);
                // The penalty before rerouting is stored for the comparison after applyLayout.
                old.setDouble(edge, computeEdgeRoutingPenalty(edge, graph, labelingRouter, labs));
                nodesToHelp.add(edge.source());
                nodesToHelp.add(edge.target());
              }
            }
            edgeList = filteredEdgeList;
            // unlabeled edges at the end nodes of rerouted edges are rerouted as well
            for(INodeCursor ncr = graph.getNodeCursor(); ncr.ok(); ncr.next()) {
              Node n = ncr.node();
              if(nodesToHelp.contains(n)) {
                for(final IEdgeCursor ecr = n.getEdgeCursor(); ecr.ok(); ecr.next()) {
                  Edge e = ecr.edge();
                  // Unlabeled edges at the ends of rerouted edges are rerouted as well, unless the
                  // original scope left them out of routing.
                  if(!hasEdgeLabels(e, graph) && passLabelling.contains(e) && !routableEdges.contains(e)) {
                    passLabelling.remove(e);
                    edgeList.add(e);
                    old.setDouble(e, computeEdgeRoutingPenalty(e, graph, labelingRouter, labs));
                  }
                }
              }
            }
          }
          final String edgesNotRerouted = "internalRouter#selectedEdges";
          // The provider holds passLabelling itself rather than a copy. Edges added to that set
          // later stop being affected edges for the second applyLayout run. It must stay
          // registered until both runs are done.
          graph.addDataProvider(edgesNotRerouted, new UnselectedEdgeProvider(passLabelling));
          labelingRouter.integratedLabelingActive = true;
          labelingRouter.setAffectedEdgesDpKey(edgesNotRerouted);
          /*
           * Perform leftover edge layout
           */
          restoreEdgePaths(graph, router, edgeList, passLabelling);
          labelingRouter.applyLayout(graph);

          /*
           * Compare the new penalties with the old ones to decide whether the reroutes are worth it.
           */
          long left = router.getRemainingTime();
          final Set dropped;
          if(left > 0) {
            // With time left, dropped is a separate copy, so rejected edges added to it stay out
            // of passLabelling and are restored and rerouted below. Without time left, dropped is
            // the same set as passLabelling, so markUnroutedEdges marks every edge outside
            // passLabelling.
            dropped = new HashSet(passLabelling);
          } else {
            dropped = passLabelling;
          }
          boolean doDropping = false;
          if(left > 0) { // if we have no time left, we anyhow cannot afford a second integrated labeling
            for(IEdgeCursor ecr = edgeList.edges(); ecr.ok(); ecr.next()) {
              final Edge e = ecr.edge();
              IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(e);
              // Edges without labels keep their new route.
              if(labels == null || labels.length <= 0) {
                passLabelling.add(e);
                continue;
              }

              EdgeLayoutDescriptor desc = labelingRouter.getEdgeLayoutDescriptor(e);
              final PenaltySettings ps = desc.getPenaltySettings();
              double calcDiff = computeEdgeRoutingPenalty(e, graph, labelingRouter, labs) - old.getDouble(e);
              // A reroute is kept only if its bend and length penalty grew by at most one edge
              // label crossing. Example: old 6.2 and new 12.5 give a difference of 6.3, which
              // drops the edge when the crossing penalty is 5.
              if(calcDiff > ps.getEdgeLabelCrossingPenalty()) {
                doDropping = true;
                dropped.add(e);
              } else {
                passLabelling.add(e);
              }
            }
          }
          if(doDropping) {
            /*
             * Route the remaining edges again with fixed labels and place the labels again
             */
            labelingRouter.setIntegratedEdgeLabelingEnabled(false);
            labelingRouter.setEdgeLabelConsiderationEnabled(true);
            labelingRouter.setMaximumDuration(left);

            // Only dropped edges lie outside passLabelling now, so only they are restored and
            // rerouted.
            restoreEdgePaths(graph, router, edgeList, passLabelling);

            labelingRouter.applyLayout(graph);

            labeling.setOptimizationStrategy(OptimizationStrategy.BALANCED);
            labeling.setMaximumDuration(Math.max(0, router.getRemainingTime()));
            // Labels are placed again only for the edges rerouted in this second run.
            IntegratedLabelingHelper.runLabelingPass(graph, router, labeling, routableEdges, passLabelling);
          }
          graph.removeDataProvider(edgesNotRerouted);

          /*
           * Mark unrouted edges
           */
          markUnroutedEdges(graph, dropped);
        }
      }
    }
  }

  final static void runLabelingPass(LayoutGraph graph, EdgeRouter router, GenericLabeling labeling, HashSet routableEdges, HashSet passLabelling) {
    {
      // The key matches the affected-labels key that createLabelingLayout sets. A passed labeling
      // configured with another key would not see this provider.
      graph.addDataProvider(labelingDpKey, new LabelPlacementDataProvider(graph, passLabelling, routableEdges, router));
    }
    if(labeling == null) {
      labeling = createLabelingLayout(router);
    }
    labeling.applyLayout(graph);
    /*
     * Remove temporary data provider
     */
    graph.removeDataProvider(labelingDpKey);
  }

  private static GenericLabeling createLabelingLayout(EdgeRouter router) {
    GenericLabeling labeling;
    labeling = new GenericLabeling();
    labeling.setAffectedLabelsDpKey(labelingDpKey);
    labeling.setOptimizationStrategy(OptimizationStrategy.PREFERRED_PLACEMENT);
    labeling.setLabelOverlapsReducingEnabled(false);
    labeling.setEdgeOverlapsRemovalEnabled(false);
    labeling.setNodeOverlapsRemovalEnabled(false);
    labeling.setNodeLabelPlacementEnabled(false);
    labeling.setEdgeLabelPlacementEnabled(true);
    // Math.max turns a negative remainder into 0.
    labeling.setMaximumDuration(Math.max(0, router.getRemainingTime()));
    labeling.setDeterministicModeEnabled(true);
    return labeling;
  }

  private static void restoreEdgePaths(LayoutGraph graph,
                                       EdgeRouter router,
                                       EdgeList edgeLayoutOrder,
                                       HashSet passLabelling) {
    for(IEdgeCursor ec = edgeLayoutOrder.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if(passLabelling.contains(edge)) continue;
      final AutoScopeInfo info = router.t(edge);
      // Edges routed as a whole, or without segment information, keep their current path.
      if(info == null || info.isWholeEdgeSelectedForRouting() || info.getSegmentsToRoute() == null) continue;
      IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
      YOrientedRectangle[] labelBoxes = new YOrientedRectangle[labels.length];
      for(int i = 0; i < labels.length; ++i) {
        final IEdgeLabelLayout labelLayout = labels[i];
        if(!info.isLabelAtSelectedSegment(i)) {
          labelBoxes[i] = labelLayout.getLabelModel().getLabelPlacement(labelLayout.getOrientedBox().getSize(), graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target()), labelLayout.getModelParameter());
        }
      }
      // Label boxes are taken on the current path before it is replaced, then turned back into
      // model parameters on the original path. This keeps labels away from the selected segments
      // at the same place.
      graph.setPath(edge, info.getOriginalPath());
      for(int i = 0; i < labels.length; ++i) {
        final IEdgeLabelLayout labelLayout = labels[i];
        YOrientedRectangle labelBox = labelBoxes[i];
        if(labelBox != null) {
          labelLayout.setModelParameter(labelLayout.getLabelModel().createModelParameter(labelBox, graph.getEdgeLayout(edge), graph.getNodeLayout(edge.source()), graph.getNodeLayout(edge.target())));
          labelLayout.getOrientedBox().adoptValues(labelBox);
        }
      }
    }
  }

  /**
   * Checks whether the given label should be placed on the given edge.
   * The information whether that label should be placed is stored in the
   * passed routing information.
   *
   * @param graph      the graph
   * @param info       the routing information of the label's edge
   * @param labelLayout the label layout
   */
  private static boolean isLabelToBePlaced(LayoutGraph graph, AutoScopeInfo info, IEdgeLabelLayout labelLayout) {
    if(info == null) {
      return false;
    }
    int labelIndex = getLabelIndexOnEdge(graph, labelLayout);
    return info.isLabelShouldBePlaced(labelIndex);
  }

  /**
   * Returns the index of the passed label in relation to the passed edge's label list.
   */
  private static int getLabelIndexOnEdge(LayoutGraph graph, IEdgeLabelLayout labelLayout) {
    // Compared by identity. A label missing from its owner's list causes an IllegalStateException.
    final IEdgeLabelLayout[] labels_edge = graph.getEdgeLabelLayout(graph.getOwner(labelLayout));
    for(int j = 0; j < labels_edge.length; j++)
      if(labels_edge[j] == labelLayout)
        return j;
    throw new IllegalStateException("Label does not belong to edge");
  }

  /**
   * Returns whether there are edge labels placed for the given edge.
   */
  private static boolean hasEdgeLabels(Edge edge, LayoutGraph graph) {
    final IEdgeLabelLayout[] labels = graph.getEdgeLabelLayout(edge);
    return labels != null && labels.length > 0;
  }

  /**
   * Computes the bend and length penalty of the current path of the given edge.
   */
  private static double computeEdgeRoutingPenalty(Edge edge,
                                                  LayoutGraph graph,
                                                  EdgeRouter router,
                                                  double normalizationFactor) {
    EdgeLayoutDescriptor desc = router.getEdgeLayoutDescriptor(edge);

    PenaltySettings penaltySettings = desc.getPenaltySettings();
    YPointPath path = graph.getPath(edge);

    double length = path.calculateLength();

    // Example: a bend penalty of 3, three axis-parallel segments, a length penalty of 1, a length
    // of 200 and a factor of 1000 give 3 * 2 + 200 / 1000 = 6.2.
    return penaltySettings.getBendPenalty() * countBendSegments(path) + penaltySettings.getEdgeLengthPenalty() * length / normalizationFactor;
  }

  /**
   * Returns the number of axis-parallel segments of the path minus one.
   */
  private static int countBendSegments(YPointPath path) {
    int result = 0;
    for(ILineSegmentCursor slc = path.lineSegments(); slc.ok(); slc.next()) {
      LineSegment ls = slc.lineSegment();
      if(ls.isVertical() || ls.isHorizontal())
        ++result;
    }
    // Diagonal segments are not counted. A path without any axis-parallel segment yields -1.
    return result - 1;
  }

  /**
   * Returns the set of edges that are not affected by the routing.
   */
  private static HashSet collectRoutableEdges(LayoutGraph graph, EdgeRouter router) {
    HashSet result = new HashSet();
    IDataProvider affectedDP = graph.getDataProvider(router.getAffectedEdgesDpKey());
    // With ROUTE_AFFECTED_EDGES and no registered provider, every edge is returned. Any other
    // scope yields an empty set.
    if(router.getScope().value() == Scope.ROUTE_AFFECTED_EDGES.value()) {
      // collect the edges that are not marked for routing
      for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if(affectedDP != null && affectedDP.getBool(e)) {
          continue;
        }
        result.add(e);
      }
    } else if(router.getScope().value() == Scope.ROUTE_EDGES_AT_AFFECTED_NODES.value()) {
      IDataProvider affectedNodesDP = graph.getDataProvider(router.getAffectedNodesDpKey());
      for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        // An edge is left out as soon as either of its end nodes is affected.
        if(!(affectedNodesDP != null && (affectedNodesDP.getBool(e.source()) || affectedNodesDP.getBool(e.target())))) {
          result.add(e);
        }
      }
    }
    return result;
  }

  /**
   * Returns whether the passed dp has a value != null for the passed edge.
   */
  private static boolean hasProviderValue(Edge key, IDataProvider dp) {
    return dp != null && dp.get(key) != null;
  }

  /**
   * Returns the set of bus edges, direct group content edges and edges whose
   * edge label crossing penalty is not greater than their bend penalty.
   */
  private static Set collectGroupEdges(LayoutGraph graph, GroupingSupport gs, EdgeRouter router) {
    IDataProvider bd = graph.getDataProvider(EdgeRouter.BUS_DESCRIPTOR_DPKEY);
    Set result = new HashSet();
    for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      EdgeLayoutDescriptor desc = router.getEdgeLayoutDescriptor(e);
      // Any non-null bus descriptor marks a bus edge.
      if(hasProviderValue(e, bd) ||
              (desc.isDirectGroupContentEdgeRoutingEnabled() && isInSameGroup(e, gs))) {
        result.add(e);
        continue;
      }
      PenaltySettings penaltySettings = desc.getPenaltySettings();
      if(penaltySettings.getEdgeLabelCrossingPenalty() <= penaltySettings.getBendPenalty())
        result.add(e);
    }
    return result;
  }

  /**
   * Create an edge router with the same settings as the passed one but a
   * constant edge layout descriptor (a copy of the default descriptor of the passed
   * router instance).
   */
  private static EdgeRouter createLabelingRouterCopy(EdgeRouter router) {
    // FixedDescriptorRouter returns this copy as its default descriptor.
    EdgeLayoutDescriptor copy = router.getDefaultEdgeLayoutDescriptor().createCopy();
    EdgeRouter labelingRouter = new FixedDescriptorRouter(copy);
    labelingRouter.setEdgeLabelConsiderationEnabled(router.isEdgeLabelConsiderationEnabled());
    labelingRouter.setIntegratedEdgeLabelingEnabled(router.isIntegratedEdgeLabelingEnabled());
    labelingRouter.setNodeLabelConsiderationEnabled(router.isNodeLabelConsiderationEnabled());
    labelingRouter.setEdgeComparator(router.getEdgeComparator());
    labelingRouter.setGrid(router.getGrid());
    labelingRouter.setIgnoringInnerNodeLabelsEnabled(router.isIgnoringInnerNodeLabelsEnabled());
    labelingRouter.setReroutingEnabled(router.isReroutingEnabled());
    labelingRouter.setMinimumNodeToEdgeDistance(router.getMinimumNodeToEdgeDistance());
    labelingRouter.setAffectedEdgesDpKey(router.getAffectedEdgesDpKey());
    labelingRouter.setAffectedNodesDpKey(router.getAffectedNodesDpKey());
    labelingRouter.setMaximumDuration(Math.max(0, router.getRemainingTime()));
    labelingRouter.g(new RouterEdgeDataProvider(router));
    return labelingRouter;
  }

  private static YOrientedRectangle createNodeLabelBox(INodeLabelLayout labelLayout, INodeLayout nodeLayout) {
    YOrientedRectangle ownerBox = labelLayout.getOrientedBox();

    YOrientedRectangle box = labelLayout.getLabelModel().getLabelPlacement(ownerBox.getSize(), nodeLayout, labelLayout.getModelParameter());

    return box;
  }

  /**
   * Returns the values of the given provider for the nodes of the independent set
   * selected by priority.
   *
   * @param g   the graph
   * @param ned the node values
   * @param fix the node priorities
   * @return a set of objects
   */
  private static Set collectNodeValues(Graph g, IDataProvider ned, IDataProvider fix) {
    Set result = new HashSet();
    NodeList sorted = orderNodesByPriority(g, fix);
    for(INodeCursor nc = sorted.nodes(); nc.ok(); nc.next()) {
      Object value = ned.get(nc.node());
      result.add(value);
    }
    return result;
  }

  /**
   * Greedily selects an independent set of the graph, always taking the node with the
   * minimum priority next.
   */
  private static NodeList orderNodesByPriority(Graph g, IDataProvider priority) {
    final NodeList result = new NodeList();

    /* Node structures */
    final NodePriorityQueue nodePQ = new NodePriorityQueue(g);

    /* Fill priority queue */
    for(INodeCursor nc = g.getNodeCursor(); nc.ok(); nc.next()) {
      Node n = nc.node();
      // Priority is degree plus the largest conflict weight. Edges whose conflicting entries were
      // fixed (weight 0) are taken before edges hit through a plain segment (10000). Example:
      // degree 2 and weight 100 give 102.
      nodePQ.add(n, n.degree() + priority.getInt(n));
    }

    final INodeMap visited = Maps.createIndexNodeMap(new boolean[g.nodeCount()]);

    /* Do we have a next node? */
    while(!nodePQ.isEmpty()) {
      /* Node with minimum priority */
      Node v = nodePQ.removeMin();
      result.add(v);

      visited.setBool(v, true);

      /* Update priority of the unselected neighbours of unselected neighbours */
      for(INodeCursor nc = v.getNeighborCursor(); nc.ok(); nc.next()) {
        Node vNeighbour = nc.node();

        if(!visited.getBool(vNeighbour)) {
          for(INodeCursor nc1 = vNeighbour.getNeighborCursor(); nc1.ok(); nc1.next()) {
            Node unselNode = nc1.node();
            if(visited.getBool(unselNode)) continue;

            /* Update priority of unselected neighbour node */
            int pri = nodePQ.getPriority(unselNode) - 1;
            nodePQ.decreasePriority(unselNode, pri);
          }
        }
      }
      /*
       * The neighbours of v cannot be selected anymore
       */
      for(INodeCursor nc2 = v.getNeighborCursor(); nc2.ok(); nc2.next()) {
        Node x = nc2.node();
        boolean visisted = visited.getBool(x);
        if(!visisted) {
          nodePQ.remove(x);
          visited.setBool(x, true);
        }
      }
    }
    return result;
  }

  /**
   * Builds the conflict graph for edge weight assignment.
   */
  private static Graph buildConflictGraph(List conflictList,
                                          EdgeList sortedFarthestMISUnstableCuts,
                                          INodeMap e2n,
                                          LayoutGraph l,
                                          INodeMap n2e) {
    IEdgeMap edgeToNode = Maps.createHashedEdgeMap();
    Graph g = new Graph();
    // set conflict nodes up
    for(IEdgeCursor edgeCursor = l.getEdgeCursor(); edgeCursor.ok(); edgeCursor.next()) {
      final Edge edge = edgeCursor.edge();
      Node n = g.createNode();
      edgeToNode.set(edge, n);
      e2n.set(n, edge);
    }
    for(Iterator it = conflictList.iterator(); it.hasNext();) {
      ConflictPair conf = (ConflictPair) it.next();
      /* For each edge the nodes are created, thus both are guaranteed to be not null */
      Node n1 = (Node) edgeToNode.get(conf.getFirstOwner());
      int weight = conf.getFirstWeight();

      // A node keeps the largest weight among all conflicts it takes part in.
      if(weight > n2e.getInt(n1)) n2e.setInt(n1, weight);

      Node n2 = (Node) edgeToNode.get(conf.getSecondOwner());
      weight = conf.getSecondWeight();

      if(weight > n2e.getInt(n2)) n2e.setInt(n2, weight);
      // there should only be one edge between the adjacent nodes
      if(n1.getEdge(n2) == null) {
        g.createEdge(n1, n2);
      }
    }
    // remove the nodes of the edges in the given list
    for(IEdgeCursor edgeCursor = sortedFarthestMISUnstableCuts.edges(); edgeCursor.ok(); edgeCursor.next()) {
      final Edge edge = edgeCursor.edge();
      Node n = (Node) edgeToNode.get(edge);
      // edgesToRoute can list one edge several times. Clearing the mapping makes later duplicates
      // skip the removal.
      if(n != null)
      {
        g.removeNode(n);
        edgeToNode.set(edge, null);
      }
    }
    return g;
  }

  /**
   * Checks whether one end node of the given edge is a group node that contains the other end node.
   */
  private static boolean isInSameGroup(Edge e, GroupingSupport gs) {
    Node source = e.source();
    Node target = e.target();
    if(gs.isGroupNode(source) && isAncestorNode(target, source, gs)) {
      return true;
    }
    if(gs.isGroupNode(target)) {
      return isAncestorNode(source, target, gs);
    }
    return false;
  }

  /**
   * @param child    the child
   * @param ancestor the ancestor node
   * @return true if the ancestor is the child itself or one of its ancestors.
   */
  private static boolean isAncestorNode(Node child, Node ancestor, GroupingSupport gs) {
    // The walk starts at the child itself, so an edge whose ends are the same group node also
    // counts.
    for(Node p = child; p != null; p = gs.getParent(p)) {
      if(p == ancestor) {
        return true;
      }
    }
    return false;
  }

  /**
   * Marks all edges not contained in the given set, if a data acceptor is registered for the test key.
   */
  private static void markUnroutedEdges(LayoutGraph graph, Set passLabelling) {
    IDataProvider routedDP = graph.getDataProvider(ytfTestDpKey);
    // Edges are marked only when the registered provider also accepts values.
    if(routedDP instanceof IDataAcceptor) {
      IDataAcceptor acceptor = (IDataAcceptor) routedDP;
      for(IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if(!passLabelling.contains(e)) {
          acceptor.setBool(e, true);
        }
      }
    }
  }

  final static boolean intersectsRectangle(YOrientedRectangle or, YRectangle rect) {
    return YOrientedRectangle.intersects(or, rect, 0);
  }

  final static boolean overlapsRotated(YOrientedRectangle or, YOrientedRectangle target) {
    // Identical boxes count as overlapping without any further test.
    if(or.equals(target)) return true;
    // The copy is 1e-6 smaller on each side, so two boxes that only touch along a side or at a
    // corner do not count as overlapping. Example: two 10 by 5 boxes placed side by side.
    YOrientedRectangle copyOwner = new YOrientedRectangle(0, 0, or.getWidth() - 2e-6, or.getHeight()
                                                                                     - 2e-6, or.getUpX(), or.getUpY());
    copyOwner.setCenter(or.getCenter());
    YPoint[] ownerPoints = YOrientedRectangle.calcPoints(copyOwner);
    YPoint[] edgeLabelPoints = YOrientedRectangle.calcPoints(target);
    /*
     * The rectangles overlap if one of them is contained in the other
     * or if a side of the target intersects the slightly shrunk copy.
     */
    if(!containsAllPoints(copyOwner, edgeLabelPoints) &&
       !containsAllPoints(target, ownerPoints)) {
      if(!YOrientedRectangle.intersects(copyOwner, edgeLabelPoints[0], edgeLabelPoints[1], 0) &&
         !YOrientedRectangle.intersects(copyOwner, edgeLabelPoints[1], edgeLabelPoints[2], 0) &&
         !YOrientedRectangle.intersects(copyOwner, edgeLabelPoints[2], edgeLabelPoints[3], 0) &&
         !YOrientedRectangle.intersects(copyOwner, edgeLabelPoints[3], edgeLabelPoints[0], 0)) {
        return false;
      }
    }
    return true;
  }

  /**
   * Returns whether all four given corner points lie within the given rectangle.
   */
  private static boolean containsAllPoints(YOrientedRectangle or, YPoint edgeLabelPoints[]) {
    return (YOrientedRectangle.contains(or, edgeLabelPoints[0],
                                        0) &&
            YOrientedRectangle.contains(or, edgeLabelPoints[1],
                                        0) &&
            YOrientedRectangle.contains(or, edgeLabelPoints[2],
                                        0)
            && YOrientedRectangle.contains(or, edgeLabelPoints[3], 0));
  }

  /**
   * Extension to set the edge layout descriptor for all edges.
   */
  private static class FixedDescriptorRouter extends EdgeRouter {
    private final EdgeLayoutDescriptor descriptor;

    FixedDescriptorRouter(EdgeLayoutDescriptor descriptor) {
      super((ILayoutAlgorithm) null);
      this.descriptor = descriptor;
    }

    @Override
    public EdgeLayoutDescriptor getDefaultEdgeLayoutDescriptor() {
      return descriptor;
    }
  }

  /**
   * A plane object of a node, node label, edge segment or edge label together with its owner.
   */
  private static class PlaneObjectEntry implements IPlaneObject {
    private final static byte EDGE_SEGMENT_KIND = 0x00;
    private final static byte NODE_KIND = 0x01;
    private final static byte EDGE_PLAIN_KIND = 0x02;
    private final static byte NODE_LABEL_KIND = 0x03;
    /**
     * The entry wraps an IPlaneObject.
     */
    private final IPlaneObject planeObject;
    private final Object owner;
    private final boolean fixed;
    private final byte kind;
    private YOrientedRectangle rectangle;

    PlaneObjectEntry(IPlaneObject eo, Node node, YOrientedRectangle rect) {
      planeObject = eo;
      owner = node;
      fixed = false;
      kind = (rect != null) ? NODE_LABEL_KIND : NODE_KIND;
      rectangle = rect;
    }

    PlaneObjectEntry(IPlaneObject eo, Edge edge, boolean fixed, YOrientedRectangle rect) {
      planeObject = eo;
      owner = edge;
      this.fixed = fixed;
      // A label entry carries its box and reports isEdgeSegment. A path segment has no box and
      // reports isEdgePlain. The collector relies on this mapping.
      kind = (rect != null) ? EDGE_SEGMENT_KIND : EDGE_PLAIN_KIND;
      rectangle = rect;
    }

    @Override
    public YRectangle getBoundingBox() {
      return planeObject.getBoundingBox();
    }

    public YOrientedRectangle getRectangle() {
      return rectangle;
    }

    boolean isNode() {
      return kind == NODE_KIND;
    }

    boolean isNodeLabel() {
      return kind == NODE_LABEL_KIND;
    }

    boolean isEdgeSegment() {
      return kind == EDGE_SEGMENT_KIND;
    }

    boolean isEdgePlain() {
      return kind == EDGE_PLAIN_KIND;
    }

    boolean isFixed() {
      return fixed;
    }

    Object getOwner() {
      return owner;
    }
  }

  /**
   * Collects the edges whose labels must be moved and the conflicts between edges.
   */
  private static class IntersectionCollector implements IntersectionAlgorithm.IIntersectionHandler {
    private final EdgeList edgesToRoute;
    private final List<Object> conflicts;
    private final IDataProvider sourceGroupProvider;
    private final IDataProvider targetGroupProvider;
    private final GroupingSupport groupingSupport;
    private final HashMap descendantCache;

    IntersectionCollector(LayoutGraph graph, GroupingSupport gs) {
      sourceGroupProvider = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
      targetGroupProvider = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
      groupingSupport = gs;
      descendantCache = new HashMap();
      conflicts = new ArrayList<>();
      edgesToRoute = new EdgeList();
    }

    EdgeList getEdgesToRoute() {
      return edgesToRoute;
    }

    List<Object> getConflicts() {
      return conflicts;
    }

    @Override
    public void checkIntersection(Object key, Object value) {
      PlaneObjectEntry objectA = (PlaneObjectEntry) key;
      PlaneObjectEntry objectB = (PlaneObjectEntry) value;
      // Only pairs with at least one label entry are examined; node, node label and plain segment
      // pairs among themselves are ignored. When both entries are labels, objectA plays eseg.
      if(objectA.isEdgeSegment() || objectB.isEdgeSegment()) {
        PlaneObjectEntry eseg = objectA.isEdgeSegment() ? objectA : objectB;
        PlaneObjectEntry other = objectA.isEdgeSegment() ? objectB : objectA;
        // Two overlapping labels of the same edge send that edge to rerouting instead of forming a
        // conflict.
        if(other.isEdgeSegment() && eseg.getOwner() == other.getOwner()) {
          /*
           * Both entries belong to the same edge
           */
          if(eseg.isFixed()) return;

          if(!overlapsRotated(eseg.getRectangle(), other.getRectangle())) {
            return;
          }
          edgesToRoute.add(eseg.getOwner());
          return;
        }
        if(other.isNode()) {
          // A group node that is an end of the edge, or that contains one, is no obstacle for that
          // edge's labels.
          if(eseg.isFixed() || isGroupIntersecting((Node) other.getOwner(), (Edge) eseg.getOwner())) return;
          if(!intersectsRectangle(eseg.getRectangle(), other.getBoundingBox())) return;
          edgesToRoute.add(eseg.getOwner());
          return;
        }


        if(other.isNodeLabel()) {

          if(eseg.isFixed()) return;

          if(!overlapsRotated(eseg.getRectangle(), other.getRectangle())) {
            return;
          }
          edgesToRoute.add(eseg.getOwner());
          return;
        }
        // A label is never tested against the segments of its own edge.
        if(eseg.getOwner() == other.getOwner()) {
          return;
        }
        /*
         * Cheap way of filtering fixed edges intersections
         */
        if(other.isFixed() && eseg.isFixed()) {
          return;
        }
        // A label overlapping a label of another edge forms a conflict between the two edges.
        if(!other.isEdgePlain()) {
          if(!overlapsRotated(eseg.getRectangle(), other.getRectangle())) {
            return;
          }
          conflicts.add(new ConflictPair(objectA, objectB));
          return;
        }
        // edges sharing a port group at a common end node do not conflict
        if(!haveConflictingGroupLabels((Edge) eseg.getOwner(),
                                       (Edge) other.getOwner())) {
          return;
        }
        // A plain segment is tested by its bounding box, which for a diagonal segment covers more
        // than the segment.
        if(!intersectsRectangle(eseg.getRectangle(), other.getBoundingBox())) {
          return;
        }
        conflicts.add(new ConflictPair(objectA, objectB));
      }
    }

    private boolean isGroupIntersecting(Node group, Edge e) {
      // A node without children is never a group obstacle.
      if(!groupingSupport.hasChildren(group)) return false;
      if(e.source() == group || e.target() == group) return true;
      HashSet nodes = getDescendantSet(group);
      return nodes.contains(e.source()) || nodes.contains(e.target());
    }

    private HashSet getDescendantSet(Node group) {
      if(!descendantCache.containsKey(group)) {
        // Descendant sets are cached per group, because the same group meets many labels.
        descendantCache.put(group, new HashSet(groupingSupport.getDescendants(group)));
      }
      return (HashSet) descendantCache.get(group);
    }

    /**
     * Returns false if both edges share an end node at which they have the same
     * port group id, true otherwise.
     */
    private boolean haveConflictingGroupLabels(Edge owner, Edge other) {
      // no port group ids are defined
      if(sourceGroupProvider == null && targetGroupProvider == null) {
        return true;
      }
      // When two edges share both end nodes, only the end returned first is checked.
      Node node = findCommonEndpoint(owner, other);
      if(node == null) {
        // the edges have no node in common
        return true;
      }
      Object c = getGroupIdAt(owner, node);
      Object d = getGroupIdAt(other, node);
      // they are not equal
      return !equalNonNull(c, d);
    }

    private Object getGroupIdAt(Edge edge, Node endPoint) {
      if(edge.source() == endPoint) {
        return sourceGroupProvider == null ? null : sourceGroupProvider.get(edge);
      } else if(edge.target() == endPoint) {
        return targetGroupProvider == null ? null : targetGroupProvider.get(edge);
      }
      return null;
    }

    private static boolean equalNonNull(Object a, Object b) {
      return a != null && a.equals(b);
    }

    private static Node findCommonEndpoint(Edge a, Edge b) {
      if(a.source() == b.source() || a.source() == b.target()) {
        return a.source();
      }
      if(a.target() == b.target() || a.target() == b.source()) {
        return a.target();
      }
      return null;
    }
  }

  /**
   * A conflict between two intersecting entries.
   */
  private static class ConflictPair {
    private final static int EDGE_WEIGHT = 100;
    private final PlaneObjectEntry first;
    private final PlaneObjectEntry second;

    ConflictPair(PlaneObjectEntry f, PlaneObjectEntry s) {
      first = f;
      second = s;
    }

    /**
     * Returns the weight of the first intersection participant.
     */
    int getFirstWeight() {
      return weightOf(first);
    }

    /**
     * Returns the weight of the second intersection participant.
     */
    int getSecondWeight() {
      return weightOf(second);
    }

    private int weightOf(PlaneObjectEntry e) {
      if(e.isFixed()) {
        return 0;
      }
      return e.isEdgeSegment() ? EDGE_WEIGHT : 10000;
    }

    /**
     * Returns the edge for the first intersection participant.
     */
    Object getFirstOwner() {
      return first.getOwner();
    }

    /**
     * Returns the edge for the second intersection participant.
     */
    Object getSecondOwner() {
      return second.getOwner();
    }


  }

  private final static class RouterEdgeDataProvider extends DataProviderAdapter {
    private final EdgeRouter router;

    public RouterEdgeDataProvider(EdgeRouter router) {
      this.router = router;
    }

    /**
     * Returns the routing information of the given edge.
     */
    @Override
    public Object get(Object dataHolder) {
      return router.t((Edge) dataHolder);
    }
  }

  private final static class LabelPlacementDataProvider extends DataProviderAdapter {
    private final LayoutGraph graph;
    private final HashSet routedEdges;
    private final HashSet excludedEdges;
    private final EdgeRouter router;

    public LabelPlacementDataProvider(LayoutGraph graph, HashSet passLabelling, HashSet routableEdges, EdgeRouter router) {
      this.graph = graph;
      this.routedEdges = passLabelling;
      this.excludedEdges = routableEdges;
      this.router = router;
    }

    @Override
    public boolean getBool(Object key) {
      if(key instanceof IEdgeLabelLayout) {
        IEdgeLabelLayout owner = (IEdgeLabelLayout) key;
        final Edge edge = graph.getOwner(owner);
        // labels of edges in the first set are not placed unless the edge is also in the second set
        if(routedEdges == null || !routedEdges.contains(edge) || excludedEdges.contains(edge)) {
          final AutoScopeInfo info = router.t(edge);
          if(isLabelToBePlaced(graph, info, owner)) {
            return true;
          } else if(routedEdges != null &&
                    !routedEdges.contains(edge) && (info == null || info.getSegmentsToRoute() == null)) {
            return true;
          }
        }
      }
      return false;
    }
  }

  /**
   * Data provider that marks the edges not contained in the given set.
   */
  private static final class UnselectedEdgeProvider extends DataProviderAdapter {
    private final HashSet selectedEdges;


    public UnselectedEdgeProvider(HashSet passLabelling) {
      selectedEdges = passLabelling;
    }

    @Override
    public boolean getBool(final Object key) {
      // True for every edge outside the set, read from the set at each call.
      return !selectedEdges.contains(key);
    }
  }
}
