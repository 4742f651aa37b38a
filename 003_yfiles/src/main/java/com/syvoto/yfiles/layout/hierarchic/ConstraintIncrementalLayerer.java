package com.syvoto.yfiles.layout.hierarchic;

import com.syvoto.yfiles.algorithms.AbortHandler;
import com.syvoto.yfiles.algorithms.Comparators;
import com.syvoto.yfiles.algorithms.Cycles;
import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.DataProviders;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeDpKey;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.GraphChecker;
import com.syvoto.yfiles.algorithms.GraphConnectivity;
import com.syvoto.yfiles.algorithms.GraphPartitionManager;
import com.syvoto.yfiles.algorithms.ICursor;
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
import com.syvoto.yfiles.algorithms.NodeOrders;
import com.syvoto.yfiles.algorithms.RankAssignments;
import com.syvoto.yfiles.algorithms.SimpleMap;
import com.syvoto.yfiles.algorithms.SimpleSet;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.layout.CopiedLayoutGraph;
import com.syvoto.yfiles.layout.DefaultLayoutGraph;
import com.syvoto.yfiles.layout.LayoutGraph;
import com.syvoto.yfiles.layout.LayoutKeys;
import com.syvoto.yfiles.layout.PartitionCellId;
import com.syvoto.yfiles.layout.PartitionGrid;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;

import javax.annotation.Nonnull;

/** 
 * Layerer for incremental hierarchical layouts.
 * The existing layers, the incremental nodes and the layering constraints are combined in a constraint graph
 * whose layering is computed with the simplex method. The resulting layer indices are transferred back to the
 * layers of the original graph.
 */
public class ConstraintIncrementalLayerer implements ILayerer
{

  private static final byte LAYER_NONE = 0;

  private static final byte LAYER_MIDDLE = 1;

  private static final byte LAYER_FIRST = 2;

  private static final byte LAYER_LAST = 3;

  private static final byte LAYER_SINGLE = 4;

  /** 
   * Maps the edges of the constraint graph to the original edges they were created for.
   */
  @Nonnull
  private static final EdgeDpKey<Edge> ORIGINAL_EDGES_DPKEY = new EdgeDpKey<>(Edge.class, ConstraintIncrementalLayerer.class, "ConstraintIncrementalLayerer", "OriginalEdgesDpKey");

  /** Minimal distance of nodes from different layers. */
  private static final int MIN_LAYER_DISTANCE = 2;

  private final ILayerer coreLayerer;

  private Node topNode;

  private Node bottomNode;

  private NodeList splitNodes;

  private INodeMap fixedNodes = null;

  /** 
   * Edge data provider key for additional edge weights.
   * Without such a provider every edge has weight 1; negative weights count as 0.
   */
  @Nonnull
  public static final EdgeDpKey<Integer> ADDITIONAL_EDGE_WEIGHT_DPKEY = new EdgeDpKey<>(Integer.class, ConstraintIncrementalLayerer.class, "ConstraintIncrementalLayerer", "AdditionalEdgeWeightDpKey");

  /** Boundary edges of the constraint graph that are removed again when compacting the layers. */
  private ArrayList boundaryEdges;

  /** List of boundary nodes. */
  private Node[] layerBoundaryNodes;

  /** Maps node ids to the lists of constraints of the nodes. */
  private IDataProvider nodeConstraints;

  private HashMap nodesById;

  private boolean needsComponentLayering;

  /** 
   * Creates a new instance of ConstraintIncrementalLayerer that uses the specified layerer for the internal layer
   * assignment.
   * @param coreLayerer The layerer that performs the internal layer assignment
   */
  public ConstraintIncrementalLayerer(@Nonnull final ILayerer coreLayerer) {
    super();
    if (coreLayerer == null) {
      throw new IllegalArgumentException("Core layerer must not be null!");
    }

    this.coreLayerer = coreLayerer;
  }

  private boolean sameLayerEdgesAllowed = false;

  /** 
   * Returns whether to allow edges between nodes on the same layer.
   * This option is disabled per default.
   */
  public boolean isSameLayerEdgesAllowed() {
    return sameLayerEdgesAllowed;
  }

  /** 
   * Sets whether to allow edges between nodes on the same layer.
   * This option is disabled per default.
   */
  public void setSameLayerEdgesAllowed(final boolean value) {
    sameLayerEdgesAllowed = value;
  }

  /** 
   * Returns a node map that specifies which nodes have a position fixed for the layering step.
   */
  INodeMap getFixedNodes() {
    return fixedNodes;
  }

  /** 
   * Sets a node map that specifies which nodes have a position fixed for the layering step.
   */
  void setFixedNodes(final INodeMap value) {
    fixedNodes = value;
  }

