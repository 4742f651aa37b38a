package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.LayoutGraphHider;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.SimpleSet;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LabelLayoutData;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;
import com.syvoto.yfiles.layout.PortConstraint;
import com.syvoto.yfiles.layout.PortSide;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The manager of all tabular group related information.
 * <p>
 * General remarks:
 * This class treats tabular groups semi-transparently. This means that all instances are replaced
 * by their representatives, so that A SINGLE NODE represents all tabular group members
 * to the algorithm.
 * </p>
 */
class TabularGroupManager {
  /**
   * The graph in which all tabular group related actions take place.
   */
  private LayoutGraph layoutGraph;

  /**
   * The hider to temporarily hide/restore tabular group members.
   */
  private LayoutGraphHider hider;
  
  private GroupingSupport groupingSupport;

  /**
   * Map from edges to their original source and target
   */
  private IEdgeMap originalSources, originalTargets;
  
  /**
   * The internal representations of all tabular groups within the graph.
   */
  TabularGroup[] tabularGroups;

  /**
   * The already existing layer id dp (if any)
   */
  private IDataProvider savedLayerProvider;

  private INodeMap nodeToGroupNode;

  private nc labelLayouter;

  private ArrayList savedState;
  private IDataMap groupIdMap;

  private static final Object instanceDataKey = "y.layout.hierarchic.incremental.TabularGroupSupport.INSTANCE_DPKEY";

  /**
   * Creates a new <code>TabularGroupManager</code>.
   * @param graph the graph that this manager should operate on.
   */
  public TabularGroupManager(LayoutGraph graph) {
    layoutGraph = graph;
  }

  /**
   * Returns <code>true</code> when the given node is member of a tabular group.
   * @param node the node to test
   * @return whether the given node is member of a tabular group
   */
  boolean isTabularGroupMember(Node node) {
    return getGroupNode(node) != null && groupingSupport.f(node);
  }

  Node getGroupNode(Node node) {
    return node != null && nodeToGroupNode != null ? (Node) nodeToGroupNode.get(node) : null;
  }

  /**
   * Proxy nodes for group borders and group edges carry no entry of their own, so they are
   * resolved through the group node they stand for. Returns null when no groups have been set up,
   * or when the node belongs to no tabular group.
   */
  Node resolveGroupNode(Node node, INodeData irData) {
    if (node != null && nodeToGroupNode != null) {
      if (irData != null
            && (irData.getType() == NodeDataType.GROUP_BEGIN
            || irData.getType() == NodeDataType.GROUP_END
            || irData.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP)) {
        node = (Node) nodeToGroupNode.get(irData.getGroupNode());
      } else {
        node = (Node) nodeToGroupNode.get(node);
      }
      return node;
    }
    return null;
  }

  /**
   * True for an ordinary member, or for a group begin/end or group edge proxy whose group node
   * maps to a different tabular group node. The check node2 != getGroupNode excludes the case
   * where the proxy's group is itself the tabular group node.
   */
  boolean hasResolvableGroupNode(Node node, INodeData irData) {
    if (getGroupNode(node) != null) {
      return true;
    }

    if (irData != null
          && (irData.getType() == NodeDataType.GROUP_BEGIN
          || irData.getType() == NodeDataType.GROUP_END
          || irData.getType() == NodeDataType.PROXY_FOR_EDGE_AT_GROUP)) {
      Node node2 = getGroupNode(irData.getGroupNode());
      if (node2 != null && node2 != irData.getGroupNode()) {
        return true;
      }
    }

    return false;
  }

  /**
   * Returns whether the given edge is an internal group edge or not.
   * An internal group edge is an edge, which is connected to two nodes in the same tabular group.
   * Direct same layer edges are never internal group edges.
   * @param edge The edge to test.
   * @param data The layout data of the graph.
   * @return <code>true</code> if the given edge is an internal group edge, <code>false</code> otherwise.
   */
  boolean isInternalGroupEdge(Edge edge, ILayoutDataProvider data) {
    // Checked first, so direct same-layer edges are never reported as internal, even between
    // members of the same group.
    if (data.getEdgeData(edge).getType() == EdgeDataType.DIRECT_SAME_LAYER_EDGE) {
      return false;
    }

    if (!hasTabularGroups()) {
      return false;
    }

    Node src = edge.source();
    Node tgt = edge.target();

    Node groupSrc = resolveGroupNode(src, data.getNodeData(src));
    if (groupSrc != null) {
      Node groupTgt = resolveGroupNode(tgt, data.getNodeData(tgt));

      // Both ends must resolve to the same tabular group node. A null target never equals the
      // non-null source group.
      return groupSrc == groupTgt;
    } else {
      return false;
    }
  }
  
  /**
   * Returns <code>true</code> if the graph contains any tabular groups.
   * @return <code>true</code> if the graph contains any tabular groups.
   */
  boolean hasTabularGroups() {
    return tabularGroups != null;
  }

