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
import com.syvoto.yfiles.layout.INodeLayout;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;

/**
 * This class is responsible for creating the constraints necessary to achieve group-contiguous layouts
 * when using "as is" layering. The actual work is only performed on a per-group basis during invocation of
 * {@link #prepare(LayoutGraph, HierarchicLayoutCore._h)}, and a matching call to {@link #unprepare()} afterwards.
 * <p>
 * In the "as is" layering of groups, it is necessary to place additional constraints for two reasons:
 * </p>
 * <ol>
 *   <li>
 *     All non-group children need to be linearly sequenced.
 *   </li>
 *   <li>
 *     There must not be any nodes of other groups in between the group's children.
 *   </li>
 * </ol>
 */
class GroupLayeringConstraints {

  private final static byte sequenceType = (byte) z.SEQUENCE_INCREMENTALLY.b();
  private final static byte groupType = (byte) z.INCREMENTAL_GROUP.b();
  private final static byte noneType = (byte) z.NONE.b();
  private ConstraintFactory constraintFactory;

  // additional style info:
  private double scalingFactor = 1.0d;
  private double minimumNodeSize = 0.0d, maximumNodeSize = Double.MAX_VALUE;
  private double nodeHalo = 0d;

  /**
   * Initializes additional information from the given layerer.
   */
  GroupLayeringConstraints(ILayerer layerer) {
    if (layerer instanceof AsIsLayerer) {
      AsIsLayerer asIs = (AsIsLayerer)layerer;
      minimumNodeSize = asIs.getMinimumNodeSize();
      maximumNodeSize = asIs.getMaximumNodeSize();
      nodeHalo = asIs.getNodeHalo();
      scalingFactor = asIs.getNodeScalingFactor();
    }
  }

  /**
   * Ensures that all layout constraints from the group nodes contained in the given graph are added to the
   * layout graph.
   * @param graph the graph that will be layouted.
   * @param hints the hints about the nature of certain nodes in the graph.
   */
  public void prepare(LayoutGraph graph, HierarchicLayoutCore._h hints) {
    // Nothing is created for ungrouped graphs or without hints, and unprepare is then a no-op.
    if (hints != null && com.syvoto.yfiles.layout.GroupingSupport.isGrouped(graph)) {
      // A second prepare without unprepare would orphan the first factory's data providers and
      // proxy elements.
      if (constraintFactory != null) {
        throw new RuntimeException("Found existing constraint factory. Call unprepare to dispose it");
      }
      constraintFactory = new ConstraintFactory(graph);

      com.syvoto.yfiles.layout.GroupingSupport gs = new com.syvoto.yfiles.layout.GroupingSupport(graph);
      IDataProvider alternativeBounds = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);

      // Process each incremental group node or group node with alternative bounds.
      for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
        final Node node = nc.node();
        // Only groups hinted as incremental groups or with alternative bounds get constraints.
        if (gs.isGroupNode(node) && (getNodeKind(node, hints, gs) == groupType
            || (alternativeBounds != null && alternativeBounds.get(node) != null))) {
          processGroup(node, graph, gs, hints);
        }
      }

