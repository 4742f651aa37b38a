/*
 * Collects label default values from markup properties. Each property pair reads and writes
 * straight through to a private LabelDefaults that holds the values read so far. provideValue then
 * builds a fresh LabelDefaults from those values. Properties can be set in any order before
 * provideValue, and the extension can be asked for a value more than once.
 */
package com.syvoto.yfiles.graphml.extensions.shared;

import com.syvoto.yfiles.graph.ILookup;
import com.syvoto.yfiles.graph.LabelDefaults;
import com.syvoto.yfiles.graph.labelmodels.ILabelModelParameter;
import com.syvoto.yfiles.graph.styles.ILabelStyle;
import com.syvoto.yfiles.graphml.MarkupExtension;
import com.syvoto.yfiles.graphml.XamlHelper;

import javax.annotation.Nonnull;

/**
 * Markup extension for {@link LabelDefaults}: the properties read from the markup start with the
 * values of new label defaults, and {@link #provideValue(ILookup)} gives new label defaults with
 * them.
 */
@XamlHelper
public final class LabelDefaultsExtension extends MarkupExtension {
  /**
   * Starts as a fresh LabelDefaults, so any property the markup leaves out keeps the value such an
   * object has by default.
   */
  private final LabelDefaults values = new LabelDefaults();

  @XamlHelper
  public LabelDefaultsExtension() {
  }

  @XamlHelper
  public final ILabelStyle getStyle() {
    return values.getStyle();
  }

  @XamlHelper
  public final void setStyle(@Nonnull ILabelStyle value) {
    values.setStyle(value);
  }

  @XamlHelper
  public final ILabelModelParameter getLayoutParameter() {
    return values.getLayoutParameter();
  }

  @XamlHelper
  public final void setLayoutParameter(@Nonnull ILabelModelParameter value) {
    values.setLayoutParameter(value);
  }

  @XamlHelper
  public final boolean isStyleInstanceSharingEnabled() {
    return values.isStyleInstanceSharingEnabled();
  }

  @XamlHelper
  public final void setStyleInstanceSharingEnabled(boolean value) {
    values.setStyleInstanceSharingEnabled(value);
  }

  @XamlHelper
  public final boolean isLayoutParameterInstanceSharingEnabled() {
    return values.isLayoutParameterInstanceSharingEnabled();
  }

  @XamlHelper
  public final void setLayoutParameterInstanceSharingEnabled(boolean value) {
    values.setLayoutParameterInstanceSharingEnabled(value);
  }

  @XamlHelper
  public final boolean isAutoAdjustingPreferredSizeEnabled() {
    return values.isAutoAdjustingPreferredSizeEnabled();
  }

  @XamlHelper
  public final void setAutoAdjustingPreferredSizeEnabled(boolean value) {
    values.setAutoAdjustingPreferredSizeEnabled(value);
  }

  @Override
  public Object provideValue(@Nonnull ILookup serviceProvider) {
    // Each call builds a new LabelDefaults and copies all five values into it, so setting a
    // property on this extension after a call does not change an object already returned. The
    // style and layout parameter are passed on as the getters return them and are not copied here.
    LabelDefaults result = new LabelDefaults();
    result.setStyle(values.getStyle());
    result.setLayoutParameter(values.getLayoutParameter());
    result.setStyleInstanceSharingEnabled(values.isStyleInstanceSharingEnabled());
    result.setLayoutParameterInstanceSharingEnabled(values.isLayoutParameterInstanceSharingEnabled());
    result.setAutoAdjustingPreferredSizeEnabled(values.isAutoAdjustingPreferredSizeEnabled());
    return result;
  }
}
