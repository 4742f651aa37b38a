package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;

/**
 * Label defaults as the obfuscated code refers to them; {@link ILabelDefaults} extends it, so every
 * set of label defaults is one.
 */
public interface XB {
  /**
   * Gets the default style.
   */
  @Nonnull
  ILabelStyle getStyle();

  /**
   * Gets the style instance to use for a new label of the given owner.
   */
  @Nonnull
  ILabelStyle getStyleInstance(@Nonnull ILabelOwner owner);

  /**
   * Gets the default layout parameter.
   */
  @Nonnull
  ILabelModelParameter getLayoutParameter();

  /**
   * Gets the layout parameter instance to use for a new label of the given owner.
   */
  @Nonnull
  ILabelModelParameter getLayoutParameterInstance(@Nonnull ILabelOwner owner);

  /**
   * Gets whether the preferred size of labels is adjusted automatically.
   */
  boolean isAutoAdjustingPreferredSizeEnabled();

  /**
   * Gets the style instance for a new label of the given owner; an owner that is no
   * {@link ILabelOwner} gets the default style.
   */
  @Nonnull
  default ILabelStyle ā(@Nonnull AC owner) {
    // An owner that is no ILabelOwner gets the shared default style instead of a
    // ClassCastException.
    return owner instanceof ILabelOwner ? getStyleInstance((ILabelOwner) owner) : getStyle();
  }

  /**
   * Gets the layout parameter instance for a new label of the given owner; an owner that is no
   * {@link ILabelOwner} gets the default layout parameter.
   */
  @Nonnull
  default ILabelModelParameter Ă(@Nonnull AC owner) {
    // This mirrors the style choice above, so the style and the layout parameter fall back
    // together for the same owner.
    return owner instanceof ILabelOwner ? getLayoutParameterInstance((ILabelOwner) owner) : getLayoutParameter();
  }
}
