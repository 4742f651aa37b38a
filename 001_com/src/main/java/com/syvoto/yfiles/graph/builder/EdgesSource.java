package com.syvoto.yfiles.graph.builder;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.IGraph;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Defines how edges are created from data items.
 * <p>
 * For each data item the source and target identifier functions name the nodes the edge connects. An item
 * whose source or target node does not exist gets no edge.
 * </p>
 * @param <TDataItem> The type of the data items.
 */
public class EdgesSource<TDataItem> {
  /**
   * This field is not final. Replacing the creator affects only later create or update passes.
   */
  @Nonnull
  private EdgeCreator<TDataItem> edgeCreator;
  @Nonnull
  private final Function<TDataItem, Object> sourceIdProvider;
  @Nonnull
  private final Function<TDataItem, Object> targetIdProvider;
  @Nullable
  private final IdProvider<TDataItem> idProvider;

  /**
   * Creates a new source.
   * @param edgeCreator The edge creator.
   * @param sourceIdProvider Yields the identifier of the source node for a data item.
   * @param targetIdProvider Yields the identifier of the target node for a data item.
   * @param idProvider The id provider, or {@code null} to identify each data item by itself.
   */
  public EdgesSource(@Nonnull EdgeCreator<TDataItem> edgeCreator, @Nonnull Function<TDataItem, Object> sourceIdProvider,
                     @Nonnull Function<TDataItem, Object> targetIdProvider, @Nullable IdProvider<TDataItem> idProvider) {
    this.edgeCreator = edgeCreator;
    this.sourceIdProvider = sourceIdProvider;
    this.targetIdProvider = targetIdProvider;
    this.idProvider = idProvider;
  }

  /**
   * Gets the edge creator.
   */
  @Nonnull
  public final EdgeCreator<TDataItem> getEdgeCreator() {
    return edgeCreator;
  }

  /**
   * Sets the edge creator.
   */
  public final void setEdgeCreator(@Nonnull EdgeCreator<TDataItem> value) {
    edgeCreator = value;
  }

  /**
   * Gets the function that yields the identifier of the source node.
   */
  @Nonnull
  public final Function<TDataItem, Object> getSourceIdProvider() {
    return sourceIdProvider;
  }

  /**
   * Gets the function that yields the identifier of the target node.
   */
  @Nonnull
  public final Function<TDataItem, Object> getTargetIdProvider() {
    return targetIdProvider;
  }

  /**
   * Gets the id provider; {@code null} if each data item is identified by itself.
   */
  @Nullable
  public final IdProvider<TDataItem> getIdProvider() {
    return idProvider;
  }

  /**
   * Creates an edge for each data item while the graph is built.
   */
  final void createEdges(@Nonnull BuilderContext<GraphBuilder> context, @Nullable Iterable<TDataItem> dataItems) {
    // The creator is registered before any edge is made, so the labels of these edges reach the
    // context's callbacks.
    context.registerEdgeCreator(edgeCreator);
    IGraph graph = context.getGraph();
    // The key is the id provider's identifier. The callbacks receive it, and later updates match
    // edges by it.
    for (Map.Entry<Object, TDataItem> entry : NodesSourceUtils.keyedEntries(dataItems, idProvider)) {
      TDataItem dataItem = entry.getValue();
      // An item whose source or target node is not found is skipped. It gets no edge and no
      // callback.
      INode source = context.getNodeLookup().apply(sourceIdProvider.apply(dataItem));
      INode target = context.getNodeLookup().apply(targetIdProvider.apply(dataItem));
      if (source != null && target != null) {
        IEdge edge = edgeCreator.createEdge(graph, source, target, dataItem);
        context.getEdgeCreatedCallback().accept(entry.getKey(), edge, dataItem);
      }
    }
  }

  /**
   * Creates edges for new data items and updates the edges of the known ones while the graph is updated.
   * An existing edge whose end nodes changed is connected to new ports at the new end nodes.
   */
  final void createOrUpdateEdges(@Nonnull BuilderContext<GraphBuilder> context, @Nullable Iterable<TDataItem> dataItems) {
    context.registerEdgeCreator(edgeCreator);
    IGraph graph = context.getGraph();
    for (Map.Entry<Object, TDataItem> entry : NodesSourceUtils.keyedEntries(dataItems, idProvider)) {
      Object key = entry.getKey();
      TDataItem dataItem = entry.getValue();
      INode source = context.getNodeLookup().apply(sourceIdProvider.apply(dataItem));
      INode target = context.getNodeLookup().apply(targetIdProvider.apply(dataItem));
      // This check comes before the edge lookup, so an existing edge whose end node is gone is
      // neither moved nor updated here.
      if (source == null || target == null) {
        continue;
      }
      IEdge edge = context.getEdgeLookup().apply(key);
      if (edge == null) {
        edge = edgeCreator.createEdge(graph, source, target, dataItem);
        context.getUpdateGraphEdgeCreatedCallback().accept(key, edge, dataItem);
      } else if (!context.getEdgeIdUpdatedPredicate().apply(key)) {
        IPort sourcePort = edge.getSourcePort();
        // Ports are compared by owner identity. A port on the wrong node is replaced by a new port
        // at the new node, and the old port is not removed here.
        if (sourcePort.getOwner() != source) {
          sourcePort = graph.addPort(source, (IPortLocationModelParameter) null, (IPortStyle) null, null);
        }
        IPort targetPort = edge.getTargetPort();
        if (targetPort.getOwner() != target) {
          targetPort = graph.addPort(target, (IPortLocationModelParameter) null, (IPortStyle) null, null);
        }
        // Both ends are set in one call, and only if at least one port changed.
        if (sourcePort != edge.getSourcePort() || targetPort != edge.getTargetPort()) {
          graph.setEdgePorts(edge, sourcePort, targetPort);
        }
        // The tag and labels are updated after the ports, so the update callback sees the edge
        // already at its new ends.
        edgeCreator.updateEdge(graph, edge, dataItem);
        context.getEdgeUpdatedCallback().accept(key, edge, dataItem);
      }
    }
  }
}
