package com.syvoto.yfiles.graph.portlocationmodels;

import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * Places a port: a parameter belongs to an {@link IPortLocationModel}, which computes the port's
 * location from it.
 */
public interface IPortLocationModelParameter extends ICloneable, D_2 {

  /**
   * Gets the model that interprets this parameter.
   */
  @Nonnull
  IPortLocationModel getModel();

  /**
   * Whether this parameter can be used for ports of the given owner.
   */
  boolean supports(@Nonnull IPortOwner owner);

  /**
   * Same as {@link #getModel()}.
   */
  @Override
  @Nonnull
  default IPortLocationModel č() {
    // This default implements the inherited method, so implementations only provide getModel.
    return getModel();
  }
}
