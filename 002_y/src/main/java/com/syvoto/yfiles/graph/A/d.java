package com.syvoto.yfiles.graph.A;

import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.nB;
import com.syvoto.yfiles.graph.s;
import com.syvoto.yfiles.utils.W;

import javax.annotation.Nonnull;

/**
 * The edge creator of a graph builder, under the names the builder code uses.
 * @param <TDataItem> The type of the data items.
 */
public class d<TDataItem> extends EdgeCreator<TDataItem> {

  /**
   * Sets the defaults of the edges that are created.
   */
  public final void ā(@Nonnull s value) {
    setDefaults(value);
  }

  /**
   * Gets the defaults of the edges that are created.
   */
  @Nonnull
  public final s Ą() {
    return getDefaults();
  }

  /**
   * Creates the edge of a data item between two nodes.
   */
  @Nonnull
  public final IEdge ā(@Nonnull nB graph, @Nonnull INode source, @Nonnull INode target, @Nonnull TDataItem item) {
    // This forwards to create, so an override of create changes this method too.
    return create(graph, source, target, item);
  }

  /**
   * Updates the existing edge of a data item.
   */
  public final void Ċ(@Nonnull nB graph, @Nonnull IEdge edge, @Nonnull TDataItem item) {
    // This works on an edge the item already has and creates none.
    updateEdge(graph, edge, item);
  }

  /**
   * The listener methods come in add and remove pairs: ć and ā, Ĉ and Ć, ą and Ą. Removal needs
   * the same listener instance that was added.
   */
  final void ć(@Nonnull W<U<ILabel, Object>> listener) {
    addLabelAddedListener(listener);
  }

  final void ā(@Nonnull W<U<ILabel, Object>> listener) {
    removeLabelAddedListener(listener);
  }

  final void Ĉ(@Nonnull W<U<ILabel, Object>> listener) {
    addLabelUpdatedListener(listener);
  }

  final void Ć(@Nonnull W<U<ILabel, Object>> listener) {
    removeLabelUpdatedListener(listener);
  }

  final void ą(@Nonnull W<U<ILabel, Object>> listener) {
    addLabelRemovedListener(listener);
  }

  final void Ą(@Nonnull W<U<ILabel, Object>> listener) {
    removeLabelRemovedListener(listener);
  }
}
