package y.G;

import y.A.V;

/**
 * An {@link mA} seen through descriptive method names: node geometry, node and edge maps and the
 * data providers registered with the graph.
 */
public abstract class LayoutGraph extends mA {

  /**
   * Subclasses give the graph itself.
   */
  protected LayoutGraph() {
  }

  /** Returns the upper left corner of the node. */
  public y.I.O getLocation(V node) {
    return ē(node);
  }

  /** Returns the geometry of the node. */
  public GA getNodeLayout(V node) {
    return Ę(node);
  }

  /** Returns the edge with the given index. */
  public y.A.J getEdge(int index) {
    // Indexes into the edge array, so an index out of range throws.
    return Đ()[index];
  }

  /** Creates a map that holds a value for each node. */
  public y.A.K createNodeMap() {
    return ē();
  }

  /** Creates a map that holds a value for each edge. */
  public y.A.M createEdgeMap() {
    return ġ();
  }

  /** Releases a node map created by {@link #createNodeMap()}. */
  public void disposeMap(y.A.K map) {
    // Each map should be released once, through the method matching the kind it was created with.
    ā(map);
  }

  /** Releases an edge map created by {@link #createEdgeMap()}. */
  public void disposeMap(y.A.M map) {
    ā(map);
  }

  /** Returns the data provider registered under the key, or null. */
  public y.A.L getDataProvider(Object key) {
    return Ă(key);
  }

  /** Registers the data provider under the key, replacing the one registered before. */
  public void setDataProvider(Object key, y.A.L provider) {
    // The earlier provider is not returned, so read it first with getDataProvider if it must be
    // restored.
    ā(key, provider);
  }

  /** Removes the data provider registered under the key. */
  public void removeDataProvider(Object key) {
    ą(key);
  }
}
