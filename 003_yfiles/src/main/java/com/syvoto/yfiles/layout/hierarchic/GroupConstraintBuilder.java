/*
 * Turns incremental hints on grouped layout graphs into ordering constraints that keep the
 * children of selected group nodes in their current arrangement. buildConstraints picks each group
 * node that has an incremental-group hint or alternative bounds, and orderChildren works on it.
 * orderChildren sorts the group's movable descendants into vertical rows by overlapping extents,
 * links consecutive rows in an internal ConstraintGraph, then sweeps them by center x to add
 * helper edges between items stacked in the same rows. All constraints live in one
 * ConstraintGraph, so buildConstraints must be followed by unprepare before it is called again.
 */
package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataMap;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Maps;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.GroupingSupport;
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

class GroupConstraintBuilder {

  /**
   * Hint codes are cached as bytes so they can be compared directly with the values that
   * getIncrementalType returns.
   */
  private static final byte sequenceIncrementallyType = (byte) IncrementalHintType.SEQUENCE_INCREMENTALLY.getCode();
  private static final byte incrementalGroupType = (byte) IncrementalHintType.INCREMENTAL_GROUP.getCode();
  private static final byte noneType = (byte) IncrementalHintType.NONE.getCode();


  private ConstraintGraph constraintGraph;
  /**
   * Defaults mean scale 1, no halo and no effective clamping, so node extents equal their layout
   * heights unless an AsIsLayerer supplies other settings.
   */
  private double nodeScalingFactor = 1;
  private double minimumNodeSize = 0.0;
  private double maximumNodeSize = Double.MAX_VALUE;
  private double nodeHalo = 0;


  /**
   * Only an AsIsLayerer changes the size settings; getNodeTop and getNodeBottom then measure nodes
   * with that layerer's scaling, halo and size limits.
   */
  GroupConstraintBuilder(ILayerer layerer) {
    if (layerer instanceof AsIsLayerer) {
      AsIsLayerer asisLayerer = (AsIsLayerer) layerer;
      minimumNodeSize = asisLayerer.getMinimumNodeSize();
      maximumNodeSize = asisLayerer.getMaximumNodeSize();
      nodeHalo = asisLayerer.getNodeHalo();
      nodeScalingFactor = asisLayerer.getNodeScalingFactor();
    }
  }


  /**
   * Does nothing without hints or without grouping; otherwise it fills a fresh ConstraintGraph
   * that stays alive until unprepare.
   */
  public void buildConstraints(LayoutGraph graph, HierarchicLayoutCore.IncrementalHintMap hints) {
    if (hints == null || !GroupingSupport.isGrouped(graph)) {
      return;
    }

    //if we have group nodes, we support some special handling for incremental layout
    if (constraintGraph != null) {
      throw new RuntimeException("Found existing constraint factory. Call unprepare to dispose it");
    }
    // Registers or reuses the shared helper graph and data map on the input graph as data
    // providers, so other code can see the constraints.
    constraintGraph = new ConstraintGraph(graph);

    GroupingSupport support = new GroupingSupport(graph);
    IDataProvider desiredChildBounds = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      // A group qualifies either by its own incremental-group hint or by having an entry in the
      // alternative group bounds provider; other groups are left unconstrained.
      if (support.isGroupNode(node)
              && (getIncrementalType(node, hints, support) == incrementalGroupType
              || desiredChildBounds != null && desiredChildBounds.get(node) != null)) {
        orderChildren(node, graph, support, hints);
      }
    }

