package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.MultiConsumer3;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Adapter class that applies an underlying {@link NodesSource} to bind nodes.
 * The instance holds the data items and passes them to the source when {@link #applyNodes(BuilderContext, MultiConsumer3)} and {@link #updateNodes(BuilderContext, MultiConsumer3, MultiConsumer3)}
 * are invoked.
 */
class NodesSourceAdapter<TDataItem> implements NodeItemsSink {
    Iterable<TDataItem> items;
    final NodesSource<TDataItem> nodesSource;

    /**
     * Creates a new instance based on the given parameters.
     * 
     * @param items the iterable object data items to bind as nodes
     * @param source the {@link NodesSource} used to bind the nodes, or <code>null</code> to not bind nodes
     */
    public NodesSourceAdapter(@Nonnull Iterable<TDataItem> items, @Nullable NodesSource<TDataItem> source) {
        this.items = items;
        this.nodesSource = source;
    }

    @Override
    public final void applyNodes(BuilderContext<GraphBuilder> ctx, MultiConsumer3<Object, INode, Object> newCallback) {
        // With no source the items are ignored; the update callback is null because creation alone
        // never meets existing nodes.
        if (nodesSource != null) {
            nodesSource.createNodes(ctx, items, newCallback, null);
        }
    }

    @Override
    public final void updateNodes(BuilderContext<GraphBuilder> ctx, MultiConsumer3<Object, INode, Object> newCallback, MultiConsumer3<Object, INode, Object> updatedCallback) {
        if (nodesSource != null) {
            // New items go to newCallback, items that already have a node go to updatedCallback.
            nodesSource.createOrUpdateNodes(ctx, items, newCallback, updatedCallback);
        }
    }
}
