package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.utils.ItemEventArgs;

import javax.annotation.Nonnull;

/**
 * The arguments of the events that a graph builder raises for an item it created, updated or
 * removed: the graph, the item and the data item the item stands for.
 */
public class U<TItem, TDataItem> extends ItemEventArgs<TItem> {
  private final nB graph;
  private final TDataItem dataItem;

  /**
   * Creates the arguments for the given graph, item and data item.
   */
  public U(@Nonnull nB graph, TItem item, TDataItem dataItem) {
    super(item);
    // The data item is the one the item was created or updated from; for a single label it is the
    // owner's data item.
    this.graph = graph;
    this.dataItem = dataItem;
  }

  /**
   * Gets the graph that contains the item.
   */
  @Nonnull
  public final nB getGraph() {
    return graph;
  }

  /**
   * Gets the data item that the item stands for.
   */
  public final TDataItem getDataItem() {
    return dataItem;
  }

  /**
   * {@link #getItem()}.
   */
  public final TItem ć() {
    return getItem();
  }

  /**
   * {@link #getDataItem()}.
   */
  public final TDataItem ċ() {
    return getDataItem();
  }
}
