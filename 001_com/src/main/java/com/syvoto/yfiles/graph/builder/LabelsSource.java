package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILabelOwner;
import com.syvoto.yfiles.graph.MultiConsumer4;
import com.syvoto.yfiles.utils.IterableExtensions;

import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Creates and updates the labels of a graph item from label data items.
 * <p>
 * Each label data item gets one label whose text the {@link #getTextProvider() text provider} yields (the
 * item's string form if there is none) and whose tag is the data item. On update, labels are matched to the
 * data items by the identifier of the {@link #getIdProvider() id provider} (the item itself if there is none).
 * </p>
 * @param <TDataItem> The type of the label data items.
 */
final class LabelsSource<TDataItem> {
    /**
     * This field is not final. A new text provider applies to the next create or update.
     */
    @Nullable
    private Function<TDataItem, String> textProvider;
    @Nullable
    private final IdProvider<TDataItem> idProvider;
    /**
     * The labels this source created, with the identifiers of their data items. Labels that leave the graph
     * are forgotten with them.
     */
    private final WeakHashMap<ILabel, Object> createdLabels = new WeakHashMap<ILabel, Object>();

    LabelsSource(@Nullable Function<TDataItem, String> textProvider, @Nullable IdProvider<TDataItem> idProvider) {
        this.textProvider = textProvider;
        this.idProvider = idProvider;
    }

    @Nullable
    Function<TDataItem, String> getTextProvider() {
        return textProvider;
    }

    void setTextProvider(@Nullable Function<TDataItem, String> value) {
        textProvider = value;
    }

    @Nullable
    IdProvider<TDataItem> getIdProvider() {
        return idProvider;
    }

    private String textOf(@Nonnull TDataItem dataItem) {
        // A missing provider, or a null result, falls back to the item's string form.
        String text = NodesSourceUtils.applyOrNull(textProvider, dataItem);
        return text != null ? text : String.valueOf(dataItem);
    }

    /**
     * Adds a label to {@code owner} for each data item and passes each new label to {@code createHandler}.
     */
    void createLabels(@Nonnull IGraph graph, @Nonnull ILabelOwner owner, @Nullable Iterable<TDataItem> dataItems,
                      @Nonnull MultiConsumer4<Object, IGraph, ILabel, Object> createHandler) {
        for (Map.Entry<Object, TDataItem> entry : NodesSourceUtils.keyedEntries(dataItems, idProvider)) {
            ILabel label = graph.addLabel(owner, textOf(entry.getValue()), null, null, null, entry.getValue());
            // The label is remembered with its key so an update can match it to its data item.
            // Labels on the owner that are not in this map are never touched.
            createdLabels.put(label, entry.getKey());
            createHandler.accept(this, graph, label, entry.getValue());
        }
    }

    /**
     * Brings the labels this source made at {@code owner} in line with the data items: labels of known items
     * get the new text and data item, new items get new labels, and labels whose items are gone are removed.
     */
    void createOrUpdateLabels(@Nonnull IGraph graph, @Nonnull ILabelOwner owner, @Nullable Iterable<TDataItem> dataItems,
                              @Nonnull MultiConsumer4<Object, IGraph, ILabel, Object> newCallback,
                              @Nonnull MultiConsumer4<Object, IGraph, ILabel, Object> updateCallback,
                              @Nonnull MultiConsumer4<Object, IGraph, ILabel, Object> removeCallback) {
        // The match is rebuilt from the owner's current labels on every update. If two labels
        // share a key, the later one wins, and the earlier one is neither updated nor removed.
        HashMap<Object, ILabel> existing = new HashMap<Object, ILabel>();
        for (ILabel label : owner.getLabels()) {
            if (createdLabels.containsKey(label)) {
                existing.put(createdLabels.get(label), label);
            }
        }
        for (Map.Entry<Object, TDataItem> entry : NodesSourceUtils.keyedEntries(dataItems, idProvider)) {
            TDataItem dataItem = entry.getValue();
            // The entry is removed from the map, so a second data item with the same key gets a
            // new label instead of reusing this one.
            ILabel label = existing.remove(entry.getKey());
            if (label != null) {
                String text = textOf(dataItem);
                // The text is set only when it differs, so an unchanged label causes no graph
                // change.
                if (!text.equals(label.getText())) {
                    graph.setLabelText(label, text);
                }
                // This compares by identity, so an equal but distinct item still replaces the tag.
                if (label.getTag() != dataItem) {
                    label.setTag(dataItem);
                }
                updateCallback.accept(this, graph, label, dataItem);
            } else {
                label = graph.addLabel(owner, textOf(dataItem), null, null, null, dataItem);
                createdLabels.put(label, entry.getKey());
                newCallback.accept(this, graph, label, dataItem);
            }
        }
        // What is left has no data item anymore.
        for (ILabel label : IterableExtensions.toList(existing.values())) {
            // The tag is read first, so the callback gets the data item the label last had.
            Object dataItem = label.getTag();
            createdLabels.remove(label);
            // The label may already have left the graph, for example along with its owner. Only a
            // contained label is removed, but the callback runs in both cases.
            if (graph.contains(label)) {
                graph.remove(label);
            }
            removeCallback.accept(this, graph, label, dataItem);
        }
    }
}
