package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.EdgeList;
import com.syvoto.yfiles.algorithms.Graph;
import com.syvoto.yfiles.algorithms.IDataProvider;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.algorithms.INodeMap;
import com.syvoto.yfiles.algorithms.Node;
import com.syvoto.yfiles.algorithms.NodeList;
import com.syvoto.yfiles.algorithms.YList;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.ListEnumerable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

/**
 * A copy of the structure of an {@link IGraph} as an algorithms {@link Graph}, with the mapping
 * between the items of both and helpers that turn mappers of the original items into maps of the
 * copied ones and back.
 */
@SuppressWarnings({"unchecked", "rawtypes"})
public class YGraphAdapter {

  private final IGraph originalGraph;
  private final Graph yGraph = new Graph();
  // Each forward map and its reverse are filled together, so they always hold the same pairs in
  // opposite directions.
  private final Map<INode, Node> copiedNodes = new HashMap<INode, Node>();
  private final Map<IEdge, Edge> copiedEdges = new HashMap<IEdge, Edge>();
  private final Map<Node, INode> originalNodes = new HashMap<Node, INode>();
  private final Map<Edge, IEdge> originalEdges = new HashMap<Edge, IEdge>();

  /**
   * Copies the whole graph.
   */
  public YGraphAdapter(IGraph graph) {
    this(graph, null, null);
  }

  /**
   * Copies the given nodes (all nodes for <code>null</code>) and the given edges (all edges for
   * <code>null</code>) that connect two copied nodes.
   */
  public YGraphAdapter(IGraph graph, Iterable<? extends INode> nodes, Iterable<? extends IEdge> edges) {
    this.originalGraph = graph;
    Iterable<? extends INode> nodeSource = nodes != null ? nodes : graph.getNodes();
    for (INode node : nodeSource) {
      // A node listed twice is copied once. Copies are created in iteration order.
      if (!copiedNodes.containsKey(node)) {
        Node copy = yGraph.createNode();
        copiedNodes.put(node, copy);
        originalNodes.put(copy, node);
      }
    }
    Iterable<? extends IEdge> edgeSource = edges != null ? edges : graph.getEdges();
    Set<IEdge> seen = new HashSet<IEdge>();
    for (IEdge edge : edgeSource) {
      // A repeated edge would otherwise be copied as a parallel edge.
      if (!seen.add(edge)) {
        continue;
      }
      Node source = copiedNodes.get(edge.getSourceNode());
      Node target = copiedNodes.get(edge.getTargetNode());
      // Edges with an end outside the copied nodes are skipped, so with a node subset, edges
      // leaving it are dropped.
      if (source != null && target != null) {
        Edge copy = yGraph.createEdge(source, target);
        copiedEdges.put(edge, copy);
        originalEdges.put(copy, edge);
      }
    }
  }

  public IGraph getOriginalGraph() {
    return originalGraph;
  }

  /**
   * Returns the copy.
   */
  public Graph getYGraph() {
    return yGraph;
  }

  /** Returns the copy of the node, or null if it was not copied. */
  public Node getCopiedNode(INode node) {
    return copiedNodes.get(node);
  }

  /** Returns the copy of the edge, or null if it was not copied. */
  public Edge getCopiedEdge(IEdge edge) {
    return copiedEdges.get(edge);
  }

  /** Returns the node the copied node stands for. */
  public INode getOriginalNode(Node node) {
    return originalNodes.get(node);
  }

  /** Returns the edge the copied edge stands for. */
  public IEdge getOriginalEdge(Edge edge) {
    return originalEdges.get(edge);
  }

  /**
   * Returns a node map of the copy that reads and writes the mapper through the original nodes.
   */
  public INodeMap createNodeMap(IMapper<INode, ?> mapper) {
    // Reads and writes go straight through to the mapper for the original node; nothing is stored
    // in the map.
    return new MapperMap(mapper, true);
  }

  /**
   * Returns a node map of the copy whose values are computed from the original nodes by the
   * function; values set into the map override the computed ones.
   */
  public INodeMap createNodeMap(Function<INode, ?> function) {
    // The function is applied on every read, without caching.
    return new FunctionMap(function, true);
  }

  /**
   * Returns an edge map of the copy that reads and writes the mapper through the original edges.
   */
  public IEdgeMap createEdgeMap(IMapper<IEdge, ?> mapper) {
    return new MapperMap(mapper, false);
  }

  /**
   * Returns an edge map of the copy whose values are computed from the original edges by the
   * function; values set into the map override the computed ones.
   */
  public IEdgeMap createEdgeMap(Function<IEdge, ?> function) {
    return new FunctionMap(function, false);
  }

  /**
   * Returns a data provider for the copied nodes (<code>itemType</code> {@link INode}) or edges
   * ({@link IEdge}) that reads the mapper through the original items.
   */
  public IDataProvider createDataProvider(Class<?> itemType, IMapper<?, ?> mapper) {
    // Any item type not assignable to INode is treated as edges.
    return new MapperMap(mapper, INode.class.isAssignableFrom(itemType));
  }

