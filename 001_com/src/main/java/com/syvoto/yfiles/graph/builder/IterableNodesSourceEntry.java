/*
 * Holds an adjacency nodes source together with the data items it reads, and hands both to that
 * source when the builder creates or updates nodes, with callbacks taken from the context's
 * builder for that source.
 */
package com.syvoto.yfiles.graph.builder;

import javax.annotation.Nonnull;

/**
 * Holds an {@link AdjacencyNodesSource} of an {@link AdjacencyGraphBuilder} and the data items it is
 * applied to.
 */
final class IterableNodesSourceEntry<TDataItem> extends NodesSourceEntry2 {
    /**
     * Not final, so the data items can be replaced before the next build or update.
     */
    @Nonnull
    Iterable<TDataItem> dataItems;
    @Nonnull
    final AdjacencyNodesSource<TDataItem> source;

    IterableNodesSourceEntry(@Nonnull Iterable<TDataItem> dataItems, @Nonnull AdjacencyNodesSource<TDataItem> source) {
        this.dataItems = dataItems;
        this.source = source;
    }

    @Override
    void createNodes(BuilderContext<AdjacencyGraphBuilder> context) {
        source.createNodes(context, dataItems, context.getBuilder().createNodeConsumerOf(source), null);
    }

    @Override
    void updateNodes(BuilderContext<AdjacencyGraphBuilder> context) {
        // New nodes go to the marked-node consumer and existing nodes to the update consumer.
        source.createOrUpdateNodes(context, dataItems, context.getBuilder().createMarkedNodeConsumerOf(source), context.getBuilder().updateNodeConsumerOf(source));
    }
}
