package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;
import com.syvoto.yfiles.graph.styles.IPortStyle;

import javax.annotation.Nonnull;

/**
 * The settings that new ports get: style, location parameter and label defaults.
 */
public interface IPortDefaults extends oA {
  /**
   * Gets the style for new ports.
   */
  @Nonnull
  IPortStyle getStyle();

  /**
   * Gets the style instance for a new port of <code>owner</code>: the {@link #getStyle() style}
   * itself if instances are shared, otherwise a copy of it.
   */
  @Nonnull
  IPortStyle getStyleInstance(@Nonnull IPortOwner owner);

  /**
   * Gets the location parameter for new ports.
   */
  @Nonnull
  IPortLocationModelParameter getLocationParameter();

  /**
   * Gets the location parameter instance for a new port of <code>owner</code>: the
   * {@link #getLocationParameter() parameter} itself if instances are shared, otherwise a copy of it.
   */
  @Nonnull
  IPortLocationModelParameter getLocationParameterInstance(@Nonnull IPortOwner owner);

  /**
   * Gets the defaults for the labels of new ports.
   */
  @Nonnull
  ILabelDefaults getLabelDefaults();
}
