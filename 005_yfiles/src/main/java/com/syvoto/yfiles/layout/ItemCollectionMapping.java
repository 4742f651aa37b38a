package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.AbstractDpKey;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.MapExtensions;

import java.util.ArrayList;
import java.util.Map;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class that is able to store a set of collections
 * together with a value that is assigned to the items of each collection.
 * <p>
 * This class stores a set of {@link ItemCollection} instances
 * and provides {@link IMapper} instances for them.
 * </p>
 * @param <TItem> the item type for this collection.
 * @param <TValue> the type to be mapped within the collections.
 * @see ItemCollection
 */
public class ItemCollectionMapping<TItem, TValue> {

  /**
   * Order matters: the first collection in add order that contains an item decides its index and
   * value.
   */
  private final ArrayList<ItemCollectionMapping.ValueItemCollection<TItem, TValue>> collections = new ArrayList<>();

  /**
   * Adds a new item collection whose items are mapped to the given value.
   * @param value The value.
   * @return The new item collection.
   */
  @Nonnull
  public final ItemCollection<TItem> add(@Nullable TValue value) {
    ItemCollection<TItem> collection = new ItemCollectionMapping.ValueItemCollection<TItem, TValue>(value);
    // The cast cannot fail, since the instance was just created as a ValueItemCollection.
    collections.add((ItemCollectionMapping.ValueItemCollection<TItem, TValue>)collection);
    return collection;
  }

  /**
   * Clears the collection.
   */
  public final void clear() {
    collections.clear();
  }

  /**
   * Registers data providers on the given adapter that map each item to the index
   * and to the value of the first collection that contains it.
   */
  @Internal
  @Deprecated
  public final void addMappers(LayoutGraphAdapter data, ILayoutAlgorithm algorithm, AbstractDpKey<Object> index, AbstractDpKey<TValue> value) {
    final boolean singleEntry = !AbstractLayoutStage.b();
    if (collections.size() > 0) {
      int i = 0;
      ArrayList<Map.Entry<Integer, IMapper<TItem, Boolean>>> mappers = new ArrayList<>();
      ArrayList<Map.Entry<TValue, IMapper<TItem, Boolean>>> valueMappers = new ArrayList<>();
      // The index provider is optional; the value provider is always registered.
      if (index != null) {
        // The providers keep references to these lists, so the entries added in the loop below are
        // visible to them.
        data.addDataProvider(index, new ItemCollectionMapping.FirstMatchMapper<Integer, TItem, TValue>(mappers));
      }
      data.addDataProvider(value, new ItemCollectionMapping.FirstMatchMapper<TValue, TItem, TValue>(valueMappers));
      for (ItemCollection<TItem> collection : collections) {
        // Index is the position in add order, starting at 0.
        int currentIndex = i++;
        IMapper<TItem, Boolean> mapper = collection.provideMapper();
        mappers.add(MapExtensions.createMapEntry(currentIndex, mapper));
        valueMappers.add(MapExtensions.createMapEntry(((ItemCollectionMapping.ValueItemCollection<TItem, TValue>)collection).value, mapper));
        if (singleEntry) {
          break;
        }
      }
    }
  }

  private static final class ValueItemCollection<TItem, TValue> extends ItemCollection<TItem> {
    ValueItemCollection(TValue value) {
      this.value = value;
    }

    /**
     * Value given to every item of this collection; may be null.
     */
    final TValue value;
  }

  /**
  * Special mapper that is created for a collection of mapper, mapping the first triggered mapping value.
  */
  private static final class FirstMatchMapper<TResult, TItem, TValue> implements IMapper<TItem, TResult> {

    private final ArrayList<Map.Entry<TResult, IMapper<TItem, Boolean>>> entries;

    public FirstMatchMapper(ArrayList<Map.Entry<TResult, IMapper<TItem, Boolean>>> entries) {
      this.entries = entries;
    }

    @Override
    public final TResult getValue(TItem item) {
      final boolean singleEntry = AbstractLayoutStage.c();
      for (Map.Entry<TResult, IMapper<TItem, Boolean>> entry: entries) {
        Boolean val = entry.getValue().getValue(item);
        // A null result counts as no match.
        if (val != null && val) {
          return entry.getKey();
        }
        if (singleEntry) {
          break;
        }
      }
      // No collection matched: the result is null, not a default value.
      return null;
    }

    /**
     * Read-only mapper: writes are ignored.
     */
    @Override
    public final void setValue(TItem item, TResult value) {
    }
  }
}
