package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.utils.ICloneable;

import javax.annotation.Nonnull;

/**
 * Places a label: a parameter belongs to an {@link ILabelModel}, which computes the label's geometry
 * from it.
 */
public interface ILabelModelParameter extends ICloneable {

  /**
   * Gets the model that interprets this parameter.
   */
  @Nonnull
  ILabelModel getModel();

  /**
   * Whether this parameter can be used for the given label.
   */
  boolean supports(@Nonnull ILabel label);

  /**
   * Same as {@link #getModel()}.
   */
  @Nonnull
  default ILabelModel ā() {
    // Delegates to getModel, so implementations only override getModel.
    return getModel();
  }
}