      // Disposed only after every processGroup call, which all share this instance.
      gs.dispose();
    }
  }

  /**
   * Cleans up after the work done by {@link #prepare(LayoutGraph, HierarchicLayoutCore._h)}.
   */
  public void unprepare() {
    // Safe to call repeatedly or without a prior prepare.
    if (constraintFactory != null) {
      constraintFactory.dispose();
      constraintFactory = null;
    }
  }

  /**
   * Reads the kind from the provider passed in; an incremental-group hint on a non-group node
   * counts as none, and nodes without a hint are none too.
   */
  private byte getNodeKind(Node node, IDataProvider alternativeBounds, com.syvoto.yfiles.layout.GroupingSupport gs) {
    if (alternativeBounds != null && alternativeBounds.get(node) instanceof HierarchicLayoutCore.IncrementalHint) {
      byte theType = (byte) ((HierarchicLayoutCore.IncrementalHint) alternativeBounds.get(node)).getType().b();
      if (theType == groupType && !gs.isGroupNode(node)) {
        return noneType;
      } else {
        return theType;
      }
    }
    return noneType;
  }


  /**
   * Groups nodes that shouldn't be separated into a common layer but leaves as few margin between groups as possible.
   * Note that this method assumes that all group nodes are first in the array.
   * @param nodes an array with all the child nodes, first group nodes, second non-group nodes
   * @param graph the graph we are working on
   * @param layers a data map mapping nodes to layer indices
   * @param gs an instance of GroupingSupport
   * @return the number of layers
   */
  private int assignRanks(Node[] nodes, LayoutGraph graph, INodeMap layers, com.syvoto.yfiles.layout.GroupingSupport gs) {
    //group nodes first, then non-group nodes sorted by their top
    Comparators.sort(nodes, new GroupFirstComparator(this, gs, graph));
    int numLayers = 0;
    // Group nodes were sorted to the front by GroupFirstComparator.
    int firstNonGroupIndex = findFirstNonGroupIndex(nodes, gs);
    for (int i = 0; i < firstNonGroupIndex; i++) {
      //group nodes get no real layer index
      layers.setInt(nodes[i], -1);
    }
    //NODES ARE SORTED FOR Y COORDINATE
    double lastLayerMax = getBottom(graph, nodes[firstNonGroupIndex]); //1st layer's bottom
    layers.setInt(nodes[firstNonGroupIndex], numLayers); //1st child node belongs to 1st layer
    for (int i = firstNonGroupIndex + 1; i < nodes.length; i++) {
      Node node = nodes[i];
      double layerMin = getTop(graph, node);
      double layerMax = getBottom(graph, node);
      // Sweep over nodes sorted by top: a node whose top lies below the running bottom opens a new
      // layer, otherwise it joins the current one. Example: intervals [0,10], [5,20], [25,30] give
      // layers 0, 0, 1.
      if (layerMin > lastLayerMax) {
        //new layer because doesn't overlap
        ++numLayers;
        lastLayerMax = layerMax;
      } else if (layerMax > lastLayerMax) {
        //also move bottom if lower but overlapping
        lastLayerMax = layerMax;
      }
      layers.setInt(node, numLayers);
    }
    // Converts the last layer index into a count, so a single child yields 1.
    ++numLayers;
    return numLayers;
  }

  private double getTop(LayoutGraph graph, Node node) {
    INodeLayout layout = graph.getNodeLayout(node);
    // Effective height is the scaled height plus a halo on both sides, clamped to the min/max node
    // size. Example: height 40, factor 0.5, halo 5 gives 30, so the top moves down by 5 and the
    // bottom sits 5 above the original.
    double height = Math.max(minimumNodeSize, Math.min(maximumNodeSize, nodeHalo*2d+(layout.getHeight()*(scalingFactor))));
    // The effective box stays centered on the original node, so only half the height difference
    // shifts the top.
    return layout.getY() + 0.5d * (layout.getHeight() - height);
  }

  private double getBottom(LayoutGraph graph, Node node) {
    INodeLayout layout = graph.getNodeLayout(node);
    double height = Math.max(minimumNodeSize, Math.min(maximumNodeSize, nodeHalo * 2d + ((layout.getHeight()) * (scalingFactor))));
    // Mirror of getTop: center plus half the effective height; both must use the same formula or
    // layers would be computed from inconsistent intervals.
    return layout.getY() + 0.5d * (layout.getHeight() + height);
  }

  private Object getReferenceOrNode(Node node, IDataProvider nodeIds) {
    // Falls back to the node itself when no id is provided, so constraints key either ids or
    // nodes.
    return nodeIds == null || nodeIds.get(node) == null ? node : nodeIds.get(node);
  }

  private Node[] getChildrenToProcess(Node groupNode, com.syvoto.yfiles.layout.GroupingSupport gs, HierarchicLayoutCore._h hints) {
    NodeList nonGroupChildren = new NodeList();
    int groups = 0;
    NodeList queue = new NodeList(gs.getChildren(groupNode));
    while (!queue.isEmpty()) {
      Node child = queue.popNode();
      byte childType = getNodeKind(child, hints, gs);
      // Incremental groups inside the group are skipped with their whole contents; other nested
      // groups are expanded and kept as entries themselves.
      if (gs.isGroupNode(child)) {
        if (childType != groupType) {
          groups++;
          queue.addAll(gs.getChildren(child));
          nonGroupChildren.add(child);
        }
      } else {
        // Only leaves without a hint or hinted as sequenced take part.
        if (childType == noneType || childType == sequenceType) {
          nonGroupChildren.add(child);
        }
      }
    }
    // Each group child that is not an incremental group was counted in groups and added to the
    // list, so equal counts mean no non-group leaf qualified; null then tells processGroup to add
    // no constraints.
    if (nonGroupChildren.size() == groups) {
      return null;
    } else {
      return nonGroupChildren.toNodeArray();
    }
  }

  private boolean haveSameRank(Node aNode, Node a2, IDataProvider layers) {
    // Null on either side counts as different rank.
    return aNode != null && a2 != null && layers.getInt(aNode) == layers.getInt(a2);
  }

  private static int findFirstNonGroupIndex(Node[] children, com.syvoto.yfiles.layout.GroupingSupport gs) {
    for (int i = 0; i < children.length; i++) {
      Node child = children[i];
      if (!gs.isGroupNode(child)) {
        return i;
      }
    }
    // Returning the length means all entries are groups.
    return children.length;
  }

  /**
   * Ensures that group-contiguous constraints are added for any (transitive) (non-group) children of the given group node.
   *
   * @param groupNode the group node entity.
   * @param graph the graph that will be layouted.
   * @param gs information about groups.
   * @param hints the hints about the nature of certain nodes in the graph.
   */
  private void processGroup(Node groupNode, LayoutGraph graph, com.syvoto.yfiles.layout.GroupingSupport gs,
      HierarchicLayoutCore._h hints) {
    Node[] children = getChildrenToProcess(groupNode, gs, hints);

    if (children == null || children.length == 0) { // this group node has no (non-group) children
      return;
    }
    INodeMap layers = Maps.createHashedNodeMap();

    // number of layers
    int numLayers = assignRanks(children, graph, layers, gs);

    //retrieve references to children here, in case we need to provide dummy nodes for some of them
    IDataProvider nodeIds = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);

    // - SORT THE ARRAY OF CHILDREN BY bounds.y
    // - ITERATE THE ARRAY OF CHILDREN TO FIND NODES PER BOUNDS RANGE (-> LAYERS)
    // - THEN GO THROUGH EACH LAYER AND ADD ADEQUATE CONSTRAINTS. THIS SHOULD WORK AS YOU CAN INTERPRET A LAYER AS A LINEAR SEQUENCE OF NODES

    // from now on we operate only on child nodes, so sort all children by their layer index
    Comparators.sort(children, new IndexComparator(layers));
    int firstNonGroupIndex = findFirstNonGroupIndex(children, gs);
    for (int i = firstNonGroupIndex + 1; i < children.length; i++) {
      // linearly sequence non-group children
      Object oReference = getReferenceOrNode(children[i], nodeIds);
      // Children are sorted by layer here, so a change of rank means the previous child ended a
      // layer and the record is made across layers; equal ranks record within the same layer.
      if (!haveSameRank(children[i - 1], children[i], layers)) {
        constraintFactory.recordAfter(getReferenceOrNode(children[i - 1], nodeIds), oReference);
      } else {
        constraintFactory.recordBefore(getReferenceOrNode(children[i - 1], nodeIds), oReference);
      }
    }

    // populate node map containing subtree information
    INodeMap subtrees = Maps.createHashedNodeMap();
    for (int i = 0; i < firstNonGroupIndex; ++i) {
      subtrees.set(children[i], new SubtreeInfo(children[i], getReferenceOrNode(children[i], nodeIds)));
    }
    for (int i = firstNonGroupIndex; i < children.length; ++i) {
      int iLayer = layers.getInt(children[i]);
      double iX = graph.getX(children[i]);
      // A non-group child never appears as a parent, so its own entry is not needed.
      Node p = gs.getParent(children[i]); //we won't encounter children[i] as a parent anyway
      // Walks every enclosing group up to, but excluding, the processed group, so each nested
      // group's SubtreeInfo collects the layer range and minimum x of all its leaves. Every such
      // ancestor is in subtrees because getChildrenToProcess queued only the contents of groups it
      // also returned.
      while (p != groupNode) {
        SubtreeInfo si = (SubtreeInfo) subtrees.get(p);
        si.addIndex(iLayer);
        si.addX(iX);
        p = gs.getParent(p);
      }
    }
    // create a mapping from each child node to its depth
    INodeMap depths = Maps.createHashedNodeMap();
    computeDepths(groupNode, gs, depths);

    // the last visited node per layer
    Node[] lastVisitedNonGroupPerDepth = new Node[numLayers];
    // add ordering constraints between consecutive children on each layer
    Comparators.sort(children, new GroupOrderComparator(gs, subtrees, graph, depths));
    for (int i = 0; i < children.length; i++) {
      Node child = children[i];
      if (gs.isGroupNode(child)) {
        SubtreeInfo si = (SubtreeInfo) subtrees.get(child);
        // A nested group occupies every layer between its leaves' min and max index, so it becomes
        // the last visited entry on all of them. A nested group whose leaves were all filtered out
        // keeps MAX_VALUE/MIN_VALUE and this loop does not run.
        for (int fused = si.getMinIndex(); fused <= si.getMaxIndex(); ++fused) {
          // nodes nested in each other need no ordering constraint
          if (lastVisitedNonGroupPerDepth[fused] != null && !areNested(lastVisitedNonGroupPerDepth[fused], child, gs)) {
            Object previousPerDepth = getReferenceOrNode(lastVisitedNonGroupPerDepth[fused], nodeIds);
            constraintFactory.addEdge(previousPerDepth, si.getValue());
          }
          lastVisitedNonGroupPerDepth[fused] = si.getNode();
        }
      } else {
        byte childType = getNodeKind(child, hints, gs);
        // Incrementally sequenced children are neither ordered nor recorded as last visited, so
        // they never block or anchor others on their layer.
        if (childType != sequenceType) {
          int depth = layers.getInt(child);
          Node tmp = lastVisitedNonGroupPerDepth[depth];
          if (tmp != null && !areNested(tmp, child, gs)) {
            Object previousPerDepth = getReferenceOrNode(child, nodeIds);
            Object pushingFurtherRef = getReferenceOrNode(tmp, nodeIds);
            constraintFactory.addEdge(pushingFurtherRef, previousPerDepth);
          }
          lastVisitedNonGroupPerDepth[depth] = child;
        }
      }
    }

    // without alternative group bounds, mark the non-group children that are not sequenced incrementally
    IDataProvider alternativeBounds = graph.getDataProvider(HierarchicLayout.ALTERNATIVE_GROUP_BOUNDS_DPKEY);
    // Only when the group has no alternative bounds, its plain children get the hint marking them
    // for sequencing; non-group children already hinted as sequenced keep their hint.
    if (alternativeBounds == null || alternativeBounds.get(groupNode) == null) {
      for (int i = 0; i < children.length; ++i) {
        if (!gs.isGroupNode(children[i]) && getNodeKind(children[i], hints, gs) != sequenceType) {
          hints.b(children[i], HierarchicLayoutCore.IncrementalHint.b);
        }
      }
    }
  }

  private static boolean areNested(Node node1, Node node2, com.syvoto.yfiles.layout.GroupingSupport gs) {
    return isAncestor(node1, node2, gs) || isAncestor(node2, node1, gs);
  }

  /**
   * A non-group node can have no descendants, so it is never an ancestor.
   */
  private static boolean isAncestor(Node child, Node potentialAncestor, com.syvoto.yfiles.layout.GroupingSupport gs) {
    if (!gs.isGroupNode(potentialAncestor)) {
      return false;
    }
    Node parent = gs.getParent(child);
    while (parent != null) {
      if (parent == potentialAncestor) {
        return true;
      }
      parent = gs.getParent(parent);
    }
    return false;
  }

  private static void computeDepths(Node node, com.syvoto.yfiles.layout.GroupingSupport gs, INodeMap depths) {
    depths.setInt(node, 0);
    NodeList children = new NodeList(gs.getChildren(node));
    while (!children.isEmpty()) {
      Node child = children.popNode();
      Node parent = gs.getParent(child);
      // Parents are always reached before their children, so the parent depth is already set; the
      // root starts at 0.
      depths.setInt(child, depths.getInt(parent) + 1);
      if (gs.isGroupNode(child)) {
        children.addAll(gs.getChildren(child));
      }
    }
  }

  /**
   * A comparator for nodes according to the indices contained in a node map.
   */
  private final static class IndexComparator implements Comparator<Object> {
    private final INodeMap indexMap;

    public IndexComparator(INodeMap indexMap) {
      this.indexMap = indexMap;
    }

    public final int compare(final Object object, final Object object1) {
      return Comparators.compare(this.indexMap.getInt(object), this.indexMap.getInt(object1));
    }
  }

  private static class ConstraintEntry {
    private Object reference;
    private rc constraint;

    ConstraintEntry(Object reference, rc constraint) {
      this.reference = reference;
      this.constraint = constraint;
    }

    public Object getReference() {
      return reference;
    }

    public rc getConstraint() {
      return constraint;
    }
  }

  private final static class GroupFirstComparator implements Comparator<Object> {
    private final com.syvoto.yfiles.layout.GroupingSupport gs;
    private final LayoutGraph g;
    private final GroupLayeringConstraints self;

    public GroupFirstComparator(GroupLayeringConstraints self, com.syvoto.yfiles.layout.GroupingSupport gs, LayoutGraph g) {
      this.self = self;
      this.gs = gs;
      this.g = g;
    }

    /**
     * Ties between groups return 0, relying on a stable sort to keep their relative order.
     */
    public final int compare(final Object object, final Object object1) {
      boolean isGroupNode = gs.isGroupNode((Node)object);
      boolean isGroupNode1 = gs.isGroupNode((Node)object1);
      if (isGroupNode && !isGroupNode1) {
        //group node should come first
        return -1;
      } else if (isGroupNode1 && !isGroupNode) {
        return 1;
      } else if (!isGroupNode) {
        //if both not groups, compare the top
        return Comparators.compare(self.getTop(this.g, (Node)object), self.getTop(this.g, (Node)object1));
      }
      //if both are group nodes keep them where they are
      return 0;
    }
  }

  private static final class GroupOrderComparator implements Comparator<Object> {
    private final com.syvoto.yfiles.layout.GroupingSupport gs;
    private final INodeMap subtreeInfo;
    private final LayoutGraph graph;
    private final INodeMap nestingDepths;

    public GroupOrderComparator(com.syvoto.yfiles.layout.GroupingSupport gs, INodeMap subtreeInfo, LayoutGraph graph, INodeMap nestingDepths) {
      this.gs = gs;
      this.subtreeInfo = subtreeInfo;
      this.graph = graph;
      this.nestingDepths = nestingDepths;
    }

    public final int compare(final Object object, final Object object1) {
      Node n1 = (Node)object;
      Node n2 = (Node)object1;
      //order by the minimum x of a group's subtree or the center x of a node
      final double order1;
      final double order2;
      final int orderCompareResult;
      if (gs.isGroupNode(n1)) {
        SubtreeInfo si = (SubtreeInfo) subtreeInfo.get(n1);
        order1 = si.getMinX();
      } else {
        order1 = graph.getCenterX(n1);
      }
      if (gs.isGroupNode(n2)) {
        SubtreeInfo si = (SubtreeInfo) subtreeInfo.get(n2);
        order2 = si.getMinX();
      } else {
        order2 = graph.getCenterX(n2);
      }
      orderCompareResult = Comparators.compare(order1, order2);
      if (orderCompareResult != 0) {
        return orderCompareResult;
      }
      //on ties, order by nesting depth
      return Comparators.compare(nestingDepths.getInt(n1), nestingDepths.getInt(n2));
    }
  }

  private static class SubtreeInfo {
    private final Node node;
    private final Object value;
    /**
     * Extremes start inverted so the first added value sets both bounds.
     */
    private int minIndex = Integer.MAX_VALUE;
    private int maxIndex = Integer.MIN_VALUE;
    private double minX = Double.MAX_VALUE;

    SubtreeInfo(Node node, Object value) {
      this.node = node;
      this.value = value;
    }

    void addIndex(int index) {
      minIndex = Math.min(minIndex, index);
      maxIndex = Math.max(maxIndex, index);
    }

    void addX(double x) {
      minX = Math.min(minX, x);
    }

    public double getMinX() {
      return minX;
    }

    public Object getValue() {
      return value;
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
   * Defines and caches an instance of the constraint values for later revocation.
   * In addition, this also creates proxy nodes and edges in a proxy graph, so that constraints can be created
   * for references that are not nodes of the layout graph. All of these are removed again on disposal.
   */
  private static class ConstraintFactory {

    private Graph host;
    private boolean ownsMap;
    private IDataMap constraintMap;
    private ArrayList entries;
    private boolean ownsProxy;
    private Graph proxy;
    private HashMap proxyNodes;
    private NodeList proxyNodeList;
    private EdgeList proxyEdges;

    ConstraintFactory(Graph host) {
      this.host = host;
      this.proxy = createGraph();
      // The node-lookup map is read from the proxy graph, whether shared or newly created, so
      // references map to one proxy node each.
      this.proxyNodes = (HashMap) this.proxy.getDataProvider(uc.b).get(this.proxy);
      this.proxyEdges = new EdgeList();
      this.proxyNodeList = new NodeList();
      this.constraintMap = createConstraintMap();
      this.entries = new ArrayList();
    }

    /**
     * Records a requirement for nonGroupChild relative to the node represented by beforePlaceholder
     * when both lie on different layers.
     * @param beforePlaceholder the reference this node is occurring after
     * @param nonGroupChild the node that is constrained
     */
    public void recordAfter(Object beforePlaceholder, Object nonGroupChild) {
      // Different-layer records carry type 1 and value 1; same-layer records carry 0 and 0.
      addEntry(nonGroupChild, new rc((byte) 1, beforePlaceholder, 1));
    }

    /**
     * Records a requirement for nonGroupChild relative to the node represented by afterPlaceholder
     * when both lie on the same layer.
     * @param afterPlaceholder the reference of the preceding node
     * @param nonGroupChild the node that is constrained
     */
    public void recordBefore(Object afterPlaceholder, Object nonGroupChild) {
      addEntry(nonGroupChild, new rc((byte) 0, afterPlaceholder, 0));
    }

    private IDataMap createConstraintMap() {
      // Reuses an existing constraint map; only a map created here is removed wholesale on
      // disposal.
      if (host.getDataProvider(sb.b) != null) {
        return (IDataMap) host.getDataProvider(sb.b).get(host);
      } else {
        IDataMap map = Maps.createHashedDataMap();
        host.addDataProvider(sb.b, DataProviders.createConstantDataProvider(map));
        ownsMap = true;
        return map;
      }
    }

    private void addEntry(Object nonGroupChild, rc constraint) {
      YList constraintList = (YList) constraintMap.get(nonGroupChild);
      if (constraintList == null) {
        constraintList = new YList();
        constraintMap.set(nonGroupChild, constraintList);
      }
      constraintList.add(constraint);
      entries.add(new ConstraintEntry(nonGroupChild, constraint));
    }

    private void removeEntry(ConstraintEntry entry) {
      YList constraintList = (YList) constraintMap.get(entry.getReference());
      if (constraintList == null) {
        return;
      }
      // The list is dropped only once empty, so entries added by others survive.
      constraintList.remove(entry.getConstraint());
      if (!constraintList.isEmpty()) {
        return;
      }
      constraintMap.set(entry.getReference(), null);
    }

    private Node getNodeFor(Object reference) {
      Node result = (Node)proxyNodes.get(reference);
      // Creates a proxy node lazily per reference and remembers it for removal.
      if (result == null) {
        result = proxy.createNode();
        proxyNodeList.add(result);
        proxyNodes.put(reference, result);
      }
      return result;
    }

    private Graph createGraph() {
      // An existing proxy graph is shared; otherwise a new one is created, registered on the host
      // and owned.
      if (host.getDataProvider(fd.b) != null) {
        return (Graph) host.getDataProvider(fd.b).get(host);
      } else {
        Graph result = new Graph();
        result.addDataProvider(uc.b, DataProviders.createConstantDataProvider(new HashMap()));
        result.addDataProvider(uc.c, Maps.createHashedNodeMap());
        host.addDataProvider(fd.b, DataProviders.createConstantDataProvider(result));
        ownsProxy = true;
        return result;
      }
    }

    public void addEdge(Object reference, Object after) {
      if (reference == null) throw new IllegalArgumentException("reference == null");
      if (after == null) throw new IllegalArgumentException("after == null");
      // Calls after dispose fail because proxy is cleared.
      if (proxy == null) throw new IllegalStateException("Method called after disposal!");

      Edge handle = proxy.createEdge(getNodeFor(reference), getNodeFor(after));
      proxyEdges.add(handle);
    }

    public void dispose() {
      // Owned providers are removed as a whole; with shared ones only this factory's own entries,
      // edges and nodes are removed, edges before nodes.
      if (ownsMap) {
        host.removeDataProvider(sb.b);
      } else {
        for (Iterator it = entries.iterator(); it.hasNext();) {
          removeEntry((ConstraintEntry) it.next());
        }
      }
      constraintMap = null;
      if (ownsProxy) {
        host.removeDataProvider(fd.b);
      } else {
        for (IEdgeCursor ec = proxyEdges.edges(); ec.ok(); ec.next()) {
          proxy.removeEdge(ec.edge());
        }
        for (INodeCursor nc = proxyNodeList.nodes(); nc.ok(); nc.next()) {
          proxyNodes.values().remove(nc.node());
          proxy.removeNode(nc.node());
        }
      }
      proxy = null;
    }
  }
}
