package com.syvoto.yfiles.graph.labelmodels;

import com.syvoto.yfiles.geometry.IOrientedRectangle;
import com.syvoto.yfiles.graph.ILabel;

import javax.annotation.Nonnull;

/**
 * Finds the parameter of a label model that places a label closest to a wanted layout. Label
 * models provide it through their lookup.
 */
public interface ILabelModelParameterFinder {
  /**
   * Returns the parameter of <code>model</code> whose geometry for <code>label</code> comes
   * closest to <code>layout</code>.
   */
  @Nonnull
  ILabelModelParameter findBestParameter(@Nonnull ILabel label, @Nonnull ILabelModel model, @Nonnull IOrientedRectangle layout);
}
