package com.syvoto.yfiles.layout;

import com.syvoto.yfiles.graph.IMapper;
import com.syvoto.yfiles.graph.Mapper;
import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.Internal;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MethodId;
import com.syvoto.yfiles.utils.SingleEnumerable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.function.Function;
import java.util.function.Predicate;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility class that is able to determine and provide a set of items.
 * A number of ways to describe this set of items is available:
 * <ol>
 * <li>{@link #getMapper() Mapper} provides a predicate on an entity to determine whether
 * this item is in the set or not.
 * <li>{@link #getPredicate() Predicate} defines a predicate which selects items from the item set.
 * <li>{@link #getItems() Items} contains an explicit collection of items or entities.
 * <li>{@link #getSource() Source} uses another collection as the source of items.
 * <li>{@link #getItem() Item} provides a single item to the collection.
 * </ol>
 * <p>
 * Setting any of the mechanisms above will have an effect on the existing items
 * by removing the former entries.
 * Items can additionally be filtered with {@link #getExcludes() Excludes}.
 * </p>
 * @param <TItem> the item type for this collection.
 */
public class ItemCollection<TItem> {
  /**
   * Clears every item definition except the excludes.
   */
  private void reset() {
    // Only the item definition is cleared; excludes are kept, so replacing the definition keeps
    // the exclusion filter. After any setter, at most one of these five fields is non-null.
    mapper = null;
    predicate = null;
    source = null;
    items = null;
    item = null;
  }

  private Collection<TItem> items;

  private Iterable<TItem> source;

  @Nullable
  private IMapper<TItem, Boolean> mapper;
  @Nullable
  private Predicate<TItem> predicate;

  @Nullable
  private TItem item;

  /**
   * Null until getExcludes or a setExcludes overload creates it. Every reader treats null like an
   * exclusion that defines nothing.
   */
  private ItemCollection<TItem> excludes;

  /**
   * Creates a new instance of the ItemCollection class.
   */
  public ItemCollection() {
  }

  /**
   * Creates a new instance of the ItemCollection class.
   * @param items the item collection
   */
  public ItemCollection(@Nonnull Collection<TItem> items) {
    this(items, null);
  }

  /**
   * Creates a new instance of the ItemCollection class which can exclude all items that match in
   * the given ItemCollection.
   * @param items the item collection
   * @param excludes the exclusion collection to filter the items
   */
  public ItemCollection(@Nonnull Collection<TItem> items, @Nullable ItemCollection<TItem> excludes) {
    setItems(items);
    // A null excludes is stored as null here; getExcludes creates an empty one when it is first
    // asked for.
    setExcludes(excludes);
  }

  /**
   * Creates a new instance of the {@code ItemCollection} class.
   * @param source the item source collection
   */
  public ItemCollection(@Nonnull Iterable<TItem> source) {
    this(source, null);
  }

  /**
   * Creates a new instance of the ItemCollection class which can exclude all items that match in the
   * given ItemCollection.
   * @param source the item collection
   * @param excludes the exclusion collection to filter the items
   */
  public ItemCollection(@Nonnull Iterable<TItem> source, @Nullable ItemCollection<TItem> excludes) {
    setSource(source);
    setExcludes(excludes);
  }

  /**
   * Creates a new instance of the {@code ItemCollection} class.
   * @param mapper the mapper defines if the given item is included
   */
  public ItemCollection(@Nonnull IMapper<TItem, Boolean> mapper) {
    this(mapper, null);
  }

  /**
   * Creates a new instance of the ItemCollection class which can exclude all items that match in the
   * given ItemCollection.
   * @param mapper the mapper defines if the given item is included
   * @param excludes the exclusion collection to filter the items
   */
  public ItemCollection(@Nonnull IMapper<TItem, Boolean> mapper, @Nullable ItemCollection<TItem> excludes) {
    setMapper(mapper);
    setExcludes(excludes);
  }

  /**
   * Creates a new instance from the given predicate.
   * @param predicate the predicate
   */
  public ItemCollection(@Nonnull Predicate<TItem> predicate) {
    this(predicate, null);
  }

  /**
   * Creates a new instance of the ItemCollection class which can exclude all items that match in the
   * given ItemCollection.
   * @param predicate the predicate
   * @param excludes the exclusion collection to filter the items
   */
  public ItemCollection(@Nonnull Predicate<TItem> predicate, @Nullable ItemCollection<TItem> excludes) {
    setPredicate(predicate);
    setExcludes(excludes);
  }

  /**
   * Creates a new instance from the given item.
   * @param item the item
   */
  public ItemCollection(@Nonnull TItem item) {
    // Unlike the other constructors, this one sets no excludes, so they start as null.
    setItem(item);
  }

  /**
   * Gets the mapper that defines if an item is part of the collection.
   * @return a mapper instance
   */
  @Nullable
  public final IMapper<TItem, Boolean> getMapper() {
    return mapper;
  }

  /**
   * Sets a mapper that defines if an item is part of the collection.
   * Setting a  mapper will take effect on the inner items and overrides any previous instances.
   * @param mapper the new mapper instance
   */
  public final void setMapper(@Nullable IMapper<TItem, Boolean> mapper) {
    reset();
    this.mapper = mapper;
  }

  /**
   * Gets the predicate that checks whether an item is part of the collection.
   */
  @Nullable
  public final Predicate<TItem> getPredicate() {
    return predicate;
  }

  /**
   * Sets a predicate that determines if an item is part of the collection.
   * Setting a  predicate will take effect on the inner items and overrides any previous instances.
   */
  public final void setPredicate(@Nullable Predicate<TItem> predicate) {
    reset();
    this.predicate = predicate;
  }

  /**
   * Gets the collection of items.
   * Modifying this instance will influence the final collection of items.
   * @return the collection of items
   */
  @Nonnull
  public final Collection<TItem> getItems() {
    // Created lazily so callers can add to the returned collection. Unlike setItems, this does not
    // reset, so a mapper, predicate or source set earlier stays in place and takes precedence in
    // provideMapper where its check comes first.
    if (this.items == null) {
      this.items = new ArrayList<>();
    }
    return this.items;
  }

  /**
   * Sets the collection of items.
   * Setting the collection  will take effect on the inner items.
   * @see #getItems()
   */
  public final void setItems(@Nonnull Collection<TItem> items) {
    reset();
    this.items = items;
  }

  /**
   * Gets the collection that is used for this ItemCollection.
   */
  @Nullable
  public final Iterable<TItem> getSource() {
    return this.source;
  }

  /**
   * Sets the collection that provides the items.
   * Setting the collection will take effect on the inner items.
   * @see #getItems()
   */
  public final void setSource(@Nullable Iterable<TItem> source) {
    reset();
    this.source = source;
  }

  /**
   * Gets the single item that will be in the collection.
   * @return the single item that will be in the collection
   */
  @Nullable
  public final TItem getItem() {
    return item;
  }

  /**
   * Sets the single item that will be in the collection.
   * Setting an item instance will take effect on the inner items and overrides any previous instances.
   */
  public final void setItem(@Nullable TItem item) {
    reset();
    this.item = item;
  }

  /**
   * Gets the collection of items that are excluded from this collection.
   * The instance is created on first access.
   * @return The excludes.
   */
  @Nonnull
  public final ItemCollection<TItem> getExcludes() {
    // Created on first access, so the typed setExcludes overloads always have an object to
    // configure.
    if (excludes == null) {
      excludes = new ItemCollection<>();
    }
    return excludes;
  }

  /**
   * Replaces the whole exclusion object. A null value leaves excludes unset.
   */
  public final void setExcludes(@Nonnull ItemCollection<TItem> value) {
    this.excludes = value;
  }

  /**
   * These overloads keep the existing exclusion object and replace only its definition, through
   * the matching setter's reset.
   */
  public final void setExcludes(@Nullable IMapper<TItem, Boolean> value) {
    getExcludes().setMapper(value);
  }

  public final void setExcludes(@Nullable Predicate<TItem> value) {
    getExcludes().setPredicate(value);
  }

  public final void setExcludes(@Nullable Iterable<TItem> value) {
    getExcludes().setSource(value);
  }

  public final void setExcludes(@Nullable TItem value) {
    getExcludes().setItem(value);
  }

  /**
   * Provides a mapper that indicates for each element if it's part of this collection or not.
   * @return
   * Either the {@code #mapper} if it has been set explicitly,
   * another mapper instance that matches the data,
   * or {@code null} if all items in the graph should be used for this collection of items.
   */
  /**
   * Provides the mapper for the given adapter and algorithm; this collection does not depend on
   * them, so it is the same as {@link #provideMapper()}.
   */
  @Nullable
  @Internal
  @Deprecated
  public IMapper<TItem, Boolean> provideMapper(@Nonnull LayoutGraphAdapter adapter, @Nonnull ILayoutAlgorithm algorithm) {
    return provideMapper();
  }

  @Nullable
  @Internal
  @Deprecated
  public IMapper<TItem, Boolean> provideMapper() {
    final boolean limitToOneIteration = !AbstractLayoutStage.b();
    // An exclusion object that defines nothing is ignored entirely.
    boolean hasExcludes = excludes != null && excludes.anythingSet();
    // Precedence is item, mapper, predicate, then items or source; matches checks them in a
    // different order.
    if (item != null) {
      // If the single item is itself excluded, the result is false for every entity.
      if (hasExcludes && excludes.matches(item)) {
        return IMapper.fromConstant(false);
      }
      return IMapper.fromFunction(new Function<TItem, Boolean>() {
        @Override
        public Boolean apply(TItem findEntity) {
          // Compares by reference, so an equal but distinct object does not match.
          return findEntity == item;
        }
      });
    } else if (mapper != null) {
      if (hasExcludes) {
        // Built once, not per lookup. Because hasExcludes means excludes.anythingSet() is true,
        // this call never returns null.
        final IMapper<TItem, Boolean> excludesMapper = excludes.provideMapper();
        return IMapper.fromFunction(new Function<TItem, Boolean>() {
          @Override
          public Boolean apply(TItem item) {
            return mapper.getValue(item) && !excludesMapper.getValue(item);
          }
        });
      } else {
        return mapper;
      }
    } else if (predicate != null) {
      if (hasExcludes) {
        final IMapper<TItem, Boolean> excludesMapper = excludes.provideMapper();
        return IMapper.fromFunction(new Function<TItem, Boolean>() {
          @Override
          public Boolean apply(TItem item) {
            return predicate.test(item) && !excludesMapper.getValue(item);
          }
        });
      } else {
        // The id passed is predicateInvokeId, so the id check inside predicateFunction always
        // passes here.
        return IMapper.fromFunction(predicateFunction(predicate, predicateInvokeId));
      }
    } else if (items != null || source != null) {
      // Listed entities map to true; all others fall back to the default false. This local shadows
      // the mapper field.
      Mapper<TItem, Boolean> mapper = new Mapper<>(Boolean.class);
      mapper.setDefaultValue(false);
      final IMapper<TItem, Boolean> excludesMapper;
      if (hasExcludes) {
        excludesMapper = excludes.provideMapper();
      } else {
        excludesMapper = null;
      }
      // If getItems created a list while a source was set, both are non-null, and the items list
      // wins.
      for (TItem item : items != null ? items : source) {
        if (!hasExcludes || !excludesMapper.getValue(item)) {
          mapper.setValue(item, true);
        }
        if (limitToOneIteration) {
          break;
        }
      }
      return mapper;
    } else if (hasExcludes) {
      final IMapper<TItem, Boolean> excludesMapper = excludes.provideMapper();
      return IMapper.fromFunction(new Function<TItem, Boolean>() {
        @Override
        public Boolean apply(TItem item) {
          return !excludesMapper.getValue(item);
        }
      });
    } else {
      // Null means no restriction: every entity belongs.
      return null;
    }
  }

  /**
   * Tests the predicate only when predicateId is the same reference as predicateInvokeId; any
   * other id throws IllegalArgumentException.
   */
  static <TItem> Function<TItem, Boolean> predicateFunction(final Predicate<TItem> predicate, final MethodId predicateId) {
    return new Function<TItem, Boolean>() {
      @Override
      public Boolean apply(TItem x) {
        try {
          if (predicateId == predicateInvokeId) {
            return predicate.test(x);
          }
          throw new IllegalArgumentException();
        } catch (IllegalArgumentException ex) {
          throw unwrap(ex);
        }
      }
      
      private IllegalArgumentException unwrap(IllegalArgumentException x) {
        return x;
      }
    };
  }

  /**
   * Provides a collection that contains the items of this ItemCollection.
   * The given collection is used to determine the entities of the collection, if no other filter is used.
   * @return
   * Either the {@code #items} if they have been set explicitly,
   * another collection instance that has a filtered the items with the {@code entities}
   * or {@code null} if all items of this ItemCollection should be used as the items.
   */
  @Nullable
  @Internal
  @Deprecated
  public final Iterable<TItem> provideCollection(@Nonnull Iterable<TItem> entities) {
    // With active excludes, applyExcludes filters first and then removes the excluded entities.
    if (excludes != null && excludes.anythingSet()) {
      return applyExcludes(entities);
    }
    return filter(entities);
  }

  /**
   * Precedence is item, mapper, predicate, items, source. Null means nothing is defined, which
   * callers read as all entities.
   */
  private Iterable<TItem> filter(@Nonnull Iterable<TItem> entities) {
    if (item != null) {
      // The item is kept only if it is among the entities; item X with entities {A, B} gives an
      // empty result.
      if (IterableExtensions.contains(entities, item)) {
        return new SingleEnumerable<>(item);
      } else {
        return IEnumerable.EMPTY;
      }
    } else     //filter using a mapper
     if (mapper != null) {
      return IterableExtensions.where(entities, new Function<TItem, Boolean>() {
        @Override
        public Boolean apply(TItem findEntity) {
          return mapper.getValue(findEntity);
        }
      });
    } else     //filter using a predicate
     if (predicate != null) {
      return IterableExtensions.where(entities, new Function<TItem, Boolean>() {
        @Override
        public Boolean apply(TItem findEntity) {
          return predicate.test(findEntity);
        }
      });
    } else     //filter using a collection of entities
     if (items != null) {
      // The reference check skips intersecting a collection with itself.
      if (entities != items) {
        return IterableExtensions.intersect(items, entities);
      } else {
        return items;
      }
    } else     //filter using the source
     if (source != null) {
      if (entities != source) {
        return IterableExtensions.intersect(source, entities);
      } else {
        return source;
      }
    } else {
      return null;
    }
  }

  @Nullable
  final TItem findFirst(@Nonnull Iterable<TItem> entities) {
    // A single item is checked directly, without building a filtered iterable.
    if (item != null) {
      if (excludes != null && excludes.anythingSet() && excludes.matches(item)) {
        return null;
      }
      return IterableExtensions.contains(entities, item) ? item : null;
    }
    Iterable<TItem> filtered = provideCollection(entities);
    return filtered != null ? IterableExtensions.firstOrDefault(filtered) : null;
  }

  /**
   * Excludes win first. Unlike provideMapper, where nothing set means all entities, this returns
   * false when nothing is set.
   */
  private boolean matches(TItem entity) {
    if (excludes != null && excludes.anythingSet() && excludes.matches(entity)) {
      return false;
    }
    if (item != null) {
      return item == entity;
    }
    if (source != null) {
      return IterableExtensions.contains(source, entity);
    }
    if (items != null) {
      return items.contains(entity);
    }
    if (mapper != null) {
      return mapper.getValue(entity);
    }
    if (predicate != null) {
      return predicate.test(entity);
    }
    return false;
  }

  /**
   * Indicates if any filter has been specified e.g. by setting the predicate, the mapper or an
   * collection this class is based on.
   * @return <c>true</c> if one of the mentioned properties is not null.
   */
  @Internal
  @Deprecated
  public final boolean anythingSet() {
    // Recurses into excludes, so an exclusion object counts only if it, or its own excludes,
    // defines something.
    return item != null || mapper != null || predicate != null || items != null || source != null || (excludes != null && excludes.anythingSet());
  }

  private Iterable<TItem> applyExcludes(@Nonnull Iterable<TItem> entities) {
    Iterable<TItem> result = entities;
    // With no definition of its own, all entities form the base set before excluding.
    if ((result = filter(entities)) == null) {
      result = entities;
    }
    if (excludes == null || !excludes.anythingSet()) {
      return result;
    }
    // The exclusion's kind is checked in the order predicate, item, mapper, then items or source.
    if (excludes.predicate != null) {
      final Predicate<TItem> predicate = excludes.predicate;
      return IterableExtensions.where(result, new Function<TItem, Boolean>() {
        @Override
        public Boolean apply(TItem p) {
          return !predicate.test(p);
        }
      });
    } else     //exclude a single entity
     if (excludes.item != null) {
      final TItem item = excludes.item;
      return IterableExtensions.where(result, new Function<TItem, Boolean>() {
        @Override
        public Boolean apply(TItem p) {
          // Compares by reference, as in matches.
          return p != item;
        }
      });
    } else     //exclude entities using inline filter
     if (excludes.mapper != null) {
      final IMapper<TItem, Boolean> filter = excludes.mapper;
      return IterableExtensions.where(result, new Function<TItem, Boolean>() {
        @Override
        public Boolean apply(TItem p) {
          return !filter.getValue(p);
        }
      });
    } else {
      // The result is copied into a list, which is both the input to the exclusion filter and the
      // base for except.
      ArrayList<TItem> excudeSet = IterableExtensions.toList(result);
      Iterable<TItem> list = excludes.provideCollection(excudeSet);
      // Null means the exclusion defined nothing here, so nothing is removed.
      if (list != null) {
        return IterableExtensions.except(excudeSet, list);
      }
      return excudeSet;
    }
  }

  /**
   * Compared by reference in predicateFunction.
   */
  static final MethodId predicateInvokeId = MethodId.create("java.util.function.Predicate#Invoke(TItem)TItembool");
}
