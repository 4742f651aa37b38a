package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.ListCell;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.algorithms.YRectangle;
import com.syvoto.yfiles.layout.GroupingKeys;
import com.syvoto.yfiles.layout.LayoutGraph;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The grouping information of the hierarchic layout: the nesting of the original nodes plus the
 * group membership of the nodes the layout adds to the layers (bends, group border nodes ...),
 * the layer range of each group and the ordering of layers that keeps the members of a group
 * next to each other.
 */
class GroupingSupport extends com.syvoto.yfiles.layout.GroupingSupport {

  private final LayoutGraph graph;
  private final ILayoutDataProvider layoutData;

  /** The infos of the nodes of the layers and of their group nodes. */
  private final Map<Node, LayoutNodeInfo> infos = new HashMap<Node, LayoutNodeInfo>();

  /** The number of nested structural changes (see {@link #q()}). */
  private int changeDepth;

  /** The map of the last {@link #markGroupedNodes} call. */
  private INodeMap groupedNodes;

  /** The group weights of the last ordered layer, used to break ties in the next layers. */
  private final Map<Node, Float> groupWeights = new HashMap<Node, Float>();

  /** The layer the current sweep started with. */
  private int sweepStartLayer;

  /** The grouping data providers saved by {@link #prepare()}. */
  private IDataProvider savedIds, savedParentIds, savedGroups;
  private boolean prepared;

  GroupingSupport(LayoutGraph graph, ILayoutDataProvider layoutData) {
    super(graph);
    this.graph = graph;
    this.layoutData = layoutData;
  }

  /**
   * Whether the graph has grouping information; the same as {@link #isActive()}.
   */
  boolean isGroupingActive() {
    return isActive();
  }

  /**
   * Whether grouping is active and the graph holds at least one group node.
   */
  boolean isGrouped() {
    if (!isActive()) {
      return false;
    }
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      if (isGroupNode(nc.node())) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the group node that contains the given node of the layers, or null for top level
   * nodes. Nodes added by the layout belong to the group their node data names.
   */
  Node getParentGroup(Node node) {
    if (node == null) {
      return null;
    }
    Node parent = getParent(node);
    if (parent == null && layoutData != null) {
      INodeData data = layoutData.getNodeData(node);
      // A node whose data names itself as group is not made its own parent. Otherwise the ancestor
      // walks in markGroupedNodes, updateGroupStructure and applySwimlanes would never end.
      if (data != null && data.getGroupNode() != node) {
        parent = data.getGroupNode();
      }
    }
    return parent;
  }

  /**
   * Whether the node belongs to a group node.
   */
  boolean f(Node node) {
    return getParentGroup(node) != null;
  }

  /**
   * Returns the info of the node, created on first use.
   */
  LayoutNodeInfo getInfo(Node node) {
    LayoutNodeInfo info = infos.get(node);
    // Infos are created on first use and kept for the lifetime of this object. f() and
    // updateGroupStructure reset them rather than remove them.
    if (info == null) {
      info = new LayoutNodeInfo(node);
      infos.put(node, info);
    }
    return info;
  }

  /**
   * Returns the info of the node with the layer range it occupies.
   */
  LayoutNodeInfo getNodeInfo(Node node) {
    return getInfo(node);
  }

  /**
   * Returns the content of a group node, or null if the node is no group node.
   */
  ob d(Node groupNode) {
    if (groupNode == null || !isGroupNode(groupNode)) {
      return null;
    }
    return getInfo(groupNode);
  }

  /**
   * Starts a structural change of the graph (nodes are hidden or added): the layer data is
   * rebuilt when the last change ends with {@link #f()}.
   */
  void q() {
    changeDepth++;
  }

  /**
   * Ends a structural change started with {@link #q()}.
   */
  void f() {
    // The guard keeps an unmatched f() from driving the depth negative. At depth zero every info
    // is reset, also for an f() without a preceding q().
    if (changeDepth > 0) {
      changeDepth--;
    }
    if (changeDepth == 0) {
      for (LayoutNodeInfo info : infos.values()) {
        info.reset();
      }
    }
  }

  /**
   * Saves the grouping data providers of the graph, so that they can be replaced temporarily.
   */
  void prepare() {
    savedIds = graph.getDataProvider(GroupingKeys.NODE_ID_DPKEY);
    savedParentIds = graph.getDataProvider(GroupingKeys.PARENT_NODE_ID_DPKEY);
    savedGroups = graph.getDataProvider(GroupingKeys.GROUP_DPKEY);
    prepared = true;
  }

  /**
   * Puts back the grouping data providers saved by {@link #prepare()}.
   */
  void restore() {
    // Without a prior prepare nothing is saved, and restoring would remove the providers.
    if (!prepared) {
      return;
    }
    restoreProvider(GroupingKeys.NODE_ID_DPKEY, savedIds);
    restoreProvider(GroupingKeys.PARENT_NODE_ID_DPKEY, savedParentIds);
    restoreProvider(GroupingKeys.GROUP_DPKEY, savedGroups);
    prepared = false;
  }

  private void restoreProvider(Object key, IDataProvider provider) {
    // A provider that was absent when prepare ran is removed again instead of left in place.
    if (provider == null) {
      graph.removeDataProvider(key);
    } else {
      graph.addDataProvider(key, provider);
    }
  }

  /**
   * Marks the nodes of the graph that lie (directly or nested) in a group node with alternative
   * bounds, and stores those bounds in the infos of the groups.
   * @param map the map to mark the nodes in, or null to use a new one
   * @return the map with the marks
   */
  INodeMap markGroupedNodes(LayoutGraph graph, ILayoutDataProvider provider, IDataProvider groupBounds, INodeMap map) {
    INodeMap result = map != null ? map : Maps.createHashedNodeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      boolean inside = false;
      if (groupBounds != null) {
        // Walks all enclosing groups, so a node counts as inside when any ancestor has bounds, and
        // every such ancestor receives its bounds. Values that are not YRectangle are ignored.
        for (Node group = getParentGroup(node); group != null; group = getParentGroup(group)) {
          Object bounds = groupBounds.get(group);
          if (bounds instanceof YRectangle) {
            LayoutNodeInfo info = getInfo(group);
            info.bounds = (YRectangle) bounds;
            info.clipBounds = (YRectangle) bounds;
            inside = true;
          }
        }
      }
      result.setBool(node, inside);
    }
    // Remembered for isGroupBoundaryEdge, which answers false until the first call.
    groupedNodes = result;
    return result;
  }

