package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * Describes how an {@link com.syvoto.yfiles.graph.INode} is rendered.
 * The style itself holds the settings; the rendering is done by its {@link INodeStyleRenderer}.
 * @see INodeStyleRenderer
 */
public interface INodeStyle extends ICloneable, Y {

  /**
   * Returns the renderer that visualizes nodes with this style.
   */
  @Nonnull
  INodeStyleRenderer getRenderer();
}
