package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.algorithms.AbstractDpKey;
import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.MapExtensions;
import com.syvoto.yfiles.utils.ObjectReference;

import java.util.Comparator;
import java.util.HashMap;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 Implementations of this class are used to specify additional data for graph elements that is passed to a
 {@link ILayoutAlgorithm}.
 */
public abstract class LayoutData {

  /**
   Adds this data to the given adapter for the given {@link ILayoutAlgorithm}.
   @param adapter The adapter to apply to.
   @param algorithm The algorithm for which the layout data is intended.
   @param copy The copied layout graph to add the data to.
   */
  protected abstract void apply(@Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull CopiedLayoutGraph copy);

  /**
   Adds the mapper of the given collection to the internal list of data providers.
   The collection's own key is used if it has one, otherwise the given key.
   If the mapper is not a {@link IMapper#fromConstant(Object) constant mapper}
   or a {@link Mapper} instance, it is wrapped into a {@link CachingMapper}.
   @param adapter the adapter to apply to.
   @param algorithm the algorithm for which the layout data is intended.
   @param key the key for the data provider
   @param collection the collection to set.
   @param <TItem> the type of the items.
   @see #addMapping(LayoutGraphAdapter, AbstractDpKey, IMapper)
   */
  @Deprecated
  @Internal
  public static final <TItem> void addDpKeyItemCollection( @Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull AbstractDpKey<Boolean> key, @Nullable DpKeyItemCollection<TItem> collection ) {
    if (collection != null) {
      AbstractDpKey dpKey;
      // The collection's own key takes precedence. The given key is only a fallback for when the
      // collection has none.
      addMapping( adapter, (dpKey = collection.getDpKey()) != null ? dpKey : key, collection.provideMapper( adapter, algorithm ) );
    }
  }

  /**
   Adds the mapper of the given collection to the internal list of data providers.
   If the mapper is not a {@link IMapper#fromConstant(Object) constant mapper}
   or a {@link Mapper} instance, it is wrapped into a {@link CachingMapper}.
   @param adapter the adapter to apply to.
   @param algorithm the algorithm for which the layout data is intended.
   @param key the key for the data provider
   @param collection the collection to set.
   @param <TItem> the type of the items.
   @see #addMapping(LayoutGraphAdapter, AbstractDpKey, IMapper)
   */
  @Deprecated
  @Internal
  public static final <TItem> void addCollection( @Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull AbstractDpKey<Boolean> key, @Nullable ItemCollection<TItem> collection ) {
    if (collection != null) {
      addMapping( adapter, key, collection.provideMapper( adapter, algorithm ) );
    }
  }

  /**
   Adds the mapper of the given single item to the internal list of data providers.
   If the mapper is not a {@link IMapper#fromConstant(Object) constant mapper}
   or a {@link Mapper} instance, it is wrapped into a {@link CachingMapper}.
   @param adapter the adapter to apply to.
   @param algorithm the algorithm for which the layout data is intended.
   @param key the key for the data provider
   @param singleItem the single item
   @param values the items the mapper is created for
   @param <TItem> the type of the items.
   @see #addMapping(LayoutGraphAdapter, AbstractDpKey, IMapper)
   */
  @Deprecated
  @Internal
  public static final <TItem> void addSingleItem( @Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull AbstractDpKey<Boolean> key, @Nullable SingleItem<TItem> singleItem, @Nonnull Iterable<TItem> values ) {
    if (singleItem != null) {
      // Unlike the other helpers, the mapper is built from the given values rather than from the
      // adapter and algorithm.
      addMapping( adapter, key, singleItem.b( values ) );
    }
  }

  /**
   Adds the given item mapping to the internal list of data providers.
   @param adapter the adapter to apply to.
   @param algorithm the algorithm for which the layout data is intended.
   @param key the key for the data provider
   @param mapping the mapping to get the mapper from
   @param <TItem> the item type of the mapping
   @see #addMapping(LayoutGraphAdapter, AbstractDpKey, IMapper)
   */
  @Deprecated
  @Internal
  public static final <TItem, TValue> void addItemMapping( @Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull AbstractDpKey<TValue> key, @Nullable ItemMapping<TItem, TValue> mapping ) {
    if (mapping != null) {
      addMapping( adapter, key, mapping.provideMapper( adapter, algorithm ) );
    }
  }

