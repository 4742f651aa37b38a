package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;

import java.util.List;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A read-only mapping that holds the result values of an analysis algorithm.
 * <p>
 * The mapping either covers all entries of the underlying mapper or, if keys were provided at
 * construction time, only these keys.
 * </p>
 * 
 * @param <TKey> the key type
 * @param <TValue> the value type
 */
public final class ResultItemMapping<TKey, TValue>
      implements IMapper<TKey, TValue>, IEnumerable<Map.Entry<TKey, TValue>>{

  private final Class<TValue> valueType;
  @Nonnull
  private Mapper<TKey,TValue> mapper;

  /**
   *  contains the keys/items to enumerate over if a sparse representation was provided
   * to the constructor, null otherwise 
   */
  @Nullable
  private final Iterable<TKey> keys;

  @Nonnull
  static final <TKey, TValue> ResultItemMapping<TKey, TValue> create(final Class<TValue> valueType) {
    final Mapper<TKey, TValue> mapper = new Mapper<TKey, TValue>(valueType);
    // Sets a default value so that lookups of keys that were never set return the default for the
    // value type and not null.
    mapper.setDefaultValue(DefaultValue.<TValue>of(valueType));
    return new ResultItemMapping<TKey, TValue>(valueType, mapper);
  }

  /**
   * Creates a new instance over the provided mapper.
   * @param valueType the value type of the mapping
   * @param mapper the mapper holding the values
   * @param keys the keys - pass <code>null</code> for a complete (no sparse mapping)
   */
  ResultItemMapping(Class<TValue> valueType, @Nonnull Mapper<TKey, TValue> mapper,
          @Nullable Iterable<TKey> keys) {
    this.valueType = valueType;
    this.mapper = mapper;

    Iterable<TKey> actualKeys;
    if(keys == null) {
      actualKeys = null;
    }
    else {
      // a list is stored as is, any other iterable is copied into a list
    
      actualKeys = keys instanceof List ? (List<TKey>) keys : IterableExtensions.toList(keys);
    } 
    this.keys = actualKeys;
    
    // Only fills in a missing default value; a default already set on the given mapper is kept.
    if (mapper.getDefaultValue() == null) {
      mapper.setDefaultValue(DefaultValue.of(valueType));
    }
  }

  /**
   * Creates a new instance over a <b>complete</b> mapping (no sparse mapping).
   * @param valueType the value type of the mapping
   * @param mapper the mapper holding the values
   *
   */
  ResultItemMapping(Class<TValue> valueType, @Nonnull Mapper<TKey, TValue> mapper) {
    this(valueType, mapper, null);
  }

  ///region ### Query API
  /**
   * Gets the number of items in this collection.
   */
  public final int size() {
    if (keys != null) {
      // With a key list, the size counts the listed keys, including duplicates and keys the mapper
      // has no entry for.
      return IterableExtensions.count(keys);
    }
    return IterableExtensions.count(mapper.getEntries());
  }

  /**
   * Determines the keys of this mapping.
   * <p>
   * These are the keys provided at construction time or, if there were none, the keys of all
   * entries of the underlying mapper.
   * </p>
   * 
   * @return an enumerable of instances of type TKey.
   */
  @Nonnull
  public final Iterable<TKey> getKeys() {
    if (keys != null) {
      return keys;
    }
    else {
      // Builds a lazy projection, so the result follows later changes to the mapper's entries.
      return IterableExtensions.select(
        mapper.getEntries(), new Function<Map.Entry<TKey, TValue>, TKey>() {
          @Override
          public TKey apply(Map.Entry<TKey, TValue> from) {
            return from.getKey();
          }
        });
    }
  }

  /**
   * Gets the values of this mapping.
   * 
   * @return an enumerable of instances of type TValue.
   *
   */
  @Nonnull
  public final Iterable<TValue> getValues() {
    // getKeys returns either the stored key list or a projection of the mapper's entries

    return IterableExtensions.select(getKeys(), new Function<TKey, TValue>() {
      @Override
      public TValue apply(TKey from) {
        // Keys without an entry yield the mapper's default value, which is never null after
        // construction.
        return mapper.getValue(from);
      }
    });
  }

  /**
   * Performs the specified action for each key/value pair in this collection.
   * @param action The action to apply on each element.
   */

  public final void forEach(@Nonnull BiConsumer<TKey, TValue> action) {
    if (action == null) {
      throw ExceptionHelper.createArgumentNullException("action");
    }
    if (keys == null) {
      for (Map.Entry<TKey, TValue> entry : mapper.getEntries()) {
        action.accept(entry.getKey(), entry.getValue());
      }
      
    } else {
      // Sparse case: values are read through getValue, so listed keys without an entry report the
      // default value.
      for (TKey key : keys) {
        action.accept(key, mapper.getValue(key));
      }      
    }
  }

  public final void copyTo(@Nonnull IMapper<TKey, TValue> mapper) {
    if (mapper == null) {
      throw ExceptionHelper.createArgumentNullException("mapper");
    }
    if (keys == null) {
      for (Map.Entry<TKey, TValue> entry : this.mapper.getEntries()) {
        // Writes into the target mapper, overwriting any values it already holds for these keys.
        mapper.setValue(entry.getKey(), entry.getValue());
      }
      
    } else {
      for (TKey key : keys) {
        mapper.setValue(key, this.mapper.getValue(key));
      }
    }
  }

  /**
   * Copies the items of this mapping to the provided {@link Map}.
   * @param dictionary the map to use
   */
  public final void copyTo(@Nonnull Map<TKey, TValue> dictionary) {
    if (dictionary == null) {
      throw ExceptionHelper.createArgumentNullException("dictionary");
    }
    if (keys == null) {
      for (Map.Entry<TKey, TValue> entry : this.mapper.getEntries()) {
        // Duplicate keys in the key list overwrite the same map entry, so the map can end up
        // smaller than size().
        dictionary.put(entry.getKey(), entry.getValue());
      }
      
    } else {
      for (TKey key : keys) {
        dictionary.put(key, this.mapper.getValue(key));
      }      
    }
  }
  ///endregion

  ///region ### Interface implementations

  @Override
  public final IEnumerator<Map.Entry<TKey, TValue>> enumerator() {
    if (keys == null) {
      return CollectionExtensions.getEnumerator(mapper.getEntries());
    }
    else {
      return CollectionExtensions.getEnumerator(IterableExtensions.select(
        keys, new Function<TKey, Map.Entry<TKey, TValue>>() {
          @Override
          public Map.Entry<TKey, TValue> apply(TKey from) {
            // Entries are created on the fly from the current mapper values, not taken from the
            // mapper's stored entries.
            return MapExtensions.createMapEntry(from, mapper.getValue(from));
          }
        }));
    }
  }

  /**
   * Gets the value mapped to the given key.
   *
   * @param key the key to look up
   * @return the mapped value for the key
   */
  @Override
  public final TValue getValue(TKey key) {
    return mapper.getValue(key);
  }

  /**
   * A call of this method results in an exception being thrown as this mapping is a read-only
   * instance.
   * 
   * @throws IllegalStateException Always.
   */
  @Override
  public final void setValue(TKey key, TValue value) {
    throw new IllegalStateException("This instance is read-only.");
  }
  ///endregion

  /**
   * Creates a mapping that holds the values of the given mapper for the given keys.
   * 
   * @param valueType the value type of the mapper the mapping is provided over.
   * @param other the mapper to copy the values from.
   * @param keys the keys of the new mapping.
   */
  static final <TKey, TValue> ResultItemMapping<TKey, TValue>
          copyOf(Class<TValue> valueType, IMapper<TKey, TValue> other, Iterable<TKey> keys) {
    @Nonnull
    Mapper<TKey, TValue> mapper = new Mapper<TKey, TValue>(valueType);
    // Copies the values at this moment, so later changes to other do not affect the new mapping.
    for (TKey key : keys) {
      mapper.setValue(key, other.getValue(key));
    }

    // The same keys restrict the mapping to them; if keys is not a list it is walked a second time
    // here, so it must be iterable more than once.
    return new ResultItemMapping<TKey, TValue>(valueType, mapper, keys);
  }
}
