/*
 * Prepares a possibly cyclic, possibly grouped graph so that the core layout only sees a
 * series-parallel-like subgraph, runs that layout, and then restores the graph and reroutes the
 * edges that were left out. applyLayout drives everything: it reverses cycle edges, hides group
 * nodes, and adds a single source and a single sink. It then keeps one incoming edge per node plus
 * chosen chain edges. For small graphs it greedily tests changes with checkLayout and keeps those
 * that pass. The per-call state (abortHandler, the oracle and the kept-edge set) is shared by the
 * helper methods, which must run in the order applyLayout calls them.
 */
package com.syvoto.yfiles.layout.seriesparallel;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.IndependentSets;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.Rectangle2D;
import com.syvoto.yfiles.algorithms.Trees;
import com.syvoto.yfiles.algorithms.YInsets;
import com.syvoto.yfiles.layout.AbstractLayoutStage;
import com.syvoto.yfiles.layout.EdgeLabelOrientationSupport;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.ILayoutAlgorithm;
import com.syvoto.yfiles.layout.InsetsGroupBoundsCalculator;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LabelLayoutKeys;
import com.syvoto.yfiles.layout.LabelPlacements;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraphUtilities;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PortConstraintKeys;
import com.syvoto.yfiles.layout.PreferredPlacementDescriptor;
import com.syvoto.yfiles.layout.RecursiveGroupLayout;
import com.syvoto.yfiles.layout.router.MonotonicPathRestriction;
import com.syvoto.yfiles.layout.router.Scope;
import com.syvoto.yfiles.layout.router.polyline.EdgeRouter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Specialization of {@link AbstractLayoutStage} that reverses cycle edges and temporarily
 * introduces dummy nodes and edges so that the core layout works on a series-parallel structure.
 * Afterwards the dummy elements are removed and the edges that were not part of that structure
 * are rerouted.
 */
class EdgeRoutingStage extends AbstractLayoutStage {
  /**
   * Key under which routeEdges publishes the edges to reroute; it is also handed to the EdgeRouter
   * so that both agree on it.
   */
  private Object affectedEdgesKey;
  //the layout algorithm that is responsible for the routing of the affected edges
  private ILayoutAlgorithm router;
  /**
   * Taken from the graph at the start of each non-trivial applyLayout call and polled by every
   * tentative check loop, so a cancelled layout stops refining early.
   */
  private AbortHandler abortHandler;
  /**
   * Dereferenced unconditionally near the end of the non-trivial applyLayout path, so it must be
   * set before such a call.
   */
  private f postProcessor;

  /**
   * Constructs an edge routing stage.
   */
  public EdgeRoutingStage() {
    // No core layout is set here; applyLayoutCore runs whatever core is configured later.
    super((ILayoutAlgorithm) null);

    EdgeRouter router = new EdgeRouter((ILayoutAlgorithm) null);
    // Routed edges may only run monotonically in both axis directions, which keeps rerouted edges
    // in step with the layered flow of the core layout.
    router.getDefaultEdgeLayoutDescriptor().setMonotonicPathRestriction(MonotonicPathRestriction.BOTH);

    this.router = router;
    this.affectedEdgesKey = LayoutKeys.AFFECTED_EDGES_DPKEY;
  }

