package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.algorithms.Edge;
import com.syvoto.yfiles.algorithms.IEdgeMap;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.layout.ItemCollection;
import com.syvoto.yfiles.layout.ItemMapping;
import com.syvoto.yfiles.layout.YGraphAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Turns the item mappings and item collections of the analysis algorithms into mappers, lists and
 * the node and edge maps of the copied graph.
 */
final class ItemMapFactory {

  private ItemMapFactory() {
  }

  /**
   * Returns the mapper the mapping provides, or <code>null</code> if the mapping defines nothing.
   */
  static <K, V> IMapper<K, V> resolveMapper(Class<V> valueType, ItemMapping<K, V> mapping, Iterable<K> items) {
    return mapping != null ? mapping.provideMapper() : null;
  }

  /**
   * Returns a mapper that holds the values the mapping provides for the given items, read once,
   * or <code>null</code> if the mapping defines nothing.
   */
  static <K, V> IMapper<K, V> createMapper(Class<V> valueType, ItemMapping<K, V> mapping, Iterable<K> items) {
    IMapper<K, V> provided = resolveMapper(valueType, mapping, items);
    if (provided == null) {
      return null;
    }
    // The copy fixes the values at this moment, so later changes of the mapping are not seen.
    Mapper<K, V> result = new Mapper<K, V>(valueType);
    for (K item : items) {
      result.setValue(item, provided.getValue(item));
    }
    return result;
  }

  /**
   * Same as {@link #createMapper(Class, ItemMapping, Iterable)}.
   */
  static <K, V> IMapper<K, V> createItemMapping(Class<V> valueType, ItemMapping<K, V> mapping, Iterable<K> items) {
    return createMapper(valueType, mapping, items);
  }

  /**
   * Returns the items of the collection among the given items (none if the collection defines
   * nothing).
   */
  static <T> ArrayList<T> toList(ItemCollection<T> collection, Iterable<T> items) {
    ArrayList<T> result = new ArrayList<T>();
    // The collection picks its members from the given items. Any duplicates it yields are kept in
    // the list.
    Iterable<T> selected = collection != null ? collection.provideCollection(items) : null;
    if (selected != null) {
      for (T item : selected) {
        result.add(item);
      }
    }
    return result;
  }

  /**
   * Returns a mapper that tells for each of the items whether it belongs to the collection, or
   * <code>null</code> if the collection defines nothing.
   */
  static <T> IMapper<T, Boolean> createMembershipMapper(ItemCollection<T> collection, Iterable<T> items) {
    Iterable<T> selected = collection != null ? collection.provideCollection(items) : null;
    if (selected == null) {
      return null;
    }
    final Set<T> members = new HashSet<T>();
    for (T item : selected) {
      members.add(item);
    }
    // Writes change only the member set, never the collection.
    return new IMapper<T, Boolean>() {
      @Override
      public Boolean getValue(T key) {
        return Boolean.valueOf(members.contains(key));
      }

      @Override
      public void setValue(T key, Boolean value) {
        if (Boolean.TRUE.equals(value)) {
          members.add(key);
        } else {
          members.remove(key);
        }
      }
    };
  }

  /**
   * Returns an edge map of the copied graph that reads the mapper values of the original edges, or
   * <code>null</code> for a <code>null</code> mapper.
   */
  static IEdgeMap createEdgeMap(YGraphAdapter adapter, IMapper<IEdge, ?> mapper) {
    return mapper != null ? adapter.createEdgeMap(mapper) : null;
  }

  /**
   * Same as {@link #createEdgeMap(YGraphAdapter, IMapper)}.
   */
  static IEdgeMap toEdgeMap(YGraphAdapter adapter, IMapper<IEdge, ?> mapper) {
    return createEdgeMap(adapter, mapper);
  }

  /**
   * Returns an edge map of the copied graph that reads the mapper values of the original edges and
   * gives <code>defaultValue</code> for edges without an original (edges added to the copy). With
   * <code>writeThrough</code>, values set for original edges are written to the mapper; otherwise
   * they are kept in the map.
   */
  static <V> IEdgeMap createEdgeMap(final YGraphAdapter adapter, final IMapper<IEdge, V> mapper,
                                    final V defaultValue, final boolean writeThrough) {
    // Holds the values set for edges without an original, or for all edges when writeThrough is
    // false. These values shadow the mapper.
    final Map<Edge, Object> own = new HashMap<Edge, Object>();
    return new IEdgeMap() {
      @Override
      public Object get(Object dataHolder) {
        Edge edge = (Edge) dataHolder;
        // Own values come first, so a value set for an edge wins over the mapper.
        if (own.containsKey(edge)) {
          return own.get(edge);
        }
        IEdge original = adapter.getOriginalEdge(edge);
        if (original == null || mapper == null) {
          return defaultValue;
        }
        V value = mapper.getValue(original);
        // A null mapper value also gives the default.
        return value != null ? value : defaultValue;
      }

      @Override
      public void set(Object dataHolder, Object value) {
        IEdge original = adapter.getOriginalEdge((Edge) dataHolder);
        // An edge without an original always stays in the own map, even with writeThrough.
        if (writeThrough && original != null && mapper != null) {
          mapper.setValue(original, (V) value);
        } else {
          own.put((Edge) dataHolder, value);
        }
      }

      @Override
      public int getInt(Object dataHolder) {
        Object v = get(dataHolder);
        // Values that are not numbers read as 0, and so does a null default.
        return v instanceof Number ? ((Number) v).intValue() : 0;
      }

      @Override
      public void setInt(Object dataHolder, int value) {
        set(dataHolder, Integer.valueOf(value));
      }

      @Override
      public double getDouble(Object dataHolder) {
        Object v = get(dataHolder);
        return v instanceof Number ? ((Number) v).doubleValue() : 0.0;
      }

      @Override
      public void setDouble(Object dataHolder, double value) {
        set(dataHolder, Double.valueOf(value));
      }

      @Override
      public boolean getBool(Object dataHolder) {
        Object v = get(dataHolder);
        // Anything but a Boolean reads as false.
        return v instanceof Boolean && ((Boolean) v).booleanValue();
      }

      @Override
      public void setBool(Object dataHolder, boolean value) {
        set(dataHolder, Boolean.valueOf(value));
      }
    };
  }
}