    support.dispose();
  }

  /**
   * Safe to call repeatedly; the second call finds no constraint graph and returns.
   */
  public void unprepare() {
    if (constraintGraph != null) {
      constraintGraph.dispose();
      constraintGraph = null;
    }
  }

  /**
   * Returns the NONE code when there are no hints or the node's value is not an IncrementalHint,
   * and downgrades an incremental-group hint on a non-group node to NONE.
   */
  private byte getIncrementalType(Node node, IDataProvider hints, GroupingSupport support) {
    byte type;
    if (hints == null || !(hints.get(node) instanceof HierarchicLayoutCore.IncrementalHint)) {
      return noneType;
    }
    type = (byte) ((HierarchicLayoutCore.IncrementalHint) hints.get(node)).getType().getCode();

    if (type == incrementalGroupType && !support.isGroupNode(node)) {
      return noneType;
    }
    return type;
  }

  /**
   * Precondition: nodes holds at least one leaf, which collectMovableChildren guarantees by
   * returning null otherwise. Group nodes get order -1 and leaves get rows from 0 upward; the
   * result is the row count.
   */
  private int assignOrder(Node[] nodes, LayoutGraph graph, INodeMap orderMap, GroupingSupport support) {
    // sort group nodes first, the other nodes according to their Y position, and then assign the order
    Comparators.sort(nodes, new GroupNodeFirstComparator(this, support, graph));

    //mark group nodes
    int firstLeaf = indexOfFirstLeaf(nodes, support);
    // The -1 keeps group nodes ahead of all leaves when orderChildren later sorts by this map.
    for (int i = 0; i < firstLeaf; i++) {
      orderMap.setInt(nodes[i], -1);
    }

    //nodes that overlap vertically share the same order
    int order = 0;
    // maxY is the lowest bottom seen in the current row; a leaf starts a new row only if its top
    // lies strictly below it. Example: tops/bottoms A 0/10, B 5/20, C 25/30 give rows 0, 0, 1, and
    // 2 is returned.
    double maxY = getNodeBottom(graph, nodes[firstLeaf]);
    orderMap.setInt(nodes[firstLeaf], order);
    for (int i = firstLeaf + 1; i < nodes.length; i++) {
      Node currentNode = nodes[i];
      double currentOrder = getNodeTop(graph, currentNode);
      double currentBottom = getNodeBottom(graph, currentNode);
      if (currentOrder > maxY) {
        order++;
        maxY = currentBottom;
      } else if (currentBottom > maxY) {
        maxY = currentBottom;
      }
      orderMap.setInt(currentNode, order);
    }
    // Converts the last row index into a count, used to size the verticalHint array in
    // orderChildren.
    order++;
    return order;
  }

  /**
   * Height is scaled, padded with the halo on both sides and clamped, then centered on the node.
   * Example: y 100, height 10, scale 1, halo 2 gives height 14 and top 98.
   */
  private double getNodeTop(LayoutGraph graph, Node node) {
    INodeLayout layout = graph.getNodeLayout(node);
    double height = Math.max(minimumNodeSize, Math.min(maximumNodeSize, nodeHalo * 2.0d + layout.getHeight() * nodeScalingFactor));
    return layout.getY() + 0.5 * (layout.getHeight() - height);
  }

  /**
   * Uses the same height as getNodeTop; for y 100, height 10, halo 2 the bottom is 112, so the
   * extent grows 2 each way.
   */
  private double getNodeBottom(LayoutGraph graph, Node node) {
    INodeLayout layout = graph.getNodeLayout(node);
    double height = Math.max(minimumNodeSize, Math.min(maximumNodeSize, nodeHalo * 2.0d + layout.getHeight() * nodeScalingFactor));
    return layout.getY() + 0.5 * (layout.getHeight() + height);
  }

  /**
   * Constraints are keyed by the node's id from NODE_ID_DPKEY when present, otherwise by the node
   * itself.
   */
  private Object getNodeKey(Node node, IDataProvider layerIds) {
    return layerIds == null || layerIds.get(node) == null
            ? node : layerIds.get(node);
  }

  /**
   * Collects the children of the given group node that take part in the ordering,
   * descending into incremental groups.
   */
  private Node[] collectMovableChildren(Node node, GroupingSupport support, HierarchicLayoutCore.IncrementalHintMap hints) {
    // Walks the nesting tree below node with a work list: incremental groups are kept and
    // expanded, other groups are skipped together with their whole subtree, and leaves are kept
    // only with NONE or sequence-incrementally hints.
    Node[] result;
    NodeList movable = new NodeList();
    NodeList allNodes = new NodeList(support.getChildren(node));

    int groupNodeCount = 0;
    for (; !allNodes.isEmpty();) {
      Node next = allNodes.popNode();
      byte type = getIncrementalType(next, hints, support);
      if (support.isGroupNode(next)) {
        if (type == incrementalGroupType) {
          allNodes.addAll(support.getChildren(next));
          movable.add(next);
          groupNodeCount++;
        }
      } else {
        if (type == noneType || type == sequenceIncrementallyType) {
          movable.add(next);
        }
      }
    }
    // Since every kept group was counted, equal sizes mean no leaf was kept, and null tells
    // orderChildren to add nothing.
    if (movable.size() == groupNodeCount) {
      // no leaf node collected
      return null;
    }
    result = movable.toNodeArray();
    return result;
  }

  /**
   * A null on either side counts as different rows.
   */
  private boolean haveSameOrder(Node first, Node second, IDataProvider orderMap) {
    return first != null && second != null &&
              orderMap.getInt(first) == orderMap.getInt(second);
  }


  /**
   * Assumes groups were sorted first; returns the length when there is no leaf.
   */
  private static int indexOfFirstLeaf(Node[] nodes, GroupingSupport support) {
    for (int i = 0; i < nodes.length; i++) {
      if (!support.isGroupNode(nodes[i])) {
        return i;
      }
    }
    return nodes.length;
  }

  /**
   * Add proper constraints to the internal {@link ConstraintGraph}, so that
   * the ordering of the children of the group node doesn't change.
   *
   * @param node the group node whose children are ordered.
   * @param graph the LayoutGraph the group node belongs to
   * @param support the GroupingSupport associated with graph
   * @param hints the incremental hints
   */
  void orderChildren(Node node, LayoutGraph graph, GroupingSupport support, HierarchicLayoutCore.IncrementalHintMap hints) {
    // Every leaf here has only kept incremental groups between it and node, which the span loop
    // below relies on when it walks up the parents.
    Node[] allChildren = collectMovableChildren(node, support, hints);
    if (allChildren == null || allChildren.length == 0) {
      return;
    }

    INodeMap orderMap = Maps.createHashedNodeMap();
    int orderCount = assignOrder(allChildren, graph, orderMap, support);
    IDataProvider layerIds = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);

    //create constraints between consecutive leaves
    int firstLeaf = indexOfFirstLeaf(allChildren, support);
    // Groups hold -1, so after this sort they still occupy the indices below firstLeaf and the
    // leaves follow in row order.
    Comparators.sort(allChildren, new IntMapComparator(orderMap));
    for (int i = firstLeaf + 1; i < allChildren.length; i++) {
      Object key = getNodeKey(allChildren[i], layerIds);
      // Neighbours in different rows get a reversed constraint, neighbours in the same row a plain
      // one, each stored under the later node's key with the earlier node as reference.
      if (!haveSameOrder(allChildren[i - 1], allChildren[i], orderMap)) {
        constraintGraph.addReversedConstraint(getNodeKey(allChildren[i - 1], layerIds), key);
      } else {
        constraintGraph.addConstraint(getNodeKey(allChildren[i - 1], layerIds), key);
      }
    }

    //compute the order range and the minimum x of each group
    INodeMap spans = Maps.createHashedNodeMap();
    // Each kept group gets a span keyed by its node; spans start empty, so a group without leaves
    // keeps an empty row range.
    for (int i = 0; i < firstLeaf; ++i) {
      spans.set(allChildren[i], new GroupSpan(allChildren[i], getNodeKey(allChildren[i], layerIds)));
    }
    // Each leaf widens the row range and lowers the minimum center of every group between it and
    // node, so nested groups all cover their descendants' rows.
    for (int i = firstLeaf; i < allChildren.length; i++) {
      int order = orderMap.getInt(allChildren[i]);
      double x = graph.getCenterX(allChildren[i]);
      Node current = support.getParent(allChildren[i]);
      for (; current != node; ) {
        GroupSpan span = (GroupSpan) spans.get(current);
        span.extendIndexRange(order);
        // The group's minimum is taken over its leaves' center x values, matching the comparator
        // below, which compares it with leaf center x.
        span.extendMinCenter(x);
        current = support.getParent(current);
      }
    }
    // Depths are relative to node (node 0, its children 1) and break ties in the center sort.
    INodeMap depthMap = Maps.createHashedNodeMap();
    assignDepths(node, support, depthMap);
    // verticalHint[r] holds the last item placed in row r during the x sweep below.
    Node[] verticalHint = new Node[orderCount];
    Comparators.sort(allChildren, new CenterOrderComparator(support, spans, graph, depthMap));

    // Visits items in increasing center x (groups by their leftmost leaf), linking each to the
    // item last seen in the same row unless one contains the other.
    for (int i = 0; i < allChildren.length; i++) {
      if (support.isGroupNode(allChildren[i])) {
        GroupSpan span = (GroupSpan) spans.get(allChildren[i]);
        // A group covers all its rows; an empty span (min MAX_VALUE, max MIN_VALUE) skips this
        // loop, adding no edges.
        for (int j = span.getMinIndex(); j <= span.getMaxIndex(); j++) {
          Node other = verticalHint[j];
          if (other != null && !areNested(other, allChildren[i], support)) {
            constraintGraph.addEdge(getNodeKey(other, layerIds), span.getPayload());
          }
          //add tall items to array.
          verticalHint[j] = span.getNode();
        }
      } else if (getIncrementalType(allChildren[i], hints, support) != sequenceIncrementallyType) {
        // Sequence-incrementally leaves get no edge and are not stored, so the next item in that
        // row links to whatever came before them.
        int position = orderMap.getInt(allChildren[i]);
        Node bendPoint = verticalHint[position];
        if (bendPoint != null && !areNested(bendPoint, allChildren[i], support)) {
          constraintGraph.addEdge(getNodeKey(bendPoint, layerIds),
                  getNodeKey(allChildren[i], layerIds));
        }
        verticalHint[position] = allChildren[i];
      }
    }

    // without alternative group bounds, the remaining leaf children get a hint
    IDataProvider desiredChildBounds = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    // Without alternative bounds, every leaf not marked sequence-incrementally gets a GROUP_CHILD
    // hint, replacing any NONE hint it had.
    boolean hasDesiredChildBounds = desiredChildBounds != null && desiredChildBounds.get(node) != null;
    if (!hasDesiredChildBounds) {
      for (int i = 0; i < allChildren.length; i++) {
        if (!support.isGroupNode(allChildren[i])) {
          byte incremental = getIncrementalType(allChildren[i], hints, support);
          if (incremental != sequenceIncrementallyType) {
            hints.setHint(allChildren[i], HierarchicLayoutCore.IncrementalHint.GROUP_CHILD);
          }
        }
      }
    }
  }

  /**
   * True if either node lies inside the other in the group hierarchy.
   */
  private static boolean areNested(Node first, Node second, GroupingSupport support) {
    return isAncestor(first, second, support) || isAncestor(second, first, support);
  }

  /**
   * Argument order matters: walks upward from node and looks for ancestor, failing early if
   * ancestor is not a group.
   */
  private static boolean isAncestor(Node node, Node ancestor, GroupingSupport support) {
    if (!support.isGroupNode(ancestor)) {
      return false;
    }
    for (Node current = support.getParent(node); current != null; current = support.getParent(current)) {
      if (current == ancestor) {
        return true;
      }
    }
    return false;
  }

  /**
   * Breadth of traversal does not matter: a child is queued only after its parent's depth is set,
   * so the parent lookup always finds a value.
   */
  private static void assignDepths(Node node, GroupingSupport support, INodeMap depthMap) {
    depthMap.setInt(node, 0);
    for (NodeList nodes = new NodeList(support.getChildren(node)); !nodes.isEmpty();) {
      Node next = nodes.popNode();
      Node parent = support.getParent(next);

      depthMap.setInt(next, depthMap.getInt(parent) + 1);
      if (support.isGroupNode(next)) {
        nodes.addAll(support.getChildren(next));
      }
    }
  }

  /**
   * Orders nodes by the int stored for them, e.g. rows with groups at -1.
   */
  private static final class IntMapComparator implements Comparator<Object> {
    private final INodeMap orderMap;

    public IntMapComparator(INodeMap orderMap) {
      this.orderMap = orderMap;
    }

    public final int compare(Object n1, Object n2) {
      return Comparators.compare(orderMap.getInt(n1), orderMap.getInt(n2));
    }
  }

  /**
   * Groups precede leaves; groups tie among themselves, and leaves are ordered by their top from
   * getNodeTop.
   */
  private static final class GroupNodeFirstComparator implements Comparator<Object> {
    private final GroupingSupport support;
    private final LayoutGraph graph;
    private final GroupConstraintBuilder owner;

    public GroupNodeFirstComparator(GroupConstraintBuilder owner, GroupingSupport support, LayoutGraph graph) {
      this.owner = owner;
      this.support = support;
      this.graph = graph;
    }

    public final int compare(Object o1, Object o2) {
      boolean group1 = support.isGroupNode((Node) o1);
      boolean group2 = support.isGroupNode((Node) o2);

      if (group1 && !group2) {
        return -1;
      }
      if (group2 && !group1) {
        return 1;
      }
      return !group1 ? Comparators.compare(owner.getNodeTop(graph, (Node) o1), owner.getNodeTop(graph, (Node) o2)) : 0;
    }
  }

  /**
   * Sorts by center x, using a group's minimum leaf center from its span; ties are broken by the
   * int map passed in, which orderChildren supplies as nesting depth, so an outer group precedes
   * an inner item at the same x.
   */
  private static final class CenterOrderComparator implements Comparator<Object> {
    private final GroupingSupport support;
    private final INodeMap spanMap;
    private final LayoutGraph graph;
    private final INodeMap orderMap;

    public CenterOrderComparator(GroupingSupport support, INodeMap spanMap,
                                 LayoutGraph graph, INodeMap orderMap) {
      this.support = support;
      this.spanMap = spanMap;
      this.graph = graph;
      this.orderMap = orderMap;
    }

    public final int compare(Object o1, Object o2) {
      Node n1 = (Node) o1;
      Node n2 = (Node) o2;

      int centerOrder = Comparators.compare(
              support.isGroupNode(n1) ? ((GroupSpan) spanMap.get(n1)).getMinCenter() : graph.getCenterX(n1),
              support.isGroupNode(n2) ? ((GroupSpan) spanMap.get(n2)).getMinCenter() : graph.getCenterX(n2)
      );
      if (centerOrder != 0) {
        return centerOrder;
      } else {
        return Comparators.compare(orderMap.getInt(n1), orderMap.getInt(n2));
      }
    }

  }

  /**
   * Collects, for one kept group, the row range and leftmost leaf center of its descendant leaves,
   * plus the key used for its constraints.
   */
  private static class GroupSpan {
    private final Node node;
    private final Object payload;
    /**
     * Sentinels make the first extend call set both bounds to the given row.
     */
    private int minIndex = Integer.MAX_VALUE;
    private int maxIndex = Integer.MIN_VALUE;
    /**
     * Stays MAX_VALUE for a group without leaves.
     */
    private double minCenter = Double.MAX_VALUE;

    GroupSpan(Node node, Object payload) {
      this.node = node;
      this.payload = payload;
    }


    void extendIndexRange(int index) {
      this.minIndex = Math.min(minIndex, index);
      this.maxIndex = Math.max(maxIndex, index);
    }

    void extendMinCenter(double value) {
      minCenter = Math.min(minCenter, value);
    }


    public double getMinCenter() {
      return minCenter;
    }

    public Object getPayload() {
      return payload;
    }


    public Node getNode() {
      return node;
    }


    public int getMinIndex() {
      return minIndex;
    }


    public int getMaxIndex() {
      return maxIndex;
    }
  }

  /**
   * Stores constraints in two structures shared through the input graph's data providers: lists of
   * constraint edges per key in a data map, and edges between key nodes in a helper graph. It
   * remembers what it added so dispose can undo exactly that.
   */
  private static class ConstraintGraph {
    private Graph inputGraph;

    /**
     * Set only when this instance created the data map; dispose then removes the whole provider
     * instead of single entries.
     */
    private boolean ownsDataMap;
    private IDataMap dataMap;
    private ArrayList entries;

    /**
     * Same ownership rule for the helper graph.
     */
    private boolean ownsHelperGraph;
    private Graph helperGraph;
    private HashMap nodeByObject;

    private NodeList helperNodes;
    private EdgeList helperEdges;

    /**
     * Creates a new constraint graph for the specified graph.
     *
     * @param inputGraph The graph.
     */
    ConstraintGraph(Graph inputGraph) {
      this.inputGraph = inputGraph;
      this.helperGraph = getOrCreateGraph();
      // The key-to-node map comes from the helper graph's own provider, shared with any other user
      // of that graph.
      this.nodeByObject = (HashMap) helperGraph.getDataProvider(LayoutDataKeys.NODE_BY_OBJECT_KEY).get(helperGraph);
      this.helperEdges = new EdgeList();
      this.helperNodes = new NodeList();
      this.dataMap = getOrCreateDataMap();
      entries = new ArrayList();
    }

    /**
     * Flag 1 marks the reversed kind; the list is filed under the key of the later node.
     */
    public void addReversedConstraint(Object reference, Object after) {
      addEntry(after, new ConstraintEdge((byte) 1, reference, 1));
    }

    public void addConstraint(Object reference, Object after) {
      addEntry(after, new ConstraintEdge((byte) 0, reference, 0));
    }


    /**
     * Reuses an existing map registered under DATA_MAP_KEY; otherwise creates one, registers it
     * and records ownership.
     */
    private IDataMap getOrCreateDataMap() {
      IDataMap result;
      if (inputGraph.getDataProvider(LayererDataKeys.DATA_MAP_KEY) != null) {
        result = (IDataMap) inputGraph.getDataProvider(LayererDataKeys.DATA_MAP_KEY).get(inputGraph);
      } else {
        result = Maps.createHashedDataMap();
        inputGraph.addDataProvider(LayererDataKeys.DATA_MAP_KEY,
                com.syvoto.yfiles.algorithms.DataProviders.createConstantDataProvider(result));
        this.ownsDataMap = true;
      }

      return result;
    }


    /**
     * Creates the per-key list on first use and records every addition, so dispose can remove the
     * same entries one by one.
     */
    private void addEntry(Object key, ConstraintEdge entry) {
      YList set = (YList) dataMap.get(key);
      if (set == null) {
        set = new YList();
        dataMap.set(key, set);
      }

      set.add(entry);

      entries.add(new ConstraintEntry(key, entry));
    }

    /**
     * Missing lists are ignored; an emptied list is cleared to null so the key no longer reports
     * constraints.
     */
    private void removeEntry(ConstraintEntry entry) {
      YList set = (YList) dataMap.get(entry.getKey());
      if (set == null) {
        return;
      }

      set.remove(entry.getEntry());

      if (set.isEmpty()) {
        dataMap.set(entry.getKey(), null);
      }
    }

    /**
     * One helper node per key, so repeated keys share a node and edges between them accumulate.
     */
    private Node getOrCreateNode(Object key) {
      Node node = (Node) nodeByObject.get(key);
      if (node == null) {
        node = helperGraph.createNode();
        helperNodes.add(node);
        nodeByObject.put(key, node);
      }

      return node;
    }

    /**
     * A newly created helper graph also gets the key-to-node map and a node map as providers,
     * matching what the constructor reads.
     */
    private Graph getOrCreateGraph() {
      Graph result;
      if (inputGraph.getDataProvider(ProxyGraphKeys.HELPER_GRAPH_KEY) != null) {
        result = (Graph) inputGraph.getDataProvider(ProxyGraphKeys.HELPER_GRAPH_KEY).get(inputGraph);
      } else {
        result = new Graph();
        result.addDataProvider(LayoutDataKeys.NODE_BY_OBJECT_KEY,
                com.syvoto.yfiles.algorithms.DataProviders.createConstantDataProvider(new HashMap()));
        result.addDataProvider(LayoutDataKeys.NODE_MAP_KEY,
                com.syvoto.yfiles.algorithms.Maps.createHashedNodeMap());

        inputGraph.addDataProvider(ProxyGraphKeys.HELPER_GRAPH_KEY,
                com.syvoto.yfiles.algorithms.DataProviders.createConstantDataProvider(result));

        this.ownsHelperGraph = true;
      }

      return result;
    }


    /**
     * Adds an edge between the helper nodes of the two keys to the helper graph.
     *
     * @param reference The key of the source node.
     * @param after The key of the target node.
     */
    public void addEdge(Object reference, Object after) {
      if (reference == null) {
        throw new IllegalArgumentException("reference == null");
      }
      if (after == null) {
        throw new IllegalArgumentException("after == null");
      }
      if (helperGraph == null) {
        throw new IllegalStateException("Method called after disposal!");
      }

      // Both endpoints are created on demand and tracked in helperNodes only when new.
      Node startNode = getOrCreateNode(reference);
      Node endNode = getOrCreateNode(after);
      Edge edge = helperGraph.createEdge(startNode, endNode);
      helperEdges.add(edge);
    }

    /**
     * Removes all created nodes, edges and data providers.
     */
    public void dispose() {
      // The shared data map is left in place when owned by someone else; only this instance's
      // entries are removed.
      if (ownsDataMap) {
        inputGraph.removeDataProvider(LayererDataKeys.DATA_MAP_KEY);
      } else {
        for (Iterator it = entries.iterator(); it.hasNext(); ) {
          ConstraintEntry entry = (ConstraintEntry) it.next();
          removeEntry(entry);
        }
      }

      dataMap = null;

      // Edges are removed before nodes, and only those this instance created, when the helper
      // graph is shared.
      if (ownsHelperGraph) {
        inputGraph.removeDataProvider(ProxyGraphKeys.HELPER_GRAPH_KEY);
      } else {
        for (IEdgeCursor cursor = helperEdges.edges(); cursor.ok(); cursor.next()) {
          helperGraph.removeEdge(cursor.edge());
        }

        for (INodeCursor cursor = helperNodes.nodes(); cursor.ok(); cursor.next()) {
          helperGraph.removeNode(cursor.node());
        }
      }

      helperGraph = null;
    }

  }

  /**
   * Pairs a constraint edge with the key it was filed under so removeEntry can locate its list
   * again.
   */
  private static class ConstraintEntry {
    private Object key;
    private ConstraintEdge entry;

    ConstraintEntry(Object key, ConstraintEdge entry) {
      this.key = key;
      this.entry = entry;
    }


    public Object getKey() {
      return key;
    }


    public ConstraintEdge getEntry() {
      return entry;
    }
  }
}
