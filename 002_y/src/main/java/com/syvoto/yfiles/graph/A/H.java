package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import java.util.Map;
import java.util.function.Function;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A source of edges for a graph builder: it connects the nodes of the source and target ids of each
 * data item with an edge that its edge creator makes.
 * @param <TDataItem> The type of the data items.
 */
public class H<TDataItem> {
  @Nonnull
  private final d<TDataItem> creator;
  @Nonnull
  private final Function<TDataItem, Object> sourceIdProvider;
  @Nonnull
  private final Function<TDataItem, Object> targetIdProvider;
  @Nullable
  private final T<TDataItem> idProvider;

  /**
   * Creates a source.
   * @param creator The edge creator.
   * @param sourceIdProvider Gives the id of the source node of a data item.
   * @param targetIdProvider Gives the id of the target node of a data item.
   * @param idProvider The id provider, or <code>null</code> to identify each data item by itself.
   */
  public H(@Nonnull d<TDataItem> creator, @Nonnull Function<TDataItem, Object> sourceIdProvider,
      @Nonnull Function<TDataItem, Object> targetIdProvider, @Nullable T<TDataItem> idProvider) {
    this.creator = creator;
    this.sourceIdProvider = sourceIdProvider;
    this.targetIdProvider = targetIdProvider;
    this.idProvider = idProvider;
  }

  /**
   * Creates an edge for each data item whose end nodes exist while the graph is built.
   */
  final <TBuilder> void Ă(@Nonnull MappingContext<TBuilder> ctx, @Nonnull Iterable<TDataItem> items) {
    ctx.register(creator);
    nB graph = ctx.getGraph();
    // Keys come in input order; without an id provider each item is its own key, so equal items
    // share a key.
    for (Map.Entry<Object, TDataItem> entry : J.ā(items, idProvider)) {
      TDataItem item = entry.getValue();
      INode source = ctx.getNodeResolver().apply(sourceIdProvider.apply(item));
      INode target = ctx.getNodeResolver().apply(targetIdProvider.apply(item));
      // An item whose source or target id resolves to no node is skipped, with no edge and no
      // callback.
      if (source != null && target != null) {
        IEdge edge = creator.ā(graph, source, target, item);
        ctx.getEdgeCreated().ā(entry.getKey(), edge, item);
      }
    }
  }

  /**
   * Creates edges for new data items and updates the edges of the known ones while the graph is
   * updated. An existing edge whose end nodes changed is connected to new ports at the new nodes.
   */
  final <TBuilder> void ā(@Nonnull MappingContext<TBuilder> ctx, @Nonnull Iterable<TDataItem> items) {
    ctx.register(creator);
    nB graph = ctx.getGraph();
    for (Map.Entry<Object, TDataItem> entry : J.ā(items, idProvider)) {
      Object key = entry.getKey();
      TDataItem item = entry.getValue();
      INode source = ctx.getNodeResolver().apply(sourceIdProvider.apply(item));
      INode target = ctx.getNodeResolver().apply(targetIdProvider.apply(item));
      if (source == null || target == null) {
        continue;
      }
      // The edge is found by the item's key, so an item is matched to the edge made earlier for
      // the same key.
      IEdge edge = ctx.getEdgeResolver().apply(key);
      // A new edge is reported through the finished callback here, not the created callback used
      // while building.
      if (edge == null) {
        edge = creator.ā(graph, source, target, item);
        ctx.getEdgeFinished().ā(key, edge, item);
      } else if (!ctx.getEdgeFilter().apply(key)) {
        IPort sourcePort = edge.getSourcePort();
        if (sourcePort.getOwner() != source) {
          // The old port belongs to another node and cannot be reused; the new one gets no
          // location parameter and no style.
          sourcePort = graph.ā(source, (IPortLocationModelParameter) null, (IPortStyle) null, null);
        }
        IPort targetPort = edge.getTargetPort();
        if (targetPort.getOwner() != target) {
          targetPort = graph.ā(target, (IPortLocationModelParameter) null, (IPortStyle) null, null);
        }
        // Reconnects only if at least one end changed, so an unchanged edge keeps its ports.
        if (sourcePort != edge.getSourcePort() || targetPort != edge.getTargetPort()) {
          graph.ā(edge, sourcePort, targetPort);
        }
        // Runs after any reconnection, so the creator sees the edge at its new ends.
        creator.Ċ(graph, edge, item);
        ctx.getEdgeUpdated().ā(key, edge, item);
      }
    }
  }
}