  /**
   Adds the given item mapping to the internal list of data providers.
   @param adapter the adapter to apply to.
   @param algorithm the algorithm for which the layout data is intended.
   @param key the key for the data provider
   @param mapping the mapping to get the mapper from
   @param converter value function to convert from the Mapper's value to the key's value.
   @param <TItem> the item type of the mapping
   @see #addMapping(LayoutGraphAdapter, AbstractDpKey, IMapper)
   */
  @Deprecated
  @Internal
  public static final <TItem,TIValue, TValue> void addItemMapping( @Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull AbstractDpKey<TValue> key, @Nullable ItemMapping<TItem, TIValue> mapping, @Nonnull Function<TIValue,TValue> converter ) {
    if (mapping != null) {
      // The item mapper is fetched once here. Conversion then happens lazily on each lookup, so
      // converter runs only for items the algorithm asks about.
      final IMapper<TItem, TIValue> itemMapper = mapping.provideMapper( adapter, algorithm );
      addMapping( adapter, key, IMapper.fromFunction( new Function<TItem, TValue>() {

        @Override
        public TValue apply( TItem o ) {
          final TIValue value = itemMapper.getValue(o);
          return converter.apply( value );
        }
      } ) );
    }
  }

  /**
   Adds the given mapping to the internal list of data providers.
   @param adapter the adapter to apply to.
   @param algorithm the algorithm for which the layout data is intended.
   @param key the key for the data provider
   @param mapping the mapping to get the mapper from
   @param <TItem> the graph elements type of the mapping
   @param <TContext> the context type of the mapping
   @see #addMapping(LayoutGraphAdapter, AbstractDpKey, IMapper)
   */
  @Deprecated
  @Internal
  public static final <TItem, TValue, TContext> void addContextItemMapping( @Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull AbstractDpKey<TValue> key, @Nullable ContextItemMapping<TItem, TValue, TContext> mapping, @Nonnull TContext context ) {
    if (mapping != null) {
      addMapping( adapter, key, mapping.provideMapper( adapter, algorithm, context ) );
    }
  }

  /**
   Adds the given mapper to the internal list of data providers.
   If the mapper is not a {@link IMapper#fromConstant(Object) constant mapper}
   or a {@link Mapper} instance, it is wrapped into a {@link CachingMapper}.
   @param adapter the adapter to apply to.
   @param key the key for the data provider
   @param mapper the mapper to set.
   @param <TItem> the item type for the adapter
   @param <TValue> the value type for the provided mapping
   */
  @Deprecated
  @Internal
  public static final <TItem, TValue> void addMapping( @Nonnull LayoutGraphAdapter adapter, @Nonnull AbstractDpKey<TValue> key, @Nullable IMapper<TItem, TValue> mapper ) {
    if (mapper != null) {
      // Constant mappers and Mapper instances go in unwrapped. Any other mapper is wrapped so that
      // each item's value is computed only once per adapter, because the delegate may be an
      // arbitrary, possibly costly function that the layout can query many times per item.
      if (!isConstantMapper( mapper ) && !(mapper instanceof Mapper)) {
        mapper = new CachingMapper<TItem, TValue>( mapper );
      }
      adapter.addDataProvider( key, mapper );
    }
  }

  /**
   Adds the given constant value to the internal list of data providers.
   @param adapter the adapter to apply to.
   @param key the key for the data provider
   @param o the value to set.
   @param <TValue> the value type for the provided mapping
   */
  @Deprecated
  @Internal
  public static final <TValue> void addConstant( @Nonnull LayoutGraphAdapter adapter, @Nonnull AbstractDpKey<TValue> key, @Nullable TValue o ) {
    // A null constant registers nothing, leaving any provider already under that key in effect.
    if (o != null) {
      adapter.addDataProvider( key, IMapper.fromConstant( o ) );
    }
  }

