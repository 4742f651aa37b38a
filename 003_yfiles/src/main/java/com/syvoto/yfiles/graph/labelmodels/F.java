package com.syvoto.yfiles.graph.labelmodels;

import javax.annotation.Nonnull;

/**
 * A label model that holds a list of parameters, as the serialization code names it;
 * {@link GenericLabelModel} implements it.
 */
public interface F extends ILabelModel {
  /**
   * Gets the parameter of this model at the given index, in the order the parameters were added.
   */
  @Nonnull
  ILabelModelParameter ĩ(int index);
}