  /**
   * Returns a mapper of the original nodes that reads and writes the node map of the copy.
   */
  public <V> IMapper<INode, V> createMapper(Class<V> valueType, final INodeMap map) {
    return new IMapper<INode, V>() {
      public V getValue(INode key) {
        Node node = copiedNodes.get(key);
        // A node that was not copied reads as null. The cast to V is unchecked.
        return node != null ? (V) map.get(node) : null;
      }

      public void setValue(INode key, V value) {
        Node node = copiedNodes.get(key);
        // A write for a node that was not copied is ignored.
        if (node != null) {
          map.set(node, value);
        }
      }
    };
  }

  /**
   * Returns the copies of the given nodes; nodes that were not copied are left out.
   */
  public NodeList createNodeList(Iterable<? extends INode> nodes) {
    NodeList list = new NodeList();
    if (nodes != null) {
      for (INode node : nodes) {
        Node copy = copiedNodes.get(node);
        if (copy != null) {
          list.add(copy);
        }
      }
    }
    return list;
  }

  /**
   * Returns the copies of the given edges; edges that were not copied are left out.
   */
  public EdgeList createEdgeList(Iterable<? extends IEdge> edges) {
    EdgeList list = new EdgeList();
    if (edges != null) {
      for (IEdge edge : edges) {
        Edge copy = copiedEdges.get(edge);
        if (copy != null) {
          list.add(copy);
        }
      }
    }
    return list;
  }

  /**
   * Returns the original nodes of the copied nodes in the list, in its order.
   */
  public IListEnumerable<INode> createNodeEnumerable(YList nodes) {
    List<INode> result = new ArrayList<INode>();
    for (Iterator<?> it = nodes.iterator(); it.hasNext();) {
      // Items that are not copied nodes of this adapter are left out.
      INode original = originalNodes.get(it.next());
      if (original != null) {
        result.add(original);
      }
    }
    return new ListEnumerable<INode>(result);
  }

  /**
   * Returns the original edges of the copied edges in the list, in its order.
   */
  public IListEnumerable<IEdge> createEdgeEnumerable(YList edges) {
    List<IEdge> result = new ArrayList<IEdge>();
    for (Iterator<?> it = edges.iterator(); it.hasNext();) {
      // Items that are not copied edges of this adapter are left out.
      IEdge original = originalEdges.get(it.next());
      if (original != null) {
        result.add(original);
      }
    }
    return new ListEnumerable<IEdge>(result);
  }

  private Object original(Object item, boolean nodes) {
    // An item of the other kind, or from another graph, finds no original and yields null.
    return nodes ? originalNodes.get(item) : originalEdges.get(item);
  }

  /**
   * A map of copied items backed by a mapper of the original items.
   */
  private final class MapperMap implements INodeMap, IEdgeMap {
    private final IMapper mapper;
    private final boolean nodes;

    MapperMap(IMapper mapper, boolean nodes) {
      this.mapper = mapper;
      this.nodes = nodes;
    }

    public Object get(Object item) {
      Object original = original(item, nodes);
      // Without an original, the mapper is not asked and the result is null.
      return original != null ? mapper.getValue(original) : null;
    }

    public int getInt(Object item) {
      Object value = get(item);
      // Null and non-numeric values read as 0.
      return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(Object item) {
      Object value = get(item);
      return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBool(Object item) {
      // Only Boolean.TRUE reads as true; null and anything else read as false.
      return Boolean.TRUE.equals(get(item));
    }

    public void set(Object item, Object value) {
      Object original = original(item, nodes);
      if (original != null) {
        // A write for an item without an original is ignored.
        mapper.setValue(original, value);
      }
    }

    public void setInt(Object item, int value) {
      set(item, value);
    }

    public void setDouble(Object item, double value) {
      set(item, value);
    }

    public void setBool(Object item, boolean value) {
      set(item, value);
    }
  }

  /**
   * A map of copied items whose values are computed from the original items; set values are kept
   * in the map and take precedence.
   */
  private final class FunctionMap implements INodeMap, IEdgeMap {
    private final Function function;
    private final boolean nodes;
    /**
     * Keyed by the copied item. The original graph never sees these values.
     */
    private final Map<Object, Object> overrides = new HashMap<Object, Object>();

    FunctionMap(Function function, boolean nodes) {
      this.function = function;
      this.nodes = nodes;
    }

    public Object get(Object item) {
      // containsKey, not a null check, so an explicitly set null still overrides the function.
      if (overrides.containsKey(item)) {
        return overrides.get(item);
      }
      Object original = original(item, nodes);
      return original != null ? function.apply(original) : null;
    }

    public int getInt(Object item) {
      Object value = get(item);
      return value instanceof Number ? ((Number) value).intValue() : 0;
    }

    public double getDouble(Object item) {
      Object value = get(item);
      return value instanceof Number ? ((Number) value).doubleValue() : 0;
    }

    public boolean getBool(Object item) {
      return Boolean.TRUE.equals(get(item));
    }

    public void set(Object item, Object value) {
      // Values set here are never cleared and take precedence over the function for good.
      overrides.put(item, value);
    }

    public void setInt(Object item, int value) {
      set(item, value);
    }

    public void setDouble(Object item, double value) {
      set(item, value);
    }

    public void setBool(Object item, boolean value) {
      set(item, value);
    }
  }
}
