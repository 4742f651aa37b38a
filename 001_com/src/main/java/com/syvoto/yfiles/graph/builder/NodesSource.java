package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.MultiConsumer3;

import java.util.Map;
import java.util.function.Consumer;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines how nodes are created from data items.
 * <p>
 * Each data item is identified by the identifier its {@link #getIdProvider() id provider} yields, or by the
 * item itself if there is no id provider. The {@link #getNodeCreator() node creator} makes the nodes. If a
 * {@link #getParentIdProvider() parent id provider} is set, each node is placed under the node with the
 * parent identifier of its item; a node whose parent does not exist yet is created once the parent is there.
 * </p>
 * @param <TDataItem> The type of the data items.
 */
public class NodesSource<TDataItem> {
  /**
   * Marks the normal flow of the builders' loops; the builders stop after their first step without it.
   */
  private static String flowMarker = NodesSource.class.getName();

  /**
   * Not final: it can be replaced after construction. Delayed creations read it through
   * getNodeCreator() when they run, so a creator set in between is the one they use.
   */
  @Nonnull
  private NodeCreator<TDataItem> nodeCreator;
  /**
   * Fixed at construction. Null makes the items identify themselves, as the class comment
   * describes.
   */
  @Nullable
  private final IdProvider<TDataItem> idProvider;
  @Nullable
  private Function<TDataItem, Object> parentIdProvider;

  /**
   * Creates a new source that uses the given node creator and id provider.
   * @param nodeCreator The node creator.
   * @param idProvider The id provider, or {@code null} to identify each data item by itself.
   */
  public NodesSource(@Nonnull NodeCreator<TDataItem> nodeCreator, @Nullable IdProvider<TDataItem> idProvider) {
    this.nodeCreator = nodeCreator;
    this.idProvider = idProvider;
  }

  static String getToken() {
    return flowMarker;
  }

  static String getFlowMarker() {
    return flowMarker;
  }

  /**
   * Gets how many handlers the sources run per node: all of them in the normal flow, only the first otherwise.
   */
  static int getIterationMode() {
    return flowMarker != null ? 1 : 0;
  }

  /**
   * Gets the node creator.
   */
  @Nonnull
  public final NodeCreator<TDataItem> getNodeCreator() {
    return nodeCreator;
  }

  /**
   * Sets the node creator.
   */
  public final void setNodeCreator(@Nonnull NodeCreator<TDataItem> value) {
    nodeCreator = value;
  }

  /**
   * Gets the id provider; {@code null} if each data item is identified by itself.
   */
  @Nullable
  public final IdProvider<TDataItem> getIdProvider() {
    return idProvider;
  }

  /**
   * Gets the function that yields the identifier of the parent node for a data item.
   */
  @Nullable
  public final Function<TDataItem, Object> getParentIdProvider() {
    return parentIdProvider;
  }

  /**
   * Sets the function that yields the identifier of the parent node for a data item; {@code null} places all
   * nodes at the top level.
   */
  public final void setParentIdProvider(@Nullable Function<TDataItem, Object> value) {
    parentIdProvider = value;
  }

  /**
   * Gets the identifier of the parent node for the data item, or {@code null} if it has none.
   */
  @Nullable
  Object getParentId(@Nonnull TDataItem dataItem) {
    return NodesSourceUtils.applyOrNull(parentIdProvider, dataItem);
  }

  /**
   * Creates a node for each data item while the graph is built.
   * @param context The context of the builder.
   * @param dataItems The data items.
   * @param onCreated Receives the identifier, the new node and the data item.
   * @param onLinked Receives the identifier, the node and the data item if a source links an item to an existing node.
   */
  final <TBuilder> void createNodes(@Nonnull BuilderContext<TBuilder> context, @Nullable Iterable<TDataItem> dataItems,
                                    @Nonnull MultiConsumer3<Object, INode, Object> onCreated,
                                    @Nullable MultiConsumer3<Object, INode, Object> onLinked) {
    // The creator in use when this pass starts is registered with the context before any node is
    // made.
    context.registerNodeCreator(getNodeCreator());
    // Without a link callback, an item whose node already exists leaves that node as it is.
    MultiConsumer3<Object, INode, Object> linked = onLinked != null ? onLinked : KEEP_EXISTING;
    for (Map.Entry<Object, TDataItem> entry : NodesSourceUtils.keyedEntries(dataItems, idProvider)) {
      Object key = entry.getKey();
      TDataItem dataItem = entry.getValue();
      Object parentId = getParentId(dataItem);
      // The parent is looked up only for a non-null parent id. A non-null id with no node yet
      // leaves parent null, which makes the item wait.
      INode parent = parentId != null ? context.getNodeLookup().apply(parentId) : null;
      // Items are handled in the order the entries yield them, so a child listed before its parent
      // is scheduled, not created.
      c(context, dataItem, key, parentId, parent, onCreated, linked);
    }
  }

  /**
   * The link callback used when none is given: the existing node is kept unchanged.
   */
  private static final MultiConsumer3<Object, INode, Object> KEEP_EXISTING = new MultiConsumer3<Object, INode, Object>() {
    @Override
    public void accept(Object key, INode existing, Object dataItem) {
      // the node that exists for the key stays as it is
    }
  };

  /**
   * Creates or links the node for one data item. The node is created at once if the item has no parent or
   * its parent exists; otherwise its creation waits for the parent.
   */
  <TBuilder> void c(final BuilderContext<TBuilder> context,
                    final TDataItem dataItem,
                    final Object key,
                    Object parentItemId,
                    INode parentItem,
                    final MultiConsumer3<Object, INode, Object> onCreated,
                    final MultiConsumer3<Object, INode, Object> onLinked) {
    // Create now when there is no parent id or the parent already exists. Otherwise the creation
    // is scheduled under this key and parent id.
    if (parentItemId == null || parentItem != null) {
      onCreated.accept(key, getNodeCreator().createNode(context.getGraph(), parentItem, dataItem), dataItem);
    } else {
      context.getScheduleDelayedCreationCallback().accept(key, parentItemId, new Consumer<INode>() {
        @Override
        public void accept(INode parent) {
          // Runs only once the parent node is handed over; getNodeCreator() is read at this point,
          // not when the creation was scheduled.
          onCreated.accept(key, getNodeCreator().createNode(context.getGraph(), parent, dataItem), dataItem);
        }
      });
    }
  }

  /**
   * Creates nodes for new data items and updates the nodes of the known ones while the graph is updated.
   * @param context The context of the builder.
   * @param dataItems The data items.
   * @param onCreated Receives the identifier, the new node and the data item.
   * @param onUpdated Receives the identifier, the existing node and the data item.
   */
  final <TBuilder> void createOrUpdateNodes(@Nonnull final BuilderContext<TBuilder> context, @Nullable Iterable<TDataItem> dataItems,
                                            @Nonnull final MultiConsumer3<Object, INode, Object> onCreated,
                                            @Nonnull final MultiConsumer3<Object, INode, Object> onUpdated) {
    context.registerNodeCreator(getNodeCreator());
    for (Map.Entry<Object, TDataItem> entry : NodesSourceUtils.keyedEntries(dataItems, idProvider)) {
      final Object key = entry.getKey();
      final TDataItem dataItem = entry.getValue();
      // The node for the item's own identifier is looked up before any waiting, so a delayed update still
      // works on the node that existed at this point.
      final INode existing = context.getNodeLookup().apply(key);
      Object parentId = getParentId(dataItem);
      INode parent = parentId != null ? context.getNodeLookup().apply(parentId) : null;
      // Same rule as creation: only a non-null parent id with no node yet defers the work.
      if (parentId != null && parent == null) {
        context.getScheduleDelayedCreationCallback().accept(key, parentId, new Consumer<INode>() {
          @Override
          public void accept(INode parent) {
            // The parent here is the node given to the callback; it shadows the null looked up
            // above.
            c(context, onCreated, onUpdated, existing, parent, dataItem, key);
          }
        });
      } else {
        c(context, onCreated, onUpdated, existing, parent, dataItem, key);
      }
    }
  }

  /**
   * Updates the existing node of a data item, or creates a node if there is none.
   * @param existing The node known for the identifier, or {@code null}.
   * @param parentItem The parent node, or {@code null}.
   */
  final <TBuilder> void c(BuilderContext<TBuilder> context,
                          MultiConsumer3<Object, INode, Object> onCreated,
                          MultiConsumer3<Object, INode, Object> onUpdated,
                          INode existing,
                          INode parentItem,
                          TDataItem dataItem,
                          Object key) {
    // With no node for the key, a new node is created under parentItem, or at the top level if
    // that is null.
    if (existing != null) {
      // An identifier that was already handled in this update keeps the state it got then.
      if (!context.getNodeIdUpdatedPredicate().apply(key)) {
        // parentItem may be null here, and updateNode receives it as it is.
        getNodeCreator().updateNode(context.getGraph(), existing, parentItem, dataItem);
      }
      // Reported even when the update above was skipped, so every occurrence of the key reaches
      // onUpdated.
      onUpdated.accept(key, existing, dataItem);
    } else {
      onCreated.accept(key, getNodeCreator().createNode(context.getGraph(), parentItem, dataItem), dataItem);
    }
  }
}
