package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.view.input.IInputModeContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Found in the lookup of a graph that is copied from a folding view. It tells {@link GraphCopier}
 * where items go whose owners were not copied, and which edge holds the values of a folded edge.
 */
interface fb {
  /**
   * Returns the node of the target graph that becomes the parent of the copy of the given node,
   * when the node's own parent was not copied.
   */
  @Nullable
  INode b(@Nonnull INode node);

  /**
   * Returns the context in which group nodes of the target graph are enlarged around new children.
   */
  @Nullable
  IInputModeContext b();

  /**
   * Returns the edge whose values are copied for the given edge; with a state id, for the folding
   * edge of that state.
   */
  @Nullable
  IEdge b(@Nonnull IEdge edge, @Nullable FoldingEdgeStateId id);

  /**
   * Returns the port of the target graph at the source or target end of the given edge, when that
   * end was not copied.
   */
  @Nullable
  IPort b(@Nonnull IEdge edge, boolean source);

  /**
   * Returns the edge of the target graph that receives the given bend, when its edge was not
   * copied.
   */
  @Nullable
  IEdge b(@Nonnull IBend bend);

  /**
   * Returns the owner in the target graph that receives the given port, when its owner was not
   * copied.
   */
  @Nullable
  IPortOwner b(@Nonnull IPort port);

  /**
   * Returns the owner in the target graph that receives the given label, when its owner was not
   * copied.
   */
  @Nullable
  ILabelOwner b(@Nonnull ILabel label);

  /**
   * Returns the location parameter for the copy of the given port at its new owner.
   */
  @Nonnull
  IPortLocationModelParameter b(@Nonnull GraphCopier copier, @Nonnull IGraph targetGraph, @Nonnull IPort port, @Nonnull IPortOwner newOwner);

  /**
   * Returns the layout parameter for the copy of the given label at its new owner.
   */
  @Nonnull
  ILabelModelParameter b(@Nonnull GraphCopier copier, @Nonnull IGraph targetGraph, @Nonnull ILabel label, @Nonnull ILabelOwner newOwner);
}
