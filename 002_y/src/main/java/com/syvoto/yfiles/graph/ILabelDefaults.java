package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;

/**
 * The settings that new labels get: style and layout parameter, and whether these instances are
 * shared between labels or copied for each.
 */
public interface ILabelDefaults extends XB {
  /**
   * Gets the style for new labels.
   */
  @Nonnull
  ILabelStyle getStyle();

  /**
   * Sets the style for new labels.
   */
  void setStyle(@Nonnull ILabelStyle style);

  /**
   * Gets the style instance for a new label of <code>owner</code>: the {@link #getStyle() style}
   * itself if instances are shared, otherwise a copy of it.
   */
  @Nonnull
  ILabelStyle getStyleInstance(@Nonnull ILabelOwner owner);

  /**
   * Gets the layout parameter for new labels.
   */
  @Nonnull
  ILabelModelParameter getLayoutParameter();

  /**
   * Sets the layout parameter for new labels.
   */
  void setLayoutParameter(@Nonnull ILabelModelParameter parameter);

  /**
   * Gets the layout parameter instance for a new label of <code>owner</code>: the
   * {@link #getLayoutParameter() parameter} itself if instances are shared, otherwise a copy of it.
   */
  @Nonnull
  ILabelModelParameter getLayoutParameterInstance(@Nonnull ILabelOwner owner);

  /**
   * Whether new labels share the style instance.
   */
  boolean isStyleInstanceSharingEnabled();

  /**
   * Sets whether new labels share the style instance.
   */
  void setStyleInstanceSharingEnabled(boolean enabled);

  /**
   * Whether new labels share the layout parameter instance.
   */
  boolean isLayoutParameterInstanceSharingEnabled();

  /**
   * Sets whether new labels share the layout parameter instance.
   */
  void setLayoutParameterInstanceSharingEnabled(boolean enabled);

  /**
   * Whether the preferred size of a label is adjusted when its text or style changes.
   */
  boolean isAutoAdjustingPreferredSizeEnabled();

  /**
   * Sets whether the preferred size of a label is adjusted when its text or style changes.
   */
  void setAutoAdjustingPreferredSizeEnabled(boolean enabled);

  /**
   * Gets the style a new label of the given row or column gets; the same as
   * {@link #getStyleInstance(ILabelOwner)}, as rows and columns own their labels.
   */
  @Nonnull
  default ILabelStyle getStyle(@Nonnull TableItem item) {
    // The cast needs every TableItem passed here to also be an ILabelOwner; any other one throws
    // ClassCastException. Because getStyleInstance is used, the sharing setting applies: with
    // sharing on, all these labels get the very same style object, so changing it changes them
    // all.
    return getStyleInstance((ILabelOwner) item);
  }

  /**
   * Gets the layout parameter a new label of the given row or column gets; the same as
   * {@link #getLayoutParameterInstance(ILabelOwner)}, as rows and columns own their labels.
   */
  @Nonnull
  default ILabelModelParameter getModel(@Nonnull TableItem item) {
    // Like getStyle(TableItem), but for the layout parameter: the cast has the same precondition,
    // and the layout parameter sharing setting decides between the shared instance and a copy.
    return getLayoutParameterInstance((ILabelOwner) item);
  }
}
