package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.utils.ItemEventArgs;

/**
 * Event arguments for the events of the graph builders that report a graph item which was created, updated or
 * removed for a data item.
 * @param <TItem> The type of the graph item.
 * @param <TDataItem> The type of the data item the graph item belongs to.
 */
public class GraphBuilderItemEventArgs<TItem, TDataItem> extends ItemEventArgs<TItem> {
  /**
   * Both fields are fixed at construction and stored without checks, so a handler sees them
   * exactly as the builder passed them.
   */
  private final IGraph graph;
  private final TDataItem dataItem;

  /**
   * Creates the arguments for the given graph item of the given graph and its data item.
   * @param graph the graph that holds the item
   * @param item the graph item the event is about
   * @param dataItem the data item the graph item belongs to
   */
  public GraphBuilderItemEventArgs(IGraph graph, TItem item, TDataItem dataItem) {
    super(item);
    this.graph = graph;
    this.dataItem = dataItem;
  }

  /**
   * Gets the graph that holds the item.
   */
  public final IGraph getGraph() {
    return graph;
  }

  /**
   * Gets the data item the graph item belongs to.
   */
  public final TDataItem getDataItem() {
    return dataItem;
  }
}
