package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.IRectangle;
import com.syvoto.yfiles.graph.styles.INodeStyle;

import javax.annotation.Nonnull;

/**
 * A node in an {@link IGraph}: it has a rectangular layout, a style that renders it, and may own
 * ports and labels.
 */
public interface INode extends IPortOwner, ILabelOwner {
  /**
   * Gets the layout of the node, a rectangle in world coordinates.
   * <p>
   * The returned instance is a live view: it reflects later changes of the layout.
   * </p>
   */
  @Nonnull
  IRectangle getLayout();

  /**
   * Gets the style that renders this node.
   */
  @Nonnull
  INodeStyle getStyle();
}
