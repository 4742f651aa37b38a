package com.syvoto.yfiles.algorithms;

import java.util.HashMap;
import java.util.Map;

/**
 * Factory methods for simple data providers.
 */
public final class DataProviders {

  private DataProviders() {
  }

  /**
   * Returns a data provider that gives the same value for every data holder. The int, double and
   * boolean getters unbox the value (a value of another type gives 0, 0.0 or false).
   */
  public static IDataProvider createConstantDataProvider(final Object value) {
    return new IDataProvider() {
      @Override
      public Object get(Object dataHolder) {
        return value;
      }

      @Override
      public int getInt(Object dataHolder) {
        // intValue truncates, e.g. 2.7 gives 2.
        return value instanceof Number ? ((Number) value).intValue() : 0;
      }

      @Override
      public double getDouble(Object dataHolder) {
        return value instanceof Number ? ((Number) value).doubleValue() : 0.0;
      }

      @Override
      public boolean getBool(Object dataHolder) {
        return value instanceof Boolean && ((Boolean) value).booleanValue();
      }
    };
  }

  /**
   * Returns a data provider whose boolean values are the negated values of the given provider.
   */
  public static IDataProvider createNegatedDataProvider(final IDataProvider dp) {
    return new DataProviderAdapter() {
      @Override
      public boolean getBool(Object dataHolder) {
        return !dp.getBool(dataHolder);
      }
    };
  }

  /**
   * Returns a data provider that gives for a node (an edge) the array element at its index.
   */
  public static IDataProvider createNodeDataProvider(final Object[] data) {
    return new DataProviderAdapter() {
      @Override
      public Object get(Object dataHolder) {
        // The array is held, not copied, so later writes to it show through. It must be longer
        // than the largest index that is asked for.
        return data[indexOf(dataHolder)];
      }
    };
  }

  private static int indexOf(Object dataHolder) {
    // Any holder that is not a node is cast to an edge; other objects fail with a
    // ClassCastException.
    return dataHolder instanceof Node ? ((Node) dataHolder).index() : ((Edge) dataHolder).index();
  }

  /**
   * Temporarily replaces data providers of a graph and restores the original ones later.
   */
  public static class DataProviderOverlayManager {
    private final Graph graph;
    // the providers that were registered before the first overlay of each key (null: none)
    private final Map<Object, IDataProvider> originals = new HashMap<Object, IDataProvider>();

    /**
     * Creates a manager for the given graph.
     */
    public DataProviderOverlayManager(Graph graph) {
      this.graph = graph;
    }

    /**
     * Registers the data provider under the key; the provider registered before is remembered.
     */
    public void addDataProvider(Object key, IDataProvider dp) {
      // Only the provider found before the first overlay of a key is kept. Repeated overlays of
      // that key all restore to that one.
      if (!originals.containsKey(key)) {
        originals.put(key, graph.getDataProvider(key));
      }
      graph.addDataProvider(key, dp);
    }

    /**
     * Restores the data providers that were registered before the overlays.
     */
    public void restoreOriginalDataProviders() {
      for (Map.Entry<Object, IDataProvider> entry : originals.entrySet()) {
        // A key that had no provider before is removed rather than set to null.
        if (entry.getValue() == null) {
          graph.removeDataProvider(entry.getKey());
        } else {
          graph.addDataProvider(entry.getKey(), entry.getValue());
        }
      }
      // After restoring, the manager can be reused for a new round of overlays.
      originals.clear();
    }
  }
}
