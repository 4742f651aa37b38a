package com.syvoto.yfiles.algorithms;

/**
 * Replaces the data provider registered at a graph under a key by a writable map that starts with
 * the values of the original provider; {@link #dispose()} registers the original provider again.
 */
public class WrappedObjectDataProvider extends DataProviderAdapter {
  private final Graph graph;
  private final Object key;
  private final IDataProvider original;
  private final IDataMap wrapping;

  private WrappedObjectDataProvider(Graph graph, Object key, IDataMap wrapping, Object[] holders) {
    this.graph = graph;
    this.key = key;
    // Must run before the map is registered; otherwise the wrapping map would be read back as the
    // original.
    this.original = graph.getDataProvider(key);
    this.wrapping = wrapping;
    if (original != null) {
      // Values are copied only for the nodes or edges that exist now. Holders added later start
      // with the map's default value.
      for (Object holder : holders) {
        wrapping.set(holder, original.get(holder));
      }
    }
    graph.addDataProvider(key, wrapping);
  }

  /**
   * Wraps the node data provider registered under the key by a node map.
   */
  public static WrappedObjectDataProvider wrapUsingNodeMap(Graph graph, Object key) {
    return new WrappedObjectDataProvider(graph, key, graph.createNodeMap(), graph.getNodeArray());
  }

  /**
   * Wraps the edge data provider registered under the key by an edge map.
   */
  public static WrappedObjectDataProvider wrapUsingEdgeMap(Graph graph, Object key) {
    return new WrappedObjectDataProvider(graph, key, graph.createEdgeMap(), graph.getEdgeArray());
  }

  /**
   * Returns the map that is registered at the graph now.
   */
  public IDataMap getWrappingProvider() {
    return wrapping;
  }

  /**
   * Returns the value the map holds for the data holder.
   */
  @Override
  public Object get(Object dataHolder) {
    return wrapping.get(dataHolder);
  }

  /**
   * Registers the original data provider again (or none, if there was none) and releases the map.
   */
  public void dispose() {
    if (original != null) {
      // The original provider is registered again before the map is disposed, so the key never
      // refers to a disposed map.
      graph.addDataProvider(key, original);
    } else {
      graph.removeDataProvider(key);
    }
    if (wrapping instanceof INodeMap) {
      graph.disposeNodeMap((INodeMap) wrapping);
    } else if (wrapping instanceof IEdgeMap) {
      graph.disposeEdgeMap((IEdgeMap) wrapping);
    }
  }
}
