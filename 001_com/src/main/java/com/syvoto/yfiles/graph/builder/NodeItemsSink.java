package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.MultiConsumer3;

/**
 * A sink that creates or updates nodes for the data items it holds.
 */
interface NodeItemsSink {
    /**
     * The creation handler is called once for each node made from the sink's items.
     */
    void applyNodes(BuilderContext<GraphBuilder> ctx, MultiConsumer3<Object, INode, Object> creationHandler);

    /**
     * creationHandler gets nodes that are new, updateHandler nodes that already existed for an
     * item.
     */
    void updateNodes(BuilderContext<GraphBuilder> ctx, MultiConsumer3<Object, INode, Object> creationHandler, MultiConsumer3<Object, INode, Object> updateHandler);
}
