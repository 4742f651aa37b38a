package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.graph.IModelItem;

import java.util.Collection;

import javax.annotation.Nonnull;

/**
 * An {@link IModelItemCollector} that adds the items to a collection.
 */
class ItemCollectionWrapper implements IModelItemCollector {
  private final Collection<IModelItem> items;

  /**
   * Creates a collector that adds to <code>items</code>.
   */
  ItemCollectionWrapper(@Nonnull Collection<IModelItem> items) {
    // Stored as given, not copied, so the caller's collection receives the items.
    this.items = items;
  }

  /**
   * Gets the collection the items are added to.
   */
  @Nonnull
  public final Collection<IModelItem> getItems() {
    return items;
  }

  @Override
  public void add(@Nonnull IModelItem item) {
    // Duplicates follow the rules of the collection: a set ignores them, a list keeps them.
    items.add(item);
  }
}
