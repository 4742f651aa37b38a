/*
 * Temporarily merges integrated subcomponent nodes into a layout's constraint data and later
 * undoes the change, marking subcomponents that cannot stay integrated. setUp records which nodes
 * stand for integrated components, rewrites the constraint map through ConstraintMapFactory and
 * adds nodes to the constraint graph, storing everything needed to revert. applyLayerIndices and
 * applyIntegration run against that altered state; applyIntegration writes false into slot 2 of
 * each rejected info array. restoreGraph must come after setUp, because it reads the lists setUp
 * creates, and it reverses setUp's changes in both constraint structures.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataAcceptor;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Handles integrated components.
 */
class IntegratedComponentsHandler {
  //maps all primary nodes to their corresponding NodeList representatives
  private INodeMap primaryNodeLists;
  //maps all secondary nodes to their corresponding NodeList representatives
  private INodeMap secondaryNodeLists;

  /**
   * Constraint graph fetched in setUp; null when the layout has none, in which case every step
   * that touches the graph is skipped.
   */
  private Graph constraintGraph;
  //list of dummy nodes which were added to the constraint graph
  private NodeList dummyNodes;
  //list of nodes which were hidden
  private NodeList unhideNodes;
  //holds the original edges which are hidden
  private EdgeList hiddenEdges;
  //ids of the hidden nodes of the original constraint graph
  private ArrayList originalNodes;

  // nodes which has to be restored
  private NodeList integratedNodes;

  //constraint map which was originally set
  private IDataMap constraintMap;
  //layer constraints originally used
  private ArrayList orderedNodes;

  //none subcomponent component node
  private static final byte NO_TYPE = 0;

  //constraint from primary component node
  private static final byte TYPE_PRIMARY = 1;

  //constraint from secondary component node
  private static final byte TYPE_SECONDARY = 2;

  //reversed constraint from primary component node
  private static final byte TYPE_REVERSED = -1;

  //gets list into which node is integrated
  NodeList getNodeList(final Node n) {
    // Primary lists take precedence: a secondary list is consulted only when the node has no
    // primary entry or no primary map was ever created.
    final Object obj = primaryNodeLists != null ? primaryNodeLists.get(n) : null;
    return obj != null ? (NodeList) obj : secondaryNodeLists != null ? (NodeList) secondaryNodeLists.get(n) : null;
  }

  /**
   * Builds nodeOrderList, which holds the node's own id for ordinary nodes and the expanded id
   * list for integrated nodes, and builds idMap, which maps each expanded id back to the id of the
   * node it came from.
   */
  void setUp(final LayoutGraph graph, final IDataProvider nodeOrder, final boolean handleLayerConstraints) {
    final IDataProvider idProvider = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
    final boolean useIndices = graph.getDataProvider(HierarchicLayoutCore.LAYER_INDEX_DPKEY) != null;
    final boolean useSequenceIndices = graph.getDataProvider(HierarchicLayoutCore.SEQUENCE_INDEX_DPKEY) != null;
    constraintMap = ConstraintMapFactory.getConstraintMap(graph);
    constraintGraph = ConstraintGraphs.getConstraintGraph(graph);

    integratedNodes = new NodeList();

    ArrayList nodeOrderList = new ArrayList(graph.nodeCount() + 10);

    HashMap idMap = new HashMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      Object nodeId = getNodeKey(node, idProvider);
      Object provie = nodeOrder.get(node);
      // A node counts as integrated only when its order value is an Object[] whose slot 0 is an
      // ArrayList; slot 1 may carry the NodeList kept by addNodeList.
      if (provie instanceof Object[] && ((Object[]) provie)[0] instanceof ArrayList) {
        //primary
        integratedNodes.add(node);
        // Node lists are only needed when layer or sequence index providers exist, since
        // getNodeList is the only reader of them.
        if (useIndices || useSequenceIndices) {
          addNodeList(node, (Object[]) provie, false);
        }
        for (final Object o : ((ArrayList) ((Object[]) provie)[0])) {
          idMap.put(o, nodeId);
          nodeOrderList.add(o);
        }
      } else {
        nodeOrderList.add(nodeId);
      }
    }
    // The result is kept so that restoreGraph can hand it back to restoreConstraints; ids appended
    // to nodeOrderList further down arrive after this call and so reach only the constraint graph.
    orderedNodes = ConstraintMapFactory.integrateConstraints(nodeOrderList, constraintMap, idMap);

