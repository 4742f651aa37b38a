package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.styles.IEdgeStyle;
import com.syvoto.yfiles.utils.IListEnumerable;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * An edge in an {@link IGraph}: it connects a source port to a target port, may have bends, and may
 * own ports and labels itself.
 */
public interface IEdge extends IPortOwner, ILabelOwner, EC {
  /**
   * Gets the port the edge starts at.
   */
  @Nonnull
  IPort getSourcePort();

  /**
   * Gets the port the edge ends at.
   */
  @Nonnull
  IPort getTargetPort();

  /**
   * Gets the bends of the edge, in order from source to target.
   */
  @Nonnull
  IListEnumerable<IBend> getBends();

  /**
   * Gets the style that renders this edge.
   */
  @Nonnull
  IEdgeStyle getStyle();

  /**
   * Gets the node that owns the source port, or null if the owner is not a node.
   */
  @Nullable
  default INode getSourceNode() {
    // These defaults only forward to GraphExtensions; overriding one in an implementation makes it
    // disagree with calling the static helper directly.
    return GraphExtensions.getSourceNode(this);
  }

  /**
   * Gets the node that owns the target port, or null if the owner is not a node.
   */
  @Nullable
  default INode getTargetNode() {
    return GraphExtensions.getTargetNode(this);
  }

  /**
   * Whether source and target port belong to the same owner.
   */
  default boolean isSelfloop() {
    return GraphExtensions.isSelfloop(this);
  }

  /**
   * Gets the owner at the other end of the edge than <code>owner</code>.
   */
  @Nonnull
  default IPortOwner opposite(@Nonnull IPortOwner owner) {
    // owner is expected to be one end of this edge; the result for any other owner is left to
    // GraphExtensions.
    return GraphExtensions.opposite(this, owner);
  }

  /**
   * Gets the port at the other end of the edge than <code>port</code>.
   */
  @Nonnull
  default IPort opposite(@Nonnull IPort port) {
    // port is expected to be the source or target port; the result for any other port is left to
    // GraphExtensions.
    return GraphExtensions.opposite(this, port);
  }
}
