package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.MultiConsumer4;

import java.util.function.Function;

import javax.annotation.Nonnull;

/**
 * Provides a sink for label data items based on a {@link LabelsSource}.
 * 
 * @param <TNodeDataItem> the type of the underlying node data item
 */
final class LabelsSourceAdapter<TNodeDataItem, TLabelDataItem> implements NodeLabelsSink<TNodeDataItem> {
    @Nonnull
    private final Function<TNodeDataItem, Iterable<TLabelDataItem>> function;
    @Nonnull
    private final LabelsSource<TLabelDataItem> labelsSource;

    /**
     * Create a new instance.
     * 
     * @param function the function providing the label data items associated with a node data item
     * @param labelsSource the label source used with the label data
     */
    public LabelsSourceAdapter(Function<TNodeDataItem, Iterable<TLabelDataItem>> function, LabelsSource<TLabelDataItem> labelsSource) {
        this.function = function;
        this.labelsSource = labelsSource;
    }

    @Override
    public final void addLabels(IGraph graph, ILabelOwner owner, TNodeDataItem nodeDataItem, MultiConsumer4<Object, IGraph, ILabel, Object> createHandler) {
        // The function's result goes straight to the labels source, including null when the node
        // item has no labels.
        this.labelsSource.createLabels(graph, owner, function.apply(nodeDataItem), createHandler);
    }

    @Override
    public final void updateLabels(IGraph graph, ILabelOwner owner, TNodeDataItem nodeDataItem, MultiConsumer4<Object, IGraph, ILabel, Object> newCallback, MultiConsumer4<Object, IGraph, ILabel, Object> updateCallback, MultiConsumer4<Object, IGraph, ILabel, Object> removeCallback) {
        // Labels missing from the new data go to removeCallback; others are created or updated.
        this.labelsSource.createOrUpdateLabels(graph, owner, function.apply(nodeDataItem), newCallback, updateCallback, removeCallback);
    }
}
