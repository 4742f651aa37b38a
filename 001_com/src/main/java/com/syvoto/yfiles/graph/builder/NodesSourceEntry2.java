package com.syvoto.yfiles.graph.builder;

/**
 * A nodes source of an {@link AdjacencyGraphBuilder} together with its data items.
 */
abstract class NodesSourceEntry2 {
    /**
     * Creates the nodes for the data items while the graph is built.
     */
    abstract void createNodes(BuilderContext<AdjacencyGraphBuilder> context);

    /**
     * Creates new nodes and updates the existing ones while the graph is updated.
     */
    abstract void updateNodes(BuilderContext<AdjacencyGraphBuilder> context);
}
