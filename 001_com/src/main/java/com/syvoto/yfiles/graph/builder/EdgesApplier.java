package com.syvoto.yfiles.graph.builder;

/**
 * Creates or updates edges for the data items it holds.
 */
interface EdgesApplier {
    /**
     * Creates the edges while the graph is built.
     */
    void applyEdges(BuilderContext<GraphBuilder> ctx);

    /**
     * Creates new edges and updates the existing ones while the graph is updated.
     */
    void updateEdges(BuilderContext<GraphBuilder> ctx);
}
