package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.utils.IEnumerable;
import com.syvoto.yfiles.utils.IterableExtensions;
import com.syvoto.yfiles.utils.MapExtensions;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Utility methods that are used during construction of a graph.
 */
final class NodesSourceUtils {
    private NodesSourceUtils() {}

    /**
     * Invokes the given function if it is not null.
     * Instead it will return null if the specified function does not exist.
     * 
     * @param <TDataItem> the type of the input, and on which is operated
     * @param <TValue> the type of the return value
     * @param function the function to operate on the input, or <code>null</code> to not apply any computation but returning null instead
     * @param input the input element on which the function should be invoked
     */
    static final <TDataItem, TValue> TValue applyOrNull(@Nullable Function<TDataItem, TValue> function, @Nonnull TDataItem input) {
        // Returns null whenever no function is given, whatever the input.
        return function != null ? function.apply(input) : null;
    }

    /**
     * Returns entries for each data item, associating it with a key as provided by the given idProvider or with the
     * item itself if <code>idProvider</code> is <code>null</code>.
     * 
     * @param items The iterable object to map to entries
     * @param idProvider The provider used to determine the key
     * @return Entries associating the original item with either an identifier provided by <code>idProvider</code> 
     *         or with the original item itself in case <code>idProvider</code> is <code>null</code>.
     */
    static final <TItem> Iterable<Map.Entry<Object, TItem>> keyedEntries(@Nullable Iterable<TItem> items, @Nullable final IdProvider<TItem> idProvider) {
        if (items != null) {
            return IterableExtensions.<TItem, Map.Entry<Object, TItem>>select(items, new Function<TItem, Map.Entry<Object, TItem>>() {
                @Override
                public Map.Entry<Object, TItem> apply(TItem item) {
                    // Without an id provider the item itself is the key, so its equals and
                    // hashCode decide which items count as the same.
                    return MapExtensions.createMapEntry(idProvider != null ? idProvider.apply(item) : item, item);
                }
            });
        } else {
            // Null input yields an empty sequence rather than null, so callers can iterate without
            // checks.
            return (Iterable<Map.Entry<Object, TItem>>)IEnumerable.EMPTY;
        }
    }

    /**
     * Returns triples of the key, the neighbor data item and the edge data item for each
     * item of some intermediate data structure.
     * Items whose neighbor data or edge data is <code>null</code> are skipped.
     * 
     * @param items The iterable object to map to entries
     * @param neighborSelector the function that will provide the neighbor data item for a given intermediate
     * @param edgeSelector the function that will provide the edge data of each intermediate object
     * @param idProvider the id provider to calculate mapping keys
     * @return the enumeration of mapping entries
     */
    static final <TIntermediate, TNeighborDataItem, TEdgeData> Iterable<Triple<Object, TNeighborDataItem, TEdgeData>> neighborTriples(@Nullable Iterable<TIntermediate> items, @Nonnull final Function<TIntermediate, TNeighborDataItem> neighborSelector, @Nonnull final Function<TIntermediate, TEdgeData> edgeSelector, @Nullable final IdProvider<TNeighborDataItem> idProvider) {
        if (items != null) {
            // Mapping to null and then filtering drops incomplete entries while keeping the order
            // of the rest.
            return IterableExtensions.<Triple<Object, TNeighborDataItem, TEdgeData>>where(IterableExtensions.<TIntermediate, Triple<Object, TNeighborDataItem, TEdgeData>>select(items, new Function<TIntermediate, Triple<Object, TNeighborDataItem, TEdgeData>>() {
                @Override
                public Triple<Object, TNeighborDataItem, TEdgeData> apply(TIntermediate candidate) {
                    TNeighborDataItem neighbor = neighborSelector.apply(candidate);
                    TEdgeData edge = edgeSelector.apply(candidate);
                    // Entries need both a neighbor and edge data; for example three candidates
                    // where one has null edge data yield two triples.
                    if (neighbor != null && edge != null) {
                        // Keys are computed from the neighbor, not the intermediate object, so
                        // they match the neighbor's node keys.
                        Object key = idProvider != null ? idProvider.apply(neighbor) : neighbor;
                        return new Triple(key, neighbor, edge);
                    }
                    return null;
                }
            }), new Function<Triple<Object, TNeighborDataItem, TEdgeData>, Boolean>() {
                @Override
                public Boolean apply(Triple<Object, TNeighborDataItem, TEdgeData> entry) {
                    return entry != null;
                }
            });
        } else {
            return (Iterable<Triple<Object, TNeighborDataItem, TEdgeData>>)IEnumerable.EMPTY;
        }
    }

    private static final Class functionClass = Function.class;
    private static final Class idProviderClass = IdProvider.class;
}
