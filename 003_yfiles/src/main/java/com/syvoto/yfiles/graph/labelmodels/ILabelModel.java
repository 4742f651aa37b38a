package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;
import com.syvoto.yfiles.graph.ILookup;

import javax.annotation.Nonnull;

/**
 * Computes where a label is placed, from an {@link ILabelModelParameter} of this model.
 */
public interface ILabelModel extends ILookup {

  /**
   * Computes the geometry of the label for the given parameter.
   */
  @Nonnull
  IOrientedRectangle getGeometry(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter);

  /**
   * Creates the parameter that places a label of this model by default.
   */
  @Nonnull
  ILabelModelParameter createDefaultParameter();

  /**
   * Gets a lookup for the given label and parameter, to query further features of the placement.
   */
  @Nonnull
  ILookup getContext(@Nonnull ILabel label, @Nonnull ILabelModelParameter parameter);
}
