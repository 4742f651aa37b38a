package com.syvoto.yfiles.view.input;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.geometry.RectD;
import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.INode;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Size constraints that are the same for every node: a minimum and a maximum size and an area the
 * node must enclose.
 */
public class NodeSizeConstraintProvider implements INodeSizeConstraintProvider {
  private final SizeD minimumSize;
  private final SizeD maximumSize;
  private final IRectangle minimumEnclosedArea;

  /**
   * Creates the constraints without an area that must be enclosed.
   */
  public NodeSizeConstraintProvider(@Nonnull SizeD minimumSize, @Nonnull SizeD maximumSize) {
    // Null here makes getMinimumEnclosedArea return RectD.EMPTY for every node.
    this(minimumSize, maximumSize, null);
  }

  /**
   * Creates the constraints; a null <code>minimumEnclosedArea</code> means no area must be enclosed.
   */
  public NodeSizeConstraintProvider(@Nonnull SizeD minimumSize, @Nonnull SizeD maximumSize, @Nullable IRectangle minimumEnclosedArea) {
    this.minimumSize = minimumSize;
    this.maximumSize = maximumSize;
    this.minimumEnclosedArea = minimumEnclosedArea;
  }

  @Nonnull
  @Override
  public SizeD getMinimumSize(@Nonnull INode node) {
    return minimumSize;
  }

  @Nonnull
  @Override
  public SizeD getMaximumSize(@Nonnull INode node) {
    return maximumSize;
  }

  @Nonnull
  @Override
  public RectD getMinimumEnclosedArea(@Nonnull INode node) {
    // Null stands for no enclosed area and gives RectD.EMPTY, the interface's value for none.
    // Otherwise a new RectD is built from the rectangle on each call.
    return minimumEnclosedArea != null ? new RectD(minimumEnclosedArea) : RectD.EMPTY;
  }
}
