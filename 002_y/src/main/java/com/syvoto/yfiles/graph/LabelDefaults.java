/*
 * Holds the settings new labels start with as plain mutable fields, with no checks or events. The
 * two sharing flags decide whether getStyleInstance and getLayoutParameterInstance return the
 * stored object itself or a fresh clone on each call; the owner argument is not read. A setter
 * replaces the stored value for later calls.
 */
package com.syvoto.yfiles.graph;

import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.DefaultLabelStyle;
import com.syvoto.yfiles.graph.styles.ILabelStyle;

import javax.annotation.Nonnull;

/**
 * The settings new labels get, held as plain properties. Style and layout parameter are shared by
 * default; with sharing disabled, each new label gets a copy.
 */
public class LabelDefaults implements ILabelDefaults {
  private ILabelStyle style = new DefaultLabelStyle();
  /**
   * Stays null until setLayoutParameter is called; with sharing disabled,
   * getLayoutParameterInstance calls clone on it, so it must be set first.
   */
  private ILabelModelParameter layoutParameter;
  private boolean styleInstanceSharingEnabled = true;
  private boolean layoutParameterInstanceSharingEnabled = true;
  /**
   * False by default; it is only stored and returned here.
   */
  private boolean autoAdjustingPreferredSizeEnabled;

  /**
   * Creates defaults with a {@link DefaultLabelStyle} and no layout parameter yet.
   */
  public LabelDefaults() {
  }

  @Override
  @Nonnull
  public ILabelStyle getStyle() {
    return style;
  }

  @Override
  public void setStyle(@Nonnull ILabelStyle style) {
    this.style = style;
  }

  @Override
  @Nonnull
  public ILabelStyle getStyleInstance(@Nonnull ILabelOwner owner) {
    // With sharing on, every caller gets this same instance, so changes to it reach all of them;
    // with sharing off, two calls give two distinct clones.
    return styleInstanceSharingEnabled ? style : (ILabelStyle) style.clone();
  }

  @Override
  @Nonnull
  public ILabelModelParameter getLayoutParameter() {
    return layoutParameter;
  }

  @Override
  public void setLayoutParameter(@Nonnull ILabelModelParameter parameter) {
    this.layoutParameter = parameter;
  }

  @Override
  @Nonnull
  public ILabelModelParameter getLayoutParameterInstance(@Nonnull ILabelOwner owner) {
    return layoutParameterInstanceSharingEnabled ? layoutParameter : (ILabelModelParameter) layoutParameter.clone();
  }

  @Override
  public boolean isStyleInstanceSharingEnabled() {
    return styleInstanceSharingEnabled;
  }

  @Override
  public void setStyleInstanceSharingEnabled(boolean enabled) {
    this.styleInstanceSharingEnabled = enabled;
  }

  @Override
  public boolean isLayoutParameterInstanceSharingEnabled() {
    return layoutParameterInstanceSharingEnabled;
  }

  @Override
  public void setLayoutParameterInstanceSharingEnabled(boolean enabled) {
    this.layoutParameterInstanceSharingEnabled = enabled;
  }

  @Override
  public boolean isAutoAdjustingPreferredSizeEnabled() {
    return autoAdjustingPreferredSizeEnabled;
  }

  @Override
  public void setAutoAdjustingPreferredSizeEnabled(boolean enabled) {
    this.autoAdjustingPreferredSizeEnabled = enabled;
  }
}