  /**
   * Assigns partition cell ids to all members of tabular groups. The id is taken from the tabular group
   * node. If that node has none, the first id found among its descendants is used instead.
   * @param graph The graph to layout.
   */
  static final void assignPartitionCells(LayoutGraph graph) {
    boolean autoBoot = NodeDataType.c();
    PartitionGrid grid = PartitionGrid.getPartitionGrid(graph);
    if (grid == null) {
      return;
    }

    NodeList nl = findTabularGroupNodes(graph);
    if (nl.isEmpty()) {
      return;
    }

    com.syvoto.yfiles.layout.GroupingSupport groupingSupport2 = new com.syvoto.yfiles.layout.GroupingSupport(graph);

    INodeMap cellMap = Maps.createHashedNodeMap();
    INodeCursor nc = nl.nodes();

    while (true) {
      if (nc.ok()) {
        assignPartitionCell(nc.node(), groupingSupport2, graph, grid, cellMap);
        nc.next();
        if (autoBoot) {
          break;
        }
        continue;
      }
      groupingSupport2.dispose();
      break;
    }

    // Wraps the earlier provider, which must exist because a grid is present and every lookup
    // falls back to it. The assigned cells then take precedence over the user's cells for group
    // members.
    final IDataProvider existingDp = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);
    graph.addDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY, new PartitionCellIdProvider(cellMap, existingDp));
  }

  /**
   * Assigns port constraints to all same layer edges to respect their routing.
   * @param layers the layers of the graph
   */
  void assignSameLayerPortConstraints(ILayers layers, ILayoutDataProvider ldp, IItemFactory factory) {
    boolean autoBoot = NodeDataType.c();
    if (!hasTabularGroups()) {
      return;
    }

    IEdgeCursor ec = layoutGraph.getEdgeCursor();
    while (ec.ok()) {
      Edge edge = ec.edge();
      setSameLayerPortConstraint(edge, ldp, factory, true);
      setSameLayerPortConstraint(edge, ldp, factory, false);
      ec.next();
      if (autoBoot) {
        break;
      }
    }

    // now we do the same as above but only for the same layer edges of tabular group nodes and in a per node fashion
    for (int i = 0; i < layers.size(); i++) {
      ListCell lc = layers.getLayer(i).getList().firstCell();
      while (lc != null) {
        Node n = (Node) lc.getInfo();
        INodeData irData = ldp.getNodeData(n);
        if (irData.sameLayerEdgeCount() > 0 && hasResolvableGroupNode(n, irData)) {
          ListCell edgeCell = irData.getFirstSameLayerEdgeCell();
          while (edgeCell != null) {
            Edge e = (Edge) edgeCell.getInfo();
            setSameLayerPortConstraint(e, ldp, factory, e.source() == n);
            edgeCell = edgeCell.succ();
          }
        }
        lc = lc.succ();
        if (autoBoot) {
          break;
        }
      }
      if (autoBoot) {
        return;
      }
    }
  }

  /**
   * Only edges whose chosen end resolves to a tabular group are touched. A constraint is set only
   * when that end has none and both ends share a layer. Upper same-layer edges get a north port,
   * all others a south port.
   */
  private void setSameLayerPortConstraint(Edge edge, ILayoutDataProvider ldp, IItemFactory factory, boolean src) {
    Node node = src ? edge.source() : edge.target();
    INodeData irData = ldp.getNodeData(src ? edge.source() : edge.target());
    if (!hasResolvableGroupNode(node, irData)) {
      return;
    }

    IEdgeData edgeData = ldp.getEdgeData(edge);
    PortConstraint pc = src ? edgeData.getSourcePortConstraint() : edgeData.getTargetPortConstraint();
    INodeData data0 = ldp.getNodeData(edge.target());
    INodeData data1 = ldp.getNodeData(edge.source());

    // Same layer means the two layer indices are equal, so their difference is zero.
    boolean isSameLayerEdge = 0 == (data0.getLayer() - data1.getLayer());

    if (pc == null && isSameLayerEdge) {
      factory.setTemporaryPortConstraint(edge, src, PortConstraint.create(
          PortSide.fromOrdinal(edgeData.isUpperSameLayerEdge() ? PortSide.NORTH.value() : PortSide.SOUTH.value()), false));
    }
  }

  /**
   * Assigns north port constraints to all edges whose source belongs to a tabular group
   * and that have no port constraints yet.
   * @param edges the edge list of the graph
   * @param ldp the layout data provider
   * @param factory the item factory
   */
  void assignPortConstraints(EdgeList edges, ILayoutDataProvider ldp, qc factory) {
    boolean autoBoot = NodeDataType.c();
    if (!hasTabularGroups()) {
      return;
    }
    ListCell lc = edges.firstCell();

    while (lc != null) {
      Edge e = (Edge) lc.getInfo();
      if (getGroupNode(e.source()) != null) {
        setDefaultPortConstraints(e, ldp, factory);
      }
      lc = lc.succ();
      if (autoBoot) {
        break;
      }
    }
  }

  /**
   * Only ends without a user or earlier constraint get a temporary north constraint, so existing
   * constraints win.
   */
  private void setDefaultPortConstraints(Edge edge, ILayoutDataProvider ldp, IItemFactory factory) {
    IEdgeData edgeData = ldp.getEdgeData(edge);
    PortConstraint spc = edgeData.getSourcePortConstraint();
    PortConstraint tpc = edgeData.getTargetPortConstraint();

    if (spc == null) {
      factory.setTemporaryPortConstraint(edge, true, PortConstraint.create(PortSide.NORTH, false));
    }
    if (tpc == null) {
      factory.setTemporaryPortConstraint(edge, false, PortConstraint.create(PortSide.NORTH, false));
    }
  }

  /**
   * Assigns the partition cell id of the given node or its descendants to the node's descendants.
   * @param n The node to take care of.
   * @param groupingSupport2 The grouping support of the graph.
   * @param graph The graph to layout.
   * @param pc The partition grid to use.
   * @param cellMap The map for the node to cell mapping.
   */
  private static void assignPartitionCell(Node n, com.syvoto.yfiles.layout.GroupingSupport groupingSupport2, LayoutGraph graph, PartitionGrid pc, INodeMap cellMap) {
    final IDataProvider cpc = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);

    PartitionCellId pcId = (PartitionCellId) cpc.get(n);
    PartitionCellId groupCellId = null;

    boolean autoBoot = NodeDataType.b();
    NodeList cnl = null;
    // When the group node has no cell id, the first descendant with one decides the id for the
    // whole group, in descendant order.
    if (pcId == null) {
      cnl = groupingSupport2.getDescendants(n);
      INodeCursor ncc = cnl.nodes();
      while (ncc.ok()) {
        pcId = (PartitionCellId) cpc.get(ncc.node());
        if (pcId != null) {
          groupCellId = pcId;
          break;
        }
        ncc.next();
      }
    } else {
      groupCellId = pcId;
    }

    if (groupCellId != null) {
      if (cnl == null) {
        cnl = groupingSupport2.getDescendants(n);
      }
      cellMap.set(n, null);
      INodeCursor ncc = cnl.nodes();
      while (ncc.ok()) {
        Node child = ncc.node();
        if (groupingSupport2.isGroupNode(child)) {
          cellMap.set(child, null);
          if (!autoBoot) {
            cellMap.set(child, groupCellId);
          }
        } else {
          cellMap.set(child, groupCellId);
        }
        ncc.next();
        if (!autoBoot) {
          break;
        }
      }
    }
  }

  /**
   * Creates the internal representations of all tabular groups and chooses
   * a representative node for each of them.
   * @param createNodeMap whether to create a map from the representatives to their groups.
   *
   * @return the representative to group map, or <code>null</code>
   */
  INodeMap setUpTabularGroups(boolean createNodeMap) {
    if (layoutGraph.getDataProvider(HierarchicLayout.TABULAR_GROUPS_DPKEY) == null) {
      return null;
    }

    groupingSupport.q();

    NodeList nl = findTabularGroupNodes(layoutGraph);
    if (nl.isEmpty()) {
      groupingSupport.f();
      return null;
    }

    INodeMap g2nMap = createNodeMap ? layoutGraph.createNodeMap() : null;

    createTabularGroups(nl, g2nMap);

    originalSources = layoutGraph.createEdgeMap();
    originalTargets = layoutGraph.createEdgeMap();

    hider = new LayoutGraphHider(layoutGraph);

    // provide a reference to this manager via the graph
    layoutGraph.addDataProvider(instanceDataKey, DataProviders.createConstantDataProvider(this));

    groupingSupport.f();
    return g2nMap;
  }

  /**
   * Hides all tabular group members by reconnecting edges from hidden nodes to shown nodes.
   */
  void collapseTabularGroups() {
    boolean autoBoot = NodeDataType.c();
    if (tabularGroups == null) {
      return;
    }

    groupingSupport.q();

    installLayerProvider();
    computeGroupMappings();

    for (int i = 0; i < tabularGroups.length; i++) {
      tabularGroups[i].hideMembers(hider, originalSources, originalTargets);
      if (autoBoot) {
        return;
      }
    }

    groupingSupport.f();
  }
  
  /**
   * Every member, nested group nodes included, and the group node itself map to the group node.
   * Members of a nested tabular group therefore map to the outermost one.
   */
  private void createTabularGroups(NodeList nl, INodeMap g2nMap) {
    tabularGroups = new TabularGroup[nl.size()];
    nodeToGroupNode = Maps.createHashedNodeMap();

    com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport(layoutGraph);
    IDataProvider keyProvider = layoutGraph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);

    boolean autoBoot = NodeDataType.c();
    int idx = 0;
    INodeCursor groupNodes = nl.nodes();
    while (groupNodes.ok()) {
      Node g = groupNodes.node();
      NodeList members = gs.getDescendants(g);
      tabularGroups[idx++] = new TabularGroup(layoutGraph, g, members, gs, g2nMap, keyProvider);

      nodeToGroupNode.set(g, g);
      if (autoBoot) {
        return;
      }

      INodeCursor memberNodes = members.nodes();
      while (memberNodes.ok()) {
        nodeToGroupNode.set(memberNodes.node(), g);
        memberNodes.next();
      }

      groupNodes.next();
    }

    gs.dispose();
  }

  /**
   * Finds nodes that represent tabular groups in a structure.
   * @param graph the graph to search for tabular group nodes
   * @return the found nodes
   */
  static final NodeList findTabularGroupNodes(LayoutGraph graph) {
    NodeList groups = new NodeList();

    boolean autoBoot = NodeDataType.c();
    IDataProvider tabularGroups = graph.getDataProvider(HierarchicLayout.TABULAR_GROUPS_DPKEY);
    if (tabularGroups == null) {
      return groups;
    }

    com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport(graph);
    NodeList toProcess = gs.getChildren(gs.getRoot());
    while (!toProcess.isEmpty()) {
      Node n = toProcess.popNode();
      if (autoBoot) {
        break;
      }
      if (gs.isGroupNode(n)) {
        if (tabularGroups.getBool(n)) {
          groups.add(n);
          if (autoBoot) {
            toProcess.addAll(gs.getChildren(n));
          }
        } else {
          toProcess.addAll(gs.getChildren(n));
        }
      }
    }
    gs.dispose();

    return groups;
  }

  /**
   * Records the node keys and a map from every group and member key to its representative's key.
   * The representative itself is left out so it maps to nothing. restoreSavedState reverses this
   * later.
   */
  private void computeGroupMappings() {
    boolean autoBoot = NodeDataType.c();
    groupIdMap = w.b(layoutGraph);
    if (groupIdMap == null) {
      return;
    }

    IDataProvider ids = layoutGraph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
    List hashcodes = new ArrayList();
    INodeCursor nc = layoutGraph.getNodeCursor();
    while (nc.ok()) {
      hashcodes.add(getNodeKey(nc.node(), ids));
      nc.next();
      if (autoBoot) {
        break;
      }
    }
    HashMap groupMap = new HashMap();

    for (int i = 0; i < tabularGroups.length; i++) {
      TabularGroup group = tabularGroups[i];
      Object representativeKey = getNodeKey(group.representative, ids);
      groupMap.put(getNodeKey(group.groupNode, ids), representativeKey);
      if (autoBoot) {
        return;
      }

      INodeCursor members = group.members.nodes();
      while (members.ok()) {
        Object memberKey = getNodeKey(members.node(), ids);
        boolean repr = memberKey.equals(representativeKey);
        if (!repr) {
          groupMap.put(memberKey, representativeKey);
        }
        members.next();
      }
    }

    savedState = w.b(hashcodes, groupIdMap, groupMap);
  }

  /**
   * Falls back to the node object when no id provider exists or the node has no id. Keys of
   * different node kinds may therefore mix in one map.
   */
  private static Object getNodeKey(Node node, IDataProvider ids) {
    return ids != null && ids.get(node) != null ? ids.get(node) : node;
  }

  private void restoreSavedState() {
    w.b(groupIdMap, savedState);
  }

  /**
   * Must run before the members are hidden. Afterwards only the representative is visible to the
   * layerer, so it has to carry its group's layer id.
   */
  private void installLayerProvider() {
    boolean autoboot = NodeDataType.b();
    savedLayerProvider = layoutGraph.getDataProvider(GivenLayersLayerer.LAYER_ID_DPKEY);
    if (savedLayerProvider == null) {
      return;
    }

    INodeMap newDp = Maps.createHashedNodeMap();
    for (int i = 0; i < tabularGroups.length; i++) {
      TabularGroup group = tabularGroups[i];
      int layer = savedLayerProvider.getInt(group.groupNode);
      newDp.setInt(group.representative, layer);
      if (!autoboot) {
        return;
      }
    }

    // The saved provider is put back by restoreLayerProvider once the nodes are placed in layers.
    layoutGraph.addDataProvider(GivenLayersLayerer.LAYER_ID_DPKEY, new LayerIdProvider(this, newDp));
  }

  private void restoreLayerProvider() {
    if (savedLayerProvider != null) {
      layoutGraph.addDataProvider(GivenLayersLayerer.LAYER_ID_DPKEY, savedLayerProvider);
    }
  }

  /**
   * Puts hidden tabular group nodes into the layers their representatives were placed in.
   * @param layers The layers of the graph.
   * @param ldp The layout data of the graph.
   */
  void placeNodesInLayers(ILayers layers, ILayoutDataProvider ldp) {
    boolean autoBoot = NodeDataType.c();
    if (tabularGroups == null) {
      return;
    }

    groupingSupport.q();

    // All hidden nodes and edges must be back before edges are reconnected, because restoreEdges
    // moves ends back onto them.
    hider.unhideAll();

    IDataProvider groups = layoutGraph.getDataProvider(GroupingKeys.GROUP_DPKEY);

    for (int idx = 0; idx < tabularGroups.length; idx++) {
      TabularGroup group = tabularGroups[idx];
      final int layer = ldp.getNodeData(group.representative).getLayer();
      ILayer layerList = layers.getLayer(layer);
      group.restoreEdges(originalSources, originalTargets);
      if (autoBoot) {
        return;
      }

      INodeCursor members = group.members.nodes();
      while (members.ok()) {
        Node node = members.node();
        if (node != group.representative
              && (groups == null || !groups.getBool(node))) {
          layerList.add(node);
        }
        members.next();
      }
    }


    groupingSupport.f();

    groupingSupport.n(layers);
    groupingSupport.h(layers);

    // Undone after layers are final, in reverse order to collapseTabularGroups.
    restoreLayerProvider();
    restoreSavedState();
  }

  /**
   * Registers the given label layout data for placement within the tabular groups.
   */
  void layoutLabels(LabelLayoutData labelLayoutData) {
    if (labelLayouter == null) {
      labelLayouter = new nc(layoutGraph, this, groupingSupport);
    }
    labelLayouter.b(labelLayoutData);
  }

  /**
   * Skipped when fewer than 50 ms remain or the layout was asked to abort, so label placement is
   * given up before the time limit.
   */
  void placeLabelsWithinLimit(final ILayoutDataProvider ldp, final long remainingMillis) {
    if (!hasTabularGroups() || labelLayouter == null) {
      return;
    }

    if (remainingMillis < 50 || AbortHandler.getFromGraph(layoutGraph).check()) {
      return;
    }

    labelLayouter.b(ldp);
  }

  /**
   * Removes the instance data provider and clears all references.
   */
  void dispose() {
    layoutGraph.removeDataProvider(instanceDataKey);

    groupingSupport = null;
    nodeToGroupNode = null;
    tabularGroups = null;
    hider = null;
    savedLayerProvider = null;

    layoutGraph.disposeEdgeMap(originalSources);
    layoutGraph.disposeEdgeMap(originalTargets);
    originalSources = null;
    originalTargets = null;

    layoutGraph = null;
  }

  void setGroupingSupport(GroupingSupport groupingSupport) {
    this.groupingSupport = groupingSupport;
  }

  /**
   * Retrieves the current tabular group manager instance from the graph.
   * @param graph The graph to check.
   * @return The current manager or <code>null</code>, if such instance does not exist.
   */
  static final TabularGroupManager getFromGraph(Graph graph) {
    IDataProvider idp = graph.getDataProvider(instanceDataKey);
    // The constant provider returns this manager for any key, so the graph itself is passed.
    return idp != null ? (TabularGroupManager) idp.get(graph) : null;
  }

  /**
   * Maps each representative to the given layer of its group node. Every other node is answered by
   * the saved provider, which must stay non-null while this is installed.
   */
  private static final class LayerIdProvider extends DataProviderAdapter {
    private final TabularGroupManager owner;
    private final INodeMap layerMap;

    public LayerIdProvider(TabularGroupManager owner, INodeMap layerMap) {
      this.owner = owner;
      this.layerMap = layerMap;
    }

    @Override
    public int getInt(Object dataHolder) {
      if (layerMap.get(dataHolder) != null) {
        return layerMap.getInt(dataHolder);
      }

      return owner.savedLayerProvider.getInt(dataHolder);
    }
  }

  /**
   * Returns the cell assigned to tabular group members. It defers to the earlier provider when no
   * cell, or an explicit null, is stored.
   */
  private static final class PartitionCellIdProvider extends DataProviderAdapter {
    private final INodeMap cpc;
    private final IDataProvider existingDp;

    public PartitionCellIdProvider(INodeMap cellMap, IDataProvider existingDp) {
      this.cpc = cellMap;
      this.existingDp = existingDp;
    }

    @Override
    public Object get(Object dataHolder) {
      PartitionCellId result = (PartitionCellId) cpc.get(dataHolder);
      return result == null ? existingDp.get(dataHolder) : result;
    }
  }

  /**
   * Orders the children of all tabular groups with a child comparator, assigns incremental hints
   * and adds the resulting ordering constraints to the constraint graph.
   *
   * @param dpIncremental the incremental hints, may be <code>null</code>
   * @param constraintBuilder handles child groups that receive a hint
   * @return the gathered changes, to be reverted afterwards
   */
  GroupChanges prepareIncrementalChanges(HierarchicLayoutCore._h dpIncremental, gb constraintBuilder) {
    GroupChanges result = new GroupChanges();


    boolean autobool = NodeDataType.c();

    IDataProvider compDP = layoutGraph.getDataProvider(HierarchicLayout.TABULAR_GROUP_CHILD_COMPARATOR_DPKEY);
    IDataProvider groupDP = layoutGraph.getDataProvider(HierarchicLayout.TABULAR_GROUPS_DPKEY);
    if (compDP == null || groupDP == null) {
      return result;
    }


    NodeList toProcess = findTabularGroupNodes(layoutGraph);
    if (toProcess.isEmpty()) {
      return result;
    }

    // map the nodes of the constraint graph to the nodes of the layout graph, creating a temporary constraint graph if necessary
    IDataProvider ids = layoutGraph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
    // When no constraint graph exists yet, a temporary one is made. Undoing then only removes it
    // rather than replaying each change.
    Graph constraintGraph = dd.c(layoutGraph);
    if (constraintGraph == null) {
      constraintGraph = dd.b(layoutGraph);
      result.usesTemporaryGraph = true;
    }
    // Maps layout nodes to constraint graph nodes by node key, so that constraint edges can later
    // be checked against the current children.
    Map nodeMap = (Map) constraintGraph.getDataProvider(d.b).get(layoutGraph);
    SimpleMap stageGraphNodes = new SimpleMap(layoutGraph.nodeCount());
    INodeCursor ncc = layoutGraph.getNodeCursor();
    while (ncc.ok()) {
      Node stageN = ncc.node();
      Node constraintN = (Node) nodeMap.get(getNodeKey(stageN, ids));
      if (constraintN != null) {
        stageGraphNodes.add(constraintN, stageN);
      }
      ncc.next();
      if (autobool) {
        break;
      }
    }

    INodeMap groupValueMap = (INodeMap) constraintGraph.getDataProvider(d.c);

    com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport(layoutGraph);
    while (!toProcess.isEmpty()) {
      Node group = toProcess.popNode();
      Comparator nodeComp = (Comparator) compDP.get(group);
      NodeList children = gs.getChildren(group);
      if (autobool) {
        return result;
      }

      INodeCursor nc = children.nodes();
      while (nc.ok()) {
        Node child = nc.node();
        if (gs.isGroupNode(child)) {
          toProcess.push(child);
        }
        nc.next();
      }

      // Groups without a comparator keep their order and get no new constraints. Nested groups
      // were pushed earlier, so they are still processed.
      if (nodeComp != null) {
        children.sort(nodeComp);

        // choose the first non-group child without a hint as reference node
        // and assign hints to all other children that have none.
        if (dpIncremental != null) {
          Node referenceNode = null;

          nc = children.nodes();
          while (nc.ok()) {
            Node child = nc.node();
            Object hint = dpIncremental.get(child);
            if (hint == null && !gs.isGroupNode(child)) {
              referenceNode = child;
              break;
            }
            nc.next();
          }

          nc = children.nodes();
          while (nc.ok()) {
            Node child = nc.node();
            if (referenceNode != child && dpIncremental.get(child) == null) {
              if (gs.isGroupNode(child)) {
                dpIncremental.b(child, HierarchicLayoutCore.IncrementalHint.h);
                constraintBuilder.b(child, layoutGraph, gs, dpIncremental);
                if (autobool) {
                  dpIncremental.b(child, HierarchicLayoutCore.IncrementalHint.f);
                }
              } else {
                dpIncremental.b(child, HierarchicLayoutCore.IncrementalHint.f);
              }
            }
            nc.next();
          }

          // finally, we also have to assign a hint to all edges at the descendants of the group
          nc = gs.getDescendants(group).nodes();
          while (nc.ok()) {
            IEdgeCursor ec = nc.node().getEdgeCursor();
            while (ec.ok()) {
              dpIncremental.b(ec.edge(), HierarchicLayoutCore.IncrementalHint.f);
              ec.next();
            }
            nc.next();
          }
        }

        // for every child that is known to the constraint graph, clear its group value
        // and remove its constraint edges to its siblings
        if (nodeMap.size() > 0) {
          SimpleSet invalidNodes = null;

          nc = children.nodes();
          while (nc.ok()) {
            Node n = nc.node();
            Object key = getNodeKey(n, ids);
            boolean cond = nodeMap.containsKey(key);

            if (cond) {
              // save old value to undo changes later on
              result.savedValues.put(nodeMap.get(key), groupValueMap.get(nodeMap.get(key)));

              // The old group value was saved just before, under the constraint node, for undoChanges.
              groupValueMap.set(nodeMap.get(key), null);

              if (invalidNodes == null) {
                invalidNodes = new SimpleSet(children);
              }

              Node groupNode = (Node) nodeMap.get(key);
              if (groupNode == null) {
                groupNode = dd.b(constraintGraph, key, nodeMap, null);
                result.addedNodes.add(groupNode);
              }

              // remove the constraint edges between this child and its siblings
              EdgeList el1 = new EdgeList(groupNode.getEdgeCursor());
              IEdgeCursor ec = el1.edges();

              while (ec.ok()) {
                Edge e = ec.edge();
                // Only constraint edges to siblings in the same group are removed, because they
                // would contradict the new comparator order. Edges to other nodes stay.
                cond = invalidNodes.contains(stageGraphNodes.get(e.opposite(groupNode)));

                if (cond) {
                  // save for later reinsertion
                  result.removedEdges.add(e);
                  constraintGraph.removeEdge(e);
                }

                ec.next();
              }
            }
            nc.next();
          }
        }


        // connect every pair of consecutive children in the constraint graph
        Node last = null;
        nc = children.nodes();
        while (nc.ok()) {
          Node child = nc.node();

          // establish the constraint if necessary
          if (last != null) {
            Object last_key = getNodeKey(last, ids);
            Object child_key = getNodeKey(child, ids);

            Node constraintLast = (Node) nodeMap.get(last_key);
            Node constraintChild = (Node) nodeMap.get(child_key);

            if (constraintLast == null) {
              constraintLast = dd.b(constraintGraph, last_key, nodeMap, null);
              result.addedNodes.add(constraintLast);
            }
            if (constraintChild == null) {
              constraintChild = dd.b(constraintGraph, child_key, nodeMap, null);
              result.addedNodes.add(constraintChild);
            }

            // Consecutive sorted children become a chain of constraint edges. For children A, B, C
            // that gives A→B and B→C. Existing edges are not duplicated, and only new ones are
            // recorded for undo.
            if (!constraintGraph.containsEdge(constraintLast, constraintChild)) {
              Edge e = constraintGraph.createEdge(constraintLast, constraintChild);
              result.addedEdges.add(e);
            }
          }
          last = child;
          nc.next();
        }
      }
    }
    gs.dispose();


    return result;
  }

  /**
   * Clears all changes made via {@link #prepareIncrementalChanges(HierarchicLayoutCore._h, gb)}.
   *
   * @param changes the data to process
   */
  void undoChanges(GroupChanges changes) {
    boolean autoBoot = NodeDataType.b();
    if (changes.usesTemporaryGraph) {
      layoutGraph.removeDataProvider(fd.b);
      return;
    }
    Graph constraintGraph = dd.c(layoutGraph);
    if (changes.isEmpty() || constraintGraph == null) {
      return;
    }

    final INodeMap groupValueMap = (INodeMap) constraintGraph.getDataProvider(d.c);

    // reset the group values
    for (Map.Entry e : (Set<Map.Entry>) changes.savedValues.entrySet()) {
      groupValueMap.set((Node) e.getKey(), e.getValue());

      if (!autoBoot) {
        break;
      }
    }


    // remove all edges we added
    IEdgeCursor ec = changes.addedEdges.edges();
    while (ec.ok()) {
      constraintGraph.removeEdge(ec.edge());

      ec.next();
      if (!autoBoot) {
        break;
      }
    }

    // and reinsert the edges that we removed
    ec = changes.removedEdges.edges();
    while (ec.ok()) {
      constraintGraph.reInsertEdge(ec.edge());

      ec.next();
      if (!autoBoot) {
        break;
      }
    }

    // remove all nodes we added
    INodeCursor nc = changes.addedNodes.nodes();
    while (nc.ok()) {
      constraintGraph.removeNode(nc.node());

      nc.next();
      if (!autoBoot) {
        break;
      }
    }
  }

  /**
   * Passes the data of the tabular group of every node in the given layer that belongs to a tabular group
   * to the given collector.
   */
  void collectTabularGroups(f collector, ILayer layer, ILayoutDataProvider ldp) {
    boolean autoBoot = NodeDataType.b();
    if (!hasTabularGroups()) {
      return;
    }
    ListCell lc = layer.getList().firstCell();
    while (lc != null) {
      Node n = (Node) lc.getInfo();
      INodeData irData = ldp.getNodeData(n);
      if (hasResolvableGroupNode(n, irData)) {
        collector.b(groupingSupport.d(resolveGroupNode(n, irData)));
      }
      lc = lc.succ();
      if (!autoBoot) {
        break;
      }
    }
  }

  /**
   * Records constraint graph changes for undo. isEmpty lets undoChanges skip work when nothing was
   * changed.
   */
  static class GroupChanges {
    boolean usesTemporaryGraph;
    HashMap savedValues;
    NodeList addedNodes;
    EdgeList removedEdges, addedEdges;

    GroupChanges() {
      savedValues = new HashMap();
      addedNodes = new NodeList();
      removedEdges = new EdgeList();
      addedEdges = new EdgeList();
    }

    public boolean isEmpty() {
      return savedValues.isEmpty() &&
          addedNodes.isEmpty() &&
          removedEdges.isEmpty() &&
          addedEdges.isEmpty();
    }
  }

  static class TabularGroup {
    final LayoutGraph graph;
    final Node groupNode;
    final Node representative;
    final NodeList members;
    final SimpleSet memberSet;

    TabularGroup(LayoutGraph graph, Node group, NodeList members, com.syvoto.yfiles.layout.GroupingSupport groupingSupport, INodeMap g2nMap, IDataProvider keyProvider) {
      this.graph = graph;
      this.groupNode = group;
      this.members = members;
      this.memberSet = new SimpleSet(members);
      this.representative = chooseRepresentative(groupingSupport, g2nMap, keyProvider);
    }

    /**
     * Prefers a non-group member whose parent is the tabular group node itself. Without a node
     * map, the first non-group member is taken. Otherwise a deeper member can be chosen, and the
     * map then links it to the group's id, or to the group node when it has no id.
     */
    private Node chooseRepresentative(com.syvoto.yfiles.layout.GroupingSupport groupingSupport, INodeMap g2nMap, IDataProvider keyProvider) {
      IDataProvider groups = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
      Node any = null;

      boolean autoBoot = NodeDataType.b();
      INodeCursor nc = members.nodes();
      while (nc.ok()) {
        Node child = nc.node();
        if (groups == null || !groups.getBool(child)) {
          Node parent = groupingSupport.getParent(child);
          if (groupNode == parent || g2nMap == null) {
            return child;
          }

          if (any == null) {
            any = child;
          }
        }
        nc.next();
        if (!autoBoot) {
          break;
        }
      }

      // Every tabular group needs a representative. A group with no non-group descendants cannot
      // be collapsed, so it fails here.
      if (any == null) {
        throw new IllegalStateException("Found no replacement node for tabular group.");
      }

      // Uses the group's own id when the key provider has one, else the group node object as the
      // key.
      Object proxyNodeKey = keyProvider == null || keyProvider.get(groupNode) == null ? groupNode : keyProvider.get(groupNode);
      g2nMap.set(any, proxyNodeKey);

      return any;
    }

    /**
     * Skips the representative itself. Edges that leave the group are re-attached to the
     * representative, and edges between two members are hidden. The moved end is recorded first,
     * so restoreEdges can reverse the change. Each member's edges are copied into a list before
     * any are changed, because changeEdge and hide alter the adjacency being walked.
     */
    final void hideMembers(LayoutGraphHider hider, IEdgeMap origSources, IEdgeMap origTargets) {
      boolean autoboot = NodeDataType.c();
      INodeCursor nc = members.nodes();
      while (nc.ok()) {
        Node n = nc.node();
        if (n != representative) {
          EdgeList el = new EdgeList(n.getEdgeCursor());
          IEdgeCursor ec = el.edges();
          while (ec.ok()) {
            Edge e = ec.edge();
            // An edge counts as leaving the group if either end is outside memberSet, even when
            // its other end is the representative.
            if (!memberSet.contains(e.source())
                || !memberSet.contains(e.target())) {
              // reconnect edges leaving the tabular group to the representative
              if (e.source() == n) {
                origSources.set(e, e.source());
                graph.changeEdge(e, representative, e.target());
              } else {
                origTargets.set(e, e.target());
                graph.changeEdge(e, e.source(), representative);
              }
            } else if (graph.contains(e)) {
              // edges between members of this tabular group are hidden
              hider.hide(e);
            }

            ec.next();
          }
          hider.hide(n);
        }
        nc.next();
        if (autoboot) {
          break;
        }
      }
    }

    private Node getOriginalSource(Edge e, IEdgeMap origSources) {
      Node on = (Node) origSources.get(e);
      if (on == null) {
        on = e.source();
      }
      return on;
    }

    private Node getOriginalTarget(Edge e, IEdgeMap origTargets) {
      Node on = (Node) origTargets.get(e);
      if (on == null) {
        on = e.target();
      }
      return on;
    }

    private void reconnectEdge(Edge e, Node s, Node t) {
      if (s != e.source() || t != e.target()) {
        graph.changeEdge(e, s, t);
      }
    }

    /**
     * Walks a copy of the representative's edges, because reconnecting an edge changes that edge
     * list while it is being read. Edges with no recorded original end keep their current end, so
     * only the ends that hideMembers moved are put back.
     */
    final void restoreEdges(IEdgeMap origSources, IEdgeMap origTargets) {
      // reconnect the edges at the representative to their original end nodes

      boolean autoboot = NodeDataType.b();
      EdgeList el = new EdgeList(representative.getEdgeCursor());
      IEdgeCursor ec = el.edges();
      while (ec.ok()) {
        Edge e = ec.edge();
        reconnectEdge(e, getOriginalSource(e, origSources), getOriginalTarget(e, origTargets));

        ec.next();
        if (!autoboot) {
          break;
        }
      }
    }
  }
}
