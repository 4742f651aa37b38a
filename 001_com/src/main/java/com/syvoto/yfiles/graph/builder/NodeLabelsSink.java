/*
 * Contract for adding or reconciling the labels of an owner from a node data item, reporting each
 * label through callbacks.
 */
package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.MultiConsumer4;

/**
 * Interface for constructing and binding node labels based on data items.
 */
interface NodeLabelsSink<TNodeDataItem> {
    /**
     * createHandler receives each label created for the data item.
     */
    void addLabels(IGraph graph, ILabelOwner owner, TNodeDataItem dataItem, MultiConsumer4<Object, IGraph, ILabel, Object> createHandler);

    /**
     * Separate callbacks report labels that are new, updated or removed.
     */
    void updateLabels(IGraph graph, ILabelOwner owner, TNodeDataItem dataItem, MultiConsumer4<Object, IGraph, ILabel, Object> newCallback, MultiConsumer4<Object, IGraph, ILabel, Object> updateCallback, MultiConsumer4<Object, IGraph, ILabel, Object> removeCallback);
}
