package com.syvoto.yfiles.graph.styles;

import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * Describes how an {@link com.syvoto.yfiles.graph.ILabel} for some item is implemented.
 * This interface provides access to an {@link com.syvoto.yfiles.graph.styles.ILabelStyleRenderer} instance which
 * is responsible for visualization of a given label.
 * @see ILabelStyleRenderer
 */
public interface ILabelStyle extends ICloneable, n {

  /**
   * Returns the renderer implementation that visualizes the items.
   * @return {@link com.syvoto.yfiles.graph.styles.ILabelStyleRenderer} The renderer for the labels.
   */
  @Nonnull
  ILabelStyleRenderer getRenderer();
}
