package com.syvoto.yfiles.graph.builder;

import javax.annotation.Nonnull;

/**
 * Holds a {@link TreeNodesSource} for the root nodes of a {@link TreeBuilder} and the data items it is
 * applied to.
 */
final class RootSourceEntry<TDataItem> extends SourceEntry {
    @Nonnull
    final TreeNodesSource<TDataItem> source;
    @Nonnull
    Iterable<TDataItem> items;

    /**
     * The iterable is kept, not copied, and is iterated again on each pass.
     */
    RootSourceEntry(@Nonnull TreeNodesSource<TDataItem> source, @Nonnull Iterable<TDataItem> items) {
        this.source = source;
        this.items = items;
    }

    @Override
    void createNodes(BuilderContext<TreeBuilder> ctx) {
        // Root nodes have no parent edge; each created node goes to the builder, which then creates its children.
        source.createNodes(ctx, items, ctx.getBuilder().nodeCreator(source), null);
    }

    @Override
    void updateNodes(BuilderContext<TreeBuilder> ctx) {
        // Unlike createNodes, new nodes here go to markedNodeCreator and known ones to
        // nodeUpdater.
        source.createOrUpdateNodes(ctx, items, ctx.getBuilder().markedNodeCreator(source), ctx.getBuilder().nodeUpdater(source));
    }
}
