package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.k;
import com.syvoto.yfiles.graph.nB;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Binds data items to nodes that are created by a node creator.
 *
 * The data items are mapped to keys by an optional key selector. An optional data key function
 * associates a data item with the node of another key; if that node is not known yet, the binding
 * is deferred until it is.
 *
 * @param <TDataItem> The type of the data items to bind nodes to.
 */
public class ItemBinder<TDataItem> {
  private Y<TDataItem> nodeCreator;
  private T<TDataItem> keySelector;

  private Function<TDataItem, Object> dataKeyFunction;

  /**
   * Creates a new instance of the binding helper.
   * @param creator The creator for graph items.
   */
  public ItemBinder(@Nonnull Y<TDataItem> creator) {
    this(creator, null);
  }

  /**
   * Creates a new instance of the binding helper.
   * @param creator The creator for graph items.
   * @param keySelector The key selector for the item associations
   */
  public ItemBinder(@Nonnull Y<TDataItem> creator, @Nullable T<TDataItem> keySelector) {
    setNodeCreator(creator);
    setKeySelector(keySelector);
  }

  /**
   * Gets the creator for graph items.
   */
  @Nonnull
  public final Y<TDataItem> getNodeCreator() {
    return this.nodeCreator;
  }

  /**
   * Sets the creator for graph items.
   */
  public final void setNodeCreator(@Nonnull Y<TDataItem> creator) {
    this.nodeCreator = creator;
  }

  /**
   * Gets the key selector for the item associations.
   */
  @Nullable
  public final T<TDataItem> getKeySelector() {
    return this.keySelector;
  }

  /**
   * Sets the key selector for the item associations.
   */
  public final void setKeySelector(@Nullable T<TDataItem> value) {
    this.keySelector = value;
  }

  /**
   * Gets the optional function that selects the data key of an item.
   */
  @Nullable
  public final Function<TDataItem, Object> getDataKeyFunction() {
    return this.dataKeyFunction;
  }

  /**
   * Sets the optional function that selects the data key of an item.
   * @param value The function to select the key of a data item.
   */
  public final void setDataKeyFunction(@Nullable Function<TDataItem, Object> value) {
    this.dataKeyFunction = value;
  }

  @Nullable
  protected Object getDataKey(@Nonnull TDataItem item) {
    return J.ā(getDataKeyFunction(), item);
  }

  private Iterable<Map.Entry<Object, TDataItem>> mapEntries(Iterable<TDataItem> items) {
    return J.ā(items, getKeySelector());
  }

  /**
   * Creates a node for each data item and passes it to a callback.
   * Items whose data key refers to a node that is not known yet are bound once that node is available.
   * @param builder The model to work with.
   * @param items The data to bind to.
   * @param callback The function that receives the key, the created node and the data item.
   * @param onExistingKey Passed on with the items; if null, a function that does nothing is used.
   * @param <TBuilder> The type of the model to bind.
   */
  <TBuilder> void bindAll(a<TBuilder> builder, Iterable<TDataItem> items, k<Object, INode, Object> callback, k<Object, INode, Object> onExistingKey) {
    // A null callback is replaced by a no-op, so later calls need no null check; bindAll itself
    // never invokes it.
    if (onExistingKey == null) {
      onExistingKey = new k<Object, INode, Object>() {
        @Override
        public void ā(Object key, INode node, Object value) {
        }
      };
    }

    // The node creator is handed to the builder before any entry is processed, so lookups and
    // deferred bindings below see the creator of this binder.
    builder.ā(getNodeCreator());

    for (Map.Entry<Object, TDataItem> entry : mapEntries(items)) {
      Object key = entry.getKey();
      TDataItem value = entry.getValue();
      // The data key is looked up first; a null data key means the item never waits and is bound
      // at once with a null node.
      Object dataKey = getDataKey(value);

      // look up the node that belongs to the data key
      INode node = null;
      if (dataKey != null) {
        node = builder.č().apply(dataKey);
      }

      bindEntry(builder, value, key, dataKey, node, callback, onExistingKey);
    }
  }