    // infos of the integrated subcomponents
    IDataProvider subcomponentNodeOrder = getIntegratedComponentsProvider(graph);
    if (subcomponentNodeOrder != null) {
      final Object o = subcomponentNodeOrder.get(graph);
      if (o != null &&
          ((Object[][]) o).length > 0) {
        // Each entry uses slot 0 as the primary node and slot 1 as the key into nodeOrder for the
        // subcomponent's ordering data.
        for (final Object[] aSubcomponentNodeOrder : (Object[][]) o) {
          if (aSubcomponentNodeOrder != null && aSubcomponentNodeOrder[0] != null) {
            final Object primaryNode = aSubcomponentNodeOrder[0];
            final Object primaryNodeId = getNodeKey((Node) aSubcomponentNodeOrder[0], idProvider);
            Object values = nodeOrder.
                get(aSubcomponentNodeOrder[1]);
            if (values instanceof Object[]) {
              if (useIndices || useSequenceIndices) {
                addNodeList((Node) primaryNode, (Object[]) values, true);
              }
              // Subcomponent ids are added to the constraint graph only when layer constraints are
              // not being handled here.
              if (constraintGraph != null && !handleLayerConstraints) {
                if (((Object[]) values)[0] instanceof ArrayList) {
                  ArrayList edgeList = (ArrayList) ((Object[]) values)[0];
                  for (int j = 0; j < edgeList.size(); j++) {
                    idMap.put(edgeList.get(j), primaryNodeId);
                  }
                  nodeOrderList.addAll(edgeList);
                }
              }
            }
          }
        }
      }
    }

