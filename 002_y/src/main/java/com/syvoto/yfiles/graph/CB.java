package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.portlocationmodels.D_2;
import com.syvoto.yfiles.view.input.IInputModeContext;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Callbacks a source graph can provide through its lookup so that {@link K} can place copied items
 * whose owners were not copied, replace items, and create the location parameters of copied ports and
 * labels. The copier asks for each of them only where it needs it.
 */
public interface CB {
  /**
   * Returns the node that becomes the parent of the copy of the given node when none of its ancestors
   * was copied, or null to make the copy a top level node.
   */
  @Nullable
  INode ā(@Nonnull INode node);

  /**
   * Returns the input mode context in which the parents of the copied nodes are expanded, or null to
   * expand them without one.
   */
  @Nullable
  IInputModeContext ā();

  /**
   * Returns the edge to be copied in place of the given edge, or null if the edge itself is copied.
   * The id is that of the folding edge state being copied, or null for the edge itself.
   */
  @Nullable
  IEdge ā(@Nonnull IEdge edge, @Nullable OB id);

  /**
   * Returns the port to be used in place of the source port (or, for <code>false</code>, the target
   * port) of the given edge, or null to keep it.
   */
  @Nullable
  IPort ā(@Nonnull IEdge edge, boolean source);

  /**
   * Returns the edge a bend whose edge was not copied is added to, or null to leave the bend out.
   */
  @Nullable
  IEdge ā(@Nonnull Y bend);

  /**
   * Returns the owner a port whose owner was not copied is added to, or null to leave the port out.
   */
  @Nullable
  Q ā(@Nonnull IPort port);

  /**
   * Returns the owner a label whose owner was not copied is added to, or null to leave the label out.
   */
  @Nullable
  AC ā(@Nonnull ILabel label);

  /**
   * Creates the location parameter of the copy of the given port at the given new owner.
   */
  @Nonnull
  D_2 ā(@Nonnull K copier, @Nonnull nB targetGraph, @Nonnull IPort port, @Nonnull Q newOwner);

  /**
   * Creates the layout parameter of the copy of the given label at the given new owner.
   */
  @Nonnull
  ILabelModelParameter ā(@Nonnull K copier, @Nonnull nB targetGraph, @Nonnull ILabel label, @Nonnull AC newOwner);
}
