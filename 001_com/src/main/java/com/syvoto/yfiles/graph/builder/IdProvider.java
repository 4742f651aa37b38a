package com.syvoto.yfiles.graph.builder;

import javax.annotation.Nonnull;

/**
 * Provides the identifier of a data item, by which the graph builders recognize the item and the
 * graph element that was created for it (e.g. to resolve edge ends and to update the graph).
 * @param <TDataItem> The type of the data items.
 */
@FunctionalInterface
public interface IdProvider<TDataItem> {
    /**
     * Gets the identifier of the given data item.
     * @param dataItem The data item.
     * @return The identifier of the item; items with equal identifiers stand for the same graph element.
     */
    Object apply(@Nonnull TDataItem dataItem);
}
