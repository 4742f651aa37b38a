package com.syvoto.yfiles.view;

import com.syvoto.yfiles.graph.IBend;
import com.syvoto.yfiles.graph.IEdge;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.IModelItem;
import com.syvoto.yfiles.graph.INode;
import com.syvoto.yfiles.graph.IPort;

import javax.annotation.Nonnull;

/**
 * The selection of the items of a graph, with a separate view on each kind of item.
 */
public interface IGraphSelection extends ISelectionModel<IModelItem> {
  /**
   * Gets the selected nodes.
   */
  @Nonnull
  ISelectionModel<INode> getSelectedNodes();

  /**
   * Gets the selected edges.
   */
  @Nonnull
  ISelectionModel<IEdge> getSelectedEdges();

  /**
   * Gets the selected labels.
   */
  @Nonnull
  ISelectionModel<ILabel> getSelectedLabels();

  /**
   * Gets the selected ports.
   */
  @Nonnull
  ISelectionModel<IPort> getSelectedPorts();

  /**
   * Gets the selected bends.
   */
  @Nonnull
  ISelectionModel<IBend> getSelectedBends();
}
