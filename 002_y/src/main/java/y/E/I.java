package y.E;

import java.util.ArrayList;
import java.util.List;

/**
 * Data provider helpers: providers that give the same value for every key, and a registry that
 * replaces providers of a graph for a while and puts the original ones back afterwards.
 */
public class I {
  private I() {
  }

  /**
   * Returns a provider that gives the given value for every key. The int, double and boolean
   * getters convert it like {@link D_2} does.
   */
  public static y.A.L ā(final Object value) {
    return new D_2() {
      public Object Ą(Object key) {
        return value;
      }
    };
  }

  /**
   * Returns a provider that gives, for each node, the array element at the node's index.
   */
  public static y.A.L ā(final Object[] values) {
    return DataMaps.nodeMap(values);
  }

  /**
   * Returns the given provider, so that its values are read per key (not the provider registered as
   * one constant value).
   */
  public static y.A.L ā(final y.A.L values) {
    return values;
  }

  /**
   * Replaces data providers registered at a graph and remembers the replaced ones, so that
   * {@link #ā()} can restore the graph's providers.
   */
  public static class E {
    private final y.A.E graph;
    private final List keys = new ArrayList();
    private final List originals = new ArrayList();

    /** Creates a registry for the given graph. */
    public E(y.A.E graph) {
      this.graph = graph;
    }

    /** Registers the provider under the key, remembering the provider it replaces (the first time). */
    public void ā(Object key, y.A.L provider) {
      // Only the first registration for a key records the provider it replaces. After repeated
      // replacements, restoring still brings back the graph's own provider.
      if (!keys.contains(key)) {
        keys.add(key);
        originals.add(graph.Ă(key));
      }
      graph.ā(key, provider);
    }

    /** Puts back the providers that were registered before the replacements. */
    public void ā() {
      // Each key appears once, paired with the provider it had before its first replacement.
      for (int i = keys.size() - 1; i >= 0; i--) {
        Object original = originals.get(i);
        // A key that had no provider before is removed rather than set to null.
        if (original == null) {
          graph.ą(keys.get(i));
        } else {
          graph.ā(keys.get(i), (y.A.L) original);
        }
      }
      // Clearing lets the registry be used for a new round of replacements.
      keys.clear();
      originals.clear();
    }
  }
}