  <TBuilder> void bindEntry(a<TBuilder> builder, TDataItem item, Object key, Object dataKey, INode node, k<Object, INode, Object> callback, k<Object, INode, Object> onExistingKey) {
    // An item is bound immediately when it has no data key or its node is already known; only a
    // non-null data key whose node is missing is deferred.
    if (dataKey == null || node != null) {
      // either no data key or its node is already known
      applyCallback(builder.Ď(), callback, node, item, key);
    } else {
      // defer the binding until the node for the data key is available
      builder.Ă().ā(key, dataKey, new Consumer<INode>() {
        @Override
        public void accept(INode node) {
          applyCallback(builder.Ď(), callback, node, item, key);
        }
      });
    }
  }

  private void applyCallback(nB graph, k<Object, INode, Object> callback, INode node, TDataItem item, Object dataKey) {
    // The creator receives the node found for the data key, not a node for the key; the callback
    // then gets the key, the node the creator returns, and the item.
    callback.ā(dataKey, getNodeCreator().ā(graph, node, item), item);
  }

  /**
   * Binds all data items, updating the nodes that already exist for their keys and creating the others.
   * Items whose data key refers to a node that is not known yet are bound once that node is available.
   * @param  builder The model to work with.
   * @param items The data to bind the graph items to.
   * @param callback The callback function that receives a newly created node.
   * @param onExistingKey The callback function that receives a node that existed already for the key.
   * @param <TBuilder> The type of the model to bind.
   */
  <TBuilder> void bindAllDeferred(a<TBuilder> builder, Iterable<TDataItem> items, k<Object, INode, Object> callback, k<Object, INode, Object> onExistingKey) {
    builder.ā(getNodeCreator());

    for (Map.Entry<Object, TDataItem> entry : mapEntries(items)) {
      Object key = entry.getKey();
      TDataItem value = entry.getValue();

      // The node for the item's own key is read before any deferral, so a deferred binding later
      // updates the node that existed at this moment.
      final INode keyNode = builder.č().apply(key);
      Object dataKey = getDataKey(value);

      // look up the node that belongs to the data key
      INode node = null;
      if (dataKey != null) {
        node = builder.č().apply(dataKey);
      }

      // Deferral follows the same rule as bindEntry: only a non-null data key whose node is not
      // known yet waits.
      if (dataKey != null && node == null) {
        // defer the binding until the node for the data key is available
        builder.Ă().ā(key, dataKey, new Consumer<INode>() {
          @Override
          public void accept(INode graphItem) {
            bindOne(builder, callback, onExistingKey, keyNode, graphItem, value, key);
          }
        });
      }
      else {
        bindOne(builder, callback, onExistingKey, keyNode, node, value, key);
      }
    }
  }

  /**
   * A node already present for the key is updated; otherwise a new node is created, as in bindAll.
   */
  final <TBuilder> void bindOne(a<TBuilder> builder, k<Object, INode, Object> callback, k<Object, INode, Object> onExistingKey, INode keyNode, INode node, TDataItem value, Object key) {
    if (keyNode != null) {
      // a node exists already for the key
      bindNode(builder, onExistingKey, keyNode, node, value, key);
    } else {
      // create a new node
      applyCallback(builder.Ď(), callback, node, value, key);
    }
  }

  private <TBuilder> void bindNode(a<TBuilder> builder, k<Object, INode, Object> onExistingKey, INode keyNode, INode node, TDataItem value, Object key) {
    // The existing node is updated only when the builder's predicate for the key is false;
    // onExistingKey, if given, is called in either case.
    if (!builder.ĉ().apply(key)) {
      getNodeCreator().ā(builder.Ď(), keyNode, node, value);
    }

    if (onExistingKey != null) {
      onExistingKey.ā(key, keyNode, value);
    }
  }
}