    // add all nodes to constraint graph and remove them again on restore
    if (constraintGraph != null) {
      // The returned added nodes, hidden edges, hidden nodes and hidden node ids are exactly what
      // restoreGraph needs to revert the graph.
      ConstraintGraphs.ConstraintGraphResult result =
        ConstraintGraphs.integrateNodes(constraintGraph, nodeOrderList, idMap);
      if (result != null) {
        dummyNodes = result.addedNodes;
        hiddenEdges = result.hiddenEdges;
        unhideNodes = result.hiddenNodes;
        originalNodes = result.hiddenNodeIds;
      }
    }
  }

  //adds primary component node
  private void addNodeList(final Node primaryComponentNode, final Object[] nodeOrder,
                           final boolean handleLayerConstraints) {
    // Values whose slot 1 is not a NodeList are ignored without error.
    if (nodeOrder[1] instanceof NodeList) {
      // Secondary entries for the same node accumulate, with the new list first, the earlier one
      // after it, and a fresh NodeList built for the result; a primary entry is simply
      // overwritten.
      if (handleLayerConstraints) {
        if (secondaryNodeLists == null) {
          secondaryNodeLists = Maps.createHashedNodeMap();
        }
        final Object old = secondaryNodeLists.get(primaryComponentNode);
        if (old != null) {
          NodeList nl = new NodeList((NodeList) nodeOrder[1]);
          nl.addAll((NodeList) old);
          secondaryNodeLists.set(primaryComponentNode, nl);
        } else {
          secondaryNodeLists.set(primaryComponentNode, nodeOrder[1]);
        }
      } else {
        if (primaryNodeLists == null) {
          primaryNodeLists = Maps.createHashedNodeMap();
        }
        primaryNodeLists.set(primaryComponentNode, nodeOrder[1]);
      }
    }
  }

  /**
   * Reverts setUp; integratedNodes must already exist, so calling this without setUp first fails.
   */
  void restoreGraph() {
    // Constraints are restored only if some node was actually integrated, and constraintMap is
    // cleared afterwards, so a second call leaves the map alone.
    if (!integratedNodes.isEmpty() && constraintMap != null) {
      ConstraintMapFactory.restoreConstraints(constraintMap, orderedNodes);
    }
    constraintMap = null;

    if (constraintGraph != null) {
      // The constraint graph's id-to-node map is edited directly: ids of integrated nodes are
      // removed, and hidden nodes are re-registered under their former ids.
      Map map = (Map) constraintGraph.getDataProvider(
          LayoutDataKeys.ID_TO_NODE_MAP_DPKEY).get(constraintGraph);
      if (!integratedNodes.isEmpty()) {
        for (INodeCursor nc = integratedNodes.nodes(); nc.ok(); nc.next()) {
          if (constraintGraph != null) {
            Node node = nc.node();
            IDataProvider nodeIds = node.getGraph().
                getDataProvider(LayoutKeys.NODE_ID_DPKEY);
            map.remove(getNodeKey(node, nodeIds));
          }
        }
      }

      if (dummyNodes != null) {
        if (unhideNodes != null) {
          int c = 0;
          // unhideNodes and originalNodes are parallel lists, so counter c pairs the n-th hidden
          // node with the n-th stored id.
          for (INodeCursor nc = unhideNodes.nodes(); nc.ok(); nc.next(), c++) {
            Node node = nc.node();
            constraintGraph.unhide(node);
            map.put(originalNodes.get(c), node);
          }
          unhideNodes = null;
        }
        // Hidden edges are unhidden after their end nodes, so each edge reconnects to nodes that
        // are visible again.
        if (hiddenEdges != null) {
          for (IEdgeCursor ec = hiddenEdges.edges(); ec.ok(); ec.next()) {
            constraintGraph.unhide(ec.edge());
          }
          hiddenEdges = null;
        }
        INodeMap layerMap = (INodeMap) constraintGraph.getDataProvider(
            LayoutDataKeys.NODE_LAYER_DPKEY);
        // Each dummy node is removed and its layer entry cleared, so the layer map keeps no value
        // for it.
        for (INodeCursor nc = dummyNodes.nodes(); nc.ok(); nc.next()) {
          Node node = nc.node();
          constraintGraph.removeNode(node);
          layerMap.set(node, null);
        }
      }
    }
    // Dropping the reference makes the graph sections of later calls no-ops until setUp runs
    // again.
    constraintGraph = null;
  }

  /**
   * Falls back to the Node object itself as the key when there is no id provider or the node has
   * no id, so ids and Node objects may share one map.
   */
  private static Object getNodeKey(Node node, IDataProvider idProvider) {
    return idProvider == null || idProvider.get(node) == null ?
        node
    : idProvider.get(node);
  }

  /**
   * Assigns layer indices to the nodes that don't have any yet.
   * @param graph The layout graph.
   * @param context The grouping support providing the node infos
   */
  void applyLayerIndices(final LayoutGraph graph, final GroupingSupport context, boolean integratedEdgeMode) {
    IDataProvider integratedInfoProvider
        = getIntegratedComponentsProvider(graph);

    // Works only when grouping is active or integrated component info is present, and only if the
    // layer index provider also accepts writes.
    if (context.isActive() || integratedInfoProvider != null) {
      final IDataProvider indexProvider
          = graph.getDataProvider(HierarchicLayout.LAYER_INDEX_DPKEY);
      if (indexProvider instanceof IDataAcceptor) {
        final IDataAcceptor numberAcceptor
            = (IDataAcceptor) indexProvider;
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          // Indices are written for each node's representative; a node whose representative is
          // null is skipped, and existing indices are never overwritten.
          final Node node = context.getRepresentative(nc.node());
          if (node != null && indexProvider.get(node) == null) {
            final LayoutNodeInfo coreInfo = context.getNodeInfo(node);
            // The value is a two-element range holding the first and last layer index from the
            // grouping node info, e.g. {2, 4} for a node spanning layers 2 to 4.
            numberAcceptor.set(node, new int[] {coreInfo.firstLayer.getIndex(), coreInfo.lastLayer.getIndex()});
          }
        }
      }
    }
  }

  /**
   * This method takes care of integrated subcomponents.
   * It marks the integrated components that cannot be integrated.
   * @param graph The layout graph.
   * @param integratedEdgeMode whether the integrated components are processed
   */
  void applyIntegration(final LayoutGraph graph, boolean integratedEdgeMode) {
    IDataProvider provider = getIntegratedComponentsProvider(graph);
    // Marking comes before edge processing; both passes may set slot 2 of an info array to false,
    // and neither ever sets it back to true.
    if (provider != null && integratedEdgeMode) {
      markIntegratedNodes(graph, provider);
      processIntegratedEdges(graph, provider);
    }
  }

  private static IDataProvider getIntegratedComponentsProvider(
      LayoutGraph graph) {
    return graph.getDataProvider(
        "SubcomponentStage.IntegratedComponentsInfoDpKey");
  }

  /**
   * Info arrays use slot 0 and slot 1 for two nodes, slot 2 for the integration flag, slot 3 for a
   * reversed Boolean and slot 4 for the SubcomponentDescriptor.
   */
  private void markIntegratedNodes(LayoutGraph graph,
                                   IDataProvider integratedInfoProvider) {
    if (constraintMap == null) {
      return;
    }
    Object o = integratedInfoProvider.get(graph);
    if (o == null || ((Object[][]) o).length == 0) {
      return;
    }
    Object[][] integratedNodesInfo = (Object[][]) o;
    IDataProvider idProvider = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
    HashMap primaryNodeMap = new HashMap(integratedNodesInfo.length);
    for (int j = 0; j < integratedNodesInfo.length; j++) {
      Object[] primaryNodeInfo = integratedNodesInfo[j];
      // Components whose placement policy is ALWAYS_INTEGRATED are left out of the map, so they
      // are never marked here.
      boolean becomeSecondary = primaryNodeInfo != null && primaryNodeInfo[0] != null
          && (byte) ((SubcomponentDescriptor) primaryNodeInfo[4]).
          getPlacementPolicy().value()
          == (byte) SubcomponentPlacementPolicy.ALWAYS_INTEGRATED.value();
      if (primaryNodeInfo != null && primaryNodeInfo[0] != null && !becomeSecondary) {
        Object nodeId = getNodeKey((Node) primaryNodeInfo[1], idProvider);
        // Entries are keyed by the id of the node in slot 1, so constraints touching that node are
        // the ones examined.
        primaryNodeMap.put(nodeId, primaryNodeInfo);
      }
    }
    if (primaryNodeMap.size() == 0) {
      return;
    }

    ArrayList currentIds = new ArrayList(graph.nodeCount());
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      currentIds.add(getNodeKey(nc.node(), idProvider));
    }

    // Ids are collected first and then scanned, which walks the constraint map in the graph's node
    // order.
    for (int i = 0; i < currentIds.size(); i++) {
      Object startNodeId = currentIds.get(i);
      List constraintList = (List) constraintMap.get(
          startNodeId);

      if (constraintList == null) {
        continue;
      }

      boolean startIgnore = primaryNodeMap.containsKey(startNodeId);

      for (Iterator it = constraintList.iterator(); it.hasNext(); ) {
        ConstraintEdge con = (ConstraintEdge) it.next();
        Object endNodeId = con.getTargetId();
        byte constraintType = con.getType();
        boolean endIgnore = primaryNodeMap.containsKey(endNodeId);

        // Only constraints with at least one end in the map and two distinct ends are considered;
        // self constraints are skipped.
        if ((startIgnore || endIgnore)) {
          if (!startNodeId.equals(endNodeId)) {
            if (constraintType == TYPE_PRIMARY || constraintType == TYPE_REVERSED) {
              // With exactly one end in the map, the integration is rejected when the other end is
              // the slot 0 node of that entry.
              if (startIgnore ^ endIgnore) {
                Object supportNodeId
                    = startIgnore ? endNodeId : startNodeId;
                Object[] primaryNodeInfo
                    = (Object[]) (startIgnore ? primaryNodeMap.
                    get(startNodeId) : primaryNodeMap.get(endNodeId));
                Object primaryNodeId = getNodeKey(
                    (Node) primaryNodeInfo[0],
                    idProvider);
                if (supportNodeId.equals(primaryNodeId)) {
                  primaryNodeInfo[2] = false;
                }
              }
            } else if (constraintType == TYPE_SECONDARY
                || constraintType == -2) {
              Object[] secondaryNodeInfo
                  = (Object[]) primaryNodeMap.get(startNodeId);
              if (secondaryNodeInfo == null || Boolean.FALSE.equals(secondaryNodeInfo[2])) {
                continue; //edge is already marked non-integrated
              }

              // Rejects the integration when the slot 0 node has no constraint of the same type in
              // its own constraint list.
              if (!hasEdgeType(constraintType, (Node) secondaryNodeInfo[0], idProvider)) {
                secondaryNodeInfo[2] = false;
              }
            }
          }
        }
      }
    }
  }

  /**
   * Linear scan of the node's constraint list; returns false when the node has no list.
   */
  private boolean hasEdgeType(byte constraintType, Node node,
                              IDataProvider idProvider) {
    List constraintList = (List) constraintMap.
        get(getNodeKey(node, idProvider));
    if (constraintList != null) {
      for (final Object aConstraintList : constraintList) {
        ConstraintEdge current = (ConstraintEdge) aConstraintList;
        byte currentType = current.getType();
        if (constraintType == currentType) {
          return true;
        }
      }
    }
    return false;
  }

  /**
   * Needs the constraint graph together with its id-to-node map and layer map; if any is missing
   * the method returns without marking anything.
   */
  private void processIntegratedEdges(LayoutGraph graph, IDataProvider nodeInfoProvider) {
    Object[][] integratedNodesInfo = (Object[][]) nodeInfoProvider.get(graph);
    if (integratedNodesInfo == null || integratedNodesInfo.length <= 0) {
      return;
    }
    if (constraintGraph == null) {
      return;
    }

    IDataProvider nodeIds
        = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);

    Map nodeMap = (Map) constraintGraph.getDataProvider(LayoutDataKeys.ID_TO_NODE_MAP_DPKEY).get(graph);
    INodeMap layerMap
        = (INodeMap) constraintGraph.getDataProvider(LayoutDataKeys.NODE_LAYER_DPKEY);

    if (nodeMap == null || layerMap == null) {
      return;
    }

    for (int k = 0; k < integratedNodesInfo.length; k++) {
      Object[] info = integratedNodesInfo[k];
      boolean becomeSecondary = info != null && info[0] != null
          && (byte) ((SubcomponentDescriptor) info[4]).getPlacementPolicy().value()
          == (byte) SubcomponentPlacementPolicy.ALWAYS_INTEGRATED.value();
      if (info == null || info[0] == null || becomeSecondary) {
        continue;
      }
      // Both info nodes are resolved to their nodes in the constraint graph; either lookup may
      // yield null.
      Node masterSrc = (Node) nodeMap.get(
          getNodeKey((Node) info[0], nodeIds));
      Node masterTgt = (Node) nodeMap.get(
          getNodeKey((Node) info[1], nodeIds));

      if (masterTgt != null && layerMap.get(masterTgt) != null && masterSrc != null) {
        // Layers are compared by reference; when both nodes resolve, the target has a layer and
        // the layers differ, the integration is rejected and the direction test is skipped.
        if (layerMap.get(masterTgt) != layerMap.get(masterSrc)) {
          info[2] = false;
          continue;
        }
      }

      // Reaching this point with both nodes resolved means they are not in different layers, so
      // the edge direction between them decides the outcome.
      byte constraintDirection = getConstraintDirection(constraintGraph, masterSrc,
                            masterTgt);
      // Edges in both directions always reject; otherwise the direction must match the reversed
      // flag, e.g. an edge from target to source (type 1) with reversed set to true rejects.
      if (constraintDirection == TYPE_REVERSED) {
        info[2] = false;
      } else {
        boolean isReversed = ((Boolean) info[3]).booleanValue();
        if ((constraintDirection == TYPE_PRIMARY && isReversed)
            || (constraintDirection == TYPE_SECONDARY && !isReversed)) {
          info[2] = false;
        }
      }
    }
  }

  // -1 if the nodes are connected in both directions, 1 if only an edge from target to source exists,
  // 2 if only an edge from source to target exists, 0 otherwise
  private static byte getConstraintDirection(final Graph graph, final Node source, final Node target) {
    // A null argument yields NO_TYPE, so an unresolved node never triggers a rejection in
    // processIntegratedEdges.
    if (source != null && target != null) {
      if (source.getGraph() == graph && target.getGraph() == graph) {
        boolean foundOutEdge = false;
        boolean foundInEdge = false;

        // The in-edge loop also runs from the source side, so both directions are checked by
        // scanning only the source's edges.
        for (IEdgeCursor ec = source.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
          if (ec.edge().target() == target) {
            foundOutEdge = true;
            break;
          }
        }

        for (IEdgeCursor ec = source.getInEdgeCursor((Edge) null); ec.ok(); ec.next()) {
          if (ec.edge().source() == target) {
            foundInEdge = true;
            break;
          }
        }

        if (foundInEdge && foundOutEdge) {
          return TYPE_REVERSED;
        }

        if (foundInEdge) {
          return TYPE_PRIMARY;
        }

        if (foundOutEdge) {
          return TYPE_SECONDARY;
        }

        return NO_TYPE;
      } else {
        // Both nodes must belong to the given graph; a node from any other graph is rejected with
        // an exception rather than a direction value.
        throw new IllegalArgumentException("Both nodes must have representative in " +
            "constraintGraph");
      }
    } else {
      return NO_TYPE;
    }
  }
}
