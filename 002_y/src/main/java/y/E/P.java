/*
 * Overlays a writable map on a graph data provider, so lookups ask the map first and the replaced
 * provider second. It can also combine two providers the same way without touching a graph. The
 * registering constructor fetches the provider currently under the key and then puts itself there.
 * đ or Ď put the fetched provider back, so these calls pair up around the time the overlay is
 * needed.
 */
package y.E;

/**
 * Lays a writable map over a data provider of a graph: while active it is registered at the
 * graph under the provider's key, answers with the map's value where the map has one and with the
 * original provider's value otherwise. Restoring registers the original provider again.
 */
public class P extends D_2 {
  private final y.A.O overlay;
  /** The provider asked first: the overlay, or the first provider of a combination. */
  private final y.A.L values;
  private final y.A.E graph;
  private final Object key;
  private final y.A.L original;

  /** Lays the given map over the provider registered at the graph under the key, and registers itself. */
  public P(y.A.O overlay, y.A.E graph, Object key) {
    this.overlay = overlay;
    this.values = overlay;
    this.graph = graph;
    this.key = key;
    // The original has to be fetched before the next line registers this object under the same
    // key; in the other order it would fetch itself, and Ą would call itself without end.
    this.original = graph.Ă(key);
    graph.ā(key, this);
  }

  /**
   * Combines two providers without registering anything: the value is the first provider's where
   * it has one, the second provider's otherwise. Such a combination has no map of its own
   * ({@link #getOverlay()} is null) and nothing to restore.
   */
  public P(y.A.L first, y.A.L second) {
    this.overlay = null;
    this.values = first;
    this.graph = null;
    this.key = null;
    this.original = second;
  }

  /** Lays a new node map over the provider registered at the graph under the key. */
  public static P ā(y.A.E graph, Object key) {
    return new P(g.ă(), graph, key);
  }

  /** Lays a new edge map over the provider registered at the graph under the key. */
  public static P ă(y.A.E graph, Object key) {
    return new P(g.Ă(), graph, key);
  }

  /**
   * A null from the first provider means it has no value, so the original or second provider
   * answers; a holder that neither provider knows gives null.
   */
  public Object Ą(Object dataHolder) {
    Object value = values.Ą(dataHolder);
    if (value == null && original != null) {
      value = original.Ą(dataHolder);
    }
    return value;
  }

  /** Returns the map laid over the original provider. */
  public y.A.O getOverlay() {
    return overlay;
  }

  /** Registers the original provider at the graph again (or none, if there was none). */
  public void đ() {
    // A combination built from two providers holds no graph, so there is nothing to put back.
    if (graph == null) {
      return;
    }
    // With no provider under the key before, the key is cleared rather than left pointing at this
    // overlay.
    if (original == null) {
      graph.ą(key);
    } else {
      graph.ā(key, original);
    }
  }

  /** Registers the original provider at the graph again, like {@link #đ()}. */
  public void Ď() {
    đ();
  }
}
