package com.syvoto.yfiles.view;

import com.syvoto.yfiles.utils.IEventListener;
import com.syvoto.yfiles.utils.IObservableCollection;
import com.syvoto.yfiles.utils.ItemEventArgs;
import com.syvoto.yfiles.utils.MethodId;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Manages the visualization of items in an {@link IObservableCollection}
 * by adding {@link ICanvasObject ICanvasObjects} for each item in the collection.
 * This implementation updates the view in reaction to the item added
 * and item removed events of the observable collection.
 */
public class CollectionModelManager<T> extends ItemModelManager<T> {
  /**
   * Kept alongside the type passed to the superclass constructor.
   */
  private final Class<T> itemType;

  private IObservableCollection<T> model;

  /**
   * Starts enabled, so items of a model given to the constructor are added at once.
   */
  private boolean enabled = true;

  public final boolean isEnabled() {
    return enabled;
  }

  public final void setEnabled(final boolean value) {
    if (enabled != value) {
      if (value) {
        enabled = value;
        onEnabled();
      } else {
        onDisabled();
        enabled = value;
      }
    }
  }

  /**
   * Removes the visual representations of all items of the current model, if any.
   */
  protected void onDisabled() {
    if (model != null) {
      removeItems(model);
    }
  }

  /**
   * Adds visual representations for all items of the current model, if any.
   */
  protected void onEnabled() {
    if (model != null) {
      addItems(model);
    }
  }

  /**
   * Creates an instance of this class for the specified model.
   * @param type The type of items contained in this collection model manager.
   * @param model The underlying model providing the items.
   */
  public CollectionModelManager(final Class<T> type,
                                final @Nullable IObservableCollection<T> model) {
    super(type);
    itemType = type;
    setModel(model);
  }

  /**
   * Creates an instance of this class without a model.
   * @param type The type of items contained in this collection model manager.
   */
  public CollectionModelManager(final Class<T> type) {
    this(type, null);
  }

  /**
   * Builds a listener that dispatches on the method id: itemAddedId and itemRemovedId reach the
   * matching handler, and any other id throws IllegalArgumentException on the first event.
   * Removing a listener passes a newly built delegate carrying the same owner and id as the one
   * that was added.
   */
  static <T> IEventListener.Delegate<ItemEventArgs<T>> createItemHandler(final CollectionModelManager<T> thisObject, final MethodId methodId) {
    return new IEventListener.Delegate<ItemEventArgs<T>>(thisObject, methodId, new IEventListener<ItemEventArgs<T>>() {
      @Override
      public void onEvent(Object source, ItemEventArgs<T> itemEventArgs) {
        // The ids are compared by reference, so only the static itemAddedId and itemRemovedId
        // constants match.
        if (methodId == itemRemovedId) {
          thisObject.itemRemovedHandler(source, itemEventArgs);
        }
        else if (methodId == itemAddedId) {
          thisObject.itemAddedHandler(source, itemEventArgs);
        }
        else {
          throw new IllegalArgumentException();
        }
      }
    });
  }
  /**
   * Gets the collection that provides the items for this instance.
   */
  @Nullable
  public final IObservableCollection<T> getModel() {
    return model;
  }

  /**
   * Sets the collection that provides the items for this instance.
   */
  public final void setModel(@Nullable final IObservableCollection<T> value) {
    // Assigning the same model again does nothing. Otherwise the old model's items are removed
    // before its listeners are detached, and the new model's listeners are attached before its
    // existing items are added.
    if (model != value) {
      if (model != null) {
        removeItems(model);
        model.removeItemAddedListener(createItemHandler(this, itemAddedId));
        model.removeItemRemovedListener(createItemHandler(this, itemRemovedId));
      }

      model = value;
      if (model != null) {
        model.addItemAddedListener(createItemHandler(this, itemAddedId));
        model.addItemRemovedListener(createItemHandler(this, itemRemovedId));

        addItems(model);
      }
    }
  }

  /**
   * Adds the given item to the current set of items, unless this instance is disabled.
   * @param item The item that will be added to the collection.
   */
  @Override
  public void addItem(final @Nonnull T item) {
    // While disabled, additions are dropped, and they are not replayed automatically later.
    if (!enabled) return;
    super.addItem(item);
  }

  /**
   * Removes the visual representation of a given item, unless this instance is disabled.
   * @param item The item that will be removed from the collection.
   */
  @Override
  public void removeItem(final @Nonnull T item) {
    if (!enabled) return;
    super.removeItem(item);
  }

  /**
   * Updates the visual representation of an item, unless this instance is disabled.
   * @param item The item that needs to be updated.
   */
  @Override
  public void update(final @Nonnull T item) {
    if (!enabled) return;
    super.update(item);
  }

  /**
   * Gets the item of this ItemModelManager for the passed {@link ICanvasObject}.
   * @param canvasObject The {@link ICanvasObject} to look up the item for.
   */
  @Override
  @Nullable
  public T getItem(final @Nonnull ICanvasObject canvasObject) {
    // If the superclass has no mapping, this falls back to a linear scan of the model, which costs
    // O(n) per lookup.
    final T item = super.getItem(canvasObject);
    if (item != null) {
      return item;
    }

    if (model != null) {
      for (T i : model) {
        if (getCanvasObject(i) == canvasObject) {
          return i;
        }
      }
    }

    return null;
  }

  /**
   * Used only as identity tokens for the two handlers in createItemHandler.
   */
  final static MethodId itemAddedId =  MethodId.create("com.syvoto.yfiles.view.ItemModelManager#ItemAddedHandler(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<T>");
  final static MethodId itemRemovedId = MethodId.create("com.syvoto.yfiles.view.ItemModelManager#ItemRemovedHandler(java.lang.Object,com.syvoto.yfiles.utils.ItemEventArgs)yWorks.Utils.ItemEventArgs<T>");
}