  /**
   * Whether the edge connects a node marked by the last {@link #markGroupedNodes} call with an
   * unmarked node.
   */
  boolean isGroupBoundaryEdge(Edge edge) {
    if (groupedNodes == null) {
      return false;
    }
    return groupedNodes.getBool(edge.source()) != groupedNodes.getBool(edge.target());
  }

  /**
   * Returns the edges that have an alternative path.
   */
  EdgeList getAlternativePathEdges() {
    EdgeList result = new EdgeList();
    IDataProvider paths = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_EDGE_PATH_DPKEY);
    if (paths == null) {
      return result;
    }
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      if (paths.get(ec.edge()) != null) {
        result.add(ec.edge());
      }
    }
    return result;
  }

  /**
   * Recomputes the members and the layer range of each group from the layers.
   */
  void updateGroupStructure(ILayers layers) {
    // Resets every info first so that only the current layers contribute to the ranges.
    for (LayoutNodeInfo info : infos.values()) {
      info.reset();
    }
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      for (ListCell cell = layer.getList().firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        getInfo(node).include(layer);
        // Each node widens the range of every enclosing group, so an outer group spans the layers
        // of all its nested members.
        for (Node group = getParentGroup(node); group != null; group = getParentGroup(group)) {
          LayoutNodeInfo info = getInfo(group);
          info.include(layer);
          info.c(node);
        }
      }
    }
  }

  /**
   * Reorders each layer so that the members of each group are next to each other.
   */
  void updateGroupOrder(ILayers layers) {
    for (int i = 0; i < layers.size(); i++) {
      ILayer layer = layers.getLayer(i);
      YList order = new YList(layer.getList().nodes());
      orderByGroups(order, null, null);
      layer.setNodeOrder(order);
    }
  }

  /** Recomputes the group structure before nodes are placed into the layers. */
  void prepareLayers(ILayers layers) {
    updateGroupStructure(layers);
  }

  /** Updates the group structure after nodes were added to the layers. */
  void updateLayers(ILayers layers) {
    updateGroupStructure(layers);
  }

  /** Restores the group order of the layers after nodes were added to them. */
  void completeLayers(ILayers layers) {
    updateGroupOrder(layers);
  }

  /** Recomputes the group structure; see {@link #updateGroupStructure(ILayers)}. */
  void p(ILayers layers) {
    updateGroupStructure(layers);
  }

  /** Recomputes the group structure; see {@link #updateGroupStructure(ILayers)}. */
  void n(ILayers layers) {
    updateGroupStructure(layers);
  }

  /** Restores the group order of the layers; see {@link #updateGroupOrder(ILayers)}. */
  void h(ILayers layers) {
    updateGroupOrder(layers);
  }

  /** Updates the layer ranges after the group order was restored. */
  void g(ILayers layers) {
    updateGroupStructure(layers);
  }

  /** Brings the final layers into group order and updates the layer ranges. */
  void finishLayers(ILayers layers) {
    updateGroupOrder(layers);
    updateGroupStructure(layers);
  }

  /** Brings the layers written back by a sequencer into group order. */
  void restoreLayers(ILayers layers) {
    updateGroupOrder(layers);
  }

  /**
   * Reorders the given layers so that the members of each group are next to each other, keeping
   * the relative order of the nodes as far as possible.
   * @param positions the position of each node (by node index) within its layer
   * @param updatePositions whether to write the new positions into <code>positions</code>
   */
  void sortGroups(YList[] layers, int[] positions, boolean updatePositions) {
    for (int i = 0; i < layers.length; i++) {
      orderByGroups(layers[i], null, null);
      if (updatePositions) {
        writePositions(layers[i], positions);
      }
    }
  }

  /**
   * Starts a new crossing minimization sweep at the given layer: the group weights of the
   * previous sweep are forgotten.
   */
  void initSweep(int startLayer) {
    sweepStartLayer = startLayer;
    groupWeights.clear();
  }

  /**
   * Sorts one layer by the node weights while keeping groups together: a group is placed by the
   * average weight of its members in the layer.
   * @param layer the nodes of the layer
   * @param layerIndex the index of the layer
   * @param weights the weight of each node by node index
   * @param positions receives the new position of each node by node index
   * @param fromAbove whether the weights come from the layer above
   * @param cache a map for the group weights of this sweep
   */
  void orderLayer(YList layer, int layerIndex, float[] weights, int[] positions, boolean fromAbove, SimpleMap cache) {
    Map<Node, Float> weightsOfGroups = new HashMap<Node, Float>();
    orderByGroups(layer, weights, weightsOfGroups);
    writePositions(layer, positions);
    // the group weights of the layer nearest to the sweep start win in ties of later layers
    boolean towardsStart = fromAbove ? layerIndex <= sweepStartLayer : layerIndex >= sweepStartLayer;
    for (Map.Entry<Node, Float> entry : weightsOfGroups.entrySet()) {
      // Example: with fromAbove and the sweep started at layer 3, layers 0 to 3 overwrite a stored
      // weight, while layer 5 only fills in groups that have none yet.
      if (towardsStart || !groupWeights.containsKey(entry.getKey())) {
        groupWeights.put(entry.getKey(), entry.getValue());
      }
      // The cache receives every group weight of this layer regardless of the tie rule.
      if (cache != null) {
        cache.put(entry.getKey(), entry.getValue());
      }
    }
  }

  /**
   * Gives the nodes without a swimlane the lane of the other members of their group, so that the
   * lane ordering does not tear groups apart.
   * @param layers the layers
   * @param laneIndices the lane of each node by node index, -1 for none
   * @param laneCapacities the highest lane index of each layer
   */
  void applySwimlanes(YList[] layers, int[] laneIndices, int[] laneCapacities) {
    Map<Node, Integer> groupLanes = new HashMap<Node, Integer>();
    for (int i = 0; i < layers.length; i++) {
      for (ListCell cell = layers[i].firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        int lane = laneIndices[node.index()];
        // A group's lane is the smallest lane of any member at any nesting depth. For example,
        // members in lanes 3 and 1 give lane 1 to the group and to all its ancestors.
        if (lane >= 0) {
          for (Node group = getParentGroup(node); group != null; group = getParentGroup(group)) {
            Integer known = groupLanes.get(group);
            if (known == null || known.intValue() > lane) {
              groupLanes.put(group, Integer.valueOf(lane));
            }
          }
        }
      }
    }
    for (int i = 0; i < layers.length; i++) {
      for (ListCell cell = layers[i].firstCell(); cell != null; cell = cell.succ()) {
        Node node = (Node) cell.getInfo();
        // A node without a lane takes the lane of its nearest ancestor that has one, capped at the
        // layer's highest lane. With no such ancestor it stays -1.
        if (laneIndices[node.index()] < 0) {
          for (Node group = getParentGroup(node); group != null; group = getParentGroup(group)) {
            Integer lane = groupLanes.get(group);
            if (lane != null) {
              laneIndices[node.index()] = Math.min(lane.intValue(), laneCapacities[i]);
              break;
            }
          }
        }
      }
    }
  }

  private static void writePositions(YList layer, int[] positions) {
    int i = 0;
    // positions is indexed by node index and must be long enough for every node of the layer.
    for (ListCell cell = layer.firstCell(); cell != null; cell = cell.succ(), i++) {
      positions[((Node) cell.getInfo()).index()] = i;
    }
  }

  /**
   * Rebuilds the order of the layer as a tree of groups: the entries of each group are sorted by
   * weight (or kept in their order without weights), group begin nodes come first and group end
   * nodes last in their group, and each group is placed as one block.
   */
  private void orderByGroups(YList layer, float[] weights, Map<Node, Float> weightsOfGroups) {
    // With fewer than two nodes the order is kept and no group weights are reported, so orderLayer
    // records nothing for that layer.
    if (layer.size() < 2) {
      return;
    }
    Block root = new Block(null);
    Map<Node, Block> blocks = new HashMap<Node, Block>();
    int order = 0;
    for (ListCell cell = layer.firstCell(); cell != null; cell = cell.succ(), order++) {
      Node node = (Node) cell.getInfo();
      // Without weights a node weighs its position, which keeps the input order within each group.
      float weight = weights != null ? weights[node.index()] : order;
      Block parent = blockOf(getParentGroup(node), root, blocks);
      Entry entry = new Entry(node, weight, order, kindOf(node));
      parent.entries.add(entry);
      // Each node counts towards every enclosing block up to the root, so a group's weight is the
      // average over all nested nodes. Members weighing 2 and 6 plus a nested node weighing 4 give
      // 4.
      for (Block b = parent; b != null; b = b.parent) {
        b.weightSum += weight;
        b.count++;
      }
    }
    // The whole layer is rebuilt from the block tree; every node was added to exactly one block
    // above.
    layer.clear();
    root.appendTo(layer, weightsOfGroups);
  }

  /**
   * Begin nodes sort before everything else of their block and end nodes after it. Plain nodes and
   * nested blocks share kind 0.
   */
  private int kindOf(Node node) {
    if (layoutData != null) {
      INodeData data = layoutData.getNodeData(node);
      if (data != null && data.getType() == NodeDataType.GROUP_BEGIN) {
        return -1;
      }
      if (data != null && data.getType() == NodeDataType.GROUP_END) {
        return 1;
      }
    }
    return 0;
  }

  private Block blockOf(Node group, Block root, Map<Node, Block> blocks) {
    if (group == null) {
      return root;
    }
    Block block = blocks.get(group);
    if (block == null) {
      // Ancestor blocks are created first so the parent exists. A block enters its parent's list
      // when its first member is met.
      Block parent = blockOf(getParentGroup(group), root, blocks);
      block = new Block(group);
      block.parent = parent;
      Float previous = groupWeights.get(group);
      // The weight the group had in an earlier layer of this sweep, or 0 without one.
      block.hint = previous != null ? previous.floatValue() : 0;
      blocks.put(group, block);
      parent.entries.add(block);
    }
    return block;
  }

  /** An entry of a group block: a node or a nested block. */
  private static class Entry {
    final Node node;
    float weight;
    int order;
    final int kind;

    Entry(Node node, float weight, int order, int kind) {
      this.node = node;
      this.weight = weight;
      this.order = order;
      this.kind = kind;
    }

    float weight() {
      return weight;
    }

    void appendTo(YList list, Map<Node, Float> weightsOfGroups) {
      list.addLast(node);
    }
  }

  /** The entries of one group in one layer. */
  private static final class Block extends Entry {
    Block parent;
    final List<Entry> entries = new ArrayList<Entry>();
    float weightSum;
    int count;
    float hint;

    Block(Node group) {
      // Stays MAX_VALUE until the parent's appendTo lowers it to the earliest input position of a
      // nested node.
      super(group, 0, Integer.MAX_VALUE, 0);
    }

    @Override
    float weight() {
      // The hint only applies to a block without counted nodes. Otherwise it serves as a
      // tie-breaker in appendTo.
      return count > 0 ? weightSum / count : hint;
    }

    @Override
    void appendTo(YList list, Map<Node, Float> weightsOfGroups) {
      for (Entry e : entries) {
        if (e instanceof Block) {
          // Gives each nested block the earliest position of its nodes, so with equal weights a
          // block stays where its first member stood.
          e.order = Math.min(e.order, firstOrder((Block) e));
        }
      }
      // Sort order: kind first, then weight, then for two blocks the earlier layer's weight, and
      // finally input position. This makes the result deterministic.
      entries.sort((a, b) -> {
        if (a.kind != b.kind) {
          return a.kind < b.kind ? -1 : 1;
        }
        int c = Float.compare(a.weight(), b.weight());
        if (c == 0 && a instanceof Block && b instanceof Block) {
          c = Float.compare(((Block) a).hint, ((Block) b).hint);
        }
        return c != 0 ? c : Integer.compare(a.order, b.order);
      });
      // The root has no group node and is not reported.
      if (node != null && weightsOfGroups != null) {
        weightsOfGroups.put(node, Float.valueOf(weight()));
      }
      for (Entry e : entries) {
        e.appendTo(list, weightsOfGroups);
      }
    }

    private static int firstOrder(Block block) {
      int first = Integer.MAX_VALUE;
      for (Entry e : block.entries) {
        // Recurses through nested blocks because their own order is only set once their appendTo
        // runs.
        first = Math.min(first, e instanceof Block ? firstOrder((Block) e) : e.order);
      }
      return first;
    }
  }
}
