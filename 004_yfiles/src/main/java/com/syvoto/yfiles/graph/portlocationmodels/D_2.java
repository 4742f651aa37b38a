package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * Places a port, as the obfuscated code refers to it; {@link IPortLocationModelParameter} extends
 * it, so every port location parameter is one.
 */
public interface D_2 extends ICloneable {
  /**
   * Gets the model that interprets this parameter.
   */
  @Nonnull
  IPortLocationModel č();
}
