package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.k;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A source of nodes for a graph builder: it binds data items to the nodes that its node creator
 * makes, keyed by the id the id provider gives (or by the data item itself).
 * @param <TDataItem> The type of the data items.
 */
public class b<TDataItem> extends ItemBinder<TDataItem> {
  /**
   * Zero in the normal flow of the builders' loops; any other value makes them stop after their
   * first step.
   */
  public static int Ą;

  /**
   * Creates a source.
   * @param creator The creator of the nodes.
   * @param idProvider The id provider, or <code>null</code> to identify each data item by itself.
   */
  public b(@Nonnull Y<TDataItem> creator, @Nullable T<TDataItem> idProvider) {
    // The creator and the id provider are handed on unchanged; a null id provider makes each data
    // item its own id.
    super(creator, idProvider);
  }

  /**
   * Gets the creator of the nodes.
   */
  @Nonnull
  public final Y<TDataItem> ā() {
    return getNodeCreator();
  }

  /**
   * Creates a node for each data item while the graph is built.
   * @param ctx The context of the builder.
   * @param items The data items.
   * @param created Receives the id, the new node and the data item.
   * @param existing Receives the id, the node and the data item of an item whose node exists; may be
   * <code>null</code>.
   */
  final <TBuilder> void ā(@Nonnull MappingContext<TBuilder> ctx, @Nonnull Iterable<TDataItem> items, @Nonnull k<Object, INode, Object> created, @Nullable k<Object, INode, Object> existing) {
    // a.of() lets ctx be any context: creators still register with ctx, so its ć() detaches their
    // label listeners. A context that is already an a passes through unchanged.
    bindAll(a.of(ctx), items, created, existing);
  }

  /**
   * Creates nodes for new data items and updates the nodes of the known ones while the graph is
   * updated.
   * @param ctx The context of the builder.
   * @param items The data items.
   * @param created Receives the id, the new node and the data item.
   * @param updated Receives the id, the existing node and the data item.
   */
  final <TBuilder> void Ă(@Nonnull MappingContext<TBuilder> ctx, @Nonnull Iterable<TDataItem> items, @Nonnull k<Object, INode, Object> created, @Nonnull k<Object, INode, Object> updated) {
    // This uses the same wrapping as ā, but items whose ids are known go to updated, which must
    // not be null.
    bindAllDeferred(a.of(ctx), items, created, updated);
  }
}
