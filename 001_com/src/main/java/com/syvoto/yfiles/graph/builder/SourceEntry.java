package com.syvoto.yfiles.graph.builder;

/**
 * A root source of a {@link TreeBuilder} together with its data items.
 */
abstract class SourceEntry {
    /**
     * Creates the nodes for the data items while the tree is built.
     */
    abstract void createNodes(BuilderContext<TreeBuilder> ctx);

    /**
     * Creates new nodes and updates the existing ones while the tree is updated.
     */
    abstract void updateNodes(BuilderContext<TreeBuilder> ctx);
}
