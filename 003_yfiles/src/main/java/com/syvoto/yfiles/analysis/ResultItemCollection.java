package com.syvoto.yfiles.analysis;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.CollectionExtensions;
import com.syvoto.yfiles.utils.DefaultValue;
import com.syvoto.yfiles.utils.ExceptionHelper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IEnumerator;
import com.syvoto.yfiles.utils.IListEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Consumer;

import javax.annotation.Nonnull;

/**
 * A read-only collection that holds the result items of an analysis algorithm.
 * <p>
 * The items are provided by a source that is backed by a list, an enumerable, an iterable or a
 * mapper that marks the contained items with <code>true</code>.
 * </p>
 * @param <T> the item type
 */
public final class ResultItemCollection<T>
        implements IListEnumerable<T>, IEnumerable<T> {
  /**
   * The collection only delegates to this source, so reads always reflect the backing list,
   * enumerable, iterable or mapper as it is at call time, not a snapshot.
   */
  private final ResultItemSource<T> source;

  /**
   * Shared raw instance; the empty source holds no items of any type, so one instance can be cast
   * to every item type.
   */
  static final ResultItemCollection EMPTY = new ResultItemCollection<Object>(new EmptySource<Object>());

  /**
   * Creates a new instance that gets the data from the provided source.
   * @param source the data source to use
   */
  private ResultItemCollection(ResultItemSource<T> source) {
    this.source = source;
  }

  /**
   * Indicates whether the given item is contained in this collection.
   * @param item the item to check
   * @return true if this collection contains the provided item; false otherwise
   */
  public final boolean contains(@Nonnull T item) {
    return source.contains2(item);
  }

  /**
   * Creates an enumerator for this collection.
   * @return a new enumerator
   */
  @Override
  public final IEnumerator<T> enumerator() {
    return CollectionExtensions.getEnumerator(source);
  }

  /**
   * Gets the number of items in this collection.
   */
  @Override
  public final int size() {
    return source.count();
  }

  /**
   * Gets the item at the specified index of this collection.
   */
  @Override
  public final T getItem(int i) {
    return source.getItem2(i);
  }

  /**
   * Performs the specified action for each item in this collection.
   * @param action The action to apply on each element.
   */
  @Override
  public final void forEach(@Nonnull Consumer<? super T> action) {
    if (action == null) {
      throw ExceptionHelper.createArgumentNullException("action");
    }

    source.forEach(action);
  }

  /**
   * Copies the items of this collection to the provided {@link Collection}.
   * @param collection the collection to copy the items of this collection to
   */
  public final void copyTo(@Nonnull Collection<T> collection) {
    if (collection == null) {
      throw ExceptionHelper.createArgumentNullException("collection");
    }

    source.copyTo2(collection);
  }

  /**
   * Creates a new instance that holds the provided list by reference.
   * @param items the item collection to use
   * @param <T> the item type
   * @return a new collection
   */
  static final <T> ResultItemCollection<T> ofList(List<T> items) {
    return new ResultItemCollection<T>(new ListSource<T>(items));
  }

  /**
   * Same as {@link #ofList(List)}.
   */
  static final <T> ResultItemCollection<T> fromList(List<T> items) {
    return ofList(items);
  }

  /**
   * Same as {@link #ofEnumerable(IListEnumerable)}.
   */
  static final <T> ResultItemCollection<T> e(IListEnumerable<T> items) {
    return ofEnumerable(items);
  }

  /**
   * Same as {@link #ofEnumerable(IListEnumerable)}.
   */
  static final <T> ResultItemCollection<T> fromEnumerable(IListEnumerable<T> items) {
    return ofEnumerable(items);
  }

  /**
   * Same as {@link #ofIterable(Iterable)}.
   */
  static final <T> ResultItemCollection<T> d(Iterable<T> items) {
    return ofIterable(items);
  }

  /**
   * Creates a new instance that holds the provided items by reference.
   * @param items the item collection to use
   * @param <T> the item type
   * @return a new collection
   */
  static final <T> ResultItemCollection<T> ofEnumerable(IListEnumerable<T> items) {
    return new ResultItemCollection<T>(new EnumerableSource<T>(items));
  }

  /**
   * Creates a new instance that holds the provided items by reference.
   * @param items the item collection to use
   * @param <T> the item type
   * @return a new collection
   */
  static final <T> ResultItemCollection<T> ofIterable(Iterable<T> items) {
    return new ResultItemCollection<T>(new IterableSource<T>(items));
  }

  /**
   * Creates a new instance that holds the items marked in the given mapper.
   * @param mapper the mapper to use
   * @param <T> the item type
   * @return a new collection
   */
  static final <T> ResultItemCollection<T> ofMapper(Mapper<T, Boolean> mapper) {
    return new ResultItemCollection<T>(new MapperSource<T>(mapper));
  }

  /**
   * Same as {@link #ofIterable(Iterable)}.
   */
  static final <T> ResultItemCollection<T> ofItems(Iterable<T> items) {
    return ofIterable(items);
  }

  /**
   * Same as {@link #ofMapper(Mapper)}.
   */
  static final <T> ResultItemCollection<T> fromMapper(Mapper<T, Boolean> mapper) {
    return ofMapper(mapper);
  }

  /**
   * Creates a new instance that holds the items filtered from the given source using the given
   * mapper.
   * @param filter the filter to use
   * @param source the source to operate on
   * @param <T> the item type
   * @return a new collection
   */
  static final <T> ResultItemCollection<T> ofFiltered(IMapper<T, Boolean> filter, Iterable<T> source) {
    // Filters eagerly into a new list, so later changes to the source or the filter do not change
    // the result.
    List<T> list = new ArrayList<T>();
    for (T item : source) {
      // Unboxes the filter result; a null value throws a NullPointerException.
      if (filter.getValue(item).booleanValue()) {
        list.add(item);
      }
    }
    return ofList(list);
  }

  ///region Empty collection
  @Nonnull
  private final static <T> ResultItemCollection<T> empty() {
    // Unchecked cast, which holds because the shared instance never yields an item.
    return (ResultItemCollection<T>) EMPTY;
  }
  ///endregion

  ///region Abstract source
  /**
   * Backing store for the items of a {@link ResultItemCollection}.
   */
  abstract static class ResultItemSource<T> implements IEnumerable<T> {
    @Override public abstract void forEach(Consumer<? super T> action);

    public abstract void copyTo2(Collection<T> collection);

    public abstract T getItem2(int i);

    public abstract int count();

    public abstract boolean contains2(T item);

    @Override public abstract IEnumerator<T> enumerator();
  }
  ///endregion

  ///region EmptySource
  private final static class EmptySource<T> extends ResultItemSource<T> implements IEnumerable<T> {
    @Override public boolean contains2(T item) {
      return false;
    }

    @Override public IEnumerator<T> enumerator() {
      return IEnumerator.EMPTY;
    }

    @Override public int count() {
      return 0;
    }

    @Override public T getItem2(int i) {
      throw new IndexOutOfBoundsException("i");
    }

    @Override public void forEach(Consumer<? super T> action) {
    }

    @Override public void copyTo2(Collection<T> collection) {
    }
  }
  ///endregion

  ///region MapperSource
  private final static class MapperSource<T>
          extends ResultItemSource<T>
          implements IEnumerable<T> {
    private final Mapper<T, Boolean> mapper;
    /**
     * Number of entries mapped to true as of the last count(); -1 means not yet counted. count()
     * recounts on each call, so later changes to the mapper show up.
     */
    private int trueCount = -1;
    private final static class MappingEnumerator<T> implements IEnumerator<T>, Iterator<T> {
      private Mapper<T, Boolean> mapper;
      private IEnumerator<Map.Entry<T, Boolean>> entries;
      private T current;
      // true if moveNext has already been called for the next element of the Iterator API
      private boolean peeked;
      private boolean peekedHasNext;

      public MappingEnumerator(Mapper<T, Boolean> mapper) {
        this.mapper = mapper;
        entries = CollectionExtensions.getEnumerator(mapper.getEntries());
      }

      @Override
      public final void dispose() {
        mapper = null;
        entries.dispose();
        entries = null;
        current = DefaultValue.<T>of();
      }

      @Override
      public final boolean moveNext() {
        if (mapper == null) {
          throw new IllegalStateException("Enumerator is already disposed.");
        }
        // Skips entries mapped to false, so only keys marked true are ever reported.
        while (entries.moveNext()) {
          final Map.Entry<T, Boolean> entry = entries.current();
          // Unboxes the value, so an entry whose value is null throws a NullPointerException here.
          if (entry.getValue()) {
            current = entry.getKey();
            return true;
          }
        }
        // Clearing current after the last entry makes a later current() call fail instead of
        // returning a stale key.
        current = DefaultValue.<T>of();
        return false;
      }

      @Override
      public final void reset() {
        if (mapper == null) {
          throw new IllegalStateException("Enumerator is already disposed.");
        }

        current = DefaultValue.<T>of();
        entries.reset();
      }

      @Override
      public final T current() {
        if (mapper == null) {
          throw new IllegalStateException("Enumerator is already disposed.");
        }

        // A null key cannot be told apart from no current element, so it is rejected here too.
        if (current == null) {
          throw new IllegalStateException("No current value.");
        }
        return current;
      }

      public final Object currentObject() {
        return current();
      }

      @Override
      public T next() {
        // hasNext() may already have advanced the underlying enumerator; peeked makes sure
        // moveNext runs only once per element across hasNext() and next().
        if (!peeked) {
          peeked = true;
          peekedHasNext = moveNext();
        }
        if (peekedHasNext) {
          // Clears the peek so the following hasNext() or next() advances to a new element.
          peeked = false;
          return current();
        }
        throw new NoSuchElementException();
      }

      @Override
      public boolean hasNext() {
        if (!peeked) {
          peeked = true;
          peekedHasNext = moveNext();
        }
        return peekedHasNext;
      }

      @Override
      public void remove() {
        throw new UnsupportedOperationException();
      }
    }

    MapperSource(Mapper<T, Boolean> mapper) {
      this.mapper = mapper;
    }

    @Override public boolean contains2(T item) {
      // Unboxes the mapped value, so a key with a null value throws instead of reporting false.
      return mapper.getValue(item).booleanValue();
    }

    @Override public IEnumerator<T> enumerator() {
      return new MappingEnumerator<T>(mapper);
    }

    @Override public int count() {
      // Counting walks every entry on each call, so changes to the mapper are seen. Example:
      // entries a=true, b=false, c=true give 2.
      trueCount = 0;
      for (Map.Entry<T, Boolean> entry : mapper.getEntries()) {
        if (entry.getValue()) {
          trueCount++;
        }
      }
      return trueCount;
    }

    @Override public T getItem2(int i) {
      // Indexed access has no shortcut here: it walks the true entries from the start, so item i
      // costs i + 1 steps.
      return IterableExtensions.elementAt(this, i);
    }

    @Override public void forEach(Consumer<? super T> action) {
      for (Map.Entry<T, Boolean> entry : mapper.getEntries()) {
        if (entry.getValue()) {
          action.accept(entry.getKey());
        }
      }
    }

    @Override public void copyTo2(Collection<T> collection) {
      forEach(addConsumer(collection, addMethodId));
    }

    static <T> Consumer<T> addConsumer(final Collection<T> c, final MethodId methodId) {
      return new Consumer<T>() {
        @Override
        public void accept(T t) {
          // Only the add operation is supported; any other method id makes each accepted item fail
          // with an IllegalArgumentException.
          if (methodId == addMethodId) {
            c.add(t);
          } else {
            throw new IllegalArgumentException();
          }
        }
      };
    }

    static final MethodId addMethodId = MethodId.create("java.util.Collection#Add(T)T");

  }
  ///endregion

  ///region ListSource
  private final static class ListSource<T> extends ResultItemSource<T> implements IEnumerable<T> {
    private final List<T> list;
    ListSource(List<T> list) {
      this.list = list;
    }

    @Override public boolean contains2(T item) {
      // Uses equals on the list, so contains is linear in the list size.
      return list.contains(item);
    }

    @Override public IEnumerator<T> enumerator() {
      return CollectionExtensions.getEnumerator(list);
    }

    @Override public int count() {
      return list.size();
    }

    @Override public T getItem2(int i) {
      return list.get(i);
    }

    @Override public void forEach(Consumer<? super T> action) {
      for (T item : list) {
        action.accept(item);
      }
    }

    @Override public void copyTo2(Collection<T> collection) {
      for (T item : list) {
        collection.add(item);
      }
    }
  }
  ///endregion

  ///region EnumerableSource
  private final static class EnumerableSource<T>
          extends ResultItemSource<T>
          implements IEnumerable<T> {
    private final IListEnumerable<T> enumerable;
    EnumerableSource(IListEnumerable<T> enumerable) {
      this.enumerable = enumerable;
    }

    @Override public boolean contains2(T item) {
      return IterableExtensions.contains(enumerable, item);
    }

    @Override public IEnumerator<T> enumerator() {
      return CollectionExtensions.getEnumerator(enumerable);
    }

    @Override public int count() {
      return enumerable.size();
    }

    @Override public T getItem2(int i) {
      return enumerable.getItem(i);
    }

    @Override public void forEach(Consumer<? super T> action) {
      for (T item : enumerable) {
        action.accept(item);
      }
    }

    @Override public void copyTo2(Collection<T> collection) {
      for (T item : enumerable) {
        collection.add(item);
      }
    }
  }
  ///endregion

  ///region IterableSource
  private final static class IterableSource<T>
          extends ResultItemSource<T>
          implements IEnumerable<T> {
    private Iterable<T> iterable;
    IterableSource(Iterable<T> iterable) {
      this.iterable = iterable;
    }

    @Override public boolean contains2(T item) {
      // A plain iterable may be usable only once or may be costly to walk, so it is copied into a
      // list before it is scanned; collections are used as they are.
      materialize();
      return IterableExtensions.contains(iterable, item);
    }

    @Override public IEnumerator<T> enumerator() {
      return CollectionExtensions.getEnumerator(iterable);
    }

    @Override public int count() {
      materialize();
      return IterableExtensions.count(iterable);
    }

    @Override public T getItem2(int i) {
      // The iterable is copied into a list before indexed access, so reading an item does not
      // consume it. A negative index is passed on to elementAt as it is.
      if (i >= 0) {
        materialize();
      }
      return IterableExtensions.elementAt(iterable, i);
    }

    private void materialize() {
      // After the first copy the field holds a list, so later calls keep that list and do not copy
      // again.
      if (!(iterable instanceof Collection)) {
        iterable = IterableExtensions.toList(iterable);
      }
    }

    @Override public void forEach(Consumer<? super T> action) {
      // forEach and copyTo2 do not copy the iterable first, so on a single-use iterable they can
      // consume it before a later count or contains.
      for (T i : iterable) {
        action.accept(i);
      }
    }

    @Override public void copyTo2(Collection<T> collection) {
      for (T i : iterable) {
        collection.add(i);
      }
    }
  }
  ///endregion
}