  /**
   * Collects one incoming edge per node: an edge replaces the current pick only when the pick's
   * weight is strictly greater, so with equal weights the first in-edge of each node wins.
   */
  private static EdgeList heaviestInEdges(Graph graph, IDataProvider weights) {
    EdgeList incomings = new EdgeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Edge heaviest = null;
      for (IEdgeCursor ec = node.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
        // The strict comparison means ties keep the earlier edge; with the constant weight 1 used
        // by applyLayout, the first in-edge always stays.
        if (heaviest == null || weights.getDouble(heaviest) > weights.getDouble(ec.edge())) {
          heaviest = ec.edge();
        }
      }
      // A node without incoming edges leaves heaviest at null, so the list also holds one null
      // entry for each such node.
      incomings.add(heaviest);
    }
    return incomings;
  }

  /**
   * Hides every edge of the graph that is not in the set, through the given hider, so that it can
   * be restored later with unhideAll.
   */
  private static void hideEdgesOutside(LayoutGraph graph,
                                       LayoutGraphHider hider,
                                       Set<Object> set) {
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (!set.contains(ec.edge())) {
        hider.hide(ec.edge());
      }
    }
  }

  /**
   * Every tentative change is judged through here, so each test also polls the abort handler; a
   * true result means the change is kept.
   */
  private boolean checkLayout(LayoutGraph graph, j oracle) {
    abortHandler.check();
    return d.b(graph, null, oracle);
  }

  /**
   * For each sink, tries to replace its added dummy out-edge by one of its original out-edges. The
   * edge sets can only grow, so the repeat loop ends once a full pass accepts nothing or the
   * layout is aborted. Example: a sink with dummy edge to the super sink and original out-edges x
   * and y tries x first; if x passes, x joins the kept set and the dummy is deleted.
   */
  private void removeRedundantEdges(LayoutGraph graph,
                                    NodeList leaves,
                                    Set<Object> exclusions,
                                    IDataProvider recentEdges,
                                    j oracle) {
    NodeList redundantSourceSet = new NodeList();
    INodeMap otherEdges = Maps.createHashedNodeMap();
    INodeMap redundantMap = Maps.createHashedNodeMap();

    // Splits each sink's out-edges into original edges (the alternatives to try) and edges that
    // are not original but already kept, which are the dummies to be replaced.
    for (INodeCursor nc = leaves.nodes(); nc.ok(); nc.next()) {
      Node source = nc.node();
      EdgeList otherSet = new EdgeList();
      for (IEdgeCursor ec = source.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (recentEdges.getBool(e)) {
          otherSet.add(e);
        } else {
          if (exclusions.contains(e)) {
            // Only the last such edge per sink is remembered, so a sink with several kept dummy
            // out-edges tries to replace just one of them.
            redundantMap.set(source, e);
            redundantSourceSet.add(source);
          }
        }
      }
      otherEdges.set(source, otherSet);
    }

    LayoutGraphHider hider = new LayoutGraphHider(graph);
    // Only the kept structure stays visible, so each check sees exactly that structure plus the
    // single swap under test.
    hideEdgesOutside(graph, hider, exclusions);
    boolean progress = true;
    while (progress && !abortHandler.check()) {
      progress = false;
      for (INodeCursor srcCur = redundantSourceSet.nodes(); srcCur.ok(); srcCur.next()) {
        Node source = srcCur.node();
        Edge redundantEdge = (Edge) redundantMap.get(source);
        EdgeList otherSet = (EdgeList) otherEdges.get(source);
        for (IEdgeCursor ni = otherSet.edges(); ni.ok(); ni.next()) {
          Edge alternative = ni.edge();
          // The swap is simulated by making the alternative visible and hiding the dummy before
          // the check.
          hider.unhideEdge(alternative);
          hider.hide(redundantEdge);

          boolean removableEdge = checkLayout(graph, oracle);

          // The dummy is made visible again before it is deleted, so the hider does not keep a
          // stale hidden edge.
          hider.unhideEdge(redundantEdge);
          if (removableEdge) {
            // The accepted alternative stays visible and joins the kept set, so later checks in
            // the same loop include it.
            exclusions.add(alternative);
            redundantSourceSet.removeAt(srcCur);
            graph.removeEdge(redundantEdge);
            progress = true;
            break;
          } else {
            // A rejected alternative goes back to hidden, so it does not affect later checks.
            hider.hide(alternative);
          }
        }
      }
    }
    // Restores every edge hidden here, including rejected alternatives, so they remain in the
    // graph for later rerouting.
    hider.unhideAll();
  }

  /**
   * Tries to move each edge that was added while attaching a source node so that it starts at the
   * given node instead, keeping the target. An accepted move adds the new edge to the kept set and
   * deletes the old one. The passes repeat until nothing changes or the layout is aborted.
   */
  private void connectToNode(LayoutGraph graph,
                             EdgeList illegalEdges,
                             Node target,
                             Set<Object> ignorableEdges,
                             j oracle) {
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    hideEdgesOutside(graph, hider, ignorableEdges);

    boolean progress = true;
    while (progress && !abortHandler.check()) {
      progress = false;
      for (IEdgeCursor cursor = illegalEdges.edges(); cursor.ok(); cursor.next()) {
        Edge redundantEdge = cursor.edge();
        // Edges that already start at the given node need no move and are never tested.
        if (redundantEdge.source() != target) {
          graph.hide(redundantEdge);
          // The replacement edge is created visible, so the check sees it in place of the hidden
          // edge.
          Edge e = graph.createEdge(target, redundantEdge.target());

          boolean removableEdge = checkLayout(graph, oracle);

          graph.unhide(redundantEdge);
          if (removableEdge) {
            ignorableEdges.add(e);
            illegalEdges.removeAt(cursor);
            graph.removeEdge(redundantEdge);
            progress = true;
          } else {
            // A rejected replacement is deleted at once, so the graph holds at most one tentative
            // edge at a time.
            graph.removeEdge(e);
          }
        }
      }
    }
    hider.unhideAll();
  }

  /**
   * Greedily adds original edges that are not yet kept back into the kept structure, one at a
   * time, keeping each that passes the check. Each accepted edge stays visible, so edges tested
   * later are judged together with it, and the result depends on edge cursor order.
   */
  private void restoreEdges(LayoutGraph graph,
                            Set<Object> safeEdges,
                            IDataProvider recentEdges,
                            j oracle) {
    EdgeList candidates = new EdgeList();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (recentEdges.getBool(e) && !safeEdges.contains(e)) {
        candidates.add(e);
      }
    }

    LayoutGraphHider hider = new LayoutGraphHider(graph);
    hideEdgesOutside(graph, hider, safeEdges);
    for (IEdgeCursor ec = candidates.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      hider.unhideEdge(edge);

      boolean legal = checkLayout(graph, oracle);

      if (legal) {
        safeEdges.add(edge);
      } else {
        hider.hide(edge);
      }
    }
    hider.unhideAll();
  }

  /**
   * Reverses cycle edges and temporarily inserts dummy nodes and edges before invoking the core layout,
   * then restores the original graph and reroutes the affected edges.
   * @param graph The layout graph to apply the layout to.
   */
  @Override
  public void applyLayout(LayoutGraph graph) {
    // Null, empty or edgeless graphs, and graphs for which the check on a fresh
    // SeriesParallelLayout returns true, skip all preparation and go straight to the core layout.
    if (graph == null || graph.isEmpty() || graph.edgeCount() == 0 || new SeriesParallelLayout().vf(graph)) {
      applyLayoutCore(graph);
      return;
    }

    abortHandler = AbortHandler.getFromGraph(graph);
    // The tentative check loops run only for graphs with fewer than 300 edges; larger graphs keep
    // the structure found by the cheaper heuristics alone.
    boolean baseline = graph.edgeCount() < 300;
    j oracle = null;
    // The oracle is built only for small grouped graphs; flat or large graphs pass null to every
    // check.
    if (baseline && !GroupingSupport.isFlat(graph)) {
      oracle = new j(graph, null);
    }

    //nodes without an id use themselves as id
    IDataProvider nodeIds = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    // Wraps the existing provider so that a node without an id reports itself as its id; the
    // original provider is put back after the group layout.
    if (nodeIds != null)
      graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, new FallbackNodeIdProvider(nodeIds));

    //remember the original edges
    IEdgeMap previousEdges = Maps.createHashedEdgeMap();
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      // Marks every edge present before any dummy is added; unmarked edges are deleted after
      // layout, and the restore step draws its candidates from the marked ones.
      previousEdges.setBool(ec.edge(), true);
    }

    //hide group nodes and remember their edges
    Set<Object> obfuscables = new HashSet<Object>();
    // The edges of hidden group nodes are collected so that they are later routed regardless of
    // the kept set.
    LayoutGraphHider groupContentsHider = hideGroupedNodes(graph, obfuscables);

    //reverse the edges that are on a cycle
    EdgeList reversedEdges = new EdgeList();
    IEdgeMap cycleEdges = Maps.createHashedEdgeMap();
    // Each edge marked here is reversed, so the graph the rest of the method sees is acyclic.
    Cycles.findCycleEdges(graph, cycleEdges, (IDataProvider) null);
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (cycleEdges.getBool(edge)) {
        // The edge layout is reversed with the edge, so bends and ports stay attached to the same
        // endpoints.
        reverseEdge(edge, graph);
        reversedEdges.add(edge);
      }
    }
    IEdgeMap reversedEdgeMap = Maps.createHashedEdgeMap();
    for (IEdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
      reversedEdgeMap.setBool(ec.edge(), true);
    }
    IDataProvider outllineProvider = graph.getDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY);
    EdgeLabelOrientationSupport labelMapUpdater = new PortLabelOrientationSupport();
    if (outllineProvider != null && !reversedEdges.isEmpty()) {
      // Ambiguous descriptors are replaced first so that the copies made next can be mirrored
      // unambiguously; resetAmbiguousLabelDescriptors undoes this after layout.
      labelMapUpdater.replaceAmbiguousLabelDescriptors(graph);

      IDataMap layoutMap = Maps.createHashedDataMap();
      for (IEdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
        Edge edge = ec.edge();
        // Mirrored copies are stored only for reversed edges, leaving the original label data
        // untouched.
        layoutMap.set(edge, copyLabelData((LabelLayoutData[]) outllineProvider.get(edge)));
      }
      // Reversed edges read the mirrored copies and all other edges read the original provider,
      // which is reinstalled after layout.
      graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, new LabelLayoutProvider(reversedEdgeMap, layoutMap, outllineProvider));
    }

    //determine the source nodes and create a dummy super source node (collect its outgoing edges)
    NodeList sourceNodes = new NodeList();
    EdgeList superSourceOutgoingEdges = new EdgeList();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node source = nc.node();
      // A source is first hung below another predecessor of one of its successors, if that keeps
      // the graph acyclic. Example with a before b and edges a to c and b to c: a gets edge b to
      // a, which is acyclic. Then b tries a to b, which closes a cycle and is removed, so b alone
      // ends up in sourceNodes.
      if (source.inDegree() == 0) {
        //try to connect another predecessor of one of the successors to this source
        //without creating a cycle; only sources that cannot be connected this way
        //are attached to the super source
        boolean hasAmbiguousSuccessors = false;
        for (INodeCursor succ = source.getSuccessorCursor(); succ.ok() && !hasAmbiguousSuccessors; succ.next()) {
          for (INodeCursor pred = succ.node().getPredecessorCursor(); pred.ok() && !hasAmbiguousSuccessors; pred.next()) {
            Node iPred = pred.node();
            if (iPred != source) {
              Edge newEdge = graph.createEdge(iPred, source);
              // Each attempt runs a full cycle test on the whole graph, so this loop can be costly
              // on graphs with many sources.
              if (GraphChecker.isCyclic(graph)) {
                graph.removeEdge(newEdge);
              } else {
                superSourceOutgoingEdges.add(newEdge);
                // The first acceptable edge ends the search for this source; the edge is recorded
                // so that connectToNode can later try to move it onto the super source.
                hasAmbiguousSuccessors = true;
              }
            }
          }
        }

        if (!hasAmbiguousSuccessors) {
          sourceNodes.add(source);
        }
      }
    }
    Node superSourceNode = null;
    // A new super source is created only when more than one source remains; a single remaining
    // source serves as the super source itself.
    if (sourceNodes.size() > 1) {
      superSourceNode = graph.createNode();
    } else {
      superSourceNode = sourceNodes.firstNode();
    }

    //make all real source nodes successors of the super source
    if (sourceNodes.size() > 1) {
      for (INodeCursor nc = sourceNodes.nodes(); nc.ok(); nc.next()) {
        Node source = nc.node();
        graph.createEdge(superSourceNode, source);
      } //for-each real source

    }


    //make sure that every non-source node has at most one incoming edge
    //by hiding all edges other than one chosen incoming edge for every node.
    {
      // With the constant weight 1, heavyEdges keeps the first in-edge of each node, so the
      // visible graph below is a forest.
      EdgeList heavyEdges = heaviestInEdges(graph,
                                            DataProviders.createConstantDataProvider(Integer.valueOf(1)));
      // This hider is reused later to hide and restore different edge sets around the checks and
      // the core layout.
      LayoutGraphHider boringEdgesHider = new LayoutGraphHider(graph);
      Set<Object> boringEdges = new HashSet<Object>(heavyEdges);
      for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
        Edge e = ec.edge();
        if (!boringEdges.contains(e)) {
          boringEdgesHider.hide(e);
        }
      }

      //determine the sink nodes
      NodeList sinkNodes = Trees.getLeafNodes(graph, true);
      //undo the hiding of edges performed above
      boringEdgesHider.unhideAll();
      //edges that are kept for the series-parallel structure
      Set<Object> swallowableEdges = new HashSet<Object>(heavyEdges);
      //create a super sink node or choose an existing sink node as split node
      Node splitNode = findSplitNode(sinkNodes);
      Node superSinkNode = splitNode == null ? graph.createNode() : null;
      // The edges returned are only those newly created by connectLeaves; edges that already
      // existed into the end node are kept but not listed.
      EdgeList illegalSuperSinkOutEdges = connectLeaves(splitNode == null ? superSinkNode : splitNode, sinkNodes, graph, swallowableEdges);

      // The edges added to a chosen split sink are then tried as direct edges to a new super sink,
      // which hangs below the split node through a kept edge.
      if (superSinkNode == null && baseline && !abortHandler.check()) {
        superSinkNode = graph.createNode();
        Edge splittingEdge = graph.createEdge(splitNode, superSinkNode);
        swallowableEdges.add(splittingEdge);
        // Only kept edges stay visible, so each check sees the kept structure with one edge
        // redirected.
        hideEdgesOutside(graph, boringEdgesHider, swallowableEdges);

        boolean progress = true;
        while (progress && !abortHandler.check()) {
          progress = false;
          for (IEdgeCursor illegalCursor = illegalSuperSinkOutEdges.edges(); illegalCursor.ok(); illegalCursor.next()) {
            Edge badEdge = illegalCursor.edge();
            boringEdgesHider.hide(badEdge);
            // The tentative edge goes from the same sink straight to the super sink, bypassing the
            // split node.
            Edge tentativeEdge = graph.createEdge(badEdge.source(), superSinkNode);

            boolean removableEdge = checkLayout(graph, oracle);

            boringEdgesHider.unhideEdge(badEdge);
            // On success the edge into the split node is deleted and the direct edge is kept; on
            // failure the tentative edge is deleted again.
            if (removableEdge) {
              graph.removeEdge(badEdge);
              illegalSuperSinkOutEdges.removeAt(illegalCursor);
              swallowableEdges.add(tentativeEdge);
              progress = true;
            } else {
              graph.removeEdge(tentativeEdge);
            }
          }
          boringEdgesHider.unhideAll();
        }
      }

      // Chains are built from the first-in-edge set, and the edges chosen along them join the kept
      // set; edges reversed there are added to reversedEdges, so they are turned back after
      // layout.
      selectIndependentEdges(graph, reversedEdges, swallowableEdges,
                             collectChains(graph, boringEdges));


      if (baseline && !abortHandler.check()) {
        // The three refinement steps only add to the kept set or swap edges within it, and each
        // one is judged by checkLayout.
        removeRedundantEdges(graph, sinkNodes, swallowableEdges, previousEdges, oracle);
        connectToNode(graph, superSourceOutgoingEdges, superSourceNode, swallowableEdges, oracle);
        restoreEdges(graph, swallowableEdges, previousEdges, oracle);
      }

      // The core layout sees only the kept edges; every other edge is hidden until it is rerouted
      // afterwards.
      hideEdgesOutside(graph, boringEdgesHider, swallowableEdges);
      IDataProvider oldSourcePorts = graph.getDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
      IDataProvider oldTargetPorts = graph.getDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
      // For reversed edges, source and target port constraints swap roles, so each constraint
      // stays at the same node after reversal.
      if ((oldSourcePorts != null || oldTargetPorts != null) && !reversedEdges.isEmpty()) {
        graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY,
                              combineProviders(reversedEdgeMap, oldSourcePorts, oldTargetPorts));
        graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY,
                              combineProviders(reversedEdgeMap, oldTargetPorts, oldSourcePorts));
      }
      IDataProvider oldSourceGroups = graph.getDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
      IDataProvider oldTargetGroups = graph.getDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
      if ((oldSourceGroups != null || oldTargetGroups != null) && !reversedEdges.isEmpty()) {
        graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY,
                              combineProviders(reversedEdgeMap, oldSourceGroups, oldTargetGroups));
        graph.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY,
                              combineProviders(reversedEdgeMap, oldTargetGroups, oldSourceGroups));
      }
      // Runs the wrapped core layout on the prepared graph.
      applyLayoutCore(graph);

      // Brings back all edges hidden for the core layout, including dummy edges that were not
      // kept, so the removal loop below can delete them.
      boringEdgesHider.unhideAll();

      //restore the original port constraint and label providers
      if (!reversedEdges.isEmpty()) {
        // Each provider is put back if it existed before or removed if it did not, so no swapped
        // provider outlives this call.
        if (oldSourcePorts != null) {
          graph.addDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY, oldSourcePorts);
        } else {
          graph.removeDataProvider(PortConstraintKeys.SOURCE_PORT_CONSTRAINT_DPKEY);
        }
        if (oldTargetPorts != null) {
          graph.addDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY, oldTargetPorts);
        } else {
          graph.removeDataProvider(PortConstraintKeys.TARGET_PORT_CONSTRAINT_DPKEY);
        }
        if (oldSourceGroups != null) {
          graph.addDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY, oldSourceGroups);
        } else {
          graph.removeDataProvider(PortConstraintKeys.SOURCE_GROUP_ID_DPKEY);
        }
        if (oldTargetGroups != null) {
          graph.addDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY, oldTargetGroups);
        } else {
          graph.removeDataProvider(PortConstraintKeys.TARGET_GROUP_ID_DPKEY);
        }

        // The outer check already guarantees reversed edges exist, so this only depends on whether
        // label data was present.
        if (outllineProvider != null && !reversedEdges.isEmpty()) {
          graph.addDataProvider(LabelLayoutKeys.EDGE_LABEL_LAYOUT_DPKEY, outllineProvider);
          labelMapUpdater.resetAmbiguousLabelDescriptors(graph);
        }
      }
      //undo the hiding of group nodes
      unhideIfPresent(groupContentsHider);

      //process contents of groups
      layoutGroups(graph);

      // Reinstalls the unwrapped id provider, removing the fallback wrapper.
      if (nodeIds != null) {
        graph.addDataProvider(GroupingKeys.NODE_ID_DPKEY, nodeIds);
      }
      //undo the reversal of edges and remove dummy edges and nodes
      reverseEdges(graph, reversedEdges);
      // Deletes every edge not marked as original, which covers the edges to and from the super
      // source and super sink as well as all redirected and tentative edges.
      for (IEdgeCursor removableEdges = graph.getEdgeCursor();
           removableEdges.ok();
           removableEdges.next()) {

        if (previousEdges.getBool(removableEdges.edge())) {
          continue;
        }
        graph.removeEdge(removableEdges.edge());
      }
      // The super source is removed only if it was created here; with one remaining source it is a
      // real node.
      if (superSourceNode != null && sourceNodes.size() > 1) {
        graph.removeNode(superSourceNode);
      }
      // The super sink may come from either creation point; when a split sink was used and no
      // super sink was made, nothing is removed.
      if (superSinkNode != null) {
        graph.removeNode(superSinkNode);
      }

      // Edges are rerouted when they are not in the kept set or when they touch a group node.
      ExcludedEdgeProvider affectedProvider = new ExcludedEdgeProvider(swallowableEdges, obfuscables);
      //reroute the edges that were left out of the series-parallel structure
      routeEdges(graph, affectedProvider);

      // The post processor receives the same provider that chose the rerouted edges.
      postProcessor.b(affectedProvider);

      if (oracle != null)
        oracle.e();
    }
  }

  /**
   * Returns a new array with one mirrored entry per label, in the same order; the input array is
   * left unchanged.
   */
  private static LabelLayoutData[] copyLabelData(LabelLayoutData[] oldData) {
    LabelLayoutData[] newData = new LabelLayoutData[oldData.length];
    for (int i = 0; i < oldData.length; i++) {
      newData[i] = mirrorLabelPlacement(oldData[i]);
    }
    return newData;
  }

  /**
   * Builds a descriptor for a reversed edge so that each label keeps its visual place. Source and
   * target ends are swapped, and left and right are swapped when the side is relative to edge
   * flow. Flow-relative angles turn by half a turn, for example 0 becomes π. The label bounds are
   * reused unchanged.
   */
  private static LabelLayoutData mirrorLabelPlacement(LabelLayoutData data) {
    PreferredPlacementDescriptor oldDescriptor = data.getPreferredPlacementDescriptor();
    PreferredPlacementDescriptor descriptor = new PreferredPlacementDescriptor(oldDescriptor);
    if (oldDescriptor.isAtTarget()) {
      descriptor.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
    } else if (oldDescriptor.isAtSource()) {
      descriptor.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
    }

    if (oldDescriptor.isSideRelativeToEdgeFlow()) {
      if (oldDescriptor.isLeftOfEdge()) {
        descriptor.setSideOfEdge(LabelPlacements.RIGHT_OF_EDGE);
      } else if (oldDescriptor.isRightOfEdge()) {
        descriptor.setSideOfEdge(LabelPlacements.LEFT_OF_EDGE);
      }
    }

    if (oldDescriptor.isAngleRelativeToEdgeFlow()) {
      descriptor.setAngle(oldDescriptor.getAngle() + Math.PI);
    }

    return new LabelLayoutData(data.getBounds(), descriptor);
  }

  //reversed edges take their data from the opposite provider
  private static IDataProvider combineProviders(IDataProvider reversed,
                                                IDataProvider forward,
                                                IDataProvider backward) {
    // The reversed map is the condition, so reversed edges read from backward and all others from
    // forward.
    return new ConditionalDataProvider(reversed, backward, forward);
  }

  /**
   * After the base class removes ambiguity, port-relative placements along the edge become plain
   * source or target placements, which mirrorLabelPlacement knows how to swap.
   */
  private static class PortLabelOrientationSupport extends EdgeLabelOrientationSupport {
    @Override
    protected PreferredPlacementDescriptor createNonAmbiguous(PreferredPlacementDescriptor oldPlacement) {
      PreferredPlacementDescriptor newPlacement = super.createNonAmbiguous(oldPlacement);
      if (newPlacement.isAtSourcePort()) {
        newPlacement.setPlaceAlongEdge(LabelPlacements.AT_SOURCE);
      } else if (newPlacement.isAtTargetPort()) {
        newPlacement.setPlaceAlongEdge(LabelPlacements.AT_TARGET);
      }
      return newPlacement;
    }
  }

  /**
   * Reports which edges the router must handle, based on the kept set and the group-node edge set.
   */
  private static final class ExcludedEdgeProvider extends DataProviderAdapter {
    private final Set<Object> excluded;
    private final Set<Object> kept;

    public ExcludedEdgeProvider(Set<Object> excludedSet,
                                Set<Object> keptSet) {
      this.excluded = excludedSet;
      this.kept = keptSet;
    }

    @Override
    public boolean getBool(Object dataHolder) {
      // True unless the edge is in the kept set, and true anyway for edges in the second set,
      // whose edges touch group nodes.
      return !excluded.contains(dataHolder) || kept.contains(dataHolder);
    }
  }

  /**
   * Selects per element between two providers by a boolean provider; a missing provider yields
   * null instead of failing.
   */
  private static final class ConditionalDataProvider extends DataProviderAdapter {
    private final IDataProvider condition;
    private final IDataProvider trueProvider;
    private final IDataProvider falseProvider;

    public ConditionalDataProvider(IDataProvider condition,
                                   IDataProvider trueProvider,
                                   IDataProvider falseProvider) {
      this.condition = condition;
      this.trueProvider = trueProvider;
      this.falseProvider = falseProvider;
    }

    @Override
    public Object get(Object data) {
      if (condition.getBool(data)) {
        return trueProvider == null ? null : trueProvider.get(data);
      } else {
        return falseProvider == null ? null : falseProvider.get(data);
      }
    }
  }

  /**
   * Wraps a node id provider so that elements without an id use the element itself as id.
   */
  private static final class FallbackNodeIdProvider extends DataProviderAdapter {
    private final IDataProvider delegate;

    public FallbackNodeIdProvider(IDataProvider delegate) {
      this.delegate = delegate;
    }

    @Override
    public Object get(Object data) {
      Object result = delegate.get(data);
      return result == null ? data : result;
    }
  }

  /**
   * Answers label data for an edge from layoutMap if the edge is selected, else from the fallback
   * provider.
   */
  private static final class LabelLayoutProvider extends DataProviderAdapter {
    private final IEdgeMap edgeSelection;
    private final IDataMap layoutMap;
    private final IDataProvider fallback;

    public LabelLayoutProvider(IEdgeMap edgeSelection,
                               IDataMap layoutMap,
                               IDataProvider fallback) {
      this.edgeSelection = edgeSelection;
      this.layoutMap = layoutMap;
      this.fallback = fallback;
    }

    @Override
    public Object get(Object data) {
      if (edgeSelection.getBool(data)) {
        return layoutMap.get(data);
      } else {
        return fallback.get(data);
      }
    }
  }

  /**
   * Connects every sink except the end node itself to the end node. Existing edges are reused, and
   * each connecting edge goes into the given set. Only newly created edges are returned.
   */
  private EdgeList connectLeaves(Node superSinkNode,
                                 NodeList sinkNodes,
                                 LayoutGraph graph,
                                 Set<Object> boringEdges) {
    EdgeList createdEdges = new EdgeList();
    for (INodeCursor nc = sinkNodes.nodes(); nc.ok(); nc.next()) {
      Node sinkNode = nc.node();
      // The end node may itself be one of the sinks when a split sink was chosen; it must not get
      // an edge to itself.
      if (sinkNode.equals(superSinkNode)) {
        continue;
      }
      // Reusing an existing edge avoids a parallel duplicate; such an edge is kept but not
      // reported as created.
      Edge e = sinkNode.getEdgeTo(superSinkNode);
      if (e == null) {
        e = graph.createEdge(sinkNode, superSinkNode);
        createdEdges.add(e);
      }
      boringEdges.add(e);
    }
    return createdEdges;
  }

  /**
   * Picks the sink with the most predecessors that are also sinks, and returns it only if that
   * count reaches half of the other sinks. Example: 5 sinks give a threshold of 0.5 × 4 = 2, so a
   * best count of 2 returns the sink and a count of 1 returns null. A single sink meets the
   * threshold 0 and is returned.
   */
  private Node findSplitNode(NodeList sinkNodes) {
    Set<Object> sinkSet = new HashSet<Object>(sinkNodes);
    Node splitNode = null;
    int maxNumber = 0;

    for (INodeCursor nc = sinkNodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      int preds = 0;
      for (INodeCursor pc = node.getPredecessorCursor(); pc.ok(); pc.next()) {
        if (sinkSet.contains(pc.node())) {
          preds++;
        }
      }

      // Ties on the sink-predecessor count go to the node whose in-degree minus out-degree is
      // larger, that is the sink that looks more like an end.
      if (splitNode == null
          || preds > maxNumber
          || ((preds == maxNumber) && ((splitNode.inDegree() - splitNode.outDegree()) < (node.inDegree() - node.outDegree())))) {
        splitNode = node;
        maxNumber = preds;
      }
    }

    return maxNumber < 0.5 * (sinkNodes.size() - 1)
        ? null
        : splitNode;
  }

  /**
   * For each chain, lays out its extra edges as intervals over the chain's node positions. Two
   * intervals that overlap without sharing their start or end position conflict and become an edge
   * in a conflict graph. An independent set of that conflict graph is added to the kept set, so
   * the kept chain edges nest or line up but never cross.
   */
  private void selectIndependentEdges(LayoutGraph graph,
                                      EdgeList reversedEdges,
                                      Set<Object> boringEdges,
                                      List<Object> chains) {
    for (Iterator<Object> iterator = chains.iterator(); iterator.hasNext();) {
      ChainRecord chain = (ChainRecord) iterator.next();
      Graph substitute = new Graph();
      EdgeList[] edgesCrossingPositions = new EdgeList[chain.getNodes().size()];
      Map<Object, Object> originalEdgeMap = new HashMap<Object, Object>();
      Map<Object, Object> substitutionsMap = new HashMap<Object, Object>();
      for (IEdgeCursor ec = chain.getEdges().edges(); ec.ok(); ec.next()) {
        Edge oldEdge = ec.edge();
        Node substitutionNode = substitute.createNode();
        originalEdgeMap.put(substitutionNode, oldEdge);
        substitutionsMap.put(oldEdge, substitutionNode);
        int iSource = chain.indexOfNode(oldEdge.source());
        int iTarget = chain.indexOfNode(oldEdge.target());
        // Edges that point back along the chain are reversed in the graph and recorded, so each
        // interval runs from the lower index to the higher one.
        if (iSource > iTarget) {
          reverseEdge(oldEdge, graph);
          reversedEdges.add(oldEdge);
          int tmp = iSource;
          iSource = iTarget;
          iTarget = tmp;
        }
        Set<Object> obstacleEdges = new HashSet<Object>();
        // The interval covers both end positions; for example an edge from index 1 to index 3 is
        // recorded at positions 1, 2 and 3.
        for (int j = iSource; j <= iTarget; j++) {
          EdgeList crossersAt = edgesCrossingPositions[j];
          if (crossersAt != null) {
            for (IEdgeCursor obstacleCursor = crossersAt.edges(); obstacleCursor.ok(); obstacleCursor.next()) {
              Edge obstacleEdge = obstacleCursor.edge();
              // Each earlier edge conflicts at most once. Edges sharing this edge's start or end
              // position nest with it, so they do not conflict. Example: an edge from 0 to 2 and
              // one from 1 to 3 conflict, while one from 0 to 2 and one from 0 to 3 do not.
              if (!obstacleEdges.add(obstacleEdge)
                  || chain.indexOfNode(obstacleEdge.source()) == iSource
                  || chain.indexOfNode(obstacleEdge.target()) == iTarget) {

                continue;
              }
              substitute.createEdge(substitutionNode, (Node) substitutionsMap.get(obstacleEdge));
            } //clique for previous, crossing edges
          }

          //record the edge as crossing position j
          if (crossersAt == null) {
            crossersAt = new EdgeList();
            edgesCrossingPositions[j] = crossersAt;
          }
          crossersAt.add(oldEdge);
        }
      }

      // Every substitute node stands for one chain edge, so the independent set translates
      // directly back into graph edges.
      for (INodeCursor nc = IndependentSets.getIndependentSet(substitute).nodes(); nc.ok(); nc.next()) {
        boringEdges.add(originalEdgeMap.get(nc.node()));
      }
    }

  }

  /**
   * Null or empty lists are a no-op; otherwise each edge is reversed together with its layout.
   */
  private static void reverseEdges(LayoutGraph graph, EdgeList edges) {
    if (edges == null || edges.isEmpty()) {
      return;
    }

    for (IEdgeCursor ec = edges.edges(); ec.ok(); ec.next()) {
      reverseEdge(ec.edge(), graph);
    }
  }

  /**
   * Reverses the stored layout before the edge itself, so bends and ports follow their endpoints.
   */
  private static void reverseEdge(Edge edge, LayoutGraph graph) {
    LayoutGraphUtilities.reverseEdgeLayout(graph.getEdgeLayout(edge));
    graph.reverseEdge(edge);
  }

  /**
   * Hides each node that has children and adds all of its edges to the set. It returns null for
   * flat graphs, which is why the caller goes through unhideIfPresent.
   */
  private static LayoutGraphHider hideGroupedNodes(LayoutGraph graph,
                                                   Set<Object> obfuscables) {
    LayoutGraphHider hider = null;
    if (!GroupingSupport.isFlat(graph)) {
      hider = new LayoutGraphHider(graph);
      GroupingSupport groupSupport = new GroupingSupport(graph);
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        // Only nodes with children are hidden; their children stay in the graph and are arranged
        // by the core layout.
        if (groupSupport.hasChildren(node)) {
          for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
            obfuscables.add(ec.edge());
          }
          hider.hide(node);
        }
      }
      groupSupport.dispose();
    }
    return hider;
  }

  /**
   * Accepts the null hider returned for flat graphs.
   */
  private static void unhideIfPresent(LayoutGraphHider hider) {
    if (hider != null) {
      hider.unhideAll();
    }
  }

  /**
   * Holds one chain path as an ordered node list, plus the non-candidate edges joining two of its
   * nodes; positions in the node list serve as interval coordinates.
   */
  private static class ChainRecord {
    private final NodeList nodes;
    private final EdgeList edges;
    private final Set<Object> seenEdges;

    public ChainRecord(Node start) {
      this.nodes = new NodeList();
      this.edges = new EdgeList();
      this.seenEdges = new HashSet<Object>();
      nodes.add(start);
    }

    public void prependNode(Node node) {
      nodes.addFirst(node);
    }

    public void appendNode(Node node) {
      nodes.addLast(node);
    }

    public NodeList getNodes() {
      return nodes;
    }

    public EdgeList getEdges() {
      return edges;
    }

    /**
     * Each edge is recorded once, even if it is reached from both of its endpoints.
     */
    public void addEdge(Edge edge) {
      if (seenEdges.add(edge)) {
        edges.add(edge);
      }
    }

    /**
     * Uses a linear search of the node list; it returns -1 for a node that is not on the chain.
     */
    public int indexOfNode(Node node) {
      return nodes.indexOf(node);
    }
  }

  /**
   * Walks each unvisited node whose candidate in-degree and out-degree are both below two. From
   * there it extends backwards and forwards along candidate edges while the nodes keep that
   * property, adding the first non-chain node at each end. It then records every non-candidate
   * edge whose both ends lie on the resulting path.
   */
  private List<Object> collectChains(LayoutGraph graph, Set<Object> candidates) {
    List<Object> chains = new ArrayList<Object>();
    Set<Object> visitedNodes = new HashSet<Object>();
    for (INodeCursor nc = graph.getNodeCursor();
         nc.ok();
         nc.next()) {
      Node node = nc.node();

      // The while loop acts as an if because of the break below; visitedNodes.add ensures each
      // start node is tried once.
      while (visitedNodes.add(node) && isChainNode(node, candidates)) {
        ChainRecord record = new ChainRecord(node);
        // The backward walk follows the single candidate in-edge; the end node is visited only
        // when it has no candidate in-edge, so a branching end can still start or join another
        // chain.
        if (inSetInDegree(node, candidates) > 0) {
          Node cur = findInSetInEdge(node, candidates).source();
          while (inSetInDegree(cur, candidates) > 0 && isChainNode(cur, candidates)) {
            visitedNodes.add(cur);
            record.prependNode(cur);
            cur = findInSetInEdge(cur, candidates).source();
          }
          record.prependNode(cur);
          // A branching end node stays unvisited so that it may appear in more than one chain.
          if (inSetInDegree(cur, candidates) == 0) {
            visitedNodes.add(cur);
          }
        }

        if (inSetOutDegree(node, candidates) > 0) {
          Node cur = findInSetOutEdge(node, candidates).target();
          while (inSetOutDegree(cur, candidates) > 0 && isChainNode(cur, candidates)) {
            visitedNodes.add(cur);
            record.appendNode(cur);
            cur = findInSetOutEdge(cur, candidates).target();
          }
          record.appendNode(cur);
          if (inSetOutDegree(cur, candidates) == 0) {
            visitedNodes.add(cur);
          }
        }

        NodeList chainNodes = record.getNodes();
        Set<Object> ionTargets = new HashSet<Object>(chainNodes);
        for (INodeCursor conCurr = chainNodes.nodes(); conCurr.ok(); conCurr.next()) {
          Node connector = conCurr.node();
          node = connector;
          for (IEdgeCursor ec = node.getEdgeCursor(); ec.ok(); ec.next()) {
            Edge e = ec.edge();
            if (candidates.contains(e)) {
              continue;
            }

            // Only edges outside the candidate set that link two path nodes are recorded, for
            // example a skip edge from the first to the third chain node.
            if (ionTargets.contains(e.opposite(connector))) {
              record.addEdge(e);
            }
          }
        }
        chains.add(record);

        // Exactly one chain is built per start node.
        break;
      }
    }
    return chains;
  }

  /**
   * A node can lie inside a chain when it has at most one candidate in-edge and at most one
   * candidate out-edge.
   */
  private static boolean isChainNode(Node node,
                                     Set<Object> candidates) {
    return inSetInDegree(node, candidates) < 2 && inSetOutDegree(node, candidates) < 2;
  }

  /**
   * Counts only the incoming edges that are in the candidate set.
   */
  private static int inSetInDegree(Node node, Set<Object> candidates) {
    int indeg = 0;
    for (IEdgeCursor ec = node.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      if (candidates.contains(ec.edge())) {
        indeg++;
      }
    }
    return indeg;
  }

  /**
   * Counts only the outgoing edges that are in the candidate set.
   */
  private static int inSetOutDegree(Node node, Set<Object> candidates) {
    int outdeg = 0;
    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      if (candidates.contains(ec.edge())) {
        outdeg++;
      }
    }
    return outdeg;
  }

  /**
   * Returns the first incoming candidate edge in cursor order, or null if there is none; callers
   * only use it after checking that the count is positive.
   */
  private static Edge findInSetInEdge(Node node, Set<Object> candidates) {
    for (IEdgeCursor ec = node.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (candidates.contains(e))
        return e;
    }
    return null;
  }

  private static Edge findInSetOutEdge(Node node, Set<Object> candidates) {
    for (IEdgeCursor ec = node.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
      Edge e = ec.edge();
      if (candidates.contains(e))
        return e;
    }
    return null;
  }

  protected void layoutGroups(LayoutGraph graph) {
    // With the null layout the group contents are not moved; only the group bounds are
    // recalculated, and empty groups are ignored.
    RecursiveGroupLayout groupLayouter = new RecursiveGroupLayout(RecursiveGroupLayout.NULL_LAYOUT);
    groupLayouter.setEmptyGroupsConsiderationEnabled(false);
    groupLayouter.setGroupBoundsCalculator(new GroupBoundsCalculator());
    groupLayouter.applyLayout(graph);
  }

  /**
   * Computes group bounds from the box around all nodes and edges in the graph it receives,
   * passing that box and the group node to j.b.
   */
  private static final class GroupBoundsCalculator extends InsetsGroupBoundsCalculator {
    public GroupBoundsCalculator() {
      super(null, (YInsets) null);
    }

    @Override
    public Rectangle2D calculateBounds(LayoutGraph graph,
                                       Node groupNode,
                                       NodeList childrenNodes) {
      Rectangle2D contentBounds = LayoutGraphUtilities.getBoundingBox(graph, graph.getNodeCursor(), graph.getEdgeCursor(), false, false, true);

      return j.b(graph, groupNode, contentBounds.getX(), contentBounds.getY(), contentBounds.getWidth(), contentBounds.getHeight());
    }
  }

  /**
   * Publishes the provider under the configured key, runs the router, and then removes it and puts
   * back any provider found under that key before.
   */
  protected void routeEdges(LayoutGraph graph, IDataProvider affectedProvider) {
    IDataProvider oldAffected = null;
    //prepare layout
    if (affectedEdgesKey != null) {
      oldAffected = graph.getDataProvider(affectedEdgesKey);
      // The previous provider is saved first so that it can be restored after routing.
      graph.addDataProvider(affectedEdgesKey, affectedProvider);
    }
    if (router instanceof EdgeRouter) {
      EdgeRouter edgeRouter = (EdgeRouter) router;
      // Limits the EdgeRouter to the edges marked under the same key; other router types receive
      // only the published provider.
      edgeRouter.setScope(Scope.ROUTE_AFFECTED_EDGES);
      edgeRouter.setAffectedEdgesDpKey(affectedEdgesKey);
    }

    //apply edge routing
    router.applyLayout(graph);

    //clean up layout
    graph.removeDataProvider(affectedEdgesKey);
    if (oldAffected != null) {
      graph.addDataProvider(affectedEdgesKey, oldAffected);
    }
  }

  /**
   * Returns the post processor.
   * @return The post processor.
   */
  f getPostProcessor() {
    return postProcessor;
  }

  /**
   * Sets the post processor.
   * @param postProcessor The post processor.
   */
  void setPostProcessor(f postProcessor) {
    this.postProcessor = postProcessor;
  }

  /**
   * Returns the router layout algorithm that will be invoked by this stage.
   * By default, the routing is performed by an {@link EdgeRouter} instance.
   *
   * @return an {@link ILayoutAlgorithm} instance.
   * @see #setRouter(ILayoutAlgorithm)
   */
  public ILayoutAlgorithm getRouter() {
    return router;
  }

  /**
   * Sets the routing algorithm that will be used for the rerouting of the affected edges.
   * By default, the routing is performed by an {@link EdgeRouter} instance.
   *
   * @param router an {@link ILayoutAlgorithm} instance.
   * @see #getRouter()
   */
  public void setRouter(ILayoutAlgorithm router) {
    this.router = router;
  }

  /**
   * Gets the edge data provider key that identifies the edges that are to be rerouted.
   * By default, this is {@link LayoutKeys#AFFECTED_EDGES_DPKEY}.
   *
   * @see #setAffectedEdgesKey(Object)
   */
  public Object getAffectedEdgesKey() {
    return affectedEdgesKey;
  }

  /**
   * Sets the edge data provider key that identifies the edges that are to be rerouted.
   *
   * @see #getAffectedEdgesKey()
   */
  public void setAffectedEdgesKey(Object key) {
    this.affectedEdgesKey = key;
  }
}
