package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * Describes how an {@link com.syvoto.yfiles.graph.IPort} is rendered.
 * The style itself holds the settings; the rendering is done by its {@link IPortStyleRenderer}.
 * @see IPortStyleRenderer
 */
public interface IPortStyle extends ICloneable, O {

  /**
   * Returns the renderer that visualizes ports with this style.
   */
  @Nonnull
  IPortStyleRenderer getRenderer();
}