  /** 
   * Assigns the layers.
   * Graphs whose edges are not uniformly directed are delegated to a component layerer. Otherwise the
   * existing layers and the incremental nodes are layered by means of a constraint graph.
   */
  @Override
  public void assignLayers(@Nonnull final LayoutGraph graph, @Nonnull final ILayers layers, @Nonnull final ILayoutDataProvider dataProvider) {
    boolean valid = NodeDataType.b();
    // Mixed directedness is handled by the component layerer instead of the constraint graph.
    if (hasDirectedEdges(graph)) {
      IDataProvider weightProvider = graph.getDataProvider(ADDITIONAL_EDGE_WEIGHT_DPKEY);
      try {
        if (weightProvider != null) {
          // The additional weights are passed on under the key the component layerer reads, and
          // removed again afterwards.
          graph.addDataProvider(xb.bb, weightProvider);
        }
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      xb componentLayerer = new xb(coreLayerer);
      boolean unconstrained;
      try {
        componentLayerer.c(fixedNodes);
        unconstrained = !hasPartitionOrGivenLayers(graph);
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      try {
        // Without partition grid or given layers the component layerer is put inside the
        // aspect-ratio or multi-component layerer, so components are still handled there; the
        // original inner layerer is restored after the call.
        if (unconstrained && coreLayerer instanceof AspectRatioComponentLayerer) {
          ILayerer singleComponentLayerer = ((AspectRatioComponentLayerer) coreLayerer).getSingleComponentLayerer();
          ((AspectRatioComponentLayerer) coreLayerer).setSingleComponentLayerer(componentLayerer);
          componentLayerer.b(singleComponentLayerer);
          coreLayerer.assignLayers(graph, layers, dataProvider);
          ((AspectRatioComponentLayerer) coreLayerer).setSingleComponentLayerer(singleComponentLayerer);
        }
        else if (unconstrained && coreLayerer instanceof MultiComponentLayerer) {
          ILayerer singleComponentLayerer = ((MultiComponentLayerer) coreLayerer).getSingleComponentLayerer();
          ((MultiComponentLayerer) coreLayerer).setSingleComponentLayerer(componentLayerer);
          componentLayerer.b(singleComponentLayerer);
          coreLayerer.assignLayers(graph, layers, dataProvider);
          ((MultiComponentLayerer) coreLayerer).setSingleComponentLayerer(singleComponentLayerer);
        }
        else {
          componentLayerer.assignLayers(graph, layers, dataProvider);
        }
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      try {
        if (weightProvider != null) {
          graph.removeDataProvider(xb.bb);
        }
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      return;
    }

    boolean empty;
    try {
      empty = layers.size() == 0;
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    ArrayList<Node> incremental = new ArrayList<>(64);

    IDataProvider incrementalDp;
    if (!empty) {
      //collect the marked incremental nodes
      incrementalDp = graph.getDataProvider(HierarchicLayoutCore.INCREMENTAL_NODES_DPKEY);
      // With existing layers but no incremental marks nothing changes.
      if (incrementalDp == null) {
        return;
      }
      INodeCursor nc = graph.getNodeCursor();
      while (nc.ok()) {
        Node n = nc.node();
        try {
          if (incrementalDp.getBool(n)) {
            incremental.add(n);
          }
        }
        catch (IllegalArgumentException a) {
          throw wrapException(a);
        }

        nc.next();
        if (!valid) {
          break;
        }
      }
    }
    else {
      //without layers all nodes that are not fixed are incremental
      incrementalDp = Maps.createHashedNodeMap();

      INodeCursor nc = graph.getNodeCursor();
      while (nc.ok()) {
        Node n = nc.node();
        try {
          IDataProvider fixedDp = fixedNodes;
          // With no existing layers every node that is not fixed counts as incremental.
          if (fixedDp == null || !fixedNodes.getBool(n)) {
            incremental.add(n);
            ((INodeMap) incrementalDp).setBool(n, true);
          }
          else {
            ((INodeMap) incrementalDp).setBool(n, false);
          }
        }
        catch (IllegalArgumentException a) {
          throw wrapException(a);
        }

        nc.next();
        if (!valid) {
          break;
        }
      }

      try {
        // If every node is incremental and no weights or partition rows interfere, the core
        // layering is used directly.
        if (incremental.size() == graph.nodeCount() && graph.getDataProvider(ADDITIONAL_EDGE_WEIGHT_DPKEY) == null && isCoreLayeringPartitionCompatible(graph, coreLayerer)) {
          //complete layering -> return core layer values
          assignCoreLayers(graph, layers, dataProvider);
          return;
        }
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }
    }

    //get constraints
    IDataProvider constraintsDp = graph.getDataProvider(ob.b);
    if (constraintsDp != null) {
      this.nodeConstraints = (IDataProvider) constraintsDp.get(graph);
    }
    else {
      this.nodeConstraints = null;
    }
    this.needsComponentLayering = !hasPartitionOrGivenLayers(graph);

    this.internalGraph = new DefaultLayoutGraph();
    AbortHandler.copyHandler(graph, this.internalGraph);
    this.edgeWeightProvider = graph.getDataProvider(ADDITIONAL_EDGE_WEIGHT_DPKEY);
    this.representativeNodes = Maps.createHashedNodeMap();
    this.nodeLayerLists = this.internalGraph.createNodeMap();
    this.totalEdgeLength = 0;
    this.edgeWeights = this.internalGraph.createEdgeMap();
    this.edgeMinLengths = this.internalGraph.createEdgeMap();

    // one representative per existing layer in the constraint graph
    Node[] representatives = new Node[layers.size()];
    // maxWidth starts above the number of layers and new nodes, so it exceeds any width that is
    // counted.
    int maxWidth = layers.size() + incremental.size() + 2;

    //stores the position of each layer node (first, middle, last or single layer)
    INodeMap nodeIncremental = Maps.createHashedNodeMap();
    //keeps track of edges that actually represent a connection between two layers
    IEdgeMap edgeOriginals = Maps.createHashedEdgeMap();

    for (int i = 0; i < representatives.length; i++) {
      Node r = this.internalGraph.createNode();
      representatives[i] = r;
      int width = 0;
      ListCell cell = layers.getLayer(i).getList().firstCell();
      while (cell != null) {
        Node node = (Node) cell.getInfo();
        // The width of a layer is the sum of the in-degrees of its nodes; it weights the chain
        // edge, so layers with many incoming edges resist being pulled apart.
        width += node.inDegree();
        representativeNodes.set(node, r);
        // The position of each layer is recorded, because top and bottom constraints may only move
        // nodes of the first, last or single layer.
        if (representatives.length == 1) {
          nodeIncremental.setInt(node, LAYER_SINGLE);
        }
        else if (i == 0) {
          nodeIncremental.setInt(node, LAYER_FIRST);
        }
        else if (i == representatives.length - 1) {
          nodeIncremental.setInt(node, LAYER_LAST);
        }
        else {
          nodeIncremental.setInt(node, LAYER_MIDDLE);
        }

        cell = cell.succ();
        if (!valid) {
          break;
        }
      }

      nodeLayerLists.set(r, new NodeList(layers.getLayer(i).getList()));

      if (i > 0) {
        Node previous = representatives[i - 1];
        // Consecutive layers are chained with length 2, which keeps their order and leaves an odd
        // rank between them for a new layer.
        Edge originalEdge = this.internalGraph.createEdge(previous, r);
        edgeOriginals.setBool(originalEdge, true);

        edgeMinLengths.setInt(originalEdge, MIN_LAYER_DISTANCE);
        edgeWeights.setInt(originalEdge, width);

        maxWidth = Math.max(maxWidth, width);
      }
    }

    IDataProvider leftIds = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
    this.nodesById = new HashMap();
    if (leftIds != null) {
      INodeCursor nc = graph.getNodeCursor();
      while (nc.ok()) {
        Node n = nc.node();
        // Nodes without an id are keyed by themselves, matching the lookup of the constraints.
        Object id = leftIds.get(n) != null ? leftIds.get(n) : n;
        this.nodesById.put(id, n);
        nc.next();
        if (!valid) {
          break;
        }
      }
    }
    else {
      INodeCursor nc = graph.getNodeCursor();
      while (nc.ok()) {
        Node n = nc.node();
        try {
          this.nodesById.put(n, n);
          nc.next();
          if (!valid) {
            break;
          }
        }
        catch (IllegalArgumentException a) {
          throw wrapException(a);
        }
      }
    }

    this.extraEdges = new EdgeList();

    boolean doLayerDiffs;
    try {
      // The constraint graph is needed when there is a partition grid, given layers or additional
      // weights.
      doLayerDiffs = !this.needsComponentLayering || this.edgeWeightProvider != null;
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    if (doLayerDiffs) {
      buildLayerGraph(graph, nodeIncremental, edgeOriginals);
    }

    //fixed nodes do not take part in the layering
    LayoutGraphHider hider = new LayoutGraphHider(graph);
    if (fixedNodes != null) {
      INodeCursor nc = graph.getNodeCursor();
      while (nc.ok()) {
        Node node = nc.node();
        if (fixedNodes.getBool(node)) {
          hider.hide(node);
        }
        nc.next();
        if (!valid) {
          break;
        }
      }
    }

    if (doLayerDiffs) {
      //create the constraint graph
      buildConstraintGraph(graph, incrementalDp);

      this.splitEdges = Maps.createHashedNodeMap();
      this.prepareEdges(graph);

      //calculate the layering of the constraint graph with simplex algorithm
      INodeMap newlayers = Maps.createHashedNodeMap();

      try {
        assignSimplexLayers(graph, newlayers, fixedNodes);

        //handle same-layer edges if the layer assignment does not satisfy them
        if (hasSameLayerEdge(graph, newlayers, fixedNodes)) {
          // Same-layer edges forbidden by the option are fixed by replacing the split nodes with
          // direct edges and solving again.
          addLayerDifferenceEdges(newlayers, this.extraEdges);
          assignSimplexLayers(graph, newlayers, fixedNodes);
        }
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      // Compaction runs after the last solve so that row shifts are not undone.
      compactLayerIndices(graph, newlayers);

      //insert new layers in front of the existing layers where necessary
      int index = 0;
      int u = 0;
      // New layers are inserted before each existing layer until its first node reaches its new
      // index; index counts both new and existing layers.
      while (u < representatives.length) {
        int newIndex = newlayers.getInt(((NodeList) nodeLayerLists.get(representatives[u])).firstNode());
        while (newIndex > index) {
          try {
            layers.insert(LayerType.NORMAL, index++);
          }
          catch (IllegalArgumentException a) {
            throw wrapException(a);
          }
        }
        u++;
        index++;
        if (!valid) {
          break;
        }
      }
      for (Node node : incremental) {
        int layerIndex = newlayers.getInt(node);
        // Layers are appended as needed, since an incremental node can lie below all existing
        // layers.
        while (layerIndex >= layers.size()) {
          try {
            layers.insert(LayerType.NORMAL, layers.size());
          }
          catch (IllegalArgumentException a) {
            throw wrapException(a);
          }
        }
        layers.getLayer(layerIndex).add(node);
        if (!valid) {
          break;
        }
      }

      hider.unhideAll();

      // The id map holds nodes of this graph and is cleared so it does not keep them.
      this.nodesById.clear();
      return;
    }

    boolean nonEmpty;
    try {
      nonEmpty = !incremental.isEmpty();
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    // Without constraints, new nodes are placed into existing layers by a separate layerer; with
    // no existing layers or no new nodes the core layerer lays out everything.
    if (nonEmpty && !empty) {
      new kc().assignLayers(graph, layers, dataProvider);
    }
    else {
      try {
        assignCoreLayers(graph, layers, dataProvider);
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }
    }
    hider.unhideAll();
  }

  /** 
   * Determines whether constraints are registered for at least one node of the graph.
   * @param graph a graph with possible constraints attached as data provider
   * @return a value indicating whether constraint information is available
   */
  private static boolean hasGivenLayerValues(final LayoutGraph graph) {
    boolean invalid = NodeDataType.c();
    IDataProvider layerDp = graph.getDataProvider(ob.b);
    try {
      if (layerDp == null || layerDp.get(graph) == null) {
        return false;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    IDataProvider layers = (IDataProvider) layerDp.get(graph);
    IDataProvider leftIds = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);
    for (INodeCursor nodeCursor = graph.getNodeCursor(); nodeCursor.ok(); nodeCursor.next()) {
      Node node = nodeCursor.node();
      Object nodeId;
      try {
        nodeId = leftIds != null && leftIds.get(node) != null ? leftIds.get(node) : node;
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      Object obj;
      try {
        obj = layers.get(nodeId);
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      if (obj != null) {
        return true;
      }

      if (invalid) {
        break;
      }
    }
    return false;
  }

  /** 
   * Post-processing for partition grids: removes the inner boundary nodes and moves each component of the
   * constraint graph that lies within a single partition row up to the first layer of that row.
   * @param nodeNewLayers Map that stores the computed layers
   */
  private void compactLayerIndices(final LayoutGraph graph, final INodeMap nodeNewLayers) {
    boolean invalid = NodeDataType.c();
    IDataProvider cellDp = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);

    try {
      // Without a partition grid only top and bottom exist, and there are no inner rows to
      // compact.
      if (this.boundaryEdges == null || this.layerBoundaryNodes == null ||
          layerBoundaryNodes.length <= 2) {
        return;
      }
      //remove the boundary edges and the inner boundary nodes
      for (Object boundaryEdge : boundaryEdges) {
        Edge ld = (Edge) boundaryEdge;
        if (this.internalGraph.contains(ld)) {
          this.internalGraph.removeEdge(ld);
        }
        if (invalid) {
          break;
        }
      }
      for (int i = 1; i < this.layerBoundaryNodes.length - 1; i++) {
        this.internalGraph.removeNode(this.layerBoundaryNodes[i]);
        if (invalid) {
          break;
        }
      }
      NodeList[] layers2 = GraphConnectivity.connectedComponents(this.internalGraph);
      NodeList[] mergedLayers = new NodeList[layers2.length];
      for (int i = 0; i < layers2.length; i++) {
        NodeList currentLayer = layers2[i];
        mergedLayers[i] = new NodeList();

        for (INodeCursor nc1 = currentLayer.nodes(); nc1.ok(); nc1.next()) {
          Node nd = nc1.node();
          NodeList nl = (NodeList) nodeLayerLists.get(nd);
          if (nl != null) {
            mergedLayers[i].addAll(nl);
          }
          if (invalid) {
            break;
          }
        }
      }
      //first layer of each partition row
      int[] boundarylayers = new int[this.layerBoundaryNodes.length - 1];
      for (int u = 0; u < boundarylayers.length; u++) {
        boundarylayers[u] = Integer.MAX_VALUE;
        if (invalid) {
          break;
        }
      }
      int max = 0;
      for (INodeCursor nodes = graph.getNodeCursor(); nodes.ok(); nodes.next()) {
        Node n = nodes.node();
        int layer = nodeNewLayers.getInt(n);
        max = Math.max(max, layer);
        PartitionCellId pid = cellDp != null ? (PartitionCellId) cellDp.get(n) : null;
        if (pid != null && (pid.getRow() != null && pid.getRow().getIndex() >= 0)) {
          boundarylayers[pid.getRow().getIndex()] = Math.min(boundarylayers[pid.getRow().getIndex()], layer);
        }
        if (invalid) {
          break;
        }
      }
      // The first row always starts at layer 0.
      boundarylayers[0] = 0;

      //the partition row of each layer
      int[] newboundaries = new int[max + 1];
      int lastSetNode = -1;
      int partition = 0;
      int u = 0;
      // Each layer index is mapped to the row whose first layer is the last one not above it; with
      // rows starting at 0 and 3, layers 0 to 2 map to row 0 and layers from 3 on to row 1.
      while (u < boundarylayers.length) {
        int currentNode = boundarylayers[u];
        if (currentNode != Integer.MAX_VALUE) {
          // Empty rows are skipped and keep no layers of their own.
          for (int i = lastSetNode + 1; i < currentNode; i++) {
            newboundaries[i] = partition;
            if (invalid) {
              break;
            }
          }
          partition = u;
          lastSetNode = currentNode - 1;
        }
        u++;
        if (invalid) {
          break;
        }
      }
      for (int i = lastSetNode + 1; i < newboundaries.length; i++) {
        newboundaries[i] = partition;
        if (invalid) {
          break;
        }
      }

      //move components that lie within a single row up to the first layer of that row
      for (int k = 0; k < mergedLayers.length; k++) {
        NodeList layer = mergedLayers[k];
        if (layer.size() == 0) {
          continue;
        }
        INodeCursor layerCursor = layer.nodes();
        int minLayer = nodeNewLayers.getInt(layerCursor.node());
        int bestStart = newboundaries[minLayer];
        boolean sameRow = true;
        while (layerCursor.ok()) {
          int nodeLayer = nodeNewLayers.getInt(layerCursor.node());
          // A component spanning several rows is left in place, since moving it could break the
          // row order.
          if (newboundaries[nodeLayer] != bestStart) {
            sameRow = false;
            break;
          }
          minLayer = Math.min(minLayer, nodeLayer);
          layerCursor.next();
        }
        if (sameRow) {
          // A component within one row is shifted up so that its first layer becomes the first
          // layer of the row; starting at 7 in a row starting at 4 moves every node up by 3.
          int diff = minLayer - boundarylayers[bestStart];
          if (diff > 0) {
            for (INodeCursor nodeCursor = layer.nodes(); nodeCursor.ok(); nodeCursor.next()) {
              Node n = nodeCursor.node();
              nodeNewLayers.setInt(n, nodeNewLayers.getInt(n) - diff);
              if (invalid) {
                break;
              }
            }
          }
        }
        if (invalid) {
          break;
        }
      }
    }
    catch(IllegalArgumentException a){
      throw wrapException(a);
    }
  }

  /** 
   * Determines whether an edge between two non-fixed nodes connects nodes of the same layer.
   */
  private boolean hasSameLayerEdge(final LayoutGraph graph, final INodeMap layering, final INodeMap fixed) {
    boolean invalid = NodeDataType.c();
    try {
      if (this.sameLayerEdgesAllowed) {
        return false;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    IEdgeCursor ec = graph.getEdgeCursor();
    while (ec.ok()) {
      Edge edge = ec.edge();
      try {
        if (fixed == null || !fixed.getBool(edge.source()) && !fixed.getBool(edge.target())) {
          if (layering.getInt(edge.source()) == layering.getInt(edge.target())) {
            return true;
          }
        }
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      ec.next();
      if (invalid) {
        break;
      }
    }
    return false;
  }

  /** 
   * Replaces the split nodes by direct edges between their two neighbors that enforce the layer difference
   * of the current layering. Neighbors in the same layer are ordered topologically.
   * @param nodeIncremental A node map that stores for each node the layer index.
   * @param sameLayerEdges not evaluated
   */
  private void addLayerDifferenceEdges(final INodeMap nodeIncremental, final EdgeList sameLayerEdges) {
    NodeList orderedNodes = new NodeList();
    boolean invalid = NodeDataType.c();
    SimpleMap nodeSourceLeft = new SimpleMap();
    SimpleMap nodeTargetRight = new SimpleMap();
    // The neighbours are read before the split nodes are removed, because removal drops their
    // edges; each split node has exactly two edges by construction.
    for (INodeCursor nc = this.splitNodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      INodeCursor neighbors = node.getNeighborCursor();
      Node neighbor1 = neighbors.node();
      neighbors.next();
      Node neighbor2 = neighbors.node();
      try {
        nodeSourceLeft.add(node, neighbor1);
        nodeTargetRight.add(node, neighbor2);
        if (invalid) {
          break;
        }
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }
    }

    //remove nodes
    for (INodeCursor nc = this.splitNodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      this.internalGraph.removeNode(node);
      if (invalid) {
        break;
      }
    }

    SimpleSet hiddenSet = new SimpleSet(this.boundaryEdges);
    INodeCursor nc = this.splitNodes.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      Node leftNeighbor = (Node) nodeSourceLeft.get(node);
      Node rightNeighbor = (Node) nodeTargetRight.get(node);

      int leftLayer = nodeIncremental.getInt(((NodeList) this.nodeLayerLists.get(leftNeighbor)).firstNode());
      int rightLayer = nodeIncremental.getInt(((NodeList) this.nodeLayerLists.get(rightNeighbor)).firstNode());

      // A split node whose two neighbours coincide needs no replacement edge.
      if (leftNeighbor != rightNeighbor) {
        // Neighbours in the same layer cannot be ordered by layer index; they are ordered
        // topologically after all other edges exist.
        if (leftLayer == rightLayer) {
          orderedNodes.add(node);
        }
        else if (leftLayer < rightLayer) {
          Edge s2d = leftNeighbor.getEdgeTo(rightNeighbor);
          // An edge hidden as boundary edge does not count as existing, so a new edge is created
          // in that case.
          if (s2d == null || hiddenSet.contains(s2d)) {
            s2d = this.internalGraph.createEdge(leftNeighbor, rightNeighbor);
            // The minimum length is twice the layer difference because ranks in the constraint
            // graph are twice as fine as layers; 3 and 5 give a length of 4.
            this.edgeMinLengths.setInt(s2d, 2 * (rightLayer - leftLayer));
            this.edgeWeights.setInt(s2d, 1);
          }
          else {
            // An existing edge keeps the stronger of its old and the new requirement.
            this.edgeMinLengths.setInt(s2d, Math.max(this.edgeMinLengths.getInt(s2d), 2 * (rightLayer - leftLayer)));
            this.edgeWeights.setInt(s2d, Math.max(this.edgeWeights.getInt(s2d), 1));
          }
        }
        else {
          Edge d2s = leftNeighbor.getEdgeFrom(rightNeighbor);
          if (d2s == null || hiddenSet.contains(d2s)) {
            d2s = this.internalGraph.createEdge(rightNeighbor, leftNeighbor);
            this.edgeMinLengths.setInt(d2s, 2 * (leftLayer - rightLayer));
            this.edgeWeights.setInt(d2s, 1);
          }
          else {
            this.edgeMinLengths.setInt(d2s, Math.max(this.edgeMinLengths.getInt(d2s), 2 * (leftLayer - rightLayer)));
            this.edgeWeights.setInt(d2s, Math.max(this.edgeWeights.getInt(d2s), 1));
          }
        }
      }

      nc.next();
      if (invalid) {
        break;
      }
    }

    //determine ordering from other nodes
    INodeMap order = this.internalGraph.createNodeMap();
    // The topological order is taken after all layer-difference edges are in place, so the order
    // of same-layer neighbours agrees with them.
    NodeOrders.toNodeMap(NodeOrders.topological(this.internalGraph), order);

    nc = orderedNodes.nodes();
    while (nc.ok()) {
      Node node = nc.node();
      Node leftNeighbor = (Node) nodeSourceLeft.get(node);
      int orderLeft = order.getInt(leftNeighbor);
      Node rightNeighbor = (Node) nodeTargetRight.get(node);
      int orderRight = order.getInt(rightNeighbor);

      // The edge points from the neighbour earlier in topological order to the later one, which
      // keeps the constraint graph acyclic.
      if (orderLeft <= orderRight) {
        Edge s2d = leftNeighbor.getEdgeTo(rightNeighbor);
        if (s2d == null || hiddenSet.contains(s2d)) {
          s2d = this.internalGraph.createEdge(leftNeighbor, rightNeighbor);
          this.edgeMinLengths.setInt(s2d, MIN_LAYER_DISTANCE);
          this.edgeWeights.setInt(s2d, 1);
        }
        else {
          this.edgeMinLengths.setInt(s2d, Math.max(this.edgeMinLengths.getInt(s2d), MIN_LAYER_DISTANCE));
        }
      }
      else {
        Edge d2s = leftNeighbor.getEdgeFrom(rightNeighbor);
        if (d2s == null || hiddenSet.contains(d2s)) {
          d2s = this.internalGraph.createEdge(rightNeighbor, leftNeighbor);
          this.edgeMinLengths.setInt(d2s, MIN_LAYER_DISTANCE);
          this.edgeWeights.setInt(d2s, 1);
        }
        else {
          this.edgeMinLengths.setInt(d2s, Math.max(this.edgeMinLengths.getInt(d2s), MIN_LAYER_DISTANCE));
        }
      }

      nc.next();
      if (invalid) {
        break;
      }
    }

    this.internalGraph.disposeNodeMap(order);
  }

  /** 
   * Removes edges from the given graph to make the graph acyclic.
   * Edges of found cycles are removed temporarily, sorted by descending weight and reinserted;
   * an edge stays removed only if reinserting it closes a cycle.
   * @param graph the graph to remove cycle edges from
   * @param weightProvider if not <code>null</code> edges with low value are removed first
   * @return a list with the removed edges.
   */
  static final EdgeList removeCycleEdges(final Graph graph, IDataProvider weightProvider) {
    boolean valid = NodeDataType.b();
    EdgeList removedEdges = new EdgeList();
    try{
      if (GraphChecker.isAcyclic(graph)) {
        return removedEdges;
      }
    }
    catch(IllegalArgumentException a){
      throw wrapException(a);
    }

    if (weightProvider == null) {
      weightProvider = DataProviders.createConstantDataProvider(1);
    }
    boolean var = false;
    //check weights
    IEdgeMap copyProvider = Maps.createHashedEdgeMap();
    // The weight of the first edge is the reference; any edge that differs switches to the
    // weighted removal below.
    int t = weightProvider.getInt(graph.firstEdge());
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      //remove self-loops
      try{
        // Self-loops are always cycles and are removed for good, so they appear in the result.
        if (edge.isSelfLoop()) {
          removedEdges.add(edge);
          graph.removeEdge(edge);
        }
      }
      catch(IllegalArgumentException a){
        throw wrapException(a);
      }

      int tv = weightProvider.getInt(edge);
      copyProvider.setInt(edge, tv);
      if (tv != t) {
        var = true;
      }
      if (!valid) {
        break;
      }
    }

    //nodes with at most one edge cannot be part of a cycle
    LayoutGraphHider vNodes = new LayoutGraphHider(graph);
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      try{
        if (node.degree() <= 1) {
          vNodes.hide(node);
        }
      }
      catch(IllegalArgumentException a){
        throw wrapException(a);
      }

      if (!valid) {
        break;
      }
    }

    int maxDeg = 1;

    EdgeList backEdges = new EdgeList();
    LayoutGraphHider graphHider = new LayoutGraphHider(graph);
    while (true) {
      EdgeList cycle = Cycles.findCycle(graph, true);
      if (cycle.isEmpty()) {
        // The edges hidden during the search are restored before the back edges are reinserted one
        // by one.
        graphHider.unhideAll();
        break;
      }

      int minW;
      try {
        if (var) {
          minW = Integer.MAX_VALUE;
          for (IEdgeCursor edges = cycle.edges(); edges.ok(); edges.next()) {
            int v = copyProvider.getInt(edges.edge());
            if (v < minW) //search minimum in cycle
            {
              minW = v;
            }
            if (!valid) {
              break;
            }
          }
        }
        else {
          minW = maxDeg;
        }
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      NodeList vertices = new NodeList();

      for (IEdgeCursor edges = cycle.edges(); edges.ok(); edges.next()) {
        Edge edge = edges.edge();

        vertices.add(edge.source());
        // With varying weights the minimum weight of the cycle is subtracted from each of its
        // edges and only edges reaching 0 are removed, which spreads the cost over cycles that
        // share edges.
        if (var) {
          int i = copyProvider.getInt(edge) - minW;
          copyProvider.setInt(edge, i);
          if (i == 0) {
            backEdges.add(edge);
            graph.removeEdge(edge);
          }
        }
        else {
          backEdges.add(edge);
          graph.removeEdge(edge);
        }
        if (!valid) {
          break;
        }
      }

      // Nodes of the cycle left with at most one edge can no longer be on a cycle and are hidden
      // to shorten later searches.
      for (INodeCursor nc = vertices.nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (node.degree() <= 1) {
          graphHider.hide(node);
        }

        if (!valid) {
          break;
        }
      }
    }

    //insert marked edges again with parameterized weight
    try {
      if (var) {
        // Back edges with higher weight are reinserted first, so if two edges conflict the lighter
        // one is the one that stays removed.
        backEdges.sort(new ProviderComparator(weightProvider));
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    int[] order = new int[graph.nodeCount()];
    NodeOrders.topological(graph, order);

    for (IEdgeCursor edges = backEdges.edges(); edges.ok(); edges.next()) {
      Edge edge = edges.edge();
      graph.reInsertEdge(edge);

      // An edge that points backwards in the current topological order may close a cycle; an edge
      // that agrees with the order never can, and it is kept without a search.
      if (order[edge.source().index()] > order[edge.target().index()]) {
        //Is there already a path?
        boolean reach;
        try {
          // The search runs from the target to the source, because a path in that direction plus
          // the reinserted edge forms a cycle.
          reach = canReach(edge.target(), edge.source(), order);
        }
        catch (IllegalArgumentException a) {
          throw wrapException(a);
        }

        try {
          if (reach) {
            graph.removeEdge(edge);
            removedEdges.add(edge);
          }
          else {
            // The edge stays, so the topological numbers are recomputed to include it before the
            // next back edge is checked.
            NodeOrders.topological(graph, order);
          }
        }
        catch (IllegalArgumentException a) {
          throw wrapException(a);
        }
      }

      if (!valid) {
        break;
      }
    }

    vNodes.unhideAll();
    return removedEdges;
  }

  /** 
   * Determines whether <code>tgt</code> can be reached from <code>src</code> via nodes with a topological
   * number lower than the one of <code>tgt</code>.
   */
  private static boolean canReach(final Node src, final Node tgt, final int[] topnumbers) {
    boolean invalid = NodeDataType.c();
    try {
      if (src == tgt) {
        return true;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    // The threshold is the topological number of tgt; when tgt lies before src no node qualifies
    // and only direct successors are checked.
    int threshold = topnumbers[tgt.index()];

    NodeList q = new NodeList(src);
    SimpleSet visited = new SimpleSet();
    visited.add(src);

    while (!q.isEmpty()) {
      Node act = q.popNode();
      for (INodeCursor nc = act.getSuccessorCursor(); nc.ok(); nc.next()) {
        Node succ = nc.node();
        try {
          if (succ == tgt) {
            return true;
          }
        }
        catch (IllegalArgumentException a) {
          throw wrapException(a);
        }

        try {
          // Only successors with a topological number lower than the one of tgt are explored,
          // since a path to tgt cannot pass through nodes ordered after it.
          if (topnumbers[succ.index()] < threshold && !visited.contains(succ)) {
            visited.add(succ);
            q.add(succ);
          }
        }
        catch (IllegalArgumentException a) {
          throw wrapException(a);
        }

        if (invalid) {
          break;
        }
      }
      if (invalid) {
        return false;
      }
    }
    return false;
  }

  private void prepareEdges(final LayoutGraph graph) {
    this.splitNodes = new NodeList();

    boolean valid = NodeDataType.b();
    // The base of 10 plus the sum of all edge weights makes totalEdgeLength exceed the cost of any
    // single edge, so edges of split nodes outweigh the regular edges.
    this.totalEdgeLength += 10;

    for (IEdgeCursor ec = this.sameLayerEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      try {
        this.totalEdgeLength += this.getEdgeWeight(edge);
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      if (!valid) {
        break;
      }
    }
    for (IEdgeCursor ec = this.crossLayerEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      try {
        this.totalEdgeLength += this.getEdgeWeight(edge);
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      if (!valid) {
        break;
      }
    }

    for (IEdgeCursor ec = this.sameLayerEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      try {
        this.addEdgeConstraints(edge, graph);
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      if (!valid) {
        break;
      }
    }

    for (IEdgeCursor ec = this.crossLayerEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      this.addEdgeConstraints(edge, graph);
      if (!valid) {
        break;
      }
    }
  }

  private void addEdgeConstraints(final Edge edge, final LayoutGraph graph) {
    Node replacement1 = (Node) this.representativeNodes.get(edge.source());
    NodeDataType.c();
    Node replacement2 = (Node) this.representativeNodes.get(edge.target());
    try {
      // Both ends represented by the same node lie in one layer, so no constraint is needed.
      if (replacement1 == replacement2){
        return;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    l originalLayer1 = l.b(edge.source(),
            graph);
    l originalLayer2 = l.b(edge.target(),
            graph);

    try {
      // Each l holds a first and a last partition row; if the row ranges do not overlap, the order
      // of the two ends is already fixed by the partition grid and a direct edge of length 2 is
      // added.
      if (originalLayer1.c() > originalLayer2.b() || originalLayer2.c() > originalLayer1.b()) {
        //disjoint sets
        if (originalLayer1.c() > originalLayer2.b()) {
          Edge lower = this.internalGraph.createEdge(replacement2, replacement1);
          this.edgeWeights.setInt(lower, this.getEdgeWeight(edge));
          this.edgeMinLengths.setInt(lower, 2);
        }
        else {
          Edge lower = this.internalGraph.createEdge(replacement1, replacement2);
          this.edgeWeights.setInt(lower, this.getEdgeWeight(edge));
          this.edgeMinLengths.setInt(lower, 2);
        }
      }
      else {
        // With overlapping rows the direction is taken from the initial layering in nodeLayers;
        // equal layers use a split node that keeps both ends together.
        int level1 = this.nodeLayers.getInt(replacement1);
        int level2 = this.nodeLayers.getInt(replacement2);

        if (level1 < level2) {
          insertSplitNode(replacement1, replacement2, edge, false);
        }
        else if (level1 == level2) {
          insertSplitNode(replacement1, replacement2, edge, true);
        }
        else {
          insertSplitNode(replacement2, replacement1, edge, false);
        }
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }
  }

  private int getEdgeWeight(final Edge edge) {
    try {
      if (this.edgeWeightProvider == null) {
        return 1;
      }
      return Math.max(0, this.edgeWeightProvider.getInt(edge));
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }
  }

  private IDataProvider edgeWeightProvider;

  /** 
   * Inserts a new split node that is connected to src and tgt. Both new edges start at the split node.
   */
  private void insertSplitNode(final Node src, final Node tgt, final Edge edge, final boolean sameLayer) {
    // The split node lets the simplex method choose the layer order of the two representatives:
    // the edge to src has the large weight totalEdgeLength and length 0, so the split node is
    // pulled into the layer of src.
    Node node = this.internalGraph.createNode();
    this.splitNodes.add(node);
    this.splitEdges.set(node, edge);

    Edge spe = this.internalGraph.createEdge(node, src);
    this.edgeWeights.setInt(spe, this.totalEdgeLength);
    this.edgeMinLengths.setInt(spe, 0);

    Edge ept = this.internalGraph.createEdge(node, tgt);
    try {
      // For a same-layer edge both edges carry the large weight and length 0, which favours
      // placing both ends in one layer; otherwise tgt must be at least 2 ranks below, with the
      // weight of the original edge.
      this.edgeWeights.setInt(ept, sameLayer ? this.totalEdgeLength : this.getEdgeWeight(edge));
      this.edgeMinLengths.setInt(ept, sameLayer ? 0 : 2);
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }
  }

  /** 
   * Determines whether the core layerer is a weighted, topological or BFS layerer.
   */
  private boolean usesOrderedLayerer() {
    Object obj = unwrapLayerer(this.coreLayerer);
    try {
      return obj instanceof WeightedLayerer ||
              obj instanceof TopologicalLayerer ||
              obj instanceof BFSLayerer;
    }
    catch(IllegalArgumentException a) {
      throw wrapException(a);
    }
  }

  private static Object unwrapLayerer(final ILayerer layerer) {
    Object obj = layerer;
    //unwrap if necessary
    if (obj instanceof MultiComponentLayerer) {
      // Only one level of each wrapper is removed, and MultiComponentLayerer is checked first.
      obj = ((MultiComponentLayerer) obj).getSingleComponentLayerer();
    }
    if (obj instanceof LayererWrapper) {
      obj = ((LayererWrapper) obj).i();
    }
    return obj;
  }

  /** 
   * Computes the layer assignment as obtained from the specified <code>layerer</code>.
   * Returns <code>null</code> if <code>layerer</code> is <code>null</code>, and the given layer ids
   * if it is a {@link GivenLayersLayerer}.
   */
  private static IDataProvider computeNodeLayers(LayoutGraph graph, ILayerer layerer) {
    boolean invalid = NodeDataType.c();
    try {
      if (layerer == null) {
        return null;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    // Given layers are used as they are, without running a layerer.
    if (unwrapLayerer(layerer) instanceof GivenLayersLayerer) {
      return graph.getDataProvider(GivenLayersLayerer.LAYER_ID_DPKEY);
    }
    // The layerer runs on a copy, so the graph and its layers are left untouched.
    CopiedLayoutGraph fakeGraph = new CopiedLayoutGraph(graph);
    INodeMap layers = fakeGraph.createNodeMap();

    EdgeList reversal = new EdgeList();
    new h(layerer).assignNodeLayer(fakeGraph, layers, reversal);

    INodeMap nodeLayers = Maps.createHashedNodeMap();
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node copiedNode = fakeGraph.getCopiedNode(nc.node());
      try {
        if (invalid) {
          return nodeLayers;
        }
        nodeLayers.setInt(nc.node(), layers.getInt(copiedNode));
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }
    }
    return nodeLayers;
  }

  /** 
   * Determines whether the layering of the specified layerer is compatible with the partition grid of the graph.
   * @param graph A graph with a possible partition grid
   * @return <code>false</code> if there is no partition grid or if constraints are given;
   * otherwise whether the layering of <code>layerer</code> respects the partition rows.
   */
  private static boolean isCoreLayeringPartitionCompatible(final LayoutGraph graph, final ILayerer layerer) {
    PartitionGrid partitionGrid = PartitionGrid.getPartitionGrid(graph);
    try {
      if (partitionGrid == null || hasGivenLayerValues(graph)) {
        return false;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }
    return isPartitionOrdered(graph, computeNodeLayers(graph, layerer));
  }

  /** 
   * Determines whether the partition assignment is compatible with the given node layers.
   * @param graph the graph to query
   * @param nodeLayerDp a node layer assignment or <code>null</code>
   * @return <code>true</code> if the partition assignment and the node layer assignment are compatible; <code>false</code> otherwise
   */
  private static boolean isPartitionOrdered(final LayoutGraph graph, final IDataProvider nodeLayerDp) {
    boolean invalid = NodeDataType.c();
    IDataProvider cellDp = graph.getDataProvider(PartitionGrid.PARTITION_CELL_ID_DPKEY);

    if (nodeLayerDp == null || cellDp == null) {
      return false;
    }

    //order by layer index
    NodeList nodes = new NodeList(graph.getNodeCursor());
    nodes.sort(Comparators.createIntDataComparator(nodeLayerDp));

    int lastLayer = -1;
    int lastRow = -1;

    for (INodeCursor nc = nodes.nodes(); nc.ok(); nc.next()) {
      Node node = nc.node();
      PartitionCellId id = (PartitionCellId) cellDp.get(node);
      if (id != null) {
        int layer = nodeLayerDp.getInt(node);
        // id.getRow() is assumed to be non-null for every node with a cell id.
        int row = id.getRow().getIndex();
        try {
          // Layers must be sorted by row: a lower row after a higher one, or two rows in one
          // layer, break compatibility.
          if (row < lastRow || (layer == lastLayer && row != lastRow)) {
            return false;
          }
          else {
            lastLayer = layer;
            lastRow = row;
          }
        }
        catch (IllegalArgumentException a) {
          throw wrapException(a);
        }
      }
      if (invalid) {
        break;
      }
    }
    return true;
  }

  /** 
   * Builds the constraint graph for the edges at incremental nodes and computes its initial layering.
   */
  private void buildConstraintGraph(final Graph graph, final IDataProvider incrementalDp) {
    this.nodeLayers = this.internalGraph.createNodeMap();
    boolean valid = NodeDataType.b();
    this.crossLayerEdges = new EdgeList();
    this.sameLayerEdges = new EdgeList();
    EdgeList reversedEdges = new EdgeList();
    EdgeList incrementalEdges = new EdgeList();

    LayoutGraphHider hider = new LayoutGraphHider(this.internalGraph);
    // The top and bottom edges are hidden while components are computed, otherwise everything
    // would be one component.
    if (topNode != null) {
      hider.hide(topNode.getEdgeCursor());
    }
    if (bottomNode != null) {
      hider.hide(bottomNode.getEdgeCursor());
    }

    INodeMap componentIds = this.internalGraph.createNodeMap();
    GraphConnectivity.connectedComponents(this.internalGraph, componentIds);

    //existing edges get a higher weight than the new ones when breaking cycles
    IEdgeMap cycleWeights = Maps.createHashedEdgeMap();
    // Existing edges get a weight above the edge count, so when breaking cycles the new edges of
    // incremental nodes, with weight 1, are removed first.
    int existingWeight = graph.edgeCount() + 1;
    for (IEdgeCursor ec = this.internalGraph.getEdgeCursor(); ec.ok(); ec.next()) {
      cycleWeights.setInt(ec.edge(), existingWeight);
      if (!valid) {
        break;
      }
    }

    IEdgeMap originalEdges = Maps.createHashedEdgeMap();
    this.internalGraph.addDataProvider(ORIGINAL_EDGES_DPKEY, originalEdges);

    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (incrementalDp.getBool(edge.source()) || incrementalDp.getBool(edge.target())) {
        Node source = (Node) this.representativeNodes.get(edge.source());
        Node target = (Node) this.representativeNodes.get(edge.target());
        // Edges within one representative need no constraint and are dropped.
        if (source != target) {
          int sourceComponent = componentIds.getInt(source);
          int targetComponent = componentIds.getInt(target);
          Edge constraint = this.internalGraph.createEdge(source, target);
          originalEdges.set(constraint, edge);
          cycleWeights.setInt(constraint, 1);
          incrementalEdges.add(constraint);
          // Different components mean the edge joins unrelated parts; same components mean the
          // layer order of the ends is already constrained.
          if (sourceComponent != targetComponent) {
            this.crossLayerEdges.add(edge);
          }
          else {
            this.sameLayerEdges.add(edge);
          }
        }
      }
      if (!valid) {
        break;
      }
    }
    removeCycleEdges((Graph) this.internalGraph, (IDataProvider) cycleWeights);

    //connect all components to the top node
    NodeList[] components = GraphConnectivity.connectedComponents(this.internalGraph);
    for (int i = 0; i < components.length; i++) {
      Node first = components[i].firstNode();
      // Every component is hooked to the top node so that the initial layering starts all
      // components at one level.
      if (first != topNode) {
        this.internalGraph.createEdge(topNode, first);
      }
      if (!valid) {
        break;
      }
    }

    ILayerer layerer = usesOrderedLayerer() ? this.coreLayerer : new TopologicalLayerer();
    int maxLayer = new h(layerer).assignNodeLayer(this.internalGraph, this.nodeLayers, reversedEdges);
    graph.removeDataProvider(ORIGINAL_EDGES_DPKEY);

    for (IEdgeCursor ec = reversedEdges.edges(); ec.ok(); ec.next()) {
      this.internalGraph.reverseEdge(ec.edge());
      if (!valid) {
        break;
      }
    }
    // The constraint edges of incremental nodes served only the initial layering; they are
    // removed, and prepareEdges later adds the edges that the simplex method uses.
    for (IEdgeCursor ec = incrementalEdges.edges(); ec.ok(); ec.next()) {
      Edge edge = ec.edge();
      if (this.internalGraph.contains(edge)) {
        this.internalGraph.removeEdge(edge);
      }
      if (!valid) {
        break;
      }
    }

    hider.unhideAll();
    if (topNode != null) {
      // The top node is placed above and the bottom node below every layer of the initial
      // layering.
      this.nodeLayers.setInt(topNode, -1);
    }
    if (bottomNode != null) {
      this.nodeLayers.setInt(bottomNode, maxLayer + 1);
    }
    this.internalGraph.disposeNodeMap(componentIds);
  }

  /** 
   * Layers each component of the constraint graph with the simplex method and transfers the result
   * to the non-fixed nodes of the graph.
   * @return the number of layers
   */
  private int assignSimplexLayers(final LayoutGraph graph, final INodeMap newLayers, final INodeMap fixed) {
    INodeMap ranks = this.internalGraph.createNodeMap();
    INodeMap layerIndices = graph.createNodeMap();
    boolean valid = NodeDataType.b();
    INodeMap componentIds = this.internalGraph.createNodeMap();
    int componentCount = GraphConnectivity.connectedComponents(this.internalGraph, componentIds);
    GraphPartitionManager manager = new GraphPartitionManager(this.internalGraph, componentIds);

    // Each component is solved on its own, so ranks of different components all start at their own
    // minimum.
    for (int i = 0; i < componentCount; i++) {
      manager.displayPartition(i);
      RankAssignments.simplex(this.internalGraph, ranks, this.edgeWeights, this.edgeMinLengths, Long.MAX_VALUE);
      for (INodeCursor nc = this.internalGraph.getNodeCursor(); nc.ok(); nc.next()) {
        Node node = nc.node();
        int rank = ranks.getInt(node);
        NodeList members = (NodeList) this.nodeLayerLists.get(node);
        if (members != null) {
          for (INodeCursor mc = members.nodes(); mc.ok(); mc.next()) {
            Node member = mc.node();
            try {
              // Fixed nodes keep their layers and are never written here.
              if (fixed == null || !fixed.getBool(member)) {
                layerIndices.setInt(member, rank);
              }
            }
            catch (IllegalArgumentException a) {
              throw wrapException(a);
            }
            if (!valid) {
              break;
            }
          }
        }
        if (!valid) {
          break;
        }
      }
      if (!valid) {
        break;
      }
    }

    // normalize turns the ranks into consecutive layer indices and returns their count.
    int layerCount = new GivenLayersLayerer().normalize(graph, layerIndices, newLayers);
    graph.disposeNodeMap(layerIndices);
    this.internalGraph.disposeNodeMap(ranks);
    this.internalGraph.disposeNodeMap(componentIds);
    manager.unhideAll();
    return layerCount;
  }

  /** 
   * Assigns the layers with the core layerer, wrapped in a {@link MultiComponentLayerer} if necessary.
   */
  private int assignCoreLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider dataProvider) {
    // Other layerers are wrapped so that each component of the graph is layered separately.
    if (coreLayerer instanceof MultiComponentLayerer || coreLayerer instanceof GivenLayersLayerer) {
      try {
        coreLayerer.assignLayers(graph, layers, dataProvider);
        return layers.size();
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }
    }
    new MultiComponentLayerer(coreLayerer).assignLayers(graph, layers, dataProvider);
    return layers.size();
  }

  protected void checkConstraints() {
    try {
      if (!GraphChecker.isAcyclic(internalGraph)) {
        throw new IllegalArgumentException("Circular constraints detected");
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }
  }

  /** 
   * Determines whether the edge directedness of the graph is not uniform, i.e. whether an edge has a
   * directedness of at most 0 or a directedness that differs from the one of the first edge.
   */
  private static boolean hasDirectedEdges(final LayoutGraph graph) {
    boolean valid = NodeDataType.b();
    IDataProvider directednessDp = graph.getDataProvider(HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY);
    if (directednessDp == null || graph.edgeCount() == 0) {
      return false;
    }

    double first = directednessDp.getDouble(graph.firstEdge());
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      double directedness = directednessDp.getDouble(ec.edge());
      // A directedness of at most 0 or one that differs from the first edge marks the edges as not
      // uniformly directed.
      if (directedness <= 0.0 || directedness != first) {
        return true;
      }
      if (!valid) {
        break;
      }
    }
    return false;
  }

  private static boolean hasPartitionOrGivenLayers(final LayoutGraph graph) {
    try {
      if (PartitionGrid.getPartitionGrid(graph) != null) {
        return true;
      }
      return hasGivenLayerValues(graph);
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }
  }

  static class PendingConstraint {

    Node node;
    wb constraint;

    PendingConstraint(final Node node, final wb constraint) {
      super();
      this.node = node;
      this.constraint = constraint;
    }

    byte getType() {
      return this.constraint.d();
    }

    int getPriority() {
      return this.constraint.getPriority();
    }

  }

  /** 
   * Orders objects by descending values of a data provider.
   */
  final static class ProviderComparator implements Comparator<Object> {

    ProviderComparator(IDataProvider provider) {
      super();
      this.provider = provider;
    }

    private IDataProvider provider;

    @Override
    public final int compare(final Object obj1, final Object obj2) {
      int value1 = this.provider.getInt(obj1);
      int value2 = this.provider.getInt(obj2);
      // A higher value sorts first; equal values keep an order of 0.
      if (value1 > value2) {
        return -1;
      }

      if (value1 < value2) {
        return 1;
      }

      return 0;
    }
  }

  /** 
   * Orders pending constraints by descending priority.
   */
  final static class PriorityComparator implements Comparator<Object> {

    @Override
    public final int compare(final Object o1, final Object o2) {
      ConstraintIncrementalLayerer.PendingConstraint pc1 = (ConstraintIncrementalLayerer.PendingConstraint) o1;
      ConstraintIncrementalLayerer.PendingConstraint pc2 = (ConstraintIncrementalLayerer.PendingConstraint) o2;

      if (pc1.getPriority() > pc2.getPriority()) {
        // A higher priority sorts first.
        return -1;
      }

      if (pc1.getPriority() < pc2.getPriority()) {
        return 1;
      }

      return 0;
    }
  }

  /** 
   * The layerer of graphs whose edges are not all directed the same way (see
   * {@link HierarchicLayout#EDGE_DIRECTEDNESS_DPKEY}): edges with a positive directedness point
   * downwards, edges with a negative one upwards, and undirected edges follow the order of the
   * directed ones. The nodes are then ranked so that the weighted sum of the edge lengths is small,
   * with the weights read from {@link #bb}. A graph whose edges are all directed the same way is
   * layered by the inner layerer, or by the core layerer if there is none. Fixed nodes are left out.
   */
  static final class xb implements ILayerer {

    /** 
     * The additional edge weights; without a provider every edge weighs 1, negative weights count
     * as 0.
     */
    static final EdgeDpKey<Integer> bb = new EdgeDpKey<>(Integer.class, ConstraintIncrementalLayerer.class, "ConstraintIncrementalLayerer", "ComponentEdgeWeightDpKey");

    private final ILayerer coreLayerer;

    private ILayerer innerLayerer;

    private INodeMap fixedNodes;

    xb(final ILayerer coreLayerer) {
      this.coreLayerer = coreLayerer;
    }

    /** 
     * Sets the nodes that are left out of the layering.
     */
    void c(final INodeMap fixedNodes) {
      this.fixedNodes = fixedNodes;
    }

    /** 
     * Sets the layerer of graphs whose edges are all directed the same way.
     */
    void b(final ILayerer innerLayerer) {
      this.innerLayerer = innerLayerer;
    }

    @Override
    public void assignLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider dataProvider) {
      LayoutGraphHider hider = new LayoutGraphHider(graph);
      if (fixedNodes != null) {
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          if (fixedNodes.getBool(nc.node())) {
            hider.hide(nc.node());
          }
        }
      }
      try {
        if (hasDirectedEdges(graph)) {
          assignDirectedLayers(graph, layers);
        }
        else {
          (innerLayerer != null ? innerLayerer : coreLayerer).assignLayers(graph, layers, dataProvider);
        }
      }
      finally {
        hider.unhideAll();
      }
    }

    private void assignDirectedLayers(final LayoutGraph graph, final ILayers layers) {
      final IDataProvider directedness = graph.getDataProvider(HierarchicLayout.EDGE_DIRECTEDNESS_DPKEY);
      final IDataProvider weightProvider = graph.getDataProvider(bb);
      final IDataProvider weights = new DataProviderAdapter() {
        @Override
        public int getInt(Object edge) {
          return weightProvider != null ? Math.max(0, weightProvider.getInt(edge)) : 1;
        }
      };
      // edges turned against their direction; they are turned back at the end
      EdgeList turned = new EdgeList();
      EdgeList undirected = new EdgeList();
      EdgeList selfLoops = new EdgeList();
      for (Edge edge : graph.getEdgeArray()) {
        // read as hasDirectedEdges reads it
        double value = directedness.getDouble(edge);
        if (edge.isSelfLoop()) {
          selfLoops.add(edge);
        }
        else if (value < 0) {
          graph.reverseEdge(edge);
          turned.add(edge);
        }
        else if (value == 0) {
          undirected.add(edge);
        }
      }
      for (IEdgeCursor ec = selfLoops.edges(); ec.ok(); ec.next()) {
        graph.hide(ec.edge());
      }
      for (IEdgeCursor ec = undirected.edges(); ec.ok(); ec.next()) {
        graph.hide(ec.edge());
      }
      INodeMap ranks = graph.createNodeMap();
      try {
        // the directed edges are made acyclic, preferring to turn cheap edges
        IEdgeMap cycleEdges = graph.createEdgeMap();
        Cycles.findCycleEdges(graph, cycleEdges, weights);
        for (Edge edge : graph.getEdgeArray()) {
          if (cycleEdges.getBool(edge)) {
            graph.reverseEdge(edge);
            turned.add(edge);
          }
        }
        graph.disposeEdgeMap(cycleEdges);

        // the undirected edges lead from the earlier to the later node of a topological order
        int[] order = new int[graph.nodeCount()];
        NodeOrders.topological(graph, order);
        for (IEdgeCursor ec = undirected.edges(); ec.ok(); ec.next()) {
          Edge edge = ec.edge();
          graph.unhide(edge);
          if (order[edge.source().index()] > order[edge.target().index()]) {
            graph.reverseEdge(edge);
            turned.add(edge);
          }
        }

        int count = RankAssignments.simplex(graph, ranks, weights, null);
        int first = layers.size();
        for (int i = 0; i < count; i++) {
          layers.insert(LayerType.NORMAL, first + i);
        }
        for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
          layers.getLayer(first + ranks.getInt(nc.node())).add(nc.node());
        }
      }
      finally {
        graph.disposeNodeMap(ranks);
        for (IEdgeCursor ec = undirected.edges(); ec.ok(); ec.next()) {
          if (!graph.contains(ec.edge())) {
            graph.unhide(ec.edge());
          }
        }
        for (IEdgeCursor ec = selfLoops.edges(); ec.ok(); ec.next()) {
          graph.unhide(ec.edge());
        }
        for (IEdgeCursor ec = turned.edges(); ec.ok(); ec.next()) {
          graph.reverseEdge(ec.edge());
        }
      }
    }
  }

  /** 
   * Puts the nodes that are not in a layer yet into the existing layers. Each goes to the layer
   * below its lowest layered predecessor; if that is the layer of a layered successor, a new layer
   * is inserted for it there. A node without layered predecessors goes to the layer above its
   * highest layered successor (a new first layer if that is the first one), and a node without
   * layered neighbors to the first layer. The nodes are taken in the order of a depth first search,
   * so that new nodes mostly follow their new predecessors.
   */
  static final class kc implements ILayerer {

    @Override
    public void assignLayers(final LayoutGraph graph, final ILayers layers, final ILayoutDataProvider dataProvider) {
      INodeMap layerOf = Maps.createHashedNodeMap();
      for (int i = 0; i < layers.size(); i++) {
        ILayer layer = layers.getLayer(i);
        for (INodeCursor nc = layer.getList().nodes(); nc.ok(); nc.next()) {
          layerOf.set(nc.node(), layer);
        }
      }
      NodeList order = NodeOrders.dfsCompletion(graph);
      order.reverse();
      for (INodeCursor nc = order.nodes(); nc.ok(); nc.next()) {
        Node node = nc.node();
        if (layerOf.get(node) != null) {
          continue;
        }
        int lowestPredecessor = -1;
        for (IEdgeCursor ec = node.getInEdgeCursor(); ec.ok(); ec.next()) {
          ILayer layer = (ILayer) layerOf.get(ec.edge().source());
          if (layer != null) {
            lowestPredecessor = Math.max(lowestPredecessor, layer.getIndex());
          }
        }
        int highestSuccessor = Integer.MAX_VALUE;
        for (IEdgeCursor ec = node.getOutEdgeCursor(); ec.ok(); ec.next()) {
          ILayer layer = (ILayer) layerOf.get(ec.edge().target());
          if (layer != null) {
            highestSuccessor = Math.min(highestSuccessor, layer.getIndex());
          }
        }
        int index;
        boolean insert;
        if (lowestPredecessor >= 0) {
          index = lowestPredecessor + 1;
          insert = index >= layers.size() || index == highestSuccessor;
        }
        else if (highestSuccessor < Integer.MAX_VALUE) {
          index = Math.max(0, highestSuccessor - 1);
          insert = highestSuccessor == 0;
        }
        else {
          index = 0;
          insert = layers.size() == 0;
        }
        ILayer layer = insert ? layers.insert(LayerType.NORMAL, index) : layers.getLayer(index);
        layer.add(node);
        layerOf.set(node, layer);
      }
    }
  }

  /** 
   * Builds the layer graph containing the top and bottom nodes, the partition row boundaries and
   * the node constraints.
   */
  private void buildLayerGraph(final LayoutGraph graph, final IDataProvider isChanged, final IDataProvider isOriginal) {
    IDataProvider leftIds = graph.getDataProvider(LayoutKeys.NODE_ID_DPKEY);

    topNode = this.internalGraph.createNode();
    this.nodeLayerLists.set(topNode, new NodeList());

    bottomNode = this.internalGraph.createNode();
    boolean invalid = NodeDataType.c();
    this.nodeLayerLists.set(bottomNode, new NodeList());

    this.boundaryEdges = new ArrayList();

    //one boundary node between two partition rows
    PartitionGrid cg = PartitionGrid.getPartitionGrid(graph);
    int layerLength;
    try {
      this.layerBoundaryNodes = null;
      if (cg != null && cg.getRowsInternal().size() > 1) {
        layerLength = cg.getRowsInternal().size();
        layerBoundaryNodes = new Node[layerLength + 1];
        layerBoundaryNodes[0] = topNode;
        layerBoundaryNodes[layerLength] = bottomNode;
        Edge last;
        for (int i = 1; i < layerLength; i++) {
          this.layerBoundaryNodes[i] = this.internalGraph.createNode();
          last = this.internalGraph.createEdge(this.layerBoundaryNodes[i - 1], this.layerBoundaryNodes[i]);
          if (i == 1) {
            this.edgeMinLengths.setInt(last, 1);
          }
          else {
            this.edgeMinLengths.setInt(last, MIN_LAYER_DISTANCE);
          }

          this.edgeWeights.setInt(last, 0);
          if (invalid) {
            break;
          }
        }
        last = this.internalGraph.createEdge(this.layerBoundaryNodes[layerLength - 1], this.layerBoundaryNodes[layerLength]);
        this.edgeMinLengths.setInt(last, 1);
        this.edgeWeights.setInt(last, 0);
      }
      else {
        //no partition available: just create one Edge
        layerBoundaryNodes = new Node[2];
        layerBoundaryNodes[0] = topNode;
        layerBoundaryNodes[1] = bottomNode;
        Edge last = this.internalGraph.createEdge(this.layerBoundaryNodes[0], this.layerBoundaryNodes[1]);
        this.boundaryEdges.add(last);
        this.edgeMinLengths.setInt(last, 0);
        this.edgeWeights.setInt(last, 0);
        layerLength = 1;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    //constraints between nodes of overlapping rows
    YList orderConstraints = new YList();
    //constraints that place a node above or below another one
    YList layerConstraints = new YList();

    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node node = nc.node();
      int layerIndex = isChanged.getInt(node);
      Node representativeNode = this.getRepresentative(node);
      l nlay = l.b(node, graph);

      //edges to the row boundaries
      Node right = this.layerBoundaryNodes[nlay.c()];
      // A representative is the boundary node itself only for the top or bottom, in which case no
      // self-loop is created.
      if (right != representativeNode) {
        Edge constraint = this.internalGraph.createEdge(right, representativeNode);
        // Edges to the outer top and bottom get length 0 and are recorded as boundary edges so
        // that they can be removed during compaction; edges to inner boundaries force a distance
        // of 1.
        if (nlay.c() == 0) {
          this.boundaryEdges.add(constraint);
          this.edgeMinLengths.setInt(constraint, 0);
        }
        else {
          this.edgeMinLengths.setInt(constraint, 1);
        }
        this.edgeWeights.setInt(constraint, 0);
      }
      right = this.layerBoundaryNodes[nlay.b() + 1];
      if (right != representativeNode) {
        Edge constraint = this.internalGraph.createEdge(representativeNode, right);
        if (nlay.b() == this.layerBoundaryNodes.length - 2) {
          this.boundaryEdges.add(constraint);
          this.edgeMinLengths.setInt(constraint, 0);
        }
        else {
          this.edgeMinLengths.setInt(constraint, 1);
        }
        this.edgeWeights.setInt(constraint, 0);
      }

      Object maybeId;
      try {
        maybeId = leftIds != null && leftIds.get(node) != null ? leftIds.get(node) : node;
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      wb topConstraint = null;
      wb bottomConstraint = null;
      if (this.nodeConstraints != null) {
        YList maybeConstraints = (YList) this.nodeConstraints.get(maybeId);
        if (maybeConstraints != null) {
          for (ICursor cursor = maybeConstraints.cursor(); cursor.ok(); cursor.next()) {
            Object o = cursor.current();
            if (o instanceof wb) {
              wb dge = (wb) o;
              byte type = dge.d();
              try {
                // Types 0, -1 and 1 relate the node to another node and are only considered if
                // that node exists and at least one of the two is not in an existing layer.
                if ((type == 0 || type == -1 || type == 1) && this.nodesById.get(dge.c()) != null) {
                  Node maybeNodeOrId = (Node) this.nodesById.get(dge.c());

                  int mnl = isChanged.getInt(maybeNodeOrId);
                  if (mnl == LAYER_NONE || layerIndex == LAYER_NONE) {
                    l tmpLayer = l.b(maybeNodeOrId, graph);

                    if (type == 0) {
                      // A same-layer constraint is only kept if the row ranges of both nodes
                      // overlap; otherwise no common layer exists.
                      int constraintLeftSide = Math.max(nlay.c(), tmpLayer.c());
                      int constraintRightSide = Math.min(nlay.b(), tmpLayer.b());
                      if (constraintLeftSide <= constraintRightSide) {
                        orderConstraints.add(new PendingConstraint(node, dge));
                      }
                    }
                    else if (type == -1) {
                      // A constraint of type -1 is kept only if the other node may start at or
                      // above the last row of this node, so the order is possible.
                      if (tmpLayer.c() <= nlay.b()) {
                        layerConstraints.add(new PendingConstraint(node, dge));
                        this.totalEdgeLength += dge.e();
                      }
                    }
                    else if (nlay.b() <= tmpLayer.b()) {
                      layerConstraints.add(new PendingConstraint(node, dge));
                      this.totalEdgeLength += dge.e();
                    }
                  }
                }
                else if (type == 2) {
                  //keep the constraint with the highest priority for the top row
                  if ((layerIndex == LAYER_NONE || layerIndex == LAYER_FIRST || layerIndex == LAYER_SINGLE) && nlay.c() == 0) {
                    if (topConstraint == null || topConstraint.getPriority() < dge.getPriority()) {
                      topConstraint = dge;
                    }
                  }
                }
                else if (type == -2 && (layerIndex == LAYER_NONE || layerIndex == LAYER_LAST || layerIndex == LAYER_SINGLE) && nlay.b() == layerLength - 1) {
                  //keep the constraint with the highest priority for the bottom row
                  if (bottomConstraint == null || bottomConstraint.getPriority() < dge.getPriority()) {
                    bottomConstraint = dge;
                  }
                }
              }
              catch (IllegalArgumentException a) {
                throw wrapException(a);
              }
            }

            if (invalid) {
              break;
            }
          }

          //merge the representative into the top or bottom node
          if (!(bottomConstraint != null && representativeNode == topNode) && !(topConstraint != null && representativeNode == bottomNode)) {
            NodeList members = (NodeList) this.nodeLayerLists.get(representativeNode);
            Node target = null;
            if (topConstraint != null && bottomConstraint != null) {
              // If both top and bottom are requested the higher priority wins; on a tie the node
              // goes to the bottom.
              target = topConstraint.getPriority() > bottomConstraint.getPriority() ? topNode : bottomNode;
            }
            else if (topConstraint != null) {
              target = topNode;
            }
            else if (bottomConstraint != null) {
              target = bottomNode;
            }

            if (target != null) {
              NodeList targetMembers = (NodeList) this.nodeLayerLists.get(target);
              if (members != null) {
                for (INodeCursor mc = members.nodes(); mc.ok(); mc.next()) {
                  Node member = mc.node();
                  if (this.representativeNodes.get(member) != target) {
                    targetMembers.add(member);
                    this.representativeNodes.set(member, target);
                  }
                  if (invalid) {
                    break;
                  }
                }
              }

              // For existing layers the chain edges between layer representatives are moved to the
              // target so the order of existing layers is kept.
              if (layerIndex != LAYER_NONE) {
                for (IEdgeCursor fed = representativeNode.getEdgeCursor(); fed.ok(); fed.next()) {
                  Edge edge = fed.edge();
                  if (isOriginal.getBool(edge)) {
                    Node fromNode = edge.source() == representativeNode ? target : edge.source();
                    Node toNode = edge.source() == representativeNode ? edge.target() : target;
                    this.internalGraph.changeEdge(edge, fromNode, toNode);
                  }
                  if (invalid) {
                    break;
                  }
                }
              }

              // The top and bottom nodes are never removed, since all layering relies on them.
              if (representativeNode != topNode && representativeNode != bottomNode) {
                this.internalGraph.removeNode(representativeNode);
              }
            }
          }
        }
      }

      if (invalid) {
        break;
      }
    }

    if (!layerConstraints.isEmpty()) {
      IEdgeMap priorities = Maps.createHashedEdgeMap();
      int max = 1;
      for (ICursor cursor = layerConstraints.cursor(); cursor.ok(); cursor.next()) {
        PendingConstraint pc = (PendingConstraint) cursor.current();

        Node tmpNodeS = this.getRepresentative(pc.node);
        Node tmpNodeT = this.getRepresentative((Node) this.nodesById.get(pc.constraint.c()));
        if (tmpNodeS != tmpNodeT && tmpNodeT != null) {
          Edge e = null;
          if (pc.getType() == -1) {
            e = this.internalGraph.createEdge(tmpNodeS, tmpNodeT);
          }
          else if (pc.getType() == 1) {
            e = this.internalGraph.createEdge(tmpNodeT, tmpNodeS);
          }
          if (e != null) {
            priorities.setInt(e, pc.getPriority());
            max = Math.max(max, pc.getPriority());
            // The constraint distance is doubled to match the rank scale of the constraint graph.
            this.edgeMinLengths.setInt(e, pc.constraint.b() * 2);
            this.edgeWeights.setInt(e, pc.constraint.e());
          }
        }
        if (invalid) {
          break;
        }
      }

      //edges without constraint get a priority above all constraints
      max *= internalGraph.edgeCount() + 1;
      for (IEdgeCursor ed = this.internalGraph.getEdgeCursor(); ed.ok(); ed.next()) {
        if (priorities.getInt(ed.edge()) == 0) {
          priorities.setInt(ed.edge(), max);
        }
        if (invalid) {
          break;
        }
      }
      removeCycleEdges((Graph) this.internalGraph, (IDataProvider) priorities);
    }

    if (orderConstraints.isEmpty()) {
      return;
    }
    // Same-layer constraints with higher priority are merged first, so conflicts drop those with
    // lower priority.
    orderConstraints.sort(new PriorityComparator());
    for (ICursor cursor = orderConstraints.cursor(); cursor.ok(); cursor.next()) {
      PendingConstraint pc = (PendingConstraint) cursor.current();

      Node tmpNodeS = this.getRepresentative(pc.node);
      Node tmpNodeT = this.getRepresentative((Node) this.nodesById.get(pc.constraint.c()));

      NodeList tmpPath = this.findConnectingPath(tmpNodeS, tmpNodeT);
      if (tmpPath != null) {
        //join all nodes of the path into the source representative
        for (INodeCursor pathCursor = tmpPath.nodes(); pathCursor.ok(); pathCursor.next()) {
          try {
            if (pathCursor.node() != tmpNodeS) {
              mergeNodes(tmpNodeS, pathCursor.node());
            }
          }
          catch (IllegalArgumentException a) {
            throw wrapException(a);
          }

          if (invalid) {
            break;
          }
        }
        // Merging can create cycles, which are removed with equal weights before the next
        // constraint.
        removeCycleEdges((Graph) this.internalGraph, (IDataProvider) null);
      }

      if (invalid) {
        break;
      }
    }
  }

  /** 
   * Moves the edges and the layer content of <code>terminator</code> to <code>survivor</code> and
   * removes <code>terminator</code>.
   */
  private void mergeNodes(final Node survivor, final Node terminator) {
    boolean invalid = NodeDataType.c();
    for (IEdgeCursor ec = new EdgeList(terminator.getOutEdgeCursor((Edge) null)).edges(); ec.ok(); ec.next()) {
      try {
        this.internalGraph.changeEdge(ec.edge(), survivor,
                ec.edge().target());
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      if (invalid) {
        break;
      }
    }
    for (IEdgeCursor ec = new EdgeList(terminator.getInEdgeCursor((Edge) null)).edges(); ec.ok(); ec.next()) {
      try {
        this.internalGraph.changeEdge(ec.edge(), ec.edge().source(), survivor);
      }
      catch (IllegalArgumentException a) {
        throw wrapException(a);
      }

      if (invalid) {
        break;
      }
    }

    //add this nodes content to the survivor
    NodeList survivorLayer = (NodeList) this.nodeLayerLists.get(survivor);
    NodeList terminatorLayer = (NodeList) this.nodeLayerLists.get(terminator);
    try {
      if (survivorLayer != null && terminatorLayer != null) {
        for (INodeCursor nc = terminatorLayer.nodes(); nc.ok(); nc.next()) {
          Node content = nc.node();
          survivorLayer.add(content);
          this.representativeNodes.set(content, survivor);
          if (invalid) {
            break;
          }
        }
      }
      // The survivor takes over the role of top or bottom when either of them is merged away.
      if (terminator == this.bottomNode) {
        this.bottomNode = survivor;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    try {
      if (terminator == this.topNode) {
        this.topNode = survivor;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    this.internalGraph.removeNode(terminator);
  }

  /** 
   * Retrieves the representative node within the constraint graph for the specified node.
   * A new representative is created if the node has none yet.
   */
  private Node getRepresentative(final Node node) {
    try {
      if (node == null) {
        return null;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    Node repr = (Node) this.representativeNodes.get(node);
    if (repr == null) {
      // Nodes seen for the first time get their own representative holding just themselves.
      repr = this.internalGraph.createNode();
      this.representativeNodes.set(node, repr);
      NodeList nl = new NodeList();
      nl.add(node);
      this.nodeLayerLists.set(repr, nl);
    }

    return repr;
  }

  /** 
   * Returns the nodes that have to be merged to place both nodes in the same layer, or <code>null</code>
   * if the nodes must keep a positive distance.
   */
  private NodeList findConnectingPath(final Node node1, final Node node2) {
    try {
      if (node1 == null || node2 == null || node1 == node2) {
        return null;
      }
    }
    catch (IllegalArgumentException a) {
      throw wrapException(a);
    }

    NodeList collection = new NodeList();

    int t = computeLongestPath(this.internalGraph, node1, node2, this.edgeMinLengths, collection);

    if (!collection.isEmpty()) {
      // A path of positive total minimum length forces the nodes into different layers, so they
      // cannot be merged; a path of length 0 lists the nodes that have to share one layer.
      return t > 0 ? null : collection;
    }
    t = computeLongestPath(this.internalGraph, node2, node1, this.edgeMinLengths, collection);

    if (!collection.isEmpty()) {
      return t > 0 ? null : collection;
    }
    // Without a path in either direction only the two nodes themselves have to be merged.
    collection.add(node1);
    collection.add(node2);
    return collection;
  }

  /** 
   * Determines the longest path from src to tgt within the constraint graph taking into account the minimum
   * edge lengths. The path is stored in <code>collection</code>, which stays empty if there is no path.
   * @return the length of the path or 0 if there is none
   */
  private static int computeLongestPath(final Graph tmpLayers, final Node src, final Node tgt, final IDataProvider minLengths, final NodeList collection) {
    collection.clear();

    int[] distances = new int[tmpLayers.nodeCount()];
    Arrays.fill(distances, -1);
    distances[src.index()] = 0;

    Node[] parents = new Node[tmpLayers.nodeCount()];

    boolean invalid = NodeDataType.c();
    INodeCursor topcursor = NodeOrders.topological(tmpLayers).nodes();
    //skip the nodes before the source
    while (topcursor.ok() && topcursor.node() != src) {
      topcursor.next();
      if (invalid) {
        break;
      }
    }

    // Nodes are visited in topological order starting at src, so every predecessor on a path from
    // src is final before its successors are relaxed.
    while (topcursor.ok()) {
      Node tmp = topcursor.node();
      int my = distances[tmp.index()];

      // A negative distance means the node cannot be reached from src; reaching tgt this way ends
      // the search with an empty path and length 0.
      if (my < 0) {
        if (tmp == tgt) {
          return 0;
        }
      }
      else if (tmp == tgt) {
        // The path is rebuilt from tgt back over the parents, and addFirst keeps it in order from
        // src to tgt.
        for (Node cur = tgt; cur != null; cur = parents[cur.index()]) {
          collection.addFirst(cur);
          if (invalid) {
            break;
          }
        }
        return distances[tmp.index()];
      }
      else {
        for (IEdgeCursor ec = tmp.getOutEdgeCursor((Edge) null); ec.ok(); ec.next()) {
          Edge e = ec.edge();
          int next = e.target().index();
          try {
            // A node is relaxed the first time it is reached or whenever a longer path is found,
            // so distances hold the longest sum of minimum lengths from src; with lengths 2 and 2
            // along one path and 1 along another, the target ends at 4.
            if (parents[next] == null || my + minLengths.getInt(e) > distances[next]) {
              parents[next] = tmp;
              distances[next] = my + minLengths.getInt(e);
            }
          }
          catch (IllegalArgumentException a) {
            throw wrapException(a);
          }

          if (invalid) {
            break;
          }
        }
      }

      topcursor.next();
      if (invalid) {
        break;
      }
    }
    return 0;
  }

  private static IllegalArgumentException wrapException(IllegalArgumentException e) {
    return e;
  }

  private LayoutGraph internalGraph;

  private IEdgeMap edgeWeights;
  private IEdgeMap edgeMinLengths;

  private INodeMap nodeLayerLists; // <Node,NodeList>
  private INodeMap nodeLayers; // <Node,int>
  private INodeMap representativeNodes; // stores the representative of each node <Node,Node>

  private int totalEdgeLength;
  /** 
   * Original edges at incremental nodes whose representatives lie in different components of the constraint graph.
   */
  private EdgeList crossLayerEdges;
  /** 
   * Original edges at incremental nodes whose representatives lie in the same component of the constraint graph.
   */
  private EdgeList sameLayerEdges;
  /** 
   * Maps each split node to the original edge it was inserted for.
   */
  private INodeMap splitEdges;

  private EdgeList extraEdges;
}
