package com.syvoto.yfiles.graphml;

import com.syvoto.yfiles.graph.IPortOwner;
import com.syvoto.yfiles.graph.portlocationmodels.FreeNodePortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModel;
import com.syvoto.yfiles.graph.portlocationmodels.IPortLocationModelParameter;

import javax.annotation.Nonnull;

/**
 * The location parameter of a port view state that marks the location as not set: the port keeps
 * the location of its master port. It supports no owner, so it is never applied to a port.
 */
final class PortViewStateNotSetParameter implements IPortLocationModelParameter {
  /**
   * The single shared marker, recognised by identity.
   */
  static final PortViewStateNotSetParameter PARAMETER_INSTANCE = new PortViewStateNotSetParameter();

  private PortViewStateNotSetParameter() {
  }

  @Nonnull
  @Override
  public IPortLocationModel getModel() {
    // Returns a real model so that getModel never yields null.
    return FreeNodePortLocationModel.INSTANCE;
  }

  @Override
  public boolean supports(@Nonnull IPortOwner owner) {
    // No owner is supported, so this parameter cannot place a port.
    return false;
  }

  /**
   * The marker is shared, so it is its own copy.
   */
  @Override
  public Object clone() {
    // Returning this keeps identity comparisons with PARAMETER_INSTANCE true after cloning.
    return this;
  }
}
