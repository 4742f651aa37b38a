package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.DataProviderAdapter;
import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeCursor;
import com.syvoto.yfiles.algorithms.INodeCursor;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.YList;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * A copy of a {@link LayoutGraph} with the same structure and layout, so that an algorithm can
 * work on it without touching the original. The data providers of the original graph are visible
 * in the copy (for the copied nodes and edges); {@link #commitLayoutToOriginalGraph()} writes the
 * layout of the copy back.
 */
public class CopiedLayoutGraph extends DefaultLayoutGraph {

  private final LayoutGraph originalGraph;
  /**
   * Both directions are kept: these two maps are keyed by the original item, the next two by the
   * copy.
   */
  private final Map<Node, Node> copiedNodes = new HashMap<Node, Node>();
  private final Map<Edge, Edge> copiedEdges = new HashMap<Edge, Edge>();
  private final Map<Node, Node> originalNodes = new HashMap<Node, Node>();
  private final Map<Edge, Edge> originalEdges = new HashMap<Edge, Edge>();
  /** keys whose provider was set on the copy itself (or removed from it) */
  private final Set<Object> ownKeys = new HashSet<Object>();
  /** The node label layouts of the original graph for those of the copy. */
  public final Map<INodeLabelLayout, INodeLabelLayout> copyToOrigNodeLabelMap = new HashMap<INodeLabelLayout, INodeLabelLayout>();
  /** The edge label layouts of the original graph for those of the copy. */
  public final Map<IEdgeLabelLayout, IEdgeLabelLayout> copyToOrigEdgeLabelMap = new HashMap<IEdgeLabelLayout, IEdgeLabelLayout>();

  /**
   * Copies all nodes and edges of the graph with their layouts and label layouts.
   */
  public CopiedLayoutGraph(LayoutGraph graph) {
    this.originalGraph = graph;
    for (INodeCursor nc = graph.getNodeCursor(); nc.ok(); nc.next()) {
      Node original = nc.node();
      // Copies are made in the order of the node cursor of the original graph.
      Node copy = createNode();
      copiedNodes.put(original, copy);
      originalNodes.put(copy, original);
      // The edge layouts are copied through DefaultEdgeLayout, which gets its own bend list, so
      // adding or clearing bends on the copy leaves the original edge unchanged.
      setLayout(copy, new DefaultNodeLayout(graph.getLayout(original)));
      INodeLabelLayout[] labels = graph.getLabelLayout(original);
      if (labels.length > 0) {
        setLabelLayout(copy, labels.clone());
        // the copy shares the label layouts of the original
        for (INodeLabelLayout label : labels) {
          // Only the array is cloned, so each label layout of the copy is the original's own
          // object and maps to itself.
          copyToOrigNodeLabelMap.put(label, label);
        }
      }
    }
    // Edges are copied after all nodes, because their end nodes are looked up in copiedNodes.
    for (IEdgeCursor ec = graph.getEdgeCursor(); ec.ok(); ec.next()) {
      Edge original = ec.edge();
      Edge copy = createEdge(copiedNodes.get(original.source()), copiedNodes.get(original.target()));
      copiedEdges.put(original, copy);
      originalEdges.put(copy, original);
      setLayout(copy, new DefaultEdgeLayout(graph.getLayout(original)));
      IEdgeLabelLayout[] labels = graph.getLabelLayout(original);
      if (labels.length > 0) {
        setLabelLayout(copy, labels.clone());
        for (IEdgeLabelLayout label : labels) {
          copyToOrigEdgeLabelMap.put(label, label);
        }
      }
    }
  }

  /** Returns the graph this is a copy of. */
  public LayoutGraph getOriginalGraph() {
    return originalGraph;
  }

  /**
   * Returns the layout of this copy for the nodes and edges of the original graph and, if the
   * original graph is a {@link LayoutGraphAdapter}, also for the nodes and edges of the graph it
   * adapts.
   */
  IGraphLayout l() {
    // Only a LayoutGraphAdapter can name the items of an adapted graph; for other graphs the nodes
    // and edges of the original graph are the keys.
    final LayoutGraphAdapter adapter = originalGraph instanceof LayoutGraphAdapter
        ? (LayoutGraphAdapter) originalGraph : null;
    final DefaultGraphLayout layout = new DefaultGraphLayout();
    for (Map.Entry<Node, Node> entry : copiedNodes.entrySet()) {
      final Node copy = entry.getValue();
      // The adapted graph's node is the key when the adapter knows one; otherwise the node of the
      // original graph is the key.
      final Object item = adapter != null && adapter.getOriginalNode(entry.getKey()) != null
          ? adapter.getOriginalNode(entry.getKey()) : entry.getKey();
      layout.setNodeLayout(item, getLayout(copy));
      layout.setNodeLabelLayout(item, getLabelLayout(copy));
    }
    for (Map.Entry<Edge, Edge> entry : copiedEdges.entrySet()) {
      final Edge copy = entry.getValue();
      final Object item = adapter != null && adapter.getOriginalEdge(entry.getKey()) != null
          ? adapter.getOriginalEdge(entry.getKey()) : entry.getKey();
      layout.setEdgeLayout(item, getLayout(copy));
      layout.setEdgeLabelLayout(item, getLabelLayout(copy));
    }
    return layout;
  }

  /**
   * Returns null for a node that is not part of the original graph.
   */
  public Node getCopiedNode(Node original) {
    return copiedNodes.get(original);
  }

  public Edge getCopiedEdge(Edge original) {
    return copiedEdges.get(original);
  }

  /**
   * Returns null for a node that was created in the copy after construction.
   */
  public Node getOriginalNode(Node copy) {
    return originalNodes.get(copy);
  }

  public Edge getOriginalEdge(Edge copy) {
    return originalEdges.get(copy);
  }

  /**
   * Returns the provider registered at the copy, or else a view of the provider of the original
   * graph that answers for the copied nodes and edges.
   */
  @Override
  public IDataProvider getDataProvider(Object providerKey) {
    // Once a key is added or removed on the copy, the original's provider for it stays hidden.
    // After a removal the key answers only with what the copy itself holds.
    if (ownKeys.contains(providerKey)) {
      return super.getDataProvider(providerKey);
    }
    final IDataProvider original = originalGraph.getDataProvider(providerKey);
    if (original == null) {
      return null;
    }
    // The view turns copied items into their originals before it asks; any other item is passed
    // through unchanged.
    return new DataProviderAdapter() {
      @Override
      public Object get(Object item) {
        return original.get(toOriginal(item));
      }

      @Override
      public int getInt(Object item) {
        return original.getInt(toOriginal(item));
      }

      @Override
      public double getDouble(Object item) {
        return original.getDouble(toOriginal(item));
      }

      @Override
      public boolean getBool(Object item) {
        return original.getBool(toOriginal(item));
      }
    };
  }

  @Override
  public void addDataProvider(Object providerKey, IDataProvider data) {
    // Marks the key so that getDataProvider no longer falls back to the original graph for it.
    ownKeys.add(providerKey);
    super.addDataProvider(providerKey, data);
  }

  @Override
  public void removeDataProvider(Object providerKey) {
    // A removal marks the key too, so the original's provider does not show through again
    // afterwards.
    ownKeys.add(providerKey);
    super.removeDataProvider(providerKey);
  }

  private Object toOriginal(Object item) {
    if (item instanceof Node && originalNodes.containsKey(item)) {
      return originalNodes.get(item);
    }
    if (item instanceof Edge && originalEdges.containsKey(item)) {
      return originalEdges.get(item);
    }
    // The copy itself as the item, for graph-wide data, stands for the original graph.
    if (item == this) {
      return originalGraph;
    }
    return item;
  }

  /**
   * Writes the node boxes and edge paths of the copy into the nodes and edges of the original
   * graph they were copied from (items created later in the copy are ignored).
   */
  public void commitLayoutToOriginalGraph() {
    // Entries are skipped when the copy was removed from this graph or the original was removed
    // from its own graph.
    for (Map.Entry<Node, Node> entry : originalNodes.entrySet()) {
      if (!contains(entry.getKey()) || !originalGraph.contains(entry.getValue())) {
        continue;
      }
      INodeLayout nl = getLayout(entry.getKey());
      originalGraph.setSize(entry.getValue(), nl.getWidth(), nl.getHeight());
      originalGraph.setLocation(entry.getValue(), nl.getX(), nl.getY());
    }
    for (Map.Entry<Edge, Edge> entry : originalEdges.entrySet()) {
      Edge copy = entry.getKey();
      Edge original = entry.getValue();
      if (!contains(copy) || !originalGraph.contains(original)) {
        continue;
      }
      // The edge was reversed in the copy when its source is not the copy of the original's
      // source. Its bends and end points are swapped back, so the original keeps its direction.
      boolean reversed = copy.source() != copiedNodes.get(original.source());
      YList bends = getPointList(copy);
      if (reversed) {
        bends.reverse();
      }
      originalGraph.setPoints(original, bends);
      originalGraph.setSourcePointAbs(original, reversed ? getTargetPointAbs(copy) : getSourcePointAbs(copy));
      originalGraph.setTargetPointAbs(original, reversed ? getSourcePointAbs(copy) : getTargetPointAbs(copy));
    }
  }
}
