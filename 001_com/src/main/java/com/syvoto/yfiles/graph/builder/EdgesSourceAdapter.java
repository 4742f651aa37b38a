package com.syvoto.yfiles.graph.builder;

/**
 * Adapter class that applies an underlying {@link EdgesSource} to bind edges.
 * The instance holds the data items and passes them to the source when {@link #applyEdges(BuilderContext)} and {@link #updateEdges(BuilderContext)}
 * are invoked.
 */
class EdgesSourceAdapter<TDataItem> implements EdgesApplier {
    Iterable<TDataItem> items;
    final EdgesSource<TDataItem> edgesSource;

    /**
     * Creates a new instance based on the given parameters.
     * 
     * @param items the iterable object data items to bind as edges
     * @param source the {@link EdgesSource} used to bind the edges, or <code>null</code> to not bind edges
     */
    public EdgesSourceAdapter(Iterable<TDataItem> items, EdgesSource<TDataItem> source) {
        this.items = items;
        this.edgesSource = source;
    }

    @Override
    public final void applyEdges(BuilderContext<GraphBuilder> ctx) {
        // A null source makes the adapter a no-op for both apply and update.
        if (edgesSource != null) {
            edgesSource.createEdges(ctx, items);
        }
    }

    @Override
    public final void updateEdges(BuilderContext<GraphBuilder> ctx) {
        if (edgesSource != null) {
            edgesSource.createOrUpdateEdges(ctx, items);
        }
    }
}
