package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.geometry.SizeD;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * A label as the obfuscated code refers to it; {@link ILabel} extends it, so every label is one.
 */
public interface F extends IModelItem {
  /**
   * Gets the owner of the label.
   */
  @Nullable
  ILabelOwner getOwner();

  /**
   * Gets the style of the label.
   */
  @Nonnull
  ILabelStyle getStyle();

  /**
   * Gets the preferred size of the label.
   */
  @Nonnull
  SizeD getPreferredSize();

  /**
   * Gets the text of the label.
   */
  @Nonnull
  String getText();

  /**
   * Gets the parameter that places the label.
   */
  @Nonnull
  ILabelModelParameter getLayoutParameter();
}