  /**
   Adds the given item mapping as a Comparator value to the internal list of data providers.
   @param adapter the adapter to apply to.
   @param algorithm the algorithm for which the layout data is intended.
   @param key the key for the data provider
   @param mapping the mapping to get the Comparator from
   @param <TItem> the item type of the mapping
   @param <TValue> the value type of the Comparator
   @see #addMapping(LayoutGraphAdapter, AbstractDpKey, IMapper)
   */
  @Deprecated
  @Internal
  public static final <TItem, TValue> void addComparerMapping( @Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm, @Nonnull AbstractDpKey<Comparator<Object>> key, @Nullable ItemMapping<TItem, Comparator<TValue>> mapping, @Nonnull Function<Object, TValue> function ) {
    // A null mapping registers nothing, and function is never used in that case.
    if (mapping == null) return;
    addMapping( adapter, key, createComparerMapper( adapter, algorithm, function, mapping ) );
  }

  private static <TSource, TTarget> IMapper<TTarget, Comparator<Object>> createComparerMapper( LayoutGraphAdapter adapter, ILayoutAlgorithm algorithm, Function<Object, TSource> function, ItemMapping<TTarget, Comparator<TSource>> mapping ) {
    // When the mapping holds only a constant comparator, a single shared KeyComparator is built as
    // a constant mapper. That mapper then bypasses the caching wrapper in addMapping.
    if (!mapping.c() && mapping.getFunction() == null && (mapping.isConstantIsSet())) {
      return IMapper.fromConstant( new KeyComparator( function, mapping.getConstant() ) );
    }
    IMapper<TTarget, Comparator<TSource>> mapper = mapping.provideMapper( adapter, algorithm );
    // A null mapper from the mapping yields null, which addMapping treats as nothing to register.
    // Otherwise each item gets a fresh KeyComparator around its own comparator. The caching
    // wrapper keeps that to one instance per item.
    return mapper != null ? IMapper.fromFunction( new Function<TTarget, Comparator<Object>>() {
      @Override
      public Comparator<Object> apply( TTarget item ) {
        return new KeyComparator<TSource>( function, mapper.getValue( item ) );
      }
    } ) : null;
  }

  /**
   Helper method for creating a composite layout data that contains *this and the given data.
   @param data LayoutData that is to be combined with *this
   @return A composite layout data that contains *this and the given data.
   */
  @Nonnull
  public final LayoutData combineWith(@Nonnull LayoutData data) {
    // This instance is passed first and the given data second.
    return new CompositeLayoutData(this, data);
  }

  /**
   * A mapper counts as constant when its runtime class equals that of a constant mapper made from
   * null, so every constant mapper matches whatever value it holds. This relies on fromConstant
   * returning one class for all values.
   */
  private static boolean isConstantMapper( IMapper mapper ) {
    return IMapper.fromConstant( null ).getClass().equals( mapper.getClass() );
  }

  private static boolean isFunctionMapper( IMapper iMapper ) {
    return IMapper.fromFunction( null ).getClass().equals( iMapper.getClass() );
  }

  private static final class CachingMapper<K,V> implements IMapper<K,V> {
    private final HashMap<K,V> cache = new HashMap<K, V>();
    private final IMapper<K,V> delegate;

    public CachingMapper( @Nonnull IMapper<K, V> delegate ) {
      this.delegate = delegate;
    }

    /**
     * The first lookup for an item stores the delegate's result, even when it is null. Later calls
     * return that stored value, so a delegate that changes afterwards is not seen again.
     */
    public final V getValue( K item ) {
      ObjectReference<V> result = new ObjectReference<V>();
      if( !MapExtensions.tryGetValue( cache, item, result ) ) {
        result.value = delegate.getValue( item );

        //noinspection ConstantConditions
        cache.put( item, result.value );
      }

      //noinspection ConstantConditions
      return result.value;
    }

    /**
     * Writes update the cache too, so a read that follows returns the value just set without
     * calling the delegate.
     */
    public final void setValue( K item, V value ) {
      cache.put( item, value );
      delegate.setValue( item, value );
    }
  }

  private static final class KeyComparator<T> implements Comparator<Object> {

    private final Function<Object, T> keyFunction;
    private final Comparator<T> comparator;


    public KeyComparator( Function<Object, T> keyFunction, Comparator<T> comparator ) {
      this.keyFunction = keyFunction;
      this.comparator = comparator;
    }

    /**
     * Both arguments are first converted by the key function and then compared by the wrapped
     * comparator. For example, if the key function maps a node to its degree, the nodes are
     * ordered by degree.
     */
    public final int compare( Object o1, Object o2 ) {
      return comparator.compare( keyFunction.apply( o1 ), keyFunction.apply( o2 ) );
    }
  }
}
